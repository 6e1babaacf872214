/*
 * Animates a weather layer over a rectangle: mode 1 rain, 2 rain with ground splashes, 3 drifting
 * clouds, 4 snow, and 0 draws nothing. setMode allocates a short[][] particle table whose columns
 * mean different things per mode, and setArea gives the size used for spawning and clipping. Each
 * render call advances the live particles one step and then draws them, loading each mode's image
 * on its first draw. frame, particles and snowRare are shared static state, so setMode and setArea
 * should run before render.
 */
package com.garmelor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 背景特效（如下雪、毛毛雨）
 *
 * <p>Thread-safety: <em>mutable</em></p>
 *
 */
public final class WeatherEffect {
    private static Image rainImage;
    private static Image cloudImage;
    private static Image snowImage;
    private static int frame = 0;
    /**
     * areaX and areaY are always 0 after setArea. Width and height bound spawning and the drawing
     * clip.
     */
    private static int areaX, areaY, areaWidth, areaHeight;

    /**
     * Current effect, always within 0 to 4 once set through setMode.
     */
    private static int mode;
    // drop moves this fast
    private static short rainSpeed = 25;
    /** 粒子状态数组 */
    private static short particles[][];
    /**
     * Sway amplitude per flake type, applied as sleetSpeedX times this value, shifted right by 4.
     */
    private static final byte snowxSpeedX[] = { 12, 30, 40 };
    /**
     * Count of live type-0 flakes, kept at most 1.
     */
    private static byte snowRare = 0;
    /**
     * Fall speed per flake type, in pixels per render.
     */
    private static final byte snowySpeedY[] = { 2, 8, 10 };
    /**
     * One sway cycle of 16 steps, advanced one step per render.
     */
    private static final byte sleetSpeedX[] = { 0, 6, 11, 14, 16, 14, 11, 6, 0, -6, -11, -14, -16, -14, -11, -6 };


    /**
     * 重置粒子。
     * @param index 粒子索引
     */
    private static void resetParticle(int index) {
        // Clouds sit at y 40, 120 and 200, using sprite rows 2, 1 and 0. Lower clouds move faster:
        // index * 3 + 3 gives 3, 6 and 9, plus a small random extra.
        particles[index][1] = (short) (index * 80 + 40);
        particles[index][2] = (short) (2 - index);
        particles[index][3] = 1;
        particles[index][4] = (short) (index * 3 + 3 + GameUtil.randomInt(2));

        // [3] was just set to 1, so the cloud moves right and starts to the left of the area, at
        // -30 minus a random amount.
        particles[index][0] = particles[index][3] == 0 ? (short) (areaWidth + 30 + GameUtil.randomInt(30)) : (short) (-30 - GameUtil.randomInt(30));
    }

    /**
     * Particle columns per mode. Rain: [0] x, [1] landing height above the bottom, [2] height
     * still to fall (-32768 when free), [3] sprite frame. Clouds: [0] x, [1] y, [2] sprite row,
     * [3] direction, [4] speed. Snow: [0] x, [1] height above the bottom (-32768 when free), [2]
     * flake type, [3] sway phase.
     */
    public static void setMode(int mode) {
        if (mode < 0 || mode > 4) {
            throw new IllegalArgumentException();
        }
        // Setting the same mode keeps the running particles instead of restarting them.
        if (mode == WeatherEffect.mode) {
            return;
        }
        // frame restarts. Mode 0 allocates nothing, and render then skips drawing.
        frame = 0;
        WeatherEffect.mode = mode;

        if (mode == 1) {
            particles = new short[16][4];
            // mark all particles as inactive
            for (int i = 0; i < particles.length; i++) {
                // -32768 in column 2 marks a free rain slot.
                particles[i][2] = -32768;
            }

            return;
        }
        if (WeatherEffect.mode == 2) {
            particles = new short[32][4];
            // mark all particles as inactive
            for (int i = 0; i < particles.length; i++) {
                particles[i][2] = -32768;
            }
            return;
        }
        if (WeatherEffect.mode == 3) {
            // 云
            particles = new short[3][6];
            for (int i = 0; i < particles.length; i++) {
                resetParticle(i);
            }
            return;
        }
        if (WeatherEffect.mode == 4) {
            // 下雪
            snowRare = 0;
            particles = new short[32][4];

            // mark all particles as inactive
            for (int i = 0; i < particles.length; i++) {
                // Snow marks free slots in column 1, not column 2 as rain does.
                particles[i][1] = -32768;
            }

        }
    }

    /**
     * 设置绘制区域，区域左上角固定为 (0, 0)。
     * @param areaX 左（未使用）
     * @param areaY 上（未使用）
     * @param areaWidth 宽
     * @param areaHeight 高
     */
    public static void setArea(int areaX, int areaY, int areaWidth, int areaHeight) {
        WeatherEffect.areaX = WeatherEffect.areaY = 0;
        WeatherEffect.areaWidth = areaWidth;
        WeatherEffect.areaHeight = areaHeight;
    }

    /**
     * 绘制特效。
     * @param g 绘图句柄
     */
    public static void render(Graphics g) {
        byte drops, i;
        if (WeatherEffect.mode == 1 || WeatherEffect.mode == 2) {
            // limit on number of drops
            drops = 3;
            // At most three new drops start per render, taken from the first free slots in index
            // order.
            for (i = 0; i < particles.length; i++) {
                // inactive particle and rain capacity left
                if (particles[i][2] == -32768 && drops > 0) {
                    drops--;
                    // x spans areaWidth + areaHeight / 2 because a drop drifts 12 pixels left for
                    // every 25 it falls, about half the area height over a full fall.
                    particles[i][0] = (short) GameUtil.randomInt(areaWidth + areaHeight / 2);
                    particles[i][1] = (short) GameUtil.randomInt(areaHeight);
                    // Chosen so the drawn y, areaHeight - [1] - [2], starts at the top edge minus
                    // a random offset. For example, with height 200 and [1] = 150, [2] becomes 50
                    // plus that offset.
                    particles[i][2] = (short) (areaHeight - particles[i][1] + GameUtil.randomInt(10));
                    // Frames 0 to 2 are the falling sprites in the first row of the rain image.
                    particles[i][3] = (short) GameUtil.randomInt(3);
                } else {
                    if (particles[i][2] == -32768) {
                        continue;
                    }
                    // still falling
                    if (particles[i][2] > rainSpeed) {
                        // A drop falls a full 25-pixel step, moving 25 >> 1 = 12 left, while more
                        // than one step remains.
                        particles[i][0] -= rainSpeed >> 1;
                        particles[i][2] -= rainSpeed;
                        continue;
                    }
                    // Plain rain is freed on its last partial step instead of landing.
                    if (WeatherEffect.mode == 1) {
                        // hide rain drop
                        particles[i][2] = -32768;
                        continue;
                    }
                    if (WeatherEffect.mode == 2) {
                        // The last partial step drifts half the remainder, lands exactly at height
                        // [1], and switches to splash frame 3.
                        if (particles[i][2] > 0) {
                            // move rain drop
                            particles[i][0] -= particles[i][2] >> 1;
                            // beat ground
                            particles[i][2] = 0;
                            particles[i][3] = 3;
                        } else if (particles[i][2] == 0) {
                            // burst
                            particles[i][3]++;
                            // Splash frames 3, 4 and 5 (second sprite row) show on three renders.
                            // The slot is freed on reaching 6, before it is drawn.
                            if (particles[i][3] >= 6) {
                                // hide rain drop splash
                                particles[i][2] = -32768;
                            }
                        }
                    }
                }
            }
        } else if (WeatherEffect.mode == 3) {
            // 云
            for (i = 0; i < particles.length; i++) {
                // These markers are set below once a cloud is 50 pixels past an edge; the next
                // render restarts it.
                if (particles[i][0] == -32768 || particles[i][0] == 32767) {
                    // 重置云的属性
                    resetParticle(i);
                } else {
                    // Direction 0 moves left, anything else moves right.
                    if (particles[i][3] == 0) {
                        // 云左移
                        particles[i][0] -= particles[i][4];
                        if (particles[i][0] < -50) {
                            particles[i][0] = -32768;
                        }
                    } else {
                        // 云右移
                        particles[i][0] += particles[i][4];
                        if (particles[i][0] > areaWidth + 50) {
                            particles[i][0] = 32767;
                        }
                    }
                }
            }
        } else if (WeatherEffect.mode == 4) {
            // At most one new flake starts per render.
            drops = 1;
            for (i = 0; i < particles.length; i++) {
                if (particles[i][1] == -32768 && drops > 0) {
                    drops--;
                    particles[i][0] = (short) GameUtil.randomInt(areaWidth);
                    // Drawn y is areaHeight - [1], so a new flake starts at or above the top edge.
                    particles[i][1] = (short) (GameUtil.randomInt(20) + areaHeight);
                    // r below 5 gives type 0 only when none is live, so at most one exists.
                    // Otherwise r below 52 gives type 1, and the rest type 2.
                    byte r = (byte) GameUtil.randomInt(100);
                    // decide sleet type
                    if (snowRare < 1 && r < 5) {
                        particles[i][2] = 0;
                        snowRare++;
                    } else if (r < 52) {
                        particles[i][2] = 1;
                    } else {
                        particles[i][2] = 2;
                    }
                    particles[i][3] = (short) GameUtil.randomInt(sleetSpeedX.length);
                } else if (particles[i][1] != -32768) {
                    // Random horizontal jitter, kept in x from then on.
                    particles[i][0] += (short) (GameUtil.randomInt(5) - 2);
                    particles[i][1] -= snowySpeedY[particles[i][2]];
                    // Freed once more than one fall step below the bottom. Freeing a type-0 flake
                    // lets another spawn.
                    if (particles[i][1] < -snowySpeedY[particles[i][2]]) {
                        particles[i][1] = -32768;

                        if (particles[i][2] == 0) {
                            snowRare--;
                        }
                    }
                    // Phase wraps to 0 after 15.
                    particles[i][3]++;
                    if (particles[i][3] >= sleetSpeedX.length) {
                        particles[i][3] = 0;
                    }
                }

            }
        }

        // frame counts renders. Clouds use frame % 4 / 2 to bob by one pixel in the pattern 0, 0,
        // 1, 1.
        frame++;
        if (WeatherEffect.mode != 0) {
            // The caller's clip is saved here and restored after drawing, so the area clip does
            // not leak out.
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            g.setClip(areaX, areaY, areaWidth, areaHeight);
            if (WeatherEffect.mode == 1 || WeatherEffect.mode == 2) {

                if (rainImage == null) {
                    rainImage = GameCanvas.loadImage("/rain.png");
                }

                for (i = 0; i < particles.length; i++) {
                    if (particles[i][2] != -32768) {
                        // Frame f selects the cell at ((f % 3) * 16, (f / 3) * 16). y is measured
                        // up from the bottom by landing height plus the remaining fall.
                        drawClipped(
                                g,
                                rainImage,
                                (particles[i][3] % 3) << 4,
                                (particles[i][3] / 3) << 4,
                                16,
                                16,

                                areaX + particles[i][0], 					//绘制X
                                areaY + areaHeight - particles[i][1]		//绘制Y
                                    - particles[i][2]				//点偏移
                        );
                    }
                }

            } else if (WeatherEffect.mode == 3) {
                if (cloudImage == null) {
                    cloudImage = GameCanvas.loadImage("/cloud.png");
                }
                for (i = 0; i < particles.length; i++) {
                    // Each cloud sprite is 50 by 26 pixels, with the row taken from [2].
                    drawClipped(
                            g,
                            cloudImage,
                            0,
                            particles[i][2] * 26,
                            50,
                            26,

                            areaX + particles[i][0],
                            areaY + particles[i][1] + frame % 4 / 2);

                }
            } else if (WeatherEffect.mode == 4) {
                if (snowImage == null) {
                    snowImage = GameCanvas.loadImage("/snow.png");
                }

                for (i = 0; i < particles.length; i++) {
                    if (particles[i][1] == -32768) {
                        continue;
                    }
                    // The sway offset is the table value times the type amplitude, shifted right
                    // by 4. For example, at phase 4 type 2 gives 16 * 40 >> 4 = 40 pixels, and
                    // type 0 gives 16 * 12 >> 4 = 12.
                    drawClipped(
                        g,
                        snowImage,
                        particles[i][2] << 4,
                        0,
                        16,
                        16,

                        areaX + particles[i][0] + (sleetSpeedX[particles[i][3]] * snowxSpeedX[particles[i][2]] >> 4),
                        areaY + areaHeight - particles[i][1]
                    );
                }
            }

            g.setClip(cx, cy, cw, ch);
        }
    }

    /**
     * Draws one w by h cell of a sprite sheet centred on (x, y). It intersects the clip with the
     * target box, draws the whole image shifted so the cell lands in the box, then restores the
     * clip. For example, cell (16, 16) at (100, 50) uses the box at (92, 42) and draws the image
     * at (76, 26).
     */
    private static void drawClipped(Graphics g, Image image, int imageX, int imageY, int w, int h, int x, int y) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x - (w >> 1), y - (h >> 1), w, h);
        g.drawImage(image, x - (w >> 1) - imageX, y - (h >> 1) - imageY, 0);

        g.setClip(cx, cy, cw, ch);
    }
}
