package com.garmelor;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import javax.microedition.midlet.MIDlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TitleHelpAndExitTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void helpShowsItsTextAndBackReturnsThenExitShowsTheNoticeAndQuits() throws Exception {
		game = GameRunner.start();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Object canvas = game.staticField("GameCanvas", "instance");
		game.toTitleMenu();
		game.press(GameRunner.DOWN);
		game.press(GameRunner.DOWN);
		game.press(GameRunner.FIRE);
		game.waitForScreen(4);
		game.waitFor("the help text", () -> (Integer) game.hallField("subPage") == 2);
		assertEquals("游戏帮助说明", game.hallField("helpText"));
		game.press(GameRunner.RIGHT_SOFT);
		game.waitForScreen(3);

		game.press(GameRunner.UP);
		game.press(GameRunner.FIRE);
		long shown = System.currentTimeMillis();
		game.waitForScreen(20);
		assertArrayEquals(new String[] { "了解更多天下信息", "请登录当乐网：D.CN" }, (String[]) game.staticField("HallScreen", "helpLines"));
		Lobby.waitForQuit(game, midlet, canvas);
		assertTrue(System.currentTimeMillis() - shown >= 4500);
	}
}
