/*
 * MIDlet entry point. The static initializer fills the ScreenSize layout constants for one
 * hard-coded model key before any instance exists. startApp creates the shared GameCanvas if it is
 * absent and shows it. destroyApp sends exit reports, may open a pending platform request, and
 * then shuts the canvas down.
 */
package com.garmelor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet {
	public static Main instance;

	static String channel = "downjoy";
	static String channelId = "0";

	/**
	 * Uses equals on the literal, so a null channel gives false.
	 */
	public static boolean isDownjoyChannel() {
		return "downjoy".equals(channel);
	}

	static String label;
	/** The JAD "Proxy" property. */
	static String proxy;

	public Main() {
		instance = this;
	}

	protected final void startApp() {
		// The canvas is created only when absent, which keeps one instance across repeated
		// startApp calls.
		if (GameCanvas.instance == null) GameCanvas.instance = new GameCanvas();

		Display.getDisplay(this).setCurrent(GameCanvas.instance);
	}

	protected final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		// Exit reports are sent only when the first screen is no longer active.
		if (!GameCanvas.instance.isFirstScreenActive()) {
			Marquee.flushReports();
			GameCanvas.instance.onMessage(-1, "GC-EXIT ");
		}
		// A failing platformRequest is ignored so that shutdown still runs.
		if (!HallScreen.updateStarted && HallScreen.lastMessage != null) {
			try {
				platformRequest(HallScreen.lastMessage);
			} catch (Exception e) {
			}
		}
		GameCanvas.instance.shutdown();
		instance.notifyDestroyed();
	}

	static {
		// The model key is fixed here, so the branch below always runs.
		String model = ScreenSize.key = "w958c";
		if (model.equals("w958c")) {
			// Integer division gives how many small-font lines fit in 190 and 233 pixels. A
			// 16-pixel font gives 11 and 14, and scaleY also becomes visibleCount and pageLines.
			ScreenSize.scaleX = 190 / HallScreen.smallFont.getHeight();
			ScreenSize.scaleY = 233 / HallScreen.smallFont.getHeight();
			ScreenSize.visibleCount = ScreenSize.pageLines = ScreenSize.scaleY;
			ScreenSize.touchEnabled = true;
			ScreenSize.large = true;
			ScreenSize.width = 240;
			ScreenSize.height = 320;
			ScreenSize.titleY = 34;
			ScreenSize.menuX = 19;
			ScreenSize.menuY = 245;
			ScreenSize.titleHeight = 128;
			ScreenSize.titleOffset = 36;
			ScreenSize.titleShift = -5;
			ScreenSize.chatY = 121;
			ScreenSize.chatOffset = 36;
			ScreenSize.iconY = 94;
			ScreenSize.iconSize = 88;
			ScreenSize.dialogX = 110;
			ScreenSize.dialogY = 203;
			ScreenSize.dialogWidth = 24;
			ScreenSize.bottomY = 295;
			ScreenSize.bottomShift = 5;
			ScreenSize.listY = 205;
			ScreenSize.listHeight = 285;
			ScreenSize.buttonY = 92;
			ScreenSize.footerY = 301;
			// 240 minus 60 gives 180.
			ScreenSize.sideWidth = ScreenSize.width - 60;
			ScreenSize.tabY = 30;
			ScreenSize.tabWidth = 74;
			ScreenSize.tabHeight = 180;
			ScreenSize.tabSpacing = 76;
			ScreenSize.scrollX = 61;
			ScreenSize.scrollWidth = 83;
			ScreenSize.scrollHeight = 158;
			ScreenSize.scrollY = 83;
			ScreenSize.scrollSpacing = 88;
			ScreenSize.scrollBottom = 94;
			ScreenSize.helpHeight = 118;
			ScreenSize.mapY = 140;
			ScreenSize.helpY = 206;
			ScreenSize.helpWidth = 248;
			ScreenSize.labelWidth = 40;
			ScreenSize.labelOffset = 25;
			ScreenSize.labelSpacing = 30;
			ScreenSize.screenClass = ScreenSize.load("com.garmelor.BattleScreen");
		}
	}
}
