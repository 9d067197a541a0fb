/*
 * Starts a new game, moves the hero one cell, chooses the fifth main-menu entry, then checks that
 * the MIDlet has ended and that the record store holds the map and the hero.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** M5: Exit saves the map and the hero, and the MIDlet ends. */
public class ExitTest {
    @Test
    public void exitSavesMapAndHeroAndEnds() throws Exception {
        newGame();
        press(RIGHT);
        game.display.setCurrent(game.menu);
        waitFor(() -> game.menu.isShown());
        press(DOWN, DOWN, DOWN, DOWN);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(get(midlet, "game"));

        RecordStore store = RecordStore.openRecordStore("quest2game", false);
        assertEquals(2, store.getNumRecords());
        GameMap map = new GameMap(game);
        map.fromBytes(store.getRecord(1));
        assertEquals(game.map.mapId, map.mapId);
        DataInputStream hero = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
        // Record 2 starts with the hero's row and column: 3 and 4 after one step right from the
        // start cell (3, 3).
        assertEquals(3, hero.readByte());
        assertEquals(4, hero.readByte());
    }
}
