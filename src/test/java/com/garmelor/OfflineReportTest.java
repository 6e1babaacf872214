package com.garmelor;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import javax.microedition.midlet.MIDlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OfflineReportTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void noServerGivesTheOfflineAlertWhoseSmsReportEndsInAnAlertThatQuits() throws Exception {
		game = GameRunner.start();
		game.server.stop();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Object canvas = game.staticField("GameCanvas", "instance");
		game.waitForScreen(10);
		game.press(GameRunner.FIRE);
		game.waitFor("the offline alert", () -> game.hallField("alertText") != null);
		assertTrue((String) game.hallField("alertText"), ((String) game.hallField("alertText")).contains("是否立即发送短信?"));
		assertEquals(3, game.hallField("alertType"));
		assertTrue(game.server.received.isEmpty());

		game.press(GameRunner.FIRE);
		game.waitFor("the report's result", () -> (Integer) game.hallField("alertType") == 2 && game.hallField("alertText") != null);
		assertEquals("短信发送失败", game.hallField("alertText"));
		game.press('0');
		Lobby.waitForQuit(game, midlet, canvas);
	}
}
