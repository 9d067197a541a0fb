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
        press(RIGHT, RIGHT);
        assertEquals(6, screen());
        assertTrue(shown().contains("100"));
        assertEquals(150, game.player.health);
        press(FIRE, RIGHT);
        assertEquals(5, game.player.column);
        assertEquals(150, game.player.health);
    }

    @Test
    public void spellScrollGoesIntoTheSpellbookWhileThereIsRoom() {
        press(DOWN);
        assertEquals(8, screen());
        assertTrue(shown().contains("Метеор"));
        assertEquals(5, ((Slot) game.player.effects.get(0)).tag);
        press(FIRE);
        for (int tag = 1; tag <= 4; tag++)
            game.player.addEffect(tag);
        touch(10, 5);
        assertEquals(9, screen());
        assertTrue(shown().contains("Нет места"));
        assertEquals(5, game.player.effects.size());
        assertTrue(game.map.getTile(10, 5).canAttack());
    }

    @Test
    public void itemIsTakenOnlyWhenAccepted() {
        press(LEFT, LEFT);
        assertEquals(16, screen());
        assertTrue(shown().contains("Сапоги скорости"));
        press(SOFT2);
        assertEquals(0, screen());
        assertTrue(game.player.spells.isEmpty());
        press(LEFT, SOFT1);
        assertEquals(0, screen());
        assertTrue(game.player.spells.containsKey(8));
        assertFalse(game.map.getTile(3, 1).canAttack());
    }

    @Test
    public void signShowsItsText() {
        press(UP);
        assertEquals(7, screen());
        assertTrue(shown().contains("Долина Героя"));
        press(FIRE);
        assertEquals(0, screen());
    }

    @Test
    public void questGiverTakesItsItemAndPays() {
        touch(1, 6);
        assertEquals(19, screen());
        assertTrue(shown().contains("Амулет предков"));
        assertTrue(game.player.deck.containsKey(2));
        press(FIRE);
        touch(1, 6);
        assertTrue(shown().contains("Принесите отшельнику"));
        press(FIRE);
        touch(7, 12);
        press(SOFT1);
        touch(1, 6);
        assertTrue(shown().contains("Ты принес"));
        assertFalse(game.player.spells.containsKey(9));
        press(FIRE);
        assertEquals(20, screen());
        assertTrue(shown().endsWith("100\n60\n"));
        assertEquals(150, game.player.health);
        assertEquals(60, game.player.experience);
        assertFalse(game.player.deck.containsKey(2));
        press(FIRE, FIRE);
        touch(1, 6);
        assertTrue(shown().contains("Спасибо тебе еще раз"));
        press(FIRE);
        assertEquals(150, game.player.health);
    }

    @Test
    public void questGiverPaysForTheArmyTiedToIt() {
        touch(1, 9);
        assertTrue(shown().contains("Гоблины разоряют"));
        press(FIRE);
        wins(10);
        touch(1, 9);
        assertTrue(shown().contains("Гоблины разбиты"));
        press(FIRE);
        assertEquals(20, screen());
        assertEquals(130, game.player.health);
    }

    @Test
    public void townSellsSpellsGivesTheKingsQuestAndHires() {
        touch(5, 6);
        assertEquals(12, screen());
        press(FIRE);
        assertEquals(13, screen());
        assertTrue(shown().contains("Огненная стрела"));
        press(FIRE);
        assertEquals(1, game.battle.purchaseCount);
        press(SOFT1);
        assertEquals(13, screen());
        assertEquals(1, ((Slot) game.player.effects.get(0)).tag);
        assertEquals(30, game.player.health);

        press(SOFT2, RIGHT, FIRE);
        assertEquals(19, screen());
        assertTrue(shown().contains("Отряд орков"));
        assertTrue(game.player.deck.containsKey(4));

        press(FIRE, RIGHT, FIRE);
        assertEquals(10, screen());
        assertTrue(shown().contains("Мечники"));
        press(FIRE);
        assertEquals(1, game.battle.purchaseCount);
        press(SOFT1);
        Badge hired = (Badge) game.player.statuses.get(2);
        assertEquals(3, hired.sprite);
        assertEquals(1, hired.value);
        assertEquals(10, game.player.health);
    }

    @Test
    public void campHiresUntilItHasNoOne() {
        touch(5, 9);
        assertEquals(10, screen());
        press(FIRE);
        assertEquals(15, game.battle.purchaseCount);
        press(SOFT1);
        assertEquals(45, ((Badge) game.player.statuses.get(0)).value);
        assertEquals(35, game.player.health);
        assertEquals(7, screen());
        assertTrue(shown().contains("некого"));
        press(FIRE);
        touch(5, 9);
        assertEquals(7, screen());
    }

    @Test
    public void gateAnswersByLevelAndQuest() {
        touch(8, 10);
        assertEquals(9, screen());
        assertTrue(shown().contains("Уровень 2"));
        press(FIRE);
        game.player.level = 2;
        touch(8, 10);
        assertEquals(0, screen());
        press(RIGHT);
        assertEquals(10, game.player.column);

        game.player.level = 0;
        touch(8, 4);
        assertTrue(shown().contains("Отряд орков"));
        assertTrue(game.player.deck.containsKey(4));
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
        assertEquals(5, screen());
        assertTrue(shown().contains("Гоблины"));
        press(SOFT2);
        assertEquals(0, screen());
        assertEquals(11, game.player.column);
        press(RIGHT, SOFT1);
        waitFor(() -> game.display.getCurrent() == game.shop);
        assertEquals(10, game.shop.slot);
    }

    @Test
    public void levelUpAddsLeadershipAndAStat() {
        game.player.experience = 50;
        press(UP, FIRE);
        assertEquals(22, screen());
        assertEquals(1, game.player.level);
        assertEquals(150, game.player.points);
        assertEquals(1, game.player.attackCount);
        press(FIRE);
        assertEquals(0, screen());
    }

    @Test
    public void beatingTheMainArmyWinsTheGame() {
        wins(19);
        assertEquals(19, screen());
        assertTrue(shown().contains("Темный Маг повержен"));
        press(FIRE);
        waitFor(() -> game.display.getCurrent() == game.menu);
    }
}
