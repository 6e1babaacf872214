package com.garmelor;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends StrategyScreen implements CommandListener {

	/** 联盟排行菜单状态：主界面 */
	private static final int MENUSTATE_MAIN = 0;
	/** 联盟排行菜单状态：联盟成员列表 */
	private static final int MENUSTATE_VASSALS = 1;
	/** 联盟排行菜单状态：联盟信息 */
	private static final int MENUSTATE_INFO = 2;
	private int menuState2;
	/** 当前联盟列表 */
	private Vector allianceList;
	/** 当前操作中的玩家列表 */
	private String[][] currentList;
	private String[][] cityRankList;
	private String[][] generalRankList;
	/** 当前操作中的联盟名称 */
	private String selectedAlliance;
	/** 联盟排行主界面联盟列表指针 */
	private int allianceIndex;
	/** 联盟排行主界面联盟列表滚动指针 */
	private int allianceScroll;
	/** 联盟成员列表指针 */
	private int memberIndex;
	/** 联盟成员列表滚动指针 */
	private int memberScroll;
	/** 联盟信息面板 */
	private DialogBox allianceInfo;

	private String bookId;
	private int autoMenuSelection;
	private boolean autoMenuOpen;
	private String gmMessage;

	private int pendingAction;
	private int helpScrollY;
	private int pieceScrollY;

	// 联盟排行界面的按键处理
	private void handleKeys() {
		if (gmMessage != null) {
			// While a notice is up it swallows every key, and only a key in this mask dismisses
			// it, so the list underneath never moves behind the notice.
			if (GameMain.KeyInput.isKeyHeld(196608)) {
				gmMessage = null;
			}
			GameMain.KeyInput.clearKeys();
			return;
		}
		// Dispatches on menuIndex2, which holds one of the MENUSTATE_ values; menuState2 is a
		// separate field.
		switch (menuIndex2) {
		case MENUSTATE_MAIN:
			if (autoMenuOpen) {
				if (GameMain.KeyInput.isKeyHeld(16388)) {
					autoMenuSelection--;
					// The popup menu here has three entries and wraps at both ends, matching the
					// three labels drawn in paintScreen2.
					if (autoMenuSelection < 0) {
						autoMenuSelection = 2;
					}
				} else if (GameMain.KeyInput.isKeyHeld(33024)) {
					autoMenuSelection++;
					if (autoMenuSelection > 2) {
						autoMenuSelection = 0;
					}
				} else if (GameMain.KeyInput.isKeyHeld(262144)) {
					autoMenuOpen = false;
				} else if (GameMain.KeyInput.isKeyHeld(196640)) {
					autoMenuOpen = false;
					switch (autoMenuSelection) {
					case 0:
						if (allianceList.size() > 0) {
							// Clearing the list makes the member page show the waiting text until
							// the reply fills currentList again.
							currentList = null;
							selectedAlliance = ((String[]) allianceList.elementAt(allianceIndex))[0];
							autoMenuSelection = 0;
							menuIndex2 = MENUSTATE_VASSALS;
							GameMain.KeyInput.sendCommand(1107, (new StringBuffer()).append("GC-USER ").append(GameMain.KeyInput.getDataStore().getUserName()).toString());
							GameMain.KeyInput.sendCommand(1105, (new StringBuffer()).append("GC-ORGLIST ").append(selectedAlliance).toString());
							memberIndex = 0;
							memberScroll = 0;
						}
						break;
					case 1:
						if (allianceList.size() > 0) {
							allianceInfo = null;
							selectedAlliance = ((String[]) allianceList.elementAt(allianceIndex))[0];
							menuIndex2 = MENUSTATE_INFO;
							GameMain.KeyInput.sendCommand(1106, (new StringBuffer()).append("GC-ORGINFO ").append(selectedAlliance).toString());
							UiPainter.setSoftKeys("确定", null);
						}
						break;
					case 2:
						// Uses the player's own alliance id; zero or below means the player has
						// joined none, so a notice is shown instead of a request.
						if (super.messageBox.allianceId > 0) {
							allianceInfo = null;
							selectedAlliance = (new StringBuffer()).append(super.messageBox.allianceId).append("").toString();
							menuIndex2 = MENUSTATE_INFO;
							GameMain.KeyInput.sendCommand(1106, (new StringBuffer()).append("GC-ORGINFO ").append(super.messageBox.allianceId).toString());
							UiPainter.setSoftKeys("确定", null);
						} else {
							gmMessage = "您还没有加入任何联盟";
						}
						break;
					}
				}
			} else if (GameMain.KeyInput.isKeyHeld(262144)) {
				setMode((byte) 11);
			} else if (allianceList != null) {
				if (GameMain.KeyInput.isKeyHeld(131072)) {
					autoMenuOpen = true;
				} else if (GameMain.KeyInput.isKeyHeld(16384)) {
					if (allianceIndex > 0) {
						allianceIndex--;
					}
					// Moving up onto the top visible row scrolls one row back, so the cursor sits
					// on the second row. For example, with scroll 3, moving from 4 to 3 gives
					// scroll 2.
					if (allianceIndex == allianceScroll && allianceScroll > 0) {
						allianceScroll--;
					}
				} else if (GameMain.KeyInput.isKeyHeld(32768)) {
					if (allianceIndex < allianceList.size() - 1) {
						allianceIndex++;
					}
					// Six rows are visible. Reaching the last one (scroll + 5) scrolls forward
					// while rows remain below. For example, with scroll 0 and index 5 in a list of
					// 10, scroll becomes 1.
					if (allianceIndex == (allianceScroll + 6) - 1
							&& allianceIndex < allianceList.size() - 1) {
						allianceScroll++;
					}
				}
			}
			break;

		case MENUSTATE_VASSALS:
			if (autoMenuOpen) {
				if (GameMain.KeyInput.isKeyHeld(16388)) {
					autoMenuSelection--;
					if (autoMenuSelection < 0) {
						// This popup has six entries, in the same order as the labels drawn for
						// the member page.
						autoMenuSelection = 5;
					}
				} else if (GameMain.KeyInput.isKeyHeld(33024)) {
					autoMenuSelection++;
					if (autoMenuSelection > 5) {
						autoMenuSelection = 0;
					}
				} else if (GameMain.KeyInput.isKeyHeld(262144)) {
					autoMenuOpen = false;
				} else if (GameMain.KeyInput.isKeyHeld(196640)) {
					autoMenuOpen = false;
					// The popup only opens while currentList is non-null, so the selected row can
					// be read here before any action runs.
					bookId = currentList[memberIndex][0];
					switch (autoMenuSelection) {
					case 0:
						super.titleTimer = 4;
						onTitleShown();
						break;
					case 1:
						openUserInfo(bookId);
						break;
					case 2:
						if (super.messageBox.allianceId > 0) {
							gmMessage = "您必须退出当前联盟才可申请";
						} else if (memberIndex != 0) {
							gmMessage = "必须向盟主发送入盟申请";
						} else {
							// Level is parsed as an integer, so a non-numeric level throws. Above
							// 5 it is labelled as a senior player, otherwise as a newcomer.
							GameMain.KeyInput.sendCommand(-1,
									(new StringBuffer())
											.append("GC-SENDMSG ")
											.append(GameMain.KeyInput.getUserName())
											.append(",").append(bookId)
											.append(",0,0,1,申请加入联盟/n申请人等级:")
											.append(
													Integer
															.parseInt(super.messageBox.level) > 5 ? "高级玩家"
															: "新手")
											.toString());
							gmMessage = "请求已发出";
						}
						break;
					case 3:
						showPrivateChat(bookId);
						break;
					case 4:
						// Swaps the shown list to a ranking list without resetting memberIndex or
						// memberScroll.
						currentList = generalRankList;
						autoMenuOpen = false;
						break;
					case 5:
						currentList = cityRankList;
						autoMenuOpen = false;
						break;
					}
				}
			} else if (GameMain.KeyInput.isKeyHeld(262144)) {
				autoMenuSelection = 0;
				menuIndex2 = MENUSTATE_MAIN;
			} else if (currentList != null) {
				if (GameMain.KeyInput.isKeyHeld(131072)) {
					autoMenuOpen = true;
				} else if (GameMain.KeyInput.isKeyHeld(16384)) {
					if (memberIndex > 0) {
						memberIndex--;
					}
					if (memberIndex == memberScroll && memberScroll > 0) {
						memberScroll--;
					}
				} else if (GameMain.KeyInput.isKeyHeld(32768)) {
					if (memberIndex < currentList.length - 1) {
						memberIndex++;
					}
					if (memberIndex == (memberScroll + 6) - 1
							&& memberIndex < currentList.length - 1) {
						memberScroll++;
					}
				}
			}
			break;
		case MENUSTATE_INFO:
			// Any key in this mask leaves the info page and restores the main page's soft keys.
			if (GameMain.KeyInput.isKeyHeld(458752)) {
				menuIndex2 = MENUSTATE_MAIN;
				UiPainter.setSoftKeys("菜单", "返回");
			}
			break;
		}

		// Keys are cleared once per call, so a press acts on only one frame.
		GameMain.KeyInput.clearKeys();
	}

	private void paintScreen2(Graphics g2) {
		// The background is drawn at a fixed 240x320, independent of Screen.width and
		// Screen.height.
		imageCache.drawImage(g2, 0, 0, bgImage, 0, 0, 240, 320);
		UiPainter.drawMenu(g2, 0);
		imageCache.drawTiledHorizontal(g2, frameImage2, Screen.width - 178 >> 1, 10,
				178);
		g2.setClip(0, 0, Screen.width, Screen.height);
		g2.setColor(0xffffff);
		switch (menuIndex2) {
		case MENUSTATE_MAIN:
			UiPainter.drawText(g2, "联盟排行", Screen.width >> 1, 26, 3);
			imageCache.drawDigits(g2, panelImage, (Screen.width - 218) / 2, 50, 218,
					220);
			g2.setColor(0xffffff);
			if (allianceList == null) {
				imageCache.drawTiledHorizontal(g2, frameImage2, Screen.width - 204 >> 1,
						(Screen.height - imageCache.getHeight2(frameImage2)) / 2, 204);
				g2.setClip(0, 0, Screen.width, Screen.height);
				GameUtil.drawAlignedString(g2, "请稍候...", Screen.width / 2, Screen.height / 2, 3);
			} else {
				for (int l = 0; l < 6; l++) {
					if (l + allianceScroll >= allianceList.size()) {
						break;
					}
					imageCache.drawImage(g2, 30, 72 + l * 30, messageImage, 0,
							l + allianceScroll == allianceIndex ? 0 : 24, 184, 24);
					// The row number is one-based and zero-padded to two digits: row 0 shows "01",
					// row 9 shows "10", and three digits are left unpadded.
					StringBuffer message = new StringBuffer(String
							.valueOf((l + allianceScroll) + 1));
					if (message.length() == 1) {
						message.insert(0, '0');
					}

					message.append('.');
					// Field 0 of each entry is the id sent in commands. Field 1 is drawn as the
					// name, and field 2 is drawn followed by "级".
					String allianceData[] = (String[]) allianceList
							.elementAt(l + allianceScroll);
					message.append(allianceData[1]);
					message.append('(');
					message.append(allianceData[2]);
					message.append("级)");
					GameUtil.drawAlignedString(g2, message.toString(), 48,
							86 + l * 30, 6);

				}

			}
			if (autoMenuOpen) {
				for (int i = 0; i < 3; i++) {
					if (autoMenuSelection == i) {
						// Buttons stack upward from the bottom. For example, with height 320 and
						// three entries, entry 0 sits at 320 - 90 - 25 = 205 and its label at 213.
						imageCache.drawImage(g2, -8, Screen.height - 30 * (3 - i) - 25,
								buttonImage, 0, 0, 88, 28);
					} else {
						imageCache.drawImage(g2, -8, Screen.height - 30 * (3 - i) - 25,
								buttonImage, 0, 28, 88, 28);
					}

				}
				g2.setClip(0, 0, Screen.width, Screen.height);
				UiPainter.setFontIndex(0);
				// Labels are listed in autoMenuSelection order; changing one order without the
				// other mismatches actions.
				UiPainter.drawText(g2, "成员列表", 36, (Screen.height - 30 * 3) - 17, 17);
				UiPainter.drawText(g2, "查看联盟", 36, (Screen.height - 30 * 2) - 17, 17);
				UiPainter.drawText(g2, "本盟信息", 36, (Screen.height - 30 * 1) - 17, 17);
			}
			break;

		case MENUSTATE_VASSALS:
			UiPainter.drawText(g2, "成员列表", Screen.width >> 1, 26, 3);
			imageCache.drawDigits(g2, panelImage, (Screen.width - 218) / 2, 50, 218,
					220);
			g2.setColor(0xffffff);
			if (currentList == null) {
				imageCache.drawTiledHorizontal(g2, frameImage2, Screen.width - 204 >> 1,
						(Screen.height - imageCache.getHeight2(frameImage2)) / 2, 204);
				g2.setClip(0, 0, Screen.width, Screen.height);
				GameUtil.drawAlignedString(g2, "请稍候...", Screen.width / 2, Screen.height / 2, 3);
			} else {
				for (int i = 0; i < 6; i++) {
					if (i + memberScroll >= currentList.length) {
						break;
					}
					imageCache.drawImage(g2, 30, 72 + i * 30, messageImage, 0,
							i + memberScroll == memberIndex ? 0 : 24, 184, 24);
					StringBuffer message = new StringBuffer(String
							.valueOf((i + memberScroll) + 1));
					if (message.length() == 1) {
						message.insert(0, '0');
					}

					message.append('.');
					String memberInfo[] = currentList[i + memberScroll];
					// Field 2 is parsed as an integer. 1 shows a title derived from the selected
					// alliance's field 2, 2 shows the lord tag, and anything else shows nothing.
					if (Integer.parseInt(memberInfo[2]) == 1) {
						// Reads allianceList at allianceIndex, so the main list must still hold
						// that entry while members are shown.
						message
								.append((new StringBuffer())
										.append("(")
										.append(
												StrategyScreen
														.vassalTitle(Integer
																.parseInt(((String[]) allianceList
																		.elementAt(allianceIndex))[2])))
										.append(")").toString());
					} else if (Integer.parseInt(memberInfo[2]) == 2) {
						message.append("(领主)");
					}
					message.append(memberInfo[1]);
					GameUtil.drawAlignedString(g2, message.toString(), 48,
							83 + i * 30, 6);
					// Field 5 equal to 1 selects the first 11-pixel frame of onlineImage, anything
					// else the second.
					imageCache.drawImage(g2, 18, 75 + i * 30, onlineImage,
							Integer.parseInt(memberInfo[5]) == 1 ? 0 : 11, 0,
							11, 15);
				}
			}
			if (autoMenuOpen) {
				for (int i = 0; i < 6; i++) {
					if (autoMenuSelection == i) {
						imageCache.drawImage(g2, -8, Screen.height - 30 * (6 - i) - 25,
								buttonImage, 0, 0, 88, 28);
					} else {
						imageCache.drawImage(g2, -8, Screen.height - 30 * (6 - i) - 25,
								buttonImage, 0, 28, 88, 28);
					}
				}
				g2.setClip(0, 0, Screen.width, Screen.height);
				UiPainter.setFontIndex(0);
				UiPainter.drawText(g2, "发送传书", 36, (Screen.height - 30 * 6) - 17, 17);
				UiPainter.drawText(g2, "查看信息", 36, (Screen.height - 30 * 5) - 17, 17);
				UiPainter.drawText(g2, "申请入盟", 36, (Screen.height - 30 * 4) - 17, 17);
				UiPainter.drawText(g2, "聊天", 36, (Screen.height - 30 * 3) - 17, 17);
				UiPainter.drawText(g2, "武将排名", 36, (Screen.height - 30 * 2) - 17, 17);
				UiPainter.drawText(g2, "城市排名", 36, (Screen.height - 30 * 1) - 17, 17);
			}
			break;

		case MENUSTATE_INFO:
			UiPainter.drawText(g2, "联盟信息", Screen.width >> 1, 26, 3);
			imageCache.drawDigits(g2, panelImage, (Screen.width - 218) / 2, 50, 218,
					220);
			g2.setColor(0xffffff);
			if (allianceInfo == null) {
				imageCache.drawTiledHorizontal(g2, frameImage2, Screen.width - 204 >> 1,
						(Screen.height - imageCache.getHeight2(frameImage2)) / 2, 204);
				g2.setClip(0, 0, Screen.width, Screen.height);
				GameUtil.drawAlignedString(g2, "请稍候...", Screen.width / 2, Screen.height / 2, 3);
			} else {
				g2.setClip(0, 0, Screen.width, Screen.height);
				GameUtil.drawAlignedString(g2, (new StringBuffer()).append("联盟排行:")
						.append(allianceInfo.rank).toString(), 40, 110, 6);
				GameUtil.drawAlignedString(g2, (new StringBuffer()).append("荣誉点:")
						.append(allianceInfo.honorPoints).append("/").append(
								allianceInfo.honorMax).toString(), 40, 130, 6);
				GameUtil.drawAlignedString(g2, (new StringBuffer()).append("盟等级:")
						.append(StrategyScreen.kingdomName(allianceInfo.level)).append("  ")
						.append(allianceInfo.level).append("级").toString(), 40,
						150, 6);
				GameUtil.drawAlignedString(g2, (new StringBuffer()).append("国王:")
						.append(allianceInfo.king).toString(), 40, 170, 6);
				GameUtil.drawAlignedString(g2, (new StringBuffer()).append("领主数:")
						.append(allianceInfo.vassalCount).toString(), 40, 190, 6);
				GameUtil.drawAlignedString(g2, (new StringBuffer()).append("高级成员:")
						.append(allianceInfo.seniorMembers).toString(), 40, 210,
						6);
				GameUtil.drawAlignedString(g2, (new StringBuffer()).append("新手成员:")
						.append(allianceInfo.newMembers).toString(), 40, 230, 6);
				GameUtil.drawAlignedString(g2, (new StringBuffer()).append("城市数:")
						.append(allianceInfo.cityCount).toString(), 40, 250, 6);
			}
			break;
		}
		// Drawn last so the notice overlays every page, matching the key handling that gives it
		// priority.
		if (gmMessage != null) {
			imageCache.drawTiledHorizontal(g2, frameImage2, Screen.width - 204 >> 1,
					(Screen.height - imageCache.getHeight2(frameImage2)) / 2, 204);
			g2.setClip(0, 0, Screen.width, Screen.height);
			GameUtil.drawAlignedString(g2, gmMessage, Screen.width / 2, Screen.height / 2, 3);
		}
	}

	private int bgImage;
	private int ui2Image;
	private int baijiaImage;
	private int cityImage;
	private int pieceImages[];
	private void initNameInput() {
		bgImage = imageCache.addOrLoadImage("/UI/bg.png", -1, false);
		ui2Image = imageCache.addOrLoadImage("/UI/ui2.png", -1, false);
		showDialog(false, false, false, null, "确定", "返回", true, false);
		super.dialogState = new TextPager();
		super.dialogState.setSize(200, 50);
		super.dialogState.layout("请输入战盟名称");
		// Resets pendingAction to 0 each time the name input opens.
		pendingAction = 0;
	}

	/** 联盟排行ui */
	private int frameImage2, panelImage, messageImage, arrowImage, cursorImage,
			onlineImage, buttonImage, buttonImage3;

	private int currentYear;
	private int confirmMenu;
	/**
	 * Holds one of the MENUSTATE_ values and drives both handleKeys and paintScreen2.
	 */
	private int menuIndex2;
	private int startPosition;
	private int currentSelection;
	private int cursorSelection;
	private int remainingStrength;
	private void initResources() {
		pieceImages = new int[5];
		pieceImages[0] = imageCache.addOrLoadImage("/qizi_01.png", -1,
				false);
		pieceImages[1] = imageCache.addOrLoadImage("/qizi_02.png", -1,
				false);
		// Slot 3 holds qizi_03 and slot 2 holds qizi_04; code indexing pieceImages relies on this
		// slot order, not the file numbers.
		pieceImages[3] = imageCache.addOrLoadImage("/qizi_03.png", -1,
				false);
		pieceImages[2] = imageCache.addOrLoadImage("/qizi_04.png", -1, false);
		pieceImages[4] = imageCache.addOrLoadImage("/qizi_05.png", -1, false);
		bgImage = imageCache.addOrLoadImage("/ditu_01.png", -1, false);
		cityImage = imageCache.addOrLoadImage("/cheng_06.png", -1, false);
		baijiaImage = imageCache.addOrLoadImage("/UI/baijiaxing.png", -1, false);
		ui2Image = imageCache.addOrLoadImage("/UI/ui2.png", -1, false);
		frameImage2 = imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
		panelImage = imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
		cursorImage = imageCache.addOrLoadImage("/UI/guangbiao_01.png", -1, false);
		buttonImage3 = imageCache.addOrLoadImage("/UI/levelUpHitUi.png", -1, false);
		// Both values are blanked before any input so nothing carries over from an earlier entry.
		GameUtil.defaultProps.setValue("CityName", "");
		GameUtil.defaultProps.setValue("UserName", "");
		currentSelection = 0;
		startPosition = 0;
		confirmMenu = 0;
		currentYear = 0;
		cursorSelection = 0;
		// With intro text the screen opens as a paged intro (state 8); otherwise it opens as
		// city-name input (state 1).
		if (super.introText != null) {
			super.dialogState = new TextPager();
			super.dialogState.setSize(160, 180);
			super.dialogState.setDrawFlags(5);
			super.dialogState.layout(super.introText);
			// remainingStrength is set to the intro's page count.
			remainingStrength = super.dialogState.getPageCount();
			helpScrollY = 0;
			pieceScrollY = 0;
			// Replaces the map background loaded above, so the intro draws over bg.png.
			bgImage = imageCache.addOrLoadImage("/UI/bg.png", -1, false);
			arrowImage = imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
			showDialog(false, false, false, null, "确定", "null", false, false);
			menuState2 = 8;
		} else {
			showDialog(true, false, false, null, "确定", "返回", true, false);
			super.dialogState = new TextPager();
			super.dialogState.setSize(200, 50);
			super.dialogState.layout("请输入城市名称（1-4个汉字）");
			super.dialogState.setDrawFlags(2);
			menuState2 = 1;
		}
	}

}
