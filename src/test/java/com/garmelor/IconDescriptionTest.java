package com.garmelor;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IconDescriptionTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	/** The text the hall's panel shows for the selected icon. */
	private String shownText() {
		String[][] pages = (String[][]) game.hallField("helpPages");
		return String.join("", pages[LobbySteps.intField(game, "menuCursor")]);
	}

	@Test
	public void movingAcrossTheHallShowsEachIconsDescription() throws Exception {
		game = LobbySteps.toHall();
		// Icon 0 shows the welcome text the server login sent.
		assertEquals("欢迎来到天下", shownText());
		LobbySteps.press(game, GameRunner.RIGHT);
		LobbySteps.press(game, GameRunner.RIGHT);
		assertEquals(2, LobbySteps.intField(game, "menuCursor"));
		String recharge = shownText();
		assertTrue(recharge, recharge.startsWith("在线充值24小时为您服务"));
		// The service phone is the one the handshake sent, not the built-in default.
		assertTrue(recharge, recharge.endsWith("充值客服咨询：13800000000"));
		LobbySteps.press(game, GameRunner.RIGHT);
		assertTrue(shownText().startsWith("游戏帮助"));
		LobbySteps.press(game, GameRunner.RIGHT);
		assertTrue(shownText().startsWith("个人中心"));
		LobbySteps.press(game, GameRunner.RIGHT);
		assertEquals("您可以在这里更换用户名进行登录", shownText());
		// RIGHT wraps from icon 5 to icon 0, LEFT from icon 0 to icon 5.
		LobbySteps.press(game, GameRunner.RIGHT);
		assertEquals(0, LobbySteps.intField(game, "menuCursor"));
		LobbySteps.press(game, GameRunner.LEFT);
		assertEquals(5, LobbySteps.intField(game, "menuCursor"));
		LobbySteps.press(game, GameRunner.LEFT);
		LobbySteps.press(game, GameRunner.LEFT);
		LobbySteps.press(game, GameRunner.LEFT);
		assertEquals(2, LobbySteps.intField(game, "menuCursor"));
		assertEquals(recharge, shownText());
	}
}
