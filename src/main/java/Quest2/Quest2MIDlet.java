/*
 * Entry point that creates one shared GameState for the display and shows a new start screen each
 * time the platform starts it.
 */
package Quest2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Quest2MIDlet extends MIDlet 
{

  private GameState game;
  private Display display;

  public Quest2MIDlet()
  {
    display = Display.getDisplay(this);
    game = new GameState(this,display); 
  }


  public void startApp()
  {
    StartScreen screen = new StartScreen(display,game);
    screen.show();
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    // Only a shutdown that may be refused clears the screen, saves the game and releases the map.
    if (!unconditional)
    {
      game.screen = null;
      game.saveGame();
      game.map.release();
    }
    game = null;
  }

}
