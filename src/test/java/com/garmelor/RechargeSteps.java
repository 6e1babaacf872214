package com.garmelor;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import java.util.function.BooleanSupplier;

/** Steps the recharge test takes on the hall's recharge page: keys held until they act, form fields and commands. */
final class RechargeSteps {
	private RechargeSteps() {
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
