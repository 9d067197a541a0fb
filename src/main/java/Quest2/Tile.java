/*
 * One map cell: three layer bytes, a flags byte and a type byte. draw paints the requested layer
 * through the renderer and skips a layer whose byte is 0; layer 2 is drawn only while the tile is
 * free and uses the group from the high bits of the flags. toBytes, fromBytes and readFrom use the
 * same five-byte order; only readFrom, which reads from a shared stream, also marks type-0 tiles
 * inactive.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

class Tile {
    byte count0 = 0, count1 = 0, count2 = 0,
    flags = 0;
    byte type;

    /**
     * Reads a byte as 0 to 255: -56 becomes 200.
     */
    private int toUnsigned(byte b) {
        if (b < 0)
            return 256 + b;
        return b;
    }

    public void draw(UiRenderer renderer, Graphics g, int x, int y, int layer) {
        switch (layer) {
            case 0:
                // A stored 0 means the layer is empty; countAt would give -1 for it.
                if(count0!=0){
                    renderer.drawMapTile(g, 0, countAt(0), x, y);
                }
                break;
            case 1:
                if(count1!=0){
                    renderer.drawMapTile(g, 0, countAt(1), x, y);
                }
                break;
            case 2:
                if(count2!=0 && isFree()){
                    renderer.drawMapTile(g, getGroup(), countAt(2), x, y);
                }
                break;
        }
    }

    /**
     * Flag bits: 1 seen, 2 not free, 4 inactive, 8 walkable; the bits above them hold the
     * group.
     */
    public boolean isWalkable() {
        return (flags & 8) == 8;
    }

    public void addFlags(byte f) {
        // Bits are ORed in, so flags already set stay set.
        flags |= f;
    }

    public void clearFlags() {
        flags = 0;
    }

    public boolean isSeen() {
        return (flags & 1) == 1;
    }

    public boolean isFree() {
        return (flags & 2) != 2;
    }

    public boolean isActive() {
        return (flags & 4) != 4;
    }

    public byte[] toBytes() throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(count0);
        o.writeByte(count1);
        o.writeByte(count2);
        o.writeByte(flags);
        o.writeByte(type);
        o.flush();
        return b.toByteArray();
    }

    public void fromBytes(byte[] data) throws java.io.IOException {
        ByteArrayInputStream b = new ByteArrayInputStream(data);
        DataInputStream i = new DataInputStream(b);
        count0 = i.readByte();
        count1 = i.readByte();
        count2 = i.readByte();
        flags = i.readByte();
        type = i.readByte();
    }

    public void readFrom(DataInputStream i) throws java.io.IOException {
        flags = 0;
        count0 = i.readByte();
        count1 = i.readByte();
        count2 = i.readByte();
        flags = i.readByte();
        type = i.readByte();
        // Tiles of type 0 always get flag 4, so isActive is false for them.
        if(type==0)
            addFlags((byte)4);
    }

    /**
     * Converts the layer byte to unsigned and subtracts 1, so a stored 1 gives 0 and a stored 0xFF
     * gives 254; any layer other than 0 or 1 reads count2.
     */
    public int countAt(int layer) {
        switch (layer) {
            case 0:
                return toUnsigned(count0) - 1;
            case 1:
                return toUnsigned(count1) - 1;
            default:
                return toUnsigned(count2) - 1;
        }
    }

    public int getGroup() {
        // Example: flags 0x35 gives group 3, with bit 1 (seen) and bit 4 (inactive) set.
        return flags >> 4;
    }

}
