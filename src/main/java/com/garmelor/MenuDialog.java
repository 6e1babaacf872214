/*
 * Draws a full-screen game dialog from static state, so only one dialog exists at a time. The
 * static initializer loads a fixed-width bitmap font from /gc.font and the ordered table of
 * soft-button labels. configure stores which panels and image ids to show and resets selection and
 * scrolling. The scroll methods and selectByLabel move a highlight through a four-row list window.
 * drawMenuFrame paints the header, unit panel, choices, list, progress panel and button bar,
 * offsetting each by slide tables indexed by animFrame while animating. Each draw advances the
 * opening slide, and startAnimation plays it backwards with blocking repaints.
 */
package com.garmelor;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuDialog {
    /**
     * Characters in glyph order. A character's index picks its cell in the font sheet, counted row
     * by row with fontColumns cells per row.
     */
    private static String fontChars;
    private static int fontIndex = 0;
    private static Image[] fontImages;
    /**
     * Cell width and height per font, indexed by fontIndex. Every glyph of one font uses the same
     * cell size.
     */
    private static byte[] charWidths;
    private static byte[] charHeights;
    private static byte fontColumns;
    private static boolean showHeader;
    private static int headerIconId;
    private static int portraitId;
    private static int portraitTextId;
    private static boolean showOptions;
    private static int optionIconId;
    private static int optionFrameId;
    private static int optionButtonId;
    private static boolean showFooter;
    private static int footerId;
    private static int itemImageId;
    private static String[] choices;
    private static String[] listItems;
    private static int listFrameId;
    private static int scrollArrowId;
    private static int scrollOffset;
    private static int selectedIndex;
    private static int footerIconId;
    private static int buttonIconId;
    private static String leftButton;
    private static String rightButton;
    private static boolean showProgress;
    private static int progressBarId;
    private static boolean animating;
    private static int hintImageId;
    private static int animFrame;
    private static boolean dismissed;
    /**
     * Panel offsets for each animation frame, indexed by animFrame. Each table ends at 0, so the
     * panel rests in its normal place once its frames run out.
     */
    private static final short[] optionBarSlide;
    private static final byte[] footerPanelSlide;
    private static final byte[] headerSlide;
    private static final byte[] bottomBarSlide;
    private static final byte[] progressSlide;
    private static final byte[] choiceSlide;
    /**
     * Order matters: a label's index picks the 13-pixel row of buttonIconId drawn for it.
     */
    private static Vector buttonLabels;

    static {
        DataInputStream in = null;
        try {
            in = new DataInputStream(ScrollTextBox.openResource("/gc.font"));
            // The first string is read and discarded. Next come the character list, the cells per
            // sheet row and the font count. Then, for each font, its cell width, cell height and
            // an image prefixed by a short length.
            in.readUTF();
            fontChars = in.readUTF();
            fontColumns = in.readByte();
            byte fontCount = in.readByte();
            charWidths = new byte[fontCount];
            charHeights = new byte[fontCount];
            fontImages = new Image[fontCount];

            for (byte font = 0; font < fontCount; font++) {
                charWidths[font] = in.readByte();
                charHeights[font] = in.readByte();
                byte[] imageData = new byte[in.readShort()];
                in.readFully(imageData);
                fontImages[font] = Image.createImage(imageData, 0, imageData.length);
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed whether reading succeeded or not, and errors from close are
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        scrollOffset = 0;
        selectedIndex = 0;
        animFrame = 0;
        dismissed = false;
        optionBarSlide = new short[]{-236, -80, 0, -10, -2, 0};
        footerPanelSlide = new byte[]{-100, -100, -100, -100, -100, -14, -4, 0, -1, 0};
        headerSlide = new byte[]{-51, -22, 6, -2, 2, 0};
        bottomBarSlide = new byte[]{98, 69, 0, -4, -2, 0};
        progressSlide = new byte[]{100, 100, 100, 100, 100, 100, 67, 10, 0};
        choiceSlide = new byte[]{75, 38, 0};
        buttonLabels = new Vector();
        buttonLabels.addElement("确定");
        buttonLabels.addElement("取消");
        buttonLabels.addElement("菜单");
        buttonLabels.addElement("更改");
        buttonLabels.addElement("返回");
        buttonLabels.addElement("保存");
        buttonLabels.addElement("接受");
        buttonLabels.addElement("回复");
        buttonLabels.addElement("进攻");
        buttonLabels.addElement("跳过");
        buttonLabels.addElement("充值");
        buttonLabels.addElement("加速");
        buttonLabels.addElement("点评");
    }

    public MenuDialog() {
    }

    public static void setFontIndex(int index) {
        // Only indexes of fonts loaded from /gc.font are accepted.
        if (index < 0 || index >= fontImages.length) {
            throw new IllegalArgumentException();
        } else {
            fontIndex = index;
        }
    }

    /**
     * Takes the Graphics anchor bits (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32)
     * and completes a single bit with the other axis. A lone horizontal bit gets TOP, so 1 becomes
     * 17, and a lone vertical bit gets LEFT, so 2 becomes 6. Zero and other single bits such as 64
     * pass unchanged.
     */
    private static int validateAnchor(int anchor) {
        if (anchor != 0) {
            if (anchor > 0 && (anchor & -anchor) == anchor) {
                if ((anchor & 1) == 1 || (anchor & 8) == 8 || (anchor & 4) == 4) {
                    anchor |= 16;
                } else if ((anchor & 16) == 16 || (anchor & 2) == 2 || (anchor & 32) == 32) {
                    anchor |= 4;
                }

                return anchor;
            }

            // Combined anchors are returned as given unless they are negative or hold two bits of
            // one axis. For example, 12 (LEFT plus RIGHT) throws.
            if (anchor < 0 || (anchor & 4) == 4 && (anchor & 1) == 1 || (anchor & 4) == 4 && (anchor & 8) == 8 || (anchor & 1) == 1 && (anchor & 8) == 8 || (anchor & 2) == 2 && (anchor & 16) == 16 || (anchor & 32) == 32 && (anchor & 16) == 16 || (anchor & 32) == 32 && (anchor & 2) == 2) {
                throw new IllegalArgumentException("Wrong anchor");
            }
        }

        return anchor;
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        anchor = validateAnchor(anchor);
        int length = text.length();
        // Every glyph is one cell wide, so five characters at width 8 span 40 pixels, and HCENTER
        // moves x left by 20.
        int textWidth = length * charWidths[fontIndex];
        if ((anchor & 1) == 1) {
            x -= textWidth >> 1;
        } else if ((anchor & 8) == 8) {
            x -= textWidth;
        }

        if ((anchor & 2) == 2) {
            y -= charHeights[fontIndex] >> 1;
        } else if ((anchor & 32) == 32) {
            y -= charHeights[fontIndex];
        }

        // The caller's clip is saved because clipRect below only narrows it. It is restored after
        // every character.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setColor(0);

        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            int glyph = fontChars.indexOf(ch);
            g.clipRect(x, y, charWidths[fontIndex], charHeights[fontIndex]);
            if (glyph > -1) {
                // The whole sheet is shifted so the glyph's cell lands on x, y. With 10 columns
                // and 8x9 cells, glyph 23 is in column 3, row 2, so the sheet is drawn at x-24,
                // y-18.
                g.drawImage(fontImages[fontIndex], x - glyph % fontColumns * charWidths[fontIndex], y - glyph / fontColumns * charHeights[fontIndex], 0);
            } else if (ch != ' ') {
                // unknown characters are drawn as a filled box
                g.fillRect(x + 1, y + 1, charWidths[fontIndex] - 2, charHeights[fontIndex] - 2);
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);
            x += charWidths[fontIndex];
        }

    }

    public static void configure(boolean showHeader, int headerIconId, int portraitId, int portraitTextId, boolean showOptions, int optionIconId, int optionFrameId, int optionButtonId, boolean showFooter, int footerId, int itemImageId, String[] choices, String[] listItems, int listFrameId, int scrollArrowId, int footerIconId, int buttonIconId, String leftButton, String rightButton, boolean showProgress, int progressBarId, boolean animating) {
        MenuDialog.showHeader = showHeader;
        MenuDialog.headerIconId = headerIconId;
        MenuDialog.portraitId = portraitId;
        MenuDialog.portraitTextId = portraitTextId;
        MenuDialog.showOptions = showOptions;
        MenuDialog.optionIconId = optionIconId;
        MenuDialog.optionFrameId = optionFrameId;
        MenuDialog.optionButtonId = optionButtonId;
        MenuDialog.showFooter = showFooter;
        MenuDialog.footerId = footerId;
        MenuDialog.itemImageId = itemImageId;
        MenuDialog.choices = choices;
        MenuDialog.listItems = listItems;
        MenuDialog.listFrameId = listFrameId;
        MenuDialog.scrollArrowId = scrollArrowId;
        // Selection and scroll always restart at the top. Animation counters reset only when
        // animating, so a configure without animation keeps the previous animFrame and dismissed.
        scrollOffset = 0;
        selectedIndex = 0;
        MenuDialog.footerIconId = footerIconId;
        MenuDialog.buttonIconId = buttonIconId;
        MenuDialog.leftButton = leftButton;
        MenuDialog.rightButton = rightButton;
        MenuDialog.showProgress = showProgress;
        MenuDialog.progressBarId = progressBarId;
        MenuDialog.animating = animating;
        if (animating) {
            animFrame = 0;
            dismissed = false;
        }

        // Loads the strip image that drawBackground animates.
        hintImageId = StrategyScreen.instance.imageCache.addOrLoadImage("/menuHint.png", -1, false);
    }

    /**
     * Every label is tried against the choices before any label is tried against the list, so a
     * choice match wins over a list match and leaves the selection unchanged. A list match replays
     * scrollDown from the top, so the window obeys the same rule as manual scrolling. The result
     * is -1 when nothing matches.
     */
    public static int selectByLabel(String[] labels) {
        int i;
        int item;
        if (choices != null) {
            for (i = 0; i < labels.length; i++) {
                for (item = 0; item < choices.length; item++) {
                    if (choices[item].equals(labels[i])) {
                        return item;
                    }
                }
            }
        }

        if (listItems != null) {
            for (i = 0; i < labels.length; i++) {
                for (item = 0; item < listItems.length; item++) {
                    if (listItems[item].equals(labels[i])) {
                        if (item != selectedIndex) {
                            selectedIndex = 0;
                            scrollOffset = 0;

                            for (int step = 0; step < item; step++) {
                                scrollDown();
                            }
                        }

                        return item;
                    }
                }
            }
        }

        return -1;
    }

    public static int getItemCount() {
        return choices != null ? choices.length : 0;
    }

    public static void startAnimation() {
        dismissed = true;
        animating = true;
        // Starts at the last opening frame and counts down, each step a blocking repaint of at
        // least 100 ms, so the panels play their slide backwards. dismissed keeps drawMenuFrame
        // from advancing the counter and hides the list meanwhile. With two choices this runs 15
        // frames, about 1.5 s.
        animFrame = choices == null ? 9 : 9 + 3 * choices.length;

        while (animFrame > 0) {
            long start = System.currentTimeMillis();
            ((Canvas) GameCanvas.instance).repaint();
            ((Canvas) GameCanvas.instance).serviceRepaints();
            long elapsed;
            // Sleeps only for the part of 100 ms that the repaint did not use.
            if ((elapsed = System.currentTimeMillis() - start) < 100L) {
                try {
                    Thread.sleep(100L - elapsed);
                } catch (InterruptedException e) {
                }
            }

            --animFrame;
        }

    }

    public static boolean isAnimationDone() {
        if (!animating) {
            return true;
        } else {
            // Done once animFrame reaches the opening length: 9 frames plus 3 per choice, matching
            // the staggered choice slides.
            return choices != null && choices.length >= 1 ? (animFrame >= 9 + 3 * choices.length ? true : false) : (animFrame >= 9 ? true : false);
        }
    }

    public static void scrollDown() {
        // The window scrolls once the selection is three rows below its top, but not onto the last
        // item. With 6 items, moving down gives offset 1 at index 3 and 2 at index 4. Offset stays
        // 2 at index 5, showing items 2 to 5.
        if (listItems != null && selectedIndex < listItems.length - 1 && ++selectedIndex - scrollOffset >= 3 && selectedIndex < listItems.length - 1) {
            ++scrollOffset;
        }

    }

    public static void scrollUp() {
        // Moving up onto the window's top row scrolls up one, except at item 0. For example,
        // offset 2 and index 3 become index 2 and offset 1.
        if (listItems != null && selectedIndex > 0 && --selectedIndex <= scrollOffset && selectedIndex > 0) {
            --scrollOffset;
        }

    }

    /**
     * Replays scrollDown from the top, so offsets follow the same rule. An index past the end
     * stops on the last item.
     */
    public static void scrollTo(int index) {
        scrollOffset = 0;
        selectedIndex = 0;

        for (int i = 0; i < index; i++) {
            scrollDown();
        }

    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void drawMenu(Graphics g, int selected) {
        UnitData unit;
        if (showOptions) {
            // The unit panel is shown for the screen's currently selected unit.
            unit = StrategyScreen.instance.units[StrategyScreen.instance.selectedUnit];
        } else {
            unit = null;
        }

        drawMenuFrame(g, selected, unit);
    }

    public static void drawMenuFrame(Graphics g, int selected, UnitData unit) {
        ImageCache cache = StrategyScreen.instance.imageCache;
        // Layout assumes a 240x320 screen. The clip is reset to it here and after helpers that may
        // change it.
        g.setClip(0, 0, 240, 320);
        if (showHeader) {
            byte offset = 0;
            if (animating && animFrame < 6) {
                offset = headerSlide[animFrame];
            }

            cache.drawImage(g, 2, offset + 2, headerIconId, 0, 0, cache.getWidth2(headerIconId), cache.getHeight2(headerIconId));
            // The portrait sheet holds four equal columns, and calculator.lives picks which one is
            // drawn.
            cache.drawImage(g, 6, offset + 6, portraitId, (cache.getWidth2(portraitId) >> 2) * StrategyScreen.instance.calculator.lives, 0, cache.getWidth2(portraitId) >> 2, cache.getHeight2(portraitId));
            setFontIndex(0);
            cache.drawDigits(g, portraitTextId, StrategyScreen.instance.calculator.wave, 62, offset + 16, 5, 7);
            g.setClip(0, 0, 240, 320);
            drawText(g, "年", 64, offset + 13, 0);
            cache.drawDigits(g, portraitTextId, StrategyScreen.instance.clockHours, 56, offset + 40, 5, 7);
            g.setClip(0, 0, 240, 320);
            g.setColor(16777215);
            g.drawString(",", 58, offset + 37, 0);
            cache.drawDigitsRightAligned(g, portraitTextId, StrategyScreen.instance.clockMinutes, 63, offset + 40, 5, 7);
        }

        if (showOptions && unit != null) {
            if (showFooter) {
                byte offset = 0;
                // footerPanelSlide has 10 entries. The first five keep the panel 100 pixels above
                // its place, so it enters after the header starts moving.
                if (animating && animFrame < footerPanelSlide.length) {
                    offset = footerPanelSlide[animFrame];
                }

                cache.drawImage(g, 2, offset + 51, footerId, 0, 0, cache.getWidth2(footerId), cache.getHeight2(footerId));
                cache.drawDigits(g, portraitTextId, unit.totalHp(), 60, offset + 60, 5, 7);
                cache.drawDigitsRightAligned(g, portraitTextId, (int) StageConfig.computeValue(0, unit.gold, 0, 0), 70, offset + 60, 5, 7);
            }

            short slide = 0;
            if (animating && animFrame < 6) {
                slide = optionBarSlide[animFrame];
            }

            cache.drawTiledHorizontal(g, optionIconId, slide - 23, 6, 259);
            // The frame and the four bonus buttons appear only after the bar's six slide frames.
            if (!animating || animating && animFrame >= 6) {
                cache.drawImage(g, 31 - (cache.getWidth2(optionFrameId) >> 2), 24 - (cache.getHeight2(optionFrameId) >> 1), optionFrameId, 0, 0, cache.getWidth2(optionFrameId) >> 1, cache.getHeight2(optionFrameId));

                for (int i = 0; i < 4; i++) {
                    // The buttons form a 2x2 grid, 75 pixels apart across and 16 down. Button i
                    // takes 16-pixel source column i+1 of its sheet.
                    cache.drawImage(g, 65 + i % 2 * 75, 14 + (i / 2 << 4), optionButtonId, i + 1 << 4, 0, 16, 16);
                    cache.drawDigitsRightAligned(g, portraitTextId, unit.attackBonus[i], 83 + i % 2 * 75, 19 + (i / 2 << 4), 5, 7);
                }
            }
        }

        if (choices != null) {
            // Choices stack upward from y 230 in 27-pixel rows, so three choices start at 149.
            int top = 230 - choices.length * 27;

            for (int i = 0; i < choices.length; i++) {
                byte offset = 0;
                if (animating) {
                    // Each choice stays 100 pixels off to the right three frames longer than the
                    // one above, then slides in over three frames. Choice 1 is hidden until frame
                    // 12 and uses choiceSlide at frames 12 to 14.
                    if (animFrame < 9 + i * 3) {
                        offset = 100;
                    } else if (animFrame < 12 + i * 3) {
                        offset = choiceSlide[animFrame - i * 3 - 9];
                    }
                }

                // The item sheet has two 27-pixel rows: the top one for the selected choice and
                // the lower one for the others.
                cache.drawImage(g, offset + 165, top + i * 27, itemImageId, 0, i == selected ? 0 : 27, 75, 27);
                setFontIndex(i == selected ? 1 : 0);
                drawText(g, choices[i], offset + 182, top + i * 27 + 7, 0);
            }
        }

        // The list shows only after the opening animation and never while dismissing.
        if (listItems != null && listItems.length > 0 && !dismissed && isAnimationDone()) {
            int top = 91;
            if (listItems.length < 4) {
                // Short lists are centred in the four 28-pixel rows, so two items start at 119
                // instead of 91.
                top = 91 + (4 - listItems.length) * 14;
            }

            for (int i = 0; i < 4 && i < listItems.length; i++) {
                if (i + scrollOffset == selectedIndex) {
                    // The top half of the frame image marks the selected row, and the bottom half
                    // the others.
                    cache.drawImage(g, 52, top + i * 28, listFrameId, 0, 0, cache.getWidth2(listFrameId), cache.getHeight2(listFrameId) / 2);
                } else {
                    cache.drawImage(g, 52, top + i * 28, listFrameId, 0, cache.getHeight2(listFrameId) / 2, cache.getWidth2(listFrameId), cache.getHeight2(listFrameId) / 2);
                }

                g.setColor(16777215);
                if (i + scrollOffset < listItems.length) {
                    StrategyScreen.drawCentered(g, listItems[i + scrollOffset], 120, top + i * 28 + 14);
                }
            }

            if (scrollOffset > 0) {
                cache.drawImage(g, 112, top - 18, scrollArrowId, 0, 48, 16, 16);
            }

            // The down arrow shows while items remain below the four visible rows.
            if (scrollOffset < listItems.length - 4) {
                cache.drawImage(g, 112, top + 112 + 2, scrollArrowId, 0, 32, 16, 16);
            }
        }

        if (showProgress) {
            // The progress panel is shorter when choices are shown. Its bottom edge stays at 275
            // plus the slide offset.
            int height = choices != null && choices.length > 0 ? 42 : 54;
            byte offset = 0;
            if (animating && animFrame < 9) {
                offset = progressSlide[animFrame];
            }

            cache.drawNinePatch(g, progressBarId, 5, 275 - height + offset, 230, height);
        }

        byte offset = 0;
        if (animating && animFrame < 6) {
            offset = bottomBarSlide[animFrame];
        }

        cache.drawImage(g, 0, offset + 271, footerIconId, 0, 0, cache.getWidth2(footerIconId), cache.getHeight2(footerIconId));
        int labelIndex;
        // A label absent from buttonLabels, such as the empty string from setLabels, draws no
        // button.
        if ((labelIndex = buttonLabels.indexOf(leftButton)) > -1) {
            cache.drawImage(g, 17, offset + 301, buttonIconId, 0, labelIndex * 13, 25, 13);
        }

        if ((labelIndex = buttonLabels.indexOf(rightButton)) > -1) {
            cache.drawImage(g, 197, offset + 301, buttonIconId, 0, labelIndex * 13, 25, 13);
        }

        g.setClip(0, 0, 240, 320);
        // During the opening animation each draw advances one frame until isAnimationDone. During
        // dismissal startAnimation drives the counter instead.
        if (animating && !dismissed && !isAnimationDone()) {
            ++animFrame;
        }

    }

    /** Same as drawMenu: the dialog panels, with the choice at selected highlighted. */
    public static void drawHeader(Graphics g, int selected) {
        drawMenu(g, selected);
    }

    /** The second argument is not used; the same as drawBackground(g). */
    public static void drawBackground(Graphics g, int unused) {
        drawBackground(g);
    }

    public static void drawBackground(Graphics g) {
        if (TaskManager.taskState == 0) {
            ImageCache cache = StrategyScreen.instance.imageCache;
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            // The hint image is a vertical strip of five equal frames. The clip limits drawing to
            // a one-frame band at the bottom of the screen.
            int frameHeight = cache.images[hintImageId].getHeight() / 5;
            int top = ScreenSize.height - frameHeight + 2;
            g.setClip(0, top, ScreenSize.width, frameHeight);
            int frame;
            // frame runs from 5 down to 0 over each six-tick cycle of frameCount. For example,
            // frameCount 7 gives 4, which draws strip frames 3 and then 4 into the band.
            if ((frame = 5 - GameCanvas.frameCount % 6) > 0) {
                g.drawImage(cache.images[hintImageId], -3, top - (frame - 1) * frameHeight, 0);
            }

            if (frame < 5) {
                g.drawImage(cache.images[hintImageId], -3, top - frame * frameHeight, 0);
            }

            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        }
    }

    public static void setLabels(String left, String right) {
        // Blanking the label removes its button, since the empty string is not in buttonLabels.
        if ("加速".equals(left) && StrategyScreen.instance.countdownMode) {
            left = "";
        }

        leftButton = left;
        rightButton = right;
    }

    public static void drawNumber(ImageCache cache, Graphics g, int imageId, int value, int x, int y, int width, int height, int row, int anchor) {
        int flags;
        // x becomes the number's right edge, at 12 pixels per digit. For anchor 0 or LEFT it moves
        // right by the full width and for HCENTER by half; for RIGHT it stays.
        if ((flags = validateAnchor(anchor)) == 0 || (flags & 1) != 0 || (flags & 4) != 0) {
            int totalWidth = digitCount(value) * 12;
            if (flags != 0 && (flags & 4) == 0) {
                if ((flags & 1) != 0) {
                    x += totalWidth >> 1;
                }
            } else {
                x += totalWidth;
            }
        }

        if ((flags & 2) != 0) {
            // VCENTER raises the 18-pixel digits by 9 and BOTTOM by 18.
            y -= 18 >> 1;
        } else if ((flags & 32) != 0) {
            y -= 18;
        }

        // digits are drawn from the last one leftwards
        do {
            // The last digit d uses source column (d+9)%10, so the sheet runs 1 to 9 then 0, and
            // row picks an 18-pixel band. For example, 305 anchored LEFT at x 10 draws 5 at 34, 0
            // at 22 and 3 at 10. The do-while draws at least one digit, so 0 shows as a single 0.
            cache.drawImage(g, x - 12, y, imageId, (value + 9) % 10 * 12, row * 18, 12, 18);
            value /= 10;
            x -= 12;
        } while (value > 0);

    }

    /**
     * Counts the decimal digits of a non-negative int. Anything below 10, negatives included,
     * counts as 1, and 10 covers values up to Integer.MAX_VALUE.
     */
    public static int digitCount(int value) {
        if (value < 10) {
            return 1;
        } else if (value < 100) {
            return 2;
        } else if (value < 1000) {
            return 3;
        } else if (value < 10000) {
            return 4;
        } else if (value < 100000) {
            return 5;
        } else if (value < 1000000) {
            return 6;
        } else if (value < 10000000) {
            return 7;
        } else if (value < 100000000) {
            return 8;
        } else if (value < 1000000000) {
            return 9;
        } else {
            return 10;
        }
    }

    public static void drawLabeledText(Graphics g, int x, int y, int anchor, String first, String second, String third, int iconId) {
        int height = g.getFont().getHeight();
        // The two icons add 5 pixels each to the text width. Anchor bits are read directly without
        // validateAnchor, so 0 means top-left.
        int totalWidth = 10 + g.getFont().stringWidth(first + second + third);
        if ((anchor & 1) == 1) {
            x -= totalWidth >> 1;
        } else if ((anchor & 8) == 8) {
            x -= totalWidth;
        }

        if ((anchor & 2) == 2) {
            y -= height >> 1;
        } else if ((anchor & 32) == 32) {
            y -= height;
        }

        g.drawString(first, x, y, 0);
        x += g.getFont().stringWidth(first);
        // The icons are 5x8 halves of iconId, the left half after the first string and the right
        // half after the second, centred on the font height.
        StrategyScreen.instance.imageCache.drawImage(g, x, y + (height - 8) / 2, iconId, 0, 0, 5, 8);
        x += 5;
        // The clip is reset to the full screen before the next string.
        g.setClip(0, 0, 240, 320);
        g.drawString(second, x, y, 0);
        x += g.getFont().stringWidth(second);
        StrategyScreen.instance.imageCache.drawImage(g, x, y + (height - 8) / 2, iconId, 5, 0, 5, 8);
        x += 5;
        g.setClip(0, 0, 240, 320);
        g.drawString(third, x, y, 0);
    }

    /** The frame without a city: drawMenuFrame with no unit; style is not used. */
    public static void drawFrame(Graphics g, int selected, int style) {
        drawMenuFrame(g, selected, null);
    }
}
