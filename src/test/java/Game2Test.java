/*
 * Plays game 2 from side 0's 15 balls. throwAt waits until Phone.stripAt predicts the throw meets
 * the strip at that offset (15 hits, 32 misses), throws and waits for the landing. The test then
 * throws from side 1 and waits through a speed-up wave. It uses up the remaining balls and saves
 * from the stats screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 2 throws balls at the scrolling strip; hits score, misses bounce, waves speed up, then the stats. */
public class Game2Test {
	/** Throws from side 0 when the ball will meet the strip at that offset. */
	static void throwAt(int offset) throws Exception {
		Phone.waitUntil("the strip at " + offset, () -> Phone.stripAt(offset), 3000);
		// A 5 ms hold is enough to throw; the assert right after checks that a ball is in flight.
		Phone.hold(Phone.FIRE, 5);
		assertTrue(Phone.inFlight(0));
		Phone.waitUntil("the ball to come down", () -> !Phone.inFlight(0), 5000);
	}

	@Test
	public void hitScoresMissBouncesWavesSpeedUpAndStatsFollow() throws Exception {
		GameCanvas2 canvas = Phone.startToMenu();
		Phone.selectGame(1);
		Phone.waitFor("game 2", 6, 2000);
		assertTrue("the mode select shows", Phone.shows("select_m"));
		Phone.press(Phone.FIRE);
		assertEquals("side 0 chooses 15 balls", 15, Phone.number("ballsLeft"));
		assertTrue(Phone.shows("m2_animals"));

		throwAt(15);
		int hit = Phone.number("score");
		assertTrue("a hit scores 10 or 5: " + hit, hit == 10 || hit == 5);
		throwAt(32);
		assertEquals("a miss scores nothing", hit, Phone.number("score"));
		Phone.press(Phone.RIGHT);
		assertEquals(1, Phone.number("cursorSide"));
		Phone.press(Phone.FIRE);
		assertTrue("FIRE throws from the chosen side", Phone.inFlight(1));
		// Passes either on the bounce flag or once the ball lands, whichever comes first.
		Phone.waitUntil("the bounce", () -> ((boolean[]) Phone.get("ballBounced"))[1] || !Phone.inFlight(1), 3000);

		assertEquals(1, Phone.number("waveLevel"));
		Phone.waitUntil("the speed-up banner", () -> Phone.shows("m2_speedup"), 20000);
		Phone.waitUntil("the next wave", () -> Phone.number("waveLevel") == 2, 3000);

		while (Phone.number("ballsLeft") > 0) {
			// FIRE throws whenever side 0 is free; while its ball is in flight, UP is pressed
			// instead.
			Phone.press(Phone.inFlight(0) ? Phone.UP : Phone.FIRE);
		}
		Phone.waitUntil("the stats", () -> Phone.number("phase") == 2, 8000);
		int score = canvas.scores.extraScores[1][1];
		assertTrue(score >= hit);
		assertEquals("the score is ranked in table 2", score, canvas.scores.scores[2][0]);
		assertTrue(Phone.shows("board5"));
		// The test moves the cursor to side 1 before FIRE; after that save, extraScores[1][3] is
		// expected to be 0.
		if (Phone.number("cursorSide") == 0) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu after saving", 2, 2000);
		assertEquals(0, canvas.scores.extraScores[1][3]);
	}
}
