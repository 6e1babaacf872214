package com.garmelor;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;

public final class BattleScreen extends StrategyScreen implements CommandListener {

    private Sprite elephantActor;

    private Sprite chariotAltActor;

    private Sprite actionActor;

    private Sprite auxActor;

    private MenuPanel menuPanel;

    private BattleUnit[] units;

    private BattleUnit rootNode;

    private BattleUnit currentUnit;

    private BattleUnit lastUnit;

    private int enterMarch;

    private int hint5Image;
    private int hint6Image;
    private int hint7Image;
    private int hint8Image;

    private boolean showHint;

    private boolean battleOver;

    private int hintSelect;

    private int animFrame;

    private int stageNum;

    private int dialogX;

    private int dialogY;

    private int dataCount;

    private UnitData mapData;

    private SoundPlayer musicPlayer = new SoundPlayer();

    private int[][][] cityGrid;

    private int[][][] allyLayout;

    private Sprite canvasView;

    private Sprite highlightEffect;

    private Sprite statusActor;

    private Sprite juqiActor;

    private BattleUnit focusUnit;

    private Sprite playerEffect;

    private Sprite enemyEffect;

    private int buttonImage;

    private int frameImage;

    private int moraleIconImage;

    private int grassImage;

    private int bannerIconImage;

    private int smallHeadImage;

    private TextPager infoLabel;

    private int unitCount = 0;

    private int battleState;

    private int aliveAllyCount;

    private int countdown;

    private int passedA;

    private int passedB;

    private int halfwayA;

    private int enemyTroops;

    private int lastBoostA;

    private int lastBoostB;

    private int allyDefeatedCount;

    private int enemyDefeatedCount;

    private int lastKillsA;

    private int lastKillsB;

    private boolean dragging;

    private int bannerX;

    private int bannerY;

    private boolean moraleDirty;

    private int[] deltaArray;

    private int[] enemyLosses;

    private Hero2 clock2;

    private Hero2 allyStats;

    private boolean actionActive;

    private boolean playerPending;

    private boolean enemyPending;

    private int actionSide;

    private int actionKind;

    private int[] eventImages;

    private int groundImage;

    private int xxiImage;

    private int nqckImage;

    private int nqcImage;

    private int playerCooldownTimer;
    private int playerCooldownLimit;
    private int enemyCooldownTimer;
    private int enemyCooldownLimit;

    private int actionPhase;

    private int eventLevel;

    private int[][] effectPositions;
    private int[][] effectPositionsB;

    private int[][] effectStates;
    private int[][] effectStatesB;

    private int netStage;

    private int effectState = 0;

    private int sessionId;

    private int loadingTicks;

    private int iconImage;

    private int bgImage;

    private Sprite tempActor;
    private Sprite qibingActor;
    private Sprite bubingActor;
    private Sprite gongjianActorA;
    private Sprite gongjianActorB;
    private Sprite jianActor;
    private Sprite bullet;
    private Sprite barrierOne;
    private Sprite barrierTwo;
    private Sprite heroActor;
    private Sprite flashEffect;
    private Sprite steleActor;
    private Sprite tipActor;

    private int battleResult;

    private int[][][] formationTable;

    private int hudImage;

    private int immiddle;

    private int buttonImage2;

    private int difficultyLevel;

    private int[][] steleCounts;

    private int[][] trapCounts;

    private int difficultyIndex;

    private int[][] steleSlots;

    private int[][] trapSlots;

    private int timeLimit;

    private int recruitFocus;

    private int roundTimer;

    private int bgImage2;

    private int ui7Image;

    private int recruitState;

    private int recruitValue;

    private int recruitTick;

    private Sprite recruitActor;
    private Sprite recruitRightActor;
    private Sprite recruitLeftActor;
    private Sprite recruitRightAltActor;
    private Sprite recruitLeftAltActor;

    private boolean accelerating;

    private int[] pieceImages;

    private int panelImage;

    private int arrow2Image;

    private boolean overlayVisible;

    private String[][] currentNames;

    private String[][] labelsA;

    private String[][] cityRankList;

    private String[][] generalRankList;

    private int itemIndex;

    private boolean claiming;

    private Vector pendingList;

    /**
     * Switches to the given screen mode, releasing the resources of the current one first.
     *
     * @param newMode screen mode number
     */
    public final void setMode(byte newMode) {
        // The overlay is hidden whenever the mode being entered has no HUD.
        if (!hasHud(newMode)) overlayVisible = false;
        try {
            // The cache is kept when leaving modes 4, 5 or 7, so images they loaded stay available
            // to the next mode. The test is on the mode being left, not the one being entered.
            if (mode != 4 && mode != 5 && mode != 7) {
                imageCache.clear();
            }
            // Pending key state is dropped so a press made on the old screen cannot act on the new
            // one.
            AppContext.keyInput.clearKeys();
            // release what the screen being left still holds
            switch (mode) {
                case 1:
                    if (pendingList != null) {
                        pendingList.removeAllElements();
                    }
                    pendingList = null;
                    break;

                case 5:
                    cityGrid = null;
                    allyLayout = null;
                    break;

                case 6:
                    effectStates = null;
                    effectStatesB = null;
                    effectPositions = null;
                    effectPositionsB = null;
                    units = null;
                    break;

                case 8:
                    units = null;
                    formationTable = null;
                    break;

                case 40:
                    currentNames = null;
                    labelsA = null;
                    cityRankList = null;
                    generalRankList = null;
                    break;

                default:
                    break;
            }
            switch (newMode) {
                case 1:
                    initHallScreen();
                    break;

                case 4:
                    idleTicks = 0;
                    LoadingScreen.init(10);
                    break;

                case 5:
                    initBattle();
                    break;

                // All counters and timers are reset here, so a fresh entry never carries over
                // state from an earlier battle.
                case 6: {
                    claiming = false;
                    effectState = 0;
                    enterMarch = imageCache.addImage("/beijing.png", -1);
                    frameImage = imageCache.addImage("/kuang01.png", -1);
                    moraleIconImage = imageCache.addImage("/wenzi01.png", -1);
                    grassImage = imageCache.addImage("/xuecao_02.png", -1);
                    bannerIconImage = imageCache.addImage("/wenzi_004.png", -1);
                    smallHeadImage = imageCache.addImage("/UI/lifeFrame.png", -1);
                    panelImage = imageCache.addImage("/UI/ui4.png", -1);
                    buttonImage = imageCache.addImage("/UI/button.png", -1);
                    pieceImages = new int[5];
                    pieceImages[0] = imageCache.addImage("/qizi_01.png", -1);
                    pieceImages[1] = imageCache.addImage("/qizi_02.png", -1);
                    pieceImages[2] = imageCache.addImage("/qizi_03.png", -1);
                    pieceImages[3] = imageCache.addImage("/qizi_04.png", -1);
                    pieceImages[4] = imageCache.addImage("/qizi_05.png", -1);
                    eventImages = new int[4];
                    eventImages[0] = imageCache.addImage("/UI/ltzn.png", -1);
                    eventImages[1] = imageCache.addImage("/UI/mycg.png", -1);
                    eventImages[2] = imageCache.addImage("/UI/sqgz.png", -1);
                    eventImages[3] = imageCache.addImage("/UI/flzt.png", -1);

                    groundImage = imageCache.addColorBar("heroSkill", 240, 20, -1610612736);
                    xxiImage = imageCache.addImage("/UI/xxi_09.png", -1);
                    nqckImage = imageCache.addImage("/UI/nqck.png", -1);
                    nqcImage = imageCache.addImage("/UI/nqc.png", -1);

                    canvasView = new Sprite();
                    canvasView.setRenderer(imageCache);
                    canvasView.loadData("/zhibiao2.actor");
                    highlightEffect = new Sprite();
                    highlightEffect.setRenderer(imageCache);
                    highlightEffect.loadData("/select.actor");
                    statusActor = new Sprite();
                    statusActor.setRenderer(imageCache);
                    statusActor.loadData("/state.actor");
                    juqiActor = new Sprite();
                    juqiActor.setRenderer(imageCache);
                    juqiActor.loadData("/juqi.actor");

                    playerEffect = new Sprite();
                    playerEffect.setRenderer(imageCache);
                    playerEffect.loadData("/skill.actor");
                    enemyEffect = new Sprite();
                    enemyEffect.setRenderer(imageCache);
                    enemyEffect.loadData("/longtou.actor");
                    flashEffect = new Sprite();
                    flashEffect.setRenderer(imageCache);
                    flashEffect.loadData("/trap.actor");
                    focusUnit = findFreeUnit();

                    infoLabel = new TextPager();
                    infoLabel.setSize(150, 70);
                    battleState = 0;
                    aliveAllyCount = 9;
                    countdown = 6;
                    dragging = false;
                    bannerX = 252;
                    bannerY = 30;
                    passedA = 0;
                    passedB = 0;
                    halfwayA = 0;
                    enemyTroops = 0;
                    lastBoostA = 0;
                    lastBoostB = 0;
                    allyDefeatedCount = 0;
                    enemyDefeatedCount = 0;
                    lastKillsA = 0;
                    lastKillsB = 0;
                    moraleDirty = false;

                    deltaArray = new int[17];
                    enemyLosses = new int[17];
                    actionActive = false;
                    actionSide = 0;

                    actionPhase = 0;
                    eventLevel = 0;

                    actionKind = 1;
                    // These are ten x,y pairs, paired by index with the ten rows of effectStates.
                    // effectPositionsB pairs with effectStatesB the same way.
                    effectPositions = new int[][] { { 38, 50 }, { 75, 70 }, { 110, 62 }, { 130, 86 }, { 79, 115 }, { 160, 80 }, { 150, 110 }, { 190, 50 }, { 205, 76 }, { 200, 120 }, };
                    effectPositionsB = new int[][] { { 40, 260 }, { 50, 290 }, { 80, 260 }, { 90, 230 }, { 125, 250 }, { 130, 276 }, { 105, 210 }, { 180, 250 }, { 200, 288 }, { 220, 245 }, };

                    // All ten slots start on ([0] = 1) with 5 + randomInt(10) in [1]. The row
                    // count must match effectPositions, which also has ten entries.
                    effectStates = new int[10][3]; for (int i = 0; i < effectStates.length; i++) { effectStates[i][0] = 1; effectStates[i][1] = 5 + GameUtil.randomInt(10); effectStates[i][2] = 0; }
                    // Four random slots are switched off. The picks may land on the same slot, so
                    // anywhere from one to four end up off.
                    effectStates[GameUtil.randomInt(10)][0] = 0;  effectStates[GameUtil.randomInt(10)][0] = 0;  effectStates[GameUtil.randomInt(10)][0] = 0;  effectStates[GameUtil.randomInt(10)][0] = 0;
                    effectStatesB = new int[10][3]; for (int i = 0; i < effectStatesB.length; i++) { effectStatesB[i][0] = 1;  effectStatesB[i][1] = 5 + GameUtil.randomInt(10);  effectStatesB[i][2] = 0; }
                    // The second set is switched off the same way, independently of the first.
                    effectStatesB[GameUtil.randomInt(10)][0] = 0;  effectStatesB[GameUtil.randomInt(10)][0] = 0;  effectStatesB[GameUtil.randomInt(10)][0] = 0;  effectStatesB[GameUtil.randomInt(10)][0] = 0;

                    playerCooldownTimer = 0;
                    // The limit is always a multiple of 10, drawn independently of the enemy's
                    // limit below.
                    playerCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;

                    enemyCooldownTimer = 0;
                    enemyCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;

                    playerPending = false; enemyPending = false;

                    if (clock2 == null) {
                        clock2 = new Hero2();
                    }
                    if (allyStats == null) {
                        allyStats = new Hero2();
                    }
                    // Stats are recalculated first so that the speed copied into actionPoints is
                    // current.
                    clock2.recalcStats();
                    // actionPoints starts equal to speed, and the same applies to allyStats below.
                    clock2.actionPoints = clock2.speed;
                    allyStats.recalcStats();
                    allyStats.actionPoints = allyStats.speed;
                    netStage = 0;
                    // This captures the level after recalculation.
                    sessionId = clock2.level;
                }
                break;

                case 7:
                    loadingTicks = 0;
                    LoadingScreen.init(10);
                    break;

                case 8: {
                    // The capacity of 130 bounds what the config may ask for. The fixed part is at
                    // most 48 slots: the root, up to 16 entering enemies at two slots each, the
                    // hero, two barriers, and six formation archers at two slots each. That leaves
                    // 82 slots, so the trap count plus twice the stele count must not exceed 82.
                    units = new BattleUnit[130];
                    formationTable = new int[][][]{
                            {{24,0},{40,0},{56,0},{72,0},{88,0},{104,0},},//上
                            {{136,0},{152,0},{168,0},{184,0},{200,0},{216,0},},//上
                            {{240,56},{240,72},{240,88},{240,104},{240,120},{240,136},},//右上
                            {{240,184},{240,200},{240,216},{240,232},{240,248},{240,264},},//右下
                            {{216,320},{200,320},{184,320},{168,320},{152,320},{136,320},},//下
                            {{104,320},{88,320},{72,320},{56,320},{40,320},{24,320},},//下
                            {{0,264},{0,248},{0,232},{0,216},{0,200},{0,184},},//左下
                            {{0,136},{0,120},{0,104},{0,88},{0,72},{0,56},},//左上
                    };
                    unitCount = 0;
                    // The config file is read only while difficultyLevel is negative. It then
                    // holds the number of levels, so later entries into this mode reuse the tables
                    // already parsed.
                    if (difficultyLevel < 0) {
                        Attributes cfg = new Attributes();
                        GameUtil.loadConfig(cfg, "/game2.cfg");

                        timeLimit = cfg.getInt("time");
                        difficultyLevel = cfg.getInt("difficulty");

                        //石碑数量
                        steleCounts = new int[difficultyLevel][];
                        for (int i = 0; i < steleCounts.length; i++) {
                            steleCounts[i] = GameUtil.splitToInts(cfg.getString("SteleNumber" + (i + 1)), "-");
                        }
                        //石碑出现点
                        steleSlots = new int[cfg.getInt("SteleNumber")][];
                        for (int i = 0; i < steleSlots.length; i++) {
                            steleSlots[i] = GameUtil.splitToInts(cfg.getString("Stele" + (i + 1)), ":");
                        }
                        //陷阱数量
                        trapCounts = new int[difficultyLevel][];
                        for (int i = 0; i < trapCounts.length; i++) {
                            trapCounts[i] = GameUtil.splitToInts(cfg.getString("trapNumber" + (i + 1)), "-");
                        }
                        //陷阱出现点
                        trapSlots = new int[cfg.getInt("trapNumber")][];
                        for (int i = 0; i < trapSlots.length; i++) {
                            trapSlots[i] = GameUtil.splitToInts(cfg.getString("trap" + (i + 1)), ":");
                        }
                    }

                    // For example, a configured time of 3 gives 3 * 10 * 60 = 1800.
                    roundTimer = timeLimit * 10 * 60;

                    // The index must fall below difficultyLevel, so the config has to declare at
                    // least one level.
                    difficultyIndex = GameUtil.randomInt(difficultyLevel);

                    int[][] groundType = new int[4][4];

                    battleResult = 0;

                    moraleIconImage = imageCache.addImage("/wenzi01.png", -1);
                    buttonImage = imageCache.addImage("/UI/button.png", -1);
                    bgImage = imageCache.addImage("/beijing.png", -1);
                    iconImage = imageCache.addImage("/icon_01.png", -1);
                    hudImage = imageCache.addImage("/UI/shuzi.png", -1);
                    immiddle = imageCache.addImage("/UI/xuecao_03.png", -1);
                    arrowImage = imageCache.addImage("/UI/arrow.png", -1);
                    buttonImage2 = imageCache.addImage("/UI/numberHint.png", -1);

                    heroActor = new Sprite();
                    heroActor.setRenderer(imageCache);
                    heroActor.loadData("/hero.actor");
                    heroActor.setPosition2(120, 150);

                    applyCommandScript(heroActor, "/hero.cfg");

                    heroActor.setText("HeroState", 0);
                    heroActor.setText("Life", heroActor.findIndex("MaxLife"));
                    heroActor.setText("SP", heroActor.findIndex("MaxSP"));

                    qibingActor = new Sprite();
                    qibingActor.setRenderer(imageCache);
                    qibingActor.loadData("/qibing.actor");

                    bubingActor = new Sprite();
                    bubingActor.setRenderer(imageCache);
                    bubingActor.loadData("/bubing.actor");

                    gongjianActorA = new Sprite();
                    gongjianActorA.setRenderer(imageCache);
                    gongjianActorA.loadData("/gongjianshou.actor");
                    gongjianActorA.setText("step", 0);

                    gongjianActorB = new Sprite();
                    gongjianActorB.setRenderer(imageCache);
                    gongjianActorB.loadData("/gongjianshou.actor");
                    gongjianActorB.setText("step", 0);

                    jianActor = new Sprite();
                    jianActor.setRenderer(imageCache);
                    jianActor.loadData("/jian.actor");

                    bullet = new Sprite();
                    bullet.setRenderer(imageCache);
                    bullet.loadData("/xiaoguo.actor");
                    bullet.setText("IsOut", 0);
                    bullet.setText("Life", 1);
                    bullet.setPosition2(-100, -100);

                    barrierOne = new Sprite();
                    barrierOne.setRenderer(imageCache);
                    barrierOne.loadData("/fire.actor");

                    barrierTwo = new Sprite();
                    barrierTwo.setRenderer(imageCache);
                    barrierTwo.loadData("/ice.actor");

                    flashEffect = new Sprite();
                    flashEffect.setRenderer(imageCache);
                    flashEffect.loadData("/trap.actor");

                    steleActor = new Sprite();
                    steleActor.setRenderer(imageCache);
                    steleActor.loadData("/stele.actor");

                    tipActor = new Sprite();
                    tipActor.setRenderer(imageCache);
                    tipActor.loadData("/tip.actor");

                    // The root carries no sprite. Every other unit built here hangs under it,
                    // either directly or as a child of another unit.
                    units[0] = new BattleUnit(null, 0, 0);
                    rootNode = units[0];
                    unitCount++;

                    for (int i = 0; i < groundType.length; ++i) {
                        for (int j = 0; j < groundType[i].length; ++j) {
                            // Each of the 4 x 4 cells is one entry position: i is the side and j
                            // is the slot on that side. Its value picks foot soldier (1), cavalry
                            // (2) or archer (3).
                            groundType[i][j] = 1 + GameUtil.randomInt(3);
                            if (groundType[i][j] != 0) {
                                switch (groundType[i][j]) {
                                    case 1:
                                        tempActor = new Sprite(bubingActor);
                                        tempActor.setText("EnemyType", 1);
                                        units[unitCount] = new BattleUnit(tempActor, 1, i);
                                        rootNode.addChild(units[unitCount], null);
                                        break;
                                    case 2:
                                        tempActor = new Sprite(qibingActor);
                                        tempActor.setText("EnemyType", 2);
                                        units[unitCount] = new BattleUnit(tempActor, 1, i);
                                        rootNode.addChild(units[unitCount], null);
                                        break;
                                    // An archer takes two consecutive slots, with its arrow as a
                                    // child. The extra increment here and the shared one after the
                                    // position switch advance unitCount by two in total.
                                    case 3: {
                                        tempActor = new Sprite(gongjianActorA);
                                        tempActor.setText("EnemyType", 3);
                                        units[unitCount] = new BattleUnit(tempActor, 1, i);

                                        Sprite arrow = new Sprite(jianActor);
                                        arrow.setText("isActivated", 0);
                                        arrow.setText("Life", 1);
                                        units[unitCount + 1] = new BattleUnit(arrow, 1, i);
                                        rootNode.addChild(units[unitCount], null);
                                        units[unitCount].addChild(units[unitCount + 1], null);
                                        unitCount++;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                // enemies enter from the edge of side i
                                switch (i) {
                                    case 0:
                                        tempActor.setSelected(2);
                                        tempActor.setMode(0);
                                        if (j >= 0 && j <= 1) {
                                            // Top entry starts above the screen by bound [3] of
                                            // item 0. Slots 0 to 3 sit at x = 40, 72, 168 and 200.
                                            tempActor.setPosition2(40 + j * 32, 0 - tempActor.getItemBounds(0)[3]);
                                            tempActor.setText("initializationX", 40 + j * 32);
                                        } else if (j >= 2 && j <= 3) {
                                            tempActor.setPosition2(168 + 32 * (j - 2), 0 - tempActor.getItemBounds(0)[3]);
                                            tempActor.setText("initializationX", 168 + 32 * (j - 2));
                                        }
                                        // The "initialization" keys store the spawn point, facing
                                        // and action so the unit can later be put back where it
                                        // started.
                                        tempActor.setText("initializationY", 0 - tempActor.getItemBounds(0)[3]);
                                        tempActor.setText("initializationDir", 2);
                                        tempActor.setText("initializationAction", 0);
                                        break;
                                    case 1:
                                        tempActor.setSelected(3);
                                        tempActor.setMode(2);
                                        if (j >= 0 && j <= 1) {
                                            // Right entry starts past ScreenSize.offsetX by bound
                                            // [2] of item 0. Slots 0 to 3 sit at y = 88, 120, 216
                                            // and 248.
                                            tempActor.setPosition2(ScreenSize.offsetX + tempActor.getItemBounds(0)[2], 88 + j * 32);
                                            tempActor.setText("initializationY", 88 + j * 32);
                                        } else if (j >= 2 && j <= 3) {
                                            tempActor.setPosition2(ScreenSize.offsetX + tempActor.getItemBounds(0)[2], 216 + 32 * (j - 2));
                                            tempActor.setText("initializationY", 216 + 32 * (j - 2));
                                        }
                                        tempActor.setText("initializationX", ScreenSize.offsetX + tempActor.getItemBounds(0)[2]);
                                        tempActor.setText("initializationDir", 3);
                                        tempActor.setText("initializationAction", 2);
                                        break;
                                    case 2:
                                        tempActor.setSelected(0);
                                        tempActor.setMode(1);
                                        if (j >= 0 && j <= 1) {
                                            // Bottom entry mirrors the top, starting past
                                            // ScreenSize.offsetY, with the same x values.
                                            tempActor.setPosition2(40 + j * 32, ScreenSize.offsetY + tempActor.getItemBounds(0)[3]);
                                            tempActor.setText("initializationX", 40 + j * 32);
                                        } else if (j >= 2 && j <= 3) {
                                            tempActor.setPosition2(168 + 32 * (j - 2), ScreenSize.offsetY + tempActor.getItemBounds(0)[3]);
                                            tempActor.setText("initializationX", 168 + 32 * (j - 2));
                                        }
                                        tempActor.setText("initializationY", ScreenSize.offsetY + tempActor.getItemBounds(0)[3]);
                                        tempActor.setText("initializationDir", 0);
                                        tempActor.setText("initializationAction", 1);
                                        break;
                                    case 3:
                                        tempActor.setSelected(1);
                                        tempActor.setMode(2);
                                        if (j >= 0 && j <= 1) {
                                            // Left entry mirrors the right, starting left of zero,
                                            // with the same y values.
                                            tempActor.setPosition2(0 - tempActor.getItemBounds(0)[2], 88 + j * 32);
                                            tempActor.setText("initializationY", 88 + j * 32);
                                        } else if (j >= 2 && j <= 3) {
                                            tempActor.setPosition2(0 - tempActor.getItemBounds(0)[2], 216 + 32 * (j - 2));
                                            tempActor.setText("initializationY", 216 + 32 * (j - 2));
                                        }
                                        tempActor.setText("initializationX", 0 - tempActor.getItemBounds(0)[2]);
                                        tempActor.setText("initializationDir", 1);
                                        tempActor.setText("initializationAction", 2);
                                        break;
                                    default:
                                        break;
                                }

                                // The entry side is kept as the sprite's value.
                                tempActor.setValue(i);
                                tempActor.setText("EnemyState", 0);
                                tempActor.setText("Life", 1);
                                tempActor.setOffset(20);
                                tempActor.setText("initializationTimeCounter", 20);
                                tempActor.setText("initializationLife", 1);
                                // This runs once for every cell, because groundType is never zero.
                                unitCount++;
                            }
                        }
                    }

                    // The hero is added after all the entering enemies, so its slot index depends
                    // on how many archers were drawn.
                    units[unitCount] = new BattleUnit(heroActor, 0, 0);
                    rootNode.addChild(units[unitCount], null);
                    unitCount++;
                    heroActor.setText("EnemyType", -1);

                    // The two barriers are shared sprites rather than copies. They start not
                    // alive, with types 8 and 9.
                    tempActor = barrierOne;
                    tempActor.alive = false;
                    tempActor.setText("EnemyType", 8);
                    units[unitCount] = new BattleUnit(tempActor, 1, 0);
                    rootNode.addChild(units[unitCount], null);
                    tempActor.setText("EnemyState", 0);
                    unitCount++;

                    tempActor = barrierTwo;
                    tempActor.alive = false;
                    tempActor.setText("EnemyType", 9);
                    units[unitCount] = new BattleUnit(tempActor, 1, 0);
                    rootNode.addChild(units[unitCount], null);
                    tempActor.setText("EnemyState", 0);
                    unitCount++;

                    // The trap count is drawn inclusively between the row's two bounds. With "2-4"
                    // it is 2 plus randomInt(3), giving 2, 3 or 4. The count must never exceed
                    // trapSlots.length, or the free-slot search below never ends.
                    int trapNum = trapCounts[difficultyIndex][0] + GameUtil.randomInt(trapCounts[difficultyIndex][1] - trapCounts[difficultyIndex][0] + 1);//定陷阱数
                    boolean[] trapUsed = new boolean[trapSlots.length];
                    for (int j = 0; j < trapNum; ++j) {
                        tempActor = new Sprite(flashEffect);
                        // The trap type is 4 or 5. Type 5 uses mode 0 and type 4 uses mode 1.
                        int temp2 = 4 + GameUtil.randomInt(2);//定陷阱类型
                        tempActor.setText("EnemyType", temp2);
                        units[unitCount] = new BattleUnit(tempActor, 1, j);
                        rootNode.addChild(units[unitCount], null);
                        tempActor.setMode(temp2 == 5 ? 0 : 1);
                        int temp3 = 0;
                        // This keeps drawing until it finds a slot no earlier trap took, so no two
                        // traps share a position.
                        do {
                            temp3 = GameUtil.randomInt(trapSlots.length);
                        } while (trapUsed[temp3]);
                        trapUsed[temp3] = true;
                        tempActor.setPosition2(trapSlots[temp3][0], trapSlots[temp3][1]);

                        tempActor.setText("EnemyState", 0);
                        tempActor.setText("Life", 10);
                        tempActor.setOffset(20);
                        tempActor.setText("initializationTimeCounter", 100);
                        tempActor.setText("initializationLife", 20);
                        unitCount++;
                    }

                    // Steles use the same inclusive min-max rule as traps. The drawn count must
                    // not exceed steleSlots.length, or the do-while below spins forever.
                    int steleNum = steleCounts[difficultyIndex][0] + GameUtil.randomInt(steleCounts[difficultyIndex][1] - steleCounts[difficultyIndex][0] + 1);
                    boolean[] steleUsed = new boolean[steleSlots.length];
                    for (int j = 0; j < steleNum; ++j) {
                        tempActor = new Sprite(steleActor);
                        tempActor.setText("AttackedCount", 0);
                        tempActor.setText("AttackedCount2", 0);
                        tempActor.setText("EnemyType", 6);
                        units[unitCount] = new BattleUnit(tempActor, 1, j);
                        Sprite tip = new Sprite(tipActor);
                        tip.setText("isTipShow", 0);
                        units[unitCount + 1] = new BattleUnit(tip, 1, j);
                        rootNode.addChild(units[unitCount], null);
                        // Each stele owns a tip unit as its child, so a stele also takes two
                        // slots.
                        units[unitCount].addChild(units[unitCount + 1], null);
                        tempActor.setText("Life", 100);
                        tempActor.setText("EnemyState", 0);
                        int temp3 = 0;
                        do {
                            temp3 = GameUtil.randomInt(steleSlots.length);
                        } while (steleUsed[temp3]);
                        steleUsed[temp3] = true;
                        tempActor.setPosition2(steleSlots[temp3][0], steleSlots[temp3][1]);
                        unitCount += 2;
                    }

                    // One of the eight formation rows is picked. All six archers of that row stand
                    // along the same stretch of edge, and Team and Pos record the row and the
                    // index within it.
                    int index1 = GameUtil.randomInt(formationTable.length);
                    for (int i = 0; i < formationTable[index1].length; ++i) {
                        tempActor = new Sprite(gongjianActorB);
                        tempActor.setText("EnemyType", 7);
                        tempActor.setText("EnemyState", 0);
                        tempActor.setPosition2(formationTable[index1][i][0], formationTable[index1][i][1]);
                        tempActor.setText("Team", index1);
                        tempActor.setText("Pos", i);

                        units[unitCount] = new BattleUnit(tempActor, 1, index1);
                        Sprite arrow = new Sprite(jianActor);
                        arrow.setText("isActivated", 0);
                        arrow.setText("Life", 1);
                        units[unitCount + 1] = new BattleUnit(arrow, 1, index1);

                        rootNode.addChild(units[unitCount], null);
                        units[unitCount].addChild(units[unitCount + 1], null);
                        unitCount += 2;

                        // Facing follows the edge in the same way as for entering enemies: top
                        // 2/0, right 3/2, bottom 0/1, left 1/2.
                        switch (index1) {
                            case 0://上
                            case 1://上
                                tempActor.setSelected(2);
                                tempActor.setMode(0);
                                break;
                            case 2://右
                            case 3://右
                                tempActor.setSelected(3);
                                tempActor.setMode(2);
                                break;
                            case 4://下
                            case 5://下
                                tempActor.setSelected(0);
                                tempActor.setMode(1);
                                break;
                            case 6://左
                            case 7://左
                                tempActor.setSelected(1);
                                tempActor.setMode(2);
                                break;
                            default:
                                break;
                        }
                    }

                    // The hint images are loaded only when hints are shown.
                    showHint = calculator.loopEnabled;
                    if (showHint) {
                        showDialog(false, false, false, null, "确定", "返回", false, false);
                        hint5Image = imageCache.addImage("/UI/hint5.png", -1);
                        hint6Image = imageCache.addImage("/UI/hint6.png", -1);
                        hint7Image = imageCache.addImage("/UI/hint7.png", -1);
                        hint8Image = imageCache.addImage("/UI/hint8.png", -1);
                    }
                }
                break;

                case 11:
                    initMode11();
                    break;
                case 12:
                    initMode12();
                    break;

                case 13: {
                    AppContext.keyInput.logEvent(1202, "GC-ACCRATE ");
                    bgImage2 = imageCache.addImage("/UI/bg.png", -1);
                    panelImage = imageCache.addImage("/UI/ui4.png", -1);
                    ui7Image = imageCache.addImage("/UI/ui7.png", -1);
                    arrow2Image = imageCache.addImage("/UI/arrow2.png", -1);

                    recruitActor = new Sprite();
                    recruitActor.setRenderer(imageCache);
                    recruitActor.loadData("/zhaomu.actor");
                    recruitActor.setPosition2(120, 115);

                    // Each side actor is a copy of recruitActor placed at a fixed spot. The two
                    // left actors are mirrored through setSelected(3).
                    recruitRightActor = new Sprite(recruitActor);
                    recruitRightActor.setPosition2(165, 155);
                    recruitRightActor.setMode(1);

                    recruitLeftActor = new Sprite(recruitActor);
                    recruitLeftActor.setPosition2(74, 155);
                    recruitLeftActor.setSelected(3);
                    recruitLeftActor.setMode(2);

                    recruitRightAltActor = new Sprite(recruitActor);
                    recruitRightAltActor.setMode(4);
                    recruitRightAltActor.setPosition2(165, 155);
                    recruitRightAltActor.setMode(3);

                    recruitLeftAltActor = new Sprite(recruitActor);
                    recruitLeftAltActor.setPosition2(74, 155);
                    recruitLeftAltActor.setSelected(3);
                    recruitLeftAltActor.setMode(4);

                    recruitValue = 0;
                    recruitTick = 0;
                    // a running timer offers the speed-up button instead of confirm
                    if (records[recordIndex].endTimes[0] > 0L) {
                        recruitState = 1;
                        accelerating = false;
                        showDialog(false, true, false, null, "加速", "返回", false, false);
                    } else {
                        recruitState = 0;
                        showDialog(false, true, false, null, "确定", "返回", true, false);
                    }
                    tipPager = new TextPager();
                    tipPager.setSize(200, 50);
                    tipPager.setContent("左右键分配人数");
                    // Focus starts on entry 1, not 0.
                    recruitFocus = 1;
                }
                break;

                case 14:
                    initMode14();
                    break;
                case 15:
                    initMode15();
                    break;
                case 16:
                    initMode16();
                    break;
                case 17:
                    initMode17();
                    break;
                case 18:
                    initMode18();
                    break;
                case 19:
                    initMode19();
                    break;
                case 20:
                    initMode20();
                    break;

                case 21:
                    idleTicks = 0;
                    LoadingScreen.init(10);
                    break;

                case 22:
                    initMode22();
                    break;
                case 23:
                    initMode23();
                    break;
                case 24:
                    initMode24();
                    break;
                case 25:
                    initMode25();
                    break;
                case 26:
                    initMode26();
                    break;
                case 27:
                    initMode27();
                    break;
                case 28:
                    initMode28();
                    break;
                case 29:
                    initMode29();
                    break;
                case 30:
                    initMode30();
                    break;
                case 31:
                    initMode31();
                    break;
                case 32:
                    initMode32();
                    break;
                case 33:
                    initMode33();
                    break;
                case 34:
                    initMode34();
                    break;
                case 35:
                    initMode35();
                    break;
                case 36:
                    initMode36();
                    break;
                case 37:
                    initMode37();
                    break;
                case 38:
                    initMode38();
                    break;
                case 39:
                    initMode39();
                    break;
                case 40:
                    initMode40();
                    break;
                case 41:
                    initMode41();
                    break;
                case 42:
                    initMode42();
                    break;
                case 43:
                    initMode43();
                    break;
                case 100:
                    initMode100();
                    break;
                case 101:
                    ExtraModes.initMode101();
                    break;
                case 102:
                    ExtraModes.initMode102();
                    break;
                case 103:
                    ExtraModes.initMode103();
                    break;
                case 104:
                    ExtraModes.initMode104();
                    break;
                case 110:
                    initMode110();
                    break;
                case 111:
                    initMode111();
                    break;
                case 112:
                    initMode112();
                    break;
                case 113:
                    initMode113();
                    break;
                case 114:
                    initMode114();
                    break;
                case 115:
                    initMode115();
                    break;
                case 121:
                    initMode121();
                    break;
                default:
                    break;
            }
            // The new mode is recorded only after its setup returns. Any exception thrown above is
            // caught and dropped, so mode then keeps the old value even though the old screen's
            // fields may already be nulled and the cache cleared.
            mode = newMode;
        } catch (Exception ex) {
        }
    }
}
