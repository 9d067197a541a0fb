/*
 * Fixed table of ten ints addressed from 1, serialized as exactly 40 bytes of big-endian ints.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ValueTable implements Persistable 
{

  private int[] values;

  public ValueTable()
  {
    values = new int[10];
  }

  /**
   * Index is 1-based: valueAt(1) returns values[0] and valueAt(10) values[9], while 0 or 11
   * returns -1.
   */
  public int valueAt(int index)
  { 
    int result = -1;
    if (((index-1) >= 0) && ((index-1) < 10))
    {
      result = values[index-1];
    }
    return result;
  }

  public byte[] toBytes()
    throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    for (int i = 0; i < 10; i++)
    {
      out.writeInt(values[i]);
    }
    out.flush();
    return b.toByteArray();
  }

  public void fromBytes(byte[] data)
    throws IOException
  {
    ByteArrayInputStream b = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(b);
    // data must hold at least 40 bytes, or readInt throws EOFException partway with the earlier
    // entries already overwritten.
    for (int i = 0; i < 10; i++)
    {
      values[i] = in.readInt();
    }
    b = null;
    in = null;
    data = null;
  }

  public void readFrom(DataInputStream inStream)
    throws IOException
  {
    for (int i = 0; i < 10; i++)
    {
      values[i] = inStream.readInt();
    }
  } 

}
