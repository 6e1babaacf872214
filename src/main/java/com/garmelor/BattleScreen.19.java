package com.garmelor;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Map screen that draws roads, cities, the cursor and the dialog selected by screenState.
 */
public final class BattleScreen extends BaseScreen implements CommandListener
{
	private Menu overlayEffect;
	private int frameCounter; // animation tick, advanced once per map frame
	private boolean accelerating;
	private static int[] battleResults = new int[5]; // [0]=remaining troops, [1]=enemy losses, [2]=own losses, [3]=exp, [4]=honour
	private int backgroundImage2;
	private int arrowImage2; // road dot sprite
	private int[] frameImages; // cursor sprites
	private int frameImage2;
	private int panelImage;
	private int digitImage;
	private int tooltipBoxImage;
	private int tooltipIcon;
	private int messageImage;
	private int arrowImage;
	private int arrow2ImageId;
	private int levelUpImage; // button sprite (selected / unselected rows)
	private int exploreImage;
	private int[][] cellCoords; // [i][0]=city index, [1]=visible flag, [2]=x, [3]=y
	private int cityCount;
	private int[][] pathData;
	private int pathCount;
	private int[] cursorPos;
	private int cursorState;
	private Menu markerEffect;
	private Menu flagEffect;
	private Menu clickActor;
	private int cursorX;
	private int cursorY2;
	private int cursorAxis;
	private int screenState;
	private int actionIndex;
	private int commState;
	/**
	 * Frames left in an exploration; 900 is a full bar.
	 */
	private int exploreCountdown;
	private int detailMode;
	private int attackErrorCode;
	private int pauseTicks;
	private String[][] cityRows;
	private int[][] cityCells;
	private int listCursor;
	private int pageCount;
	private int currentPage;
	private int entryCount;
	private int listIndex;
	private int goldToBuy;
	private String[] labels;
	private int[] actionIds;
	private int actionCount;
	private int actionCursor;
	private int attackCount2;
	private String[] attackerTitles;
	private long[] attackStartTimes;
	private long[] attackDurations;
	private long[] attackEndTimes;
	private int rivalIndex;
	/**
	 * Index of the first attack shown in the five-row list.
	 */
	private int attackScroll;
	private int[] cityGarrisons;
	private int[] garrisonIds;
	private String[] cityNames;
	private int[] cityNameSet;
	private int[] cityNamesList;
	private Menu crownEffect;
	private int lastPanelIndex;
	private int gmFormState;
	private Menu[] cityPanels;
	private String gmMessage;
	private String pendingText;
	private int fogImage;
	private int fogEdgeImage;
	private int iconImage3;
	private int badgeIconImage;
	private Vector attackList;
	private int eventIndex;
	private int[] cityLevelSet;

	// =============================================================================================
	// Draw roads, cities, cursor, tooltip and the dialog of the current screen state
	// =============================================================================================
	private void drawScreen3(Graphics offG)
	{
		imageCache.drawImage(offG, 0, 0, backgroundImage2, 0, 0, 240, 320);
		for (int i = 0; i < pathCount; i++)
		{
			for (int j = 0; j < pathData[i].length - 1; j++)
			{
				// first and last are the ends of the whole path, not of this segment, so every
				// segment of one path gets the same road colour.
				int first = pathData[i][0];
				int last = pathData[i][pathData[i].length - 1];
				int type; // road colour: 3=own, 1=allied, 4=hostile, 0=neutral, 2=outer road
				// Only paths whose two ends are both 9 or lower are coloured by ownership; any
				// other path is drawn as an outer road.
				if (first <= 9 && last <= 9)
				{
					if (mapData[first].infoText.equals(Client.KeyInput.getUserId()) && mapData[last].infoText.equals(Client.KeyInput.getUserId()))
						type = 3;
					else if (messageBox.isAllied(mapData[first].morale) && messageBox.isAllied(mapData[last].morale))
						type = 1;
					else if (messageBox.isHostile(mapData[first].morale, mapData[first].infoText) && messageBox.isHostile(mapData[last].morale, mapData[last].infoText))
						type = 4;
					else
						type = 0;
				} else
				{
					type = 2;
				}
				int srcCol = indexOfUnitId(pathData[i][j]);
				int dstCol = indexOfUnitId(pathData[i][j + 1]);
				int srx = cellCoords[srcCol][2];
				int sry = cellCoords[srcCol][3];
				int erx = cellCoords[dstCol][2];
				int ery = cellCoords[dstCol][3];
				int lfx = srx;
				int lfy = sry;
				// one dot every 12 pixels along the segment
				int subMax = Math.max(Math.abs(srx - erx), Math.abs(sry - ery)) / 12;
				// Each step moves 1/subMax of the distance still left, so rounding never builds up
				// and the last dot lands exactly on the end city. For example, 0 to 36 gives
				// subMax 3 and dots at 12, 24 and 36. The start point gets no dot, and a segment
				// shorter than 12 pixels gets none at all.
				while (subMax > 0)
				{
					lfx += (erx - lfx) / subMax;
					lfy += (ery - lfy) / subMax;
					subMax--;
					// The road sprite holds five 6-pixel frames side by side, and type picks one.
					// The dot is offset by 3 so it is centred on the point.
					imageCache.drawImage(offG, lfx - 3, lfy - 3, arrowImage2, type * 6, 0, 6, 6);
				}
			}
		}
		for (int i = 0; i < cityCount; i++)
		{
			if (cellCoords[i][1] == 1)
			{
				MapCell mCell = mapData[cellCoords[i][0]];
				int cx = cellCoords[i][2];
				int cy = cellCoords[i][3];
				offG.setClip(0, 0, Screen.width, Screen.height);
				resources.drawImage(offG, resources.imageIds[mCell.level], cx, cy, 0, 3);
				int order;
				if (mCell == null)
					order = 5;
				else
					order = (mCell.gold - 1 >> 2) + 1;
				if (mCell.maxTroops != 0)
				{
					int ix;
					int iy;
					// Icon offset per order value. Order 5 and above all share the default
					// position.
					switch (order)
					{
					case 0:
						ix = cx - 14;
						iy = cy - 30;
						break;
					case 1:
					case 2:
						ix = cx - 6;
						iy = cy - 30;
						break;
					case 3:
						ix = cx - 1;
						iy = cy - 27;
						break;
					case 4:
						ix = cx - 1;
						iy = cy - 26;
						break;
					default:
						ix = cx - 1;
						iy = cy - 28;
						break;
					}
					// troops == 2 shifts the icon a further 10 pixels left of the position chosen
					// above.
					if (mCell.troops == 2)
						ix -= 10;
					drawItemIcon(offG, mCell, ix, iy, frameCounter);
					if (mCell.selectedIndex != 0)
					{
						// (frameCounter % 8) >> 1 is 0 only on ticks 0 and 1 of every 8, so both
						// sprites sit one pixel higher for two ticks and then drop back.
						imageCache.drawImage(offG, cx + 4, cy + ((frameCounter % 8 >> 1) == 0 ? 9 : 10), iconImage3, 0, 0, 30, 17);
						// selectedIndex counts from 1, and each value picks an 18-pixel-wide badge
						// frame.
						imageCache.drawImage(offG, cx + 12, cy + ((frameCounter % 8 >> 1) == 0 ? -7 : -8), badgeIconImage, 18 * (mCell.selectedIndex - 1), 0, 18, 31);
					}
					if (messageBox.isHostile(mCell.morale, mCell.infoText))
						markerEffect.drawFrame(offG, cx - 20, cy + 25, 2, 0, frameCounter);
					// maxMorale indexes cityNameSet only after this length check. Cities with
					// morale 0 or below get no name plate.
					if (mCell.morale > 0 && cityNameSet != null && cityNameSet.length > mCell.maxMorale)
					{
						drawPairCell(imageCache, offG, fogImage, fogEdgeImage, cityNameSet[mCell.maxMorale], cityNamesList[mCell.maxMorale], cx - 31, cy - 20);
						// The first entry of cityLevelSet equal to morale picks a 12-pixel icon
						// frame. If nothing matches, no icon is drawn.
						for (int k = 0; k < cityLevelSet.length; k++)
							if (mCell.morale == cityLevelSet[k])
							{
								imageCache.drawImage(offG, cx - 31 - 13, cy - 20, lastPanelIndex, k * 12, 0, 12, 16);
								break;
							}
					}
					if (mCell.maxTroops == 3)
					{
						// Two crowns, one at each side edge of the city sprite, half its width
						// from the centre.
						crownEffect.drawFrame(offG, cx - (resources.getWidth(mCell.level) >> 1), cy + 3, 0, 0, frameCounter);
						crownEffect.drawFrame(offG, cx + (resources.getWidth(mCell.level) >> 1), cy, 0, 0, frameCounter);
					}
				}
				// In action 9, cities whose level is listed in garrisonIds get marker frame 6, and
				// the usual maxTroops markers are not drawn.
				if (actionIndex == 9)
				{
					for (int k = 0; k < garrisonIds.length; k++)
						if (garrisonIds[k] == mCell.level)
						{
							markerEffect.drawFrame(offG, cx + 20, cy - 5, 6, 0, frameCounter);
							break;
						}
				}
				else
				{
					switch (mCell.maxTroops)
					{
					case 2:
						markerEffect.drawFrame(offG, cx + 20, cy - 5, 4, 0, frameCounter);
						break;
					case 4:
					case 5:
						markerEffect.drawFrame(offG, cx + 20, cy - 5, 3, 0, frameCounter);
						break;
					default:
						break;
					}
				}

				if (mCell.locked)
					flagEffect.drawFrame(offG, cx - 1, cy + 20, 1, 0, frameCounter);
			}

			// Explore icon for cities with a garrison. It checks the visible flag itself because
			// it sits outside the visible-city block.
			if (screenState == 21 && cellCoords[i][1] == 1 && cityGarrisons[cellCoords[i][0]] > 0)
			{
				imageCache.drawImage(offG, cellCoords[i][2] + 10, cellCoords[i][3] - 30, exploreImage, 0, 0, 30, 28);
			}
		}
		// cursor: arrow on top and four corner brackets that pulse unless the cursor is locked
		int cxx = cursorPos[0];
		int cyy = cursorPos[1];
		int ax = 10, ay = 10;
		// Corner bracket distance from the cursor centre. A locked cursor (state 1) stays at 15.
		// Otherwise it cycles 15, 15, 14, 14, 13, 13, 14, 14 over eight ticks.
		int as = cursorState == 1 ? 15 : ((frameCounter % 8) < 2 ? 15 : (frameCounter % 8) < 4 ? 14 : (frameCounter % 8) < 6 ? 13 : 14);
		// The arrow above the cursor cycles through four 10-pixel frames.
		imageCache.drawImage(offG, cxx - 5, cyy - 32, frameImages[1], 10 * (frameCounter % 4), 0, 10, 13);
		// ax and ay are half of the 19-pixel bracket sprite, so each bracket is centred on its
		// corner. Source x 0, 57, 38 and 19 pick top-left, top-right, bottom-left and
		// bottom-right.
		imageCache.drawImage(offG, cxx - as - ax, cyy - as - ay, frameImages[0], 0, 0, 19, 19);
		imageCache.drawImage(offG, cxx + as - ax, cyy - as - ay, frameImages[0], 57, 0, 19, 19);
		imageCache.drawImage(offG, cxx - as - ax, cyy + as - ay, frameImages[0], 38, 0, 19, 19);
		imageCache.drawImage(offG, cxx + as - ax, cyy + as - ay, frameImages[0], 19, 0, 19, 19);
		// marker above the player's own cities
		for (int i = 0; i < cityCount; i++)
		{
			if (cellCoords[i][1] == 1 && mapData[cellCoords[i][0]].infoText.equals(Client.KeyInput.getUserId()))
			{
				markerEffect.drawFrame(offG, cellCoords[i][2] + 6
						, cellCoords[i][3] - 32 + ((frameCounter % 4 < 2) ? 2 : 0)
						, 7, 0, frameCounter);
			}
		}

		WeatherEffect.render(offG);

		// Every map layer above is drawn with the same tick value. The counter advances once here,
		// before the tooltip and dialogs.
		frameCounter++;
		for (int i = 0; i < cityCount; i++)
		{
			if (cellCoords[i][1] == 1 && cursorState == 3 && cellCoords[i][0] == selectedUnit)
			{
				// tooltip box above the selected city, kept on screen and clear of the top-left panel
				int fogX = cellCoords[i][2] - 40;
				int fogY = cellCoords[i][3] - 60;
				if (fogX < 0) fogX = 0;
				else if (fogX > 140) fogX = 140;
				else if (fogY < 40 && fogX < 100) fogX = 100;
				// With morale above 0, a second name box is drawn 25 pixels above the first. So
				// the lowest allowed y becomes 25 instead of 0, and 75 instead of 50 beside the
				// panel.
				if (mapData[selectedUnit].morale > 0)
				{
					if (fogY < 25) fogY = 25;
					else if (fogX < 100 && fogY < 75) fogY = 75;
				}
				else if (fogY < 0) fogY = 0;
				else if (fogX < 100 && fogY < 50) fogY = 50;

				imageCache.drawDigits(offG, tooltipBoxImage, fogX, fogY, 83, 25);
				imageCache.drawImage(offG, fogX + 65 + 20, fogY + 6, tooltipIcon, 0, 0, 13, 13);
				imageCache.drawDigitsRightAligned(offG, digitImage, mapData[selectedUnit].level, fogX + 69 + 20, fogY + 9, 5, 7);
				offG.setClip(0, 0, Screen.width, Screen.height);
				offG.setColor(0x1a241d);
				offG.drawString(mapData[selectedUnit].nameText, fogX + 40, fogY + 5, 17);
				if (mapData[selectedUnit].morale > 0)
				{
					imageCache.drawDigits(offG, tooltipBoxImage, fogX, fogY - 25, 83, 25);
					offG.setClip(0, 0, Screen.width, Screen.height);
					offG.setColor(0x1a241d);
					offG.drawString(cityNames[mapData[selectedUnit].maxMorale], fogX + 40, fogY + 5 - 25, 17);
				}
			}
		}

		CommandBar.drawMenu(offG, menuIndex);
		switch (screenState)
		{
		case 0:
			if (clickActor != null)
			{
				clickActor.paint(offG);
				clickActor.update();
			}
			// falls through to the task dialog
		case 28:
			if (detailMode != 0)
			{
				imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 140) >> 1, 80, 140);
				imageCache.drawDigits(offG, panelImage, (Screen.width - 212) >> 1, 120, 212, 140);
				offG.setClip(0, 0, Screen.width, Screen.height);
				CommandBar.drawText(offG, "任务", Screen.width >> 1, 97, 3);
				offG.setColor(0xffffff);
				dialogState.draw(offG, 20, 120, 0xffffff, 0);
			}
			break;
		case 12:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 230) >> 1, 10, 230);

			imageCache.drawDigits(offG, panelImage, (Screen.width - 212) >> 1, 233, 212, 40);
			imageCache.drawDigits(offG, panelImage, (Screen.width - 212) >> 1, 50, 212, 190);
			{
				for (int i = 0; i < 5; i++)
				{
					if (listCursor == i)
						imageCache.drawImage(offG, (Screen.width - 184) >> 1, 70 + i * 30, messageImage, 0, 0, 184, 24);
					else
						imageCache.drawImage(offG, (Screen.width - 184) >> 1, 70 + i * 30, messageImage, 0, 24, 184, 24);
				}
			}
			imageCache.drawImage(offG, 30, 217, arrowImage, 0, 0, 16, 16);
			imageCache.drawImage(offG, Screen.width - 46, 217, arrowImage, 0, 16, 16, 16);
			offG.setClip(0, 0, Screen.width, Screen.height);
			CommandBar.setFontIndex(0);
			CommandBar.drawText(offG, "城市列表", Screen.width >> 1, 20, 17);
			offG.setColor(0xffffff);
			offG.drawString((currentPage + 1) + "/" + pageCount, Screen.width >> 1, 231, 65);

			for (int i = 0; i < 5; i++)
			{
				// Five rows per page, and row i shows entry i + currentPage * 5. The last page may
				// hold fewer than five, so rows at or past entryCount are left empty.
				if (i + currentPage * 5 >= entryCount) continue;
				offG.setClip(0, 0, Screen.width, Screen.height);
				offG.drawString(cityRows[i + currentPage * 5][1], 45
						, 75 + i * 30, Graphics.LEFT | Graphics.TOP);
				offG.drawString(cityCells[i + currentPage * 5][0] + "," + cityCells[i + currentPage * 5][1] + "," + cityCells[i + currentPage * 5][2]
						, 190, 75 + i * 30, Graphics.RIGHT | Graphics.TOP);
				cityPanels[7].setMode(16);
				cityPanels[7].setPosition2(107, 83 + i * 30);
				// Columns 10 and 2 are on/off flags, where the string "0" means off.
				if (!(cityRows[i + currentPage * 5][10].equals("0")))
					cityPanels[7].paint(offG);

				cityPanels[0].setMode(0);
				cityPanels[0].setPosition2(117, 83 + i * 30);
				if (!(cityRows[i + currentPage * 5][2].equals("0")))
					cityPanels[0].paint(offG);

				if (cityRows[i + currentPage * 5][3].equals("0"))
					cityPanels[1].setMode(1);
				else
					cityPanels[1].setMode(2);
				cityPanels[1].setPosition2(132, 83 + i * 30);
				cityPanels[1].paint(offG);
				if (i == listCursor)
				{
					if (Integer.parseInt(cityRows[i + currentPage * 5][5]) != -1)
						cityPanels[2].setMode(3);
					else
						cityPanels[2].setMode(4);
					cityPanels[2].setPosition2(43, 255);
					cityPanels[2].paint(offG);
					cityPanels[2].update();
					// Columns 6, 7 and 8 are offsets added to base modes 5, 8 and 11. They must
					// parse as integers, or parseInt throws NumberFormatException.
					cityPanels[3].setMode(5 + Integer.parseInt(cityRows[i + currentPage * 5][6]));
					cityPanels[3].setPosition2(81, 255);
					cityPanels[3].paint(offG);
					cityPanels[3].update();
					cityPanels[4].setMode(8 + Integer.parseInt(cityRows[i + currentPage * 5][7]));
					cityPanels[4].setPosition2(113, 255);
					cityPanels[4].paint(offG);
					cityPanels[4].update();
					cityPanels[5].setMode(11 + Integer.parseInt(cityRows[i + currentPage * 5][8]));
					cityPanels[5].setPosition2(145, 255);
					cityPanels[5].paint(offG);
					cityPanels[5].update();
					if ((Integer.parseInt(cityRows[i + currentPage * 5][9])) > 0)
						cityPanels[6].setMode(14);
					else
						cityPanels[6].setMode(15);
					cityPanels[6].setPosition2(177, 255);
					cityPanels[6].paint(offG);
					cityPanels[6].update();
					offG.setClip(0, 0, Screen.width, Screen.height);
					offG.setColor(0xffffff);
					offG.drawString(cityRows[i + currentPage * 5][4], 52, 260, 68);
					int n = Integer.parseInt(cityRows[i + currentPage * 5][9]);
					// remaining seconds shown as whole hours, rounded up
					if (n > 0)
						offG.drawString((n + 3599) / 3600 + "", 187, 260, 68);
				}

			}
			break;
		case 13:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 230) >> 1, 10, 230);

			imageCache.drawDigits(offG, panelImage, (Screen.width - 212) >> 1, 50, 212, 170);
			offG.setClip(0, 0, Screen.width, Screen.height);
			CommandBar.setFontIndex(0);
			CommandBar.drawText(offG, "帐户信息", Screen.width >> 1, 20, 17);
			offG.setColor(0xffffff);
			offG.drawString("玩家昵称:" + Client.KeyInput.getProfile().getNickname(), 40, 70, 20);
			offG.drawString("ID号:" + Client.KeyInput.getUserId(), 40, 90, 20);
			// The balance is shown after the pending purchase of goldToBuy. It turns red when that
			// would go below zero.
			if (Client.KeyInput.getProfile().getBalance() - goldToBuy < 0)
				offG.setColor(0xff0000);
			offG.drawString("乐元:" + (Client.KeyInput.getProfile().getBalance() - goldToBuy), 40, 110, 20);
			offG.setColor(0xffffff);
			offG.drawString("游戏金币:" + messageBox.coins, 40, 130, 20);
			if (exchangeVisible) {
				imageCache.drawImage(offG, (Screen.width - 136) / 2, 152, levelUpImage, 0, 28, 136, 28);
				// Coins received are goldToBuy times startCoins.
				CommandBar.drawLabeledText(offG, Screen.width >> 1, 166, 3, "兑换金币:", goldToBuy * calculator.startCoins + "", "", arrow2ImageId);
			}
			dialogState.draw(offG, 20, 228, 0x73340a, 0);
			break;
		case 14:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 230) >> 1, 10, 230);
			imageCache.drawDigits(offG, panelImage, (Screen.width - 212) >> 1, 50, 212, 170);
			offG.setClip(0, 0, Screen.width, Screen.height);
			CommandBar.setFontIndex(0);
			CommandBar.drawText(offG, "游戏设置", Screen.width >> 1, 20, 17);
			// pauseTicks acts as the selected row here: 1 highlights music and 0 highlights help.
			// The highlighted row is white and the other brown.
			if (pauseTicks == 1)
				offG.setColor(0xffffff);
			else
				offG.setColor(0x73340a);
			CommandBar.drawLabeledText(offG, 40, 105, 0, "游戏音乐:", calculator.soundOn ? "开" : "关", "", arrow2ImageId);
			if (pauseTicks == 0)
				offG.setColor(0xffffff);
			else
				offG.setColor(0x73340a);
			CommandBar.drawLabeledText(offG, 40, 145, 0, "新手帮助:", calculator.loopEnabled ? "开" : "关", "", arrow2ImageId);
			dialogState.draw(offG, 20, 228, 0x73340a, 0);
			break;
		case 15:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 230) >> 1, 10, 230);
			imageCache.drawDigits(offG, panelImage, (Screen.width - 212) >> 1, 50, 212, 220);
			{
				{
					imageCache.drawImage(offG, 30, 247, arrowImage, 0, 0, 16, 16);
					imageCache.drawImage(offG, Screen.width - 46, 247, arrowImage, 0, 16, 16, 16);
				}
			}
			offG.setClip(0, 0, Screen.width, Screen.height);
			CommandBar.setFontIndex(0);
			CommandBar.drawText(offG, "游戏帮助", Screen.width >> 1, 20, 17);
			break;
		case 16:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 200) >> 1, 120, 200);
			offG.setClip(0, 0, Screen.width, Screen.height);
			// Codes 4 and 5 share one message. Any other code draws the frame with no text.
			if (attackErrorCode == 0)
				TextDraw.drawOutlinedString(offG, "您还没有向该玩家宣战！", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			else if (attackErrorCode == 3)
				TextDraw.drawOutlinedString(offG, "对方城市已经处于废墟状态！", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			else if (attackErrorCode == 2)
				TextDraw.drawOutlinedString(offG, "对方城市已经处于战争状态！", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			else if (attackErrorCode == 4 || attackErrorCode == 5)
				TextDraw.drawOutlinedString(offG, "对方城市已经处于保护状态！", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			else if (attackErrorCode == 1)
				TextDraw.drawOutlinedString(offG, "对方城市是空城！", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			else if (attackErrorCode == 6)
				TextDraw.drawOutlinedString(offG, "不能转让当前城市！", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			else if (attackErrorCode == 7)
				TextDraw.drawOutlinedString(offG, "该城市已经是同一阵营！", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			else if (attackErrorCode == 8)
				TextDraw.drawOutlinedString(offG, "你必须从敌人的外围城市开始进攻！", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			else if (attackErrorCode == 9)
				TextDraw.drawOutlinedString(offG, "该城市是运出城市!", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			else if (attackErrorCode == 10)
				TextDraw.drawOutlinedString(offG, "佣兵不能运输给其他玩家。", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			break;
		case 17:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 230) >> 1, 10, 230);
			imageCache.drawDigits(offG, panelImage, (Screen.width - 212) >> 1, 50, 212, 220);
			{
				{
					imageCache.drawImage(offG, 30, 247, arrowImage, 0, 0, 16, 16);
					imageCache.drawImage(offG, Screen.width - 46, 247, arrowImage, 0, 16, 16, 16);
				}
			}
			offG.setClip(0, 0, Screen.width, Screen.height);
			CommandBar.setFontIndex(0);
			CommandBar.drawText(offG, "制作名单", Screen.width >> 1, 20, 17);
			dialogState.draw(offG, 20, 60, 0xffffff, listIndex);
			offG.setColor(0xffffff);
			offG.drawString((listIndex + 1) + "/" + dialogState.getPageCount(), Screen.width >> 1, 250, 17);
			break;
		case 1:
			offG.setClip(0, 0, Screen.width, Screen.height);
			dialogState.draw(offG, 20, 243, 0x73340a, 0);
			break;
		case 3:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 150) >> 1, 120, 150);
			offG.setClip(0, 0, Screen.width, Screen.height);
			TextDraw.drawOutlinedString(offG, "请稍候...", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			break;
		case 2:
			if (pendingText != null)
			{
				imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 150) >> 1, 120, 150);
				offG.setClip(0, 0, Screen.width, Screen.height);
				TextDraw.drawOutlinedString(offG, pendingText, Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			}
			break;
		case 4:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 150) >> 1, 120, 150);
			offG.setClip(0, 0, Screen.width, Screen.height);
			offG.setColor(0xffffff);
			TextDraw.drawOutlinedString(offG, "是否切换地图？", Screen.width >> 1, 130, 0x1a241d, 0xffffff, 17);
			break;
		case 18:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 140) >> 1, 80, 140);
			offG.setClip(0, 0, Screen.width, Screen.height);
			offG.drawString("地图跳转至", Screen.width >> 1, 87, 17);
			if (cursorAxis == 0)
				imageCache.drawImage(offG, (Screen.width - 136) >> 1, 130, levelUpImage, 0, 0, 136, 28);
			else
				imageCache.drawImage(offG, (Screen.width - 136) >> 1, 130, levelUpImage, 0, 28, 136, 28);
			if (cursorAxis == 1)
				imageCache.drawImage(offG, (Screen.width - 136) >> 1, 158, levelUpImage, 0, 0, 136, 28);
			else
				imageCache.drawImage(offG, (Screen.width - 136) >> 1, 158, levelUpImage, 0, 28, 136, 28);
			offG.setClip(0, 0, Screen.width, Screen.height);
			CommandBar.drawLabeledText(offG, 70, 138, 0, "X 坐标:", cursorX + "", "", arrow2ImageId);
			CommandBar.drawLabeledText(offG, 70, 166, 0, "Y 坐标:", cursorY2 + "", "", arrow2ImageId);
			break;
		case 21:
			if (commState == 1)
			{
				// exploration in progress: count down and report when almost done
				imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 140) >> 1, 80, 140);
				imageCache.drawDigits(offG, panelImage, (Screen.width - 212) >> 1, 120, 212, 100);
				offG.setClip(0, 0, Screen.width, Screen.height);
				CommandBar.drawText(offG, "探索", Screen.width >> 1, 97, 3);
				offG.setColor(0xffffff);
				TextDraw.drawAlignedString(offG, "探索进行中,请等待", Screen.width >> 1, 145, 3);
				// The shown seconds are the countdown divided by 10, so one shown second is ten
				// frames. 900 is the bar's full length: at 455 it reads 45 seconds with the bar at
				// 445 of 900.
				TextDraw.drawAlignedString(offG, (exploreCountdown / 10) + " 秒后完成", Screen.width >> 1, 175, 3);
				ProgressBar.drawProgressBar(offG, 30, 190, 900 - exploreCountdown, 900);
				// The countdown only runs while this state is being drawn, and it stops at 0.
				exploreCountdown--;
				if (exploreCountdown < 0)
					exploreCountdown = 0;
				// This is an equality test, so it fires only on the single frame the count reaches
				// 10. A garrisoned city sends the explore request; any other city gets one of four
				// random texts from table 29.
				if (exploreCountdown == 10) {
					if (cityGarrisons[selectedUnit] > 0) {
						Client.KeyInput.send(1041, "GC-EXPLORE " + packKey(targetX, targetY, targetUnit.slot) + ",0,0");
						break;
					}
					commState = 2;
					dialogState.setBounds(200, 100);
					dialogState.loadData(TextTable.getText(29, TextDraw.randomInt(4)));
				}
			}
			else if (commState != 0)
			{
				imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 140) >> 1, 80, 140);
				imageCache.drawDigits(offG, panelImage, (Screen.width - 212) >> 1, 120, 212, 100);
				offG.setClip(0, 0, Screen.width, Screen.height);
				dialogState.draw(offG, 20, 120, 0xffffff, 0);
				CommandBar.drawText(offG, "探索", Screen.width >> 1, 97, 3);
			}
			break;
		case 22:
			{
				// Centres the action buttons vertically, each 28 pixels tall. Five actions make a
				// block 140 pixels high.
				int mmt = (Screen.height - actionCount * 28) >> 1;
				int mml = (Screen.width - 136) >> 1;
				for (int k = 0; k < actionCount; k++)
				{
					if (actionCursor == k)
						imageCache.drawImage(offG, mml, mmt + k * 28, levelUpImage, 0, 0, 136, 28);
					else
						imageCache.drawImage(offG, mml, mmt + k * 28, levelUpImage, 0, 28, 136, 28);

					offG.setClip(0, 0, Screen.width, Screen.height);
					// actionIds maps each button position to its label index.
					TextDraw.drawAlignedString(offG, labels[actionIds[k]], Screen.width >> 1, mmt + k * 28 + 14, 3);

				}
				break;
			}
		case 23:
		case 24:
			{
				imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 140) >> 1, 70, 140);
				offG.setClip(0, 0, Screen.width, Screen.height);
				if (screenState == 23)
					TextDraw.drawAlignedString(offG, "伏兵部队", Screen.width >> 1, 87, 3);
				else
					TextDraw.drawAlignedString(offG, "攻城部队", Screen.width >> 1, 87, 3);
				int mml = (Screen.width - 136) >> 1;
				for (int i = 0; i < 5; i++)
				{
					// Rows show entries from attackScroll onward. The highlight follows the
					// absolute rivalIndex, and rows past attackCount2 get an empty button.
					if (rivalIndex == i + attackScroll)
						imageCache.drawImage(offG, mml, 110 + i * 28, levelUpImage, 0, 0, 136, 28);
					else
						imageCache.drawImage(offG, mml, 110 + i * 28, levelUpImage, 0, 28, 136, 28);
					if (i + attackScroll < attackCount2)
					{
						offG.setClip(0, 0, Screen.width, Screen.height);
						// before arrival show the time to arrive, afterwards the remaining stationing time
						if (System.currentTimeMillis() / 1000 + ServerTime.timeOffset < attackStartTimes[i + attackScroll] + attackDurations[i + attackScroll])
							TextDraw.drawAlignedString(offG, attackerTitles[i + attackScroll] + " " +
									TextDraw.formatDuration((int) (attackStartTimes[i + attackScroll] + attackDurations[i + attackScroll] - System.currentTimeMillis() / 1000 - ServerTime.timeOffset)) +
									" 到达", Screen.width >> 1, 110 + i * 28 + 14, 3);
						else
						{
							TextDraw.drawAlignedString(offG, attackerTitles[i + attackScroll] + " " +
									TextDraw.formatDuration((int) (attackStartTimes[i + attackScroll] + attackDurations[i + attackScroll] + attackEndTimes[i + attackScroll] - System.currentTimeMillis() / 1000 - ServerTime.timeOffset)) +
									" 驻扎", Screen.width >> 1, 110 + i * 28 + 14, 3);
						}

					}

				}
				if (accelerating)
				{
					Guide.drawPanel(130, TextDraw.formatDuration((int) (attackStartTimes[rivalIndex] + attackDurations[rivalIndex] - System.currentTimeMillis() / 1000 - ServerTime.timeOffset)), offG, imageCache, panelImage, arrow2ImageId);
				}
				break;
			}
		case 25:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 140) >> 1, 70, 140);
			imageCache.drawDigits(offG, panelImage, (Screen.width - 180) >> 1, 110, 180, 120);
			offG.setClip(0, 0, Screen.width, Screen.height);
			TextDraw.drawAlignedString(offG, "伏兵战斗", Screen.width >> 1, 87, 3);
			TextDraw.drawAlignedString(offG, "进攻部队遭遇伏兵", Screen.width >> 1, 160, 3);
			TextDraw.drawAlignedString(offG, "进入战斗!", Screen.width >> 1, 180, 3);
			break;
		case 26:
			imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 140) >> 1, 70, 140);
			imageCache.drawDigits(offG, panelImage, (Screen.width - 180) >> 1, 110, 180, 120);
			offG.setClip(0, 0, Screen.width, Screen.height);
			TextDraw.drawAlignedString(offG, "第" + eventIndex + "轮战斗", Screen.width >> 1, 87, 3);
			TextDraw.drawAlignedString(offG, "敌方损失:" + battleResults[1], 40 + 4, 135, 6);
			TextDraw.drawAlignedString(offG, "我方损失:" + battleResults[2], 40 + 4, 154, 6);
			TextDraw.drawAlignedString(offG, "获得经验:" + battleResults[3], 40 + 4, 173, 6);
			TextDraw.drawAlignedString(offG, "获得荣誉:" + battleResults[4], 40 + 4, 192, 6);
			// The battle can continue while troops remain or further attacks are queued. Otherwise
			// the prompt offers retreat.
			TextDraw.drawAlignedString(offG, (battleResults[0] > 0 || attackList.size() > 0) ? "确定键继续。" : "部队不足,确定键撤军。", 40 + 4, 211, 6);
			break;
		case 30:
			// gmFormState 0 highlights the first row and any other value the second.
			if (gmFormState == 0)
			{
				imageCache.drawImage(offG, (Screen.width - 136) >> 1, Screen.height / 2 - 28, levelUpImage, 0, 0, 136, 28);
				imageCache.drawImage(offG, (Screen.width - 136) >> 1, Screen.height / 2, levelUpImage, 0, 28, 136, 28);
			}
			else
			{
				imageCache.drawImage(offG, (Screen.width - 136) >> 1, Screen.height / 2 - 28, levelUpImage, 0, 28, 136, 28);
				imageCache.drawImage(offG, (Screen.width - 136) >> 1, Screen.height / 2, levelUpImage, 0, 0, 136, 28);
			}
			offG.setClip(0, 0, Screen.width, Screen.height);
			offG.setColor(0xffffff);
			TextDraw.drawAlignedString(offG, "呼叫GM并提交问题", Screen.width / 2, Screen.height / 2 - 14, 3);
			TextDraw.drawAlignedString(offG, "查看已有问题", Screen.width / 2, Screen.height / 2 + 14, 3);
			// A pending GM message is drawn as a centred banner over both rows.
			if (gmMessage != null)
			{
				imageCache.drawTiledHorizontal(offG, frameImage2, (Screen.width - 220) >> 1, (Screen.height - imageCache.getHeight2(frameImage2)) / 2, 220);
				offG.setClip(0, 0, Screen.width, Screen.height);
				TextDraw.drawAlignedString(offG, gmMessage, Screen.width / 2, Screen.height / 2, 3);
			}
			break;
		default:
			break;
		}

		if (CommandBar.isAnimationDone())
		{
			// The message box is limited to the bottom 30 pixels of the screen.
			offG.setClip(0, Screen.height - 30, Screen.width, Screen.height);
			offG.setColor(0xffffff);
			messageBox.draw(offG, Screen.width >> 1, Screen.height - 20);
		}
	}
}
