/*
 * Extends StateRecord with one byte value, which activateObject in GameMap offers to
 * Player.addSpell as a scroll. The resource form puts the byte after the parent fields. The saved
 * form wraps the parent's bytes in an int length prefix, then the byte.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ByteObject extends StateRecord {
   byte value;

   public void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.value = in.readByte();
   }

   public byte[] toBytes() throws IOException {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      byte[] parentData = super.toBytes();
      out.writeInt(parentData.length);
      out.write(parentData);
      out.writeByte(this.value);
      out.flush();
      return byteStream.toByteArray();
   }

   public void fromBytes(byte[] data) throws IOException {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);
      // The length prefix lets super.fromBytes see only the parent's bytes, so the trailing byte
      // is read right after them.
      byte[] parentData = new byte[in.readInt()];
      in.readFully(parentData);
      super.fromBytes(parentData);
      this.value = in.readByte();
      byteStream = null;
      in = null;
   }
}
