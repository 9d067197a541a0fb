/*
 * Paints a white screen with a centred loading caption, runs the game's initialize on a new
 * thread, then gives the display to the game's menu; show starts that sequence.
 */
package Quest2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Loading screen shown at start while the game sets itself up, then the main menu.
 */
class StartScreen extends Canvas implements Runnable
{

  private Display display;
  private GameState game;

  StartScreen(Display display, GameState game)
  {
    this.display = display;
    this.game = game;
  }

  public void show()
  {
    display.setCurrent(this);
    // A separate thread leaves the event thread free to paint this screen while initialize works.
    new Thread(this).start();
  }

  public void run()
  {
    game.initialize();
    display.setCurrent(game.menu);
  }

  protected void paint(Graphics g)
  {
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0x000000);
    g.drawString("Загрузка...", getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
  }

}
