/*
 * Runs from the hall into the game screen, which the canvas keeps in slot 1 of its screens array.
 */
package com.garmelor;

import org.junit.After;
import org.junit.Test;

import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The hall's "Enter game" builds the game screen, whose world picker lists the stand-in's worlds;
 * Back returns to the hall, and picking a world sends SELMAP.
 */
public class EnterGameTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	private Object screen() {
		// Slot 1 is null while the hall is shown, which is what the Back step waits for.
		return ((Object[]) GameRunner.field(game.staticField("GameCanvas", "instance"), "screens"))[1];
	}

	private int field(String name) {
		return ((Number) GameRunner.field(screen(), name)).intValue();
	}

	private void enterWorldPicker() throws InterruptedException {
		LobbySteps.press(game, GameRunner.FIRE);
		// Mode 1 is the world picker; the list fields are read only once queueMode is 1 as well.
		game.waitFor("the world picker", () -> screen() != null && field("mode") == 1);
		game.waitFor("the world list", () -> field("queueMode") == 1);
	}

	@Test
	public void enterGameListsTheWorldsBackReturnsAndAPickSendsSelmap() throws Exception {
		game = LobbySteps.toHall();
		enterWorldPicker();
		assertTrue(game.received("LISTMAP 玩家10001"));
		Vector worlds = (Vector) GameRunner.field(screen(), "pendingList");
		// The LISTMAP reply gives three worlds; the first carries its name and a load of 35.
		assertEquals(3, worlds.size());
		assertEquals("青龙", GameRunner.field(worlds.elementAt(0), "name"));
		assertEquals(35, ((Number) GameRunner.field(worlds.elementAt(0), "loadPercent")).intValue());
		// Only the world holding the player's city is on the player's own list.
		Vector mine = (Vector) GameRunner.field(screen(), "myServers");
		assertEquals(1, mine.size());
		assertEquals(1, ((Number) GameRunner.field(mine.elementAt(0), "id")).intValue());

		LobbySteps.press(game, GameRunner.RIGHT_SOFT);
		// waitForPanel lets the hall's panel settle before FIRE is pressed again.
		game.waitFor("the hall", () -> screen() == null);
		LobbySteps.waitForPanel(game);

		enterWorldPicker();
		LobbySteps.press(game, GameRunner.DOWN);
		// DOWN moves the picker's row offset from 0 to 1 and UP moves it back, so FIRE picks the
		// first world, whose id 1 goes out in SELMAP and into ServerInfo.selected.
		assertEquals(1, field("offsetY"));
		LobbySteps.press(game, GameRunner.UP);
		LobbySteps.press(game, GameRunner.FIRE);
		game.waitFor("the world choice", () -> game.received("SELMAP 1"));
		assertEquals(1, ((Number) GameRunner.field(game.staticField("ServerInfo", "selected"), "id")).intValue());
		// No second message is left pending after the pick.
		assertNull(GameRunner.field(screen(), "message2"));
	}
}
