/*
 * Walks the hero into objects on a new game's map and checks what each does: gold, spell scrolls,
 * items, signs, quest givers, the town, the camp, gates, armies, level-up and the main army.
 * Distant objects are reached with touch, which puts the hero left of a cell and steps right. wins
 * runs an army's activateObject on the event thread in place of a battle. Gold starts at 50 in
 * each new game, so the sums below count from there.
 */
package Quest2;

import static Quest2.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Objects on the map (GameMap.activateObject): O1-O11, on the world data. */
public class ObjectsTest {
    @Before
    public void play() {
        newGame();
    }

    private static void wins(int army) {
        onPhone(() -> game.map.activateObject(army));
    }

    @Test
    public void goldChestPaysOnce() {
        // The first step right reaches column 4 and the second meets the chest at 5: 50 + 100 =
        // 150 gold.
        press(RIGHT, RIGHT);
        assertEquals(6, screen());
        assertTrue(shown().contains("100"));
        assertEquals(150, game.player.gold);
        press(FIRE, RIGHT);
        assertEquals(5, game.player.column);
        assertEquals(150, game.player.gold);
    }

    @Test
    public void spellScrollGoesIntoTheSpellbookWhileThereIsRoom() {
        press(DOWN);
        assertEquals(8, screen());
        assertTrue(shown().contains("Метеор"));
        assertEquals(5, ((Slot) game.player.spells.get(0)).tag);
        press(FIRE);
        // Four more spells make five; the next scroll at (10, 5) is refused and stays active on
        // its cell.
        for (int tag = 1; tag <= 4; tag++)
            game.player.addSpell(tag);
        touch(10, 5);
        assertEquals(9, screen());
        assertTrue(shown().contains("Нет места"));
        assertEquals(5, game.player.spells.size());
        assertTrue(game.map.getTile(10, 5).isActive());
    }

    @Test
    public void itemIsTakenOnlyWhenAccepted() {
        press(LEFT, LEFT);
        // The second LEFT meets the boots at (3, 1); SOFT2 declines and the backpack stays empty,
        // while LEFT then SOFT1 take item 8 and clear the cell.
        assertEquals(16, screen());
        assertTrue(shown().contains("Сапоги скорости"));
        press(SOFT2);
        assertEquals(0, screen());
        assertTrue(game.player.backpack.isEmpty());
        press(LEFT, SOFT1);
        assertEquals(0, screen());
        assertTrue(game.player.backpack.containsKey(8));
        assertFalse(game.map.getTile(3, 1).isActive());

        // Twelve keys fill the backpack, so the item at (7, 12) is refused and its cell stays
        // active.
        while (game.player.backpack.size() < 12)
            game.player.backpack.addKey(8);
        touch(7, 12);
        press(SOFT1);
        assertEquals(9, screen());
        assertTrue(shown().contains("Рюкзак полон."));
        assertEquals(12, game.player.backpack.size());
        assertTrue(game.map.getTile(7, 12).isActive());
    }

    @Test
    public void signShowsItsText() {
        press(UP);
        assertEquals(7, screen());
        assertTrue(shown().contains("Долина Героя"));
        press(FIRE);
        assertEquals(0, screen());

        // A text of exactly one page stays on it when paged down.
        TextRecord sign = (TextRecord) game.map.getObject(5);
        sign.text = "1\n2\n3\n4\n5\n6\n7\n8";
        // Written back with setObject so the next visit paints the new text.
        game.map.setObject(sign, 5);
        press(UP, DOWN);
        assertTrue(shown().contains("1\n2\n"));
    }

    @Test
    public void questGiverTakesItsItemAndPays() {
        // The first visit gives quest 2 on screen 19 and the second reminds; after the item at (7,
        // 12) is picked up, the third visit takes key 9 from the backpack.
        touch(1, 6);
        assertEquals(19, screen());
        assertTrue(shown().contains("Амулет предков"));
        assertTrue(game.player.quests.containsKey(2));
        press(FIRE);
        touch(1, 6);
        assertTrue(shown().contains("Принесите отшельнику"));
        press(FIRE);
        touch(7, 12);
        press(SOFT1);
        touch(1, 6);
        assertTrue(shown().contains("Ты принес"));
        assertFalse(game.player.backpack.containsKey(9));
        press(FIRE);
        assertEquals(20, screen());
        // Reward screen 20 ends with gold 100 and experience 60, taking gold from 50 to 150; quest
        // 2 is then gone, and a later visit pays nothing.
        assertTrue(shown().endsWith("100\n60\n"));
        assertEquals(150, game.player.gold);
        assertEquals(60, game.player.experience);
        assertFalse(game.player.quests.containsKey(2));
        press(FIRE, FIRE);
        touch(1, 6);
        assertTrue(shown().contains("Спасибо тебе еще раз"));
        press(FIRE);
        assertEquals(150, game.player.gold);
    }

    @Test
    public void questGiverPaysForTheArmyTiedToIt() {
        touch(1, 9);
        assertTrue(shown().contains("Гоблины разоряют"));
        press(FIRE);
        // Marks army 10 beaten; the giver at (1, 9) then pays 80, taking gold from 50 to 130.
        wins(10);
        touch(1, 9);
        assertTrue(shown().contains("Гоблины разбиты"));
        press(FIRE);
        assertEquals(20, screen());
        assertEquals(130, game.player.gold);
    }

    @Test
    public void townSellsSpellsGivesTheKingsQuestAndHires() {
        game.player.gold = 300;
        touch(5, 6);
        assertEquals(12, screen());
        press(FIRE);
        assertEquals(13, screen());
        assertTrue(shown().contains("Огненный шар"));
        // Three DOWNs and FIRE pick the fourth spell; buying it turns 300 gold into 50 and puts
        // tag 4 first in the book.
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, game.mapCanvas.purchaseCount);
        press(SOFT1);
        assertEquals(13, screen());
        assertEquals(4, ((Slot) game.player.spells.get(0)).tag);
        assertEquals(50, game.player.gold);
        assertFalse(shown().contains("Огненный шар"));

        press(SOFT2, RIGHT, FIRE);
        assertEquals(19, screen());
        assertTrue(shown().contains("Отряд орков"));
        assertTrue(game.player.quests.containsKey(4));

        press(FIRE, RIGHT, FIRE);
        assertEquals(10, screen());
        assertTrue(shown().contains("Мечники"));
        press(FIRE);
        assertEquals(2, game.mapCanvas.purchaseCount);
        // Two swordsmen join as a third stack with sprite 3, and gold falls from 50 to 10.
        press(SOFT1);
        Badge hired = (Badge) game.player.army.get(2);
        assertEquals(3, hired.sprite);
        assertEquals(2, hired.value);
        assertEquals(10, game.player.gold);
    }

    @Test
    public void townSaysWhatTheHeroCannotBuyOrHire() {
        game.player.gold = 10;
        touch(5, 6);
        // With 10 gold the purchase count stays 0 and a refusal shows; with 1000 gold and four
        // more spells a different refusal shows for the full book.
        press(FIRE, FIRE);
        assertEquals(0, game.mapCanvas.purchaseCount);
        assertTrue(shown().contains("\u041D\u0435\u0434\u043E\u0441\u0442\u0430\u0442\u043E\u0447\u043D\u043E \u0437\u043E\u043B\u043E\u0442\u0430"));
        press(FIRE);
        assertEquals(13, screen());
        game.player.gold = 1000;
        for (int tag : new int[] {2, 3, 5, 6})
            game.player.addSpell(tag);
        press(FIRE);
        assertEquals(0, game.mapCanvas.purchaseCount);
        assertTrue(shown().contains("\u041D\u0435\u0442 \u043C\u0435\u0441\u0442\u0430 \u0432 \u043A\u043D\u0438\u0433\u0435"));

        // The third hire entry is refused on screen 11 for the hero's level; the three stacks
        // added next fill the army, and with one of the five removed and gold at 0 another refusal
        // follows, leaving 4 stacks.
        press(FIRE, SOFT2, RIGHT, RIGHT, FIRE, DOWN, DOWN, FIRE);
        assertEquals(11, screen());
        assertEquals(0, game.mapCanvas.purchaseCount);
        assertTrue(shown().contains("\u0423\u0440\u043E\u0432\u0435\u043D\u044C \u0433\u0435\u0440\u043E\u044F"));
        press(FIRE, UP, UP);
        for (int sprite = 6; sprite <= 8; sprite++)
            game.player.army.add(new Badge((byte) sprite, 1));
        press(FIRE);
        assertEquals(0, game.mapCanvas.purchaseCount);
        assertTrue(shown().contains("\u041D\u0435\u0442 \u043C\u0435\u0441\u0442\u0430 \u0432 \u0430\u0440\u043C\u0438\u0438"));
        press(FIRE);
        game.player.army.remove(game.player.army.get(4));
        game.player.gold = 0;
        press(FIRE);
        assertEquals(0, game.mapCanvas.purchaseCount);
        assertTrue(shown().contains("\u0421\u0435\u0439\u0447\u0430\u0441 \u043D\u0435\u0432\u043E\u0437\u043C\u043E\u0436\u043D\u043E"));
        press(SOFT1);
        assertEquals(11, screen());
        assertEquals(4, game.player.army.size());
    }

    @Test
    public void campHiresUntilItHasNoOne() {
        // The camp offers 15 recruits; hiring them gives 30 + 15 = 45 in the first stack and
        // spends 15 of the 50 gold.
        touch(5, 9);
        assertEquals(10, screen());
        press(FIRE);
        assertEquals(15, game.mapCanvas.purchaseCount);
        press(SOFT1);
        assertEquals(45, ((Badge) game.player.army.get(0)).value);
        assertEquals(35, game.player.gold);
        assertEquals(10, screen());
        // At level 1 a second offer of 4 adds a sprite 6 stack for 32 gold, leaving 3; the camp's
        // recruits are then used up and later visits show screen 7.
        game.player.level = 1;
        press(FIRE);
        assertEquals(4, game.mapCanvas.purchaseCount);
        press(SOFT1);
        assertEquals(3, game.player.army.size());
        assertEquals(6, ((Badge) game.player.army.get(2)).sprite);
        assertEquals(3, game.player.gold);
        assertEquals(7, screen());
        assertTrue(shown().contains("некого"));
        assertEquals(0, ((CompositeObject) game.map.getObject(12)).recruits.size());
        press(FIRE);
        touch(5, 9);
        assertEquals(7, screen());
    }

    @Test
    public void gateAnswersByLevelAndQuest() {
        // At the starting level the gate at (8, 10) refuses on screen 9; at level 2 it lets the
        // hero through to column 10.
        touch(8, 10);
        assertEquals(9, screen());
        assertTrue(shown().contains("Уровень 2"));
        press(FIRE);
        game.player.level = 2;
        touch(8, 10);
        assertEquals(0, screen());
        press(RIGHT);
        assertEquals(10, game.player.column);

        // The gate at (8, 4) gives quest 4 instead; once army 13 is beaten it pays on screen 20
        // and lets the hero pass to column 4.
        game.player.level = 0;
        touch(8, 4);
        assertTrue(shown().contains("Отряд орков"));
        assertTrue(game.player.quests.containsKey(4));
        press(FIRE);
        wins(13);
        game.player.level = 1;
        touch(8, 4);
        assertTrue(shown().contains("разбиты,"));
        press(FIRE);
        assertEquals(20, screen());
        press(FIRE, RIGHT);
        assertEquals(4, game.player.column);
    }

    @Test
    public void armyReportsAndAttacksOnlyWhenAccepted() {
        touch(2, 12);
        // Declining keeps the hero at column 11, left of the army; accepting opens the battle
        // canvas with slot 10.
        assertEquals(5, screen());
        assertTrue(shown().contains("Гоблины"));
        press(SOFT2);
        assertEquals(0, screen());
        assertEquals(11, game.player.column);
        press(RIGHT, SOFT1);
        waitFor(() -> game.display.getCurrent() == game.battleCanvas);
        assertEquals(10, game.battleCanvas.slot);
    }

    @Test
    public void levelUpAddsLeadershipAndAStat() {
        game.player.experience = 50;
        // UP opens the sign above the start cell and FIRE closes it; with 50 experience the
        // level-up screen 22 follows, giving level 1, 150 leadership and 1 attack.
        press(UP, FIRE);
        assertEquals(22, screen());
        assertEquals(1, game.player.level);
        assertEquals(150, game.player.leadership);
        assertEquals(1, game.player.attackCount);
        press(FIRE);
        assertEquals(0, screen());
    }

    @Test
    public void beatingTheMainArmyWinsTheGame() {
        // Beating army 19 shows the closing text on screen 19, and FIRE returns to the main menu.
        wins(19);
        assertEquals(19, screen());
        assertTrue(shown().contains("Темный Маг повержен"));
        press(FIRE);
        waitFor(() -> game.display.getCurrent() == game.menu);
    }
}
