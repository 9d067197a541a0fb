/*
 * Fights battles through key presses on the emulated phone. Each test meets the army kept in map
 * object 10, with its stacks swapped for the ones given, then steers the battle cursor and menu.
 * It checks the battle canvas's state numbers, stack fields and painted text. Helpers read private
 * battle fields by reflection, and trace polls the state to record the order it passes through.
 * Every test starts with newGame, so no test depends on another's map or hero.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Battles (BattleCanvas): B1-B6, fought against the goblins' army with the stacks given. */
public class BattleTest {
    /**
     * Each template is sprite then count; meet builds new Badges from them, so a test can change
     * the battle's stacks without touching these.
     */
    private static final Badge[] GOBLINS = {new Badge((byte) 10, 6)};
    private static final Badge[] ZOMBIES = {new Badge((byte) 16, 5)};

    private static Badge[] units() {
        return (Badge[]) get(game.battleCanvas, "units");
    }

    private static int current() {
        return (Integer) get(game.battleCanvas, "currentUnit");
    }

    /**
     * True once the battle canvas shows state 0 with a current stack whose visible flag is false,
     * which these tests take as a stack waiting for keys.
     */
    private static boolean playersTurn() {
        return game.display.getCurrent() == game.battleCanvas && game.battleCanvas.state == 0 && current() >= 0
                && !units()[current()].visible;
    }

    /** A new game whose hero meets the enemy stacks with the army given. */
    private static void meet(Badge[] enemy, Badge... army) {
        // Starts a fresh game, replaces the hero's army and the army in map object 10 with copies
        // of the templates, writes the record back, then walks into cell (2, 12) to meet it.
        newGame();
        game.player.army.clear();
        for (Badge badge : army)
            game.player.army.add(new Badge(badge.sprite, badge.value));
        StateRecord goblins = (StateRecord) game.map.getObject(10);
        goblins.getArmy().items.clear();
        for (Badge badge : enemy)
            goblins.getArmy().addItem(new Badge(badge.sprite, badge.value));
        game.map.setObject(goblins, 10);
        touch(2, 12);
    }

    private static void battle(Badge[] enemy, Badge... army) {
        meet(enemy, army);
        // SOFT1 accepts the fight on the army screen; the wait ends at the first stack the keys
        // control.
        press(SOFT1);
        waitFor(BattleTest::playersTurn);
    }

    /** The battle's states, one for each change, until the condition holds. */
    private static List<Byte> trace(BooleanSupplier until) {
        // waitFor polls every 10 ms, so a state that starts and ends between two polls is missed;
        // equal readings in a row are kept once.
        List<Byte> states = new ArrayList<Byte>();
        waitFor(() -> {
            if (states.isEmpty() || states.get(states.size() - 1) != game.battleCanvas.state)
                states.add(game.battleCanvas.state);
            return until.getAsBoolean();
        });
        return states;
    }

    private static List<Byte> untilMyTurn() {
        // State 8 also ends the wait, since the tests then expect the results text instead of
        // another turn.
        return trace(() -> playersTurn() || game.battleCanvas.state == 8);
    }

    private static void cursor(Badge unit) {
        // These tests read a stack's timer as its row and its flags as its column.
        cursor(unit.timer, unit.flags);
    }

    private static void cursor(int row, int column) {
        // Four UPs and six LEFTs go first, so the DOWN and RIGHT counts that follow are steps from
        // row 0, column 0.
        press(UP, UP, UP, UP, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
        for (int i = 0; i < row; i++)
            press(DOWN);
        for (int i = 0; i < column; i++)
            press(RIGHT);
    }

    /** Opens the battle menu and selects the entry. */
    private static void menu(int entry) {
        // Three UPs reach the first entry, then DOWN is pressed once per index: as these tests use
        // them, 0 is info, 1 surrender, 2 the hero's spell and 3 the stack's own spell.
        press(SOFT1, UP, UP, UP);
        for (int i = 0; i < entry; i++)
            press(DOWN);
        press(FIRE);
    }

    private static void turnOf(int unit) {
        // SOFT2 ends each turn in between until the wanted stack is current; waitFor fails the
        // test after 20 seconds if it never comes.
        while (current() != unit) {
            press(SOFT2);
            waitFor(BattleTest::playersTurn);
        }
    }

    @Test
    public void stackMovesToTheCursorAndAttacksWhatItWalksInto() {
        battle(GOBLINS, new Badge((byte) 1, 10));
        Badge peasants = units()[1];
        cursor(2, 0);
        press(FIRE);
        untilMyTurn();
        assertEquals(2, peasants.timer);
        assertEquals(0, peasants.flags);

        Badge goblins = units()[0];
        // Puts the goblins straight right of the peasants, so the move into (2, 1) is an attack.
        goblins.timer = 2;
        goblins.flags = 1;
        cursor(2, 1);
        press(FIRE);
        final int[] struck = new int[1];
        List<Byte> states = trace(() -> {
            // Keeps the goblins' count from the first poll that sees state 3; 3 is expected, down
            // from the 6 they started with.
            if (game.battleCanvas.state == 3 && struck[0] == 0)
                struck[0] = goblins.value;
            return playersTurn() || game.battleCanvas.state == 8;
        });
        assertEquals(3, struck[0]);
        assertEquals(List.of((byte) 2, (byte) 3, (byte) 9), states.subList(0, 3));
        assertTrue(peasants.altValue >= 3);
    }

    @Test
    public void shooterWithNoEnemyNextToItShoots() {
        battle(GOBLINS, new Badge((byte) 2, 3));
        Badge goblins = units()[0];
        cursor(goblins);
        press(FIRE);
        List<Byte> states = untilMyTurn();
        // A shot goes through states 10 then 9, where the melee attack above went through 2 and 3
        // first.
        assertEquals(List.of((byte) 10, (byte) 9), states.subList(0, 2));
        assertTrue(goblins.altValue >= 1);
        // Column 0 still, so the shooter fired from where it stood.
        assertEquals(0, units()[1].flags);
    }

    @Test
    public void enemyStacksCastShootAndWalkByThemselves() {
        meet(new Badge[] {new Badge((byte) 11, 3), new Badge((byte) 12, 3), new Badge((byte) 13, 1)},
                new Badge((byte) 1, 100));
        press(SOFT1);
        List<Byte> states = untilMyTurn();
        // If state 14 was not seen in the first round, one more turn is ended and the next round
        // traced in its place.
        if (!states.contains((byte) 14)) {
            press(SOFT2);
            states = untilMyTurn();
        }
        assertTrue(states.toString(), states.containsAll(List.of((byte) 14, (byte) 10, (byte) 1)));
        assertEquals(1, units()[2].style);
    }

    @Test
    public void menuShowsUnitInfoAndOffersSurrender() {
        battle(ZOMBIES, new Badge((byte) 1, 30), new Badge((byte) 2, 3));
        // Cell (4, 3) holds no stack here, so the info entry shows text containing "никого".
        cursor(4, 3);
        menu(0);
        assertTrue(shown().contains("никого"));
        press(FIRE);
        cursor(units()[0]);
        menu(0);
        // State 6 is the info for a stack; state 12 is the surrender question, and SOFT2 declines
        // it back to 0.
        assertEquals(6, game.battleCanvas.state);
        assertTrue(shown().contains("5 Зомби"));
        press(FIRE);
        menu(1);
        assertEquals(12, game.battleCanvas.state);
        press(SOFT2);
        assertEquals(0, game.battleCanvas.state);
    }

    @Test
    public void heroSpellIsCastOnceARound() {
        battle(ZOMBIES, new Badge((byte) 1, 30), new Badge((byte) 2, 3));
        turnOf(1);
        menu(2);
        assertTrue(shown().contains("Книга заклинаний пуста."));
        press(FIRE);
        // The spell is added only after the empty-book message, so each refusal after it is about
        // the target cell.
        game.player.addSpell(1);
        cursor(4, 3);
        menu(2);
        assertTrue(shown().contains("пустой клетке"));
        press(FIRE);
        cursor(units()[2]);
        menu(2);
        assertTrue(shown().contains("своей армии"));
        press(FIRE);
        Badge zombies = units()[0];
        cursor(zombies);
        menu(2);
        assertEquals(7, game.battleCanvas.state);
        assertTrue(shown().contains("Огненная стрела"));
        // A second spell is added while the cast is pending; after the cast the first book slot
        // holds tag 2.
        game.player.addSpell(2);
        press(FIRE);
        assertEquals(13, game.battleCanvas.state);
        untilMyTurn();
        assertTrue(zombies.rank > 0 || zombies.altValue > 0);
        assertEquals(2, ((Slot) game.player.spells.get(0)).tag);
        // Casting moved play on to stack 2, and a second cast in the same round is refused.
        assertEquals(2, current());
        menu(2);
        assertTrue(shown().contains("использовалась"));
        press(FIRE, SOFT2);
        waitFor(BattleTest::playersTurn);
        cursor(zombies);
        menu(2);
        assertEquals(7, game.battleCanvas.state);
    }

    @Test
    public void stackCastsItsOwnSpellWhileItHasCasts() {
        battle(ZOMBIES, new Badge((byte) 1, 30), new Badge((byte) 2, 3));
        for (int unit = 1; unit <= 2; unit++) {
            turnOf(unit);
            cursor(units()[0]);
            menu(3);
            // Sprite 1 stacks get a refusal; the other stack opens state 15, casts in state 14 and
            // has style 0 afterwards, and its next attempt is refused.
            if (units()[unit].sprite == 1) {
                assertTrue(shown().contains("своей магии"));
                press(FIRE);
            } else {
                assertEquals(15, game.battleCanvas.state);
                assertTrue(shown().contains("Огненная стрела"));
                press(FIRE);
                assertEquals(14, game.battleCanvas.state);
                untilMyTurn();
                assertEquals(0, units()[unit].style);
                turnOf(unit);
                cursor(units()[0]);
                menu(3);
                assertTrue(shown().contains("использованы"));
                press(FIRE);
            }
        }
    }

    @Test
    public void soft2EndsTheStacksTurnAndStarSwitchesSound() {
        battle(ZOMBIES, new Badge((byte) 1, 30), new Badge((byte) 2, 3));
        int stack = current();
        boolean sound = game.soundEnabled;
        press(STAR);
        assertEquals(!sound, game.soundEnabled);
        press(SOFT2);
        assertEquals(9, game.battleCanvas.state);
        untilMyTurn();
        assertNotEquals(stack, current());
    }

    @Test
    public void winningCarriesOutTheArmysEffectAndGivesExperience() {
        battle(GOBLINS, new Badge((byte) 1, 30));
        Badge goblins = units()[0];
        // With the goblins at (0, 1), one move there lets 30 peasants attack them and the battle
        // reaches state 8.
        goblins.timer = 0;
        goblins.flags = 1;
        cursor(0, 1);
        press(FIRE);
        untilMyTurn();
        assertEquals(8, game.battleCanvas.state);
        String results = shown();
        assertTrue(results.contains("Ваша армия:\nБез потерь\nАрмия врага:\n"));
        press(FIRE);
        waitFor(() -> game.display.getCurrent() == game.mapCanvas);
        // The win gives 18 experience, sets map object 3 to type 2 and leaves cell (2, 12)
        // inactive.
        assertEquals(18, game.player.experience);
        assertEquals(2, ((NamedObject) game.map.getObject(3)).type);
        assertFalse(game.map.getTile(2, 12).isActive());
    }

    @Test
    public void surrenderSendsTheHeroBackWithAFreshArmy() {
        battle(new Badge[] {new Badge((byte) 10, 2), new Badge((byte) 16, 2)}, new Badge((byte) 3, 5));
        // The goblins are beaten and one of the two zombies is lost.
        units()[0].value = 0;
        units()[0].altValue = 2;
        units()[1].value = 1;
        units()[1].altValue = 1;
        // The surrender question opens, SOFT1 accepts, and states 8 then 16 follow.
        menu(1);
        press(SOFT1);
        assertEquals(8, game.battleCanvas.state);
        press(FIRE);
        assertEquals(16, game.battleCanvas.state);
        assertTrue(shown().contains("разбита"));
        press(FIRE);
        waitFor(() -> game.display.getCurrent() == game.mapCanvas);
        // The hero is back on the board at (3, 3) with stacks of 30 and 2, while army 10 keeps
        // only the one zombie left.
        assertEquals(0, screen());
        assertEquals(3, game.player.row);
        assertEquals(3, game.player.column);
        assertEquals(30, ((Badge) game.player.army.get(0)).value);
        assertEquals(2, ((Badge) game.player.army.get(1)).value);
        assertTrue(game.map.getTile(2, 12).isActive());
        ItemList2 army = ((StateRecord) game.map.getObject(10)).getArmy();
        assertEquals(1, army.items.size());
        assertEquals(16, ((Badge) army.items.get(0)).sprite);
        assertEquals(1, ((Badge) army.items.get(0)).value);
    }
}
