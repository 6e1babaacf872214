package com.garmelor;

/**
 * The city panel of the world map. It is static, so every screen that draws it shares one centre.
 */
public final class MapCanvas {
    public static MapCanvas city_panel = new MapCanvas();

    public int centerX;
    public int centerY;

    public final void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }
}
