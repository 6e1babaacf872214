package com.garmelor;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import javax.microedition.midlet.MIDlet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpdateAlertTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void okOnTheMandatoryUpdateOpensTheDownloadAndQuits() throws Exception {
		game = GameRunner.start();
		List<String> messages = Lobby.messages();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Object canvas = game.staticField("GameCanvas", "instance");
		game.server.minimumVersion = "9.0.0";
		game.waitForScreen(10);
		game.press(GameRunner.FIRE);
		game.waitFor("the update alert", () -> game.hallField("alertText") != null);
		String text = (String) game.hallField("alertText");
		assertTrue(text, text.startsWith("发现新版本\n您必须下载更新后才可正常游戏\n当前版本:B1.0.0\n更新版本:B9.0.0\n"));
		assertEquals(1, game.hallField("alertType"));
		game.press(GameRunner.FIRE);
		Lobby.waitForQuit(game, midlet, canvas);
		String url = "http://127.0.0.1:" + game.server.port() + "/game.jad";
		game.waitFor("the download address to open", () -> messages.stream().anyMatch(m -> m.endsWith(": " + url)));
	}
}
