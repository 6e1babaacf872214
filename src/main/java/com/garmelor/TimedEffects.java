/*
 * Keeps seven timed effects as expiry times in milliseconds, found by name through the names list,
 * and drives a purchase panel for the currently named tool. setCurrentName selects a tool and,
 * when its option table isn't cached, sends a request message to GameCanvas. setToolInfo stores
 * the reply under that name. update moves the selection with held keys and enters confirmation
 * when gold suffices. drawPanel shows the selected option, its cost and the minimum-time note.
 */
package com.garmelor;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Timed item effects and the panel for buying speed-up items
public final class TimedEffects {

	private static Vector names;

	/**
	 * Indexed like names. A time in the past, including 0, counts as expired.
	 */
	public static long[] expiry;

	private static Hashtable infoCache;

	private static String currentName;

	/**
	 * Holds one row per option. Column 0 is what getCurrentDuration returns and the panel shows,
	 * column 1 is the cost compared with gold, and column 2 is what getDuration returns.
	 */
	private static int[][] toolInfo;

	private static int currentIndex; // -1 = none selected

	private static boolean confirming;

	/**
	 * When minTime is positive, it works with elapsed to gate the panel. update keeps nothing
	 * selected while elapsed is at most minTime, and drawPanel chooses between two notes.
	 */
	public static byte minTime;

	public static long elapsed;

	static {
		names = new Vector();
		names.addElement("");
		names.addElement("");
		names.addElement("");
		names.addElement("");
		names.addElement("");
		names.addElement("");
		names.addElement("");
		expiry = new long[7];
		infoCache = new Hashtable();
		currentIndex = -1;
		confirming = false;
		minTime = 0;
		elapsed = 0L;
	}

	public static void addDuration(String name, int hours) {
		int i = names.indexOf(name);
		// An expired effect restarts from now, while an active one is extended: 2 hours left plus
		// 3 hours gives 5 hours.
		if (expiry[i] < System.currentTimeMillis()) {
			expiry[i] = System.currentTimeMillis();
		}
		// hours * 3600000L is computed as a long, so large hour counts don't overflow int.
		expiry[i] = expiry[i] + hours * 3600000L;
		// effects 5 and 6 exclude each other
		if (i == 5) {
			expiry[6] = 0L;
		} else if (i == 6) {
			expiry[5] = 0L;
		}
	}

	/** True while the named effect has time left; an unknown name is never active. */
	public static boolean isActive(String name) {
		int i = names.indexOf(name);
		return i >= 0 && expiry[i] > System.currentTimeMillis();
	}

	public static boolean isVipActive() {
		if (expiry[0] > System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	public static boolean isSecondActive() {
		if (expiry[1] > System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	public static void drawTimers(int i, int y, Graphics graphics, ImageCache images, int panelImage, int iconImage,
		int digitImage) {
		images.drawImageAt(graphics, panelImage, 5, 73, 0, 0);
		graphics.setColor(0xffffff);
		y += 18;
		// Only active effects take a 16-pixel row, so the rows close up. The hour figure adds
		// 3599000 ms before dividing, so a leftover of a second or less is dropped: 1 h 2 s shows
		// 2, and 1 h 0.5 s shows 1.
		for (int k = 0; k < expiry.length; ++k) {
			if (expiry[k] > System.currentTimeMillis()) {
				images.drawImage(graphics, 8, y, iconImage, 0, k * 12, 98, 12);
				// remaining hours, rounded up
				images.drawDigits(graphics, digitImage, (int) ((expiry[k] - System.currentTimeMillis() + (3600000 - 1000)) / 3600000),
					92, y + 3, 5, 7);
				y += 16;
			}
		}
	}

	public static String getCurrentName() {
		return currentName;
	}

	/**
	 * Resets the selection, confirmation, minTime and keys, so it must run before update and
	 * drawPanel for a new tool. Until setToolInfo stores a reply, toolInfo is null and drawPanel
	 * returns after the heading.
	 */
	public static void setCurrentName(String name)
	{
		currentName = name;
		toolInfo = (int[][]) infoCache.get(name);
		if (toolInfo == null) {
			GameCanvas.instance.onMessage(1110, "GC-TOOLINFO " + name);
		}
		currentIndex = -1;
		confirming = false;
		minTime = 0;
		GameCanvas.instance.clearKeys();
	}

	public static boolean hasToolInfo() {
		if (toolInfo != null) {
			return true;
		}
		return false;
	}

	public static void setToolInfo(int[][] info) {
		// Stores the table under currentName, so the reply must arrive while the same tool is
		// still current.
		infoCache.put(currentName, toolInfo = info);
	}

	public static int getCurrentCost() {
		if (currentIndex < 0) {
			return 0;
		}
		return toolInfo[currentIndex][1];
	}

	public static int getCost(int i) {
		return toolInfo[i][1];
	}

	public static int getCount() {
		return toolInfo.length;
	}

	public static int getDuration(int i) {
		return toolInfo[i][2];
	}

	public static int getCurrentDuration() {
		if (currentIndex < 0) {
			return 0;
		}
		return (int) (toolInfo[currentIndex][0]);
	}

	public static void update() {
		// While elapsed is at most a positive minTime, the selection is forced to none and keys
		// are ignored.
		if (minTime > 0 && elapsed <= minTime) {
			currentIndex = -1;
			return;
		}
		if (confirming) {
			return;
		}
		// One key steps back and the other forward through -1 and the option rows, wrapping at
		// both ends. With 3 options, forward goes -1, 0, 1, 2, -1.
		if (GameCanvas.instance.isKeyHeld(4112)) {
			if (--currentIndex < -1) {
				currentIndex = toolInfo.length - 1;
			}
		} else if (GameCanvas.instance.isKeyHeld(8256)) {
			if (++currentIndex >= toolInfo.length) {
				currentIndex = -1;
			}
		} else if (currentIndex > -1 && GameCanvas.instance.isKeyHeld(196640)) {
			if (toolInfo[currentIndex][1] > GameCanvas.instance.getDataStore().getGold()) {
				GameCanvas.instance.switchScreen(2);
			} else {
				confirming = true;
				GameCanvas.instance.clearKeys();
			}
		}
	}

	public static void drawPanel(int i, String string, Graphics graphics, ImageCache images, int panelImage, int arrowImage) {
		images.drawNinePatch(graphics, panelImage, (ScreenSize.width - 220) >> 1, 130, 220, 80);
		graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		graphics.setColor(0xffffff);
		if (toolInfo == null) {
			GameUtil.drawAlignedString(graphics, "", ScreenSize.width / 2,
				151, 3);
			return;
		}
		GameUtil.drawAlignedString(graphics, string + "",
			ScreenSize.width / 2, 151, 3);
		// With free speed-up on and a mode other than 22, a fixed note takes the place of the
		// arrows and the time.
		if (StrategyScreen.instance.messageBox.freeSpeed &&
				StrategyScreen.instance.getMode() != 22) {
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			GameUtil.drawAlignedString(graphics, "城市6级以下加速免费", ScreenSize.width / 2,
				171, 3);
		} else {
			images.drawImage(graphics, (ScreenSize.width - 80) / 2 - 5, 164,
				arrowImage, 0, 0, 5, 8);
			images.drawImage(graphics, (ScreenSize.width + 80) / 2, 164,
				arrowImage, 5, 0, 5, 8);
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			// Values of 60 or more are shown divided by 60, so 150 shows as 2.
			GameUtil.drawAlignedString(graphics, currentIndex < 0 ? "" :
				(toolInfo[currentIndex][0] < 60 ? (toolInfo[currentIndex][0] + "") :
				((toolInfo[currentIndex][0] / 60) + "")),
				ScreenSize.width / 2, 171, 3);
		}
		graphics.setColor(0xff0000);
		string = null;
		if (currentIndex < 0) {
			if (minTime > 0) {
				if (elapsed > minTime) {
					string = "行军时间可缩短到 " + minTime + "";
				} else {
					string = "行军时间至少 " + minTime + "";
				}
			}
		} else if (currentIndex > -1) {
			// The bottom line is red except for the plain cost, which is white. An unaffordable
			// option shows its cost with a fixed prompt, and while confirming a
			// second-confirmation prompt is shown.
			if (toolInfo[currentIndex][1] >
					GameCanvas.instance.getDataStore().getGold()) {
				string = "" + toolInfo[currentIndex][1] + " 乐元,是否充值?";
			} else {
				if (!confirming) {
					string = toolInfo[currentIndex][1] + "";
					graphics.setColor(0xffffff);
				} else {
					string = "请再次确认是否要购买";
				}
			}
		}
		if (string != null) {
			GameUtil.drawAlignedString(graphics, string,
				ScreenSize.width / 2, 191, 3);
		}
	}

	public static void resetElapsed(long value) {
		elapsed = value;
	}
}
