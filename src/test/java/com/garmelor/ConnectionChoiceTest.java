/*
 * Checks the lobby's connection choice: on screen state 10 UP and DOWN flip between two entries,
 * and FIRE starts the handshake in the chosen entry's mode, after which the lobby reaches state 3.
 */
package com.garmelor;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConnectionChoiceTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	private String selected() {
		// Indexes the hall's name array with its selection index, both read again by reflection on
		// every call.
		return ((String[]) game.hallField("serverNames"))[(Integer) game.hallField("serverSelection")];
	}

	@Test
	public void upAndDownToggleTheConnectionAndConfirmStartsTheHandshakeInTheChosenMode() throws Exception {
		game = GameRunner.start();
		game.waitForScreen(10);
		assertEquals("CMNET连接方式", selected());
		game.press(GameRunner.DOWN);
		assertEquals("CMWAP移动梦网", selected());
		// There are only two entries, so a second DOWN wraps back to the first.
		game.press(GameRunner.DOWN);
		assertEquals("CMNET连接方式", selected());
		game.press(GameRunner.UP);
		assertEquals("CMWAP移动梦网", selected());
		game.press(GameRunner.FIRE);
		// The handshake shows as a received message that starts with "1 ".
		game.waitFor("the handshake", () -> game.received("1 "));
		game.waitForScreen(3);
		// CMWAP is the gateway mode 1 (the proxy setting takes the gateway's address to the stand-in).
		Object network = GameRunner.field(game.staticField("GameCanvas", "instance"), "timer");
		assertEquals(1, ((Number) GameRunner.field(network, "mode")).intValue());
	}
}
