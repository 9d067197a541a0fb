/*
 * Keeps a list of PositionRecord cards, lets callers list, fetch by index and remove them, and
 * tests whether every card's count is spent. Cards come either from level data through readFrom,
 * which reads a short count and then that many records, or from a saved blob through fromBytes.
 * toBytes writes an int length followed by the list's own bytes, and fromBytes reads that same
 * layout back, so the two must change together.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

//
// Holds a list of cards.
//
class CardDeck
{
    /**
     * The most cards the deck holds.
     */
    public final byte capacity = 5;
    private PersistentList cards;

    public CardDeck()
    {
        // The list is created with capacity as its size argument.
        cards = new PersistentList(capacity);
    }

    public int size()
    {
        return cards.size();
    }

    public Enumeration getCards()
    {
        return cards.elements();
    }

    public PositionRecord getCard(int i)
    {
        return (PositionRecord)cards.get(i);
    }

    public void removeCard(PositionRecord positionrecord)
    {
        cards.remove(positionrecord);
    }

    /**
     * Returns true when no card has count above 0, which includes an empty deck.
     */
    public boolean isDepleted()
    {
        // The loop returns false at the first card whose count is above 0. Reaching the end
        // returns true, so counts 0, -1, 3 give false at the third card, and counts 0, 0 give
        // true.
        Enumeration enumeration = getCards();
        PositionRecord positionrecord;
        do
        {
            if(!enumeration.hasMoreElements())
            {
                return true;
            }
            positionrecord = (PositionRecord)enumeration.nextElement();
        }
        while(positionrecord.count <= 0);
        return false;
    }

    public void readFrom(DataInputStream input)
        throws IOException
    {
        // The count is a signed short. Cards are appended after any already held, because the list
        // is not cleared first.
        short count = input.readShort();
        for(int i = 0; i < count; i++)
        {
            PositionRecord card = new PositionRecord();
            card.readFrom(input);
            cards.add(card);
        }
    }

    public byte[] toBytes()
        throws IOException
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        byte[] data = cards.toBytes();
        // The length prefix lets fromBytes read back exactly this many bytes. An empty list writes
        // only the four-byte 0.
        dataoutputstream.writeInt(data.length);
        if(data.length > 0)
        {
            dataoutputstream.write(data);
        }
        dataoutputstream.flush();
        return bytearrayoutputstream.toByteArray();
    }

    public void fromBytes(byte[] data)
        throws IOException
    {
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        // readFully throws EOFException when data holds fewer bytes than its prefix claims.
        byte[] bytes = new byte[datainputstream.readInt()];
        datainputstream.readFully(bytes);
        cards.fromBytes(bytes);
        datainputstream = null;
        bytearrayinputstream = null;
    }

}
