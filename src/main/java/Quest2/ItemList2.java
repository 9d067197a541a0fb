/*
 * Holds a list of Badge entries plus a status byte. readFrom parses level data: a signed count
 * byte, then a byte and a short for each badge, then the status. toBytes writes an int length, the
 * list's bytes and the status, and fromBytes reads that layout back in the same order.
 * hasAnyActive reports whether any badge has a nonzero value.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

//
// A list of badges with a status byte.
//
class ItemList2
{
    public PersistentList items = new PersistentList(5);
    byte status;

    public boolean hasAnyActive()
    {
        // Returns true at the first badge whose value is not 0. An empty list gives false.
        Enumeration elements = items.elements();
        Badge element;
        do
        {
            if(!elements.hasMoreElements())
            {
                return false;
            }
            element = (Badge)elements.nextElement();
        }
        while(element.value == 0);
        return true;
    }

    public void readFrom(DataInputStream input)
        throws IOException
    {
        // The count is a signed byte, so a negative value runs no iterations.
        byte i = input.readByte();
        for(int j = 0; j < i; j++)
        {
            // Java evaluates arguments left to right, so the byte is read before the short, which
            // matches the stream order.
            addItem(new Badge(input.readByte(), input.readShort()));
        }
        status = input.readByte();
    }

    public byte[] toBytes()
        throws IOException
    {
        ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(byteoutputstream);
        byte[] data = items.toBytes();
        dataoutputstream.writeInt(data.length);
        if(data.length > 0)
        {
            dataoutputstream.write(data);
        }
        // The status follows the list, so fromBytes can read it only after skipping the list's
        // prefixed bytes.
        dataoutputstream.writeByte(status);
        dataoutputstream.flush();
        return byteoutputstream.toByteArray();
    }

    public void fromBytes(byte[] data)
        throws IOException
    {
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        byte[] bytes = new byte[datainputstream.readInt()];
        datainputstream.readFully(bytes);
        items.fromBytes(bytes);
        status = datainputstream.readByte();
        datainputstream = null;
        bytearrayinputstream = null;
    }

    public void addItem(Badge element)
    {
        items.add(element);
    }
}
