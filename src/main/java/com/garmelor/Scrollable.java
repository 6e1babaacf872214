/*
 * Contract for scrollable UI widgets: painting and per-frame update, selection, scroll offset,
 * item bounds and values, row and column counts, position and movement, and named values. The last
 * six methods duplicate earlier ones under second names, so an implementer must keep each pair
 * consistent. Callers reach the widget only through these methods, with setListener taking an
 * Attributes object.
 */
package com.garmelor;

import javax.microedition.lcdui.Graphics;

public abstract interface Scrollable
{
    public abstract void paint(Graphics g);

    public abstract void update();

    public abstract int getCount();

    public abstract int getScrollOffset();

    public abstract int[] getItemBounds(int index);

    public abstract void setPosition(int x, int y);

    public abstract void setMode(int mode);

    public abstract void setSelected(int index);

    public abstract int getSelected();

    public abstract void setSpeed(int speed);

    public abstract void setLevel(int level);

    public abstract boolean isActive();

    public abstract void setText(String text, int index);

    public abstract int findIndex(String text);

    public abstract void setListener(Attributes listener);

    public abstract boolean isDone();

    public abstract void drawAt(Graphics g, int x, int y);

    public abstract void moveBy(int dx, int dy);

    public abstract int getValueAt(int index);

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract void reset();

    public abstract void setOffset(int offset);

    public abstract int getOffset();

    public abstract void clear();

    public abstract int getTotal();

    public abstract void removeAt(int index);

    public abstract int getX();

    public abstract int getY();

    /** Same as findIndex: the named value. */
    public abstract int get(String key);

    /** Same as setText: sets the named value. */
    public abstract void set(String key, int value);

    /** Same as setMode. */
    public abstract void setAction(int action);

    /** Same as setSelected: the facing direction. */
    public abstract void setDirection(int direction);

    /** Same as getSelected. */
    public abstract int getDirection();

    /** Same as moveBy. */
    public abstract void move(int dx, int dy);
}
