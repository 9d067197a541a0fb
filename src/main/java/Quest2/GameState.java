/*
 * Central object that the player, map and canvases all receive, so they reach each other through
 * its fields. initialize builds them in a fixed order after the constructor has stored the midlet
 * and display. Saves live in one record store holding two records, the map bytes as record 1 and
 * the player bytes as record 2. saveGame deletes and rewrites that store, loadGame reads it back
 * or starts a new game when it is empty, and resetGame deletes it and reloads from level data. The
 * object also holds four sound clips played one at a time, and decodeUtf turns UTF-8 bytes that
 * have no length prefix into a String.
 */
package Quest2;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

class GameState
{
    private final String storeName = "quest2game";

    CreatureTable creatures;
    SpellBook spellBook;

    Player player;
    GameMap map;
    UiRenderer screen;
    Quest2MIDlet midlet;
    GameScreen menu;
    GameCanvas mapCanvas;
    BattleCanvas battleCanvas;
    Display display;
    private Sound[] sounds;
    /**
     * Index of the clip started last, which playSound checks and may stop before switching.
     */
    private int currentSound = 0;
    /**
     * Set true after resetGame or loadGame finishes, including when loadGame caught an error.
     */
    boolean loaded = false;
    boolean soundEnabled = true;

    TextBox messageBox;

    GameState(Quest2MIDlet midlet, Display display)
    {
        this.display = display;
        this.midlet = midlet;
    }

    // Initialize everything
    public void initialize()
    {
        screen = new UiRenderer();
        messageBox = new TextBox(screen);
        creatures = new CreatureTable();
        spellBook = new SpellBook();
        player = new Player(this);
        map = new GameMap(this);
        battleCanvas = new BattleCanvas(this);
        mapCanvas = new GameCanvas(this);
        menu = new GameScreen(this);
        // The four slots match the loop bound in loadSounds, and a slot whose file fails to load
        // stays null.
        sounds = new Sound[4];
        loadSounds();
    }

    public void loadSounds()
    {
        for(int i = 0; i < 4; i++)
        {
            try
            {
                InputStream inputstream = this.getClass().getResourceAsStream(new StringBuffer().append("/Quest2/sound/snd_").append(i).append(".amr").toString());
                // A single read call fills at most 800 bytes. A longer file is cut off, and a
                // short read leaves the rest of the buffer zero.
                byte[] data = new byte[800];
                inputstream.read(data, 0, data.length);
                inputstream.close();
                sounds[i] = new Sound(data, 5);
            }
            catch(Exception e)
            {
                // ignore
            }
        }
    }

    // Starts a new game
    public void resetGame()
    {
        System.gc();
        try
        {
            // With the store deleted, a later loadGame finds no records and starts fresh unless
            // saveGame runs first.
            RecordStore.deleteRecordStore(storeName);
        }
        catch(RecordStoreException e)
        {
            // ignore
        }
        map.loadAll();
        player.reset();
        loaded = true;
        System.gc();
    }

    public void saveGame()
    {
        System.gc();
        byte[] map_data = null;
        byte[] player_data = null;
        try
        {
            // The map and player are written out before the old store is deleted.
            map_data = map.toBytes();
            player_data = player.toBytes();
            RecordStore.deleteRecordStore(storeName);
        }
        catch(RecordStoreNotFoundException e)
        {
            // ignore
        }
        catch(Exception e)
        {
            // Any other failure during serializing or deleting returns without writing anything.
            return;
        }
        RecordStore recordstore = null;
        try
        {
            // A new store numbers records from 1, so the map gets id 1 and the player id 2, which
            // are the ids loadGame reads.
            recordstore = RecordStore.openRecordStore(storeName, true);
            recordstore.addRecord(map_data, 0, map_data.length);

            recordstore.addRecord(player_data, 0, player_data.length);
            recordstore.closeRecordStore();
            recordstore = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            closeStore(recordstore);
            recordstore = null;
        }
    }

    public void loadGame()
    {
        System.gc();
        RecordStore recordstore = null;
        try
        {
            // Opening with create set to true turns a missing store into an empty one, which the
            // zero-record check treats as a new game.
            recordstore = RecordStore.openRecordStore(storeName, true);
            if(recordstore.getNumRecords() == 0)
            {
                // The store is closed before resetGame, which deletes it, and an open store cannot
                // be deleted.
                recordstore.closeRecordStore();
                resetGame();
                return;
            }
            byte[] data = recordstore.getRecord(1);
            map.fromBytes(data);
            data = recordstore.getRecord(2);
            player.fromBytes(data);
            data = null;
            recordstore.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // A store left open could not be deleted, so later saves would fail.
            closeStore(recordstore);
        }
        // Map and player may be only partly read at this point when an exception was caught.
        loaded = true;
    }

    private void closeStore(RecordStore recordstore)
    {
        try
        {
            recordstore.closeRecordStore();
        }
        catch(Exception e)
        {
            // never opened, or already closed
        }
    }

    public void playSound(int i)
    {
        if(!soundEnabled)
        {
            return;
        }
        // The clip played last is stopped when getState reports 0, before switching to clip i. A
        // clip that failed to load is null and is skipped.
        if(sounds[currentSound] != null && sounds[currentSound].getState() == 0)
        {
            sounds[currentSound].stop();
        }
        currentSound = i;
        try
        {
            // A null clip or a bad index throws here, and the catch swallows it, so that sound
            // stays silent.
            sounds[currentSound].play(1);
        }
        catch(Exception e)
        {
            // ignore
        }
    }

    public static String decodeUtf(byte[] data)
    {
        if(data == null)
        {
            return null;
        }
        String result = null;
        try
        {
            int length = data.length;
            byte[] buffer = new byte[length + 2];
            // readUTF expects a two-byte big-endian length before the bytes, so one is prepended.
            // For example, 300 bytes give the prefix bytes 1 and 44.
            buffer[0] = (byte)(length >>> 8);
            buffer[1] = (byte)length;
            System.arraycopy(data, 0, buffer, 2, data.length);
            ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(bis);
            result = dis.readUTF();
        }
        catch(Exception e)
        {
            System.out.println(new StringBuffer().append(e).append(" Bad UTF8 string").toString());
            // Malformed UTF-8 makes readUTF throw. The error is logged and null is returned.
            return null;
        }
        return result;
    }

}
