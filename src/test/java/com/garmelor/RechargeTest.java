package com.garmelor;

import org.junit.After;
import org.junit.Test;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import static com.garmelor.GameRunner.current;
import static com.garmelor.RechargeSteps.pressUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Hall icon 2: the web billing catalog (this build always uses RechargeClient), a prepaid-card
 * item's form refused by the unpaid billing, and the recharge record group.
 */
public class RechargeTest {
	private GameRunner game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	private Object web(String name) {
		return GameRunner.field(game.hallField("webClient"), name);
	}

	private int num(Object o) {
		return ((Number) o).intValue();
	}

	@Test
	public void cardRechargeIsRefusedAndRecordsShowTheReply() throws Exception {
		game = LobbySteps.toHall();
		pressUntil(game, GameRunner.RIGHT, "icon 1", () -> num(game.hallField("menuCursor")) == 1);
		pressUntil(game, GameRunner.RIGHT, "icon 2", () -> num(game.hallField("menuCursor")) == 2);
		pressUntil(game, GameRunner.FIRE, "page 5", () -> num(game.hallField("page")) == 5);
		game.waitFor("the catalog", () -> (Boolean) web("loaded"));
		assertTrue(game.received("game_id=1&vender=samplestore"));
		String[][] groups = (String[][]) web("groupTitles");
		assertEquals("神州行", groups[0][0]);
		assertEquals("充值记录查询", groups[1][0]);

		pressUntil(game, GameRunner.FIRE, "the items", () -> num(web("mode")) == 1);
		String[][] items = ((String[][][]) web("optionTable"))[0];
		assertEquals("神州行充值卡50元", items[0][0]);
		assertEquals("神州行充值卡100元", items[1][0]);
		pressUntil(game, GameRunner.FIRE, "the card form", () -> current() instanceof Form);
		Form form = (Form) current();
		assertEquals("神州行", form.getTitle());
		game.waitFor("the captcha", () -> web("captchaId") != null);
		RechargeSteps.field(form, "卡号:").setString("123456");
		RechargeSteps.field(form, "密码:").setString("654321");
		RechargeSteps.field(form, "验证码:").setString("1234");
		RechargeSteps.command(game, form, "rechargeCommands", "充值");
		game.waitFor("the refusal", () -> current() instanceof Alert);
		assertEquals("充值失败，余额不足", ((Alert) current()).getString());
		assertTrue(game.received("type=50&data=123456,654321,&game_id=1&vender=downjoy&vcode_id="
				+ "00000000000000000000000000000001&vcode_value=1234&yo=10001&price=P50"));

		// The refusal asks for a new captcha; once it is in, back to the catalog and the records.
		game.waitFor("a new captcha", () -> web("captchaId") != null
				&& ((java.util.Vector<?>) web("requestQueue")).isEmpty());
		RechargeSteps.command(game, form, "rechargeCommands", "返回");
		assertEquals(0, num(web("mode")));
		pressUntil(game, GameRunner.DOWN, "the records group", () -> num(web("groupCursor")) == 1);
		pressUntil(game, GameRunner.FIRE, "the records", () -> num(web("mode")) == 1);
		assertTrue(game.received("yo=10001"));
		game.waitFor("the records", () -> ((String[][][]) web("optionTable"))[1] != null);
		assertArrayEquals(new String[] { "无记录" }, ((String[][][]) web("optionTable"))[1][0]);
	}
}
