/*
 * Draws a loading screen whose bar grows by a fixed step on every paint call, along with a random
 * tip text and a caption. Positions are chosen by ScreenSize.large. init must run before paint or
 * drawProgressBar: it loads the shared sprite cache once, keeps the returned image handles in
 * static fields, and resets the progress counter. Later init calls reuse the cache, restart
 * progress and pick a new tip. drawProgressBar and drawBackground reuse the same images to show
 * any fraction on other screens.
 */
package com.garmelor;

import javax.microedition.lcdui.Graphics;

/**
 *加载屏幕和进度条显示
 *
 *Thread-safety: <em>mutable</em>
 *
 */
public final class LoadingScreen {
    private static int bgImage, imgProgress, progress, progressPerTick;
    public static int imgLogo;
    private static TextPager titleText;
    public static ImageCache sprites;

    /**
     * 初始化加载资源。
     * @param progressRatio 进度相关参数
     */
    public static void init(int progressRatio) {

        if(ScreenSize.large) {
            // The cache and its handles are created only on the first call.
            if (sprites == null) {
                sprites = new ImageCache(10);

                bgImage = sprites.addOrLoadImage("/UI/backgound.png", -1, false);
                imgProgress = sprites.addOrLoadImage("/UI/load.png", -1, false);
                imgLogo = sprites.addOrLoadImage("/dhk2.png" , -1, false);
            }
            // Integer step chosen so the bar fills after about progressRatio paints, e.g. 165 / 30
            // = 5 per paint. A ratio above 165 gives 0, and the bar then never moves.
            progressPerTick = 165 / progressRatio;
            progress = 0;

            titleText = new TextPager();
            titleText.setSize(190, 260);
            titleText.setDrawFlags(5);


            // Picks a random entry of text group 8 as the tip.
            titleText.setText(GameTexts.getText(8, GameUtil.randomInt(GameTexts.texts[8].length)));
        } else {
            if (sprites == null) {
                sprites = new ImageCache(10);

                bgImage = sprites.addOrLoadImage("/UI/backgound.png", -1, false);
                imgProgress = sprites.addOrLoadImage("/UI/load.png", -1, false);
                imgLogo = sprites.addOrLoadImage("/dhk2.png" , -1, false);
            }
            progressPerTick = 165 / progressRatio;
            progress = 0;

            titleText = new TextPager();
            titleText.setSize(160, 180);
            titleText.setDrawFlags(5);

            titleText.setText(GameTexts.getText(8, GameUtil.randomInt(GameTexts.texts[8].length)));
        }

    }

    /**
     * 绘制加载界面。
     * @param g 绘图句柄
     */
    public static void paint(Graphics g) {
        if(ScreenSize.large) {
            // Advances one step per frame and clamps to the fill length: 165 pixels here and 112
            // in the small layout.
            progress += progressPerTick;
            if (progress > 165) {
                progress = 165;
            }

            drawBackground(g);
            sprites.drawImage(g, 29, 280, imgProgress, 0, 0, 182, 12);

            int x;
            // Fills in 2-pixel slices cut from the second 12-pixel row of the load image. At 165
            // it draws 83 slices from x 37 up to 203, inside the 182-wide frame at x 29.
            for (x = 0; x < progress; x += 2) {
                sprites.drawImage(g, 37 + x, 280, imgProgress, 0, 12, 2, 12);
            }

            // Sets a full 240x320 clip for the text drawn after the sprites.
            g.setClip(0, 0, 240, 320);
            titleText.drawPage(g, 25, 20, 0xFFFFFF, 0);
            GameUtil.drawOutlinedString(g, "游戏加载", 120, 250, 0, 0xFFFFFF, 17);
        } else {
            progress += progressPerTick;
            if (progress > 112) {
                progress = 112;
            }

            drawBackground(g);
            sprites.drawImage(g, 29, 188, imgProgress, 0, 0, 182, 12);

            int x;
            for (x = 0; x < progress; x += 2) {
                sprites.drawImage(g, 37 + x, 188, imgProgress, 0, 12, 2, 12);
            }

            g.setClip(0, 0, 240, 320);
            titleText.drawPage(g, 10, 20, 0xFFFFFF, 0);
            GameUtil.drawOutlinedString(g, "游戏加载", 88, 158, 0, 0xFFFFFF, 17);
        }

    }

    /**
     * 绘制进度条。
     * @param g 绘图句柄
     * @param dummy 占位参数
     * @param y Y 轴坐标
     * @param current 当前值
     * @param max 最大值
     */
    public static void drawProgressBar(Graphics g, int dummy, int y, int current, int max) {
        if(ScreenSize.large) {
            int x = 30, j;
            sprites.drawImage(g, x, y, imgProgress, 0, 0, 182, 12);

            // Scales current/max to 170 pixels, e.g. 3 of 4 gives 510 / 4 = 127 and 64 slices. The
            // small layout scales to 112 instead.
            for (j = 0; j < (current * 170) / max; j += 2) {
                sprites.drawImage(g, x + 8 + j, y, imgProgress, 0, 12, 2, 12);
            }
        } else {
            int x = 30, j;
            sprites.drawImage(g, x, y, imgProgress, 0, 0, 182, 12);

            for (j = 0; j < (current * 112) / max; j += 2) {
                sprites.drawImage(g, x + 8 + j, y, imgProgress, 0, 12, 2, 12);
            }
        }

    }

    /**
     * 绘制背景。
     * @param g 绘图句柄
     */
    public static void drawBackground(Graphics g) {
        if(ScreenSize.large) {
            int x, y;
            // 14 by 18 tiles of 18 pixels cover 252x324, enough for a 240x320 screen. Both layouts
            // tile the same way.
            for (x = 0; x < 14; x++) {
                for (y = 0; y < 18; y++) {
                    sprites.drawImage(g, x * 18, y * 18, bgImage, 0, 0, 18, 18);
                }
            }
        } else {
            int x, y;
            for (x = 0; x < 14; x++) {
                for (y = 0; y < 18; y++) {
                    sprites.drawImage(g, x * 18, y * 18, bgImage, 0, 0, 18, 18);
                }
            }
        }

    }
}
