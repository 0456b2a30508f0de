import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Game as its host does, in MicroEmulator's Headless emulator inside this JVM,
 * and drives the GameCanvas2 that it shows. One MIDlet runs per JVM.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static MIDlet midlet;
	static GameCanvas2 canvas;

	/** Starts the game with the given JAD lines (none: no JAD) and waits for its canvas. */
	static GameCanvas2 start(String... jadLines) throws Exception {
		String[] args = {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "128", "160", "Game"};
		if (jadLines.length > 0) {
			File jad = File.createTempFile("program", ".jad");
			jad.deleteOnExit();
			FileWriter out = new FileWriter(jad);
			for (int i = 0; i < jadLines.length; i++) {
				out.write(jadLines[i] + "\n");
			}
			out.close();
			String[] withJad = new String[args.length + 2];
			System.arraycopy(args, 0, withJad, 2, args.length);
			withJad[0] = "--propertiesjad";
			withJad[1] = jad.getPath();
			args = withJad;
		}
		final String[] startArgs = args;
		new Thread(new Runnable() {
			public void run() {
				Headless.main(startArgs);
			}
		}).start();
		for (int i = 0; i < 600 && canvas == null; i++) {
			Thread.sleep(100);
			midlet = MIDletBridge.getCurrentMIDlet();
			// Display.getDisplay would make a second display if called before the MIDlet's own call.
			if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null
					&& MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() != null
					&& Display.getDisplay(midlet).getCurrent() instanceof GameCanvas2) {
				canvas = (GameCanvas2) Display.getDisplay(midlet).getCurrent();
			}
		}
		if (canvas == null) {
			throw new AssertionError("the MIDlet showed no GameCanvas2");
		}
		return canvas;
	}

	/** Starts the game, confirms the first run's sound choice (off) and waits for the menu. */
	static GameCanvas2 startToMenu(String... jadLines) throws Exception {
		start(jadLines);
		waitFor("the logo", 0, 10000);
		press(FIRE);
		waitFor("the menu", 2, 15000);
		return canvas;
	}

	/** From the menu's play entry: opens the game selector and picks game 0, 1 or 2. */
	static void selectGame(int game) throws Exception {
		press(FIRE);
		waitFor("the game selector", 7, 2000);
		press(DOWN, game);
		press(FIRE);
	}

	/** Whether game 2 has a ball in flight on that side. */
	static boolean inFlight(int side) throws Exception {
		return ((boolean[]) get("ballLaunched"))[side];
	}

	/**
	 * Whether a ball thrown now meets game 2's strip, 15 frames up, where the strip's 35 px columns
	 * stand at that offset: 15 hits, 32 misses.
	 */
	static boolean stripAt(int offset) throws Exception {
		return (number("scrollX") + 15 * number("waveLevel")) % 35 == offset;
	}

	/** A key pressed and released, then a frame for the game to act on it. */
	static void press(int key) throws Exception {
		hold(key, 30);
		frames(1);
	}

	static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	static void hold(int key, int ms) throws Exception {
		keyDown(key);
		Thread.sleep(ms);
		keyUp(key);
	}

	/**
	 * The host's way: the key goes into the display's event queue, where paints are also handled,
	 * and the call returns once the canvas has handled it.
	 */
	static void keyDown(int key) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
		serially(() -> { });
	}

	static void keyUp(int key) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
		serially(() -> { });
	}

	/** Waits n frames at the current frame delay. */
	static void frames(int n) throws Exception {
		Thread.sleep(n * GameCanvas.frameDelay + 10);
	}

	static int state() throws Exception {
		return ((Integer) get("state")).intValue();
	}

	static int number(String field) throws Exception {
		return ((Integer) get(field)).intValue();
	}

	static boolean flag(String field) throws Exception {
		return ((Boolean) get(field)).booleanValue();
	}

	/** Reads a field of the canvas that the game keeps to itself. */
	static Object get(String field) throws Exception {
		Field f = GameCanvas2.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(canvas);
	}

	static void waitFor(String what, int state, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (state() != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + what + " (state " + state + "); state is " + state());
			}
			Thread.sleep(20);
		}
		frames(1);
	}

	static void waitUntil(String what, Condition condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the code in the display's event thread, so no paint of the host's runs at the same time. */
	static void serially(final Runnable code) throws Exception {
		final boolean[] done = {false};
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				code.run();
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		long end = System.currentTimeMillis() + 5000;
		synchronized (done) {
			// An ended MIDlet's display runs nothing more.
			while (!done[0] && System.currentTimeMillis() < end) {
				done.wait(100);
			}
		}
	}

	/** What the canvas draws now, as 0xRRGGBB pixels of a 128 x 160 screen. */
	static int[] screen() throws Exception {
		final Image image = Image.createImage(128, 160);
		serially(() -> canvas.paint(image.getGraphics()));
		return pixels(image);
	}

	static int[] pixels(Image image) {
		int[] pixels = new int[128 * 160];
		image.getRGB(pixels, 0, 128, 0, 0, 128, 160);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] &= 0xffffff;
		}
		return pixels;
	}

	/** The flat colour of a placeholder picture. */
	static int colour(String picture) throws Exception {
		int[] pixel = new int[1];
		Image.createImage("/images/" + picture + ".png").getRGB(pixel, 0, 1, 0, 0, 1, 1);
		return pixel[0] & 0xffffff;
	}

	/** Whether the screen shows the picture's colour at x, y. */
	static boolean shows(String picture, int x, int y) throws Exception {
		return screen()[y * 128 + x] == colour(picture);
	}

	/** Whether the picture's colour is anywhere on the screen. */
	static boolean shows(String picture) throws Exception {
		int[] pixels = screen();
		int c = colour(picture);
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == c) {
				return true;
			}
		}
		return false;
	}
}
