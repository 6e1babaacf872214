package com.garmelor;
import java.util.Enumeration;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Map screen that loads its art and map layout, runs the troop and trap placement steps (counterC
 * 0 to 3) and builds the command sent when placement is confirmed.
 */
public final class BattleScreen extends StrategyScreen implements CommandListener {
    private static final int MAX_SLOTS = 10;

    /**
     * Values of screenState. They are not contiguous, so new states must not reuse a gap value by
     * accident.
     */
    private static final int STATE_ATTACK = 2;
    private static final int STATE_CALL_HELP = 7;
    private static final int STATE_TRANSPORT = 8;
    private static final int STATE_DEFEND = 10;
    private static final int STATE_EVACUATE = 11;
    private static final int STATE_FORMATION = 19;
    private static final int STATE_OCCUPY = 20;
    private static final int STATE_PICK_TARGET = 21;
    private static final int STATE_FLAME_ATTACK = 28;

    private static final int STATE_ACTION_MENU = 0;


    private static final int CHANNEL_PERSONAL = 0;




    // --- Image Data ---
    private int[] frameImages;

    private int chatChannel;

    private boolean overlayVisible;

    private Sprite clickActor;
    private int gcTimer;
    // Map Data
    private Attributes mapConfig;   // Parsed "mapInfo.cfg" attributes
    private int[][] pathData;       // Parsed path coordinates from "P" keys
    private int[][] cellCoords;     // Parsed city coordinates from "C" keys
    private int pathCount;          // Count of paths
    private int cityCount;          // Count of cities

    // Cursor/Input State
    private int[] cursorPos;        // Cursor position on the map
    private int[] cursorTarget;     // Target coordinates for movement
    private int cursorState;
    private int cursorAxis;
    private int entryCount;
    private int pauseTicks;
    private int lastCityIndex;
    private boolean moving;
    private int currentPage;
    private int pageCount;

    // UI State
    private int screenState;        // Current menu state
    private String[] cityNames;     // List of city names
    private int[] cityIds;          // List of city IDs
    private int[] cityLevels;       // List of city levels
    private int[] cityStates;       // List of city states
    private int[] cityGarrisons;
    private int listCursor;         // Selection index in the dialog list
    private int actionIndex;
    private int lastActionCode;
    private Sprite iceSprite;
    private Sprite fireSprite;
    private Sprite marchEffect;
    private Sprite sign;
    private Sprite archerActor;
    private Sprite archerActor2;
    private TabButton chatTab;
    private TabButton allianceButton;
    private TabButton armyButton;

    // --- State ---
    private int menuScroll;
    private int arrowImage;
    private int exploreImage;
    private int lastSubIndex;
    private int[][] nodePositions;
    private int[][] innerSlotPositions;
    private int bgImage;
    private int bingBgImage;
    /**
     * Index of the selected outer node while placing troops (counterC 1). Always kept within
     * 0..nodePositions.length-1 by wrap-around.
     */
    private int counterA;
    /**
     * Index of the selected inner slot while placing traps (counterC 3). Always kept within
     * 0..innerSlotPositions.length-1.
     */
    private int counterB;
    /**
     * Placement step: 0 and 2 wait for confirm on an intro text, 1 places troops, 3 places traps
     * and confirms.
     */
    private int counterC;
    /**
     * Per inner slot: 0 empty, 1 ice, 2 fire. The confirm step reads the first 8 entries.
     */
    private int[] slotChoices;
    private int arrow2ImageId;
    /**
     * Per outer node: [0] unit kind 0..3 (0 draws nothing), [1] selects the animation row passed
     * to drawFrame. The confirm step reads the first 16 rows.
     */
    private int[][] nodeTypes;
    private Sprite altUnitSprite;
    private int ui2Image;
    private int iconSheet2Id;
    private int levelUpImage;
    private int frameImage2;
    private int panelImage;
    private int digitImage;
    private int tooltipBoxImage;
    private int tooltipIcon;
    private int messageImage;
    private int[] pieceImages;
    private int baijiaImage;
    private String arenaLog;
    private boolean initialized;
    private int backgroundImage2;
    private Sprite crownEffect;
    private int arrowImage2;
    private int frameCounter;
    private int auxCounter;
    private int auxValue;

    private int fogImage;
    private int fogEdgeImage;
    private int iconImage3;
    private int badgeIconImage;

    /**
     * Runs one placement step per call. At most one key is acted on per call because the key tests
     * form an else-if chain.
     */
    private void handleInput3() {
        switch (counterC) {
            case 0:
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    dialogState.layout("\u70b95\u786e\u5b9a\uff0c\u5de6\u53f3\u952e\u9009\u62e9\u65b9\u4f4d\uff0c\u4e0a\u4e0b\u952e\u9009\u62e9\u58eb\u5175\u79cd\u7c7b\u3002");
                    counterC = 1;
                }
                break;

            case 1:
                if (GameCanvas.instance.isKeyHeld(4112)) {
                    counterA--;
                    if (counterA < 0) {
                        counterA = nodePositions.length - 1;
                    }
                } else if (GameCanvas.instance.isKeyHeld(8256)) {
                    counterA++;
                    if (counterA > nodePositions.length - 1) {
                        counterA = 0;
                    }
                } else if (GameCanvas.instance.isKeyHeld(16388)) {
                    // Unit kind cycles 0..3 in both directions, so 0 goes to 3 and 3 goes back to
                    // 0.
                    nodeTypes[counterA][0]--;
                    if (nodeTypes[counterA][0] < 0) {
                        nodeTypes[counterA][0] = 3;
                    }
                } else if (GameCanvas.instance.isKeyHeld(33024)) {
                    nodeTypes[counterA][0]++;
                    if (nodeTypes[counterA][0] > 3) {
                        nodeTypes[counterA][0] = 0;
                    }
                } else if (GameCanvas.instance.isKeyHeld(196640)) {
                    dialogState.layout("\u8bf7\u90e8\u7f72\u9677\u9631");
                    counterC = 2;
                }
                break;

            case 2:
                if (GameCanvas.instance.isKeyHeld(196640)) {
                    dialogState.layout("\u70b95\u786e\u5b9a\uff0c\u5de6\u53f3\u952e\u9009\u62e9\u65b9\u4f4d\uff0c\u4e0a\u4e0b\u952e\u9009\u62e9\u9677\u9631\u79cd\u7c7b\u3002");
                    counterC = 3;
                }
                break;

            case 3:
                if (GameCanvas.instance.isKeyHeld(4112)) {
                    counterB--;
                    if (counterB < 0) {
                        counterB = innerSlotPositions.length - 1;
                    }
                } else if (GameCanvas.instance.isKeyHeld(8256)) {
                    counterB++;
                    if (counterB > innerSlotPositions.length - 1) {
                        counterB = 0;
                    }
                } else if (GameCanvas.instance.isKeyHeld(16388)) {
                    // Trap choice cycles 0..2 the same way.
                    slotChoices[counterB]--;
                    if (slotChoices[counterB] < 0) {
                        slotChoices[counterB] = 2;
                    }
                } else if (GameCanvas.instance.isKeyHeld(33024)) {
                    slotChoices[counterB]++;
                    if (slotChoices[counterB] > 2) {
                        slotChoices[counterB] = 0;
                    }
                }
                else if (GameCanvas.instance.isKeyHeld(196640))
                {
                    if(super.currentMode==4) {
                        
                        // Builds 24 colon-terminated values: 16 unit kinds, then 8 trap entries
                        // with nonzero choices shifted by 3. Example: kinds all 0 but the first 1,
                        // traps 1,0,2,0,0,0,0,0 gives "1:0:...:0:4:0:5:0:0:0:0:0:". The loop
                        // bounds are fixed, so nodeTypes needs at least 16 rows and slotChoices at
                        // least 8 entries whatever the array lengths.
                        String codes = "";
                        for(int i=0;i<16;i++)
                        {
                            codes+=nodeTypes[i][0]+":";
                        }
                        for(int i=0;i<8;i++)
                        {
                            if(slotChoices[i]!=0)
                            {
                                 int key = slotChoices[i]+3;
                                codes+=key+":";
                            }   
                            else
                            {
                                codes+=slotChoices[i]+":";
                            }    
                                                 
                        }
                        
                        // In mode 4 the layout is appended to arenaLog after a "#" separator and
                        // nothing is sent. The break still falls through to the cancel check and
                        // clearKeys below.
                        arenaLog+="#"+codes;
                        showLevelMenu(3);
                        break;
                    }
                    
                    String stations="";
                    for(int i=0;i<16;i++)
                    {
                        stations+=nodeTypes[i][0]+":";
                    }
                    for(int i=0;i<8;i++)
                    {
                      if(slotChoices[i]!=0)
                            {
                                 int key = slotChoices[i]+3;
                                 stations+=key+":";
                            }   
                            else
                            {
                                stations+=slotChoices[i]+":";
                            }   
                    }
                    // fields[1] is written before any length check, so fields must already have at
                    // least 2 entries here. After this write the second command value is always
                    // the station string.
                    slots[selectedSlot].fields[1]=stations;
                    String cmd1 = "";
                    // Each of the first three fields goes into cmd1 followed by a comma. A
                    // missing, null or empty field becomes "0", so the command always has three
                    // comma-terminated values.
                    if(slots[selectedSlot].fields.length>0 && slots[selectedSlot].fields[0]!=null && !slots[selectedSlot].fields[0].equals(""))
                    {
                        
                        cmd1+=slots[selectedSlot].fields[0]+",";
                    }
                    else
                    {
                        cmd1+="0,";
                    }
                    if(slots[selectedSlot].fields.length>1 && slots[selectedSlot].fields[1]!=null && !slots[selectedSlot].fields[1].equals(""))
                    {
                        
                        cmd1+=slots[selectedSlot].fields[1]+",";
                    }
                    else
                    {
                        cmd1+="0,";
                    }
                    if(slots[selectedSlot].fields.length>2 && slots[selectedSlot].fields[2]!=null && !slots[selectedSlot].fields[2].equals(""))
                    {
                        
                        cmd1+=slots[selectedSlot].fields[2]+",";
                    }
                    else
                    {
                        cmd1+="0,";
                    }
                    // Message format: "GC-LEVEL " + packed map and slot key + ";;;" + cmd1.
                    GameCanvas.instance.onMessage(1009, "GC-LEVEL "+ packKey(mapX, mapY, slots[selectedSlot].id)+";;;"+cmd1);
                    
                    this.setMode((byte) 11);
                }
                break;
        }
        // Cancel is checked after every step, so it works at any point of the placement flow.
        if (GameCanvas.instance.isKeyHeld(262144)) {
            if(super.currentMode==4)
            {
                showLevelMenu(-1);
            }
            else
            {
                this.setMode((byte) 11);
            }
          
        }

        // Keys are cleared every call so a held key is not handled again on the next call.
        GameCanvas.instance.clearKeys();
    }

    private void drawStage(Graphics g) {
        
        imageCache.drawImage(g, 0, 0, bgImage, 0, 0, 240, 320);//地图底
        MenuDialog.drawMenu(g, 0);//底座ui
        
        // Advances every draw and drives the sprite animations below.
        frameCounter++;
        if (counterC == 1) {
            for (int eI = 0; eI < nodePositions.length; eI++) {
                // Node background is centred on the node position using the image's own size.
                imageCache.drawImage(g, nodePositions[eI][0] - (imageCache.getWidth2(bingBgImage) / 2), nodePositions[eI][1] - (imageCache.getHeight2(bingBgImage) / 2), bingBgImage, 0, 0, imageCache.getWidth2(bingBgImage), imageCache.getHeight2(bingBgImage));
                switch (nodeTypes[eI][0]) {
                    case 1:
                        switch (nodeTypes[eI][1]) {
                            case 0:
                                archerActor.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 4, 0, frameCounter);
                                break;
                            case 1:
                                archerActor.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 5, 1, frameCounter);
                                break;
                            case 2:
                                archerActor.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 3, 2, frameCounter);
                                break;
                            case 3:
                                archerActor.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 5, 3, frameCounter);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (nodeTypes[eI][1]) {
                            case 0:
                                altUnitSprite.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 4, 0, frameCounter);
                                break;
                            case 1:
                                altUnitSprite.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 5, 1, frameCounter);
                                break;
                            case 2:
                                altUnitSprite.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 3, 2, frameCounter);
                                break;
                            case 3:
                                altUnitSprite.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 5, 3, frameCounter);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (nodeTypes[eI][1]) {
                            case 0:
                                archerActor2.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 4, 0, frameCounter);
                                break;
                            case 1:
                                archerActor2.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 5, 1, frameCounter);
                                break;
                            case 2:
                                archerActor2.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 3, 2, frameCounter);
                                break;
                            case 3:
                                archerActor2.drawFrame(g, nodePositions[eI][0], nodePositions[eI][1], 5, 3, frameCounter);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                         break;
                }
                if (eI == counterA) {
                     // Selection marker: a 16x16 cell from source y 32, drawn 36 px above the node
                     // and centred on x.
                     imageCache.drawImage(g, nodePositions[counterA][0] - 8, nodePositions[counterA][1] - 36, cursorImageId, 0, 32, 16, 16);

                }
            }
        }
        if (counterC == 3) {
            for (int eI = 0; eI < innerSlotPositions.length; eI++) {
                // Slot positions are computed here and form a cross centred at (120,160) with 40
                // px spacing. Only the length of innerSlotPositions is used. Slots 0,1,4,5 form
                // the vertical arm at y 80, 120, 200, 240. Slots 2,3 lie right at x 160, 200 and
                // slots 6,7 lie left at x 80, 40.
                int id = 0;
                int x, y;
                if (eI % 4 < 2) {
                    x = 120;
                    if (eI < 2) {
                        y = 160 + ((eI - 2) * 40);
                    } else {
                        y = 160 + ((eI - 3) * 40);
                    }
                } else {
                    y = 160;
                    if (eI < 4) {
                        x = 120 + (40 * (eI - 1));
                    } else {
                        x = 120 - (40 * (eI - 5));
                    }
                }
                // The slot background is drawn 5 px above the slot centre.
                imageCache.drawImage(g, x - (imageCache.getWidth2(lastSubIndex) / 2), y - (imageCache.getHeight2(lastSubIndex) / 2) - 5, lastSubIndex, 0, 0, imageCache.getWidth2(lastSubIndex), imageCache.getHeight2(lastSubIndex));
                switch (slotChoices[eI]) {
                    case 1:
                        iceSprite.drawFrame(g, x, y, 0, 0, 0);

                        break;
                    case 2:
                        fireSprite.drawFrame(g, x, y, 0, 0, 0);
                        break;
                    default:
                        break;
                }
                if (eI == counterB) {
                     imageCache.drawImage(g, x - 8, y - 36, cursorImageId, 0, 32, 16, 16);

                }
            }
        }
        switch (counterC) {
            case 0:
            case 1:
            case 2:
                 // Text box is 178 px wide and centred. On a 240 px screen it starts at x 31 and
                 // the text at x 50.
                 imageCache.drawTiledHorizontal(g, ui2Image, (ScreenSize.width - 178) >> 1, 120, 178);//对话底
                // Clip is reset to the full screen before the text is painted.
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                dialogState.paintPage(g, ((ScreenSize.width - 160) >> 1) + 10, 125, 7549962, 0);
                break;
            case 3:
                // Slots 0..3 are above or right of the centre, so the box goes low at y 180. Slots
                // 4..7 are below or left, so it moves up to y 60.
                if (counterB < 4) {
                     imageCache.drawTiledHorizontal(g, ui2Image, (ScreenSize.width - 178) >> 1, 180, 178);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    dialogState.paintPage(g, ((ScreenSize.width - 160) >> 1) + 10, 185, 7549962, 0);
                } else {
                    imageCache.drawTiledHorizontal(g, ui2Image, (ScreenSize.width - 178) >> 1, 60, 178);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    dialogState.paintPage(g, ((ScreenSize.width - 160) >> 1) + 10, 65, 7549962, 0);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Appends one entry to the four parallel city arrays, which must always keep the same length.
     * A null cityIds starts all four with one entry. An id already present is ignored, so the
     * first name, level and state for an id are kept. Each add copies all four arrays.
     */
    private void addItem(int i, String s, int i1, int i2) {
        if (cityIds == null) {
            int[] tmpi1 = new int[1];
            String[] tmps1 = new String[1];
            int[] tmpi2 = new int[1];
            int[] tmpi3 = new int[1];

            tmpi1[0] = i;
            tmps1[0] = s;
            tmpi2[0] = i1;
            tmpi3[0] = i2;

            cityIds = tmpi1;
            cityNames = tmps1;
            cityLevels = tmpi2;
            cityStates = tmpi3;

            return;
        }
        for (int eI = 0; eI < cityIds.length; eI++) {
            if (cityIds[eI] == i) {
                return;
            }
        }
        int[] tmpi1 = new int[cityIds.length + 1];
        String[] tmps1 = new String[cityIds.length + 1];
        int[] tmpi2 = new int[cityIds.length + 1];
        int[] tmpi3 = new int[cityIds.length + 1];

        System.arraycopy(cityIds, 0, tmpi1, 0, cityIds.length);
        System.arraycopy(cityNames, 0, tmps1, 0, cityIds.length);
        System.arraycopy(cityLevels, 0, tmpi2, 0, cityIds.length);
        System.arraycopy(cityStates, 0, tmpi3, 0, cityIds.length);

        tmpi1[cityIds.length] = i;
        tmps1[cityIds.length] = s;

        tmpi2[cityIds.length] = i1;
        tmpi3[cityIds.length] = i2;

        cityIds = tmpi1;
        cityNames = tmps1;
        cityLevels = tmpi2;
        cityStates = tmpi3;
    }
    private int lastPanelIndex;


    // =========================================================================
    // INITIALIZATION & LOADING
    // =========================================================================

    private void loadAssets() {
        
      // clearRankCache runs only on the first load of this screen. Later loads skip it.
      if(!initialized) {
         this.initialized = true;
         clearRankCache();
      }

      this.lastPanelIndex = this.imageCache.addOrLoadImage("/top3.png", -1, false);

      // The tap-hint sprite exists only on touch devices, so clickActor stays null otherwise.
      if(GameCanvas.touchEnabled) {
          this.clickActor = new Sprite();
         this.clickActor.setRenderer(this.imageCache);
         this.clickActor.loadData("/dianji.actor");
         this.clickActor.setPosition2(70, 40);
      }
      
      sign = new Sprite();
        sign.setRenderer(imageCache);
        sign.loadData("/sign.actor");
        marchEffect = new Sprite();
        marchEffect.setRenderer(imageCache);
        marchEffect.loadData("/fubing.actor");
        crownEffect = new Sprite();
        crownEffect.setRenderer(imageCache);
        crownEffect.loadData("/feixu.actor");
        this.backgroundImage2 = imageCache.addOrLoadImage("/ditu_01.png", -1, false);
        this.fogImage = imageCache.addOrLoadImage("/UI/mengqi.png", -1, false);
        this.fogEdgeImage = imageCache.addOrLoadImage("/UI/mengbiao.png", -1, false);
        this.iconImage3 = imageCache.addOrLoadImage("/imgmatch.png", -1, false);
        this.badgeIconImage = imageCache.addOrLoadImage("/junjie.png", -1, false);
        frameImages = new int[2];
        frameImages[0] = imageCache.addOrLoadImage("/kuang_13.png", -1, false);
        frameImages[1] = imageCache.addOrLoadImage("/kuang_14.png", -1, false);
      
         this.arrowImage2 = imageCache.addOrLoadImage("/xianludian_01.png", -1, false);
         this.fogImage = imageCache.addOrLoadImage("/UI/mengqi.png", -1, false);
         this.fogEdgeImage = imageCache.addOrLoadImage("/UI/mengbiao.png", -1, false);
         pieceImages = new int[5];
         pieceImages[0] = imageCache.addOrLoadImage("/qizi_01.png", -1, false);
         pieceImages[1] = imageCache.addOrLoadImage("/qizi_02.png", -1, false);
         pieceImages[2] = imageCache.addOrLoadImage("/qizi_03.png", -1, false);
         pieceImages[3] = imageCache.addOrLoadImage("/qizi_04.png", -1, false);
         pieceImages[4] = imageCache.addOrLoadImage("/qizi_05.png", -1, false);
        this.frameImage2 = imageCache.addOrLoadImage("/UI/ui3.png", -1, false);  
        this.panelImage = imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        this.digitImage =imageCache.addOrLoadImage("/UI/number.png", -1, false);
        this.tooltipBoxImage = imageCache.addOrLoadImage("/UI/ui8.png", -1, false);
        this.tooltipIcon = imageCache.addOrLoadImage("/UI/ui9.png", -1, false);
        messageImage = imageCache.addOrLoadImage("/UI/messageUi.png", -1, false);
        arrowImage = imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
        arrow2ImageId = imageCache.addOrLoadImage("/UI/arrow2.png", -1, false);
        levelUpImage = imageCache.addOrLoadImage("/UI/levelUpHitUi.png", -1, false);
        exploreImage = imageCache.addOrLoadImage("/explore.png", -1, false);
        baijiaImage = imageCache.addOrLoadImage("/UI/baijiaxing.png", -1, false);
        iconSheet2Id = imageCache.addOrLoadImage("/tsfuhao.png", -1, false);
        // Reads exactly MAX_SLOTS (10) entries of slots. Kind 0 maps to resource type 0. Otherwise
        // params[1] in 1..5 maps to types 2..6, for example 3 gives 4. Anything else, or fewer
        // than 2 params, maps to type 1.
        for (int eI = 0; eI < MAX_SLOTS; eI++) {
            if (slots[eI].kind == 0) {
                resources.setSlot(slots[eI].id, 0, slots[eI].amount);
            } else {
                if (slots[eI].params.length >= 2 && slots[eI].params[1] > 0 && slots[eI].params[1] <= 5) {
                    resources.setSlot(slots[eI].id, 2 + slots[eI].params[1] - 1, slots[eI].amount);
                } else {
                    resources.setSlot(slots[eI].id, 1, slots[eI].amount);
                }
            }
        }

        // --- 3. Load Map Info ---
        mapConfig = new Attributes();
        // File index is mapX%2 + 2*(mapY%2). For example, mapX 3 and mapY 2 gives mapInfo1.cfg.
        // The index stays within 0..3 only for non-negative coordinates, because Java's % keeps
        // the sign.
        GameUtil.loadAttributes(mapConfig, "/mapInfo" + (mapX % 2 + ((mapY % 2) << 1)) + ".cfg");
        // At most 30 "P" and 30 "C" entries fit. More throws ArrayIndexOutOfBoundsException, and a
        // zero-length key throws on charAt(0). Keys starting with other letters are ignored.
        cellCoords = new int[30][];
        pathData = new int[30][];
        pathCount = 0;
        cityCount = 0;
        Enumeration keys1 = mapConfig.values.keys();
        while (keys1.hasMoreElements()) {
            String key1;
            if ((key1 = (String) keys1.nextElement()).charAt(0) == 'P') {
                pathData[pathCount++] = GameUtil.splitToInts((String) mapConfig.values.get(key1), ":");
            } else if (key1.charAt(0) == 'C') {
                cellCoords[cityCount++] = GameUtil.splitToInts((String) mapConfig.values.get(key1), ":");
            }
        }

        // --- 4. Initialize Cursor and UI ---
        // Position cursor on the selected slot or self if none selected
        this.cursorPos = new int[2];
        // With no slot selected the cursor starts on the player's own city. selectedSlot is
        // overwritten with that id.
        if (selectedSlot < 0) {
            selectedSlot = getOwnCityId();
        }
        // Entries 2 and 3 of a "C" row are the cursor x and y, so each row needs at least 4
        // values.
        this.cursorPos[0] = cellCoords[indexOfUnitId(selectedSlot)][2];
        this.cursorPos[1] = cellCoords[indexOfUnitId(selectedSlot)][3];

        this.cursorState = 0;
        this.cursorTarget = new int[2];
        this.lastCityIndex = 0;
        this.moving = false;

        // --- 5. Initialize Logic State ---

        this.pendingCount = 0;
        this.menuScroll = 0;


        this.lastActionCode = STATE_ACTION_MENU;

        // actionIndex 1..9 picks the opening state. Any other value opens the action menu.
        switch (actionIndex) {
            case 1:
                this.screenState = STATE_ATTACK;
                break;
            case 2:
                this.screenState = STATE_CALL_HELP;
                break;
            case 3:
                this.screenState = STATE_DEFEND;
                break;
            case 4:
                this.screenState = STATE_TRANSPORT;
                break;
            case 5:
                this.screenState = STATE_EVACUATE;
                break;
            case 6:
                this.screenState = STATE_OCCUPY;
                break;
            case 7:
                this.screenState = STATE_FORMATION;
                break;
            case 8:
                // Rerolls every garrison except the one at index selectedSlot, which keeps its
                // value.
                for (int i = 0; i < cityGarrisons.length; i++) {
                    if(i==selectedSlot)
                    {
                        continue;
                    }
                    cityGarrisons[i]=GameUtil.randomInt(2);
                }
                this.screenState = STATE_PICK_TARGET;
                break;
            case 9:
                this.screenState = STATE_FLAME_ATTACK;
                break;
            default:
                screenState = STATE_ACTION_MENU;
                break;
        }
       

        // --- 7. Setup Environment Effects ---
        WeatherEffect.setArea(0, 0, ScreenSize.width, ScreenSize.height);
        WeatherEffect.setMode(calculator.mode);

        // --- 8. Setup Action Menu ---
        if (this.screenState == 0) {
            // The action menu gets a different right soft key label from the other states.
            showDialog(true, false, false, null, "\u786e\u5b9a", "\u83dc\u5355", false, true);
        } else {
            showDialog(true, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", false, true);
        }

        // --- 9. Reset List and Page Counters ---
        listCursor = 0;
        pageCount = 1;
        currentPage = 0;
        entryCount = 0;

        // --- 10. Initialize Dialog Logic ---
        if (screenState != STATE_PICK_TARGET && screenState != STATE_FLAME_ATTACK) {
            // Initialize standard text pager
            dialogState = new TextPager();
            dialogState.setSize(200, 30);
            dialogState.setDrawFlags(2);
        }

        // --- 11. Reset Misc ---
        pauseTicks = 0;
        cursorAxis = 0;
        overlayVisible = false;
        chatChannel = CHANNEL_PERSONAL;
        chatTab.pageStart();
        allianceButton.pageStart();
        armyButton.pageStart();

        gcTimer = 300;
    }



}
