/*
 * Runs a game lobby as a byte-valued screen state machine: splash, logo, connection choice, title
 * menu, login and register forms, server list, loading bar, and a six-icon hall with sub-pages.
 * paint draws the current screen, then the busy box and alert box on top. onFrame is the per-frame
 * step: it takes at most one reply from each network queue, then animates the busy box or handles
 * the alert, and only when neither shows runs the screen's key logic. Forms report to
 * commandAction, which validates input, updates the data store and sends requests. onStart must
 * load the images before the constructor measures them.
 */
package com.garmelor;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Network callbacks such as onResult only queue text or set an alert and switch state.
 * commandAction handles every form this class creates, matching it by identity or by screenState.
 */
public final class HallScreen implements NetCallback, CommandListener {
    /**
     * Values for screenState. setState runs the leave-actions of the current value and the
     * enter-actions of the new one, and paint and onFrame switch on it. SCREEN_REGISTER and
     * SCREEN_LOGIN put an LCDUI form in front, so paint has no case for them and draws only the
     * overlays on the canvas.
     */
    private static final byte SCREEN_SPLASH = -1;
    private static final byte SCREEN_LOGO = 1;
    private static final byte SCREEN_BOOT = 2;
    private static final byte SCREEN_MENU = 3;
    private static final byte SCREEN_HELP = 4;
    private static final byte SCREEN_SERVER_LIST = 5;
    private static final byte SCREEN_REGISTER = 6;
    private static final byte SCREEN_MAIN = 7;
    private static final byte SCREEN_LOGIN = 8;
    private static final byte SCREEN_SUCCESS = 9;
    private static final byte SCREEN_CONNECTION = 10;
    private static final byte SCREEN_NOTICE = 20;
    /**
     * Absolute time in milliseconds, set to five seconds after the exit item is chosen while
     * helpLines exist. SCREEN_NOTICE stops the application once the clock passes it.
     */
    private long deadline;
    /**
     * Current screen. setState writes it as its last step, so its leave-actions still see the
     * previous screen.
     */
    private byte screenState;
    private Form loginForm;
    private TextField[] loginFields;
    private Command[] loginCommands;
    private ChoiceGroup accountTypeGroup;
    private ChoiceGroup rememberGroup;
    private Form registerForm;
    private TextField[] registerFields;
    private Command[] registerCommands;
    private ChoiceGroup genderGroup;
    public static int screenWidth;
    private static int screenHeight;
    /**
     * Set by a successful code 6 profile reply and cleared whenever SCREEN_MENU is entered. The
     * profile icon in the hall refuses to open page 2 until it is true again.
     */
    private boolean profileLoaded;
    /**
     * Download address taken from a code 0 reply that demands an update; it is opened when that
     * alert is answered with mask 196640.
     */
    private String downloadUrl;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static HallScreen instance;
    private RechargeClient webClient;
    private int splashTicks;
    private Image splashImage;
    /**
     * Lines shown under the splash image and on SCREEN_NOTICE. When null, the exit item of the
     * title menu stops the application at once instead of showing the notice screen.
     */
    public static String[] helpLines;
    public static String lastMessage;
    private int loadingTicks;
    private Image logoImage;
    /**
     * Holds the four texts of SCREEN_CONNECTION: two selectable options followed by two hint
     * lines. Filled on entering that screen and set to null on leaving it, so only that screen's
     * paint may read it.
     */
    private String[] serverNames;
    private int serverListY = ScreenSize.mapY;
    /**
     * Highlighted connection option, 0 or 1; the up and down masks wrap it in both directions.
     */
    private int serverSelection;
    /**
     * The constructor derives these final sizes from the loaded images. The word image is read as
     * two columns (idle, selected) by four rows and the frame image as four rows, so each value is
     * one cell; a 160x120 word image gives 80x30 cells.
     */
    private final int wordHalfWidth;
    private final int wordQuarterHeight;
    private final int menuItemTop = ScreenSize.titleHeight;
    private final int menuItemSpacing = ScreenSize.titleOffset;
    private final int selectedOffset = ScreenSize.titleShift;
    private final int frameWidth;
    private final int frameQuarterHeight;
    private final int frameTop = ScreenSize.chatY;
    private final int frameSpacing = ScreenSize.chatOffset;
    private int menuSelection;
    /**
     * Frame-image row for the selected title item. onFrame swings it 2, 3, 2, 1, 2, 3 and so on,
     * with menuBlinkPhase as the direction (0 rising, 1 falling); row 0 is left for the items that
     * are not selected.
     */
    private int menuBlinkTick;
    private int menuBlinkPhase = 0;
    private Image menuLogoImage;
    private Image pigHeadImage;
    private Image wordImage;
    private Image frameImage;
    /**
     * Text of the overlay message box. While it is non-null, onFrame handles only the alert and
     * skips the current screen's logic.
     */
    private String alertText = null;
    /**
     * Frames left before the alert closes by itself. 0 means it waits for keys, read according to
     * alertType: 1 update prompt, 2 exit on any key, 3 offer to send a text message, any other
     * value close on any key.
     */
    private int alertTicks;
    private int alertType;
    public static boolean updateStarted = false;
    /**
     * Notice entries as String[3] {id, type, title} from a code 20 reply. null means not loaded
     * yet and page 0 shows a loading text; an empty Vector shows the no-notice text.
     */
    private Vector noticeList;
    /**
     * Wrapped lines of the open notice or help topic. Opening a help topic replaces this reference
     * with the Vector stored in helpPageContents, so clearing it also clears that topic.
     */
    private Vector detailLines = new Vector();
    private boolean showingDetail = false;
    /**
     * Shared by the notice list on hall icon 1 and the help topic list on page 4: the selected row
     * and the first visible row of whichever list is open. setPage(4) and a successful code 3
     * reply reset them.
     */
    private int noticeSelection;
    private int noticeScroll = 0;
    private int detailScroll = 0;
    /**
     * One Vector of wrapped lines per topic of /help.txt, in the same order as helpTitles. Both
     * are rebuilt each time page 4 opens and emptied when it is left.
     */
    private Vector helpPageContents;
    private Vector helpTitles;
    private final int progressX = ScreenSize.iconY;
    private final int progressY = ScreenSize.iconSize;
    private final int progressBarX = ScreenSize.dialogX;
    private final int progressBarY = ScreenSize.dialogY;
    private Image scaleImage;
    private Image loadPigImage;
    private boolean loadingFinished;
    /**
     * Loading bar value from 0 to 30000 on SCREEN_BOOT. The hall is entered only when it equals
     * 30000 exactly, which the clamp in onFrame guarantees once loading has finished.
     */
    private int loadProgress;
    /**
     * Hall icon row geometry from Screen: first icon x, spacing between icons and the row's y.
     */
    private final int menuItemSpacingX = ScreenSize.titleY;
    private final int menuItemStartX = ScreenSize.menuX;
    private final int menuItemY = ScreenSize.menuY;
    /**
     * The menu icon sheet is read as two columns (idle, selected) by six rows, one row per hall
     * icon, so these hold one cell's width and height.
     */
    private final int menuIconWidth;
    private final int menuIconHeight;
    /**
     * Number of hall icons drawn; intro stage 2 raises it by one per frame up to 6.
     */
    private int menuItemCount = 0;
    /**
     * Hall intro stage: 0 slides the cloud bands in, 1 raises the soft-key images, 2 reveals the
     * icons, 3 is interactive and runs the panel animation and page input.
     */
    private int animStage = 0;
    /**
     * Selected hall icon 0..5. It also picks the row of the notice tab image and the text in
     * helpPages.
     */
    private int menuCursor;
    public Form rechargeForm;
    private TextField[] rechargeFields;
    private Command[] rechargeCommands;
    public ImageItem captchaItem = null;
    /**
     * Sub-page of SCREEN_MAIN: 0 icon menu, 2 profile, 4 help topics, 5 recharge, 6 confirmation
     * box chosen by confirmMode.
     */
    private int page;
    private boolean arrowBlink = false;
    /**
     * Vertical bob of the arrow over the selected icon. onFrame moves it one pixel per frame
     * between -1 and 4, climbing while arrowBlink is true.
     */
    private int arrowOffset;
    private final int cloudStep = ScreenSize.dialogWidth;
    private final int panelTop = ScreenSize.height;
    private final int panelBottomY = ScreenSize.bottomY;
    /**
     * Intro stage 0 positions: topCloudY goes from -30 to 0 and panelY from panelTop up to
     * panelBottomY, both in steps of 5.
     */
    private int topCloudY = 0;
    private int panelY = 0;
    private final int leftCommandX = ScreenSize.bottomShift;
    private final int rightCommandX = ScreenSize.listY;
    private final int commandRowTop = ScreenSize.height;
    private final int commandRowY = ScreenSize.listHeight;
    private final int arrowHalfWidth;
    private final int arrowHeight;
    /**
     * y of the soft-key images during intro stage 1, moved from commandRowTop toward commandRowY
     * and then snapped onto it.
     */
    private int commandRowCurrent = 0;
    private final int cursorX = ScreenSize.buttonY;
    private final int cursorY = ScreenSize.footerY;
    private final int cursorWidth;
    private final int cursorHeight;
    /**
     * True while the busy box is shown. onFrame then only advances its dots and returns, so no
     * screen input and no alert is handled until setBusy(false) or showMessage clears it; queued
     * replies are still consumed.
     */
    private boolean fadeActive = false;
    private Image menuIconsImage;
    private Image cloudTopImage;
    private Image cloudBottomImage;
    private Image commandImage;
    private Image noticeImage;
    private Image arrowImage;
    /**
     * Question asked by page 6: 0 switches account and reopens the login form, 1 leaves for the
     * title menu.
     */
    private int confirmMode;
    private int rechargeAmount;
    private String rechargeType = "";
    private Form identityForm;
    private TextField nameField;
    private TextField idField;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Wrapped texts for the six hall icons, built on first use by showMainMenu and dropped by
     * onStop. Entry 1 is never drawn because icon 1 shows the notice list instead.
     */
    private String[][] helpPages = null;
    private final int dialogWidth = ScreenSize.sideWidth;
    /**
     * Line height used for message box sizing and the registration success lines.
     */
    private final int smallLineHeight = smallFont.getHeight();
    private final int profileStartY = ScreenSize.labelWidth;
    private final int profileRowHeight = ScreenSize.labelOffset;
    private final int profileLineSpacing = ScreenSize.labelSpacing;
    /**
     * Selected profile row 0..7. profileScroll is the first of the seven visible rows and is kept
     * so the selection stays inside that window.
     */
    private int profileSelection;
    private int profileScroll;
    /**
     * Left and right inset of the profile confirm overlay.
     */
    private static int dialogMargin = 20;
    /**
     * 0 while browsing the profile. 1 while the confirm overlay waits for mask 131072 to send the
     * update, or for 262144 to go back.
     */
    private int profileEditMode;
    private Form editForm;
    private TextField editField1;
    private TextField editField2;
    private TextField editField3;
    private Command editOkCommand;
    private Command editCancelCommand;
    private final int topPanelY = ScreenSize.helpY;
    private final int bottomPanelY = ScreenSize.helpWidth;
    /**
     * Panel unfold animation of the hall and help screen: -1 while the layers grow, 1 while they
     * shrink back, 2 when finished and content may be drawn. subPageCursor is the drawPanel layer
     * 0..4 shown this frame.
     */
    private int subPage = -1;
    private int subPageCursor = 0;
    private Image backImage;
    private String helpText = "游戏帮助说明";
    private final int dialogX = ScreenSize.tabY;
    private final int dialogY = ScreenSize.tabWidth;
    private final int dialogBoxWidth = ScreenSize.tabHeight;
    private final int dialogBoxHeight = ScreenSize.tabSpacing;
    private final int iconX1 = ScreenSize.scrollX;
    private final int iconY1 = ScreenSize.scrollWidth;
    private final int iconX2 = ScreenSize.scrollHeight;
    private final int iconY2 = ScreenSize.scrollY;
    private final int dotStartX = ScreenSize.scrollSpacing;
    private final int dotY = ScreenSize.scrollBottom;
    /**
     * Busy-box dot currently lit, 0..6; fadeIn tells whether it moves right or left.
     */
    private int dotSelection;
    private boolean fadeIn;
    private Image dotImage;
    private Image phoneImage;
    private String dialogTitle;
    private final int dialogTitleY = ScreenSize.helpHeight;
    /**
     * Positions of the three drifting background clouds. moveClouds moves and wraps them, and
     * onStart sets their start values only when it reloads the images.
     */
    private int cloudBigX;
    private int cloudBigY;
    private int cloudMidX;
    private int cloudMidY;
    private int cloudSmallX;
    private int cloudSmallY;
    private Image cloudBigImage;
    private Image cloudMidImage;
    private Image cloudSmallImage;
    /**
     * True until the first onStart, which then starts the splash instead of reopening the hall.
     */
    private boolean firstRun = true;
    private int fontHeight = smallFont.getHeight();
    private int charWidth = smallFont.charWidth('汉');
    /**
     * drawScrollText writes scrollMax during paint and onFrame reads it to clamp scrollOffset, so
     * the limit always belongs to the text painted last. resetAnim zeroes both.
     */
    private int scrollMax;
    private int scrollOffset;
    /**
     * Network replies in pairs: the code as a decimal string, then the text. onResult appends both
     * and onFrame removes exactly one pair per frame.
     */
    private Vector responseQueue = new Vector();
    /**
     * Characters that isSafeText rejects outright; isAlnum rejects them as well.
     */
    private static String forbiddenChars = ",/\\ |'\"-:#;=+%";
    /**
     * Pointer rectangles {x, y, width, height} tested by onPointerDown: four title items on
     * SCREEN_MENU, six hall icons on SCREEN_MAIN. It is null on other screens, so taps there are
     * ignored.
     */
    private int[][] hitAreas;
    /**
     * Selected server row. Up and down clamp it to the list instead of wrapping, and entering the
     * server list resets it to 0.
     */
    private int serverIndex = 0;
    /**
     * Text shown when a server with statusIndex 0 is picked. A code 4 reply replaces it with the
     * server's text or restores this default.
     */
    private String serverStatusText = "服务器不可用";

    public HallScreen() {
        instance = this;
        firstRun = true;
        profileLoaded = false;
        // onStart must run before the final size fields below, because they read commandImage,
        // frameImage, wordImage, menuIconsImage and noticeImage, which it loads. On this first
        // call it also starts the splash screen and records the screen size.
        onStart();
        arrowHalfWidth = commandImage.getWidth() >> 1;
        arrowHeight = commandImage.getHeight();
        frameWidth = frameImage.getWidth();
        frameQuarterHeight = frameImage.getHeight() >> 2;
        wordHalfWidth = wordImage.getWidth() >> 1;
        wordQuarterHeight = wordImage.getHeight() >> 2;
        menuIconWidth = menuIconsImage.getWidth() >> 1;
        menuIconHeight = menuIconsImage.getHeight() / 6;
        cursorWidth = noticeImage.getWidth();
        cursorHeight = noticeImage.getHeight() / 6;
    }

    /**
     * Resumes GameCanvas.instance and opens the title menu, whose enter-actions reset its
     * selection, blink and tap rectangles.
     */
    public final void enterMenu() {
        GameCanvas.instance.resume();
        setState(SCREEN_MENU);
    }

    /**
     * Opening page 5 also starts a reload of the recharge data: from the web client when web
     * accounts are in use, otherwise from MenuScreen.
     */
    public final void showServers() {
        setPage(5);
    }

    /**
     * Switches screens in a fixed order: drop pending keys and scroll state, run leave-actions for
     * the old screenState, run enter-actions for the new one, then store it. Forms shown by
     * enter-actions take the display, and the canvas comes back only when commandAction or setPage
     * calls setCurrent(GameCanvas.instance).
     */
    private void setState(byte state) {
        // Clearing keys here keeps the key that caused the switch from acting again on the new
        // screen.
        GameCanvas.instance.clearKeys();
        resetAnim();
        switch (screenState) {
            case SCREEN_LOGO:
                clearLogo();
                break;
            case SCREEN_MENU:
                hitAreas = null;
                break;
            case SCREEN_CONNECTION:
                serverNames = null;
                break;
            default:
                break;
        }
        switch (state) {
            case SCREEN_SPLASH:
                splashTicks = 0;
                try {
                    // If the image cannot be created the exception is ignored. drawSplash then
                    // draws nothing, and the next update leaves the splash because splashImage is
                    // null.
                    splashImage = Image.createImage("/spLogo.png");
                } catch (Exception e1) {
                }
                break;
            case SCREEN_LOGO:
                loadingTicks = 0;
                logoImage = GameCanvas.loadImage("/hall/logo.png");
                break;
            case SCREEN_BOOT:
                loadProgress = 0;
                resetAnim();
                loadingFinished = false;
                break;
            case SCREEN_MENU:
                // Four 109x27 tap rectangles stacked about 36 pixels apart, in the order of
                // menuSelection 0..3.
                hitAreas = new int[][]{{65, 127, 109, 27}, {65, 162, 109, 27}, {65, 198, 109, 27}, {65, 234, 109, 27}};
                menuSelection = 0;
                menuBlinkTick = 1;
                menuBlinkPhase = 0;
                // Clearing this on every return to the title menu makes the hall profile page wait
                // for the next code 6 reply.
                profileLoaded = false;
                resetAnim();
                break;
            case SCREEN_HELP:
                resetMenu();
                resetAnim();
                break;
            case SCREEN_SERVER_LIST:
                // Resets the hall intro positions and starts at the first server row; the command
                // image is loaded again for drawButtons.
                topCloudY = -30;
                panelY = panelTop;
                commandRowCurrent = commandRowTop;
                commandImage = GameCanvas.loadImage("/hall/command.png");
                serverIndex = 0;
                break;
            case SCREEN_REGISTER:
                registerForm = new Form("用户注册");
                // With web accounts the player enters account, password and phone number.
                // Otherwise only a password is asked, and the user ID arrives later in a code 2
                // reply starting with "0".
                if (Main.isDownjoyChannel()) {
                    registerFields = new TextField[3];
                    registerFields[0] = new TextField("帐号:", "", 16, TextField.ANY);
                    registerFields[1] = new TextField("密码:", "", 10, TextField.ANY);
                    registerFields[2] = new TextField("手机号:", "", 11, TextField.NUMERIC);
                    registerForm.append(registerFields[0]);
                    StringItem item = new StringItem(null, "注意:帐号应为6-16位字母或数字,密码应为6-10位字母或数字.");
                    registerForm.append(item);
                    registerForm.append(registerFields[1]);
                    registerForm.append(registerFields[2]);
                } else {
                    registerFields = new TextField[1];
                    registerFields[0] = new TextField("密码(最少4位字符):", "", 8, TextField.ANY);
                    registerForm.append(registerFields[0]);
                }
                // commandAction recognises these buttons by identity while screenState is
                // SCREEN_REGISTER, which setState stores after this block.
                registerCommands = new Command[2];
                registerCommands[0] = new Command("确定", Command.OK, 1);
                registerCommands[1] = new Command("取消", Command.CANCEL, 2);
                registerForm.addCommand(registerCommands[0]);
                registerForm.addCommand(registerCommands[1]);
                registerForm.setCommandListener(this);
                Display.getDisplay(Main.instance).setCurrent(registerForm);
                break;
            case SCREEN_MAIN:
                showMainMenu();
                break;
            case SCREEN_LOGIN:
                loginForm = new Form("用户登录");
                loginFields = new TextField[2];
                loginCommands = new Command[2];
                // Both fields are prefilled from the data store, with null shown as empty. The ID
                // field accepts any text for web accounts and digits otherwise.
                loginFields[0] = new TextField("ID  号:", GameCanvas.instance.dataStore.getUserId() == null ? "" : GameCanvas.instance.dataStore.getUserId(), 18, Main.isDownjoyChannel() ? TextField.ANY : TextField.NUMERIC);
                loginFields[1] = new TextField("密  码:", GameCanvas.instance.dataStore.getPassword() == null ? "" : GameCanvas.instance.dataStore.getPassword(), 18, TextField.ANY);
                loginCommands[0] = new Command("确定", Command.OK, 1);
                loginCommands[1] = new Command("取消", Command.CANCEL, 2);
                loginForm.addCommand(loginCommands[0]);
                loginForm.addCommand(loginCommands[1]);
                loginForm.append(loginFields[0]);
                loginForm.append(loginFields[1]);
                if (Main.isDownjoyChannel()) {
                    // For stored account type 1, the saved web account and password replace the
                    // prefilled values.
                    if (GameCanvas.instance.dataStore.getAccountType() == 1) {
                        if (GameCanvas.instance.dataStore.getWebAccount() != null) {
                            loginFields[0].setString(GameCanvas.instance.dataStore.getWebAccount());
                        }
                        if (GameCanvas.instance.dataStore.getWebPassword() != null) {
                            loginFields[1].setString(GameCanvas.instance.dataStore.getWebPassword());
                        }
                    }
                    accountTypeGroup = new ChoiceGroup("账户类型", ChoiceGroup.EXCLUSIVE, new String[]{"189hi通行证", "天下账户"}, null);
                    loginForm.append(accountTypeGroup);
                    // Stored type and choice index mirror each other: stored 1 selects index 0 and
                    // stored 0 selects index 1. commandAction writes 1 minus the index back, so
                    // the pair round-trips.
                    int accountType = 1 - GameCanvas.instance.dataStore.getAccountType();
                    accountTypeGroup.setSelectedIndex(accountType, true);
                    rememberGroup = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, new String[]{"记住密码"}, null);
                    loginForm.append(new Spacer(ScreenSize.width, 20));
                    loginForm.append(rememberGroup);
                    // When remember-password is off, the password field is emptied so the saved
                    // password is not offered.
                    if (GameCanvas.instance.dataStore.isRememberPassword()) {
                        rememberGroup.setSelectedIndex(0, true);
                    } else {
                        loginFields[1].setString("");
                        rememberGroup.setSelectedIndex(0, false);
                    }
                }
                loginForm.setCommandListener(this);
                Display.getDisplay(Main.instance).setCurrent(loginForm);
                break;
            case SCREEN_SUCCESS:
                resetAnim();
                break;
            case SCREEN_CONNECTION:
                serverNames = new String[]{"CMWAP移动梦网", "CMNET连接方式",
                        "如果您无法登陆服务器", "请尝试另一种连接方式"};
                // Preselects option 1 when getConnectionType() returns 0, and option 0 for any
                // other value.
                if (GameCanvas.instance.getStatus() == 0) {
                    serverSelection = 1;
                } else {
                    serverSelection = 0;
                }
                break;
            default:
                break;
        }
        screenState = state;
    }

    /**
     * Logs into the game service with the stored ID and password; for ID 10001 and password abc it
     * sends "2 10001 abc 1" through onMessage with 1. The busy box set first survives the switch
     * to the title menu, because setState leaves fadeActive alone, and stays until a reply handler
     * closes it.
     */
    private void loginAccount() {
        setBusy(true, "账号登录");
        StringBuffer buffer = new StringBuffer("2 ");
        buffer.append(GameCanvas.instance.getDataStore().getUserId());
        buffer.append(' ');
        buffer.append(GameCanvas.instance.getDataStore().getPassword());
        buffer.append(' ');
        buffer.append('1');
        GameCanvas.instance.onMessage(1, buffer.toString());
        buffer.setLength(0);
        setState(SCREEN_MENU);
    }

    /**
     * The labels are never drawn; only whether each one is null matters. A non-null left label
     * draws the left half of commandImage at leftCommandX, and a non-null right label draws the
     * right half at rightCommandX.
     */
    private void drawButtons(Graphics graphics, String s, String s1) {
        if (s != null) {
            GameCanvas.instance.drawImageRegion(graphics, commandImage, leftCommandX, commandRowY, 0, 0, arrowHalfWidth,
                    arrowHeight);
        }
        if (s1 != null) {
            GameCanvas.instance.drawImageRegion(graphics, commandImage, rightCommandX, commandRowY, arrowHalfWidth, 0,
                    arrowHalfWidth, arrowHeight);
        }
    }

    /**
     * Draws only when the splash image loaded: white background, image centred, then helpLines
     * stacked upward from the bottom.
     */
    private void drawSplash(Graphics graphics) {
        if (splashImage != null) {
            GameCanvas.fillBackground(graphics, 16777215);
            graphics.drawImage(splashImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            graphics.setColor(0);
            if (helpLines != null) {
                // Line i has its bottom at height - 5 - fontHeight * (count - 1 - i), so the last
                // line ends 5 pixels above the bottom. With three lines and a 12-pixel font the
                // bottoms are at height - 29, height - 17 and height - 5.
                for (int i = 0; i < helpLines.length; i++) {
                    GameUtil.drawAlignedString(graphics, helpLines[i], ScreenSize.width >> 1, ScreenSize.height - 5
                            - graphics.getFont().getHeight() * (helpLines.length - 1 - i), Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Drops the logo image and its tick count; used when leaving the logo screen and by onStop.
     */
    private void clearLogo() {
        loadingTicks = 0;
        logoImage = null;
    }

    /**
     * Draws the title menu: clouds, logo, pig image, then four items, each a frame cell and a word
     * cell; the version label goes in the top-left corner.
     */
    private void drawMenu(Graphics graphics) {
        GameCanvas.fillDefaultBackground(graphics, 0, 134, 203);
        drawBackClouds(graphics);
        GameCanvas.instance.drawImage(graphics, menuLogoImage, 31, 10);
        GameCanvas.instance.drawImage(graphics, pigHeadImage, 0, screenHeight - pigHeadImage.getHeight());
        for (int n6 = 0; n6 < 4; n6++) {
            if (n6 != menuSelection) {
                // Shift binds weaker than minus, so the x is (screenWidth - frameWidth) / 2 and
                // the frame is centred; a 240-pixel screen and a 178-pixel frame give 31.
                GameCanvas.instance.drawImageRegion(graphics, frameImage, screenWidth - frameWidth >> 1, frameTop
                                + n6 * frameSpacing, 0, 0, frameWidth, frameQuarterHeight);
                // Unselected items use frame row 0 and the left column of the word image at row
                // n6.
                GameCanvas.instance.drawImageRegion(graphics, wordImage, screenWidth - wordHalfWidth >> 1, menuItemTop + n6
                                * menuItemSpacing, 0, wordQuarterHeight * n6, wordHalfWidth, wordQuarterHeight);
            } else {
                // the selected frame cycles through its animation rows
                GameCanvas.instance.drawImageRegion(graphics, frameImage, screenWidth - frameWidth >> 1, frameTop
                                + n6 * frameSpacing, 0, frameQuarterHeight * menuBlinkTick, frameWidth,
                        frameQuarterHeight);
                // The selected word uses the right column of the same row and is lowered by
                // selectedOffset.
                GameCanvas.instance.drawImageRegion(graphics, wordImage, screenWidth - wordHalfWidth >> 1, menuItemTop + n6
                                * menuItemSpacing + selectedOffset, wordHalfWidth, wordQuarterHeight * n6, wordHalfWidth,
                        wordQuarterHeight);
            }
        }
        graphics.setColor(16777215);
        graphics.drawString("B" + Main.label, 0, 0, 0);
    }

    /**
     * Shows an overlay message. The busy box is closed first so that onFrame reaches the alert. i
     * is the number of frames before the alert closes itself (0 waits for keys), and i1 selects
     * how keys are read.
     */
    private void showMessage(String s, int i, int i1) {
        setBusy(false, null);
        alertText = s;
        alertTicks = i;
        alertType = i1;
        resetAnim();
    }

    /**
     * Prepares the hall for a fresh intro. It builds the icon texts once, sets the six icon tap
     * rectangles, and puts the clouds, command row and icon count back at their start, with page
     * 0, busy dots and scroll reset. It does not change screenState; callers do that.
     */
    private void showMainMenu() {
        if (helpPages == null) {
            helpPages = new String[][]{wrapText("游戏公告", smallFont, screenWidth - 40), wrapText("官方资讯",
                    smallFont, screenWidth - 40),
                    wrapText("在线充值24小时为您服务，如您在充值中遇到任何问题，可在游戏中求助\"在线GM\"。\n充值客服咨询："
                                    + GameCanvas.instance.getPhoneNumber(), smallFont, screenWidth - 40),
                    wrapText("游戏帮助\n\n查看游戏帮助（游戏中按*号键即可）如在游戏中遇到任何问题，可求助“在线GM”", smallFont,
                            screenWidth - 40), wrapText("个人中心\n\n可查看用户个人信息、乐元。\n编辑个人资料（昵称、密码）", smallFont,
                            screenWidth - 40), wrapText("您可以在这里更换用户名进行登录", smallFont, screenWidth - 40)};
            String s;
            // A status text from GameCanvas.instance replaces the first page with everything
            // before its first '|', so "Welcome|1" gives "Welcome".
            if ((s = GameCanvas.instance.getStatusText()) != null) {
                helpPages[0] = wrapText(s.substring(0, s.indexOf('|')), smallFont, screenWidth - 40);
            }
        }
        showingDetail = false;
        // Six 32x32 tap rectangles 34 pixels apart along y 244, in menuCursor order.
        hitAreas = new int[][]{{18, 244, 32, 32}, {52, 244, 32, 32}, {86, 244, 32, 32}, {120, 244, 32, 32},
                {154, 244, 32, 32}, {188, 244, 32, 32}};
        animStage = 0;
        menuCursor = 0;
        topCloudY = -30;
        panelY = panelTop;
        commandRowCurrent = commandRowTop;
        menuItemCount = 0;
        page = 0;
        resetFade();
        resetAnim();
    }

    /**
     * Selects a hall page and brings the canvas back in front of any form. Page 5 starts a reload
     * of the recharge data, and page 4 rebuilds the help topics from /help.txt.
     */
    private void setPage(int page) {
        Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
        this.page = page;
        resetAnim();
        if (page == 5) {
            if (webClient != null && Main.isDownjoyChannel()) {
                webClient.resetAndLoad();
            } else {
                MenuScreen.reset();
            }
        }
        if (page == 4) {
            showingDetail = false;
            noticeSelection = 0;
            noticeScroll = 0;
            helpTitles = new Vector();
            helpPageContents = new Vector();
            try {
                InputStream resourceAsStream;
                byte[] bytes = GameUtil.readBytes(resourceAsStream = getClass().getResourceAsStream("/help.txt"),
                        resourceAsStream.available());
                // lines starting with ";" open a new help topic, "======" lines are separators
                String[] param2 = GameUtil.splitToStrings(new String(bytes, "UTF-8"), "\r\n");
                Vector vector = null;
                // Content lines go to the topic opened by the latest title line, so the file must
                // begin with a title line. Each content line is wrapped to ScreenSize.width - 40 and
                // may become several entries.
                for (int i = 0; i < param2.length; i++) {
                    if (!param2[i].startsWith("======")) {
                        if (param2[i].startsWith(";")) {
                            helpTitles.addElement(param2[i].substring(1));
                            helpPageContents.addElement(vector = new Vector());
                        } else {
                            Vector vector2 = GameUtil.wrapText(param2[i], smallFont, ScreenSize.width - 40, "\n");
                            for (int i1 = 0; i1 < vector2.size(); i1++) {
                                vector.addElement(vector2.elementAt(i1));
                            }
                        }
                    }
                }
                resourceAsStream.close();
                return;
            } catch (Exception e1) {
                return;
            }
        }
    }

    /**
     * Builds the recharge form. With the web client, ss gives the field labels (the last one takes
     * an answer of up to four digits) and aZ is the recharge type sent back on submit. Otherwise s
     * must be a decimal amount for Integer.parseInt, and aZ is an optional note shown with it.
     */
    public final void showRecharge(String s, String aZ, String[] ss) {
        if (webClient != null && Main.isDownjoyChannel()) {
            this.rechargeType = aZ;
            this.rechargeForm = new Form(webClient.selectedGroupTitle);
            this.rechargeFields = new TextField[ss.length];
            this.rechargeCommands = new Command[2];
            for (int i = 0; i < ss.length; i++) {
                if (i == ss.length - 1) {
                    this.rechargeFields[i] = new TextField(ss[i], "", 4, TextField.NUMERIC);
                } else {
                    this.rechargeFields[i] = new TextField(ss[i], "", 20, TextField.NUMERIC);
                }
            }
            this.rechargeCommands[0] = new Command("充值", Command.OK, 1);
            this.rechargeCommands[1] = new Command("返回", Command.CANCEL, 2);
            this.rechargeForm.addCommand(this.rechargeCommands[0]);
            this.rechargeForm.addCommand(this.rechargeCommands[1]);
            // The captcha image item is appended just before the last field, so it sits above the
            // field for its answer.
            for (int i = 0; i < ss.length; i++) {
                if (i == ss.length - 1) {
                    this.webClient.captchaImage = Image.createImage(60, 20);
                    captchaItem = new ImageItem(null, webClient.captchaImage, Item.LAYOUT_CENTER, null);
                    this.rechargeForm.append(captchaItem);
                }
                this.rechargeForm.append(this.rechargeFields[i]);
            }
            // captchaId is cleared and a new captcha is requested with request type 5.
            // commandAction refuses to submit until the web client has set captchaId again.
            this.webClient.captchaId = null;
            this.webClient.enqueueRequest((byte) 5, "ABC", this.webClient.serverUrls[5]);
            if (s != null && !s.equals("")) {
                this.rechargeForm.append(s);
            }
            this.rechargeForm.append("友情提示：充值卡内的金额将一次全额扣除，如果您选择的消费金额小于充值卡的实际面额，我们无法给您退还差额部分！");
            this.rechargeForm.setCommandListener(this);
            Display.getDisplay(Main.instance).setCurrent(this.rechargeForm);
        } else {
            // Non-web path: three numeric fields for card number, card password and player ID.
            // Submission starts a RechargeTask, and the static accessors at the end of this class
            // expose these fields and the amount.
            this.rechargeAmount = Integer.parseInt(s);
            this.rechargeForm = new Form("神州行充值");
            this.rechargeFields = new TextField[3];
            this.rechargeCommands = new Command[2];
            this.rechargeFields[0] = new TextField("神州行卡号:", "", 20, TextField.NUMERIC);
            this.rechargeFields[1] = new TextField("神州行密码:", "", 20, TextField.NUMERIC);
            this.rechargeFields[2] = new TextField("ID号:", "", 18, TextField.NUMERIC);
            this.rechargeCommands[0] = new Command("充值", Command.OK, 1);
            this.rechargeCommands[1] = new Command("返回", Command.CANCEL, 2);
            this.rechargeForm.addCommand(this.rechargeCommands[0]);
            this.rechargeForm.addCommand(this.rechargeCommands[1]);
            this.rechargeForm.append(this.rechargeFields[0]);
            this.rechargeForm.append(this.rechargeFields[1]);
            this.rechargeForm.append(this.rechargeFields[2]);
            if (aZ != null && aZ.length() != 0) {
                this.rechargeForm.append("充值金额" + s + "元," + aZ);
            } else {
                this.rechargeForm.append("充值金额" + s + "元");
            }
            this.rechargeForm.append("友情提示：充值卡内的金额将一次全额扣除，如果您选择的消费金额小于充值卡的实际面额，我们无法给您退还差额部分！");
            this.rechargeForm.setCommandListener(this);
            Display.getDisplay(Main.instance).setCurrent(this.rechargeForm);
        }
    }

    /**
     * Asks for a name of at most four characters and an ID number of at most 18. commandAction
     * validates them and submits them with action 11.
     */
    public final void showIdentityCheck() {
        identityForm = new Form("身份核查");
        nameField = new TextField("姓名", "", 4, TextField.ANY);
        idField = new TextField("身份证号码", "", 18, TextField.ANY);
        okCommand = new Command("确定", Command.OK, 1);
        cancelCommand = new Command("取消", Command.CANCEL, 2);
        identityForm.append(nameField);
        identityForm.append(idField);
        identityForm.addCommand(okCommand);
        identityForm.addCommand(cancelCommand);
        identityForm.setCommandListener(this);
        Display.getDisplay(Main.instance).setCurrent(identityForm);
    }

    /**
     * Draws the hall in this order: background and pig image, the unfolding panel (only in intro
     * stage 3), both cloud bands, the soft-key images, then the page content. Because the panel
     * comes first, the clouds cover its edges.
     */
    private void drawPage(Graphics graphics) {
        GameCanvas.fillDefaultBackground(graphics, 0, 134, 203);
        GameCanvas.instance.drawImage(graphics, pigHeadImage, 0, screenHeight - pigHeadImage.getHeight());
        // drawPanel only compares its height argument with bottomPanelY. The menu page keeps the
        // table height for the full panel, and the other pages get bottomPanelY as its height.
        if (animStage == 3) {
            if (page == 0) {
                drawPanel(graphics, subPageCursor, topPanelY);
            } else {
                drawPanel(graphics, subPageCursor, bottomPanelY);
            }
        }
        drawClouds(graphics, topCloudY);
        GameCanvas.drawImageIfPresent(graphics, cloudBottomImage, screenWidth >> 1, panelY, Graphics.TOP | Graphics.HCENTER);
        GameCanvas.instance.drawImageRegion(graphics, commandImage, leftCommandX, commandRowCurrent, 0, 0,
                arrowHalfWidth, arrowHeight);
        GameCanvas.instance.drawImageRegion(graphics, commandImage, rightCommandX, commandRowCurrent,
                arrowHalfWidth, 0, arrowHalfWidth, arrowHeight);
        switch (page) {
            case 0:
                // Only the first menuItemCount icons are drawn, which produces the one-per-frame
                // reveal of intro stage 2.
                for (int i = 0; i < menuItemCount; i++) {
                    if (i == menuCursor) {
                        if (animStage == 3) {
                            graphics.setColor(16776960);
                            // The hint and tab appear only once the intro is over; the hint is
                            // centred between the icon row (plus 24) and the tab's y.
                            GameUtil.drawAlignedString(graphics, "按左右键可以切换菜单", ScreenSize.width / 2, (menuItemY + 24 + cursorY) / 2, Graphics.HCENTER | Graphics.VCENTER);
                            GameCanvas.instance.drawImageRegion(graphics, noticeImage, cursorX, cursorY, 0, i * cursorHeight,
                                    cursorWidth, cursorHeight);
                            // Page content waits for subPage 2, so it appears only after the panel
                            // has finished unfolding.
                            if (subPage == 2) {
                                if (i == 1) {
                                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                                    graphics.setColor(16777215);
                                    int i1 = 40;
                                    int height = smallFont.getHeight();
                                    if (showingDetail) {
                                        // The detail view shows up to noticePageLines lines
                                        // starting at detailScroll. The scrollbar position is
                                        // detailScroll as a percentage of the last start line, so
                                        // 12 lines with 5 visible and detailScroll 7 give 100.
                                        for (int i2 = 0; i2 < ScreenSize.scaleX && i2 + detailScroll < detailLines.size(); i2++) {
                                            graphics.drawString((String) detailLines.elementAt(i2 + detailScroll), 20, i1, 0);
                                            i1 += height;
                                        }
                                        if (detailLines.size() > ScreenSize.scaleX) {
                                            drawScrollbar(
                                                    detailScroll * 100 / (detailLines.size() - ScreenSize.scaleX),
                                                    detailLines.size() * height, graphics, ScreenSize.width - 20, 40, 2, ScreenSize.scaleX * height);
                                        }
                                    } else if (noticeList == null) {
                                        graphics.drawString("正在读取..", 20, 40, 0);
                                    } else if (noticeList.size() < 1) {
                                        graphics.drawString("无公告", 20, 40, 0);
                                    } else {
                                        for (int i2 = 0; i2 < ScreenSize.scaleX && i2 + noticeScroll < noticeList.size(); i2++) {
                                            graphics.setColor(16777215);
                                            // ss[1] selects one of four bracketed tags for the
                                            // values "1" to "4", or a fallback tag for anything
                                            // else; the title in ss[2] follows it.
                                            String[] ss = (String[]) noticeList.elementAt(i2 + noticeScroll);
                                            StringBuffer buffer = new StringBuffer();
                                            if (ss[1].equals("1")) {
                                                buffer.append("[活动]");
                                            } else if (ss[1].equals("2")) {
                                                buffer.append("[公告]");
                                            } else if (ss[1].equals("3")) {
                                                buffer.append("[新闻]");
                                            } else if (ss[1].equals("4")) {
                                                buffer.append("[系统]");
                                            } else {
                                                buffer.append("[其它]");
                                            }
                                            buffer.append(ss[2]);
                                            // Characters are removed until the text fits
                                            // ScreenSize.width - 40, then three more are dropped
                                            // before "..." is appended; shorter titles are drawn
                                            // unchanged.
                                            if (smallFont.stringWidth(buffer.toString()) > ScreenSize.width - 40) {
                                                while (smallFont.stringWidth(buffer.toString()) > ScreenSize.width - 40) {
                                                    buffer.setLength(buffer.length() - 1);
                                                }
                                                buffer.setLength(buffer.length() - 3);
                                                buffer.append("...");
                                            }
                                            graphics.drawString(buffer.toString(), 20, i1, 0);
                                            if (i2 + noticeScroll == noticeSelection) {
                                                graphics.setColor(16776960);
                                                graphics.drawRect(20,
                                                        i1, graphics.getFont().stringWidth(buffer.toString()),
                                                        height);
                                            }
                                            i1 += height;
                                        }
                                        if (noticeList.size() > ScreenSize.scaleX) {
                                            // This scrollbar follows the selection rather than the
                                            // scroll: noticeSelection * 100 / (size - 1), so with
                                            // 10 notices the last one gives 100.
                                            drawScrollbar(
                                                    noticeSelection * 100 / (noticeList.size() - 1),
                                                    noticeList.size() * height, graphics, ScreenSize.width - 20,
                                                    40, 2, ScreenSize.scaleX * height);
                                        }
                                    }
                                } else {
                                    graphics.setColor(16777215);
                                    // Other icons show their helpPages text through
                                    // drawScrollText, which also refreshes scrollMax for the arrow
                                    // keys.
                                    drawScrollText(graphics, topPanelY - 10, helpPages[i], 20, 40);
                                }
                            }
                        }
                        // The selected icon uses the right column of the sheet and sits 5 pixels
                        // higher. The arrow is anchored bottom-centre above it and lifted by
                        // arrowOffset.
                        GameCanvas.instance.drawImageRegion(graphics, menuIconsImage, menuItemStartX + i * menuItemSpacingX,
                                menuItemY - 5, menuIconWidth, menuIconHeight * i, menuIconWidth,
                                menuIconHeight);
                        ImageCache.drawAnchoredRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0,
                                menuItemStartX + i * menuItemSpacingX + menuIconWidth / 2, menuItemY - 6 - arrowOffset, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        GameCanvas.instance.drawImageRegion(graphics, menuIconsImage, menuItemStartX + i * menuItemSpacingX, menuItemY, 0, menuIconHeight * i, menuIconWidth, menuIconHeight);
                    }
                }
                return;
            case 2:
                if (subPage == 2) {
                    drawProfile(graphics);
                    return;
                }
                break;
            case 4:
                if (subPage == 2) {
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    graphics.setColor(16777215);
                    int py = 40;
                    int height = smallFont.getHeight();
                    if (showingDetail) {
                        // Help page: the same list and detail layout as the notices, with
                        // helpPageLines rows. The list shows helpTitles, truncated like the notice
                        // titles.
                        for (int i1 = 0; i1 < ScreenSize.scaleY && i1 + detailScroll < detailLines.size(); i1++) {
                            graphics.drawString((String) detailLines.elementAt(i1 + detailScroll), 20, py, 0);
                            py += height;
                        }
                        if (detailLines.size() > ScreenSize.scaleY) {
                            drawScrollbar(
                                    detailScroll * 100 / (detailLines.size() - ScreenSize.scaleY),
                                    detailLines.size() * height, graphics, ScreenSize.width - 20, 40, 2, ScreenSize.scaleY * height);
                            break;
                        }
                    } else {
                        for (int i1 = 0; i1 < ScreenSize.scaleY && i1 + noticeScroll < helpTitles.size(); i1++) {
                            graphics.setColor(16777215);
                            StringBuffer buffer = new StringBuffer(helpTitles.elementAt(i1 + noticeScroll).toString());
                            if (smallFont.stringWidth(buffer.toString()) > ScreenSize.width - 40) {
                                while (smallFont.stringWidth(buffer.toString()) > ScreenSize.width - 40) {
                                    buffer.setLength(buffer.length() - 1);
                                }
                                buffer.setLength(buffer.length() - 3);
                                buffer.append("...");
                            }
                            graphics.drawString(buffer.toString(), 20, py, 0);
                            if (i1 + noticeScroll == noticeSelection) {
                                graphics.setColor(16776960);
                                graphics.drawRect(20, py, graphics.getFont().stringWidth(buffer.toString()), height);
                            }
                            py += height;
                        }
                        if (helpTitles.size() > ScreenSize.scaleY) {
                            drawScrollbar(
                                    noticeSelection * 100 / (helpTitles.size() - 1), helpTitles.size() * height,
                                    graphics, ScreenSize.width - 20, 40, 2, ScreenSize.scaleY * height);
                        }
                    }
                    return;
                }
                break;
            case 5:
                if (subPage == 2) {
                    if (webClient != null && Main.isDownjoyChannel()) {
                        // Page 5 drawing is handed to the web client or MenuScreen.
                        webClient.paintScreen(graphics);
                        return;
                    }
                    MenuScreen.paint(graphics);
                    return;
                }
                break;
            case 6:
                // Page 6 draws the question for confirmMode 0 or 1 in a message box.
                if (confirmMode == 0) {
                    drawMessageBox(graphics, "按确定将会退出本次帐户登录,确定要更换用户吗？", dialogWidth, 74, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                if (confirmMode == 1) {
                    drawMessageBox(graphics, "确定将会退出本次登录，返回主界面,确定返回？", dialogWidth, 74, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws a bordered message box of width i around the wrapped text, centred horizontally, with
     * i1 as the top. The box is 8 pixels wider and taller than the text block and is filled with
     * the lobby blue.
     */
    private void drawMessageBox(Graphics graphics, String s, int i, int i1, int i2) {
        int i3 = (screenWidth - i) / 2;
        String[] ss = wrapText(s, smallFont, i);
        // If a box starting at a fixed 71 would run off the screen, the top moves so the text is
        // vertically centred. Shift binds weaker than minus, so a 208-pixel screen with 12 lines
        // of 13 pixels gives (208 - 156) / 2 = 26.
        if (71 + ss.length * smallLineHeight + 8 - 2 > ScreenSize.height) {
            i1 = ScreenSize.height - ss.length * smallLineHeight >> 1;
        }
        graphics.setColor(255, 255, 255);
        graphics.drawRect(i3 - 4, i1 - 4, i + 8, ss.length * smallLineHeight + 8);
        graphics.setColor(0, 134, 203);
        graphics.fillRect(i3 - 4 + 1, i1 - 4 + 1, i + 8 - 2, ss.length * smallLineHeight + 8 - 2);
        graphics.setColor(16777215);
        int i4 = screenWidth >> 1;
        int i5 = Graphics.TOP | Graphics.HCENTER;
        int i6 = i1;
        int i7 = i4;
        String[] ss1 = ss;
        Graphics graphics1 = graphics;
        HallScreen screen = this;
        for (int i8 = 0; i8 < ss1.length; i8++) {
            // Lines are spaced by fontHeight while the box uses smallLineHeight; both come from
            // smallFont, so they agree.
            graphics1.drawString(ss1[i8], i7, i6 + screen.fontHeight * i8, i5);
        }
    }

    /**
     * Draws seven of the eight profile rows starting at profileScroll, a scrollbar, a frame around
     * the selected row and the edit hint. In edit mode 1 it adds a confirm overlay.
     */
    private void drawProfile(Graphics graphics) {
        int bi = this.profileStartY;
        for (int i = 0; i < 7; i++) {
            String s = null;
            switch (i + profileScroll) {
                case 0:
                    s = "昵称:" + GameCanvas.instance.dataStore.getNickname();
                    break;
                case 1:
                    s = "性别:" + (GameCanvas.instance.dataStore.getGender() == 0 ? "男" : "女");
                    break;
                case 2:
                    s = "生日:" + GameCanvas.instance.dataStore.getBirthday();
                    break;
                case 3:
                    s = "密码:********";
                    break;
                case 4:
                    s = GameCanvas.instance.isSettingOn() ? "音乐：开" : "音乐：关";
                    break;
                case 5:
                    s = "ID号 ：" + GameCanvas.instance.dataStore.getUserId();
                    break;
                case 6:
                    s = "地区 ：" + GameCanvas.instance.dataStore.getRegion();
                    break;
                case 7:
                    s = "乐元 ：" + GameCanvas.instance.dataStore.getGold();
                    break;
                default:
                    break;
            }
            // Rows 0 to 3, and the music row for account type 0, use 16777215. The music row for
            // other account types and rows 5 to 7 use 16776960.
            if (i + profileScroll >= 4 && (i + profileScroll != 4 || GameCanvas.instance.getDataStore().getAccountType() != 0)) {
                GameCanvas.drawText(graphics, 16776960, s, 20, bi);
            } else {
                GameCanvas.drawText(graphics, 16777215, s, 20, bi);
            }
            bi += this.profileLineSpacing;
        }
        // The scrollbar position is profileSelection * 100 / 7, which runs from 0 to 100 over the
        // eight rows, against a content height of eight rows.
        drawScrollbar(
                profileSelection * 100 / 7, 8 * this.profileLineSpacing, graphics, screenWidth - 15 + 2, this.profileStartY - 2, 2,
                7 * this.profileLineSpacing);
        graphics.setColor(16777215);
        // The frame sits on visible row profileSelection - profileScroll; selection 7 with scroll
        // 1 frames the seventh visible row.
        graphics.drawRect(15, this.profileStartY - 2 + (profileSelection - profileScroll) * this.profileLineSpacing, screenWidth - 30, profileRowHeight);
        GameCanvas.drawTextAligned(graphics, 0, "编辑请按5号键", screenWidth >> 1, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        if (profileEditMode == 1) {
            graphics.setColor(255, 255, 255);
            graphics.drawRect(dialogMargin - 1, ScreenSize.height / 2 - 1, screenWidth - (dialogMargin << 1) + 2, 42);
            graphics.setColor(dialogMargin, 134, 203);
            graphics.fillRect(dialogMargin, ScreenSize.height / 2, screenWidth - 2 * dialogMargin, 40);
            GameCanvas.drawTextAligned(graphics, 16776960, "更新请按确定键", screenWidth >> 1, ScreenSize.height / 2, Graphics.TOP | Graphics.HCENTER);
            GameCanvas.drawTextAligned(graphics, 16776960, "重新编辑请按返回键", screenWidth >> 1, ScreenSize.height / 2 + 20, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Tiles the top cloud across the screen; width / cloudStep + 1 copies cover the right edge,
     * e.g. 240 / 64 + 1 = 4 copies spanning 256 pixels.
     */
    private void drawClouds(Graphics graphics, int i) {
        for (int i1 = 0; i1 < screenWidth / cloudStep + 1; i1++) {
            GameCanvas.drawImageIfPresent(graphics, cloudTopImage, 0 + i1 * cloudStep, i, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Restarts the panel unfold from layer 0 and resets the scroll state; called whenever the hall
     * selection or page changes.
     */
    private void resetMenu() {
        subPage = -1;
        subPageCursor = 0;
        resetAnim();
    }

    /**
     * Advances the panel animation one step per frame. From subPage -1 the cursor rises 1, 2, 3,
     * 4; at 5 it is held at 4 and subPage becomes 1. It then falls 3, 2, 1, 0, and at -1 it is
     * held at 0 with subPage 2, the finished state.
     */
    private void advanceSelector() {
        if (subPage == -1) {
            if (++subPageCursor >= 5) {
                subPageCursor = 4;
                subPage = 1;
                return;
            }
        } else if (subPage == 1 && --subPageCursor < 0) {
            subPageCursor = 0;
            subPage = 2;
        }
    }

    /**
     * Draws one layer of the panel animation. Each table row is {x, y, width, height}: rows 0 to 2
     * are rectangles tiled with backImage (full, medium, small) and rows 3 and 4 are horizontal
     * lines of the given width. Two specific ScreenSize.key values get a smaller table.
     */
    private void drawPanel(Graphics graphics, int i, int i1) {
        int[][] i8;
        if (ScreenSize.key.equals("n7610") || ScreenSize.key.equals("k700c")) {
            i8 = new int[][]{{4, 29, 168, 123}, {24, 49, 128, 83}, {49, 81, 78, 20},
                    {39, 90, 98, 1}, {9, 90, 158, 1}};
        } else {
            i8 = new int[][]{{6, 33, 228, 206}, {46, 72, 148, 130},
                    {81, 127, 78, 20}, {40, 136, 160, 1}, {6, 136, 228, 1}};
        }
        if (i1 == bottomPanelY) {
            // When called with bottomPanelY, the full panel takes that value as its height; any
            // other argument keeps the table height.
            i8[0][3] = bottomPanelY;
        }
        switch (i) {
            case 0:
            case 1:
            case 2: {
                int i2 = i8[i][0];
                int i7 = i8[i][1];
                int i6 = i8[i][2];
                int i5 = i8[i][3];
                // tile the 78x18 background image over the panel
                int i13 = i6 / 78 + 1;
                int i14 = i5 / 18 + 1;
                // For a 228x206 panel: 228 / 78 + 1 = 3 columns of widths 78, 78 and 72, and 206 /
                // 18 + 1 = 12 rows, the last 8 pixels high, covering exactly 228 by 206.
                for (int i15 = 0; i15 < i13; i15++) {
                    int i16;
                    if (i15 == i13 - 1) {
                        i16 = i6 % 78;
                    } else {
                        i16 = 78;
                    }
                    for (int i17 = 0; i17 < i14; i17++) {
                        int i18;
                        if (i17 == i14 - 1) {
                            i18 = i5 % 18;
                        } else {
                            i18 = 18;
                        }
                        GameCanvas.instance.drawImageRegion(graphics, backImage, i2 + i15 * 78, i7 + i17 * 18, 0, 0, i16, i18);
                    }
                }
                return;
            }
            case 3:
            case 4:
                graphics.setColor(16777215);
                graphics.drawLine(i8[i][0], i8[i][1], i8[i][0] + i8[i][2],
                        i8[i][1]);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the busy dots back at the first one, moving right.
     */
    private void resetFade() {
        fadeIn = true;
        dotSelection = 0;
        resetAnim();
    }

    /**
     * Draws the busy box: a bordered rectangle, the title, two 22x27 icons and seven 5x5 dots 10
     * pixels apart. The lit dot comes from x offset 5 of the spot image and the others from offset
     * 0.
     */
    private void drawDialog(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.drawRect(dialogX, dialogY, dialogBoxWidth, dialogBoxHeight);
        graphics.setColor(0, 134, 203);
        graphics.fillRect(dialogX + 1, dialogY + 1, dialogBoxWidth - 2, dialogBoxHeight - 1);
        GameCanvas.drawTextAligned(graphics, 16777215, dialogTitle, screenWidth >> 1, dialogTitleY, Graphics.TOP | Graphics.HCENTER);
        GameCanvas.instance.drawImageRegion(graphics, phoneImage, iconX1, iconY1, 0, 0, 22, 27);
        GameCanvas.instance.drawImageRegion(graphics, phoneImage, iconX2, iconY2, 0, 0, 22, 27);
        for (int i = 0; i < 7; i++) {
            if (dotSelection == i) {
                GameCanvas.instance.drawImageRegion(graphics, dotImage, dotStartX + i * 10, dotY, 5, 0, 5, 5);
            } else {
                GameCanvas.instance.drawImageRegion(graphics, dotImage, dotStartX + i * 10, dotY, 0, 0, 5, 5);
            }
        }
    }

    /**
     * Moves the three background clouds each frame. The big one moves left by 2 until fully off
     * the left edge, then goes back to x 270. The middle one moves right by 2 and the small one
     * right by 3, each reset to just left of the screen once past the right edge.
     */
    private void moveClouds() {
        cloudBigX -= 2;
        if (cloudBigX < -cloudBigImage.getWidth()) {
            cloudBigX = 270;
        }
        cloudMidX += 2;
        if (cloudMidX > screenWidth + 10) {
            cloudMidX = -67;
        }
        cloudSmallX += 3;
        if (cloudSmallX > screenWidth + 20) {
            cloudSmallX = -42;
        }
    }

    private void drawBackClouds(Graphics graphics) {
        GameCanvas.instance.drawImage(graphics, cloudBigImage, cloudBigX, cloudBigY);
        GameCanvas.instance.drawImage(graphics, cloudMidImage, cloudMidX, cloudMidY);
        GameCanvas.instance.drawImage(graphics, cloudSmallImage, cloudSmallX, cloudSmallY);
    }

    /**
     * The first call starts the splash and records the screen size. Later calls reopen the hall's
     * menu page with the panel animation restarted and the busy box closed, leaving screenState
     * unchanged. Every call sets the two tap regions, creates the web client when needed, and
     * reloads the images if onStop released them.
     */
    public final void onStart() {
        if (firstRun) {
            setState(SCREEN_SPLASH);
            firstRun = false;
            screenWidth = ScreenSize.width;
            screenHeight = ScreenSize.height;
        } else {
            showMainMenu();
            setPage(0);
            setBusy(false, null);
            resetMenu();
        }
        // Two 40x30 tap regions in the lower left and lower right corners are handed to
        // GameCanvas.instance.
        GameCanvas.instance.setRegions(new int[][]{{0, 285, 40, 30},
                {200, 285, 40, 30}});
        if (webClient == null && Main.isDownjoyChannel()) {
            webClient = new RechargeClient();
        }
        // Testing these two images is enough because onStop clears every image together; the cloud
        // start positions are reset along with them.
        if (menuLogoImage == null || phoneImage == null) {
            menuLogoImage = GameCanvas.loadImage("/hall/menulogo.png");
            pigHeadImage = GameCanvas.loadImage("/hall/pighead.png");
            wordImage = GameCanvas.loadImage("/hall/word.png");
            frameImage = GameCanvas.loadImage("/hall/frame.png");
            scaleImage = GameCanvas.loadImage("/hall/imgScale.png");
            loadPigImage = GameCanvas.loadImage("/hall/loadpig.png");
            backImage = GameCanvas.loadImage("/hall/back.png");
            menuIconsImage = GameCanvas.loadImage("/hall/menu.png");
            arrowImage = GameCanvas.loadImage("/hall/arrow.png");
            cloudTopImage = GameCanvas.loadImage("/hall/topcloud.png");
            cloudBottomImage = GameCanvas.loadImage("/hall/bottomcloud.png");
            commandImage = GameCanvas.loadImage("/hall/command.png");
            noticeImage = GameCanvas.loadImage("/hall/notice.png");
            dotImage = GameCanvas.loadImage("/hall/spot.png");
            phoneImage = GameCanvas.loadImage("/hall/phone.png");
            cloudBigX = 270;
            cloudBigY = 112;
            cloudMidX = -67;
            cloudMidY = 200;
            cloudSmallX = -42;
            cloudSmallY = 72;
            cloudBigImage = GameCanvas.loadImage("/hall/cloudbig.png");
            cloudMidImage = GameCanvas.loadImage("/hall/cloudmid.png");
            cloudSmallImage = GameCanvas.loadImage("/hall/cloudsmall.png");
        }
    }

    /**
     * Drops the references to images, forms and the web client. onStart reloads images only when
     * menuLogoImage or phoneImage is null, which this guarantees, and it must run before the
     * screen is painted again.
     */
    public final void onStop() {
        cloudBigImage = null;
        cloudMidImage = null;
        cloudSmallImage = null;
        clearLogo();
        hitAreas = null;
        menuLogoImage = null;
        pigHeadImage = null;
        wordImage = null;
        frameImage = null;
        scaleImage = null;
        loadPigImage = null;
        backImage = null;
        menuIconsImage = null;
        arrowImage = null;
        cloudTopImage = null;
        cloudBottomImage = null;
        commandImage = null;
        noticeImage = null;
        dotImage = null;
        phoneImage = null;
        helpPages = null;
        loginForm = null;
        loginFields = null;
        loginCommands = null;
        registerForm = null;
        registerFields = null;
        registerCommands = null;
        genderGroup = null;
        rechargeForm = null;
        rechargeFields = null;
        rechargeCommands = null;
        accountTypeGroup = null;
        if (webClient != null) {
            webClient.captchaImage = null;
            webClient = null;
        }
        captchaItem = null;
        rememberGroup = null;
    }

    /**
     * Draws the current screen with smallFont, then the busy box and the alert box in that order,
     * so they lie on top of every screen.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(smallFont);
        switch (screenState) {
            case SCREEN_SPLASH:
                drawSplash(graphics);
                break;
            case SCREEN_LOGO:
                GameCanvas.fillBackground(graphics, 0);
                graphics.drawImage(logoImage, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case SCREEN_BOOT: {
                GameCanvas.fillDefaultBackground(graphics, 0, 134, 203);
                drawBackClouds(graphics);
                GameCanvas.drawTextAligned(graphics, 0, "游戏加载中，请稍候……", screenWidth >> 1, 23, Graphics.TOP | Graphics.HCENTER);
                GameCanvas.instance.drawImage(graphics, pigHeadImage, 0, screenHeight - pigHeadImage.getHeight());
                // The bar grows upward by progress * 120 / 30000 pixels and the label shows
                // progress * 100 / 30000 percent; at 15000 the bar is 60 pixels and the label 50%.
                // The pig sprite moves up with the bar and cycles four 42x21 frames by frame
                // count.
                int i = loadProgress * 120 / 30000;
                graphics.setColor(0, 194, 223);
                graphics.fillRect(progressBarX, progressBarY + 10 - i, 23, i + 15);
                GameCanvas.drawTextAligned(graphics, 16777215, (loadProgress * 100 / 30000) + "%", progressBarX + 42, progressBarY - smallFont.getHeight() / 2 + 11 - i, Graphics.TOP | Graphics.LEFT);
                GameCanvas.instance.drawImage(graphics, scaleImage, progressX, progressY);
                GameCanvas.instance.drawImageRegion(graphics, loadPigImage, progressBarX, progressBarY - i, 42 * (GameCanvas.getFrameCount() % 4), 0, 42, 21);
                break;
            }
            case SCREEN_MENU:
                drawMenu(graphics);
                break;
            case SCREEN_HELP:
                GameCanvas.fillDefaultBackground(graphics, 0, 134, 203);
                drawPanel(graphics, subPageCursor, bottomPanelY);
                drawClouds(graphics, 0);
                GameCanvas.drawImageIfPresent(graphics, cloudBottomImage, screenWidth >> 1, panelBottomY, Graphics.TOP | Graphics.HCENTER);
                drawButtons(graphics, null, "返回");
                if (subPage == 2) {
                    graphics.setColor(16777215);
                    drawScrollText(graphics, bottomPanelY - 10, wrapText(helpText, smallFont, screenWidth - 40), 20, 40);
                }
                break;
            case SCREEN_SERVER_LIST: {
                GameCanvas.fillDefaultBackground(graphics, 0, 134, 203);
                drawBackClouds(graphics);
                GameCanvas.instance.drawImage(graphics, pigHeadImage, 0, screenHeight - pigHeadImage.getHeight());
                drawButtons(graphics, "确定", "返回");
                graphics.setColor(27040);
                graphics.fillRect(0, 0, ScreenSize.width, fontHeight + 2);
                graphics.setColor(16777215);
                graphics.drawString("服务器选择", ScreenSize.width / 2, 1, Graphics.TOP | Graphics.HCENTER);
                // Rows start two font heights down, below the title bar, and each row advances by
                // baselinePosition + 8.
                int i = fontHeight << 1;
                int baselinePosition = smallFont.getBaselinePosition();
                for (int i1 = 0; i1 < ServerEntry.entries.size(); i1++) {
                    ServerEntry entry = (ServerEntry) ServerEntry.entries.elementAt(i1);
                    graphics.setColor(0);
                    if (i1 == serverIndex) {
                        // The selected row is wider. Its name cell gets what remains after the
                        // margins and room for six characters: with a 240-pixel screen and
                        // 12-pixel characters it is 132 wide, followed by a 56-pixel cell with the
                        // online count and a 30-pixel status cell coloured from
                        // ServerEntry.statusColors.
                        int i2 = ScreenSize.width - 12 - 10 - 6 * charWidth - 12 - 2;
                        graphics.fillRect(6, i, ScreenSize.width - 12, baselinePosition + 4);
                        graphics.setColor(108, 207, 246);
                        graphics.fillRect(10, i + 1, i2, baselinePosition + 2);
                        graphics.setColor(0);
                        GameUtil.drawAlignedString(graphics, entry.name, 10 + i2 / 2, i + baselinePosition / 2 + 2, Graphics.HCENTER | Graphics.VCENTER);
                        int i3 = 10 + (i2 + 1);
                        graphics.setColor(16777215);
                        graphics.fillRect(i3, i + 1, (charWidth << 2) + 6 + 2, baselinePosition + 2);
                        graphics.setColor(0);
                        GameUtil.drawAlignedString(graphics, "在线", i3 + 3, i + baselinePosition / 2 + 2, Graphics.VCENTER);
                        GameUtil.drawAlignedString(graphics, "" + entry.fillLevel, i3 + (charWidth << 2) + 3 + 2,
                                i + baselinePosition / 2 + 2, Graphics.VCENTER | Graphics.RIGHT);
                        int i4 = i3 + ((charWidth << 2) + 6 + 3);
                        graphics.setColor(ServerEntry.statusColors[entry.statusIndex]);
                        graphics.fillRect(i4, i + 1, (charWidth << 1) + 6, baselinePosition + 2);
                        graphics.setColor(0);
                        GameUtil.drawAlignedString(graphics, ServerEntry.statusNames[entry.statusIndex], i4 + 3, i + baselinePosition / 2 + 2, Graphics.VCENTER);
                    } else {
                        // Unselected rows are inset 6 more pixels on each side and use darker cell
                        // colours; the cells are laid out the same way.
                        int i2 = ScreenSize.width - 24 - 6 - 6 * charWidth - 12 - 2;
                        graphics.fillRect(12, i, ScreenSize.width - 24, baselinePosition + 4);
                        graphics.setColor(79, 157, 238);
                        graphics.fillRect(14, i + 1, i2, baselinePosition + 2);
                        graphics.setColor(0);
                        GameUtil.drawAlignedString(graphics, entry.name, 14 + i2 / 2, i + baselinePosition / 2 + 2, Graphics.HCENTER | Graphics.VCENTER);
                        int i3 = 14 + (i2 + 1);
                        graphics.setColor(166, 166, 166);
                        graphics.fillRect(i3, i + 1, (charWidth << 2) + 6 + 2, baselinePosition + 2);
                        graphics.setColor(0);
                        GameUtil.drawAlignedString(graphics, "在线", i3 + 3, i + baselinePosition / 2 + 2, Graphics.VCENTER);
                        GameUtil.drawAlignedString(graphics, "" + entry.fillLevel, i3 + (charWidth << 2) + 3 + 2,
                                i + baselinePosition / 2 + 2, Graphics.VCENTER | Graphics.RIGHT);
                        int i4 = i3 + ((charWidth << 2) + 6 + 3);
                        graphics.setColor(ServerEntry.statusColors[entry.statusIndex]);
                        graphics.fillRect(i4, i + 1, (charWidth << 1) + 6, baselinePosition + 2);
                        graphics.setColor(0);
                        GameUtil.drawAlignedString(graphics, ServerEntry.statusNames[entry.statusIndex], i4 + 3, i + baselinePosition / 2 + 2, Graphics.VCENTER);
                    }
                    i += baselinePosition + 8;
                }
                break;
            }
            case SCREEN_MAIN:
                drawPage(graphics);
                break;
            case SCREEN_SUCCESS: {
                GameCanvas.fillDefaultBackground(graphics, 0, 134, 203);
                drawPanel(graphics, 0, bottomPanelY);
                drawClouds(graphics, 0);
                GameCanvas.drawImageIfPresent(graphics, cloudBottomImage, screenWidth >> 1, panelBottomY, Graphics.TOP | Graphics.HCENTER);
                drawButtons(graphics, "确认", "取消");
                // Shows the new account's ID and password: the web fields when web accounts are
                // used, the game ID fields otherwise.
                int i = 0;
                GameCanvas.drawText(graphics, 16777215, "恭喜您注册成功", 20, 40);
                i += smallLineHeight << 1;
                GameCanvas.drawText(graphics, 16776960,
                        "I D号：" + (Main.isDownjoyChannel() ? GameCanvas.instance.dataStore.getWebAccount() : GameCanvas.instance.dataStore.getUserId()), 20, i + 40);
                i += smallLineHeight;
                GameCanvas.drawText(graphics, 16776960,
                        "密码：" + (Main.isDownjoyChannel() ? GameCanvas.instance.dataStore.getWebPassword() : GameCanvas.instance.dataStore.getPassword()), 20, i + 40);
                i += smallLineHeight;
                if (Main.isDownjoyChannel()) {
                    GameCanvas.drawText(graphics, 16776960, "您可通过大厅菜单的“个人", 20, i + 40);
                    GameCanvas.drawText(graphics, 16776960, "设置”查看到“天下ID号”！", 20, i + smallLineHeight + 40);
                }
                GameCanvas.drawTextAligned(graphics, 16777215, "登陆游戏", 5, panelBottomY - 5,
                        Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case SCREEN_CONNECTION: {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                GameCanvas.fillDefaultBackground(graphics, 0, 134, 203);
                drawBackClouds(graphics);
                GameCanvas.instance.drawImage(graphics, menuLogoImage, 31, 10);
                graphics.setColor(16777215);
                // Both options start at the x that centres the first one, so they line up on the
                // left. The selected one gets a rectangle 5 pixels outside its text.
                int stringWidth = graphics.getFont().stringWidth(serverNames[0]);
                int defaultOutline = ScreenSize.width - stringWidth >> 1;
                int defaultShadow = serverListY;
                graphics.drawString(serverNames[0], defaultOutline, defaultShadow, 0);
                if (serverSelection == 0) {
                    graphics.drawRect(defaultOutline - 5, defaultShadow - 5,
                            stringWidth + 10, graphics.getFont().getHeight() + 5);
                }
                int stringWidth1 = graphics.getFont().stringWidth(serverNames[1]);
                int i2 = defaultShadow + (graphics.getFont().getHeight() + 10);
                graphics.drawString(serverNames[1], defaultOutline, i2, 0);
                if (serverSelection == 1) {
                    graphics.drawRect(defaultOutline - 5, i2 - 5,
                            stringWidth1 + 10, graphics.getFont().getHeight() + 5);
                }
                int stringWidth2 = graphics.getFont().stringWidth(serverNames[2]);
                int i3 = ScreenSize.width - stringWidth2 >> 1;
                graphics.drawString(serverNames[2], i3, ScreenSize.height - graphics.getFont().getHeight() * 3, 0);
                int stringWidth3 = graphics.getFont().stringWidth(serverNames[3]);
                int i4 = ScreenSize.width - stringWidth3 >> 1;
                graphics.drawString(serverNames[3], i4, ScreenSize.height - (graphics.getFont().getHeight() << 1), 0);
                drawButtons(graphics, "确定", null);
                break;
            }
            case SCREEN_NOTICE:
                graphics.setColor(0);
                graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(16777215);
                // Lines are centred horizontally and stacked downward from the vertical middle of
                // the screen.
                for (int i = 0; i < helpLines.length; i++) {
                    GameUtil.drawAlignedString(graphics, helpLines[i], ScreenSize.width >> 1, ScreenSize.height / 2
                                    + graphics.getFont().getHeight() * i, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            default:
                break;
        }
        // The busy box is drawn before the alert, so an alert appears above it.
        if (fadeActive) {
            drawDialog(graphics);
        }
        if (alertText != null) {
            drawMessageBox(graphics, alertText, 150, 74, Graphics.TOP | Graphics.HCENTER);
            // Alert types 1 and 3 show both soft keys, type 2 only the left one, other types none.
            if (alertType == 1 || alertType == 3) {
                drawButtons(graphics, "是", "否");
            }
            if (alertType == 2) {
                drawButtons(graphics, "确定", null);
            }
        }
    }

    /**
     * The per-frame update. It takes at most one reply from the web client's responses and one
     * from responseQueue, then either animates the busy box or handles the alert. Only when
     * neither is showing does it run the key logic of the current screen.
     */
    public final void onFrame() {
        if (webClient != null && Main.isDownjoyChannel()) {
            // Web replies come in pairs like responseQueue: a code string, then text whose first
            // character is "1" for success. A trailing '|' is dropped first.
            if (webClient.responses.size() >= 2) {
                int code = Integer.parseInt((String) webClient.responses.elementAt(0));
                String s = (String) webClient.responses.elementAt(1);
                webClient.responses.removeElementAt(1);
                webClient.responses.removeElementAt(0);
                if (s.endsWith("|")) {
                    s = s.substring(0, s.length() - 1);
                }
                // Code 0 handles web registration. On success the account and password are read
                // back from the register form fields, which must still hold what was submitted,
                // and saved. Otherwise the text after the first two characters is shown.
                if (code == 0) {
                    if (s.startsWith("1")) {
                        GameCanvas.instance.dataStore.setWebAccount(registerFields[0].getString().trim());
                        GameCanvas.instance.dataStore.setWebPassword(registerFields[1].getString().trim());
                        GameCanvas.instance.saveData();
                        setBusy(false, null);
                        setState(SCREEN_SUCCESS);
                    } else {
                        showMessage(s.substring(2).trim(), 20, 0);
                        setState(SCREEN_MENU);
                    }
                }
                // Code 1 handles web login. The text after the first two characters is split at
                // its first comma, so "1 10001,abc" stores ID 10001 and password abc, and
                // loginAccount then logs into the game service.
                if (code == 1) {
                    if (s.startsWith("1")) {
                        s = s.substring(2);
                        GameCanvas.instance.dataStore.setUserId(s.substring(0, s.indexOf(",")));
                        GameCanvas.instance.dataStore.setPassword(s.substring(s.indexOf(",") + 1, s.length()));
                        loginAccount();
                    } else if (s.startsWith("0")) {
                        showMessage(s.substring(2).trim(), 20, 0);
                        setState(SCREEN_MENU);
                    }
                }
                // Code 3 passes the catalog text, without its first two characters and any
                // trailing '|', to webClient.parseCatalog.
                if (code == 3) {
                    if (s.startsWith("1")) {
                        if ((s = s.substring(2)).endsWith("|")) {
                            s = s.substring(0, s.length() - 1);
                        }
                        webClient.parseCatalog(s);
                    } else if (s.startsWith("0")) {
                        showMessage(s.substring(2).trim(), 20, 0);
                        setState(SCREEN_MENU);
                    }
                }
                // Code 4 handles a recharge submission. Success returns to the canvas with an
                // explanatory text; failure shows an alert over the recharge form. Either way a
                // new captcha is requested, because the submission cleared the old one.
                if (code == 4) {
                    if (s.startsWith("1")) {
                        webClient.showLines("您的充值请求已经被提交。充值过程存在延时，您可以在游戏中，通过查看帐户信息来查看充值情况。也可以在游戏内等待充值完成。"
                                + "\n（成功充值的乐元会自动增加到您的账户上。）");
                        Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                    } else {
                        showAlert(s.substring(2).trim(), rechargeForm);
                    }
                    webClient.enqueueRequest((byte) 5, "ABC", webClient.serverUrls[5]);
                }
                // Code 6 fills the last slot of optionTable. On success it stores one String[] per
                // comma-separated group, each split into lines by RechargeClient.splitLines;
                // otherwise it stores a single group holding the message.
                if (code == 6) {
                    if (s.startsWith("1")) {
                        String[] params = GameUtil.splitToStrings(s.substring(2), ",");
                        webClient.optionTable[webClient.optionTable.length - 1] = new String[params.length][];
                        for (int i = 0; i < webClient.optionTable[webClient.optionTable.length - 1].length; i++) {
                            webClient.optionTable[webClient.optionTable.length - 1][i] = RechargeClient.splitLines(params[i]);
                        }
                    } else {
                        webClient.optionTable[webClient.optionTable.length - 1] = new String[1][];
                        webClient.optionTable[webClient.optionTable.length - 1][0] = RechargeClient.splitLines(s.substring(2).trim());
                    }
                }
            }
        }
        // Game-service replies queued by onResult; the code selects the handler, and a trailing
        // '|' is dropped first.
        if (responseQueue.size() >= 2) {
            int code = Integer.parseInt((String) responseQueue.elementAt(0));
            String s = (String) responseQueue.elementAt(1);
            responseQueue.removeElementAt(1);
            responseQueue.removeElementAt(0);
            if (s.endsWith("|")) {
                s = s.substring(0, s.length() - 1);
            }
            // Code 0 is split at spaces. "0 <phone>" stores the phone number and, if the
            // YoNameAndPwd system property holds "ID,password", logs in with it; otherwise the
            // busy box closes and the title menu waits. "2 <version> <url>" asks for the update
            // with alert type 1; anything else shows an error that exits on any key.
            if (code == 0) {
                String[] ss;
                if ((ss = GameUtil.splitToStrings(s, " "))[0].equals("0")) {
                    GameCanvas.instance.setPhoneNumber(ss[1]);
                    String property;
                    if ((property = System.getProperty("YoNameAndPwd")) != null) {
                        String[] param = GameCanvas.instance.split(property, ',');
                        GameCanvas.instance.dataStore.setUserId(param[0]);
                        GameCanvas.instance.dataStore.setPassword(param[1]);
                        loginAccount();
                    } else {
                        setBusy(false, null);
                    }
                } else if (ss[0].equals("2")) {
                    downloadUrl = ss[2].trim();
                    StringBuffer buffer = new StringBuffer("发现新版本\n");
                    buffer.append("您必须下载更新后才可正常游戏\n");
                    buffer.append("当前版本:B" + Main.label + "\n");
                    buffer.append("更新版本:B" + ss[1] + "\n");
                    buffer.append("详细升级内容请查阅官网\n");
                    buffer.append("WEB:www.game.example\n");
                    buffer.append("WAP:wap.game.example\n\n");
                    buffer.append("如有疑问请致电客服\n");
                    buffer.append("客服电话 000-12345678\n");
                    buffer.append("客服QQ 123456789\n");
                    buffer.append("周一至周日9:00至24:00\n");
                    buffer.append("节假日无休\n");
                    showMessage(buffer.toString(), 0, 1);
                } else {
                    showMessage("服务器返回错误", 0, 2);
                }
            }
            // Code 1: text not starting with "0 " is shown as an error. Otherwise the rest is
            // parsed into ServerEntry.entries. When parseEntries returns true, "3 1" is sent
            // through onMessage with 4 and the busy box stays until a code 4 reply opens the list;
            // when false the list opens at once.
            if (code == 1) {
                if (!s.startsWith("0 ")) {
                    showMessage(s.substring(1).trim(), 20, 0);
                } else if (ServerEntry.parseEntries(s.substring(2).trim())) {
                    GameCanvas.instance.onMessage(4, "3 1");
                } else {
                    setBusy(false, null);
                    setState(SCREEN_SERVER_LIST);
                }
            }
            // Code 4 stores the text after a leading "0" as the status message, or restores the
            // default for any other reply, then shows the server list.
            if (code == 4) {
                if (s.startsWith("0")) {
                    serverStatusText = s.substring(1).trim();
                } else {
                    serverStatusText = "服务器不可用";
                }
                setBusy(false, null);
                setState(SCREEN_SERVER_LIST);
            }
            // Code 22 drops the first four characters and a trailing '|' before handing the text
            // to MenuScreen.parseData.
            if (code == 22) {
                if ((s = s.substring(4)).endsWith("|")) {
                    s = s.substring(0, s.length() - 1);
                }
                MenuScreen.load(s);
            } else if (code == 20) {
                // notice list: groups of id#type#title
                if (s.endsWith("|")) {
                    s = s.substring(0, s.length() - 1);
                }
                // Code 20 is a notice list of '#'-separated triples id#type#title. "7#2#Hi#8#1#Go"
                // gives two entries; a trailing incomplete triple is ignored by the integer
                // division.
                String[] ss = GameUtil.splitToStrings(s, "#");
                Vector vector = new Vector(ss.length / 3);
                for (int i = 0; i < ss.length / 3; i++) {
                    String[] item = new String[3];
                    System.arraycopy(ss, i * 3, item, 0, 3);
                    vector.addElement(item);
                }
                noticeList = vector;
            } else if (code == 21) {
                if (s.endsWith("|")) {
                    s = s.substring(0, s.length() - 1);
                }
                detailLines.removeAllElements();
                // Code 21 is split at the two-character sequence "/n", not at newlines. Each piece
                // is wrapped to ScreenSize.width - 40, and the lines replace detailLines.
                String[] ss = GameUtil.splitToStrings(s, "/n");
                for (int i = 0; i < ss.length; i++) {
                    Vector vector = GameUtil.wrapText(ss[i], smallFont, ScreenSize.width - 40, "\n");
                    for (int i1 = 0; i1 < vector.size(); i1++) {
                        detailLines.addElement(vector.elementAt(i1));
                    }
                }
            } else {
                // Code 2 starting with "0" stores the second space-separated word as both user ID
                // and nickname, saves, and shows the success screen. Anything else shows the
                // error, returns to the title menu and drops pending replies.
                if (code == 2) {
                    if (s.startsWith("0")) {
                        String[] ss = GameCanvas.instance.split(s, ' ');
                        GameCanvas.instance.dataStore.setUserId(ss[1]);
                        GameCanvas.instance.dataStore.setNickname(ss[1]);
                        GameCanvas.instance.saveData();
                        setBusy(false, null);
                        setState(SCREEN_SUCCESS);
                    } else {
                        showMessage(s.substring(1).trim(), 20, 0);
                        setState(SCREEN_MENU);
                        clearResponses();
                    }
                }
                // The remaining codes carry four leading characters before the status, so
                // "abcd0..." is tested as "0..."; code 2 was checked before this strip.
                if (s.length() > 4) {
                    s = s.substring(4, s.length());
                }
                if (code != 7) {
                    if (code == 3) {
                        // Code 3 starting with "0" ends the loading bar's wait, sends
                        // "c=0006+<ID>" through onMessage with 6 and "POSTLIST " with 20, and
                        // clears the notice state so page 0 shows the loading text until code 20
                        // arrives. Otherwise it returns to the title menu with the message.
                        if (s.startsWith("0")) {
                            loadingFinished = true;
                            GameCanvas.instance.onMessage(6, "c=0006+" + GameCanvas.instance.getDataStore().getUserId());
                            noticeList = null;
                            showingDetail = false;
                            noticeSelection = 0;
                            noticeScroll = 0;
                            GameCanvas.instance.onMessage(20, "POSTLIST ");
                        } else {
                            if (s.endsWith("|")) {
                                s = s.substring(0, s.length() - 1);
                            }
                            showMessage(s.substring(2).trim(), 20, 0);
                            setState(SCREEN_MENU);
                            clearResponses();
                        }
                    } else if (code == 5) {
                        setBusy(false, null);
                        if (s.startsWith("0")) {
                            setPage(0);
                            resetMenu();
                        } else {
                            profileEditMode = 0;
                            showMessage("数据更新失败", 20, 0);
                        }
                    } else if (code == 8) {
                        if (s.startsWith("0")) {
                            String s1 = "c=0001+" + GameCanvas.instance.getUserName() + "+"
                                    + GameCanvas.instance.getLoginKey() + "+" + GameCanvas.instance.getPushId();
                            GameCanvas.instance.onMessage(3, s1);
                        }
                    } else if (code == -1) {
                        if (!s.startsWith("0")) {
                            clearResponses();
                        }
                    } else if (code == 6) {
                        if (s.startsWith("0")) {
                            profileLoaded = true;
                            String[] ss = GameCanvas.instance.split(s, '|');
                            String s1 = ss[1];
                            String[] fields = GameCanvas.instance.split(s1, '/');
                            for (int i = 0; i < fields.length; i++) {
                                fields[i] = fields[i].substring(fields[i].indexOf("=") + 1);
                            }
                            GameCanvas.instance.dataStore.setRegion(fields[0]);
                            GameCanvas.instance.dataStore.setUserId(fields[1]);
                            GameCanvas.instance.dataStore.setNickname(fields[2]);
                            GameCanvas.instance.dataStore.setGender((byte) Integer.parseInt(fields[3]));
                            GameCanvas.instance.dataStore.setBirthday(fields[4]);
                            GameCanvas.instance.dataStore.setGold(Integer.parseInt(fields[8]));
                            GameCanvas.instance.saveData();
                        } else {
                            showMessage("数据异常", 20, 0);
                            setState(SCREEN_MENU);
                            clearResponses();
                        }
                    } else if (code == 12) {
                        setBusy(false, null);
                        showMessage(
                                s.equals("TRUE") ? "短信发送成功\n请等待客服与您联系\n按确认键退出程序" : "短信发送失败",
                                0, 2);
                    } else if (code == 10) {
                        if (s.equals("TRUE")) {
                            MenuScreen.setMessages("操作成功\n稍候您将收到一条下发短信，请根据短信内容回复验证码确认充值!\n充值客服咨询:"
                                    + GameCanvas.instance.getPhoneNumber());
                        } else {
                            MenuScreen.setMessages("操作失败");
                        }
                    } else if (code == 11) {
                        String str;
                        if (s.equals("TRUE")) {
                            str = "请求已提交，并审核身份证的准确性!\n\n收到如下信息，代表乐元获取成功\"经身份信息系统验证一致（或不一致），请在核查网址确认。保护个人信息安全。客服01062625951本期5元\"\n\n"
                                    + "充值客服咨询："
                                    + GameCanvas.instance.getPhoneNumber()
                                    + "\n"
                                    + "身份证验证客服咨询：010-62625951";
                        } else {
                            str = "操作失败";
                        }
                        MenuScreen.setMessages(str);
                    }
                }
            }
        }
        // While the busy box shows, its lit dot moves from 0 to 6 and back, one step per frame.
        // onFrame then returns, so neither the alert nor the current screen sees keys.
        if (fadeActive) {
            if (fadeIn) {
                dotSelection++;
                if (dotSelection >= 6) {
                    dotSelection = 6;
                    fadeIn = false;
                    return;
                }
            } else {
                dotSelection--;
                if (dotSelection == 0) {
                    fadeIn = true;
                    dotSelection = 0;
                }
            }
            return;
        }
        if (alertText != null) {
            if (alertTicks >= 0) {
                // A positive count closes the alert when it reaches 0; keys are not read
                // meanwhile.
                if (alertTicks > 0) {
                    alertTicks--;
                    if (alertTicks == 0) {
                        alertText = null;
                    }
                    return;
                }
                // A count of 0 waits for a decision. Type 1 opens downloadUrl on mask 196640 and
                // stops on 262144. Type 2 stops on any key. Type 3 sends the report text message
                // on 196640 and stops on 262144. Other types just close.
                switch (alertType) {
                    case 1:
                        if (GameCanvas.instance.isKeyHeld(196640)) {
                            updateStarted = true;
                            GameCanvas.openUrl(downloadUrl);
                            setBusy(false, null);
                            GameCanvas.instance.stop();
                            alertText = null;
                            break;
                        }
                        if (GameCanvas.instance.isKeyHeld(262144)) {
                            setBusy(false, null);
                            GameCanvas.instance.stop();
                            alertText = null;
                        }
                        break;
                    case 2:
                        if (GameCanvas.instance.hasKeys()) {
                            GameCanvas.instance.stop();
                            alertText = null;
                        }
                        break;
                    case 3:
                        if (GameCanvas.instance.isKeyHeld(196640)) {
                            setBusy(true, "发送短信");
                            GameCanvas.instance.timer.sendAsync(12, GameCanvas.instance.getPhoneNumber(), GameCanvas.instance.getSerial() + " 天下");
                            alertText = null;
                            break;
                        }
                        if (GameCanvas.instance.isKeyHeld(262144)) {
                            setBusy(false, null);
                            GameCanvas.instance.stop();
                            alertText = null;
                        }
                        break;
                    default:
                        if (GameCanvas.instance.hasKeys()) {
                            alertText = null;
                        }
                        break;
                }
                // Keys are cleared after each alert frame, so a press that answered the alert does
                // not reach the screen behind it.
                GameCanvas.instance.clearKeys();
            }
            return;
        }
        switch (screenState) {
            // The splash ends on any key, when the image is missing, or once ticks times frame
            // delay passes 2000 ms; with a 50 ms delay that happens at tick 41.
            case SCREEN_SPLASH: {
                boolean flag = splashImage == null;
                if (GameCanvas.instance.hasKeys()) {
                    flag = true;
                }
                int frameDelay = GameCanvas.instance.getFrameDelay();
                if (++splashTicks * frameDelay > 2000) {
                    flag = true;
                }
                if (flag) {
                    setState(SCREEN_LOGO);
                }
                return;
            }
            case SCREEN_LOGO: {
                boolean flag = false;
                if (GameCanvas.instance.hasKeys()) {
                    flag = true;
                }
                int frameDelay = GameCanvas.instance.getFrameDelay();
                if (++loadingTicks * frameDelay > 2000) {
                    flag = true;
                }
                if (flag) {
                    // When GameCanvas.isEmulator() is true, the connection choice is skipped and
                    // the title menu opens under a version-check busy box, as after confirming
                    // SCREEN_CONNECTION.
                    if (GameCanvas.isEmulator()) {
                        GameCanvas.instance.setLastByte((byte) 0);
                        setState(SCREEN_MENU);
                        setBusy(true, "版本验证中，请稍候");
                        GameCanvas.instance.pause();
                        break;
                    }
                    setState(SCREEN_CONNECTION);
                }
                return;
            }
            // Progress advances by 5, then 3, then 1 times the frame delay in the bands below
            // 10000, 20000 and 22500, and stalls near 22500 until a successful code 3 reply sets
            // loadingFinished. It then adds 11 times the delay per frame and is clamped to 30000.
            // With a 100 ms delay the first band takes 20 frames.
            case SCREEN_BOOT:
                moveClouds();
                if (loadProgress >= 0 && loadProgress < 10000) {
                    loadProgress += GameCanvas.instance.getFrameDelay() * 5;
                } else if (loadProgress >= 10000 && loadProgress < 20000) {
                    loadProgress += GameCanvas.instance.getFrameDelay() * 3;
                } else if (loadProgress >= 20000 && loadProgress < 22500) {
                    loadProgress += GameCanvas.instance.getFrameDelay();
                }
                if (loadingFinished) {
                    loadProgress += GameCanvas.instance.getFrameDelay() * 11;
                    if (loadProgress > 30000) {
                        loadProgress = 30000;
                    }
                }
                if (loadProgress == 30000) {
                    GameCanvas.instance.saveData();
                    setState(SCREEN_MAIN);
                }
                return;
            // Up and down masks wrap the selection over the four items; mask 65536 activates the
            // selected one.
            case SCREEN_MENU:
                if (GameCanvas.instance.isKeyHeld(16384)) {
                    menuSelection = (menuSelection == 0) ? 3 : (--menuSelection);
                } else if (GameCanvas.instance.isKeyHeld(32768)) {
                    menuSelection = (menuSelection == 3) ? 0 : (++menuSelection);
                } else if (GameCanvas.instance.isKeyHeld(65536)) {
                    switch (menuSelection) {
                        case 0:
                            // Before the login or register form opens, "6 <session> <user> 1 1" or
                            // "... 2 1" is sent through onMessage with -100.
                            GameCanvas.instance.onMessage(-100, "6 " + GameCanvas.instance.getSessionId() + " "
                                    + GameCanvas.instance.getUserName() + " 1 1");
                            setState(SCREEN_LOGIN);
                            break;
                        case 1:
                            GameCanvas.instance.onMessage(-100, "6 " + GameCanvas.instance.getSessionId() + " "
                                    + GameCanvas.instance.getUserName() + " 2 1");
                            setState(SCREEN_REGISTER);
                            break;
                        case 2:
                            setState(SCREEN_HELP);
                            break;
                        case 3:
                            // Exit stops at once when there are no helpLines; otherwise the notice
                            // screen shows them for five seconds.
                            if (helpLines == null) {
                                GameCanvas.instance.stop();
                                break;
                            }
                            deadline = System.currentTimeMillis() + 5000L;
                            setState(SCREEN_NOTICE);
                            break;
                        default:
                            break;
                    }
                }
                GameCanvas.instance.clearKeys();
                moveClouds();
                // Each frame moves menuBlinkTick one step, turning at 3 and at 1.
                if (menuBlinkPhase == 0) {
                    if (++menuBlinkTick == 3) {
                        menuBlinkPhase = 1;
                    }
                } else if (menuBlinkPhase == 1 && --menuBlinkTick == 1) {
                    menuBlinkPhase = 0;
                }
                return;
            // The help screen only runs the panel animation; mask 262144 returns to the title
            // menu.
            case SCREEN_HELP:
                advanceSelector();
                if (GameCanvas.instance.isKeyHeld(262144)) {
                    setState(SCREEN_MENU);
                }
                GameCanvas.instance.clearKeys();
                return;
            case SCREEN_SERVER_LIST:
                // Up and down move between servers without wrapping, and 262144 goes back. On
                // 196640, a server with statusIndex 0 shows serverStatusText; any other server
                // sets the connection to entry.owner with encryption and auth on, sends the login,
                // and starts the loading bar.
                if (GameCanvas.instance.isKeyHeld(16388)) {
                    if (serverIndex > 0) {
                        serverIndex--;
                    }
                } else if (GameCanvas.instance.isKeyHeld(33024)) {
                    if (serverIndex < ServerEntry.entries.size() - 1) {
                        serverIndex++;
                    }
                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                    setState(SCREEN_MENU);
                } else if (GameCanvas.instance.isKeyHeld(196640)) {
                    ServerEntry entry;
                    if ((entry = (ServerEntry) ServerEntry.entries.elementAt(serverIndex)).statusIndex == 0) {
                        showMessage(serverStatusText, 0, -1);
                    } else {
                        GameCanvas.instance.timer.setServerUrl(entry.owner);
                        GameCanvas.instance.timer.setEncrypted(true);
                        GameCanvas.instance.timer.setUseAuth(true);
                        GameCanvas.instance.timer.sendLogin();
                        setState(SCREEN_BOOT);
                    }
                }
                GameCanvas.instance.clearKeys();
                return;
            case SCREEN_MAIN:
                // Up and down scroll the text drawn by drawScrollText, kept between 0 and the
                // scrollMax from the last paint.
                if (GameCanvas.instance.isKeyHeld(16384)) {
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                } else if (GameCanvas.instance.isKeyHeld(32768) && scrollOffset < scrollMax) {
                    scrollOffset++;
                }
                // intro animation: clouds slide in, then commands, then menu icons
                if (animStage == 0) {
                    if (topCloudY < 0) {
                        topCloudY += 5;
                    }
                    // panelY must land exactly on panelBottomY, so ScreenSize.height -
                    // ScreenSize.bottomY has to be a multiple of 5 for stage 0 to end; topCloudY
                    // always does, going from -30 to 0 in six frames.
                    if (panelY > panelBottomY) {
                        panelY -= 5;
                    }
                    if (topCloudY == 0 && panelY == panelBottomY) {
                        animStage = 1;
                    }
                } else if (animStage == 1) {
                    if (commandRowCurrent > commandRowY) {
                        commandRowCurrent -= 5;
                    } else {
                        commandRowCurrent = commandRowY;
                        animStage = 2;
                    }
                } else if (animStage == 2) {
                    // Stage 2 reveals one icon per frame. After the sixth, the panel animation
                    // restarts and the hall becomes interactive.
                    if (menuItemCount < 6) {
                        menuItemCount++;
                    } else {
                        resetMenu();
                        animStage = 3;
                    }
                } else if (animStage == 3) {
                    advanceSelector();
                    switch (page) {
                        case 0:
                            if (GameCanvas.instance.isKeyHeld(4096)) {
                                // Left and right wrap over the six icons, e.g. (0 - 1 + 6) % 6 =
                                // 5, and restart the panel animation. Pointer selection in
                                // onPointerDown changes menuCursor without that restart.
                                menuCursor = (--menuCursor + 6) % 6;
                                resetMenu();
                            } else if (GameCanvas.instance.isKeyHeld(8192)) {
                                menuCursor = ++menuCursor % 6;
                                resetMenu();
                            } else if (menuCursor == 1 && GameCanvas.instance.isKeyHeld(311556) || GameCanvas.instance.isKeyHeld(196640)) {
                                switch (menuCursor) {
                                    case 0:
                                        // Entering the game still needs mask 196640 itself;
                                        // loadNextScreen runs under a busy box.
                                        if (GameCanvas.instance.isKeyHeld(196640)) {
                                            GameCanvas.instance.loadNextScreen();
                                            setBusy(true, "数据接收中，请稍候");
                                        }
                                        break;
                                    case 1:
                                        if (subPage == 2) {
                                            if (showingDetail) {
                                                if (GameCanvas.instance.isKeyHeld(16388)) {
                                                    if (detailScroll > 0) {
                                                        detailScroll--;
                                                    }
                                                } else if (GameCanvas.instance.isKeyHeld(33024)) {
                                                    if (detailScroll + ScreenSize.scaleX < detailLines.size()) {
                                                        detailScroll++;
                                                    }
                                                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                                                    showingDetail = false;
                                                    // -262145 equals ~262144, a mask without that bit.
                                                    // It is given to maskKeys before the 262144 check
                                                    // further down runs in the same frame.
                                                    GameCanvas.instance.maskKeys(-262145);
                                                }
                                            } else if (noticeList != null) {
                                                if (GameCanvas.instance.isKeyHeld(16388)) {
                                                    if (noticeSelection > 0) {
                                                        noticeSelection--;
                                                        if (noticeSelection == noticeScroll && noticeScroll > 0) {
                                                            noticeScroll--;
                                                        }
                                                    }
                                                } else if (GameCanvas.instance.isKeyHeld(33024)) {
                                                    // Moving up scrolls back one row when the selection
                                                    // reaches the top visible row. Moving down scrolls
                                                    // when it reaches the last visible row while more
                                                    // notices follow; with 5 visible rows and 10
                                                    // notices, selecting row 4 makes row 1 the first
                                                    // shown.
                                                    if (noticeSelection < noticeList.size() - 1) {
                                                        noticeSelection++;
                                                        if (noticeSelection == noticeScroll + ScreenSize.scaleX - 1
                                                                && noticeSelection < noticeList.size() - 1) {
                                                            noticeScroll++;
                                                        }
                                                    }
                                                } else if (GameCanvas.instance.isKeyHeld(65568) && noticeList.size() > 0) {
                                                    showingDetail = true;
                                                    detailScroll = 0;
                                                    detailLines.removeAllElements();
                                                    detailLines.addElement("正在读取");
                                                    String[] ss = (String[]) noticeList.elementAt(noticeSelection);
                                                    // The detail shows a placeholder line until a code
                                                    // 21 reply replaces detailLines.
                                                    GameCanvas.instance.onMessage(21, "POSTDETAIL " + ss[0]);
                                                }
                                            }
                                        }
                                        break;
                                    case 2:
                                        resetMenu();
                                        setPage(5);
                                        break;
                                    case 3:
                                        resetMenu();
                                        setPage(4);
                                        break;
                                    case 4:
                                        // The profile page needs a code 6 reply first; until then
                                        // only a message appears.
                                        if (profileLoaded) {
                                            resetMenu();
                                            profileEditMode = 0;
                                            profileSelection = 0;
                                            profileScroll = 0;
                                            resetAnim();
                                            setPage(2);
                                            break;
                                        }
                                        showMessage("个人信息正在初始化，请稍候", 20, 0);
                                        break;
                                    case 5:
                                        setPage(6);
                                        confirmMode = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Mask 262144 on the menu page asks whether to leave for the title
                            // menu.
                            if (GameCanvas.instance.isKeyHeld(262144)) {
                                setPage(6);
                                confirmMode = 1;
                            }
                            // The arrow rises while arrowBlink is true until offset 4, then sinks
                            // to -1.
                            if (arrowBlink) {
                                if (++arrowOffset > 3) {
                                    arrowBlink = false;
                                }
                                break;
                            }
                            if (--arrowOffset < 0) {
                                arrowBlink = true;
                            }
                            break;
                        case 2:
                            if (profileEditMode == 0) {
                                if (GameCanvas.instance.isKeyHeld(16384)) {
                                    // Selection wraps over eight rows and the seven-row window
                                    // follows it. Going down from 6 to 7 with scroll 0 sets scroll
                                    // to 7 - 7 + 1 = 1, and wrapping to 0 sets scroll back to 0.
                                    profileSelection = (--profileSelection + 8) % 8;
                                    if (profileSelection < profileScroll) {
                                        profileScroll = profileSelection;
                                    } else if (profileSelection >= profileScroll + 7) {
                                        profileScroll = profileSelection - 7 + 1;
                                    }
                                } else if (GameCanvas.instance.isKeyHeld(32768)) {
                                    profileSelection = ++profileSelection % 8;
                                    if (profileSelection < profileScroll) {
                                        profileScroll = profileSelection;
                                    } else if (profileSelection >= profileScroll + 7) {
                                        profileScroll = profileSelection - 7 + 1;
                                    }
                                } else if (GameCanvas.instance.isKeyHeld(65568)) {
                                    // Each edit form only changes the data store; nothing is sent
                                    // until edit mode 1 is confirmed. Row 4 toggles the music
                                    // setting directly, and the password form exists only for
                                    // account type 0.
                                    switch (profileSelection) {
                                        case 0:
                                            editForm = new Form("修改昵称");
                                            editField1 = new TextField("呢      称:", "", 18, TextField.ANY);
                                            editOkCommand = new Command("确定", Command.OK, 1);
                                            editCancelCommand = new Command("取消", Command.CANCEL, 2);
                                            editForm.append(editField1);
                                            editForm.addCommand(editOkCommand);
                                            editForm.addCommand(editCancelCommand);
                                            editForm.setCommandListener(this);
                                            Display.getDisplay(Main.instance).setCurrent(editForm);
                                            break;
                                        case 1:
                                            editForm = new Form("修改性别");
                                            genderGroup = new ChoiceGroup("选择性别", ChoiceGroup.EXCLUSIVE, new String[]{"男", "女"}, null);
                                            editOkCommand = new Command("确定", Command.OK, 1);
                                            editCancelCommand = new Command("取消", Command.CANCEL, 2);
                                            editForm.append(genderGroup);
                                            editForm.addCommand(editOkCommand);
                                            editForm.addCommand(editCancelCommand);
                                            editForm.setCommandListener(this);
                                            Display.getDisplay(Main.instance).setCurrent(editForm);
                                            break;
                                        case 2:
                                            editForm = new Form("修改生日");
                                            editField1 = new TextField("出生年:", "", 4, TextField.NUMERIC);
                                            editField2 = new TextField("出生月:", "", 2, TextField.NUMERIC);
                                            editField3 = new TextField("出生日:", "", 2, TextField.NUMERIC);
                                            editOkCommand = new Command("确定", Command.OK, 1);
                                            editCancelCommand = new Command("取消", Command.CANCEL, 2);
                                            editForm.append(editField1);
                                            editForm.append(editField2);
                                            editForm.append(editField3);
                                            editForm.addCommand(editOkCommand);
                                            editForm.addCommand(editCancelCommand);
                                            editForm.setCommandListener(this);
                                            Display.getDisplay(Main.instance).setCurrent(editForm);
                                            break;
                                        case 3:
                                            if (GameCanvas.instance.getDataStore().getAccountType() == 0) {
                                                editForm = new Form("修改密码");
                                                editField1 = new TextField("新的密码:", "", 8,
                                                        TextField.PASSWORD);
                                                editField2 = new TextField("重复密码:", "", 8,
                                                        TextField.PASSWORD);
                                                editOkCommand = new Command("确定", Command.OK, 1);
                                                editCancelCommand = new Command("取消", Command.CANCEL, 2);
                                                editForm.append(editField1);
                                                editForm.append(editField2);
                                                editForm.addCommand(editOkCommand);
                                                editForm.addCommand(editCancelCommand);
                                                editForm.setCommandListener(this);
                                                Display.getDisplay(Main.instance).setCurrent(editForm);
                                            }
                                            break;
                                        case 4:
                                            GameCanvas.instance.setSetting(!GameCanvas.instance.isSettingOn());
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                                    setPage(0);
                                    resetMenu();
                                } else if (GameCanvas.instance.isKeyHeld(131072)) {
                                    profileEditMode = 1;
                                }
                            } else if (profileEditMode == 1) {
                                // Sends "c=0005+p=<password>/n=<nickname>/g=<gender>/b=<birthday>"
                                // through onMessage with 5 under a busy box. A code 5 reply closes
                                // the box and ends or reopens the edit.
                                if (GameCanvas.instance.isKeyHeld(131072)) {
                                    setBusy(true, "数据接收中，请稍候");
                                    String s3 = "c=0005+p=" + GameCanvas.instance.dataStore.getPassword() + "/n="
                                            + GameCanvas.instance.dataStore.getNickname() + "/g="
                                            + GameCanvas.instance.dataStore.getGender() + "/b="
                                            + GameCanvas.instance.dataStore.getBirthday();
                                    GameCanvas.instance.onMessage(5, s3);
                                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                                    profileEditMode = 0;
                                }
                            }
                            break;
                        case 4:
                            // Same list behaviour as the notice list, with helpPageLines rows and
                            // helpTitles as the data.
                            if (subPage == 2) {
                                if (showingDetail) {
                                    if (GameCanvas.instance.isKeyHeld(16388)) {
                                        if (detailScroll > 0) {
                                            detailScroll--;
                                        }
                                    } else if (GameCanvas.instance.isKeyHeld(33024)) {
                                        if (detailScroll + ScreenSize.scaleY < detailLines.size()) {
                                            detailScroll++;
                                        }
                                    } else if (GameCanvas.instance.isKeyHeld(262144)) {
                                        showingDetail = false;
                                        GameCanvas.instance.maskKeys(-262145);
                                    }
                                } else if (GameCanvas.instance.isKeyHeld(16388)) {
                                    if (noticeSelection > 0) {
                                        noticeSelection--;
                                        if (noticeSelection == noticeScroll && noticeScroll > 0) {
                                            noticeScroll--;
                                        }
                                    }
                                } else if (GameCanvas.instance.isKeyHeld(33024)) {
                                    if (noticeSelection < helpTitles.size() - 1) {
                                        noticeSelection++;
                                        if (noticeSelection == noticeScroll + ScreenSize.scaleY - 1
                                                && noticeSelection < helpTitles.size() - 1) {
                                            noticeScroll++;
                                        }
                                    }
                                } else if (GameCanvas.instance.isKeyHeld(65568)) {
                                    if (helpTitles.size() > 0) {
                                        showingDetail = true;
                                        detailScroll = 0;
                                        // The topic's Vector itself becomes detailLines; no text
                                        // is copied.
                                        detailLines = (Vector) helpPageContents.elementAt(noticeSelection);
                                    }
                                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                                    // Leaving help clears detailLines (which may be the last
                                    // opened topic), then both help lists, and sets helpTitles to
                                    // null. setPage(4) rebuilds everything.
                                    detailLines.removeAllElements();
                                    helpPageContents.removeAllElements();
                                    helpTitles.removeAllElements();
                                    helpTitles = null;
                                    setPage(0);
                                    GameCanvas.instance.clearKeys();
                                }
                            }
                            break;
                        case 5:
                            // Page 5 hands its keys to the web client or MenuScreen; mask 262144
                            // still returns to the menu page afterwards.
                            if (webClient != null && Main.isDownjoyChannel()) {
                                webClient.handleKey();
                            } else {
                                MenuScreen.handleKeys();
                            }
                            if (GameCanvas.instance.isKeyHeld(262144)) {
                                setPage(0);
                                resetMenu();
                            }
                            break;
                        case 6:
                            if (confirmMode == 0) {
                                if (GameCanvas.instance.isKeyHeld(196640)) {
                                    // For web account type 1, a type 2 request with the stored
                                    // credentials goes to serverUrls[2] before leaving.
                                    if (Main.isDownjoyChannel() && GameCanvas.instance.dataStore.getAccountType() == 1) {
                                        String param = "username=" + GameCanvas.instance.dataStore.getWebAccount()
                                                + "&password=" + GameCanvas.instance.dataStore.getWebPassword()
                                                + "&game_id=" + "1" + "&vender=" + "downjoy";
                                        webClient.enqueueRequest((byte) 2, param, webClient.serverUrls[2]);
                                    }
                                    GameCanvas.instance.resume();
                                    // The connection goes back to serverAddress without encryption
                                    // or auth, as in clearResponses, but pending replies are kept.
                                    GameCanvas.instance.timer.setServerUrl(GameCanvas.instance.timer.serverAddress);
                                    GameCanvas.instance.timer.setEncrypted(false);
                                    GameCanvas.instance.timer.setUseAuth(false);
                                    setState(SCREEN_LOGIN);
                                    MenuScreen.unload();
                                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                                    setPage(0);
                                    resetMenu();
                                }
                            } else if (confirmMode == 1) {
                                if (GameCanvas.instance.isKeyHeld(196640)) {
                                    if (Main.isDownjoyChannel() && GameCanvas.instance.dataStore.getAccountType() == 1) {
                                        String param = "username=" + GameCanvas.instance.dataStore.getWebAccount()
                                                + "&password=" + GameCanvas.instance.dataStore.getWebPassword()
                                                + "&game_id=" + "1" + "&vender=" + "downjoy";
                                        webClient.enqueueRequest((byte) 2, param, webClient.serverUrls[2]);
                                    }
                                    GameCanvas.instance.resume();
                                    GameCanvas.instance.timer.setServerUrl(GameCanvas.instance.timer.serverAddress);
                                    GameCanvas.instance.timer.setEncrypted(false);
                                    GameCanvas.instance.timer.setUseAuth(false);
                                    setState(SCREEN_MENU);
                                    MenuScreen.unload();
                                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                                    setPage(0);
                                    resetMenu();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                GameCanvas.instance.clearKeys();
                return;
            case SCREEN_SUCCESS:
                // Mask 196640 logs in with the new account. Web accounts go through a type 1 web
                // request and the code 1 web reply; others go through loginAccount.
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    if (Main.isDownjoyChannel()) {
                        setBusy(true, "账号登录");
                        String param = "username=" + GameCanvas.instance.dataStore.getWebAccount() + "&password="
                                + GameCanvas.instance.dataStore.getWebPassword() + "&game_id=" + "1"
                                + "&vender=" + "downjoy";
                        webClient.enqueueRequest((byte) 1, param, webClient.serverUrls[1]);
                        setState(SCREEN_MENU);
                    } else {
                        loginAccount();
                    }
                }
                GameCanvas.instance.clearKeys();
                return;
            case SCREEN_CONNECTION:
                moveClouds();
                // Up and down toggle between the two options; mask 196608 continues to the title
                // menu under a version-check busy box, in the chosen mode (option 0, CMWAP, is the
                // gateway mode 1; option 1, CMNET, is mode 0).
                if (GameCanvas.instance.isKeyHeld(16388) && --serverSelection < 0) {
                    serverSelection = 1;
                }
                if (GameCanvas.instance.isKeyHeld(33024) && ++serverSelection > 1) {
                    serverSelection = 0;
                }
                if (GameCanvas.instance.isKeyHeld(196608)) {
                    GameCanvas.instance.setLastByte((byte) (1 - serverSelection));
                    setState(SCREEN_MENU);
                    setBusy(true, "版本验证中，请稍候");
                    GameCanvas.instance.pause();
                }
                GameCanvas.instance.clearKeys();
                return;
            case SCREEN_NOTICE:
                // Stops the application once the five-second deadline has passed.
                if (deadline < System.currentTimeMillis()) {
                    GameCanvas.instance.stop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for null input. Otherwise it normalises "\r\n" to "\n" and wraps to width i in
     * the given font, one array element per line.
     */
    private static String[] wrapText(String s, Font font, int i) {
        if (s == null) {
            return null;
        }
        Vector vector;
        String[] ss = new String[(vector = GameUtil.wrapText(GameUtil.replaceAll(s, "\r\n", "\n"), font, i, "\n")).size()];
        vector.copyInto(ss);
        return ss;
    }

    /**
     * Zeroes the scroll limit and offset used by drawScrollText. setState, page changes and alerts
     * call it, so a new text never starts scrolled past its end.
     */
    private void resetAnim() {
        scrollMax = 0;
        scrollOffset = 0;
    }

    /**
     * Draws as many lines as fit in the given height, starting at scrollOffset, at x 20 and y 40, and
     * stores scrollMax = lines - visible (at least 0) for onFrame. With height 200 and a 16-pixel
     * font 12 lines fit, so 20 lines give scrollMax 8.
     */
    private void drawScrollText(Graphics graphics, int height, String[] lines, int x, int y) {
        int visible = height / fontHeight;
        scrollMax = lines.length - visible;
        if (scrollMax <= 0) {
            scrollMax = 0;
        }
        if (scrollOffset > scrollMax) {
            scrollOffset = scrollMax;
        }
        int shown = visible > lines.length ? lines.length : visible;
        for (int row = 0; row < shown; row++) {
            graphics.drawString(lines[scrollOffset + row], 20, 40 + fontHeight * row, Graphics.TOP | Graphics.LEFT);
        }
        if (lines.length > visible) {
            drawScrollbar(scrollOffset * 100 / (lines.length - visible), lines.length * fontHeight, graphics, ScreenSize.width - 20,
                    40, 2, visible * fontHeight);
        }
    }

    /**
     * The network failure callbacks end on the title menu with an alert and drop pending replies.
     * Retry failure and security error exit on any key; offline offers to send a report text
     * message.
     */
    public final void onRetryFailed() {
        showMessage("网络异常\n按确认键退出", 0, 2);
        setState(SCREEN_MENU);
        clearResponses();
    }

    public final void onOffline() {
        StringBuffer buffer = new StringBuffer();
        // The two extra lines are added only on screens wider than 200 pixels.
        if (ScreenSize.width > 200) {
            buffer.append("尊敬的用户您好\n");
        }
        buffer.append("网络连接发生异常\n");
        buffer.append("导致您无法正常游戏\n\n");
        buffer.append("您可以短信的形式\n");
        buffer.append("提交异常报告\n");
        if (ScreenSize.width > 200) {
            buffer.append("给我们的技术部分解决\n");
        }
        buffer.append("非常感谢您的积极配合\n\n");
        buffer.append("是否立即发送短信?\n\n");
        buffer.append("客服电话:000-12345678");
        showMessage(buffer.toString(), 0, 3);
        setState(SCREEN_MENU);
        clearResponses();
    }

    public final void onSecurityError() {
        showMessage("网络被禁用\n按确认键退出", 0, 2);
        setState(SCREEN_MENU);
        clearResponses();
    }

    /**
     * Queues a reply as two elements, the code as a decimal string followed by the text. onFrame
     * reads them back in pairs, so this order must be kept.
     */
    public final void onResult(int param1, String param2) {
        responseQueue.addElement(Integer.toString(param1));
        responseQueue.addElement(param2);
    }

    /**
     * Drops queued replies and points the connection back at serverAddress without encryption or
     * auth.
     */
    private void clearResponses() {
        if (responseQueue.size() > 0) {
            responseQueue.removeAllElements();
        }
        GameCanvas.instance.timer.setServerUrl(GameCanvas.instance.timer.serverAddress);
        GameCanvas.instance.timer.setEncrypted(false);
        GameCanvas.instance.timer.setUseAuth(false);
    }

    /**
     * Checks the first i1 characters of s, starting at index 0, for ASCII digits; an 18-character
     * ID with i1 = 17 checks all but the last character.
     */
    private static boolean isDigits(String s, int i, int i1) {
        for (int i2 = 0; i2 < i1 + 0; i2++) {
            if (s.charAt(i2) < '0' || s.charAt(i2) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Form commands are routed by form first (identity, recharge), otherwise by screenState:
     * SCREEN_REGISTER, SCREEN_MAIN for profile edits, SCREEN_LOGIN. Each failed check shows a
     * five-second alert over the same form.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == identityForm) {
            if (command == cancelCommand) {
                setPage(5);
                return;
            }
            String s2 = nameField.getString().trim();
            String s3 = idField.getString().trim();
            // the name must consist of CJK characters only
            boolean z = true;
            for (int i = 0; i < s2.length(); i++) {
                if (s2.charAt(i) < '一' || s2.charAt(i) > '龥') {
                    z = false;
                    break;
                }
            }
            if (!z) {
                showAlert("姓名请输入中文", identityForm);
                return;
            }
            // An empty name passes the character loop and is caught here.
            if (s2.length() < 2) {
                showAlert("请完整输入姓名", identityForm);
                return;
            }
            // A 15-character ID must be all digits; an 18-character ID needs 17 digits followed by
            // a digit, x or X.
            if (s3.length() != 15 && s3.length() != 18) {
                showAlert("请输入15位或18位身份证号码", identityForm);
                return;
            }
            if (s3.length() == 15 && !isDigits(s3, 0, 15)) {
                showAlert("15位身份证号码只能输入数字", identityForm);
                return;
            }
            if (s3.length() == 18 && !isDigits(s3, 0, 17)) {
                showAlert("18位身份证号码前17位只能输入数字", identityForm);
                return;
            }
            if (s3.length() == 18 && s3.charAt(17) != 'x' && s3.charAt(17) != 'X' && !Character.isDigit(s3.charAt(17))) {
                showAlert("18位身份证号码最后一位只能为数字或字母x", identityForm);
                return;
            }
            // Name and ID are sent joined with no separator; a code 11 reply turns the result into
            // MenuScreen text.
            MenuScreen.submitAction(11, s2 + s3);
            Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
            return;
        }
        if (displayable == rechargeForm) {
            if (command.getLabel() == "返回") {
                setPage(5);
                return;
            }
            if (command.getLabel() == "充值") {
                if (webClient != null && Main.isDownjoyChannel()) {
                    boolean flag = true;
                    String s5 = "";
                    String s6 = "";
                    // Every field must be filled. All fields except the last (the code answer) are
                    // joined with a comma after each, so card "123" and password "456" give data
                    // "123,456,".
                    for (int i = 0; i < rechargeFields.length; i++) {
                        if (rechargeFields[i].getString().trim().length() == 0) {
                            s5 = rechargeFields[i].getLabel() + "为空";
                            flag = false;
                            break;
                        }
                        if (i != rechargeFields.length - 1) {
                            s6 = s6 + rechargeFields[i].getString().trim() + ",";
                        }
                    }
                    if (!flag) {
                        showAlert(s5, rechargeForm);
                        return;
                    }
                    // Submission waits until the captcha id for the shown image has arrived.
                    if (webClient.captchaId == null) {
                        showAlert("请耐心等待验证图片", rechargeForm);
                        return;
                    }
                    String param2 = "type=" + rechargeType + "&data=" + s6 + "&game_id="
                            + "1" + "&vender=" + "downjoy" + "&vcode_id="
                            + webClient.captchaId + "&vcode_value=" + rechargeFields[rechargeFields.length - 1].getString().trim()
                            + "&yo=" + GameCanvas.instance.dataStore.getUserId() + "&price=" + webClient.selectedItemCode;
                    webClient.enqueueRequest((byte) 4, param2, webClient.serverUrls[4]);
                    // The answer and id are cleared, so a resubmit waits for the new captcha that
                    // the code 4 web reply requests.
                    rechargeFields[rechargeFields.length - 1].setString("");
                    webClient.captchaId = null;
                    return;
                }
                if (rechargeFields[0].getString().trim().length() == 0) {
                    showAlert("神州行帐号为空", rechargeForm);
                    return;
                }
                if (rechargeFields[1].getString().trim().length() == 0) {
                    showAlert("神州行密码为空", rechargeForm);
                    return;
                }
                if (rechargeFields[2].getString().trim().length() == 0) {
                    showAlert("YO号为空", rechargeForm);
                    return;
                }
                new RechargeTask(this).start();
                return;
            }
            return;
        }
        switch (screenState) {
            case SCREEN_REGISTER:
                if (command == registerCommands[1]) {
                    setState(SCREEN_MENU);
                    GameCanvas.instance.show();
                    return;
                }
                if (command == registerCommands[0]) {
                    if (!Main.isDownjoyChannel()) {
                        String str;
                        // Without web accounts, only a password of at least four letters or digits
                        // is asked. It is stored and sent as "4 <session> <password> <push
                        // id>#1#0" through onMessage with 2.
                        if ((str = registerFields[0].getString().trim()) == null) {
                            showAlert("密码不能为空", registerForm);
                            break;
                        }
                        if (str.toCharArray().length < 4) {
                            showAlert("密码太简单,至少四位以上", registerForm);
                            break;
                        }
                        if (!isAlnum(str)) {
                            showAlert("密码含有非法字符，应该为字母和数字", registerForm);
                            break;
                        }
                        GameCanvas.instance.dataStore.setPassword(str);
                        GameCanvas.instance.onMessage(2, "4 " + GameCanvas.instance.getSessionId() + " " + str + " "
                                + GameCanvas.instance.getPushId() + "#1#0");
                        setState(SCREEN_MENU);
                        setBusy(true, "注册帐号");
                        Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                        return;
                    }
                    String s = registerFields[0].getString().trim();
                    String s1 = registerFields[1].getString().trim();
                    String s7 = registerFields[2].getString().trim();
                    // Web registration checks the password (at least 4 characters), the account
                    // (at least 6) and the phone (11 characters, given the field limit), each
                    // letters or digits, in that order.
                    if (s1 == null) {
                        showAlert("密码不能为空", registerForm);
                        break;
                    }
                    if (s1.toCharArray().length < 4) {
                        showAlert("密码太简单,至少四位以上", registerForm);
                        break;
                    }
                    if (!isAlnum(s1)) {
                        showAlert("密码含有非法字符，应该为字母和数字", registerForm);
                        break;
                    }
                    if (s == null) {
                        showAlert("帐号不能为空", registerForm);
                        break;
                    }
                    if (s.toCharArray().length < 6) {
                        showAlert("帐号应至少六位以上", registerForm);
                        break;
                    }
                    if (!isAlnum(s)) {
                        showAlert("帐号含有非法字符，应该为字母和数字", registerForm);
                        break;
                    }
                    if (s7 == null) {
                        showAlert("手机号不能为空", registerForm);
                        break;
                    }
                    if (s7.toCharArray().length < 11) {
                        showAlert("手机号应为11位", registerForm);
                        break;
                    }
                    // Only the web password is stored now; the account is taken from the form when
                    // a successful code 0 web reply arrives.
                    GameCanvas.instance.dataStore.setWebPassword(s1);
                    String param = "username=" + s + "&password=" + s1 + "&mobile=" + s7 + "&game_id="
                            + "1" + "&vender=" + "downjoy" + "&mc_id=" + Main.channelId;
                    webClient.enqueueRequest((byte) 0, param, webClient.serverUrls[0]);
                    setState(SCREEN_MENU);
                    setBusy(true, "注册帐号");
                    Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                    return;
                }
                break;
            // OK buttons of the profile edit forms are matched by label, and profileSelection
            // tells which form is in use.
            case SCREEN_MAIN:
                if (command.getLabel().equals("确定")) {
                    if (page == 2) {
                        switch (profileSelection) {
                            case 0: {
                                String str1;
                                if ((str1 = editField1.getString()) == null || str1.length() == 0) {
                                    showAlert("昵称不能为空", editForm);
                                } else if (!isSafeText(str1)) {
                                    showAlert("用户名含有非法字符", editForm);
                                } else if (str1.length() > 12) {
                                    showAlert("昵称太长了,最多12位", editForm);
                                } else {
                                    GameCanvas.instance.dataStore.setNickname(editField1.getString());
                                    Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                                }
                                return;
                            }
                            case 1:
                                GameCanvas.instance.dataStore.setGender((byte) genderGroup.getSelectedIndex());
                                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                                return;
                            case 2: {
                                String string = editField1.getString();
                                String string1 = editField2.getString();
                                String string2 = editField3.getString();
                                if (string.equals("") || string1.equals("") || string2.equals("")) {
                                    showAlert("不能为空", editForm);
                                    return;
                                }
                                // Birthday parts are joined unpadded, so 1990, 5 and 3 give
                                // "1990-5-3".
                                String s8 = string + "-" + string1 + "-" + string2;
                                GameCanvas.instance.dataStore.setBirthday(s8);
                                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                                return;
                            }
                            case 3: {
                                String string3 = editField1.getString();
                                String s9 = editField2.getString();
                                if (string3 == null) {
                                    showAlert("密码不能为空", editForm);
                                } else if (s9.toCharArray().length < 4) {
                                    showAlert("密码太简单,至少四位以上", editForm);
                                } else if (!string3.equals(s9)) {
                                    showAlert("密码不一致", editForm);
                                } else if (!isAlnum(string3)) {
                                    showAlert("密码含有非法字符，应该为字母和数字", editForm);
                                } else {
                                    GameCanvas.instance.dataStore.setPassword(string3);
                                    Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                                }
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    break;
                }
                // Cancel on an edit form moves the selection back to the first row.
                if (command.getLabel().equals("取消")) {
                    profileSelection = 0;
                    profileScroll = 0;
                    Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                }
                break;
            case SCREEN_LOGIN:
                if (command == loginCommands[1]) {
                    setState(SCREEN_MENU);
                    GameCanvas.instance.show();
                    return;
                }
                if (command == loginCommands[0]) {
                    if (Main.isDownjoyChannel()) {
                        // The stored type is 1 minus the chosen index, mirroring setState. Type 0
                        // logs in directly with loginAccount; type 1 first goes through the web
                        // login request and its code 1 web reply.
                        GameCanvas.instance.dataStore.setAccountType((byte) (1 - accountTypeGroup.getSelectedIndex()));
                        GameCanvas.instance.dataStore.setRememberPassword(rememberGroup.isSelected(0));
                        if (GameCanvas.instance.dataStore.getAccountType() == 0) {
                            String s = loginFields[0].getString().trim();
                            String s1 = loginFields[1].getString().trim();
                            if (s.length() == 0 | s1.length() == 0) {
                                showAlert("帐号密码为空", loginForm);
                                break;
                            }
                            if (isAlnum(s1) && isAlnum(s)) {
                                GameCanvas.instance.dataStore.setUserId(s);
                                GameCanvas.instance.dataStore.setPassword(s1);
                                loginAccount();
                                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                                return;
                            }
                            showAlert("登陆信息含有非法字符", loginForm);
                            break;
                        }
                        if (GameCanvas.instance.dataStore.getAccountType() == 1) {
                            String s = loginFields[0].getString().trim();
                            String s1 = loginFields[1].getString().trim();
                            if (s.length() == 0 | s1.length() == 0) {
                                showAlert("帐号密码为空", loginForm);
                                break;
                            }
                            if (isAlnum(s1) && isAlnum(s)) {
                                setBusy(true, "账号登录");
                                GameCanvas.instance.dataStore.setWebAccount(s);
                                GameCanvas.instance.dataStore.setWebPassword(s1);
                                String param = "username=" + s + "&password=" + s1 + "&game_id=" + "1"
                                        + "&vender=" + "downjoy";
                                webClient.enqueueRequest((byte) 1, param, webClient.serverUrls[1]);
                                setState(SCREEN_MENU);
                                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                                return;
                            }
                            showAlert("登陆信息含有非法字符", loginForm);
                        }
                        break;
                    }
                    // Without web accounts, the ID and password are checked the same way and
                    // passed to loginAccount.
                    String s = loginFields[0].getString().trim();
                    String s4 = loginFields[1].getString().trim();
                    if (s.length() == 0 | s4.length() == 0) {
                        showAlert("帐号密码为空", loginForm);
                        break;
                    }
                    if (isAlnum(s4) && isAlnum(s)) {
                        GameCanvas.instance.dataStore.setUserId(s);
                        GameCanvas.instance.dataStore.setPassword(s4);
                        loginAccount();
                        Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                        return;
                    }
                    showAlert("登陆信息含有非法字符", loginForm);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the busy box with title bP and restarts its dots.
     */
    private void setBusy(boolean aQ, String bP) {
        fadeActive = aQ;
        resetFade();
        dialogTitle = bP;
    }

    /**
     * Shows a five-second information alert, after which the display returns to the given form.
     */
    public static void showAlert(String s, Displayable displayable) {
        Alert alert;
        (alert = new Alert("提示信息")).setType(AlertType.INFO);
        alert.setString(s);
        alert.setTimeout(5000);
        Display.getDisplay(Main.instance).setCurrent(alert, displayable);
    }

    /**
     * True when s contains none of forbiddenChars; empty text passes.
     */
    public static boolean isSafeText(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (forbiddenChars.indexOf(s.charAt(i)) > -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every character is an ASCII letter or digit. Empty text passes, so callers check
     * length where it matters.
     */
    private static boolean isAlnum(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (forbiddenChars.indexOf(s.charAt(i)) > -1) {
                return false;
            }
            char charAt = s.charAt(i);
            if (!(charAt >= 'a' && charAt <= 'z' || charAt >= 'A' && charAt <= 'Z')
                    && !(charAt >= '0' && charAt <= '9')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles a pointer position (x, y). On the title menu and in the hall it selects the item
     * whose hitAreas rectangle contains the point and calls pressFire; on profile page 2 it also
     * selects the touched row.
     */
    public final void onPointerDown(int x, int y) {
        int touched = -1;
        switch (screenState) {
            case SCREEN_LOGO:
                return;
            case SCREEN_BOOT:
                return;
            case SCREEN_MENU:
                if (hitAreas == null) {
                    return;
                }
                if (GameCanvas.inRegion(x, y, hitAreas[0])) {
                    menuSelection = 0;
                    GameCanvas.instance.pressFire();
                    return;
                }
                if (GameCanvas.inRegion(x, y, hitAreas[1])) {
                    menuSelection = 1;
                    GameCanvas.instance.pressFire();
                    return;
                }
                if (GameCanvas.inRegion(x, y, hitAreas[2])) {
                    menuSelection = 2;
                    GameCanvas.instance.pressFire();
                    return;
                }
                if (GameCanvas.inRegion(x, y, hitAreas[3])) {
                    menuSelection = 3;
                    GameCanvas.instance.pressFire();
                    return;
                }
                break;
            case SCREEN_MAIN:
                if (hitAreas == null) {
                    return;
                }
                if (GameCanvas.inRegion(x, y, hitAreas[0])) {
                    menuCursor = 0;
                    GameCanvas.instance.pressFire();
                } else if (GameCanvas.inRegion(x, y, hitAreas[1])) {
                    menuCursor = 1;
                    GameCanvas.instance.pressFire();
                } else if (GameCanvas.inRegion(x, y, hitAreas[2])) {
                    menuCursor = 2;
                    GameCanvas.instance.pressFire();
                } else if (GameCanvas.inRegion(x, y, hitAreas[3])) {
                    menuCursor = 3;
                    GameCanvas.instance.pressFire();
                } else if (GameCanvas.inRegion(x, y, hitAreas[4])) {
                    menuCursor = 4;
                    GameCanvas.instance.pressFire();
                } else if (GameCanvas.inRegion(x, y, hitAreas[5])) {
                    menuCursor = 5;
                    GameCanvas.instance.pressFire();
                }
                switch (page) {
                    case 2:
                        // Only the seven visible rows are tested, and the loop stops at the first
                        // hit. Touching the selected row again calls pressFire; touching another
                        // row selects it and adjusts the window.
                        for (int row = 0; row < 7 && touched < 0; row++) {
                            if (GameCanvas.inRect(x, y, 15, profileStartY - 2 + row * profileLineSpacing, screenWidth - 30, profileRowHeight)) {
                                touched = profileScroll + row;
                            }
                        }
                        if (touched == profileSelection) {
                            GameCanvas.instance.pressFire();
                            return;
                        }
                        if (touched > -1) {
                            profileSelection = touched;
                            if (profileSelection < profileScroll) {
                                profileScroll = profileSelection;
                                return;
                            }
                            if (profileSelection >= profileScroll + 7) {
                                profileScroll = profileSelection - 7 + 1;
                            }
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public final void onHide() {
    }

    public final void onPointerUp() {
    }

    public final void onShow() {
    }

    /**
     * Draws a 2-pixel track of height i5 at (i2, i3) and a thumb placed at i percent of the free
     * track; i1 is the full content height.
     */
    static void drawScrollbar(int i, int i1, Graphics graphics, int i2, int i3, int i4, int i5) {
        graphics.setColor(9884917);
        graphics.fillRect(i2, i3, 2, i5);
        graphics.setColor(34507);
        int i6;
        // thumb height follows the visible share, clamped to [20, half the track]
        if ((i6 = i5 * i5 / i1) > i5 / 2) {
            i6 = i5 / 2;
        }
        if (i6 < 20) {
            i6 = 20;
        }
        // With a 200-pixel track and 800-pixel content the thumb is 200 * 200 / 800 = 50 pixels,
        // and at 50 percent it sits (200 - 50) * 50 / 100 = 75 pixels down.
        int i7 = i3 + (i5 - i6) * i / 100;
        graphics.fillRect(i2, i7 + 1, 2, i6 - 2);
        graphics.setColor(9884917);
        graphics.drawRect(i2 - 1, i7, 3, i6);
    }

    /**
     * Static accessors for the recharge form fields and the amount of a given screen.
     */
    static TextField[] getRechargeFields(HallScreen me) {
        return me.rechargeFields;
    }

    static int getRechargeAmount(HallScreen me) {
        return me.rechargeAmount;
    }
}
