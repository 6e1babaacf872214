/*
 * Stops the server before the splash is confirmed, so the connection fails and the offline alert
 * (type 3) offers an SMS report. Confirming it sends the SMS through the handset's SMS class,
 * which prints to stdout. The final alert (type 2) quits on a digit key.
 */
package com.garmelor;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import javax.microedition.midlet.MIDlet;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OfflineReportTest {
	private GameRunner game;

	/**
	 * The real stdout is kept here so that stop can restore it even when an assertion fails.
	 */
	private final PrintStream out = System.out;

	@After
	public void stop() {
		System.setOut(out);
		if (game != null) game.stop();
	}

	@Test
	public void noServerGivesTheOfflineAlertWhoseSmsReportIsSentAndEndsInAnAlertThatQuits() throws Exception {
		game = GameRunner.start();
		game.server.stop();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		Object canvas = game.staticField("GameCanvas", "instance");
		game.waitForScreen(10);
		game.press(GameRunner.FIRE);
		game.waitFor("the offline alert", () -> game.hallField("alertText") != null);
		assertTrue((String) game.hallField("alertText"), ((String) game.hallField("alertText")).contains("是否立即发送短信?"));
		assertEquals(3, game.hallField("alertType"));
		// No request reached the server, because it was stopped before the handshake.
		assertTrue(game.server.received.isEmpty());

		// The handset's SMS (the stand-in in stubs/) prints what it sends.
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// Redirected before FIRE, because the SMS class prints at the moment it sends.
		System.setOut(new PrintStream(sent, true, "UTF-8"));
		game.press(GameRunner.FIRE);
		game.waitFor("the report's result", () -> (Integer) game.hallField("alertType") == 2 && game.hallField("alertText") != null);
		assertEquals("短信发送成功\n请等待客服与您联系\n按确认键退出程序", game.hallField("alertText"));
		// No handshake answered, so the report goes to the service phone the program starts with.
		String printed = sent.toString("UTF-8");
		// With no handshake answered, the number is the service phone the program starts with, not
		// one sent by a server.
		assertTrue(printed, printed.contains("SMS to sms://15800000000: N73 天下"));
		game.press('0');
		Lobby.waitForQuit(game, midlet, canvas);
	}
}
