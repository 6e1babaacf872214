package com.garmelor;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen implements CommandListener {

    private int rankIndex;
    private Vector messages;
    private int[][] cellCoords;
    private int cityCount;
    private int[] cursorPos;
    private String gmMessage;
    private String[][] menuItems2;
    private int messageCount;
    private int[] pieceImages;
    private int pageIndex2;
    private int pageCount2;
    private int iconSheet2Id;
    private int bgImage;
    private int frameImage2;
    private int panelImage;
    private int arrowImage;
    private Font font;
    private int arrow2ImageId;
    private int messageImage;
    /**
     * These are static, so the queue and scroll position are shared by every instance of this
     * screen.
     */
    private static String[] broadcastQueue = new String[20];
    private static int broadcastX = 170;
    private static int broadcastHead = 0;
    private static int broadcastTail = 0;
    private static int broadcastScroll = -1;

    private int screenState;
    private boolean confirmPending;
    private int menuIndex2;
    private int state;
    private int protectState;
    private int baijiaImage;
    private int buttonImage;
    private int onlineImage;
    private boolean autoMenuOpen;
    private MessageCenter cityList;
    private int autoMenuSelection;
    private long lastUpdateTime;
    private int allianceScroll;
    private int allianceIndex;

    private void drawBroadcast(Graphics g) {
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // head == tail means the queue is empty, so no text is drawn, but any remaining scroll
        // still runs down.
        if (broadcastHead != broadcastTail) {
            // Messages containing the whisper marker are drawn green instead of white.
            if (broadcastQueue[broadcastHead].indexOf("悄悄对你说:") >= 0) {
                g.setColor(0x66FF00);
            }
            TextDraw.drawAlignedString(g, broadcastQueue[broadcastHead], broadcastX, 280, 6);
        }
        // The scroll budget drops 5 px per frame along with x. With a 60-px string and a 160
        // budget, that is 220 px, or 44 frames.
        if (broadcastScroll > 0) {
            broadcastScroll -= 5;
            broadcastX -= 5;
        } else if (broadcastHead != broadcastTail) {
            if (++broadcastHead > broadcastQueue.length - 1) {
                broadcastHead = 0;
            }
            // The position is reset only when another message is waiting. Otherwise the scroll
            // stays at or below 0, so the next addBroadcast starts it.
            if (broadcastHead != broadcastTail) {
                broadcastX = 170;
                broadcastScroll = 160 + font.stringWidth(broadcastQueue[broadcastHead]);
            }
        }
    }

    // Ring buffer: the message is dropped when the queue is full
    private void addBroadcast(String s) {
        // The next tail wraps from 19 to 0, so the queue is full when that slot equals head. One
        // slot always stays empty so that head == tail means empty, which caps the queue at 19
        // messages. When it is full, the message is dropped.
        if (broadcastTail + 1 > broadcastQueue.length - 1 ? broadcastHead != 0 : (broadcastTail + 1) != broadcastHead) {
            broadcastQueue[broadcastTail++] = s;
            if (broadcastTail > broadcastQueue.length - 1) {
                broadcastTail = 0;
            }
            // This only starts a scroll when none is running. When the queue was empty, the head
            // entry is the message just stored.
            if (broadcastScroll <= 0) {
                broadcastX = 170;
                broadcastScroll = 100 + font.stringWidth(broadcastQueue[broadcastHead]);
            }
        }
    }

    private void drawItemIcon(Graphics g, UnitData unit, int x, int y, int frame) {
        // Units with no soldierCounts draw nothing, neither body nor badge.
        if (unit.soldierCounts != null) {
            switch (unit.troops) {
                case 0:
                    // frame % 8 >> 1 parses as (frame % 8) >> 1, giving 0..3, and 3 is folded back
                    // to 1, so cells run 0,0,1,1,2,2,1,1. For frame 5 on a 25-px sheet the source
                    // x is 50. Cell widths differ per troop type (25, 23, 22), so the multiplier
                    // must match the sheet.
                    super.imageCache.drawImage(g, x, y, pieceImages[4], 25 * (frame % 8 >> 1 == 3 ? 1 : frame % 8 >> 1), 0, 25, 25);
                    break;
                case 1:
                    super.imageCache.drawImage(g, x, y, pieceImages[0], 25 * (frame % 8 >> 1 == 3 ? 1 : frame % 8 >> 1), 0, 25, 25);
                    break;
                case 2:
                    super.imageCache.drawImage(g, x, y, pieceImages[1], 23 * (frame % 8 >> 1 == 3 ? 1 : frame % 8 >> 1), 0, 23, 25);
                    break;
                case 3:
                    super.imageCache.drawImage(g, x, y, pieceImages[3], 22 * (frame % 8 >> 1 == 3 ? 1 : frame % 8 >> 1), 0, 22, 25);
                    break;
                default:
                    super.imageCache.drawImage(g, x, y, pieceImages[2], 25 * (frame % 8 >> 1 == 3 ? 1 : frame % 8 >> 1), 0, 25, 25);
            }
            if (unit.soldierCounts.length >= 3 && unit.soldierCounts[2] > 0) {
                // This badge sheet has 5 columns of 13-px cells, indexed from 1. A count of 7
                // gives index 6, which is column 1, row 1, source (13, 13).
                super.imageCache.drawImage(g, x + 5, y + 5 + (frame % 4 >> 1), iconSheet2Id, 13 * (((unit.soldierCounts[2] - 1) % 5)), 13 * (((unit.soldierCounts[2] - 1) / 5)), 13, 13);
            } else {
                // This sheet has 13 columns of 13-px cells, indexed from 0. A value of 15 gives
                // column 2, row 1.
                super.imageCache.drawImage(g, x + 5, y + 5 + (frame % 4 >> 1), baijiaImage, 13 * (unit.soldierCounts[0] % 13), 13 * (unit.soldierCounts[0] / 13), 13, 13);
            }
        }
    }

    private boolean hasUnitAtCursor() {
        for (int idx = 0; idx < cityCount; idx++) {
            // Kinds 1 and 2 count, and only at exactly the cursor cell.
            if ((cellCoords[idx][1] == 1 || cellCoords[idx][1] == 2) && cellCoords[idx][2] == cursorPos[0] && cellCoords[idx][3] == cursorPos[1]) {
                return true;
            }
        }
        return false;
    }

    private int findNearestEnemyId() {
        int nearestId = -1;
        int nearestDist = 1000;
        for (int idx = 0; idx < cityCount; idx++) {
            // Only kind-1 entries strictly within 40 px of the cursor on both axes count. The
            // smallest squared distance wins, so dx 3 and dy 4 gives 25. On a tie the earlier
            // entry is kept. Returns -1 when none is near.
            if (cellCoords[idx][1] == 1 && Math.abs(cellCoords[idx][2] - this.cursorPos[0]) < 40 && Math.abs(cellCoords[idx][3] - this.cursorPos[1]) < 40) {
                if (nearestId < 0) {
                    nearestId = cellCoords[idx][0];
                    nearestDist = (cellCoords[idx][2] - this.cursorPos[0]) * (cellCoords[idx][2] - this.cursorPos[0]) + (cellCoords[idx][3] - this.cursorPos[1]) * (cellCoords[idx][3] - this.cursorPos[1]);
                } else {
                    int dist = (cellCoords[idx][2] - this.cursorPos[0]) * (cellCoords[idx][2] - this.cursorPos[0]) + (cellCoords[idx][3] - this.cursorPos[1]) * (cellCoords[idx][3] - this.cursorPos[1]);
                    if (dist < nearestDist) {
                        nearestId = cellCoords[idx][0];
                        nearestDist = dist;
                    }
                }
            }
        }
        return nearestId;
    }

    /**
     * Returns the first row whose column 0 holds unitId, or -1. Only the first cityCount rows are
     * searched.
     */
    private int indexOfUnitId(int unitId) {
        for (int idx = 0; idx < cityCount; idx++) {
            if (cellCoords[idx][0] == unitId) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Returns the first city owned by the current user, or 0 when there is none. Each city scanned
     * before a match needs a non-null owner.
     */
    private int getOwnCityId() {
        for (int idx = 0; idx < super.cities.length; idx++) {
            if (super.cities[idx].owner.equals(AppContext.instance.getUserName())) {
                return super.cities[idx].id;
            }
        }
        return 0;
    }

    private void queryProtect() {
        frameImage2 = super.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        panelImage = super.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        bgImage = super.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        arrow2ImageId = super.imageCache.addOrLoadImage("/UI/arrow2.png", -1, false);
        super.dialogState = new TextPager();
        super.dialogState.setSize(200, 50);
        // A city in state 2 gets the error page directly and no request is sent.
        if (super.cities[super.cityIndex].state == 2) {
            super.dialogState.setSize(160, 150);
            super.dialogState.loadData("目前处于战争状态，不能开启保护");
            super.showDialog(false, false, false, null, "返回", null, true, false);
            protectState = 3;
            return;
        }
        super.dialogState.loadData("服务器通讯中...");
        super.showDialog(false, false, false, null, null, null, true, false);
        // The -1 state holds until a reply arrives in messages.
        protectState = -1;
        int encoded = packKey(super.mapX, super.mapY, super.cities[super.cityIndex].id);
        AppContext.instance.onMessage(1063, "GC-QUERYPROTECT " + encoded);
    }

    private void updateProtect() {
        boolean clear = true;
        String[] parts;
        String data;
        // States: -1 waits for the server reply, 1 is buy, 2 is cancel, 3 shows a result with only
        // back active.
        switch (protectState) {
            case 1:
                // In the buy state, confirming while protection is still active leaves, as does
                // back.
                if (AppContext.instance.isKeyHeld(0x40000) || lastUpdateTime > AllianceConfig.currentTimeSeconds() && AppContext.instance.isKeyHeld(0x30020)) {
                    setMode((byte) 11);
                    super.dialogState.loadData(menuItems2[17][super.langIndex]);
                }
                // Hours can be adjusted and bought only while no protection is active.
                if (lastUpdateTime <= AllianceConfig.currentTimeSeconds()) {
                    // Once confirmPending is set, the purchase runs on the next update.
                    if (confirmPending) {
                        protectState = 3;
                        super.dialogState.setSize(160, 150);
                        super.dialogState.loadData("保护购买成功");
                        MenuDialog.setLabels(null, "返回");
                        UserDataStore ds = AppContext.instance.getDataStore();

                        // The cost is hours / rates[1] * rates[0] in integer division. With rates
                        // {5, 6} and 12 hours, that is 12 / 6 * 5 = 10. Hours only move in steps
                        // of rates[1] from 0, so the division is exact.
                        ds.deduct(-(messageCount / calculator.rates[1]) * calculator.rates[0]);
                        super.cities[super.cityIndex].state = 4;
                        // The end time is set locally without waiting for a server reply. For
                        // example, 12 hours gives now + 43200 s.
                        lastUpdateTime = AllianceConfig.currentTimeSeconds() + messageCount * 3600;
                        int cityKey = packKey(super.mapX, super.mapY, super.cities[super.cityIndex].id);
                        AppContext.instance.onMessage(1065, "GC-BUYPROTECT " + cityKey + "," + messageCount);
                    } else if (messageCount > 0 && AppContext.instance.isKeyHeld(0x1000)) {
                        // Keys are not cleared here, so the held adjust key is still seen on later
                        // updates.
                        clear = false;
                        messageCount -= calculator.rates[1];
                        if (messageCount / calculator.rates[1] * calculator.rates[0] <= AppContext.instance.getDataStore().getBalance()) {
                            super.dialogState.loadData("请按左右键调节保护时间");
                        }
                    } else if (AppContext.instance.isKeyHeld(0x2000)) {
                        clear = false;
                        // Increasing may go past the balance. The shortfall prompt is shown then
                        // and keys are cleared.
                        messageCount += calculator.rates[1];
                        if (messageCount / calculator.rates[1] * calculator.rates[0] > AppContext.instance.getDataStore().getBalance()) {
                            super.dialogState.loadData("/r乐元不足,是否充值?");
                            clear = true;
                        }
                    } else if (messageCount > 0 && AppContext.instance.isKeyHeld(0x30020)) {
                        if (messageCount / calculator.rates[1] * calculator.rates[0] > AppContext.instance.getDataStore().getBalance()) {
                            // This returns before the key clear at the end of the method.
                            AppContext.instance.switchScreen(2);
                            return;
                        } else {
                            confirmPending = true;
                            super.dialogState.loadData("请再次确认!");
                        }
                    }
                }
                break;
            case 2:
                if (AppContext.instance.isKeyHeld(0x40000) || lastUpdateTime <= AllianceConfig.currentTimeSeconds() && AppContext.instance.isKeyHeld(0x30020)) {
                    setMode((byte) 11);
                    super.dialogState.loadData(menuItems2[17][super.langIndex]);
                }
                // Cancelling needs active protection and the confirm key on both presses: the
                // first asks, the second cancels.
                if (lastUpdateTime > AllianceConfig.currentTimeSeconds() && AppContext.instance.isKeyHeld(0x30020)) {
                    if (confirmPending) {
                        protectState = 3;
                        super.dialogState.setSize(160, 150);
                        super.dialogState.loadData("取消保护成功");
                        MenuDialog.setLabels(null, "返回");
                        super.cities[super.cityIndex].state = 1;
                        lastUpdateTime = 0;
                        int cityKey = packKey(super.mapX, super.mapY, super.cities[super.cityIndex].id);
                        AppContext.instance.onMessage(1066, "GC-CANCELPROTECT " + cityKey);
                    } else {
                        confirmPending = true;
                        super.dialogState.loadData("/r确定要取消保护么？");
                    }
                }
                break;
            case 3:
                if (AppContext.instance.isKeyHeld(0x40000)) {
                    setMode((byte) 11);
                    super.dialogState.loadData(menuItems2[17][super.langIndex]);
                }
                break;
            case -1:
                if (messages.size() > 0) {
                    // Only the first queued reply is read; any others are discarded with it.
                    data = (String) messages.elementAt(0);
                    messages.removeAllElements();
                    if (data.startsWith("GC-OK 2")) {
                        super.dialogState.loadData("城市不存在");
                        MenuDialog.setLabels(null, "返回");
                        protectState = 3;
                        // This break still reaches the key clear at the end of the method.
                        break;
                    }
                    if (data.startsWith("GC-OK 3")) {
                        lastUpdateTime = 0;
                    } else {
                        data = data.substring(6);
                        if (data.endsWith("|")) {
                            data = data.substring(0, data.length() - 1);
                        }
                        parts = TextDraw.splitToStrings(data, ",");
                        // The reply is "GC-OK " (6 chars), then "a,b" with an optional trailing
                        // '|'. The protection end is a + b hours. For "GC-OK 1000,2|" that gives
                        // 1000 + 7200 = 8200.
                        lastUpdateTime = Long.parseLong(parts[0]) + Long.parseLong(parts[1]) * 3600;
                    }
                    // langIndex 0 leads to the buy state (1) and 1 to the cancel state (2). The
                    // hour count and confirmation restart at 0 each time a reply arrives.
                    protectState = super.langIndex + 1;
                    confirmPending = false;
                    messageCount = 0;
                    if (protectState == 1 && lastUpdateTime < AllianceConfig.currentTimeSeconds()) {
                        super.dialogState.loadData("请按左右键调节保护时间");
                        MenuDialog.setLabels("确定", "返回");
                    } else {
                        super.dialogState.loadData("");
                        MenuDialog.setLabels("确定", "返回");
                    }
                }
                break;
        }

        if (clear) {
            AppContext.instance.clearKeys();
        }
    }

    private void drawProtect(Graphics g) {
        g.setClip(0, 0, 240, 320);
        super.imageCache.drawImage(g, 0, 0, this.bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenuFrame(g, 0, null);
        switch (protectState) {
            case -1:
                super.dialogState.paintPage(g, 20, ScreenSize.height - 90, 0x73340A, 0);
                break;
            case 1:
                // (ScreenSize.width - 160) >> 1 centres a 160-px strip.
                super.imageCache.drawTiledHorizontal(g, this.frameImage2, ScreenSize.width - 160 >> 1, 2, 160);
                super.imageCache.drawDigits(g, this.panelImage, ScreenSize.width - 220 >> 1, 50, 220, 170);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                TextDraw.drawOutlinedString(g, "乐元保护", ScreenSize.width >> 1, 10, 0, 0xffffff, 17);
                long remain = lastUpdateTime - AllianceConfig.currentTimeSeconds();
                if (remain <= 0) {
                    // With no active protection, the hour picker and cost are drawn. The cost
                    // turns red when it exceeds the balance.
                    MenuDialog.drawLabeledText(g, 40, 70, 0, "保护时间:", String.valueOf(messageCount), "小时", arrow2ImageId);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    if (messageCount / calculator.rates[1] * calculator.rates[0] > AppContext.instance.getDataStore().getBalance()) {
                        g.setColor(0xFF0000);
                    }
                    g.drawString("需要乐元:" + messageCount / calculator.rates[1] * calculator.rates[0], 40, 95, 0);
                    g.setColor(0xFFFFFF);
                    g.drawString("当前乐元:" + AppContext.instance.getDataStore().getBalance(), 40, 120, 0);
                } else {
                    g.drawString("保护时间:" + formatDuration(remain), 40, 70, 0);
                }
                super.dialogState.paintPage(g, 20, ScreenSize.height - 90, 0x73340A, 0);
                break;
            case 2:
                super.imageCache.drawTiledHorizontal(g, this.frameImage2, ScreenSize.width - 160 >> 1, 2, 160);
                super.imageCache.drawDigits(g, this.panelImage, ScreenSize.width - 220 >> 1, 50, 220, 170);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                TextDraw.drawOutlinedString(g, "取消保护", ScreenSize.width >> 1, 10, 0, 0xffffff, 17);
                remain = lastUpdateTime - AllianceConfig.currentTimeSeconds();
                if (remain <= 0) {
                    g.drawString("非保护状态", 40, 70, 0);
                } else {
                    g.drawString("保护时间:" + formatDuration(remain), 40, 70, 0);
                }
                super.dialogState.paintPage(g, 20, ScreenSize.height - 90, 0x73340A, 0);
                break;
            case 3:
                super.imageCache.drawDigits(g, this.panelImage, ScreenSize.width - 220 >> 1, 50, 220, 170);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                super.dialogState.paintPage(g, 40, 70, 0xffffff, 0);
                break;
        }
    }

    private void openUserInfo(String userName) {
        super.dialogState = new TextPager();
        super.dialogState.setSize(160, 180);
        super.dialogState.setDrawFlags(5);
        pageIndex2 = 0;
        state = 0;
        bgImage = super.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        frameImage2 = super.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        panelImage = super.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        arrowImage = super.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
        super.showDialog(false, false, false, null, "菜单", "返回", false, false);
        autoMenuOpen = false;
        autoMenuSelection = 0;
        // The current list limit is saved so handleProtectInput can restore it when leaving.
        super.savedListLimit = super.listLimit;
        super.listLimit = 80;
        AppContext.instance.onMessage(1107, "GC-USER " + userName);
    }

    private void handleProtectInput() {
        if (AppContext.instance.isKeyHeld(0x40000)) {
            // This restores the list limit that openUserInfo saved before raising it to 80.
            super.listLimit = super.savedListLimit;
        } else if (!super.menuVisible && AppContext.instance.isKeyHeld(0x20000)) {
            super.showMenu(super.worldMenu, 0);
        } else if (AppContext.instance.isKeyHeld(0x30020)) {
            if (super.menuVisible) {
                super.hideMenu();
                switch (super.menuIndex) {
                    case 0:
                        super.titleTimer = 4;
                        this.onTitleShown();
                        break;

                    case 1:
                        if (cityList.level < 0) {
                            super.showMessage("没有主城", 0);
                            break;
                        }
                        // level packs the position as y * 1000 + x * 10 plus one more digit. 12345
                        // gives mapY 12 and mapX 34. A negative level means there is no main city.
                        super.mapY = cityList.level / 1000;
                        super.mapX = cityList.level % 1000 / 10;
                        AppContext.instance.onMessage(1006, "GC-MAP " + super.mapX + "," + super.mapY);
                        screenState = 0;
                        super.showDialog(true, false, false, null, "确定", "菜单", false, false);
                        break;
                }
            }
        } else if (state == 1 && AppContext.instance.isKeyHeld(0x1010)) {
            pageIndex2--;
            // The page index is kept within 0 .. pageCount2 - 1.
            if (pageIndex2 <= 0) {
                pageIndex2 = 0;
            }
        } else if (state == 1 && AppContext.instance.isKeyHeld(0x2040)) {
            pageIndex2++;
            if (pageIndex2 >= pageCount2 - 1) {
                pageIndex2 = pageCount2 - 1;
            }
        }
        // Every key is consumed each update, so one press acts once.
        AppContext.instance.clearKeys();
    }

    private void drawUserInfo(Graphics g) {
        super.imageCache.drawImage(g, 0, 0, this.bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(g, 0);
        super.imageCache.drawTiledHorizontal(g, this.frameImage2, ScreenSize.width - 178 >> 1, 10, 178);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xFFFFFF);
        MenuDialog.drawText(g, "个人信息", ScreenSize.width >> 1, 26, 3);
        super.imageCache.drawDigits(g, this.panelImage, (ScreenSize.width - 218) / 2, 50, 218, 220);
        g.setColor(0xFFFFFF);
        // State 0 shows the wait text until the user data has been loaded into the pager.
        if (state == 0) {
            super.imageCache.drawTiledHorizontal(g, this.frameImage2, ScreenSize.width - 204 >> 1, (ScreenSize.height - super.imageCache.getHeight2(this.frameImage2)) / 2, 204);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            TextDraw.drawAlignedString(g, "请稍候...", ScreenSize.width/ 2, ScreenSize.height/ 2, 3);
        } else {
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            super.dialogState.paintPage(g, 40, 60, 0xFFFFFF, pageIndex2);
            // The page number is shown 1-based, for example "1/3".
            g.drawString(String.valueOf(pageIndex2 + 1) + "/" + pageCount2, ScreenSize.width >> 1, 245, 17);
            super.imageCache.drawImage(g, 30, 247, arrowImage, 0, 0, 16, 16);
            super.imageCache.drawImage(g, ScreenSize.width - 46, 247, arrowImage, 0, 16, 16, 16);
        }
    }

    private void loadMenuImages() {
        bgImage = super.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        frameImage2 = super.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        panelImage = super.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        super.showDialog(false, false, false, null, "菜单", "返回", false, false);

        menuIndex2 = 0;
        clearRankCache();
        gmMessage = null;
        autoMenuOpen = false;
        autoMenuSelection = 2;
        allianceIndex = 0;
        allianceScroll = 0;
        buttonImage = super.imageCache.addOrLoadImage("/UI/button.png", -1, false);
        messageImage = super.imageCache.addOrLoadImage("/UI/messageUi.png", -1, false);
        onlineImage = super.imageCache.addOrLoadImage("/UI/online.png", -1, false);
    }
}
