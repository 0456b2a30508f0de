import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The challenge run's balance pays each level's cost, and the all-in level with no balance is lost and drops a level. */
public class ChallengeRulesTest {
	@Test
	public void wonLevelPaysItsCostAndEmptyAllInDropsOneLevel() throws Exception {
		GameCanvas2 canvas = Phone.startToMenu("IS_TEST_MODE: true");
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the run's first level", 6, 2000);
		canvas.scores.extraScores[3][2] = 100;
		Phone.press('#');
		int tier = LayoutConstants.POP_TEXT[1];
		final int target = LayoutConstants.BOX_PRICE[tier][4];
		Phone.waitUntil("the intro to end", () -> !Phone.flag("introShown"), 5000);
		while (Phone.number("ballsLeft") > 0) {
			Phone.waitUntil("a free side", () -> !Phone.inFlight(0), 5000);
			Phone.waitUntil("the strip where balls hit", () -> Phone.number("score") >= target || Phone.stripAt(15), 5000);
			Phone.hold(Phone.FIRE, 1);
		}
		Phone.waitUntil("the level won", () -> Phone.flag("levelWon"), 5000);
		int score = Phone.number("score");
		assertTrue(score >= target);
		// The level count is bumped before the next level is set up; that set-up clears levelWon last.
		Phone.waitUntil("the next level", () -> canvas.scores.extraScores[3][0] == 2 && !Phone.flag("levelWon"), 5000);
		assertEquals("the level's cost is paid from the balance", 100 - LayoutConstants.BOX_PRICE[tier][0], canvas.scores.extraScores[3][2]);
		assertEquals(score, canvas.scores.extraScores[3][1]);
		assertEquals(2, Phone.number("gameType"));

		canvas.scores.extraScores[3][2] = 0;
		for (int level = 2; level < 19; level++) {
			Phone.hold('#', 5);
		}
		assertEquals(0, Phone.number("shotsLeft"));
		Phone.press('*');
		assertTrue("with no shots the round's end loses the level", Phone.flag("gameOver"));
		Phone.waitFor("the run's continue screen", 7, 8000);
		assertEquals("a lost all-in level drops one level", 18, canvas.scores.extraScores[3][0]);
		assertEquals(0, canvas.scores.extraScores[3][1]);
	}
}
