package com.garmelor;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen implements CommandListener {
    private Sprite arrowTemplate;
    private int tick;
    private int menuBackgroundImage;
    private int[] flagImages;
    private int titleBarImage;
    private int frameImage;
    private int pageArrowImage;
    private int screenMode;
    private int screenSubMode;
    private int setupStep;
    private int flagSlotImage;
    private int surnameGridImage;
    private int namePanelImage;
    private int optionButtonImage;
    private int cursorImage;
    private int flagColor;
    private int allocationMode;
    private int surnameIndex;
    private int cursorColumn;
    private int cursorRow;
    private String statusText;
    private boolean assetsLoaded;
    private int coverImage;
    private int progressBarImage;
    private int loadProgress;
    private int sceneBackgroundImage;
    private Sprite ram;
    private Sprite fireballTemplate;
    private Sprite flameTemplate;
    private Sprite smokeTemplate1;
    private Sprite smokeTemplate2;
    private Sprite catapultTemplate;
    private Sprite archerTemplate;
    private Sprite[] catapults;
    private Sprite[] fireballs;
    private Sprite[] flames;
    private Sprite[] wallArchers;
    private Sprite[] wallArrows;
    private Sprite[] fieldArchers;
    private Sprite[] fieldArrows;
    private int[][] fieldArcherPositions;
    private int[][] catapultShotTimes;
    private int[][] wallArcherScript;
    private int[][] fieldArcherScript;
    private int[] wallArcherStep;
    private int[] fieldArcherStep;
    private int leftCatapultShot;
    private int rightCatapultShot;
    private int panelImage;
    private int arrowImage;
    private byte gameStep;
    private String[] menuTexts;
    private int[][] tigerTable;
    private int[][][] ratioTable;
    private Hero2 hero;
    private int pagingLock;
    private int page;
    private int pageCount;

    private void updateMenu() {
        // Step 7 has no case in the switch below; it only leaves for screen 22. Manual allocation
        // (mode 1) first sets screenMode 2 and screenSubMode 1, and clears the status text.
        if (setupStep == 7) {
            if (this.allocationMode == 1) {
                this.screenSubMode = 1;
                this.screenMode = 2;
                this.statusText = null;
            }
            switchScreen((byte) 22);
        }

        switch (setupStep) {
            case 1:
                if (GameMidlet.engine.isKeyPressed(196640)) {
                    // An empty city name opens the name form first; flag selection is reached only
                    // once a name exists.
                    if (GameUtil.defaultProps.getString("CityName").equals("")) {
                        showNameForm("城市名称");
                    } else {
                        this.dialogState.layout("请选择旗帜颜色");
                        setupStep = 2;
                        showDialog(false, false, false, null, "确定", "返回", true, false);
                    }
                }
                break;
            case 2:
                if (GameMidlet.engine.isKeyPressed(16388)) {
                    // Flag colour wraps within 0-3, matching the four flags drawn in renderMenu.
                    this.flagColor--;
                    if (this.flagColor < 0) {
                        this.flagColor = 3;
                    }
                } else if (GameMidlet.engine.isKeyPressed(33024)) {
                    this.flagColor++;
                    if (this.flagColor > 3) {
                        this.flagColor = 0;
                    }
                } else if (GameMidlet.engine.isKeyPressed(196640)) {
                    setupStep = 3;
                    this.dialogState.layout("请选择军旗领主的姓");
                }
                break;
            case 3:
                if (GameMidlet.engine.isKeyPressed(196640)) {
                    // The grid is 13 columns wide. Rows 0-6 are full and row 7 holds only columns
                    // 0-9, so the index runs 0-100; row 7, column 9 gives 9 + 7*13 = 100.
                    this.surnameIndex = this.cursorColumn + (this.cursorRow * 13);
                    setupStep = 4;
                    this.dialogState.layout("请选择领土分配模式");
                } else if (GameMidlet.engine.isKeyPressed(4112)) {
                    this.cursorColumn--;
                    // Row 7 is shorter, so horizontal wrapping there is limited to columns 0-9.
                    if (this.cursorRow == 7) {
                        if (this.cursorColumn < 0) {
                            this.cursorColumn = 9;
                        }
                    } else if (this.cursorColumn < 0) {
                        this.cursorColumn = 12;
                    }
                } else if (GameMidlet.engine.isKeyPressed(8256)) {
                    this.cursorColumn++;
                    if (this.cursorRow == 7) {
                        if (this.cursorColumn > 9) {
                            this.cursorColumn = 0;
                        }
                    } else if (this.cursorColumn > 12) {
                        this.cursorColumn = 0;
                    }
                } else if (GameMidlet.engine.isKeyPressed(16388)) {
                    this.cursorRow--;
                    // Columns 10-12 do not exist in row 7, so vertical wrapping for them stays
                    // within rows 0-6.
                    if (this.cursorColumn > 9) {
                        if (this.cursorRow < 0) {
                            this.cursorRow = 6;
                        }
                    } else if (this.cursorRow < 0) {
                        this.cursorRow = 7;
                    }
                } else if (GameMidlet.engine.isKeyPressed(33024)) {
                    this.cursorRow++;
                    if (this.cursorColumn > 9) {
                        if (this.cursorRow > 6) {
                            this.cursorRow = 0;
                        }
                    } else if (this.cursorRow > 7) {
                        this.cursorRow = 0;
                    }
                }
                break;
            case 4:
                if (GameMidlet.engine.isKeyPressed(16388)) {
                    // Only two allocation modes exist, so up and down simply toggle 0 and 1.
                    this.allocationMode--;
                    if (this.allocationMode < 0) {
                        this.allocationMode = 1;
                    }
                } else if (GameMidlet.engine.isKeyPressed(33024)) {
                    this.allocationMode++;
                    if (this.allocationMode > 1) {
                        this.allocationMode = 0;
                    }
                } else if (GameMidlet.engine.isKeyPressed(196640)) {
                    // Mode 0 sends the whole selection, with the flag colour made 1-based and
                    // ":0:0" appended. Mode 1 sends only the player id and the mode. Both wait in
                    // step 6.
                    if (this.allocationMode == 0) {
                        setupStep = 6;
                        this.dialogState.layout("正在和服务器通讯");
                        GameMidlet.engine.sendCommand(1004, "GC-SELECITY " + GameMidlet.engine.getPlayerId() + "," + this.allocationMode + "," + GameUtil.defaultProps.getString("CityName") + "," + (this.flagColor + 1) + "," + this.surnameIndex + ":" + "0:0");
                    } else {
                        setupStep = 6;
                        this.dialogState.layout("正在和服务器通讯");
                        // Manual allocation sends no name, flag or surname.
                        GameMidlet.engine.sendCommand(1004, "GC-SELECITY " + GameMidlet.engine.getPlayerId() + "," + this.allocationMode);
                    }
                }
                break;
            // Step 8 is a paged notice. Confirm rebuilds the dialog and restarts at the city name
            // step; paging works only while pagingLock is 0.
            case 8:
                if (GameMidlet.engine.isKeyPressed(196640)) {
                    showDialog(true, false, false, null, "确定", "返回", true, false);
                    this.dialogState = new TextPager();
                    this.dialogState.setSize(200, 50);
                    this.dialogState.layout("请输入城市名称（1-4个汉字）");
                    this.page = 0;
                    this.dialogState.setDrawFlags(2);
                    this.infoPanel = null;
                    setupStep = 1;
                } else if (this.pagingLock == 0 && GameMidlet.engine.isKeyPressed(4112)) {
                    this.page--;
                    // Page is clamped to the range 0 to pageCount - 1, with no wrap.
                    if (this.page <= 0) {
                        this.page = 0;
                    }
                } else if (this.pagingLock == 0 && GameMidlet.engine.isKeyPressed(8256)) {
                    this.page++;
                    if (this.page >= this.pageCount - 1) {
                        this.page = this.pageCount - 1;
                    }
                }
                break;
        }
        // Keys are cleared every call, so one press acts for at most one frame.
        GameMidlet.engine.clearKeys();
    }

    private void renderMenu(Graphics g2) {
        this.imageCache.drawImage(g2, 0, 0, this.menuBackgroundImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(g2, 0);
        switch (setupStep) {
            case 0:
            case 1:
                // Centres the 178 px panel; on a 240 px screen the left edge is (240 - 178) >> 1 =
                // 31.
                this.imageCache.drawTiledHorizontal(g2, this.namePanelImage, (AppContext.screenWidth - 178) >> 1, 110, 178);
                g2.setClip(0, 0, AppContext.screenWidth, AppContext.screenHeight);
                if (setupStep == 0) {
                    g2.drawString(GameUtil.defaultProps.getString("UserName"), AppContext.screenWidth >> 1, 130, 17);
                } else {
                    g2.drawString(GameUtil.defaultProps.getString("CityName"), AppContext.screenWidth >> 1, 130, 17);
                }
                this.dialogState.paintPage(g2, 20, 228, 7549962, 0);
                break;
            case 2:
                for (int i2 = 0; i2 < 4; i2++) {
                    this.imageCache.drawImage(g2, 10, 22 + (i2 * 50), this.flagSlotImage, 0, 0, 58, 44);
                }
                for (int i3 = 0; i3 < 4; i3++) {
                    // The selected option uses the upper half of the button strip and sits 6 px
                    // further left; others use the lower half.
                    if (i3 == this.flagColor) {
                        this.imageCache.drawImage(g2, 79, 25 + (i3 * 50), this.optionButtonImage, 0, 0, 136, 28);
                    } else {
                        this.imageCache.drawImage(g2, 85, 25 + (i3 * 50), this.optionButtonImage, 0, 28, 136, 28);
                    }
                }
                g2.setClip(0, 0, AppContext.screenWidth, AppContext.screenHeight);
                for (int i4 = 0; i4 < 4; i4++) {
                    // Each flag image holds three frames side by side; only the first third is
                    // drawn.
                    this.imageCache.drawImage(g2, 29, 16 + (i4 * 50), this.flagImages[i4], 0, 0, this.imageCache.getWidth2(this.flagImages[i4]) / 3, this.imageCache.getHeight2(this.flagImages[i4]));
                    g2.setClip(0, 0, AppContext.screenWidth, AppContext.screenHeight);
                    g2.setColor(16777215);
                    if (i4 == this.flagColor) {
                        // City counts are indexed by flag colour, so cityCounts needs at least 4
                        // entries.
                        g2.drawString(this.calculator.cityCounts[i4] + "座", 152, 30 + (i4 * 50), 17);
                    } else {
                        g2.drawString(this.calculator.cityCounts[i4] + "座", 155, 30 + (i4 * 50), 17);
                    }
                }
                this.dialogState.paintPage(g2, 20, 228, 7549962, 0);
                break;
            case 3:
                this.imageCache.drawDigits(g2, this.frameImage, (AppContext.screenWidth - 200) >> 1, 70, 200, 130);
                g2.setClip(0, 0, AppContext.screenWidth, AppContext.screenHeight);
                this.imageCache.drawImage(g2, (AppContext.screenWidth - 169) >> 1, 84, this.surnameGridImage, 0, 0, 169, 104);
                // blinking cursor: alternate between the two cursor frames every 4 ticks
                if (this.tick % 8 < 4) {
                    this.imageCache.drawImage(g2, 33 + (this.cursorColumn * 13), 82 + (this.cursorRow * 13), this.cursorImage, 0, 0, 18, 18);
                } else {
                    this.imageCache.drawImage(g2, 33 + (this.cursorColumn * 13), 82 + (this.cursorRow * 13), this.cursorImage, 18, 0, 18, 18);
                }
                g2.setClip(0, 0, AppContext.screenWidth, AppContext.screenHeight);
                // Tick advances here in the paint path, so the blink speed follows the repaint
                // rate.
                this.tick++;
                this.dialogState.paintPage(g2, 20, 228, 7549962, 0);
                break;
            case 4:
                for (int i5 = 0; i5 < 2; i5++) {
                    if (i5 == this.allocationMode) {
                        this.imageCache.drawImage(g2, 44, 70 + (i5 * 70), this.optionButtonImage, 0, 0, 136, 28);
                    } else {
                        this.imageCache.drawImage(g2, 50, 70 + (i5 * 70), this.optionButtonImage, 0, 28, 136, 28);
                    }
                }
                g2.setClip(0, 0, AppContext.screenWidth, AppContext.screenHeight);
                g2.setColor(16777215);
                if (this.allocationMode == 0) {
                    g2.drawString("系统选择城市", 114, 80, 17);
                } else {
                    g2.drawString("系统选择城市", 120, 80, 17);
                }
                if (this.allocationMode == 1) {
                    g2.drawString("手动选择城市", 114, 150, 17);
                } else {
                    g2.drawString("手动选择城市", 120, 150, 17);
                }
                this.dialogState.paintPage(g2, 20, 228, 7549962, 0);
                break;
            case 6:
            case 7:
                this.imageCache.drawTiledHorizontal(g2, this.titleBarImage, (AppContext.screenWidth - 86) >> 1, 120, 86);
                g2.setClip(0, 0, AppContext.screenWidth, AppContext.screenHeight);
                g2.setColor(16777215);
                GameUtil.drawOutlinedString(g2, "请梢候...", AppContext.screenWidth >> 1, 130, 0, 16777215, 17);
                this.dialogState.paintPage(g2, 20, 228, 7549962, 0);
                break;
            case 8:
                this.imageCache.drawTiledHorizontal(g2, this.titleBarImage, (AppContext.screenWidth - 178) >> 1, 10, 178);
                g2.setClip(0, 0, AppContext.screenWidth, AppContext.screenHeight);
                g2.setColor(16777215);
                // Centres the text in the 35 px bar at y 10; a 15 px font gives (35 - 15) / 2 + 10
                // = 20.
                g2.drawString("系统提示", AppContext.screenWidth >> 1, ((35 - g2.getFont().getHeight()) >> 1) + 10, 17);
                this.imageCache.drawDigits(g2, this.frameImage, (AppContext.screenWidth - 218) / 2, 50, 218, 220);
                g2.setColor(16777215);
                g2.setClip(0, 0, AppContext.screenWidth, AppContext.screenHeight);
                this.dialogState.paintPage(g2, 40, 60, 16777215, this.page);
                // Page numbers are shown 1-based.
                g2.drawString((this.page + 1) + "/" + this.pageCount, AppContext.screenWidth >> 1, 245, 17);
                this.imageCache.drawImage(g2, 30, 247, this.pageArrowImage, 0, 0, 16, 16);
                // The arrow image holds two 16x16 frames stacked vertically; the upper one goes on
                // the left and the lower one on the right.
                this.imageCache.drawImage(g2, AppContext.screenWidth - 46, 247, this.pageArrowImage, 0, 16, 16, 16);
                break;
        }
    }

    /**
     * Resets loading state. serverIndex -1 means no server is chosen yet.
     */
    private void loadMenuAssets() {
        this.assetsLoaded = false;
        this.coverImage = this.imageCache.addOrLoadImage("/UI/fengmian.png", -1, false);
        this.progressBarImage = this.imageCache.addOrLoadImage("/UI/jindutiao.png", -1, false);
        this.loadProgress = 0;
        LoadingScreen.init(30);
        this.resourceCache.reset();
        this.hero.recalcStats();
        this.serverIndex = -1;
        this.messageBox = new MessageCenter();
    }

    /**
     * One template is loaded per actor file, and every instance is built from a template, so
     * templates must load first. fieldArcherPositions must already hold at least 6 rows of (x, y).
     */
    private void initSceneActors() {
        this.sceneBackgroundImage = this.imageCache.addOrLoadImage("/beijing2.png", -1, false);
        this.ram = new Sprite();
        this.ram.setRenderer(this.imageCache);
        this.ram.loadData("/chongche.actor");
        this.fireballTemplate = new Sprite();
        this.fireballTemplate.setRenderer(this.imageCache);
        this.fireballTemplate.loadData("/huomiao.actor");
        this.flameTemplate = new Sprite();
        this.flameTemplate.setRenderer(this.imageCache);
        this.flameTemplate.loadData("/huomiao3.actor");
        this.smokeTemplate1 = new Sprite();
        this.smokeTemplate1.setRenderer(this.imageCache);
        this.smokeTemplate1.loadData("/yanwu1.actor");
        this.smokeTemplate2 = new Sprite();
        this.smokeTemplate2.setRenderer(this.imageCache);
        this.smokeTemplate2.loadData("/yanwu2.actor");
        this.catapultTemplate = new Sprite();
        this.catapultTemplate.setRenderer(this.imageCache);
        this.catapultTemplate.loadData("/toushiche.actor");
        this.archerTemplate = new Sprite();
        this.archerTemplate.setRenderer(this.imageCache);
        this.archerTemplate.loadData("/gongjianshou.actor");
        this.arrowTemplate = new Sprite();
        this.arrowTemplate.setRenderer(this.imageCache);
        this.arrowTemplate.loadData("/jian.actor");
        this.catapults = new Sprite[2];
        this.catapults[0] = new Sprite(this.catapultTemplate);
        this.catapults[0].setPosition2(30, 265);
        this.catapults[0].setMode(1);
        this.catapults[1] = new Sprite(this.catapultTemplate);
        this.catapults[1].setPosition2(210, 265);
        this.wallArchers = new Sprite[7];
        this.wallArrows = new Sprite[7];
        for (int i2 = 0; i2 < this.wallArchers.length; i2++) {
            this.wallArchers[i2] = new Sprite(this.archerTemplate);
            this.wallArchers[i2].setPosition2(46 + (i2 * 23), 30 - ((i2 % 2) * 12));
            this.wallArchers[i2].setMode(0);
            this.wallArrows[i2] = new Sprite(this.arrowTemplate);
            // Parking spots are picked to fall outside the movement ranges in updateScene: wall
            // arrows move only while below y 300, so 400 is idle; field arrows move only while
            // above y 40, so -100 is idle.
            this.wallArrows[i2].setPosition2(-100, 400);
            this.wallArrows[i2].setMode(1);
        }
        this.fieldArchers = new Sprite[6];
        this.fieldArrows = new Sprite[6];
        for (int i3 = 0; i3 < this.fieldArchers.length; i3++) {
            this.fieldArchers[i3] = new Sprite(this.archerTemplate);
            this.fieldArchers[i3].setPosition2(this.fieldArcherPositions[i3][0], this.fieldArcherPositions[i3][1]);
            this.fieldArchers[i3].setMode(1);
            this.fieldArrows[i3] = new Sprite(this.arrowTemplate);
            this.fieldArrows[i3].setPosition2(-100, -100);
            this.fieldArrows[i3].setMode(1);
        }
        this.ram.setPosition2(120, 300);
        this.ram.setMode(0);
        this.leftCatapultShot = 0;
        this.rightCatapultShot = 0;
        this.fireballs = new Sprite[2];
        this.fireballs[0] = new Sprite(this.fireballTemplate);
        this.fireballs[1] = new Sprite(this.fireballTemplate);
        this.flames = new Sprite[2];
        this.flames[0] = new Sprite(this.flameTemplate);
        this.flames[1] = new Sprite(this.flameTemplate);
        this.flames[0].setPosition2(-100, -100);
        this.flames[1].setPosition2(-100, -100);
        this.wallArcherStep = new int[7];
        this.fieldArcherStep = new int[6];
        this.tick = 0;
    }

    /**
     * Called once per frame. All scripts and shot times are keyed on tick, which initSceneActors
     * resets to 0. At tick 120 the scene hands over to screen 22, but the rest of this frame still
     * updates.
     */
    private void updateScene() {
        this.tick++;
        if (this.tick == 120) {
            switchScreen((byte) 22);
            this.screenMode = 0;
        }
        for (int i2 = 0; i2 < this.catapults.length; i2++) {
            this.catapults[i2].update();
            this.fireballs[i2].update();
            this.flames[i2].update();
        }
        for (int i3 = 0; i3 < this.wallArchers.length; i3++) {
            this.wallArchers[i3].update();
        }
        for (int i4 = 0; i4 < this.fieldArchers.length; i4++) {
            this.fieldArchers[i4].update();
        }
        this.ram.update();
        // The ram climbs 2 px per tick until getScrollOffset() reaches 140, then stops.
        if (this.ram.getScrollOffset() > 140) {
            this.ram.setPosition(0, -2);
        }
        for (int i5 = 0; i5 < this.wallArchers.length; i5++) {
            // script entries are pairs of (tick, action)
            if (this.wallArcherStep[i5] < this.wallArcherScript[i5].length && this.tick == this.wallArcherScript[i5][this.wallArcherStep[i5]]) {
                this.wallArchers[i5].setMode(this.wallArcherScript[i5][this.wallArcherStep[i5] + 1]);
                this.wallArcherStep[i5] += 2;
            }
            // Frame 3 of action 9 is the release frame; the arrow starts at the archer's own
            // point.
            if (this.wallArchers[i5].action == 9 && this.wallArchers[i5].frame == 3) {
                this.wallArrows[i5].setPosition2(this.wallArchers[i5].getCount(), this.wallArchers[i5].getScrollOffset());
            }
            // Finished actions other than 12 return to mode 0. Action 12 is held after it ends.
            if (this.wallArchers[i5].action != 12 && this.wallArchers[i5].isDone()) {
                this.wallArchers[i5].setMode(0);
            }
            // Wall arrows fall 10 px per tick and are parked back at y 400 once they reach 300.
            if (this.wallArrows[i5].getScrollOffset() < 300) {
                this.wallArrows[i5].setPosition(0, 10);
                if (this.wallArrows[i5].getScrollOffset() >= 300) {
                    this.wallArrows[i5].setPosition2(-100, 400);
                }
            }
        }
        for (int i6 = 0; i6 < this.fieldArchers.length; i6++) {
            if (this.fieldArcherStep[i6] < this.fieldArcherScript[i6].length && this.tick == this.fieldArcherScript[i6][this.fieldArcherStep[i6]]) {
                // Action -1 moves the archer to y 340 at its current x without advancing the step,
                // so it must be the last entry that matters in a field archer's script; no entry
                // after it ever runs. The check at 437 then walks the archer back up to its home
                // row.
                if (this.fieldArcherScript[i6][this.fieldArcherStep[i6] + 1] == -1) {
                    this.fieldArchers[i6].setPosition2(this.fieldArchers[i6].getCount(), 340);
                } else {
                    this.fieldArchers[i6].setMode(this.fieldArcherScript[i6][this.fieldArcherStep[i6] + 1]);
                    this.fieldArcherStep[i6] += 2;
                }
            }
            if (this.fieldArchers[i6].action == 10 && this.fieldArchers[i6].frame == 3) {
                this.fieldArrows[i6].setPosition2(this.fieldArchers[i6].getCount(), this.fieldArchers[i6].getScrollOffset());
            }
            if (this.fieldArchers[i6].action != 12 && this.fieldArchers[i6].isDone()) {
                this.fieldArchers[i6].setMode(1);
            }
            // Field arrows rise 10 px per tick and are parked at -100 once at or above y 40.
            if (this.fieldArrows[i6].getScrollOffset() > 40) {
                this.fieldArrows[i6].setPosition(0, -10);
                if (this.fieldArrows[i6].getScrollOffset() <= 40) {
                    this.fieldArrows[i6].setPosition2(-100, -100);
                }
            }
            if (this.fieldArchers[i6].getScrollOffset() > this.fieldArcherPositions[i6][1]) {
                this.fieldArchers[i6].setMode(4);
                this.fieldArchers[i6].setPosition(0, -2);
            }
        }
        // The left catapult fires with mode 3 and the right with mode 2. Each shot time is
        // consumed once, so the lists must be ascending.
        if (this.leftCatapultShot < this.catapultShotTimes[0].length && this.tick == this.catapultShotTimes[0][this.leftCatapultShot]) {
            this.leftCatapultShot++;
            this.catapults[0].setMode(3);
        }
        if (this.catapults[0].action == 3 && this.catapults[0].frame == 3) {
            this.fireballs[0].setPosition2(35, 190);
        }
        if (this.catapults[0].action == 3 && this.catapults[0].isDone()) {
            this.catapults[0].setMode(1);
        }
        if (this.rightCatapultShot < this.catapultShotTimes[1].length && this.tick == this.catapultShotTimes[1][this.rightCatapultShot]) {
            this.rightCatapultShot++;
            this.catapults[1].setMode(2);
        }
        if (this.catapults[1].action == 2 && this.catapults[1].frame == 3) {
            this.fireballs[1].setPosition2(205, 190);
        }
        if (this.catapults[1].action == 2 && this.catapults[1].isDone()) {
            this.catapults[1].setMode(0);
        }
        // Fireballs travel 12 px up and 1 px sideways per tick toward the centre. At y 100 the
        // flame appears 10 px above the impact point, and its frame reset restarts the animation.
        if (this.fireballs[0].getScrollOffset() > 100) {
            this.fireballs[0].setPosition(1, -12);
            if (this.fireballs[0].getScrollOffset() <= 100) {
                this.flames[0].setPosition2(this.fireballs[0].getCount(), this.fireballs[0].getScrollOffset() - 10);
                this.fireballs[0].setPosition2(35, -100);
                this.flames[0].frame = 0;
            }
        }
        if (this.fireballs[1].getScrollOffset() > 100) {
            this.fireballs[1].setPosition(-1, -12);
            if (this.fireballs[1].getScrollOffset() <= 100) {
                this.flames[1].setPosition2(this.fireballs[1].getCount(), this.fireballs[1].getScrollOffset() - 10);
                this.fireballs[1].setPosition2(205, -100);
                this.flames[1].frame = 0;
            }
        }
        // Finished flames are parked at y -100 so they stay out of view until the next impact.
        if (this.flames[0].isDone()) {
            this.flames[0].setPosition2(35, -100);
        }
        if (this.flames[1].isDone()) {
            this.flames[1].setPosition2(35, -100);
        }
    }

    /**
     * Draw order sets layering: arrows go last so they appear over the ram, catapults and archers.
     */
    private void renderScene(Graphics g2) {
        this.imageCache.drawImage(g2, 0, 0, this.sceneBackgroundImage, 0, 0, 240, 320);
        for (int i2 = 0; i2 < this.wallArchers.length; i2++) {
            this.wallArchers[i2].paint(g2);
        }
        for (int i3 = 0; i3 < this.fieldArchers.length; i3++) {
            this.fieldArchers[i3].paint(g2);
        }
        for (int i4 = 0; i4 < this.catapults.length; i4++) {
            this.catapults[i4].paint(g2);
            this.fireballs[i4].paint(g2);
            this.flames[i4].paint(g2);
        }
        this.ram.paint(g2);
        for (int i5 = 0; i5 < this.wallArchers.length; i5++) {
            this.wallArrows[i5].paint(g2);
        }
        for (int i6 = 0; i6 < this.fieldArchers.length; i6++) {
            this.fieldArrows[i6].paint(g2);
        }
    }

    /**
     * Sends the 1100 command, then reads 28 rows from tiger.cfg under keys "1" to "28", each a
     * colon-separated integer list. menuTexts must be non-null and non-empty.
     */
    private void loadGameAssets() {
        GameMidlet.engine.sendCommand(1100, "PIG");
        this.gameStep = 0;
        Attributes d2 = new Attributes();
        GameUtil.loadConfig(d2, "/tiger.cfg");
        this.tigerTable = new int[28][];
        for (int i2 = 0; i2 < this.tigerTable.length; i2++) {
            this.tigerTable[i2] = GameUtil.splitToInts(d2.getString(String.valueOf(i2 + 1)), ":");
        }
        this.selectedIndex = 0;
        this.uiImageId = this.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        this.bgImageId = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        this.buttonImageId = this.imageCache.addOrLoadImage("/UI/button.png", -1, false);
        this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        this.arrowImage = this.imageCache.addOrLoadImage("/UI/arrow2.png", -1, false);
        showDialog(false, true, true, this.menuTexts, "确定", "返回", true, false);
        this.dialogState = new TextPager();
        this.dialogState.setSize(200, 50);
        this.dialogState.layout(this.menuTexts[this.selectedIndex]);
    }

    /**
     * country is 1-based. The value returned is the denominator stored at 2*field+1.
     */
    private int getTerritoryMax(int country, int territoryIndex, int field) {
        return this.ratioTable[territoryIndex][country - 1][(field << 1) + 1];
    }

    /**
     * Each field uses two ints per country: numerator at 2*field, denominator at 2*field+1. For
     * example, 3/4 with resourceIndex 5 gives (15 + 3) / 4 = 4, the ceiling of 3.75. A zero
     * denominator throws ArithmeticException. A negative product truncates toward zero, so the
     * result is a true ceiling only for non-negative products.
     */
    private int getCeilDivision(int country, int territoryIndex, int field, int resourceIndex) {
        // ceil(resourceIndex * ratioTable[t][country-1][field*2] / ratioTable[t][country-1][field*2+1])
        return (this.ratioTable[territoryIndex][country - 1][field << 1] * resourceIndex
                + this.ratioTable[territoryIndex][country - 1][(field << 1) + 1]
                - 1) / this.ratioTable[territoryIndex][country - 1][(field << 1) + 1];
    }

    /**
     * Precondition: serverIndex must point into servers whenever buildingIndex is 0 or category is
     * not 1. loadMenuAssets sets it to -1, and indexing with -1 throws.
     */
    private int getSlotValue(int category, int buildingIndex, int level) {
        // Building 0: levels 0-3 come from baseStats and level 4 and up from extraStats[level -
        // 4].
        if (buildingIndex == 0) {
            if (level < 4) {
                return this.servers[this.serverIndex].baseStats[level];
            }
            return this.servers[this.serverIndex].extraStats[level - 4];
        }
        // Category 1 mapping: levels 0-3 give 0, level 4 gives pairCounts[0], 5-8 test
        // groupCounts[0..3], 9-12 test groupSizes[0..3], and 13 and up test flagCounts[level -
        // 13]. The tests yield 1 or 0, not counts.
        if (category == 1) {
            if (level < 4) {
                return 0;
            }
            if (level == 4) {
                return this.messageBox.pairCounts[0];
            }
            if (level < 9) {
                if (this.messageBox.groupCounts[level - 5] > 0) {
                    return 1;
                }
                return 0;
            }
            if (level < 13) {
                if (this.messageBox.groupSizes[level - 9] > 0) {
                    return 1;
                }
                return 0;
            }
            if (this.messageBox.flagCounts[level - 13] > 0) {
                return 1;
            }
            return 0;
        }
        // The length check makes out-of-range levels return 0 instead of throwing.
        if (this.servers[this.serverIndex].itemCounts.length > level + 5) {
            return this.servers[this.serverIndex].itemCounts[level + 5];
        }
        return 0;
    }

}
