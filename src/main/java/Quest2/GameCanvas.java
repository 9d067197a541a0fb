/*
 * Draws and drives the game's non-battle screens on one full-screen canvas: the scrolling board,
 * the overview map, the hero's stats, army, spells, backpack and quests, and the town with its
 * recruit and spell shops. paint picks a drawing method from screenState. keyPressed routes each
 * key to a move, confirm, cancel or select handler, which changes screenState or the game objects
 * and then repaints. The draw methods and handlers share selectedIndex, questIndex, tradeMode and
 * purchaseCount, and some handlers read values that painting set, so a screen must be painted
 * before its keys are handled. popupOpen lays a six-entry side menu, steered by menuCursor, over
 * the current screen.
 */
package Quest2;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas
{
	/**
	 * 0 means no trade; 1 means entered through openTown, so list and text screens return to the
	 * town menu (12); 2 means a quest text was opened from the quest list, so it returns to list
	 * 15. returnToBoard resets it to 0.
	 */
	byte tradeMode;
	/**
	 * Scrolling text view for screens 7 and 19. The up and down keys step its page field, and
	 * openSign, openRecruit, openSell, openQuest and the quest list replace its text.
	 */
	private TextPanel textPanel;
	private TextBox messageBox;
	/**
	 * state.screen and state.messageBox must already exist, because the text panel is built from
	 * the first and the second is held by reference.
	 */
	GameCanvas(GameState state)
	{
	  modeNone = 0;
	  modeOne = 1;
	  modeTwo = 2;
	  tradeMode = 0;
	  game = state;
	  // listMenu steers the vertical lists (army, recruit offers, spell offers, quests, backpack)
	  // and the spell pages. choiceMenu steers only the three town choices.
	  listMenu = new MenuCursor();
	  choiceMenu = new MenuCursor();
	  // The text dialog is shared with state.messageBox.
	  messageBox = state.messageBox;
	  textPanel = new TextPanel(state.screen);
	  return;
	}

	/**
	 * The platform calls this each time the canvas becomes visible, so returning from the battle
	 * canvas or the game menu always closes the side menu.
	 */
	protected void showNotify()
	{
	  popupOpen = false;
	  return;
	}

	/**
	 * Draws one 30x30 board slot for map cell (row, col) at view slot (slotRow, slotCol). The
	 * view's top-left pixel is (13, 2), and layer is passed straight to Tile.draw. Example: slot
	 * row 2, column 3 covers x 103..132 and y 62..91.
	 */
	private void drawCell(Graphics graphics, int row, int col, int slotRow, int slotCol, int layer)
	{
	  DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
	  graphics.setColor(0, 0, 0);
	  // The map is 41x41. Slots in view but off the map are painted black (fillRect below),
	  // except for the one-tile ring at -1 and 41, which gets frame pieces. Nothing is drawn for
	  // the extra row sr == 6 unless it lies inside the map.
	  if(col >= 0 && col < 41 && row >= 0 && row < 41 || slotCol >= 0 && slotRow < 6)
	  {
		if(col >= -2 && col <= 42 && row >= -1 && row <= 42)
		{
		  // Each frame piece is clipped to its own slot, so the offset drawImage calls below show
		  // only the part of mapFrameImage that falls inside these 30x30 pixels.
		  graphics.setClip(13 + 30 * slotCol, 2 + 30 * slotRow, 30, 30);
		  // Inside this band, columns -2 and 42 and row 42 fall through to the black fill below.
		  // That leaves rows and columns -1..41 for frame pieces and map tiles.
		  if(col != -2 && col != 42 && row != -2 && row != 42)
		  {
			// The four corners are tested first because each also matches one of the single-edge
			// tests below. Each corner uses its own offset and rotation (0, 90, 180 or 270) of the
			// same frame image.
			if(col == -1 && row == -1)
			{
			  directGraphics.drawImage(game.screen.mapFrameImage, 13 + 30 * slotCol, (2 + 30 * slotRow) - 30, 20, 270);
			  return;
			}
			if(col == -1 && row == 41)
			{
			  directGraphics.drawImage(game.screen.mapFrameImage, (13 + 30 * slotCol) - 30, 2 + 30 * slotRow, 20, 0);
			  return;
			}
			if(col == 41 && row == -1)
			{
			  directGraphics.drawImage(game.screen.mapFrameImage, (13 + 30 * slotCol) - 29, 2 + 30 * slotRow, 20, 180);
			  return;
			}
			if(col == 41 && row == 41)
			{
			  directGraphics.drawImage(game.screen.mapFrameImage, 13 + 30 * slotCol, (2 + 30 * slotRow) - 29, 20, 90);
			  return;
			}
			// Left and top edges draw the image at the slot origin with rotation 0 and 270. Right
			// and bottom edges shift it back by 59 pixels with rotation 180 and 90, so the slot
			// clip selects a different strip of it.
			if(col == -1)
			{
			  directGraphics.drawImage(game.screen.mapFrameImage, 13 + 30 * slotCol, 2 + 30 * slotRow, 20, 0);
			  return;
			}
			if(col == 41)
			{
			  directGraphics.drawImage(game.screen.mapFrameImage, ((13 + 30 * slotCol) - 30) - 29, 2 + 30 * slotRow, 20, 180);
			  return;
			}
			if(row == -1)
			{
			  directGraphics.drawImage(game.screen.mapFrameImage, 13 + 30 * slotCol, 2 + 30 * slotRow, 20, 270);
			  return;
			}
			if(row == 41)
			{
			  directGraphics.drawImage(game.screen.mapFrameImage, 13 + 30 * slotCol, (2 + 30 * slotRow) - 30 - 29, 20, 90);
			  return;
			}
			// Map tiles get the whole board as clip, 5 slots of 30 by 6 slots of 30, instead of
			// one slot. A tile image larger than 30x30 can therefore spread into neighbouring
			// slots, and whatever is drawn there afterwards paints over it.
			graphics.setClip(13, 2, 150, 180);
			Tile tile = game.map.getTile(row, col);
			// Drawing a tile marks it seen. drawMap blacks out every tile that is not
			// seen, so only tiles that have been on the board view show on the overview map.
			tile.addFlags((byte)1);
			tile.draw(game.screen, graphics, 13 + 30 * slotCol, 2 + 30 * slotRow, layer);
			return;
		  }
		  graphics.fillRect(13 + 30 * slotCol, 2 + 30 * slotRow, 30, 30);
		  return;
		}
		graphics.fillRect(13 + 30 * slotCol, 2 + 30 * slotRow, 30, 30);
		return;
	  }
	}

	/**
	 * Keeps the hero in slot (2, 2), so the view starts two rows above and two columns left of
	 * baseRow, baseCol. Layers 0 and 1 are drawn for all 30 slots before any layer 2, so every
	 * layer-2 image sits above both lower layers of its neighbours too. Example: a hero at (0, 0)
	 * puts cell (-2, -2) in the top-left slot, which fails the row bound in drawCell and is filled
	 * black.
	 */
	private synchronized void drawBoard(Graphics graphics, int baseRow, int baseCol)
	{
	  DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
	  int startRow = baseRow - 2;
	  int startCol = baseCol - 2;
	  game.screen.drawScreen(graphics, 5);
	  for(int layer = 0; layer < 2; layer++)
	  {
		for(int sr = 0; sr < 6; sr++)
		{
		  for(int sc = 0; sc < 5; sc++)
			drawCell(graphics, startRow + sr, startCol + sc, sr, sc, layer);
		}
	  }
	  // Layer 2 also covers one row below the view (sr == 6, cell y = 182). Such a cell is drawn
	  // only when it lies inside the 41x41 map. Only what its tile draws into the board area is
	  // visible, because of the board clip that drawCell sets.
	  for(int sr = 0; sr <= 6; sr++)
	  {
		for(int sc = 0; sc < 5; sc++)
		{
		  drawCell(graphics, startRow + sr, startCol + sc, sr, sc, 2);
		  if(sr == 2 && sc == 2)
		  {
			// The hero is drawn right after the layer 2 of its own slot, at pixel (73, 62).
			// Layer-2 cells drawn later in this loop, the rest of row 2 and rows 3 to 6, can still
			// cover it where their tiles overlap the hero's slot.
			graphics.setClip(73, 62, 29, 30);
			// Facing west, the image is drawn 60 pixels to the left, so the 29x30 clip shows a
			// different part of it.
			if(game.player.facing == 1)
			  directGraphics.drawImage(game.screen.mapFrameImage, 73, 62, 20, DirectGraphics.FLIP_HORIZONTAL);
			else
			  directGraphics.drawImage(game.screen.mapFrameImage, 13, 62, 20, 0);
		  }
		}

	  }

	}

	/**
	 * An open side menu replaces the current screen entirely, and its highlight moves 23 pixels
	 * per entry from y 57. Otherwise one draw method is chosen from screenState, and 17 or any
	 * other unlisted value paints nothing.
	 */
	public void paint(Graphics graphics)
	{
	  if(popupOpen)
	  {
		// The clip is reset first, because the board leaves it narrowed to a slot or to the hero's
		// area.
		graphics.setClip(0, 0, 176, 208);
		game.screen.drawSidePanel(graphics, 0);
		game.screen.drawSlot(graphics, 80, 57 + menuCursor * 23);
		return;
	  }
	  if(screenState == 0)
		drawBoard(graphics, game.player.row, game.player.column);
	  else
	  if(screenState == 1)
		drawMap(graphics);
	  else
	  if(screenState == 2)
		drawStats(graphics);
	  else
	  if(screenState == 3)
		drawArmy(graphics);
	  else
	  if(screenState == 4)
		drawSpells(graphics);
	  else
	  if(screenState == 5)
		drawAmbush(graphics);
	  else
	  if(screenState == 6)
		drawReward(graphics);
	  else
	  if(screenState == 7 || screenState == 19)
		textPanel.paint(graphics);
	  else
	  if(screenState == 8)
		drawFound(graphics);
	  else
	  if(screenState == 9)
		messageBox.paintText(graphics);
	  else
	  if(screenState == 10)
		drawRecruitList(graphics);
	  else
	  if(screenState == 11)
		drawRecruitDetail(graphics);
	  else
	  if(screenState == 12)
		drawTown(graphics);
	  else
	  if(screenState == 13)
		drawSpellList(graphics);
	  else
	  if(screenState == 14)
		drawSpellDetail(graphics);
	  else
	  if(screenState == 15)
		drawQuestList(graphics);
	  else
	  if(screenState == 16)
		drawTakeItem(graphics);
	  else
	  if(screenState == 18)
		drawBackpack(graphics);
	  else
	  if(screenState == 20)
		drawQuestDone(graphics);
	  else
	  if(screenState == 21)
		drawDiscard(graphics);
	  else
	  if(screenState == 22)
		drawLevelUp(graphics);
	}

	/**
	 * Lays a 3-pixel square per cell over the small map image at (26, 26). The hero's cell is red
	 * and every cell not yet seen on the board is black. Example: a hero at row 10, column 20
	 * fills the square starting at (86, 56).
	 */
	private void drawMap(Graphics graphics)
	{
	  game.screen.drawScreen(graphics, 1);
	  graphics.drawImage(game.screen.mapSmallImage, 26, 26, 20);
	  for(int i1 = 0; i1 < 41; i1++)
	  {
		for(int i2 = 0; i2 < 41; i2++)
		  if(game.player.row == i1 && game.player.column == i2)
		  {
			graphics.setColor(0xff, 0, 0);
			graphics.fillRect(26 + i2 * 3, 26 + i1 * 3, 3, 3);
		  } else
		  if(!game.map.getTile(i1, i2).isSeen())
		  {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(26 + i2 * 3, 26 + i1 * 3, 3, 3);
		  }

	  }

	  Runtime.getRuntime().gc();
	}

	/**
	 * Labels are left-aligned at x 40 (anchor 20 is TOP|LEFT) and values right-aligned at x 160
	 * (anchor 24 is TOP|RIGHT), with 23 pixels between rows.
	 */
	private void drawStats(Graphics graphics)
	{
	  game.screen.drawScreen(graphics, 4);
	  graphics.setColor(0xff, 0xff, 0xff);
	  graphics.drawString("\u0423\u0440\u043E\u0432\u0435\u043D\u044C:", 40, 6, 20);
	  graphics.drawString("\u0417\u043E\u043B\u043E\u0442\u043E:", 40, 29, 20);
	  graphics.drawString("\u041E\u043F\u044B\u0442:", 40, 52, 20);
	  graphics.drawString("\u0421\u043B\u0435\u0434. \u0443\u0440\u043E\u0432\u0435\u043D\u044C:", 40, 75, 20);
	  graphics.drawString("\u0410\u0442\u0430\u043A\u0430:", 40, 98, 20);
	  graphics.drawString("\u0417\u0430\u0449\u0438\u0442\u0430:", 40, 121, 20);
	  graphics.drawString("\u0421\u0438\u043B\u0430:", 40, 144, 20);
	  graphics.drawString("\u041B\u0438\u0434\u0435\u0440\u0441\u0442\u0432\u043E:", 40, 167, 20);
	  graphics.drawString(String.valueOf(game.player.level), 160, 6, 24);
	  graphics.drawString(String.valueOf(game.player.gold), 160, 29, 24);
	  graphics.drawString(String.valueOf(game.player.experience), 160, 52, 24);
	  // From level 9 up, a dash replaces the next threshold. Below that, the threshold for level +
	  // 1 is read, so levels 0 to 8 need levelThresholds entries 1 to 9.
	  if(game.player.level >= 9)
		graphics.drawString("-", 160, 75, 24);
	  else
		graphics.drawString(String.valueOf(game.player.levelThresholds.valueAt(game.player.level + 1)), 160, 75, 24);
	  graphics.drawString(String.valueOf(game.player.attackCount), 160, 98, 24);
	  graphics.drawString(String.valueOf(game.player.defenseCount), 160, 121, 24);
	  graphics.drawString(String.valueOf(game.player.magicCount), 160, 144, 24);
	  graphics.drawString(String.valueOf(game.player.leadership), 160, 167, 24);
	}

	/**
	 * Shows the reward of the quest at questIndex: strength, which selectAction has just added to
	 * gold, and defense, which it added to experience. Anchor 17 centres the text on x 88, the
	 * middle of the 176-pixel screen.
	 */
	private void drawQuestDone(Graphics graphics)
	{
	  game.screen.drawMenu(graphics, 0);
	  NamedObject quest = (NamedObject)game.map.getObject(questIndex);
	  graphics.drawString("\u0417\u0430\u0434\u0430\u043D\u0438\u0435 \u0432\u044B\u043F\u043E\u043B\u043D\u0435\u043D\u043E", 88, 25, 17);
	  game.screen.drawStatIcon(graphics, 73, 50);
	  graphics.drawString(String.valueOf(quest.strength), 88, 90, 17);
	  game.screen.drawCornerIcon(graphics, 73, 110);
	  graphics.drawString(String.valueOf(quest.defense), 88, 150, 17);
	}

	/**
	 * Shown after returnToBoard has already called levelUp, so the level drawn is the new one. The
	 * red +100 and +1 are fixed strings, and levelUpStat supplies the text of the second stat
	 * line.
	 */
	private void drawLevelUp(Graphics graphics)
	{
	  game.screen.drawMenu(graphics, 0);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u041F\u043E\u0432\u044B\u0448\u0435\u043D\u0438\u0435 \u0443\u0440\u043E\u0432\u043D\u044F", 88, 25, 17);
	  game.screen.drawCornerIcon(graphics, 73, 50);
	  graphics.drawString((new StringBuffer()).append("\u0423\u0440\u043E\u0432\u0435\u043D\u044C ").append(String.valueOf(game.player.level)).toString(), 88, 90, 17);
	  graphics.drawString("\u041B\u0438\u0434\u0435\u0440\u0441\u0442\u0432\u043E", 20, 110, 20);
	  graphics.drawString(game.player.levelUpStat(), 20, 125, 20);
	  graphics.setColor(0xff, 0, 0);
	  graphics.drawString("+100", 156, 110, 24);
	  graphics.drawString("+1", 156, 125, 24);
	}

	/**
	 * Lists every army badge 37 pixels apart, drawing the one at listMenu's index with style 0 and
	 * the rest with style 1, then details the selected badge's creature. get(listMenu.getIndex())
	 * runs even when the army is empty, so this screen expects at least one badge.
	 */
	private void drawArmy(Graphics graphics)
	{
	  int i1 = 0;
	  game.screen.drawScreen(graphics, 0);
	  for(Enumeration enumeration = game.player.army.elements(); enumeration.hasMoreElements();)
	  {
		Badge badge = (Badge)enumeration.nextElement();
		if(i1 == listMenu.getIndex())
		  badge.drawBadge(game.screen, graphics, 10, 5 + 37 * i1, 0, 1);
		else
		  badge.drawBadge(game.screen, graphics, 10, 5 + 37 * i1, 1, 1);
		i1++;
	  }

	  graphics.setClip(0, 0, 176, 208);
	  Stats stats = game.creatures.getCreature(((Badge)game.player.army.get(listMenu.getIndex())).sprite);
	  // applyTo(game) runs before any getter, so the figures below reflect the game state at paint
	  // time. Each stat shows the getter's value for argument 1 and, when argument 2 gives a
	  // nonzero delta, that delta in brackets through describeDelta. Black is set again after each
	  // describeDelta call before the next label.
	  stats.applyTo(game);
	  graphics.drawString(stats.description, 160, 21, 24);
	  graphics.drawString("\u0410\u0442\u0430\u043A\u0430:", 72, 41, 20);
	  if(stats.getAttack(2) != 0)
		graphics.drawString((new StringBuffer()).append(String.valueOf(stats.getAttack(1))).append("(").append(game.screen.describeDelta(graphics, stats.getAttack(2))).append(")").toString(), 160, 41, 24);
	  else
		graphics.drawString(String.valueOf(stats.getAttack(1)), 160, 41, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u0417\u0430\u0449\u0438\u0442\u0430:", 72, 56, 20);
	  if(stats.getDefense(2) != 0)
		graphics.drawString((new StringBuffer()).append(String.valueOf(stats.getDefense(1))).append("(").append(game.screen.describeDelta(graphics, stats.getDefense(2))).append(")").toString(), 160, 56, 24);
	  else
		graphics.drawString(String.valueOf(stats.getDefense(1)), 160, 56, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u0421\u0438\u043B\u0430:", 72, 71, 20);
	  if(stats.getMaxDamage(2) != 0)
		graphics.drawString((new StringBuffer()).append(String.valueOf(stats.minDamage)).append("-").append(String.valueOf(stats.getMaxDamage(1))).append("(").append(game.screen.describeDelta(graphics, stats.getMaxDamage(2))).append(")").toString(), 160, 71, 24);
	  else
		graphics.drawString((new StringBuffer()).append(String.valueOf(stats.minDamage)).append("-").append(String.valueOf(stats.getMaxDamage(1))).toString(), 160, 71, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u0417\u0434\u043E\u0440\u043E\u0432\u044C\u0435:", 72, 86, 20);
	  graphics.drawString(String.valueOf(stats.health), 160, 86, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u0421\u043A\u043E\u0440\u043E\u0441\u0442\u044C:", 72, 101, 20);
	  if(stats.getSpeed(2) != 0)
		graphics.drawString((new StringBuffer()).append(String.valueOf(stats.getSpeed(1))).append("(").append(game.screen.describeDelta(graphics, stats.getSpeed(2))).append(")").toString(), 160, 101, 24);
	  else
		graphics.drawString(String.valueOf(stats.getSpeed(1)), 160, 101, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u041C\u0430\u0433\u0438\u0447.\u0430\u0442\u0430\u043A\u0430:", 72, 116, 20);
	  if(stats.getMagicAttack(2) != 0)
		graphics.drawString((new StringBuffer()).append(String.valueOf(stats.getMagicAttack(1))).append("(").append(game.screen.describeDelta(graphics, stats.getMagicAttack(2))).append(")").toString(), 160, 116, 24);
	  else
		graphics.drawString(String.valueOf(stats.getMagicAttack(1)), 160, 116, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u0421\u043E\u043F\u0440.\u043C\u0430\u0433\u0438\u0438:", 72, 131, 20);
	  if(stats.getMagicDefense(2) != 0)
		graphics.drawString((new StringBuffer()).append(String.valueOf(stats.getMagicDefense(1))).append("(").append(game.screen.describeDelta(graphics, stats.getMagicDefense(2))).append(")").toString(), 160, 131, 24);
	  else
		graphics.drawString(String.valueOf(stats.getMagicDefense(1)), 160, 131, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u041C\u0430\u0433\u0438\u044F:", 72, 146, 20);
	  // A creature without a spell shows a fixed word. Otherwise the spell's title is shown with
	  // the casts count.
	  if(stats.getSpell(game) == null)
		graphics.drawString("\u041D\u0435\u0442", 160, 146, 24);
	  else
		graphics.drawString((new StringBuffer()).append(stats.getSpell(game).title).append(", ").append(stats.casts).toString(), 160, 146, 24);
	}

	/**
	 * Lays backpack entries out in three columns: the first five at x 4 from y 15, 35 pixels
	 * apart, then three at x 73 and the rest at x 141, both from y 76 and 36 pixels apart.
	 * Example: entry 6 is row 1 of the middle column, at (73, 112), and its highlight goes at (94,
	 * 137).
	 */
	private void drawBackpack(Graphics graphics)
	{
	  int i2 = 0;
	  game.screen.drawScreen(graphics, 3);
	  for(Enumeration enumeration = game.player.backpack.elements(); enumeration.hasMoreElements();)
	  {
		ShortRecord shortRecord = (ShortRecord)enumeration.nextElement();
		// Each entry holds a map object id. That object's kind and level are passed to getTile as
		// row and column, and the tile's group and count at 2 choose the picture.
		Creature creature = (Creature)game.map.getObject(shortRecord.value);
		Tile tile = game.map.getTile(creature.kind, creature.level);
		graphics.setClip(0, 0, 176, 208);
		int i3;
		int i4;
		int i5;
		int i6;
		if(i2 < 5)
		{
		  i3 = i2;
		  i4 = 4;
		  i5 = 15;
		  i6 = 35;
		} else
		if(i2 < 8)
		{
		  i3 = i2 - 5;
		  i4 = 73;
		  i5 = 76;
		  i6 = 36;
		} else
		{
		  i3 = i2 - 8;
		  i4 = 141;
		  i5 = 76;
		  i6 = 36;
		}
		game.screen.drawMapTile(graphics, tile.getGroup(), tile.countAt(2), i4, i5 + i6 * i3);
		if(i2 == listMenu.getIndex())
		{
		  // Painting has a side effect here: selectedIndex becomes the record id of the
		  // highlighted entry. The discard screen (21) and confirmAction's dropItem call read
		  // selectedIndex, so this list must be painted after each cursor move before either is
		  // used.
		  selectedIndex = shortRecord.value;
		  game.screen.drawSlot(graphics, i4 + 21, i5 + 25 + i6 * i3);
		}
		i2++;
	  }

	}

	private void drawRecruitList(Graphics graphics)
	{
	  int i1 = 0;
	  int i3 = 20;
	  // selectedIndex must name a CompositeObject, as openRecruit leaves it. Rows are 33 pixels
	  // apart, and the cursor slot sits at y 30 plus 33 per index.
	  CompositeObject composite = (CompositeObject)game.map.getObject(selectedIndex);
	  game.screen.drawMenu(graphics, 3);
	  // i1 is still 0 here, so i3 stays at 20.
	  i3 += 33 * i1;
	  graphics.setColor(0, 0, 0);
	  for(Enumeration enumeration = composite.recruits.getCards(); enumeration.hasMoreElements();)
	  {
		PositionRecord record = (PositionRecord)enumeration.nextElement();
		if(i1 == listMenu.getIndex())
		  game.screen.drawCreature(graphics, 10, i3, record.kind, 0, 0);
		else
		  game.screen.drawCreature(graphics, 10, i3, record.kind, 1, 0);
		graphics.setClip(0, 0, 176, 208);
		graphics.drawString(game.creatures.getCreature(record.kind).description, 50, i3 + 3, 20);
		graphics.drawString((new StringBuffer()).append("\u041A\u043E\u043B: ").append(String.valueOf(record.count)).toString(), 50, i3 + 18, 20);
		graphics.drawString((new StringBuffer()).append("\u0426\u0435\u043D\u0430: ").append(String.valueOf(record.price)).toString(), 110, i3 + 18, 20);
		i3 += 33;
		i1++;
	  }

	  game.screen.drawSlot(graphics, 25, 30 + 33 * listMenu.getIndex());
	}

	/**
	 * Same layout as the recruit list, without creature pictures. It reads the spell offers of the
	 * ExtendedRecord at selectedIndex.
	 */
	private void drawSpellList(Graphics graphics)
	{
	  game.screen.drawMenu(graphics, 3);
	  CardDeck stock = ((ExtendedRecord)game.map.getObject(selectedIndex)).spellOffers;
	  int i3 = 20;
	  for(Enumeration enumeration = stock.getCards(); enumeration.hasMoreElements();)
	  {
		PositionRecord record = (PositionRecord)enumeration.nextElement();
		graphics.setClip(0, 0, 176, 208);
		graphics.drawString(game.spellBook.getSpell(record.kind).title, 10, i3 + 3, 20);
		graphics.drawString((new StringBuffer()).append("\u041A\u043E\u043B: ").append(String.valueOf(record.count)).toString(), 10, i3 + 18, 20);
		graphics.drawString((new StringBuffer()).append("\u0426\u0435\u043D\u0430: ").append(String.valueOf(record.price)).toString(), 110, i3 + 18, 20);
		i3 += 33;
	  }

	  game.screen.drawSlot(graphics, 50, 35 + 33 * listMenu.getIndex());
	}

	/**
	 * Draws the castle picture and one of three fixed highlight positions for choiceMenu. Any
	 * other index draws no highlight.
	 */
	private void drawTown(Graphics graphics)
	{
	  graphics.drawImage(game.screen.castleImage, 0, 0, 20);
	  switch(choiceMenu.getIndex())
	  {
	  case 0:
		game.screen.drawSlot(graphics, 35, 112);
		break;

	  case 1:
		game.screen.drawSlot(graphics, 90, 100);
		break;

	  case 2:
		game.screen.drawSlot(graphics, 145, 112);
		break;
	  }
	}

	private void drawRecruitDetail(Graphics graphics)
	{
	  game.screen.drawBackground(graphics);
	  PositionRecord record = ((CompositeObject)game.map.getObject(selectedIndex)).recruits.getCard(listMenu.getIndex());
	  Stats stats = game.creatures.getCreature(record.kind);
	  int calcCount = game.player.leadership / stats.health;
	  boolean hasItem = false;
	  // Only the first badge of the same creature counts against leadership. hasItem records that
	  // the army already has a stack of this creature, which lets a full army still top it up
	  // below.
	  for(Enumeration enumeration = game.player.army.elements(); enumeration.hasMoreElements();)
	  {
		Badge badge = (Badge)enumeration.nextElement();
		if(badge.sprite == record.kind)
		{
		  calcCount -= badge.value;
		  hasItem = true;
		  break;
		}
	  }

	  if(calcCount < 0)
		calcCount = 0;
	  if(record.count < calcCount)
		calcCount = record.count;
	  if(game.player.gold / record.price < calcCount)
		calcCount = game.player.gold / record.price;
	  // purchaseCount is set only while painting, and confirmAction, cancelAction and selectAction
	  // branch on it. Example: leadership 500, health 20 gives 25; subtract 10 already owned to get 15;
	  // stock count of 12 caps it at 12; gold 300 at price 30 caps it at 10, so purchaseCount is
	  // 10. Both divisors, stats.health and record.price, must be nonzero.
	  purchaseCount = calcCount;
	  graphics.setColor(0, 0, 0);
	  graphics.drawString(stats.description, 88, 20, 17);
	  graphics.drawString("\u0410\u0442\u043A/\u0417\u0430\u0449:", 10, 37, 20);
	  graphics.drawString(String.valueOf(stats.getAttack(1)), 166, 37, 24);
	  graphics.drawString("\u0421\u0438\u043B\u0430:", 10, 53, 20);
	  graphics.drawString((new StringBuffer()).append(String.valueOf(stats.minDamage)).append("-").append(String.valueOf(stats.getMaxDamage(1))).toString(), 166, 53, 24);
	  graphics.drawString("\u0417\u0434\u043E\u0440\u043E\u0432\u044C\u0435:", 10, 69, 20);
	  graphics.drawString(String.valueOf(stats.health), 166, 69, 24);
	  graphics.drawString("\u0421\u043A\u043E\u0440\u043E\u0441\u0442\u044C:", 10, 85, 20);
	  graphics.drawString(String.valueOf(stats.getSpeed(1)), 166, 85, 24);
	  graphics.drawString("\u041C\u0430\u0433\u0438\u0447. \u0410\u0442\u043A/\u0417\u0430\u0449:", 10, 101, 20);
	  graphics.drawString((new StringBuffer()).append(String.valueOf(stats.getMagicAttack(1))).append("-").append(String.valueOf(stats.getMagicDefense(1))).toString(), 166, 101, 24);
	  graphics.drawString("\u041C\u0430\u0433\u0438\u044F:", 10, 117, 20);
	  if(stats.getSpell(game) == null)
		graphics.drawString("\u041D\u0435\u0442", 166, 117, 24);
	  else
		graphics.drawString((new StringBuffer()).append(stats.getSpell(game).title).append(", ").append(stats.casts).toString(), 166, 117, 24);
	  // With five stacks and none of this creature, or with the hero below the creature's
	  // hireLevel, purchaseCount becomes 0. Confirm then does nothing and select returns to the
	  // list. When calcCount is already 0, the last branch keeps purchaseCount at 0.
	  if(!hasItem && game.player.army.size() >= 5)
	  {
		purchaseCount = 0;
		graphics.drawString("\u041D\u0435\u0442 \u043C\u0435\u0441\u0442\u0430 \u0432 \u0430\u0440\u043C\u0438\u0438", 88, 137, 17);
		game.screen.drawTitleBanner(graphics, 62, 176, 2);
	  } else
	  if(stats.hireLevel > game.player.level)
	  {
		purchaseCount = 0;
		graphics.drawString("\u0423\u0440\u043E\u0432\u0435\u043D\u044C \u0433\u0435\u0440\u043E\u044F \u043D\u0435\u0434\u043E\u0441\u0442\u0430\u0442\u043E\u0447\u0435\u043D", 88, 137, 17);
		graphics.drawString((new StringBuffer()).append("\u0434\u043B\u044F \u0440\u0435\u043A\u0440\u0443\u0442\u0430 \u0432\u043E\u0438\u043D\u043E\u0432 ").append(stats.hireLevel).append(" \u0443\u0440\u043E\u0432\u043D\u044F.").toString(), 88, 153, 17);
		game.screen.drawTitleBanner(graphics, 62, 176, 2);
	  } else
	  if(calcCount != 0)
	  {
		graphics.drawString("\u041D\u0430\u043D\u044F\u0442\u044C \u044D\u0442\u0438\u0445 \u0432\u043E\u0438\u043D\u043E\u0432?", 88, 137, 17);
		graphics.drawString((new StringBuffer()).append("\u041A\u043E\u043B-\u0432\u043E: ").append(String.valueOf(calcCount)).toString(), 30, 153, 20);
		graphics.drawString((new StringBuffer()).append("\u0426\u0435\u043D\u0430: ").append(String.valueOf(calcCount * record.price)).toString(), 146, 153, 24);
		game.screen.drawTitleBanner(graphics, 4, 176, 1);
		game.screen.drawTitleBanner(graphics, 122, 176, 0);
	  } else
	  {
		graphics.drawString("\u0421\u0435\u0439\u0447\u0430\u0441 \u043D\u0435\u0432\u043E\u0437\u043C\u043E\u0436\u043D\u043E", 88, 137, 17);
		graphics.drawString("\u043D\u0430\u043D\u044F\u0442\u044C \u044D\u0442\u0438\u0445 \u0432\u043E\u0438\u043D\u043E\u0432", 88, 153, 17);
		game.screen.drawTitleBanner(graphics, 62, 176, 2);
	  }
	}

	/**
	 * Sets purchaseCount to 1 only when gold covers the price and the player's spell list does not
	 * hold exactly four entries. This test applies even when the spell is already owned.
	 */
	private void drawSpellDetail(Graphics graphics)
	{
	  game.screen.drawBackground(graphics);
	  PositionRecord record = ((ExtendedRecord)game.map.getObject(selectedIndex)).spellOffers.getCard(listMenu.getIndex());
	  CardInfo info = game.spellBook.getSpell(record.kind);
	  game.screen.drawSpellImage(graphics, 55, 45, record.kind);
	  graphics.setClip(0, 0, 176, 208);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString(info.title, 88, 25, 17);
	  graphics.drawString("\u0421\u0438\u043B\u0430:", 10, 100, 20);
	  graphics.drawString((new StringBuffer()).append(String.valueOf(info.health)).append("-").append(String.valueOf(info.power)).toString(), 166, 100, 24);
	  graphics.drawString("\u0426\u0435\u043D\u0430:", 10, 115, 20);
	  graphics.drawString(String.valueOf(record.price), 166, 115, 24);
	  if(game.player.gold < record.price)
	  {
		purchaseCount = 0;
		graphics.drawString("\u041D\u0435\u0434\u043E\u0441\u0442\u0430\u0442\u043E\u0447\u043D\u043E \u0437\u043E\u043B\u043E\u0442\u0430", 88, 145, 17);
		game.screen.drawTitleBanner(graphics, 62, 176, 2);
	  } else
	  if(game.player.spells.size() + 1 == 5)
	  {
		purchaseCount = 0;
		graphics.drawString("\u041D\u0435\u0442 \u043C\u0435\u0441\u0442\u0430 \u0432 \u043A\u043D\u0438\u0433\u0435 \u0437\u0430\u043A\u043B\u0438\u043D\u0430\u043D\u0438\u0439", 88, 145, 17);
		game.screen.drawTitleBanner(graphics, 62, 176, 2);
	  } else
	  {
		purchaseCount = 1;
		graphics.drawString("\u041A\u0443\u043F\u0438\u0442\u044C \u0437\u0430\u043A\u043B\u0438\u043D\u0430\u043D\u0438\u0435?", 88, 145, 17);
		game.screen.drawTitleBanner(graphics, 4, 176, 1);
		game.screen.drawTitleBanner(graphics, 122, 176, 0);
	  }
	}

	/**
	 * Carries out the purchase fixed by drawRecruitDetail. It moves purchaseCount units from the
	 * offer to the matching army stack or a new one, charges for them, writes the object back and
	 * reopens the list to show the new stock. Example: stock 12, purchaseCount 10, price 30 leaves
	 * 2 in stock and costs 300 gold.
	 */
	private void buyUnit()
	{
	  boolean flag = false;
	  CompositeObject castle = null;
	  CompositeObject composite;
	  if(tradeMode == 1)
	  {
		// In trade mode the record is an ExtendedRecord used as a CompositeObject. Either way the
		// changed record is written back with setObject under the same id.
		castle = (ExtendedRecord)game.map.getObject(selectedIndex);
		composite = castle;
	  } else
		composite = (CompositeObject)game.map.getObject(selectedIndex);
	  PositionRecord record = composite.recruits.getCard(listMenu.getIndex());
	  // Every badge of this creature takes the units and lowers the stock. With one badge per
	  // creature, as drawRecruitDetail counts them, the stock drops by purchaseCount once.
	  for(Enumeration enumeration = game.player.army.elements(); enumeration.hasMoreElements();)
	  {
		Badge badge = (Badge)enumeration.nextElement();
		if(badge.sprite == record.kind)
		{
		  record.count -= purchaseCount;
		  badge.value += purchaseCount;
		  flag = true;
		}
	  }

	  if(!flag)
	  {
		Badge badge = new Badge(record.kind, purchaseCount);
		game.player.army.add(badge);
		record.count -= purchaseCount;
	  }
	  // An emptied offer leaves the deck. If no offers remain, openRecruit shows its fallback text
	  // instead of the list.
	  if(record.count <= 0)
		composite.recruits.removeCard(record);
	  // Pay the whole batch: price is the unit price and purchaseCount the amount fixed when
	  // screen 11 was painted.
	  game.player.gold -= record.price * purchaseCount;
	  if(tradeMode == 1)
		game.map.setObject(castle, selectedIndex);
	  else
		game.map.setObject(composite, selectedIndex);
	  openRecruit(selectedIndex);
	}

	/**
	 * Buys exactly one spell per confirm. It adds to an existing spell slot of the same tag, or
	 * else adds a new slot with amount 1.
	 */
	private void buySpell()
	{
	  boolean flag = false;
	  ExtendedRecord castle = (ExtendedRecord)game.map.getObject(selectedIndex);
	  CardDeck stock = castle.spellOffers;
	  PositionRecord record = stock.getCard(listMenu.getIndex());
	  // Each matching slot takes one unit and is charged once, so with one slot per spell the
	  // player pays one price per confirm.
	  for(Enumeration enumeration = game.player.spells.elements(); enumeration.hasMoreElements();)
	  {
		Slot slot = (Slot)enumeration.nextElement();
		if(slot.tag == record.kind)
		{
		  record.count--;
		  slot.amount++;
		  game.player.gold -= record.price;
		  flag = true;
		}
	  }

	  if(!flag)
	  {
		Slot slot = new Slot();
		slot.tag = record.kind;
		slot.amount = 1;
		game.player.spells.add(slot);
		game.player.gold -= record.price;
		record.count--;
	  }
	  // An offer whose count reaches zero leaves the deck. openSell then reopens the list with the
	  // cursor back on the first entry.
	  if(record.count <= 0)
		stock.removeCard(record);
	  game.map.setObject(castle, selectedIndex);
	  openSell(selectedIndex);
	}

	/**
	 * Shows two owned spells per page, the left at x 10 and the right at x 102. listMenu counts
	 * pages here. Example: five spells give three pages, and the third page shows spell 4 alone.
	 */
	private void drawSpells(Graphics graphics)
	{
	  game.screen.drawScreen(graphics, 2);
	  graphics.setColor(0xff, 0xff, 0xff);
	  graphics.drawString((new StringBuffer()).append("\u0423\u0440\u043E\u0432\u0435\u043D\u044C \u041C\u0430\u0433\u0438\u0438: ").append(String.valueOf(game.player.magicCount)).toString(), 88, 11, 17);
	  int e1 = game.player.spells.size();
	  // With no spells, only the magic level line is drawn.
	  if(e1 == 0)
		return;
	  // two spells per page
	  int i1 = listMenu.getIndex() * 2;
	  Slot slot = (Slot)game.player.spells.get(i1);
	  game.screen.drawSpellImage(graphics, 10, 55, slot.tag);
	  graphics.setColor(0, 0, 0);
	  graphics.setClip(0, 0, 176, 208);
	  CardInfo info = game.spellBook.getSpell(slot.tag);
	  graphics.drawString(info.title, 44, 102, 17);
	  graphics.drawString("\u041A\u043E\u043B.:", 10, 118, 20);
	  graphics.drawString(String.valueOf(slot.amount), 75, 118, 24);
	  graphics.drawString("\u0423\u0440\u0432.:", 10, 132, 20);
	  graphics.drawString(String.valueOf(info.rank), 75, 132, 24);
	  graphics.drawString("\u0421\u0438\u043B\u0430:", 10, 146, 20);
	  graphics.drawString((new StringBuffer()).append(String.valueOf(info.health)).append("-").append(String.valueOf(info.power)).toString(), 75, 146, 24);
	  if(i1 + 1 < e1)
	  {
		Slot slot2 = (Slot)game.player.spells.get(i1 + 1);
		game.screen.drawSpellImage(graphics, 102, 55, slot2.tag);
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 0, 176, 208);
		CardInfo info2 = game.spellBook.getSpell(slot2.tag);
		graphics.drawString(info2.title, 132, 102, 17);
		graphics.drawString("\u041A\u043E\u043B.:", 102, 118, 20);
		graphics.drawString(String.valueOf(slot2.amount), 162, 118, 24);
		graphics.drawString("\u0423\u0440\u0432.:", 102, 132, 20);
		graphics.drawString(String.valueOf(info2.rank), 162, 132, 24);
		graphics.drawString("\u0421\u0438\u043B\u0430", 102, 146, 20);
		graphics.drawString((new StringBuffer()).append(String.valueOf(info2.health)).append("-").append(String.valueOf(info2.power)).toString(), 162, 146, 24);
	  }
	}

	/**
	 * Shows each quest id in the player's list by its label, 15 pixels apart from y 30. The cursor
	 * sits at y 35 plus 15 per index.
	 */
	private void drawQuestList(Graphics graphics)
	{
	  int i1 = 30;
	  game.screen.drawScreen(graphics, 1);
	  graphics.setClip(0, 0, 176, 208);
	  graphics.setColor(0xff, 0xff, 0xff);
	  graphics.drawString("\u0417\u0430\u0434\u0430\u043D\u0438\u044F", 88, 12, 17);
	  for(Enumeration enumeration = game.player.quests.elements(); enumeration.hasMoreElements();)
	  {
		ShortRecord shortRecord = (ShortRecord)enumeration.nextElement();
		NamedObject quest = (NamedObject)game.map.getObject(shortRecord.value);
		graphics.drawString(quest.label, 10, i1, 20);
		i1 += 15;
	  }

	  game.screen.drawSlot(graphics, 35, 35 + 15 * listMenu.getIndex());
	}

	/**
	 * Shows each enemy stack with a vague size word chosen by its count. The word changes at 5,
	 * 10, 20, 50, 100, 300 and 500. Example: a count of 75 is below 100 but not below 50, so it
	 * takes the fifth word.
	 */
	private void drawAmbush(Graphics graphics)
	{
	  int i1 = 0;
	  game.screen.drawMenu(graphics, 1);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u0420\u0430\u0437\u0432\u0435\u0434\u043A\u0430 \u0441\u043E\u043E\u0431\u0449\u0430\u0435\u0442:", 88, 30, 17);
	  // enemy is set by openScoutReport and must not be null while screen 5 is painted. Confirm
	  // and cancel both clear it.
	  for(Enumeration enumeration = enemy.getArmy().items.elements(); enumeration.hasMoreElements();)
	  {
		Badge badge = (Badge)enumeration.nextElement();
		String s2;
		if(badge.value < 5)
		  s2 = "\u0442\u0440\u0438-\u0447\u0435\u0442\u044B\u0440\u0435 ";
		else
		if(badge.value < 10)
		  s2 = "\u043D\u0435\u0441\u043A\u043E\u043B\u044C\u043A\u043E ";
		else
		if(badge.value < 20)
		  s2 = "\u0434\u0435\u0441\u044F\u0442\u043E\u043A ";
		else
		if(badge.value < 50)
		  s2 = "\u043C\u043D\u043E\u0433\u043E ";
		else
		if(badge.value < 100)
		  s2 = "\u0441\u043E\u0442\u043D\u0438 ";
		else
		if(badge.value < 300)
		  s2 = "\u043F\u0430\u0440\u0430 \u0441\u043E\u0442\u0435\u043D ";
		else
		if(badge.value < 500)
		  s2 = "\u043E\u0447\u0435\u043D\u044C \u043C\u043D\u043E\u0433\u043E ";
		else
		  s2 = "\u043E\u0440\u0434\u0430 ";
		graphics.drawString((new StringBuffer()).append(s2).append(game.creatures.getCreature(badge.sprite).description).toString(), 88, 60 + i1, 17);
		i1 += 15;
	  }

	  graphics.drawString("\u0410\u0442\u0430\u043A\u043E\u0432\u0430\u0442\u044C?", 88, 150, 17);
	}

	private void drawReward(Graphics graphics)
	{
	  // selectedIndex must name a ShortObject. Its getValue is the number shown in the message.
	  Record record = game.map.getObject(selectedIndex);
	  game.screen.drawMenu(graphics, 0);
	  game.screen.drawStatIcon(graphics, 73, 50);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString((new StringBuffer()).append("\u0412\u044B \u043D\u0430\u0448\u043B\u0438 ").append(((ShortObject)record).getValue()).append(" \u043C\u043E\u043D\u0435\u0442").toString(), 88, 100, 17);
	}

	private void drawFound(Graphics graphics)
	{
	  // The found object's value is used as a spell id for both the picture and the title.
	  ByteObject item = (ByteObject)game.map.getObject(selectedIndex);
	  game.screen.drawMenu(graphics, 0);
	  graphics.setColor(0, 0, 0);
	  game.screen.drawSpellImage(graphics, 55, 45, item.value);
	  graphics.setClip(0, 0, 176, 208);
	  graphics.drawString("\u0412\u044B \u043D\u0430\u0448\u043B\u0438", 88, 110, 17);
	  graphics.drawString(game.spellBook.getSpell(item.value).title, 88, 130, 17);
	}

	private void drawTakeItem(Graphics graphics)
	{
	  // Screen 16 shows the item details with a yes/no prompt, and confirm then tries takeItem.
	  drawItemDetail(graphics);
	  graphics.drawString("\u0412\u0437\u044F\u0442\u044C?", 88, 153, 17);
	  game.screen.drawTitleBanner(graphics, 4, 176, 1);
	  game.screen.drawTitleBanner(graphics, 122, 176, 0);
	}

	private void drawDiscard(Graphics graphics)
	{
	  // Screen 21 shows the highlighted backpack entry stored by drawBackpack, and confirm then
	  // tries dropItem.
	  drawItemDetail(graphics);
	  graphics.drawString("\u0412\u044B\u0431\u0440\u043E\u0441\u0438\u0442\u044C?", 88, 153, 17);
	  game.screen.drawTitleBanner(graphics, 4, 176, 1);
	  game.screen.drawTitleBanner(graphics, 122, 176, 0);
	}

	private void drawItemDetail(Graphics graphics)
	{
	  // The object at selectedIndex is read as a Creature whose fields describe an item. A nonzero
	  // level2 picks a creature description, else a nonzero attack picks a race name from
	  // RaceNames, else a fixed text is used. Six other fields are drawn as deltas in two columns
	  // of three.
	  Creature creature = (Creature)game.map.getObject(selectedIndex);
	  game.screen.drawBackground(graphics);
	  Tile tile = game.map.getTile(creature.kind, creature.level);
	  game.screen.drawMapTile(graphics, tile.getGroup(), tile.countAt(2), 73, 25);
	  graphics.setClip(0, 0, 176, 208);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString(creature.name, 88, 60, 17);
	  String s2;
	  if(creature.level2 != 0)
		s2 = game.creatures.getCreature(creature.level2).description;
	  else
	  if(creature.attack != 0)
		s2 = RaceNames.getRaceName(creature.attack);
	  else
		s2 = "\u0432\u0441\u0435 \u0440\u0430\u0441\u044B";
	  graphics.drawString((new StringBuffer()).append("\u0414\u0435\u0439\u0441\u0442\u0432\u0443\u0435\u0442 \u043D\u0430 ").append(s2).toString(), 10, 80, 20);
	  graphics.drawString("\u0410\u0442\u0430\u043A\u0430:", 10, 100, 20);
	  graphics.drawString(game.screen.describeDelta(graphics, creature.defense), 83, 100, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u0417\u0430\u0449\u0438\u0442\u0430:", 10, 115, 20);
	  graphics.drawString(game.screen.describeDelta(graphics, creature.magic), 83, 115, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u0421\u0438\u043B\u0430:", 10, 130, 20);
	  graphics.drawString(game.screen.describeDelta(graphics, creature.cost), 83, 130, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u041C\u0430\u0433\u0438\u0447.\u0430\u0442\u043A.:", 93, 100, 20);
	  graphics.drawString(game.screen.describeDelta(graphics, creature.speed), 166, 100, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u0421\u043E\u043F\u0440.\u043C\u0430\u0433\u0438\u0438:", 93, 115, 20);
	  graphics.drawString(game.screen.describeDelta(graphics, creature.range), 166, 115, 24);
	  graphics.setColor(0, 0, 0);
	  graphics.drawString("\u0421\u043A\u043E\u0440\u043E\u0441\u0442\u044C:", 93, 130, 20);
	  graphics.drawString(game.screen.describeDelta(graphics, creature.value), 166, 130, 24);
	}

	/**
	 * Only records the enemy and the object id and switches to screen 5. It neither makes this
	 * canvas current nor repaints, and leaves both to the caller.
	 */
	public void openScoutReport(StateRecord state, int i1)
	{
	  enemy = state;
	  screenState = 5;
	  selectedIndex = i1;
	}

	public void openGold(int i1)
	{
	  // Screen 6 shows the coins found, and select returns to the board.
	  selectedIndex = i1;
	  screenState = 6;
	  game.display.setCurrent(this);
	  repaint();
	}

	public void openScroll(int i1)
	{
	  selectedIndex = i1;
	  screenState = 8;
	  game.display.setCurrent(this);
	  repaint();
	}

	public void openSign(int i1)
	{
	  // Unlike most open methods, this one does not call setCurrent. Select on screen 7 goes back
	  // according to tradeMode.
	  Record record = game.map.getObject(i1);
	  textPanel.setText(((TextRecord)record).text);
	  screenState = 7;
	  selectedIndex = i1;
	  repaint();
	}

	public void showLevelMessage(int level)
	{
	  // Screen 9 is the shared dialog, and select from it returns to the board.
	  messageBox.setText((new StringBuffer()).append("Уровень ").append(level).append(" необходим для прохода через ворота").toString());
	  screenState = 9;
	  repaint();
	}

	public void openRecruit(int i1)
	{
	  // A depleted deck shows a text instead of the list and leaves selectedIndex as it was.
	  // Otherwise the cursor resets to the first offer. buyUnit calls this after each purchase, so
	  // buying the last offer ends on the text.
	  CardDeck recruits = ((CompositeObject)game.map.getObject(i1)).recruits;
	  if(recruits.isDepleted())
	  {
		textPanel.setText("Мне некого предложить для рекрута.");
		screenState = 7;
	  } else
	  {
		selectedIndex = i1;
		screenState = 10;
		listMenu.setRange(recruits.size(), 0);
	  }
	  game.display.setCurrent(this);
	  repaint();
	}

	public void openSell(int i1)
	{
	  // Works like openRecruit, but on the spell offers of an ExtendedRecord, and leads to the
	  // spell list (13).
	  CardDeck stock = ((ExtendedRecord)game.map.getObject(i1)).spellOffers;
	  if(stock.isDepleted())
	  {
		textPanel.setText("У меня нет сейчас заклинаний на продажу.");
		screenState = 7;
	  } else
	  {
		selectedIndex = i1;
		screenState = 13;
		listMenu.setRange(stock.size(), 0);
	  }
	  game.display.setCurrent(this);
	  repaint();
	}

	public void openTown(int i1)
	{
	  // Setting tradeMode to 1 sends the back paths of screens 7, 10, 13, 19 and 20 to the town,
	  // until returnToBoard clears it.
	  selectedIndex = i1;
	  tradeMode = 1;
	  screenState = 12;
	  choiceMenu.setRange(3, 0);
	  game.display.setCurrent(this);
	  repaint();
	}

	public void openItem(int i1)
	{
	  // Screen 16 reads the item through selectedIndex when it is painted.
	  selectedIndex = i1;
	  screenState = 16;
	  game.display.setCurrent(this);
	  repaint();
	}

	public void showNoSpellSpace()
	{
	  // Reuses dialog screen 9, so select returns to the board.
	  messageBox.setText("Нет места в книге заклинаний.");
	  screenState = 9;
	  repaint();
	}

	public void returnToBoard()
	{
	  // Applies at most one pending level-up per call and shows screen 22 instead of the board.
	  // Select on 22 calls this again, so several pending levels show one after another.
	  // serviceRepaints makes the paint run before this method returns.
	  if(game.player.canLevelUp())
	  {
		game.player.levelUp();
		screenState = 22;
	  } else
	  {
		screenState = 0;
	  }
	  tradeMode = 0;
	  game.display.setCurrent(this);
	  repaint();
	  serviceRepaints();
	}

	public void openQuest(int i1)
	{
	  // With tradeMode 1, i1 is the town's id and the quest id is read from its questId, where 0
	  // means none. Otherwise i1 is the quest id itself.
	  questIndex = i1;
	  NamedObject quest;
	  if(tradeMode == 1)
	  {
		questIndex = ((ExtendedRecord)game.map.getObject(i1)).questId;
		if(questIndex == 0)
		{
		  textPanel.setText("Король сейчас занят и не может Вас принять. Приходите позже.");
		  screenState = 7;
		  repaint();
		  return;
		}
		quest = (NamedObject)game.map.getObject(questIndex);
	  } else
	  {
		quest = (NamedObject)game.map.getObject(questIndex);
	  }
	  // Type moves 0 -> 1 when first taken, and 2 -> 3 once the player holds the quest. Each
	  // change is written back with setObject. Any other type leaves the text panel's previous text
	  // in place.
	  switch(quest.type)
	  {

	  case 0: 
		game.player.quests.addKey(questIndex);
		quest.type = 1;
		game.map.setObject(quest, questIndex);
		textPanel.setText(quest.title);
		break;

	  case 1: 
		textPanel.setText(quest.name);
		break;

	  case 2: 
		// Type 2 with the quest not yet held adds it without changing its type, so the next visit
		// moves it to 3.
		if(game.player.quests.containsKey(questIndex))
		{
		  quest.type = 3;
		  game.map.setObject(quest, questIndex);
		  textPanel.setText(quest.subtitle);
		} else
		{
		  game.player.quests.addKey(questIndex);
		  textPanel.setText(quest.title);
		}
		break;

	  case 3: 
		textPanel.setText(quest.hint);
		break;
	  }
	  // Screen 19 pages like 7, but selectAction checks it for a finished quest's reward.
	  screenState = 19;
	  game.display.setCurrent(this);
	  repaint();
	}

	private void moveUp()
	{
	  // keyPressed clamps menuCursor to 0..5 after every key, so it may step out of range here for
	  // a moment.
	  if(popupOpen)
	  {
		menuCursor--;
	  } else
	  if(screenState == 0)
		game.player.moveNorth();
	  else
	  if(screenState == 3 || screenState == 10 || screenState == 13 || screenState == 15 || screenState == 18)
		listMenu.previous();
	  else
	  if(screenState == 7 || screenState == 19)
		textPanel.page--;
	}

	private void moveDown()
	{
	  if(popupOpen)
	  {
		menuCursor++;
	  } else
	  if(screenState == 0)
		game.player.moveSouth();
	  else
	  if(screenState == 3 || screenState == 10 || screenState == 13 || screenState == 15 || screenState == 18)
		listMenu.next();
	  else
	  if(screenState == 7 || screenState == 19)
		textPanel.page++;
	}

	private void moveLeft()
	{
	  // Left and right do not check popupOpen, so they act on the screen under the side menu. On
	  // the board they move the hero.
	  if(screenState == 4)
		listMenu.previous();
	  else
	  if(screenState == 12)
		choiceMenu.previous();
	  else
	  if(screenState == 0)
		game.player.moveWest();
	}

	private void moveRight()
	{
	  if(screenState == 4)
		listMenu.next();
	  else
	  if(screenState == 12)
		choiceMenu.next();
	  else
	  if(screenState == 0)
		game.player.moveEast();
	}

	private void confirmAction()
	{
	  // Accepting the prompt (5) clears enemy and hands control to game.battleCanvas. Cancelling it
	  // returns to the board instead.
	  if(screenState == 5)
	  {
		enemy = null;
		screenState = 0;
		game.battleCanvas.startBattle(selectedIndex);
		game.display.setCurrent(game.battleCanvas);
	  } else
	  if(screenState == 14 && purchaseCount != 0)
		buySpell();
	  else
	  if(screenState == 11 && purchaseCount != 0)
		buyUnit();
	  else
	  if(screenState == 7 || screenState == 8 || screenState == 9 || screenState == 19 || screenState == 20 || screenState == 22 || screenState == 14 || screenState == 11)
		;
	  else
	  if(screenState == 10)
	  {
		// On the recruit and spell lists, confirm works like select and opens the detail of the
		// entry under the cursor.
		screenState = 11;
		popupOpen = false;
	  } else
	  if(screenState == 13)
	  {
		screenState = 14;
		popupOpen = false;
	  } else
	  if(screenState == 11 && purchaseCount == 0)
		;
	  else
	  if(screenState == 12)
		returnToBoard();
	  else
	  if(screenState == 21)
	  {
		// On failure the message screen (9) is shown, and selectAction then returns to the board.
		if(!game.player.dropItem(selectedIndex))
		{
		  messageBox.setText("В этом месте нельзя мусорить. Попробуйте другое место.");
		  screenState = 9;
		} else
		{
		  // The list is one shorter now: the cursor keeps its place, or goes back to the first entry.
		  listMenu.setRange(game.player.backpack.size(), listMenu.getIndex());
		  screenState = 18;
		}
	  } else
	  if(screenState == 16)
	  {
		// takeItem's result decides the path: success returns straight to the board, and failure
		// shows a dialog.
		if(game.player.takeItem(selectedIndex))
		{
		  returnToBoard();
		} else
		{
		  messageBox.setText("Рюкзак полон.");
		  screenState = 9;
		  repaint();
		}
	  } else
	  {
		// Screens not handled above, such as the board, map, stats, army, spell pages, quest list,
		// backpack and gold screen, toggle the side menu.
		popupOpen = !popupOpen;
	  }
	}

	/**
	 * Steps back one level. A detail screen with a live offer returns to its list, a list opened
	 * from the town returns to the town, discard returns to the backpack, and other screens return
	 * to the board. The board itself switches to game.menu. Refused detail screens, text, found
	 * and level-up screens ignore cancel.
	 */
	private void cancelAction()
	{
	  if(screenState == 5)
	  {
		// Declining the attack drops the enemy reference before leaving.
		enemy = null;
		returnToBoard();
	  } else
	  if(screenState == 0)
		game.display.setCurrent(game.menu);
	  else
	  if(screenState == 14 && purchaseCount != 0)
		screenState = 13;
	  else
	  if(screenState == 11 && purchaseCount != 0)
		screenState = 10;
	  else
	  if(screenState == 10 && tradeMode == 1)
		screenState = 12;
	  else
	  if(screenState == 13 && tradeMode == 1)
		screenState = 12;
	  else
	  if(screenState == 7 || screenState == 20 || screenState == 22 || screenState == 8 || screenState == 14 || screenState == 11)
		;
	  else
	  if(screenState == 21)
		screenState = 18;
	  else
		returnToBoard();
	}

	private void selectAction()
	{
	  // With the side menu open, select activates the highlighted entry. On the board it opens the
	  // overview map.
	  if(popupOpen)
	  {
		activateMenuItem();
	  } else
	  if(screenState == 0)
	  {
		screenState = 1;
		popupOpen = false;
	  } else
	  if(screenState == 11 && purchaseCount == 0)
		screenState = 10;
	  else
	  if(screenState == 14 && purchaseCount == 0)
		screenState = 13;
	  else
	  if(screenState == 6 || screenState == 9 || screenState == 8 || screenState == 22)
		returnToBoard();
	  else
	  if(screenState == 7)
	  {
		// Text screen 7 goes back to the town, the quest list or the board, according to
		// tradeMode.
		if(tradeMode == 1)
		  screenState = 12;
		else
		if(tradeMode == 2)
		  screenState = 15;
		else
		  returnToBoard();
	  } else
	  if(screenState == 10)
	  {
		screenState = 11;
		popupOpen = false;
	  } else
	  if(screenState == 13)
	  {
		screenState = 14;
		popupOpen = false;
	  } else
	  if(screenState == 12)
	  {
		// All three choices pass the town's id: 0 opens the spell shop, 1 the quest giver and 2
		// the recruit list.
		if(choiceMenu.getIndex() == 0)
		  openSell(selectedIndex);
		if(choiceMenu.getIndex() == 1)
		  openQuest(selectedIndex);
		else
		if(choiceMenu.getIndex() == 2)
		  openRecruit(selectedIndex);
	  } else
	  if(screenState == 15 && listMenu.getCount() != 0)
	  {
		// An empty quest list ignores select, because the count is checked first. The description
		// text opens on screen 7.
		tradeMode = 2;
		ShortRecord shortRecord = (ShortRecord)game.player.quests.get(listMenu.getIndex());
		NamedObject quest = (NamedObject)game.map.getObject(shortRecord.value);
		textPanel.setText(quest.description);
		screenState = 7;
		repaint();
	  } else
	  if(screenState == 18)
	  {
		// An empty backpack ignores select. Otherwise the discard prompt shows the entry whose id
		// drawBackpack stored in selectedIndex.
		if(!game.player.backpack.isEmpty())
		{
		  screenState = 21;
		  repaint();
		}
	  } else
	  if(screenState == 20)
	  {
		if(tradeMode == 1)
		  screenState = 12;
		else
		  returnToBoard();
	  } else
	  if(screenState == 19)
	  {
		NamedObject quest = (NamedObject)game.map.getObject(questIndex);
		// Reward is granted only when the quest has reached type 3 and is still in the player's
		// list. Removing it afterwards keeps it from being paid twice. Screen 20 then shows the
		// same strength and defense values from questIndex.
		if(questIndex == game.map.mapId && quest.type == 3)
		  game.display.setCurrent(game.menu);
		else
		if(quest.type == 3 && game.player.quests.containsKey(questIndex))
		{
		  // Example: a quest with strength 500 and defense 200 adds 500 gold and 200 experience,
		  // and screen 20 then shows those same two numbers. A finished quest whose id equals
		  // game.map.mapId switches to game.menu instead and pays nothing.
		  game.player.gold += quest.strength;
		  game.player.experience += quest.defense;
		  game.player.quests.removeKey(questIndex);
		  screenState = 20;
		  repaint();
		} else
		if(tradeMode == 2)
		  screenState = 15;
		else
		if(tradeMode == 1)
		  screenState = 12;
		else
		  returnToBoard();
	  }
	}

	/**
	 * Dispatches one action per key, then clamps menuCursor and forces an immediate repaint. A
	 * handler's screen change therefore shows even when the handler did not repaint. The star key
	 * toggles game.soundEnabled and also repaints.
	 */
	protected void keyPressed(int keyCode)
	{
	  // Each arrow, select and soft key has a digit key beside it.
	  if(keyCode == KEY_STAR)
		game.soundEnabled = !game.soundEnabled;
	  else
	  if(keyCode == KEY_UP_ARROW || keyCode == KEY_NUM2)
		moveUp();
	  else
	  if(keyCode == KEY_DOWN_ARROW || keyCode == KEY_NUM8)
		moveDown();
	  else
	  if(keyCode == KEY_SOFTKEY2 || keyCode == KEY_NUM3)
		cancelAction();
	  else
	  if(keyCode == KEY_LEFT_ARROW || keyCode == KEY_NUM4)
		moveLeft();
	  else
	  if(keyCode == KEY_RIGHT_ARROW || keyCode == KEY_NUM6)
		moveRight();
	  else
	  if(keyCode == KEY_SOFTKEY1 || keyCode == KEY_NUM1)
		confirmAction();
	  else
	  if(keyCode == KEY_SOFTKEY3 || keyCode == KEY_NUM5)
		selectAction();
	  if(menuCursor >= 6)
		menuCursor = 5;
	  else
	  if(menuCursor < 0)
		menuCursor = 0;
	  // repaint and serviceRepaints run while holding this canvas's lock, the same monitor
	  // drawBoard synchronizes on.
	  synchronized(this)
	  {
		repaint();
		serviceRepaints();
	  }
	}

	/**
	 * Maps the six side menu entries to the map, quests, stats, army, spell pages and backpack.
	 * The chosen list's cursor resets to the first row, and the spell pages get (size + 1) / 2
	 * pages, so three spells give two. The menu closes after any entry, and an out-of-range cursor
	 * only closes it.
	 */
	private void activateMenuItem()
	{
	  switch(menuCursor)
	  {
	  default:
		break;

	  case 0:
		screenState = 1;
		break;

	  case 1:
		listMenu.setRange(game.player.quests.size(), 0);
		screenState = 15;
		break;

	  case 2:
		screenState = 2;
		break;

	  case 3:
		listMenu.setRange(game.player.army.size(), 0);
		screenState = 3;
		break;

	  case 4:
		listMenu.setRange((game.player.spells.size() + 1) / 2, 0);
		screenState = 4;
		break;

	  case 5:
		listMenu.setRange(game.player.backpack.size(), 0);
		screenState = 18;
		break;
	  }
	  repaint();
	  popupOpen = false;
	}

	/**
	 * Set by openScoutReport, read by drawAmbush, and cleared when the prompt is answered.
	 */
	private StateRecord enemy;
	/**
	 * Map object id for the current screen's gold, scroll, item, town, shop or battle target.
	 * drawBackpack overwrites it with the highlighted entry whenever it paints.
	 */
	private int selectedIndex;
	/**
	 * Quest id used by screens 19 and 20. openQuest sets it, from the town's questId in town mode.
	 */
	private int questIndex;
	private GameState game;
	/**
	 * 0 board, 1 map, 2 stats, 3 army, 4 spell pages, 5 ambush prompt, 6 gold found, 7 and 19
	 * scrolling text, 8 item found, 9 dialog text, 10 and 11 recruit list and detail, 12 town, 13
	 * and 14 spell shop list and detail, 15 quests, 16 take prompt, 18 backpack, 20 quest done, 21
	 * discard prompt, 22 level up.
	 */
	private int screenState = 0;
	/**
	 * True while the side menu covers the screen. showNotify, activateMenuItem and several screen
	 * switches clear it.
	 */
	private boolean popupOpen = false;
	/**
	 * Side menu entry 0..5. It is not reset when the menu closes, so the menu reopens on the last
	 * entry.
	 */
	private int menuCursor = 0;
	MenuCursor listMenu;
	MenuCursor choiceMenu;
	/**
	 * Units to recruit on screen 11, or 1 or 0 for a spell on screen 14. Only drawRecruitDetail
	 * and drawSpellDetail write it, and a zero blocks the purchase.
	 */
	int purchaseCount = 0;
	private final byte modeNone;
	private final byte modeOne;
	private final byte modeTwo;

}
