package com.garmelor;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Screen with several modes; configReady picks what paintState draws, and battleTick picks the
 * sub-step inside states 7 and 8.
 */
public final class GameScreen extends StrategyScreen implements CommandListener {
	private int cursorIconId = -1;
	private int dialogImage;
	private int arrowImage22;
	/** Screen state drawn by paintState. */
	private byte configReady;
	private byte choiceA;
	private byte tradeMode;
	private int itemIndex;
	private int amount2;
	/** Price table, two values per item. */
	private int[][][] defenseLayouts;
	private String[] arenaNames;
	private int arenaChoice;
	private int battleTick;
	/** Wager amount. */
	private int battleRound;
	private String arenaId;
	private int createState;
	private String[][] helpTexts;
	private String[][][] detailTexts;

	private void showItemDescription() {
		if (choiceA == 1) {
			// helpTexts is indexed by tradeMode - 1, so tradeMode must be at least 1 here.
			super.dialogState.setText(helpTexts[tradeMode - 1][CommandBar.getSelectedIndex()]);
		}
	}

	/**
	 * Opens the kind-selection dialog as state 1 and keeps headerIndex for the header drawn in
	 * later states.
	 */
	public final void onTick(int headerIndex) {
		setMode((byte) 100);
		showDialog(false, true, true, Menus.gameKinds, "\u786e\u5b9a", "\u8fd4\u56de", true, false);
		super.dialogState.setText("\u8bf7\u9009\u62e9\u8981\u6e38\u620f\u7684\u79cd\u7c7b");
		configReady = 1;
		super.headerIndex = headerIndex;
	}

	/**
	 * A negative choice opens the create-or-challenge chooser (state 6). Any other choice enters
	 * state 7 with battleTick = choice.
	 */
	private void showLevelMenu(int choice) {
		setMode((byte) 100);
		showDialog(false, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", true, false);
		if (choice < 0) {
			configReady = 6;
			super.dialogState.setText("\u8bf7\u9009\u62e9\u521b\u5efa\u6216\u6311\u6218");
			return;
		}
		configReady = 7;
		battleTick = choice;
		// Choice 3 and any value not listed keep the dialog text left by showDialog.
		switch (choice) {
		case 0:
		case 1:
			super.dialogState.setText("\u521b\u5efa\u7b2c\u4e00\u5173");
			break;
		case 2:
			// Choice 2 is remapped to sub-step 4 and falls through on purpose, so both share the
			// wager setup that starts the wager at 0.
			battleTick = 4;
		case 4:
			battleRound = 0;
			super.dialogState.setText("\u6309\u5de6\u53f3\u952e\u76d8\u8bbe\u7f6e\u8d4c\u91d1");
			break;
		default:
			break;
		}
	}

	/** Applies the arena wager and reports the result to the server. */
	private void settleWager(boolean won) {
		setMode((byte) 100);
		configReady = 8;
		showDialog(false, false, false, null, "\u786e\u5b9a", null, false, false);
		if (!won) {
			super.messageBox.gold -= battleRound;
			GameMidlet.keyInput.send(-100,
					new StringBuffer().append("GC-ARENARES ").append(arenaId).append(",").append(GameMidlet.keyInput.getUserId()).append(",0")
							.toString());
			battleTick = 99;
			return;
		}
		super.messageBox.gold += battleRound;
		GameMidlet.keyInput.send(-100,
				new StringBuffer().append("GC-ARENARES ").append(arenaId).append(",").append(GameMidlet.keyInput.getUserId()).append(",1").toString());
		battleTick = 100;
	}

	/** Builds the buy/sell labels for the current item list once. */
	private void buildItemLabels() {
		if (detailTexts[tradeMode - 1][choiceA] == null) {
			// With choiceA 0 the list always comes from itemNames[0], whatever tradeMode is.
			// Otherwise itemNames[tradeMode] is used.
			detailTexts[tradeMode - 1][choiceA] = new String[StrategyScreen.itemNames[choiceA == 0 ? (byte) 0 : tradeMode].length];
			for (int i = 0; i < detailTexts[tradeMode - 1][choiceA].length; i++) {
				// The first prefix is used only for tradeMode 2 with choiceA 0. Every other
				// pairing gets the second.
				detailTexts[tradeMode - 1][choiceA][i] = new StringBuffer().append(tradeMode == 2 && choiceA == 0 ? "\u51fa\u552e" : "\u8d2d\u4e70")
						.append(StrategyScreen.itemNames[choiceA == 0 ? (byte) 0 : tradeMode][i]).toString();
			}
		}
	}

	private void paintState(Graphics graphics) {
		// 16777215 is 0xFFFFFF (white). Every state starts from a white pen and the full 240x320
		// clip.
		graphics.setColor(16777215);
		graphics.setClip(0, 0, 240, 320);
		// The label lets the nested battleTick switches in states 7 and 8 leave the whole paint.
		paint: switch (configReady) {
		case 0:
			super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
			CommandBar.drawHeader(graphics, super.headerIndex);
			super.dialogState.draw(graphics, 21, 231, 7549962, 0);
			CommandBar.drawCommands(graphics);
			break;
		case 1:
			super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
			CommandBar.drawHeader(graphics, super.headerIndex);
			super.dialogState.draw(graphics, 20, 231, 7549962, 0);
			break;
		case 5:
			super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
			CommandBar.drawHeader(graphics, super.headerIndex);
			super.dialogState.draw(graphics, 20, 228, 7549962, 0);
			// A negative amount2 hides the item panel. Commands are still drawn unless amount2 is
			// exactly 0.
			if (amount2 >= 0) {
				super.imageCache.drawPanel(graphics, dialogImage, 5, 60, 230, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				graphics.drawString(new StringBuffer()
						.append(tradeMode == 2 && choiceA == 0 ? "\u51fa\u552e" : "\u8d2d\u4e70")
						.append(StrategyScreen.itemNames[choiceA == 0 ? (byte) 0 : tradeMode][itemIndex]).toString(), 15, 79, 0);
				StringBuffer buffer = new StringBuffer().append("\u5355\u4ef7 ");
				byte mode = tradeMode;
				byte choice = choiceA;
				int index = itemIndex;
				byte category = choice;
				byte kind = mode;
				GameScreen screen = this;
				// defenseLayouts[category][kind - 1] stores two values per item at index*2 and
				// index*2+1. For example, itemIndex 3 reads entries 6 and 7. The suffix depends on
				// the category, on kind, and on index ranges (kind 2: below 3; kind 1: 2 to 3).
				graphics.drawString(buffer.append(category == 0
						? new StringBuffer().append(screen.defenseLayouts[category][kind - 1][index << 1]).append("\u91d1:")
								.append(screen.defenseLayouts[category][kind - 1][(index << 1) + 1]).toString()
						: kind == 2
								? index < 3
										? new StringBuffer().append(screen.defenseLayouts[category][kind - 1][index << 1])
												.append(" \u4e50\u5143\u8d2d\u4e70 ").append(screen.defenseLayouts[category][kind - 1][(index << 1) + 1])
												.append(" \u4e2a").toString()
										: new StringBuffer().append(screen.defenseLayouts[category][kind - 1][index << 1])
												.append(" \u4e50\u5143\u8d2d\u4e70 ").append(screen.defenseLayouts[category][kind - 1][(index << 1) + 1])
												.append(" \u5c0f\u65f6").toString()
								: index >= 2 && index < 4
										? new StringBuffer().append(screen.defenseLayouts[category][kind - 1][index << 1])
												.append(" \u4e50\u5143:").append(screen.defenseLayouts[category][kind - 1][(index << 1) + 1])
												.append(" \u5c0f\u65f6").toString()
										: new StringBuffer().append(screen.defenseLayouts[category][kind - 1][index << 1])
												.append(" \u4e50\u5143:").append(screen.defenseLayouts[category][kind - 1][(index << 1) + 1])
												.toString()).toString(), 15, 97, 0);
				graphics.drawString(new StringBuffer().append("\u5f53\u524d\u6570\u91cf:")
						.append(getSlotValue(tradeMode, choiceA, itemIndex)).toString(), 15, 115, 0);
				// For choiceA 1, tradeMode 1 and itemIndex above 4, an item already held (count >
				// 0) shows a two-line notice in red (0xFF0000) in place of the spinner and cost.
				if (choiceA == 1 && tradeMode == 1 && itemIndex > 4 && getSlotValue(tradeMode, choiceA, itemIndex) > 0) {
					graphics.setColor(16711680);
					graphics.drawString("\u5df2\u62e5\u6709\u6b64\u88c5\u5907", 15, 133, 0);
					graphics.drawString("\u8bf7\u5230\u6b66\u5c06\u754c\u9762\u5347\u7ea7", 15, 151, 0);
				} else {
					if (choiceA == 0) {
						graphics.drawString(new StringBuffer().append("\u5f53\u524d\u91d1\u5e01:").append(super.messageBox.gold)
								.toString(), 15, 133, 0);
					} else {
						graphics.drawString(new StringBuffer().append("\u5f53\u524d\u4e50\u5143:")
								.append(GameMidlet.keyInput.getAccount().getYuan()).toString(), 15, 133, 0);
					}
					CommandBar.drawSpinner(graphics, 15, 151, 0,
							new StringBuffer()
									.append(tradeMode == 2 && choiceA == 0 ? "\u51fa\u552e" : "\u8d2d\u4e70")
									.append("\u6570\u91cf:").toString(),
							new StringBuffer().append(amount2).append("").toString(), "", arrowImage22);
					graphics.setClip(0, 0, 240, 320);
					if (choiceA == 0) {
						graphics.drawString(new StringBuffer()
								.append(tradeMode == 1 ? "\u9700\u8981" : "\u83b7\u5f97").append("\u91d1\u5e01:")
								.append(getCeilDivision(tradeMode, choiceA, itemIndex, amount2)).toString(), 15, 169, 0);
					} else {
						// Red marks a cost above the current account balance. The pen stays red
						// for the rest of this frame.
						if (getCeilDivision(tradeMode, choiceA, itemIndex, amount2) > GameMidlet.keyInput.getAccount().getYuan()) {
							graphics.setColor(16711680);
						}
						graphics.drawString(new StringBuffer().append("\u9700\u8981\u4e50\u5143:")
								.append(getCeilDivision(tradeMode, choiceA, itemIndex, amount2)).toString(), 15, 169, 0);
					}
				}
			}
			if (amount2 != 0) {
				CommandBar.drawCommands(graphics);
				break;
			}
			break;
		case 6: {
			super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
			CommandBar.drawHeader(graphics, 0);
			// The panel is centred by offsetting 80 from mid-width. The title sits at y 137 inside
			// it.
			super.imageCache.drawImage(graphics, super.panelImage, ScreenSize.width / 2 - 80, 120, 160);
			graphics.setColor(16777215);
			graphics.setClip(0, 0, 240, 320);
			StrategyScreen.drawTitle(graphics, "\u7ade\u6280\u573a", ScreenSize.width / 2, 137);
			super.dialogState.draw(graphics, 21, 225, 7549962, 0);
			// Buttons sit 30 below mid-height. Rows 0 and 28 of buttonImage are the two button
			// looks, and they are swapped to show which side is selected.
			int buttonY = ScreenSize.height / 2 + 30;
			if (arenaChoice == 0) {
				super.imageCache.drawRegion(graphics, 10, buttonY, super.buttonImage, 0, 0, 88, 28);
				// The right button starts at width - 10 - 86. Its label is centred 43 further in.
				super.imageCache.drawRegion(graphics, ScreenSize.width - 10 - 86, buttonY, super.buttonImage, 0, 28, 88, 28);
			} else {
				super.imageCache.drawRegion(graphics, 10, buttonY, super.buttonImage, 0, 28, 88, 28);
				super.imageCache.drawRegion(graphics, ScreenSize.width - 10 - 86, buttonY, super.buttonImage, 0, 0, 88, 28);
			}
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			// setHighlight(1) marks the selected side's label and setHighlight(0) the other. It
			// must be set before each drawLabel.
			if (arenaChoice == 0) {
				CommandBar.setHighlight(1);
			} else {
				CommandBar.setHighlight(0);
			}
			CommandBar.drawLabel(graphics, "\u521b\u5efa\u5173\u5361", 53, buttonY + 14, 3);
			if (arenaChoice == 1) {
				CommandBar.setHighlight(1);
			} else {
				CommandBar.setHighlight(0);
			}
			CommandBar.drawLabel(graphics, "\u6311\u6218\u5173\u5361", ScreenSize.width - 10 - 86 + 43, buttonY + 14, 3);
			break;
		}
		case 4: {
			super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
			CommandBar.drawHeader(graphics, 0);
			super.imageCache.drawImage(graphics, super.panelImage, ScreenSize.width / 2 - 80, 120, 160);
			graphics.setColor(16777215);
			graphics.setClip(0, 0, 240, 320);
			StrategyScreen.drawTitle(graphics, "\u8d44\u6e90\u548c\u9053\u5177\u7684\u4ea4\u6613", ScreenSize.width / 2, 137);
			super.dialogState.draw(graphics, 21, 225, 7549962, 0);
			int buttonY = ScreenSize.height / 2 + 30;
			// && binds tighter than ||. The left button takes row 0 either at the top level
			// (tradeMode 0) with choiceA 0, or whenever tradeMode is 1.
			if (choiceA == 0 && tradeMode == 0 || tradeMode == 1) {
				super.imageCache.drawRegion(graphics, 10, buttonY, super.buttonImage, 0, 0, 88, 28);
				super.imageCache.drawRegion(graphics, ScreenSize.width - 10 - 86, buttonY, super.buttonImage, 0, 28, 88, 28);
			} else {
				super.imageCache.drawRegion(graphics, 10, buttonY, super.buttonImage, 0, 28, 88, 28);
				super.imageCache.drawRegion(graphics, ScreenSize.width - 10 - 86, buttonY, super.buttonImage, 0, 0, 88, 28);
			}
			graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			Graphics target;
			String rightLabel;
			// tradeMode 0 is the top-level choice, highlighted by choiceA. Modes 1 and 2 highlight
			// left and right by tradeMode, and the labels depend on choiceA.
			if (tradeMode == 0) {
				if (choiceA == 0) {
					CommandBar.setHighlight(1);
				} else {
					CommandBar.setHighlight(0);
				}
				CommandBar.drawLabel(graphics, "\u8d44\u6e90\u4e70\u5356", 53, buttonY + 14, 3);
				if (choiceA == 1) {
					CommandBar.setHighlight(1);
				} else {
					CommandBar.setHighlight(0);
				}
				target = graphics;
				rightLabel = "\u4e50\u5143\u5546\u57ce";
			} else {
				if (tradeMode == 1) {
					CommandBar.setHighlight(1);
				} else {
					CommandBar.setHighlight(0);
				}
				CommandBar.drawLabel(graphics, choiceA == 0 ? "\u8d2d\u4e70\u8d44\u6e90" : "\u6b66\u5c06\u9053\u5177", 53,
						buttonY + 14, 3);
				if (tradeMode == 2) {
					CommandBar.setHighlight(1);
				} else {
					CommandBar.setHighlight(0);
				}
				target = graphics;
				rightLabel = choiceA == 0 ? "\u51fa\u552e\u8d44\u6e90" : "\u6218\u8ba1\u4f63\u5175";
			}
			CommandBar.drawLabel(target, rightLabel, ScreenSize.width - 10 - 86 + 43, buttonY + 14, 3);
			CommandBar.drawCommands(graphics);
			break;
		}
		case 7:
			switch (battleTick) {
			case 0:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, 0);
				super.imageCache.drawImage(graphics, super.panelImage, ScreenSize.width / 2 - 80, 120, 160);
				graphics.setClip(0, 0, 240, 320);
				// While createState is 1, only a waiting title is shown and the dialog text is
				// skipped.
				if (createState == 1) {
					StrategyScreen.drawTitle(graphics, "\u8bf7\u7a0d\u5019..", ScreenSize.width / 2, 137);
					break paint;
				}
				StrategyScreen.drawTitle(graphics, "\u521b\u5efa\u6311\u6218\u5173\u5361", ScreenSize.width / 2, 137);
				super.dialogState.draw(graphics, 21, 225, 7549962, 0);
				break paint;
			case 1:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, 0);
				super.imageCache.drawImage(graphics, super.panelImage, ScreenSize.width / 2 - 80, 120, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				StrategyScreen.drawTitle(graphics, "\u521b\u5efa\u7b2c\u4e00\u5173", ScreenSize.width / 2, 137);
				super.dialogState.draw(graphics, 21, 225, 7549962, 0);
				break paint;
			case 2:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, 0);
				super.imageCache.drawImage(graphics, super.panelImage, ScreenSize.width / 2 - 80, 120, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				StrategyScreen.drawTitle(graphics, "\u521b\u5efa\u7b2c\u4e8c\u5173", ScreenSize.width / 2, 137);
				super.dialogState.draw(graphics, 21, 225, 7549962, 0);
				break paint;
			case 3:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, 0);
				super.imageCache.drawImage(graphics, super.panelImage, ScreenSize.width / 2 - 80, 120, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				StrategyScreen.drawTitle(graphics, "\u521b\u5efa\u7b2c\u4e09\u5173", ScreenSize.width / 2, 137);
				super.dialogState.draw(graphics, 21, 225, 7549962, 0);
				break paint;
			case 4:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, super.headerIndex);
				super.dialogState.draw(graphics, 21, 225, 7549962, 0);
				super.imageCache.drawPanel(graphics, dialogImage, 5, 60, 230, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				// battleRound is the wager shown in the spinner. It starts at 0 from
				// showLevelMenu.
				CommandBar.drawSpinner(graphics, 27, 79, 0, "\u8d4c\u91d1\u6570\u989d:",
						new StringBuffer().append(battleRound).append("").toString(), "", arrowImage22);
				graphics.drawString("\u8bbe\u7f6e\u8d4c\u91d1\u7684\u6570\u989d\u8d8a\u9ad8,\u6218\u80dc", 27, 97, 0);
				graphics.drawString("\u5bf9\u624b\u83b7\u5f97\u7684\u56de\u62a5\u4e5f\u8d8a\u9ad8.\u540c", 27, 115, 0);
				graphics.drawString("\u65f6\u8d4c\u91d1\u6570\u6570\u989d\u4e5f\u5f71\u54cd\u5173\u5361\u5728", 27, 133, 0);
				graphics.drawString("\u6392\u884c\u699c\u4e0a\u7684\u6392\u4f4d", 27, 151, 0);
				break;
			default:
				break;
			}
			break;
		case 8:
			switch (battleTick) {
			case 0:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, super.headerIndex);
				super.dialogState.draw(graphics, 21, 225, 7549962, 0);
				// A non-empty list leaves the screen to the header and dialog. A null list means
				// it is still loading, and an empty array means nothing was returned.
				if (arenaNames != null && arenaNames.length != 0) {
					break;
				}
				super.imageCache.drawImage(graphics, super.panelImage, ScreenSize.width / 2 - 80, 120, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				if (arenaNames == null) {
					StrategyScreen.drawTitle(graphics, "\u8bfb\u53d6\u5173\u5361\u5217\u8868...", ScreenSize.width / 2, 137);
					return;
				}
				StrategyScreen.drawTitle(graphics, "\u5173\u5361\u5217\u8868\u4e3a\u7a7a", ScreenSize.width / 2, 137);
				return;
			case 1:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, 0);
				super.imageCache.drawImage(graphics, super.panelImage, ScreenSize.width / 2 - 80, 120, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				StrategyScreen.drawTitle(graphics, "\u8bfb\u53d6\u5173\u5361\u6570\u636e...", ScreenSize.width / 2, 137);
				return;
			case 2:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, 0);
				super.imageCache.drawImage(graphics, super.panelImage, ScreenSize.width / 2 - 80, 120, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				StrategyScreen.drawTitle(graphics, "\u6311\u6218\u7b2c\u4e8c\u5173", ScreenSize.width / 2, 137);
				return;
			case 3:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, 0);
				super.imageCache.drawImage(graphics, super.panelImage, ScreenSize.width / 2 - 80, 120, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				StrategyScreen.drawTitle(graphics, "\u6311\u6218\u7b2c\u4e09\u5173", ScreenSize.width / 2, 137);
				return;
			case 99:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, super.headerIndex);
				super.imageCache.drawPanel(graphics, dialogImage, 5, 60, 230, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				// Text is raised by half the font height so lines centre on y 79 and 97.
				graphics.drawString("\u6311\u6218\u5931\u8d25", 27, 79 - graphics.getFont().getHeight() / 2, 0);
				graphics.drawString(new StringBuffer().append("\u635f\u5931\u8d4c\u91d1:").append(battleRound).toString(),
						27, 97 - graphics.getFont().getHeight() / 2, 0);
				return;
			case 100:
				super.imageCache.drawRegion(graphics, 0, 0, super.backgroundImage, 0, 0, 240, 320);
				CommandBar.drawHeader(graphics, super.headerIndex);
				super.imageCache.drawPanel(graphics, dialogImage, 5, 60, 230, 160);
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 240, 320);
				graphics.drawString("\u6311\u6218\u6210\u529f", 27, 79 - graphics.getFont().getHeight() / 2, 0);
				graphics.drawString(new StringBuffer().append("\u8d62\u53d6\u8d4c\u91d1:").append(battleRound).toString(),
						27, 97 - graphics.getFont().getHeight() / 2, 0);
				break;
			default:
				break;
			}
		}
	}
}
