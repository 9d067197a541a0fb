/*
 * Drives the start menu: keys change a small state machine, and paint draws the screen for the
 * current state using the images and helpers of game.screen. From the menu, Fire or 5 opens the
 * new-game prompt, continues the current game, shows help or credits, or exits. On the prompt,
 * soft key 1 moves to the loading state and starts a thread on this object, whose run resets the
 * game and hands the display to the map canvas. The key handler, paint and that thread all share
 * the state, cursor and loader fields.
 */
package Quest2;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Main menu canvas. The state byte picks what paint draws, and the cursor walks the five menu
 * entries shown on the menu image.
 */
class GameScreen extends FullCanvas implements Runnable {
    private GameState game;

    /**
     * State codes read by paint and keyPressed; state is only ever assigned one of these five
     * values.
     */
    private final byte stateMenu = 0, stateAbout = 1, stateHelp = 2,
            stateConfirm = 3, stateLoading = 4;
    private byte state = stateMenu;
    private TextPanel help;
    /**
     * Tracks which of the five menu entries is highlighted; its index sets the highlight position
     * in paint and picks the action on Fire.
     */
    private MenuCursor cursor;

    GameScreen(GameState game) {
        cursor = new MenuCursor();
        // setIndex refuses 0, so setRange takes its fallback and still leaves the first entry
        // highlighted.
        cursor.setRange(5, 0);

        this.game = game;

        // The help panel gets its text once, here, and is only painted and paged while state is
        // stateHelp.
        help = new TextPanel(game.screen);
        String s =
            "Цель игры - победить Темного Мага и освободить " +
            "Королевства " +
            "(описано в задании 'Месть').\n" +
            "\n" +
            "РЕЖИМ КАРТЫ):\n" +
            "\n" +
            "Up, 2 - Идти Вверх\n" +
            "Down, 8 - Идти Вниз\n" +
            "Left, 4 - Идти Налево\n" +
            "Right, 6 - Идти Направо\n" +
            "Fire, 5 - Карта\n" +
            "Softkey1 - Меню\n" +
            "Softkey2 - Выход в Главное Меню\n" +
            "* - Вкл/Выкл звук\n" +
            "\n" +
            "РЕЖИМ БИТВЫ\n" +
            "\n" +
            "Up, 2 - Курсор Вверх\n" +
            "Down, 8 - Курсор Вниз\n" +
            "Left, 4 - Курсор Влево\n" +
            "Right, 6 - Курсор Вправо\n" +
            "Fire, 5 - Атаковать\n" +
            "* - Вкл/Выкл звук\n" +
            "\n" +
            "Дополнительную информацию и документацию " +
            "к игре можно найти " +
            "на http://quest.gamesoft.example ";
            help.setText(s);
    }

    public void paint(Graphics g) {
        // Nothing is drawn until game.screen exists, whatever the state.
        if (game.screen != null)
            switch (state) {
                case stateMenu:
                    g.drawImage(game.screen.mainMenuImage, 0, 0, g.TOP | g.LEFT);
                    // The highlight moves 18 pixels per entry from y = 94, so entries 0 to 4 sit
                    // at y = 94, 112, 130, 148 and 166.
                    game.screen.drawWideLabel(g, 28, 94 + cursor.getIndex() * 18);
                    break;
                case stateAbout:
                    showAbout(g);
                    break;
                case stateHelp:
                    help.paint(g);
                    break;
                case stateConfirm:
                    showNewGamePrompt(g);
                    break;
                case stateLoading:
                    showLoading(g);
                    break;
            }
    }

    private void showAbout(Graphics g) {
        // Titles are centred on x = 88; the credit lines below switch to left anchors, with
        // headings at x = 20 and names indented to x = 50.
        int anchor = Graphics.TOP | Graphics.HCENTER;
        game.screen.drawMenu(g, 0);

        g.drawString("Приключения Героя", 88, 25, anchor);
        g.drawString("(c)2003 Ив.Петров, Gamesoft", 88, 50, anchor);

        anchor = Graphics.TOP | Graphics.LEFT;
        g.drawString("Программирование: ", 20, 80, anchor);
        g.drawString("Иван Петров", 50, 95, anchor);

        g.drawString("Графика: ", 20, 115, anchor);
        g.drawString("Олег Смирнов", 50, 130, anchor);
        g.drawString("Павел Волков", 50, 145, anchor);
    }

    private void showNewGamePrompt(Graphics g) {
        int anchor = Graphics.TOP | Graphics.HCENTER;
        game.screen.drawMenu(g, 1);

        g.drawString("Ваша текущая игра", 88, 50, anchor);
        g.drawString("будет потеряна и новая игра", 88, 65, anchor);
        g.drawString("начнется с начала.", 88, 80, anchor);
        g.drawString("Начать новую игру?", 88, 140, anchor);
    }

    private void showLoading(Graphics g) {
        game.screen.drawBackground(g);
        g.drawString("Загрузка...", 88, 50, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Подождите пожалуйста...", 88, 70, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Non-null from the moment a new game starts loading until run finishes.
     */
    private volatile Thread loader = null;

    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            // The sound toggle works in every state.
            case KEY_STAR:
                game.soundEnabled = !game.soundEnabled;
                break;
            case KEY_NUM2:
            case KEY_UP_ARROW:
                // Up and down page the help text while it is shown; in every other state they move
                // the menu cursor, which stops at the first and last entry.
                if (state == stateHelp) {
                    help.page--;
                    repaint();
                }
                else {
                    game.playSound(0);
                    cursor.previous();
                }
                break;
            case KEY_NUM8:
            case KEY_DOWN_ARROW:
                if (state == stateHelp) {
                    help.page++;
                    repaint();
                }
                else {
                    game.playSound(0);
                    cursor.next();
                }
                break;
            case KEY_NUM1:
            case KEY_SOFTKEY1:
                if (state == stateConfirm) {
                    // A new game is set up on its own thread so that this handler returns and the
                    // loading screen can paint meanwhile.
                    // The state is set first: a quick loader could otherwise finish before it and
                    // leave the menu on the loading text.
                    state = stateLoading;
                    loader = new Thread(this);
                    loader.start();
                }
                break;
            case KEY_NUM3:
            case KEY_SOFTKEY2:
                if (state == stateConfirm) {
                    state = stateMenu;
                }
                break;
            case KEY_SOFTKEY3:
            case KEY_NUM5:
                if (state == stateMenu)
                    switch (cursor.getIndex()) {
                        case 0:
                            state = stateConfirm;
                            break;
                        case 1:
                            // A saved game is loaded only once; later picks of this entry go
                            // straight back to the map with the game already in memory.
                            if (!game.loaded)
                                game.loadGame();
                            game.display.setCurrent(game.mapCanvas);
                            break;
                        case 2:
                            state = stateHelp;
                            break;
                        case 3:
                            state = stateAbout;
                            break;
                        case 4:
                            // destroyApp runs first because, after notifyDestroyed, the platform
                            // does not call destroyApp itself.
                            game.midlet.destroyApp(false);
                            game.midlet.notifyDestroyed();
                            break;
                    }
                else
                    if (state == stateAbout || state == stateHelp) {
                        state = stateMenu;
                        repaint();
                    }
                break;
        }
        // Every key, handled or not, ends with a repaint, so the sound toggle and cursor moves
        // show at once.
        repaint();
    }

    /**
     * Runs on the loader thread. The state goes back to the main menu so that returning to this
     * canvas shows the menu, not the loading text.
     */
    public void run() {
        // The game is reset before the map canvas is shown and told to open the quest for the
        // current map id.
        game.resetGame();
        game.display.setCurrent(game.mapCanvas);
        game.mapCanvas.openQuest(game.map.mapId);
        state = stateMenu;
        loader = null;
    }
}
