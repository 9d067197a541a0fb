/*
 * Extends StateRecord with a name and nine single-byte fields, and uses two separate encodings.
 * readFrom parses level data: the parent's fields, then a name behind a one-byte length that
 * GameState.decodeUtf decodes, then the bytes and the flag. toBytes and fromBytes form the save
 * format: the parent's own toBytes blob behind an int length, then the name through writeUTF, then
 * the same fields. Each pair must list the fields in the same order.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Creature extends StateRecord
{
    String name;
    byte level2;
    byte attack;
    byte defense;
    byte magic;
    byte speed;
    byte range;
    byte cost;
    byte value;
    boolean flag;

    public Creature()
    {
    }

    public void readFrom(DataInputStream input)
        throws IOException
    {
        // The parent's fields come first in the stream, so they must be consumed before the name
        // is read.
        super.readFrom(input);
        // The length byte is signed, so a name longer than 127 bytes cannot be read this way.
        byte[] stringbytes = new byte[input.readByte()];
        input.readFully(stringbytes);
        name = GameState.decodeUtf(stringbytes);
        level2 = input.readByte();
        attack = input.readByte();
        defense = input.readByte();
        magic = input.readByte();
        speed = input.readByte();
        range = input.readByte();
        cost = input.readByte();
        value = input.readByte();
        flag = input.readBoolean();
    }

    public byte[] toBytes()
        throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        byte[] data = super.toBytes();
        // The parent blob carries a length prefix so fromBytes can split it off without knowing
        // its layout.
        output.writeInt(data.length);
        output.write(data);
        // writeUTF adds its own two-byte length, unlike the one-byte length readFrom expects, so
        // save data and level data are not interchangeable. A null name throws
        // NullPointerException here.
        output.writeUTF(name);
        output.writeByte(level2);
        output.writeByte(attack);
        output.writeByte(defense);
        output.writeByte(magic);
        output.writeByte(speed);
        output.writeByte(range);
        output.writeByte(cost);
        output.writeByte(value);
        output.writeBoolean(flag);
        output.flush();
        return bytes.toByteArray();
    }

    public void fromBytes(byte[] data)
        throws IOException
    {
        ByteArrayInputStream istream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(istream);
        // The parent blob is read back by its int prefix and decoded by StateRecord before this
        // class reads its own fields.
        data = new byte[input.readInt()];
        input.readFully(data);
        super.fromBytes(data);
        name = input.readUTF();
        level2 = input.readByte();
        attack = input.readByte();
        defense = input.readByte();
        magic = input.readByte();
        speed = input.readByte();
        range = input.readByte();
        cost = input.readByte();
        value = input.readByte();
        flag = input.readBoolean();
    }

}
