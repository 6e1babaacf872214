package com.garmelor;
import javax.microedition.lcdui.CommandListener;

/**
 * Screen for editing and placing deployment strategies. attackStrategy selects the input state: 0
 * picks a config cell or applies one, 1 edits that cell's four values, and 3 moves over the
 * deployment grid and runs the menu.
 */
public final class BattleScreen extends BaseScreen implements CommandListener {

    private Hero clock2;

    private Hero allyStats;

    private int colIndex;

    private int gridX;

    private int defenseRow;

    private int defenseCol;

    private int attackStrategy;

    private int[] costArray;

    /**
     * Indexed [gridX][colIndex][value], with values in the order bonus slot, amount, defense slot,
     * attack slot.
     */
    private int[][][] slotConfig;

    private boolean configLoaded;

    private int bonusSlot;

    private int defenseSlot;

    private int attackSlot;

    private int amount;

    private int detailRow;

    private boolean autoMenuOpen;

    private int autoMenuSelection;

    private int errorCode;

    private ArmyBattle cityModel;

    private int storedValue;

    private String arenaLog;

    /**
     * Handles one frame of input for the current attackStrategy state. Most branches clear the
     * held keys at the end so that each press acts once.
     */
    private void handleInput2() {
        switch (this.attackStrategy) {
            case 0: {
                // Moving between grids refreshes the upgrade levels because they depend on the
                // selected grid. Changing columns does not refresh them.
                if (GameCore.instance.isKeyHeld(4112)) {
                    gridX--;
                    if (gridX < 0) {
                        gridX = 2;
                    }
                    this.updateUpgradeLevels();
                } else if (GameCore.instance.isKeyHeld(8256)) {
                    gridX++;
                    if (gridX > 2) {
                        gridX = 0;
                    }
                    this.updateUpgradeLevels();
                } else if (GameCore.instance.isKeyHeld(16388) && !configLoaded) {
                    colIndex--;
                    if (colIndex < 0) {
                        colIndex = 2;
                    }
                } else if (GameCore.instance.isKeyHeld(33024) && !configLoaded) {
                    colIndex++;
                    if (colIndex > 2) {
                        colIndex = 0;
                    }
                } else if (GameCore.instance.isKeyHeld(65568)) {
                    if (!configLoaded) {
                        // Load slot values from config grid
                        amount = slotConfig[gridX][colIndex][1];
                        bonusSlot = slotConfig[gridX][colIndex][0];
                        defenseSlot = slotConfig[gridX][colIndex][2];
                        attackSlot = slotConfig[gridX][colIndex][3];
                        super.dialogState.setStatusText("\u5de6\u53f3\u952e\u9009\u62e9\u7c7b\u578b\u6216\u6570\u91cf,\u4e0a\u4e0b\u952e\u9009\u62e9\u9879\u76ee");
                        // State 1 edits the local copies loaded above, and the grid is not touched
                        // until the edit is confirmed.
                        attackStrategy = 1;
                        this.showDialog(false, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", true, false);
                    } else {
                        errorCode = -1;
                        // Copy config grid to deployment grid
                        for (int row = 0; row < 3; row++) {
                            for (int col = 0; col < 4; col++) {
                                // Each config row fills one cell of the 3x3 deployment grid: the
                                // column index is defenseCol * 3 + row, so defenseCol 2, row 1
                                // writes cell 7 of nine. The three rows of config column gridX are
                                // copied with all four values each; colIndex plays no part here.
                                super.formation[defenseRow][defenseCol * 3 + row][col] =
                                        slotConfig[gridX][row][col];
                            }
                        }
                        // Modes 1 and 5 take the per-cell limit on value 1 from the stage id, and
                        // modes 3 and 4 from the player's tier. Mode 2 below uses computeValue
                        // kind 1 rather than 2.
                        if (super.currentMode == 1 || super.currentMode == 3
                                || super.currentMode == 4 || super.currentMode == 5) {
                            int threshold = 0;
                            if (super.currentMode == 1 || super.currentMode == 5) {
                                threshold = (int) super.calculator.computeValue(2, super.world.stageId, 0, 0);
                            } else if (super.currentMode == 3 || super.currentMode == 4) {
                                threshold = (int) super.calculator.computeValue(2,
                                        super.players[super.playerIndex].tier, 0, 0);
                            }
                            for (int col = 0; col < 3; col++) {
                                if (super.formation[defenseRow][defenseCol * 3 + col][1] > threshold) {
                                    errorCode = 3;
                                }
                            }
                            // One over-limit cell rejects the whole column. All three cells just
                            // copied are zeroed, so no partial deployment is left behind.
                            if (errorCode >= 0) {
                                super.dialogState.setStatusText(GameTexts.getText(16, errorCode));
                                for (int col = 0; col < 3; col++) {
                                    for (int k = 0; k < 4; k++) {
                                        super.formation[defenseRow][defenseCol * 3 + col][k] = 0;
                                    }
                                }
                            }
                        } else if (super.currentMode == 2) {
                            for (int row = 0; row < 3; row++) {
                                long slotValue = super.formation[defenseRow][defenseCol * 3 + row][1];
                                if (slotValue > super.calculator.computeValue(1,
                                        super.players[super.playerIndex].tier, 0, 0)) {
                                    errorCode = 3;
                                }
                            }
                            if (errorCode >= 0) {
                                super.dialogState.setStatusText(GameTexts.getText(16, errorCode));
                                for (int row = 0; row < 3; row++) {
                                    for (int col = 0; col < 4; col++) {
                                        super.formation[defenseRow][defenseCol * 3 + row][col] = 0;
                                    }
                                }
                            }
                        }
                        // Cells that passed the threshold check are cleared when canAfford fails
                        // for the mode: index 1 for modes 2, 3 and 4, index 0 for modes 1 and 5.
                        // For any other mode every clause holds, so the copied cells are always
                        // cleared.
                        if (errorCode < 0
                                && (super.currentMode != 2 || !canAfford(1))
                                && (super.currentMode != 1 || !canAfford(0))
                                && (super.currentMode != 3 || !canAfford(1))
                                && (super.currentMode != 4 || !canAfford(1))
                                && (super.currentMode != 5 || !canAfford(0))) {
                            if (errorCode >= 0) {
                                super.dialogState.setStatusText(GameTexts.getText(16, errorCode));
                            }
                            for (int row = 0; row < 3; row++) {
                                for (int col = 0; col < 4; col++) {
                                    super.formation[defenseRow][defenseCol * 3 + row][col] = 0;
                                }
                            }
                        }
                        // State 3 is entered whether or not the row was applied, and any status
                        // text set above stays on screen.
                        attackStrategy = 3;
                        this.showDialog(false, false, false, null, "\u83dc\u5355", "\u8fd4\u56de", true, false);
                    }
                } else if (GameCore.instance.isKeyHeld(131072) && !configLoaded) {
                    // Save config
                    String configStr = "";
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 3; j++) {
                            for (int k = 0; k < 4; k++) {
                                // The save format is 36 integers in i, j, k order, each followed
                                // by ':'. For example, a cell holding 1, 20, 3, 0 adds
                                // "1:20:3:0:". The load code below reads them back in the same
                                // order.
                                configStr = configStr + slotConfig[i][j][k] + ":";
                            }
                        }
                    }
                    Storage.defaultProps.putString("ConfigInfo", configStr);
                    GameCore.instance.onMessage(1011, "SPA GC deploy " + configStr);
                    setMode((byte) 11);
                } else if (GameCore.instance.isKeyHeld(262144)) {
                    if (!configLoaded) {
                        setMode((byte) 11);
                    } else {
                        attackStrategy = 3;
                        this.showDialog(false, false, false, null, "\u83dc\u5355", "\u8fd4\u56de", true, false);
                    }
                }
                GameCore.instance.clearKeys();
            }
                break;
            case 1: {
                if (GameCore.instance.isKeyHeld(4112)) {
                    switch (detailRow) {
                        case 0: {
                            // Each value wraps around its range: bonus slot 0–5, defense slot 0–7,
                            // attack slot 0–4.
                            bonusSlot--;
                            if (bonusSlot < 0) {
                                bonusSlot = 5;
                            }
                        }
                            break;
                        case 1: {
                            // Amount moves in steps of 10, and the step down is taken only while
                            // amount is above 0.
                            if (amount > 0) {
                                amount -= 10;
                            }
                            // The pending amount is written into the grid only long enough for
                            // updateUpgradeLevels to read it, then the stored value is put back.
                            // The grid keeps its old amount until the edit is confirmed.
                            int backup = slotConfig[gridX][colIndex][1];
                            slotConfig[gridX][colIndex][1] = amount;
                            this.updateUpgradeLevels();
                            slotConfig[gridX][colIndex][1] = backup;
                        }
                            break;
                        case 2: {
                            defenseSlot--;
                            if (defenseSlot < 0) {
                                defenseSlot = 7;
                            }
                        }
                            break;
                        case 3: {
                            attackSlot--;
                            if (attackSlot < 0) {
                                attackSlot = 4;
                            }
                        }
                            break;
                    }
                    // Returning here skips the clearKeys call below, so the held key state is not
                    // cleared after an amount change, unlike the other edits.
                    if (detailRow == 1) {
                        return;
                    }
                } else if (GameCore.instance.isKeyHeld(8256)) {
                    switch (detailRow) {
                        case 0: {
                            bonusSlot++;
                            if (bonusSlot > 5) {
                                bonusSlot = 0;
                            }
                        }
                            break;
                        case 1: {
                            amount += 10;
                            // The upper bound is computeValue(1, 30, 0, 0), so repeated presses
                            // stop there.
                            amount = (int) Math.min(amount,
                                    super.calculator.computeValue(1, 30, 0, 0));
                            int backup = slotConfig[gridX][colIndex][1];
                            slotConfig[gridX][colIndex][1] = amount;
                            this.updateUpgradeLevels();
                            slotConfig[gridX][colIndex][1] = backup;
                        }
                            break;
                        case 2: {
                            defenseSlot++;
                            if (defenseSlot > 7) {
                                defenseSlot = 0;
                            }
                        }
                            break;
                        case 3: {
                            attackSlot++;
                            if (attackSlot > 4) {
                                attackSlot = 0;
                            }
                        }
                            break;
                    }
                    if (detailRow == 1) {
                        return;
                    }
                } else if (GameCore.instance.isKeyHeld(16388)) {
                    // Up and down move between the four edited values, and the key state is
                    // cleared so each press moves one row.
                    detailRow--;
                    if (detailRow < 0) {
                        detailRow = 3;
                    }
                    GameCore.instance.clearKeys();
                    return;
                } else if (GameCore.instance.isKeyHeld(33024)) {
                    detailRow++;
                    if (detailRow > 3) {
                        detailRow = 0;
                    }
                    GameCore.instance.clearKeys();
                    return;
                } else if (GameCore.instance.isKeyHeld(196640)) {
                    // Validate slot configuration
                    boolean valid;
                    // Bonus slots 0 and 3, 1 and 4, and 2 and 5 share the same rules for which
                    // defense and attack slots they allow. Bonus slots outside 0–5 pass unchecked.
                    if (bonusSlot == 0 || bonusSlot == 3) {
                        valid = (defenseSlot != 4 && defenseSlot != 5
                                && defenseSlot != 6 && defenseSlot != 7)
                                && attackSlot != 1;
                    } else if (bonusSlot == 1 || bonusSlot == 4) {
                        valid = defenseSlot != 1 && defenseSlot != 2
                                && defenseSlot != 4 && defenseSlot != 5
                                && defenseSlot != 6 && defenseSlot != 7
                                && attackSlot != 2 && attackSlot != 3
                                && attackSlot != 4;
                    } else if (bonusSlot == 2 || bonusSlot == 5) {
                        valid = defenseSlot != 1 && defenseSlot != 2
                                && defenseSlot != 3 && attackSlot != 1;
                    } else {
                        valid = true;
                    }
                    if (valid) {
                        // Edits are written back only when valid. Leaving through the back key at
                        // 296 drops them, because only the local copies changed.
                        slotConfig[gridX][colIndex][0] = bonusSlot;
                        slotConfig[gridX][colIndex][1] = amount;
                        slotConfig[gridX][colIndex][2] = defenseSlot;
                        slotConfig[gridX][colIndex][3] = attackSlot;
                        attackStrategy = 0;
                        this.showDialog(false, false, false, null, "\u4fdd\u5b58", "\u8fd4\u56de", true, false);
                        super.dialogState.setStatusText("\u70b95\u952e\u4fee\u6539\u90e8\u7f72\u7b56\u7565");
                    } else {
                        super.dialogState.setStatusText("\u6b66\u5668\u6216\u88c5\u5907\u4e0d\u5339\u914d!");
                    }
                    GameCore.instance.clearKeys();
                    return;
                } else if (GameCore.instance.isKeyHeld(262144)) {
                    attackStrategy = 0;
                    this.showDialog(false, false, false, null, "\u4fdd\u5b58", "\u8fd4\u56de", true, false);
                    super.dialogState.setStatusText("\u70b95\u952e\u4fee\u6539\u90e8\u7f72\u7b56\u7565");
                    return;
                } else {
                    // With no relevant key held, nothing is cleared and the frame ends.
                    return;
                }
                GameCore.instance.clearKeys();
            }
                break;
            case 3: {
                // The hint passed to tryAction depends on whether the menu is open.
                if (!autoMenuOpen) {
                    super.tryAction(131072, "\u8bf7\u6309\u5de6\u952e\u5f39\u51fa\u83dc\u5355\u3002");
                } else {
                    super.tryAction(246052, "\u6309\u5de6\u952e\u9009\u62e9\u4fdd\u5b58\u90e8\u7f72\u7ee7\u7eed\u3002");
                }
                // While the menu is open, the arrow keys move the menu selection (0–2) instead of
                // the grid cursor.
                if (autoMenuOpen) {
                    if (GameCore.instance.isKeyHeld(16388)) {
                        autoMenuSelection--;
                        if (autoMenuSelection < 0) {
                            autoMenuSelection = 2;
                        }
                    } else if (GameCore.instance.isKeyHeld(33024)) {
                        autoMenuSelection++;
                        if (autoMenuSelection > 2) {
                            autoMenuSelection = 0;
                        }
                    } else if (GameCore.instance.isKeyHeld(262144)) {
                        autoMenuOpen = false;
                    } else if (GameCore.instance.isKeyHeld(196640)) {
                        switch (autoMenuSelection) {
                            case 0: {
                                this.computeDeploymentAlt();
                            }
                                break;
                            case 1: {
                                this.computeDeployment();
                            }
                                break;
                            case 2: {
                                if (super.currentMode == 1) {
                                    if (canAfford(0)) {
                                        this.clock2 = super.hero;
                                        super.world.battle = new ArmyBattle();
                                        // The battle gets a reference to the formation array, not
                                        // a copy, so later changes to formation show up in the
                                        // battle grid.
                                        super.world.battle.grid = super.formation;
                                        super.world.battle.computeTotal();
                                        setMode((byte) 37);
                                    } else {
                                        super.dialogState.setStatusText(
                                                GameTexts.getText(16, errorCode));
                                    }
                                } else if (super.currentMode == 3) {
                                    this.clock2 = super.hero;
                                    this.allyStats = super.hero;
                                    setMode((byte) 4);
                                } else if (super.currentMode == 7) {
                                    if (canAfford(0)) {
                                        this.clock2 = super.hero;
                                        super.world.battle = new ArmyBattle();
                                        super.world.battle.grid = super.formation;
                                        super.world.battle.computeTotal();
                                        this.cityModel = super.world.battle;
                                        setMode((byte) 4);
                                    } else {
                                        super.dialogState.setStatusText(
                                                GameTexts.getText(16, errorCode));
                                    }
                                } else if (super.currentMode == 5) {
                                    this.cityModel = super.world.battle;
                                    setMode((byte) 4);
                                } else if (canAfford(1)) {
                                    if (super.currentMode == 4) {
                                        String deployStr = "";
                                        // The full deployment is 3 x 9 x 4 = 108 values, each
                                        // followed by ':'.
                                        for (int i = 0; i < 3; i++) {
                                            for (int j = 0; j < 9; j++) {
                                                for (int k = 0; k < 4; k++) {
                                                    deployStr += super.formation[i][j][k] + ":";
                                                }
                                            }
                                        }
                                        this.arenaLog = deployStr;
                                        this.showLevelMenu(2);
                                    } else {
                                        String levelStr = "";
                                        String upgradeStr = "";
                                        String deployStr = "";
                                        for (int i = 0; i < 3; i++) {
                                            for (int j = 0; j < 9; j++) {
                                                for (int k = 0; k < 4; k++) {
                                                    deployStr += super.formation[i][j][k] + ":";
                                                }
                                            }
                                        }
                                        // notes[0] is set to the deployment string before the
                                        // message is built, so notesStr below carries that same
                                        // string.
                                        super.players[super.playerIndex].notes[0] = deployStr;
                                        costArray = collectValues();
                                        // Each field is the gain over the stored stats, separated
                                        // by '#'. Note the crossed pairing: costArray 0, 2, 1, 3,
                                        // 4, 5 against baseStats 1, 3, 2, 5, 6, 7.
                                        upgradeStr = new StringBuffer(upgradeStr)
                                                .append(costArray[0] - super.players[super.playerIndex].baseStats[1]).append("#")
                                                .append(costArray[2] - super.players[super.playerIndex].baseStats[3]).append("#")
                                                .append(costArray[1] - super.players[super.playerIndex].baseStats[2]).append("#")
                                                .append(costArray[3] - super.players[super.playerIndex].baseStats[5]).append("#")
                                                .append(costArray[4] - super.players[super.playerIndex].baseStats[6]).append("#")
                                                .append(costArray[5] - super.players[super.playerIndex].baseStats[7]).toString();
                                        // The order starts with costArray 8, 6, 7 against bonuses
                                        // 2, 0, 1, then costArray 9–16 against bonuses 3–10.
                                        levelStr = new StringBuffer(levelStr)
                                                .append(costArray[8] - super.players[super.playerIndex].bonuses[2]).append("#")
                                                .append(costArray[6] - super.players[super.playerIndex].bonuses[0]).append("#")
                                                .append(costArray[7] - super.players[super.playerIndex].bonuses[1]).append("#")
                                                .append(costArray[9] - super.players[super.playerIndex].bonuses[3]).append("#")
                                                .append(costArray[10] - super.players[super.playerIndex].bonuses[4]).append("#")
                                                .append(costArray[11] - super.players[super.playerIndex].bonuses[5]).append("#")
                                                .append(costArray[12] - super.players[super.playerIndex].bonuses[6]).append("#")
                                                .append(costArray[13] - super.players[super.playerIndex].bonuses[7]).append("#")
                                                .append(costArray[14] - super.players[super.playerIndex].bonuses[8]).append("#")
                                                .append(costArray[15] - super.players[super.playerIndex].bonuses[9]).append("#")
                                                .append(costArray[16] - super.players[super.playerIndex].bonuses[10]).toString();
                                        String notesStr = "";
                                        if (super.players[super.playerIndex].notes.length > 0
                                                && super.players[super.playerIndex].notes[0] != null
                                                && !super.players[super.playerIndex].notes[0].equals("")) {
                                            notesStr += super.players[super.playerIndex].notes[0];
                                        }
                                        // The message sections are the packed key, the upgrade
                                        // gains, the level gains and the notes, separated by ';'.
                                        GameCore.instance.onMessage(1009,
                                                "GC-LEVEL " + packKey(super.cityX, super.cityY,
                                                        super.players[super.playerIndex].level) + ";"
                                                        + upgradeStr + ";" + levelStr + ";" + notesStr+"h1, , ," );
                                        this.recommitCosts();
                                        setMode((byte) 11);
                                        Progress.completeStep((byte) 8);
                                    }
                                } else {
                                    autoMenuOpen = false;
                                    super.dialogState.setStatusText(
                                            GameTexts.getText(16, errorCode));
                                }
                            }
                                break;
                        }
                    }
                } else if (GameCore.instance.isKeyHeld(4112)) {
                    defenseRow--;
                    if (defenseRow < 0) {
                        defenseRow = 2;
                    }
                } else if (GameCore.instance.isKeyHeld(8256)) {
                    defenseRow++;
                    if (defenseRow > 2) {
                        defenseRow = 0;
                    }
                } else if (GameCore.instance.isKeyHeld(16388)) {
                    defenseCol--;
                    if (defenseCol < 0) {
                        defenseCol = 2;
                    }
                } else if (GameCore.instance.isKeyHeld(33024)) {
                    defenseCol++;
                    if (defenseCol > 2) {
                        defenseCol = 0;
                    }
                } else if (GameCore.instance.isKeyHeld(65568)) {
                    // The grid is rebuilt on every load. With no saved string every cell stays 0,
                    // and a saved string fills it in the order it was written.
                    slotConfig = new int[3][3][4];
                    int[] savedConfig = Storage.splitToInts(
                            Storage.defaultProps.getString("ConfigInfo"),
                            ":");
                    if (savedConfig != null) {
                        for (int i = 0, idx = 0; i < 3; i++) {
                            for (int j = 0; j < 3; j++) {
                                for (int k = 0; k < 4; k++) {
                                    slotConfig[i][j][k] = savedConfig[idx];
                                    idx++;
                                }
                            }
                        }
                    }
                    gridX = 0;
                    colIndex = 0;
                    amount = 0;
                    bonusSlot = 0;
                    defenseSlot = 0;
                    attackSlot = 0;
                    detailRow = 0;
                    super.dialogState.setStatusText("\u70b95\u952e\u9009\u62e9\u90e8\u7f72\u7b56\u7565");
                    attackStrategy = 0;
                    this.showDialog(false, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", true, false);
                    // From here on, the confirm key in state 0 applies the chosen config row to
                    // the deployment grid instead of opening the cell editor. Moving between
                    // columns and saving are also disabled.
                    configLoaded = true;
                } else if (GameCore.instance.isKeyHeld(262144)) {
                    // Back returns to mode 22 from mode 1 and to mode 11 otherwise, and modes 4
                    // and 5 also reset the level menu with -1.
                    if (super.currentMode == 1) {
                        setMode((byte) 22);
                    } else {
                        setMode((byte) 11);
                    }
                    if (super.currentMode != 1) {
                        if (super.currentMode == 4) {
                            this.showLevelMenu(-1);
                        } else if (super.currentMode == 5) {
                            this.showLevelMenu(-1);
                        }
                    }
                } else if (GameCore.instance.isKeyHeld(131072)) {
                    autoMenuOpen = true;
                    autoMenuSelection = 0;
                }
                GameCore.instance.clearKeys();
                return;
            }
        }
    }
}
