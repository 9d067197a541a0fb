/*
 * Base for records stored as a kind byte, a level byte and a short slot; subclasses wrap these
 * four bytes with their own data.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract class Record 
{

  int kind;
  int level;
  short slot = 0; // Key of the associated object in the map.

  public byte[] toBytes()
    throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    // writeByte keeps only the low 8 bits and readByte sign-extends, so kind and level round-trip
    // only within -128 to 127.
    out.writeByte(kind);
    out.writeByte(level);
    out.writeShort(slot);
    out.flush();
    return b.toByteArray();
  }

  public void fromBytes(byte[] data)
    throws IOException
  {
    ByteArrayInputStream b = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(b);
    kind = in.readByte();
    level = in.readByte();
    slot = in.readShort();
    b = null;
    in = null;
    data = null;
  }

  public void readFrom(DataInputStream inStream)
    throws IOException
  {
    kind = inStream.readByte();
    level = inStream.readByte();
    slot = inStream.readShort();
  } 

  public void applyEffect(GameMap map)
  {
    // Slot 0 skips the lookup entirely, so no object is fetched or written back.
    if (slot != 0)
    {
      NamedObject obj = (NamedObject)map.getObject(slot);
      // Objects of type 3 stay unchanged; others become type 2.
      if (obj.type != 3)
      {
        obj.type = 2;
        map.setObject(obj,slot);
      }
      obj = null;
    }
  }

}
