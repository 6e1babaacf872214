package com.garmelor;

/**
 * The game's text tables: texts[group][index] (group 8 holds the loading-screen tips, laid out
 * with the pager's /n /p /r codes), and the help book, one section of lines per page code.
 */
public final class GameTexts {
	public static String[][] texts = new String[33][];

	static {
		texts[8] = new String[] {
				"/r小提示/n按*键可以随时查看游戏帮助。",
				"/r小提示/n城池等级越高，可以训练的兵种越多。",
				"/r小提示/n加入联盟，与盟友一同征战天下。" };
	}

	public static final String[] pageCodes = { "A01", "B01", "C01", "C02", "C03", "C04", "C05", "D03",
			"D04", "Z02" };

	public static final String[][] guideTexts = {
			{ "世界地图", "方向键移动地图，5键进入选中的城池。" },
			{ "城池", "在城池菜单中可以管理生产、招募和训练。" },
			{ "生产", "农民生产粮食，工人生产木材和铁矿。" },
			{ "招募", "消耗资源招募士兵，兵营等级决定可招募的数量。" },
			{ "训练", "训练可以提升士兵的等级。" },
			{ "升级", "城池升级需要资源和时间。" },
			{ "城防", "布置城防可以抵御敌人的进攻。" },
			{ "行军", "选择目标城池后派出部队出征。" },
			{ "联盟", "加入联盟可以得到盟友的支援。" },
			{ "战斗", "方向键选择兵种，5键发动攻击。" } };

	public static String getText(int group, int index) {
		return texts[group][index];
	}
}
