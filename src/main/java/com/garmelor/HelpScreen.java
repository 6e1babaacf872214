/*
 * Shows a paged help screen. load builds one shared TextPager from GameTexts.guideTexts the first
 * time it runs, and stores the page value for each section code in pageTitles. It then loads the
 * UI images and sets loaded. After that, update moves pageIndex on held keys or clears loaded to
 * close the screen, and paint draws the tiled background, the frame, the title, the key hints, the
 * current page and a page counter. All state is static, so load must run before update or paint
 * touch helpBook or the image handles.
 */
package com.garmelor;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen {
	public static boolean loaded = false;

	private static int arrowImage = -1;

	private static int backgroundImage = -1;

	private static int titleImage = -1;

	private static int operateImage = -1;

	private static int menuImage = -1;

	private static TextPager helpBook = null;

	private static int pageIndex;

	private static Hashtable pageTitles = new Hashtable();

	/**
	 * Only one key is acted on per call, and the closing key is checked first. Keys are cleared on
	 * every call, whichever branch ran.
	 */
	public static void update() {
		if (GameCanvas.instance.isKeyHeld(262144)) {
			loaded = false;
			GameCanvas.instance.clearKeys();
		} else if (GameCanvas.instance.isKeyHeld(8192) && pageIndex < helpBook.getPageCount() - 1) {
			++pageIndex;
		} else if (GameCanvas.instance.isKeyHeld(4096) && pageIndex > 0) {
			--pageIndex;
		}

		GameCanvas.instance.clearKeys();
	}

	public static void paint(final Graphics g) {
		int i;
		int j;
		g.setClip(0, 0, 240, 320);
		// 14 columns by 18 rows of 18-pixel tiles cover 252 by 324 pixels, which fills the 240 by
		// 320 clip.
		for (i = 0; i < 14; ++i) {
			for (j = 0; j < 18; ++j) {
				StrategyScreen.instance.imageCache.drawImage(g, i * 18, j * 18,
						backgroundImage, 0, 0, 18, 18);
			}
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.drawRect(0, 0, 239, 319);
		g.drawRect(2, 2, 235, 315);
		g.setColor(94, 115, 95);
		g.drawRect(1, 1, 237, 317);
		StrategyScreen.instance.imageCache.drawTiledHorizontal(g, titleImage, 5,
				5, 230);

		g.setClip(0, 0, 240, 320);
		g.setColor(16777215);
		g.setFont(Font.getFont(0, 0, 0));
		StrategyScreen.drawCentered(g, "游戏帮助", 120, 22);

		StrategyScreen.instance.imageCache.drawImage(g, 74, 300,
				arrowImage, 0, 0, 16, 16);
		StrategyScreen.instance.imageCache.drawImage(g, 150, 300,
				arrowImage, 0, 16, 16, 16);
		StrategyScreen.instance.imageCache.drawImage(g, 185, 295,
				operateImage, 185, 24, 55, 25);
		StrategyScreen.instance.imageCache.drawImage(g, 197, 301,
				menuImage, 0, 13, 25, 13);
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		helpBook.drawPage(g, 16, 44, 16777215,
						pageIndex);

		g.setColor(16777215);
		// The counter is one-based and zero-padded below 10: pageIndex 4 shows "05/" plus the page
		// count, and pageIndex 9 shows "10/".
		StrategyScreen.drawCentered(
				g,
				(pageIndex < 9 ? new StringBuffer().append("0")
						.append(pageIndex + 1).toString() : new StringBuffer()
						.append(pageIndex + 1).append("").toString())
						+ "/" + helpBook.getPageCount(), 120, 307);
	}

	/**
	 * With a non-null page, load returns false and changes nothing unless key 1024 is held. With a
	 * null page it always loads and opens at the first page.
	 */
	public static boolean load(final String page) {
		if (page != null && !GameCanvas.instance.isKeyHeld(1024)) {
			return false;
		}

		// The pager and pageTitles are built only on the first call; later calls reuse them.
		if (helpBook == null) {
			helpBook = new TextPager();
			helpBook.setSize(208, 244);
			helpBook.setDrawFlags(5);
			try {
				int pageCount = GameTexts.pageCodes.length;
				helpBook.resetLayout(100, 700, pageCount);
				for (int i = 0; i < pageCount; i++) {
					StringBuffer section = new StringBuffer();
					for (int j = 0; j < GameTexts.guideTexts[i].length; j++) {
						section.append(GameTexts.guideTexts[i][j]);
						// Lines are joined with the two-character sequence "/n", the same
						// separator TaskManager splits its texts on.
						section.append("/n");
					}
					helpBook.append(section.toString());
				}
				helpBook.relayout();
				// getMarker is read only after relayout. pageTitles maps each page code to that
				// value, which load later uses directly as pageIndex.
				for (int i = 0; i < pageCount; i++) {
					pageTitles.put(GameTexts.pageCodes[i], new Integer(helpBook.getMarker(i)));
				}
			} catch (Exception ex) {
			}
		}
		// An exception while building leaves the pager partly filled and pageTitles possibly
		// short, but loading still continues.
		GameCanvas.instance.clearKeys();
		loaded = true;

		titleImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
		arrowImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
		backgroundImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/backgound.png", -1, false);
		operateImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/operate.png", -1, false);
		menuImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/menu.png", -1, false);
		// An unknown page code falls back to the first page.
		if (page != null && pageTitles.containsKey(page)) {
			pageIndex = ((Integer) pageTitles.get(page)).intValue();
		} else {
			pageIndex = 0;
		}
		return true;
	}
}
