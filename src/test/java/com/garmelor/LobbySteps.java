package com.garmelor;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/** Lobby steps a player takes, shared by the lobby tests: log in, pick a server, reach the hall. */
final class LobbySteps {
	static final int MENU = 3, SERVER_LIST = 5, MAIN = 7, LOGIN = 8, BOOT = 2;

	private LobbySteps() {
	}

	/** From the start to the interactive six-icon hall, with the game account 10001/abc. */
	static GameRunner toHall() throws Exception {
		GameRunner game = GameRunner.start();
		game.toTitleMenu();
		logIn(game, "10001", "abc");
		pickServer(game, 0);
		return game;
	}

	/** Title menu item 0, then the login form as a game account (account type 天下账户); ends on the server list. */
	static void logIn(GameRunner game, String id, String password) throws InterruptedException {
		press(game, GameRunner.FIRE);
		game.waitForScreen(LOGIN);
		fillLogin(game, id, password);
		game.waitForScreen(SERVER_LIST);
		game.waitFor("the busy box to close", () -> !(Boolean) game.hallField("fadeActive"));
	}

	/** Fills the login form that is in front and confirms it. */
	static void fillLogin(GameRunner game, String id, String password) throws InterruptedException {
		Displayable form = (Displayable) game.hallField("loginForm");
		game.waitFor("the login form", () -> GameRunner.current() == form);
		TextField[] fields = (TextField[]) game.hallField("loginFields");
		fields[0].setString(id);
		fields[1].setString(password);
		((ChoiceGroup) game.hallField("accountTypeGroup")).setSelectedIndex(1, true);
		command(game, ((Command[]) game.hallField("loginCommands"))[0], form);
	}

	/** On the server list: moves to row {@code row}, confirms, waits for the loading bar and the hall's intro. */
	static void pickServer(GameRunner game, int row) throws InterruptedException {
		while (((Number) game.hallField("serverIndex")).intValue() < row) {
			press(game, GameRunner.DOWN);
		}
		press(game, GameRunner.FIRE);
		game.waitForScreen(MAIN);
		waitForPanel(game);
	}

	/** Waits until the hall is interactive and its panel has unfolded, so the page content shows. */
	static void waitForPanel(GameRunner game) throws InterruptedException {
		game.waitFor("the hall panel", () -> ((Number) game.hallField("animStage")).intValue() == 3
				&& ((Number) game.hallField("subPage")).intValue() == 2);
	}

	/**
	 * Presses and releases a key like GameRunner.press, but holds it until the game loop has run a
	 * full frame with it and waits for two more frames after the release, so a slow machine loses
	 * no key and the screen has acted on it when this returns.
	 */
	static void press(GameRunner game, int keyCode) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		int pressed = frame(game);
		display.keyPressed(keyCode);
		Object canvas = game.staticField("GameCanvas", "instance");
		game.waitFor("the key to arrive", () -> ((Number) GameRunner.field(canvas, "heldKeys")).intValue() != 0
				|| frame(game) >= pressed + 3);
		waitFrames(game, 2);
		display.keyReleased(keyCode);
		waitFrames(game, 2);
	}

	private static void waitFrames(GameRunner game, int frames) throws InterruptedException {
		int start = frame(game);
		game.waitFor(frames + " frames", () -> frame(game) >= start + frames);
	}

	private static int frame(GameRunner game) {
		return ((Number) game.staticField("GameCanvas", "frameCount")).intValue();
	}

	/** Fires a form's command, as the player's soft key does, and waits for the display to change. */
	static void command(GameRunner game, Command command, Displayable displayable) throws InterruptedException {
		Displayable before = GameRunner.current();
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, displayable);
		game.waitFor("the display to change", () -> GameRunner.current() != before);
	}

	static int intField(GameRunner game, String name) {
		return ((Number) game.hallField(name)).intValue();
	}
}
