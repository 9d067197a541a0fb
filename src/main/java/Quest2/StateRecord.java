/*
 * Extends the base record with an ItemList2 army that can be loaded from a shared stream or
 * round-tripped through length-prefixed byte arrays; hasArmy reports whether any army entry is
 * active.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class StateRecord extends Record 
{

  ItemList2 army = new ItemList2();

  public ItemList2 getArmy()
  {
    return army;
  }

  public boolean hasArmy()
  {
    return army.hasAnyActive();
  }

  public void readFrom(DataInputStream inStream)
    throws IOException
  {
    super.readFrom(inStream);
    army.readFrom(inStream);
  } 

  /**
   * Layout is an int length and base bytes, then an int length and army bytes. fromBytes reads
   * them in this order, while readFrom expects both without length prefixes.
   */
  public byte[] toBytes()
    throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    byte[] basicRecord = super.toBytes();
    out.writeInt(basicRecord.length);
    out.write(basicRecord);
    byte[] stateRecord = army.toBytes();
    out.writeInt(stateRecord.length);
    out.write(stateRecord);
    out.flush();
    return b.toByteArray();
  }

  /**
   * Each part is copied into its own array sized by its prefix, so the base and army parsers
   * cannot read past their own section; data shorter than a prefix claims makes readFully throw
   * EOFException.
   */
  public void fromBytes(byte[] data)
    throws IOException
  {
    ByteArrayInputStream b = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(b);
    byte[] basicRecord = new byte[in.readInt()];
    in.readFully(basicRecord);
    super.fromBytes(basicRecord);
    byte[] stateRecord = new byte[in.readInt()];
    in.readFully(stateRecord);
    army.fromBytes(stateRecord);
    stateRecord = null;
    basicRecord = null;
  }

}
