/*
 * Opens hall icon 1 and checks its notice list, which has three entries. DOWN picks the second
 * notice, and FIRE asks the server for it with POSTDETAIL 2. The notice's text is then scrolled
 * and closed with the right soft key, which leaves the hall on page 0 with the same selection.
 */
package com.garmelor;

import org.junit.After;
import org.junit.Test;

import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NoticeTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void hallIconOneListsNoticesOpensScrollsAndClosesOne() throws Exception {
		game = LobbySteps.toHall();
		LobbySteps.press(game, GameRunner.RIGHT);
		LobbySteps.waitForPanel(game);
		assertEquals(1, LobbySteps.intField(game, "menuCursor"));
		Vector<?> notices = (Vector<?>) game.hallField("noticeList");
		assertEquals(3, notices.size());
		assertEquals("新服开启活动", ((String[]) notices.elementAt(1))[2]);
		LobbySteps.press(game, GameRunner.DOWN);
		assertEquals(1, LobbySteps.intField(game, "noticeSelection"));
		LobbySteps.press(game, GameRunner.FIRE);
		assertTrue((Boolean) game.hallField("showingDetail"));
		assertTrue(game.received("POSTDETAIL 2"));
		Vector<?> lines = (Vector<?>) game.hallField("detailLines");
		// detailLines is the same Vector the hall fills once the reply arrives, so the test polls
		// it rather than reading it once.
		game.waitFor("the notice text", () -> "公告2".equals(lines.elementAt(0)));
		// More lines than the short panel shows (scaleX rows) are needed for DOWN to scroll at
		// all.
		assertTrue(lines.size() > (Integer) game.staticField("ScreenSize", "scaleX"));
		LobbySteps.press(game, GameRunner.DOWN);
		LobbySteps.press(game, GameRunner.DOWN);
		// Starting from scroll 0, two DOWN presses give 2 and the one UP below gives 1.
		assertEquals(2, LobbySteps.intField(game, "detailScroll"));
		LobbySteps.press(game, GameRunner.UP);
		assertEquals(1, LobbySteps.intField(game, "detailScroll"));
		// Back closes the notice and keeps the hall on the list, without asking to leave.
		LobbySteps.press(game, GameRunner.RIGHT_SOFT);
		assertFalse((Boolean) game.hallField("showingDetail"));
		assertEquals(0, LobbySteps.intField(game, "page"));
		assertEquals(1, LobbySteps.intField(game, "noticeSelection"));
	}
}
