/*
 * Drives game 3's prize screen end to end. cashIn goes from the mode select to the stats screen,
 * writes the bank straight into canvas.scores.extraScores[2][1] and cashes it in. leaveAndContinue
 * then goes back through the menu to the same mode select. Both tests share one canvas, so each
 * cash-in must be followed by leaveAndContinue, and name order runs job07 before job07b.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The prize screen weighs the banked total against BOX_REWARD's bands (game 3: 20, 100, 200). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrizeTest {
	static GameCanvas2 canvas;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Phone.startToMenu();
		Phone.selectGame(2);
		Phone.waitFor("game 3", 6, 2000);
	}

	/** From game 3's mode select: 25 shots, the stats screen, and cashing in a bank of the given total. */
	static void cashIn(int bank) throws Exception {
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("the stats screen", 5, Phone.number("phase"));
		// Set once phase 5 is reached and just before FIRE, so the prize screen weighs exactly
		// this total.
		canvas.scores.extraScores[2][1] = bank;
		Phone.press(Phone.FIRE);
		Phone.waitFor("the prize screen", 9, 2000);
		assertTrue("the gifts roll in", Phone.shows("gifts1"));
		Phone.waitUntil("the reveal", () -> Phone.number("prizeState") > 0, 5000);
	}

	/** Any key after the reveal goes to the menu; then game 3 is continued to its mode select. */
	static void leaveAndContinue() throws Exception {
		// Keys are held back until the tick counter passes 30, because job07 shows that a key
		// pressed during the reveal leaves state 9 in place.
		Phone.waitUntil("press any key", () -> GameCanvas2.tick > 30, 5000);
		Phone.press('1');
		Phone.waitFor("the menu", 2, 2000);
		Phone.selectGame(2);
		assertEquals("game 3's continue screen", 3, Phone.number("subScreen"));
		Phone.press(Phone.FIRE);
		Phone.waitFor("game 3", 6, 2000);
	}

	@Test
	public void job07GrandPrizeThenAnyKeyKeepsTheRest() throws Exception {
		cashIn(260);
		assertEquals(2, Phone.number("prizeState"));
		assertEquals("above the top band: the grand prize", 10, Phone.number("prizeIndex"));
		assertTrue(Phone.shows("gifts2"));
		Phone.press(Phone.FIRE);
		assertEquals("keys wait for the reveal to end", 9, Phone.state());
		leaveAndContinue();
		// 260 minus the top band's 200 leaves 60.
		assertEquals("the bank keeps what is above the top band", 60, canvas.scores.extraScores[2][1]);
		// The shot choice stored at extraScores[2][3] is back to 0 after cashing in.
		assertEquals(0, canvas.scores.extraScores[2][3]);
	}

	@Test
	public void job07bBandsPickTheirPrizesAndSorryCarriesTheTotal() throws Exception {
		// Row by row: 20 reaches no band, gives sorry and keeps its 20. 21 and 100 fall in the
		// first band (prizes 0 to 4), and 101 and 200 fall in the second (5 to 9). All four of
		// these empty the bank.
		int[] banks = {20, 21, 100, 101, 200};
		int[] firstPrize = {-1, 0, 0, 5, 5};
		int[] left = {20, 0, 0, 0, 0};
		for (int i = 0; i < banks.length; i++) {
			cashIn(banks[i]);
			// A firstPrize of -1 marks the sorry case.
			if (firstPrize[i] < 0) {
				assertEquals("sorry at " + banks[i], 1, Phone.number("prizeState"));
				assertTrue(Phone.shows("sorry"));
			} else {
				int prize = Phone.number("prizeIndex");
				assertTrue(banks[i] + " gives prize " + prize, prize >= firstPrize[i] && prize < firstPrize[i] + 5);
			}
			leaveAndContinue();
			assertEquals(left[i], canvas.scores.extraScores[2][1]);
		}
	}
}
