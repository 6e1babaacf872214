/*
 * Keeps a growable table of images addressed by integer ids, where an id is the slot index handed
 * out when an image is loaded from a resource, optionally recoloured from a palette file, or built
 * as a solid colour bar. Each load looks its key up first, so a repeated key yields the same id,
 * and the parallel keys array records every slot's key with any palette prefix. Most drawing
 * methods turn an id into a clipped or transformed region draw through the static
 * drawAnchoredRegion, which resolves MIDP anchor flags into a top-left corner. Digit strips,
 * three-part horizontal bars, nine-patch panels and tiled fills are built on that by cutting the
 * image into equal cells. Ids keep their images until clear, which empties the table and restarts
 * numbering at 0.
 */
package com.garmelor;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCache {
    /**
     * Indexed by image id; slots from count upward are unused, and a slot whose load failed holds
     * null, which drawRegion, drawTiledHorizontal and drawNinePatch skip.
     */
    public Image[] images;
    private Image[] extraImages;
    /**
     * Parallel to images: the lookup key of each used slot, with the palette index prepended for
     * paletted loads.
     */
    private String[] keys;
    /**
     * Number of used slots and the next id to hand out; it is public, so any outside write must
     * keep it in step with keys and images.
     */
    public int count;

    /**
     * capacity must be at least 1: ensureCapacity grows by doubling, and doubling a zero-length
     * array leaves it empty, so the first add would then fail.
     */
    public ImageCache(int capacity) {
        this.images = new Image[capacity];
        this.extraImages = new Image[capacity];
        this.keys = new String[capacity];
    }

    /**
     * Returns the stored id if key is already present, without repainting it; otherwise builds a
     * 240 by 20 image filled with the one ARGB colour, with its alpha honoured because
     * processAlpha is true. Being synchronized with addOrLoadImage keeps two threads from taking
     * the same count slot.
     */
    public final synchronized int addColorBar(String key, int widthHint, int heightHint, int color) {
        int i;
        if ((i = this.indexOfKey(key)) >= 0) {
            return i;
        } else {
            int width = 240;
            int height = 20;
            int[] data = new int[width * height];
            int off = 0;

            // The loops only need to fill all 4800 entries; which bound counts rows does not
            // matter, since only the product is used.
            for(int row = 0; row < width; ++row) {
                for(int col = 0; col < height; ++col) {
                    data[off++] = color;
                }
            }

            // Grow first so that images[count] and keys[count] are in range.
            this.ensureCapacity();
            this.images[this.count] = Image.createRGBImage(data, width, height, true);
            this.keys[this.count] = key;
            // count is read before the increment, so the first bar in an empty cache gets id 0.
            i = this.count++;
            return i;
        }
    }

    /**
     * Doubles all three arrays together when full and copies only the used prefix, so every id
     * keeps pointing at the same image. Example: capacity 8 with count 8 becomes 16.
     */
    private void ensureCapacity() {
        if (this.count >= this.images.length) {
            Image[] imagesArray = new Image[this.images.length << 1];
            Image[] extraImagesArray = new Image[this.extraImages.length << 1];
            String[] keysArray = new String[this.keys.length << 1];
            System.arraycopy(this.images, 0, imagesArray, 0, this.count);
            System.arraycopy(this.extraImages, 0, extraImagesArray, 0, this.count);
            System.arraycopy(this.keys, 0, keysArray, 0, this.count);
            this.images = imagesArray;
            this.extraImages = extraImagesArray;
            this.keys = keysArray;
        }
    }

    // Keys may carry a one-digit palette prefix, so for such keys the suffix is matched too.
    private int indexOfKey(String key) {
        // The first match wins, and the suffix test means a lookup for "a.png" also finds an entry
        // stored as "3a.png", but not an unpaletted "ba.png". Every stored key must be non-null and
        // non-empty, or charAt(0) or substring(1) throws.
        for(int i = 0; i < this.count; ++i) {
            if (this.keys[i].equals(key)) {
                return i;
            }

            if (Character.isDigit(this.keys[i].charAt(0)) && this.keys[i].substring(1).equals(key)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Loads the image only when the key is missing; an entry already cached is returned untouched.
     */
    public final int addImage(String key, int paletteIndex) {
        return this.addOrLoadImage(key, paletteIndex, false);
    }

    /**
     * Looks the key up with the palette prefix (palette 3 and "a.png" give "3a.png"), or bare when
     * paletteIndex is negative. A hit returns its id, and with reload the image is loaded again
     * into that same slot, so ids held elsewhere stay valid. A miss appends a new slot; a failed
     * load still stores the slot, with a null image, and uses up the id.
     */
    public final synchronized int addOrLoadImage(String key, int paletteIndex, boolean reload) {
        int i;
        if (paletteIndex >= 0) {
            // A paletteIndex of 10 or more makes a two-digit prefix, which the one-character
            // suffix test in indexOfKey does not strip.
            i = this.indexOfKey(new StringBuffer().append(paletteIndex).append(key).toString());
        } else {
            i = this.indexOfKey(key);
        }

        if (i >= 0) {
            if (reload) {
                this.images[i] = this.loadImageWithPalette(key, paletteIndex);
                // The key is rewritten too, which only changes it when the hit came through the
                // suffix match in indexOfKey.
                this.keys[i] = paletteIndex >= 0 ? new StringBuffer().append(paletteIndex).append(key).toString() : key;
            }

            return i;
        } else {
            this.ensureCapacity();

            this.images[this.count] = this.loadImageWithPalette(key, paletteIndex);
            if (paletteIndex >= 0) {
                this.keys[this.count] = new StringBuffer().append(paletteIndex).append(key).toString();
            } else {
                this.keys[this.count] = key;
            }

            // Post-increment returns the new slot's index as its id.
            return this.count++;
        }
    }

    /**
     * Draws the width by height source rectangle at srcX,srcY with its top-left at x,y, clipped
     * and untransformed; drawRegion drops the call when width or height is not positive or the
     * slot is empty.
     */
    public final void drawImage(Graphics g, int x, int y, int imageId, int srcX, int srcY, int width, int height) {
        drawRegion(g, imageId, srcX, srcY, width, height, 0, x, y, 0);
    }

    /**
     * The eight-argument form takes drawImage's arguments, in drawImage's order.
     */
    public final void drawRegion(Graphics g, int x, int y, int imageId, int srcX, int srcY, int width, int height) {
        drawImage(g, x, y, imageId, srcX, srcY, width, height);
    }

    /** The six-argument form draws a panel image, as drawNinePatch. */
    public final void drawDigits(Graphics g, int imageId, int x, int y, int totalW, int totalH) {
        drawNinePatch(g, imageId, x, y, totalW, totalH);
    }

    /** Draws a panel image, as drawNinePatch. */
    public final void drawFrame(Graphics g, int imageId, int x, int y, int totalW, int totalH) {
        drawNinePatch(g, imageId, x, y, totalW, totalH);
    }

    /** The five-argument form draws a bar, as drawTiledHorizontal. */
    public final void drawImage(Graphics g, int imageId, int x, int y, int targetWidth) {
        drawTiledHorizontal(g, imageId, x, y, targetWidth);
    }

    /** With an image id instead of an Image, the same as drawRegion. */
    public final void drawAnchoredRegion(Graphics g, int imageId, int srcX, int srcY, int w, int h, int flipMode, int x, int y, int anchor) {
        drawRegion(g, imageId, srcX, srcY, w, h, flipMode, x, y, anchor);
    }

    /** Same as addOrLoadImage. */
    public final int addImage(String key, int paletteIndex, boolean reload) {
        return addOrLoadImage(key, paletteIndex, reload);
    }

    /**
     * Passes transform 2, the MIDP mirror, so unlike the plain drawImage the region is drawn
     * mirrored.
     */
    public final void drawImageIfLoaded(Graphics g, int x, int y, int imageId, int srcX, int srcY, int width, int height) {
        if (imageId <= this.count && this.images[imageId] != null) {
            drawRegion(g, imageId, srcX, srcY, width, height, 2, x, y, 0);
        }
    }

    /**
     * Draws the whole image, not a region, through Graphics.drawImage with the given anchor; the
     * slot must be loaded, since its Image goes straight to that call.
     */
    public final void drawImageAt(Graphics g, int imageId, int x, int y, int transform, int anchor) {
        g.drawImage(this.images[imageId], x, y, anchor);
    }

    /**
     * n & -n keeps only the lowest set bit, so it equals n only for a single-bit value: 4 passes,
     * 12 gives 4 and fails, 0 fails the first test.
     */
    private static boolean isPowerOfTwo(int n) {
        return n > 0 && (n & -n) == n;
    }

    /**
     * Draws the w by h source rectangle at srcX,srcY so that the anchor point lands at x,y. Flip
     * mode 0 clips to the destination rectangle and draws the whole image shifted back by
     * srcX,srcY, then restores the old clip; any other value goes as the transform to
     * Graphics.drawRegion at the resolved top-left. Two flags on one axis throw
     * IllegalArgumentException.
     */
    public static void drawAnchoredRegion(Graphics g, Image img, int srcX, int srcY, int w, int h, int flipMode, int x, int y, int anchorFlags) {
        int code = anchorFlags;
        int v;
        // Normalize the anchor: at most one horizontal and one vertical flag, defaulting to left/top.
        if (anchorFlags == 0) {
            // 20 is LEFT|TOP in Graphics.
            v = 20;
        } else {
            // 13 masks HCENTER, LEFT and RIGHT (1, 4, 8) and 50 masks VCENTER, TOP and BOTTOM (2,
            // 16, 32); BASELINE (64) falls outside both masks and ends up treated as top.
            int horizFlags = anchorFlags & 13;
            int vertFlags = anchorFlags & 50;
            // A mask holding two bits, such as LEFT|RIGHT giving 12, is not a power of two and is
            // rejected.
            if (horizFlags != 0 && !isPowerOfTwo(horizFlags) || vertFlags != 0 && !isPowerOfTwo(vertFlags)) {
                throw new IllegalArgumentException();
            }

            // A missing axis gets its default: no horizontal flag adds LEFT, otherwise no vertical
            // flag adds TOP. When neither is given only LEFT is added, and the zero vertical part
            // below then means top anyway.
            if (horizFlags == 0) {
                code = anchorFlags | 4;
            } else if (vertFlags == 0) {
                code = anchorFlags | 16;
            } else {
                code = anchorFlags;
            }

            v = code;
        }

        int anchor = v;
        int cx = anchor & 13;
        int cy = anchor & 50;
        // Shifts x,y from the anchor point to the top-left corner. Example: RIGHT|BOTTOM (40) with
        // w 30 and h 20 at 100,50 draws from 70,30.
        if (cx == 1) {
            x -= w / 2;
        } else if (cx == 8) {
            x -= w;
        }

        if (cy == 2) {
            y -= h / 2;
        } else if (cy == 32) {
            y -= h;
        }

        int oldClipX;
        int oldClipY;
        int oldClipW;
        int oldClipH;
        // clipRect intersects with the current clip rather than replacing it, so the region stays
        // inside the caller's clip, and the saved clip is put back after the draw.
        if (flipMode == 0) {
            oldClipX = g.getClipX();
            oldClipY = g.getClipY();
            oldClipW = g.getClipWidth();
            oldClipH = g.getClipHeight();
            g.clipRect(x, y, w, h);
            // Offsetting by srcX,srcY puts source pixel srcX,srcY at x,y while the clip hides the
            // rest. Example: srcX 31 at x 100 draws the image from 69.
            g.drawImage(img, x - srcX, y - srcY, 0);
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        } else {
            g.drawRegion(img, srcX, srcY, w, h, flipMode, x, y, 0);
        }

    }

    /**
     * Nothing is drawn for a non-positive width or height or for an empty slot.
     */
    public final void drawRegion(Graphics g, int imageId, int srcX, int srcY, int w, int h, int flipMode, int x, int y, int anchor) {
        if (w > 0 && h > 0) {
            if (imageId <= this.count && this.images[imageId] != null) {
                drawAnchoredRegion(g, this.images[imageId], srcX, srcY, w, h, flipMode, x, y, anchor);
            }
        }
    }

    /**
     * Draws a non-negative value from a strip of 31 by 32 digit cells ordered 1 to 9 then 0, so
     * digit d sits at (d - 1) * 31 and 0 at 279 (9 * 31). Digits go right to left, the last one at
     * x and each earlier one 31 further left. Example: 205 draws 5 from 124 at x, 0 from 279 at x
     * - 31 and 2 from 31 at x - 62. A negative value draws nothing.
     */
    public final void drawNumber(Graphics g, int imageId, int value, int x, int y, int digitW, int digitH) {
        if (value == 0) {
            drawImage(g, x, y, imageId, 279, 0, 31, 32);
        } else {
            int offset;
            for(offset = 0; value > 0; value /= 10) {
                if (value % 10 == 0) {
                    drawImage(g, x - offset, y, imageId, 279, 0, 31, 32);
                } else {
                    drawImage(g, x - offset, y, imageId, (value % 10 - 1) * 31, 0, 31, 32);
                }

                offset += 31;
            }

        }
    }

    /**
     * Same cell order as drawNumber but with cells of digitW by digitH: (value + 9) % 10 sends
     * last digit d to cell d - 1 and 0 to cell 9. x is the right edge, so the last digit lands at
     * x - digitW, and the do-while draws 0 as one zero. Example: 42 with digitW 10 draws 2 from
     * cell 1 at x - 10 and 4 from cell 3 at x - 20.
     */
    public final void drawDigits(Graphics g, int imageId, int value, int x, int y, int digitW, int digitH) {
        do {
            int digit = (value + 9) % 10;
            drawImage(g, x - digitW, y, imageId, digit * digitW, 0, digitW, digitH);
            value /= 10;
            x -= digitW;
        } while(value > 0);

    }

    /**
     * Counts the digits (at least one, so 0 counts as 1) and passes x plus that many cells as the
     * right edge, so the first digit starts at x. Example: 42 with digitW 10 fills x to x + 20.
     */
    public final void drawDigitsRightAligned(Graphics g, int imageId, int value, int x, int y, int digitW, int digitH) {
        int count = 0;
        int temp = value;

        do {
            ++count;
            temp /= 10;
        } while(temp > 0);

        drawDigits(g, imageId, value, x + count * digitW, y, digitW, digitH);
    }

    public final void drawTiledHorizontal(Graphics g, int imageId, int x, int y, int targetWidth) {
        // The image is three equal columns: left cap, repeated middle, right cap. An image
        // narrower than 3 px makes this 0, and nothing is drawn.
        int srcTileW = this.getWidth2(imageId) / 3;
        // Example: a 30 px image gives 10 px columns; targetWidth 45 gives fullTiles 4, middle
        // tiles at x + 10 and x + 20, a 5 px tile at x + 30 and the right cap at x + 35. An exact
        // multiple makes that last middle tile 0 wide, which drawRegion skips, and below twice the
        // column width the two caps overlap.
        if (srcTileW < 1) {
            return;
        }
        int tileH = this.getHeight2(imageId);
        int fullTiles = targetWidth / srcTileW;
        drawImage(g, x, y, imageId, 0, 0, srcTileW, tileH);

        for(int i = 1; i < fullTiles; ++i) {
            int tileW = i < fullTiles - 1 ? srcTileW : targetWidth - fullTiles * srcTileW;
            drawImage(g, x + i * srcTileW, y, imageId, srcTileW, 0, tileW, tileH);
        }

        drawImage(g, x + targetWidth - srcTileW, y, imageId, srcTileW << 1, 0, srcTileW, tileH);
    }

    /**
     * Draws a totalW by totalH panel from an image cut into a 3 by 3 grid of cellW by cellH cells:
     * corners once, edge cells repeated along the sides and the centre cell filling the inside.
     * Right and bottom pieces are anchored at x + totalW and y + totalH with anchors 24, 36 and 40
     * (RIGHT|TOP, LEFT|BOTTOM, RIGHT|BOTTOM), so the far edges stay exact. An image under 3 px on
     * either side draws nothing.
     */
    public final void drawNinePatch(Graphics g, int imageId, int x, int y, int totalW, int totalH) {
        int cellW = this.getWidth2(imageId) / 3;
        int cellH = this.getHeight2(imageId) / 3;
        if (cellW >= 1 && cellH >= 1) {
            int middleCols = GameUtil.ceilDiv(totalW, cellW) - 2;
            int middleRows = GameUtil.ceilDiv(totalH, cellH) - 2;
            // The clip is set to the whole screen and left there, so any clip the caller had is
            // discarded.
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            drawAnchoredRegion(g, this.images[imageId], 0, 0, cellW, cellH, 0, x, y, 0);

            int col;
            int colW;
            for(col = 0; col < middleCols; ++col) {
                // The last middle column is cut to what is left before the right corner. Example:
                // cellW 10 and totalW 45 give columns 0, 1 and 2 widths 10, 10 and 5, ending at x
                // + 35 where the right corner begins.
                colW = Math.min(cellW, totalW - (cellW << 1) - cellW * col);
                drawAnchoredRegion(g, this.images[imageId], cellW, 0, colW, cellH, 0, x + cellW + col * cellW, y, 0);
            }

            drawAnchoredRegion(g, this.images[imageId], cellW << 1, 0, cellW, cellH, 0, x + totalW, y, 24);

            int row;
            int rowH;
            for(row = 0; row < middleRows; ++row) {
                rowH = Math.min(cellH, totalH - (cellH << 1) - row * cellH);
                drawAnchoredRegion(g, this.images[imageId], 0, cellH, cellW, rowH, 0, x, y + cellH + row * cellH, 0);
            }

            for(col = 0; col < middleCols; ++col) {
                colW = Math.min(cellW, totalW - (cellW << 1) - cellW * col);
                row = 0;

                while(row < middleRows) {
                    rowH = Math.min(cellH, totalH - (cellH << 1) - cellH * row);
                    drawAnchoredRegion(g, this.images[imageId], cellW, cellH, colW, rowH, 0, x + cellW + cellW * col, y + cellH + cellH * row, 0);
                    ++row;
                }
            }

            // Here col counts rows and colW holds a row height; the right edge cells are anchored
            // RIGHT|TOP at x + totalW.
            for(col = 0; col < middleRows; ++col) {
                colW = Math.min(cellH, totalH - (cellH << 1) - col * cellH);
                drawAnchoredRegion(g, this.images[imageId], cellW << 1, cellH, cellW, colW, 0, x + totalW, y + cellH + col * cellH, 24);
            }

            drawAnchoredRegion(g, this.images[imageId], 0, cellH << 1, cellW, cellH, 0, x, y + totalH, 36);

            for(col = 0; col < middleCols; ++col) {
                colW = Math.min(cellW, totalW - (cellW << 1) - cellW * col);
                drawAnchoredRegion(g, this.images[imageId], cellW, cellH << 1, colW, cellH, 0, x + cellW + col * cellW, y + totalH, 36);
            }

            drawAnchoredRegion(g, this.images[imageId], cellW << 1, cellH << 1, cellW, cellH, 0, x + totalW, y + totalH, 40);
        }
    }

    /**
     * Nulls every used slot so the images can be collected; the arrays keep their grown length,
     * and since ids restart at 0, ids taken before clear no longer name the same image.
     */
    public void clear() {
        for(int i = 0; i < this.count; ++i) {
            this.keys[i] = null;
            this.images[i] = null;
            this.extraImages[i] = null;
        }

        this.count = 0;
    }

    /**
     * Width of the image in a slot, or 0 for an empty slot; imageId must be below images.length.
     */
    public int getWidth2(int imageId) {
        return this.images[imageId] != null ? this.images[imageId].getWidth() : 0;
    }

    /**
     * Height, with the same 0 for an empty slot.
     */
    public int getHeight2(int imageId) {
        return this.images[imageId] != null ? this.images[imageId].getHeight() : 0;
    }

    /**
     * Every resource read in this cache goes through here, serialized on the cache.
     */
    private synchronized InputStream openStream(String path) {
        return ScrollTextBox.openResource(path);
    }

    /**
     * Reads the whole resource, sized by is.available(), patches its palette chunk when
     * paletteIndex is not negative, and decodes the bytes with Image.createImage. Any exception, a
     * missing resource included, is swallowed and gives null. The palette name replaces the last
     * four characters of path, so "ui/a.png" with palette 3 reads "ui/a_3.pal".
     */
    private Image loadImageWithPalette(String path, int paletteIndex) {
        Image img = null;
        InputStream is = null;

        try {
            is = this.openStream(path);
            byte[] data = GameUtil.readBytes(is, is.available());
            if (paletteIndex >= 0) {
                this.applyPalette(data, data.length, new StringBuffer().append(path.substring(0, path.length() - 4)).append("_").append(paletteIndex).append(".pal").toString());
            }

            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the stream on failure too; an error while closing is
            // ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        return img;
    }

    // Overwrites the PNG "PLTE" chunk data and its CRC with the bytes of the given palette file.
    private void applyPalette(byte[] data, int dataLength, String path) {
        // index stays 0 when no tag is found, and 0 can never be a real tag position because a PNG
        // opens with its signature, so 0 means no palette chunk.
        int index = 0;

        for(int i = 0; i < dataLength; ++i) {
            if (data[i] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69) {
                index = i;
                break;
            }
        }

        if (index != 0) {
            // The four bytes before the tag are the big-endian chunk data length, and the added 4
            // covers the CRC after the data, so the .pal file must hold the palette data followed
            // by its CRC. Example: a 16-colour palette has length 48, and 52 bytes are copied from
            // the start of the file.
            int length = ((data[index - 4] & 255) << 24 | (data[index - 3] & 255) << 16 | (data[index - 2] & 255) << 8 | data[index - 1] & 255) + 4;

            InputStream is = null;

            try {
                is = this.openStream(path);
                byte[] palette = GameUtil.readBytes(is, is.available());

                // index + 4 skips the tag itself. A short palette file throws inside the loop; the
                // exception is swallowed and the bytes already copied stay in place.
                for(int i = 0; i < length; ++i) {
                    data[index + 4 + i] = palette[i];
                }
            } catch (Exception e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    /**
     * Repeats the whole image from x,y across width by height, with setClip replacing the caller's
     * clip for the duration and restoring it afterwards. Tile counts round up: width 100 with a 32
     * px tile gives 4 columns, the last one cut by the clip. An empty slot gives a tile size of 0,
     * and the division then throws ArithmeticException.
     */
    public final void fillTiled(Graphics g, int imageId, int x, int y, int width, int height) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.setClip(x, y, width, height);
        int tileW = this.getWidth2(imageId);
        int tileH = this.getHeight2(imageId);

        for(int col = 0; col < (width + tileW - 1) / tileW; ++col) {
            for(int row = 0; row < (height + tileH - 1) / tileH; ++row) {
                this.drawImageAt(g, imageId, x + col * tileW, y + row * tileH, 0, 20);
            }
        }

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /** drawImage's arguments, drawn mirrored. */
    public final void drawRegionFlipped(Graphics g, int x, int y, int imageId, int srcX, int srcY, int width, int height) {
        drawRegion(g, imageId, srcX, srcY, width, height, 2, x, y, 20);
    }
}
