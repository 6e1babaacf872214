/*
 * Edits every profile row through its LCDUI form. Empty nicknames and passwords shorter than four
 * characters are refused with an Alert. The test then toggles the setting on row 4 and sends the
 * update with two left soft keys. A second login with the new password must request the profile
 * again and show the saved nickname, gender and birthday.
 */
package com.garmelor;

import org.junit.After;
import org.junit.Test;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	/** Calls a getter of the canvas (e.g. isSettingOn) or of its data store, as the profile page does. */
	private Object shown(String getter) throws Exception {
		Object canvas = game.staticField("GameCanvas", "instance");
		// isSettingOn belongs to the canvas, while every other getter belongs to the canvas's
		// dataStore.
		Object target = getter.equals("isSettingOn") ? canvas : GameRunner.field(canvas, "dataStore");
		return target.getClass().getMethod(getter).invoke(target);
	}

	private void openProfile() throws Exception {
		// The profile reply must have arrived first, or page 2 has no values to show.
		game.waitFor("the profile", () -> (Boolean) game.hallField("profileLoaded"));
		while (LobbySteps.intField(game, "menuCursor") != 4) {
			LobbySteps.press(game, GameRunner.RIGHT);
		}
		LobbySteps.press(game, GameRunner.FIRE);
		assertEquals(2, LobbySteps.intField(game, "page"));
	}

	/** FIRE on profile row {@code row}: the row's edit form comes to the front. */
	private Displayable edit(int row) throws Exception {
		select(row);
		LobbySteps.press(game, GameRunner.FIRE);
		Displayable form = (Displayable) game.hallField("editForm");
		game.waitFor("the edit form", () -> GameRunner.current() == form);
		return form;
	}

	private void select(int row) throws InterruptedException {
		// Only DOWN is pressed, and the test calls this for rows in rising order: 0, 1, 2, 3, then
		// 4.
		while (LobbySteps.intField(game, "profileSelection") != row) {
			LobbySteps.press(game, GameRunner.DOWN);
		}
	}

	private void confirm(Displayable form) throws InterruptedException {
		LobbySteps.command(game, (Command) game.hallField("editOkCommand"), form);
	}

	private TextField field(int n) {
		// The edit form's text fields are held as editField1, editField2 and so on, numbered from
		// 1.
		return (TextField) game.hallField("editField" + n);
	}

	@Test
	public void editedProfileIsSentAndComesBackOnTheNextLogin() throws Exception {
		game = LobbySteps.toHall();
		openProfile();
		assertEquals("玩家10001", shown("getNickname"));
		assertEquals("北京", shown("getRegion"));
		Displayable form = edit(0);
		// An empty nickname is refused.
		field(1).setString("");
		confirm(form);
		// A refused value leaves an Alert in front, and the edit form must be confirmed again with
		// a valid value.
		assertEquals("昵称不能为空", ((Alert) GameRunner.current()).getString());
		field(1).setString("小明");
		confirm(form);
		assertEquals("小明", shown("getNickname"));
		form = edit(1);
		((ChoiceGroup) game.hallField("genderGroup")).setSelectedIndex(1, true);
		confirm(form);
		// Gender is stored as a byte, so the expected value must also be a byte for equals to
		// match.
		assertEquals((byte) 1, shown("getGender"));
		form = edit(2);
		field(1).setString("1995");
		field(2).setString("6");
		field(3).setString("7");
		confirm(form);
		// Year, month and day are joined with hyphens and without zero padding.
		assertEquals("1995-6-7", shown("getBirthday"));
		form = edit(3);
		field(1).setString("ab");
		field(2).setString("ab");
		confirm(form);
		assertEquals("密码太简单,至少四位以上", ((Alert) GameRunner.current()).getString());
		field(1).setString("abcd");
		field(2).setString("abcd");
		confirm(form);
		assertEquals("abcd", shown("getPassword"));
		// The value is read first so the check works whichever state the setting starts in.
		boolean music = (Boolean) shown("isSettingOn");
		select(4);
		LobbySteps.press(game, GameRunner.FIRE);
		assertEquals(!music, shown("isSettingOn"));
		// LSK asks to confirm the update, LSK again sends it; the reply returns to the hall's icons.
		LobbySteps.press(game, GameRunner.LEFT_SOFT);
		// The first left soft key only moves the hall into confirm mode 1; nothing is sent yet.
		assertEquals(1, LobbySteps.intField(game, "profileEditMode"));
		LobbySteps.press(game, GameRunner.LEFT_SOFT);
		// The update carries the password, nickname, gender and birthday edited above, joined by
		// slashes.
		game.waitFor("the update", () -> game.received("c=0005+p=abcd/n=小明/g=1/b=1995-6-7"));
		game.waitFor("the hall's icons", () -> LobbySteps.intField(game, "page") == 0);
		// Back to the title menu and log in again with the new password: the profile reply shows the saved values.
		LobbySteps.press(game, GameRunner.RIGHT_SOFT);
		LobbySteps.press(game, GameRunner.LEFT_SOFT);
		game.waitForScreen(LobbySteps.MENU);
		LobbySteps.logIn(game, "10001", "abcd");
		LobbySteps.pickServer(game, 0);
		openProfile();
		// The profile request is sent once per login, so two logins give exactly two.
		assertEquals(2, game.server.received.stream().filter(b -> b.equals("c=0006+10001")).count());
		assertEquals("小明", shown("getNickname"));
		assertEquals((byte) 1, shown("getGender"));
		assertEquals("1995-6-7", shown("getBirthday"));
	}
}
