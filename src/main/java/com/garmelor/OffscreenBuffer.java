/*
 * Draws each frame into an off-screen image the size of the logical screen, then copies it to the
 * real screen turned a quarter turn. Keys, game actions and pointer coordinates are remapped so
 * that input follows the turned picture.
 */
package com.garmelor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class OffscreenBuffer extends ScreenMapper {
    private Image buffer = Image.createImage(ScreenSize.width, ScreenSize.height);

    public final Graphics beginFrame(Graphics graphics) {
        // The passed graphics is ignored; callers draw into the buffer and then call endFrame.
        return this.buffer.getGraphics();
    }

    public final int translateKey(int code) {
        // Digit keys step one place: 6 becomes 2, 2 becomes 4, 8 becomes 6, 4 becomes 8.
        switch (code) {
            case 54:
                return 50;
            case 50:
                return 52;
            case 56:
                return 54;
            case 52:
                return 56;
            default:
                return code;
        }
    }

    public final int translatePointerX(int x, int y) {
        return y;
    }

    public final int translatePointerY(int x, int y) {
        return ScreenSize.height - x;
    }

    public final void endFrame(Graphics graphics) {
        // Transform 5 is Sprite.TRANS_ROT90, a 90-degree clockwise turn.
        graphics.drawRegion(this.buffer, 0, 0, this.buffer.getWidth(), this.buffer.getHeight(), 5, 0, 0, 0);
    }

    public final int translateAction(int action) {
        switch (action) {
            case 1:
                return 2;
            case 2:
                return 6;
            case 6:
                return 5;
            case 5:
                return 1;
            default:
                return action;
        }
    }
}
