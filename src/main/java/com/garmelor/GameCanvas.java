/*
 * Runs the game as a full-screen MIDP canvas. The constructor reads application properties, opens
 * the record store, restores saved player data, the session id and the mode byte, creates the hall
 * screen, then starts a thread that runs run(). On each pass the loop may inject a heartbeat
 * message, calls the current screen's onFrame, dispatches queued network results, repaints and
 * sleeps. Key and pointer callbacks on the event thread turn input into bit masks in pendingKeys
 * and heldKeys, which screens query. Screen changes swap the active NetCallback between screens[0]
 * and a reflectively created screens[1], and each time point the network client's listener at it.
 */
package com.garmelor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The constructor stores itself in the static instance field, and frameCount is static, so these
 * are shared by everything that reads them.
 */
public final class GameCanvas extends Canvas implements Runnable {

    
    /**
     * Slot 0 holds the hall screen for the whole run. Slot 1 holds the screen made by
     * loadNextScreen and is emptied by switchScreen. shutdown sets the array itself to null.
     */
    private NetCallback[] screens = new NetCallback[2];
    /**
     * Receives frame, paint, pointer and show/hide calls. It is null while switchScreen tears a
     * screen down and after shutdown, and each of those callers here checks for that.
     */
    private NetCallback currentScreen;

    // Left and right soft key codes, overridable through the "Key" property.
    private int keyLeftCode = -6;
    private int keyRightCode = -7;

    
    public static int frameCount = 0;

    private volatile int frameDelay = 100;  // target frame time in ms

    /**
     * Cleared by stop or shutdown from another thread. run tests it at the top of each pass, so
     * the loop ends after the current frame.
     */
    private volatile boolean running;

    private String serialNumber;
    private String phoneNumber = "15800000000";
    private String pushId;
    private String customValue;

    // Bitmasks of game keys.
    private int pendingKeys;
    /**
     * pendingKeys keeps each press until the loop clears it after a frame, and heldKeys keeps a
     * key from press until release. Bits: number key n is 1<<n, star 1024, pound 2048, left 4096,
     * right 8192, up 16384, down 32768, fire 65536, left soft 131072, right soft 262144.
     */
    private int heldKeys;

    public static GameCanvas instance;
    public static boolean pointerSupported;

    /**
     * Two rectangles {x, y, w, h}: index 0 is the left soft-key zone and 1 the right. Both must be
     * set through setRegions before any pointer press or release arrives, because those handlers
     * index the array without checks.
     */
    private int[][] softKeyRegions;

    public final String getPushId() {
        return pushId;
    }

    public RecordStoreManager storage;
    public NetworkClient timer;
    private SoundPlayer settings;

    public PlayerData dataStore;

    private String statusText;
    /**
     * Identity by default, or an OffscreenBuffer when the display is rotated. All drawing, key
     * codes and pointer coordinates pass through it.
     */
    private ScreenMapper screenMapper = null;

    /**
     * Persisted in record 3. run creates one from the current time if none was restored.
     */
    private String sessionId;

    public GameCanvas() {
        pointerSupported = hasPointerEvents();

        instance = this;
        setFullScreenMode(true);
        // Each property falls back to a fixed default when the application descriptor lacks it.
        // PUSH and Custom check system properties first.
        serialNumber = Main.instance.getAppProperty("SERIAL");
        if (serialNumber == null) serialNumber = "N73";

        this.pushId = System.getProperty("PUSH");
        if (pushId == null) pushId = Main.instance.getAppProperty("PUSH");
        if (pushId == null) pushId = "Test";

        this.customValue = System.getProperty("Custom");
        if (customValue == null) customValue = Main.instance.getAppProperty("Custom");
        if (customValue == null) customValue = "Custom";

        Main.label = Main.instance.getAppProperty("MIDlet-Version");
        if (Main.label == null) Main.label = "0.0.0";

        HallScreen.lastMessage = Main.instance.getAppProperty("SPURL");
        Main.channelId = Main.instance.getAppProperty("Mc-ID");
        Main.proxy = Main.instance.getAppProperty("Proxy");

        if (Main.isDownjoyChannel())
            HallScreen.helpLines = GameUtil.splitToStrings("了解更多天下信息\n请登录当乐网：D.CN", "\n");
        else
            HallScreen.helpLines = GameUtil.splitToStrings(Main.instance.getAppProperty("SPCONTENT"), "\n");

        // Determine best mapper for this device's screen dimensions.
        int displayedWidth = super.getWidth();
        int displayedHeight = super.getHeight();
        String mapperType = null;
        // If width and height are swapped relative to ScreenSize, the device reports a rotated
        // display, so an OffscreenBuffer mapper is used. Any other size gets the plain
        // ScreenMapper.
        if (displayedWidth == ScreenSize.height && displayedHeight == ScreenSize.width) {
            mapperType = "rot90";
        }
        this.screenMapper = "rot90".equals(mapperType)
                ? new OffscreenBuffer() : new ScreenMapper();

        pendingKeys = 0;

        // Read key mapping from JAD properties. Format: "xxxxyyyy" as hex pair.
        String keyConfig;
        // Each half is four hex digits cast to short, so negative key codes fit: "FFFA" parses to
        // 65530 and the cast gives -6. The value needs at least eight characters for both
        // substrings.
        if ((keyConfig = Main.instance.getAppProperty("Key")) != null) {
            keyLeftCode = (short) Integer.parseInt(keyConfig.substring(0, 4), 16);
            keyRightCode = (short) Integer.parseInt(keyConfig.substring(4, 8), 16);
        }

        // Allocate core components.
        dataStore = new PlayerData();
        settings = SoundPlayer.getInstance();
        storage = RecordStoreManager.getInstance();
        // The store is opened before the reads below. Record ids used by this class: 1 for the
        // mode byte, 2 for player data, 3 for the session id.
        storage.setMinRecords(5);
        storage.open();
        timer = new NetworkClient();

        // Restore persisted player data.
        try {
            // A failed read or parse is swallowed, so startup continues with whatever dataStore
            // holds.
            byte[] storedBytes = storage.readRecord(2);
            dataStore.fromBytes(storedBytes);
        } catch (Exception e) {}

        // Restore session id and stored mode byte.
        try {
            byte[] sessionBytes;
            byte[] cmdBytes;
            if ((sessionBytes = storage.readRecord(3)) != null) {
                sessionId = new String(sessionBytes);
            }
            if ((cmdBytes = storage.readRecord(1)) != null) {
                timer.setMode(cmdBytes[0]);
            }
        } catch (Exception e) {
            // A failure here drops any session id, so run creates and stores a new one.
            sessionId = null;
        }

        // Create the initial screen.
        screens[0] = new HallScreen();
        currentScreen = screens[0];
        timer.setListener(currentScreen);

        // Start the update thread.
        new Thread(this).start();
    }

    protected final void paint(Graphics screen) {
        // The mapper may return a different Graphics to draw into, and endFrame then finishes the
        // frame on the real screen. The clip is reset afterwards so a clip left by the screen does
        // not carry into the next paint.
        Graphics renderer = screenMapper.beginFrame(screen);
        if (currentScreen != null) {
            currentScreen.paint(renderer);
        }
        screenMapper.endFrame(screen);
        screen.setClip(0, 0, super.getWidth(), super.getHeight());
    }

    // -- Key handling -----------------------------------------------------------

    private int mapKeyCode(int keyCode) {
        // Several other key codes are folded in pairs onto the number-key codes 48–57
        // (Canvas.KEY_NUM0 to KEY_NUM9), and 32 onto 48, before any other mapping.
        if (keyCode == 98 || keyCode == 118) keyCode = 56;
        else if (keyCode == 100 || keyCode == 102) keyCode = 52;
        else if (keyCode == 101 || keyCode == 114) keyCode = 49;
        else if (keyCode == 99 || keyCode == 120) keyCode = 55;
        else if (keyCode == 103 || keyCode == 104) keyCode = 53;
        else if (keyCode == 106 || keyCode == 107) keyCode = 54;
        else if (keyCode == 105 || keyCode == 117) keyCode = 51;
        else if (keyCode == 109 || keyCode == 110) keyCode = 57;
        else if (keyCode == 116 || keyCode == 121) keyCode = 50;
        else if (keyCode == 32) keyCode = 48;

        keyCode = screenMapper.translateKey(keyCode);

        int keyLowerBound;
        // Checks run in order: soft keys (compared after translateKey), star (42), pound (35),
        // number keys, then game actions; the first match wins. Number key n gives 1 << n, so 53
        // (KEY_NUM5) returns 32.
        if ((keyLowerBound = keyCode) == keyLeftCode) {
            return 131072;
        }
        if (keyLowerBound == keyRightCode) {
            return 262144;
        }
        if (keyLowerBound == 42) {
            return 1024;
        }
        if (keyLowerBound == 35) {
            return 2048;
        }
        if (keyLowerBound >= 48 && keyLowerBound <= 57) {
            return 1 << keyLowerBound - 48;
        }

        // Only keys not matched above reach getGameAction, and the mapper may remap its result.
        // Actions not listed give 0.
        int action = screenMapper.translateAction(getGameAction(keyLowerBound));
        switch (action) {
            case UP:    return 16384;
            case LEFT:  return 4096;
            case RIGHT: return 8192;
            case DOWN:  return 32768;
            case FIRE:  return 65536;
            default:    return 0;
        }
    }

    // Key callbacks: translate the device key code to a game bit mask.
    protected final void keyPressed(int keyCode) {
        int code;
        // Unmapped keys return 0 and leave the mask untouched. A release clears exactly the bit
        // its press set. pendingKeys also keeps the press until the next frame's update, so a tap
        // shorter than a frame still counts.
        if ((code = mapKeyCode(keyCode)) != 0) heldKeys |= code;
        pendingKeys |= code;
    }

    protected final void keyReleased(int keyCode) {
        int code;
        if ((code = mapKeyCode(keyCode)) != 0) heldKeys &= ~code;
    }

    // -- Main loop --------------------------------------------------------------

    public final void run() {
        running = true;

        // The session id is the current time in milliseconds as decimal text, written to record 3.
        // A failed write is ignored and the id still lives in memory.
        if (sessionId == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("");
            sb.append(System.currentTimeMillis());
            sessionId = sb.toString();
            try { storage.writeRecord(3, sessionId.getBytes()); } catch (Exception ignored) {}
        }

        try {
            while (running) {
                long timestamp = System.currentTimeMillis();

                // Heartbeat: feed the heartbeat command once the timeout has elapsed.
                long lastMessageTime;
                // A last-ack time of 0 turns the heartbeat off. The ack time is reset before
                // onMessage so the next heartbeat waits a full TIMEOUT_MS instead of firing every
                // frame.
                if ((lastMessageTime = timer.getLastAckTime()) != 0L) {
                    if (System.currentTimeMillis() - lastMessageTime > NetworkClient.TIMEOUT_MS) {
                        timer.setLastAckTime(System.currentTimeMillis());
                        onMessage(-1, timer.getHeartbeatCommand());
                    }
                }

                // Wraps to 0 on reaching Integer.MAX_VALUE, so the count stays non-negative.
                frameCount = ++frameCount % Integer.MAX_VALUE;

                // Only bits seen before onFrame are cleared after it. A key pressed on the event
                // thread while the screen runs therefore survives to the next frame.
                int consumedKeys = pendingKeys;
                if (currentScreen != null) {
                    currentScreen.onFrame();
                }
                pendingKeys &= ~consumedKeys;

                // Drain queued commands before repaint.
                if (timer != null) {
                    // Results are handled after the screen's frame logic and before this frame is
                    // painted.
                    timer.dispatchResults();
                }

                repaint();
                // serviceRepaints blocks until paint finishes, so the elapsed time below includes
                // drawing.
                serviceRepaints();

                long elapsed = System.currentTimeMillis() - timestamp;
                // Frame pacing: wait out the rest of the frame delay (at most
                // 90 ms), then a fixed 10 ms.
                long frameTime = frameDelay - elapsed - 10;
                if (frameTime > 90) frameTime = 90;
                sleep(frameTime);
                sleep(10);
            }
        } catch (Exception ex) {
            // Game loop exits on shutdown.
        }
        // Reached both when running is cleared and when the loop throws; in either case the MIDlet
        // is destroyed.
        Main.instance.destroyApp(true);
    }

    private static void sleep(long duration) {
        // Zero or negative durations return at once, and an interrupt just ends the sleep early.
        if (duration <= 0L) return;
        try {
            Thread.sleep(duration);
        } catch (InterruptedException ignored) {
        }
    }

    // -- Mode byte (delegated to the network client and storage) -----------------

    public final void setLastByte(byte data) {
        // The mode byte lives in the network client. sendByte persists a byte to record 1, which
        // the constructor feeds back into setMode on the next start.
        timer.setMode(data);
    }

    public final int getStatus() {
        return timer.getMode();
    }

    public final void sendByte(byte value) {
        byte[] tmp;
        (tmp = new byte[1])[0] = value;
        try { storage.writeRecord(1, tmp); } catch (Exception e) {}
    }

    public final void stop() {
        running = false;
    }

    // -- Input queries ------------------------------------------------------------

    public final boolean hasKeys() {
        // True while any key is physically down. Taps already released do not count here, unlike
        // in isKeyHeld.
        return heldKeys != 0;
    }

    public final boolean isKeyHeld(int keyCode) {
        // Takes a mask and is true if any of its bits is held or still pending. Example: after a
        // quick tap of 5 (bit 32), isKeyHeld(32) stays true until the loop clears pendingKeys
        // after the next onFrame.
        return ((pendingKeys | heldKeys) & keyCode) > 0;
    }

    public final void clearKeys() {
        pendingKeys = 0;
        heldKeys = 0;
    }

    public final void maskKeys(int keyMask) {
        // Keeps only the bits set in keyMask; maskKeys(65536), for example, drops everything but
        // fire.
        pendingKeys &= keyMask;
        heldKeys &= keyMask;
    }

    public final int getFrameDelay() {
        return frameDelay;
    }

    public static int getFrameCount() {
        return frameCount;
    }

    // -- Incoming messages ----------------------------------------------------------

    public final void onMessage(int status, String response) {
        // Every message is queued first, including the heartbeat that run injects with status -1.
        // The prefix then picks which task step, if any, is completed. Prefixes are tested in
        // order, so at most one step completes per message.
        timer.enqueue(status, response);

        if (response.startsWith("GC-SENDMSG ")) {
            TaskManager.completeStep((byte) 9);
        } else if (response.startsWith("GC-EXPLORE ")) {
            TaskManager.completeStep((byte) 10);
        } else if (response.startsWith("CHATSAY ")) {
            TaskManager.completeStep((byte) 11);
        } else if (response.startsWith("GC-CITYSPY ")) {
            TaskManager.completeStep((byte) 12);
        } else if (response.startsWith("GC-TASK ") && response.trim().length() > 8) {
            // Task completion: payload must be longer than the 8-char prefix.
            TaskManager.completeStep((byte) 13);
        } else if (response.startsWith("GC-ACTRES ")) {
            TaskManager.completeStep((byte) 14);
        }
    }

    // -- Display management -------------------------------------------------------

    public final void show() {
        Display.getDisplay(Main.instance).setCurrent(this);
    }

    // -- Static drawing helpers ---------------------------------------------------

    public static Image loadImage(String fileName) {
        InputStream in = ScrollTextBox.openResource(fileName);
        try {
            // The stream is closed on every path. A read failure yields null, which
            // drawImageIfPresent tolerates.
            return Image.createImage(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public final PlayerData getDataStore() {
        return dataStore;
    }

    public static void fillBackground(Graphics canvas, int color) {
        canvas.setColor(color);
        // Fills the ScreenSize area, not the canvas size reported by getWidth/getHeight.
        canvas.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }

    // fillDefaultBackground ignores the parameters and always fills with 0x0086CB.
    public static void fillDefaultBackground(Graphics canvas, int unused, int expectedHeight, int actualHeight) {
        canvas.setColor(0x0086CB);
        canvas.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }

    public static void drawImageIfPresent(Graphics canvas, Image image, int x, int y, int anchor) {
        if (image != null) {
            canvas.drawImage(image, x, y, anchor);
        }
    }

    public final void drawImage(Graphics canvas, Image image, int x, int y) {
        // 0x0014 is Graphics.TOP | LEFT, so (x, y) is the image's top-left corner.
        drawImageIfPresent(canvas, image, x, y, 0x0014);
    }

    public final void drawImageRegion(Graphics canvas, Image image, int dstX, int dstY, int srcX, int srcY, int srcWidth, int srcHeight) {
        int transform = 0;
        if (image != null) {
            // Draws the source rectangle with no transform, anchored top-left at (dstX, dstY).
            // Nothing is drawn for a null image.
            ImageCache.drawAnchoredRegion(canvas, image, srcX, srcY, srcWidth, srcHeight, 0, dstX, dstY, 0x0014);
        }
    }

    // Draws at a fixed x of 20; the x argument is not used.
    public static void drawText(Graphics canvas, int color, String text, int x, int y) {
        if (text != null) {
            canvas.setColor(color);
            // Text is placed one pixel below y with a TOP | LEFT anchor.
            canvas.drawString(text, 20, y + 1, 0x0014);
        }
    }

    public static void drawTextAligned(Graphics canvas, int color, String text, int x, int y, int anchor) {
        if (text != null) {
            canvas.setColor(color);
            // Same one-pixel drop as drawText, but uses x and the given anchor.
            canvas.drawString(text, x, y + 1, anchor);
        }
    }

    protected final void pause() {
        timer.start2();
    }

    protected final void resume() {
        timer.reset();
    }

    // -- Session and user data -------------------------------------------------

    public final String getStatusText() {
        return statusText;
    }

    public final void setStatusText(String text) {
        statusText = text;
    }

    /** The login key: the part of the server-login text after its first '|'. */
    public final String getLoginKey() {
        // statusText must already be set. Example: "srv|abc" gives "abc". Text without '|' gives
        // indexOf -1, so the whole string comes back.
        return statusText.substring(statusText.indexOf('|') + 1);
    }

    public final String getPassword() {
        return dataStore.getPassword();
    }

    public final String getVersion() {
        return Main.label;
    }

    public final String getChannelId() {
        return Main.channelId;
    }

    public final String getUserName() {
        return dataStore.getUserId();
    }

    public final String getUserId() {
        return dataStore.getNickname();
    }

    public final String getSessionId() {
        return sessionId;
    }

    // -- Utility --------------------------------------------------------------------

    public static String[] split(String input, char delimiter, int limit) {
        // A positive limit caps the pieces: after limit - 1 delimiters the rest becomes the last
        // piece, so split("a,b,c", ',', 2) gives ["a", "b,c"]. A limit of 0 splits at every
        // delimiter, and so does a limit of 1, because the counter is already 1 when first
        // compared. Empty pieces are kept: "a," gives ["a", ""] and "" gives one empty piece.
        Vector segments = new Vector(10);
        int count = 0;
        int start = 0;
        int i;
        while ((i = input.indexOf(delimiter, start)) != -1) {
            segments.addElement(input.substring(start, i));
            start = i + 1;
            ++count;
            if (limit > 0 && count == limit - 1) break;
        }
        ++count;
        segments.addElement(input.substring(start));
        String[] result = new String[count];

        int j = count;
        while (--j >= 0) {
            result[j] = (String) segments.elementAt(j);
        }
        return result;
    }

    public final String[] split(String input, char delimiter) {
        return split(input, delimiter, 0);
    }

    // -- Screen transitions --------------------------------------------------------

    public final boolean loadNextScreen() {
        // The hall screen is stopped but kept in slot 0 so switchScreen can restart it. Clearing
        // slot 1 and calling gc before newInstance lets the old screen be reclaimed before the new
        // one is allocated.
        screens[0].onStop();
        Runtime.getRuntime().gc();
        try {
            screens[1] = null;
            screens[1] = (StrategyScreen) ScreenSize.screenClass.newInstance();
        } catch (Throwable ignored) {
            return false;
        }
        screens[1].onStart();
        currentScreen = screens[1];
        timer.setListener(currentScreen);
        return true;
    }

    public final void switchScreen(int mode) {
        Marquee.flushReports();

        HallScreen login;
        // Nulling currentScreen first makes paint, the loop and the pointer handlers skip the
        // screen during teardown. screens[1] must be non-null, meaning loadNextScreen succeeded.
        currentScreen = null;
        screens[1].onStop();
        screens[1] = null;
        Runtime.getRuntime().gc();
        screens[0].onStart();
        currentScreen = screens[0];
        timer.setListener(currentScreen);
        login = (HallScreen) screens[0];
        // Mode 1 opens the menu and 2 the server list; any other value just returns to the hall
        // screen. Keys are then cleared so input meant for the old screen does not act on the hall
        // screen.
        if (mode == 1) login.enterMenu();
        else if (mode == 2) login.showServers();
        clearKeys();
    }

    public final boolean isFirstScreenActive() {
        // False after shutdown, which nulls screens, and whenever slot 0 is not
        // HallScreen.instance.
        return screens != null && screens[0] == HallScreen.instance;
    }

    // -- Settings / persistence -----------------------------------------------------

    public final boolean isSettingOn() {
        return settings.isEnabled();
    }

    public final void setSetting(boolean enabled) {
        settings.setEnabled(enabled);
    }

    public final void saveData() {
        // Writes player data to record 2, the record the constructor restores from. Failures are
        // ignored.
        try { storage.writeRecord(2, dataStore.toBytes()); } catch (Exception e) {}
    }

    public static void setTimeout(int ms) {
        // Sets the static NetworkClient.TIMEOUT_MS that run's heartbeat check reads.
        NetworkClient.TIMEOUT_MS = ms;
    }

    // -- Lifecycle ------------------------------------------------------------------

    public final void shutdown() {
        // Stops the network client and clears the loop flag before closing storage and sound, then
        // stops each screen. Afterwards screens is null, so loadNextScreen and switchScreen must
        // not be called.
        timer.reset();
        running = false;
        if (storage != null) {
            storage.close();
        }
        if (settings != null) {
            settings.release();
        }
        if (screens != null) {
            for (int i = 0; i < screens.length; i++) {
                if (screens[i] != null) {
                    screens[i].onStop();
                }
                screens[i] = null;
            }
            screens = null;
        }
        currentScreen = null;
    }

    public final String getSerial() {
        return serialNumber;
    }

    // -- URL opening -----------------------------------------------------------------

    public static void openUrl(String url) {
        if (url == null) return;

        try {
            // A ConnectionNotFoundException from platformRequest is ignored, so an unsupported URL
            // does nothing.
            Main.instance.platformRequest(url);
        } catch (ConnectionNotFoundException ignored) {}
    }

    // -- Pointer (touch) events --------------------------------------------------

    public final void pointerDragged(int x, int y) {
        // Drags are not passed to any screen.
        if (currentScreen == null) {
            return;
        }
    }

    public final void pointerPressed(int x, int y) {
        if (currentScreen == null) {
            return;
        }
        // Coordinates go through the mapper first, so the soft-key zones and the screen both work
        // in mapped space. A press inside a soft-key zone acts as that soft key through keyPressed
        // and is not passed to the screen.
        int px = screenMapper.translatePointerX(x, y);
        int py = screenMapper.translatePointerY(x, y);
        // Map touch to soft-key zones, then fall through to screen-level handling.
        if (inRegion(px, py, softKeyRegions[0])) {
            keyPressed(keyLeftCode);
            return;
        }
        if (inRegion(px, py, softKeyRegions[1])) {
            keyPressed(keyRightCode);
            return;
        }
        currentScreen.onPointerDown(px, py);
    }

    public final void pointerReleased(int x, int y) {
        if (currentScreen == null) {
            return;
        }
        int px = screenMapper.translatePointerX(x, y);
        int py = screenMapper.translatePointerY(x, y);
        // Mirrors pointerPressed: a release inside a soft-key zone clears that key's held bit, and
        // a release elsewhere goes to the screen as onPointerUp.
        if (inRegion(px, py, softKeyRegions[0])) {
            keyReleased(keyLeftCode);
            return;
        }
        if (inRegion(px, py, softKeyRegions[1])) {
            keyReleased(keyRightCode);
            return;
        }
        currentScreen.onPointerUp();
    }

    // -- Bit-flag manipulation ----------------------------------------------------

    public final void pressFire() {
        // 0x10000 is the FIRE bit from mapKeyCode. It stays held until a fire-key release,
        // clearKeys or maskKeys removes it.
        heldKeys |= 0x10000;
    }

    public final void setRegions(int[][] regions) {
        // A null argument keeps the current regions.
        if (regions != null) {
            softKeyRegions = null;
            softKeyRegions = regions;
        }
    }

    public static final boolean inRegion(int px, int py, int[] rect) {
        // rect holds {x, y, w, h}.
        return inRect(px, py, rect[0], rect[1], rect[2], rect[3]);
    }

    public static final boolean inRect(int px, int py, int x, int y, int w, int h) {
        // x is inclusive on the left and exclusive on the right, but y is exclusive at both edges:
        // with y 300 and h 20, py 301 to 319 match and 300 does not.
        return px >= x && px < x + w && py > y && py < y + h;
    }

    // -- Canvas lifecycle callbacks ------------------------------------------------

    protected final void hideNotify() {
        if (currentScreen != null) {
            currentScreen.onHide();
        }
    }

    protected final void showNotify() {
        if (currentScreen != null) {
            currentScreen.onShow();
        }
    }

    // -- Emulator detection ---------------------------------------------------------

    public static boolean isEmulator() {
        // True if the PUSH system property is set or the class emulator.Emulator can be found.
        if (System.getProperty("PUSH") == null) {
            if (ScreenSize.findClass("emulator.Emulator") == null) {
                return false;
            }
        }
        return true;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final NetCallback getCurrentScreen() {
        return currentScreen;
    }

    public final void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    public final String getCustomValue() {
        return customValue;
    }

}
