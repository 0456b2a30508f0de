/*
 * Walks the selector's sub-screens by their subScreen numbers: 0 is the game list, 2 is a game in
 * progress's continue screen, and 6 confirms a new game. One throw is made first so game 2 is in
 * progress. The test then declines a new game, continues, backs out to the menu, and finally
 * confirms a new game. It checks that this clears the saved ball count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game selector, the continue / new / back screen and the confirmation of a new game. */
public class SelectorTest {
	static void selectGame(int game) throws Exception {
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game selector", 7, 2000);
		assertEquals(0, Phone.number("subScreen"));
		Phone.press(Phone.DOWN, game);
		assertEquals(game, Phone.number("selectorCursor"));
		// For game 1 the arrow is looked for at y = 62 + 30 + 8 = 100.
		assertTrue("the cursor is drawn 30 px lower per game", Phone.shows("arr2", 100, 62 + game * 30 + 8));
		Phone.press(Phone.FIRE);
	}

	@Test
	public void freshGameStartsAndGameInProgressAsksToContinueOrConfirmNew() throws Exception {
		GameCanvas2 canvas = Phone.startToMenu();
		selectGame(1);
		Phone.waitFor("game 2", 6, 2000);
		assertEquals(1, Phone.number("gameType"));
		assertEquals("game 2 is flagged in progress", 1, canvas.scores.summaryScores[3]);
		Phone.press(Phone.FIRE);
		assertEquals("15 balls chosen", 15, canvas.scores.extraScores[1][3]);
		Phone.press(Phone.FIRE);
		// Waiting until ballLaunched[0] clears and one of the 15 balls is spent means the game is
		// left between throws.
		Phone.waitUntil("the throw to end", () -> Phone.number("ballsLeft") == 14 && !((boolean[]) Phone.get("ballLaunched"))[0], 5000);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the menu", 2, 2000);
		selectGame(1);
		assertEquals("a game in progress opens its continue screen", 2, Phone.number("subScreen"));
		assertTrue(Phone.shows("mid2"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("new asks to confirm", 6, Phone.number("subScreen"));
		assertTrue(Phone.shows("mid3_no"));
		Phone.press(Phone.FIRE);
		assertEquals("declining goes back to the continue screen", 2, Phone.number("subScreen"));
		// Declining leaves the cursor on new, so the UP that follows moves it to continue.
		assertEquals(1, Phone.number("selectorCursor"));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("game 2 continued", 6, 2000);
		assertEquals("continue plays on with the saved balls", 1, Phone.number("phase"));
		assertEquals(15, Phone.number("ballsLeft"));

		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the menu", 2, 2000);
		selectGame(1);
		// Here UP from the screen's opening cursor reaches back, which returns to the menu.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("back to the menu", 2, 2000);
		selectGame(1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// RIGHT moves the confirmation off no to its other choice, which FIRE then accepts.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("a new game 2", 6, 2000);
		assertEquals("a new game starts at its mode select", 0, Phone.number("phase"));
		assertEquals(0, canvas.scores.extraScores[1][3]);
	}
}
