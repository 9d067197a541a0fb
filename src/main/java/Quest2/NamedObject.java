/*
 * A record with six texts, strength, defense and a type byte, which GameMap tests for the values 2
 * and 3. readFrom takes the resource form, where each text is a length followed by raw bytes
 * decoded by GameState.decodeUtf. toBytes and fromBytes use writeUTF and readUTF instead, after
 * the parent's bytes with an int length prefix. Both forms must keep the same field order.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class NamedObject extends Record {
   public String name;
   public short strength;
   public short defense;
   public byte type = 0;
   public String description;
   public String title;
   public String label;
   public String subtitle;
   public String hint;

   public void readFrom(DataInputStream in) throws IOException {
      super.readFrom(in);
      // The name's length is one signed byte, so a name holds at most 127 bytes. The other five
      // texts use short lengths.
      byte[] text = new byte[in.readByte()];
      in.readFully(text);
      this.name = GameState.decodeUtf(text);
      text = new byte[in.readShort()];
      in.readFully(text);
      this.description = GameState.decodeUtf(text);
      text = new byte[in.readShort()];
      in.readFully(text);
      this.title = GameState.decodeUtf(text);
      text = new byte[in.readShort()];
      in.readFully(text);
      this.label = GameState.decodeUtf(text);
      text = new byte[in.readShort()];
      in.readFully(text);
      this.subtitle = GameState.decodeUtf(text);
      text = new byte[in.readShort()];
      in.readFully(text);
      this.hint = GameState.decodeUtf(text);
      // The resource holds no type byte, so readFrom leaves type unchanged, which is 0 on a new
      // object.
      this.strength = in.readShort();
      this.defense = in.readShort();
   }

   public byte[] toBytes() throws IOException {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      byte[] parentData = super.toBytes();
      out.writeInt(parentData.length);
      out.write(parentData);
      // writeUTF throws if a text is null or encodes to more than 65535 bytes. readFrom sets all
      // six texts.
      out.writeUTF(this.name);
      out.writeUTF(this.description);
      out.writeUTF(this.title);
      out.writeUTF(this.label);
      out.writeUTF(this.subtitle);
      out.writeUTF(this.hint);
      out.writeShort(this.strength);
      out.writeShort(this.defense);
      // type is saved even though readFrom never reads it, so a value set after loading survives a
      // save and reload.
      out.writeByte(this.type);
      out.flush();
      return byteStream.toByteArray();
   }

   public void fromBytes(byte[] data) throws IOException {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);
      byte[] parentData = new byte[in.readInt()];
      in.readFully(parentData);
      super.fromBytes(parentData);
      this.name = in.readUTF();
      this.description = in.readUTF();
      this.title = in.readUTF();
      this.label = in.readUTF();
      this.subtitle = in.readUTF();
      this.hint = in.readUTF();
      this.strength = in.readShort();
      this.defense = in.readShort();
      this.type = in.readByte();
      byteStream = null;
      in = null;
   }
}
