/*
 * Drops the server between opening the login form and confirming it. The login must then end in
 * the network-error alert (type 2), and a key that is not FIRE must close the MIDlet and stop the
 * canvas's game loop.
 */
package com.garmelor;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.midlet.MIDlet;

import static org.junit.Assert.assertEquals;

public class NetworkLostTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void aLoginThatNoServerAnswersEndsInTheNetworkErrorWhichQuitsOnAnyKey() throws Exception {
		game = GameRunner.start();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// Taken before the game ends, because afterwards the MIDlet's class loader can no longer
		// be reached through MIDletBridge.
		Object canvas = game.staticField("GameCanvas", "instance");
		game.toTitleMenu();
		game.press(GameRunner.FIRE);
		game.waitFor("the login form", () -> GameRunner.current() != null && GameRunner.current() == game.hallField("loginForm"));
		game.waitFor("the login notice", () -> game.received("6 "));
		// The server is stopped only after the notice request ("6 ") has been answered, so the
		// request that fails is the login itself.
		game.server.stop();
		((ChoiceGroup) game.hallField("accountTypeGroup")).setSelectedIndex(1, true);
		Lobby.fill(game, "loginFields", "10001", "abc");
		Lobby.command(game, "loginCommands", 0);
		Lobby.waitForAlert(game, "网络异常\n按确认键退出");
		assertEquals(2, game.hallField("alertType"));
		// A plain digit key is enough to quit from a type 2 alert.
		game.press('0');
		Lobby.waitForQuit(game, midlet, canvas);
	}
}
