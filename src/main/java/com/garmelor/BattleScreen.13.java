package com.garmelor;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * City screen that handles unit production, paged city information and renaming. It listens for
 * the commands of the rename form.
 */
public final class BattleScreen extends BaseScreen implements
		CommandListener {
	private int repeatCount;
	private int backgroundImage;
	private int produceState;
	private int produceType;
	private int trainCount;
	private int infoPage;
	private TextField nameField;
	private Form nameForm;
	private boolean renameRequested;
	private boolean renameConfirmed;
	private boolean accelerating;
	private int titleImage;
	private int panelImage;
	private int arrowImage;
	private int ui2Image;

	/**
	 * Production flow. State 0 picks a count and pays for it. State 1 shows the running job and
	 * lets the player accelerate it. State 2 returns to state 0 with the count reset. Key 262144
	 * in any state goes back to mode 11 with the current type selected.
	 */
	private void updateState() {
		switch (produceState) {
		case 0:
			if (trainCount == 0) {
				super.tryAction(8256, "请按方向键向右调整数量。");
			} else {
				super.tryAction(196640, "请按左键或确定键继续。");
			}
			if (GameCanvas.instance.isKeyPressed(20500)) {
				if (trainCount > 0) {
					// Each step grows with repeatCount while the key stays held. The count is
					// floored at 0.
					trainCount -= GameUtil.levelCost(repeatCount);

					if (trainCount < 0)
						trainCount = 0;
					repeatCount++;
				}
			}

			else if (GameCanvas.instance.isKeyPressed(41280)) {
				// While taskState is 0, the count is fixed to the task's value instead of stepped.
				// Otherwise it is capped at the city's idle population, populationList[0].
				if (TaskManager.taskState == 0) {
					trainCount = TaskManager.getCurrentCount();
				} else {
					trainCount += GameUtil.levelCost(repeatCount);
					repeatCount++;
					if (trainCount > super.cityList[super.selectedCityIndex].populationList[0]) {
						trainCount = super.cityList[super.selectedCityIndex].populationList[0];
					}
				}

			} else if (GameCanvas.instance.isKeyPressed(196640)) {
				// Checks run in a fixed order: zero count, idle population, gold, then grain
				// (resources[3]). Only the first failing one is reported.
				if (trainCount == 0) {
					super.dialogState.layout("/r训练的数量不能为0!!");
				} else if (trainCount > super.cityList[super.selectedCityIndex].populationList[0]) {
					super.dialogState.layout("/r闲置人口不足!需要" + trainCount);

				} else if (super.player.money < super.config.produceCosts[produceType - 14][2]
						* trainCount / 100) {
					super.dialogState.layout("/r金币不足!需要"
							+ super.config.produceCosts[produceType - 14][2] * trainCount / 100);

				} else if (super.cityList[super.selectedCityIndex].resources[3] < super.config.produceCosts[produceType - 14][1]
						* trainCount / 100) {
					super.dialogState.layout("/r粮草不足!需要"
							+ super.config.produceCosts[produceType - 14][1] * trainCount / 100);
				} else {
					// Local totals are charged before the command is sent, so the screen shows the
					// spent population, grain and gold right away.
					super.cityList[super.selectedCityIndex].populationList[0] -= trainCount;
					super.cityList[super.selectedCityIndex].resources[3] -= trainCount
							* super.config.produceCosts[produceType - 14][1] / 100;
					super.player.money -= trainCount
							* super.config.produceCosts[produceType - 14][2] / 100;
					// Integer ratio scaled by 100. For example, speedRatio[1] = {3, 2} gives 150.
					super.cityList[super.selectedCityIndex].productionRate[produceType - 14] = 100
							* super.config.speedRatio[1][0]
							/ super.config.speedRatio[1][1];

					// Format is "GC-PRODUCE <packKey>;<resourceKey>-<count>-0-0". The two trailing
					// fields are always 0 here.
					String upCmd = "GC-PRODUCE "
							+ packKey(super.mapX, super.mapY,
									super.cityList[super.selectedCityIndex].id)
							+ ";" + resourceKey(produceType) + "-" + trainCount
							+ "-" + 0 + "-" + 0;
					GameCanvas.instance.sendCommand(1013, upCmd);
					super.cityList[super.selectedCityIndex].producingAmount[produceType - 14] = trainCount;
					// Start time is kept in whole seconds, the same unit t4 and t5 use.
					super.cityList[super.selectedCityIndex].produceStartTime[produceType - 14] = System
							.currentTimeMillis() / 1000;

					produceState = 1;
					showDialog(false, true, false, null, "加速",
							"返回", false, false);
					if (super.countdownMode) {
						MenuDialog.setLabels("确定", "返回");
					}

				}

				// Clears this press, so state 1, which also starts acceleration on key 196640,
				// does not see it on the next update.
				GameCanvas.instance.clearKeys();
			} else if (GameCanvas.instance.isKeyPressed(262144)) {
				setMode((byte) 11);
				// Cost and production arrays use row produceType - 14, while the menu index is
				// produceType - 15. The two are one apart.
				MenuDialog.scrollTo((super.menuIndex = produceType - 15));
			} else {

				// A frame with none of the handled keys resets the step, so holding a key speeds
				// up only until it is released.
				repeatCount = 1;
			}

			break;
		case 1:
			super.tryAction(196640, "请按左键或确定键继续。");
			if (!accelerating) {

				if (GameCanvas.instance.isKeyPressed(262144)) {
					setMode((byte) 11);
					MenuDialog.scrollTo((super.menuIndex = produceType - 15));
				} else {

					// In countdown mode, confirm never enters acceleration. The labels were
					// already switched to 确定/返回 when the job started.
					if (!super.countdownMode) {
						if (GameCanvas.instance.isKeyPressed(196640)) {
							accelerating = true;
							TimedEffects.setCurrentName("t23");
							MenuDialog.setLabels("确定", "返回");

						}
					}

				}

			} else {

				if (TimedEffects.hasToolInfo()) {
					// Timed tool info only advances while the player is not confirmed.
					if (!super.player.confirmed)
						TimedEffects.update();
					if (GameCanvas.instance.isKeyPressed(196640)) {

						int timeTime = TimedEffects.getCurrentDuration();
						int cToolCount = TimedEffects.getCurrentCost();

						if (timeTime > 0) {

							// If the balance is short, nothing is sent or charged. Acceleration
							// mode is still left below.
							if (GameCanvas.instance.getWallet().getBalance() >= cToolCount) {
								GameCanvas.instance.getWallet()
										.addBalance(-cToolCount);

								String pUpCmd = "GC-PRODUCEACC "
										+ packKey(super.mapX, super.mapY,
												super.cityList[super.selectedCityIndex].id)
										+ "," + resourceKey(produceType)
										+ "," + timeTime;
								GameCanvas.instance.sendCommand(-1, pUpCmd);

								// total production time in seconds
								long t4 = super.cityList[super.selectedCityIndex].producingAmount[produceType - 14]
										* 3600 / (super.config.produceCosts[produceType - 14][0] * super.cityList[super.selectedCityIndex].productionSpeed);

								// seconds left until production finishes
								long t5 = t4
										+ super.cityList[super.selectedCityIndex].produceStartTime[produceType - 14]
										- System.currentTimeMillis() / 1000;

								// Move the start time back by the tool's minutes in seconds, but
								// never by more than the time left, so the job can't finish in the
								// past. With t4 = 3600 and t5 = 2600, a 30-minute tool shifts it
								// 1800 s and a 60-minute tool only 2600 s.
								super.cityList[super.selectedCityIndex].produceStartTime[produceType - 14] -= timeTime * 60 >= t5 ? t5
										: timeTime * 60;
							}

						} else {
							if (BaseScreen.current.player.confirmed) {
								String pUpCmd = "GC-PRODUCEACC "
										+ packKey(super.mapX, super.mapY,
												super.cityList[super.selectedCityIndex].id)
										+ "," + resourceKey(produceType)
										+ "," + 0;
								GameCanvas.instance.sendCommand(-1, pUpCmd);
								long t4 = super.cityList[super.selectedCityIndex].producingAmount[produceType - 14]
										* 3600 / (super.config.produceCosts[produceType - 14][0] * super.cityList[super.selectedCityIndex].productionSpeed);
								long t5 = t4
										+ super.cityList[super.selectedCityIndex].produceStartTime[produceType - 14]
										- System.currentTimeMillis() / 1000;
								// With no timed tool and a confirmed player, production completes
								// at once. The whole remaining time is removed and nothing is
								// charged to the wallet.
								super.cityList[super.selectedCityIndex].produceStartTime[produceType - 14] -= t5;
							}

						}
						// Both confirm outcomes leave acceleration mode and restore the 加速 label.
						accelerating = false;
						MenuDialog.setLabels("加速", "返回");

					} else if (GameCanvas.instance.isKeyPressed(262144)) {
						accelerating = false;
						MenuDialog.setLabels("加速", "返回");
					}
				}

			}

			break;
		case 2:

			// While taskState is 0, keys are dropped before the checks below, so this state takes
			// no input.
			if (TaskManager.taskState == 0) {
				GameCanvas.instance.clearKeys();
			}
			if (GameCanvas.instance.isKeyPressed(196640)) {

				produceState = 0;

				trainCount = 0;

				showDialog(false, true, false, null, "确定",
						"返回", true, false);

			} else if (GameCanvas.instance.isKeyPressed(262144)) {

				setMode((byte) 11);
				MenuDialog.scrollTo((super.menuIndex = produceType - 15));

			}

			break;
		}
	}

	/**
	 * Loads this page's images and always opens on page 0 of the seven pages (0 to 6).
	 */
	private void initCityInfo() {
		backgroundImage = super.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
		panelImage = super.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
		titleImage = super.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
		arrowImage = super.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
		showDialog(false, false, false, null, "确定",
				"返回", false, false);
		infoPage = 0;
	}

	private void drawCityInfo(Graphics g) {

		// The background is always drawn 240x320, whatever the screen size.
		super.imageCache.drawImage(g, 0, 0, backgroundImage, 0, 0, 240, 320);
		MenuDialog.drawMenu(g, 0);
		// Centers the 220-wide panel. On a 240-wide screen, (240 - 220) >> 1 = 10.
		super.imageCache.drawDigits(g, panelImage, (ScreenSize.width - 220) >> 1,
				50, 220, 215);

		super.imageCache.drawTiledHorizontal(g, titleImage, (ScreenSize.width - 150) >> 1,
				10, 150);
		// Sets a full-screen clip before the text, so the strings are not limited by any clip left
		// by the image calls above.
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0xffffff);

		switch (infoPage) {
		case 0:

			g.drawString("城市名称:", 30, 65, Graphics.TOP | Graphics.LEFT);
			g.drawString("城市等级:", 30, 90, Graphics.TOP | Graphics.LEFT);
			g.drawString("税收:", 30, 115, Graphics.TOP | Graphics.LEFT);
			g.drawString("忠诚度:", 30, 140, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].name, 130, 65, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].level + "", 130, 90, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(super.player.tax + "", 130, 115, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(super.player.loyaltyText(super.player.tax), 130, 140,
					Graphics.TOP | Graphics.LEFT);

			g.setColor(0xff0000);
			g.drawString("基本信息", (ScreenSize.width >> 1), 20, Graphics.HCENTER
					| Graphics.TOP);
			break;
		case 1:
			g.drawString("防御兵力:", 30, 80, Graphics.TOP | Graphics.LEFT);
			g.drawString("闲置兵力:", 30, 105, Graphics.TOP | Graphics.LEFT);
			g.drawString("步兵:", 30, 130, Graphics.TOP | Graphics.LEFT);
			g.drawString("骑兵:", 30, 155, Graphics.TOP | Graphics.LEFT);
			g.drawString("弓兵:", 30, 180, Graphics.TOP | Graphics.LEFT);
			g.drawString("游侠:", 30, 205, Graphics.TOP | Graphics.LEFT);

			g
					.drawString(super.cityList[super.selectedCityIndex].getDefenseTroops()
							+ "", 130, 80, Graphics.TOP | Graphics.LEFT);
			g
					.drawString(
							(super.cityList[super.selectedCityIndex].getTotalTroops() - super.cityList[super.selectedCityIndex]
									.getDefenseTroops())
									+ "", 130, 105,
							Graphics.TOP | Graphics.LEFT);

			g.drawString(super.cityList[super.selectedCityIndex].guardTroops[1] + "/"
					+ super.cityList[super.selectedCityIndex].marchingTroops[1] + "/"
					+ +(super.cityList[super.selectedCityIndex].populationList[1] + super.cityList[super.selectedCityIndex].marchingTroops[1] + super.cityList[super.selectedCityIndex].guardTroops[1]), 130, 130,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].guardTroops[2] + "/"
					+ super.cityList[super.selectedCityIndex].marchingTroops[2] + "/"
					+ +(super.cityList[super.selectedCityIndex].populationList[2] + super.cityList[super.selectedCityIndex].marchingTroops[2] + super.cityList[super.selectedCityIndex].guardTroops[2]), 130, 155,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].guardTroops[3] + "/"
					+ super.cityList[super.selectedCityIndex].marchingTroops[3] + "/"
					+ +(super.cityList[super.selectedCityIndex].populationList[3] + super.cityList[super.selectedCityIndex].marchingTroops[3] + super.cityList[super.selectedCityIndex].guardTroops[3]), 130, 180,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].guardTroops[4] + "/"
					+ super.cityList[super.selectedCityIndex].marchingTroops[4] + "/"
					+ +(super.cityList[super.selectedCityIndex].populationList[4] + super.cityList[super.selectedCityIndex].marchingTroops[4] + super.cityList[super.selectedCityIndex].guardTroops[4]), 130, 205,
					Graphics.TOP | Graphics.LEFT);

			g.setColor(0xff0000);
			g.drawString("兵力状况", ScreenSize.width >> 1, 20,
					Graphics.HCENTER | Graphics.TOP);
			break;
		case 2:
			g.drawString("象兵:", 30, 80, Graphics.TOP | Graphics.LEFT);
			g.drawString("战车:", 30, 105, Graphics.TOP | Graphics.LEFT);
			g.drawString("神射:", 30, 130, Graphics.TOP | Graphics.LEFT);

			// Troop indices 5 to 7 continue here in the same guard/marching/total form.
			g.drawString(super.cityList[super.selectedCityIndex].guardTroops[5] + "/"
					+ super.cityList[super.selectedCityIndex].marchingTroops[5] + "/"
					+ +(super.cityList[super.selectedCityIndex].populationList[5] + super.cityList[super.selectedCityIndex].marchingTroops[5] + super.cityList[super.selectedCityIndex].guardTroops[5]), 130, 80,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].guardTroops[6] + "/"
					+ super.cityList[super.selectedCityIndex].marchingTroops[6] + "/"
					+ +(super.cityList[super.selectedCityIndex].populationList[6] + super.cityList[super.selectedCityIndex].marchingTroops[6] + super.cityList[super.selectedCityIndex].guardTroops[6]), 130, 105,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].guardTroops[7] + "/"
					+ super.cityList[super.selectedCityIndex].marchingTroops[7] + "/"
					+ +(super.cityList[super.selectedCityIndex].populationList[7] + super.cityList[super.selectedCityIndex].marchingTroops[7] + super.cityList[super.selectedCityIndex].guardTroops[7]), 130, 130,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(0xff0000);
			g.drawString("特殊兵种", ScreenSize.width >> 1, 20,
					Graphics.HCENTER | Graphics.TOP);
			break;
		case 3:
			g.drawString("总人口:", 30, 80, Graphics.TOP | Graphics.LEFT);
			g.drawString("劳动力:", 30, 105, Graphics.TOP | Graphics.LEFT);
			g.drawString("开采铁矿:", 30, 130, Graphics.TOP | Graphics.LEFT);
			g.drawString("砍伐木材:", 30, 155, Graphics.TOP | Graphics.LEFT);
			g.drawString("开采石料:", 30, 180, Graphics.TOP | Graphics.LEFT);
			g.drawString("生产粮食:", 30, 205, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].getTotalPopulation()
					+ "", 130, 80, Graphics.TOP | Graphics.LEFT);
			// Shown as idle over idle plus the four worker groups.
			g.drawString(super.cityList[super.selectedCityIndex].populationList[0] + "/"
					+ (+(cityList[selectedCityIndex].populationList[0] + cityList[selectedCityIndex].workers[0] + cityList[selectedCityIndex].workers[1] + cityList[selectedCityIndex].workers[2] + cityList[selectedCityIndex].workers[3])),
					130, 105, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].workers[0]
					+ "", 130, 130, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].workers[1]
					+ "", 130, 155, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].workers[2]
					+ "", 130, 180, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].workers[3]
					+ "", 130, 205, Graphics.TOP | Graphics.LEFT);

			g.setColor(0xff0000);
			g.drawString("人员配置", (ScreenSize.width >> 1), 20, Graphics.HCENTER
					| Graphics.TOP);
			break;
		case 4:
			g.drawString("铁:", 30, 80, Graphics.TOP | Graphics.LEFT);
			g.drawString("木:", 30, 105, Graphics.TOP | Graphics.LEFT);
			g.drawString("石:", 30, 130, Graphics.TOP | Graphics.LEFT);
			g.drawString("粮:", 30, 155, Graphics.TOP | Graphics.LEFT);
			g.drawString("黄金:", 30, 180, Graphics.TOP | Graphics.LEFT);

			g.drawString(super.cityList[super.selectedCityIndex].resources[0]
					+ "", 130, 80, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].resources[1]
					+ "", 130, 105, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].resources[2]
					+ "", 130, 130, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].resources[3]
					+ "", 130, 155, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.player.money + "", 130, 180,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(0xff0000);
			g.drawString("基本资源", (ScreenSize.width >> 1), 20, Graphics.HCENTER
					| Graphics.TOP);
			break;

		case 5:
			g.drawString("刀:", 30, 65, Graphics.TOP | Graphics.LEFT);
			g.drawString("盾:", 30, 90, Graphics.TOP | Graphics.LEFT);
			g.drawString("枪:", 30, 115, Graphics.TOP | Graphics.LEFT);
			g.drawString("弓:", 30, 140, Graphics.TOP | Graphics.LEFT);
			g.drawString("弩:", 30, 165, Graphics.TOP | Graphics.LEFT);
			g.drawString("火箭:", 30, 190, Graphics.TOP | Graphics.LEFT);
			g.drawString("重弩:", 30, 215, Graphics.TOP | Graphics.LEFT);

			// Gear rows read in use / in transit / total, where total also counts stored gear.
			// Indices 0 to 6 are on this page and 7 to 10 on the next.
			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[0] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[0]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[0] + super.cityList[super.selectedCityIndex].gearInUse[0] + super.cityList[super.selectedCityIndex].gearInTransit[0]), 130,
					65, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[1] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[1]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[1] + super.cityList[super.selectedCityIndex].gearInUse[1] + super.cityList[super.selectedCityIndex].gearInTransit[1]), 130,
					90, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[2] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[2]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[2] + super.cityList[super.selectedCityIndex].gearInUse[2] + super.cityList[super.selectedCityIndex].gearInTransit[2]), 130,
					115, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[3] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[3]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[3] + super.cityList[super.selectedCityIndex].gearInUse[3] + super.cityList[super.selectedCityIndex].gearInTransit[3]), 130,
					140, Graphics.TOP | Graphics.LEFT);

			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[4] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[4]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[4] + super.cityList[super.selectedCityIndex].gearInUse[4] + super.cityList[super.selectedCityIndex].gearInTransit[4]), 130,
					165, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[5] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[5]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[5] + super.cityList[super.selectedCityIndex].gearInUse[5] + super.cityList[super.selectedCityIndex].gearInTransit[5]), 130,
					190, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[6] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[6]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[6] + super.cityList[super.selectedCityIndex].gearInUse[6] + super.cityList[super.selectedCityIndex].gearInTransit[6]), 130,
					215, Graphics.TOP | Graphics.LEFT);

			g.setColor(0xff0000);
			g.drawString("装备信息1", (ScreenSize.width >> 1), 20, Graphics.HCENTER
					| Graphics.TOP);
			break;
		case 6:
			g.drawString("战马:", 30, 65, Graphics.TOP | Graphics.LEFT);
			g.drawString("藤甲:", 30, 90, Graphics.TOP | Graphics.LEFT);
			g.drawString("锁甲:", 30, 115, Graphics.TOP | Graphics.LEFT);
			g.drawString("钢甲:", 30, 140, Graphics.TOP | Graphics.LEFT);

			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[7] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[7]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[7] + super.cityList[super.selectedCityIndex].gearInUse[7] + super.cityList[super.selectedCityIndex].gearInTransit[7]), 130,
					65, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[8] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[8]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[8] + super.cityList[super.selectedCityIndex].gearInUse[8] + super.cityList[super.selectedCityIndex].gearInTransit[8]), 130,
					90, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[9] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[9]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[9] + super.cityList[super.selectedCityIndex].gearInUse[9] + super.cityList[super.selectedCityIndex].gearInTransit[9]), 130,
					115, Graphics.TOP | Graphics.LEFT);
			g.drawString(super.cityList[super.selectedCityIndex].gearInUse[10] + "/"
					+ super.cityList[super.selectedCityIndex].gearInTransit[10]
					+ "/"
					+ +(super.cityList[super.selectedCityIndex].gearStored[10] + super.cityList[super.selectedCityIndex].gearInUse[10] + super.cityList[super.selectedCityIndex].gearInTransit[10]), 130,
					140, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xff0000);
			g.drawString("装备信息2", (ScreenSize.width >> 1), 20, Graphics.HCENTER
					| Graphics.TOP);
			break;

		}
        // The two arrows are 16x16 frames taken from the same image at y 0 and y 16. The right one
        // mirrors the left margin: width - 46 = 194 on a 240-wide screen.
        super.imageCache.drawImage(g, 30, 237, arrowImage, 0, 0, 16, 16); 
        super.imageCache.drawImage(g, ScreenSize.width - 46, 237, arrowImage, 0, 16, 16, 16); 
	}

	private void initRename() {
		backgroundImage = super.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
		ui2Image = super.imageCache.addOrLoadImage("/UI/ui2.png", -1, false);
		showDialog(false, false, false, null, "更改",
				"返回", true, false);
		// Replaces the shared dialog pager with a 200x50 one for the prompt. Both rename flags
		// start false.
		super.dialogState = new TextPager();
		super.dialogState.setSize(200, 50);
		super.dialogState.layout("请点修改然后输入城市名称（1-4个汉字）");
		renameRequested = false;
		renameConfirmed = false;

	}

	private void showNameForm(String type) {
		nameForm = new Form(type);

		nameField = new TextField("输入" + type
				+ "（1-4个汉字）", "", 4, TextField.ANY);
		Command okCommand = new Command(
				"确定", Command.OK, 1);
		Command cancelCommand = new Command(
				"取消", Command.CANCEL, 2);
		nameForm.addCommand(okCommand);
		nameForm.addCommand(cancelCommand);
		nameForm.append(nameField);
		// OK and Cancel from this form are delivered to this screen as a CommandListener.
		nameForm.setCommandListener(this);
		// Replaces the canvas as the current display until the form is dismissed.
		Display.getDisplay(Main.instance)
				.setCurrent(nameForm);

	}

}
