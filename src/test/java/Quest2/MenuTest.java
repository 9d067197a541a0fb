/*
 * Tests the main menu's entries: new game with its confirmation, continue with no save, help
 * paging, about, and the star key's sound switch with the clip that menu moves play. The emulator
 * starts once for the class, and menu() brings the menu back to its first entry before each test.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** The main menu (GameScreen): M1-M4 and M6. */
public class MenuTest {
    @BeforeClass
    public static void open() {
        start();
    }

    private static void menu() {
        game.display.setCurrent(game.menu);
        waitFor(() -> game.menu.isShown());
        // State 3 leaves with SOFT2, any other non-zero state with FIRE, and state 0 just moves
        // up; four more UPs reach the first entry.
        press(state() == 3 ? SOFT2 : state() != 0 ? FIRE : UP, UP, UP, UP, UP);
    }

    private static byte state() {
        return (Byte) get(game.menu, "state");
    }

    @Test
    public void newGameAsksThenStartsOnTheMainQuest() {
        menu();
        // Gold is set to 7 so the new game's reset to 50 can be seen.
        game.player.gold = 7;
        press(FIRE);
        assertTrue(shown().contains("Начать новую игру?"));
        press(SOFT2);
        assertEquals(0, state());
        // FIRE asks again and SOFT1 confirms; the hero then starts at (3, 3) with two stacks.
        press(FIRE, SOFT1);
        waitForNewGame();
        assertTrue(shown().contains("Темный Маг убил"));
        assertTrue(game.player.quests.containsKey(game.map.mapId));
        assertEquals(50, game.player.gold);
        assertEquals(3, game.player.row);
        assertEquals(3, game.player.column);
        assertEquals(2, game.player.army.size());
    }

    @Test
    public void continueWithNoSaveStartsANewGame() throws Exception {
        menu();
        try {
            RecordStore.deleteRecordStore("quest2game");
        } catch (Exception e) {
            // none saved yet
        }
        // Cleared so the assertion below shows that the continue entry set it again.
        game.loaded = false;
        game.player.gold = 7;
        press(DOWN, FIRE);
        waitFor(() -> game.display.getCurrent() == game.mapCanvas);
        assertTrue(game.loaded);
        assertEquals(50, game.player.gold);
    }

    @Test
    public void helpPagesAndReturns() {
        menu();
        press(DOWN, DOWN, FIRE);
        String first = shown();
        assertTrue(first.contains("РЕЖИМ КАРТЫ"));
        press(DOWN);
        String second = shown();
        assertTrue(second.contains("Идти Вверх"));
        assertFalse(second.contains("РЕЖИМ КАРТЫ"));
        press(UP);
        assertEquals(first, shown());
        press(FIRE);
        assertEquals(0, state());
    }

    @Test
    public void aboutShowsAndReturns() {
        menu();
        press(DOWN, DOWN, DOWN, FIRE);
        assertTrue(shown().contains("Приключения Героя"));
        press(FIRE);
        assertEquals(0, state());
    }

    @Test
    public void starSwitchesSoundAndMenuMovesPlayAClip() {
        final int[] played = new int[1];
        Sound[] sounds = (Sound[]) get(game, "sounds");
        // A stub clip in slot 0 counts plays without making any sound.
        sounds[0] = new Sound(new byte[0], 5) {
            public void play(int loops) {
                played[0]++;
            }
        };
        menu();
        game.soundEnabled = true;
        played[0] = 0;
        press(DOWN);
        assertEquals(1, played[0]);
        // With sound off, a menu move plays nothing, so the count stays 1.
        press(STAR, DOWN);
        assertFalse(game.soundEnabled);
        assertEquals(1, played[0]);
        press(UP, UP, FIRE, SOFT1);
        waitForNewGame();
        // FIRE closes the new game's text; STAR switches sound on the map canvas too.
        press(FIRE, STAR);
        assertTrue(game.soundEnabled);
        press(STAR);
        assertFalse(game.soundEnabled);

        // A clip that failed to load leaves its slot empty; the menu still moves.
        sounds[0] = null;
        menu();
        game.soundEnabled = true;
        press(DOWN);
        assertEquals(1, ((MenuCursor) get(game.menu, "cursor")).getIndex());
    }
}
