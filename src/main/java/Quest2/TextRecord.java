/*
 * Record that adds a text string after the base fields, readable inline from a stream or from the
 * length-prefixed form that toBytes produces.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TextRecord extends Record 
{

  String text;

  public TextRecord()
  {
  }

  public void readFrom(DataInputStream inStream)
    throws IOException
  {
    super.readFrom(inStream);
    // Here the text is a signed short length followed by that many bytes decoded by
    // GameState.decodeUtf, and the base fields come without the int prefix that toBytes writes.
    byte[] b = new byte[inStream.readShort()];
    inStream.readFully(b);
    text = GameState.decodeUtf(b);
  } 


  public byte[] toBytes()
    throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    byte[] basicRecord = super.toBytes();
    out.writeInt(basicRecord.length);
    out.write(basicRecord);

    // writeUTF adds its own two-byte length, which readUTF in fromBytes consumes, and throws
    // UTFDataFormatException if the encoded text exceeds 65535 bytes.
    out.writeUTF(text);

    out.flush();
    return b.toByteArray();
  }

  public void fromBytes(byte[] data)
    throws IOException
  {

    ByteArrayInputStream b = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(b);

    // Base class.
    int basicRecordSize = in.readInt();
    byte[] basicRecord = new byte[basicRecordSize];
    in.readFully(basicRecord);
    super.fromBytes(basicRecord);

    text = in.readUTF();

    basicRecord = null;
    data = null;
  }


}
