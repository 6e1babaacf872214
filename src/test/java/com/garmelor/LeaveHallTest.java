/*
 * Covers two ways out of the hall, both through confirmation page 6: icon 5 asks with confirmMode
 * 0 before switching account, and Back on the icon page asks with confirmMode 1 before going to
 * the title menu. In each case Back cancels to page 0 in MAIN.
 */
package com.garmelor;

import org.junit.After;
import org.junit.Test;

import javax.microedition.lcdui.TextField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class LeaveHallTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void switchAccountAndBackToTitleEachAskFirst() throws Exception {
		game = LobbySteps.toHall();
		// Icon 5, switch account: Back cancels, OK opens the login form.
		LobbySteps.press(game, GameRunner.LEFT);
		assertEquals(5, LobbySteps.intField(game, "menuCursor"));
		LobbySteps.press(game, GameRunner.FIRE);
		assertEquals(6, LobbySteps.intField(game, "page"));
		assertEquals(0, LobbySteps.intField(game, "confirmMode"));
		LobbySteps.press(game, GameRunner.RIGHT_SOFT);
		assertEquals(0, LobbySteps.intField(game, "page"));
		assertEquals(LobbySteps.MAIN, LobbySteps.intField(game, "screenState"));
		LobbySteps.press(game, GameRunner.FIRE);
		assertEquals(6, LobbySteps.intField(game, "page"));
		LobbySteps.press(game, GameRunner.FIRE);
		game.waitForScreen(LobbySteps.LOGIN);
		// Accepting ends the session with a request starting with "c=0003 ", then shows the login
		// form as the current Displayable.
		game.waitFor("the ping that ends the session", () -> game.received("c=0003 "));
		game.waitFor("the login form", () -> GameRunner.current() == game.hallField("loginForm"));
		// The form offers the account again; log in again, then Back on the icon page: Back cancels, OK leaves for the title menu.
		assertEquals("10001", ((TextField[]) game.hallField("loginFields"))[0].getString());
		LobbySteps.fillLogin(game, "10001", "abc");
		game.waitForScreen(LobbySteps.SERVER_LIST);
		game.waitFor("the busy box to close", () -> !(Boolean) game.hallField("fadeActive"));
		// After logging in again, a server pick is needed to get back to the icons.
		LobbySteps.pickServer(game, 0);
		LobbySteps.press(game, GameRunner.RIGHT_SOFT);
		assertEquals(6, LobbySteps.intField(game, "page"));
		assertEquals(1, LobbySteps.intField(game, "confirmMode"));
		LobbySteps.press(game, GameRunner.RIGHT_SOFT);
		assertEquals(0, LobbySteps.intField(game, "page"));
		assertEquals(LobbySteps.MAIN, LobbySteps.intField(game, "screenState"));
		// The first RIGHT_SOFT asks again and LEFT_SOFT accepts, so the lobby reaches MENU with
		// the game canvas on show and the title menu's first entry selected.
		LobbySteps.press(game, GameRunner.RIGHT_SOFT);
		LobbySteps.press(game, GameRunner.LEFT_SOFT);
		game.waitForScreen(LobbySteps.MENU);
		assertSame(game.staticField("GameCanvas", "instance"), GameRunner.current());
		assertEquals(0, LobbySteps.intField(game, "menuSelection"));
	}
}
