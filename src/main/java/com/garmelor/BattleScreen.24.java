package com.garmelor;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Equipment and lord-status screen; paint dispatches on state, where 0 is stats, 1 is the
 * equipment grid, 2 and 4 are a wait panel, 3 is an upgrade preview and 5 shows message.
 */
public final class BattleScreen extends StrategyScreen implements CommandListener {
    private Sprite elephantActor;
    private int frameCounter;
    private int buttonImage;
    private Sprite heroActor;
    private int bgImage;
    private boolean autoMenuOpen;
    private int autoMenuSelection;
    private int frameImage2;
    private int panelImage;
    private int arrowImage;
    private int arrow2ImageId;
    private int iconImage2;
    private int barImage2;
    private int equipUi2Image;
    private int equipImage;
    private int equipUiImage;
    private int scrollArrowImage;
    private int sideArrowImage;
    private int frameImage3;
    private int digitImage2;
    private int smallDigitImage;
    private int badgeImage;
    private int buttonImage4;
    private int progressImage2;
    private int[][] groupOneUpgrades;
    private int itemCount1;
    private int[][] armorTable;
    private int armorCount;
    private int[][] accessoryTable;
    private int accessoryCount;
    private int selectedCategory;
    private int cursorIndex2;
    private int state;
    private int chanceA;
    private int chanceB;
    private int equipSlot1Value;
    private int equipSlot2Value;
    private int equipSlot3Value;
    private int selectedRecord;
    private String message;
    private int taxChange;
    private int taxRate;

    /**
     * The key packs level and category as tens and units, so level 3 category 2 gives 22; levels 1
     * to 5 and categories 0 to 3 (0 to 1 for type 2) have names, and anything else returns an
     * empty string.
     */
    private static String getWeaponName(int type, int category, int level) {
        // ten entries per level, one per category
        int key = level * 10 - 10 + category;
        switch (type) {
            case 0:
                switch (key) {
                    case 0: return "长枪";
                    case 1: return "战戟";
                    case 2: return "双剑";
                    case 3: return "单刀";
                    case 10: return "红缨枪";
                    case 11: return "双弦钺";
                    case 12: return "镔铁双剑";
                    case 13: return "苗刀";
                    case 20: return "曲尖枪";
                    case 21: return "黄金钺";
                    case 22: return "龙凤双剑";
                    case 23: return "雁翅刀";
                    case 30: return "火焰枪";
                    case 31: return "狂魔镰";
                    case 32: return "阴阳双剑";
                    case 33: return "狼牙刀";
                    case 40: return "霹雳";
                    case 41: return "破魄";
                    case 42: return "灵蛇";
                    case 43: return "屠龙";
                    default: return "";
                }
            case 1:
                switch (key) {
                    case 0: return "锦布披风";
                    case 1: return "头盔";
                    case 2: return "战甲";
                    case 3: return "铜环履";
                    case 10: return "紫绸披风";
                    case 11: return "武曲盔";
                    case 12: return "青铜甲";
                    case 13: return "青铜履";
                    case 20: return "虎威披风";
                    case 21: return "虎头盔";
                    case 22: return "紫铜甲";
                    case 23: return "武曲履";
                    case 30: return "旭日披风";
                    case 31: return "紫环盔";
                    case 32: return "虎贲甲";
                    case 33: return "虎贲履";
                    case 40: return "磐龙";
                    case 41: return "麒麟";
                    case 42: return "红云镔铁";
                    case 43: return "飞鸿";
                    default: return "";
                }
            default:
                return "";
            // Case order inside a Java switch does not matter, so type 2 is still reached even
            // though default is listed before it.
            case 2:
                switch (key) {
                    case 0: return "战马";
                    case 1: return "战狼";
                    case 10: return "汗血";
                    case 11: return "霜狼";
                    case 20: return "绝影";
                    case 21: return "暗影";
                    case 30: return "的卢";
                    case 31: return "狂暴";
                    case 40: return "赤兔";
                    case 41: return "绝世";
                    default: return "";
                }
        }
    }

    /**
     * Uses the same key as getWeaponName, so a given type, category and level pair always
     * describes the item that getWeaponName names.
     */
    private static String getWeaponEffect(int type, int category, int level) {
        int key = level * 10 - 10 + category;
        switch (type) {
            case 0:
                switch (key) {
                    case 0: return "攻+15;";
                    case 1: return "攻+15;";
                    case 2: return "攻+15;";
                    case 3: return "攻+15;";
                    case 10: return "攻+20,雷霆之怒+6%;";
                    case 11: return "攻+20,飞龙在天+6%;";
                    case 12: return "攻+20,沐浴春风+6%;";
                    case 13: return "攻+20,士气高涨+6%;";
                    case 20: return "攻+25,雷霆之怒+12%;";
                    case 21: return "攻+25,飞龙在天+12%;";
                    case 22: return "攻+25,沐浴春风+12%;";
                    case 23: return "攻+25,士气高涨+12%;";
                    case 30: return "攻+30,运+4,雷霆之怒+24%;";
                    case 31: return "攻+30,技+4,飞龙在天+24%;";
                    case 32: return "攻+30,雷霆之怒+6%,沐浴春风+24%;";
                    case 33: return "攻+30,飞龙在天+6%,士气高涨+24%;";
                    case 40: return "攻+35,运+8,雷霆之怒+36%;";
                    case 41: return "攻+35,技+6,飞龙在天+36%;";
                    case 42: return "攻+35,雷霆之怒+12%,沐浴春风+36%;";
                    case 43: return "攻+35,飞龙在天+12%,士气高涨+36%;";
                    default: return "";
                }
            case 1:
                switch (key) {
                    case 0: return "防+4;";
                    case 1: return "防+4;";
                    case 2: return "防+4;";
                    case 3: return "防+4;";
                    case 10: return "防+8,飞龙在天+6%;";
                    case 11: return "防+8,雷霆之怒+6%;";
                    case 12: return "防+8,士气高涨+6%;甲";
                    case 13: return "防+8,沐浴春风+6%;";
                    case 20: return "防+12,飞龙在天+12%";
                    case 21: return "防+12,雷霆之怒+12%";
                    case 22: return "防+12,士气高涨+12%;";
                    case 23: return "防+12,沐浴春风+12%;";
                    case 30: return "防+16,士气高涨+6%,飞龙在天+24%";
                    case 31: return "防+16,沐浴春风+6%,雷霆之怒+24%";
                    case 32: return "防+16,技+4,士气高涨+24%;";
                    case 33: return "防+16,运+4,沐浴春风+24%;";
                    case 40: return "防+20,士气高涨+12%,飞龙在天+36%;";
                    case 41: return "防+20,沐浴春风+12%,雷霆之怒+36%;";
                    case 42: return "防+20,技+6,士气高涨+36%;";
                    case 43: return "防+20,运+8,沐浴春风+36%;";
                    default: return "";
                }
            case 2:
                switch (key) {
                    case 0: return "防+4;";
                    case 1: return "攻+15;";
                    case 10: return "防+8,运+4;";
                    case 11: return "攻+20,技+4;";
                    case 20: return "防+12,运+8;";
                    case 21: return "攻+25,技+6;";
                    case 30: return "防+16,运+12,沐浴春风+6%;";
                    case 31: return "攻+30,技+8,士气高涨+6%;";
                    case 40: return "防+20,运+16,沐浴春风+12%;";
                    case 41: return "攻+35,技+10,士气高涨+12%;";
                    default: return "";
                }
            default:
                return "";
        }
    }

    private void drawScreen4(Graphics graphics) {
        super.imageCache.drawRegion(graphics, 0, 0, bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(graphics, 0);
        super.imageCache.drawBar(graphics, frameImage2, (ScreenSize.width - 230) >> 1, 10, 230);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        super.dialogState.paintPage(graphics, 20, 228, 7549962, 0);
        graphics.setColor(16777215);
        MenuDialog.setFontIndex(0);
        MenuDialog.drawText(graphics, "\u9886\u4e3b\u7ba1\u7406", ScreenSize.width >> 1, 20, 17);
        switch (state) {
            case 0:
                super.imageCache.drawRegion(graphics, (ScreenSize.width - 158) >> 1, 50, frameImage3, 0, 0, 158, 167);
                super.imageCache.drawNumber(graphics, smallDigitImage, super.general.level, 120, 78, 6, 9);
                if (super.general.level < 100) {
                    int experience = (int) super.general.experience;
                    int nextExperience = (int) super.general.experienceToNext;
                    // lay out "experience/next" from the digit counts of both numbers
                    int digits = 0;
                    int rest = experience;
                    // A do-while counts at least one digit, so an experience of 0 still takes one
                    // 6-px slot.
                    do {
                        digits++;
                    } while ((rest /= 10) > 0);
                    // The right edge is 101 plus 6 px per digit; for 345 that is 119, where the
                    // separator glyph at x 60 of the digit strip is then drawn.
                    super.imageCache.drawNumberRightAligned(graphics, smallDigitImage, experience, 101 + digits * 6, 88, 6, 9);
                    super.imageCache.drawRegion(graphics, 101 + digits * 6, 88, smallDigitImage, 60, 0, 6, 9);
                    // One extra slot for the separator; with 345 and 1000 the count becomes 4,
                    // then 8, and the second number ends at x 149.
                    digits++;
                    rest = nextExperience;
                    do {
                        digits++;
                    } while ((rest /= 10) > 0);
                    super.imageCache.drawNumberRightAligned(graphics, smallDigitImage, nextExperience, 101 + digits * 6, 88, 6, 9);
                }
                super.imageCache.drawNumber(graphics, digitImage2, super.general.attack, 92, 118, 8, 11);
                super.imageCache.drawNumber(graphics, digitImage2, super.general.defense, 92, 143, 8, 11);
                super.imageCache.drawNumber(graphics, digitImage2, super.general.skill, 144, 118, 8, 11);
                super.imageCache.drawNumber(graphics, digitImage2, super.general.luck, 144, 143, 8, 11);
                super.imageCache.drawNumber(graphics, smallDigitImage, super.general.skillBonus[0], 78, 164, 6, 9);
                super.imageCache.drawNumber(graphics, smallDigitImage, super.general.skillBonus[1], 109, 164, 6, 9);
                super.imageCache.drawNumber(graphics, smallDigitImage, super.general.skillBonus[2], 139, 164, 6, 9);
                super.imageCache.drawNumber(graphics, smallDigitImage, super.general.skillBonus[3], 169, 164, 6, 9);
                // Level 100 shows neither the experience text nor the progress bar.
                if (super.general.level < 100) {
                    // The long multiply keeps 76 times a large experience from overflowing int;
                    // experience 50 of 200 gives a 19-px bar.
                    super.imageCache.drawRegion(graphics, 102, 103, progressImage2, 0, 0, (int) (76L * super.general.experience / super.general.experienceToNext), 3);
                }
                // chanceB picks the row and chanceA the column; rows 0 and 1 highlight the four
                // stat buttons, and row 2 highlights one of the four skill-bonus badges.
                switch (chanceB) {
                    case 0:
                        switch (chanceA) {
                            case 0:
                                super.imageCache.drawRegion(graphics, 67, 111, buttonImage4, 0, 0, 51, 24);
                                break;
                            case 1:
                                super.imageCache.drawRegion(graphics, 120, 111, buttonImage4, 0, 0, 51, 24);
                                break;
                        }
                        break;
                    case 1:
                        switch (chanceA) {
                            case 0:
                                super.imageCache.drawRegion(graphics, 67, 136, buttonImage4, 0, 0, 51, 24);
                                break;
                            case 1:
                                super.imageCache.drawRegion(graphics, 120, 136, buttonImage4, 0, 0, 51, 24);
                                break;
                        }
                        break;
                    default:
                        break;
                    case 2:
                        switch (chanceA) {
                            case 0:
                                super.imageCache.drawRegion(graphics, 63, 174, badgeImage, 0, 0, 26, 26);
                                break;
                            case 1:
                                super.imageCache.drawRegion(graphics, 94, 174, badgeImage, 0, 0, 26, 26);
                                break;
                            case 2:
                                super.imageCache.drawRegion(graphics, 124, 174, badgeImage, 0, 0, 26, 26);
                                break;
                            case 3:
                                super.imageCache.drawRegion(graphics, 154, 174, badgeImage, 0, 0, 26, 26);
                                break;
                        }
                        break;
                }
                // Toggles every 4 frames between the two 16-px frames of the arrow, driven by
                // frameCounter, which advances once per paint.
                if (frameCounter % 8 < 4) {
                    super.imageCache.drawRegion(graphics, 224, (ScreenSize.height - 22) >> 1, sideArrowImage, 0, 0, 16, 22);
                    // Both branches end the state-0 case here.
                    break;
                } else {
                    super.imageCache.drawRegion(graphics, 224, (ScreenSize.height - 22) >> 1, sideArrowImage, 16, 0, 16, 22);
                    break;
                }
            case 1:
                super.imageCache.drawRegion(graphics, 16, 64, equipUi2Image, 0, 0, 208, 106);
                super.imageCache.drawRegion(graphics, 13, 180, barImage2, 0, 0, 213, 30);
                heroActor.paint(graphics);
                for (int i = 0; i < 4; i++) {
                    super.imageCache.drawRegion(graphics, 105 + i * 26, 84, equipUiImage, 0, 24, 24, 24);
                    super.imageCache.drawRegion(graphics, 105 + i * 26, 113, equipUiImage, 0, 24, 24, 24);
                }
                for (int i = 0; i < 2; i++) {
                    super.imageCache.drawRegion(graphics, 25 + i * 26, 143, equipUiImage, 0, 24, 24, 24);
                }
                for (int i = 0; i < itemCount1; i++) {
                    // The icon strip has 24-px cells; weapons use cells from 0, armor from cell 4
                    // and accessories from cell 8, indexed by the entry's category in column 0.
                    super.imageCache.drawRegion(graphics, 105 + i * 26, 84, iconImage2, 24 * groupOneUpgrades[i][0], 0, 24, 24);
                    // An entry counts as equipped when the slot value equals its name key for
                    // level column 1 plus one; category 2 at level 3 matches the value 23.
                    if (equipSlot1Value == (groupOneUpgrades[i][1] - 1) * 10 + groupOneUpgrades[i][0] + 1) {
                        // The blinking equip mark sits 9 px right of the icon's left edge.
                        super.imageCache.drawRegion(graphics, 105 + i * 26 + 9, 93, equipImage, ((frameCounter % 8 < 4) ? 0 : 15), 0, 15, 15);
                    }
                }
                for (int i = 0; i < armorCount; i++) {
                    super.imageCache.drawRegion(graphics, 105 + i * 26, 113, iconImage2, 24 * (armorTable[i][0] + 4), 0, 24, 24);
                    if (equipSlot2Value == (armorTable[i][1] - 1) * 10 + armorTable[i][0] + 1) {
                        super.imageCache.drawRegion(graphics, 105 + i * 26 + 9, 122, equipImage, ((frameCounter % 8 < 4) ? 0 : 15), 0, 15, 15);
                    }
                }
                for (int i = 0; i < accessoryCount; i++) {
                    super.imageCache.drawRegion(graphics, 25 + i * 26, 143, iconImage2, 24 * (accessoryTable[i][0] + 8), 0, 24, 24);
                    if (equipSlot3Value == (accessoryTable[i][1] - 1) * 10 + accessoryTable[i][0] + 1) {
                        super.imageCache.drawRegion(graphics, 25 + i * 26 + 9, 152, equipImage, ((frameCounter % 8 < 4) ? 0 : 15), 0, 15, 15);
                    }
                }
                if (super.messageBox.itemCounts[0] > 0) {
                    super.imageCache.drawRegion(graphics, 30, 183, iconImage2, 240, 0, 24, 24);
                }
                switch (selectedCategory) {
                    case 0:
                        // Rows 0 and 1 use the right-hand grid starting at x 110, while rows 2 and
                        // 3 start near x 30, so the cursor x depends on the category as well as
                        // the index.
                        super.imageCache.drawRegion(graphics, 110 + cursorIndex2 * 26, 70, arrowImage, 0, 32, 16, 16);
                        break;
                    case 1:
                        super.imageCache.drawRegion(graphics, 110 + cursorIndex2 * 26, 99, arrowImage, 0, 32, 16, 16);
                        break;
                    case 2:
                        super.imageCache.drawRegion(graphics, 30 + cursorIndex2 * 26, 129, arrowImage, 0, 32, 16, 16);
                        break;
                    case 3:
                        super.imageCache.drawRegion(graphics, 33 + cursorIndex2 * 26, 165, arrowImage, 0, 32, 16, 16);
                        break;
                }
                if (frameCounter % 8 < 4) {
                    super.imageCache.drawRegion(graphics, 0, (ScreenSize.height - 22) >> 1, scrollArrowImage, 0, 0, 16, 22);
                } else {
                    super.imageCache.drawRegion(graphics, 0, (ScreenSize.height - 22) >> 1, scrollArrowImage, 16, 0, 16, 22);
                }
                if (autoMenuOpen) {
                    for (int i = 0; i < 2; i++) {
                        if (autoMenuSelection == i) {
                            // Two stacked buttons anchored to the bottom edge, at height minus 85
                            // and height minus 55; the selected one uses the upper 28-px half of
                            // the button image.
                            super.imageCache.drawRegion(graphics, -8, ScreenSize.height - 30 * (2 - i) - 25, buttonImage, 0, 0, 88, 28);
                        } else {
                            super.imageCache.drawRegion(graphics, -8, ScreenSize.height - 30 * (2 - i) - 25, buttonImage, 0, 28, 88, 28);
                        }
                    }
                    // Text is drawn with the full-screen clip, whatever clip the previous image
                    // draw left.
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    MenuDialog.setFontIndex(0);
                    MenuDialog.drawText(graphics, "\u4fdd\u5b58\u914d\u7F6E", 36, ScreenSize.height - 60 - 17, 17);
                    MenuDialog.drawText(graphics, "\u5347\u7ea7\u88c5\u5907", 36, ScreenSize.height - 30 - 17, 17);
                    // Ends the case whether or not the menu is open.
                    break;
                }
                break;
            // States 2 and 4 share the same wait panel.
            case 2:
            case 4:
                super.imageCache.drawBar(graphics, frameImage2, (ScreenSize.width - 220) >> 1, ScreenSize.height / 2 - 18, 220);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(16777215);
                GameUtil.drawAlignedString(graphics, "\u8BF7\u7A0D\u5019", ScreenSize.width / 2, ScreenSize.height / 2, 3);
                break;
            case 3:
                super.imageCache.drawPanel(graphics, panelImage, (ScreenSize.width - 220) >> 1, 54, 220, 160);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(16777215);
                // Lines are spaced 20 px apart, starting with the name at 65.
                int posY = 65;
                String name, effect;
                if (selectedCategory == 0) {
                    // The preview looks up level column 1 plus one, the level the item would
                    // reach, while the grid marks the current level in column 1.
                    name = getWeaponName(0, groupOneUpgrades[cursorIndex2][0], groupOneUpgrades[cursorIndex2][1] + 1);
                    effect = getWeaponEffect(0, groupOneUpgrades[cursorIndex2][0], groupOneUpgrades[cursorIndex2][1] + 1);
                } else if (selectedCategory == 1) {
                    name = getWeaponName(1, armorTable[cursorIndex2][0], armorTable[cursorIndex2][1] + 1);
                    effect = getWeaponEffect(1, armorTable[cursorIndex2][0], armorTable[cursorIndex2][1] + 1);
                } else {
                    name = getWeaponName(2, accessoryTable[cursorIndex2][0], accessoryTable[cursorIndex2][1] + 1);
                    effect = getWeaponEffect(2, accessoryTable[cursorIndex2][0], accessoryTable[cursorIndex2][1] + 1);
                }
                graphics.drawString("\u5347\u7ea7\u4e3a " + name, 24, 65, 0);
                posY = posY + 20;
                // The effect text is wrapped to the panel width, 24 px of margin on each side.
                Vector lines = GameUtil.wrapText(effect, graphics.getFont(), ScreenSize.width - 48, "\n");
                for (int i = 0; i < lines.size(); i++) {
                    graphics.drawString((String) lines.elementAt(i), 24, posY, 0);
                    posY = posY + 20;
                }
                int cost = TimedEffects.getCost(selectedRecord);
                int level = TimedEffects.getDuration(selectedRecord);
                // Once set, red stays in effect for the rest of this case, so the level line below
                // is red too.
                if (cost > GameCanvas.instance.getDataStore().getMoney()) {
                    graphics.setColor(16711680);
                }
                graphics.drawString("\u5347\u7ea7\u8d39\u7528:" + cost, 24, posY, 0);
                posY = posY + 20;
                // The level requirement line appears only when the general's level is too low.
                if (level > super.general.level) {
                    graphics.setColor(16711680);
                    graphics.drawString("\u9700\u8981\u6B66\u5C06\u7B49\u7EA7 " + level, 24, posY, 0);
                }
                break;
            case 5:
                super.imageCache.drawBar(graphics, frameImage2, (ScreenSize.width - 220) >> 1, ScreenSize.height / 2 - 18, 220);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(16777215);
                GameUtil.drawAlignedString(graphics, message, ScreenSize.width / 2, ScreenSize.height / 2, 3);
                break;
        }
        // Runs after every state so the blink timers advance even on wait and message screens.
        frameCounter++;
    }

    private void loadResources2() {
        bgImage = super.imageCache.loadImage("/UI/bg.png", -1, false);
        panelImage = super.imageCache.loadImage("/UI/ui4.png", -1, false);
        arrow2ImageId = super.imageCache.loadImage("/UI/arrow2.png", -1, false);
        showDialog(false, false, false, null, "\u786E\u5b9A", "\u8FD4\u56DE", true, false);
        super.dialogState = new TextPager();
        super.dialogState.setSize(200, 50);
        super.dialogState.setText("按左右键调整税率。");
        // The tax screen starts from the stored rate with no pending change.
        taxRate = super.messageBox.taxRate;
        taxChange = 0;
    }
}
