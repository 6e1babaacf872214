package com.garmelor;
import javax.microedition.lcdui.CommandListener;

public final class BattleScreen extends BaseScreen implements CommandListener {

    /** 单位根节点 */
    private UnitNode rootNode;
    private int[] cellTypes;
    /** 当前光标索引 */
    private int cellIndex;
    /** 光标移动延迟 */
    private int cursorDelay;
    /** 背景图片ID */
    private int bgImage;
    /** 信息图片1 */
    private int infoImage1Id;
    private int iconImageId;
    private int barImageId;
    private int flagImageId;
    private int alertImageId;
    private int hintImageId;
    private int frameImageId;
    private int itemFrame;
    private int mode;
    /** 各菜单的选项文本 */
    private String[][] menuItems2;
    /** 筛选后的菜单项 */
    private String[] filteredItems;
    /** 筛选后菜单项对应的原索引 */
    private int[] counterSlots;
    /** 筛选后的菜单项数 */
    private int filteredCount;
    /** 当前菜单编号 */
    private int lastActionCode;
    private boolean needsRedraw;
    private boolean listChanged;
    private int jpImageId;
    private int frameImage2;
    private int panelImage;
    /** 数字图片ID */
    private int digitImage;
    /** 箭头图片ID */
    private int arrow2ImageId;
    private int carEventIndex;

    /** 将第一个区域的第3项对齐到第二个区域后检测两者关系 */
    private byte matchFrames(Scrollable charAttackFrame,
                             Scrollable charRightFrame) {
        // The first region's bounds array is adjusted in place before the overlap check.
        int[] bounds = charAttackFrame.getItemBounds(0);
        int[] otherBounds = charRightFrame.getItemBounds(1);
        // Either region lacking item bounds counts as no relation (0).
        if (bounds == null || otherBounds == null)
            return (byte) 0;
        // Shifts index 1 by the change in index 3 so their sum stays fixed: 10 and 30 against 20
        // becomes 20 and 20, still summing to 40.
        bounds[1] += bounds[3] - otherBounds[3];
        bounds[3] = otherBounds[3];
        return checkOverlap(bounds, otherBounds);
    }

    /** 是否没有仍然有效的 EnemyType 为 6 的单位 */
    private boolean noBossAlive() {
        // Walks the direct children of rootNode; with no children at all this returns true.
        for (UnitNode charNode = (UnitNode) rootNode
                .getChild(); charNode != null; charNode = (UnitNode) charNode.getNext()) {
            if (charNode.stats.getInt("EnemyType") == 6 && charNode.stats.isAlive())
                return false;
        }

        return true;
    }

    /** 光标移动到下一项 */
    private void nextCursor() {
        // The cursor moves only while cursorDelay is not negative; every call still resets the
        // delay to 20.
        if (cursorDelay >= 0) {
            cellIndex++;
            // Wraps past the end, so with 5 cells index 4 goes to 0.
            cellIndex %= cellTypes.length;
        }

        cursorDelay = 20;
    }

    /** 光标移动到前一项 */
    private void previousCursor() {
        if (cursorDelay >= 0) {
            cellIndex--;
            if (cellIndex < 0)
                cellIndex += cellTypes.length;
        }

        cursorDelay = 20;
    }

    /** 执行脚本中的 set 命令 */
    private static void applyCommandScript(Scrollable scrollField, String str) {
        ScriptInterpreter commandParser;
        (commandParser = new ScriptInterpreter()).parse(str, "100");
        // The listener is attached before any set command is applied.
        scrollField.setListener(new Attributes());

        // Runs until step() returns null; commands other than set are skipped by advance().
        while (commandParser.step() != null) {
            if (commandParser.step().equals("set")) {
                scrollField.setText(commandParser.argument(0),
                        Integer.parseInt(commandParser.argument(1)));
            }
            commandParser.advance();
        }
    }

    /** 加载图片并建立当前菜单 */
    private void loadMenuLayout() {
        if (TaskManager.taskState == 1 && TaskManager.hasFlagTask) {
            GameApp.reporter.report(1114, "GPA GC rep");
        }

        // Any task state other than 0 selects mode 1.
        mode = TaskManager.taskState == 0 ? 0 : 1;
        this.jpImageId = super.imageCache.addOrLoadImage("/jp.png", -1, false);
        this.arrow2ImageId = super.imageCache.addOrLoadImage("/UI/arrow2.png", -1, false);
        this.bgImage = super.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        this.infoImage1Id = super.imageCache.addOrLoadImage("/UI/xinxi_01.png", -1, false);
        this.iconImageId = super.imageCache.addOrLoadImage("/UI/xinxi_02.png", -1, false);
        this.barImageId = super.imageCache.addOrLoadImage("/UI/xinxi_03.png", -1, false);
        this.flagImageId = super.imageCache.addOrLoadImage("/UI/xinxi_04.png", -1, false);
        this.alertImageId = super.imageCache.addOrLoadImage("/lihe.png", -1, false);
        this.hintImageId = super.imageCache.addOrLoadImage("/UI/xinxi_05.png", -1, false);
        this.frameImage2 = super.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        this.panelImage = super.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        this.frameImageId = super.imageCache.addOrLoadImage("/kuan.png", -1, false);
        this.itemFrame = super.imageCache.addOrLoadImage("/jimou.png", -1, false);
        this.digitImage = super.imageCache.addOrLoadImage("/UI/number.png", -1, false);

        // Menus 3 to 6 use the full dialog; all others use the plain one.
        if (lastActionCode == 3 || lastActionCode == 4 || lastActionCode == 5 || lastActionCode == 6) {
            if (lastActionCode == 4) {
                filteredCount = 0;

                // counterSlots must hold at least as many entries as requirements, or this
                // overflows.
                for (int i = 0; i < super.heroes[super.unitIndex].requirements.length; ++i) {
                    // Only entries whose requirement is at or below the army level are listed;
                    // none gives an empty menu.
                    if (super.heroes[super.unitIndex].requirements[i] <= super.heroes[super.unitIndex].armyLevel) {
                        counterSlots[filteredCount++] = i;
                    }
                }

                filteredItems = new String[filteredCount];
                lastActionCode = 4;

                for (int i = 0; i < filteredCount; ++i) {
                    // counterSlots maps each shown entry back to its index in menu 4's texts.
                    filteredItems[i] = menuItems2[lastActionCode][counterSlots[i]];
                }

                this.showDialogFull(false, true, true, null, filteredItems, "确定", "返回", true, false);
            } else {
                this.showDialogFull(false, true, true, null, menuItems2[lastActionCode], "确定", "返回", true, false);
            }
        } else {
            ((BaseScreen) this).showDialog(false, true, true, menuItems2[lastActionCode], "确定", "返回", true, listChanged);
        }

        super.pager = new TextPager();
        super.pager.setSize(200, 50);
        super.pager.setDrawFlags(2);
        switch (lastActionCode) {
            case 0:
                super.pager.layout(GameTexts.getText(1, super.language));
                break;
            case 1:
                super.pager.layout(GameTexts.getText(3, super.language));
                break;
            case 2:
                super.pager.layout(GameTexts.getText(27, super.language));
                break;
            case 7:
                super.pager.layout(GameTexts.getText(22, super.language));
                break;
            case 8:
                super.pager.layout(GameTexts.getText(23, super.language));
                break;
            case 9:
                super.pager.layout(GameTexts.getText(24, super.language));
                break;
            case 10:
                super.pager.layout(GameTexts.getText(4, super.language));
                break;
            case 13:
                super.pager.layout(GameTexts.getText(25, super.language));
                break;
            case 14:
                super.pager.layout(GameTexts.getText(5, super.language));
                break;
            case 15:
                super.pager.layout(GameTexts.getText(2, super.language));
                break;
            case 16:
                // Menu 16's help text is taken from its own item list, indexed by language.
                super.pager.layout(menuItems2[16][super.language]);
                break;
            default:
                // Menus without help text get an empty pager.
                super.pager.layout("");
        }

        // Both flags are cleared only after the layout has been rebuilt.
        needsRedraw = false;
        listChanged = false;
    }

}
