/*
 * Walks the hall's help icon: three RIGHT presses move the cursor from icon 0 to 3, FIRE opens
 * page 4 with three topic titles, and two Backs close first the topic, then the list.
 */
package com.garmelor;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpTopicsTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void hallIconThreeListsHelpTopicsOpensOneAndGoesBack() throws Exception {
		game = LobbySteps.toHall();
		for (int i = 0; i < 3; i++) {
			LobbySteps.press(game, GameRunner.RIGHT);
		}
		assertEquals(3, LobbySteps.intField(game, "menuCursor"));
		LobbySteps.press(game, GameRunner.FIRE);
		assertEquals(4, LobbySteps.intField(game, "page"));
		LobbySteps.waitForPanel(game);
		assertEquals(Arrays.asList("游戏简介", "操作说明", "充值说明"), game.hallField("helpTitles"));
		LobbySteps.press(game, GameRunner.DOWN);
		// The topic list uses the notice list's selection field, so DOWN moves noticeSelection to
		// the second title.
		assertEquals(1, LobbySteps.intField(game, "noticeSelection"));
		LobbySteps.press(game, GameRunner.FIRE);
		assertTrue((Boolean) game.hallField("showingDetail"));
		Vector<?> lines = (Vector<?>) game.hallField("detailLines");
		// The opened topic's text sits line by line in detailLines; the check is on the first line
		// of the second topic.
		assertEquals("方向键或2、4、6、8键移动选择。", lines.elementAt(0));
		// Back closes the topic and shows the list again; Back once more returns to the hall's icons.
		LobbySteps.press(game, GameRunner.RIGHT_SOFT);
		assertFalse((Boolean) game.hallField("showingDetail"));
		assertEquals(4, LobbySteps.intField(game, "page"));
		LobbySteps.press(game, GameRunner.RIGHT_SOFT);
		assertEquals(0, LobbySteps.intField(game, "page"));
		// Leaving the list keeps the cursor on icon 3 and puts the lobby back in its MAIN state.
		assertEquals(3, LobbySteps.intField(game, "menuCursor"));
		assertEquals(LobbySteps.MAIN, LobbySteps.intField(game, "screenState"));
	}
}
