/*
 * Decodes one card definition from a byte array in this order: a type byte, a title behind a
 * one-byte length that decodeUtf turns into a String, then health, power, rank and price.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class CardInfo
{
    public byte type;
    public String title;
    public short health;
    public short power;
    public byte rank;
    public short price;

    public void fromBytes(byte[] data)
        throws IOException
    {
        ByteArrayInputStream istream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(istream);
        type = input.readByte();
        // The length byte is signed, so a length above 127 reads as negative and the array
        // creation throws NegativeArraySizeException.
        data = new byte[input.readByte()];
        input.readFully(data);
        title = GameState.decodeUtf(data);
        health = input.readShort();
        power = input.readShort();
        rank = input.readByte();
        price = input.readShort();
    }

}
