package com.garmelor;

import com.garmelor.stub.StandInServer;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Runs the game the way a player does: the stand-in on a free loopback port, the MIDlet in
 * MicroEmulator's headless mode with the project's JAD, keys pressed on the game's canvas. The
 * game's classes live in the emulator's MIDlet class loader, so its state is read by reflection.
 * The emulator starts one MIDlet per JVM: each test class holds one test, and surefire forks a JVM
 * per class. The handset's SMS stand-in (stubs/) is in target/classes, which surefire puts before
 * microemu-jsr-120's class of the same name.
 */
final class GameRunner {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final StandInServer server;

	private GameRunner(StandInServer server) {
		this.server = server;
	}

	/** Starts the stand-in and the MIDlet; the MIDlet shows its splash. */
	static GameRunner start() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		String jad = new String(Files.readAllBytes(new File("garmelor.jad").toPath()), StandardCharsets.UTF_8)
				.replace("http://127.0.0.1:18080", "http://127.0.0.1:" + server.port());
		File jadFile = File.createTempFile("garmelor", ".jad");
		jadFile.deleteOnExit();
		Files.write(jadFile.toPath(), jad.getBytes(StandardCharsets.UTF_8));
		System.setProperty("java.awt.headless", "true");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Object previous = MIDletBridge.getCurrentMIDlet();
		org.microemu.app.Headless.main(new String[] { "--quiet", "--rms", "memory", "--appclasspath",
				"target/classes", "com.garmelor.Main", "--propertiesjad", jadFile.getPath() });
		GameRunner game = new GameRunner(server);
		game.waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != previous && game.hall() != null);
		return game;
	}

	/** Presses and releases a key, holding it for a few frames of the game loop. */
	void press(int keyCode) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(300);
		display.keyReleased(keyCode);
		Thread.sleep(200);
	}

	/** The Displayable the emulator shows: the game's canvas, or one of its forms and alerts. */
	static javax.microedition.lcdui.Displayable current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	Object hall() {
		return staticField("HallScreen", "instance");
	}

	Object staticField(String className, String name) {
		try {
			Class<?> c = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("com.garmelor." + className);
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			return null;
		}
	}

	static Object field(Object target, String name) {
		try {
			for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(target);
				} catch (NoSuchFieldException ignored) {
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no field " + name);
	}

	Object hallField(String name) {
		return field(hall(), name);
	}

	boolean received(String prefix) {
		return server.received.stream().anyMatch(b -> b.startsWith(prefix));
	}

	void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for the lobby's screen state (HallScreen.SCREEN_*). */
	void waitForScreen(int state) throws InterruptedException {
		waitFor("hall screen " + state, () -> ((Number) hallField("screenState")).intValue() == state);
	}

	/** From the start: past splash and logo, confirm the connection choice, wait for the title menu. */
	void toTitleMenu() throws InterruptedException {
		waitForScreen(10);
		press(FIRE);
		waitFor("the handshake", () -> received("1 "));
		waitForScreen(3);
		waitFor("the busy box to close", () -> !(Boolean) hallField("fadeActive"));
	}

	void stop() {
		try {
			MIDletBridge.getMIDletAccess().destroyApp(true);
		} catch (Throwable ignored) {
		}
		server.stop();
	}
}
