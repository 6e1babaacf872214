package com.garmelor;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Strategy-map screen driven by screenState. It also listens for commands from the feedback form
 * it opens.
 */
public final class BattleScreen
extends StrategyScreen
implements CommandListener {
    private SoundPlayer musicPlayer = new SoundPlayer();
    private int[][][] allyLayout;
    private int formationIndex;
    private Sprite statusSprite;
    private Hero2 firstHero;
    private Hero2 secondHero;
    private int lastActionCode;
    private int menuScroll;
    private boolean accelerating;
    private int attackStrategy;
    /**
     * Static, so the last shown result is shared by every instance. It is replaced by each element
     * taken from attackList.
     */
    private static int[] battleResults = new int[5];
    private long gcId;
    private int[][] cellCoords;
    private int[] cursorPos;
    private int cursorState;
    private int[] cursorTarget;
    private int cursorSteps;
    private int lastCityIndex;
    private boolean moving;
    private int savedMapIndex;
    private int playerSlot;
    private int targetX;
    private int targetY;
    private int cursorX;
    private int cursorY2;
    private int cursorAxis;
    private int screenState;
    private int actionIndex;
    private int commState;
    private int exploreCountdown;
    private int detailMode;
    private int attackErrorCode;
    private boolean foreignTarget;
    private int settingsCursor;
    private int[][] cityCells;
    private int listCursor;
    private int pageCount;
    private int currentPage;
    private int entryCount;
    private int listIndex;
    private int goldToBuy;
    private String[][] mainMenuLabels;
    private int[] actionIds;
    private int actionCount;
    private int actionCursor;
    private int attackTargetType;
    private int lurkCount;
    private String[] lurkOwners;
    private String[] lurkIds;
    private long[] attackStartTimes;
    private long[] attackDurations;
    private int rivalIndex;
    private int attackScroll;
    private int[] garrisonIds;
    private int[][] assignments;
    private int[] garrisonLevels;
    private ArmyBattle cityModel;
    private String[] cityNames;
    private int gmFormState;
    private Form feedbackForm;
    private TextField feedbackField;
    private Sprite[] cityPanels;
    private String pendingText;
    private int cityCount2;
    private int cityRank;
    private String cityNotice;
    private int listOffset;
    private Vector attackList;
    private int eventIndex;

    /**
     * Per-frame update for this screen. The first switch advances the cursor glide and forwards
     * transient states; the second reads keys for the current screenState. Both are skipped while
     * HelpScreen.load reports true.
     */
    private void updateState2() {
        // Playback starts only when soundState is not yet 1, so it is not restarted every frame.
        // State 14 sets soundState back to 0 when sound is turned off, so switching sound on again
        // restarts the music here.
        if (this.calculator.soundOn && this.calculator.soundState != 1) {
            this.calculator.soundState = 1;
            this.musicPlayer.play("/1.mid", "audio/midi", -1);
        }
        if (HelpScreen.load("A01")) {
            return;
        }
        switch (this.screenState) {
            case 0: 
            case 2: 
            case 7: 
            case 8: 
            case 10: 
            case 11: 
            case 19: 
            case 20: 
            case 21: 
            case 28: {
                // Each frame moves the cursor 1/cursorSteps of the remaining distance. With
                // cursorSteps set at 595 this is a constant step: 148 - 100 = 48 over 6 steps is
                // 8, then 40 over 5 is 8 again. Integer division can leave a remainder, so the
                // last step assigns the target exactly.
                if (this.cursorState == 2) {
                    if (this.cursorSteps > 1) {
                        this.cursorPos[0] += (this.cursorTarget[0] - this.cursorPos[0]) / this.cursorSteps;
                        this.cursorPos[1] += (this.cursorTarget[1] - this.cursorPos[1]) / this.cursorSteps;
                        --this.cursorSteps;
                    } else {
                        // The final frame snaps to the target and clears moving. This stops the
                        // glide from stopping short by rounding, and a later key press starts from
                        // a settled cursor.
                        this.cursorPos[0] = this.cursorTarget[0];
                        this.cursorPos[1] = this.cursorTarget[1];
                        this.cursorState = 0;
                        this.moving = false;
                    }
                }
                // A unit under the cursor locks it (state 3). The select branch at 312 acts only
                // in this state, so selection needs the cursor to be over a unit.
                if (this.cursorState != 3 && this.hasUnitAtCursor()) {
                    this.cursorState = 3;
                    this.selectedCity = this.findCityAtCursor();
                }
                // cursor pushed against a screen edge that has a neighbouring map section
                if (this.screenState != 21 && this.screenState != 28 && (this.cursorPos[0] <= 0 && this.mapX != 0 || this.cursorPos[0] >= ScreenSize.width && this.mapX < this.mapSize - 1
                        || this.cursorPos[1] <= 0 && this.mapY != 0 || this.cursorPos[1] >= ScreenSize.height && this.mapY < this.mapSize - 1)) {
                    // State 4 asks before moving to the neighbouring section. States 21 and 28 are
                    // left out, so the cursor cannot leave the section there.
                    this.screenState = 4;
                    this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", false, false);
                }
                break;
            }
            // States 5, 6 and 9 are transient: on the first update they hand over to a mode and
            // handle no keys.
            case 5: {
                this.setMode((byte) 21);
                break;
            }
            case 6: {
                this.setMode((byte) 11);
                break;
            }
            case 9: {
                this.setMode((byte) 18);
                this.dialogState.showText("\u9009\u62e9\u65b9\u9635\u90e8\u7f72\u653b\u51fb\u7b56\u7565\uff0c\u70b9\u51fb5\u952e\u3002");
                break;
            }
            default:
                break;
        }
        switch (this.screenState) {
            case 0: 
            case 2: 
            case 7: 
            case 8: 
            case 10: 
            case 11: 
            case 19: 
            case 20: 
            case 21: 
            case 28: {
                // While commState is non-zero in state 21, only the 196640 keys are checked. All
                // other input is discarded by clearKeys, so the cursor cannot move until the
                // exchange ends.
                if (this.screenState == 21 && this.commState != 0) {
                    switch (this.commState) {
                        case 2: 
                        case 3: 
                        case 4: 
                        case 7: {
                            if (GameCanvas.instance.isKeyHeld(196640)) {
                                this.commState = 0;
                                // The city is reopened only while garrisonData[4] is below 20.
                                // Otherwise commState is cleared but the screen stays in state 21.
                                if (this.player.garrisonData[4] < 20) {
                                    this.screenState = 0;
                                    this.actionIndex = 0;
                                    GameCanvas.instance.onMessage(1008, "GC-CITY " + packKey(this.targetX, this.targetY, this.savedMapIndex));
                                }
                            }
                            break;
                        }
                        case 5: {
                            if (GameCanvas.instance.isKeyHeld(196640)) {
                                this.setMode((byte) 8);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // Keys are cleared before returning, so presses made during the exchange are
                    // dropped.
                    GameCanvas.instance.clearKeys();
                    return;
                }
                if (this.screenState == 28 && this.detailMode != 0) {
                    switch (this.detailMode) {
                        case 1: {
                            if (GameCanvas.instance.isKeyHeld(196640)) {
                                this.mode = 6;
                                // The text is read as colon-separated ints into a 3×9×4 grid of
                                // 108 cells, filled in order. Missing values leave cells at 0,
                                // extra values are ignored, and a null split leaves the whole grid
                                // at 0.
                                this.formation = new int[3][9][4];
                                int[] nArray = GameUtil.splitToInts(GameConstants.selected.formationText, ":");
                                if (nArray != null) {
                                    int n = 0;
                                    for (int i = 0; i < 3; ++i) {
                                        for (int j = 0; j < 9; ++j) {
                                            for (int k = 0; k < 4; ++k) {
                                                if (n < nArray.length) {
                                                    this.formation[i][j][k] = nArray[n++];
                                                }
                                            }
                                        }
                                    }
                                }
                                // The ally layout is filled by the same rule as the formation grid
                                // above.
                                this.allyLayout = new int[3][9][4];
                                int[] nArray2 = GameUtil.splitToInts(GameConstants.selected.allyText, ":");
                                if (nArray2 != null) {
                                    int n = 0;
                                    for (int i = 0; i < 3; ++i) {
                                        for (int j = 0; j < 9; ++j) {
                                            for (int k = 0; k < 4; ++k) {
                                                if (n < nArray2.length) {
                                                    this.allyLayout[i][j][k] = nArray2[n++];
                                                }
                                            }
                                        }
                                    }
                                }
                                // Both hero slots start from defaultArmy, and the battle model
                                // takes the freshly parsed formation grid.
                                this.cityModel = new ArmyBattle();
                                this.cityModel.grid = this.formation;
                                this.firstHero = this.defaultArmy;
                                this.secondHero = this.defaultArmy;
                                this.setMode((byte) 4);
                                return;
                            }
                            if (GameCanvas.instance.isKeyHeld(262144)) {
                                this.detailMode = 0;
                                return;
                            }
                            break;
                        }
                        case 3: {
                            if (GameCanvas.instance.isKeyHeld(458784)) {
                                this.detailMode = 0;
                                // For each assignment row, the first entry of group i whose level
                                // is above the current garrison level is chosen. Rows hold [group
                                // index, level, entry index]. GameConstants.groups must have at
                                // least assignments.length groups.
                                for (int i = 0; i < this.assignments.length; ++i) {
                                    int n = this.garrisonLevels[i];
                                    int n2 = -1;
                                    for (int j = 0; j < GameConstants.groups[i].size(); ++j) {
                                        GameConstants entry = (GameConstants) GameConstants.groups[i].elementAt(j);
                                        if (entry.level > n) {
                                            n2 = entry.level;
                                            this.assignments[i][0] = i;
                                            this.assignments[i][2] = j;
                                            break;
                                        }
                                    }
                                    // nothing above the current level: pick a random entry of the last group
                                    if (n2 < n) {
                                        // This fallback runs only when no entry above the current
                                        // level was found and that level is 0 or more. An entry
                                        // that was found always has a level above n.
                                        this.assignments[i][0] = GameConstants.groups.length - 1;
                                        int n3 = GameUtil.randomInt(GameConstants.groups[GameConstants.groups.length - 1].size());
                                        this.assignments[i][2] = n3;
                                        n2 = ((GameConstants) GameConstants.groups[GameConstants.groups.length - 1].elementAt(n3)).level;
                                    }
                                    this.assignments[i][1] = n2;
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                // Key moves are 12 pixels, clamped to 0..width and 0..height. Exactly reaching the
                // bound counts as touching that edge for the section check above.
                if (GameCanvas.instance.isKeyHeld(4112)) {
                    this.cursorPos[0] -= 12;
                    if (this.cursorPos[0] < 0) {
                        this.cursorPos[0] = 0;
                    }
                    this.cursorState = 1;
                    // Clearing lastCityIndex makes the next idle frame glide again, even to the
                    // same city.
                    if (this.moving) {
                        this.moving = false;
                        this.lastCityIndex = -1;
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(8256)) {
                    this.cursorPos[0] += 12;
                    if (this.cursorPos[0] > ScreenSize.width) {
                        this.cursorPos[0] = ScreenSize.width;
                    }
                    this.cursorState = 1;
                    if (this.moving) {
                        this.moving = false;
                        this.lastCityIndex = -1;
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(16388)) {
                    this.cursorPos[1] -= 12;
                    if (this.cursorPos[1] < 0) {
                        this.cursorPos[1] = 0;
                    }
                    this.cursorState = 1;
                    if (this.moving) {
                        this.moving = false;
                        this.lastCityIndex = -1;
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(33024)) {
                    this.cursorPos[1] += 12;
                    if (this.cursorPos[1] > ScreenSize.height) {
                        this.cursorPos[1] = ScreenSize.height;
                    }
                    this.cursorState = 1;
                    if (this.moving) {
                        this.moving = false;
                        this.lastCityIndex = -1;
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(196640) && this.cursorState == 3) {
                    switch (this.screenState) {
                        case 0: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                this.selectedCity = cityIndex;
                                this.actionCursor = 0;
                                this.actionCount = 0;
                                // Empty cities (status 0) get no action list. At most six ids are
                                // added for another player's city and at most two for the user's
                                // own. Each id is handled by the matching case in state 22.
                                if (this.cities[cityIndex].status != 0) {
                                    if (!this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName())) {
                                        // Ids 0 and 7 are always offered on another player's city.
                                        // Id 1 is added only while balance is positive and that
                                        // city has no positive garrisonId.
                                        this.actionIds[this.actionCount++] = 0;
                                        this.actionIds[this.actionCount++] = 7;
                                        if (this.messageBox.balance > 0 && this.cities[cityIndex].garrisonId <= 0) {
                                            this.actionIds[this.actionCount++] = 1;
                                        }
                                    }
                                    if (this.cities[cityIndex].alerted) {
                                        this.actionIds[this.actionCount++] = 2;
                                        if (!this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName())) {
                                            this.actionIds[this.actionCount++] = 3;
                                        }
                                    }
                                    if (!this.messageBox.canClaim(this.cities[cityIndex].garrisonId, this.cities[cityIndex].ownerName)) {
                                        if (!this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName()) && (this.cities[cityIndex].garrisonId != this.messageBox.balance || this.messageBox.balance <= 0)) {
                                            this.actionIds[this.actionCount++] = 4;
                                        }
                                    } else if (!this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName()) && (this.cities[cityIndex].garrisonId != this.messageBox.balance || this.messageBox.balance <= 0) && (this.messageBox.balance > 0 && this.messageBox.owner.equals(GameCanvas.instance.getUserName()) || this.messageBox.balance <= 0)) {
                                        this.actionIds[this.actionCount++] = 5;
                                    }
                                    // The open-city id (6) is added only when some other action
                                    // was already listed. An own city with no alert therefore
                                    // builds an empty list and falls through to the direct open at
                                    // 350.
                                    if (this.actionCount > 0 && this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName())) {
                                        this.actionIds[this.actionCount++] = 6;
                                    }
                                }
                                // A non-empty list switches to the action menu. Otherwise only the
                                // user's own city reacts; other cities do nothing.
                                if (this.actionCount > 0) {
                                    this.screenState = 22;
                                    this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", false, false);
                                    break;
                                }
                                if (this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName())) {
                                    GameCanvas.instance.onMessage(1008, "GC-CITY " + packKey(this.mapX, this.mapY, cityIndex));
                                    this.screenState = 3;
                                    MenuDialog.startAnimation();
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (this.cityNotice != null) {
                                this.cityNotice = null;
                                break;
                            }
                            int cityIndex = this.findCityAtCursor();
                            // Only an empty slot (status 0) with an index below 10 can be founded.
                            if (cityIndex >= 0 && cityIndex < 10 && this.cities[cityIndex].status == 0) {
                                // The new city count is sent as cityCount2 + 1, followed by
                                // cityRank and two zero fields.
                                GameCanvas.instance.onMessage(1005, "GC-SETCITY " + GameCanvas.instance.getUserName() + "," + packKey(this.mapX, this.mapY, cityIndex) + "," + GameUtil.settings.get("CityName") + "," + (this.cityCount2 + 1) + "," + this.cityRank + ":0:0");
                                this.screenState = 3;
                            }
                            break;
                        }
                        case 7: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                if (this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName())) {
                                    this.selectedCity = cityIndex;
                                    GameCanvas.instance.onMessage(1008, "GC-CITY " + packKey(this.mapX, this.mapY, cityIndex));
                                    this.screenState = 3;
                                    this.actionIndex = 0;
                                    break;
                                }
                                // Attack checks run in this order: own city opens it, empty city
                                // gives error 1, and a refused claim gives error 0. Status 4 or 5
                                // reports the status itself as the error. Only status 1 sends the
                                // request, and any other status does nothing.
                                if (this.cities[cityIndex].status == 0) {
                                    this.attackErrorCode = 1;
                                    this.screenState = 16;
                                    break;
                                }
                                // playerSlot keeps the target slot so that the later attack steps
                                // know which city was chosen.
                                if (!this.messageBox.canClaim(this.cities[cityIndex].garrisonId, this.cities[cityIndex].ownerName)) {
                                    this.attackErrorCode = 0;
                                    this.screenState = 16;
                                    break;
                                }
                                if (this.cities[cityIndex].status != 4 && this.cities[cityIndex].status != 5) {
                                    if (this.cities[cityIndex].status == 1) {
                                        this.playerSlot = cityIndex;
                                        GameCanvas.instance.onMessage(1031, "GC-ATTACKABLE " + GameCanvas.instance.getUserName() + "," + packKey(this.targetX, this.targetY, this.savedMapIndex) + "," + packKey(this.mapX, this.mapY, this.playerSlot) + "," + 1);
                                        this.screenState = 3;
                                    }
                                    break;
                                }
                                this.attackErrorCode = this.cities[cityIndex].status;
                                this.screenState = 16;
                            }
                            break;
                        }
                        case 8: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                if (this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName())) {
                                    this.selectedCity = cityIndex;
                                    GameCanvas.instance.onMessage(1008, "GC-CITY " + packKey(this.mapX, this.mapY, cityIndex));
                                    this.screenState = 3;
                                    this.actionIndex = 0;
                                    break;
                                }
                                if (this.cities[cityIndex].status != 0) {
                                    this.selectedCity = this.savedMapIndex;
                                    this.playerSlot = cityIndex;
                                    this.setMode((byte) 38);
                                    this.actionIndex = 0;
                                    break;
                                }
                                this.attackErrorCode = 1;
                                this.screenState = 16;
                            }
                            break;
                        }
                        case 10: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                if (this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName())) {
                                    this.selectedCity = cityIndex;
                                    GameCanvas.instance.onMessage(1008, "GC-CITY " + packKey(this.mapX, this.mapY, cityIndex));
                                    this.screenState = 3;
                                    this.actionIndex = 0;
                                    break;
                                }
                                if (this.cities[cityIndex].status != 0) {
                                    this.selectedCity = this.savedMapIndex;
                                    this.playerSlot = cityIndex;
                                    this.setMode((byte) 39);
                                    this.actionIndex = 0;
                                    break;
                                }
                                this.attackErrorCode = 1;
                                this.screenState = 16;
                            }
                            break;
                        }
                        case 11: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                if (this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName())) {
                                    this.selectedCity = cityIndex;
                                    GameCanvas.instance.onMessage(1008, "GC-CITY " + packKey(this.mapX, this.mapY, cityIndex));
                                    this.screenState = 3;
                                    this.actionIndex = 0;
                                    break;
                                }
                                // A city with the same allianceId as the player goes to mode 25.
                                // Any other occupied city gives error 7.
                                if (this.cities[cityIndex].status != 0 && this.cities[cityIndex].allianceId == this.player.allianceId) {
                                    this.selectedCity = this.savedMapIndex;
                                    this.playerSlot = cityIndex;
                                    this.setMode((byte) 25);
                                    this.actionIndex = 0;
                                    break;
                                }
                                if (this.cities[cityIndex].status == 0) {
                                    this.attackErrorCode = 1;
                                    this.screenState = 16;
                                    break;
                                }
                                this.attackErrorCode = 7;
                                this.screenState = 16;
                            }
                            break;
                        }
                        case 19: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                // This compares object identity with the player's own city, not
                                // owner names.
                                if (this.cities[cityIndex] == this.player) {
                                    this.attackErrorCode = 9;
                                    this.screenState = 16;
                                    return;
                                }
                                if (this.cities[cityIndex].status == 0) {
                                    this.attackErrorCode = 1;
                                    this.screenState = 16;
                                    return;
                                }
                                if (!this.cities[cityIndex].ownerName.equals(GameCanvas.instance.getUserName())) {
                                    this.foreignTarget = true;
                                } else {
                                    this.foreignTarget = false;
                                }
                                this.setMode((byte) 36);
                            }
                            return;
                        }
                        case 20: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                if (this.cities[cityIndex].status == 0) {
                                    this.attackErrorCode = 1;
                                    this.screenState = 16;
                                    break;
                                }
                                // State 9 is forwarded to mode 18 on the next update by the first
                                // switch.
                                this.formationIndex = 0;
                                this.mode = 1;
                                this.attackStrategy = 3;
                                this.screenState = 9;
                            }
                            break;
                        }
                        case 21: {
                            // This starts the exchange handled at 154; from here all input is
                            // swallowed until commState returns to 0.
                            this.commState = 1;
                            this.exploreCountdown = 900;
                            break;
                        }
                        case 28: {
                            // If several garrison ids match selectedCity, the last match decides
                            // GameConstants.selected.
                            for (int i = 0; i < this.garrisonIds.length; ++i) {
                                if (this.garrisonIds[i] == this.selectedCity) {
                                    this.detailMode = 1;
                                    GameConstants.selected = (GameConstants) GameConstants.groups[this.assignments[i][0]].elementAt(this.assignments[i][2]);
                                    this.dialogState.setSize(200, 150);
                                    this.dialogState.showText(GameConstants.selected.description);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    GameCanvas.instance.clearKeys();
                    return;
                }
                // Pressing the 196640 keys without a lock opens the section picker (state 18),
                // starting at the current section. In states 21 and 28 the keys are only cleared.
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    if (this.screenState != 21 && this.screenState != 28) {
                        this.screenState = 18;
                        this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", false, false);
                        this.cursorX = this.mapX;
                        this.cursorY2 = this.mapY;
                    }
                    GameCanvas.instance.clearKeys();
                    return;
                }
                if (GameCanvas.instance.isKeyHeld(262144)) {
                    if (this.screenState == 0) {
                        this.showDialog(true, false, false, this.mainMenuLabels[this.lastActionCode], "\u786e\u5b9a", "\u8fd4\u56de", true, false);
                        this.screenState = 1;
                        this.lastActionCode = 0;
                        this.menuCursor = 0;
                        this.menuScroll = 0;
                        this.dialogState.showText(GameTexts.getText(0, 0));
                        GameCanvas.instance.clearKeys();
                        return;
                    }
                    // States in this list, and state 21 once its exchange is done, go back to the
                    // saved city. Any other state ignores this key.
                    if (this.screenState != 8 && this.screenState != 11 && this.screenState != 10 && this.screenState != 7 && this.screenState != 20 && this.screenState != 19 && this.screenState != 28 && this.screenState != 7) {
                        if (this.commState == 0 && this.screenState == 21) {
                            this.selectedCity = this.savedMapIndex;
                            // If the saved section is already shown, the city reopens only when
                            // its data is loaded. Otherwise the saved section is requested.
                            if (this.mapX == this.targetX && this.mapY == this.targetY) {
                                if (this.cities[this.selectedCity] != null && this.cities[this.selectedCity].garrisonData != null) {
                                    this.setMode((byte) 11);
                                }
                            } else {
                                this.mapX = this.targetX;
                                this.mapY = this.targetY;
                                GameCanvas.instance.onMessage(1007, "GC-MAP " + this.mapX + "," + this.mapY);
                            }
                            this.actionIndex = 0;
                            return;
                        }
                        break;
                    }
                    this.selectedCity = this.savedMapIndex;
                    if (this.mapX == this.targetX && this.mapY == this.targetY) {
                        if (this.cities[this.selectedCity] != null && this.cities[this.selectedCity].garrisonData != null) {
                            this.setMode((byte) 11);
                        }
                    } else {
                        this.mapX = this.targetX;
                        this.mapY = this.targetY;
                        GameCanvas.instance.onMessage(1007, "GC-MAP " + this.mapX + "," + this.mapY);
                    }
                    this.actionIndex = 0;
                    return;
                }
                // no key: glide the cursor towards the city under it
                if (!GameCanvas.instance.hasKeys() && this.cursorState != 3) {
                    // The glide starts only on the first idle frame over a new city. Later idle
                    // frames over the same city just set moving, and no city under the cursor
                    // resets the state.
                    int cityIndex = this.findCityAtCursor();
                    if (cityIndex < 0) {
                        this.cursorState = 0;
                    } else if (this.lastCityIndex != cityIndex) {
                        this.lastCityIndex = cityIndex;
                        this.moving = false;
                        this.cursorState = 2;
                        this.cursorTarget[0] = this.cellCoords[this.indexOfUnitId(cityIndex)][2];
                        this.cursorTarget[1] = this.cellCoords[this.indexOfUnitId(cityIndex)][3];
                        // Steps are the longer axis distance divided by 8, so the glide moves
                        // about 8 pixels a frame on that axis. For example, from (100, 40) to
                        // (148, 60) gives 48 / 8 = 6 steps. A distance under 16 gives 0 or 1 step,
                        // and the cursor snaps on the next frame.
                        this.cursorSteps = Math.max(Math.abs(this.cursorPos[0] - this.cursorTarget[0]), Math.abs(this.cursorPos[1] - this.cursorTarget[1])) / 8;
                    } else {
                        this.moving = true;
                    }
                    GameCanvas.instance.clearKeys();
                    return;
                }
                break;
            }
            case 1: {
                if (GameCanvas.instance.isKeyHeld(16384)) {
                    --this.menuCursor;
                    if (this.menuCursor < 0) {
                        this.menuCursor = this.mainMenuLabels[this.lastActionCode].length - 1;
                        // Wrapping to the last item scrolls so that it is the bottom of a 4-row
                        // window. Moving down past the end resets to the top.
                        this.menuScroll = this.menuCursor - 3;
                    }
                    if (this.menuCursor < this.menuScroll) {
                        --this.menuScroll;
                    }
                    this.dialogState.showText(GameTexts.getText(0, this.menuCursor));
                } else if (GameCanvas.instance.isKeyHeld(32768)) {
                    ++this.menuCursor;
                    if (this.menuCursor >= this.mainMenuLabels[this.lastActionCode].length) {
                        this.menuCursor = 0;
                        this.menuScroll = 0;
                    }
                    // The window shows 4 rows, so moving down scrolls once the cursor is 4 rows
                    // below menuScroll.
                    if (this.menuCursor - this.menuScroll >= 4) {
                        ++this.menuScroll;
                    }
                    this.dialogState.showText(GameTexts.getText(0, this.menuCursor));
                } else if (GameCanvas.instance.isKeyHeld(65568)) {
                    switch (this.lastActionCode) {
                        case 0: {
                            switch (this.menuCursor) {
                                case 0: {
                                    if (this.blocked) {
                                        this.showMessage("\u64c2\u53f0\u5185\u6b64\u529f\u80fd\u7981\u7528", 0);
                                        break;
                                    }
                                    if (GameCanvas.isEmulator()) {
                                        this.showMessage("\u6a21\u62df\u5668\u4e0d\u652f\u6301\u6b64\u529f\u80fd", 0);
                                        break;
                                    }
                                    this.showFriendInviteForm();
                                    break;
                                }
                                case 1: {
                                    this.screenState = 30;
                                    this.pendingText = null;
                                    break;
                                }
                                case 2: {
                                    this.showDialog(false, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", false, false);
                                    GameCanvas.instance.onMessage(1021, "GC-MYCITIES ");
                                    this.screenState = 3;
                                    Sprite sprite = new Sprite();
                                    sprite.setRenderer(this.imageCache);
                                    sprite.loadData("/cityStatus.actor");
                                    // Eight panels share the data loaded once into the template
                                    // sprite.
                                    this.cityPanels = new Sprite[8];
                                    for (int i = 0; i < this.cityPanels.length; ++i) {
                                        this.cityPanels[i] = new Sprite(sprite);
                                    }
                                    break;
                                }
                                case 3: {
                                    if (this.blocked) {
                                        this.showMessage("\u64c2\u53f0\u5185\u6b64\u529f\u80fd\u7981\u7528", 0);
                                        break;
                                    }
                                    this.showDialog(false, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", false, false);
                                    GameCanvas.instance.onMessage(1032, "GC-GETMSGBOARD 1,0," + this.messageBox.serverId);
                                    this.screenState = 3;
                                    break;
                                }
                                case 4: {
                                    this.showDialog(false, false, false, null, "\u83dc\u5355", "\u8fd4\u56de", true, false);
                                    this.dialogState.setSize(200, 50);
                                    this.dialogState.showText("\u6309\u5de6\u8f6f\u952e\u9009\u62e9\u4e50\u5143\u5145\u503c\u6216\u5151\u6362\u91d1\u5e01");
                                    this.inRecharge = false;
                                    GameCanvas.instance.onMessage(1100, "PIG");
                                    this.screenState = 13;
                                    if (this.blocked) {
                                        MenuDialog.setLabels("\u786e\u5b9a", "\u8fd4\u56de");
                                        this.dialogState.showText("\u8d26\u6237\u4fe1\u606f");
                                    }
                                    break;
                                }
                                case 5: {
                                    this.showDialog(false, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", true, false);
                                    this.dialogState.setSize(200, 50);
                                    this.dialogState.showText(GameTexts.getText(7, 0));
                                    this.screenState = 14;
                                    break;
                                }
                                case 6: {
                                    HelpScreen.load((String) null);
                                    break;
                                }
                                case 7: {
                                    // save sound, vibration and garrison levels before leaving
                                    byte[] byArray = (this.gcId + "").getBytes();
                                    // Record 5 layout: byte 0 is sound on/off and byte 1 is
                                    // vibration. Bytes 2–4 are the three garrison levels, cast to
                                    // byte, so levels above 127 wrap. From byte 5 onward are the
                                    // decimal digits of gcId; for example, gcId 12345 makes a
                                    // 10-byte record. State 14 writes the same layout, and both
                                    // must stay in step with whatever reads record 5.
                                    byte[] byArray2 = new byte[5 + byArray.length];
                                    byArray2[0] = (byte)(this.calculator.soundOn ? 1 : 0);
                                    byArray2[1] = (byte)(this.calculator.vibrationOn ? 1 : 0);
                                    for (int i = 0; i < 3; ++i) {
                                        byArray2[i + 2] = (byte)this.garrisonLevels[i];
                                    }
                                    System.arraycopy(byArray, 0, byArray2, 5, byArray.length);
                                    // A failed write is ignored and the screen still exits, so the
                                    // settings are simply not kept.
                                    try {
                                        GameCanvas.instance.storage.writeRecord(5, byArray2);
                                    }
                                    catch (Exception exception) {}
                                    this.musicPlayer.stop();
                                    GameCanvas.instance.switchScreen(0);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        case 1: {
                            switch (this.menuCursor) {
                                case 0: {
                                    this.mode = 1;
                                    this.attackStrategy = 3;
                                    this.setMode((byte) 18);
                                    this.dialogState.showText("\u9009\u62e9\u65b9\u9635\u90e8\u7f72\u653b\u51fb\u7b56\u7565\uff0c\u70b9\u51fb5\u952e\u3002");
                                    break;
                                }
                                case 1: {
                                    this.setMode((byte) 25);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        case 2: {
                            switch (this.menuCursor) {
                                case 0: {
                                    this.mode = 1;
                                    this.attackStrategy = 3;
                                    this.setMode((byte) 18);
                                    this.dialogState.showText("\u9009\u62e9\u65b9\u9635\u90e8\u7f72\u653b\u51fb\u7b56\u7565\uff0c\u70b9\u51fb5\u952e\u3002");
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                    this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u83dc\u5355", false, false);
                    this.screenState = 0;
                }
                GameCanvas.instance.clearKeys();
                return;
            }
            case 4: {
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    // Every edge the cursor touches is applied, so a corner moves one section on
                    // both axes, always kept within 0..mapSize-1.
                    if (this.cursorPos[0] <= 0 && this.mapX > 0) {
                        --this.mapX;
                    }
                    if (this.cursorPos[0] >= ScreenSize.width && this.mapX < this.mapSize - 1) {
                        ++this.mapX;
                    }
                    if (this.cursorPos[1] <= 0 && this.mapY > 0) {
                        --this.mapY;
                    }
                    if (this.cursorPos[1] >= ScreenSize.height && this.mapY < this.mapSize - 1) {
                        ++this.mapY;
                    }
                    GameCanvas.instance.onMessage(1007, "GC-MAP " + this.mapX + "," + this.mapY);
                    this.screenState = 3;
                    return;
                }
                if (GameCanvas.instance.isKeyHeld(262144)) {
                    // If there is no default city, city 0 is used, and the cursor returns to its
                    // cell without changing section.
                    int cityIndex = this.findDefaultCity();
                    if (cityIndex < 0) {
                        cityIndex = 0;
                    }
                    this.cursorPos[0] = this.cellCoords[this.indexOfUnitId(cityIndex)][2];
                    this.cursorPos[1] = this.cellCoords[this.indexOfUnitId(cityIndex)][3];
                    this.screenState = 0;
                    return;
                }
                break;
            }
            case 12: {
                if (GameCanvas.instance.isKeyHeld(4112)) {
                    // The list shows 5 entries per page and pages wrap. Changing page resets the
                    // cursor to the first row.
                    if (this.pageCount > 1) {
                        --this.currentPage;
                        if (this.currentPage < 0) {
                            this.currentPage = this.pageCount - 1;
                        }
                        this.listCursor = 0;
                    }
                } else if (GameCanvas.instance.isKeyHeld(8256)) {
                    if (this.pageCount > 1) {
                        ++this.currentPage;
                        if (this.currentPage >= this.pageCount) {
                            this.currentPage = 0;
                        }
                        this.listCursor = 0;
                    }
                } else if (GameCanvas.instance.isKeyHeld(16388)) {
                    // Rows on the current page are min(entryCount - page×5, 5). For example, 12
                    // entries give pages 0..2, and page 2 has 2 rows (cursor 0..1). A page with
                    // one row ignores up and down.
                    if (this.entryCount - this.currentPage * 5 > 1) {
                        --this.listCursor;
                        if (this.listCursor < 0) {
                            this.listCursor = Math.min(this.entryCount - this.currentPage * 5, 5) - 1;
                        }
                    }
                } else if (GameCanvas.instance.isKeyHeld(33024)) {
                    if (this.entryCount - this.currentPage * 5 > 1) {
                        ++this.listCursor;
                        if (this.listCursor >= Math.min(this.entryCount - this.currentPage * 5, 5)) {
                            this.listCursor = 0;
                        }
                    }
                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                    this.showDialog(true, false, false, this.mainMenuLabels[this.lastActionCode], "\u786e\u5b9a", "\u8fd4\u56de", true, false);
                    this.screenState = 1;
                } else if (GameCanvas.instance.isKeyHeld(196640)) {
                    // The cityCells row is page × 5 + row.
                    int cellX = this.cityCells[this.listCursor + this.currentPage * 5][0];
                    int cellY = this.cityCells[this.listCursor + this.currentPage * 5][1];
                    if (cellX == this.mapX && cellY == this.mapY) {
                        this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u83dc\u5355", false, false);
                        this.screenState = 0;
                    } else {
                        this.mapX = cellX;
                        this.mapY = cellY;
                        GameCanvas.instance.onMessage(1007, "GC-MAP " + this.mapX + "," + this.mapY);
                        this.screenState = 3;
                    }
                }
                GameCanvas.instance.clearKeys();
                return;
            }
            case 13: {
                // With inRecharge false, this state offers the menu. With it true, the keys below
                // pick an amount of gold to buy.
                if (!this.inRecharge) {
                    if (!this.blocked && !this.menuVisible && GameCanvas.instance.isKeyHeld(131072)) {
                        super.showMenu(this.cityMenu, 0);
                        return;
                    }
                    if (GameCanvas.instance.isKeyHeld(262144) || this.blocked && GameCanvas.instance.isKeyHeld(196640)) {
                        this.showDialog(true, false, false, this.mainMenuLabels[this.lastActionCode], "\u786e\u5b9a", "\u8fd4\u56de", true, false);
                        this.dialogState.setSize(200, 30);
                        this.screenState = 1;
                        GameCanvas.instance.clearKeys();
                        this.dialogState.showText(GameTexts.getText(0, this.menuCursor));
                        return;
                    }
                    if (this.menuVisible && GameCanvas.instance.isKeyHeld(196640)) {
                        super.hideMenu();
                        switch (this.menuIndex) {
                            case 0: {
                                GameCanvas.instance.switchScreen(2);
                                return;
                            }
                            case 1: {
                                this.dialogState.showText(GameTexts.getText(6, 0) + "1:" + this.calculator.goldPrice);
                                MenuDialog.setLabels("\u786e\u5b9a", "\u8fd4\u56de");
                                this.inRecharge = true;
                                GameCanvas.instance.clearKeys();
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
                // goldToBuy never goes below 0. The price text is shown again only while the
                // amount is within the data-store gold.
                if (GameCanvas.instance.isKeyHeld(20500)) {
                    --this.goldToBuy;
                    if (this.goldToBuy < 0) {
                        this.goldToBuy = 0;
                    }
                    if (this.goldToBuy <= GameCanvas.instance.getDataStore().getGold()) {
                        this.dialogState.showText(GameTexts.getText(6, 0) + "1:" + this.calculator.goldPrice);
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(41280)) {
                    ++this.goldToBuy;
                    if (this.goldToBuy > GameCanvas.instance.getDataStore().getGold()) {
                        this.dialogState.showText("/r\u4e50\u5143\u4e0d\u8db3\uff0c\u662f\u5426\u5145\u503c?");
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    // An amount above the data-store gold switches to screen 2 instead of buying.
                    // An amount of 0 does nothing.
                    if (this.goldToBuy > GameCanvas.instance.getDataStore().getGold()) {
                        GameCanvas.instance.switchScreen(2);
                        return;
                    }
                    if (this.goldToBuy > 0) {
                        // The purchase is applied locally, coins credited and gold taken, before
                        // the request is sent. For example, 3 at goldPrice 100 adds 300 coins,
                        // takes 3 gold and sends 300.
                        this.messageBox.coins += this.goldToBuy * this.calculator.goldPrice;
                        GameCanvas.instance.getDataStore().addGold(-this.goldToBuy);
                        GameCanvas.instance.onMessage(1027, "GC-BUYGOLD " + GameCanvas.instance.getUserName() + "," + this.goldToBuy * this.calculator.goldPrice);
                        this.goldToBuy = 0;
                        this.inRecharge = false;
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(262144)) {
                    MenuDialog.setLabels("\u83dc\u5355", "\u8fd4\u56de");
                    GameCanvas.instance.clearKeys();
                    this.dialogState.showText("\u6309\u5de6\u8f6f\u952e\u9009\u62e9\u4e50\u5143\u5145\u503c\u6216\u5151\u6362\u91d1\u5e01");
                    this.inRecharge = false;
                    this.goldToBuy = 0;
                    return;
                }
                break;
            }
            case 14: {
                if (GameCanvas.instance.isKeyHeld(12368)) {
                    if (this.settingsCursor == 0) {
                        this.calculator.soundOn = !this.calculator.soundOn;
                    } else {
                        this.calculator.vibrationOn = !this.calculator.vibrationOn;
                    }
                    // Music is stopped only when sound ends up off. Turning it on is picked up by
                    // the check at the top of the next update.
                    if (!this.calculator.soundOn) {
                        this.musicPlayer.stop();
                        this.calculator.soundState = 0;
                    }
                } else if (GameCanvas.instance.isKeyHeld(16388)) {
                    this.settingsCursor = 0;
                } else if (GameCanvas.instance.isKeyHeld(33024)) {
                    this.settingsCursor = 1;
                } else if (GameCanvas.instance.isKeyHeld(458784)) {
                    this.showDialog(true, false, false, this.mainMenuLabels[this.lastActionCode], "\u786e\u5b9a", "\u8fd4\u56de", true, false);
                    this.screenState = 1;
                    this.dialogState.setSize(200, 30);
                    // Same record 5 layout as the exit path in the main menu: flags, then three
                    // garrison levels, then gcId digits.
                    byte[] byArray = (this.gcId + "").getBytes();
                    byte[] byArray2 = new byte[5 + byArray.length];
                    byArray2[0] = (byte)(this.calculator.soundOn ? 1 : 0);
                    byArray2[1] = (byte)(this.calculator.vibrationOn ? 1 : 0);
                    for (int i = 0; i < 3; ++i) {
                        byArray2[i + 2] = (byte)this.garrisonLevels[i];
                    }
                    System.arraycopy(byArray, 0, byArray2, 5, byArray.length);
                    try {
                        GameCanvas.instance.storage.writeRecord(5, byArray2);
                    }
                    catch (Exception exception) {}
                }
                GameCanvas.instance.clearKeys();
                return;
            }
            case 15: {
                if (GameCanvas.instance.isKeyHeld(262144)) {
                    this.showDialog(true, false, false, this.mainMenuLabels[this.lastActionCode], "\u786e\u5b9a", "\u8fd4\u56de", true, false);
                    this.screenState = 1;
                    return;
                }
                break;
            }
            case 16: {
                if (GameCanvas.instance.isKeyHeld(458784)) {
                    // Returns to the state that matches actionIndex: 1→2, 2→7, 3→10, 4→8, 5→11,
                    // 6→20, 7→19, any other value→0. The back key in state 18 uses the same table,
                    // and the two must agree.
                    switch (this.actionIndex) {
                        case 1:
                            this.screenState = 2;
                            return;
                        case 2:
                            this.screenState = 7;
                            return;
                        case 3:
                            this.screenState = 10;
                            return;
                        case 4:
                            this.screenState = 8;
                            return;
                        case 5:
                            this.screenState = 11;
                            return;
                        case 6:
                            this.screenState = 20;
                            return;
                        case 7:
                            this.screenState = 19;
                            return;
                        default:
                            this.screenState = 0;
                            return;
                    }
                }
                break;
            }
            case 17: {
                if (GameCanvas.instance.isKeyHeld(8256)) {
                    ++this.listIndex;
                    // listIndex is clamped to 0..itemCount-1.
                    if (this.listIndex > this.dialogState.getItemCount() - 1) {
                        this.listIndex = this.dialogState.getItemCount() - 1;
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(4112)) {
                    --this.listIndex;
                    if (this.listIndex < 0) {
                        this.listIndex = 0;
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(458784)) {
                    this.showDialog(true, false, false, this.mainMenuLabels[this.lastActionCode], "\u786e\u5b9a", "\u8fd4\u56de", true, false);
                    this.dialogState.setSize(200, 30);
                    this.dialogState.showText(GameTexts.getText(0, this.menuCursor));
                    this.screenState = 1;
                    GameCanvas.instance.clearKeys();
                    return;
                }
                break;
            }
            case 18: {
                // The up and down keys pick which coordinate the left and right keys change. Both
                // coordinates stay within 0..mapSize-1.
                if (GameCanvas.instance.isKeyHeld(16388)) {
                    this.cursorAxis = 0;
                    return;
                }
                if (GameCanvas.instance.isKeyHeld(33024)) {
                    this.cursorAxis = 1;
                    return;
                }
                if (GameCanvas.instance.isKeyHeld(4112)) {
                    if (this.cursorAxis == 0) {
                        if (this.cursorX > 0) {
                            --this.cursorX;
                            return;
                        }
                        break;
                    }
                    if (this.cursorY2 > 0) {
                        --this.cursorY2;
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(8256)) {
                    if (this.cursorAxis == 0) {
                        if (this.cursorX < this.mapSize - 1) {
                            ++this.cursorX;
                            return;
                        }
                        break;
                    }
                    if (this.cursorY2 < this.mapSize - 1) {
                        ++this.cursorY2;
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    this.mapX = this.cursorX;
                    this.mapY = this.cursorY2;
                    GameCanvas.instance.onMessage(1007, "GC-MAP " + this.mapX + "," + this.mapY);
                    this.screenState = 3;
                    this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u83dc\u5355", false, false);
                    return;
                }
                if (GameCanvas.instance.isKeyHeld(262144)) {
                    switch (this.actionIndex) {
                        case 1: {
                            this.screenState = 2;
                            break;
                        }
                        case 2: {
                            this.screenState = 7;
                            break;
                        }
                        case 3: {
                            this.screenState = 10;
                            break;
                        }
                        case 4: {
                            this.screenState = 8;
                            break;
                        }
                        case 5: {
                            this.screenState = 11;
                            break;
                        }
                        case 6: {
                            this.screenState = 20;
                            break;
                        }
                        case 7: {
                            this.screenState = 19;
                            break;
                        }
                        default: {
                            this.screenState = 0;
                            break;
                        }
                    }
                    // The dialog is re-shown for every return state except 2.
                    if (this.screenState != 2) {
                        this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u83dc\u5355", false, false);
                    }
                }
                break;
            }
            case 22: {
                if (GameCanvas.instance.isKeyHeld(16388)) {
                    if (this.actionCursor > 0) {
                        --this.actionCursor;
                    }
                } else if (GameCanvas.instance.isKeyHeld(33024)) {
                    // The action cursor stops at both ends and does not wrap.
                    if (this.actionCursor < this.actionCount - 1) {
                        ++this.actionCursor;
                    }
                } else if (GameCanvas.instance.isKeyHeld(196640)) {
                    int actionId = this.actionIds[this.actionCursor];
                    // Action ids match the ones built for state 0: 0 title, 1 and 5 messages, 2
                    // and 3 lurk lists of type 2 and 1, 4 declare, 6 open city, 7 private chat.
                    switch (actionId) {
                        case 0: {
                            this.subMode = 0;
                            this.onTitleShown();
                            break;
                        }
                        case 1: {
                            GameCanvas.instance.onMessage(1018, "GC-SENDMSG " + GameCanvas.instance.getUserName() + "," + this.cities[this.selectedCity].ownerName + ",0,0,5," + this.messageBox.balance + "#" + this.messageBox.rankLevel + "#" + this.messageBox.ticketCount + "#" + this.messageBox.scoreA + "#" + this.messageBox.scoreB);
                            this.screenState = 0;
                            this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u83dc\u5355", false, false);
                            break;
                        }
                        case 2: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                this.attackTargetType = 2;
                                this.playerSlot = cityIndex;
                                GameCanvas.instance.onMessage(1039, "GC-LURKLIST " + packKey(this.mapX, this.mapY, cityIndex));
                                this.screenState = 3;
                            }
                            break;
                        }
                        case 3: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                this.attackTargetType = 1;
                                this.playerSlot = cityIndex;
                                GameCanvas.instance.onMessage(1039, "GC-LURKLIST " + packKey(this.mapX, this.mapY, cityIndex));
                                this.screenState = 3;
                            }
                            break;
                        }
                        case 4: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                GameCanvas.instance.onMessage(-100, "GC-DECLARE " + packKey(this.mapX, this.mapY, cityIndex));
                                // The city name is looked up only when garrisonId is positive and
                                // nameIndex is inside cityNames. Otherwise "0" is passed as the
                                // name.
                                if (this.cities[this.selectedCity].garrisonId > 0 && this.cityNames.length > this.cities[this.selectedCity].nameIndex) {
                                    this.messageBox.setCityOwner(this.cities[this.selectedCity].garrisonId, this.cityNames[this.cities[this.selectedCity].nameIndex], this.cities[this.selectedCity].ownerName, this.cities[this.selectedCity].ownerName);
                                } else {
                                    this.messageBox.setCityOwner(this.cities[this.selectedCity].garrisonId, "0", this.cities[this.selectedCity].ownerName, this.cities[this.selectedCity].ownerName);
                                }
                                this.screenState = 0;
                            }
                            break;
                        }
                        case 5: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                GameCanvas.instance.onMessage(1018, "GC-SENDMSG " + GameCanvas.instance.getUserName() + "," + this.cities[this.selectedCity].ownerName + ",0,0,6, ");
                                this.screenState = 0;
                                this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u83dc\u5355", false, false);
                            }
                            break;
                        }
                        case 6: {
                            int cityIndex = this.findCityAtCursor();
                            if (cityIndex >= 0) {
                                GameCanvas.instance.onMessage(1008, "GC-CITY " + packKey(this.mapX, this.mapY, cityIndex));
                                this.screenState = 3;
                                MenuDialog.startAnimation();
                            }
                            break;
                        }
                        case 7: {
                            this.showPrivateChat(this.cities[this.selectedCity].ownerName);
                            break;
                        }
                        default:
                            break;
                    }
                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                    this.screenState = 0;
                    this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u83dc\u5355", false, false);
                }
                GameCanvas.instance.clearKeys();
                return;
            }
            case 23: 
            case 24: {
                // Going back while the acceleration choice is open only closes it and restores the
                // label for the current entry. It does not leave the list.
                if (this.accelerating && GameCanvas.instance.isKeyHeld(262144)) {
                    this.accelerating = false;
                    // All times here are in seconds: the device clock divided by 1000 plus
                    // StageConfig.timeOffset. An entry is still running while now is before
                    // attackStartTimes + attackDurations, and then the left label offers
                    // acceleration instead of confirm or attack.
                    if (System.currentTimeMillis() / 1000L + StageConfig.timeOffset < this.attackStartTimes[this.rivalIndex] + this.attackDurations[this.rivalIndex]) {
                        MenuDialog.setLabels("\u52a0\u901f", "\u8fd4\u56de");
                        return;
                    }
                    MenuDialog.setLabels(this.screenState == 23 ? "\u786e\u5b9a" : "\u8fdb\u653b", "\u8fd4\u56de");
                    return;
                }
                if (this.accelerating) {
                    // Remaining minutes use integer division, so partial minutes are dropped: 2600
                    // s left shows 43.
                    TimedEffects.remainingMinutes = (this.attackStartTimes[this.rivalIndex] + this.attackDurations[this.rivalIndex] - (System.currentTimeMillis() / 1000L + StageConfig.timeOffset)) / 60L;
                    TimedEffects.update();
                }
                if (GameCanvas.instance.isKeyHeld(16388) && !this.accelerating) {
                    --this.rivalIndex;
                    if (this.rivalIndex < 0) {
                        this.rivalIndex = 0;
                    }
                    if (this.rivalIndex < this.attackScroll) {
                        this.attackScroll = this.rivalIndex;
                    }
                    if (this.attackStartTimes.length > 0) {
                        if (System.currentTimeMillis() / 1000L + StageConfig.timeOffset < this.attackStartTimes[this.rivalIndex] + this.attackDurations[this.rivalIndex]) {
                            MenuDialog.setLabels("\u52a0\u901f", "\u8fd4\u56de");
                            return;
                        }
                        MenuDialog.setLabels(this.screenState == 23 ? "\u786e\u5b9a" : "\u8fdb\u653b", "\u8fd4\u56de");
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(33024) && !this.accelerating) {
                    ++this.rivalIndex;
                    if (this.rivalIndex > this.lurkCount - 1) {
                        this.rivalIndex = this.lurkCount - 1;
                    } else if (this.attackScroll + 4 < this.rivalIndex) {
                        ++this.attackScroll;
                    }
                    // With lurkCount 0, the clamp above leaves rivalIndex at -1, so it is raised
                    // back to 0.
                    if (this.rivalIndex < 0) {
                        this.rivalIndex = 0;
                    }
                    if (this.lurkCount > 0) {
                        if (this.lurkCount > 0 && System.currentTimeMillis() / 1000L + StageConfig.timeOffset < this.attackStartTimes[this.rivalIndex] + this.attackDurations[this.rivalIndex]) {
                            MenuDialog.setLabels("\u52a0\u901f", "\u8fd4\u56de");
                            return;
                        }
                        MenuDialog.setLabels(this.screenState == 23 ? "\u786e\u5b9a" : "\u8fdb\u653b", "\u8fd4\u56de");
                        return;
                    }
                    break;
                }
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    // Only entries whose owner is the current user react to this key. The length
                    // check guards the index when the list is empty.
                    if (this.lurkOwners != null && this.lurkOwners.length > 0 && GameCanvas.instance.getUserName().equals(this.lurkOwners[this.rivalIndex])) {
                        if (System.currentTimeMillis() / 1000L + StageConfig.timeOffset < this.attackStartTimes[this.rivalIndex] + this.attackDurations[this.rivalIndex]) {
                            if (!this.blocked && !this.accelerating) {
                                // The first press on a running entry that the user owns opens
                                // acceleration, and a second press buys it. minTime is the
                                // shortest time left that a purchase may produce: 15 minutes in
                                // state 23 and 30 in state 24.
                                this.accelerating = true;
                                TimedEffects.setCurrentName("t20");
                                if (this.screenState == 23) {
                                    TimedEffects.minTime = 15;
                                } else {
                                    TimedEffects.minTime = 30;
                                }
                                MenuDialog.setLabels("\u786e\u5b9a", "\u8fd4\u56de");
                            } else if (this.accelerating) {
                                int minutes = TimedEffects.getCurrentDuration();
                                int cost = TimedEffects.getCurrentCost();
                                // Gold is taken only when a positive duration was chosen and the
                                // balance covers the cost. Otherwise nothing is charged or sent,
                                // but acceleration mode is still left below.
                                if (minutes > 0 && GameCanvas.instance.getDataStore().getGold() >= cost) {
                                    GameCanvas.instance.getDataStore().addGold(-cost);
                                    GameCanvas.instance.onMessage(-1, "GC-LURKACC " + this.lurkIds[this.rivalIndex] + "," + minutes);
                                    // Acceleration moves the start time back by the bought minutes
                                    // rather than shortening the duration. The end, start plus
                                    // duration, moves earlier by minutes × 60 seconds.
                                    this.attackStartTimes[this.rivalIndex] -= (long)(minutes * 60);
                                    // never finish sooner than the minimum remaining time
                                    if (StageConfig.currentTimeSeconds() + TimedEffects.minTime * 60 > this.attackStartTimes[this.rivalIndex] + this.attackDurations[this.rivalIndex]) {
                                        // Worked example: now 10000 s, start 9000, duration 3600,
                                        // so the end is 12600. Buying 60 minutes gives start 5400
                                        // and end 9000. With minTime 15, the floor is 10000 + 900
                                        // = 10900, so start becomes 10900 - 3600 = 7300.
                                        this.attackStartTimes[this.rivalIndex] = StageConfig.currentTimeSeconds() + TimedEffects.minTime * 60 - this.attackDurations[this.rivalIndex];
                                    }
                                }
                                this.accelerating = false;
                                MenuDialog.setLabels(System.currentTimeMillis() / 1000L + StageConfig.timeOffset < this.attackStartTimes[this.rivalIndex] + this.attackDurations[this.rivalIndex] ? "\u52a0\u901f"
                                        : this.screenState == 23 ? "\u786e\u5b9a" : "\u8fdb\u653b", "\u8fd4\u56de");
                            }
                        } else if (this.screenState == 24) {
                            // A finished entry can be sent to attack only from state 24. In state
                            // 23 this key does nothing once the timer is over.
                            GameCanvas.instance.onMessage(102031, "GC-ATTACKABLE " + GameCanvas.instance.getUserName() + "," + this.lurkIds[this.rivalIndex] + "," + packKey(this.mapX, this.mapY, this.cities[this.selectedCity].cityId) + "," + 2);
                            this.screenState = 3;
                        }
                    }
                    GameCanvas.instance.clearKeys();
                    return;
                }
                if (GameCanvas.instance.isKeyHeld(262144)) {
                    if (this.accelerating) {
                        this.accelerating = false;
                        return;
                    }
                    this.screenState = 0;
                    this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u83dc\u5355", false, false);
                    return;
                }
                break;
            }
            case 25: {
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    this.screenState = 26;
                    // attackList must hold at least one result on entering state 25. Each press
                    // moves the next result into the shared static battleResults.
                    battleResults = (int[])this.attackList.elementAt(0);
                    this.attackList.removeElementAt(0);
                    GameCanvas.instance.clearKeys();
                    this.eventIndex = 1;
                    return;
                }
                break;
            }
            case 26: {
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    if (this.attackList.size() > 0) {
                        battleResults = (int[])this.attackList.elementAt(0);
                        this.attackList.removeElementAt(0);
                        GameCanvas.instance.clearKeys();
                        ++this.eventIndex;
                        return;
                    }
                    // When no results are left, a positive first value of the last result reloads
                    // the city. Otherwise the map view returns.
                    if (battleResults[0] > 0) {
                        this.mode = 1;
                        GameCanvas.instance.onMessage(1010, "GC-CITY " + packKey(this.mapX, this.mapY, this.cities[this.selectedCity].cityId));
                        return;
                    }
                    this.screenState = 0;
                    this.showDialog(true, false, false, null, "\u786e\u5b9a", "\u83dc\u5355", false, false);
                    return;
                }
                break;
            }
            case 30: {
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    // With pendingText set and keys still pending, the first press only clears the
                    // text.
                    if (this.pendingText != null && GameCanvas.instance.hasKeys()) {
                        this.pendingText = null;
                    } else if (this.gmFormState == 0) {
                        this.feedbackForm = new Form("\u5728\u7ebfGM");
                        // The text field holds at most 50 characters with constraint 0 (ANY).
                        this.feedbackField = new TextField("\u8bf7\u8f93\u5165\u60a8\u60f3\u5411GM\u63d0\u4ea4\u7684\u95ee\u9898\u63cf\u8ff0", "", 50, 0);
                        this.feedbackForm.append(this.feedbackField);
                        this.feedbackForm.append("\u6211\u4eec\u5c06\u4f1a\u572810\u5206\u949f\u5185\u505a\u51fa\u56de\u7b54\n\u5ba2\u670d\u5de5\u4f5c\u65f6\u95f4\u4e3a\u6bcf\u59299\uff1a00\u81f324\uff1a00\uff0c\u8282\u5047\u65e5\u4e0d\u4f11\n\u5b57\u6570\u9650\u5236\u572850\u5b57\u4ee5\u5185");
                        // Command types 4 and 3 are OK and CANCEL. Both are delivered to this
                        // class as the listener set below.
                        this.feedbackForm.addCommand(new Command("\u63d0\u4ea4", 4, 0));
                        this.feedbackForm.addCommand(new Command("\u53d6\u6d88", 3, 0));
                        this.feedbackForm.setCommandListener(this);
                        Display.getDisplay(Main.instance).setCurrent(this.feedbackForm);
                    } else {
                        this.setMode((byte) 121);
                    }
                } else if (GameCanvas.instance.isKeyHeld(262144)) {
                    this.screenState = 1;
                } else if (GameCanvas.instance.isKeyHeld(49412)) {
                    // gmFormState toggles between 0 and 1, choosing between the form and mode 121.
                    this.gmFormState = 1 - this.gmFormState;
                }
                GameCanvas.instance.clearKeys();
                return;
            }
            default:
                break;
        }
    }
}
