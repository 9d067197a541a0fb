package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fixed 5-byte layout: kind (1 byte), count (2 bytes), price (2 bytes). readFrom reads the same
 * layout from a shared stream with no length prefix.
 */
class PositionRecord implements Persistable {
  public byte kind;
  public short count;
  public short price;

  public PositionRecord() {
  }

  public void readFrom(DataInputStream input) throws IOException {
    kind = input.readByte();
    count = input.readShort();
    price = input.readShort();
  }

  public byte[] toBytes() throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream i = new DataOutputStream(buffer);
    i.writeByte(kind);
    i.writeShort(count);
    i.writeShort(price);
    i.flush();
    return buffer.toByteArray();
  }

  public void fromBytes(byte[] data) throws IOException {
    ByteArrayInputStream i = new ByteArrayInputStream(data);
    DataInputStream o = new DataInputStream(i);
    kind = o.readByte();
    count = o.readShort();
    price = o.readShort();
  }
}
