package com.garmelor;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class BattleScreen extends StrategyScreen implements CommandListener {
    private Sprite cityFooter;
    private Sprite headerSprite;
    private Sprite iconSprite;
    private Sprite cursorSprite;
    private UnitData arenaMenu;
    private Kingdom lastUnit;
    private Kingdom selectedKingdom;
    private Kingdom targetKingdom;
    private int dataIndex;
    private int updateMarch;
    private int chatPage;
    private boolean choiceVisible;
    private boolean menuVisible;
    private boolean tipVisible;
    private int hint6Image;
    private int frameCounter;
    private int enemyCount;
    private int sceneStep;
    private int listOffset;
    private InfoPanel infoPanel;
    private ListPanel listPanel;
    private int[][][] cityGrid;
    private int[][][] mapGrid;
    private Sprite flagSprite;
    private int idleTicks;
    private int stepCount;
    private int lastActionCode;
    private int buttonState;
    private int slotIndex;
    private Sprite nongmingActor;
    private Sprite gearSprite;
    private int animFrame;
    private Sprite gongrenActor;
    private int amount;
    private Sprite doorSprite;
    private Sprite ladderSprite;
    private Sprite ropeSprite;
    private Sprite chimneySprite;
    private Sprite barrelSprite;
    private int menuIndex3;
    private boolean cityRenameDone;
    private boolean inputDone;
    private Form chatForm;
    private TextField chatContentField;
    private boolean accelerating;
    private boolean overlayVisible;
    private long gcId;
    private int gcTimer;
    private int chatChannel;
    private ScrollTextBox chatTab;
    private ScrollTextBox allianceButton;
    private ScrollTextBox armyButton;
    private boolean assetsLoaded;
    private int barPercent;
    private int nextState;
    private int dialogState2;

    public final void tick() {
        super.updateCommon();
        super.updatePopups();
        // While a popup is pending, keys are cleared every tick, so no handler further down ever
        // sees input until the popup is dismissed.
        if (super.pendingPopup != null) {
            if (GameCanvas.instance.isKeyHeld(196640)) {
                super.pendingPopup = null;
                this.lastActionCode = 0;
                super.selectedIndex = 0;
                setMode((byte) 11);
                if (TaskManager.isWaiting()) {
                    TaskManager.next();
                }
            }
            GameCanvas.instance.clearKeys();
        }
        // These values are republished every tick so task checks always read the current kingdom,
        // alliance and city figures. The mode tests limit which city values are refreshed.
        if (super.player != null) {
            TaskManager.setValue((byte) 15, super.currentKingdom.id);
            TaskManager.setValue((byte) 16, super.player.allianceId);
        }
        if (super.mode == 11 || super.mode == 13) {
            TaskManager.setValue((byte) 5, super.cities[super.currentCity].available[0]);
        }
        if (super.mode == 11 || super.mode == 17) {
            TaskManager.setValue((byte) 6, super.cities[super.currentCity].level);
        }
        if (super.mode == 11 || super.mode == 14) {
            TaskManager.setValue((byte) 7, super.cities[super.currentCity].available[1]);
        }
        // Mode 0 is what reset() leaves behind; the next tick moves it on to 1.
        if (super.mode == 0) {
            setMode((byte) 1);
        }
        if (hasHud(super.mode)) {
            if (GameCanvas.instance.isKeyHeld(2048)) {
                this.overlayVisible = !this.overlayVisible;
                GameCanvas.instance.clearKeys();
                super.chatCursor = -1;
            }
            // The close key only shuts the overlay when no chat cursor is active; with a cursor
            // active it cancels the cursor instead.
            if (this.overlayVisible && super.chatCursor < 0 && GameCanvas.instance.isKeyHeld(262144)) {
                this.overlayVisible = false;
                GameCanvas.instance.clearKeys();
            }
            this.gcTimer++;
            super.pingTicks++;
            // Sends message 1100 once every 6000 HUD ticks.
            if (super.pingTicks >= 6000) {
                super.pingTicks = 0;
                GameCanvas.instance.onMessage(1100, "PIG");
            }
            // While the overlay is open it owns all input. The early return skips the mode switch
            // and updateProduction.
            if (this.overlayVisible) {
                boolean keepInput = true;
                // With the overlay open, chat is refreshed every 50 ticks; with it closed, only
                // every 300. Both paths reset gcTimer.
                if (this.gcTimer >= 50) {
                    this.gcTimer = 0;
                    GameCanvas.instance.onMessage(1034, "CHATREF GC " + this.gcId + " 20");
                    GameCanvas.instance.onMessage(1200, "GC-PKCHAT " + super.pkChatId);
                }
                if (GameCanvas.instance.isKeyHeld(4112)) {
                    // Adding 3 keeps the left side non-negative, since Java's % keeps the sign of
                    // the dividend; channel 0 wraps to 2.
                    this.chatChannel = (this.chatChannel - 1 + 3) % 3;
                } else if (GameCanvas.instance.isKeyHeld(8256)) {
                    this.chatChannel = (this.chatChannel + 1) % 3;
                } else if (GameCanvas.instance.isKeyHeld(16388)) {
                    if (this.chatChannel == 0) {
                        this.chatTab.scrollUp();
                    } else if (this.chatChannel == 1) {
                        this.allianceButton.scrollUp();
                    } else if (super.chatCursor > -1) {
                        if (super.chatCursor > 0) {
                            super.chatCursor--;
                        }
                        GameCanvas.instance.clearKeys();
                    } else {
                        this.armyButton.scrollUp();
                    }
                    // Scroll keys are not cleared at the end of this block; only the cursor path
                    // clears them itself.
                    keepInput = false;
                } else if (GameCanvas.instance.isKeyHeld(33024)) {
                    if (this.chatChannel == 0) {
                        this.chatTab.scrollDown();
                    } else if (this.chatChannel == 1) {
                        this.allianceButton.scrollDown();
                    } else if (super.chatCursor > -1) {
                        if (super.chatCursor < super.chatCount + 1) {
                            super.chatCursor++;
                        }
                        GameCanvas.instance.clearKeys();
                    } else {
                        this.armyButton.scrollDown();
                    }
                    keepInput = false;
                } else if (GameCanvas.instance.isKeyHeld(2)) {
                    if (this.chatChannel == 0) {
                        this.chatTab.moveLeft();
                    } else if (this.chatChannel == 1) {
                        this.allianceButton.moveLeft();
                    } else {
                        this.armyButton.moveLeft();
                    }
                } else if (GameCanvas.instance.isKeyHeld(8)) {
                    if (this.chatChannel == 0) {
                        this.chatTab.moveRight();
                    } else if (this.chatChannel == 1) {
                        this.allianceButton.moveRight();
                    } else {
                        this.armyButton.moveRight();
                    }
                } else if (GameCanvas.instance.isKeyHeld(65568)) {
                    if (this.chatChannel == 0) {
                        this.chatForm = new Form("聊天内容");
                        // A 50-character field with constraint 0, which MIDP defines as
                        // TextField.ANY.
                        this.chatContentField = new TextField("", "", 50, 0);
                        Command okCmd = new Command("确定", 4, 1);
                        Command cancelCmd = new Command("取消", 3, 2);
                        this.chatForm.addCommand(okCmd);
                        this.chatForm.addCommand(cancelCmd);
                        this.chatForm.append(this.chatContentField);
                        // This screen gets the form's OK (type 4) and CANCEL (type 3) commands.
                        // The form replaces the game canvas on the display until it is switched
                        // back.
                        this.chatForm.setCommandListener(this);
                        Display.getDisplay(Main.instance).setCurrent(this.chatForm);
                    } else if (this.chatChannel == 1) {
                        showPrivateChat(null);
                    } else if (super.chatCursor < 0) {
                        super.chatCursor = super.chatIndex;
                    } else if (super.chatCursor <= super.chatCount) {
                        super.chatIndex = super.chatCursor;
                        super.chatCursor = -1;
                        drawMessages();
                    } else {
                        super.chatCursor = -1;
                    }
                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                    super.chatCursor = -1;
                }
                if (keepInput) {
                    GameCanvas.instance.clearKeys();
                }
                return;
            }
            if (this.gcTimer >= 300) {
                this.gcTimer = 0;
                GameCanvas.instance.onMessage(1034, "CHATREF GC " + this.gcId + " 20");
                GameCanvas.instance.onMessage(1200, "GC-PKCHAT " + super.pkChatId);
            }
        }
        // Any exception thrown while handling a mode ends the tick silently, including the
        // updateProduction call at the end.
        try {
            // While the help screen is loaded it takes every tick, and neither the mode switch nor
            // updateProduction runs.
            if (HelpScreen.loaded) {
                HelpScreen.update();
                return;
            }
            modeSwitch:
            switch (super.mode) {
                case 1: {
                    handleKeys2();
                    break;
                }
                case 4: {
                    // Waits just over 10 ticks before moving to mode 5.
                    super.waitTicks++;
                    if (super.waitTicks > 10) {
                        setMode((byte) 5);
                    }
                    break;
                }
                case 5: {
                    updatePhase();
                    break;
                }
                case 6: {
                    runTick();
                    break;
                }
                case 7: {
                    // Waits just over 10 ticks before moving to mode 8.
                    this.idleTicks++;
                    if (this.idleTicks > 10) {
                        setMode((byte) 8);
                    }
                    break;
                }
                case 8: {
                    update();
                    break;
                }
                case 11: {
                    handleInput();
                    break;
                }
                case 12: {
                    if (this.buttonState == 1) {
                        this.nongmingActor.update();
                        this.gearSprite.update();
                        this.gongrenActor.update();
                        ++this.animFrame;
                        // An 85-frame loop: frames 1-29 move right 2 px each (58 px), frames 56-84
                        // move the same 58 px back, so the actor ends where it began. Frames 30
                        // and 55 switch animation modes.
                        if (this.animFrame < 30) {
                            this.nongmingActor.setPosition(2, 0);
                        } else if (this.animFrame == 30) {
                            this.nongmingActor.setMode(1);
                        } else if (this.animFrame == 55) {
                            this.nongmingActor.setMode(2);
                        } else if (this.animFrame < 85 && this.animFrame > 55) {
                            this.nongmingActor.setPosition(-2, 0);
                        } else if (this.animFrame == 85) {
                            this.nongmingActor.setMode(0);
                            this.animFrame = 0;
                        }
                    }
                    switch (this.buttonState) {
                        case 0: {
                            if (this.amount == 0) {
                                super.tryAction(8256, "请按方向键向右调整数量。");
                            } else {
                                super.tryAction(196640, "请按左键或确定键继续。");
                            }
                            if (GameCanvas.instance.isKeyHeld(20500)) {
                                if (this.amount > 0) {
                                    // The step size grows with stepCount while the key stays held.
                                    // Decreasing is clamped at 0.
                                    this.amount -= GameUtil.levelCost(this.stepCount);
                                    if (this.amount < 0) {
                                        this.amount = 0;
                                    }
                                    ++this.stepCount;
                                }
                                // Leaves the whole mode switch, so the clearKeys after the inner
                                // switch is not reached.
                                break modeSwitch;
                            }
                            if (GameCanvas.instance.isKeyHeld(41280)) {
                                if (TaskManager.stage == 0) {
                                    // During the first task stage the amount is set to the task's
                                    // suggested value instead of growing step by step.
                                    this.amount = TaskManager.suggestedAmount();
                                    // This plain break only leaves the inner switch, so keys are
                                    // still cleared at the end of case 12. The labelled breaks
                                    // skip that clearing.
                                    break;
                                }
                                this.amount += GameUtil.levelCost(this.stepCount);
                                if (this.slotIndex < 4) {
                                    // The cap is the free workers plus those already on this slot,
                                    // because those are released when the order is replaced. Item
                                    // slots (index 4 and up) are capped at 9999 instead.
                                    if (this.amount > super.cities[super.currentCity].available[0] + super.cities[super.currentCity].assignedWorkers[this.slotIndex]) {
                                        this.amount = super.cities[super.currentCity].available[0] + super.cities[super.currentCity].assignedWorkers[this.slotIndex];
                                    }
                                } else if (this.amount > 9999) {
                                    this.amount = 9999;
                                }
                                ++this.stepCount;
                                break modeSwitch;
                            }
                            if (GameCanvas.instance.isKeyHeld(196640)) {
                                if (this.slotIndex < 4) {
                                    // Production is refused while the stored resource is at or
                                    // above the city's capacity for its level.
                                    if (super.cities[super.currentCity].resources[this.slotIndex] >= Calculator.capacityOf(3, super.cities[super.currentCity].level, 0, 0)) {
                                        super.messageBox.show("/r该资源已经达到了生产上限!!");
                                    } else if (this.amount == 0) {
                                        // A zero amount withdraws all workers from the slot. Start
                                        // time and progress are cleared, no rate is computed, and
                                        // the screen returns to mode 11.
                                        final City city = super.cities[super.currentCity];
                                        // Adding back the slot's old workers before subtracting
                                        // the new amount gives available = available + old - new.
                                        // With 50 free, 20 already on the slot and 30 requested,
                                        // 40 remain free.
                                        city.available[0] += city.assignedWorkers[this.slotIndex];
                                        city.available[0] -= this.amount;
                                        city.busyWorkers[0] += this.amount;
                                        city.assignedWorkers[this.slotIndex] = this.amount;
                                        city.progress[this.slotIndex] = 0;
                                        city.startTimes[this.slotIndex] = 0L;
                                        GameCanvas.instance.onMessage(1013, "GC-PRODUCE " + packKey(super.mapX, super.mapY, super.cities[super.currentCity].id) + ";" + resourceKey(this.slotIndex) + "-" + this.amount + "-0-0");
                                        setMode((byte) 11);
                                    } else if (super.cities[super.currentCity].available[0] + super.cities[super.currentCity].assignedWorkers[this.slotIndex] >= this.amount) {
                                        final City city = super.cities[super.currentCity];
                                        city.available[0] += city.assignedWorkers[this.slotIndex];
                                        city.available[0] -= this.amount;
                                        city.busyWorkers[0] += this.amount;
                                        city.assignedWorkers[this.slotIndex] = this.amount;
                                        city.progress[this.slotIndex] = 0;
                                        city.startTimes[this.slotIndex] = System.currentTimeMillis() / 1000L;
                                        // Integer arithmetic evaluated left to right, so all
                                        // multiplications happen before the divisions and only the
                                        // final result is truncated. For example, 10 * 100 * 100 *
                                        // 1 / 1 / 100 = 1000.
                                        city.rates[this.slotIndex] = super.calculator.baseRates[0] * city.resourceFactors[this.slotIndex] * super.player.productionBonus() * super.calculator.ratios[0][0] / super.calculator.ratios[0][1] / 100;
                                        city.changed = true;
                                        GameCanvas.instance.onMessage(1013, "GC-PRODUCE " + packKey(super.mapX, super.mapY, super.cities[super.currentCity].id) + ";" + resourceKey(this.slotIndex) + "-" + this.amount + "-0-0");
                                        this.buttonState = 1;
                                        super.showDialog(false, true, false, null, "更改", "返回", false, false);
                                        TaskManager.complete((byte) (1 + this.slotIndex - 1));
                                    } else {
                                        super.messageBox.show("/r您没有那么多可用人口!!");
                                    }
                                } else {
                                    final int index = this.slotIndex;
                                    final int toProd = this.amount;
                                    final City city = super.cities[super.currentCity];
                                    boolean canAfford;
                                    // Costs are per 100 units: itemCosts[...][1..4] are checked
                                    // against resources[0..3] and [5] against gold. For example,
                                    // cost 50 with toProd 30 needs 15. Only the first shortage is
                                    // reported, and zero costs are skipped.
                                    if (super.calculator.itemCosts[index - 4][1] * toProd / 100 > 0 && super.calculator.itemCosts[index - 4][1] * toProd / 100 > city.resources[0]) {
                                        super.messageBox.show("/r铁矿不足!需要" + super.calculator.itemCosts[index - 4][1] * toProd / 100);
                                        canAfford = false;
                                    } else if (super.calculator.itemCosts[index - 4][2] * toProd / 100 > 0 && super.calculator.itemCosts[index - 4][2] * toProd / 100 > city.resources[1]) {
                                        super.messageBox.show("/r木材不足!需要" + super.calculator.itemCosts[index - 4][2] * toProd / 100);
                                        canAfford = false;
                                    } else if (super.calculator.itemCosts[index - 4][3] * toProd / 100 > 0 && super.calculator.itemCosts[index - 4][3] * toProd / 100 > city.resources[2]) {
                                        super.messageBox.show("/r石料不足!需要" + super.calculator.itemCosts[index - 4][3] * toProd / 100);
                                        canAfford = false;
                                    } else if (super.calculator.itemCosts[index - 4][4] * toProd / 100 > 0 && super.calculator.itemCosts[index - 4][4] * toProd / 100 > city.resources[3]) {
                                        super.messageBox.show("/r粮草不足!需要" + super.calculator.itemCosts[index - 4][4] * toProd / 100);
                                        canAfford = false;
                                    } else if (super.calculator.itemCosts[index - 4][5] * toProd / 100 > 0 && super.calculator.itemCosts[index - 4][5] * toProd / 100 > super.player.gold) {
                                        super.messageBox.show("/r金币不足!需要" + super.calculator.itemCosts[index - 4][5] * toProd / 100);
                                        canAfford = false;
                                    } else {
                                        canAfford = true;
                                    }
                                    // Only after every cost check passes are any stocks changed. A
                                    // failed check leaves city and gold untouched.
                                    if (canAfford) {
                                        // an unfinished order is refunded before the new one is placed
                                        if (city.itemStartTimes[index - 4] + Calculator.finishedOffset > 0L) {
                                            city.resources[0] += super.calculator.itemCosts[index - 4][1] * (city.itemOrders[index - 4] - city.itemProduced[index - 4]) / 100;
                                            city.resources[1] += super.calculator.itemCosts[index - 4][2] * (city.itemOrders[index - 4] - city.itemProduced[index - 4]) / 100;
                                            city.resources[2] += super.calculator.itemCosts[index - 4][3] * (city.itemOrders[index - 4] - city.itemProduced[index - 4]) / 100;
                                            city.resources[3] += super.calculator.itemCosts[index - 4][4] * (city.itemOrders[index - 4] - city.itemProduced[index - 4]) / 100;
                                            // Refunds may not push a stock to or past its limit. A
                                            // stock that reaches the cap is set to 10 below it,
                                            // e.g. 4990 for a cap of 5000. Stock 0 is capped with
                                            // Calculator.capacityOf and the others with
                                            // calculator.limitOf.
                                            if (city.resources[0] >= Calculator.capacityOf(3, city.level, 0, 0)) {
                                                city.resources[0] = (int) Calculator.capacityOf(3, city.level, 0, 0) - 10;
                                            }
                                            if (city.resources[1] >= (int) super.calculator.limitOf(3, city.level)) {
                                                city.resources[1] = (int) super.calculator.limitOf(3, city.level) - 10;
                                            }
                                            if (city.resources[2] >= (int) super.calculator.limitOf(3, city.level)) {
                                                city.resources[2] = (int) super.calculator.limitOf(3, city.level) - 10;
                                            }
                                            if (city.resources[3] >= (int) super.calculator.limitOf(3, city.level)) {
                                                city.resources[3] = (int) super.calculator.limitOf(3, city.level) - 10;
                                            }
                                        }
                                        city.resources[0] -= super.calculator.itemCosts[index - 4][1] * toProd / 100;
                                        city.resources[1] -= super.calculator.itemCosts[index - 4][2] * toProd / 100;
                                        city.resources[2] -= super.calculator.itemCosts[index - 4][3] * toProd / 100;
                                        city.resources[3] -= super.calculator.itemCosts[index - 4][4] * toProd / 100;
                                        super.player.gold -= super.calculator.itemCosts[index - 4][5] * toProd / 100;
                                        city.itemOrders[index - 4] = toProd;
                                        city.itemProduced[index - 4] = 0;
                                        city.itemStartTimes[index - 4] = System.currentTimeMillis() / 1000L;
                                        city.itemRates[index - 4] = super.calculator.baseRates[0] * city.itemFactors[index - 4] * super.player.productionBonus() * super.calculator.ratios[0][0] / super.calculator.ratios[0][1] / 100;
                                        // Items are reported with the amount in the second field,
                                        // while worker slots use the first.
                                        GameCanvas.instance.onMessage(1013, "GC-PRODUCE " + packKey(super.mapX, super.mapY, city.id) + ";" + resourceKey(index) + "-0-" + toProd + "-0");
                                        // A zero order needs no production dialog and is marked
                                        // finished immediately.
                                        if (toProd > 0) {
                                            this.buttonState = 1;
                                            super.showDialog(false, true, false, null, "更改", "返回", false, false);
                                        } else {
                                            this.buttonState = 2;
                                            super.messageBox.show(getItemName(index) + "已经生产完毕");
                                            // Setting the start to -finishedOffset makes start +
                                            // finishedOffset equal 0, which the refund check above
                                            // treats as no open order. A zero-quantity order
                                            // therefore never refunds anything later.
                                            city.itemStartTimes[index - 4] = -Calculator.finishedOffset;
                                        }
                                    }
                                }
                                GameCanvas.instance.clearKeys();
                                break modeSwitch;
                            }
                            if (GameCanvas.instance.isKeyHeld(262144)) {
                                setMode((byte) 11);
                                // Worker slots 0-3 map directly to the menu row; item slots start
                                // at 4, so 4 is subtracted to get their row.
                                if (this.slotIndex < 4) {
                                    super.selectedIndex = this.slotIndex;
                                } else {
                                    super.selectedIndex = this.slotIndex - 4;
                                }
                                MenuDialog.scrollTo(super.selectedIndex);
                                break modeSwitch;
                            }
                            // Reached only when no handled key is down. Resetting stepCount makes
                            // the next adjustment start again from levelCost(1), so holding a key
                            // speeds up the change and releasing it starts slow again.
                            this.stepCount = 1;
                            break modeSwitch;
                        }
                        case 1: {
                            if (GameCanvas.instance.isKeyHeld(196640)) {
                                this.buttonState = 0;
                                super.showDialog(false, true, false, null, "确定", "返回", true, false);
                                if (this.slotIndex < 4) {
                                    super.messageBox.show("左右键分配人数");
                                } else {
                                    super.messageBox.show("左右键分配数量。");
                                }
                            } else if (GameCanvas.instance.isKeyHeld(262144)) {
                                setMode((byte) 11);
                                if (this.slotIndex < 4) {
                                    super.selectedIndex = this.slotIndex;
                                } else {
                                    super.selectedIndex = this.slotIndex - 4;
                                }
                                MenuDialog.scrollTo(super.selectedIndex);
                            }
                            GameCanvas.instance.clearKeys();
                            break modeSwitch;
                        }
                        case 2: {
                            if (GameCanvas.instance.isKeyHeld(196640)) {
                                this.buttonState = 0;
                                super.showDialog(false, true, false, null, "确定", "返回", true, false);
                                if (this.slotIndex < 4) {
                                    super.messageBox.show("左右键分配人数");
                                } else {
                                    super.messageBox.show("左右键分配数量。");
                                }
                                break;
                            }
                            if (GameCanvas.instance.isKeyHeld(262144)) {
                                setMode((byte) 11);
                                if (this.slotIndex < 4) {
                                    super.selectedIndex = this.slotIndex;
                                } else {
                                    super.selectedIndex = this.slotIndex - 4;
                                }
                                MenuDialog.scrollTo(super.selectedIndex);
                            }
                            break;
                        }
                        default:
                            break modeSwitch;
                    }
                    GameCanvas.instance.clearKeys();
                    break;
                }
                case 13: {
                    if (this.buttonState == 1) {
                        this.doorSprite.update();
                        this.ladderSprite.update();
                        this.ropeSprite.update();
                        this.chimneySprite.update();
                        this.barrelSprite.update();
                        ++this.animFrame;
                        // A 368-frame loop in eight 46-frame segments. Each sprite moves 2 px per
                        // frame for 45 frames (90 px) one way and later 90 px back, so every
                        // position repeats each cycle.
                        if (this.animFrame == 1) {
                            this.ladderSprite.setSelected(1);
                        }
                        if (this.animFrame < 46) {
                            this.ladderSprite.setPosition(-2, 0);
                        }
                        if (this.animFrame == 46) {
                            this.ropeSprite.setSelected(3);
                        }
                        if (this.animFrame > 46 && this.animFrame < 92) {
                            this.ropeSprite.setPosition(2, 0);
                        }
                        if (this.animFrame == 92) {
                            this.chimneySprite.setSelected(1);
                        }
                        if (this.animFrame > 92 && this.animFrame < 138) {
                            this.chimneySprite.setPosition(-2, 0);
                        }
                        if (this.animFrame == 138) {
                            this.barrelSprite.setSelected(3);
                        }
                        if (this.animFrame > 138 && this.animFrame < 184) {
                            this.barrelSprite.setPosition(2, 0);
                        }
                        if (this.animFrame == 184) {
                            this.ladderSprite.setSelected(3);
                        }
                        if (this.animFrame > 184 && this.animFrame < 230) {
                            this.ladderSprite.setPosition(2, 0);
                        }
                        if (this.animFrame == 230) {
                            this.ropeSprite.setSelected(1);
                        }
                        if (this.animFrame > 230 && this.animFrame < 276) {
                            this.ropeSprite.setPosition(-2, 0);
                        }
                        if (this.animFrame == 276) {
                            this.chimneySprite.setSelected(3);
                        }
                        if (this.animFrame > 276 && this.animFrame < 322) {
                            this.chimneySprite.setPosition(2, 0);
                        }
                        if (this.animFrame == 322) {
                            this.barrelSprite.setSelected(1);
                        }
                        if (this.animFrame > 322 && this.animFrame < 368) {
                            this.barrelSprite.setPosition(-2, 0);
                        }
                        // Resetting at 368 rather than after it keeps the segment boundaries at
                        // multiples of 46.
                        if (this.animFrame >= 368) {
                            this.animFrame = 0;
                        }
                    }
                    switch (this.buttonState) {
                        case 0: {
                            if (this.amount == 0) {
                                super.tryAction(8256, "请按方向键向右调整数量。");
                            } else {
                                super.tryAction(196640, "请按左键或确定键继续。");
                            }
                            if (GameCanvas.instance.isKeyHeld(20500)) {
                                if (this.amount > 0) {
                                    this.amount -= GameUtil.levelCost(this.stepCount);
                                    if (this.amount < 0) {
                                        this.amount = 0;
                                    }
                                    ++this.stepCount;
                                }
                                break;
                            }
                            if (GameCanvas.instance.isKeyHeld(41280)) {
                                if (TaskManager.stage == 0) {
                                    this.amount = TaskManager.suggestedAmount();
                                    break;
                                }
                                // Recruiting is capped at the housing limit minus current
                                // population. For example, a limit of 1000 with 800 people allows
                                // at most 200.
                                if (this.amount < super.calculator.limitOf(0, super.cities[super.currentCity].level) - super.cities[super.currentCity].population()) {
                                    this.amount += GameUtil.levelCost(this.stepCount);
                                    ++this.stepCount;
                                    if (this.amount > super.calculator.limitOf(0, super.cities[super.currentCity].level) - super.cities[super.currentCity].population()) {
                                        this.amount = (int) super.calculator.limitOf(0, super.cities[super.currentCity].level) - super.cities[super.currentCity].population();
                                    }
                                }
                                break;
                            }
                            if (GameCanvas.instance.isKeyHeld(196640)) {
                                if (this.amount == 0) {
                                    super.messageBox.show("/r招募的人口不能为0!!");
                                } else if (this.amount * super.calculator.recruitCosts[0][1] / 100 <= super.cities[super.currentCity].resources[3] && this.amount * super.calculator.recruitCosts[0][2] / 100 <= super.player.gold) {
                                    super.cities[super.currentCity].resources[3] -= this.amount * super.calculator.recruitCosts[0][1] / 100;
                                    super.player.gold -= this.amount * super.calculator.recruitCosts[0][2] / 100;
                                    // Example: ratios[1] of 3 and 2 gives a labor speed of 150.
                                    super.cities[super.currentCity].laborSpeed[0] = 100 * super.calculator.ratios[1][0] / super.calculator.ratios[1][1];
                                    GameCanvas.instance.onMessage(1013, "GC-PRODUCE " + packKey(super.mapX, super.mapY, super.cities[super.currentCity].id) + ";" + "labor-" + this.amount + "-0-0");
                                    super.cities[super.currentCity].recruitAmounts[0] = this.amount;
                                    super.cities[super.currentCity].recruitStartTimes[0] = System.currentTimeMillis() / 1000L;
                                    this.buttonState = 1;
                                    super.showDialog(false, true, false, null, "加速", "返回", false, false);
                                } else if (this.amount * super.calculator.recruitCosts[0][1] / 100 > super.cities[super.currentCity].resources[3]) {
                                    super.messageBox.show("/r粮草不足！需要" + this.amount * super.calculator.recruitCosts[0][1] / 100);
                                } else if (this.amount * super.calculator.recruitCosts[0][2] / 100 > super.player.gold) {
                                    super.messageBox.show("/r金币不足！需要" + this.amount * super.calculator.recruitCosts[0][2] / 100);
                                }
                                GameCanvas.instance.clearKeys();
                                break;
                            }
                            if (GameCanvas.instance.isKeyHeld(262144)) {
                                setMode((byte) 11);
                                break;
                            }
                            // Resetting stepCount here works the same as in mode 12, restarting
                            // the step size when no key is held.
                            this.stepCount = 1;
                            break;
                        }
                        case 1: {
                            super.tryAction(196640, "请按左键或确定键继续。");
                            if (!this.accelerating) {
                                if (GameCanvas.instance.isKeyHeld(262144)) {
                                    setMode((byte) 11);
                                    break;
                                }
                                // Acceleration cannot start while countdownMode is set.
                                if (!super.countdownMode && GameCanvas.instance.isKeyHeld(196640)) {
                                    this.accelerating = true;
                                    TimedEffects.setCurrentName("t23");
                                    MenuDialog.setLabels("确定", "返回");
                                }
                                break;
                            }
                            if (TimedEffects.hasToolInfo()) {
                                // Only non-VIP players advance the timed-effect state here.
                                if (!super.player.vip) {
                                    TimedEffects.update();
                                }
                                if (GameCanvas.instance.isKeyHeld(196640)) {
                                    final int ic = TimedEffects.getCurrentDuration();
                                    final City city = super.cities[super.currentCity];
                                    if (ic > 0) {
                                        final int price = TimedEffects.getCurrentCost();
                                        // The balance is checked before it is charged. When it is
                                        // too low nothing is sent or changed, but acceleration
                                        // mode still ends below.
                                        if (GameCanvas.instance.getDataStore().getBalance() >= price) {
                                            GameCanvas.instance.getDataStore().addBalance(-price);
                                            GameCanvas.instance.onMessage(-1, "GC-PRODUCEACC " + packKey(super.mapX, super.mapY, city.id) + "," + "labor," + ic);
                                            // seconds left until the recruitment finishes
                                            final long remaining = city.recruitAmounts[0] * 3600 / (super.calculator.recruitCosts[0][0] * city.recruitLevel) + city.recruitStartTimes[0] - System.currentTimeMillis() / 1000L > 0L ? city.recruitAmounts[0] * 3600 / (super.calculator.recruitCosts[0][0] * city.recruitLevel) + city.recruitStartTimes[0] - System.currentTimeMillis() / 1000L : 0L;
                                            // Acceleration moves the start time back by ic
                                            // minutes, capped at what is left. With ic = 30 and
                                            // 3600 s remaining the start moves back 1800 s; with
                                            // 600 s remaining it moves back only 600 s.
                                            city.recruitStartTimes[0] -= (ic * 60 >= remaining) ? remaining : (ic * 60);
                                        }
                                    } else if (StrategyScreen.instance.player.vip) {
                                        GameCanvas.instance.onMessage(-1, "GC-PRODUCEACC " + packKey(super.mapX, super.mapY, city.id) + "," + "labor," + 0);
                                        // With no paid duration, a VIP player gets the full
                                        // remaining time removed at once, so the recruitment
                                        // finishes now and 0 is sent as the duration.
                                        city.recruitStartTimes[0] -= city.recruitAmounts[0] * 3600 / (super.calculator.recruitCosts[0][0] * city.recruitLevel) + city.recruitStartTimes[0] - System.currentTimeMillis() / 1000L > 0L ? city.recruitAmounts[0] * 3600 / (super.calculator.recruitCosts[0][0] * city.recruitLevel) + city.recruitStartTimes[0] - System.currentTimeMillis() / 1000L : 0L;
                                    }
                                    this.accelerating = false;
                                    MenuDialog.setLabels("加速", "返回");
                                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                                    this.accelerating = false;
                                    MenuDialog.setLabels("加速", "返回");
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (TaskManager.stage == 0) {
                                // In the first task stage input is discarded, so this state cannot
                                // be left by keys.
                                GameCanvas.instance.clearKeys();
                            }
                            if (GameCanvas.instance.isKeyHeld(196640)) {
                                this.buttonState = 0;
                                // Starting a new recruitment begins from zero rather than the last
                                // amount.
                                this.amount = 0;
                                super.showDialog(false, true, false, null, "确定", "返回", true, false);
                                break;
                            }
                            if (GameCanvas.instance.isKeyHeld(262144)) {
                                setMode((byte) 11);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 14: {
                    updateState();
                    break;
                }
                case 15: {
                    if (GameCanvas.instance.isKeyHeld(4112)) {
                        --this.menuIndex3;
                        if (this.menuIndex3 < 0) {
                            this.menuIndex3 = 0;
                        }
                    } else if (GameCanvas.instance.isKeyHeld(8256)) {
                        ++this.menuIndex3;
                        // The menu index is clamped to the range 0..6 with no wrap-around.
                        if (this.menuIndex3 > 6) {
                            this.menuIndex3 = 6;
                        }
                    } else if (GameCanvas.instance.isKeyHeld(393248)) {
                        setMode((byte) 11);
                    }
                    GameCanvas.instance.clearKeys();
                    break;
                }
                case 16: {
                    // Once the rename is marked done, the new name is sent a single time.
                    // inputDone then makes the next confirm return to mode 11 instead of reopening
                    // the form.
                    if (this.cityRenameDone) {
                        GameCanvas.instance.onMessage(1014, "GC-SET " + packKey(super.mapX, super.mapY, super.cities[super.currentCity].id) + ";name#" + super.cities[super.currentCity].name);
                        this.cityRenameDone = false;
                        this.inputDone = true;
                        super.showDialog(false, false, false, null, "返回", null, true, false);
                    }
                    if (GameCanvas.instance.isKeyHeld(131072)) {
                        if (!this.inputDone) {
                            this.showNameForm("\u4fee\u6539\u57ce\u5e02\u540d\u79f0");
                        } else {
                            setMode((byte) 11);
                        }
                    } else if (GameCanvas.instance.isKeyHeld(262144)) {
                        setMode((byte) 11);
                    }
                    GameCanvas.instance.clearKeys();
                    break;
                }
                case 17: {
                    updateUpgradeState();
                    break;
                }
                case 18: {
                    handleInput2();
                    break;
                }
                case 19: {
                    handleInput3();
                    break;
                }
                case 20: {
                    updateProtect();
                    break;
                }
                case 21: {
                    super.waitTicks++;
                    if (super.waitTicks > 10) {
                        setMode((byte) 22);
                    }
                    break;
                }
                case 22: {
                    updateState2();
                    break;
                }
                case 23: {
                    updateMenu();
                    break;
                }
                case 24: {
                    ++this.barPercent;
                    // A negative nextState holds the bar at 40 indefinitely. Otherwise, at 50 the
                    // stored settings are read and the mode switches to nextState.
                    if (this.nextState < 0) {
                        if (this.barPercent > 40) {
                            this.barPercent = 40;
                        }
                    } else if (this.barPercent > 50) {
                        this.barPercent = 50;
                        try {
                            final byte[] r2 = GameCanvas.instance.storage.readRecord(5);
                            if (r2 != null) {
                                super.calculator.musicEnabled = (r2[0] == 1);
                                super.calculator.soundEnabled = (r2[1] == 1);
                                if (r2.length > 5) {
                                    // Bytes 0 and 1 hold the music and sound flags and everything
                                    // from offset 5 on is the digit string for gcId; length - 2 -
                                    // 3 is length - 5, so a 12-byte record yields a 7-character
                                    // number. Shorter records keep the previous gcId.
                                    final byte[] r3 = new byte[r2.length - 2 - 3];
                                    System.arraycopy(r2, 5, r3, 0, r3.length);
                                    this.gcId = Long.parseLong(new String(r3));
                                }
                            }
                        } catch (Exception ex2) {
                        } finally {
                            GameConstants.release();
                        }
                        this.setMode((byte) this.nextState);
                    }
                    // The init and task requests and the 60000 timeout are issued only on the
                    // first tick of this mode.
                    if (!this.assetsLoaded) {
                        this.assetsLoaded = true;
                        GameCanvas.instance.onMessage(1002, "GC-INIT ");
                        GameCanvas.instance.onMessage(1046, "GC-TASK ");
                        GameCanvas.setTimeout(60000);
                    }
                    break;
                }
                case 25: {
                    GameCanvas.instance.clearKeys();
                    break;
                }
                case 26: {
                    updateScene();
                    break;
                }
                case 27: {
                    handleInput5();
                    break;
                }
                case 28: {
                    updateTax();
                    break;
                }
                case 29: {
                    updateLeaveAlliance();
                    break;
                }
                case 30: {
                    if (GameCanvas.instance.isKeyHeld(458784)) {
                        this.lastActionCode = 0;
                        setMode((byte) 11);
                    }
                    GameCanvas.instance.clearKeys();
                    break;
                }
                case 31: {
                    updateCreateAlliance();
                    break;
                }
                case 32: {
                    this.handleMemberInput();
                    break;
                }
                case 33: {
                    updateAllianceInfo();
                    break;
                }
                case 34: {
                    updateMessageBoard();
                    break;
                }
                case 35: {
                    handleInput4();
                    break;
                }
                case 36: {
                    handleTransportInput();
                    break;
                }
                case 37: {
                    updateTradeDialog();
                    break;
                }
                case 38: {
                    updateSpyDialog();
                    break;
                }
                case 39: {
                    updateSendDialog();
                    break;
                }
                case 40: {
                    handleKeys();
                    break;
                }
                case 41: {
                    handleMenuInput();
                    break;
                }
                case 42: {
                    ++this.frameCounter;
                    switch (this.dialogState2) {
                        case 0: {
                            if (GameCanvas.instance.isKeyHeld(196640)) {
                                // State 1 has no case, so after the update request is sent this
                                // dialog ignores keys until dialogState2 is changed elsewhere.
                                this.dialogState2 = 1;
                                GameCanvas.instance.onMessage(1045, "GC-ORGUPDATE " + super.player.allianceId);
                                break;
                            }
                            if (GameCanvas.instance.isKeyHeld(262144)) {
                                setMode((byte) 11);
                            }
                            break;
                        }
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            // States 2-7 share one handler: any key in the mask returns to mode
                            // 11.
                            if (GameCanvas.instance.isKeyHeld(458784)) {
                                setMode((byte) 11);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    GameCanvas.instance.clearKeys();
                    break;
                }
                case 43: {
                    this.handleArenaInput();
                    break;
                }
                case 80: {
                    this.handleProtectInput();
                    break;
                }
                case 100: {
                    processInput();
                    break;
                }
                case 101: {
                    BetGame.updateDice();
                    break;
                }
                case 102: {
                    BetGame.updateSlot();
                    break;
                }
                case 103: {
                    BetGame.updateLottery();
                    break;
                }
                case 104: {
                    BetGame.updateQuiz();
                    break;
                }
                case 110: {
                    updateQuickUpgrade();
                    break;
                }
                case 111: {
                    handleNoticeInput();
                    break;
                }
                case 112: {
                    handleQueueInput();
                    break;
                }
                case 113: {
                    handleRankInput();
                    break;
                }
                case 114: {
                    handlePointsInput();
                    break;
                }
                case 115: {
                    handleSignupInput();
                    break;
                }
                case 121: {
                    handleGmKeys();
                    break;
                }
                default:
                    break;
            }
            // Runs after every handled mode, but not when the overlay, help screen or an exception
            // ended the tick early.
            updateProduction();
        } catch (Exception ex) {
        }
    }

    /**
     * Only the mode is reset; the next tick moves it on to mode 1.
     */
    public final void reset() {
        super.mode = 0;
    }

    /**
     * Clears the shared image cache, so images must be loaded again before drawing.
     */
    public final void release() {
        super.imageCache.clear();
    }
}
