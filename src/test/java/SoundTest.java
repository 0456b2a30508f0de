/*
 * Reads SoundPlayer's private static player by reflection to follow sound through start-up. LEFT
 * at the sound choice turns sound on, and the splash and game 1 each get their own started player,
 * the newer one closing the splash's. Turning sound off from the menu clears the field and closes
 * the player, and no player is made when the game resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

/** Each sound event makes and starts a MIDI player while sound is on, and none while it is off. */
public class SoundTest {
	static Player player() throws Exception {
		Field f = SoundPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		// The target is null because the field is static.
		return (Player) f.get(null);
	}

	@Test
	public void soundOnStartsTheEventsPlayerSoundOffStartsNone() throws Exception {
		GameCanvas2 canvas = Phone.start();
		Phone.waitFor("the logo", 0, 5000);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the splash", 1, 2000);
		Player splash = player();
		assertNotNull("the splash sound plays", splash);
		assertEquals(Player.STARTED, splash.getState());

		Phone.waitFor("the menu", 2, 10000);
		Phone.selectGame(0);
		Phone.waitFor("game 1", 6, 2000);
		Player tune = player();
		assertNotNull("the game tune plays", tune);
		assertNotSame(splash, tune);
		assertEquals(Player.STARTED, tune.getState());
		assertEquals("the splash player is closed", Player.CLOSED, splash.getState());

		Phone.waitUntil("the start banner to go", () -> GameCanvas2.tick > 20, 5000);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the menu", 2, 2000);
		// Two DOWN presses reach the menu's sound entry, where RIGHT sets summaryScores[0] to 0.
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.RIGHT);
		assertEquals("sound is off", 0, canvas.scores.summaryScores[0]);
		assertNull("switching sound off stops it", player());
		assertEquals(Player.CLOSED, tune.getState());
		// Three UP presses move back to the entry that FIRE uses to resume game 1.
		Phone.press(Phone.UP, 3);
		Phone.press(Phone.FIRE);
		Phone.waitFor("game 1 resumed", 6, 2000);
		assertNull("no sound plays while it is off", player());
	}
}
