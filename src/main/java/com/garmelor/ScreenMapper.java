/*
 * Identity mapping for an unrotated display: keys, game actions and pointer coordinates pass
 * through unchanged, and drawing goes straight to the canvas Graphics.
 */
package com.garmelor;

import javax.microedition.lcdui.Graphics;

public class ScreenMapper {

    public int translateKey(int i) {
        return i;
    }

    public int translateAction(int i) {
        return i;
    }

    public Graphics beginFrame(Graphics canvas) {
        return canvas;
    }

    public void endFrame(Graphics canvas) {
    }

    public int translatePointerX(int i, int j) {
        return i;
    }

    public int translatePointerY(int i, int j) {
        return j;
    }
}
