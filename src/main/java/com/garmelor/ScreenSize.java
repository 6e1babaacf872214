package com.garmelor;

/**
 * Screen profile and layout values. Main's static block fills them for the "w958c" profile before
 * any screen is built; the lobby reads its layout from here.
 */
public final class ScreenSize {
	/** Profile key; "n7610" and "k700c" would select the small panel table. */
	public static String key;
	public static int width;
	public static int height;
	/** Left and top of the 240x320 play area on the screen; 0 when it fills the screen. */
	public static int offsetX;
	public static int offsetY;
	public static boolean touchEnabled;
	/** True on screens of 240x320 and up: the loading screen's large layout. */
	public static boolean large;
	/** Rows of the short panel (notice list) and of the tall panel (help list) at the small font. */
	public static int scaleX;
	public static int scaleY;
	/** Rows per page of the recharge lists, which sit in the tall panel. */
	public static int visibleCount;
	public static int pageLines;

	public static int titleY;
	public static int menuX;
	public static int menuY;
	public static int titleHeight;
	public static int titleOffset;
	public static int titleShift;
	public static int chatY;
	public static int chatOffset;
	public static int iconY;
	public static int iconSize;
	public static int dialogX;
	public static int dialogY;
	public static int dialogWidth;
	public static int bottomY;
	public static int bottomShift;
	public static int listY;
	public static int listHeight;
	public static int buttonY;
	public static int footerY;
	public static int sideWidth;
	public static int tabY;
	public static int tabWidth;
	public static int tabHeight;
	public static int tabSpacing;
	public static int scrollX;
	public static int scrollWidth;
	public static int scrollHeight;
	public static int scrollY;
	public static int scrollSpacing;
	public static int scrollBottom;
	public static int helpHeight;
	public static int mapY;
	public static int helpY;
	public static int helpWidth;
	public static int labelWidth;
	public static int labelOffset;
	public static int labelSpacing;

	/** The in-game screen class that GameCanvas.loadNextScreen builds. */
	public static Class screenClass;

	public static Class load(String name) {
		return findClass(name);
	}

	/** Returns the named class, or null when it isn't there. */
	public static Class findClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
