package com.garmelor;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Game screen; this part holds the march food and battle strategy dialog
 * and the special city purchase dialog.
 */
public final class BattleScreen extends BaseScreen implements CommandListener {

    private int menuScroll;
    private int cursorIndex;
    private int cursorCol;
    private int cursorIndex2;
    private int buttonImage;
    private int bgImage;
    private int barImageId;
    private int[] costArray;
    private int frameImage2;
    private int panelImage;
    private int arrowImage;
    private int arrow2ImageId;
    private int savedMapIndex;
    private int targetX;
    private int targetY;
    private int screenState;
    private Font font;
    private int actionIndex;
    private int buttonImage3;
    private int cursorImage;
    private boolean confirmPending2;
    private String[][] alertTexts;
    private String[] itemNames;
    private int[] cargoAmounts;
    private int[] cargoMaxAmounts;
    private boolean showBuyPanel;
    private int buttonSelected;
    private int buttonImageId2;
    private int cursorIndex3;
    private int firstRow;
    private long maxFoodCost;
    private long baseFoodCost;
    private long totalTime;
    private long foodInput;
    private long usableTime;
    private int battleMenuMode;
    private int repeatCount2;
    // Selected battle strategy, -1 for none
    private int pendingUnit;
    private int cityImageId;
    private int[] cityIconIds;
    private int iconSheet2Id;
    private int selectedFlag;
    private int page;
    private int cursorRow2;
    private int cursorCol2;
    private int confirmMode;
    private String battleMenuText;

    private void paintMenu2(final Graphics graphics) {
        this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenuFrame(graphics, 0, this.playerData);

        if (this.trainMode) {
            for (int i = 0; i < 3; i++) {
                // Train mode lists three fixed options, one 28 px row lower than the item list,
                // with values from option1..option3.
                if (i == this.cursorIndex3) {
                    // The button sheet holds two 28 px states: the top half is highlighted and the
                    // bottom half is normal.
                    this.imageCache.drawImage(graphics, 52, 91 + i * 28 + 28,
                            this.buttonImageId2, 0, 0, this.imageCache.getWidth2(this.buttonImageId2),
                            this.imageCache.getHeight2(this.buttonImageId2) / 2);
                } else {
                    this.imageCache.drawImage(graphics, 52, 91 + i * 28 + 28,
                            this.buttonImageId2, 0, 28, this.imageCache.getWidth2(this.buttonImageId2),
                            this.imageCache.getHeight2(this.buttonImageId2) / 2);
                }
                // Text is drawn with a full-screen clip rather than whatever clip the image draw
                // left.
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(0xffffff);
                GameUtil.drawAlignedString(graphics, this.menuLabels[i], 77, 91 + i * 28 + 28 + 14, 6);
                MenuDialog.drawLabeledText(graphics, 122, 91 + i * 28 + 28 + 6, 0, "",
                        "".concat(String.valueOf(i == 0 ? this.option1 : i == 1 ? this.option2 : this.option3)),
                        "", this.arrowImage);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                // Four rows are visible starting at firstRow, and the highlighted row is
                // cursorIndex3 minus firstRow. itemNames, cargoAmounts and cargoMaxAmounts need at
                // least firstRow+4 entries.
                if (i == this.cursorIndex3 - this.firstRow) {
                    this.imageCache.drawImage(graphics, 52, 91 + i * 28, this.buttonImageId2,
                            0, 0, this.imageCache.getWidth2(this.buttonImageId2),
                            this.imageCache.getHeight2(this.buttonImageId2) / 2);
                } else {
                    this.imageCache.drawImage(graphics, 52, 91 + i * 28, this.buttonImageId2,
                            0, 28, this.imageCache.getWidth2(this.buttonImageId2),
                            this.imageCache.getHeight2(this.buttonImageId2) / 2);
                }
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(0xffffff);
                GameUtil.drawAlignedString(graphics, this.itemNames[i + this.firstRow], 77, 91 + i * 28 + 14, 6);
                MenuDialog.drawLabeledText(graphics, 122, 91 + i * 28 + 6, 0, "",
                        "".concat(String.valueOf(this.cargoAmounts[i + this.firstRow])),
                        "", this.arrowImage);
                this.imageCache.drawImage(graphics, 122, 91 + i * 28 + 17, this.barImageId, 0, 4, 40, 4);
                // The bar fill is 40 px times amount over max, so 30 of 120 gives 10 px. Rows with
                // max 0 show only the empty track.
                if (this.cargoMaxAmounts[i + this.firstRow] > 0) {
                    this.imageCache.drawImage(graphics, 122, 91 + i * 28 + 17,
                            this.barImageId, 0, 0,
                            40 * this.cargoAmounts[i + this.firstRow] / this.cargoMaxAmounts[i + this.firstRow], 4);
                }
            }
        }

        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // The message box is hidden in train mode.
        if (!this.trainMode) {
            this.messageBox.paintPage(graphics, 20, 230, 7549962, 0);
        }
        // buttonSelected 0 highlights the lower button labelled 确定; 1 highlights the upper one
        // labelled 自动最大.
        if (this.showBuyPanel) {
            this.imageCache.drawImage(graphics, -8, 265, this.buttonImage, 0,
                    this.buttonSelected == 0 ? 0 : 28, 88, 28);
            this.imageCache.drawImage(graphics, -8, 235, this.buttonImage, 0,
                    this.buttonSelected == 1 ? 0 : 28, 88, 28);
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            MenuDialog.drawText(graphics, "自动最大", 36, 249, 3);
            MenuDialog.drawText(graphics, "确定", 36, 279, 3);
        }
    }

    private void enterMarch() {
        GameCanvas.instance.sendRequest(1202, "GC-ACCRATE ");
        this.bgImage = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        this.arrow2ImageId = this.imageCache.addOrLoadImage("/UI/arrow2.png", -1, false);
        this.barImageId = this.imageCache.addOrLoadImage("/UI/xinxi_03.png", -1, false);
        this.showDialog(false, true, false, null, "确定", "返回", true, false);
        this.messageBox = new TextPager();
        this.messageBox.setSize(200, 50);
        this.messageBox.layout("请输入携带军粮数!");
        // This is Manhattan distance plus one, so the same cell still counts 1. From (3,4) to
        // (5,1) it is 2+3+1 = 6.
        final int distance = Math.abs(this.targetX - this.cursorX)
                + Math.abs(this.targetY - this.cursorY) + 1;
        // March food cost example: owner rate 2, rates[2] 5 and distance 6 give 60.
        this.baseFoodCost = this.playerData.owner.rate * this.calculator.rates[2] * distance;
        // Action 6 times the route with rates[1], any other action with rates[0].
        if (this.actionIndex == 6) {
            this.totalTime = RouteCalc.travelTime(distance) * this.calculator.rates[1];
        } else {
            this.totalTime = RouteCalc.travelTime(distance) * this.calculator.rates[0];
        }
        // Food left after the march cost is the most that can be carried: 1000 in resources[3]
        // minus 60 gives 940. If it is zero or negative, foodInput stays at 0.
        this.maxFoodCost = this.playerData.resources[3] - this.baseFoodCost;
        this.foodInput = 0L;
        this.usableTime = 0L;
        this.battleMenuMode = 0;
        this.repeatCount2 = 1;
    }

    private void updateMarch() {
        boolean showZhanjiMenu = false;
        switch (this.battleMenuMode) {
            case 0: // Food input: adjust amount
                if (GameCanvas.instance.isKeyPressed(4148)) {
                    // The amount cannot change when stored food does not exceed the march cost.
                    if (this.maxFoodCost > 0L) {
                        // The step grows with repeatCount2, which counts presses in a row and goes
                        // back to 1 on any frame without one of the handled keys, so holding a key
                        // speeds up the change.
                        final int food = GameUtil.levelCost(this.repeatCount2);
                        this.foodInput -= food;
                        // foodInput always stays within 0..maxFoodCost.
                        if (this.foodInput < 0L) {
                            this.foodInput = 0L;
                        }
                        // Stationed time scales with food. 500 food with owner rate 2 and rates[3]
                        // 50 gives 500*3600/100 = 18000, shown through formatDurationCn.
                        this.usableTime = this.foodInput * 3600L
                                / (this.playerData.owner.rate * this.calculator.rates[3]);
                        this.repeatCount2++;
                    }
                } else if (GameCanvas.instance.isKeyPressed(8246)) {
                    if (this.maxFoodCost > 0L) {
                        final int food = GameUtil.levelCost(this.repeatCount2);
                        this.foodInput += food;
                        if (this.foodInput > this.maxFoodCost) {
                            this.foodInput = this.maxFoodCost;
                        }
                        this.usableTime = this.foodInput * 3600L
                                / (this.playerData.owner.rate * this.calculator.rates[3]);
                        this.repeatCount2++;
                    }
                } else if (GameCanvas.instance.isKeyPressed(131104)) {
                    this.battleMenuMode = 1;
                    this.confirmPending2 = false;
                    GameCanvas.instance.clearKeys();
                    this.pendingUnit = -1;
                    showZhanjiMenu = true;
                } else if (GameCanvas.instance.isKeyPressed(262144)) {
                    // Back restores the map selection saved before the dialog. If the cursor is
                    // still on the target, a unit with a garrison opens mode 11 and any other unit
                    // opens mode 22. Otherwise the cursor returns to the target and that cell's
                    // map data is requested.
                    this.selectedUnit = this.savedMapIndex;
                    if (this.cursorX == this.targetX && this.cursorY == this.targetY) {
                        if (this.units[this.selectedUnit].garrison != null) {
                            this.setMode((byte) 11);
                            this.screenState = 0;
                        } else {
                            this.setMode((byte) 22);
                            this.screenState = 0;
                        }
                    } else {
                        this.cursorX = this.targetX;
                        this.cursorY = this.targetY;
                        this.screenState = 3;
                        this.setMode((byte) 22);
                        GameCanvas.instance.sendRequest(1007, "GC-MAP ".concat(String.valueOf(this.cursorX).concat(",")
                                .concat(String.valueOf(this.cursorY))));
                    }
                    this.actionIndex = 0;
                } else {
                    this.repeatCount2 = 1;
                }
                // Only the strategy key falls through into case 1 in the same frame; every other
                // path of the food step ends here.
                if (!showZhanjiMenu) {
                    return;
                }
            // FALL-THROUGH to case 1 (battle strategy selection)

            case 1: // Battle strategy selection
                // Arrow and back keys are read only when not busy, the action is not 6 and the
                // strategy key is not down; otherwise the confirm branch below runs. With action 6
                // the fall-through frame lands there with pendingUnit -1 and confirmPending2
                // false, so the march is sent at once with no strategy and nothing charged.
                if (!this.busy && this.actionIndex != 6 && !GameCanvas.instance.isKeyPressed(131104)) {
                    if (GameCanvas.instance.isKeyPressed(4148)) {
                        // pendingUnit cycles through -1..length-1 with wrap. With three
                        // strategies, left from -1 gives 2 and right from 2 gives -1.
                        this.pendingUnit--;
                        if (this.pendingUnit < -1) {
                            this.pendingUnit = this.calculator.strategyCosts.length - 1;
                        }
                        // The low-balance prompt is shown only for a real strategy; -1 costs
                        // nothing.
                        if (this.pendingUnit > -1
                                && GameCanvas.instance.getAccount().getBalance() < this.calculator.strategyCosts[this.pendingUnit]) {
                            this.messageBox.layout("/r乐元不足，是否充值?");
                        } else {
                            this.messageBox.layout("");
                        }
                    } else if (GameCanvas.instance.isKeyPressed(8246)) {
                        if (this.pendingUnit < this.calculator.strategyCosts.length - 1) {
                            this.pendingUnit++;
                        } else {
                            this.pendingUnit = -1;
                        }
                        if (this.pendingUnit > -1
                                && GameCanvas.instance.getAccount().getBalance() < this.calculator.strategyCosts[this.pendingUnit]) {
                            this.messageBox.layout("/r乐元不足，是否充值?");
                        } else {
                            this.messageBox.layout("");
                        }
                    } else if (GameCanvas.instance.isKeyPressed(262144)) {
                        // Back during a pending purchase cancels the confirm and clears the
                        // strategy; a second back returns to food input.
                        if (this.confirmPending2) {
                            this.confirmPending2 = false;
                            this.pendingUnit = -1;
                        } else {
                            this.battleMenuMode = 0;
                        }
                    } else {
                        this.repeatCount2 = 1;
                    }
                } else {
                    if (this.pendingUnit > -1
                            && GameCanvas.instance.getAccount().getBalance() < this.calculator.strategyCosts[this.pendingUnit]) {
                        GameCanvas.instance.changeState(2);
                    }
                    // Buying takes two confirms: the first with a strategy chosen only sets
                    // confirmPending2 and asks again, and the second charges and sends. With no
                    // strategy (-1) a single confirm sends.
                    if (this.pendingUnit > -1 && !this.confirmPending2) {
                        this.confirmPending2 = true;
                        this.messageBox.layout("/r请再次确认是否要购买");
                    } else {
                        // The balance is reduced locally before the request is sent.
                        if (this.pendingUnit > -1) {
                            GameCanvas.instance.getAccount().addBalance(-this.calculator.strategyCosts[this.pendingUnit]);
                        }
                        // Mode 3 paints the server wait text, and updateMarch has no case for it,
                        // so keys do nothing meanwhile.
                        this.battleMenuMode = 3;
                        this.messageBox.layout("");
                        // The fifth field is 2 for action 6 and 1 otherwise, the same split
                        // enterMarch uses to pick the time rate.
                        final int left = (this.actionIndex == 6) ? 2 : 1;
                        String msg = " ";
                        if (this.pendingUnit > -1) {
                            msg = this.calculator.strategyCodes[this.pendingUnit];
                        }
                        // Fields in order: packed target with areaId, packed origin with the
                        // unit's slot, 0, total food (march cost plus carried food), the left
                        // value, usableTime, the owner's lookup of playerCode, 0, and the strategy
                        // code, or a single space when none.
                        GameCanvas.instance.sendRequest(1038, "GC-LURK "
                                .concat(String.valueOf(packKey(this.targetX, this.targetY,
                                        this.playerData.areaId)))
                                .concat(",")
                                .concat(String.valueOf(packKey(this.cursorX, this.cursorY,
                                        this.units[this.selectedUnit].slot)))
                                .concat(",0,")
                                .concat(String.valueOf(this.baseFoodCost + this.foodInput))
                                .concat(",").concat(String.valueOf(left)).concat(",")
                                .concat(String.valueOf(this.usableTime)).concat(",")
                                .concat(String.valueOf(this.playerData.owner.lookup(this.playerCode)))
                                .concat(",0,").concat(msg));
                        GameCanvas.instance.clearKeys();
                        this.actionIndex = 0;
                        this.screenState = 0;
                    }
                    GameCanvas.instance.clearKeys();
                }
                break;

            case 2: // March sent, arrival time shown
                if (GameCanvas.instance.isKeyPressed(458784)) {
                    // The march's unit is marked shielded before selectedUnit is switched back to
                    // the saved index, so these two lines must stay in this order.
                    this.units[this.selectedUnit].shielded = true;
                    this.selectedUnit = this.savedMapIndex;
                    if (this.cursorX == this.targetX && this.cursorY == this.targetY) {
                        this.screenState = 0;
                        this.setMode((byte) 11);
                        // Back on the target cell, costs are recomputed and committed for the
                        // restored selection.
                        this.costArray = this.computeCosts();
                        this.commitCosts();
                    } else {
                        this.cursorX = this.targetX;
                        this.cursorY = this.targetY;
                        this.screenState = 3;
                        this.setMode((byte) 22);
                        GameCanvas.instance.sendRequest(1007, "GC-MAP ".concat(String.valueOf(this.cursorX).concat(",")
                                .concat(String.valueOf(this.cursorY))));
                    }
                    this.actionIndex = 0;
                }
                break;

            case 4: // Server result message
                // In the result message this key goes back to food input; back leaves as it does
                // from food input. Keys are cleared on every frame here.
                if (GameCanvas.instance.isKeyPressed(196640)) {
                    this.battleMenuMode = 0;
                    GameCanvas.instance.clearKeys();
                    return;
                }
                if (GameCanvas.instance.isKeyPressed(262144)) {
                    this.selectedUnit = this.savedMapIndex;
                    if (this.cursorX == this.targetX && this.cursorY == this.targetY) {
                        this.screenState = 0;
                        this.setMode((byte) 11);
                    } else {
                        this.cursorX = this.targetX;
                        this.cursorY = this.targetY;
                        this.screenState = 3;
                        this.setMode((byte) 22);
                        GameCanvas.instance.sendRequest(1007, "GC-MAP ".concat(String.valueOf(this.cursorX).concat(",")
                                .concat(String.valueOf(this.cursorY))));
                    }
                    this.actionIndex = 0;
                }
                GameCanvas.instance.clearKeys();
                break;
        }
    }

    private void paintMarchInfo(final Graphics graphics) {
        this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenuFrame(graphics, 0, this.playerData);
        this.imageCache.drawDigits(graphics, this.panelImage, (ScreenSize.width - 220) >> 1, 60, 220, 160);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        this.messageBox.paintPage(graphics, 20, 228, 7549962, 0);
        graphics.setColor(0xffffff);
        switch (this.battleMenuMode) {
            case 0: // Food/time info display
                GameUtil.drawAlignedString(graphics, "行军军粮消耗: ".concat(String.valueOf(this.baseFoodCost)), 40, 90, 6);
                // The check is in integer tenths. Factors {3,2} give 15 > 10, so a time of 600
                // shows as 600*2/3 = 400 with the red mark. Factors {21,20} give 10, so a speed-up
                // under 10% shows the plain time.
                if ((this.calculator.speedFactors[3][0] * 10) / this.calculator.speedFactors[3][1] > 10) {
                    final String s3 = "行军总时间: "
                            .concat(GameUtil.formatDurationCn((this.totalTime * this.calculator.speedFactors[3][1]) / this.calculator.speedFactors[3][0]));
                    GameUtil.drawAlignedString(graphics, s3, 40, 120, 6);
                    graphics.setColor(0xff0000);
                    GameUtil.drawAlignedString(graphics, "(已加速)", 40 + graphics.getFont().stringWidth(s3), 120, 6);
                    graphics.setColor(0xffffff);
                } else {
                    GameUtil.drawAlignedString(graphics, "行军总时间: ".concat(GameUtil.formatDurationCn(this.totalTime)), 40, 120, 6);
                }
                GameUtil.drawAlignedString(graphics, "驻扎军粮消耗: ", 40, 150, 6);
                GameUtil.drawAlignedString(graphics, "可驻扎时间: ".concat(GameUtil.formatDurationCn(this.usableTime)), 40, 180, 6);
                // The amount widget sits 10 px right of the label width measured with this.font.
                final int x = 40 + this.font.stringWidth("驻扎军粮消耗:") + 10;
                MenuDialog.drawLabeledText(graphics, x, 140, 0, "", "".concat(String.valueOf(this.foodInput)), "", this.arrow2ImageId);
                // Source offset 4 of the bar image is the empty track and offset 0 is the fill.
                this.imageCache.drawImage(graphics, x, 158, this.barImageId, 0, 4, 40, 4);
                // The fill is 40 px scaled by carried over maximum, so 350 of 700 gives 20 px. It
                // is skipped when the maximum is not positive, which avoids dividing by zero.
                if (this.maxFoodCost > 0L) {
                    this.imageCache.drawImage(graphics, x, 158, this.barImageId, 0, 0, (int) (40L * this.foodInput / this.maxFoodCost), 4);
                }
                break;

            case 1: // Battle strategy selection display
                GameUtil.drawAlignedString(graphics, "使用战计", ScreenSize.width / 2, 94, 3);
                this.imageCache.drawImage(graphics, 75, 110, this.arrow2ImageId, 0, 0, 5, 8);
                this.imageCache.drawImage(graphics, 161, 110, this.arrow2ImageId, 5, 0, 5, 8);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                GameUtil.drawAlignedString(graphics,
                        this.pendingUnit > -1 ? this.calculator.strategyNames[this.pendingUnit] : "无",
                        ScreenSize.width / 2, 114, 3);
                if (this.pendingUnit > -1) {
                    if (GameCanvas.instance.getAccount().getBalance() < this.calculator.strategyCosts[this.pendingUnit]) {
                        graphics.setColor(0xff0000);
                    }
                    GameUtil.drawAlignedString(graphics,
                            "花费 ".concat(String.valueOf(this.calculator.strategyCosts[this.pendingUnit]))
                                    .concat(" 乐元"),
                            ScreenSize.width / 2, 134, 3);
                    graphics.setColor(0xff0000);
                    // Alert lines are drawn in red, 20 px apart, whatever colour the cost used.
                    // alertTexts needs a row for every strategy index.
                    for (int j = 0; j < this.alertTexts[this.pendingUnit].length; j++) {
                        GameUtil.drawAlignedString(graphics,
                                this.alertTexts[this.pendingUnit][j],
                                ScreenSize.width / 2,
                                154 + j * 20, 3);
                    }
                }
                break;

            case 2: // March time display
                // Arrival time always applies the [1]/[0] scaling, with no threshold check.
                GameUtil.drawAlignedString(graphics,
                        GameUtil.formatDuration((this.totalTime * this.calculator.speedFactors[3][1]) / this.calculator.speedFactors[3][0])
                                .concat("时后到达目的地！"),
                        ScreenSize.width >> 1, 140, 3);
                break;

            case 4: // Server result message
                GameUtil.drawAlignedString(graphics, this.battleMenuText, 40, 140, 6);
                break;

            case 3: // Server communication
                GameUtil.drawAlignedString(graphics, "正在和服务器通讯请稍候", 40, 140, 6);
                break;
        }
    }

    private void enterSpecialCity() {
        this.bgImage = this.imageCache.addOrLoadImage("/ditu_01.png", -1, false);
        this.frameImage2 = this.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        this.buttonImage3 = this.imageCache.addOrLoadImage("/UI/messageUi.png", -1, false);
        this.cityImageId = this.imageCache.addOrLoadImage("/city/ac_1.png", -1, false);
        this.iconSheet2Id = this.imageCache.addOrLoadImage("/tsfuhao.png", -1, false);
        // There are five icons, indexed by selectedFlag 0..4.
        this.cityIconIds = new int[5];
        this.cityIconIds[0] = this.imageCache.addOrLoadImage("/city/ahc_20.png", -1, false);
        this.cityIconIds[1] = this.imageCache.addOrLoadImage("/city/fxc_20.png", -1, false);
        this.cityIconIds[2] = this.imageCache.addOrLoadImage("/city/nwc_20.png", -1, false);
        this.cityIconIds[3] = this.imageCache.addOrLoadImage("/city/jbc_20.png", -1, false);
        this.cityIconIds[4] = this.imageCache.addOrLoadImage("/city/lhc_20.png", -1, false);
        this.cursorImage = this.imageCache.addOrLoadImage("/UI/guangbiao_01.png", -1, false);
        this.showDialog(false, false, false, null, "确定", "跳过", true, false);
        this.messageBox = new TextPager();
        this.messageBox.setSize(200, 50);
        // specialPrices[0] is the city price and specialPrices[1] the symbol price.
        this.messageBox.layout("购买特殊城需要乐元".concat(String.valueOf(this.calculator.specialPrices[0])));
        this.selectedFlag = 0;
        this.page = 0;
        this.confirmMode = 0;
        this.cursorRow2 = 0;
        this.cursorCol2 = 0;
        this.arrowImage = this.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
    }

    private void updateSpecialCity() {
        switch (this.confirmMode) {
            case 0: // Special city selection
                if (GameCanvas.instance.isKeyPressed(16388)) {
                    // selectedFlag runs 0..4 over the five city icons, two visible at a time from
                    // page. Stepping outside that window moves page by one: from page 0, going
                    // from 1 to 2 sets page 1, and going back to 0 from page 1 resets it.
                    if (this.selectedFlag > 0) {
                        this.selectedFlag--;
                        if (this.page > this.selectedFlag) {
                            this.page--;
                        }
                    }
                } else if (GameCanvas.instance.isKeyPressed(33024)) {
                    if (this.selectedFlag < 4) {
                        this.selectedFlag++;
                        if (this.selectedFlag == this.page + 2) {
                            this.page++;
                        }
                    }
                } else if (GameCanvas.instance.isKeyPressed(196640)) {
                    // Confirm keeps the chosen city and moves on to the symbol grid, showing both
                    // prices.
                    this.confirmMode = 1;
                    this.messageBox.layout("购买特殊城需要乐元".concat(
                            String.valueOf(this.calculator.specialPrices[0])
                                    .concat("/n购买特殊符号需要乐元")
                                    .concat(String.valueOf(this.calculator.specialPrices[1]))));
                } else if (GameCanvas.instance.isKeyPressed(262144)) {
                    // Back skips the city; selectedFlag -1 means a symbol only.
                    this.confirmMode = 1;
                    this.selectedFlag = -1;
                    this.messageBox.layout("购买特殊符号需要乐元".concat(String.valueOf(this.calculator.specialPrices[1])));
                }
                break;

            case 1: // Symbol grid selection
                if (GameCanvas.instance.isKeyPressed(16388)) {
                    // The symbol grid is 4 rows by 5 columns and wraps on every edge.
                    this.cursorRow2--;
                    if (this.cursorRow2 < 0) {
                        this.cursorRow2 = 3;
                    }
                } else if (GameCanvas.instance.isKeyPressed(33024)) {
                    this.cursorRow2++;
                    if (this.cursorRow2 > 3) {
                        this.cursorRow2 = 0;
                    }
                } else if (GameCanvas.instance.isKeyPressed(4112)) {
                    this.cursorCol2--;
                    if (this.cursorCol2 < 0) {
                        this.cursorCol2 = 4;
                    }
                } else if (GameCanvas.instance.isKeyPressed(8256)) {
                    this.cursorCol2++;
                    if (this.cursorCol2 > 4) {
                        this.cursorCol2 = 0;
                    }
                } else if (GameCanvas.instance.isKeyPressed(196640)) {
                    this.confirmMode = 5;
                    this.showDialog(false, false, false, null, "确定", "返回", true, false);
                    // The price is the symbol price plus the city price when a city is chosen. A
                    // short balance only changes the prompt here; the balance is checked again on
                    // purchase.
                    int cost = 0;
                    if (this.selectedFlag >= 0) {
                        cost += this.calculator.specialPrices[0];
                    }
                    cost += this.calculator.specialPrices[1];
                    if (cost > GameCanvas.instance.getAccount().getBalance()) {
                        this.messageBox.layout("/r乐元不足,是否充值?");
                    }
                } else if (GameCanvas.instance.isKeyPressed(262144)) {
                    // Back with a city chosen buys the city alone, marked by cursorRow2 -1. With
                    // no city either, the screen closes to mode 11.
                    if (this.selectedFlag >= 0) {
                        this.confirmMode = 5;
                        this.showDialog(false, false, false, null, "确定", "返回", true, false);
                        this.cursorRow2 = -1;
                        if (this.calculator.specialPrices[0] > GameCanvas.instance.getAccount().getBalance()) {
                            this.messageBox.layout("/r乐元不足,是否充值?");
                        }
                    } else {
                        this.setMode((byte) 11);
                    }
                }
                break;

            case 3:
            case 4: // Result confirmation
                if (GameCanvas.instance.isKeyPressed(458784)) {
                    this.setMode((byte) 11);
                }
                break;

            case 5: // Purchase confirmation
                if (GameCanvas.instance.isKeyPressed(458784)) {
                    // cursorRow2 below 0 means city only, sent with symbol 0.
                    if (this.cursorRow2 < 0) {
                        if (GameCanvas.instance.getAccount().getBalance() < this.calculator.specialPrices[0]) {
                            GameCanvas.instance.changeState(2);
                            return;
                        }
                        GameCanvas.instance.getAccount().addBalance(-this.calculator.specialPrices[0]);
                        // selectedFlag+1 sends cities as 1..5 and no city as 0.
                        GameCanvas.instance.sendRequest(1044, "GC-SFLAG "
                                .concat(String.valueOf(this.selectedFlag + 1))
                                .concat(",").concat(String.valueOf(0)));
                    } else {
                        int cost = 0;
                        if (this.selectedFlag >= 0) {
                            cost += this.calculator.specialPrices[0];
                        }
                        cost += this.calculator.specialPrices[1];
                        // A short balance switches to canvas state 2 and returns before charging
                        // or sending.
                        if (GameCanvas.instance.getAccount().getBalance() < cost) {
                            GameCanvas.instance.changeState(2);
                            return;
                        }
                        GameCanvas.instance.getAccount().addBalance(-cost);
                        // Symbols are numbered 1..20 row by row; row 2, column 3 gives 2*5+3+1 =
                        // 14.
                        GameCanvas.instance.sendRequest(1044, "GC-SFLAG "
                                .concat(String.valueOf(this.selectedFlag + 1))
                                .concat(",")
                                .concat(String.valueOf(this.cursorRow2 * 5 + this.cursorCol2 + 1)));
                    }
                    this.confirmMode = 2;
                } else if (GameCanvas.instance.isKeyPressed(262144)) {
                    this.setMode((byte) 11);
                }
                break;
        }
        // Keys are cleared after every frame so a press is not handled again on the next one.
        GameCanvas.instance.clearKeys();
    }
}
