package com.garmelor;
import javax.microedition.lcdui.CommandListener;

// Screen for viewing the hero's stats and skills, changing equipment and upgrading tools.
public final class HeroEquipScreen extends StrategyScreen implements CommandListener {
    // UI
    private int bgImage;
    private int bgImage2;
    private int frameImage2;
    private int barImage2;
    private int panelImage;
    private int equipUi2Image;
    private int equipImage;
    private int equipUiImage;
    private int iconImage2;
    private int arrowImage;
    private int scrollArrowImage;
    private int sideArrowImage;
    private int frameImage3;
    private int digitImage2;
    private int smallDigitImage;
    private int badgeImage;
    private int buttonImage4;
    private int progressImage2;
    private Sprite heroActor;
    private boolean autoMenuOpen;
    private boolean confirmPending2;

    // data
    private int[][] groupOneUpgrades;
    private int itemCount1;
    private int[][] armorTable;
    private int armorCount;
    private int[][] accessoryTable;
    private int accessoryCount;
    private int[][] menuEntries;
    private int menuEntryCount;

    // state
    private int selectedCategory;
    private int cursorIndex2;
    private int scrollOffset;
    private int autoMenuSelection;
    /**
     * 0 stats view, 1 equip list, 2 waiting for tool info, 3 upgrade confirm, 4 request sent, 5
     * max-level message.
     */
    private int screenState2;
    /**
     * Column in the stats grid, 0..1 in rows 0 and 1 and 0..3 in row 2.
     */
    private int chanceA;
    /**
     * Row in the stats grid, 0..2.
     */
    private int chanceB;
    /**
     * Staged slot values in the encoded form that slotCode reads.
     */
    private int equipSlot1Value;
    private int equipSlot2Value;
    private int equipSlot3Value;
    /**
     * Level of the item chosen for upgrade, used as the row into the TimedEffects tables.
     */
    private int selectedRecord;
    private String message;

    private void initialize() {
        // Stats are recomputed before anything is shown, so the first frame reflects the current
        // gear.
        hero.recalcStats();

        bgImage = imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        frameImage2 = imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        barImage2 = imageCache.addOrLoadImage("/UI/itemFrame.png", -1, false);
        equipUi2Image = imageCache.addOrLoadImage("/UI/equipUi2.png", -1, false);
        equipImage = imageCache.addOrLoadImage("/equip.png", -1, false);
        equipUiImage = imageCache.addOrLoadImage("/UI/equipUi.png", -1, false);
        iconImage2 = imageCache.addOrLoadImage("/icon_004.png", -1, false);
        arrowImage = imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
        scrollArrowImage = imageCache.addOrLoadImage("/UI/xxi_07.png", -1, false);
        sideArrowImage = imageCache.addOrLoadImage("/UI/xxi_08.png", -1, false);
        frameImage3 = imageCache.addOrLoadImage("/UI/xxi_01.png", -1, false);
        digitImage2 = imageCache.addOrLoadImage("/UI/xxi_02.png", -1, false);
        smallDigitImage = imageCache.addOrLoadImage("/UI/xxi_03.png", -1, false);
        badgeImage = imageCache.addOrLoadImage("/UI/xxi_04.png", -1, false);
        buttonImage4 = imageCache.addOrLoadImage("/UI/xxi_05.png", -1, false);
        progressImage2 = imageCache.addOrLoadImage("/UI/xxi_06.png", -1, false);
        bgImage2 = imageCache.addOrLoadImage("/UI/button.png", -1, false);
        frameImage2 = imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        panelImage = imageCache.addOrLoadImage("/UI/ui4.png", -1, false);

        heroActor = new Sprite();
        heroActor.setImageCache(imageCache);
        heroActor.loadActor("/hero.actor");
        heroActor.setAction(0);
        heroActor.setPosition(50, 110);

        showDialog(false, false, false, null, "确定", "返回", true, false);
        messageBox = new TextPager();
        messageBox.setSize(200, 50);
        messageBox.layout("/r您可以在自由集市购买武将装备/n/r还可以购买经验快速升级");

        HeroEquipScreen self = this;
        self.itemCount1 = 0;
        // Each table keeps one [index, level] row per positive entry, in index order. The row
        // array must be large enough to hold every positive entry.
        for (int idx = 0; idx < self.unitData.maxTroops.length; idx++) {
            if (self.unitData.maxTroops[idx] > 0) {
                self.groupOneUpgrades[self.itemCount1][0] = idx;
                self.groupOneUpgrades[self.itemCount1][1] = self.unitData.maxTroops[idx];
                self.itemCount1++;
            }
        }
        self.armorCount = 0;
        for (int idx = 0; idx < self.unitData.locked.length; idx++) {
            if (self.unitData.locked[idx] > 0) {
                self.armorTable[self.armorCount][0] = idx;
                self.armorTable[self.armorCount][1] = self.unitData.locked[idx];
                self.armorCount++;
            }
        }
        self.accessoryCount = 0;
        for (int idx = 0; idx < self.unitData.morale.length; idx++) {
            if (self.unitData.morale[idx] > 0) {
                self.accessoryTable[self.accessoryCount][0] = idx;
                self.accessoryTable[self.accessoryCount][1] = self.unitData.morale[idx];
                self.accessoryCount++;
            }
        }
        // The menu always starts with three fixed entries, then one entry per listed positive
        // maxMorale value. Columns are [0] kind, [1] sub-index and [2] amount.
        self.menuEntryCount = 0;
        self.menuEntries[self.menuEntryCount][0] = 0;
        self.menuEntries[self.menuEntryCount][2] = 1;
        self.menuEntries[self.menuEntryCount][1] = 0;
        self.menuEntryCount++;
        self.menuEntries[self.menuEntryCount][0] = 0;
        self.menuEntries[self.menuEntryCount][2] = 1;
        self.menuEntries[self.menuEntryCount][1] = 1;
        self.menuEntryCount++;
        self.menuEntries[self.menuEntryCount][0] = 0;
        self.menuEntries[self.menuEntryCount][2] = 1;
        self.menuEntries[self.menuEntryCount][1] = 2;
        self.menuEntryCount++;
        for (int idx = 0; idx < self.unitData.maxMorale.length; idx++) {
            if (self.unitData.maxMorale[idx] > 0) {
                switch (idx) {
                    case 0:
                        self.menuEntries[self.menuEntryCount][0] = 4;
                        self.menuEntries[self.menuEntryCount][2] = self.unitData.maxMorale[idx];
                        self.menuEntries[self.menuEntryCount][1] = 0;
                        break;
                    case 1:
                        self.menuEntries[self.menuEntryCount][0] = 5;
                        self.menuEntries[self.menuEntryCount][2] = self.unitData.maxMorale[idx];
                        self.menuEntries[self.menuEntryCount][1] = 1;
                        break;
                    case 5:
                        self.menuEntries[self.menuEntryCount][0] = 1;
                        self.menuEntries[self.menuEntryCount][2] = self.unitData.maxMorale[idx];
                        self.menuEntries[self.menuEntryCount][1] = 0;
                        break;
                    case 6:
                        self.menuEntries[self.menuEntryCount][0] = 2;
                        self.menuEntries[self.menuEntryCount][2] = self.unitData.maxMorale[idx];
                        self.menuEntries[self.menuEntryCount][1] = 1;
                        break;
                    case 7:
                        self.menuEntries[self.menuEntryCount][0] = 3;
                        self.menuEntries[self.menuEntryCount][2] = self.unitData.maxMorale[idx];
                        self.menuEntries[self.menuEntryCount][1] = 2;
                        break;
                }
                // Indices 2 to 4 write nothing and do not advance the count, so they never appear
                // in the menu.
                if (idx < 2 || idx > 4) {
                    self.menuEntryCount++;
                }
            }
        }
        if (itemCount1 > 0) {
            messageBox.layout(GameTexts.getText(17, groupOneUpgrades[0][0]) + ":" + groupOneUpgrades[0][1]);
        }
        selectedCategory = 0;
        cursorIndex2 = 0;
        scrollOffset = 0;
        chanceA = 0;
        chanceB = 0;
        screenState2 = 0;
        // Equipment edits are staged in these copies and only written to the hero on confirm.
        // Backing out leaves the hero untouched.
        equipSlot1Value = hero.weaponIndex;
        equipSlot2Value = hero.equipIndex;
        equipSlot3Value = hero.rideIndex;
    }

    private void handleInput5() {
        // Returning here skips the final clearKeys, so pending presses stay queued.
        if (Config.isEnabled("Z03")) {
            return;
        }
        boolean moved;
        switch (screenState2) {
            case 0:
                moved = false;
                if (MainCanvas.keyInput.isPressed(8256)) {
                    // The stats view is a grid. Rows 0 and 1 (chanceB) have two columns, row 2 has
                    // four, and chanceA is the column, wrapping within its row.
                    switch (chanceB) {
                        case 0:
                        case 1:
                            chanceA++;
                            if (chanceA >= 2) { chanceA = 0; }
                            break;
                        case 2:
                            chanceA++;
                            if (chanceA >= 4) { chanceA = 0; }
                            break;
                    }
                    moved = true;
                } else if (MainCanvas.keyInput.isPressed(4112)) {
                    switch (chanceB) {
                        case 0:
                        case 1:
                            chanceA--;
                            if (chanceA < 0) { chanceA = 1; }
                            break;
                        case 2:
                            chanceA--;
                            if (chanceA < 0) { chanceA = 3; }
                            break;
                    }
                    moved = true;
                } else if (MainCanvas.keyInput.isPressed(16388)) {
                    switch (chanceB) {
                        case 0:
                        case 1:
                            chanceB--;
                            if (chanceB < 0) {
                                chanceB = 2;
                                // Wrapping up from row 0 to the four-column row 2 maps column 1 to
                                // column 2.
                                if (chanceA == 1) { chanceA = 2; }
                            }
                            break;
                        case 2:
                            chanceB--;
                            // Leaving row 2 halves the column: columns 0 and 1 become 0, columns 2
                            // and 3 become 1.
                            chanceA /= 2;
                            break;
                    }
                    moved = true;
                } else if (MainCanvas.keyInput.isPressed(33024)) {
                    switch (chanceB) {
                        case 0:
                            chanceB++;
                            break;
                        case 1:
                            chanceB++;
                            // Entering row 2 doubles the column, the inverse of the halving: 0
                            // stays 0 and 1 becomes 2.
                            chanceA <<= 1;
                            break;
                        case 2:
                            chanceB = 0;
                            chanceA /= 2;
                            break;
                    }
                    moved = true;
                } else if (MainCanvas.keyInput.isPressed(393216)) {
                    setMode((byte) 11);
                } else if (MainCanvas.keyInput.isPressed(2)) {
                    screenState2 = 1;
                    MenuDialog.setLabels("菜单", "返回");
                    autoMenuOpen = false;
                    autoMenuSelection = 0;
                    messageBox.layout("上下选择类型，左右选择装备道具，确定键5键确定。");
                    selectedCategory = 0;
                    cursorIndex2 = 0;
                    scrollOffset = 0;
                }
                if (moved) {
                    switch (chanceB) {
                        case 0:
                            switch (chanceA) {
                                case 0:
                                    messageBox.layout("幸运值决定武将在战斗中发动技能的几率。");
                                    break;
                                case 1:
                                    messageBox.layout("技能值决定武将在战斗中可以发动技能的次数。");
                                    break;
                            }
                            break;
                        case 1:
                            switch (chanceA) {
                                case 0:
                                    messageBox.layout("武将在战斗中为部队额外提升的攻击力。");
                                    break;
                                case 1:
                                    messageBox.layout("武将在战斗中为部队额外提升的防御力。");
                                    break;
                            }
                            break;
                        case 2:
                            switch (chanceA) {
                                case 0:
                                    messageBox.layout("雷霆之怒，增加我军攻击力，持续20秒。");
                                    break;
                                case 1:
                                    messageBox.layout("沐浴春风，依技能等级回复我军HP。");
                                    break;
                                case 2:
                                    messageBox.layout("士气高涨，依技能等级提升我军士气值。");
                                    break;
                                case 3:
                                    messageBox.layout("飞龙在天，依技能等级直接消耗敌方HP。");
                                    break;
                            }
                            break;
                    }
                }
                break;
            case 1:
                // While the upgrade/equip choice is open, the select key confirms as well.
                if (MainCanvas.keyInput.isPressed(131072) || (autoMenuOpen && MainCanvas.keyInput.isPressed(65568))) {
                    if (!autoMenuOpen) {
                        autoMenuOpen = true;
                        autoMenuSelection = 0;
                    } else if (autoMenuSelection == 1) {
                        autoMenuOpen = false;
                        // Upgrades are refused in countdown mode. The break leaves the state at 1.
                        if (countdownMode) {
                            showMessage("擂台内功能禁用", 0);
                            break;
                        }
                        String techKey = null;
                        selectedRecord = 0;
                        if (selectedCategory == 0) {
                            // These key offsets (+1, +5, +9 on the row index) match the t-numbers
                            // that slotCode produces for the same item, so upgrade and equip
                            // requests name items the same way.
                            techKey = "t" + (groupOneUpgrades[cursorIndex2][0] + 1);
                            selectedRecord = groupOneUpgrades[cursorIndex2][1];
                        } else if (selectedCategory == 1) {
                            techKey = "t" + (armorTable[cursorIndex2][0] + 5);
                            selectedRecord = armorTable[cursorIndex2][1];
                        } else if (selectedCategory == 2) {
                            techKey = "t" + (accessoryTable[cursorIndex2][0] + 9);
                            selectedRecord = accessoryTable[cursorIndex2][1];
                        }
                        // Only items the player owns (level above 0) can enter the upgrade flow.
                        if (techKey != null && selectedRecord > 0) {
                            screenState2 = 2;
                            TimedEffects.setCurrentName(techKey);
                        }
                    } else {
                        // A request is sent only when something changed. The hero fields are
                        // written before recalcStats so that the new stats use the new gear.
                        if (equipSlot1Value != hero.weaponIndex || equipSlot2Value != hero.equipIndex || equipSlot3Value != hero.rideIndex) {
                            hero.weaponIndex = equipSlot1Value;
                            hero.equipIndex = equipSlot2Value;
                            hero.rideIndex = equipSlot3Value;
                            StringBuffer sb = new StringBuffer("GC-EQUIP h1,");
                            sb.append(slotCode(0, equipSlot1Value));
                            sb.append(":").append(slotCode(1, equipSlot2Value));
                            sb.append(":").append(slotCode(2, equipSlot3Value));
                            MainCanvas.keyInput.sendRequest(-100, sb.toString());
                            hero.recalcStats();
                        }
                        setMode((byte) 11);
                    }
                } else if (MainCanvas.keyInput.isPressed(393216)) {
                    if (autoMenuOpen) {
                        autoMenuOpen = false;
                    } else {
                        setMode((byte) 11);
                    }
                } else if (MainCanvas.keyInput.isPressed(4112)) {
                    if (!autoMenuOpen) {
                        cursorIndex2--;
                        if (cursorIndex2 < 0) { cursorIndex2 = 0; }
                        // Moving up past the top of the visible window scrolls it back by one.
                        if (scrollOffset > cursorIndex2) { scrollOffset--; }
                    }
                } else if (MainCanvas.keyInput.isPressed(8256)) {
                    if (!autoMenuOpen) {
                        cursorIndex2++;
                        switch (selectedCategory) {
                            case 0:
                            case 1:
                                // Weapons and armour show at most four rows and accessories at
                                // most two, whatever the counts are.
                                if (cursorIndex2 > 3) { cursorIndex2 = 3; }
                                break;
                            case 2:
                                if (cursorIndex2 > 1) { cursorIndex2 = 1; }
                                break;
                            case 3:
                                if (cursorIndex2 > menuEntryCount - 1) { cursorIndex2 = menuEntryCount - 1; }
                                // Category 3 shows a four-row window that scrolls once the cursor
                                // passes its last row.
                                if (scrollOffset + 3 < cursorIndex2) { scrollOffset++; }
                                break;
                        }
                    }
                } else if (MainCanvas.keyInput.isPressed(65568)) {
                    switch (selectedCategory) {
                        case 0:
                            // Rows past the count hold no item, so picking one leaves the staged
                            // slot unchanged. Worked encoding: index 2 at level 3 gives (3 - 1) *
                            // 10 + 2 + 1 = 23. The index must stay below 9 so that slotCode can
                            // recover it from the last digit.
                            if (cursorIndex2 < itemCount1) {
                                // slot index encoding
                                equipSlot1Value = (groupOneUpgrades[cursorIndex2][1] - 1) * 10 + groupOneUpgrades[cursorIndex2][0] + 1;
                            }
                            break;
                        case 1:
                            if (cursorIndex2 < armorCount) {
                                equipSlot2Value = (armorTable[cursorIndex2][1] - 1) * 10 + armorTable[cursorIndex2][0] + 1;
                            }
                            break;
                        case 2:
                            if (cursorIndex2 < accessoryCount) {
                                equipSlot3Value = (accessoryTable[cursorIndex2][1] - 1) * 10 + accessoryTable[cursorIndex2][0] + 1;
                            }
                            break;
                    }
                } else if (MainCanvas.keyInput.isPressed(16388)) {
                    if (autoMenuOpen) {
                        if (autoMenuSelection > 0) { autoMenuSelection--; }
                    } else {
                        selectedCategory--;
                        if (selectedCategory < 0) { selectedCategory = 0; }
                        cursorIndex2 = 0;
                        scrollOffset = 0;
                    }
                } else if (MainCanvas.keyInput.isPressed(33024)) {
                    if (autoMenuOpen) {
                        if (autoMenuSelection < 1) { autoMenuSelection++; }
                    } else {
                        selectedCategory++;
                        if (selectedCategory > 3) { selectedCategory = 3; }
                        cursorIndex2 = 0;
                        scrollOffset = 0;
                    }
                } else if (MainCanvas.keyInput.isPressed(2)) {
                    screenState2 = 0;
                    MenuDialog.setLabels("确定", "返回");
                    chanceA = 0;
                    chanceB = 0;
                    messageBox.layout("幸运值决定武将在战斗中发动技能的几率。");
                }
                if (MainCanvas.keyInput.hasKeyEvent()) {
                    String text = null;
                    switch (selectedCategory) {
                        case 0:
                            // The text for the row under the cursor is rebuilt after any key. A
                            // row with level 0 falls back to the usage hint.
                            if (groupOneUpgrades[cursorIndex2][1] > 0) {
                                text = getWeaponName(0, groupOneUpgrades[cursorIndex2][0], groupOneUpgrades[cursorIndex2][1]) + ":" + getWeaponEffect(0, groupOneUpgrades[cursorIndex2][0], groupOneUpgrades[cursorIndex2][1]);
                            }
                            break;
                        case 1:
                            if (armorTable[cursorIndex2][1] > 0) {
                                text = getWeaponName(1, armorTable[cursorIndex2][0], armorTable[cursorIndex2][1]) + ":" + getWeaponEffect(1, armorTable[cursorIndex2][0], armorTable[cursorIndex2][1]);
                            }
                            break;
                        case 2:
                            if (accessoryTable[cursorIndex2][1] > 0) {
                                text = getWeaponName(2, accessoryTable[cursorIndex2][0], accessoryTable[cursorIndex2][1]) + ":" + getWeaponEffect(2, accessoryTable[cursorIndex2][0], accessoryTable[cursorIndex2][1]);
                            }
                            break;
                        case 3:
                            // Category 3 shows extra text only for its first row, and only when
                            // that troop count is positive.
                            if (cursorIndex2 == 0 && unitData.troops[0] > 0) {
                                text = GameTexts.getText(20, 0) + ":" + unitData.troops[0];
                            }
                            break;
                    }
                    if (text == null) {
                        text = "上下选择类型，左右选择装备道具，确定键5键确定。";
                    }
                    messageBox.layout(text);
                }
                break;
            case 2:
                // State 2 waits here each frame until tool info for the named item arrives.
                if (TimedEffects.hasToolInfo()) {
                    MenuDialog.setLabels("确定", "返回");
                    // A level equal to or above the table count means no further upgrade exists.
                    if (selectedRecord >= TimedEffects.getCount()) {
                        message = "已经达到最高等级";
                        screenState2 = 5;
                    } else {
                        screenState2 = 3;
                        confirmPending2 = false;
                        int duration = TimedEffects.getDuration(selectedRecord);
                        int cost = TimedEffects.getCost(selectedRecord);
                        // The recharge prompt is shown only when the level requirement is met but
                        // coins fall short.
                        if (hero.level >= duration && MainCanvas.keyInput.getDataStore().getCoins() < cost) {
                            messageBox.layout("/r乐元不足,是否充值");
                        }
                    }
                }
                break;
            case 3:
                if (MainCanvas.keyInput.isPressed(262144)) {
                    screenState2 = 1;
                    MenuDialog.setLabels("菜单", "返回");
                } else if (MainCanvas.keyInput.isPressed(196640)) {
                    int cost = TimedEffects.getCost(selectedRecord);
                    int duration = TimedEffects.getDuration(selectedRecord);
                    // If the hero's level is below the required value, the screen returns to the
                    // equip list without a message.
                    if (hero.level < duration) {
                        screenState2 = 1;
                        MenuDialog.setLabels("菜单", "返回");
                    } else if (MainCanvas.keyInput.getDataStore().getCoins() < cost) {
                        MainCanvas.keyInput.switchScreen(2);
                    } else if (!confirmPending2) {
                        confirmPending2 = true;
                        messageBox.layout("/r请再次确认是否要购买");
                        MainCanvas.keyInput.clearKeys();
                    } else {
                        StringBuffer sb = new StringBuffer("GC-TOOLUPDATE ");
                        sb.append(TimedEffects.getCurrentName());
                        MainCanvas.keyInput.sendRequest(1111, sb.toString());
                        // No case handles state 4 in this method, so input here is ignored until
                        // the state is changed elsewhere.
                        screenState2 = 4;
                    }
                }
                break;
            case 5:
                // Any key dismisses the max-level message.
                if (MainCanvas.keyInput.hasKeyEvent()) {
                    screenState2 = 1;
                    MenuDialog.setLabels("菜单", "返回");
                }
                break;
        }
        // Keys are cleared every frame, so each press is handled only once.
        MainCanvas.keyInput.clearKeys();
    }

    /**
     * Turns a slot value built as (level - 1) * 10 + index + 1 back into an item key by reading
     * its last digit. Type 0 gives t1..t4, type 1 gives t5..t8 and type 2 gives t9..t10. For
     * example, value 23 with type 1 has last digit 3 and yields "t7". Any other digit, including
     * the 0 of an empty slot, yields "0".
     */
    private static String slotCode(int type, int value) {
        int index = value % 10;
        switch (type) {
            case 0:
                if (index >= 1 && index <= 4) return "t" + index;
                break;
            case 1:
                if (index >= 1 && index <= 4) return "t" + (index + 4);
                break;
            case 2:
                if (index >= 1 && index <= 2) return "t" + (index + 8);
                break;
        }
        return "0";
    }

}
