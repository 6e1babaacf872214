package com.garmelor;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends StrategyScreen implements CommandListener {
	private BattleUnit rootNode;
	private boolean auxFlag;
	private boolean auxFlag2;
	private int auxCounter;
	private BattleUnit selectedUnit;
	private int unitSelectMode;
	private int mapImage;
	private int speedSetting;
	private int battlePhase;
	private int teamStep;
	private boolean slotsVisible;
	private int slotIndex;
	private int barImage;
	private int panelImage;
	private int messageImage;
	private int arrowImage;
	private int arrow2Image;
	private boolean toggleOn;
	private int[][] cellCoords;
	private int[] cursorPos;
	private int cursorState;
	private int[] cursorTarget;
	private int cursorSteps;
	private int lastCityIndex;
	private boolean moving;
	private int savedMapX;
	private int savedMapY;
	private int mapMode;
	private int listStep;
	private int listIndex;
	private int scrollValue;
	private int hallPanelImage;
	private byte progressStep;
	private byte choice;
	private byte confirmStep;
	private int levelAction;
	private int equipRow;
	private int equipColumn;
	private int equipScroll;
	private int equipPage;
	private int attributeRow;
	private int attributeColumn;
	private int[][] menuRects;
	private boolean unitSelected;
	private Vector responses;
	private int targetLevel;
	private int upgradeStep;
	private String statusText;
	private int serverStatusImage;
	private int adImage;
	private int backgroundImage;
	private String hallMessage;

	public final void onPointerPressed(int x, int y) {
		// The toggle button is tested before the menu rectangles, so it wins where they overlap,
		// but only in modes where hasToggleButton is true.
		if (hasToggleButton(super.screenMode) && GameCanvas.hitTest(x, y, new int[]{105, 278, 35, 20})) {
			toggleOn = !toggleOn;
			return;
		}
		// menuRects must have at least itemCount entries.
		int itemCount = MenuDialog.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			if (GameCanvas.hitTest(x, y, menuRects[i])) {
				// Rectangles are stored in reverse menu order, so with 3 items rect 0 selects menu
				// index 2.
				super.menuIndex = itemCount - i - 1;
				GameCanvas.instance.fireSelect();
				return;
			}
		}
		handled: switch (super.screenMode) {
			case 4:
				return;
			case 5:
				return;
			case 6:
				switch (unitSelectMode) {
					case 0:
						// An enemy hit does not stop the scan, so a later team-0 unit under the
						// same point can still be selected. Only a team-0 hit leaves unitSelected
						// true.
						for (BattleUnit unit = (BattleUnit) rootNode.firstChild(); unit != null; unit = (BattleUnit) unit.next()) {
							if (GameCanvas.hitTest(x, y, unit.sprite.getBounds(0))) {
								if (unit.team == 0) {
									selectedUnit = unit;
									unitSelected = true;
									GameCanvas.instance.fireSelect();
									return;
								}
								unitSelected = false;
							} else {
								unitSelected = false;
							}
						}
						break;
					default:
						break;
				}
				return;
			case 7:
				return;
			case 8:
				return;
			case 11:
				// The speed button is ignored after a finished -2 result, on result 0, and during
				// phases 3, 4, 5, 6 and 16.
				if (BattleState.result == -2 && BattleState.finished || BattleState.result == 0
						|| !GameCanvas.hitTest(x, y, new int[]{130, 220, 57, 13}) || battlePhase == 3 || battlePhase == 4
						|| battlePhase == 5 || battlePhase == 6 || battlePhase == 16) {
					break;
				}
				// cycles through the three speed settings
				speedSetting = (speedSetting + 1) % 3;
				return;
			case 12:
				return;
			case 13:
				return;
			case 14:
				return;
			case 15:
				return;
			case 16:
				return;
			case 17:
				return;
			case 18:
				switch (teamStep) {
					case 3:
						if (slotsVisible) {
							int[][] rects = {{0, 206, 72, 26}, {0, 236, 72, 26}, {0, 266, 72, 26}};
							if (GameCanvas.hitTest(x, y, rects[0])) {
								slotIndex = 0;
								GameCanvas.instance.fireSelect();
								break handled;
							}
							if (GameCanvas.hitTest(x, y, rects[1])) {
								slotIndex = 1;
								GameCanvas.instance.fireSelect();
								break handled;
							}
							if (GameCanvas.hitTest(x, y, rects[2])) {
								slotIndex = 2;
								GameCanvas.instance.fireSelect();
							}
						}
						break;
					default:
						break;
				}
				return;
			case 19:
				return;
			case 20:
				return;
			case 21:
				return;
			case 22:
				switch (mapMode) {
					case 0:
					case 2:
					case 7:
					case 8:
					case 10:
					case 11:
					case 19:
					case 20:
					case 21:
					case 28:
						{
							// map area, the four screen edges and the menu button
							int[][] rects = {{10, 10, Viewport.width - 20, Viewport.height - 44 - 10}, {0, 0, 240, 10}, {0, 0, 10, 274},
									{230, 0, 10, 274}, {0, Viewport.height - 44, 240, 10}, {27, 34, 64, 16}};
							// The menu button lies inside the map rectangle, so it has to be
							// tested first or taps on it would move the cursor.
							if (GameCanvas.hitTest(x, y, rects[5])) {
								mapMode = 18;
								showDialog(true, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", false, false);
								savedMapX = super.mapX;
								savedMapY = super.mapY;
								break handled;
							}
							if (GameCanvas.hitTest(x, y, rects[0])) {
								int nearest = findNearestEnemyId();
								// While cursorState is 3, a tap within 40 px on both axes of the
								// nearest enemy's cell selects it instead of moving the cursor.
								if (cursorState == 3 && nearest >= 0 && Math.abs(cellCoords[indexOfUnitId(nearest)][2] - x) < 40
										&& Math.abs(cellCoords[indexOfUnitId(nearest)][3] - y) < 40) {
									GameCanvas.instance.fireSelect();
									break;
								}
								cursorPos[0] = x;
								cursorPos[1] = y;
								break handled;
							}
							// The edge strips pin one cursor coordinate to that edge. The bottom
							// strip begins exactly where the map rectangle ends.
							if (GameCanvas.hitTest(x, y, rects[1])) {
								cursorPos[1] = 0;
								break handled;
							}
							if (GameCanvas.hitTest(x, y, rects[2])) {
								cursorPos[0] = 0;
								break handled;
							}
							if (GameCanvas.hitTest(x, y, rects[3])) {
								cursorPos[0] = Viewport.width;
								break handled;
							}
							if (GameCanvas.hitTest(x, y, rects[4])) {
								cursorPos[1] = Viewport.height;
							}
							break;
						}
					case 1:
					case 4:
						break handled;
					default:
						break;
				}
				return;
			case 23:
				switch (listStep) {
					case 1:
						break handled;
					case 2:
						{
							int[][] rects = {{85, 25, 136, 27}, {85, 75, 136, 27}, {85, 125, 136, 27}, {85, 175, 136, 27}};
							if (GameCanvas.hitTest(x, y, rects[0])) {
								listIndex = 0;
								GameCanvas.instance.fireSelect();
								break handled;
							}
							if (GameCanvas.hitTest(x, y, rects[1])) {
								listIndex = 1;
								GameCanvas.instance.fireSelect();
								break handled;
							}
							if (GameCanvas.hitTest(x, y, rects[2])) {
								listIndex = 2;
								GameCanvas.instance.fireSelect();
								break handled;
							}
							if (GameCanvas.hitTest(x, y, rects[3])) {
								listIndex = 3;
								GameCanvas.instance.fireSelect();
							}
							break;
						}
					default:
						break;
				}
				return;
			case 24:
				return;
			case 25:
				return;
			case 26:
				return;
			case 27:
				// While this call returns true, taps on this screen are ignored.
				if (Recruit.load("Z03")) {
					return;
				}
				switch (equipPage) {
					case 0:
						// right arrow switches to the equipment page
						if (GameCanvas.hitTest(x, y, new int[]{224, Viewport.height - 22 >> 1, 16, 22})) {
							equipPage = 1;
							MenuDialog.setLabels("\u83dc\u5355", "\u8fd4\u56de");
							slotsVisible = false;
							// Indices for the other page are reset on each switch, so no row,
							// column or scroll carries over.
							slotIndex = 0;
							super.hintBox.setText("\u4e0a\u4e0b\u9009\u62e9\u7c7b\u578b\uff0c\u5de6\u53f3\u9009\u62e9\u88c5\u5907\u9053\u5177\uff0c\u786e\u5b9a\u952e5\u952e\u786e\u5b9a\u3002");
							equipRow = 0;
							equipColumn = 0;
							equipScroll = 0;
							break handled;
						}
						break;
					case 1:
						// left arrow switches back to the attribute page
						if (GameCanvas.hitTest(x, y, new int[]{0, Viewport.height - 22 >> 1, 16, 22})) {
							equipPage = 0;
							MenuDialog.setLabels("\u786e\u5b9a", "\u8fd4\u56de");
							attributeRow = 0;
							attributeColumn = 0;
							super.hintBox.setText("\u5e78\u8fd0\u503c\u51b3\u5b9a\u6b66\u5c06\u5728\u6218\u6597\u4e2d\u53d1\u52a8\u6280\u80fd\u7684\u51e0\u7387\u3002");
						}
						break;
					default:
						break;
				}
				return;
			case 28:
				return;
			case 29:
				return;
			case 30:
				return;
			case 31:
				return;
			case 32:
				return;
			case 34:
				return;
			case 35:
				return;
			case 36:
				return;
			case 38:
				return;
			case 39:
				return;
			case 100:
				switch (progressStep) {
					case 4:
						{
							int[][] rects = {{14, 191, 77, 26}, {148, 191, 77, 26}};
							if (GameCanvas.hitTest(x, y, rects[0])) {
								// On the first step a button sets choice. On a later step it
								// records which button answered in confirmStep, 1 for left and 2
								// for right.
								if (confirmStep == 0) {
									choice = 0;
								} else {
									confirmStep = 1;
								}
								GameCanvas.instance.fireSelect();
								break;
							}
							if (GameCanvas.hitTest(x, y, rects[1])) {
								if (confirmStep == 0) {
									choice = 1;
								} else {
									confirmStep = 2;
								}
								GameCanvas.instance.fireSelect();
							}
							return;
						}
					case 6:
						{
							int[][] rects = {{14, 191, 77, 26}, {148, 191, 77, 26}};
							if (GameCanvas.hitTest(x, y, rects[0])) {
								levelAction = 0;
								super.hintBox.setText("\u521b\u5efa\u5173\u5361");
								GameCanvas.instance.fireSelect();
								return;
							}
							if (GameCanvas.hitTest(x, y, rects[1])) {
								levelAction = 1;
								super.hintBox.setText("\u6311\u6218\u5173\u5361");
								GameCanvas.instance.fireSelect();
							}
							break;
						}
					default:
						break;
				}
				break;
			case 104:
				{
					int[][] rects = {{23, 196, 199, 19}, {23, 218, 199, 19}, {23, 240, 199, 19}, {23, 262, 199, 19}};
					// Answers map one-to-one onto the four row rectangles.
					for (int i = 0; i < Quiz.answers.length; i++) {
						if (GameCanvas.hitTest(x, y, rects[i])) {
							Quiz.selected = i;
							// The marker is cleared first and set to frame 1 only for a wrong
							// answer. A wrong answer costs a life and clears perfect, and either
							// way the quiz moves to state 3 with its timer reset.
							Quiz.marker.setFrame(-1);
							if (Quiz.answers[Quiz.selected] != Quiz.correctAnswer) {
								Quiz.marker.setFrame(1);
								Quiz.lives--;
								Quiz.perfect = false;
							}
							Quiz.state = 3;
							Quiz.timer = 0;
							break handled;
						}
					}
					return;
				}
			default:
				break;
		}
	}

	public final void onResume() {
		switch (super.screenMode) {
			case 22:
				switch (mapMode) {
					case 0:
					case 2:
					case 7:
					case 8:
					case 10:
					case 11:
					case 19:
					case 20:
					case 21:
					case 28:
						{
							int nearest = findNearestEnemyId();
							if (nearest < 0) {
								cursorState = 0;
							} else if (lastCityIndex != nearest) {
								lastCityIndex = nearest;
								moving = false;
								cursorState = 2;
								cursorTarget[0] = cellCoords[indexOfUnitId(nearest)][2];
								cursorTarget[1] = cellCoords[indexOfUnitId(nearest)][3];
								// Steps are the larger axis distance divided by 8. For a cursor at
								// (20, 30) and a target at (100, 50), that is max(80, 20) / 8 = 10
								// steps.
								cursorSteps = Math.max(Math.abs(cursorPos[0] - cursorTarget[0]), Math.abs(cursorPos[1] - cursorTarget[1])) / 8;
							} else {
								moving = true;
							}
							GameCanvas.instance.requestRepaint();
							return;
						}
					default:
						return;
				}
			default:
				break;
		}
	}

	public final void onClose() {
		// The timer is zeroed only when it is active.
		if (super.calculator.timerActive) {
			super.calculator.timer = 0;
		}
	}

	/**
	 * targetLevel starts at the current level, so no levels are selected until it is raised.
	 */
	private void initQuickUpgrade() {
		mapImage = super.imageCache.load("/ditu_01.png", -1, false);
		barImage = super.imageCache.load("/UI/ui3.png", -1, false);
		panelImage = super.imageCache.load("/UI/ui4.png", -1, false);
		showDialog(false, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", true, false);
		super.hintBox = new HintBox();
		super.hintBox.setSize(210, 50);
		upgradeStep = 0;
		targetLevel = super.cities[super.cityIndex].level;
		// The feature is offered only for city levels from 2 up to limits[3] - 1. With limits[3] =
		// 10, that is levels 2 to 9, as the else branch text shows.
		if (super.cities[super.cityIndex].level != 1 && super.cities[super.cityIndex].level < super.calculator.limits[3]) {
			super.hintBox.setText(new StringBuffer()
					.append("\u4f7f\u7528\u4e50\u5143\u53ef\u4ee5\u5feb\u901f\u5b8c\u6210\u5347\u7ea7\u3002\u6700\u9ad8\u53ef\u63d0\u5347\u81f3")
					.append(super.calculator.limits[3]).append("\u7ea7").toString());
		} else {
			super.hintBox.setText(new StringBuffer().append("\u7b49\u7ea72~").append(super.calculator.limits[3] - 1)
					.append("\u7684\u57ce\u5e02\u624d\u53ef\u4ee5\u4f7f\u7528\u8be5\u529f\u80fd\u3002").toString());
		}
		arrow2Image = super.imageCache.load("/UI/arrow2.png", -1, false);
	}

	/**
	 * upgradeStep runs 0 to pick a level, 1 to confirm, 2 to wait for the server, 3 for failure
	 * and 4 for success.
	 */
	private void updateQuickUpgrade() {
		switch (upgradeStep) {
			case 0:
				{
					// Cost is computed before any key is handled, but it stays valid for the
					// confirm check because the raise and lower branches break before reaching it.
					int cost = super.calculator.upgradeCost(super.cities[super.cityIndex].level, targetLevel);
					// Raising is capped at limits[3]. It still happens when the new cost exceeds
					// the balance; only the hint warns.
					if (GameCanvas.instance.isKeyPressed(8192) && super.cities[super.cityIndex].level >= 2 && targetLevel < super.calculator.limits[3]) {
						targetLevel++;
						if (super.calculator.upgradeCost(super.cities[super.cityIndex].level, targetLevel) > GameCanvas.instance.getWallet().getBalance()) {
							super.hintBox.setText("/r\u4e50\u5143\u4e0d\u8db3,\u662f\u5426\u5145\u503c?");
						}
						break;
					}
					// Lowering never goes below the current city level.
					if (GameCanvas.instance.isKeyPressed(4096) && super.cities[super.cityIndex].level >= 2 && targetLevel > super.cities[super.cityIndex].level) {
						targetLevel--;
						if (super.calculator.upgradeCost(super.cities[super.cityIndex].level, targetLevel) <= GameCanvas.instance.getWallet().getBalance()) {
							super.hintBox.setText(new StringBuffer()
									.append("\u4f7f\u7528\u4e50\u5143\u53ef\u4ee5\u5feb\u901f\u5b8c\u6210\u5347\u7ea7\u3002\u6700\u9ad8\u53ef\u63d0\u5347\u81f3")
									.append(super.calculator.limits[3]).append("\u7ea7").toString());
						}
						break;
					}
					if (GameCanvas.instance.isKeyPressed(262144)) {
						changeMode((byte) 11);
						break;
					}
					if (GameCanvas.instance.isKeyPressed(196640)) {
						if (super.cities[super.cityIndex].level >= 2 && targetLevel > super.cities[super.cityIndex].level) {
							if (cost > GameCanvas.instance.getWallet().getBalance()) {
								// This return skips the repaint request at the end of the method.
								GameCanvas.instance.showPrompt(2);
								return;
							}
							upgradeStep = 1;
							super.hintBox.setText("/r\u518d\u6b21\u786e\u8ba4\u662f\u5426\u8981\u8d2d\u4e70");
							break;
						}
						// Confirming with nothing to buy leaves the screen.
						changeMode((byte) 11);
					}
					break;
				}
			case 1:
				if (GameCanvas.instance.isKeyPressed(262144)) {
					changeMode((byte) 11);
					break;
				}
				if (GameCanvas.instance.isKeyPressed(196640)) {
					// Sends "GC-BUYLEVEL <packed map and city key>,<targetLevel>", and step 2 then
					// polls responses for the answer.
					GameCanvas.instance.sendCommand(1061,
							new StringBuffer().append("GC-BUYLEVEL ").append(packKey(super.mapX, super.mapY, super.cities[super.cityIndex].id))
							.append(",").append(targetLevel).toString());
					upgradeStep = 2;
					statusText = "\u6b63\u5728\u7533\u8bf7\u670d\u52a1\u8bf7\u7a0d\u5019...";
				}
				break;
			case 2:
				// waiting for the server's answer
				if (responses.size() > 0) {
					// Only the first queued response is read; the rest are discarded along with
					// it.
					String response = (String) responses.elementAt(0);
					responses.removeAllElements();
					if (response.startsWith("GC-ERR")) {
						upgradeStep = 3;
						statusText = "\u7f51\u7edc\u9519\u8bef";
						break;
					}
					// Only this prefix counts as a refusal for lack of funds; any reply other than
					// this and GC-ERR is taken as success.
					if (response.startsWith("GC-OK o=")) {
						upgradeStep = 3;
						statusText = "\u7533\u8bf7\u5931\u8d25,\u4e50\u5143\u4e0d\u8db3";
						break;
					}
					upgradeStep = 4;
					// The cost is taken from the level before the city level is overwritten on the
					// next line; swapping these two lines would price the upgrade from targetLevel
					// to targetLevel instead.
					GameCanvas.instance.getWallet().addBalance(-super.calculator.upgradeCost(super.cities[super.cityIndex].level, targetLevel));
					super.cities[super.cityIndex].level = targetLevel;
					// Reaching a level above 5 turns off the profile's upgrade hint.
					if (super.cities[super.cityIndex].level > 5) {
						super.profile.upgradeHint = false;
					}
					super.cities[super.cityIndex].upgradeTime = 0L;
					statusText = "\u7533\u8bf7\u6210\u529f!";
				}
				break;
			case 3:
			case 4:
				if (GameCanvas.instance.isKeyPressed(458784)) {
					changeMode((byte) 11);
				}
				break;
			default:
				break;
		}
		GameCanvas.instance.requestRepaint();
	}

	private void renderQuickUpgrade(Graphics graphics) {
		super.imageCache.drawRegion(graphics, 0, 0, mapImage, 0, 0, 240, 320);
		MenuDialog.drawFrame(graphics, 0, super.frameStyle);
		super.imageCache.drawBar(graphics, barImage, Viewport.width - 200 >> 1, 10, 200);
		graphics.setColor(16777215);
		graphics.setClip(0, 0, Viewport.width, Viewport.height);
		TextRenderer.drawText(graphics, "\u5feb\u901f\u5347\u7ea7", Viewport.width >> 1, 27, 3);
		switch (upgradeStep) {
			case 0:
				{
					super.imageCache.drawPanel(graphics, panelImage, Viewport.width - 220 >> 1, 50, 220, 150);
					graphics.setClip(0, 0, Viewport.width, Viewport.height);
					int cost = super.calculator.upgradeCost(super.cities[super.cityIndex].level, targetLevel);
					graphics.setColor(16777215);
					graphics.drawString(new StringBuffer().append("\u5f53\u524d\u7b49\u7ea7 ")
							.append(super.cities[super.cityIndex].level).toString(), 40, 65, 0);
					// The cost line turns red (0xFF0000) when it exceeds the balance. The colour
					// is reset to white for the next line.
					if (cost > GameCanvas.instance.getWallet().getBalance()) {
						graphics.setColor(16711680);
					}
					graphics.drawString(new StringBuffer().append("\u9700\u8981\u4e50\u5143 ")
							.append(super.calculator.upgradeCost(super.cities[super.cityIndex].level, targetLevel)).toString(), 40, 83, 0);
					graphics.setColor(16777215);
					graphics.drawString(new StringBuffer().append("\u5f53\u524d\u4e50\u5143 ").append(GameCanvas.instance.getWallet().getBalance())
							.toString(), 40, 101, 0);
					// The level spinner is shown only in the same level range that
					// initQuickUpgrade allows.
					if (super.cities[super.cityIndex].level > 1 && super.cities[super.cityIndex].level < super.calculator.limits[3]) {
						MenuDialog.drawSpinner(graphics, 40, 119, 0, "\u5347\u7ea7\u7b49\u7ea7", String.valueOf(targetLevel), "", arrow2Image);
						graphics.drawString("\u5347\u7ea7\u65f6\u95f4 0\u79d2", 40, 137, 0);
					}
					graphics.setClip(0, 0, Viewport.width, Viewport.height);
					super.hintBox.paint(graphics, 15, Viewport.height - 92, 7549962, 0);
					return;
				}
			case 1:
				super.imageCache.drawPanel(graphics, panelImage, 10, 50, 220, 150);
				graphics.setClip(0, 0, Viewport.width, Viewport.height);
				graphics.setColor(16777215);
				TextRenderer.drawOutlinedText(graphics, "\u8d2d\u4e70\u9700\u8981\u6d88\u8017\u4e50\u5143,", Viewport.width >> 1, (Viewport.height >> 1) - 50, 0,
						16777215, 3);
				TextRenderer.drawOutlinedText(graphics, "\u4e50\u5143\u53ea\u80fd\u901a\u8fc7\u5145\u503c\u83b7\u5f97", Viewport.width >> 1, (Viewport.height >> 1) - 30,
						0, 16777215, 3);
				TextRenderer.drawOutlinedText(graphics, "\u8bf7\u786e\u8ba4\u662f\u5426\u8d2d\u4e70\uff1f", Viewport.width >> 1, (Viewport.height >> 1) - 10, 0,
						16777215, 3);
				super.hintBox.paint(graphics, 15, Viewport.height - 92, 7549962, 0);
				return;
			case 2:
			case 3:
			case 4:
				super.imageCache.drawBar(graphics, barImage, Viewport.width - 176 >> 1, (Viewport.height >> 1) - 17, 176);
				graphics.setClip(0, 0, Viewport.width, Viewport.height);
				TextRenderer.drawOutlinedText(graphics, statusText, Viewport.width >> 1, Viewport.height >> 1, 0, 16777215, 3);
				break;
			default:
				break;
		}
	}

	private void initHallScreen() {
		hallMessage = null;
		messageImage = super.imageCache.load("/UI/messageUi.png", -1, false);
		barImage = super.imageCache.load("/UI/ui3.png", -1, false);
		backgroundImage = super.imageCache.load("/UI/backgound.png", -1, false);
		serverStatusImage = super.imageCache.load("/hall/serverStatus.png", -1, false);
		adImage = super.imageCache.load("/hall/ad.png", -1, false);
		showDialog(false, false, false, null, null, null, false, false);
		super.hintBox = new HintBox();
		super.hintBox.setSize(200, 50);
		arrowImage = super.imageCache.load("/UI/arrow.png", -1, false);
		hallPanelImage = super.imageCache.load("/UI/ui4.png", -1, false);
		// The map list arrives later as a server response to command 1101.
		GameCanvas.instance.sendCommand(1101, new StringBuffer().append("LISTMAP ").append(GameCanvas.instance.getUserId()).toString());
	}
}
