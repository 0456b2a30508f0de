/*
 * Runs the menu tests in name order (job02, job09, job10, job11) on one canvas started once, and
 * each test ends at the menu for the next. cursorAt looks for the arrow's colour at y = 12 + entry
 * * 18 + 8, so entry 3 is at y 74. open() presses DOWN until the cursor reaches the entry, presses
 * FIRE and waits for the screen's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2, 9, 10 and 11: the main menu and the screens it opens; each test ends at the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static GameCanvas2 canvas;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Phone.startToMenu();
	}

	/** The arrow is drawn 18 px lower for each entry. */
	static boolean cursorAt(int entry) throws Exception {
		return Phone.shows("arr1", 14, 12 + entry * 18 + 8);
	}

	static void open(int entry, int state) throws Exception {
		// Capped at seven presses, so a cursor that never arrives fails at the assert below rather
		// than looping.
		for (int i = 0; i < 7 && Phone.number("menuCursor") != entry; i++) {
			Phone.press(Phone.DOWN);
		}
		assertTrue(cursorAt(entry));
		Phone.press(Phone.FIRE);
		Phone.waitFor("state " + state, state, 2000);
	}

	@Test
	public void job02MenuMovesSwitchesAndOpens() throws Exception {
		assertTrue(cursorAt(1));
		// 15 + 4 = 19 is the resume entry's height, the spot where LeaveResumeTest finds it once a
		// game has been left.
		assertFalse("no resume entry before a game was left", Phone.shows("menu", 30, 15 + 4));
		Phone.press(Phone.UP);
		assertTrue("up from the first entry wraps to the last", cursorAt(6));
		Phone.press(Phone.DOWN);
		assertTrue("down from the last wraps past resume", cursorAt(1));
		Phone.press(Phone.LEFT);
		assertEquals("LEFT on play switches to the challenge run", 1, canvas.scores.summaryScores[6]);
		assertTrue(Phone.shows("menu_m", 80, 40));
		Phone.press(Phone.RIGHT);
		assertEquals(0, canvas.scores.summaryScores[6]);
		// From entry 1, two presses reach entry 3.
		Phone.press(Phone.DOWN, 2);
		assertTrue(cursorAt(3));
		assertTrue("sound is off", Phone.shows("off", 80, 75));
		Phone.press(Phone.RIGHT);
		assertEquals("RIGHT on the sound entry switches sound", 1, canvas.scores.summaryScores[0]);
		assertFalse(Phone.shows("off", 80, 75));
		Phone.press(Phone.FIRE);
		assertEquals("FIRE on the sound entry switches it too", 0, canvas.scores.summaryScores[0]);
		// UP from entry 3 reaches entry 2, and FIRE there opens the ranking (state 3).
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the ranking", 3, 2000);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu", 2, 2000);
	}

	@Test
	public void job09RankingSwitchesTablesAndGoesBack() throws Exception {
		// Adds a score to table index 5, so the sixth table has something to draw.
		canvas.scores.insertScore(5, 120);
		open(2, 3);
		assertTrue(Phone.shows("rank_w"));
		assertEquals(0, Phone.number("rankCursor"));
		Phone.press(Phone.LEFT);
		assertEquals("LEFT from the first table wraps to the sixth", 5, Phone.number("rankCursor"));
		assertTrue("the sixth table's scores are drawn", Phone.shows("no3"));
		Phone.press(Phone.RIGHT);
		assertEquals(0, Phone.number("rankCursor"));
		Phone.press(Phone.RIGHT, 2);
		assertEquals(2, Phone.number("rankCursor"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the menu", 2, 2000);
		// The cursor is still on entry 2, so FIRE reopens the ranking.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the ranking", 3, 2000);
		assertEquals("the ranking opens on the first table", 0, Phone.number("rankCursor"));
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu", 2, 2000);
	}

	@Test
	public void job10HelpFlipsTwoPages() throws Exception {
		// Entry 4 opens help (state 5); its two pages wrap both ways, so DOWN and UP each flip to
		// the other page.
		open(4, 5);
		assertTrue(Phone.shows("help1", 64, 80));
		Phone.press(Phone.DOWN);
		assertTrue(Phone.shows("help2", 64, 80));
		Phone.press(Phone.DOWN);
		assertTrue(Phone.shows("help1", 64, 80));
		Phone.press(Phone.UP);
		assertTrue(Phone.shows("help2", 64, 80));
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu", 2, 2000);
	}

	@Test
	public void job11AboutGoesBackOnAnyDirectionFireOrSoftKey() throws Exception {
		// Seven ways back; each pass reopens about (entry 5, state 10) and first checks that the
		// digit 1 keeps it there.
		int[] keys = {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_RIGHT};
		for (int i = 0; i < keys.length; i++) {
			open(5, 10);
			assertTrue(Phone.shows("about", 64, 80));
			Phone.press('1');
			assertEquals("a digit is not a way back", 10, Phone.state());
			Phone.press(keys[i]);
			Phone.waitFor("the menu after key " + keys[i], 2, 2000);
		}
	}
}
