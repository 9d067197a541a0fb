/*
 * Loads 20 Stats records from a bundled resource when constructed and serves them by 1-based id.
 * Each record is a one-byte length followed by that many bytes, which Stats.fromBytes decodes.
 */
package Quest2;

import java.io.DataInputStream;
import java.io.IOException;

//
// Loads the creature definitions from 'map/creatures.dat'
//
class CreatureTable
{
    /**
     * The 20 entries match the loop count in loadCreatures.
     */
    private Stats creatures[] = new Stats[20];

    // Loads creature table from file
    CreatureTable()
    {
        loadCreatures();
    }

    public Stats getCreature(int id)
    {
        // Ids are 1-based: id 1 returns creatures[0] and id 20 returns creatures[19], while 0 or
        // 21 throws ArrayIndexOutOfBoundsException.
        return creatures[id - 1];
    }

    public void loadCreatures()
    {
        try
        {
            DataInputStream inputstream = new DataInputStream(getClass().getResourceAsStream("/Quest2/map/creatures.dat"));
            for(int i = 0; i < 20; i++)
            {
                byte[] data = new byte[inputstream.readByte()];
                inputstream.readFully(data);
                creatures[i] = new Stats();
                // If a read fails partway, the error is printed and the later entries stay null,
                // so getCreature returns null for them.
                creatures[i].fromBytes(data);
            }
            inputstream.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}
