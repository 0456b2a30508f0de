/*
 * Follows a first run on an empty record store. The logo comes first, then a sound choice that
 * holds state 0 until FIRE, then the splash as state 1. The menu follows as state 2 some five
 * seconds after the splash.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The logo, the first run's sound choice, the splash and the menu. */
public class StartTest {
	@Test
	public void firstRunChoosesSoundThenSplashThenMenu() throws Exception {
		GameCanvas2 canvas = Phone.start();
		Phone.waitUntil("the logo", () -> Phone.shows("0logo"), 5000);
		assertTrue("an empty record store is a first run", canvas.scores.firstRun);
		Field heights = GameCanvas.class.getDeclaredField("lineHeights");
		heights.setAccessible(true);
		// lineHeights is a static field of GameCanvas, read by reflection. Its three entries are
		// checked as soon as the logo is drawn.
		int[] measured = (int[]) heights.get(null);
		assertTrue("the canvas measures all three font sizes before its first paint",
				measured[0] > 0 && measured[1] > 0 && measured[2] > 0);
		Phone.frames(15);
		// Fifteen frames pass with no key pressed, and the state has not moved on.
		assertEquals("a first run waits for the sound choice", 0, Phone.state());
		assertTrue(Phone.shows("0sound"));
		Phone.press(Phone.LEFT);
		assertEquals("LEFT switches sound on", 1, canvas.scores.summaryScores[0]);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals(1, canvas.scores.summaryScores[0]);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the splash", 1, 2000);
		assertTrue(Phone.shows("splash", 64, 80));
		long splash = System.currentTimeMillis();
		Phone.waitFor("the menu", 2, 10000);
		// 4000 ms leaves slack under the roughly five seconds between the splash and the menu.
		assertTrue("the menu comes about 5 s after the splash", System.currentTimeMillis() - splash > 4000);
		assertTrue(Phone.shows("bg", 127, 159));
		assertTrue(Phone.shows("menu"));
	}
}
