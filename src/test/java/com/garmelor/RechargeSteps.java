package com.garmelor;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import java.util.function.BooleanSupplier;

/** Steps the recharge tests share: log in as a player does and reach the hall, drive forms. */
final class RechargeSteps {
	private RechargeSteps() {
	}

	/** From the start: title menu, login form with game account 10001/abc, server 天下一区, the hall. */
	static void toHall(GameRunner game) throws Exception {
		game.toTitleMenu();
		game.press(GameRunner.FIRE);
		game.waitFor("the login form", () -> current() instanceof Form && "用户登录".equals(current().getTitle()));
		Form login = (Form) current();
		field(login, "ID  号:").setString("10001");
		field(login, "密  码:").setString("abc");
		for (int i = 0; i < login.size(); i++) {
			if (login.get(i) instanceof ChoiceGroup && "账户类型".equals(login.get(i).getLabel())) {
				((ChoiceGroup) login.get(i)).setSelectedIndex(1, true); // 天下账户: a game account
			}
		}
		command(game, login, "loginCommands", "确定");
		game.waitForScreen(5);
		game.press(GameRunner.FIRE); // the first server, 天下一区
		game.waitForScreen(7);
		game.waitFor("the hall icons", () -> ((Number) game.hallField("animStage")).intValue() == 3);
	}

	static Displayable current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/**
	 * Holds a key until the game shows its effect, then lets go: the hall acts on held keys every
	 * frame, so a fixed hold could act more than once.
	 */
	static void pressUntil(GameRunner game, int keyCode, String what, BooleanSupplier effect) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		try {
			for (long end = System.currentTimeMillis() + 5000; !effect.getAsBoolean(); Thread.sleep(2)) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("no effect of key " + keyCode + ": " + what);
				}
			}
		} finally {
			display.keyReleased(keyCode);
		}
		Thread.sleep(250);
	}

	static TextField field(Form form, String label) {
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (item instanceof TextField && label.equals(item.getLabel())) {
				return (TextField) item;
			}
		}
		throw new AssertionError("no field " + label + " on " + form.getTitle());
	}

	/** Fires the command labelled label of the form, taken from the HallScreen field that holds it. */
	static void command(GameRunner game, Displayable form, String hallField, String label) {
		for (Command c : (Command[]) game.hallField(hallField)) {
			if (label.equals(c.getLabel())) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, form);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
