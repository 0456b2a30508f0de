import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: game 2 throws balls at the scrolling strip; hits score, misses bounce, waves speed up, then the stats. */
public class Game2Test {
	static boolean inFlight(int side) throws Exception {
		return ((boolean[]) Phone.get("ballLaunched"))[side];
	}

	/** Throws from side 0 when the strip is at scroll % 35 == phase; a ball rises for 15 frames. */
	static void throwAt(int phase) throws Exception {
		Phone.waitUntil("the strip at " + phase, () -> Phone.number("scrollX") % 35 == phase, 3000);
		Phone.hold(Phone.FIRE, 5);
		assertTrue(inFlight(0));
		Phone.waitUntil("the ball to come down", () -> !inFlight(0), 5000);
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

		throwAt(0);
		int hit = Phone.number("score");
		assertTrue("a hit scores 10 or 5: " + hit, hit == 10 || hit == 5);
		throwAt(17);
		assertEquals("a miss scores nothing", hit, Phone.number("score"));
		Phone.press(Phone.RIGHT);
		assertEquals(1, Phone.number("cursorSide"));
		Phone.press(Phone.FIRE);
		assertTrue("FIRE throws from the chosen side", inFlight(1));
		Phone.waitUntil("the bounce", () -> ((boolean[]) Phone.get("ballBounced"))[1] || !inFlight(1), 3000);

		assertEquals(1, Phone.number("waveLevel"));
		Phone.waitUntil("the speed-up banner", () -> Phone.shows("m2_speedup"), 20000);
		Phone.waitUntil("the next wave", () -> Phone.number("waveLevel") == 2, 3000);

		while (Phone.number("ballsLeft") > 0) {
			Phone.press(inFlight(0) ? Phone.UP : Phone.FIRE);
		}
		Phone.waitUntil("the stats", () -> Phone.number("phase") == 2, 8000);
		int score = canvas.scores.extraScores[1][1];
		assertTrue(score >= hit);
		assertEquals("the score is ranked in table 2", score, canvas.scores.scores[2][0]);
		assertTrue(Phone.shows("board5"));
		if (Phone.number("cursorSide") == 0) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu after saving", 2, 2000);
		assertEquals(0, canvas.scores.extraScores[1][3]);
	}
}
