package com.garmelor;

import org.junit.After;
import org.junit.Test;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void aTooShortPasswordKeepsTheFormThenAValidFormRegistersAndLogsIn() throws Exception {
		game = GameRunner.start();
		game.toTitleMenu();
		game.press(GameRunner.DOWN);
		game.press(GameRunner.FIRE);
		game.waitFor("the register form", () -> GameRunner.current() != null && GameRunner.current() == game.hallField("registerForm"));
		Displayable form = GameRunner.current();

		Lobby.fill(game, "registerFields", "newbie01", "abc", "13912345678");
		Lobby.command(game, "registerCommands", 0);
		game.waitFor("the form's alert", () -> GameRunner.current() instanceof Alert);
		assertEquals("密码太简单,至少四位以上", ((Alert) GameRunner.current()).getString());
		game.waitFor("the form again", () -> GameRunner.current() == form);
		assertFalse(game.received("username="));

		Lobby.fill(game, "registerFields", "newbie01", "pw1234", "13912345678");
		Lobby.command(game, "registerCommands", 0);
		game.waitForScreen(9);
		assertTrue(game.received("username=newbie01&password=pw1234&mobile=13912345678&game_id=1"));
		Object store = GameRunner.field(game.staticField("GameCanvas", "instance"), "dataStore");
		assertEquals("newbie01", Lobby.call(store, "getWebAccount"));
		assertEquals("pw1234", Lobby.call(store, "getWebPassword"));

		game.press(GameRunner.FIRE);
		game.waitForScreen(5);
		assertTrue(game.received("2 10002 pw1234 1"));
	}
}
