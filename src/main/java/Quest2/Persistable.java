/*
 * Contract for records that write their fields to a byte array and read the same layout back.
 */
package Quest2;

import java.io.IOException;

interface Persistable {
	public byte[] toBytes() throws IOException;
	public void fromBytes(byte[] data) throws IOException;
}
