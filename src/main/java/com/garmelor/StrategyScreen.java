/*
 * Shared base for the game's screens: it holds the state that subclass screens reach through
 * fields and provides several shared services. These are a timed or key-closed message banner, a
 * vertical button menu, a top-right clock or countdown, a title hook, label lookups, army and
 * unit-code encoding, two routines that fill the 3x9 formation grid from troop and equipment
 * stocks, and a parser that applies reward strings. The constructor publishes the new object in
 * the static instance field, which the static applyRewards then changes. Message and menu follow
 * the same cycle: a show call sets state, an update call each frame consumes keys from
 * GameCanvas.instance, and a paint call draws while the state is active. Subclasses supply the
 * dialog, mode and callback hooks that updateMessage and showTitle invoke.
 */
package com.garmelor;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Concrete subclasses must implement the abstract hooks declared here plus any interface methods
 * this class leaves open, such as itemStateChanged from ItemStateListener; onOffline and
 * onSecurityError are fixed as empty and final.
 */
public abstract class StrategyScreen implements NetCallback, ItemStateListener {
	static {
		String[] capturePrompts = new String[] { "开采铁矿", "砍伐木材", "开采石料",
				"生产粮食" };
		String[] captureLabels = new String[] { "刀", "盾", "枪", "弓", "弩",
				"火箭", "重弩", "战马", "藤甲", "锁甲", "钢甲" };
		String[] escortLabels = new String[] { "步兵", "骑兵", "弓兵", "游侠" };
	}

	/**
	 * Same as showDialogFull with null sub-lines.
	 */
	public final void showDialog(boolean showLeft, boolean showRight,
			boolean centered, String[] lines, String title, String caption,
			boolean wrap, boolean modal) {
		this.showDialogFull(showLeft, showRight, centered, lines, null, title,
				caption, wrap, modal);
	}

	/**
	 * Field initializers run before this body, so uiImages already exists when the two images
	 * load, and the clock field has already called createClock, which needs GameCanvas.instance
	 * set before any screen is built. Assigning instance here makes the most recently constructed
	 * screen the one that static helpers such as applyRewards modify.
	 */
	protected StrategyScreen() {
		instance = this;
		this.panelImageId = this.uiImages.addOrLoadImage("/UI/ui3.png", -1, false);
		this.buttonImageId = this.uiImages.addOrLoadImage("/UI/button.png", -1, false);
	}

	/**
	 * Offsets the text by half its width and half the font height so that (x, y) becomes its
	 * centre; anchor 0 is treated as top-left by MIDP. Example: a 40-pixel-wide string in a
	 * 12-pixel font drawn at (100, 50) starts at (80, 44).
	 */
	public static void drawCentered(Graphics g, String s, int x, int y) {
		g.drawString(s, x - g.getFont().stringWidth(s) / 2,
				y - g.getFont().getHeight() / 2, 0);
	}

	/**
	 * Empty hook that subclasses may override to receive tick counts.
	 */
	public void onTick(int tick) {
	}

	public abstract void showDialogFull(boolean showLeft, boolean showRight,
			boolean centered, String[] lines, String[] subLines, String title,
			String caption, boolean wrap, boolean modal);

	public abstract void setMode(byte mode);

	public abstract byte getMode();

	// next > 1 counts down frames, 1 closes on the next update, 0 waits for a key
	protected final void showMessage(String text, int next) {
		this.message = text;
		this.messageNext = next;
	}

	/**
	 * Uses next 0, so the message waits for a key, and remembers the phase that updateMessage
	 * passes to onMessageClosed when that key closes it.
	 */
	protected final void showMessageThen(String text, int next) {
		this.showMessage(text, 0);
		this.nextPhase = next;
	}

	/**
	 * Closes the message without calling onMessageClosed and without resetting nextPhase, so a
	 * phase stored by showMessageThen stays until the next close through updateMessage; clearing
	 * keys stops the dismissing key from reaching other handlers this frame.
	 */
	protected final void dismissMessage() {
		this.message = null;
		GameCanvas.instance.clearKeys();
	}

	/**
	 * Must run once per frame while a message may be showing. With next 3 the count goes from 3 to
	 * 2 to 1 over two calls and the third call closes it; with next 0 only the held key set closes
	 * it, and only that path calls onMessageClosed. Keys are cleared on every call while a message
	 * exists, so input does not fall through to the screen underneath.
	 */
	protected final void updateMessage() {
		if (this.message != null) {
			if (this.messageNext > 1) {
				--this.messageNext;
			} else if (this.messageNext == 1
					|| this.messageNext == 0
					&& GameCanvas.instance.isKeyHeld(458784)) {
				// Reached when the countdown has reached 1, or when next is 0 and a key in the set
				// is held; && binds tighter than ||, so the key matters only in the second case.
				this.message = null;
				// Tested after the text is cleared but before nextPhase is reset, so the callback
				// receives the stored phase; timed messages skip the callback.
				if (this.messageNext == 0) {
					this.onMessageClosed(this.nextPhase);
				}
				this.nextPhase = 0;
			}
			GameCanvas.instance.clearKeys();
		}
	}

	protected abstract void onMessageClosed(int phase);

	/**
	 * Draws only while a message exists: a tiled strip starting at x 10 and spanning the width
	 * minus 20 at mid-height, then the text with width / 2 as its x and 17 pixels below mid-height
	 * as its y.
	 */
	protected final void paintMessage(Graphics g) {
		if (this.message != null) {
			this.uiImages.drawTiledHorizontal(g, this.panelImageId, 10,
					ScreenSize.height / 2, ScreenSize.width - 20);
			// Sets a full-screen clip before the text so the string is not limited by whatever
			// clip is in effect after the strip is drawn.
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			GameUtil.drawOutlinedString(g, this.message, ScreenSize.width / 2,
					ScreenSize.height / 2 + 17, 0, 16777215, 3);
		}
	}

	/**
	 * Activates the menu with the first item selected and clears pending keys, so the key that
	 * opened the menu is not also read by updateMenu as a move or close.
	 */
	protected final void showMenu(String[] items, int style) {
		this.menuItems = items;
		this.menuActive = true;
		this.menuIndex = 0;
		GameCanvas.instance.clearKeys();
	}

	protected final void hideMenu() {
		this.menuActive = false;
	}

	/**
	 * Moves one step per call: the first key set moves the selection toward index 0 and the second
	 * toward the last item, each clamped to the item range, while the third hides the menu. The
	 * checks are exclusive in that order, so holding the first and second sets together moves only
	 * toward 0. The mask is applied on every active frame, whatever was pressed.
	 */
	protected final void updateMenu() {
		if (this.menuActive) {
			if (GameCanvas.instance.isKeyHeld(16388)) {
				if (this.menuIndex > 0) {
					--this.menuIndex;
				}
			} else if (GameCanvas.instance.isKeyHeld(33024)) {
				if (this.menuIndex < this.menuItems.length - 1) {
					++this.menuIndex;
				}
			} else if (GameCanvas.instance.isKeyHeld(262144)) {
				this.menuActive = false;
			}
			GameCanvas.instance.maskKeys(196640);
		}
	}

	/**
	 * Stacks buttons up from the bottom: item i's top edge is height - 26 * (n - i) - 25, so the
	 * last item sits 51 pixels above the bottom and each earlier one 26 pixels higher. Example:
	 * height 320 with three items gives 217, 243 and 269. The selected item uses the upper 88x28
	 * frame of the button image and font 1, the others use the frame at y 28 and font 0, and the
	 * text goes 8 pixels below each button top at x 36.
	 */
	protected final void paintMenu(Graphics g) {
		if (this.menuActive) {
			int i = 0;
			while (i < this.menuItems.length) {
				if (this.menuIndex == i) {
					this.uiImages
							.drawImage(
									g,
									-8,
									ScreenSize.height - 26
											* (this.menuItems.length - i) - 25,
									this.buttonImageId, 0, 0, 88, 28);
					// The font index is a static setting on MenuDialog, so it is set again before
					// every item rather than once for the whole list.
					MenuDialog.setFontIndex(1);
				} else {
					this.uiImages
							.drawImage(
									g,
									-8,
									ScreenSize.height - 26
											* (this.menuItems.length - i) - 25,
									this.buttonImageId, 0, 28, 88, 28);
					MenuDialog.setFontIndex(0);
				}
				MenuDialog
						.drawText(
								g,
								this.menuItems[i],
								36,
								ScreenSize.height - 26
										* (this.menuItems.length - i) - 17, 17);
				++i;
			}
		}
	}

	protected abstract void onTitleShown();

	/**
	 * Sets the timer and text before calling onTitleShown, so the hook already sees the new title.
	 */
	protected final void showTitle(String text) {
		this.titleTimer = 100;
		this.titleText = text;
		this.onTitleShown();
	}

	/**
	 * Does nothing while TaskManager.taskState is non-zero. If some key is down but not the given
	 * key, it shows msg until a key closes it and drops the input; otherwise, including when no
	 * key is down, it masks the given key.
	 */
	protected final void tryAction(int key, String msg) {
		if (TaskManager.taskState != 0) {
			return;
		}
		if (GameCanvas.instance.hasKeys()
				&& !GameCanvas.instance.isKeyHeld(key)) {
			this.showMessage(msg, 0);
			GameCanvas.instance.clearKeys();
		} else {
			GameCanvas.instance.maskKeys(key);
		}
	}

	/**
	 * Uses the device default time zone only when the serial equals one specific string, and a
	 * fixed GMT+8 calendar on every other device. Called from the clock field initializer, so
	 * GameCanvas.instance and its serial must exist before any screen is constructed.
	 */
	public static Calendar createClock() {
		return GameCanvas.instance.getSerial().equals("Dopod") ? Calendar
				.getInstance() : Calendar.getInstance(TimeZone
				.getTimeZone("GMT+8"));
	}

	/**
	 * In clock mode, fields 11 and 12 are HOUR_OF_DAY and MINUTE, each written as two digits, so
	 * 9:05 shows as 09时05分. Anchor 24 is TOP|RIGHT, which places the string against the top-right
	 * corner, and the colour is white (0xFFFFFF).
	 */
	protected final void paintClock(Graphics g) {
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		StringBuffer sb = new StringBuffer();
		if (!this.countdownMode) {
			// The one calendar per screen is reset to the current time on each paint instead of
			// being allocated again.
			clock.setTime(new Date(System.currentTimeMillis()));
			int time1 = clock.get(11);
			int time2 = clock.get(12);
			sb.append(time1 / 10);
			sb.append(time1 % 10);
			sb.append((char) '时');
			sb.append(time2 / 10);
			sb.append(time2 % 10);
			sb.append((char) '分');
		} else {
			// endTime is in milliseconds and StageConfig reports seconds, so it is divided first;
			// a past end time clamps to 0. Hours are unpadded and minutes use two digits, so 3725
			// seconds left shows 剩余1时02分.
			long restTime = this.endTime / 1000L
					- StageConfig.currentTimeSeconds();
			if (restTime < 0L) {
				restTime = 0L;
			}
			sb.append("剩余");
			sb.append(restTime / 3600L);
			sb.append((char) '时');
			sb.append(restTime % 3600L / 60L / 10L);
			sb.append(restTime % 3600L / 60L % 10L);
			sb.append((char) '分');
		}
		g.setColor(16777215);
		g.drawString(sb.toString(), ScreenSize.width, 0, 24);
	}

	/**
	 * Fixed empty and final, so no screen reacts to these network callbacks.
	 */
	public final void onOffline() {
	}

	public final void onSecurityError() {
	}

	/**
	 * Splits at the first '-', or at the first '=' when there is no '-', and reads the suffix as a
	 * tier that defaults to 1; a tier below 1 returns 0, and a non-numeric suffix makes
	 * Integer.parseInt throw NumberFormatException. Prefixes t1 to t10 map to sizes 1 to 4 in a
	 * cycle of four (t1, t5 and t9 give 1, and so on), and any other name gives 0. The result is
	 * size + (tier - 1) * 10, so t6-3 gives 2 + 20 = 22, t3 gives 3 and t11-2 gives 0.
	 */
	public static int parseUnitCode(String code) {
		int di = 1;
		byte sz = 0;
		int index = code.indexOf("-");
		if (index < 0)
			index = code.indexOf("=");
		String name;
		if (index > -1) {
			name = code.substring(0, index);
			di = Integer.parseInt(code.substring(index + 1));
			if (di < 1) {
				return sz;
			}
		} else {
			name = code;
		}
		if (name.equals("t1") || name.equals("t5") || name.equals("t9")) {
			sz = 1;
		} else if (name.equals("t2") || name.equals("t6") || name.equals("t10")) {
			sz = 2;
		} else if (name.equals("t3") || name.equals("t7")) {
			sz = 3;
		} else if (name.equals("t4") || name.equals("t8")) {
			sz = 4;
		}
		return sz < 1 ? 0 : sz + (di - 1) * 10;
	}

	/**
	 * Builds from the seconds upward and prepends minutes, then hours, only when the total minutes
	 * or hours is positive. So 45 gives 45秒, 3725 gives 1时2分5秒 and 3605 gives 1时0分5秒. Hours are
	 * not reduced modulo 24, and no part is zero-padded.
	 */
	public static String formatDuration(long value) {
		StringBuffer sb = new StringBuffer();
		long tmp = value % 60L;
		sb.append(tmp + "秒");
		tmp = value / 60L;
		if (tmp > 0L) {
			sb.insert(0, tmp % 60L + "分");
		}
		tmp /= 60L;
		if (tmp > 0L) {
			sb.insert(0, tmp + "时");
		}
		return sb.toString();
	}

	/**
	 * Types 0 to 4 have their own labels; every other value, including 5 and negatives, falls to
	 * the default label.
	 */
	public static String infantryName(int type) {
		switch (type) {
		case 0:
			return "步兵";
		case 1:
			return "骑兵";
		case 2:
			return "弓兵";
		case 3:
			return "象兵";
		case 4:
			return "战车";
		default:
			return "神射";
		}
	}

	/**
	 * 0 gives a dash placeholder and 1 to 6 have their own labels; any other value, 7 included,
	 * gets the default. These are the weapon codes the deployment methods store, where stock index
	 * k becomes code k + 1.
	 */
	public static String weaponName(int weapon) {
		switch (weapon) {
		case 0:
			return "--";
		case 1:
			return "刀";
		case 2:
			return "盾";
		case 3:
			return "枪";
		case 4:
			return "弓";
		case 5:
			return "弩";
		case 6:
			return "火箭";
		default:
			return "重弩";
		}
	}

	/**
	 * Same scheme as weaponName: 0 gives the dash placeholder, 1 to 3 their own labels and
	 * anything else, 4 included, the default; these are the armor codes the deployment methods
	 * store.
	 */
	public static String armorName(int armor) {
		switch (armor) {
		case 0:
			return "--";
		case 1:
			return "战马";
		case 2:
			return "藤甲";
		case 3:
			return "锁甲";
		default:
			return "钢甲";
		}
	}

	/**
	 * Uses three bands: level 5 or below, 6 to 10, and above 10; kingdomName uses the same bands.
	 */
	public static String vassalTitle(int level) {
		if (level <= 5) {
			return "盟主";
		} else {
			return level <= 10 ? "国王" : "皇帝";
		}
	}

	public static String kingdomName(int level) {
		if (level <= 5) {
			return "战盟";
		} else {
			return level <= 10 ? "王国" : "帝国";
		}
	}

	/**
	 * Reads indices 6 to 16, so army needs at least 17 entries. Each positive count adds '#', a
	 * code, 'w' and the count in the fixed code order 2, 3, 1, 4, 5, 6, 7, 8, 11, 12, 13, and
	 * substring(1) then drops the leading '#'. Example: army[6] = 5 and army[8] = 2 give 2w5#1w2.
	 * With no positive count the result is 1w0.
	 */
	public static String encodeArmy(int[] army) {
		String s = "";
		if (army[6] > 0) {
			s = s + "#2w" + army[6];
		}
		if (army[7] > 0) {
			s = s + "#3w" + army[7];
		}
		if (army[8] > 0) {
			s = s + "#1w" + army[8];
		}
		if (army[9] > 0) {
			s = s + "#4w" + army[9];
		}
		if (army[10] > 0) {
			s = s + "#5w" + army[10];
		}
		if (army[11] > 0) {
			s = s + "#6w" + army[11];
		}
		if (army[12] > 0) {
			s = s + "#7w" + army[12];
		}
		if (army[13] > 0) {
			s = s + "#8w" + army[13];
		}
		if (army[14] > 0) {
			s = s + "#11w" + army[14];
		}
		if (army[15] > 0) {
			s = s + "#12w" + army[15];
		}
		if (army[16] > 0) {
			s = s + "#13w" + army[16];
		}
		return s.equals("") ? "1w0" : s.substring(1);
	}

	/**
	 * Fills formation with at most three troop types, one per column group, where each slot gets a
	 * fixed per-slot count plus a weapon and an armor drawn from stock. formation must already be
	 * allocated to at least 3x9x4, and in any mode other than 1 selectedUnit must index a valid
	 * unit. When no type yields a positive count, the method returns before clearing and leaves
	 * the previous formation as it was.
	 */
	public final void computeDeployment() {
		int slotCap;
		// slotCap is the per-slot ceiling. It comes from StageConfig.computeValue with selector 2
		// for modes 1, 3 and 7 and selector 1 otherwise, fed with the commander's gold in mode 1
		// and the selected unit's gold in every other mode, including 7.
		if (this.currentMode == 1) {
			slotCap = (int) StageConfig.computeValue(2, this.commander.gold, 0,
					0);
		} else if (this.currentMode != 3 && this.currentMode != 7) {
			slotCap = (int) StageConfig.computeValue(1,
					this.units[this.selectedUnit].gold, 0, 0);
		} else {
			slotCap = (int) StageConfig.computeValue(2,
					this.units[this.selectedUnit].gold, 0, 0);
		}

		int s1;
		int s2;
		int s3;
		int s5;
		int s6;
		int s7;
		// Troop stocks come from defense indices 1, 2, 3, 5, 6 and 7, which become types 0 to 5.
		// Units use base plus bonus, while modes 1 and 7 read only the commander's base values.
		if (this.currentMode != 1 && this.currentMode != 7) {
			s1 = this.units[this.selectedUnit].baseDefense[1]
					+ this.units[this.selectedUnit].bonusDefense[1];
			s2 = this.units[this.selectedUnit].baseDefense[2]
					+ this.units[this.selectedUnit].bonusDefense[2];
			s3 = this.units[this.selectedUnit].baseDefense[3]
					+ this.units[this.selectedUnit].bonusDefense[3];
			s5 = this.units[this.selectedUnit].baseDefense[5]
					+ this.units[this.selectedUnit].bonusDefense[5];
			s6 = this.units[this.selectedUnit].baseDefense[6]
					+ this.units[this.selectedUnit].bonusDefense[6];
			s7 = this.units[this.selectedUnit].baseDefense[7]
					+ this.units[this.selectedUnit].bonusDefense[7];
		} else {
			s1 = this.commander.baseDefense[1];
			s2 = this.commander.baseDefense[2];
			s3 = this.commander.baseDefense[3];
			s5 = this.commander.baseDefense[5];
			s6 = this.commander.baseDefense[6];
			s7 = this.commander.baseDefense[7];
		}

		int r0;
		int r1;
		int r2;
		int r3;
		int r4;
		int r5;
		int r6;
		int r7;
		int r8;
		int r9;
		int r10;
		// Equipment stocks 0 to 10: units add ranges and maxRanges, and the commander uses ranges
		// alone. Indices 0 to 6 become weapon codes 1 to 7, and 7 to 10 become armor codes 1 to 4.
		if (this.currentMode != 1 && this.currentMode != 7) {
			r0 = this.units[this.selectedUnit].ranges[0]
					+ this.units[this.selectedUnit].maxRanges[0];
			r1 = this.units[this.selectedUnit].ranges[1]
					+ this.units[this.selectedUnit].maxRanges[1];
			r2 = this.units[this.selectedUnit].ranges[2]
					+ this.units[this.selectedUnit].maxRanges[2];
			r3 = this.units[this.selectedUnit].ranges[3]
					+ this.units[this.selectedUnit].maxRanges[3];
			r4 = this.units[this.selectedUnit].ranges[4]
					+ this.units[this.selectedUnit].maxRanges[4];
			r5 = this.units[this.selectedUnit].ranges[5]
					+ this.units[this.selectedUnit].maxRanges[5];
			r6 = this.units[this.selectedUnit].ranges[6]
					+ this.units[this.selectedUnit].maxRanges[6];
			r7 = this.units[this.selectedUnit].ranges[7]
					+ this.units[this.selectedUnit].maxRanges[7];
			r8 = this.units[this.selectedUnit].ranges[8]
					+ this.units[this.selectedUnit].maxRanges[8];
			r9 = this.units[this.selectedUnit].ranges[9]
					+ this.units[this.selectedUnit].maxRanges[9];
			r10 = this.units[this.selectedUnit].ranges[10]
					+ this.units[this.selectedUnit].maxRanges[10];
		} else {
			r0 = this.commander.ranges[0];
			r1 = this.commander.ranges[1];
			r2 = this.commander.ranges[2];
			r3 = this.commander.ranges[3];
			r4 = this.commander.ranges[4];
			r5 = this.commander.ranges[5];
			r6 = this.commander.ranges[6];
			r7 = this.commander.ranges[7];
			r8 = this.commander.ranges[8];
			r9 = this.commander.ranges[9];
			r10 = this.commander.ranges[10];
		}

		// Dividing by 9 spreads each type over the nine slots of one column group, and each result
		// is then capped at slotCap. Example: 95 troops with slotCap 8 gives 10, capped to 8.
		int v0 = s1 / 9;
		int v1 = s2 / 9;
		int v2 = s3 / 9;
		int v3 = s5 / 9;
		int v4 = s6 / 9;
		int v5 = s7 / 9;
		if (v1 > slotCap) {
			v1 = slotCap;
		}
		if (v0 > slotCap) {
			v0 = slotCap;
		}
		if (v2 > slotCap) {
			v2 = slotCap;
		}
		if (v3 > slotCap) {
			v3 = slotCap;
		}
		if (v4 > slotCap) {
			v4 = slotCap;
		}
		if (v5 > slotCap) {
			v5 = slotCap;
		}
		// each entry is {per-slot count, troop type}
		int[][] ranked = new int[6][2];
		ranked[0][0] = v0;
		ranked[0][1] = 0;
		ranked[1][0] = v1;
		ranked[1][1] = 1;
		ranked[2][0] = v2;
		ranked[2][1] = 2;
		ranked[3][0] = v3;
		ranked[3][1] = 3;
		ranked[4][0] = v4;
		ranked[4][1] = 4;
		ranked[5][0] = v5;
		ranked[5][1] = 5;

		// sort descending by count, swapping without a temporary
		int i;
		int j;
		// Each outer pass leaves the largest remaining count at position i; equal counts are not
		// exchanged, and the type index in [1] moves together with its count.
		for (i = 0; i < 5; ++i) {
			for (j = i + 1; j < 6; ++j) {
				if (ranked[i][0] < ranked[j][0]) {
					int[] entry = ranked[i];
					entry[0] += ranked[j][0];
					entry = ranked[j];
					entry[0] = ranked[i][0] - ranked[j][0];
					entry = ranked[i];
					entry[0] -= ranked[j][0];
					entry = ranked[i];
					entry[1] += ranked[j][1];
					entry = ranked[j];
					entry[1] = ranked[i][1] - ranked[j][1];
					entry = ranked[i];
					entry[1] -= ranked[j][1];
				}
			}
		}

		int firstCount = ranked[0][0];
		int secondCount = ranked[1][0];
		int thirdCount = ranked[2][0];
		// There is nothing to place, so the existing formation is kept untouched.
		if (firstCount == 0 && secondCount == 0 && thirdCount == 0) {
			return;
		}

		int gx1;
		int gx2;
		int gx3;
		// Three positive types fill column groups 0, 1 and 2 in rank order. With two types, the
		// top one is halved across groups 0 and 1 and the second keeps its full count in group 2,
		// so counts 7 and 4 give 3, 3 and 4. With one type, its count is split in three, so 8
		// becomes 2, 2 and 2. A halved or thirded count of 0 returns without clearing.
		if (firstCount > 0 && secondCount > 0 && thirdCount > 0) {
			gx1 = ranked[0][1];
			gx2 = ranked[1][1];
			gx3 = ranked[2][1];
		} else if (firstCount > 0 && secondCount > 0 && thirdCount == 0) {
			firstCount = ranked[0][0] / 2;
			secondCount = firstCount;
			thirdCount = ranked[1][0];
			if (firstCount == 0) {
				return;
			}

			gx1 = ranked[0][1];
			gx2 = ranked[0][1];
			gx3 = ranked[1][1];
		} else {
			firstCount = ranked[0][0] / 3;
			secondCount = firstCount;
			thirdCount = firstCount;
			if (firstCount == 0) {
				return;
			}

			gx1 = ranked[0][1];
			gx2 = ranked[0][1];
			gx3 = ranked[0][1];
		}

		// Cleared only once placement is certain, so any field not written below reads 0.
		for (i = 0; i < 3; ++i) {
			for (j = 0; j < 9; ++j) {
				for (int k = 0; k < 4; ++k) {
					this.formation[i][j][k] = 0;
				}
			}
		}

		int row;
		int value;
		int col;
		// Walks column by column: all three rows of column 0, then column 1, and so on, so stock
		// is used up in that order. col % 3 picks the group, giving columns 0, 3 and 6 the first
		// type, 1, 4 and 7 the second, and 2, 5 and 8 the third.
		for (col = 0; col < 9; ++col) {
			for (row = 0; row < 3; ++row) {
				value = 0;
				switch (col % 3) {
				case 0:
					value = gx1;
					break;
				case 1:
					value = gx2;
					break;
				case 2:
					value = gx3;
				}

				// The type decides the equipment. Types 0 and 3 take the first of stocks 0, 1 and
				// 2 that covers the slot count; types 1 and 4 use only stock 2 and armor stock 7;
				// types 2 and 5 take the first of stocks 6, 5, 4 and 3. Armor for all types except
				// 1 and 4 comes from stocks 10, 9 and 8 in that order.
				switch (value) {
				case 0:
				case 3:
					formation[row][col][0] = value;
					// value is reused: once the type is stored, it is replaced by the count for
					// this column's group.
					switch (col % 3) {
					case 0:
						value = firstCount;
						break;
					case 1:
						value = secondCount;
						break;
					case 2:
						value = thirdCount;
					}

					this.formation[row][col][1] = value;
					// A stock is used, and reduced, only when it covers the whole count, so a
					// stock that starts non-negative stays non-negative; when no stock covers the
					// count, the field keeps 0.
					if (r0 >= value) {
						this.formation[row][col][2] = 1;
						r0 -= value;
					} else if (r1 >= value) {
						this.formation[row][col][2] = 2;
						r1 -= value;
					} else if (r2 >= value) {
						this.formation[row][col][2] = 3;
						r2 -= value;
					}

					if (r10 >= value) {
						this.formation[row][col][3] = 4;
						r10 -= value;
					} else if (r9 >= value) {
						this.formation[row][col][3] = 3;
						r9 -= value;
					} else if (r8 >= value) {
						this.formation[row][col][3] = 2;
						r8 -= value;
					}
					break;
				case 1:
				case 4:
					formation[row][col][0] = value;
					switch (col % 3) {
					case 0:
						value = firstCount;
						break;
					case 1:
						value = secondCount;
						break;
					case 2:
						value = thirdCount;
					}

					this.formation[row][col][1] = value;
					if (r2 >= value) {
						this.formation[row][col][2] = 3;
						r2 -= value;
					}

					if (r7 >= value) {
						this.formation[row][col][3] = 1;
						r7 -= value;
					}
					break;
				case 2:
				case 5:
					formation[row][col][0] = value;
					switch (col % 3) {
					case 0:
						value = firstCount;
						break;
					case 1:
						value = secondCount;
						break;
					case 2:
						value = thirdCount;
					}

					this.formation[row][col][1] = value;
					if (r6 >= value) {
						this.formation[row][col][2] = 7;
						r6 -= value;
					} else if (r5 >= value) {
						this.formation[row][col][2] = 6;
						r5 -= value;
					} else if (r4 >= value) {
						this.formation[row][col][2] = 5;
						r4 -= value;
					} else if (r3 >= value) {
						this.formation[row][col][2] = 4;
						r3 -= value;
					}

					if (r10 >= value) {
						this.formation[row][col][3] = 4;
						r10 -= value;
					} else if (r9 >= value) {
						this.formation[row][col][3] = 3;
						r9 -= value;
					} else if (r8 >= value) {
						this.formation[row][col][3] = 2;
						r8 -= value;
					}
				}
			}
		}

	}

	/**
	 * Places troops the other way round, walking the same 27 slots column by column but dealing
	 * whole batches of slotCap from each type's full troop total instead of a per-slot average.
	 * Each slot takes a full batch from the first type, in its column group's priority order, that
	 * still has at least slotCap left. Failing that, it takes the whole remainder of the first
	 * type in the same order that has any left, and that total drops to zero. Unlike
	 * computeDeployment, it clears formation before any check.
	 */
	public final void computeDeploymentAlt() {
		int slotCap;
		// Uses the same slotCap rules as computeDeployment.
		if (this.currentMode == 1) {
			slotCap = (int) StageConfig.computeValue(2, this.commander.gold, 0,
					0);
		} else if (this.currentMode != 3 && this.currentMode != 7) {
			slotCap = (int) StageConfig.computeValue(1,
					this.units[this.selectedUnit].gold, 0, 0);
		} else {
			slotCap = (int) StageConfig.computeValue(2,
					this.units[this.selectedUnit].gold, 0, 0);
		}

		int firstRow;
		int secondRow;
		int thirdRow;
		int fourthRow;
		int fifthRow;
		int sixthRow;
		// These are full, undivided troop totals from the same six defense indices; firstRow to
		// sixthRow are placed as types 0 to 5.
		if (this.currentMode != 1 && this.currentMode != 7) {
			firstRow = this.units[this.selectedUnit].baseDefense[1]
					+ this.units[this.selectedUnit].bonusDefense[1];
			secondRow = this.units[this.selectedUnit].baseDefense[2]
					+ this.units[this.selectedUnit].bonusDefense[2];
			thirdRow = this.units[this.selectedUnit].baseDefense[3]
					+ this.units[this.selectedUnit].bonusDefense[3];
			fourthRow = this.units[this.selectedUnit].baseDefense[5]
					+ this.units[this.selectedUnit].bonusDefense[5];
			fifthRow = this.units[this.selectedUnit].baseDefense[6]
					+ this.units[this.selectedUnit].bonusDefense[6];
			sixthRow = this.units[this.selectedUnit].baseDefense[7]
					+ this.units[this.selectedUnit].bonusDefense[7];
		} else {
			firstRow = this.commander.baseDefense[1];
			secondRow = this.commander.baseDefense[2];
			thirdRow = this.commander.baseDefense[3];
			fourthRow = this.commander.baseDefense[5];
			fifthRow = this.commander.baseDefense[6];
			sixthRow = this.commander.baseDefense[7];
		}

		int swords;
		int shields;
		int spears;
		int bows;
		int crossbows;
		int rockets;
		int heavyCrossbows;
		int horses;
		int caneArmors;
		int chainArmors;
		int steelArmors;
		if (this.currentMode != 1 && this.currentMode != 7) {
			swords = this.units[this.selectedUnit].ranges[0]
					+ this.units[this.selectedUnit].maxRanges[0];
			shields = this.units[this.selectedUnit].ranges[1]
					+ this.units[this.selectedUnit].maxRanges[1];
			spears = this.units[this.selectedUnit].ranges[2]
					+ this.units[this.selectedUnit].maxRanges[2];
			bows = this.units[this.selectedUnit].ranges[3]
					+ this.units[this.selectedUnit].maxRanges[3];
			crossbows = this.units[this.selectedUnit].ranges[4]
					+ this.units[this.selectedUnit].maxRanges[4];
			rockets = this.units[this.selectedUnit].ranges[5]
					+ this.units[this.selectedUnit].maxRanges[5];
			heavyCrossbows = this.units[this.selectedUnit].ranges[6]
					+ this.units[this.selectedUnit].maxRanges[6];
			horses = this.units[this.selectedUnit].ranges[7]
					+ this.units[this.selectedUnit].maxRanges[7];
			caneArmors = this.units[this.selectedUnit].ranges[8]
					+ this.units[this.selectedUnit].maxRanges[8];
			chainArmors = this.units[this.selectedUnit].ranges[9]
					+ this.units[this.selectedUnit].maxRanges[9];
			steelArmors = this.units[this.selectedUnit].ranges[10]
					+ this.units[this.selectedUnit].maxRanges[10];
		} else {
			swords = this.commander.ranges[0];
			shields = this.commander.ranges[1];
			spears = this.commander.ranges[2];
			bows = this.commander.ranges[3];
			crossbows = this.commander.ranges[4];
			rockets = this.commander.ranges[5];
			heavyCrossbows = this.commander.ranges[6];
			horses = this.commander.ranges[7];
			caneArmors = this.commander.ranges[8];
			chainArmors = this.commander.ranges[9];
			steelArmors = this.commander.ranges[10];
		}

		// Cleared up front, so with a positive slotCap and no troops left, the remaining slots
		// hold 0 in all four fields.
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 9; ++j) {
				for (int k = 0; k < 4; ++k) {
					this.formation[i][j][k] = 0;
				}
			}
		}

		for (int col = 0; col < 9; ++col) {
			for (int row = 0; row < 3; ++row) {
				// Columns 0, 3 and 6 prefer types 1, 0, 2, 4, 3, 5; columns 1, 4 and 7 take 0 to 5
				// in order; columns 2, 5 and 8 prefer 2, 1, 0, 5, 4, 3. Each group uses its order
				// first for full batches and then for remainders.
				if (col % 3 == 0) {
					// If slotCap is zero this test passes whenever the total is not negative, so
					// each slot in these columns then takes type 1 with a count of 0.
					if (secondRow >= slotCap) {
						this.formation[row][col][0] = 1;
						this.formation[row][col][1] = slotCap;
						secondRow -= slotCap;
						if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (horses >= slotCap) {
							this.formation[row][col][3] = 1;
							horses -= slotCap;
						}
					} else if (firstRow >= slotCap) {
						this.formation[row][col][0] = 0;
						this.formation[row][col][1] = slotCap;
						firstRow -= slotCap;
						if (swords >= slotCap) {
							this.formation[row][col][2] = 1;
							swords -= slotCap;
						} else if (shields >= slotCap) {
							this.formation[row][col][2] = 2;
							shields -= slotCap;
						} else if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (thirdRow >= slotCap) {
						this.formation[row][col][0] = 2;
						this.formation[row][col][1] = slotCap;
						thirdRow -= slotCap;
						if (heavyCrossbows >= slotCap) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= slotCap;
						} else if (rockets >= slotCap) {
							this.formation[row][col][2] = 6;
							rockets -= slotCap;
						} else if (crossbows >= slotCap) {
							this.formation[row][col][2] = 5;
							crossbows -= slotCap;
						} else if (bows >= slotCap) {
							this.formation[row][col][2] = 4;
							bows -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (fifthRow >= slotCap) {
						this.formation[row][col][0] = 4;
						this.formation[row][col][1] = slotCap;
						fifthRow -= slotCap;
						if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (horses >= slotCap) {
							this.formation[row][col][3] = 1;
							horses -= slotCap;
						}
					} else if (fourthRow >= slotCap) {
						this.formation[row][col][0] = 3;
						this.formation[row][col][1] = slotCap;
						fourthRow -= slotCap;
						if (swords >= slotCap) {
							this.formation[row][col][2] = 1;
							swords -= slotCap;
						} else if (shields >= slotCap) {
							this.formation[row][col][2] = 2;
							shields -= slotCap;
						} else if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (sixthRow >= slotCap) {
						this.formation[row][col][0] = 5;
						this.formation[row][col][1] = slotCap;
						sixthRow -= slotCap;
						if (heavyCrossbows >= slotCap) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= slotCap;
						} else if (rockets >= slotCap) {
							this.formation[row][col][2] = 6;
							rockets -= slotCap;
						} else if (crossbows >= slotCap) {
							this.formation[row][col][2] = 5;
							crossbows -= slotCap;
						} else if (bows >= slotCap) {
							this.formation[row][col][2] = 4;
							bows -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (secondRow > 0) {
						this.formation[row][col][0] = 1;
						this.formation[row][col][1] = secondRow;
						if (spears >= secondRow) {
							this.formation[row][col][2] = 3;
							spears -= secondRow;
						}

						if (horses >= secondRow) {
							this.formation[row][col][3] = 1;
							horses -= secondRow;
						}

						secondRow = 0;
					} else if (firstRow > 0) {
						this.formation[row][col][0] = 0;
						this.formation[row][col][1] = firstRow;
						if (swords >= firstRow) {
							this.formation[row][col][2] = 1;
							swords -= firstRow;
						} else if (shields >= firstRow) {
							this.formation[row][col][2] = 2;
							shields -= firstRow;
						} else if (spears >= firstRow) {
							this.formation[row][col][2] = 3;
							spears -= firstRow;
						}

						if (steelArmors >= firstRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= firstRow;
						} else if (chainArmors >= firstRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= firstRow;
						} else if (caneArmors >= firstRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= firstRow;
						}

						firstRow = 0;
					} else if (thirdRow > 0) {
						this.formation[row][col][0] = 2;
						this.formation[row][col][1] = thirdRow;
						if (heavyCrossbows >= thirdRow) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= thirdRow;
						} else if (rockets >= thirdRow) {
							this.formation[row][col][2] = 6;
							rockets -= thirdRow;
						} else if (crossbows >= thirdRow) {
							this.formation[row][col][2] = 5;
							crossbows -= thirdRow;
						} else if (bows >= thirdRow) {
							this.formation[row][col][2] = 4;
							bows -= thirdRow;
						}

						if (steelArmors >= thirdRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= thirdRow;
						} else if (chainArmors >= thirdRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= thirdRow;
						} else if (caneArmors >= thirdRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= thirdRow;
						}

						thirdRow = 0;
					} else if (fifthRow > 0) {
						this.formation[row][col][0] = 4;
						this.formation[row][col][1] = fifthRow;
						if (spears >= fifthRow) {
							this.formation[row][col][2] = 3;
							spears -= fifthRow;
						}

						if (horses >= fifthRow) {
							this.formation[row][col][3] = 1;
							horses -= fifthRow;
						}

						fifthRow = 0;
					} else if (fourthRow > 0) {
						this.formation[row][col][0] = 3;
						this.formation[row][col][1] = fourthRow;
						if (swords >= fourthRow) {
							this.formation[row][col][2] = 1;
							swords -= fourthRow;
						} else if (shields >= fourthRow) {
							this.formation[row][col][2] = 2;
							shields -= fourthRow;
						} else if (spears >= fourthRow) {
							this.formation[row][col][2] = 3;
							spears -= fourthRow;
						}

						if (steelArmors >= fourthRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= fourthRow;
						} else if (chainArmors >= fourthRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= fourthRow;
						} else if (caneArmors >= fourthRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= fourthRow;
						}

						fourthRow = 0;
					} else if (sixthRow > 0) {
						this.formation[row][col][0] = 5;
						this.formation[row][col][1] = sixthRow;
						if (heavyCrossbows >= sixthRow) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= sixthRow;
						} else if (rockets >= sixthRow) {
							this.formation[row][col][2] = 6;
							rockets -= sixthRow;
						} else if (crossbows >= sixthRow) {
							this.formation[row][col][2] = 5;
							crossbows -= sixthRow;
						} else if (bows >= sixthRow) {
							this.formation[row][col][2] = 4;
							bows -= sixthRow;
						}

						if (steelArmors >= sixthRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= sixthRow;
						} else if (chainArmors >= sixthRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= sixthRow;
						} else if (caneArmors >= sixthRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= sixthRow;
						}

						sixthRow = 0;
					}
				} else if (col % 3 == 1) {
					// Equipment rules per type match computeDeployment: types 0 and 3 use stocks 0
					// to 2 with armor 10 to 8, types 1 and 4 use stock 2 with armor stock 7, and
					// types 2 and 5 use stocks 6 to 3 with armor 10 to 8.
					if (firstRow >= slotCap) {
						this.formation[row][col][0] = 0;
						this.formation[row][col][1] = slotCap;
						firstRow -= slotCap;
						if (swords >= slotCap) {
							this.formation[row][col][2] = 1;
							swords -= slotCap;
						} else if (shields >= slotCap) {
							this.formation[row][col][2] = 2;
							shields -= slotCap;
						} else if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (secondRow >= slotCap) {
						this.formation[row][col][0] = 1;
						this.formation[row][col][1] = slotCap;
						secondRow -= slotCap;
						if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (horses >= slotCap) {
							this.formation[row][col][3] = 1;
							horses -= slotCap;
						}
					} else if (thirdRow >= slotCap) {
						this.formation[row][col][0] = 2;
						this.formation[row][col][1] = slotCap;
						thirdRow -= slotCap;
						if (heavyCrossbows >= slotCap) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= slotCap;
						} else if (rockets >= slotCap) {
							this.formation[row][col][2] = 6;
							rockets -= slotCap;
						} else if (crossbows >= slotCap) {
							this.formation[row][col][2] = 5;
							crossbows -= slotCap;
						} else if (bows >= slotCap) {
							this.formation[row][col][2] = 4;
							bows -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (fourthRow >= slotCap) {
						this.formation[row][col][0] = 3;
						this.formation[row][col][1] = slotCap;
						fourthRow -= slotCap;
						if (swords >= slotCap) {
							this.formation[row][col][2] = 1;
							swords -= slotCap;
						} else if (shields >= slotCap) {
							this.formation[row][col][2] = 2;
							shields -= slotCap;
						} else if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (fifthRow >= slotCap) {
						this.formation[row][col][0] = 4;
						this.formation[row][col][1] = slotCap;
						fifthRow -= slotCap;
						if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (horses >= slotCap) {
							this.formation[row][col][3] = 1;
							horses -= slotCap;
						}
					} else if (sixthRow >= slotCap) {
						this.formation[row][col][0] = 5;
						this.formation[row][col][1] = slotCap;
						sixthRow -= slotCap;
						if (heavyCrossbows >= slotCap) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= slotCap;
						} else if (rockets >= slotCap) {
							this.formation[row][col][2] = 6;
							rockets -= slotCap;
						} else if (crossbows >= slotCap) {
							this.formation[row][col][2] = 5;
							crossbows -= slotCap;
						} else if (bows >= slotCap) {
							this.formation[row][col][2] = 4;
							bows -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (firstRow > 0) {
						this.formation[row][col][0] = 0;
						this.formation[row][col][1] = firstRow;
						if (swords >= firstRow) {
							this.formation[row][col][2] = 1;
							swords -= firstRow;
						} else if (shields >= firstRow) {
							this.formation[row][col][2] = 2;
							shields -= firstRow;
						} else if (spears >= firstRow) {
							this.formation[row][col][2] = 3;
							spears -= firstRow;
						}

						if (steelArmors >= firstRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= firstRow;
						} else if (chainArmors >= firstRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= firstRow;
						} else if (caneArmors >= firstRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= firstRow;
						}

						firstRow = 0;
					} else if (secondRow > 0) {
						this.formation[row][col][0] = 1;
						this.formation[row][col][1] = secondRow;
						if (spears >= secondRow) {
							this.formation[row][col][2] = 3;
							spears -= secondRow;
						}

						if (horses >= secondRow) {
							this.formation[row][col][3] = 1;
							horses -= secondRow;
						}

						secondRow = 0;
					} else if (thirdRow > 0) {
						this.formation[row][col][0] = 2;
						this.formation[row][col][1] = thirdRow;
						if (heavyCrossbows >= thirdRow) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= thirdRow;
						} else if (rockets >= thirdRow) {
							this.formation[row][col][2] = 6;
							rockets -= thirdRow;
						} else if (crossbows >= thirdRow) {
							this.formation[row][col][2] = 5;
							crossbows -= thirdRow;
						} else if (bows >= thirdRow) {
							this.formation[row][col][2] = 4;
							bows -= thirdRow;
						}

						if (steelArmors >= thirdRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= thirdRow;
						} else if (chainArmors >= thirdRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= thirdRow;
						} else if (caneArmors >= thirdRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= thirdRow;
						}

						thirdRow = 0;
					} else if (fourthRow > 0) {
						this.formation[row][col][0] = 3;
						this.formation[row][col][1] = fourthRow;
						if (swords >= fourthRow) {
							this.formation[row][col][2] = 1;
							swords -= fourthRow;
						} else if (shields >= fourthRow) {
							this.formation[row][col][2] = 2;
							shields -= fourthRow;
						} else if (spears >= fourthRow) {
							this.formation[row][col][2] = 3;
							spears -= fourthRow;
						}

						if (steelArmors >= fourthRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= fourthRow;
						} else if (chainArmors >= fourthRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= fourthRow;
						} else if (caneArmors >= fourthRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= fourthRow;
						}

						fourthRow = 0;
					} else if (fifthRow > 0) {
						this.formation[row][col][0] = 4;
						this.formation[row][col][1] = fifthRow;
						if (spears >= fifthRow) {
							this.formation[row][col][2] = 3;
							spears -= fifthRow;
						}

						if (horses >= fifthRow) {
							this.formation[row][col][3] = 1;
							horses -= fifthRow;
						}

						fifthRow = 0;
					} else if (sixthRow > 0) {
						this.formation[row][col][0] = 5;
						this.formation[row][col][1] = sixthRow;
						if (heavyCrossbows >= sixthRow) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= sixthRow;
						} else if (rockets >= sixthRow) {
							this.formation[row][col][2] = 6;
							rockets -= sixthRow;
						} else if (crossbows >= sixthRow) {
							this.formation[row][col][2] = 5;
							crossbows -= sixthRow;
						} else if (bows >= sixthRow) {
							this.formation[row][col][2] = 4;
							bows -= sixthRow;
						}

						if (steelArmors >= sixthRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= sixthRow;
						} else if (chainArmors >= sixthRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= sixthRow;
						} else if (caneArmors >= sixthRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= sixthRow;
						}

						sixthRow = 0;
					}
				} else if (col % 3 == 2) {
					if (thirdRow >= slotCap) {
						this.formation[row][col][0] = 2;
						this.formation[row][col][1] = slotCap;
						thirdRow -= slotCap;
						if (heavyCrossbows >= slotCap) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= slotCap;
						} else if (rockets >= slotCap) {
							this.formation[row][col][2] = 6;
							rockets -= slotCap;
						} else if (crossbows >= slotCap) {
							this.formation[row][col][2] = 5;
							crossbows -= slotCap;
						} else if (bows >= slotCap) {
							this.formation[row][col][2] = 4;
							bows -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (secondRow >= slotCap) {
						this.formation[row][col][0] = 1;
						this.formation[row][col][1] = slotCap;
						secondRow -= slotCap;
						if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (horses >= slotCap) {
							this.formation[row][col][3] = 1;
							horses -= slotCap;
						}
					} else if (firstRow >= slotCap) {
						this.formation[row][col][0] = 0;
						this.formation[row][col][1] = slotCap;
						firstRow -= slotCap;
						if (swords >= slotCap) {
							this.formation[row][col][2] = 1;
							swords -= slotCap;
						} else if (shields >= slotCap) {
							this.formation[row][col][2] = 2;
							shields -= slotCap;
						} else if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (sixthRow >= slotCap) {
						this.formation[row][col][0] = 5;
						this.formation[row][col][1] = slotCap;
						sixthRow -= slotCap;
						if (heavyCrossbows >= slotCap) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= slotCap;
						} else if (rockets >= slotCap) {
							this.formation[row][col][2] = 6;
							rockets -= slotCap;
						} else if (crossbows >= slotCap) {
							this.formation[row][col][2] = 5;
							crossbows -= slotCap;
						} else if (bows >= slotCap) {
							this.formation[row][col][2] = 4;
							bows -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (fifthRow >= slotCap) {
						this.formation[row][col][0] = 4;
						this.formation[row][col][1] = slotCap;
						fifthRow -= slotCap;
						if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (horses >= slotCap) {
							this.formation[row][col][3] = 1;
							horses -= slotCap;
						}
					} else if (fourthRow >= slotCap) {
						this.formation[row][col][0] = 3;
						this.formation[row][col][1] = slotCap;
						fourthRow -= slotCap;
						if (swords >= slotCap) {
							this.formation[row][col][2] = 1;
							swords -= slotCap;
						} else if (shields >= slotCap) {
							this.formation[row][col][2] = 2;
							shields -= slotCap;
						} else if (spears >= slotCap) {
							this.formation[row][col][2] = 3;
							spears -= slotCap;
						}

						if (steelArmors >= slotCap) {
							this.formation[row][col][3] = 4;
							steelArmors -= slotCap;
						} else if (chainArmors >= slotCap) {
							this.formation[row][col][3] = 3;
							chainArmors -= slotCap;
						} else if (caneArmors >= slotCap) {
							this.formation[row][col][3] = 2;
							caneArmors -= slotCap;
						}
					} else if (thirdRow > 0) {
						this.formation[row][col][0] = 2;
						this.formation[row][col][1] = thirdRow;
						if (heavyCrossbows >= thirdRow) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= thirdRow;
						} else if (rockets >= thirdRow) {
							this.formation[row][col][2] = 6;
							rockets -= thirdRow;
						} else if (crossbows >= thirdRow) {
							this.formation[row][col][2] = 5;
							crossbows -= thirdRow;
						} else if (bows >= thirdRow) {
							this.formation[row][col][2] = 4;
							bows -= thirdRow;
						}

						if (steelArmors >= thirdRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= thirdRow;
						} else if (chainArmors >= thirdRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= thirdRow;
						} else if (caneArmors >= thirdRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= thirdRow;
						}

						thirdRow = 0;
					} else if (secondRow > 0) {
						this.formation[row][col][0] = 1;
						this.formation[row][col][1] = secondRow;
						if (spears >= secondRow) {
							this.formation[row][col][2] = 3;
							spears -= secondRow;
						}

						if (horses >= secondRow) {
							this.formation[row][col][3] = 1;
							horses -= secondRow;
						}

						secondRow = 0;
					} else if (firstRow > 0) {
						this.formation[row][col][0] = 0;
						this.formation[row][col][1] = firstRow;
						if (swords >= firstRow) {
							this.formation[row][col][2] = 1;
							swords -= firstRow;
						} else if (shields >= firstRow) {
							this.formation[row][col][2] = 2;
							shields -= firstRow;
						} else if (spears >= firstRow) {
							this.formation[row][col][2] = 3;
							spears -= firstRow;
						}

						if (steelArmors >= firstRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= firstRow;
						} else if (chainArmors >= firstRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= firstRow;
						} else if (caneArmors >= firstRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= firstRow;
						}

						firstRow = 0;
					} else if (sixthRow > 0) {
						this.formation[row][col][0] = 5;
						this.formation[row][col][1] = sixthRow;
						if (heavyCrossbows >= sixthRow) {
							this.formation[row][col][2] = 7;
							heavyCrossbows -= sixthRow;
						} else if (rockets >= sixthRow) {
							this.formation[row][col][2] = 6;
							rockets -= sixthRow;
						} else if (crossbows >= sixthRow) {
							this.formation[row][col][2] = 5;
							crossbows -= sixthRow;
						} else if (bows >= sixthRow) {
							this.formation[row][col][2] = 4;
							bows -= sixthRow;
						}

						if (steelArmors >= sixthRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= sixthRow;
						} else if (chainArmors >= sixthRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= sixthRow;
						} else if (caneArmors >= sixthRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= sixthRow;
						}

						sixthRow = 0;
					} else if (fifthRow > 0) {
						this.formation[row][col][0] = 4;
						this.formation[row][col][1] = fifthRow;
						if (spears >= fifthRow) {
							this.formation[row][col][2] = 3;
							spears -= fifthRow;
						}

						if (horses >= fifthRow) {
							this.formation[row][col][3] = 1;
							horses -= fifthRow;
						}

						fifthRow = 0;
					} else if (fourthRow > 0) {
						this.formation[row][col][0] = 3;
						this.formation[row][col][1] = fourthRow;
						if (swords >= fourthRow) {
							this.formation[row][col][2] = 1;
							swords -= fourthRow;
						} else if (shields >= fourthRow) {
							this.formation[row][col][2] = 2;
							shields -= fourthRow;
						} else if (spears >= fourthRow) {
							this.formation[row][col][2] = 3;
							spears -= fourthRow;
						}

						if (steelArmors >= fourthRow) {
							this.formation[row][col][3] = 4;
							steelArmors -= fourthRow;
						} else if (chainArmors >= fourthRow) {
							this.formation[row][col][3] = 3;
							chainArmors -= fourthRow;
						} else if (caneArmors >= fourthRow) {
							this.formation[row][col][3] = 2;
							caneArmors -= fourthRow;
						}

						fourthRow = 0;
					}
				}
			}
		}

	}

	/**
	 * Applies a comma-separated list of code#amount pairs to the screen stored in instance, mostly
	 * on the unit at selectedUnit, so that index must be valid. An empty string does nothing, and
	 * raw itself must not be null because length() is called on it. Entries whose token array is
	 * null or not exactly two long are skipped, as are codes outside 1 to 11. Example: 1#30,6#200
	 * adds 30 to attackBonus[1] and 200 experience to the hero.
	 */
	public static void applyRewards(String raw) {
		if (raw.length() < 1) {
			return;
		}
		String[] entries = GameUtil.splitToStrings(raw, ",");

		for (int i = 0; i < entries.length; ++i) {
			int[] tokens = GameUtil.splitToInts(entries[i], "#");
			if (tokens != null && tokens.length == 2) {
				// Codes 1 to 4 map to attackBonus slots 1, 2, 0 and 3, so code 3 goes to slot 0;
				// codes 7 to 9 add to baseDefense 5 to 7. Every code adds its amount except 10,
				// which overwrites.
				switch (tokens[0]) {
				case 1:
					instance.units[instance.selectedUnit].attackBonus[1]
							+= tokens[1];
					break;
				case 2:
					instance.units[instance.selectedUnit].attackBonus[2]
							+= tokens[1];
					break;
				case 3:
					instance.units[instance.selectedUnit].attackBonus[0]
							+= tokens[1];
					break;
				case 4:
					instance.units[instance.selectedUnit].attackBonus[3]
							+= tokens[1];
					break;
				case 5:
					instance.messageBox.stepIndex += tokens[1];
					break;
				case 6:
					instance.hero.addExp(tokens[1]);
					break;
				case 7:
					instance.units[instance.selectedUnit].baseDefense[5]
							+= tokens[1];
					break;
				case 8:
					instance.units[instance.selectedUnit].baseDefense[6]
							+= tokens[1];
					break;
				case 9:
					instance.units[instance.selectedUnit].baseDefense[7]
							+= tokens[1];
					break;
				case 10:
					// Scans only the first ten units, so units needs at least ten entries, and
					// sets the value on each one whose infoText equals
					// GameCanvas.instance.getUserName(); a null infoText among them throws
					// NullPointerException.
					for (int j = 0; j < 10; ++j) {
						if (instance.units[j].infoText.equals(GameCanvas.instance
								.getUserName())) {
							instance.units[j].soldierCounts[2] = tokens[1];
						}
					}
					break;
				case 11:
					// Gold goes to the data store obtained from GameCanvas instead of to any unit.
					GameCanvas.instance.getDataStore().addGold(tokens[1]);
					break;
				}
			}
		}

	}

	/**
	 * Set by the constructor to the newest screen. Static code such as applyRewards reaches screen
	 * state only through this field, so it is null until a screen has been built.
	 */
	public static StrategyScreen instance;

	public final ImageCache imageCache = new ImageCache(20);

	public StageConfig calculator;

	/**
	 * applyRewards code 5 adds its amount to this object's stepIndex.
	 */
	public MessageCenter messageBox = new MessageCenter();

	protected TextPager dialogState = new TextPager();

	public String hint = null;

	/** Sub-state reset when a mini-game is left. */
	public int pendingState;

	/** The in-game hour and minute shown after the year in the city panel. */
	public int clockHours;
	public int clockMinutes;

	protected int timer = 0;

	/**
	 * -1 means no unit is selected; the deployment methods outside mode 1, and applyRewards, index
	 * units with it and need a real index first.
	 */
	public int selectedUnit = -1;

	public int kind;

	public int variant;

	/**
	 * Indexed by selectedUnit; applyRewards also scans its first ten entries.
	 */
	public UnitData[] units;

	/**
	 * Supplies gold and stocks to the deployment methods in mode 1, and stocks alone in mode 7.
	 */
	public UnitData commander;

	/**
	 * Private cache for the panel and button images that paintMessage and paintMenu draw.
	 */
	private ImageCache uiImages = new ImageCache(10);

	/**
	 * Holds -1 until the constructor stores the id returned by addOrLoadImage.
	 */
	private int panelImageId = -1;

	private int buttonImageId = -1;

	protected int deployCount = 0;

	protected byte stripPage;

	protected byte stripTotal;

	public CityImageSet resources = new CityImageSet(10);

	protected int slotA = -1;

	protected int slotB = -1;

	protected int slotC = -1;

	protected int slotD = -1;

	protected int slotE = -1;

	protected int slotF = -1;

	protected int slotG = -1;

	protected int slotH = -1;

	protected int slotI = -1;

	protected int slotJ = -1;

	protected int slotK = -1;

	protected int slotL = -1;

	protected int slotM = -1;

	protected int slotN = -1;

	protected int slotO = -1;

	protected int slotP = -1;

	protected ImageCache overlayImages = new ImageCache(10);

	protected int costA;

	protected int costB;

	protected int costC;

	protected int costD;

	/**
	 * Three groups of display names kept parallel to itemCodes: itemNames[g][i] labels the item
	 * whose code is itemCodes[g][i], so the rows must keep matching lengths of 15, 15 and 8.
	 */
	public static String[][] itemNames = new String[][] {
			{ "铁", "木", "石", "粮", "刀", "盾", "枪", "弓", "弩", "火箭", "重弩",
					"战马", "藤甲", "锁甲", "钢甲" },
			{ "荣誉", "经验", "荣誉翻倍", "经验翻倍", "盟证", "长枪", "战戟", "双剑",
					"单刀", "披风", "头盔", "战甲", "靴子", "战马", "战狼" },
			{ "象兵", "战车", "神射", "瞒天过海", "以逸待劳", "金蝉脱壳", "空城计",
					"反间计" } };

	/**
	 * In group 1, codes t1 to t10 are the same names that parseUnitCode recognises.
	 */
	public static String[][] itemCodes = new String[][] {
			{ "iron", "wood", "stone", "food", "sword", "shield", "spear",
					"bow", "crossbow", "rocket", "Hcrossbow", "horse",
					"canearmor", "bodyarmor", "steelarmor" },
			{ "", "", "t30", "t31", "t0", "t1", "t2", "t3", "t4", "t5", "t6",
					"t7", "t8", "t9", "t10" },
			{ "t11", "t12", "t13", "t40", "t41", "t42", "t43", "t44" } };

	public int unitLimit;

	public String noticeText;

	/**
	 * Receives experience from applyRewards code 6.
	 */
	public Hero2 hero = new Hero2();

	/**
	 * Countdown for the current message, with the meanings given at showMessage.
	 */
	private int messageNext = 0;

	/**
	 * Null whenever no message is shown; updateMessage and paintMessage test it first.
	 */
	private String message = null;

	/**
	 * Phase passed to onMessageClosed when a key closes the message; reset to 0 after every close
	 * through updateMessage.
	 */
	private int nextPhase = 0;

	/**
	 * Switches paintClock between the wall clock and the countdown to endTime.
	 */
	protected boolean countdownMode = false;

	protected int progressValue = 100;

	protected boolean isLocked = false;

	protected boolean isReady = false;

	protected int x;

	protected int y;

	protected int z;

	protected String[] infoLabels = new String[] { "X坐标:", "Y坐标:", "城市:" };

	/**
	 * Items of the menu opened by showMenu; read only while menuActive is true.
	 */
	private String[] menuItems = null;

	protected boolean menuActive = false;

	/**
	 * Kept between 0 and menuItems.length - 1 by updateMenu.
	 */
	protected int menuIndex = 0;

	/**
	 * Set to 100 by showTitle.
	 */
	protected int titleTimer;

	protected String titleText;

	public String[] worldMenu = new String[] { "发送传书", "查看主城" };

	/**
	 * In milliseconds; paintClock divides it by 1000 before comparing it with
	 * StageConfig.currentTimeSeconds().
	 */
	protected long endTime;

	protected boolean scanActive = false;

	protected String[] resultLabels = new String[] { "乐元充值", "兑换金币" };

	protected int tierA;

	protected int tierB = 0;

	protected int tierC = 0;

	protected int tierD = 0;

	protected Vector logEntries = new Vector();

	protected int selectedArmy = -1;

	/**
	 * Created once per screen and reset to the current time on each clock paint.
	 */
	private Calendar clock = createClock();

	/**
	 * Chooses the gold and stock sources for the deployment methods: 1 uses the commander for
	 * both, 7 uses the commander's stocks with the selected unit's gold, and any other value uses
	 * the selected unit for both.
	 */
	protected int currentMode;

	// indexed [row][column][field]; fields are troop type, count, weapon, armor
	protected int[][][] formation;

	// Game screen state that its parts reach through super.
	/** Current screen mode: set by setMode, switched on by tick, paint and onPointerDown. */
	protected byte mode;
	protected int selectedRow;
	protected int selectedIndex;
	protected int backgroundImage; // 战场背景
	protected boolean menuVisible;
	protected int armyIndex;
	/** 联盟排行ui */
	protected int panelImage, arrowImage, buttonImage;
	protected int reportHeaderImageId;
	protected int reportBodyImageId;
	protected int reportFooterImageId;
	protected int language;
	protected int chatCursor;
	protected int headerIndex;
	protected int selectedMember;
	protected int langIndex;
	protected int menuFrameId;
	protected int menuImageId;
	protected int listLimit;
	protected int savedListLimit;
	protected int rowCount;
	protected int pingTicks;
	protected int softKeyImage;
	protected String introText;
	protected String overlayMessage;
	protected String pendingPopup;
	protected int menuIconId;
	protected int chatCount;
	protected int chatIndex;
	protected String pkChatId;
	protected String selectedServerCode;
	protected int frameStyle;
	protected int menuStyle;

	protected WorldInfo world = new WorldInfo();
	protected UnitData[] members;
	protected UnitData currentUnit;
	protected UnitData cityData;

	/** The base class handles no reply itself. */
	protected void handleResponse(int id, String text) {
	}
}
