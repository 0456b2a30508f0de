/*
 * Checks game 1's level timer, read through reflection, as the game is left and resumed.
 * assertStopped and assertRunning sample the elapsed seconds across a 2.2 s sleep: a stopped timer
 * must not move, and a running one must gain at least 2. The test leaves with the right soft key
 * and resumes from menu entry 0. It then pauses and restarts the MIDlet, and hides the canvas
 * behind a Form and shows it again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving a game for the menu and resuming it; a paused MIDlet or hidden canvas stops game 1's timer. */
public class LeaveResumeTest {
	static PausableTimer timer() throws Exception {
		return (PausableTimer) Phone.get("levelTimer");
	}

	static void assertStopped(String why) throws Exception {
		// Lets the pause or resume take effect before the first sample.
		Thread.sleep(300);
		assertTrue(why, timer().isPaused());
		int elapsed = timer().getElapsedSeconds();
		Thread.sleep(2200);
		assertEquals(why, elapsed, timer().getElapsedSeconds());
	}

	static void assertRunning(String why) throws Exception {
		Thread.sleep(300);
		assertFalse(why, timer().isPaused());
		int elapsed = timer().getElapsedSeconds();
		Thread.sleep(2200);
		// 2.2 s covers two whole running seconds, with 0.2 s to spare for timing.
		assertTrue(why, timer().getElapsedSeconds() >= elapsed + 2);
	}

	@Test
	public void softKeyLeavesForMenuWithResumeAndPausingStopsTheTimer() throws Exception {
		GameCanvas2 canvas = Phone.startToMenu();
		Phone.selectGame(0);
		Phone.waitFor("game 1", 6, 2000);
		Phone.waitUntil("the start banner to go", () -> GameCanvas2.tick > 20, 5000);
		assertRunning("game 1's level timer runs");

		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the menu", 2, 2000);
		assertTrue("the menu offers resume", Phone.shows("menu", 30, 19));
		assertStopped("the timer stops while the menu shows");
		// Entry 0 is the resume entry, which appears once a game has been left.
		Phone.press(Phone.UP);
		assertEquals(0, Phone.number("menuCursor"));
		Phone.press(Phone.FIRE);
		Phone.waitFor("game 1 resumed", 6, 2000);
		assertEquals(0, Phone.number("gameType"));
		assertRunning("the timer runs again");

		MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
		assertStopped("a paused MIDlet stops the timer");
		MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
		assertRunning("the timer runs after the MIDlet is started again");
		// Restarting the MIDlet keeps the same canvas on the display.
		assertEquals(canvas, Display.getDisplay(Phone.midlet).getCurrent());

		Display.getDisplay(Phone.midlet).setCurrent(new Form("another screen"));
		assertStopped("a hidden canvas stops the timer");
		Display.getDisplay(Phone.midlet).setCurrent(canvas);
		assertRunning("the timer runs when the canvas shows again");
	}
}
