/*
 * Pairs a creature sprite with a numeric value, draws both through UiRenderer and persists only
 * sprite and value, as a byte then a big-endian short.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

class Badge implements Persistable 
{

  public byte sprite;
  public short value;
  public short altValue = 0;
  public int timer = 0;
  public int flags = 0;
  public boolean visible = true;
  public short rank = 0;
  public boolean selected = false;
  public byte alignment = 0;
  public byte style = 0;

  Badge()
  {
  }

  Badge(byte sprite,int value)
  {
    this.sprite = sprite;
    this.value = (short)value;
  }

  /**
   * stat 0 draws only the creature, 2 shows altValue and any other stat shows value. thousands,
   * hundreds and tens hold the hundreds, tens and units digits: 57 gives 0, 5 and 7, and leading
   * zeros are not drawn.
   */
  public void drawBadge(UiRenderer app,Graphics g,int x,int y,int side,int stat)
  {
    app.drawCreature(g,x,y,sprite,side,alignment);

    if (stat != 0) // Display value.
    {
      short value = this.value;
      if (stat == 2)
      {
        value = altValue;
      }
      int thousands = value / 100;
      int hundreds = (value % 100) / 10;
      int tens = (value % 100) % 10;
      // Alignment 0 right-aligns the digits, with units at x+20 and each higher digit 4 px further
      // left; otherwise they run rightward from x.
      if (alignment == 0)
      {
        app.drawDigit(g,x+24-4,y+30-7,tens);
        if ((hundreds != 0) || (thousands != 0))
        {
          app.drawDigit(g,x+24-8,y+30-7,hundreds);
        }
        if (thousands != 0)
        {
          app.drawDigit(g,x+24-12,y+30-7,thousands);
        }
      }
      else
      {
        int cx = x;
        if (thousands != 0)
        {
          app.drawDigit(g,cx,y+30-7,thousands);
          cx += 4;
        }
        if ((thousands != 0) || (hundreds != 0))
        {
          app.drawDigit(g,cx,y+30-7,hundreds);
          cx += 4;
        }
        app.drawDigit(g,cx,y+30-7,tens);
      }
    }
  }

  public byte[] toBytes()
    throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);

    out.writeByte(sprite);
    out.writeShort(value);

    out.flush();
    return b.toByteArray();
  }

  /**
   * Reads the three bytes toBytes writes; altValue and the other fields keep their current values.
   */
  public void fromBytes(byte[] data)
    throws IOException
  {
    ByteArrayInputStream b = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(b);
    sprite = in.readByte();
    value = in.readShort();
  }

}
