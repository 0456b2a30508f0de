import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays MIDI sounds through a single Manager-created Player.
 */

public final class SoundPlayer
	implements LayoutConstants
{
	private static Player player = null; 					// player of the current sound

	private static SoundPlayer instance = new SoundPlayer();

	public static void playSound(int soundIndex, int loopCount)
	{
		try {

			// Only one Player exists at a time, so the previous one is stopped and closed first.
			stopSound();

			InputStream inputStream = instance.getClass().getResourceAsStream(
				"/audio/" + SPLASH_MIDI[soundIndex] + ".mid");
			// A bad soundIndex or a missing resource throws into the outer catch, leaving player
			// null.
			player = Manager.createPlayer(inputStream, "audio/midi");


			// prefetch
			try {
				player.prefetch();
			} catch (Exception e) {
			}


			// how many times the sound is played
			try {
				// Under MMAPI, -1 loops forever and 0 is rejected; a rejected count is ignored and
				// playback still starts.
				player.setLoopCount(loopCount);
			} catch (Exception e) {
			}

			// start playing
			try {
				player.start();
			} catch (Exception e) {
			}

		} catch (Exception e) {
			;
		}
	}

    /**
     * stop sound track
     */
	public static void stopSound() {
		// With no player, stop and close throw and are ignored.
		try {
			player.stop();
		} catch (Exception e) {
		}
		;

		try {
			player.close();
		} catch (Exception e) {
		}
		;

		player = null;

		System.gc();
	}
}
