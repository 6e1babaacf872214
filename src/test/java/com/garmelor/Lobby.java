package com.garmelor;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the lobby tests share: its LCDUI forms, its alerts, and how the program ends. */
final class Lobby {
	private Lobby() {
	}

	/**
	 * Types texts into the lobby's TextField array held in the named HallScreen field. MicroEmulator
	 * checks a NUMERIC field with Integer.parseInt, so it refuses an 11-digit mobile number that MIDP
	 * allows (any run of digits); such digits are put into the field's text directly.
	 */
	static void fill(GameRunner game, String fields, String... texts) {
		TextField[] f = (TextField[]) game.hallField(fields);
		for (int i = 0; i < texts.length; i++) {
			try {
				f[i].setString(texts[i]);
			} catch (IllegalArgumentException e) {
				if (f[i].getConstraints() != TextField.NUMERIC || !texts[i].matches("[0-9]+")) throw e;
				try {
					Field text = TextField.class.getDeclaredField("field");
					text.setAccessible(true);
					text.set(f[i], texts[i]);
				} catch (ReflectiveOperationException r) {
					throw new AssertionError(r);
				}
			}
		}
	}

	/** Presses command i of the lobby's Command array in the named HallScreen field on the form on show. */
	static void command(GameRunner game, String commands, int i) {
		Command c = ((Command[]) game.hallField(commands))[i];
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, GameRunner.current());
	}

	/** Waits until the lobby's own message box shows the text. */
	static void waitForAlert(GameRunner game, String text) throws InterruptedException {
		game.waitFor("the message " + text, () -> text.equals(game.hallField("alertText")));
	}

	/** Waits until the game's MIDlet has been destroyed and its game loop stopped. */
	static void waitForQuit(GameRunner game, MIDlet midlet, Object canvas) throws InterruptedException {
		game.waitFor("the program to quit", () -> MIDletBridge.getCurrentMIDlet() != midlet
				&& !(Boolean) GameRunner.field(canvas, "running"));
	}

	/** Calls a public no-argument method of a game object, e.g. a getter of the player's data store. */
	static Object call(Object target, String method) throws Exception {
		return target.getClass().getMethod(method).invoke(target);
	}

	/** Collects the emulator's messages, among them each URL the MIDlet asks the device to open. */
	static List<String> messages() {
		List<String> texts = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, error) -> texts.add(text));
		return texts;
	}
}
