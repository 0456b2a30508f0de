/*
 * Starts with IS_TEST_MODE true and checks the test keys. # advances game 1 a level. In game 3's
 * aiming phase, digit keys lock a slot, 9 and * switch the launch mode, and the arrows change
 * springBase. A fixed-strength launch copies springBase into springPower.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With IS_TEST_MODE true, # skips a level and game 3 takes keys for the slot, launch mode and spring. */
public class TestModeTest {
	@Test
	public void hashSkipsLevelAndGame3KeysSetSlotLaunchModeAndSpring() throws Exception {
		GameCanvas2 canvas = Phone.startToMenu("IS_TEST_MODE: true");
		assertEquals(true, GameCanvas.testMode);
		Phone.selectGame(0);
		Phone.waitFor("game 1", 6, 2000);
		Phone.press('#');
		assertEquals("# skips to level 2", 1, canvas.scores.extraScores[0][0]);
		assertEquals(1, Phone.number("levelIndex"));

		Phone.waitUntil("the start banner to go", () -> GameCanvas2.tick > 20, 5000);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the menu", 2, 2000);
		Phone.selectGame(2);
		Phone.waitFor("game 3", 6, 2000);
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.number("phase"));
		int[] keys = {'0', '2', '4', '6', '8'};
		// Key to slot: 0 picks slot 4, and 2, 4, 6 and 8 pick slots 0 to 3. Each press sets phase
		// 3, even when a slot is already locked.
		int[] slots = {4, 0, 1, 2, 3};
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			assertEquals(slots[i], canvas.selectedSlot);
			assertEquals("the slot is locked at once", 3, Phone.number("phase"));
		}
		Phone.press('9');
		assertEquals("9: the fixed-strength launch", 3, canvas.launchMode);
		assertEquals("aiming starts over", 1, Phone.number("phase"));
		int spring = Phone.number("springBase");
		// Three DOWN presses and one UP leave springBase two above where it started.
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.UP);
		assertEquals(spring + 2, Phone.number("springBase"));
		// '6' locks slot 2 before the launch.
		Phone.press('6');
		Phone.press(Phone.FIRE);
		assertEquals("the launch takes the fixed strength", spring + 2, Phone.number("springPower"));
		Phone.waitUntil("the launch", () -> Phone.number("phase") == 4, 2000);
		Phone.press('*');
		assertEquals("*: the held-key launch", 0, canvas.launchMode);
		assertEquals(1, Phone.number("phase"));
	}
}
