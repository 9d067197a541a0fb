package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fixed 5-byte layout: kind (1 byte), posX (2 bytes), posY (2 bytes). readFrom reads the same
 * layout from a shared stream with no length prefix.
 */
class PositionRecord implements Persistable {
  public byte kind;
  public short posX;
  public short posY;

  public PositionRecord() {
  }

  public void readFrom(DataInputStream input) throws IOException {
    kind = input.readByte();
    posX = input.readShort();
    posY = input.readShort();
  }

  public byte[] toBytes() throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream i = new DataOutputStream(buffer);
    i.writeByte(kind);
    i.writeShort(posX);
    i.writeShort(posY);
    i.flush();
    return buffer.toByteArray();
  }

  public void fromBytes(byte[] data) throws IOException {
    ByteArrayInputStream i = new ByteArrayInputStream(data);
    DataInputStream o = new DataInputStream(i);
    kind = o.readByte();
    posX = o.readShort();
    posY = o.readShort();
  }
}
