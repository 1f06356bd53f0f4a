/*
 * Creates the display and a single GameScreen on the first startApp call, reuses both on later
 * resumes, and makes that screen current; quit runs destroyApp and then notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SHSJ_MIDLET extends MIDlet
{
  public Display display;
  public GameScreen game;

  public void startApp() throws MIDletStateChangeException
  {
    // The null check keeps a resume after pauseApp from building a second GameScreen.
    if (this.display == null) {
      this.display = Display.getDisplay(this);
      this.game = new GameScreen(this);
    }
    this.display.setCurrent(this.game);
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
  }

  public final void quit()
  {
    try
    {
        destroyApp(false);
    }
    catch (MIDletStateChangeException ex)
    {
      ex.printStackTrace();
    }
    notifyDestroyed();
  }
}
