package com.garmelor;

import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;

/**
 * This is a screen that also handles its own commands. The constructor builds the menu label
 * tables, the fixed layout coordinates and the chat, report and pointer images that the screen
 * draws with.
 */
public final class BattleScreen extends BaseScreen
    implements CommandListener
{
    private int chatImageId = -1;
    private int cursorIconId = -1;
    private int menuIndex;
    private int subMenuIndex;
    private int itemIndex;
    private int subItemIndex;
    private int focusIndex;
    private int visibleRows;
    private int scrollOffset;
    private int scrollTop;
    private int cursorX;
    private int cursorY;
    private int[] optionCounts;
    private int optionIndex;
    private int pendingIndex;
    private int pageNumber;
    private String[][] menuLabels;
    private int[] equipmentAmounts;
    private boolean menuOpen;
    private int highlightedIndex;
    private boolean inputActive;
    private String statusText;
    private Vector privatePlayers;
    private Vector publicPlayers;
    private boolean dialogShown;
    private int borderIndex;
    private int[][] borderPositions;
    private int[][] anchorPositions;
    private int[][] borderDirections;
    private int[] anchorFlags;
    private int markerX;
    private int markerY;
    private int dialogImageId;
    private int chatPanelImageId;
    private int chatBorderImageId;
    private Font smallFont;
    private boolean chatOpen;
    private ScrollTextBox infoScrollBox;
    private ScrollTextBox chatScrollBox;
    private ScrollTextBox detailScrollBox;
    private String[][] systemMenuLabels;
    private String[] playerActionLabels;
    private int[] playerActionStates;
    private int[] pageItems;
    private int[] selectedValues;
    private int selectedPlayer;
    private boolean loading;
    private int tabIndex;
    private Vector messageList;
    private long lastMessageTime;
    private int messageCount;
    private String targetName;
    private DialogBox activeDialog;
    private int selectedSlot;
    private int[][] troopPositions;
    private int[][] columnOffsets;
    private int[][] attackSequences;
    private int[][] defenseSequences;
    private int arenaIndex;
    private int arenaSubIndex;
    private String[] venueNames;
    private byte venueState;
    private byte venueMode;
    private int venuePage;
    private int venueSelection;
    private int[][][] venueLayout;
    private int rankOffset;
    private int rankTotal;
    private int rankSelection;
    private Vector rankList;
    private String rankTitle;
    private String[][] itemSummaries;
    private int itemTab;
    private String[][] scoutHints;
    private String[][] itemDetails;
    private String[][][] itemTexts;
    private int[][] slotPositions;
    private int[][] slotSizes;
    private int[][] buttonPositions;
    private int[][] gridCells;
    private Hero2 hero;
    private int memberIndex;
    private String memberName;
    private int memberCount;
    private String[] memberActionLabels;
    private int[] memberActionStates;
    private String[] enemyActionLabels;
    private int[] enemyActionStates;
    private StringBuffer inputBuffer;
    private String[] resourceLabels;
    private String[] resourceKeys;
    private int resourceIndex;
    private int resourceAmount;
    private String[] cityNames;
    private long lastUpdateTime;
    private String noticeText;
    private long noticeTime;
    private long refreshTime;
    private int[][] listRowBounds;
    private Vector noticeList;
    private int noticeIndex;
    private byte arenaState;
    private int selectedRow;
    private int selectedColumn;
    private int selectedEntry;
    private Vector leftEntries;
    private Vector rightEntries;
    private int entriesPerPage;
    private int entryOffset;
    private int entryCursor;
    private int entryTotal;
    private int pageIndex;
    private int pageCount;
    private Vector historyEntries;
    private int[] scores;
    private Vector[] rankingLists;
    private int rankingTab;
    private int[] rankingOffsets;
    private int[] rankingCursors;
    private int rankingPageSize;
    private int rankingPage;
    private TextPanel infoPanel;
    private int infoLine;
    private byte infoState;
    private int infoIndex;
    private long infoTime;
    private Vector supportList;
    private Vector supportTargets;
    private int gridSize;
    private int displayTime;
    private TextPanel noticePanel;
    private String[] arenaMenuLabels;
    private String[] sessionLabels;
    private String[] periodLabels;
    private String[] signupLabels;
    private String[] scheduleLabels;
    private String[] participantActionLabels;
    private Vector participantList;
    private Calendar calendar;

    public BattleScreen()
    {
        new Random();
        // Here -1 marks "nothing selected". It is used for menuIndex through focusIndex,
        // pendingIndex, selectedPlayer, selectedSlot and the other selection fields below, which
        // differs from a valid index 0.
        menuIndex = -1;
        subMenuIndex = -1;
        itemIndex = -1;
        subItemIndex = -1;
        focusIndex = -1;
        visibleRows = 5;
        scrollOffset = 0;
        scrollTop = 0;
        cursorX = 0;
        cursorY = 0;
        // This is indexed by optionIndex, which starts at 0, so the first count in use is 3.
        optionCounts = new int[] {3, 4, 5};
        optionIndex = 0;
        pendingIndex = -1;
        // Page counters pageNumber and venuePage start at 1, while scroll offsets and cursors
        // start at 0.
        pageNumber = 1;
        menuLabels = new String[][] {
            {"\u81ea\u7531\u96c6\u5e02", "\u519b\u4e8b\u5916\u4ea4", "\u5185\u653f\u7ba1\u7406",
                "\u57ce\u5e02\u7ba1\u7406", "\u9886\u4e3b\u7ba1\u7406", "\u4fe1\u606f\u7ba1\u7406"},
            {"\u751f\u4ea7", "\u62db\u52df\u4eba\u53e3", "\u8bad\u7ec3\u58eb\u5175"},
            {"\u6750\u6599\u751f\u4ea7", "\u88c5\u5907\u751f\u4ea7"},
            {"\u5f00\u91c7\u94c1\u77ff", "\u780d\u4f10\u6728\u6750", "\u5f00\u91c7\u77f3\u6599",
                "\u751f\u4ea7\u7cae\u98df"},
            {"\u5200", "\u76fe", "\u67aa", "\u5f13", "\u5f29", "\u706b\u7bad", "\u91cd\u5f29", "\u6218\u9a6c",
                "\u85e4\u7532", "\u9501\u7532", "\u94a2\u7532"},
            {"\u5200", "\u76fe", "\u67aa", "\u5f13", "\u5f29", "\u706b\u7bad", "\u91cd\u5f29", "\u6218\u9a6c",
                "\u85e4\u7532", "\u9501\u7532", "\u94a2\u7532"},
            {"\u6b65\u5175", "\u9a91\u5175", "\u5f13\u5175", "\u6e38\u4fa0"},
            {"\u57ce\u5e02\u5916\u89c2", "\u57ce\u5e02\u4fe1\u606f", "\u57ce\u5e02\u64cd\u4f5c",
                "\u57ce\u5e02\u9632\u5fa1"},
            {"\u90e8\u7f72\u7b56\u7565", "\u57ce\u5e02\u90e8\u9632", "\u9632\u5fa1\u68c0\u6d4b"},
            {"\u53d8\u6362\u90e8\u65cf", "\u57ce\u5e02\u6362\u80a4"},
            {"\u6b66\u5c06", "\u7a0e\u6536", "\u8054\u76df\u6392\u884c", "\u8054\u76df\u83dc\u5355",
                "\u76df\u53cb\u540d\u5355", "\u654c\u5bf9\u540d\u5355"},
            {"\u8054\u76df\u89e3\u6563", "\u53db\u9003", "\u8054\u76df\u5347\u7ea7", "\u521b\u5efa\u8054\u76df"},
            {"\u53cb\u597d\u540d\u5355", "\u654c\u5bf9\u540d\u5355"},
            {"\u57ce\u5e02\u5347\u7ea7", "\u5feb\u901f\u5347\u7ea7", "\u57ce\u5e02\u4fdd\u62a4",
                "\u57ce\u5e02\u547d\u540d"},
            {"\u793c\u76d2", "\u4f20\u4e66", "\u4fa6\u67e5\u4fe1\u606f", "\u6218\u62a5\u4fe1\u606f",
                "\u7cfb\u7edf\u4fe1\u606f"},
            {"\u51fa\u5175", "\u4f0f\u5175", "\u8fd0\u8f93", "\u4fa6\u5bdf", "\u63a2\u7d22", "\u4efb\u52a1"},
            {"\u5929\u4e0b\u95ee\u7b54", "\u5b9e\u5175\u6f14\u7ec3", "\u7eb8\u4e0a\u8c08\u5175"},
            {"\u4e50\u5143\u4fdd\u62a4", "\u53d6\u6d88\u4fdd\u62a4"},
            {"\u8fdb\u5165\u64c2\u53f0", "\u652f\u63f4\u524d\u7ebf", "\u64c2\u53f0\u516c\u544a"}
        };
        // The 11 slots match the 11 entries in menuLabels rows 4 and 5.
        equipmentAmounts = new int[11];
        menuOpen = false;
        highlightedIndex = -1;
        inputActive = false;
        statusText = "";
        dialogShown = false;
        borderIndex = -1;
        // There are 16 points around a rectangle: four along y=30, four down x=220, four back
        // along y=270 and four up x=20. borderDirections must keep one entry per point at the same
        // index.
        borderPositions = new int[][] {
            {40, 30}, {90, 30}, {140, 30}, {190, 30}, {220, 60}, {220, 120}, {220, 180}, {220, 240},
            {190, 270}, {140, 270}, {90, 270}, {40, 270}, {20, 240}, {20, 180}, {20, 120}, {20, 60}
        };
        // There are eight points, and anchorFlags holds one flag per point at the same index.
        anchorPositions = new int[][] {
            {120, 20}, {120, 102}, {160, 160}, {226, 160}, {120, 218}, {120, 298}, {78, 160}, {18, 160}
        };
        // The second value changes only from one edge to the next: 2 for the y=30 points, 3 for
        // x=220, 0 for y=270 and 1 for x=20. For example, point 4 at (220, 60) pairs with {1, 3}.
        borderDirections = new int[][] {
            {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 3}, {1, 3}, {1, 3}, {1, 3}, {1, 0}, {1, 0}, {1, 0}, {1, 0},
            {1, 1}, {1, 1}, {1, 1}, {1, 1}
        };
        anchorFlags = new int[] {1, 1, 1, 1, 1, 1, 1, 1};
        markerX = -1;
        markerY = -1;
        // The arguments are MIDP's face-system, style-plain and size-small constants.
        smallFont = Font.getFont(0, 0, 8);
        chatOpen = false;
        infoScrollBox = new ScrollTextBox(50, 10, 30, 37, 20);
        chatScrollBox = new ScrollTextBox(50, 10, 30, 37, 20);
        detailScrollBox = new ScrollTextBox(50, 10, 30, 37, 20);
        systemMenuLabels = new String[][] {
            {"\u597d\u53cb\u63a8\u8350", "\u5728\u7ebfGM", "\u57ce\u5e02\u5217\u8868",
                "\u7559\u8a00\u677f", "\u5e10\u6237\u4fe1\u606f", "\u6e38\u620f\u8bbe\u7f6e",
                "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"}
        };
        playerActionLabels = new String[] {"\u4f20\u4e66", "\u9080\u8bf7", "\u4f0f\u5175\u90e8\u961f", "\u653b\u57ce\u90e8\u961f",
            "\u5ba3\u6218", "\u505c\u6218", "\u8fdb\u5165\u57ce\u5e02", "\u804a\u5929"};
        // The size comes from the label count, so adding a label grows the state array with it.
        // memberActionStates and enemyActionStates follow the same rule.
        playerActionStates = new int[playerActionLabels.length];
        pageItems = new int[10];
        selectedValues = new int[3];
        selectedPlayer = -1;
        loading = false;
        tabIndex = 0;
        messageList = new Vector();
        lastMessageTime = 0L;
        messageCount = 0;
        targetName = null;
        activeDialog = null;
        selectedSlot = -1;
        // The six points mirror around x=120: 60/180, 70/170 and 80/160, each pair sharing a y
        // value of 300, 280 or 260.
        troopPositions = new int[][] {{60, 300}, {70, 280}, {80, 260}, {160, 260}, {170, 280}, {180, 300}};
        columnOffsets = new int[][] {{5, 60, 100, 120, 160, 210, 240}, {30, 70, 90, 140, 180, 200, 230}};
        // Each row is read in pairs. The first value of each pair rises through the row, and every
        // row ends on a pair whose second value is 12, e.g. {3,9, 27,9, 48,9, 72,12}. Row lengths
        // differ, so any reader has to stop at the row length rather than at a fixed count.
        attackSequences = new int[][] {
            {3, 9, 27, 9, 48, 9, 72, 12}, {15, 9, 38, 9, 50, 12}, {5, 9, 30, 9, 54, 9, 80, 12},
            {13, 9, 33, 9, 67, 9, 90, 12}, {9, 9, 23, 9, 62, 12}, {11, 9, 24, 9, 55, 9, 95, 9, 110, 12},
            {7, 9, 36, 9, 61, 9, 75, 9, 100, 9, 120, 12}
        };
        // The same pair layout is used here, with second values of 10, 12 or -1. First values
        // still rise within a row, e.g. 3, 27, 33, 48, 72, 105.
        defenseSequences = new int[][] {
            {3, 10, 27, 12, 33, -1, 48, 10, 72, 10, 105, 10}, {15, 10, 38, 10, 50, 10, 85, 10, 125, 10},
            {5, 10, 30, 10, 54, 12, 60, -1, 80, 10, 120, 10}, {13, 10, 33, 10, 67, 10, 90, 10, 130, 10},
            {9, 10, 23, 10, 62, 12, 67, -1, 88, 10, 115, 10}, {11, 10, 24, 10, 55, 12, 60, -1, 95, 10, 110, 10}
        };
        arenaIndex = -1;
        arenaSubIndex = -1;
        venueNames = new String[] {"\u64c2\u53f0\u8d5b", "\u8d4c \u573a", "\u4ea4\u6613\u6240", "\u7ade\u6280\u573a"};
        venueState = 0;
        venueMode = 0;
        venuePage = 1;
        venueSelection = -1;
        venueLayout = null;
        rankOffset = 0;
        rankTotal = 0;
        rankSelection = 0;
        rankList = new Vector();
        rankTitle = "";
        // Row 0 has 15 entries and row 1 has 8. itemDetails has the same shape, so entry [r][i]
        // here and there describe the same item.
        itemSummaries = new String[][] {
            {"\u8d2d\u4e70\u8054\u76df\u8363\u8a89\u503c,1\u4e50\u5143\u5151\u636210\u70b9(\u65e0\u76df\u8005\u8bf7\u52ff\u8d2d\u4e70)",
                "\u8d2d\u4e70\u6b66\u5c06\u7ecf\u9a8c,1\u4e50\u5143\u5151\u6362250\u70b9",
                "\u6218\u6597\u83b7\u5f97\u8363\u8a89\u7ffb\u500d/n\uff08\u5728\u653b\u57ce\u6218\u6597\u548c\u5b9e\u5175\u6f14\u7ec3\u6709\u6548\uff09",
                "\u6218\u6597\u83b7\u5f97\u7ecf\u9a8c\u7ffb\u500d/n\uff08\u5728\u653b\u57ce\u6218\u6597\u548c\u5b9e\u5175\u6f14\u7ec3\u6709\u6548\uff09",
                "\u7528\u4e8e\u521b\u5efa\u8054\u76df\u7684\u5fc5\u987b\u9053\u5177",
                "\u957f\u67aa,\u653b+15;\u5347\u7ea7\u589e\u5f3a:\u96f7\u9706\u4e4b\u6012(\u4e3b),\u5e78\u8fd0(\u8f85)",
                "\u6218\u621f,\u653b+15;\u5347\u7ea7\u589e\u5f3a:\u98de\u9f99\u5728\u5929(\u4e3b),\u6280\u80fd(\u8f85)",
                "\u53cc\u5251,\u653b+15;\u5347\u7ea7\u589e\u5f3a:\u6c90\u6d74\u6625\u98ce(\u4e3b),\u96f7\u9706\u4e4b\u6012(\u8f85)",
                "\u5355\u5200,\u653b+15;\u5347\u7ea7\u589e\u5f3a:\u58eb\u6c14\u9ad8\u6da8(\u4e3b),\u98de\u9f99\u5728\u5929(\u8f85)",
                "\u62ab\u98ce,\u9632+4;\u5347\u7ea7\u589e\u5f3a:\u98de\u9f99\u5728\u5929(\u4e3b),\u58eb\u6c14\u9ad8\u6da8(\u8f85)",
                "\u5934\u76d4,\u9632+4;\u5347\u7ea7\u589e\u5f3a:\u96f7\u9706\u4e4b\u6012(\u4e3b),\u6c90\u6d74\u6625\u98ce(\u8f85)",
                "\u6218\u7532,\u9632+4;\u5347\u7ea7\u589e\u5f3a:\u58eb\u6c14\u9ad8\u6da8(\u4e3b),\u6280\u80fd(\u8f85)",
                "\u9774\u5b50,\u9632+4;\u5347\u7ea7\u589e\u5f3a:\u6c90\u6d74\u6625\u98ce(\u4e3b),\u5e78\u8fd0(\u8f85)",
                "\u6218\u9a6c,\u9632+4;\u5347\u7ea7\u589e\u5f3a:\u5e78\u8fd0(\u4e3b),\u6c90\u6d74\u6625\u98ce(\u8f85)",
                "\u6218\u72fc,\u653b+15;\u5347\u7ea7\u589e\u5f3a:\u6280\u80fd(\u4e3b),\u58eb\u6c14\u9ad8\u6da8(\u8f85)"},
            {"\u8c61\u5175,\u653b55,\u96325,HP363,\u653b\u901f4",
                "\u6218\u8f66,\u653b11,\u96324,HP389,\u653b\u901f0.5",
                "\u795e\u5c04,\u653b26,\u96322,HP230,\u653b\u901f1.5",
                "\u4fa6\u67e5\u5bf9\u624b\u4e0d\u4f1a\u88ab\u53d1\u73b0,\u5bf9\u624b\u4fa6\u67e5\u4e0d\u80fd\u83b7\u5f97\u60c5\u62a5",
                "\u6211\u65b9\u6240\u6709\u57ce\u5e02\u5728\u9632\u5fa1\u6218\u65f6\u90e8\u961f\u9632\u5fa1+200\u70b9",
                "\u654c\u4eba\u653b\u5360\u6211\u65b9\u57ce\u5e02\u4e0d\u80fd\u83b7\u5f97\u4fd8\u864f\u548c\u8d44\u6e90",
                "\u5bf9\u624b\u4fa6\u67e5\u6211\u65b9\u57ce\u5e02\u83b7\u5f97\u5175\u529b\u7a7a\u865a\u7684\u865a\u5047\u4fe1\u606f",
                "\u5bf9\u624b\u4fa6\u67e5\u6211\u65b9\u57ce\u5e02\u83b7\u5f97\u5175\u5f3a\u9a6c\u58ee\u7684\u865a\u5047\u4fe1\u606f"}
        };
        itemTab = 0;
        scoutHints = new String[][] {
            {"\u6218\u4e89\u8b66\u62a5\u4e2d\u51fa\u5175\u57ce\u5e02\u5750\u6807",
                "\u53d8\u6210\u5176\u4ed6\u73a9\u5bb6\u57ce\u5e02\u7684\u5750\u6807"},
            {"\u51fa\u5175\u653b\u51fb\u5bf9\u624b\u65f6",
                "\u5bf9\u624b\u4e0d\u4f1a\u6536\u5230\u6218\u4e89\u8b66\u62a5"},
            {"\u6218\u4e89\u8b66\u62a5\u4e2d\u51fa\u5175\u57ce\u5e02\u5750\u6807",
                "\u53d8\u6210\u8be5\u73a9\u5bb6\u5176\u4ed6\u57ce\u5e02\u5750\u6807"}
        };
        itemDetails = new String[][] {
            {"/r\u53ef\u5feb\u901f\u5347\u7ea7\u8054\u76df\u7b49\u7ea7/n/r\u4ece\u800c\u63d0\u5347\u6210\u5458\u6570\u53ca\u6392\u540d",
                "/r\u53ef\u5feb\u901f\u5347\u7ea7\u60a8\u7684\u6b66\u5c06/n/r\u4ece\u800c\u63d0\u5347\u90e8\u961f\u6218\u6597\u529b",
                "/r\u6218\u6597\u8363\u8a89\u7ffb\u500d/n/r\u6301\u7eed8\u5c0f\u65f6",
                "/r\u6218\u6597\u7ecf\u9a8c\u7ffb\u500d/n/r\u6301\u7eed8\u5c0f\u65f6",
                "/r\u76df\u8bc1/n/r\u521b\u5efa\u8054\u76df\u7684\u5fc5\u8981\u9053\u5177",
                "/r\u6b66\u5668,\u653b+15;\u5347\u7ea7\u589e\u5f3a:/n/r\u96f7\u9706\u4e4b\u6012(\u4e3b),\u5e78\u8fd0(\u8f85)",
                "/r\u6b66\u5668,\u653b+15;\u5347\u7ea7\u589e\u5f3a:/n/r\u98de\u9f99\u5728\u5929(\u4e3b),\u6280\u80fd(\u8f85)",
                "/r\u6b66\u5668,\u653b+15;\u5347\u7ea7\u589e\u5f3a:\u6c90/n/r\u6d74\u6625\u98ce(\u4e3b),\u96f7\u9706\u4e4b\u6012(\u8f85)",
                "/r\u6b66\u5668,\u653b+15;\u5347\u7ea7\u589e\u5f3a:\u58eb/n/r\u6c14\u9ad8\u6da8(\u4e3b),\u98de\u9f99\u5728\u5929(\u8f85)",
                "/r\u9632\u5177,\u9632+4;\u5347\u7ea7\u589e\u5f3a:\u98de/n/r\u9f99\u5728\u5929(\u4e3b),\u58eb\u6c14\u9ad8\u6da8(\u8f85)",
                "/r\u9632\u5177,\u9632+4;\u5347\u7ea7\u589e\u5f3a:\u96f7/n/r\u9706\u4e4b\u6012(\u4e3b),\u6c90\u6d74\u6625\u98ce(\u8f85)",
                "/r\u9632\u5177,\u9632+4;\u5347\u7ea7\u589e\u5f3a:/n/r\u58eb\u6c14\u9ad8\u6da8(\u4e3b),\u6280\u80fd(\u8f85)",
                "/r\u9632\u5177,\u9632+4;\u5347\u7ea7\u589e\u5f3a:/n/r\u6c90\u6d74\u6625\u98ce(\u4e3b),\u5e78\u8fd0(\u8f85)",
                "/r\u5750\u9a91,\u9632+4;\u5347\u7ea7\u589e\u5f3a:/n/r\u5e78\u8fd0(\u4e3b),\u6c90\u6d74\u6625\u98ce(\u8f85)",
                "/r\u5750\u9a91,\u653b+15;\u5347\u7ea7\u589e\u5f3a:/n/r\u6280\u80fd(\u4e3b),\u58eb\u6c14\u9ad8\u6da8(\u8f85)"},
            {"/r\u8c61\u5175/n/r\u4f63\u5175\u6218\u6597\u529b\u5f3a\u4e8e\u666e\u901a\u5175,\u63a8\u8350\u4f7f\u7528",
                "/r\u6218\u8f66/n/r\u4f63\u5175\u6218\u6597\u529b\u5f3a\u4e8e\u666e\u901a\u5175,\u63a8\u8350\u4f7f\u7528",
                "/r\u795e\u5c04\u624b/n/r\u4f63\u5175\u6218\u6597\u529b\u5f3a\u4e8e\u666e\u901a\u5175,\u63a8\u8350\u4f7f\u7528",
                "/r\u4fa6\u67e5\u5bf9\u624b\u4e0d\u4f1a\u88ab\u53d1\u73b0/n/r\u5bf9\u624b\u4fa6\u67e5\u4e0d\u80fd\u83b7\u5f97\u60c5\u62a5",
                "/r\u589e\u52a0\u90e8\u961f\u9632\u5fa1\u529b/n/r\u4ec5\u9632\u5fa1\u6218\u6709\u6548",
                "/r\u654c\u4eba\u653b\u4e0b\u8be5\u57ce\u5e02\u65f6/n/r\u4e0d\u80fd\u83b7\u5f97\u8d44\u6e90\u548c\u4fd8\u864f",
                "/r\u8ba9\u6765\u4fa6\u67e5\u7684\u5bf9\u624b\u83b7\u5f97/n/r\u5175\u529b\u7a7a\u865a\u7684\u5047\u4fe1\u606f",
                "/r\u8ba9\u6765\u4fa6\u67e5\u7684\u5bf9\u624b\u83b7\u5f97/n/r\u5175\u5f3a\u9a6c\u58ee\u7684\u5047\u4fe1\u606f"}
        };
        // Only the outer two levels are allocated here. Each itemTexts[a][b] is null until it is
        // filled in.
        itemTexts = new String[2][2][];
        slotPositions = new int[4][2];
        slotSizes = new int[4][2];
        buttonPositions = new int[2][2];
        gridCells = new int[8][3];
        hero = new Hero2();
        memberIndex = 0;
        memberName = null;
        memberCount = 0;
        memberActionLabels = new String[] {"\u4f20\u4e66", "\u7fa4\u4f20\u4e66", "\u8f6c\u8ba9", "\u5347\u964d\u804c", "\u8e22\u51fa"};
        memberActionStates = new int[memberActionLabels.length];
        enemyActionLabels = new String[] {"\u4f20\u4e66", "\u505c\u6218", "\u9080\u8bf7"};
        enemyActionStates = new int[enemyActionLabels.length];
        inputBuffer = new StringBuffer();
        // resourceLabels and resourceKeys are parallel, 21 entries each, so label i goes with key
        // i. Entries 7 through 17 repeat the 11 strings of menuLabels rows 4 and 5 in the same
        // order. An insert in one array must be mirrored in the other or every later pairing
        // shifts.
        resourceLabels = new String[] {"\u8c61\u5175", "\u6218\u8f66", "\u795e\u5c04", "\u94c1\u77ff", "\u6728\u6750",
            "\u77f3\u6599", "\u7cae\u8349", "\u5200", "\u76fe", "\u67aa", "\u5f13", "\u5f29", "\u706b\u7bad",
            "\u91cd\u5f29", "\u6218\u9a6c", "\u85e4\u7532", "\u9501\u7532", "\u94a2\u7532", "\u6b65\u5175",
            "\u9a91\u5175", "\u5f13\u5175"};
        resourceKeys = new String[] {
            "t11", "t12", "t13", "iron", "wood", "stone", "food", "sword", "shield", "spear",
            "bow", "crossbow", "rocket", "Hcrossbow", "horse", "canearmor", "bodyarmor", "steelarmor", "dough", "trooper",
            "bowman"
        };
        resourceIndex = 0;
        resourceAmount = 0;
        cityNames = new String[] {"\u9ec4\u91d1\u57ce", "\u5723\u6bbf", "\u9b54\u90fd", "\u5e7d\u51a5", "\u5723\u6cc9"};
        noticeText = "";
        noticeTime = 0L;
        refreshTime = 0L;
        // There are ten rows. Only the second value moves, dropping by 27 each time from 202 to
        // -41, so rows from index 8 on have negative values.
        listRowBounds = new int[][] {
            {166, 202, 166, 83}, {166, 175, 166, 83}, {166, 148, 166, 83}, {166, 121, 166, 83},
            {166, 94, 166, 83}, {166, 67, 166, 83}, {166, 40, 166, 83}, {166, 13, 166, 83}, {166, -14, 166, 83},
            {166, -41, 166, 83}
        };
        noticeList = new Vector();
        noticeIndex = 0;
        arenaState = 0;
        selectedRow = -1;
        selectedColumn = -1;
        selectedEntry = -1;
        // leftEntries, rightEntries, historyEntries and venueLayout start as null, so any code
        // that reads them must check for null first.
        leftEntries = null;
        rightEntries = null;
        entriesPerPage = 4;
        entryOffset = 0;
        entryCursor = 0;
        entryTotal = 0;
        pageIndex = 0;
        pageCount = 0;
        historyEntries = null;
        scores = new int[3];
        // Both elements stay null until assigned. rankingOffsets and rankingCursors keep one value
        // per element, indexed by rankingTab.
        rankingLists = new Vector[2];
        rankingTab = 0;
        rankingOffsets = new int[2];
        rankingCursors = new int[2];
        rankingPageSize = 5;
        rankingPage = 0;
        infoPanel = new TextPanel();
        infoLine = 0;
        infoState = 0;
        infoIndex = 0;
        infoTime = 0L;
        supportList = new Vector();
        supportTargets = new Vector();
        gridSize = 220;
        displayTime = 230;
        noticePanel = new TextPanel();
        noticePanel.setMode(5);
        noticePanel.setSize(190, 190);
        noticePanel.setText("");
        arenaMenuLabels = new String[] {"\u62a5\u540d\u53c2\u8d5b", "\u62a5\u540d\u540d\u5355", "\u79ef\u5206\u67e5\u8be2",
            "\u5f80\u671f\u67e5\u8be2"};
        sessionLabels = new String[] {"\u5468\u516d\u573a", "\u5468\u65e5\u573a"};
        periodLabels = new String[] {"\u524d\u4e00\u671f", "\u524d\u4e8c\u671f", "\u524d\u4e09\u671f", "\u524d\u56db\u671f"};
        // sessionLabels, signupLabels and scheduleLabels each hold two entries in the same order.
        // Index i means the same session in all three, so reordering one needs the others
        // reordered too.
        signupLabels = new String[] {"\u62a5\u540d\u5468\u516d\u573a", "\u62a5\u540d\u5468\u65e5\u573a"};
        scheduleLabels = new String[] {"\u5468\u516d\u4e0b\u53481\u70b9\u5f00\u59cb,6\u70b9\u7ed3\u675f",
            "\u5468\u65e5\u4e0b\u53481\u70b9\u5f00\u59cb,6\u70b9\u7ed3\u675f"};
        participantActionLabels = new String[] {"\u67e5\u770b\u4fe1\u606f", "\u4f20\u4e66", "\u804a\u5929"};
        participantList = new Vector();
        calendar = BaseScreen.getCalendar();
        lastUpdateTime = 0L;

        // These image loads come after the field setup and use super.imageLoader. The superclass
        // constructor has already run by this point, so the loader is available. The three report
        // image ids are stored in superclass fields.
        dialogImageId = super.imageLoader.addOrLoadImage("/dhk.png", -1, false);
        chatPanelImageId = super.imageLoader.addOrLoadImage("/UI/liaotian_01.png", -1, false);
        chatBorderImageId = super.imageLoader.addOrLoadImage("/UI/liaotian_03.png", -1, false);
        super.reportHeaderImageId = super.imageLoader.addOrLoadImage("/zhanbao_01.png", -1, false);
        super.reportBodyImageId = super.imageLoader.addOrLoadImage("/zhanbao_02.png", -1, false);
        super.reportFooterImageId = super.imageLoader.addOrLoadImage("/zhanbao_03.png", -1, false);
        chatImageId = super.imageLoader.addOrLoadImage("/chat.png", -1, false);
        cursorIconId = super.imageLoader.addOrLoadImage("/pointer.png", -1, false);
        // city_panel is reached through the class, so it is static; each new BattleScreen
        // re-centers the same panel for every other screen that draws it.
        MapCanvas.city_panel.setCenter(130, 130);

        // Both lists start with one two-string row at index 0, so neither is empty after
        // construction. The capacity of 6 is only an initial size, and the Vector grows past it.
        privatePlayers = new Vector(6);
        privatePlayers.addElement(new String[] {
            "\u9009\u62e9", ""
        });
        publicPlayers = new Vector(6);
        publicPlayers.addElement(new String[] {
            "\u9009\u62e9", ""
        });
    }
}
