/*
 * Runs the MIDlet lifecycle: first start creates one display and game canvas and shows it, a start
 * after a pause only clears the flag, and destroy stops sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game
extends MIDlet
{
  private GameCanvas2 canvas = null;
  private static Display display = null;
  static volatile boolean paused = false;

  protected void startApp()
  {
    // A resume returns early, so the canvas already on screen stays current.
    if (paused)
    {
      paused = false;
      return;
    }
    if (display == null) {
      display = Display.getDisplay(this);
    }
    if (this.canvas == null)
      this.canvas = new GameCanvas2(this);
    display.setCurrent(this.canvas);
  }

  protected void pauseApp() {
    paused = true;
  }

  protected void destroyApp(boolean unconditional) {
    SoundPlayer.stopSound();
    notifyDestroyed();
  }
}
