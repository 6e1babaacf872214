package com.garmelor;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen implements CommandListener {
	private int bgImage;
	private int frameCounter;
	private int menuStep;
	private int animFrame;
	private Sprite spyActor;
	private Hero spySprite;
	private Sprite altUnitSprite;
	private Hero qibingSprite;
	private Sprite archerActor;
	private Hero bubingSprite;
	private Sprite archerActor2;
	private Hero gongjianshouSprite;
	private Sprite nongmingActor;
	private Sprite gearSprite;
	private Sprite gongrenActor;
	private Sprite makeActor;
	private int cursor;
	private boolean accelerating;
	private int infoImage1Id;
	private int iconImageId;
	private int barImageId;
	private int flagImageId;
	private int alertImageId;
	private int hintImageId;
	private int jpImageId;
	private int frameImage2;
	private int panelImage;
	private int digitImage;
	private int arrow2ImageId;
	private int overlayImageId;
	private int itemFrame;
	private int ui7Image;
	private int mode;
	private int lastActionCode;
	private int keyGuideImageId;
	private int slotIndex;
	/**
	 * Draws one frame. frameCounter advances once per call and drives every blink below, so
	 * drawing this screen more often makes the blinks faster.
	 */
	private void drawScreen2(Graphics g) {
		frameCounter++;
		imageCache.drawImage(g, 0, 0, bgImage, 0, 0, 240, 320);
		MenuDialog.drawMenu(g, menuState);
		if (MenuDialog.isAnimationDone()) {
			// The side panels, blinking flags and hint are skipped while lastActionCode is 3, 4,
			// 5, 6 or 16. The text pager and message box below are still drawn.
			if (lastActionCode != 3 && lastActionCode != 4 && lastActionCode != 5 && lastActionCode != 6 && lastActionCode != 16) {
				// Blink: visible on 4 frames out of every 8.
				if (messageBox.showFlag0 && frameCounter % 8 < 4) {
					imageCache.drawImage(g, 140, 53, flagImageId, 0, 0, 19, 13);
				}
				if (messageBox.showFlag1 && frameCounter % 8 < 4) {
					imageCache.drawImage(g, 120, 53, flagImageId, 19, 0, 19, 13);
				}
				if (messageBox.showFlag2 && frameCounter % 8 < 4) {
					imageCache.drawImage(g, 160, 53, flagImageId, 38, 0, 19, 13);
				}
				if (messageBox.showAlert && !countdownMode && frameCounter % 8 < 4) {
					imageCache.drawImage(g, 180, 50, alertImageId, 0, 0, 17, 16);
				}
				// The clip is sticky on Graphics, so it is reset to the full screen before each
				// group so the previous group's clip cannot cut this one off.
				g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
				// A taskState of -1 hides the task panel. Any other negative value shows the
				// "fetching" text instead of task data.
				if (mode == 0 && TaskManager.taskState != -1) {
					imageCache.drawDigits(g, panelImage, 6, 74, 150, 160);
					g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
					g.setColor(0xffffff);
					if (TaskManager.taskState < 0) {
						GameUtil.drawAlignedString(g, "任务获取中", 81, 82, 1);
					} else {
						if (TaskManager.currentTaskIndex >= 0) {
							// Centres the page in the 150-pixel panel that starts at x=6. For
							// example, spacingX 130 gives x = 6 + 10 = 16.
							TaskManager.progressBar.drawPage(g, 6 + (150 - TaskManager.progressBar.spacingX) / 2, 89, 0xffffff, TaskManager.currentTaskIndex);
						} else {
							GameUtil.drawAlignedString(g, TaskManager.currentTitle, 81, 82, 1);
							GameUtil.drawAlignedString(g, TaskManager.currentDescription, 21, 102, 0);

							
							for (int i = 0; i < TaskManager.tasks.length; i++) {
								if (TaskManager.tasks[i].completed) {
									g.setColor(0x29ff00); 
								} else {
									g.setColor(0xff0000); 
								}
								GameUtil.drawAlignedString(g, TaskManager.tasks[i].toString(), 21, 122 + i * 20, 0);
							}
						}
						g.setColor(0xff0000);
						// The counter treats the title and list view (index below 0) as page 1.
						// Index -1 shows "1/…" and index 0 shows "2/…".
						GameUtil.drawAlignedString(g, new StringBuffer().append(TaskManager.currentTaskIndex + 2).append("/").append(TaskManager.progressBar.isActive() + 1).toString(), 81, 220, 3);
						imageCache.drawImage(g, 56, 216, arrow2ImageId, 0, 0, 5, 8);
						imageCache.drawImage(g, 101, 216, arrow2ImageId, 5, 0, 5, 8);
					}
				} else if (mode == 2) {
					TimedEffects.drawTimers(5, 73, g, imageCache, itemFrame, jpImageId, digitImage);
				} else if (mode == 1) {          
					imageCache.drawImage(g, 5, 73, infoImage1Id, 0, 0, 147, 156);
					imageCache.drawNumber(g, iconImageId, messageBox.statValue, 136, 116, 5, 7);
					imageCache.drawNumber(g, iconImageId, players[currentPlayer].baseDefense[0], 76, 133, 5, 7);
					imageCache.drawNumber(g, iconImageId, players[currentPlayer].maxHp[0], 136, 130, 5, 7);
					imageCache.drawNumber(g, iconImageId, players[currentPlayer].defenseBonus[0], 76, 149, 5, 7);
					imageCache.drawNumber(g, iconImageId, players[currentPlayer].defenseBonus[1], 136, 149, 5, 7);
					imageCache.drawNumber(g, iconImageId, players[currentPlayer].defenseBonus[2], 76, 168, 5, 7);
					imageCache.drawNumber(g, iconImageId, players[currentPlayer].defenseBonus[3], 136, 168, 5, 7);
					imageCache.drawNumber(g, iconImageId, players[currentPlayer].baseDefense[1] + players[currentPlayer].bonusDefense[1], 76, 187, 5, 7);
					imageCache.drawNumber(g, iconImageId, players[currentPlayer].baseDefense[2] + players[currentPlayer].bonusDefense[2], 136, 187, 5, 7);
					imageCache.drawNumber(g, iconImageId, players[currentPlayer].baseDefense[3] + players[currentPlayer].bonusDefense[3], 76, 206, 5, 7);
					imageCache.drawNumber(g, iconImageId, players[currentPlayer].gold, 136, 206, 5, 7);
					// The maxHp > 0 guard prevents division by zero. Each bar draws the 40-pixel
					// empty track (source row 4) first, then the filled part (row 0) over it. For
					// example, curHp 30 of maxHp 120 fills 10 pixels.
					if (players[currentPlayer].maxHp[0] > 0) {
						imageCache.drawImage(g, 97, 139, barImageId, 0, 4, 40, 4);
						imageCache.drawImage(g, 97, 139, barImageId, 0, 0, 40 * players[currentPlayer].curHp[0] / players[currentPlayer].maxHp[0], 4);
					}
					if (players[currentPlayer].defenseBonus[0] > 0) {
						imageCache.drawImage(g, 36, 158, barImageId, 0, 4, 40, 4);
						// Fills with the seconds elapsed since the slot's timestamp, over
						// cycleSeconds. The math is done in long to keep the millisecond clock
						// from overflowing int. For example, 45 s into a 90 s cycle fills 20
						// pixels.
						imageCache.drawImage(g, 36, 158, barImageId, 0, 0, (int) (40L * (System.currentTimeMillis() / 1000L - players[currentPlayer].timestamps[0]) / calculator.cycleSeconds), 4);
					}
					if (players[currentPlayer].defenseBonus[1] > 0) {
						imageCache.drawImage(g, 97, 158, barImageId, 0, 4, 40, 4);
						imageCache.drawImage(g, 97, 158, barImageId, 0, 0, (int) (40L * (System.currentTimeMillis() / 1000L - players[currentPlayer].timestamps[1]) / calculator.cycleSeconds), 4);
					}
					if (players[currentPlayer].defenseBonus[2] > 0) {
						imageCache.drawImage(g, 36, 177, barImageId, 0, 4, 40, 4);
						imageCache.drawImage(g, 36, 177, barImageId, 0, 0, (int) (40L * (System.currentTimeMillis() / 1000L - players[currentPlayer].timestamps[2]) / calculator.cycleSeconds), 4);
					}
					if (players[currentPlayer].defenseBonus[3] > 0) {
						imageCache.drawImage(g, 97, 177, barImageId, 0, 4, 40, 4);
						imageCache.drawImage(g, 97, 177, barImageId, 0, 0, (int) (40L * (System.currentTimeMillis() / 1000L - players[currentPlayer].timestamps[3]) / calculator.cycleSeconds), 4);
					}
					if (players[currentPlayer].maxHp[1] > 0) {
						imageCache.drawImage(g, 36, 196, barImageId, 0, 4, 40, 4);
						imageCache.drawImage(g, 36, 196, barImageId, 0, 0, 40 * players[currentPlayer].curHp[1] / players[currentPlayer].maxHp[1], 4);
					}
					if (players[currentPlayer].maxHp[2] > 0) {
						imageCache.drawImage(g, 97, 196, barImageId, 0, 4, 40, 4);
						imageCache.drawImage(g, 97, 196, barImageId, 0, 0, 40 * players[currentPlayer].curHp[2] / players[currentPlayer].maxHp[2], 4);
					}
					if (players[currentPlayer].maxHp[3] > 0) {
						imageCache.drawImage(g, 36, 215, barImageId, 0, 4, 40, 4);
						imageCache.drawImage(g, 36, 215, barImageId, 0, 0, 40 * players[currentPlayer].curHp[3] / players[currentPlayer].maxHp[3], 4);
					}
					if (players[currentPlayer].expireTime > 0L) {
						imageCache.drawImage(g, 97, 215, barImageId, 0, 4, 40, 4);
						// The cycle length here comes from calcDuration with the player's gold,
						// not from cycleSeconds.
						imageCache.drawImage(g, 97, 215, barImageId, 0, 0, (int) (40L * (System.currentTimeMillis() / 1000L - players[currentPlayer].expireTime) / GameConfig.calcDuration(5, calculator.thresholds[1], players[currentPlayer].gold, 0)), 4);
					}
					g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
					g.setColor(0x73340a);
					g.drawString(players[currentPlayer].nameText, 78, 90, 17);
				}
				g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
				// The hint blinks on 30 of every 60 frames and is hidden while taskState is 0 or
				// -2.
				if (frameCounter % 60 < 30 && TaskManager.taskState != 0 && TaskManager.taskState != -2) {
					imageCache.drawImageAt(g, hintImageId, 130, 220, 0, 0);
				}
			}
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			dialogState.draw(g, 20, 230, 0x73340a, 0);
			// Limits drawing to the bottom 30-pixel strip, where the message box sits.
			g.setClip(0, ScreenSize.height - 30, ScreenSize.width, ScreenSize.height);
			g.setColor(16777215);
			messageBox.draw(g, ScreenSize.width >> 1, ScreenSize.height - 20);
			MenuDialog.drawBackground(g);
		}
		// The tutorial overlay is drawn last so it covers everything. It also appears while the
		// menu animation is still running.
		if (TaskManager.messageStatus > -1) {
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			overlayPainter.fill(g, overlayImageId, 0, 0, ScreenSize.width, ScreenSize.height);
			imageCache.drawTiledHorizontal(g, frameImage2, 6, 6, ScreenSize.width - 12);
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			GameUtil.drawOutlinedString(g, "新手任务", ScreenSize.width / 2, 23, 0, 0xffffff, 3);
			imageCache.drawDigits(g, panelImage, 15, 51, ScreenSize.width - 30, ScreenSize.height - 51 - 20);
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			// Shows the message pages in order. Once messageStatus passes the last page, it shows
			// the key guide.
			if (TaskManager.messageStatus < TaskManager.messageBox.isActive()) {
				TaskManager.messageBox.drawPage(g, 29, 65, 0xffffff, TaskManager.messageStatus);
			} else {
				g.setColor(0xff0000);
				GameUtil.drawAlignedString(g, "按键指示", ScreenSize.width / 2, 65, 17);
				imageCache.drawImageAt(g, keyGuideImageId, ScreenSize.width / 2, 85, 0, 17);
			}
		}
	}
	/**
	 * 0 means a new assignment ("确定" button). 1 means one is already running ("更改" or "加速"
	 * button).
	 */
	private int buttonState;
	private void initChangeMenu() {
		AppContext.keyInput.record(1202, "GC-ACCRATE "); 
		bgImage = imageCache.addOrLoadImage("/UI/bg.png", -1, false); 
		panelImage = imageCache.addOrLoadImage("/UI/ui4.png", -1, false); 
		ui7Image = imageCache.addOrLoadImage("/UI/ui7.png", -1, false); 
		arrow2ImageId = imageCache.addOrLoadImage("/UI/arrow2.png", -1, false); 
		nongmingActor = new Sprite();
		nongmingActor.setRenderer(imageCache);
		nongmingActor.loadData("/nongming.actor");
		nongmingActor.setPosition2(70, 125);
		// Built from nongmingActor, so it is created only after that actor's data has been loaded.
		gearSprite = new Sprite(nongmingActor);
		gearSprite.setPosition2(145, 133);
		gearSprite.setMode(3);
		gongrenActor = new Sprite();
		gongrenActor.setRenderer(imageCache);
		gongrenActor.loadData("/gongren.actor");
		gongrenActor.setPosition2(120, 125);
		makeActor = new Sprite();
		makeActor.setRenderer(imageCache);
		makeActor.loadData("/make.actor");
		makeActor.setPosition2(120, 125);
		cursor = 0;
		// Slots 0-3 count as running only when both the timestamp and defenseBonus are positive.
		// Slots 4 and up check craftStartTimes at slotIndex - 4 instead.
		if ((slotIndex < 4 && players[currentPlayer].timestamps[slotIndex] > 0L && players[currentPlayer].defenseBonus[slotIndex] > 0) || (slotIndex >= 4 && players[currentPlayer].craftStartTimes[slotIndex - 4] > 0L)) {
			buttonState = 1;
			showDialog(false, true, false, null, "更改", "返回", false, false);                  
		} else {
			buttonState = 0;
			showDialog(false, true, false, null, "确定", "返回", true, false);                  
		}
		dialogState = new TextPager();
		dialogState.setSize(200, 50);
		if (slotIndex < 4) {
			dialogState.layout("左右键分配人数");
		} else {
			dialogState.layout("左右键分配数量。");
		}
		animFrame = 0;
		if (slotIndex < 4) {
			if (players[currentPlayer].assignedWorkers[slotIndex] == 0) {
				// Default worker count is baseRates[0] × cost × percent / 100. For example, 10 × 3
				// × 50 / 100 = 15. A freshly defaulted slot is unpaused. A slot that already had
				// workers is left paused.
				players[currentPlayer].assignedWorkers[slotIndex] = calculator.baseRates[0] * players[currentPlayer].costArr[slotIndex] * messageBox.getPercent() / 100;
				players[currentPlayer].paused = false;
			} else {
				players[currentPlayer].paused = true;
			}
		} else {
			if (players[currentPlayer].assignedAmounts[slotIndex - 4] == 0) {
				// Same default rule, using soldierCounts, applied only when no amount is set yet.
				players[currentPlayer].assignedAmounts[slotIndex - 4] = calculator.baseRates[0] * players[currentPlayer].soldierCounts[slotIndex - 4] * messageBox.getPercent() / 100;
			}
		}
		menuStep = 1;
	}
	/**
	 * Maps indices 0-18 to resource keys. Any other value gives "".
	 */
	private static String resourceKey(int i) {
		switch (i) {
			case 0: return "iron";
			case 1: return "wood";
			case 2: return "stone";
			case 3: return "food";
			case 4: return "sword";
			case 5: return "shield";
			case 6: return "spear";
			case 7: return "bow";
			case 8: return "crossbow";
			case 9: return "rocket";
			case 10: return "Hcrossbow";
			case 11: return "horse";
			case 12: return "canearmor";
			case 13: return "bodyarmor";
			case 14: return "steelarmor";
			case 15: return "dough";
			case 16: return "trooper";
			case 17: return "bowman";
			case 18: return "knight";
			default: return "";
		}
	}
	/**
	 * Unknown ids give "". t7 and t8 both map to the same name.
	 */
	private static String getTechName(String s) {
		if (s.equals("t0")) {
			return "盟证";
		} else if (s.equals("t1")) {
			return "长枪";
		} else if (s.equals("t2")) {
			return "战戟";
		} else if (s.equals("t3")) {
			return "双剑";
		} else if (s.equals("t4")) {
			return "单刀";
		} else if (s.equals("t5")) {
			return "披风";
		} else if (s.equals("t6")) {
			return "头盔";
		} else if (s.equals("t7")) {
			return "战甲";
		} else if (s.equals("t8")) {
			return "战甲";
		} else if (s.equals("t9")) {
			return "战马";
		} else if (s.equals("t10")) {
			return "战狼";
		} else {
			return "";
		}
	}
	// Returns the idx-th non-zero cost entry of the item, scaled by count percent.
	private String getCostText(int itemId, int count, int idx) {
		// k counts non-zero entries already passed. The order is column 5 (gold), then columns
		// 1-4. itemId must be at least 4, because row itemId - 4 is used. count is a percentage,
		// so cost 30 at count 150 gives 45, truncated toward zero. An idx beyond the last non-zero
		// entry returns "".
		int k = 0;
		if (calculator.costTable[itemId - 4][5] > 0) {
			if (0 == idx) { return new StringBuffer().append("金币").append(calculator.costTable[itemId - 4][5] * count / 100).append(" ").toString(); } else { k++; }
		}
		if (calculator.costTable[itemId - 4][1] > 0) {
			if (k == idx) { return new StringBuffer().append("铁矿").append(calculator.costTable[itemId - 4][1] * count / 100).append(" ").toString(); }
			else { k++; }
		}
		if (calculator.costTable[itemId - 4][2] > 0) {
			if (k == idx) { return new StringBuffer().append("木材").append(calculator.costTable[itemId - 4][2] * count / 100).append(" ").toString(); }
			else { k++; }
		}
		if (calculator.costTable[itemId - 4][3] > 0) {
			if (k == idx) { return new StringBuffer().append("石料").append(calculator.costTable[itemId - 4][3] * count / 100).append(" ").toString(); } else { k++; }
		}
		if (calculator.costTable[itemId - 4][4] > 0) {
			// This is the last column, so no k++ is needed after it.
			if (k == idx) {
				return new StringBuffer().append("食物").append(calculator.costTable[itemId - 4][4] * count / 100).append(" ").toString();
			}
		}
		return "";
	}
	/**
	 * Display names for ids 0-18. Any other id gives "".
	 */
	private static String getItemName(int itemId) {
		switch (itemId) {
			case 0: return "铁矿";
			case 1: return "木料";
			case 2: return "石料";
			case 3: return "食物";
			case 4: return "刀";
			case 5: return "盾";
			case 6: return "枪";
			case 7: return "弓";
			case 8: return "弩";
			case 9: return "火箭";
			case 10: return "重弩";
			case 11: return "金甲战马";
			case 12: return "藤甲";
			case 13: return "锁甲";
			case 14: return "钢甲";
			case 15: return "步兵";
			case 16: return "骑兵";
			case 17: return "弓兵";
			case 18: return "游侠";
			default: return "";
		}
	}
	/**
	 * slotIndex must be at least 14, since lockedTime is read at slotIndex - 14. Slot 14 maps to
	 * entry 0.
	 */
	private void initTrainMenu() {
		AppContext.keyInput.record(1202, "GC-ACCRATE "); 
		bgImage = imageCache.addOrLoadImage("/UI/bg.png", -1, false);
		panelImage = imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
		ui7Image = imageCache.addOrLoadImage("/UI/ui7.png", -1, false);
		arrow2ImageId = imageCache.addOrLoadImage("/UI/arrow2.png", -1, false);
		spyActor = new Sprite();
		spyActor.setRenderer(imageCache);
		spyActor.loadData("/spy.actor");
		spySprite = new Hero(spyActor, 120, 125,100);
		altUnitSprite = new Sprite();
		altUnitSprite.setRenderer(imageCache);
		altUnitSprite.loadData("/qibing.actor");
		qibingSprite = new Hero(altUnitSprite, 120, 125,100);
		qibingSprite.setMode(9);
		archerActor = new Sprite();
		archerActor.setRenderer(imageCache);
		archerActor.loadData("/bubing.actor");
		bubingSprite = new Hero(archerActor, 120, 125,100);
		bubingSprite.setMode(9);
		archerActor2 = new Sprite();
		archerActor2.setRenderer(imageCache);
		archerActor2.loadData("/gongjianshou.actor");
		gongjianshouSprite = new Hero(archerActor2, 120, 125,100);
		gongjianshouSprite.setMode(9);
		menuStep = 1;
		cursor = 0;
		if (players[currentPlayer].lockedTime[slotIndex - 0xe] > 0L) {
			buttonState = 1;
			// Starts without acceleration each time the menu opens on a running job.
			accelerating = false;
			showDialog(false, true, false, null, "加速", "返回", false, false);                  
		} else {
			buttonState = 0;
			showDialog(false, true, false, null, "确定", "返回", true, false);                  
		}
		dialogState = new TextPager();
		dialogState.setSize(200, 50);
		dialogState.layout("左右键分配人数");
	}
}
