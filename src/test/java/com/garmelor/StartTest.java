package com.garmelor;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void startReachesTitleMenuWhichAnswersUpAndDown() throws Exception {
		game = GameRunner.start();
		game.toTitleMenu();
		assertTrue(game.server.received.get(0).endsWith("1 31323 0#Custom#2"));
		assertEquals(0, game.hallField("menuSelection"));
		game.press(GameRunner.DOWN);
		assertEquals(1, game.hallField("menuSelection"));
		game.press(GameRunner.UP);
		game.press(GameRunner.UP);
		assertEquals(3, game.hallField("menuSelection"));
		// A tap released before the next frame still counts.
		org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(GameRunner.DOWN);
		display.keyReleased(GameRunner.DOWN);
		game.waitFor("the tap", () -> ((Number) game.hallField("menuSelection")).intValue() == 0);
	}
}
