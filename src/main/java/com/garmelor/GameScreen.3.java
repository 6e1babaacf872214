package com.garmelor;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Game screen that draws the paged option dialogs, the spy and letter dialogs, and runs the
 * per-second production, recruiting and upgrade tick for the user's cities.
 */
public final class GameScreen
extends StrategyScreen
implements CommandListener {
    private SoundPlayer musicPlayer = new SoundPlayer();
    private int bgImage;
    private int buttonImage3;
    private int panelImage;
    private int arrowImage;
    private int buttonState;
    private int menuState;
    private int confirmMode;
    private int dialogX;
    private int dialogY;
    private int buildingBlocked;
    private int upgradeStep;
    private int frameImage2;
    private int cursorImage;
    private int iconSheet2Id;
    private int cityImageId;
    private String[] cityNames2;
    private int[] cityIconIds;
    private int playerSlot;
    private int targetX;
    private int targetY;
    private int pageIndex;
    private int screenState;
    private int selectedFlag;
    private int cursorCol2;
    private int cursorRow2;
    private long lastTickMillis;
    private int pendingRequest;
    private int spyState;
    private int frameCounter;
    private boolean showHint;
    private boolean arrowsVisible;
    private boolean busy;

    /**
     * Paints the dialog picked by confirmMode over the background. Mode 0 shows two entries per
     * page; modes 1 to 4 share one panel and cursor; mode 5 is a three-line confirmation panel.
     */
    private void paintDialogs(Graphics graphics) {
        this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenuFrame(graphics, 0, this.cityData);
        // Shift binds after subtraction, so this is (width - 150) >> 1, which centres the strip:
        // 45 on a 240-wide screen.
        this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 150 >> 1, 10, 150);
        switch (this.confirmMode) {
            case 0: {
                // selectedFlag - pageIndex is 0 for the upper visible entry and 1 for the lower.
                // The matching button uses source row 0 and the other uses row 24.
                this.imageCache.drawImage(graphics, ScreenSize.width - 184 >> 1, 100, this.buttonImage3, 0, this.selectedFlag - this.pageIndex == 0 ? 0 : 24, 184, 24);
                this.imageCache.drawImage(graphics, ScreenSize.width - 184 >> 1, 150, this.buttonImage3, 0, this.selectedFlag - this.pageIndex == 1 ? 0 : 24, 184, 24);
                // The icon and text draws that follow use the full-screen clip.
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                this.imageCache.drawImageAt(graphics, this.cityImageId, (ScreenSize.width - 184 >> 1) + 20, 120, 0, 36);
                // Reads pageIndex and pageIndex + 1, so pageIndex must stay at most
                // cityIconIds.length - 2, and the same holds for cityNames2.
                this.imageCache.drawImageAt(graphics, this.cityIconIds[this.pageIndex], (ScreenSize.width + 184 >> 1) - 20, 120, 0, 40);
                this.imageCache.drawImageAt(graphics, this.cityImageId, (ScreenSize.width - 184 >> 1) + 20, 170, 0, 36);
                this.imageCache.drawImageAt(graphics, this.cityIconIds[this.pageIndex + 1], (ScreenSize.width + 184 >> 1) - 20, 170, 0, 40);
                graphics.setColor(0xFFFFFF);
                GameUtil.drawAlignedString(graphics, "\u57ce\u5e02\u76ae\u80a4", ScreenSize.width >> 1, 27, 3);
                GameUtil.drawAlignedString(graphics, this.cityNames2[this.pageIndex], (ScreenSize.width >> 1) - 20, 112, 3);
                GameUtil.drawAlignedString(graphics, this.cityNames2[this.pageIndex + 1], (ScreenSize.width >> 1) - 20, 162, 3);
                // Up arrow only when earlier entries exist.
                if (this.pageIndex > 0) {
                    this.imageCache.drawImage(graphics, (ScreenSize.width - 16) / 2, 81, this.arrowImage, 0, 48, 16, 16);
                }
                // Down arrow hidden from pageIndex 3, where the visible pair is entries 3 and 4.
                if (this.pageIndex >= 3) break;
                this.imageCache.drawImage(graphics, (ScreenSize.width - 16) / 2, 177, this.arrowImage, 0, 32, 16, 16);
                break;
            }
            case 2: 
            case 1: 
            case 3: 
            case 4: {
                this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - 220 >> 1, 95, 220, 80);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(0xFFFFFF);
                this.imageCache.drawImageSection(graphics, this.iconSheet2Id, 0, 0, 65, 52, 0, ScreenSize.width >> 1, 110, 17);
                GameUtil.drawAlignedString(graphics, "\u7279\u6b8a\u7b26\u53f7", ScreenSize.width >> 1, 27, 3);
                // blinking cursor: alternate between two frames every four ticks
                if (this.frameCounter % 8 < 4) {
                    // Cursor cells are 13 pixels apart from origin (85, 108). Source x 0 and 18
                    // are the two blink frames.
                    this.imageCache.drawImage(graphics, 85 + this.cursorCol2 * 13, 108 + this.cursorRow2 * 13, this.cursorImage, 0, 0, 18, 18);
                } else {
                    this.imageCache.drawImage(graphics, 85 + this.cursorCol2 * 13, 108 + this.cursorRow2 * 13, this.cursorImage, 18, 0, 18, 18);
                }
                // Modes 2, 3 and 4 add a message strip over the panel. Mode 1 shows only the panel
                // and cursor.
                if (this.confirmMode == 2) {
                    this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 202 >> 1, 117, 202);
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(graphics, "\u6b63\u5728\u7533\u8bf7\u670d\u52a1\u8bf7\u7a0d\u5019...", ScreenSize.width >> 1, (ScreenSize.height >> 1) - 25, 0, 0xFFFFFF, 3);
                    break;
                }
                if (this.confirmMode == 3) {
                    this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 202 >> 1, 117, 202);
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(graphics, "\u60a8\u6ca1\u6709\u8db3\u591f\u7684\u4e50\u5143", ScreenSize.width >> 1, (ScreenSize.height >> 1) - 25, 0, 0xFFFFFF, 3);
                    break;
                }
                if (this.confirmMode != 4) break;
                this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 202 >> 1, 117, 202);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                GameUtil.drawOutlinedString(graphics, "\u7533\u8bf7\u6210\u529f,\u8bf7\u5c0f\u9000\u540e\u518d\u767b\u9646", ScreenSize.width >> 1, (ScreenSize.height >> 1) - 25, 0, 0xFFFFFF, 3);
                break;
            }
            case 5: {
                this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - 220 >> 1, 50, 220, 160);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(0xFFFFFF);
                GameUtil.drawAlignedString(graphics, "\u57ce\u5e02\u76ae\u80a4", ScreenSize.width >> 1, 27, 3);
                GameUtil.drawOutlinedString(graphics, "\u8d2d\u4e70\u9700\u8981\u6d88\u8017\u4e50\u5143,", ScreenSize.width >> 1, (ScreenSize.height >> 1) - 60, 0, 0xFFFFFF, 3);
                GameUtil.drawOutlinedString(graphics, "\u4e50\u5143\u53ea\u80fd\u901a\u8fc7\u5145\u503c\u83b7\u5f97", ScreenSize.width >> 1, (ScreenSize.height >> 1) - 30, 0, 0xFFFFFF, 3);
                GameUtil.drawOutlinedString(graphics, "\u8bf7\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f", ScreenSize.width >> 1, ScreenSize.height >> 1, 0, 0xFFFFFF, 3);
                break;
            }
        }
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // Counted per paint, so the blink rate follows the repaint rate, not wall time.
        ++this.frameCounter;
        this.dialogState.paintPage(graphics, 20, 228, 7549962, 0);
    }

    /**
     * Prepares the spy dialog in state 0, which shows the target details and waits for a key.
     */
    private void initSpyDialog() {
        this.bgImage = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        super.showDialog(false, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", true, false);
        this.dialogState = new TextPager();
        this.dialogState.setSize(200, 50);
        this.dialogState.layout("\u4fa6\u5bdf\u9700\u8981\u6d3e\u51fa\u6e38\u4fa0");
        this.spyState = 0;
    }

    /**
     * In state 0 one key dispatches the spy and moves to state 2, and the other leaves. In state 2
     * only the leave key is handled.
     */
    private void updateSpyDialog() {
        switch (this.spyState) {
            case 2: {
                if (GameCanvas.instance.isKeyHeld(458784)) {
                    // Already centred on the target, so mode 11 is entered without a map request.
                    // Otherwise the view moves to the target and a GC-MAP request is sent.
                    if (this.cityX == this.targetX && this.cityY == this.targetY) {
                        this.setMode((byte)11);
                        break;
                    }
                    this.cityX = this.targetX;
                    this.cityY = this.targetY;
                    this.screenState = 3;
                    this.setMode((byte)22);
                    GameCanvas.instance.onMessage(1007, new StringBuffer().append("GC-MAP ").append(this.cityX).append(",").append(this.cityY).toString());
                    break;
                }
                break;
            }
            case 0: {
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    // Start time is in whole seconds, the same clock that updateProduction
                    // compares against.
                    super.messageBox.startMarch(System.currentTimeMillis() / 1000L, 60, packKey(this.targetX, this.targetY, super.cityData.region), packKey(this.cityX, this.cityY, this.cities[this.playerSlot].region));
                    this.spyState = 2;
                    this.dialogState.layout("\u6e38\u4fa0\u5df2\u7ecf\u6d3e\u51fa,\u9884\u8ba11\u5206\u949f\u540e\u5230\u8fbe");
                    break;
                }
                if (!GameCanvas.instance.isKeyHeld(262144)) break;
                if (this.cityX == this.targetX && this.cityY == this.targetY) {
                    this.setMode((byte)11);
                    break;
                }
                this.cityX = this.targetX;
                this.cityY = this.targetY;
                this.screenState = 3;
                this.setMode((byte)22);
                GameCanvas.instance.onMessage(1007, new StringBuffer().append("GC-MAP ").append(this.cityX).append(",").append(this.cityY).toString());
                break;
            }
        }
    }

    private void paintSpyPanel(Graphics graphics) {
        this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(graphics, 0);
        graphics.setColor(0xFFFFFF);
        switch (this.spyState) {
            case 2: {
                this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - 220 >> 1, 90, 220, 80);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.drawString("\u6307\u4ee4\u5df2\u7ecf\u6267\u884c", ScreenSize.width >> 1, 120, 17);
                this.dialogState.paintPage(graphics, 20, 228, 7549962, 0);
                break;
            }
            case 0: {
                this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - 220 >> 1, 80, 220, 120);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each line is centred on the x
                // given.
                graphics.drawString(new StringBuffer().append("\u76ee\u6807\u57ce\u5e02\uff1a").append(this.cities[this.playerSlot].nameText).toString(), ScreenSize.width >> 1, 100, 17);
                graphics.drawString(new StringBuffer().append("\u57ce\u5e02\u5750\u6807\uff1a").append(this.cityX).append(",").append(this.cityY).append(",").append(this.cities[this.playerSlot].region).toString(), ScreenSize.width >> 1, 130, 17);
                graphics.drawString(new StringBuffer().append("\u9886\u4e3b\u540d\u5b57\uff1a").append(this.cities[this.playerSlot].owner).toString(), ScreenSize.width >> 1, 160, 17);
                this.dialogState.paintPage(graphics, 20, 228, 7549962, 0);
            }
        }
    }

    /**
     * Prepares the letter dialog in state 0.
     */
    private void initSendDialog() {
        this.bgImage = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        super.showDialog(false, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", true, false);
        this.dialogState = new TextPager();
        this.dialogState.setSize(200, 50);
        this.dialogState.setDrawFlags(2);
        this.dialogState.layout("\u8981\u9001\u4fe1\u7ed9\u5bf9\u65b9\u5417\uff1f");
        this.pendingRequest = 0;
    }

    private void updateSendDialog() {
        switch (this.pendingRequest) {
            case 1: {
                if (GameCanvas.instance.isKeyHeld(458784)) {
                    if (this.cityX == this.targetX && this.cityY == this.targetY) {
                        this.setMode((byte)11);
                        break;
                    }
                    this.cityX = this.targetX;
                    this.cityY = this.targetY;
                    this.screenState = 3;
                    this.setMode((byte)22);
                    GameCanvas.instance.onMessage(1007, new StringBuffer().append("GC-MAP ").append(this.cityX).append(",").append(this.cityY).toString());
                    break;
                }
                break;
            }
            case 0: {
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    this.onTitleShown();
                    break;
                }
                if (!GameCanvas.instance.isKeyHeld(262144)) break;
                if (this.cityX == this.targetX && this.cityY == this.targetY) {
                    this.setMode((byte)11);
                    break;
                }
                this.cityX = this.targetX;
                this.cityY = this.targetY;
                this.screenState = 3;
                this.setMode((byte)22);
                GameCanvas.instance.onMessage(1007, new StringBuffer().append("GC-MAP ").append(this.cityX).append(",").append(this.cityY).toString());
                break;
            }
        }
        // Keys are cleared after every update, whether or not a branch acted on them.
        GameCanvas.instance.clearKeys();
    }

    private void paintSendPanel(Graphics graphics) {
        this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(graphics, 0);
        switch (this.pendingRequest) {
            case 1: {
                this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - 180 >> 1, 80, 180, 120);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("\u4fe1\u4ef6\u5df2\u7ecf\u9001\u51fa", ScreenSize.width >> 1, 130, 17);
                this.dialogState.paintPage(graphics, 20, 228, 7549962, 0);
                break;
            }
            case 0: {
                this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - 180 >> 1, 80, 180, 120);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(new StringBuffer().append("\u76ee\u6807\u57ce\u5e02\uff1a").append(this.cities[this.playerSlot].nameText).toString(), ScreenSize.width >> 1, 100, 17);
                graphics.drawString(new StringBuffer().append("\u57ce\u5e02\u5750\u6807\uff1a").append(this.cityX).append(",").append(this.cityY).append(",").append(this.cities[this.playerSlot].region).toString(), ScreenSize.width >> 1, 130, 17);
                graphics.drawString(new StringBuffer().append("\u9886\u4e3b\u540d\u5b57\uff1a").append(this.cities[this.playerSlot].owner).toString(), ScreenSize.width >> 1, 160, 17);
                this.dialogState.paintPage(graphics, 20, 228, 7549962, 0);
            }
        }
    }

    /**
     * Once per second, advances timed production, resource gain, recruiting and upgrades for the
     * user's cities, then reports finished spy missions.
     */
    private void updateProduction() {
        long l;
        long l2;
        // Nothing advances while screenMode is 24; lastTickMillis is left unchanged, so the next
        // tick counts the whole gap.
        if (this.screenMode == 24) {
            return;
        }
        // Despite its name, lastTickMillis holds epoch seconds. Calls within the same second
        // return here.
        if (Math.abs((l = System.currentTimeMillis() / 1000L) - this.lastTickMillis) < 1L) {
            return;
        }
        // more than ten minutes since the last tick: reset to the first screen
        if (this.lastTickMillis > 0L && Math.abs(l - this.lastTickMillis) > 600L) {
            GameCanvas.instance.switchScreen(0);
            this.musicPlayer.stop();
        }
        if (this.cities != null) {
            long l3;
            int n2;
            int n3;
            // Only cities owned by the current user advance; null slots are skipped.
            for (int i = 0; i < this.cities.length; ++i) {
                if (this.cities[i] == null || !this.cities[i].owner.equals(GameCanvas.instance.getUserName())) continue;
                if (this.cities[i].timestamps != null) {
                    for (n3 = 0; n3 < this.cities[i].timestamps.length; ++n3) {
                        if (this.cities[i].timestamps[n3] <= 0L) continue;
                        // Elapsed time is capped at timestamps[n3] + timeLimit, so output stops at
                        // the limit even after a long gap.
                        long l4 = l > this.cities[i].timestamps[n3] + this.calculator.timeLimit ? this.cities[i].timestamps[n3] + this.calculator.timeLimit : l;
                        l3 = 1L * this.cities[i].speedArr[n3] * this.calculator.costs[n3] * this.cities[i].defenseBonus[n3];
                        // Rate per hour is speed * cost * bonus / 10000. healthArr holds what was
                        // already credited, so l5 is only the new part. Example: 2 * 100 * 50 =
                        // 10000 over 3600 s gives 1, minus 0 already credited, so 1.
                        long l5 = (l4 - this.cities[i].timestamps[n3]) * l3 / 100L / 100L / 3600L - (long)this.cities[i].healthArr[n3];
                        int[] nArray = this.cities[i].healthArr;
                        int n4 = n3;
                        nArray[n4] = (int)((long)nArray[n4] + l5);
                        nArray = this.cities[i].attackBonus;
                        n4 = n3;
                        // healthArr and attackBonus get the same delta. healthArr is the running
                        // total since the start and attackBonus is the visible amount.
                        nArray[n4] = (int)((long)nArray[n4] + l5);
                        // attackBonus is capped at computeValue(3, level, 0, 0).
                        if ((long)this.cities[i].attackBonus[n3] > (long)this.calculator.computeValue(3, this.cities[i].level, 0, 0)) {
                            this.cities[i].attackBonus[n3] = (int)this.calculator.computeValue(3, this.cities[i].level, 0, 0);
                        }
                        // The slot ends when the time limit is reached or the cap is hit. Ending
                        // clears the slot and moves defenseBonus into baseDefense[0].
                        if (l4 != this.cities[i].timestamps[n3] + this.calculator.timeLimit && (long)this.cities[i].attackBonus[n3] != this.calculator.computeValue(3, this.cities[i].level, 0, 0)) continue;
                        this.cities[i].timestamps[n3] = 0L;
                        this.cities[i].healthArr[n3] = 0;
                        this.cities[i].baseDefense[0] = this.cities[i].baseDefense[0] + this.cities[i].defenseBonus[n3];
                        this.cities[i].defenseBonus[n3] = 0;
                        // The finished message shows only for the selected city on screen 12 while
                        // buttonState is 1.
                        if (i != this.playerIndex || this.screenMode != 12 || this.buttonState != 1) continue;
                        this.buttonState = 2;
                        this.dialogState.layout(new StringBuffer().append(this.getItemName(n3)).append("\u5df2\u7ecf\u751f\u4ea7\u5b8c\u6bd5").toString());
                        super.showDialog(false, true, false, null, "\u786e\u5b9a", "\u8fd4\u56de", false, false);
                    }
                }
                if (this.cities[i].longCosts != null) {
                    for (n3 = 0; n3 < this.cities[i].longCosts.length; ++n3) {
                        if (this.cities[i].longCosts[n3] <= 0L) continue;
                        n2 = this.cities[i].counts[n3] * this.calculator.grid[n3][0];
                        // Rate is counts * grid[n3][0] / 100 per hour. levelArr holds what was
                        // already credited, so l6 is the new part only.
                        long l6 = (long)((l - this.cities[i].longCosts[n3]) * (long)n2 / 100L / 3600L) - (long)this.cities[i].levelArr[n3];
                        // Gain stops exactly at costArr: the delta is cut to the remainder and the
                        // slot is cleared.
                        if ((long)this.cities[i].levelArr[n3] + l6 >= (long)this.cities[i].costArr[n3]) {
                            l6 = (long)this.cities[i].costArr[n3] - (long)this.cities[i].levelArr[n3];
                            this.cities[i].longCosts[n3] = 0L;
                            if (i == this.playerIndex && this.screenMode == 12 && this.buttonState == 1) {
                                this.buttonState = 2;
                                // These items follow the first four in getItemName's numbering.
                                this.dialogState.layout(new StringBuffer().append(this.getItemName(n3 + 4)).append("\u5df2\u7ecf\u751f\u4ea7\u5b8c\u6bd5").toString());
                            }
                        }
                        int[] nArray = this.cities[i].levelArr;
                        int n5 = n3;
                        nArray[n5] = (int)((long)nArray[n5] + l6);
                        nArray = this.cities[i].rangeArr;
                        n5 = n3;
                        nArray[n5] = (int)((long)nArray[n5] + l6);
                    }
                }
                if (this.cities[i].timeLeft != null) {
                    for (n3 = 0; n3 < this.cities[i].timeLeft.length; ++n3) {
                        // Slots with no start time or no target are skipped.
                        if (this.cities[i].timeLeft[n3] <= 0L || this.cities[i].maxHp[n3] <= 0) continue;
                        l3 = this.calculator.secondGrid[n3][0] * this.cities[this.playerIndex].total * this.cities[this.playerIndex].buffer[n3] / 100;
                        long l6 = (int)(l - this.cities[i].timeLeft[n3]) * l3 / 3600L - this.cities[i].curHp[n3];
                        // When the target is reached, only the remainder is credited to
                        // baseDefense and curHp, timeLeft and maxHp are cleared.
                        if (this.cities[i].curHp[n3] + l6 >= this.cities[i].maxHp[n3]) {
                            long l7 = this.cities[i].maxHp[n3] - this.cities[i].curHp[n3];
                            int[] nArray = this.cities[i].baseDefense;
                            int n7 = n3;
                            nArray[n7] = (int)((long)nArray[n7] + l7);
                            this.cities[i].curHp[n3] = 0;
                            this.cities[i].timeLeft[n3] = 0L;
                            this.cities[i].maxHp[n3] = 0;
                            if (i != this.playerIndex || this.buttonState != 1) continue;
                            if (this.screenMode == 13) {
                                this.buttonState = 2;
                                this.dialogState.layout("\u4eba\u53e3\u5df2\u7ecf\u62db\u52df\u5b8c\u6bd5");
                                continue;
                            }
                            if (this.screenMode != 14) continue;
                            this.buttonState = 2;
                            // Trained items start at index 14 in getItemName's numbering.
                            this.dialogState.layout(new StringBuffer().append(this.getItemName(n3 + 14)).append("\u5df2\u7ecf\u8bad\u7ec3\u5b8c\u6bd5").toString());
                            continue;
                        }
                        int[] nArray = this.cities[i].baseDefense;
                        int n8 = n3;
                        nArray[n8] = (int)((long)nArray[n8] + l6);
                        nArray = this.cities[i].curHp;
                        n8 = n3;
                        nArray[n8] = (int)((long)nArray[n8] + l6);
                    }
                }
                // The upgrade completes once elapsed seconds reach computeValue(5, thresholds[1],
                // level, 0), and only while buildingBlocked is 0.
                if (this.cities[i].expireTime <= 0L || (l2 = (int)(l - this.cities[i].expireTime)) < (long)this.calculator.computeValue(5, this.calculator.thresholds[1], this.cities[i].level, 0) || this.buildingBlocked != 0) continue;
                this.cities[i].expireTime = 0L;
                ++this.cities[i].level;
                // Levels above 5 clear messageBox.limited and levels above 10 set taskState to -1,
                // so these run on every later upgrade too.
                if (this.cities[i].level > 5) {
                    this.messageBox.limited = false;
                }
                if (this.cities[i].level > 10) {
                    TaskManager.taskState = -1;
                }
                // The dialog moves on only when the selected city is on screen 17 at upgradeStep
                // 4.
                if (i != this.playerIndex || this.screenMode != 17 || this.upgradeStep != 4) continue;
                MenuDialog.setLabels("\u786e\u5b9a", "\u8fd4\u56de");
                this.upgradeStep = 5;
                this.dialogState.layout("\u57ce\u5e02\u5df2\u7ecf\u5347\u7ea7\u5b8c\u6bd5");
            }
            // spyTotal is capped at 999999999, the largest nine-digit value.
            this.messageBox.spyTotal = Math.min(999999999, this.messageBox.spyTotal);
            // report spy missions whose travel time has elapsed, one at a time
            for (n3 = 0; n3 < this.messageBox.spyRecords.length; ++n3) {
                // A record with [0] = 0 is empty. A mission is due when [0] + [1] is not after
                // now. Once spyActive is set, later due records wait for a following tick.
                if (this.messageBox.spyRecords[n3][0] == 0L || this.messageBox.spyRecords[n3][1] + this.messageBox.spyRecords[n3][0] > l || this.messageBox.spyActive != 0) continue;
                GameCanvas.instance.onMessage(1016, new StringBuffer().append("GC-CITYSPY ").append(this.messageBox.spyRecords[n3][2]).append(",").append(this.messageBox.spyRecords[n3][3]).toString());
                this.messageBox.spyActive = 1;
                this.messageBox.spyIndex = n3;
            }
        }
        // Stored even when cities is null, so the one-second gate and the ten-minute check use
        // this tick.
        this.lastTickMillis = l;
    }

}
