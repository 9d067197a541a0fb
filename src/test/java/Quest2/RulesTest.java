/*
 * Checks the game's rules away from the screens, against one game that newGame builds once for the
 * whole class. Record tests write a resource layout into an in-memory buffer and read it into a
 * fresh record. The record must then save back to exactly the same bytes. Other tests round-trip
 * the object store, hero and map, route paths around blocked cells, clamp a menu cursor, wrap text
 * by font width, resolve an attack and drive the hero. All tests share the static game, its player
 * and map, so one test can see what another changed, such as the flag on tile (4, 4).
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: records, the saved game, paths, cursors, text, attacks, the hero. */
public class RulesTest {
    /**
     * resource() replaces both of these; the writer helpers append to out, and in() reads whatever
     * bytes holds at that moment.
     */
    private static ByteArrayOutputStream bytes;
    private static DataOutputStream out;

    /**
     * The shared game built here supplies the map and player that the store, save and hero tests
     * use.
     */
    @BeforeClass
    public static void open() {
        newGame();
    }

    /**
     * A fresh buffer per record keeps each readFrom from seeing bytes written for an earlier
     * record in the same test.
     */
    private static DataOutputStream resource() {
        bytes = new ByteArrayOutputStream();
        return out = new DataOutputStream(bytes);
    }

    /**
     * toByteArray copies the buffer, so bytes written after this call do not reach the returned
     * stream.
     */
    private static DataInputStream in() {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * The length is the UTF-8 byte count, not the char count: "имя" is 3 chars but writes length
     * 6.
     */
    private static void text8(String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        out.writeByte(b.length);
        out.write(b);
    }

    /**
     * Same layout with a two-byte length: "Долина" writes 12, then its 12 bytes.
     */
    private static void text16(String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        out.writeShort(b.length);
        out.write(b);
    }

    /** kind, level, slot, then an army of one stack and its status. */
    private static void stateRecord() throws IOException {
        // Stack count 1 comes after the slot; sprite 10, value 6 and status 2 are the values
        // assertArmy later expects.
        out.writeByte(7);
        out.writeByte(9);
        out.writeShort(3);
        out.writeByte(1);
        out.writeByte(10);
        out.writeShort(6);
        out.writeByte(2);
    }

    /**
     * The leading short is the card count, 1 here; in the town layout the first deck becomes
     * recruits and the second spellOffers.
     */
    private static void deck(int kind, int count, int price) throws IOException {
        out.writeShort(1);
        out.writeByte(kind);
        out.writeShort(count);
        out.writeShort(price);
    }

    /**
     * The copy comes from the class's no-argument constructor, so every record tested here needs
     * one; returning the copy makes callers assert on what was actually reloaded.
     */
    private static <T extends Record> T roundTrip(T record) throws Exception {
        T copy = (T) record.getClass().newInstance();
        copy.fromBytes(record.toBytes());
        assertArrayEquals(record.toBytes(), copy.toBytes());
        return copy;
    }

    /**
     * Any record read after a stateRecord() prefix can be checked here; the first army item must
     * be a Badge.
     */
    private static void assertArmy(StateRecord record) {
        assertEquals(7, record.kind);
        assertEquals(9, record.level);
        assertEquals(3, record.slot);
        Badge badge = (Badge) record.getArmy().items.get(0);
        assertEquals(10, badge.sprite);
        assertEquals(6, badge.value);
        assertEquals(2, record.getArmy().status);
        assertTrue(record.hasArmy());
    }

    @Test
    public void recordsReadTheirResourceLayoutAndKeepItWhenSaved() throws Exception {
        resource();
        stateRecord();
        out.writeShort(100);
        ShortObject gold = new ShortObject();
        gold.readFrom(in());
        // Each roundTrip makes a new copy, so both copies must carry the army and the value 100.
        assertArmy(roundTrip(gold));
        assertEquals(100, roundTrip(gold).getValue());

        resource();
        stateRecord();
        out.writeByte(5);
        ByteObject scroll = new ByteObject();
        scroll.readFrom(in());
        assertEquals(5, roundTrip(scroll).value);

        resource();
        stateRecord();
        out.writeByte(2);
        out.writeShort(4);
        // The tier byte 2 and quest short 4 follow the state prefix.
        StateRecord2 gate = roundTrip(readGate());
        assertEquals(2, gate.tier);
        assertEquals(4, gate.questId);
        assertArmy(gate);

        resource();
        stateRecord();
        text8("Сапоги");
        // Nine bytes follow the name; the asserts expect attack 1, value 7 and flag true from
        // them, and the round trip must write all nine back.
        out.write(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 1});
        Creature item = new Creature();
        item.readFrom(in());
        item = roundTrip(item);
        assertEquals("Сапоги", item.name);
        assertEquals(1, item.attack);
        assertEquals(7, item.value);
        assertTrue(item.flag);

        resource();
        stateRecord();
        deck(3, 10, 20);
        out.writeBoolean(true);
        // This boolean and byte sit between the two decks; nothing here checks them, but roundTrip
        // still requires them to be written back unchanged.
        out.writeByte(0);
        deck(1, 2, 40);
        out.writeShort(4);
        ExtendedRecord town = new ExtendedRecord();
        town.readFrom(in());
        town = roundTrip(town);
        assertArmy(town);
        assertEquals(10, town.recruits.getCard(0).count);
        assertEquals(20, town.recruits.getCard(0).price);
        assertEquals(40, town.spellOffers.getCard(0).price);
        assertEquals(4, town.questId);

        // A quest has no state prefix: two bytes and a short, a one-byte-length name, five
        // two-byte-length texts, then two shorts. title is the second text, hint the fifth,
        // defense the second short.
        resource();
        out.writeByte(1);
        out.writeByte(6);
        out.writeShort(0);
        text8("имя");
        for (String s : new String[] {"описание", "задание", "метка", "итог", "после"})
            text16(s);
        out.writeShort(100);
        out.writeShort(60);
        NamedObject quest = new NamedObject();
        quest.readFrom(in());
        // type is changed after reading, so the assert below proves a changed type is saved and
        // reloaded.
        quest.type = 2;
        quest = roundTrip(quest);
        assertEquals("имя", quest.name);
        assertEquals("задание", quest.title);
        assertEquals("после", quest.hint);
        assertEquals(60, quest.defense);
        assertEquals(2, quest.type);

        resource();
        out.writeByte(2);
        out.writeByte(3);
        out.writeShort(0);
        text16("Долина");
        TextRecord sign = new TextRecord();
        sign.readFrom(in());
        assertEquals("Долина", roundTrip(sign).text);
    }

    private static StateRecord2 readGate() throws IOException {
        StateRecord2 gate = new StateRecord2();
        gate.readFrom(in());
        return gate;
    }

    @Test
    public void objectStoreSavesAndLoadsObjects() {
        // Object 12 must be a camp with at least one recruit card; the count is stored with
        // setObject and then read back through a new getObject.
        CompositeObject camp = (CompositeObject) game.map.getObject(12);
        camp.recruits.getCard(0).count = 3;
        game.map.setObject(camp, 12);
        assertEquals(3, ((CompositeObject) game.map.getObject(12)).recruits.getCard(0).count);
        assertNull(game.map.getObject(999));
        for (int id = 1; id <= 20; id++)
            assertNotNull(game.map.getObject(id));
    }

    @Test
    public void savedHeroAndMapComeBack() throws Exception {
        // A second Player on the shared game loads the shared hero's bytes and must save identical
        // bytes.
        Player hero = new Player(game);
        hero.fromBytes(game.player.toBytes());
        assertArrayEquals(game.player.toBytes(), hero.toBytes());
        assertEquals(250, hero.levelThresholds.valueAt(2));
        // Flag 2 makes tile (4, 4) not free; the map copy must keep it through toBytes and
        // fromBytes. The shared map keeps the flag too.
        game.map.getTile(4, 4).addFlags((byte) 2);
        GameMap map = new GameMap(game);
        map.fromBytes(game.map.toBytes());
        assertFalse(map.getTile(4, 4).isFree());
        assertEquals(game.map.mapId, map.mapId);
    }

    @Test
    public void pathGoesAroundBlockedCellsWithinTheGrid() {
        PathGrid grid = new PathGrid();
        grid.reset();
        grid.setPassable(0, 1, false);
        grid.setPassable(1, 1, false);
        // With (0,1) and (1,1) blocked, the route runs (0,0),(1,0),(2,0),(2,1),(2,2),(1,2),(0,2).
        // That is depth 7, with steps[3] at (2,1) and steps[6] the goal.
        assertTrue(grid.findPath(0, 0, 0, 2));
        assertEquals(7, grid.depth);
        assertEquals(2, grid.steps[3].first);
        assertEquals(1, grid.steps[3].second);
        assertEquals(0, grid.steps[6].first);
        assertEquals(2, grid.steps[6].second);
        grid.limitDepth(3);
        assertEquals(3, grid.depth);

        grid.reset();
        for (int row = 0; row < 4; row++) {
            grid.setPassable(row, 1, false);
            grid.setPassable(row + 1, 3, false);
            grid.setPassable(row, 5, false);
        }
        // The walls leave gaps at row 4 in columns 1 and 5 and at row 0 in column 3, so the route
        // snakes. It goes down column 0, up column 2, down column 4 and up column 6. That gives 23
        // cells, with (4,5) at index 17.
        assertTrue(grid.findPath(0, 0, 0, 6));
        assertEquals(23, grid.depth);
        assertEquals(4, grid.steps[17].first);
        assertEquals(5, grid.steps[17].second);

        grid.reset();
        for (int row = 0; row < 5; row++)
            grid.setPassable(row, 3, false);
        // Column 3 is walled on rows 0 to 4, and the route may not leave the grid below row 4, so
        // no path exists.
        assertFalse(grid.findPath(0, 0, 0, 6));
    }

    @Test
    public void menuCursorStaysInItsRange() {
        MenuCursor cursor = new MenuCursor();
        // With setRange(3, 5) the index stays within 0 to 2: previous fails at 0, and next fails
        // once 2 is reached. setRange(2, 1) then leaves it at 1.
        cursor.setRange(3, 5);
        assertEquals(0, cursor.getIndex());
        assertFalse(cursor.previous());
        assertTrue(cursor.next());
        assertTrue(cursor.next());
        assertFalse(cursor.next());
        assertEquals(2, cursor.getIndex());
        cursor.setRange(2, 1);
        assertEquals(1, cursor.getIndex());
    }

    @Test
    public void textWrapsAtSpacesAndNewlines() {
        Font font = Font.getDefaultFont();
        String text = "a b\ncd " + "x".repeat(100);
        TextWrapper wrapper = new TextWrapper(font, text, 160);
        // nextLine returns the index just past a break: 4 past the newline at index 3. The next
        // call ends "cd" at the space, because the 100 x's do not fit 160 pixels and must start a
        // new line.
        assertEquals(4, wrapper.nextLine());
        assertEquals("a b", wrapper.sliceText(text, 0, 3));
        int end = wrapper.nextLine();
        assertEquals("cd", wrapper.sliceText(text, 4, end - 1));
        int cut = wrapper.nextLine();
        // The x run has no space, so it is cut by width alone.
        assertTrue(font.stringWidth(text.substring(end, cut - 1)) <= 160);
        while (cut != -1 && cut < text.length())
            cut = wrapper.nextLine();
        // The last line ends at the text length, and any call after that returns -1.
        assertEquals(text.length(), cut);
        assertEquals(-1, wrapper.nextLine());
    }

    /** Map-side peasants (damage 1 each, attack 1) strike the stack given. */
    private static Badge strike(int sprite, int count, int rank, byte state) {
        // These battle members are reached by name through get, set and call. Slot 0 holds 30
        // sprite-1 units as attacker, and slot 1 is the target.
        Badge[] units = (Badge[]) get(game.battleCanvas, "units");
        units[0] = new Badge((byte) 1, 30);
        units[0].visible = true;
        units[1] = new Badge((byte) sprite, count);
        units[1].rank = (short) rank;
        units[1].selected = true;
        game.battleCanvas.unitCount = 2;
        set(game.battleCanvas, "attackerIndex", 0);
        set(game.battleCanvas, "targetIndex", 1);
        game.battleCanvas.state = state;
        call(game.battleCanvas, "resolveAttack");
        return units[1];
    }

    @Test
    public void attackKillsByDamageOverHitPointsAndIsStruckBackOnce() {
        // Thirty damage kills 10 of 20 goblins; the asserts read altValue as slain and value as
        // left. Attacking a survivor hands the turn to MAP_DEFENDING for one strike back and
        // clears the target's selection.
        Badge goblins = strike(10, 20, 2, BattleCanvas.MAP_ATTACKING);
        assertEquals(10, goblins.altValue);
        assertEquals(10, goblins.value);
        assertEquals(2, goblins.rank);
        assertEquals(BattleCanvas.MAP_DEFENDING, game.battleCanvas.state);
        assertFalse(goblins.selected);

        // Five orcs lose only one and rank goes from 0 to 10; auto-attack moves on to choosing
        // another unit.
        Badge orcs = strike(11, 5, 0, BattleCanvas.MAP_AUTOATTACK);
        assertEquals(1, orcs.altValue);
        assertEquals(10, orcs.rank);
        assertEquals(BattleCanvas.MAP_CHOOSEANOTHERUNIT, game.battleCanvas.state);

        // A stack of five goblins is wiped out, with all 5 slain and 0 left, so no strike back
        // comes and the attack finishes.
        Badge few = strike(10, 5, 0, BattleCanvas.MAP_ATTACKING);
        assertEquals(0, few.value);
        assertEquals(5, few.altValue);
        assertEquals(BattleCanvas.MAP_ATTACK_FINISH, game.battleCanvas.state);
    }

    @Test
    public void heroMovesLevelsCastsAndCarries() {
        Player hero = game.player;
        hero.row = 3;
        hero.column = 3;
        // Moving west sets facing 0, and a move north from row 1 leaves the row unchanged.
        hero.moveWest();
        assertEquals(2, hero.column);
        assertEquals(0, hero.facing);
        hero.row = 1;
        hero.moveNorth();
        assertEquals(1, hero.row);

        hero.level = 0;
        hero.experience = 249;
        // From level 0, 249 experience allows one level and no more. levelUp still raises the
        // level without it, and each of the three levels adds one attack, one defense and one
        // magic.
        assertTrue(hero.canLevelUp());
        hero.levelUp();
        assertFalse(hero.canLevelUp());
        hero.levelUp();
        hero.levelUp();
        assertEquals(3, hero.level);
        assertEquals(1, hero.attackCount);
        assertEquals(1, hero.defenseCount);
        assertEquals(1, hero.magicCount);
        hero.level = 9;
        hero.experience = 100000;
        // Level 9 is a cap that no amount of experience passes.
        assertFalse(hero.canLevelUp());

        hero.spells.clear();
        assertTrue(hero.addSpell(1));
        assertTrue(hero.addSpell(1));
        // A repeated tag stacks in one slot, with amount 2; five distinct tags fill the list, so a
        // sixth fails. Removing tag 1 twice empties its slot, leaving 4.
        assertEquals(2, ((Slot) hero.spells.get(0)).amount);
        for (int tag = 2; tag <= 5; tag++)
            hero.addSpell(tag);
        assertFalse(hero.addSpell(6));
        assertTrue(hero.removeSpell(1));
        assertTrue(hero.removeSpell(1));
        assertFalse(hero.removeSpell(1));
        assertEquals(4, hero.spells.size());

        hero.backpack.clear();
        // The same item cannot be taken twice; dropping fails at (3, 5). Delivering at (3, 3) to
        // object 2 removes item 9 and sets that object's type to 2.
        assertTrue(hero.takeItem(9));
        assertFalse(hero.takeItem(9));
        hero.row = 3;
        hero.column = 5;
        assertFalse(hero.dropItem(9));
        hero.row = 3;
        hero.column = 3;
        assertTrue(hero.deliverItem(2));
        assertFalse(hero.backpack.containsKey(9));
        assertEquals(2, ((NamedObject) game.map.getObject(2)).type);
    }
}
