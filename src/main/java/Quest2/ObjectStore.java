/*
 * Keeps game records in the MIDP record store named quest2objects, one record per object. Each
 * entry is the object's class name written with writeUTF, then an int length, then the bytes from
 * toBytes. loadObject rebuilds the object by reflection and fromBytes. initObjects must run before
 * records are loaded: it empties the store and refills it from objects.dat, so record ids follow
 * the resource order. Most failures are caught and dropped without notice.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class ObjectStore {
   private final String storeName = "quest2objects";
   private RecordStore recordStore = null;
   private int objectCount;

   ObjectStore() {
      try {
         // If opening fails, recordStore stays null.
         this.recordStore = RecordStore.openRecordStore("quest2objects", true);
      } catch (RecordStoreException e) {
      }

   }

   public void close() {
      try {
         if (this.recordStore != null) {
            this.recordStore.closeRecordStore();
         }
      } catch (RecordStoreException e) {
      }

   }

   /**
    * Returns null on any failure, such as a missing id, an unknown class name or bad bytes.
    */
   public Record loadObject(int recordId) {
      Object object = null;

      try {
         byte[] record = this.recordStore.getRecord(recordId);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(byteStream);
         String className = in.readUTF();
         byte[] data = new byte[in.readInt()];
         in.readFully(data);
         // The stored name is fully qualified, such as Quest2.ShortObject, and the class needs a
         // no-argument constructor.
         object = Class.forName(className).newInstance();
         ((Record)object).fromBytes(data);
      } catch (RecordStoreException e) {
      } catch (IOException e) {
      } catch (Exception e) {
      }

      return (Record)object;
   }

   /**
    * setRecord replaces an existing record. An unknown id fails inside the catch below, and
    * nothing is saved.
    */
   public void saveObject(Record object, int recordId) {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);

      try {
         out.writeUTF(object.getClass().getName());
         byte[] data = object.toBytes();
         out.writeInt(data.length);
         // A non-null object that yields zero bytes throws here, and the catch below drops it, so
         // nothing is written.
         if (data.length > 0) {
            out.write(data);
         } else {
            if (object != null) {
               throw new IOException("Cannot persist object of type " + object.getClass().getName());
            }

            out.writeByte(0);
         }

         out.flush();
         data = byteStream.toByteArray();
         this.recordStore.setRecord(recordId, data, 0, data.length);
      } catch (RecordStoreException e) {
      } catch (IOException e) {
      } catch (Exception e) {
      }

   }

   public void initObjects() {
      try {
         // Deleting and reopening the store makes addRecord below number the records from 1 again.
         if (this.recordStore.getNumRecords() != 0) {
            this.recordStore.closeRecordStore();
            RecordStore.deleteRecordStore("quest2objects");
            this.recordStore = RecordStore.openRecordStore("quest2objects", true);
         }

         try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/Quest2/map/objects.dat"));
            this.objectCount = in.readShort();

            for(int index = 0; index < this.objectCount; ++index) {
               byte kind = in.readByte();
               Record object;
               // the type code in the resource selects the object class
               switch (kind) {
                  // Codes 1 and 4 both make an ExtendedRecord. Any code outside 1 to 9 makes a
                  // NamedObject.
                  case 1:
                  case 4:
                     object = new ExtendedRecord();
                     break;
                  case 2:
                     object = new StateRecord();
                     break;
                  case 3:
                     object = new ShortObject();
                     break;
                  case 5:
                     object = new ByteObject();
                     break;
                  case 6:
                     object = new TextRecord();
                     break;
                  case 7:
                     object = new CompositeObject();
                     break;
                  case 8:
                     object = new StateRecord2();
                     break;
                  case 9:
                     object = new Creature();
                     break;
                  default:
                     object = new NamedObject();
               }

               // readFrom must consume exactly this entry's bytes, or every later entry is read
               // from the wrong place.
               object.readFrom(in);
               ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
               DataOutputStream out = new DataOutputStream(byteStream);

               try {
                  out.writeUTF(object.getClass().getName());
                  byte[] data = object.toBytes();
                  out.writeInt(data.length);
                  if (data.length > 0) {
                     out.write(data);
                  } else {
                     if (object != null) {
                        throw new IOException("Cannot persist object of type " + object.getClass().getName());
                     }

                     out.writeByte(0);
                  }

                  out.flush();
                  data = byteStream.toByteArray();
                  // In a fresh store, the entry at index i gets record id i + 1. Tile types and
                  // quest ids refer to records by these ids.
                  this.recordStore.addRecord(data, 0, data.length);
               } catch (IOException e) {
               }

               object = null;
               byteStream = null;
               out = null;
            }

            in.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      } catch (RecordStoreException e) {
      }

      System.gc();
   }
}
