/*
 * Loads the sprite sheets once and draws pieces of them on a 176x208 screen whose bottom 22 rows
 * hold a bar. Most methods clip to one cell at the destination and draw the whole sheet shifted so
 * that cell lands in the clip, so each offset picks the source cell. Some restore the full-screen
 * clip afterwards and some leave it on the cell, so callers must set their own clip before drawing
 * freely.
 */
package Quest2;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
   Collection of user interface widget to be drawn on the various screens.  
   */
class UiRenderer 
{

  private Image mapImage;
  private Image mapImage2;
  private Image creatureImage;
  private Image spellImage;
  private Image screenImage;
  private Image menuImage;
  private Image barImage;
  private Image themeImage;
  private Image spellbookImage;
  private Image amuletImage;
  private Image armyImage;
  private Image questImage;

  public Image mainMenuImage;
  public Image mainScreenImage;
  public Image mapFrameImage;
  public Image mapSmallImage;
  public Image castleImage;

  private int barHeight = 22;

  public UiRenderer()
  {
    // Loading stops at the first image that throws IOException; the exception is ignored, so that
    // image and every later one stay null.
    try 
    {
      mapImage = Image.createImage("/Quest2/map/map_0.png"); 
      mapImage2 = Image.createImage("/Quest2/map/map_2.png"); 
      themeImage = Image.createImage("/Quest2/images/themes.png");
      creatureImage = Image.createImage("/Quest2/images/creatures.png");
      spellImage = Image.createImage("/Quest2/images/spells.png");
      screenImage = Image.createImage("/Quest2/images/screens.png");
      menuImage = Image.createImage("/Quest2/images/menus.png");
      barImage = Image.createImage("/Quest2/images/bars.png");
      mainMenuImage = Image.createImage("/Quest2/images/main_menu.png");
      mainScreenImage = Image.createImage("/Quest2/images/main_screen.png");
      mapFrameImage = Image.createImage("/Quest2/images/map_frame.png");
      spellbookImage = Image.createImage("/Quest2/images/spellbook.png");
      mapSmallImage = Image.createImage("/Quest2/images/map_small.png");
      castleImage = Image.createImage("/Quest2/images/castle.png");

      amuletImage = Image.createImage("/Quest2/images/amulets.png");
      armyImage = Image.createImage("/Quest2/images/army.png");
      questImage = Image.createImage("/Quest2/images/quests.png");
    } catch (IOException ioe) {}
  }

  /**
   * Creature cells are 23x30, column side and row id-1: id 3, side 1 draws the sheet at (x-23,
   * y-60). Mirrored creatures use column 5-side of the flipped sheet. The clip stays on the cell.
   */
  public void drawCreature(Graphics g,int x,int y,int id,int side,int alignment)
  {
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    g.setClip(x,y,23,30);
    if (alignment == 0)
    {
      dg.drawImage(creatureImage,x-side*23,y-(id-1)*30,Graphics.TOP|Graphics.LEFT,0);
    }
    else
    {
      dg.drawImage(creatureImage,x-(5-side)*23,y-(id-1)*30,Graphics.TOP|Graphics.LEFT,DirectGraphics.FLIP_HORIZONTAL);
    }
  }

  /**
   * Digits are 4x7 cells in the quest sheet starting at (24, 99); digit 7 comes from source x
   * 24+28=52.
   */
  public void drawDigit(Graphics g,int x,int y,int digit)
  {
    g.setClip(x,y,4,7);
    g.drawImage(questImage,x-24-digit*4,y-99,Graphics.TOP|Graphics.LEFT);
    g.setClip(0,0,176,208);
  }

  /**
   * The top half is drawn at y and a vertically flipped copy 68 px lower forms the lower half.
   */
  public void drawSpellbook(Graphics g,int y)
  {
    g.setClip(0,y,176,137+y);
    g.drawImage(spellbookImage,0,y,Graphics.TOP|Graphics.LEFT);

    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    dg.drawImage(spellbookImage,0,y+68,Graphics.TOP|Graphics.LEFT,
        DirectGraphics.FLIP_VERTICAL);
  }

  public void drawScreen(Graphics g,int type)
  {
    // 186 is the screen height above the bar, 208 minus barHeight.
    g.setClip(0,0,176,186);

    switch (type)
    {
      case 0: // Army.
        g.drawImage(armyImage,0,0,Graphics.TOP|Graphics.LEFT);
        drawBar(g,1);
        break;
      case 1: 
        g.drawImage(questImage,0,0,Graphics.TOP|Graphics.LEFT);
        g.setColor(15,13,12);
        g.fillRect(10,10,156,163);
        drawBar(g,1);
        break;
      case 2:
        g.drawImage(screenImage,0,-80,Graphics.TOP|Graphics.LEFT);
        drawSpellbook(g,42);
        g.setClip(0,179,176,8);
        g.drawImage(screenImage,0,54,Graphics.TOP|Graphics.LEFT);
        drawBar(g,1);
        break;
      // Each slot's clip equals its draw position, so all eight 38x33 slots, five per side every
      // 34 px and three centred every 36 px, show the sheet's top-left 38x33 area.
      case 3:
        g.drawImage(amuletImage,0,0,Graphics.TOP|Graphics.LEFT);
        for (int i = 0; i < 5; i++)
        {
          g.setClip(0,14+34*i,38,33);
          g.drawImage(screenImage,0,14+34*i,Graphics.TOP|Graphics.LEFT);
          g.setClip(138,14+34*i,38,33);
          g.drawImage(screenImage,138,14+34*i,Graphics.TOP|Graphics.LEFT);
        }
        for (int i = 0; i < 3; i++)
        {
          g.setClip(71,75+36*i,38,33);
          g.drawImage(screenImage,71,75+36*i,Graphics.TOP|Graphics.LEFT);
        }
        drawBar(g,1);
        break;
      // The icon offsets work out to source (21*i, 61), so row i shows the i-th 18x15 icon of a
      // strip spaced 21 px apart.
      case 4:
        for (int i = 0; i < 8; i++)
        {
          g.setClip(0,23*i,176,23);
          g.drawImage(screenImage,0,-33+23*i,Graphics.TOP|Graphics.LEFT);
          g.setClip(16,23*i+5,18,15);
          g.drawImage(screenImage,16-21*i,-56+23*i,Graphics.TOP|Graphics.LEFT);
        }
        g.setClip(0,184,176,2);
        g.drawImage(screenImage,0,151,Graphics.TOP|Graphics.LEFT);
        break;
      case 5:
        g.drawImage(mainScreenImage,0,0,Graphics.TOP|Graphics.LEFT);
        drawBar(g,1);
        break;
    }

    g.setClip(0,0,176,186);
  }

  /**
   * Banners are stacked 18 px apart in the quest sheet at x 24, from y 20 for type 0 to y 74 for
   * type 3; types 2 and 3 are 3 px wider.
   */
  public void drawTitleBanner(Graphics g,int x,int y,int type)
  {
    switch (type)
    {
      case 0: 
        g.setClip(x,y,50,18);
        g.drawImage(questImage,x-24,y-20,Graphics.TOP|Graphics.LEFT);
        break;
      case 1: 
        g.setClip(x,y,50,18);
        g.drawImage(questImage,x-24,y-38,Graphics.TOP|Graphics.LEFT);
        break;
      case 2: 
        g.setClip(x,y,53,18);
        g.drawImage(questImage,x-24,y-56,Graphics.TOP|Graphics.LEFT);
        break;
      case 3: 
        g.setClip(x,y,53,18);
        g.drawImage(questImage,x-24,y-74,Graphics.TOP|Graphics.LEFT);
        break;
    }
    g.setClip(0,0,176,208);
  }

  /**
   * Type 0 is the 124x137 panel ending just above the bar at y 49; type 1 clips from y 95 with the
   * sheet at -42, so its source rows start at 137, right below type 0.
   */
  public void drawSidePanel(Graphics g,int type)
  {
    switch (type)
    {
      case 0:
        g.setClip(0,208-barHeight-137,124,137);
        g.drawImage(menuImage,0,208-barHeight-137,Graphics.TOP|Graphics.LEFT);
        break;
      case 1:
        g.setClip(0,208-barHeight-91,124,92);
        g.drawImage(menuImage,0,-42,Graphics.TOP|Graphics.LEFT);
        break;
    }
    g.setClip(0,0,176,208);
  }

  /**
   * Bar strips are stacked 22 px apart; type 1 draws the sheet at y 164 under a clip starting at
   * 186, showing source rows 22 to 43.
   */
  public void drawBar(Graphics g,int type)
  {
    g.setClip(0,208-barHeight,176,barHeight);
    g.drawImage(barImage,0,208-barHeight-type*barHeight,Graphics.TOP|Graphics.LEFT);
    g.setClip(0,0,176,208);
  }

  /**
   * Only types 2 and 4 draw anything; any other type just resets the clip.
   */
  public void drawTopBanner(Graphics g,int type)
  {
    switch (type)
    {
      case 2:
        g.setClip(0,0,176,62);
        g.drawImage(themeImage,0,0,Graphics.TOP|Graphics.LEFT);
        break;
      case 4:
        g.setClip(0,0,176,45);
        g.drawImage(themeImage,0,-62,Graphics.TOP|Graphics.LEFT);
        break;
    }
    g.setClip(0,0,176,208);
  }

  /**
   * Source rows work out to 133 for the 18-px top strip, 151 for every one of the eight 22-px
   * rows, which repeat one strip, and 173 for the 13-px bottom.
   */
  public void drawBackground(Graphics g)
  {
    // Background image.
    g.setClip(0,0,176,18);
    g.drawImage(screenImage,0,-133,Graphics.TOP|Graphics.LEFT);
    for (int i = 0; i < 8; i++)
    {
      g.setClip(0,18+22*i,176,22);
      g.drawImage(screenImage,0,-133+22*i,Graphics.TOP|Graphics.LEFT);
    }
    g.setClip(0,176+18,176,32-19);
    g.drawImage(screenImage,0,21,Graphics.TOP|Graphics.LEFT);
    g.setClip(0,0,176,208);
  }

  public void drawMenu(Graphics g,int type)
  {
    drawBackground(g);
    switch (type)
    {
      case 0:
        drawTitleBanner(g,62,176,2);
        break;
      case 1:
        drawTitleBanner(g,4,176,1);
        drawTitleBanner(g,122,176,0);
        break;
      case 3:
        drawTitleBanner(g,4,176,2);
        drawTitleBanner(g,121,176,3);
        break;
    }
  }
/**
 * Spell icons are 24x30 cells at source (34+type*24, 120), with type counted from 0.
 */
public void drawSpellIcon(Graphics g,int x,int y,int type)
  {
    g.setClip(x,y,24,30);
    g.drawImage(questImage,x-34-type*24,y-120,Graphics.TOP|Graphics.LEFT);
    g.setClip(0,0,176,208);
  }

  /**
   * Spell images are 66x44 cells in one row, type counted from 1; like the slot and label methods
   * after it, this leaves the clip on the cell.
   */
  public void drawSpellImage(Graphics g,int x,int y,int type)
  {
    g.setClip(x,y,66,44);
    g.drawImage(spellImage,x-(type-1)*66,y,Graphics.TOP|Graphics.LEFT);
  }

  public void drawSlot(Graphics g,int x,int y)
  {
    g.setClip(x,y,22,30);
    g.drawImage(screenImage,x-98,y,Graphics.TOP|Graphics.LEFT);
  }

  public void drawWideLabel(Graphics g,int x,int y)
  {
    g.setClip(x,y,121,18);
    g.drawImage(questImage,x-34,y-150,Graphics.TOP|Graphics.LEFT);
  }

public void drawSmallSlot(Graphics g,int x,int y)
  {
    g.setClip(x,y,24,30);
    g.drawImage(screenImage,x-120,y,Graphics.TOP|Graphics.LEFT);
  }

  public void drawCornerIcon(Graphics g,int x,int y)
  {
    g.setClip(x,y,30,30);
    g.drawImage(screenImage,x-38,y,Graphics.TOP|Graphics.LEFT);
    g.setClip(0,0,176,208);
  }

  public void drawStatIcon(Graphics g,int x,int y)
  {
    g.setClip(x,y,29,30);
    g.drawImage(screenImage,x-68,y,Graphics.TOP|Graphics.LEFT);
    g.setClip(0,0,176,208);
  }

  /**
   * clipRect narrows the caller's clip instead of replacing it, and nothing restores it. Type 2
   * tiles are 30x60 and reach 30 px above y so their bottom lines up with 30x30 tiles; index picks
   * the column.
   */
  public void drawMapTile(Graphics g,int type,int index,int x,int y)
  {
    if (type == 2)
    {
      g.clipRect(x,y+30-60,30,60);
      g.drawImage(mapImage2,x-index*30,y+30-60,Graphics.TOP|Graphics.LEFT);
    }
    else
    {
      g.clipRect(x,y+30-30,30,30);
      g.drawImage(mapImage,x-index*30,y+30-30,Graphics.TOP|Graphics.LEFT);
    }
  }

  /**
   * Sets the colour as a side effect and returns the signed text: 3 gives red "+3", -2 blue "-2"
   * and 0 black "0".
   */
  public String describeDelta(Graphics g,int type)
  {
    if (type > 0)
    {
      g.setColor(255,0,0);
      return "+" + String.valueOf(type);
    }
    else if (type < 0)
    {
      g.setColor(0,0,255);
      return String.valueOf(type);
    }
    else
    {
      g.setColor(0,0,0);
      return String.valueOf(type);
    }
  }

}
