package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * In the resource, the recruit offers sit between the parent fields and the enabled and kind2 bytes.
 * toBytes writes only the parent and the recruit offers.
 */
class CompositeObject extends StateRecord {
   CardDeck recruits = new CardDeck();
   boolean enabled;
   byte kind2;

   public void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      recruits.readFrom(in);
      this.enabled = in.readBoolean();
      this.kind2 = in.readByte();
   }

   public byte[] toBytes() throws IOException {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      byte[] data = super.toBytes();
      out.writeInt(data.length);
      out.write(data);
      data = recruits.toBytes();
      out.writeInt(data.length);
      // An empty offer list is written as a length of 0 with no bytes after it. fromBytes then reads
      // a zero-length array.
      if (data.length > 0) {
         out.write(data);
      }

      out.flush();
      return byteStream.toByteArray();
   }

   /**
    * Both parts carry an int length prefix and must be read back in the same order they were
    * written.
    */
   public void fromBytes(byte[] data) throws IOException {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);
      byte[] part = new byte[in.readInt()];
      in.readFully(part);
      super.fromBytes(part);
      part = new byte[in.readInt()];
      in.readFully(part);
      this.recruits.fromBytes(part);
      byteStream = null;
      in = null;
   }
}
