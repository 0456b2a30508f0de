import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The challenge run cycles games 1, 2 and 3 over twenty levels, each with its cost and target;
 * losing drops levels, the last level is all-in and its win ends on the win screen. Test mode's # skips
 * levels on the way. A plain game 3 still pays after the run is won.
 */
public class ChallengeTest {
	static GameCanvas2 canvas;

	/** Throws both sides' balls when the strip is where they miss it (15 frames' rise later). */
	static void missWithBothSides() throws Exception {
		Phone.waitUntil("both sides free", () -> !Phone.inFlight(0) && !Phone.inFlight(1), 5000);
		Phone.waitUntil("the strip where balls miss", () -> Phone.stripAt(32), 5000);
		for (int side = 0; side < 2 && Phone.number("ballsLeft") > 0; side++) {
			if (Phone.number("cursorSide") != side) {
				Phone.hold(Phone.RIGHT, 1);
			}
			Phone.hold(Phone.FIRE, 1);
		}
	}

	/** Test mode's 9 sets the fixed launch, and UP lowers its spring to 22 (launch 44). */
	static void fixedLaunchAtSpring22() throws Exception {
		Phone.press('9');
		assertEquals("9: the fixed launch", 3, canvas.launchMode);
		while (Phone.number("springBase") > 22) {
			Phone.press(Phone.UP);
		}
	}

	/**
	 * Bets that many shots on slot 1 (key 4) and launches, round after round, until a pocket pays
	 * or the shots run out. Launch 44 falls in one of slot 1's pockets nearly every time, but a
	 * bottom pin can turn the ball aside at random. Gives the shots left before the last round.
	 */
	static int betOnSlotOneUntilPaid(int bets) throws Exception {
		int shots = 0;
		while (Phone.number("score") == 0 && Phone.number("shotsLeft") >= bets) {
			Phone.waitUntil("aiming", () -> Phone.number("phase") == 1, 20000);
			shots = Phone.number("shotsLeft");
			Phone.press(Phone.FIRE, bets);
			assertEquals(bets, Phone.number("hitCount"));
			Phone.press('4');
			assertEquals(1, canvas.selectedSlot);
			Phone.press(Phone.FIRE);
			Phone.waitUntil("the round's end", () -> Phone.number("score") > 0 || Phone.number("phase") == 1, 20000);
		}
		return shots;
	}

	@Test
	public void runCyclesGamesDropsOnLossAndEndsOnTheWinScreen() throws Exception {
		canvas = Phone.startToMenu("IS_TEST_MODE: true");
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the run's first level", 6, 2000);
		assertEquals("level 1 is game 1", 0, Phone.number("gameType"));
		assertTrue(Phone.flag("advancedMode"));
		assertArrayEquals(new int[] {0, 0, 0, 0}, canvas.scores.extraScores[3]);
		assertEquals("the run is in progress", 1, canvas.scores.summaryScores[5]);
		assertEquals(LayoutConstants.POP_TEXT[0], Phone.number("levelIndex"));
		assertTrue(Phone.shows("m1_bg1"));

		Phone.press('#');
		assertEquals("level 2 is game 2", 1, Phone.number("gameType"));
		int tier = LayoutConstants.POP_TEXT[1];
		assertEquals(LayoutConstants.BOX_PRICE[tier][1], Phone.number("ballsLeft"));
		assertTrue("the level's cost shows", Phone.shows("board9"));
		canvas.scores.extraScores[3][2] = 40;
		Phone.waitUntil("the intro to end", () -> !Phone.flag("introShown"), 5000);
		while (Phone.number("ballsLeft") > 0) {
			missWithBothSides();
		}
		Phone.waitUntil("the level lost", () -> Phone.flag("gameOver"), 5000);
		Phone.waitFor("the run's continue screen", 7, 5000);
		assertEquals(4, Phone.number("subScreen"));
		assertEquals("losing drops the level", 0, canvas.scores.extraScores[3][0]);
		assertEquals("and the balance", 0, canvas.scores.extraScores[3][2]);

		Phone.press(Phone.FIRE);
		Phone.waitFor("the run continued", 6, 2000);
		assertEquals(0, Phone.number("gameType"));
		canvas.scores.extraScores[3][2] = 200;
		for (int level = 1; level < 20; level++) {
			Phone.hold('#', 5);
			assertEquals("level " + (level + 1) + " cycles the games", level == 19 ? 2 : level % 3, Phone.number("gameType"));
		}
		assertEquals(19, canvas.scores.extraScores[3][0]);
		assertEquals("the last level is all-in: half the balance in shots", 100, Phone.number("shotsLeft"));
		assertTrue(Phone.shows("allin"));
		Phone.waitUntil("the intro to end", () -> !Phone.flag("introShown"), 5000);

		fixedLaunchAtSpring22();
		betOnSlotOneUntilPaid(50);
		Phone.waitUntil("the level won", () -> Phone.flag("levelWon"), 15000);
		assertEquals(2 * 50 * 2, Phone.number("score"));
		Phone.waitFor("the win screen", 8, 5000);
		assertTrue(Phone.shows("win"));
		assertEquals(20, canvas.scores.extraScores[3][0]);
		assertEquals("the run is over", 0, canvas.scores.summaryScores[5]);
		Phone.waitFor("the menu", 2, 8000);

		Phone.press(Phone.LEFT);
		assertEquals("play opens the game selector again", 0, canvas.scores.summaryScores[6]);
		Phone.selectGame(2);
		Phone.waitFor("a plain game 3", 6, 2000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		fixedLaunchAtSpring22();
		int shots = betOnSlotOneUntilPaid(1);
		assertEquals("a pocket of slot 1 pays 4", 4, Phone.number("score"));
		final int total = shots - 1 + 4;
		Phone.waitUntil("after the won run, the shots to count up", () -> Phone.number("shotsLeft") == total, 3000);
		Phone.waitUntil("and the round to end", () -> Phone.number("phase") == 1 && !canvas.payoutRunning, 20000);
	}
}
