/*
 * A list of up to a fixed number of items, kept in a Vector, that can be turned into bytes and
 * back. toBytes writes the count, then for each item its class name, an int length and the item's
 * own bytes. fromBytes reads the same layout and rebuilds each item by reflection. Every item must
 * implement Persistable.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class PersistentList implements Persistable {
   private int capacity;
   private Vector items;

   PersistentList(int capacity) {
      this.items = new Vector(capacity);
      this.capacity = capacity;
   }

   /**
    * Capacity is checked only here. fromBytes appends items without checking it.
    */
   public boolean add(Object item) {
      if (this.items.size() >= this.capacity) {
         return false;
      } else {
         this.items.addElement(item);
         return true;
      }
   }

   /**
    * removeElement drops the first element equal to item, if there is one.
    */
   public void remove(Object item) {
      this.items.removeElement(item);
   }

   public void clear() {
      this.items.removeAllElements();
   }

   public Enumeration elements() {
      return this.items.elements();
   }

   public boolean isEmpty() {
      return this.items.isEmpty();
   }

   public int size() {
      return this.items.size();
   }

   /**
    * Throws ArrayIndexOutOfBoundsException when index is outside 0 to size minus 1.
    */
   public Object get(int index) {
      return this.items.elementAt(index);
   }

   public byte[] toBytes() throws IOException {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      int count = this.items.size();
      out.writeInt(count);

      for(int index = 0; index < count; ++index) {
         Object item = this.items.elementAt(index);
         out.writeUTF(item.getClass().getName());
         byte[] data = ((Persistable)item).toBytes();
         out.writeInt(data.length);
         if (data.length > 0) {
            out.write(data);
         } else {
            if (item != null) {
               throw new IOException("Cannot persist object of type " + item.getClass().getName());
            }

            out.writeByte(0);
         }
      }

      out.flush();
      return byteStream.toByteArray();
   }

   /**
    * Existing items are kept and the decoded ones are appended, so call clear first to replace the
    * contents.
    */
   public void fromBytes(byte[] data) throws IOException {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);
      int count = in.readInt();

      for(int index = 0; index < count; ++index) {
         String className = in.readUTF();
         byte[] itemData = new byte[in.readInt()];
         in.readFully(itemData);

         try {
            Object item = Class.forName(className).newInstance();
            ((Persistable)item).fromBytes(itemData);
            this.items.addElement(item);
         } catch (IOException e) {
            throw e;
         } catch (Exception e) {
            // Reflection errors become IOException. Items decoded before the failure stay in the
            // list.
            throw new IOException("Exception " + e.toString());
         }
      }

   }
}
