/*
 * Stores one int as a 2-byte big-endian short, and fromBytes reads it back sign-extended. Values
 * outside -32768 to 32767 do not survive the round trip: 40000 is written as its low 16 bits and
 * reads back as -25536.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ShortRecord implements Persistable {

    public int value;

    ShortRecord() {
    }

    ShortRecord(int v) {
        value = v;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(buffer);
        i.writeShort(value);
        i.flush();
        return buffer.toByteArray();
    }

    public void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream i = new ByteArrayInputStream(data);
        DataInputStream o = new DataInputStream(i);
        value = o.readShort();
    }
}
