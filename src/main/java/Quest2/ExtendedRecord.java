package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ExtendedRecord extends CompositeObject 
{

  CardDeck spellOffers = new CardDeck();
  short questId;

  /**
   * Base, spell offers and quest id are read inline here with no length prefixes, unlike fromBytes.
   */
  public void readFrom(DataInputStream inStream)
    throws IOException
  {
    super.readFrom(inStream);
    spellOffers.readFrom(inStream);
    questId = inStream.readShort();
  } 

  /**
   * Layout is an int length and base bytes, an int length and spell offer bytes, then a short quest id.
   * fromBytes reads them in this order.
   */
  public byte[] toBytes()
    throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    byte[] basicRecord = super.toBytes();
    out.writeInt(basicRecord.length);
    out.write(basicRecord);

    byte[] cardDeckRecord = spellOffers.toBytes();
    out.writeInt(cardDeckRecord.length);
    // An empty offer list writes only a zero length. fromBytes then passes a zero-length array to
    // spellOffers.fromBytes.
    if (cardDeckRecord.length > 0)
    {
      out.write(cardDeckRecord);
    }

    out.flush();
    // Writing after flush still lands in the result, because DataOutputStream writes straight into
    // the byte array stream.
    out.writeShort(questId);
    return b.toByteArray();
  }

  public void fromBytes(byte[] data)
    throws IOException
  {
    ByteArrayInputStream b = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(b);

    // Base class.
    int basicRecordSize = in.readInt();
    byte[] basicRecord = new byte[basicRecordSize];
    in.readFully(basicRecord);
    super.fromBytes(basicRecord);

    // Card deck.
    byte[] cardDeckRecord = new byte[in.readInt()];
    in.readFully(cardDeckRecord);
    spellOffers.fromBytes(cardDeckRecord);

    questId = in.readShort();
  }


}
