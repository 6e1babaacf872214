package com.garmelor;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Message-list screen with a transport-planning mode. The transport arrays share one fixed layout
 * of at least 21 entries, filled by initTransport and drained by handleTransportInput.
 */
public final class BattleScreen
	extends StrategyScreen
	implements CommandListener {

	private UiPanel firstPanel;
	private UiPanel secondPanel;
	private UiPanel thirdPanel;
	private UiPanel fourthPanel;
	private int imgButton;
	private int imgBG;
	private int imgXinxi03;
	private boolean inProgressFlag;
	private int selectedMenuItem;
	private int imgCurrentMove2;
	private int imgCurrentMove;
	private int imgGoodsPanel;
	private int imgArrow2UI;
	private int originUnit;
	private int originMapX;
	private int originMapY;
	private int curMenuSection;
	private int currentMenu;
	private boolean bOwnTroopTransport;
	private int curContentState;
	private int selectedIndex;
	private int scrollOffset;
	private int showInfoType;
	private int currentMarkIcon;
	private int scrollTextOffset;
	private int maxTextLines;
	private int imgMineEmpty;
	private int cursorIndex;
	private int scrollTop;


//<editor-fold defaultstate="collapsed" desc="屏幕绘制">
	private void drawScreen(Graphics g) {

		imgCacheView.drawImage(g, 0, 0, imgBG, 0, 0, 240,
							   320);
		MenuDialog.drawMenu(g, 0);
		imgCacheView.drawTiledHorizontal(g, imgCurrentMove2, (ScreenSize.width - 230) >> 1,
								10,
								230);
		imgCacheView.drawDigits(g, imgCurrentMove, (ScreenSize.width - 212) >> 1, 50, 212,
							220);
		imgCacheView.drawImage(g, 30, 247, imgArrow2UI, 0, 0, 16, 16);
		imgCacheView.drawImage(g, ScreenSize.width - 46, 247, imgArrow2UI, 0, 16, 16, 16); 
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		MenuDialog.setFontIndex(0);
		switch (showInfoType) {
			case 0:
				MenuDialog.drawText(g, "传书", ScreenSize.width >> 1, 20, 17);
				break;
			case 1:
				MenuDialog.drawText(g, "侦察信息", ScreenSize.width >> 1, 20, 17);
				break;
			case 2:
				MenuDialog.drawText(g, "战报信息", ScreenSize.width >> 1, 20, 17);
				break;
			case 3:
				MenuDialog.drawText(g, "系统信息", ScreenSize.width >> 1, 20, 17);
				break;
			case 4:
				MenuDialog.drawText(g, "礼盒", ScreenSize.width >> 1, 20, 17);
				break;
		}

		if (curContentState == 0) {
			// Shows at most 6 rows, 30 px apart, starting at y=70, and stops at the current
			// category's limit.
			for (int row = 0; row < 6 && row + scrollOffset < MessageCenter.categoryLimits[MessageCenter.currentCategory]; ++row) {
				if (selectedIndex == row + scrollOffset) {
					// Selected rows use the top half of the panel image and red text. Other rows
					// use the bottom half and black text.
					imgCacheView.drawImage(g, ScreenSize.width - 184 >> 1, 70 + row * 30, imgGoodsPanel, 0, 0, 184,
										24);
					g.setColor(16711680);
				} else {
					imgCacheView.drawImage(g, ScreenSize.width - 184 >> 1, 70 + row * 30, imgGoodsPanel, 0, 24, 184,
										24);
					g.setColor(0);
				}

				g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
				UnitInfo message = messageBox.getMessage(row + scrollOffset);
				switch (showInfoType) {
					case 0:
						if (message != null) {
							if (message.flagged) {
								// Icon sheet cells are 16x16. Column x=16 is the flagged variant
								// and x=0 the unflagged one. The row is picked by category and
								// grade.
								imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 16, 0, 16, 16);
							} else {
								imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 0, 0, 16, 16);
							}
						}

						g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
						if (message != null) {
							GameUtil.drawAlignedString(g,
													   GameUtil.truncateText(message.extra, g.getFont(), 120), 70,
													   82 + row * 30, 6);
						} else {
							GameUtil.drawAlignedString(g, "无信息", ScreenSize.width >> 1, 82 + row * 30, 3);
						}
						break;
					case 1:
						if (message != null) {
							if (message.grade == 20) {
								if (message.flagged) {
									imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 16, 16, 16, 16);
								} else {
									imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 0, 16, 16, 16);
								}
							} else if (message.flagged) {
								imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 16, 0, 16, 16);
							} else {
								imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 0, 0, 16, 16);
							}
						}

						g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
						if (message != null) {
							if (message.grade == 2) {
								GameUtil.drawAlignedString(g, GameUtil.truncateText(
										"城市(" + UnitInfo.formatCode(message.minorText) + ")被侦查",
										g.getFont(),
										120), 70, 82 + row * 30, 6);
							} else {
								GameUtil.drawAlignedString(g, GameUtil.truncateText(
										"城市(" + UnitInfo.formatCode(message.majorText) + ")侦查",
										g.getFont(),
										120), 70, 82 + row * 30, 6);
							}
						} else {
							GameUtil.drawAlignedString(g, "无信息", ScreenSize.width >> 1, 82 + row * 30, 3);
						}
						break;
					case 2:
						if (message != null) {
							if (message.majorText.equals(message.minorText)) {
								if (message.flagged) {
									imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 16, 32, 16, 16);
								} else {
									imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 0, 32, 16, 16);
								}
							} else if (message.flagged) {
								imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 16, 16, 16, 16);
							} else {
								imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 0, 16, 16, 16);
							}
						}
						g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
						if (message != null) {
							if (message.grade == 13) {
								GameUtil.drawAlignedString(g, GameUtil.truncateText(
										"敌军(" + UnitInfo.formatCode(message.majorText) + ")出兵", g.getFont(), 120), 70,
										82 + row * 30, 6);
							} else if (message.grade == 10) {
								GameUtil.drawAlignedString(g, GameUtil.truncateText(
										"(" + UnitInfo.formatCode(message.minorText) + ")正在被攻击",
										g.getFont(), 120), 70, 82 + row * 30, 6);
							} else {
								GameUtil.drawAlignedString(g, GameUtil.truncateText(
										"(" + UnitInfo.formatCode(message.majorText) + ")战报", g
										.getFont(),
										120), 70, 82 + row * 30, 6);
							}
						} else {
							GameUtil.drawAlignedString(g, "无信息", ScreenSize.width >> 1, 82 + row * 30, 3);
						}
						break;
					case 3:
						if (message != null) {
							// Grades 4, 5 and 9 use the icon row at y=48; all other grades use
							// y=32.
							if (message.grade != 4 && message.grade != 5 && message.grade != 9) {
								if (message.flagged) {
									imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 16, 32, 16, 16);
								} else {
									imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 0, 32, 16, 16);
								}
							} else if (message.flagged) {
								imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 16, 48, 16, 16);

							} else {
								imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 0, 48, 16, 16);
							}
						}

						g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
						if (message != null) {
							switch (message.grade) {
								case 0:
									GameUtil.drawAlignedString(g,
															   GameUtil.truncateText("系统消息" + message.formatDate(),
											g.getFont(), 120), 70,
															   82 + row * 30, 6);
									break;
								case 4:
									GameUtil.drawAlignedString(g,
															   GameUtil.truncateText("入盟申请" + message.formatDate(),
											g.getFont(), 120), 70,
															   82 + row * 30, 6);
									break;
								case 5:
									// The second "#" field of extra is shown as the inviter's name
									// when present.
									String[] parts = GameUtil.splitToStrings(message.extra, "#");
									GameUtil.drawAlignedString(g, GameUtil.truncateText(
											parts.length > 1 ? "入盟邀请(" + parts[1] + ")" : "入盟邀请", g.getFont(), 120),
											70,
											82 + row * 30, 6);
									break;
								case 6:
									GameUtil.drawAlignedString(g,
															   GameUtil.truncateText("停战请求" + message.formatDate(),
											g.getFont(), 120), 70,
															   82 + row * 30, 6);
									break;
								case 9:
									GameUtil.drawAlignedString(g, GameUtil.truncateText(
											"关卡挑战(" + (message.extra.equals("1") ? "成功" : "失败") + ")", g
											.getFont(),
										   120), 70, 82 + row * 30, 6);
							}
						} else {
							GameUtil.drawAlignedString(g, "无信息", ScreenSize.width >> 1, 82 + row * 30, 3);
						}
						break;
					case 4:
						if (message != null) {
							if (message.flagged) {
								imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 16, 0, 16, 16);
							} else {
								imgCacheView.drawImage(g, 50, 73 + row * 30, currentMarkIcon, 0, 0, 16, 16);
							}
						}

						g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
						if (message != null) {
							// The suffix is added after truncation, so a grade-15 label can run
							// past 120 px.
							String label = GameUtil.truncateText(message.extra, g.getFont(), 120);
							if (message.grade == 15) {
								label = label + "(已收取)";
							}

							GameUtil.drawAlignedString(g, label, 70, 82 + row * 30, 6);
						}
						break;
				}

				g.setColor(16777215);
				// This sits inside the row loop, so an empty category draws no page counter.
				// Example: scrollOffset 6 shows page 2.
				g.drawString(scrollOffset / 6 + 1 + "/" + (MessageCenter.categoryLimits[MessageCenter.currentCategory] /
						6 + 1)
								 , ScreenSize.width >> 1, 245, 17);
			}

			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			g.setColor(16777215);
			if (inProgressFlag) {
				for (int button = 1; button < 3; ++button) {
					if (selectedMenuItem == button - 1) {
						// Button 1 goes at height-85 and button 2 at height-55. selectedMenuItem 0
						// highlights the upper one, labelled read.
						imgCacheView.drawImage(g, -8, ScreenSize.height - 30 * (3 - button) - 25, imgButton, 0, 0, 88,
											28);
					} else {
						imgCacheView.drawImage(g, -8, ScreenSize.height - 30 * (3 - button) - 25, imgButton, 0, 28, 88,
											28);
					}
				}

				g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
				MenuDialog.setFontIndex(0);
				MenuDialog.drawText(g, " 阅 读 ", 36, ScreenSize.height - 60 - 17, 17);
				MenuDialog.drawText(g, " 删 除 ", 36, ScreenSize.height - 30 - 17, 17);
			}
		} else {
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			TextPager dialogStateTruncate = dialogState;
			int x = 40, y = 60, color = 0xffffff;
			dialogStateTruncate.paintPage(g, x, y, color, scrollTextOffset);
			g.setColor(16777215);
			// In text mode the counter shows the page index scrollTextOffset+1 out of
			// maxTextLines.
			g.drawString(scrollTextOffset + 1 + "/" + maxTextLines, ScreenSize.width >> 1, 245, 17);
		}

	}

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="传送兵相关">
	private String[] szTransport;

	/**
	 * Parallel to szTransport. The key at each index names the entry in the string sent to the
	 * server.
	 */
	private String[] szTransportKey;

	/**
	 * Index layout: 0-2 come from baseDefense[5..7], 3-6 from attackBonus, 7-17 from rangeArr, and
	 * 18-20 from baseDefense[1..3].
	 */
	private int[] nMaxTransport;
	private int[] nTransport;
	private int nTransportCost;
	private boolean bShowTransportDetail;
	// 1: 全部填满, 0: 确认运输
	private int confirmChoice;
	/**
	 * Counts handler calls while an adjust key is held, so repeated steps can grow. It is reset to
	 * 1 when no key matches.
	 */
	private int nRepeatCount;

	private void initTransport() {
		// Always starts in non-local mode, so costs are computed and the display starts at 0 gold.
		isLocal = false;
		bDialog = false;
		showDialog(false, true, true, null, "菜单", "返回", true, false);
		imgBG = imgCacheView.addOrLoadImage("/UI/bg.png", -1, false);
		imgMineEmpty = imgCacheView.addOrLoadImage("/UI/levelUpHitUi.png", -1, false);
		imgArrow2UI = imgCacheView.addOrLoadImage("/UI/arrow2.png", -1, false);
		imgXinxi03 = imgCacheView.addOrLoadImage("/UI/xinxi_03.png", -1, false);
		imgButton = imgCacheView.addOrLoadImage("/UI/button.png", -1, false);
		cursorIndex = 0;
		scrollTop = 0;
		nTransportCost = 0;
		// szTransport must be set and hold at least 21 entries, or the fill loops below run past
		// the end.
		nMaxTransport = new int[szTransport.length];

		int index;
		for (index = 0; index < 3; ++index) {
			// Stock already held as bonus is not movable. A negative difference is clamped to 0.
			nMaxTransport[index] = resources.baseDefense[index + 5] - resources.bonusDefense[index + 5];
			if (nMaxTransport[index] < 0) {
				nMaxTransport[index] = 0;
			}
		}

		for (index = 0; index < 4; ++index) {
			nMaxTransport[index + 3] = resources.attackBonus[index];
			if (nMaxTransport[index + 3] < 0) {
				nMaxTransport[index + 3] = 0;
			}
		}

		for (index = 0; index < 11; ++index) {
			nMaxTransport[index + 7] = resources.rangeArr[index];
			if (nMaxTransport[index + 7] < 0) {
				nMaxTransport[index + 7] = 0;
			}
		}

		for (index = 0; index < 3; ++index) {
			nMaxTransport[index + 18] = resources.baseDefense[index + 1] - resources.bonusDefense[index + 1];
			if (nMaxTransport[index + 18] < 0) {
				nMaxTransport[index + 18] = 0;
			}
		}

		nTransport = new int[szTransport.length];
		dialogState = new TextPager();
		dialogState.setSize(200, 50);
		dialogState.layout("当前运输费用:" + nTransportCost + "金");
		bShowTransportDetail = false;
		confirmChoice = 0;
		nRepeatCount = 1;
	}
	private void handleTransportInput() {

		//如果有对话框打开时
		if (bDialog) {
			if (GameMain.keyInput.isKeyHeld(16388)) {
				if (cursorIndex > 0) {
					--cursorIndex;
				}
				// Cursor moves are cleared so each press moves one step. The adjust keys below are
				// not cleared and keep acting while held.
				GameMain.keyInput.clearKeys();
			} else if (GameMain.keyInput.isKeyHeld(33024)) {
				if (cursorIndex < 2) {
					++cursorIndex;
				}
				GameMain.keyInput.clearKeys();
			} else if (GameMain.keyInput.isKeyHeld(4112)) {
				//--调整坐标--
				switch (cursorIndex) {
					case 0:
						// The x and y coordinates stay within 1..mapSize-2; z stays within 0..9.
						if (x > 1) {
							--x;
						}
						break;
					case 1:
						if (y > 1) {
							--y;
						}
						break;
					case 2:
						if (z > 0) {
							--z;
						}
				}
			} else if (GameMain.keyInput.isKeyHeld(8256)) {
				switch (cursorIndex) {
					case 0:
						if (x < mapSize - 2) {
							++x;
						}
						break;
					case 1:
						if (y < mapSize - 2) {
							++y;
						}
						break;
					case 2:
						if (z < 9) {
							++z;
						}
				}
			} else if (GameMain.keyInput.isKeyHeld(196640)) {
				bDialog = false;
				scrollTop = 0;
				cursorIndex = 0;
				showDialog(false, true, true, null, "确定", "返回", true, false);
				// Closing the coordinate dialog shows the no-fee note in place of the cost line.
				dialogState.layout("支持前线不需要运输费用");
				GameMain.keyInput.clearKeys();
			} else if (GameMain.keyInput.isKeyHeld(262144)) {
				this.setMode((byte) 11);
			}
		}
		//如果对话框没有打开时
		else if (bShowTransportDetail) {
			if (GameMain.keyInput.isKeyHeld(16388)) {
				confirmChoice = 1;
			} else if (GameMain.keyInput.isKeyHeld(33024)) {
				confirmChoice = 0;
			} else if (GameMain.keyInput.isKeyHeld(262144)) {
				bShowTransportDetail = false;
			} else if (GameMain.keyInput.isKeyHeld(196640)) {
				int index;
				if (confirmChoice == 1) {
					//设置兵力
					for (index = 0; index < szTransport.length; ++index) {
						// Fill-all never fills the last two entries unless local. It skips the
						// first three when neither local nor own-troop transport applies.
						if (isLocal || index < szTransport.length - 2
							&& (bOwnTroopTransport || index > 2)) {
							nTransport[index] = nMaxTransport[index];
						}
					}
					//计算运输费用
					calculateTransportCost();
					return;
				}

				//钱不够的话
				if (super.messageBox.gold < nTransportCost) {
					dialogState.layout("/r金币不足!");
				}
				else if (this.GetSzTransport().equals("")) {
					dialogState.layout("/r您没有运输任何物资!");
				} else {
					//花钱
					super.messageBox.gold -= nTransportCost;
					//钱花了、物资自然要少
					for (index = 0; index < 3; ++index) {
						// Only baseDefense is reduced, so the bonusDefense portion excluded from
						// the maximum stays untouched.
						resources.baseDefense[index + 5] -= nTransport[index];
					}
					for (index = 0; index < 4; ++index) {
						resources.attackBonus[index] -= nTransport[index + 3];
					}
					for (index = 0; index < 11; ++index) {
						resources.rangeArr[index] -= nTransport[index + 7];
					}
					for (index = 0; index < 3; ++index) {
						resources.baseDefense[index + 1] -= nTransport[index + 18];
					}
					//--协议--
					if (isLocal) {
						// The local target is the dialog's x, y and z. Otherwise the target is the
						// current map position and the selected unit's slot.
						GameMain.keyInput.onMessage(-100,
											  "GC-PKTRANSPORT "
											  + packKey(originMapX,
						originMapY, resources.level) + ";" + packKey(x, y, z)
												+ ";" + this.GetSzTransport());
					} else {
						GameMain.keyInput.onMessage(-100,
											  "GC-TRANSPORT "
											  + packKey(originMapX,
						originMapY, resources.level) + ";" + packKey(mapX, mapY,
							 units[selectedUnit].slot)
												+ ";" + this.GetSzTransport());
					}
					// Leave with the originating unit selected again.
					selectedUnit = originUnit;
					bShowTransportDetail = false;
					currentMenu = 0;
					// If the view was moved to pick a target, jump back to the origin, switch to
					// mode 22 and request that map area.
					if (mapX != originMapX
						|| mapY != originMapY) {
						mapX = originMapX;
						mapY = originMapY;
						curMenuSection = 3;
						this.setMode((byte) 22);
						GameMain.keyInput.onMessage(1007, "GC-MAP " + mapX + "," + mapY);
					} else {
						this.setMode((byte) 11);
					}
				}
			}
		} else {
			//各项操作--
			if (GameMain.keyInput.isKeyHeld(16388)) {
				--cursorIndex;
				if (cursorIndex < 0) {
					cursorIndex = 0;
				}
				if (scrollTop > cursorIndex) {
					--scrollTop;
				}
				GameMain.keyInput.clearKeys();
			} else if (GameMain.keyInput.isKeyHeld(33024)) {
				if (isLocal && cursorIndex < szTransport.length - 1
					|| cursorIndex < szTransport.length - 4) {
					++cursorIndex;
					if (scrollTop + 3 < cursorIndex) {
						++scrollTop;
					}
				}
				GameMain.keyInput.clearKeys();
			} else if (GameMain.keyInput.isKeyHeld(4112)) {
				// At zero nothing happens, so the repeat count does not grow while pressing
				// against the floor.
				if (nTransport[cursorIndex] > 0) {
					int step = GameUtil.getRepeatStep(nRepeatCount);
					nTransport[cursorIndex] -= step;
					if (nTransport[cursorIndex] < 0) {
						nTransport[cursorIndex] = 0;
					}
					calculateTransportCost();
					++nRepeatCount;
				}
			} else if (GameMain.keyInput.isKeyHeld(8256)) {
				// Non-local own-troop transport cannot raise the first three entries. At the
				// maximum the handler returns without growing the step.
				if (!isLocal && bOwnTroopTransport && cursorIndex <= 2
					|| nTransport[cursorIndex] >= nMaxTransport[cursorIndex]) {
					return;
				}

				int step = GameUtil.getRepeatStep(nRepeatCount);
				nTransport[cursorIndex] += step;
				if (nTransport[cursorIndex] > nMaxTransport[cursorIndex]) {
					nTransport[cursorIndex] = nMaxTransport[cursorIndex];
				}

				calculateTransportCost();
				++nRepeatCount;
			} else if (GameMain.keyInput.isKeyHeld(196640)) {
				bShowTransportDetail = true;
			} else if (GameMain.keyInput.isKeyHeld(262144)) {
				currentMenu = 0;
				selectedUnit = originUnit;
				if (mapX == originMapX && mapY == originMapY) {
					this.setMode((byte) 11);
				} else {
					mapX = originMapX;
					mapY = originMapY;
					curMenuSection = 3;
					this.setMode((byte) 22);
					GameMain.keyInput.onMessage(1007, "GC-MAP " + mapX + "," + mapY);
				}
			} else {
				// Any other input, including none, resets the acceleration.
				nRepeatCount = 1;
			}
		}

	}

	private void calculateTransportCost() {
		// Local transport keeps whatever cost was last set, which is 0 after init.
		if (isLocal) {
			return;
		}
		// 费用随运输距离增加
		int distance = Math.abs(originMapX - mapX) + Math.abs(originMapY - mapY) + 1;
		nTransportCost = 0;
		int index;
		for (index = 0; index < 3; ++index) {
			if (nTransport[index] > 0) {
				// Each item is truncated separately. If getCeilDivision gives 10 and
				// calculator.rate is 50, then at distance 6 it adds 10*50*6/100 = 30 gold.
				nTransportCost += this.getCeilDivision(1, 0, index + 15, nTransport[index])
					* calculator.rate * distance / 100;
			}
		}

		// Entries 3-17 map to ids 0-14. Entries from 18 on never add to the cost.
		for (index = 0; index < 15; ++index) {
			if (nTransport[index + 3] > 0) {
				nTransportCost += this
					.getCeilDivision(1, 0, index, nTransport[index + 3]) * calculator.rate * distance / 100;
			}
		}

		dialogState.layout("当前运输费用:" + nTransportCost + "金");
	}

	private String GetSzTransport() {
		String result = "";

		for (int index = 0; index < szTransport.length; ++index) {
			if (nTransport[index] > 0) {
				// Only positive counts are written, in index order, each ending with a comma.
				// Example: entry key K with count 5 gives "K#5,". If every count is zero the
				// result is "".
				result = result + szTransportKey[index] + "#" + nTransport[index] + ",";
			}
		}
		return result;
	}

//</editor-fold>
}
