/*
 * Pairs a tag byte with an amount short and stores them as 3 bytes, tag first, in big-endian
 * order.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Slot implements Persistable {
    public byte tag;
    public short amount;

    Slot() {
    }

    /**
     * The casts keep only the low bits: a tagType of 300 becomes 44, and a unitCount of 70000
     * becomes 4464.
     */
    Slot(int tagType, int unitCount) {
        tag = (byte) tagType;
        amount = (short) unitCount;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(buffer);
        i.writeByte(tag);
        i.writeShort(amount);
        i.flush();
        return buffer.toByteArray();
    }

    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream i = new ByteArrayInputStream(data);
        DataInputStream o = new DataInputStream(i);
        tag = o.readByte();
        amount = o.readShort();
    }
}
