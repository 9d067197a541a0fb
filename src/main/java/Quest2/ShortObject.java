/*
 * Extends StateRecord with one short value, which activateObject in GameMap adds to the player's
 * gold. The resource form has the short after the parent fields. The saved form puts an int length
 * and the parent's bytes first.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ShortObject extends StateRecord {
   private short value;

   public ShortObject() {
   }

   public short getValue() {
      return this.value;
   }

   public void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      this.value = in.readShort();
   }

   public byte[] toBytes() throws IOException {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      byte[] parentData = super.toBytes();
      out.writeInt(parentData.length);
      out.write(parentData);
      out.writeShort(this.value);
      out.flush();
      return byteStream.toByteArray();
   }

   public void fromBytes(byte[] data) throws IOException {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);
      // The int prefix sizes the parent block, so the short is read right after it.
      byte[] parentData = new byte[in.readInt()];
      in.readFully(parentData);
      super.fromBytes(parentData);
      this.value = in.readShort();
      byteStream = null;
      in = null;
   }
}
