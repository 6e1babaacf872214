package com.garmelor;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServerListTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void closedServerShowsItsStatusAndAnOpenOneLoadsTheHall() throws Exception {
		game = GameRunner.start();
		game.toTitleMenu();
		LobbySteps.logIn(game, "10001", "abc");
		assertTrue(game.received("2 10001 abc 1"));
		assertTrue(game.received("3 1"));
		// 天下二区 is closed: confirming it shows the status text the server sent, and stays on the list.
		LobbySteps.press(game, GameRunner.DOWN);
		assertEquals(1, LobbySteps.intField(game, "serverIndex"));
		LobbySteps.press(game, GameRunner.FIRE);
		assertEquals("服务器维护中，请稍后再试", game.hallField("alertText"));
		LobbySteps.press(game, GameRunner.RIGHT_SOFT);
		assertNull(game.hallField("alertText"));
		assertEquals(LobbySteps.SERVER_LIST, LobbySteps.intField(game, "screenState"));
		// 天下一区 is open: the loading bar runs, then the hall shows its six icons.
		LobbySteps.press(game, GameRunner.UP);
		LobbySteps.press(game, GameRunner.FIRE);
		game.waitForScreen(LobbySteps.BOOT);
		game.waitFor("the loading bar to move", () -> LobbySteps.intField(game, "loadProgress") > 0);
		game.waitForScreen(LobbySteps.MAIN);
		assertTrue(game.received("c=0000+"));
		assertTrue(game.received("c=0001+10001+LOGIN10001+Test"));
		LobbySteps.waitForPanel(game);
		assertEquals(6, LobbySteps.intField(game, "menuItemCount"));
		assertEquals(0, LobbySteps.intField(game, "menuCursor"));
		assertEquals(0, LobbySteps.intField(game, "page"));
	}
}
