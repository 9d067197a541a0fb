package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class StateRecord2 extends StateRecord {
    byte tier;
    short questId;

    /**
     * Reads base fields straight from the stream without the length prefix that fromBytes expects,
     * so the two formats differ.
     */
    public void readFrom(DataInputStream input) throws IOException {
        super.readFrom(input);
        tier = input.readByte();
        questId = input.readShort();
    }

    /**
     * Layout: an int length, then the base record's bytes, then tier (1 byte) and questId (2
     * bytes). The length lets fromBytes give the base exactly its own bytes.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(buffer);
        byte[] b = super.toBytes();
        i.writeInt(b.length);
        i.write(b);
        i.writeByte(tier);
        i.writeShort(questId);
        i.flush();
        return buffer.toByteArray();
    }

    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream i = new ByteArrayInputStream(data);
        DataInputStream o = new DataInputStream(i);
        byte[] b = new byte[o.readInt()];
        o.readFully(b);
        super.fromBytes(b);
        tier = o.readByte();
        questId = o.readShort();
    }
}
