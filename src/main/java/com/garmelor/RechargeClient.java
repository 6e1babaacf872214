/*
 * Fetches a catalog of recharge items over HTTP and lets the player browse it on the game canvas,
 * first as a list of groups, then as the items of one group, plus a scrolling text view.
 * enqueueRequest puts one request (URL, form body, tag) into requestQueue and starts a worker
 * thread running run. run posts the request and stores the tag and body in responses for other
 * code to read, or handles the captcha image itself. parseCatalog must fill the tables before the
 * menus work; until then paintScreen shows a waiting or error text and handleKey does nothing.
 * mode selects what both show: 0 groups, 1 items, 3 text lines.
 */
package com.garmelor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RechargeClient implements Runnable {
    /**
     * run cuts these URLs at character 24, the end of scheme and host, so every entry needs a
     * prefix of exactly that length; the shown calls use index 3 for the catalog and 6 for
     * recharge records, matching their tags.
     */
    public final String[] serverUrls = {"http://billing01.example/reg.action", "http://billing01.example/login.action", "http://billing01.example/logout.action", "http://billing01.example/expenselist.action", "http://billing01.example/consume.action", "http://billing01.example/vcode.action", "http://billing01.example/rechargelist.action"};
    private boolean loaded = false;
    /**
     * The item tables are indexed [group][item] and have one row fewer than groupTitles, which
     * ends with a fixed record-query group.
     */
    private int[][] itemValues;
    private String[][] itemNames;
    private String[][] itemCodes;
    private String[][] groupTitles;
    /**
     * Wrapped description lines per item. The last group's slot is cleared when that group is
     * opened and stays null until other code fills it; while it is null, mode 1 shows the waiting
     * text.
     */
    public String[][][] optionTable;
    private String[][][] itemExtras;
    public Image captchaImage = null;
    public String captchaId = null;
    public String selectedItemCode = null;
    public String selectedGroupTitle = null;
    /**
     * Each finished request appends two elements: its tag as a decimal string, then the response
     * body.
     */
    public Vector responses = new Vector();
    private Vector lines = new Vector();
    private int groupScroll;
    private int groupCursor;
    private int itemScroll;
    private int itemCursor;
    private int lineScroll;
    private Thread worker;
    /**
     * Holds either nothing or exactly three elements: URL, form body, tag string.
     */
    private Vector requestQueue = new Vector(3);
    private byte mode = 0;
    /**
     * Cleared by the first successful request, which sends the canvas status byte once.
     */
    private boolean firstRun = true;
    /**
     * Error text shown in place of the catalog while it is not loaded.
     */
    private String statusMessage = null;

    /**
     * Normalises CRLF to LF, then wraps the text in the small font to the screen width less 40 px,
     * also breaking at each LF.
     */
    public static String[] splitLines(String s) {
        String t = GameUtil.replaceAll(s, "\r\n", "\n");
        Vector v = GameUtil.wrapText(t, HallScreen.smallFont, ScreenSize.width - 40, "\n");
        String[] strs = new String[v.size()];
        v.copyInto(strs);
        return strs;
    }

    /**
     * Records are separated by '#' and fields by ','. Fields: 0 group title, 1 item name, 2
     * integer value, 3 item code, 4 description, 5 extra count n, then n extra fields. Records
     * sharing field 0 form one group, in order of first appearance. For example,
     * 'A,x,10,c1,d,0#B,y,5,c2,e,1,z#A,w,20,c3,f,0' gives group A with x and w, group B with y and
     * one extra z, then the record-query group.
     */
    public final void parseCatalog(String str) {
        str = GameUtil.replaceAll(str, "\r\n", "\n");
        String[] strs = GameUtil.splitToStrings(str, "#");
        Vector ids = new Vector();
        Hashtable tbl2 = new Hashtable();
        for (int i = 0; i < strs.length; i++) {
            String[] ss = GameUtil.splitToStrings(strs[i], ",");
            if (((Vector) tbl2.get(ss[0])) == null) {
                Vector v2 = new Vector();
                ids.addElement(ss[0]);
                tbl2.put(ss[0], v2);
            }
            Vector v3 = (Vector) tbl2.get(ss[0]);
            v3.addElement(ss);
        }
        // One extra slot for the fixed final group, which has no row in the item tables.
        this.groupTitles = new String[(ids.size() + 1)][];
        this.itemExtras = new String[(this.groupTitles.length - 1)][][];
        this.optionTable = new String[this.groupTitles.length][][];
        this.itemValues = new int[(this.groupTitles.length - 1)][];
        this.itemNames = new String[(this.groupTitles.length - 1)][];
        this.itemCodes = new String[(this.groupTitles.length - 1)][];
        this.groupTitles[this.groupTitles.length - 1] = new String[]{"充值记录查询"};
        for (int i2 = 0; i2 < this.groupTitles.length - 1; i2++) {
            Vector v4 = (Vector) tbl2.get(ids.elementAt(i2));
            String[] ss2 = (String[]) v4.elementAt(0);
            // The group's title comes from the first record in it.
            this.groupTitles[i2] = splitLines(ss2[0]);
            this.optionTable[i2] = new String[v4.size()][];
            this.itemExtras[i2] = new String[v4.size()][];
            this.itemValues[i2] = new int[v4.size()];
            this.itemNames[i2] = new String[v4.size()];
            this.itemCodes[i2] = new String[v4.size()];
            for (int i3 = 0; i3 < v4.size(); i3++) {
                String[] ss3 = (String[]) v4.elementAt(i3);
                this.itemNames[i2][i3] = ss3[1];
                this.itemValues[i2][i3] = Integer.parseInt(ss3[2]);
                this.itemCodes[i2][i3] = ss3[3];
                this.optionTable[i2][i3] = splitLines(ss3[4]);
                this.itemExtras[i2][i3] = new String[Integer.parseInt(ss3[5])];
                for (int j = 0; j < this.itemExtras[i2][i3].length; j++) {
                    this.itemExtras[i2][i3][j] = ss3[j + 6];
                }
            }
        }
        ids.removeAllElements();
        tbl2.clear();
        // Set only after every record has parsed; on a first load, a bad number or a short record
        // throws before this point, so the waiting text stays.
        this.loaded = true;
    }

    public final void showLines(String msg) {
        this.lines.removeAllElements();
        String[] lines2 = splitLines(msg);
        for (int i = 0; i < lines2.length; i++) {
            this.lines.addElement(lines2[i]);
        }
        this.mode = 3;
    }

    public final void resetAndLoad() {
        this.mode = 0;
        this.groupCursor = 0;
        this.groupScroll = 0;
        // The catalog is requested only while loaded is false; afterwards reopening just resets
        // the group cursor.
        if (!this.loaded) {
            // Clearing the error makes paintScreen show the waiting text while the request runs.
            this.statusMessage = null;
            enqueueRequest((byte) 3, "game_id=1&vender=samplestore", this.serverUrls[3]);
        }
    }

    public final void enqueueRequest(byte tag, String post, String url) {
        // A request arriving while another is queued or running is dropped, not queued; the queue
        // is emptied only when the worker finishes with it.
        if (this.requestQueue.size() == 0) {
            this.requestQueue.addElement(url);
            this.requestQueue.addElement(post);
            this.requestQueue.addElement(Integer.toString(tag));
            this.worker = null;
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    public final void run() {
        HttpConnection conn = null;
        DataOutputStream out = null;
        InputStream in = null;
        boolean active = true;
        byte retryCount = 0;
        int tag = 0;
        while (active && this.requestQueue.size() >= 3) {
            String url = (String) this.requestQueue.firstElement();
            if (GameCanvas.instance.timer.getMode() == 1) {
                // go through the WAP gateway proxy, keeping only the path of the URL
                url = new StringBuffer().append("http://10.0.0.172:80").append(url.substring(24)).toString();
            }
            // set when the gateway answered with its own WML page; the request is sent again
            boolean gatewayPage = false;
            try {
                tag = Integer.parseInt((String) this.requestQueue.elementAt(2));
                // Mode 3 is Connector.READ_WRITE; the true flag asks for timeout exceptions.
                conn = (HttpConnection) Connector.open(url, 3, true);
                byte[] buf = ((String) this.requestQueue.elementAt(1)).getBytes("UTF-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");
                // The header names the original host, characters 7 to 24 of the queued URL,
                // because the request itself now goes to the proxy address.
                if (GameCanvas.instance.timer.getMode() == 1) {
                    conn.setRequestProperty("X-Online-Host", ((String) this.requestQueue.firstElement()).substring(7, 24));
                }
                out = ((OutputConnection) conn).openDataOutputStream();
                out.write(buf);
                out.close();
                int responseCode = conn.getResponseCode();
                // Any status other than 200 goes to the general failure path below.
                if (responseCode != 200) {
                    throw new Exception(new StringBuffer().append("服务器返回值不对: ").append(responseCode).toString());
                }
                in = ((InputConnection) conn).openInputStream();
                // Tag 5 answers are binary: a 32-byte id followed by image data.
                if (tag == 5) {
                    byte[] dat = GameUtil.readBytes(in, -1);
                    // A match on these four leading bytes is treated as a gateway page, the same
                    // test that the text branch makes on the decoded body.
                    if (dat[0] == 60 && dat[1] == 119 && dat[2] == 109 && dat[3] == 108) {
                        gatewayPage = true;
                    } else {
                        // The id is decoded with the platform's default charset; the image
                        // replaces the one shown in the hall screen's captcha item.
                        this.captchaId = new String(dat, 0, 32);
                        this.captchaImage = null;
                        this.captchaImage = Image.createImage(dat, 32, dat.length - 32);
                        HallScreen.instance.captchaItem.setImage(this.captchaImage);
                        in.close();
                    }
                } else {
                    byte[] dat2 = GameUtil.readBytes(in, -1);
                    in.close();
                    String resp = new String(dat2, "UTF-8");
                    // A gateway page is neither stored nor counted as success; the loop sends the
                    // same request again, with no limit on how often.
                    if (resp.indexOf("<wml") != -1) {
                        gatewayPage = true;
                    } else {
                        this.responses.addElement(Integer.toString(tag));
                        this.responses.addElement(resp);
                    }
                }
                if (!gatewayPage) {
                    // Emptying the queue lets the next enqueueRequest start a new worker.
                    if (this.requestQueue.size() > 1) {
                        this.requestQueue.removeAllElements();
                    }
                    if (this.firstRun) {
                        this.firstRun = false;
                        GameCanvas.instance.sendByte((byte) GameCanvas.instance.getStatus());
                    }
                    active = false;
                }
            } catch (SecurityException e3) {
                // A denied network permission ends the request without a retry, and the hall
                // screen is told if it is current.
                active = false;
                this.requestQueue.removeAllElements();
                if (!(GameCanvas.instance.getCurrentScreen() == null || !(GameCanvas.instance.getCurrentScreen() instanceof HallScreen))) {
                    GameCanvas.instance.getCurrentScreen().onSecurityError();
                }
            } catch (Exception e4) {
                // retryCount reaches 1 on the first failure, so every failure ends the loop after
                // a one-second pause.
                retryCount = (byte) (retryCount + 1);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e5) {
                }
                if (retryCount == 1) {
                    active = false;
                    this.requestQueue.removeAllElements();
                    if (!(GameCanvas.instance.getCurrentScreen() == null || !(GameCanvas.instance.getCurrentScreen() instanceof HallScreen))) {
                        // Failure handling depends on the tag and runs only while the hall screen
                        // is current. Tag 3 stores an error text for paintScreen; tag 4 shows an
                        // error in the text view if the recharge form is up; tag 2 is silent;
                        // every other tag puts the screen offline and shows the canvas.
                        if (tag == 3) {
                            this.statusMessage = "获取充值列表失败";
                        } else if (tag == 4) {
                            if (Display.getDisplay(Main.instance).getCurrent() == HallScreen.instance.rechargeForm) {
                                showLines("连接充值服务器失败");
                                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                            }
                        } else if (tag != 2) {
                            GameCanvas.instance.getCurrentScreen().onOffline();
                            Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                        }
                    }
                }
            } finally {
                // Streams and the connection are closed on every path; errors while closing are
                // ignored.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (IOException e6) {
                }
            }
            conn = null;
            out = null;
            in = null;
            // After a gateway page the status step below is skipped and the request is sent again.
            if (gatewayPage) {
                continue;
            }
            // If no request has succeeded yet, the canvas records the opposite of its current
            // status byte.
            if (this.firstRun) {
                GameCanvas.instance.setLastByte((byte) (1 - GameCanvas.instance.getStatus()));
            }
        }
    }

    /**
     * Moves the cursors of the current mode according to the held keys; each call acts on at most
     * one key, and nothing happens until the catalog is loaded.
     */
    public final void handleKey() {
        if (this.loaded) {
            switch (this.mode) {
                case 0:
                    if (GameCanvas.instance.isKeyHeld(16388)) {
                        if (this.groupCursor > 0) {
                            this.groupCursor--;
                            // Scrolls back so the cursor never sits above the first visible group.
                            if (this.groupCursor < this.groupScroll) {
                                this.groupScroll--;
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (GameCanvas.instance.isKeyHeld(33024)) {
                        if (this.groupCursor < this.groupTitles.length - 1) {
                            this.groupCursor++;
                            int screenLines = 0;
                            // Counts wrapped lines from the first visible group through the
                            // cursor; once they fill the page, scrolling one group keeps the
                            // cursor in view. E.g. with 5 page lines and 2-line titles, moving the
                            // cursor to group 2 with scroll 0 gives 6 lines, so scroll becomes 1.
                            for (int i = this.groupScroll; i <= this.groupCursor; i++) {
                                screenLines += this.groupTitles[i].length;
                            }
                            if (screenLines >= ScreenSize.pageLines) {
                                this.groupScroll++;
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (GameCanvas.instance.isKeyHeld(196640)) {
                        // The last group is the record query: its old list is dropped and a tag 6
                        // request with the user id is sent before the item view opens.
                        if (this.groupCursor == this.groupTitles.length - 1) {
                            this.optionTable[this.groupCursor] = null;
                            enqueueRequest((byte) 6, new StringBuffer().append("yo=").append(GameCanvas.instance.dataStore.getUserId()).toString(), this.serverUrls[6]);
                        }
                        this.mode = 1;
                        this.itemScroll = 0;
                        this.itemCursor = 0;
                        return;
                    } else {
                        return;
                    }
                case 1:
                    if (GameCanvas.instance.isKeyHeld(16388)) {
                        if (this.itemCursor > 0) {
                            this.itemCursor--;
                            if (this.itemScroll > this.itemCursor) {
                                this.itemScroll--;
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (GameCanvas.instance.isKeyHeld(33024)) {
                        // No movement while the record list has not arrived.
                        if (this.optionTable[this.groupCursor] != null && this.itemCursor < this.optionTable[this.groupCursor].length - 1) {
                            this.itemCursor++;
                            int screenLines2 = 0;
                            for (int k = this.itemScroll; k <= this.itemCursor; k++) {
                                screenLines2 += this.optionTable[this.groupCursor][k].length;
                            }
                            if (screenLines2 >= ScreenSize.pageLines) {
                                this.itemScroll++;
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (GameCanvas.instance.isKeyHeld(196640)) {
                        // Selecting inside the record list does nothing. Otherwise the chosen
                        // item's code and its group's first title line are stored, and the hall
                        // screen opens its recharge form with name, value and extras.
                        if (this.groupCursor != this.optionTable.length - 1) {
                            this.selectedItemCode = null;
                            this.selectedGroupTitle = null;
                            this.selectedItemCode = this.itemCodes[this.groupCursor][this.itemCursor];
                            this.selectedGroupTitle = this.groupTitles[this.groupCursor][0];
                            HallScreen.instance.showRecharge(this.itemNames[this.groupCursor][this.itemCursor], new StringBuffer().append(this.itemValues[this.groupCursor][this.itemCursor]).append("").toString(), this.itemExtras[this.groupCursor][this.itemCursor]);
                            return;
                        }
                        return;
                    } else if (GameCanvas.instance.isKeyHeld(262144)) {
                        GameCanvas.instance.clearKeys();
                        this.mode = 0;
                        return;
                    } else {
                        return;
                    }
                case 2:
                default:
                    return;
                case 3:
                    if (GameCanvas.instance.isKeyHeld(16388)) {
                        if (this.lineScroll > 0) {
                            this.lineScroll--;
                            return;
                        }
                        return;
                    } else if (GameCanvas.instance.isKeyHeld(33024)) {
                        // lineScroll stops where the last page is full, so it ranges from 0 to
                        // lines.size() - pageLines.
                        if (this.lineScroll + ScreenSize.pageLines < this.lines.size()) {
                            this.lineScroll++;
                            return;
                        }
                        return;
                    } else if (GameCanvas.instance.isKeyHeld(458784)) {
                        // 458784 is 196640 | 262144, so either mask used in item mode, to confirm
                        // or to go back, leaves the text view; with no lines the view stays.
                        if (this.lines.size() > 0) {
                            this.mode = 1;
                        }
                        GameCanvas.instance.clearKeys();
                        return;
                    } else {
                        return;
                    }
            }
        }
    }

    /**
     * Draws from y = 40, one small-font line per row and at most ScreenSize.pageLines rows.
     */
    public final void paintScreen(Graphics g) {
        g.setColor(16777215);
        int yPos = 40;
        int itemHeight = HallScreen.smallFont.getHeight();
        if (!this.loaded) {
            if (this.statusMessage != null) {
                g.drawString(this.statusMessage, 20, 40, 0);
            } else {
                g.drawString("请稍候...", 20, 40, 0);
            }
        } else if (this.mode == 0) {
            int lineCount = 0;
            int i = this.groupScroll;
            while (i < this.groupTitles.length && lineCount < ScreenSize.pageLines) {
                for (int j = 0; j < this.groupTitles[i].length && lineCount < ScreenSize.pageLines; j++) {
                    g.drawString(this.groupTitles[i][j], 20, yPos, 0);
                    yPos += itemHeight;
                    lineCount++;
                }
                if (i == this.groupCursor) {
                    // The frame covers the cursor group's full title height, measured back from
                    // the current y.
                    g.drawRect(15, yPos - (this.groupTitles[i].length * itemHeight), HallScreen.screenWidth - 40 + 10, this.groupTitles[i].length * itemHeight);
                }
                i++;
            }
        } else if (this.mode == 1) {
            int lineCount2 = 0;
            int visible = 0;
            if (this.optionTable[this.groupCursor] != null) {
                int i2 = this.itemScroll;
                while (i2 < this.optionTable[this.groupCursor].length && lineCount2 < ScreenSize.pageLines) {
                    for (int j2 = 0; j2 < this.optionTable[this.groupCursor][i2].length && lineCount2 < ScreenSize.pageLines; j2++) {
                        g.drawString(this.optionTable[this.groupCursor][i2][j2], 20, yPos, 0);
                        yPos += itemHeight;
                        lineCount2++;
                    }
                    // visible counts entries at least partly drawn; fewer than the total means
                    // more entries lie below, marked by a down arrow.
                    visible++;
                    if (i2 == this.itemCursor) {
                        g.drawRect(15, yPos - (this.optionTable[this.groupCursor][i2].length * itemHeight), HallScreen.screenWidth - 40 + 10, this.optionTable[this.groupCursor][i2].length * itemHeight);
                    }
                    i2++;
                }
                if (this.itemScroll + lineCount2 > ScreenSize.pageLines) {
                    drawArrow(g, ScreenSize.width >> 1, 30, 0, 9884917, 34507);
                    g.setColor(16777215);
                }
                if (visible < this.optionTable[this.groupCursor].length) {
                    // The down arrow sits 10 px below the last page row.
                    drawArrow(g, ScreenSize.width >> 1, (ScreenSize.pageLines * HallScreen.smallFont.getHeight()) + 40 + 10, 1, 9884917, 34507);
                    g.setColor(16777215);
                }
            } else {
                g.drawString("请稍候...", 20, 40, 0);
            }
        } else if (this.mode != 2 && this.mode == 3) {
            int bottom = ScreenSize.pageLines;
            if (this.lines.size() < 1) {
                g.drawString("请稍候..", 20, 40, 0);
                return;
            }
            for (int i3 = this.lineScroll; i3 < this.lineScroll + bottom && i3 < this.lines.size(); i3++) {
                // Lines beginning with the success marker are drawn red.
                if (this.lines.elementAt(i3).toString().startsWith("（成功充值")) {
                    g.setColor(16711680);
                } else {
                    g.setColor(16777215);
                }
                g.drawString(this.lines.elementAt(i3).toString(), 20, yPos, 0);
                yPos += itemHeight;
            }
            g.setColor(16777215);
            if (this.lines.size() > bottom) {
                // The scrollbar position is a percentage of the scroll range: 15 lines with a
                // 5-line page give range 10, so lineScroll 5 gives 50. The size check keeps the
                // divisor positive.
                HallScreen.drawScrollbar((this.lineScroll * 100) / (this.lines.size() - bottom), this.lines.size() * itemHeight, g, ScreenSize.width - 20, 40, 2, bottom * itemHeight);
            }
        }
    }

    /**
     * Draws a small triangle with its point at (x, y). Direction 0 widens downward, so it points
     * up; 1 widens upward, so it points down. Six rows in the first colour, each 2 px wider than
     * the last, are overlaid by four rows in the second colour, one pixel further from the point.
     * Other directions only set the colour.
     */
    private static void drawArrow(Graphics g, int x, int y, int direction, int fillColor, int borderColor) {
        g.setColor(fillColor);
        switch (direction) {
            case 0:
                for (int i = 0; i < 6; i++) {
                    g.drawLine(x - i, y + i, x + i, y + i);
                }
                g.setColor(borderColor);
                for (int i2 = 0; i2 < 4; i2++) {
                    g.drawLine(x - i2, y + 1 + i2, x + i2, y + 1 + i2);
                }
                return;
            case 1:
                for (int j = 0; j < 6; j++) {
                    g.drawLine(x - j, y - j, x + j, y - j);
                }
                g.setColor(borderColor);
                for (int j2 = 0; j2 < 4; j2++) {
                    g.drawLine(x - j2, (y - 1) - j2, x + j2, (y - 1) - j2);
                }
                return;
            default:
                return;
        }
    }
}
