/*
 * Both tests run against one shared canvas, and name order makes job13 change and check the store
 * before job14 exits. reload reads the store as a restart would, through a fresh ScoreTable. That
 * lets each setting and score made through the menu, the game and insertScore be compared with
 * what the store returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 13 and 14: the record store keeps settings, games in progress and rankings; exit closes it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreTest {
	static GameCanvas2 canvas;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Phone.startToMenu();
	}

	/** What a restart reads: a new score table loaded from the record store. */
	static ScoreTable reload() {
		ScoreTable table = new ScoreTable(canvas, 6, 5, 4, 4, 9);
		table.loadScores();
		return table;
	}

	@Test
	public void job13SettingsGamesInProgressAndRankingsAreKept() throws Exception {
		// The menu's sound entry is changed with RIGHT, and the cursor is moved back up before
		// game 3 is selected.
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.UP, 2);
		Phone.selectGame(2);
		Phone.waitFor("game 3", 6, 2000);
		// RIGHT at the mode select picks the 50-shot choice that summaryScores[8] and
		// extraScores[2][3] are later expected to hold.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the menu", 2, 2000);
		// Written straight to ranking row 3, which was empty, so 70 lands first with four zeros
		// behind it.
		canvas.scores.insertScore(3, 70);

		ScoreTable restarted = reload();
		assertFalse("a store with records is no first run", restarted.firstRun);
		assertEquals("sound on", 1, restarted.summaryScores[0]);
		assertEquals("game 3 in progress", 1, restarted.summaryScores[4]);
		assertEquals("with 50 shots chosen", 1, restarted.summaryScores[8]);
		assertEquals(50, restarted.extraScores[2][3]);
		assertArrayEquals(new int[] {70, 0, 0, 0, 0}, restarted.scores[3]);
		assertArrayEquals(canvas.scores.summaryScores, restarted.summaryScores);
	}

	@Test
	public void job14ExitClosesTheStoreAndEndsTheMIDlet() throws Exception {
		Phone.press(Phone.UP, 2);
		// Two UP presses from where job13 left the cursor land on entry 6, the exit.
		assertEquals("the last entry, past resume", 6, Phone.number("menuCursor"));
		// The store field is checked right after the key goes down, and the MIDlet's end is then
		// awaited through MIDletBridge.
		Phone.keyDown(Phone.FIRE);
		Field store = ScoreTable.class.getDeclaredField("store");
		store.setAccessible(true);
		assertNull("the record store is closed", store.get(canvas.scores));
		Phone.waitUntil("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Phone.midlet) == null, 5000);
	}
}
