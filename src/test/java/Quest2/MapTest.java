/*
 * Tests the map canvas's board: walking and walls, the map view, the six-entry popup and the
 * screens it opens, dropping from the backpack, and the return to the main menu. Each test starts
 * from a new game at the start cell, and screen() reads the canvas's screen state to tell which
 * view is open.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The map (GameCanvas): G1-G9, on the world data. */
public class MapTest {
    @Before
    public void play() {
        newGame();
    }

    private static void popup(int entry) {
        // Five UPs put the highlight on the popup's first entry before the DOWNs are counted.
        press(SOFT1, UP, UP, UP, UP, UP);
        for (int i = 0; i < entry; i++)
            press(DOWN);
        press(FIRE);
    }

    @Test
    public void wallsStopTheHeroAndObjectsActivate() {
        // From (3, 3), one step right and two up reach row 1 at column 4; the next UP is blocked
        // and the row stays 1.
        press(RIGHT, UP, UP);
        assertEquals(1, game.player.row);
        assertEquals(4, game.player.column);
        press(UP);
        assertEquals(1, game.player.row);
        press(DOWN, DOWN, RIGHT);
        assertEquals(4, game.player.column);
        assertEquals(6, screen());
    }

    @Test
    public void fireShowsTheTilesSeenSoFar() {
        press(FIRE);
        assertEquals(1, screen());
        assertTrue(game.map.getTile(3, 3).isSeen());
        assertTrue(game.map.getTile(1, 1).isSeen());
        assertFalse(game.map.getTile(20, 20).isSeen());
        press(SOFT2);
        assertEquals(0, screen());
    }

    @Test
    public void popupOpensItsSixEntries() {
        // Screen states that popup entries 0 to 5 open, in order.
        int[] screens = {1, 15, 2, 3, 4, 18};
        for (int i = 0; i < 6; i++) {
            popup(i);
            assertEquals(screens[i], screen());
            press(SOFT2);
            assertEquals(0, screen());
        }
        // Seven DOWNs leave the cursor on entry 5, the last, and a second SOFT1 closes the popup.
        press(SOFT1, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, get(game.mapCanvas, "menuCursor"));
        press(SOFT1);
        assertFalse((Boolean) get(game.mapCanvas, "popupOpen"));
    }

    @Test
    public void statsShowTheHero() {
        game.player.level = 2;
        game.player.gold = 123;
        game.player.experience = 77;
        game.player.attackCount = 4;
        game.player.defenseCount = 5;
        game.player.magicCount = 6;
        game.player.leadership = 250;
        popup(2);
        // The lines end with level, gold, experience, a 600 not set here, attack, defense, magic
        // and leadership.
        assertTrue(shown().endsWith("2\n123\n77\n600\n4\n5\n6\n250\n"));
    }

    @Test
    public void questListShowsTheQuestsAndTheirText() {
        touch(1, 6);
        press(FIRE);
        popup(1);
        String list = shown();
        assertTrue(list.contains("Месть\nАмулет\n"));
        press(DOWN, FIRE);
        assertEquals(7, screen());
        assertTrue(shown().contains("Старый отшельник"));
        press(FIRE);
        assertEquals(15, screen());
    }

    @Test
    public void armyShowsItemBonusesThatStayPut() {
        // LEFT, LEFT, SOFT1 first picks up the boots at (3, 1), whose bonuses show as (+1).
        press(LEFT, LEFT, SOFT1);
        popup(3);
        String army = shown();
        assertTrue(army.contains("Крестьяне\n"));
        assertTrue(army.contains("2(+1)\n"));
        assertTrue(army.contains("4(+1)\n"));
        press(DOWN, UP);
        assertEquals(army, shown());
    }

    @Test
    public void spellbookShowsTwoSpellsAPage() {
        game.player.addSpell(1);
        game.player.addSpell(2);
        game.player.addSpell(3);
        popup(4);
        String first = shown();
        assertTrue(first.contains("Огненная стрела") && first.contains("Молния"));
        press(RIGHT);
        String second = shown();
        assertTrue(second.contains("Ледяной шар"));
        assertFalse(second.contains("Молния"));
    }

    @Test
    public void backpackDropsAnItemOrSaysItCannot() {
        // After taking the boots the hero walks right, takes the chest at column 5 and steps onto
        // it, so he stands at column 5 when the drop is refused.
        press(LEFT, LEFT, SOFT1, RIGHT, RIGHT, RIGHT, FIRE, RIGHT);
        assertEquals(5, game.player.column);
        popup(5);
        press(FIRE);
        assertEquals(21, screen());
        assertTrue(shown().contains("Сапоги скорости"));
        press(SOFT1);
        assertEquals(9, screen());
        assertTrue(shown().contains("мусорить"));
        // One step left, at column 4, the drop succeeds and puts type 8 on cell (3, 4); stepping
        // back into it shows the item screen 16.
        press(FIRE, LEFT);
        popup(5);
        press(FIRE, SOFT1);
        assertEquals(18, screen());
        assertTrue(game.player.backpack.isEmpty());
        assertEquals(8, game.map.getTile(3, 4).type);
        press(SOFT2, RIGHT, LEFT);
        assertEquals(16, screen());

        // Dropping the last of two items leaves the cursor on the one that is left.
        press(SOFT1);
        touch(7, 12);
        press(SOFT1);
        popup(5);
        press(DOWN, FIRE, SOFT1, FIRE);
        assertEquals(21, screen());
        assertTrue(shown().contains("Сапоги скорости"));
    }

    @Test
    public void soft2ReturnsToTheMainMenu() {
        press(SOFT2);
        waitFor(() -> game.display.getCurrent() == game.menu);
    }
}
