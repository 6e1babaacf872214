package com.garmelor;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;

// Battle screen: builds the unit actors, the lane layouts and the battle units, then sets up the
// dialog state.
public final class BattleScreen extends BaseScreen implements CommandListener {
    private Actor altUnitSprite;
    private Actor archerActor;
    private Actor archerActor2;
    private Actor elephantActor;
    private Actor chariotActor;
    private Actor bowActor;
    private Actor cavalryAltActor;
    private Actor infantryAltActor;
    private Actor archerAltActor;
    private Actor cityFooter;
    private Actor chariotAltActor;
    private Actor actionActor;
    private Actor swordActor;
    private Hero applyList;
    private Hero lastUnit;
    private BattleUnit[] units;
    private BattleUnit rootNode;
    private BattleUnit enemyLane0;
    private BattleUnit enemyLane1;
    private BattleUnit enemyLane2;
    private BattleUnit allyLane0;
    private BattleUnit allyLane1;
    private BattleUnit allyLane2;
    private int enterMarch;
    private int updateMarch;
    private int hint5Image;
    private int hint6Image;
    private int hint7Image;
    private int hint8Image;
    private boolean showHint;
    private boolean arrowsVisible;
    private boolean busy;
    private boolean alarmActive;
    private boolean battleOver;
    private boolean choiceVisible;
    private int cameraX;
    private int arrowOffset;
    private int countdown2;
    private int alarmTimer;
    private int frameCounter;
    private int arenaIndex;
    private int dialogX;
    private int dialogY;
    private int enemyCount;
    private int allyCount;
    private int dataIndex;
    private int dataCount;
    private UnitData arenaMenu;
    private UnitData mapData;
    private CityMap battleState2;
    private int[][][] allyLayout;
    private int[][][] cityGrid;
    private int unitCount = 0;
    private Hero2 clock2;
    private Hero2 allyStats;
    private ArmyBattle cityModel;
    private int baijiaImage;
    private int iconSheet2Id;
    private int lastCount;
    private int selectedIndex;
    private Vector candidateScores;

    private void initBattle() {
        // The array has 130 slots. Index 0 is the root node. With 3 lanes of 9 slots per side, the
        // most the code below can use is 1 + 2 × (27 units × 2 slots + 3 lane nodes) = 115. That
        // worst case is every slot filled with a ranged type, which takes a second slot for its
        // projectile.
        units = new BattleUnit[130];
        // Every lane node is cleared here. The ally lane nodes are therefore always recreated
        // further down, and the enemy lane nodes only when a lane has rear units.
        enemyLane0 = null;
        enemyLane1 = null;
        enemyLane2 = null;
        allyLane0 = null;
        allyLane1 = null;
        allyLane2 = null;
        unitCount = 0;
        Attributes familyData2;
        // Unit stats for every type come from this file. A type code N reads the keys ending in N,
        // such as "Def0" to "Def5" for codes 0 to 5.
        GameUtil.loadConfig(familyData2 = new Attributes(), "/config0.cfg");
        enterMarch = super.imageCache.addImage("/beijing.png",
                -1);
        updateMarch = super.imageCache.addImage(
                "/wenzi_005.png", -1);
        baijiaImage = super.imageCache.addImage(
                "/UI/baijiaxing.png", -1);
        iconSheet2Id = super.imageCache.addImage(
                "/tsfuhao.png", -1);

        // 单位的参数, 从配置文件读入
        altUnitSprite = new Actor();
        altUnitSprite.setRenderer(super.imageCache);
        altUnitSprite.loadData("/qibing.actor");
        // The Basic* values start equal to their live counterparts, and Durable starts equal to
        // MaxDurable. The live values can then change during battle while the base values stay the
        // same.
        altUnitSprite.setText("Def", familyData2.getInt("Def1"));
        altUnitSprite.setText("BasicDef", familyData2.getInt("Def1"));
        altUnitSprite.setText("Atk", familyData2.getInt("Atk1"));
        altUnitSprite.setText("BasicAtk", familyData2.getInt("Atk1"));
        altUnitSprite.setText("Speed", familyData2.getInt("Speed1"));
        altUnitSprite.setText("AtkSpeed", familyData2.getInt("AtkSpeed1"));
        altUnitSprite.setText("AttackRange", familyData2.getInt("AtkRange1"));
        altUnitSprite.setText("SingleLife", familyData2.getInt("Life1"));
        altUnitSprite.setText("MaxDurable", familyData2.getInt("Durable1"));
        altUnitSprite.setText("Durable", familyData2.getInt("Durable1"));
        altUnitSprite.setText("CostDurable", familyData2.getInt("CostDurable1"));
        // This Type value matches the config key suffix used above. Actors built from the same
        // suffix share the same stats.
        altUnitSprite.setText("Type", 1);

        // The actors up to here and the ones from cavalryAltActor on come in pairs with matching
        // data and stats. The first set is used for the cityGrid side and the "Alt" set for the
        // allyLayout side.
        chariotActor = new Actor();
        chariotActor.setRenderer(super.imageCache);
        chariotActor.loadData("/zhanche.actor");
        chariotActor.setText("Def", familyData2.getInt("Def4"));
        chariotActor.setText("BasicDef", familyData2.getInt("Def4"));
        chariotActor.setText("Atk", familyData2.getInt("Atk4"));
        chariotActor.setText("BasicAtk", familyData2.getInt("Atk4"));
        chariotActor.setText("Speed", familyData2.getInt("Speed4"));
        chariotActor.setText("AtkSpeed", familyData2.getInt("AtkSpeed4"));
        chariotActor.setText("AttackRange", familyData2.getInt("AtkRange4"));
        chariotActor.setText("SingleLife", familyData2.getInt("Life4"));
        chariotActor.setText("MaxDurable", familyData2.getInt("Durable4"));
        chariotActor.setText("Durable", familyData2.getInt("Durable4"));
        chariotActor.setText("CostDurable", familyData2.getInt("CostDurable4"));
        chariotActor.setText("Type", 4);

        archerActor = new Actor();
        archerActor.setRenderer(super.imageCache);
        archerActor.loadData("/bubing.actor");
        archerActor.setText("Def", familyData2.getInt("Def0"));
        archerActor.setText("BasicDef", familyData2.getInt("Def0"));
        archerActor.setText("Atk", familyData2.getInt("Atk0"));
        archerActor.setText("BasicAtk", familyData2.getInt("Atk0"));
        archerActor.setText("Speed", familyData2.getInt("Speed0"));
        archerActor.setText("AtkSpeed", familyData2.getInt("AtkSpeed0"));
        archerActor.setText("AttackRange", familyData2.getInt("AtkRange0"));
        archerActor.setText("SingleLife", familyData2.getInt("Life0"));
        archerActor.setText("MaxDurable", familyData2.getInt("Durable0"));
        archerActor.setText("Durable", familyData2.getInt("Durable0"));
        archerActor.setText("CostDurable", familyData2.getInt("CostDurable0"));
        archerActor.setText("Type", 0);

        elephantActor = new Actor();
        elephantActor.setRenderer(super.imageCache);
        elephantActor.loadData("/xiangbing.actor");
        elephantActor.setText("Def", familyData2.getInt("Def3"));
        elephantActor.setText("BasicDef", familyData2.getInt("Def3"));
        elephantActor.setText("Atk", familyData2.getInt("Atk3"));
        elephantActor.setText("BasicAtk", familyData2.getInt("Atk3"));
        elephantActor.setText("Speed", familyData2.getInt("Speed3"));
        elephantActor.setText("AtkSpeed", familyData2.getInt("AtkSpeed3"));
        elephantActor.setText("AttackRange", familyData2.getInt("AtkRange3"));
        elephantActor.setText("SingleLife", familyData2.getInt("Life3"));
        elephantActor.setText("MaxDurable", familyData2.getInt("Durable3"));
        elephantActor.setText("Durable", familyData2.getInt("Durable3"));
        elephantActor.setText("CostDurable", familyData2.getInt("CostDurable3"));
        elephantActor.setText("Type", 3);

        archerActor2 = new Actor();
        archerActor2.setRenderer(super.imageCache);
        archerActor2.loadData("/gongjianshou.actor");
        archerActor2.setText("Def", familyData2.getInt("Def2"));
        archerActor2.setText("BasicDef", familyData2.getInt("Def2"));
        archerActor2.setText("Atk", familyData2.getInt("Atk2"));
        archerActor2.setText("BasicAtk", familyData2.getInt("Atk2"));
        archerActor2.setText("Speed", familyData2.getInt("Speed2"));
        archerActor2.setText("AtkSpeed", familyData2.getInt("AtkSpeed2"));
        archerActor2.setText("AttackRange", familyData2.getInt("AtkRange2"));
        archerActor2.setText("SingleLife", familyData2.getInt("Life2"));
        archerActor2.setText("MaxDurable", familyData2.getInt("Durable2"));
        archerActor2.setText("Durable", familyData2.getInt("Durable2"));
        archerActor2.setText("CostDurable", familyData2.getInt("CostDurable2"));
        archerActor2.setText("Type", 2);

        bowActor = new Actor();
        bowActor.setRenderer(super.imageCache);
        bowActor.loadData("/shengshe.actor");
        bowActor.setText("Def", familyData2.getInt("Def5"));
        bowActor.setText("BasicDef", familyData2.getInt("Def5"));
        bowActor.setText("Atk", familyData2.getInt("Atk5"));
        bowActor.setText("BasicAtk", familyData2.getInt("Atk5"));
        bowActor.setText("Speed", familyData2.getInt("Speed5"));
        bowActor.setText("AtkSpeed", familyData2.getInt("AtkSpeed5"));
        bowActor.setText("AttackRange", familyData2.getInt("AtkRange5"));
        bowActor.setText("SingleLife", familyData2.getInt("Life5"));
        bowActor.setText("MaxDurable", familyData2.getInt("Durable5"));
        bowActor.setText("Durable", familyData2.getInt("Durable5"));
        bowActor.setText("CostDurable", familyData2.getInt("CostDurable5"));
        bowActor.setText("Type", 5);

        cavalryAltActor = new Actor();
        cavalryAltActor.setRenderer(super.imageCache);
        cavalryAltActor.loadData("/qibing.actor");
        cavalryAltActor.setText("Def", familyData2.getInt("Def1"));
        cavalryAltActor.setText("BasicDef", familyData2.getInt("Def1"));
        cavalryAltActor.setText("Atk", familyData2.getInt("Atk1"));
        cavalryAltActor.setText("BasicAtk", familyData2.getInt("Atk1"));
        cavalryAltActor.setText("Speed", familyData2.getInt("Speed1"));
        cavalryAltActor.setText("AtkSpeed", familyData2.getInt("AtkSpeed1"));
        cavalryAltActor.setText("AttackRange", familyData2.getInt("AtkRange1"));
        cavalryAltActor.setText("SingleLife", familyData2.getInt("Life1"));
        cavalryAltActor.setText("MaxDurable", familyData2.getInt("Durable1"));
        cavalryAltActor.setText("Durable", familyData2.getInt("Durable1"));
        cavalryAltActor.setText("CostDurable", familyData2.getInt("CostDurable1"));
        cavalryAltActor.setText("Type", 1);

        chariotAltActor = new Actor();
        chariotAltActor.setRenderer(super.imageCache);
        chariotAltActor.loadData("/zhanche.actor");
        chariotAltActor.setText("Def", familyData2.getInt("Def4"));
        chariotAltActor.setText("BasicDef", familyData2.getInt("Def4"));
        chariotAltActor.setText("Atk", familyData2.getInt("Atk4"));
        chariotAltActor.setText("BasicAtk", familyData2.getInt("Atk4"));
        chariotAltActor.setText("Speed", familyData2.getInt("Speed4"));
        chariotAltActor.setText("AtkSpeed", familyData2.getInt("AtkSpeed4"));
        chariotAltActor.setText("AttackRange", familyData2.getInt("AtkRange4"));
        chariotAltActor.setText("SingleLife", familyData2.getInt("Life4"));
        chariotAltActor.setText("MaxDurable", familyData2.getInt("Durable4"));
        chariotAltActor.setText("Durable", familyData2.getInt("Durable4"));
        chariotAltActor.setText("CostDurable", familyData2.getInt("CostDurable4"));
        chariotAltActor.setText("Type", 4);

        infantryAltActor = new Actor();
        infantryAltActor.setRenderer(super.imageCache);
        infantryAltActor.loadData("/bubing.actor");
        infantryAltActor.setText("Def", familyData2.getInt("Def0"));
        infantryAltActor.setText("BasicDef", familyData2.getInt("Def0"));
        infantryAltActor.setText("Atk", familyData2.getInt("Atk0"));
        infantryAltActor.setText("BasicAtk", familyData2.getInt("Atk0"));
        infantryAltActor.setText("Speed", familyData2.getInt("Speed0"));
        infantryAltActor.setText("AtkSpeed", familyData2.getInt("AtkSpeed0"));
        infantryAltActor.setText("AttackRange", familyData2.getInt("AtkRange0"));
        infantryAltActor.setText("SingleLife", familyData2.getInt("Life0"));
        infantryAltActor.setText("Type", familyData2.getInt("0"));
        infantryAltActor.setText("MaxDurable", familyData2.getInt("Durable0"));
        infantryAltActor.setText("Durable", familyData2.getInt("Durable0"));
        infantryAltActor.setText("CostDurable", familyData2.getInt("CostDurable0"));
        infantryAltActor.setText("Type", 0);

        cityFooter = new Actor();
        cityFooter.setRenderer(super.imageCache);
        cityFooter.loadData("/xiangbing.actor");
        cityFooter.setText("Def", familyData2.getInt("Def3"));
        cityFooter.setText("BasicDef", familyData2.getInt("Def3"));
        cityFooter.setText("Atk", familyData2.getInt("Atk3"));
        cityFooter.setText("BasicAtk", familyData2.getInt("Atk3"));
        cityFooter.setText("Speed", familyData2.getInt("Speed3"));
        cityFooter.setText("AtkSpeed", familyData2.getInt("AtkSpeed3"));
        cityFooter.setText("AttackRange", familyData2.getInt("AtkRange3"));
        cityFooter.setText("SingleLife", familyData2.getInt("Life3"));
        cityFooter.setText("MaxDurable", familyData2.getInt("Durable3"));
        cityFooter.setText("Durable", familyData2.getInt("Durable3"));
        cityFooter.setText("CostDurable", familyData2.getInt("CostDurable3"));
        cityFooter.setText("Type", 3);

        archerAltActor = new Actor();
        archerAltActor.setRenderer(super.imageCache);
        archerAltActor.loadData("/gongjianshou.actor");
        archerAltActor.setText("Def", familyData2.getInt("Def2"));
        archerAltActor.setText("BasicDef", familyData2.getInt("Def2"));
        archerAltActor.setText("Atk", familyData2.getInt("Atk2"));
        archerAltActor.setText("BasicAtk", familyData2.getInt("Atk2"));
        archerAltActor.setText("Speed", familyData2.getInt("Speed2"));
        archerAltActor.setText("AtkSpeed", familyData2.getInt("AtkSpeed2"));
        archerAltActor.setText("AttackRange", familyData2.getInt("AtkRange2"));
        archerAltActor.setText("SingleLife", familyData2.getInt("Life2"));
        archerAltActor.setText("MaxDurable", familyData2.getInt("Durable2"));
        archerAltActor.setText("Durable", familyData2.getInt("Durable2"));
        archerAltActor.setText("CostDurable", familyData2.getInt("CostDurable2"));
        archerAltActor.setText("Type", 2);

        actionActor = new Actor();
        actionActor.setRenderer(super.imageCache);
        actionActor.loadData("/shengshe.actor");
        actionActor.setText("Def", familyData2.getInt("Def5"));
        actionActor.setText("BasicDef", familyData2.getInt("Def5"));
        actionActor.setText("Atk", familyData2.getInt("Atk5"));
        actionActor.setText("BasicAtk", familyData2.getInt("Atk5"));
        actionActor.setText("Speed", familyData2.getInt("Speed5"));
        actionActor.setText("AtkSpeed", familyData2.getInt("AtkSpeed5"));
        actionActor.setText("AttackRange", familyData2.getInt("AtkRange5"));
        actionActor.setText("SingleLife", familyData2.getInt("Life5"));
        actionActor.setText("MaxDurable", familyData2.getInt("Durable5"));
        actionActor.setText("Durable", familyData2.getInt("Durable5"));
        actionActor.setText("CostDurable", familyData2.getInt("CostDurable5"));
        actionActor.setText("Type", 5);

        // 创建投射物
        swordActor = new Actor();
        swordActor.setRenderer(super.imageCache);
        swordActor.loadData("/jian.actor");
        // This actor is only a template. Each projectile below is built as new Actor(swordActor)
        // and gets its own position and listener.
        swordActor.setPosition2(100, 100);
        swordActor.setMode(1);

        // cityGrid entries are read as [type, count, bonus, bonus] with an optional fifth value. A
        // negative fifth value removes the entry from both the count here and the spawn loops
        // below.
        cityGrid = super.formation;
        dataIndex = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                if ((cityGrid[i][j].length <= 4)
                        || (cityGrid[i][j].length > 4 && cityGrid[i][j][4] >= 0)) {
                    // Only the count field ([1]) of the entries that are kept is summed. For
                    // example, counts 5, 3 and 4, where the 4 has a fifth value of -1, give
                    // dataIndex = 8.
                    dataIndex += cityGrid[i][j][1];
                }
            }
        }
        enemyCount = dataIndex;
        String[] parts = null;
        // The source of the ally formation depends on the mode. Mode 5 uses the message box
        // formation, modes 3 and 1 use the saved formation of armies[dirty], and mode 7 uses field
        // [1] of the selected candidate. A null formations array in mode 5 leaves parts null, so
        // the parsing below is skipped.
        if (super.currentMode == 5) {
            allyLayout = new int[3][9][4];
            parts = ((super.messageBox.formations != null) ? GameUtil.splitToStrings(super.messageBox.formations[0], ":") : null);
        } else if (super.currentMode == 3 || super.currentMode == 1) {
            allyLayout = new int[3][9][4];
            parts = GameUtil.splitToStrings(super.armies[super.dirty].savedFormations[0], ":");
        } else if (super.currentMode == 7) {
            allyLayout = new int[3][9][4];
            parts = GameUtil.splitToStrings(((String[]) candidateScores.elementAt(selectedIndex))[1], ":");
        }
       // In mode 5 with no formation, allyStats is not set here. The allyLayout totals that follow
       // then count a fresh all-zero layout.
       if ( (parts != null) ) {
           
        int  k = 0;
      // 3 路 x 9 格 x 4 个值
      if(  parts.length>=108 ) {
        // This block only runs with at least 108 fields, which is 3 lanes × 9 slots × 4 values.
        // Shorter input leaves the whole layout at 0.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                for (int s = 0; s < 4; s++) {
                    // A slot with no value left to parse keeps 0 from the new array. k does not
                    // advance on an empty field, so every later slot also stays 0.
                    if (k >= parts.length || parts[k].equals("")) {
                        continue;
                    }
                    allyLayout[i][j][s] = Integer.parseInt(parts[k++]);
                }

            }
        }
      }
 
        // In mode 1 the formation string carries hero fields after the layout. At least 114 fields
        // are required, which is 108 plus the "h1" marker and 5 fields after it.
        if (super.currentMode == 1) {

            // 武将属性跟在 "h1" 标记之后
            if(parts.length>=114){
      
            // The scan starts where the layout parse stopped and needs an "h1" token to follow. If
            // none is there, the index runs past the end of parts.
            while (!parts[k].equals("h1")) {
                ++k;
            }
            ++k;
            // The fields after "h1" are level, one field that is skipped without being read,
            // weapon, equip and ride. Each field takes exactly one position whether it is empty or
            // not: parsing advances k itself, and the else branch advances it otherwise.
            if (!parts[k].equals("")) {
                allyStats.level = Integer.parseInt(parts[k++]);
            } else {
                ++k;
            }
            
            ++k;
            if (!parts[k].equals("")) {
                allyStats.weaponIndex = BaseScreen.parseUnitCode(parts[k++]);
            } else {
                ++k;
            }
            if (!parts[k].equals("")) {
                allyStats.equipIndex = BaseScreen.parseUnitCode(parts[k++]);
            } else {
                ++k;
            }

            // The ride field is the last one read, so k is not advanced after it.
            if (!parts[k].equals("")) {
                allyStats.rideIndex = BaseScreen.parseUnitCode(parts[k]);
            }
           }
            // This is set and recalculated in mode 1 even when the hero fields were too short to
            // read.
            allyStats.zero = lastCount;

            allyStats.recalcStats();
        } else if (super.currentMode == 7) {
            // Mode 7 builds fresh stats from the level in field [0] of the chosen candidate and
            // does not use a hero from the layout string.
            allyStats = new Hero2();
            allyStats.level = Integer.parseInt(((String[]) candidateScores.elementAt(selectedIndex))[0]);
            allyStats.recalcStats();
        } else {
            // Modes 3 and 5 reuse the screen's shared heroStats object rather than a copy.
            allyStats = super.heroStats;
        }
       }
      		dataCount = 0;
        
        // Unlike the enemy count, this sums field [1] of all 27 ally slots with no filter.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                dataCount += allyLayout[i][j][1];
            }
        }
        allyCount = dataCount;
        // Mode 1 takes its soldier counts from cityModel. Every other mode uses the selected army.
        // mapData always refers to the selected army, whatever the mode.
        if (super.currentMode == 1) {
            arenaMenu = new UnitData();
            arenaMenu.soldierCounts = cityModel.extraStats;
        } else {
            arenaMenu = super.armies[super.dirty];
        }
        mapData = super.armies[super.dirty];

        // 创建根结点
        units[0] = new BattleUnit(null, 0, 0);
        // Every front unit of both sides hangs directly under this root. Rear units hang under one
        // lane node per lane and side.
        rootNode = units[0];
       
        enemyLane0 = null;
        // The root takes slot 0, so the first unit goes into slot 1.
        ++unitCount;
        // The ally pass runs first and the cityGrid pass second. Slot order in units therefore
        // follows the ally lanes 0 to 2, then the ally lane nodes, then the cityGrid lanes.
        for (int i = 0; i < allyLayout.length; i++) {
          int countSpawned = 0; 
          int k = 0;
            // 每路前三个部队挂在根结点下
            while (countSpawned < 3 && k < allyLayout[i].length) {
                // Slots with a count of 0 or less are skipped and do not use one of the three
                // front places.
                if (allyLayout[i][k][1] <= 0) {
                    k++;
                    continue;
                }
                switch (allyLayout[i][k][0]) {
                    case 1: // '\001'
                        // The ally x position is 40 + lane × 80, which gives 40, 120 and 200. The
                        // y position is -20 - slot × 20, so slot 0 sits at -20 and slot 8 at -180.
                        lastUnit = new Hero(cavalryAltActor, 40 + i * 80, -20 - k * 
                                20, allyLayout[i][k][1]);
                        lastUnit.setMode(3);
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);
                        rootNode.addChild(units[unitCount], null);

                        // The check uses the slot index, not the spawn count. For example, with
                        // counts [0, 5, 0, 0, 3, ...] the unit at k = 1 keeps its default state,
                        // while the unit at k = 4 is still a front unit but gets state 2.
                        if (k >= 3) {
                            units[unitCount].state = 2;
                        }
                        break;
                        
                    case 0: // '\0'
                        lastUnit = new Hero(infantryAltActor, 40 + i * 80, -20 - k * 
                                20, allyLayout[i][k][1]);
                        lastUnit.setMode(3);
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);
                        rootNode.addChild(units[unitCount], null);
                        if (k >= 3) {
                            units[unitCount].state = 2;
                        }
                        break;
                        
                    case 2: // '\002'
                        lastUnit = new Hero(archerAltActor, 40 + i * 80, -20 - k * 
                                20, allyLayout[i][k][1]);
                        lastUnit.setMode(3);
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);

                      	// Types 2 and 5 are the only ones that get pushMode 1 and a projectile
                      	// child.
                      	units[unitCount].pushMode = 1;
                    	Actor projectileUnit;
                        (projectileUnit = new Actor(swordActor)).setPosition2(40 + i * 80, 80 - k * 20);
                            projectileUnit.setListener(new Attributes(0, 0, 0, 0, 10, 
                                    0, 0));
                            // The projectile takes the slot right after its unit. The extra
                            // increment below keeps both slots in use, so the shared increment at
                            // the end of the loop then moves past the pair.
                            units[unitCount + 1] = new BattleUnit(projectileUnit, 1, i);
                            
                        // 投射物设为子结点
                            rootNode.addChild(units[unitCount], null); 
                            units[unitCount].addChild(units[unitCount + 1], null);
                            if (k >= 3) {
                                units[unitCount].state = 2;
                            }
                            ++unitCount;
                        break;
                    case 3: // '\003'
                        lastUnit = new Hero(cityFooter, 40 + i * 80, -20 - k * 
                                20, allyLayout[i][k][1]);
                        lastUnit.setMode(3);
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);
                        rootNode.addChild(units[unitCount], null);
                        if (k >= 3) {
                            units[unitCount].state = 2;
                        }
                        break;
                        
                   case 4: // '\004'
                        lastUnit = new Hero(chariotAltActor, 40 + i * 80, -20 - k * 
                                20, allyLayout[i][k][1]);
                        lastUnit.setMode(3);
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);
                        rootNode.addChild(units[unitCount], null);
                        if (k >= 3) {
                            units[unitCount].state = 2;
                        }
                        break;
                        
                       
                    case 5: // '\005'
                          lastUnit = new Hero(actionActor, 40 + i * 80, -20 - k * 
                                  20, allyLayout[i][k][1]);
                          lastUnit.setMode(3);
                          units[unitCount] = new BattleUnit(lastUnit, 1, i);

                        	units[unitCount].pushMode = 1;
                      	Actor projectileUnit2;
                          (projectileUnit2 = new Actor(swordActor)).setPosition2(40 + i * 80, 80 - k * 20);
                              projectileUnit2.setListener(new Attributes(0, 0, 0, 0, 10, 
                                      0, 0));
                              units[unitCount + 1] = new BattleUnit(projectileUnit2, 1, i);
                              
                          // 投射物设为子结点
                              rootNode.addChild(units[unitCount], null); 
                              units[unitCount].addChild(units[unitCount + 1], null);
                              if (k >= 3) {
                                  units[unitCount].state = 2;
                              }
                              ++unitCount;
                          break;
                          
                    default:
                        break;
                }
                int mode = super.currentMode;
                // Equipment bonuses from fields [2] and [3] are applied before the hero bonus, and
                // the same order is used on both sides.
                applyEquipmentBonus(lastUnit, allyLayout[i][k][2], allyLayout[i][k][3]);
                ArmyBattle.applyBonus(lastUnit, allyStats);
                // On the ally side, both front and rear units get setSelected(2). On the cityGrid
                // side only front units do, and rear units get 0.
                lastUnit.setSelected(2);
                ++unitCount;
                countSpawned++;
                k++;
            }

            // 其余部队挂在各路的结点下
            while (k < allyLayout[i].length) {
                if (allyLayout[i][k][1] <= 0) {
                    k++;
                    continue;
                }
                // The lane node is created the first time a lane has a fourth non-empty slot. It
                // is stored in the enemyLane field and uses side flag 1, matching the ally units
                // it holds.
                switch (i) {
                    case 0: // '\0'
                        if (enemyLane0 == null) {
                            units[unitCount] = new BattleUnit(null, 1, i);
                            enemyLane0 = units[unitCount];
                            ++unitCount;
                        }
                        break;

                    case 1: // '\001'
                        if (enemyLane1 == null) {
                            units[unitCount] = new BattleUnit(null, 1, i);
                            enemyLane1 = units[unitCount];
                            ++unitCount;
                        }
                        break;
                        
                    case 2: // '\002'
                        if (enemyLane2 == null) {
                            units[unitCount] = new BattleUnit(null, 1, i);
                            enemyLane2 = units[unitCount];
                            ++unitCount;
                        }
             
                        break;
                    default:
                        break;
                }
                // For rear units the lane node has to exist before the switch below, because every
                // case attaches the new unit to it.
                switch (allyLayout[i][k][0]) {
                    case 0: // '\0'
                        // All ally rear units share y = -40, whatever their slot.
                        lastUnit = new Hero(infantryAltActor, 40 + i * 80, -40, allyLayout[i][k][1]);
                        lastUnit.setMode(3);
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);

                        switch (i) {
                            case 0: // '\0'
                                enemyLane0.addChild(units[unitCount], null);
                                break;

                            case 1: // '\001'
                                enemyLane1.addChild(units[unitCount], null);
                                break;

                            case 2: // '\002'
                                enemyLane2.addChild(units[unitCount], null);
                                break;
                            default:
                                break;
                        }
                        break;

                    case 1: // '\001'
                        lastUnit = new Hero(cavalryAltActor, 40 + i * 80, -40, allyLayout[i][k][1]);
                        // For rear units only types 0 and 3 use mode 3. Types 1, 2, 4 and 5 use
                        // mode 0.
                        lastUnit.setMode(0);
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);
                        switch (i) {
                            case 0: // '\0'
                                enemyLane0.addChild(units[unitCount], null);
                                break;
                            case 1: // '\001'
                                enemyLane1.addChild(units[unitCount], null);
                                break;
                            case 2: // '\002'
                                enemyLane2.addChild(units[unitCount], null);
                                break;
                            default:
                                break;
                        }
                        break;

                    case 2: // '\002'
                        lastUnit = new Hero(archerAltActor, 40 + i * 80, -40, allyLayout[i][k][1]);
                        lastUnit.setMode(0);

                        //2 投射物
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);
                        // A rear projectile starts at the same point as its unit (y = -40), not
                        // offset as in the front rows.
                        units[unitCount].pushMode = 1;
                        Actor enemyProjectile = new Actor(swordActor);
                        enemyProjectile.setPosition2(40 + i * 80, -40);
                        enemyProjectile.setListener(new Attributes(
                            0, 0, 0, 0, 10, 0, 0));
                        units[unitCount + 1] = new BattleUnit(enemyProjectile, 1, i);
                        switch (i) {
                            case 0: // '\0'
                                enemyLane0.addChild(units[unitCount], null);
                                break;
                            case 1: // '\001'
                                enemyLane1.addChild(units[unitCount], null);
                                break;
                            case 2: // '\002'
                                enemyLane2.addChild(units[unitCount], null);
                                break;
                            default:
                                break;
                        }
                        units[unitCount].addChild(units[unitCount + 1], null);
                        // The projectile is attached after its parent has joined the lane node. It
                        // takes the next slot, just as in the front rows.
                        ++unitCount;
                        break;

                    case 3: // '\003'
                        lastUnit = new Hero(cityFooter, 40 + i * 80, -40, allyLayout[i][k][1]);
                        lastUnit.setMode(3);
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);
                        switch (i) {
                            case 0: // '\0'
                                enemyLane0.addChild(units[unitCount], null);
                                break;
                            case 1: // '\001'
                                enemyLane1.addChild(units[unitCount], null);
                                break;
                            case 2: // '\002'
                                enemyLane2.addChild(units[unitCount], null);
                                break;
                            default:
                                break;
                        }
                        break;

                    case 4: // '\004'
                        lastUnit = new Hero(chariotAltActor, 40 + i * 80, -40, allyLayout[i][k][1]);
                        lastUnit.setMode(0);
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);
                        switch (i) {
                            case 0: // '\0'
                                enemyLane0.addChild(units[unitCount], null);
                                break;
                            case 1: // '\001'
                                enemyLane1.addChild(units[unitCount], null);
                                break;
                            case 2: // '\002'
                                enemyLane2.addChild(units[unitCount], null);
                                break;
                            default:
                                break;
                        }
                        break;
                        
                    case 5: // '\005'
                        lastUnit = new Hero(actionActor, 40 + i * 80, -40, allyLayout[i][k][1]);
                        lastUnit.setMode(0);

                        //2 投射物
                        units[unitCount] = new BattleUnit(lastUnit, 1, i);
                        units[unitCount].pushMode = 1;
                        Actor enemyProjectile2 = new Actor(swordActor);
                        enemyProjectile2.setPosition2(40 + i * 80, -40);
                        enemyProjectile2.setListener(new Attributes(
                            0, 0, 0, 0, 10, 0, 0));
                        units[unitCount + 1] = new BattleUnit(enemyProjectile2, 1, i);
                        switch (i) {
                            case 0: // '\0'
                                enemyLane0.addChild(units[unitCount], null);
                                break;
                            case 1: // '\001'
                                enemyLane1.addChild(units[unitCount], null);
                                break;
                            case 2: // '\002'
                                enemyLane2.addChild(units[unitCount], null);
                                break;
                            default:
                                break;
                        }
                        units[unitCount].addChild(units[unitCount + 1], null);
                        ++unitCount;
                        break;
                    default:
                        break;
                }
                int mode = super.currentMode;
                applyEquipmentBonus(lastUnit, allyLayout[i][k][2], allyLayout[i][k][3]);
                ArmyBattle.applyBonus(lastUnit, allyStats);
                lastUnit.setSelected(2);
                ++unitCount;
                k++;
            }
        }

        // These three nodes are always null here because initBattle clears them. They are created
        // for all lanes before the cityGrid pass, even for lanes with no rear units.
        if (allyLane0 == null) {
            units[unitCount] = new BattleUnit(null, 0, 0);
            allyLane0 = units[unitCount];
            ++unitCount;
        }

		if (allyLane1 == null) {
            units[unitCount] = new BattleUnit(null, 0, 1);
            allyLane1 = units[unitCount];
            ++unitCount;
        }

        if (allyLane2 == null) {
            units[unitCount] = new BattleUnit(null, 0, 2);
            allyLane2 = units[unitCount];
            ++unitCount;
        }
        // The cityGrid side mirrors the ally pass. It uses side flag 0, starts at y = 340 + slot ×
        // 20, uses setMode(4) for every type, and takes the hero bonus from clock2 instead of
        // allyStats.
        for (int i = 0; i < cityGrid.length; i++) {
          int countSpawned = 0;
          int k = 0;
            while (countSpawned < 3 && k < cityGrid[i].length) {

                // A count of 0 or less or a negative fifth value skips the slot. This keeps the
                // units spawned here in line with enemyCount.
                if (cityGrid[i][k][1] <= 0) {
                    k++;
                    continue;
                }
                if ((cityGrid[i][k].length > 4 && cityGrid[i][k][4] < 0)) {
                    k++;
                    continue;
                }
              
                switch (cityGrid[i][k][0]) {
              
                	case 1: // '\001'
                        // A nonzero fifth value is passed to the five-argument Hero constructor. A
                        // fifth value of 0, or an entry with only four values, uses the
                        // four-argument form.
                        if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                        	applyList = new Hero(altUnitSprite, 40 + i * 
                                    80, 340 + k * 20, cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                        	applyList = new Hero(altUnitSprite, 40 + i * 
                                    80, 340 + k * 20, cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        rootNode.addChild(units[unitCount], null);
                        if (k >= 3) {
                            units[unitCount].state = 2;
                        }
                        break;
                        
                    case 0: // '\0'
                        if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                        	applyList = new Hero(archerActor, 40 + i * 
                                    80, 340 + k * 20, cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                        	applyList = new Hero(archerActor, 40 + i * 
                                    80, 340 + k * 20, cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        rootNode.addChild(units[unitCount], null);
                        if (k >= 3) {
                            units[unitCount].state = 2;
                        }
                        break;
                        
                    case 2: // '\002'
                        if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                        	applyList = new Hero(archerActor2, 
                                    40 + i * 80, 340 + k * 20, 
                                    cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                        	applyList = new Hero(archerActor2, 40 + i * 80, 340 + k * 20, cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        units[unitCount].pushMode = 1;
                    	Actor projectileUnit;
                        (projectileUnit = new Actor(swordActor)).setPosition2(40 + i * 80, 320 + k * 20);
                            projectileUnit.setListener(new Attributes(0, 0, 0, 0, 10, 
                                    0, 0));
                            units[unitCount + 1] = new BattleUnit(projectileUnit, 0, i);
                            
                        // 投射物设为子结点
                          	rootNode.addChild(units[unitCount], null); 
                            units[unitCount].addChild(units[unitCount + 1], null);
                            if (k >= 3) {
                                units[unitCount].state = 2;
                            }
                            ++unitCount;
                        break;
                        
                    case 3: // '\003'
                        if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                        	applyList = new Hero(elephantActor, 40 + i * 
                                    80, 340 + k * 20, cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                        	applyList = new Hero(elephantActor, 40 + i * 
                                    80, 340 + k * 20, cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        rootNode.addChild(units[unitCount], null);
                        if (k >= 3) {
                            units[unitCount].state = 2;
                        }
                        break;
                    case 4:
                        if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                            applyList = new Hero(chariotActor, 40 + i*80, 340 + k*20, cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                            applyList = new Hero(chariotActor, 40 + i*80, 340 + k*20, cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        rootNode.addChild(units[unitCount], null);
                        if (k >= 3) {
                            units[unitCount].state = 2;
                        }
                        break;
                        
                    case 5: // '\005'
                      if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                      	applyList = new Hero(bowActor, 
                                  40 + i * 80, 340 + k * 20, 
                                  cityGrid[i][k][1], cityGrid[i][k][4]);
                      } else {
                      	applyList = new Hero(bowActor, 40 + i * 80, 340 + k * 20, cityGrid[i][k][1]);
                      }
                      applyList.setMode(4);
                      units[unitCount] = new BattleUnit(applyList, 0, i);
                      units[unitCount].pushMode = 1;
                  	Actor projectileUnit2;
                      (projectileUnit2 = new Actor(swordActor)).setPosition2(40 + i * 80, 320 + k * 20);
                          projectileUnit2.setListener(new Attributes(0, 0, 0, 0, 10, 
                                  0, 0));
                          units[unitCount + 1] = new BattleUnit(projectileUnit2, 0, i);
                          
                      // 投射物设为子结点
                        	rootNode.addChild(units[unitCount], null); 
                          units[unitCount].addChild(units[unitCount + 1], null);
                          if (k >= 3) {
                              units[unitCount].state = 2;
                          }
                          ++unitCount;
                      break;
                        
                    default:
                        break;
                }
          		int mode = super.currentMode;
                applyEquipmentBonus(applyList, cityGrid[i][k][2], cityGrid[i][k][3]);
                ArmyBattle.applyBonus(applyList, clock2);
                applyList.setSelected(2);
                ++unitCount;
           		countSpawned++;
                k++;
            }
            while (k < cityGrid[i].length) {
                if (cityGrid[i][k][1] <= 0) {
                    k++;
                    continue;
                }
                if ((cityGrid[i][k].length > 4 && cityGrid[i][k][4] < 0)) {
                    k++;
                    continue;
                }
                switch (cityGrid[i][k][0]) {
              
                	case 1: // '\001'
                		if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                            // All cityGrid rear units and their projectiles sit at y = 0x16e
                            // (366), whatever their slot.
                            applyList = new Hero(altUnitSprite, 40 + i*80, 0x16e, cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                            applyList = new Hero(altUnitSprite, 40 + i*80, 0x16e, cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        switch (i) {
 
                            case 0: // '\0'
                                allyLane0.addChild(units[unitCount], null);
                                break;
 
                            case 1: // '\001'
                                allyLane1.addChild(units[unitCount], null);
                                break;
 
                            case 2: // '\002'
                                allyLane2.addChild(units[unitCount], null);
                                break;
 							default:
 								break;
                        }
                        break;
                        
                    case 0: // '\0'
                        if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                        	applyList = new Hero(archerActor, 40 + i*80, 0x16e, 
                                    cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                        	applyList = new Hero(archerActor, 40 + i*80, 0x16e, 
                                    cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        switch (i) {
 
                            case 0: // '\0'
                                allyLane0.addChild(units[unitCount], null);
                                break;
 
                            case 1: // '\001'
                                allyLane1.addChild(units[unitCount], null);
                                break;
 
                            case 2: // '\002'
                                allyLane2.addChild(units[unitCount], null);
                                break;
 
                            default:
                                break;
                        }
                        break;
                        
                    case 2: // '\002'
                        if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                        	applyList = new Hero(archerActor2, 
                                    40 + i*80, 0x16e, 
                                    cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                        	applyList = new Hero(archerActor2, 
                                    40 + i*80, 0x16e, 
                                    cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        units[unitCount].pushMode = 1;
                   
                        Actor projectileUnit;
                        (projectileUnit = new Actor(
                                swordActor)).setPosition2(40 + i*80, 0x16e);
                            projectileUnit.setListener(new Attributes(0, 0, 0, 0, 10, 
                                    0, 0));
                            units[unitCount + 1] = new BattleUnit(projectileUnit, 0, i);
                            
                       switch (i) {
                        	case 0: // '\0'
                        		allyLane0.addChild(units[unitCount], null);
                        		break;

                        	case 1: // '\001'
                        		allyLane1.addChild(units[unitCount], null);
                        		break;

                            case 2: // '\002'
                            	allyLane2.addChild(units[unitCount], null);
                            	break;

                            default:
                            	break;
                        }
                        // 投射物设为子结点
                            units[unitCount].addChild(units[unitCount + 1], null);

                         
                        ++unitCount;
                        break;
                        
                    case 3: // '\003'
                        if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                        	applyList = new Hero(elephantActor, 40 + i*80, 0x16e, 
                                    cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                        	applyList = new Hero(elephantActor, 40 + i*80, 0x16e, 
                                    cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        switch (i) {
 
                            case 0: // '\0'
                                allyLane0.addChild(units[unitCount], null);
                                break;
 
                            case 1: // '\001'
                                allyLane1.addChild(units[unitCount], null);
                                break;
 
                            case 2: // '\002'
                                allyLane2.addChild(units[unitCount], null);
                                break;
 
                            default:
                                break;
                        }
                        break;
                        
                    case 4:
                        if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                            applyList = new Hero(chariotActor, 40 + i*80, 0x16e, cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                            applyList = new Hero(chariotActor, 40 + i*80, 0x16e, cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        switch (i) {

                            case 0: // '\0'
                                allyLane0.addChild(units[unitCount], null);
                                break;

                            case 1: // '\001'
                                allyLane1.addChild(units[unitCount], null);
                                break;

                            case 2: // '\002'
                                allyLane2.addChild(units[unitCount], null);
                                break;

                            default:
                                break;
                        }
                        break;
                        
                    case 5: // '\005'
                        if (cityGrid[i][k].length > 4 && cityGrid[i][k][4] != 0) {
                        	applyList = new Hero(bowActor, 40 + i*80, 0x16e, 
                                    cityGrid[i][k][1], cityGrid[i][k][4]);
                        } else {
                        	applyList = new Hero(bowActor, 40 + i*80, 0x16e, 
                                    cityGrid[i][k][1]);
                        }
                        applyList.setMode(4);
                        units[unitCount] = new BattleUnit(applyList, 0, i);
                        units[unitCount].pushMode = 1;
                   
                        Actor projectileUnit2;
                        (projectileUnit2 = new Actor(
                                swordActor)).setPosition2(40 + i*80, 0x16e);
                            projectileUnit2.setListener(new Attributes(0, 0, 0, 0, 10, 
                                    0, 0));
                            units[unitCount + 1] = new BattleUnit(projectileUnit2, 0, i);
                            
                       switch (i) {
                        	case 0: // '\0'
                        		allyLane0.addChild(units[unitCount], null);
                        		break;

                        	case 1: // '\001'
                        		allyLane1.addChild(units[unitCount], null);
                        		break;

                            case 2: // '\002'
                            	allyLane2.addChild(units[unitCount], null);
                            	break;

                            default:
                            	break;
                        }
                        // 投射物设为子结点
                            units[unitCount].addChild(units[unitCount + 1], null);

                         
                        ++unitCount;
                        break;
                        
                    default:
                        break;
                }
          		int mode = super.currentMode;
                applyEquipmentBonus(applyList, cityGrid[i][k][2], cityGrid[i][k][3]);
                ArmyBattle.applyBonus(applyList, clock2);
                // Rear units on this side are the only ones set to 0. Every other unit in this
                // method gets 2.
                applyList.setSelected(0);
                ++unitCount;
                k++;
            }
            
        }
        // The battle state below is reset on every call, so a repeated initBattle does not carry
        // flags or timers over from an earlier battle.
        arrowsVisible = true;
        arrowOffset = 20;
        
        busy = false;
        countdown2 = 3;
        alarmActive = false;
        alarmTimer = 50;
        cameraX = 40;

        arenaIndex = 0;
        dialogX = 245;
        dialogY = 245;

        battleOver = false;
        choiceVisible = false;

        frameCounter = 0; 
        
      	battleState2 = new CityMap();
        
        for (int i = 0; i < 5; i++) {
            sortSprites();
        }
      	
        // The hint images are only loaded when hints are on. Otherwise hint5Image to hint8Image
        // keep whatever values they held before.
        showHint = super.calculator.loopEnabled;
        if (showHint) {
            ((BaseScreen) this).showDialog(false, false, false,
                    null, "\u786e\u5b9a", "\u8fd4\u56de",
                    false, false);
            hint5Image = super.imageCache.addImage(
                    "/UI/hint1.png", -1);
            hint6Image = super.imageCache.addImage(
                    "/UI/hint2.png", -1);
            hint7Image = super.imageCache.addImage(
                    "/UI/hint3.png", -1);
            hint8Image = super.imageCache.addImage(
                    "/UI/hint4.png", -1);
        }
    }
}
