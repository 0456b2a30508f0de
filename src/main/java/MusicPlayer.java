import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer implements LayoutConstants {

    static Player player = null;
    public static MusicPlayer instance = new MusicPlayer();

    /**
     * Any previous player is stopped first, so only one Player exists at a time. loopCount goes to
     * setLoopCount. A missing resource makes createPlayer fail, and the call ends silently with no
     * music.
     */
    public static final void playMidi(int index, int loopCount){
        try
        {
            stopMidi();
            InputStream in = instance.getClass().getResourceAsStream(("/audio/") + LayoutConstants.SPLASH_MIDI[index] + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            // Each stage is tried separately, so a failed prefetch or loop count still lets start
            // run.
            try
            {
                player.prefetch();
            }
            catch(Exception exception)
            {
            }
            try
            {
                player.setLoopCount(loopCount);
            }
            catch(Exception ex) { }
            try
            {
                player.start();
            }
            catch(Exception ex) { }
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Also called before any player exists; those failed calls are swallowed. Dropping the
     * reference and running gc releases the MIDI resources.
     */
    public static final void stopMidi(){
        try
        {
            player.stop();
        }
        catch(Exception ex) { }
        try
        {
            player.close();
        }
        catch(Exception ex) { }
        player = null;
        System.gc();
    }
}
