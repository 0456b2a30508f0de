/*
 * Plays game 3: each round bets two shots, waits for the roulette to reach slot 1, locks it with
 * the left soft key and charges the spring by holding FIRE. Up to ten rounds are played until a
 * pocket pays. The test then opens the stats screen and checks that the score and the shots left
 * are saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 3 bets shots, runs the slot roulette, locks it, launches the ball and pays a pocket. */
public class Game3Test {
	static int phase() throws Exception {
		return Phone.number("phase");
	}

	@Test
	public void betLockLaunchAndPocketPays() throws Exception {
		GameCanvas2 canvas = Phone.startToMenu();
		Phone.selectGame(2);
		Phone.waitFor("game 3", 6, 2000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("side 1 chooses 50 shots", 50, canvas.scores.extraScores[2][3]);

		int paid = 0;
		for (int round = 0; round < 10 && paid == 0; round++) {
			int shots = Phone.number("shotsLeft");
			Phone.press(Phone.FIRE);
			Phone.press(Phone.FIRE);
			assertEquals("each FIRE bets a shot", 2, Phone.number("hitCount"));
			assertEquals(shots - 2, Phone.number("shotsLeft"));
			assertEquals("the roulette runs", 2, phase());
			Phone.waitUntil("the roulette on slot 1", () -> canvas.selectedSlot == 1, 3000);
			Phone.press(Phone.SOFT_LEFT);
			assertEquals("the left soft key locks the slot", 3, phase());
			int slot = canvas.selectedSlot;
			Phone.frames(3);
			assertEquals("a locked slot stays", slot, canvas.selectedSlot);

			Phone.keyDown(Phone.FIRE);
			// FIRE is held until springPower reaches 20 and then released, so the launch strength
			// depends on timing.
			Phone.waitUntil("the spring charged", () -> Phone.number("springPower") >= 20, 3000);
			Phone.keyUp(Phone.FIRE);
			Phone.waitUntil("the launch", () -> phase() == 4, 1000);
			Phone.waitUntil("the ball to leave the spring", () -> canvas.payoutRunning || ((Ball) Phone.get("ball")).y < 100, 2000);
			Phone.waitUntil("the round's end", () -> canvas.payoutRunning || phase() != 4, 20000);
			if (canvas.payoutRunning) {
				paid = Phone.number("score");
				// With slot 1 locked and two bets the pay is 2 x 2 x 2 = 8.
				assertEquals("a pocket pays 2 x bets x (slot + 1)", 2 * 2 * (slot + 1), paid);
				// From 50 shots on the first round: 50 - 2 + 8 = 56.
				final int total = shots - 2 + paid;
				Phone.waitUntil("the shots to count up", () -> Phone.number("shotsLeft") == total, 3000);
			}
			Phone.waitUntil("aiming or the next bet", () -> phase() == 1 || phase() == 3, 20000);
			// A round that stops in phase 3 gets another launch, charged to at least 24, before
			// the loop goes on.
			if (phase() == 3) {
				Phone.keyDown(Phone.FIRE);
				Phone.waitUntil("the spring charged", () -> Phone.number("springPower") >= 24, 3000);
				Phone.keyUp(Phone.FIRE);
				Phone.waitUntil("the round's end", () -> phase() == 1, 20000);
			}
		}
		assertTrue("a pocket paid", paid > 0);
		assertEquals("the round's end clears the bets", 0, Phone.number("hitCount"));

		Phone.press(Phone.SOFT_LEFT);
		assertEquals("the stats screen", 5, phase());
		assertTrue(Phone.shows("board5"));
		if (Phone.number("cursorSide") == 0) {
			Phone.press(Phone.DOWN);
		}
		// Read before the save so that it can be compared with what the save stored.
		int shots = Phone.number("shotsLeft");
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu after saving", 2, 2000);
		assertEquals("the score is saved", paid, canvas.scores.extraScores[2][2]);
		assertEquals(shots, canvas.scores.extraScores[2][3]);
	}
}
