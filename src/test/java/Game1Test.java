/*
 * Plays game 1 by key presses alone. at() presses RIGHT until the cell cursor reaches a cell and
 * then presses a key; waitCell polls cellStates, and serve() takes batches of cells through their
 * key and state sequence together. The test scores a match and takes a miss penalty, then wins the
 * level with seven more matches. On the next level a single miss takes the score below zero and
 * brings up the continue screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 1 serves items to the open questions; a match scores, a miss costs, a level is won. */
public class Game1Test {
	static int[] cells() throws Exception {
		return (int[]) Phone.get("cellStates");
	}

	static void waitCell(final int cell, final int state) throws Exception {
		Phone.waitUntil("cell " + cell + " in state " + state, () -> cells()[cell] == state, 10000);
	}

	static void at(int cell, int key) throws Exception {
		// There is no cap on the presses, so the cursor must reach the cell by moving right.
		while (Phone.number("cellCursor") != cell) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(key);
	}

	/** Opens the cells, waits until they are ready, then serves item[i] from servers[i] (-1: a match). */
	static void serve(int[] servers, int[] firers, int[] items) throws Exception {
		for (int i = 0; i < servers.length; i++) {
			// Each server and then its firer gets key 1, with three frames between presses.
			at(servers[i], '1');
			Phone.frames(3);
			at(firers[i], '1');
			Phone.frames(3);
		}
		// A copy, so marking a question used does not change the canvas's array; with open {2, -1,
		// 5}, the first -1 item becomes 2 and the next becomes 5.
		int[] open = (int[]) ((int[]) Phone.get("questionValues")).clone();
		for (int i = 0; i < servers.length; i++) {
			waitCell(servers[i], 2);
			int item = items[i];
			for (int q = 0; item < 0; q++) {
				if (open[q] != -1) {
					item = open[q];
					open[q] = -1;
				}
			}
			// Items map to keys from 2 upward: item 4 is key 6.
			at(servers[i], '2' + item);
			waitCell(servers[i], 3);
		}
		// After serving, firers take key 7 in state 2, servers take key 8 in state 6 and FIRE in
		// state 9.
		for (int i = 0; i < servers.length; i++) {
			waitCell(firers[i], 2);
			at(firers[i], '7');
		}
		for (int i = 0; i < servers.length; i++) {
			waitCell(servers[i], 6);
			at(servers[i], '8');
		}
		for (int i = 0; i < servers.length; i++) {
			waitCell(servers[i], 9);
			at(servers[i], Phone.FIRE);
		}
	}

	@Test
	public void matchScoresMissCostsEightMatchesWinAndBelowZeroEnds() throws Exception {
		GameCanvas2 canvas = Phone.startToMenu();
		Phone.selectGame(0);
		Phone.waitFor("game 1", 6, 2000);
		assertTrue(Phone.shows("m1_start", 64, 80));
		Phone.waitUntil("the start banner to go", () -> GameCanvas2.tick > 20, 5000);
		Phone.press('#');
		assertEquals("# skips nothing outside test mode", 0, canvas.scores.extraScores[0][0]);

		// Cell 0 serves a match for +10, and cell 2 serves item 4, which the test expects to fault
		// (state 11) and cost 5.
		serve(new int[] {0, 2}, new int[] {1, 3}, new int[] {-1, 4});
		Phone.waitUntil("the match to score", () -> cells()[0] == 0, 3000);
		assertEquals(10, Phone.number("score"));
		waitCell(2, 11);
		assertTrue(Phone.shows("m1_fault"));
		at(2, Phone.FIRE);
		Phone.waitUntil("the penalty", () -> cells()[2] == 0, 3000);
		assertEquals(5, Phone.number("score"));

		// These seven matches plus the first make eight, and 8 x 10 - 5 = 75 points.
		serve(new int[] {0, 1, 2, 3}, new int[] {4, 5, 6, 7}, new int[] {-1, -1, -1, -1});
		serve(new int[] {0, 1, 2}, new int[] {4, 5, 6}, new int[] {-1, -1, -1});
		Phone.waitUntil("the level won", () -> Phone.flag("levelWon"), 3000);
		assertTrue(Phone.shows("m1_levelup", 64, 80));
		// The level count is bumped a line before the total; the next level clears levelWon after both.
		Phone.waitUntil("the next level", () -> canvas.scores.extraScores[0][0] == 1 && !Phone.flag("levelWon"), 8000);
		int total = canvas.scores.extraScores[0][1];
		assertTrue("75 points and a time bonus: " + total, total > 75 && total < 75 + 110);
		assertEquals("the next level starts", 0, Phone.number("score"));
		assertEquals(6, Phone.state());

		Phone.waitUntil("the start banner to go", () -> GameCanvas2.tick > 20, 5000);
		// On the new level the score starts at 0, so this one miss leaves it at -5.
		serve(new int[] {0}, new int[] {1}, new int[] {4});
		waitCell(0, 11);
		at(0, Phone.FIRE);
		Phone.waitUntil("the game over", () -> Phone.flag("gameOver"), 3000);
		assertTrue(Phone.shows("m1_gameover", 64, 80));
		Phone.waitFor("the continue screen", 7, 8000);
		assertEquals(1, Phone.number("subScreen"));
		assertEquals("a score below zero ends the level and ranks the total", total - 5, canvas.scores.scores[1][0]);
	}
}
