/*
 * Keeps integer keys in a PersistentList, each wrapped in a ShortRecord, and finds them by a
 * linear scan of elements(). removeKey drops only the first matching record and returns at once,
 * so the enumeration is not touched after remove; a missing key changes nothing.
 */
package Quest2;

import java.util.Enumeration;

class ItemList extends PersistentList {
    public ItemList(int collId) {
        super(collId);
    }

    public boolean addKey(int key) {
        return super.add(new ShortRecord(key));
    }

    public void removeKey(int key) {
        Enumeration keysEnum = elements();
        ShortRecord key1;
        while (keysEnum.hasMoreElements()) {
            key1 = (ShortRecord) keysEnum.nextElement();
            if (key1.value == key) {
                remove(key1);
                return;
            }
        }
    }

    public boolean containsKey(int key) {
        Enumeration keysEnum = elements();
        while (keysEnum.hasMoreElements())
            if (((ShortRecord) keysEnum.nextElement()).value == key)
                return true;
        return false;
    }
}
