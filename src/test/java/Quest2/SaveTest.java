/*
 * Plays a session through key presses, then adds a stack by hand and returns to the menu before
 * destroying the MIDlet. A new GameState on the same MIDlet and display then stands for a restart,
 * and Continue must restore position, gold, army, backpack, quests and map state. New game then
 * resets the tile and gold. Continue afterwards brings back gold 50 even after loaded is cleared
 * and gold changed in memory.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** P1: what Exit saves comes back with Continue after a restart; New game drops it. */
public class SaveTest {
    @Test
    public void continueAfterARestartLoadsTheSavedGame() {
        newGame();
        press(LEFT, LEFT, SOFT1, RIGHT, RIGHT, RIGHT, FIRE, DOWN);
        // The presses must earn 100 gold over the 50 a new game starts with.
        assertEquals(150, game.player.gold);
        game.player.army.add(new Badge((byte) 3, 4));
        GameState saved = game;
        game.display.setCurrent(game.menu);
        waitFor(() -> game.menu.isShown());
        saved.midlet.destroyApp(false);

        // A restart: the MIDlet builds a new GameState and StartScreen initializes it.
        game = new GameState(saved.midlet, saved.display);
        game.initialize();
        game.display.setCurrent(game.menu);
        waitFor(() -> game.menu.isShown());
        press(DOWN, FIRE);
        waitFor(() -> game.display.getCurrent() == game.mapCanvas);
        assertEquals(4, game.player.row);
        assertEquals(4, game.player.column);
        assertEquals(150, game.player.gold);
        assertEquals(3, game.player.army.size());
        assertEquals(4, ((Badge) game.player.army.get(2)).value);
        assertTrue(game.player.backpack.containsKey(8));
        assertTrue(game.player.quests.containsKey(game.map.mapId));
        assertEquals(saved.map.mapId, game.map.mapId);
        // Tile (3, 5) was deactivated during play; New game below makes it active again.
        assertFalse(game.map.getTile(3, 5).isActive());
        assertTrue(((NamedObject) game.map.getObject(game.map.mapId)).type == 1);

        game.display.setCurrent(game.menu);
        waitFor(() -> game.menu.isShown());
        press(UP, FIRE, SOFT1);
        waitForNewGame();
        assertTrue(game.map.getTile(3, 5).isActive());
        assertEquals(50, game.player.gold);
        // Clearing loaded and setting gold to 7 shows that Continue reads the stored game rather
        // than the live state.
        game.loaded = false;
        game.player.gold = 7;
        game.display.setCurrent(game.menu);
        waitFor(() -> game.menu.isShown());
        press(DOWN, FIRE);
        waitFor(() -> game.display.getCurrent() == game.mapCanvas);
        assertEquals(50, game.player.gold);
    }
}
