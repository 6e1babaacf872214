/*
 * Runs one login sequence on the lobby's form. A wrong password must bring up the server's message
 * and return the lobby to the title menu (screen 3). Logging in again with the right password must
 * reach the server list (screen 5), after the test server has received both the form's query and
 * the game login line.
 */
package com.garmelor;

import org.junit.After;
import org.junit.Test;

import javax.microedition.lcdui.ChoiceGroup;

import static org.junit.Assert.assertTrue;

public class LoginTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	private void openLoginForm() throws InterruptedException {
		game.press(GameRunner.FIRE);
		// Both sides are null until the form exists, so the null check stops this wait from
		// passing before the form is on show.
		game.waitFor("the login form", () -> GameRunner.current() != null && GameRunner.current() == game.hallField("loginForm"));
	}

	@Test
	public void aWrongPasswordShowsTheServersTextThenTheRightOneOpensTheServerList() throws Exception {
		game = GameRunner.start();
		game.toTitleMenu();
		openLoginForm();
		((ChoiceGroup) game.hallField("accountTypeGroup")).setSelectedIndex(0, true);
		Lobby.fill(game, "loginFields", "demo01", "wrong1");
		Lobby.command(game, "loginCommands", 0);
		Lobby.waitForAlert(game, "密码错误");
		game.waitForScreen(3);

		// The form can only be opened again once the message box has closed and cleared alertText.
		game.waitFor("the message to close", () -> game.hallField("alertText") == null);
		openLoginForm();
		Lobby.fill(game, "loginFields", "demo01", "abc123");
		Lobby.command(game, "loginCommands", 0);
		game.waitForScreen(5);
		assertTrue(game.received("username=demo01&password=abc123&"));
		assertTrue(game.received("2 10001 abc 1"));
	}
}
