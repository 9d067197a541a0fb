package Quest2;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in headless MicroEmulator, presses the keys a phone sends and reads what the
 * game shows and keeps.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7,
            STAR = 42;

    static MIDlet midlet;
    static GameState game;

    /** Starts the MIDlet as the phone does and waits for the main menu. */
    static GameState start() {
        if (game == null) {
            Headless.main(new String[] {"--appclassloader", "system", "Quest2.Quest2MIDlet"});
            midlet = MIDletBridge.getCurrentMIDlet();
            game = (GameState) get(midlet, "game");
            waitFor(() -> game.menu != null && game.display.getCurrent() == game.menu);
        }
        return game;
    }

    static void press(int... keys) {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            // once for the key, once more for the repaint that its handler asked for
            sync();
            sync();
        }
    }

    /** Runs the game's own code on the event thread, as a key handler does. */
    static void onPhone(Runnable code) {
        game.display.callSerially(code);
        sync();
    }

    /** Waits until the event thread has handled everything posted so far. */
    static void sync() {
        CountDownLatch done = new CountDownLatch(1);
        game.display.callSerially(done::countDown);
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts a new game from the main menu and returns to the board at the start cell. */
    static GameState newGame() {
        start();
        // As leaving the town or the quest list for the board does.
        game.mapCanvas.tradeMode = 0;
        game.display.setCurrent(game.menu);
        waitFor(() -> game.menu.isShown());
        if (((Byte) get(game.menu, "state")) != 0)
            press(FIRE);
        press(UP, UP, UP, UP, FIRE, SOFT1);
        waitForNewGame();
        press(FIRE);
        if (screen() != 0)
            press(SOFT2);
        return game;
    }

    /** Waits until the loader is done and the map canvas shows the new game's opening text. */
    static void waitForNewGame() {
        waitFor(() -> get(game.menu, "loader") == null && screen() == 19 && game.display.getCurrent() == game.mapCanvas);
    }

    /** The map screen's state: 0 board, 1 map, 5 scouts, 19 quest text and so on. */
    static int screen() {
        return (Integer) get(game.mapCanvas, "screenState");
    }

    /** Puts the hero left of the cell and walks right into it. */
    static void touch(int row, int column) {
        game.player.row = row;
        game.player.column = column - 1;
        press(RIGHT);
    }

    /** The text that the current screen paints. */
    static String shown() {
        Screen screen = new Screen();
        CountDownLatch done = new CountDownLatch(1);
        game.display.callSerially(() -> {
            Object current = game.display.getCurrent();
            if (current instanceof GameCanvas)
                ((GameCanvas) current).paint(screen);
            else if (current instanceof BattleCanvas)
                ((BattleCanvas) current).paint(screen);
            else
                ((GameScreen) current).paint(screen);
            done.countDown();
        });
        waitFor(() -> done.getCount() == 0);
        return screen.text.toString();
    }

    static Object get(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object object, String name, Object value) {
        try {
            field(object.getClass(), name).set(object, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object object, String name) {
        try {
            Method method = object.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class type, String name) {
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Keeps the strings that a paint draws, one a line. */
    static class Screen extends Graphics {
        final StringBuffer text = new StringBuffer();

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int a) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void clipRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void setColor(int rgb) {
        }

        public void setColor(int r, int g, int b) {
        }

        public void setStrokeStyle(int style) {
        }
    }
}
