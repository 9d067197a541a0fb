/*
 * Runs a turn-based battle on a 7 by 5 grid between the units of one map slot and the player's
 * army. startBattle loads, shuffles and places the units. A worker thread started in the
 * constructor ticks about every 300 ms and calls advanceState, which animates moves and strikes
 * and settles them in resolveAttack, resolveSpecialAttack or resolveSpellDamage. selectNextUnit
 * hands each turn to planAction for map-side units or to the keypad for player units. The byte
 * state drives advanceState, paint and, through setState, key handling, and finishBattle writes
 * the outcome back.
 */
package Quest2;

import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class BattleCanvas extends FullCanvas implements Runnable {
	/**
	 * Screen size in pixels; clearBackground fills only the top 186 of the 208 rows.
	 */
	static final int CANVASHEIGHT = 208;
	static final int CANVASWIDTH = 176;
	/**
	 * A unit's pixel origin is column times GRIDSIZEX plus CHARX and row times GRIDSIZEY plus
	 * CHARY; for example column 6, row 4 gives (148, 154), so the 7 by 5 board spans x 4 to 172
	 * and y 34 to 184.
	 */
	static final int GRIDSIZEX = 24;
	static final int GRIDSIZEY = 30;
	static final int GRIDNUMX = 7;
	static final int GRIDNUMY = 5;
	static final int CHARX = 4;
	static final int CHARY = 34;
	/**
	 * Terrain status that selects the first colour set in startBattle; every other status uses the
	 * second.
	 */
	static final byte T_SPRING = 4;

	/** Status code for the player's turn on the board */
	static final byte MAP_WAITING = 0;
	/** Status code for animating the map badge (moving) */
	static final byte MAP_WALKING = 1;
	/** Status code for animating an attack */
	static final byte MAP_ATTACKING = 2;
	/** Status code for animating a counterattack */
	static final byte MAP_DEFENDING = 3;
	/** Animate a destroyed unit */
	static final byte MAP_ATTACK_FINISH = 4;
	/** Status code for displaying unit info */
	static final byte MAP_UNITINFO = 6;
	/** Choose the player spell */
	static final byte MAP_CHOOSEUNIT = 7;
	/** Show combat results */
	static final byte MAP_DISPLAYRESULTS = 8;
	/** Pick the next unit to act */
	static final byte MAP_CHOOSEANOTHERUNIT = 9;
	/** Ranged attack without moving */
	static final byte MAP_AUTOATTACK = 10;
	/** Show a message */
	static final byte MAP_ERROR = 11;
	/** Prompt the player to surrender */
	static final byte MAP_SURRENDER = 12;
	/** Animate player magic */
	static final byte MAP_ATTACKSPEL = 13;
	/** Animate a unit's own spell */
	static final byte MAP_SPECIALATTACK = 14;
	/** Show the current unit's own spell */
	static final byte MAP_DEFENDSPEL = 15;
	/** Warn after losing a battle */
	static final byte MAP_BATTLELOST = 16;

	/**
	 * Read by paint, advanceState and the key handlers; change it through setState so the counters
	 * are reset and active is recomputed.
	 */
	public byte state = MAP_WAITING;
	/**
	 * Index of the map object whose army is being fought; finishBattle reads and writes that same
	 * object again.
	 */
	public int slot;
	/**
	 * Highlighted entry of the command menu; keyPressed clamps it to 0..3 and handleMenuSelect
	 * maps 0 to unit info, 1 to surrender, 2 to the spell book and 3 to the unit's own spell.
	 */
	private int menuIndex = 0;
	private GameState game;
	/**
	 * Shared by computePaths, moveTo, findNearestEnemy and stepPath; each findPath call replaces
	 * the stored path, so moveTo searches again after findNearestEnemy has tried other targets.
	 */
	private PathGrid pathFinder;
	/**
	 * Only toggled while waiting for the player; when true, up and down change menuIndex instead
	 * of the cursor and paint draws the side panel.
	 */
	private boolean menuOpen = false;
	/**
	 * Pixel position of the unit being animated, seeded from its cell origin in setState or moveTo
	 * and advanced by stepPath.
	 */
	private int animX = 10;
	private int animY;
	/**
	 * The run loop keeps going only while this refers to the thread running it.
	 */
	private volatile Thread worker = null;
	/**
	 * True while the battle waits for keys: keyPressed works only then, and run skips
	 * advanceState.
	 */
	private boolean active = true;
	/**
	 * Value of active to restore in showNotify; hideNotify saves it, and startBattle clears it
	 * when the map side acts first so ticking starts once the canvas is shown.
	 */
	private boolean resumeActive = true;
	/**
	 * Quarter step 0..3 inside one cell move; stepPath enters the next path cell only when it is
	 * 0.
	 */
	private int attackStep = 0;
	/**
	 * Counts strike frames in the attack states; the hit is settled once it passes 2.
	 */
	private int actionStep = 0;
	/**
	 * Toggles between 0 and 1 or counts up depending on the state, and also picks the sprite frame
	 * drawn.
	 */
	private int frameCounter = 0;
	/**
	 * Index into pathFinder.steps of the cell being entered; step 0 is the start cell.
	 */
	private int moveCounter = 0;
	/**
	 * Background colour, and below it the colour for cells in the current unit's range, both
	 * chosen in startBattle from the terrain status.
	 */
	private int bgRed;
	private int bgGreen;
	private int bgBlue;
	private int fgRed;
	private int fgGreen;
	private int fgBlue;
	/**
	 * Map-side units come first, then the player's army from index j in startBattle; only indices
	 * below unitCount are filled. On each Badge, timer is the row and flags the column, value the
	 * number of creatures, altValue the creatures lost, rank the damage carried into the next
	 * creature, style the own casts left, selected whether it may still strike back, and visible
	 * is true for the map side.
	 */
	private Badge[] units;
	/**
	 * Index of the unit whose turn it is; -1 between startBattle and the first selectNextUnit when
	 * the map side starts.
	 */
	private int currentUnit;
	int unitCount;
	/**
	 * attackerIndex and targetIndex name the two units in the current strike or spell;
	 * resolveAttack swaps them for a counterstrike.
	 */
	private int attackerIndex;
	private int targetIndex;
	/**
	 * Set by selectNextUnit and toggleMenu: true when no map-side unit has creatures left, false
	 * when the player's army is gone or the player surrendered.
	 */
	private boolean defeated;
	private TextBox messageBox;
	// Battle Book
	MenuCursor spellMenu;
	/**
	 * Hero spell under the spell book cursor, set while drawSpellBook paints and consumed by
	 * resolveSpellDamage.
	 */
	CardInfo pendingSpell;
	/**
	 * Cleared in startBattle and when selectNextUnit wraps the turn order; while it is set
	 * drawSpellBook shows a message instead of the cards.
	 */
	boolean spellUsed;
	// Battlefield Position
	public int cursorRow = 0;
	/**
	 * With cursorRow, the grid cell under the cursor; moveCursor keeps the row within 0..4 and the
	 * column within 0..6.
	 */
	public int cursorCol = 0;
	/**
	 * Starts at -1 so a first battle with any real status sets the colours; later battles
	 * recompute them only when the terrain status changes.
	 */
	private byte terrainType = -1;

	/**
	 * Starts the worker thread at once; it only waits while active is true, which holds until a
	 * battle hands control to it.
	 */
	BattleCanvas(GameState game) {
		// Fixed capacity of 10. startBattle does not check bounds, so the map slot's units plus
		// the player's army must total at most 10.
		this.units = new Badge[10];
		this.game = game;
		messageBox = game.messageBox;
		pathFinder = new PathGrid();
		spellMenu = new MenuCursor();
		startThread();
	}

	/**
	 * Called at the start of each battle and after finishBattle has used the units; clearing the
	 * slots drops the references to the Badges.
	 */
	private void clearUnits() {
		pendingSpell = null;
		unitCount = 0;
		// free the array
		for (int i = 0; i < 10; i++)
			this.units[i] = null;
	}

	/**
	 * Builds the unit list for map slot i, places both sides on the board and decides who acts
	 * first. drawBoard and the tick read units and currentUnit, so this sets them up before play.
	 */
	public void startBattle(int i) {
		Random rnd = new Random();
		int j = 0;
		Enumeration slots;
		Badge badge;
		// Retrieve the previous resources
		clearUnits();
		slot = i;
		resumeActive = true;
		state = MAP_WAITING;
		ItemList2 itemList;
		// The map object at slot i supplies both the enemy units and the terrain status.
		itemList = ((StateRecord) game.map.getObject(i)).getArmy();
		// set the colors
		if (itemList.status != terrainType) {
			this.terrainType = itemList.status;
			switch (this.terrainType) {
			case T_SPRING :
				this.bgRed = 31;
				this.bgGreen = 94;
				this.bgBlue = 118;
				this.fgRed = 0;
				this.fgGreen = 59;
				this.fgBlue = 83;
				break;
			default:
				this.bgRed = 117;
				this.bgGreen = 155;
				this.bgBlue = 38;
				this.fgRed = 87;
				this.fgGreen = 125;
				this.fgBlue = 8;
				break;
			}
		}
		// the units standing on the map
		unitCount = 0;
		// Map items may be null and are skipped; the player's army is not null-checked.
		for (slots = itemList.items.elements(); slots.hasMoreElements();) {
			this.units[this.unitCount] = (Badge) slots.nextElement();
			if (this.units[this.unitCount] != null) {
				// Resets the per-battle counters: no losses, no carried damage, one counterstrike
				// allowed, alignment 1 to face the lower columns, and casts left equal to the
				// creature's casts.
				this.units[this.unitCount].altValue = 0;
				this.units[this.unitCount].rank = 0;
				this.units[this.unitCount].visible = true;
				this.units[this.unitCount].selected = true;
				this.units[this.unitCount].alignment = 1;
				this.units[this.unitCount].style = game.creatures.getCreature(
						this.units[this.unitCount].sprite).casts;
				this.unitCount++;
			}
		}
		// j marks where the player's units begin; the shuffle and placement below depend on it.
		j = this.unitCount;
		// the player's army
		for (slots = game.player.army.elements(); slots.hasMoreElements();) {
			this.units[this.unitCount] = (Badge) slots.nextElement();
			this.units[this.unitCount].altValue = 0;
			this.units[this.unitCount].rank = 0;
			this.units[this.unitCount].visible = false;
			this.units[this.unitCount].selected = true;
			this.units[this.unitCount].alignment = 0;
			this.units[this.unitCount].style = game.creatures.getCreature(
					this.units[this.unitCount].sprite).casts;
			this.unitCount++;
		}
		// shuffle the player's units
		badge = null;
		// The parameter i is reused as the random index, after slot has kept its value. Each
		// position a from j swaps with a random player index in j..unitCount-1; for example j 3
		// and unitCount 6 draws 3 plus a value in 0..2 for a equal to 3 and 4.
		for (int a = j; a < (this.unitCount - 1); a++) {
			// picks one out of the player's units
			i = j + Math.abs(rnd.nextInt()) % (this.unitCount - j);
			// swap to a
			if (i != a) {
				badge = this.units[i];
				this.units[i] = this.units[a];
				this.units[a] = badge;
			}
		}
		// placement
		for (int a = 0; a < this.unitCount; a++)
			if (a < j) {
				// A map-side unit at index a goes to row a, column 6, and a player unit to row a
				// minus j, column 0; with two map units and three player units the enemy stands on
				// rows 0 and 1 at the right and the army on rows 0 to 2 at the left.
				this.units[a].timer = a;
				this.units[a].flags = 6;
			} else {
				this.units[a].timer = a - j;
				this.units[a].flags = 0;
			}
		// pick randomly who starts first
		this.currentUnit = 0;
		this.spellUsed = false;
		// A random int is negative about half the time, so either side may start.
		if (rnd.nextInt() < 0) {
			// the player moves first
			for (int a = 0; a < this.unitCount; a++) {
				if (this.units[a].visible)
					currentUnit = a + 1;
				else
					break;
			}
			this.setState(MAP_WAITING);
			repaint();
		} else {
			// let the next unit act
			this.currentUnit = -1;
			this.setState(MAP_CHOOSEANOTHERUNIT);
			// Leaves active false once showNotify runs, so the worker ticks and the map side plays
			// without waiting for a key.
			this.resumeActive = false;
		}
		return;
	}

	/**
	 * Switching to the current state does nothing, so repeated calls never restart an animation.
	 * Otherwise it resets the counters the new state animates with, places the animation at the
	 * acting unit's cell for ranged and spell states, and sets active so that only the listed
	 * states take keys.
	 */
	private void setState(byte state2) {
		if (state == state2) {
			return;
		}
		// init and reset
		switch (state2) {
			case MAP_WALKING :
				this.frameCounter = 0;
				break;
			case MAP_ATTACKING :
				faceUnits();
				this.frameCounter = 0;
				this.actionStep = 0;
				break;
			case MAP_DEFENDING :
				faceUnits();
				this.frameCounter = 0;
				this.actionStep = 0;
				break;
			case MAP_ATTACK_FINISH :
				game.playSound(3);
				this.frameCounter = 0;
				this.actionStep = 0;
				break;
			case MAP_AUTOATTACK :
				// flags is the column and timer the row, so a unit at row 1, column 6 animates
				// from (148, 64).
				animX = (units[currentUnit].flags * GRIDSIZEX) + CHARX;
				animY = (units[currentUnit].timer * GRIDSIZEY) + CHARY;
				faceUnits();
				this.frameCounter = 0;
				this.actionStep = 0;
				break;
			case MAP_ATTACKSPEL :
				animX = (units[currentUnit].flags * GRIDSIZEX) + CHARX;
				animY = (units[currentUnit].timer * GRIDSIZEY) + CHARY;
				this.frameCounter = 0;
				break;
			case MAP_SPECIALATTACK :
				animX = (units[currentUnit].flags * GRIDSIZEX) + CHARX;
				animY = (units[currentUnit].timer * GRIDSIZEY) + CHARY;
				this.frameCounter = 0;
				break;
			default :
				break;
		}
		// These states wait for a key; all others are animated by the worker thread, and
		// keyPressed ignores input during them.
		if (state2 == MAP_WAITING || state2 == MAP_UNITINFO
				|| state2 == MAP_CHOOSEUNIT
				|| state2 == MAP_DEFENDSPEL
				|| state2 == MAP_DISPLAYRESULTS
				|| state2 == MAP_ERROR || state2 == MAP_SURRENDER
				|| state2 == MAP_BATTLELOST) {
			this.active = true;
		} else {
			this.active = false;
		}
		// assign
		this.state = state2;
	}

	/**
	 * Called once per worker tick, roughly every 300 ms, while active is false. Each animated
	 * state counts ticks and moves on when done, so its length is fixed in ticks.
	 */
	private void advanceState() {
		switch (state) {
			case MAP_WALKING :
				// stepPath runs on every second tick, so each quarter of a cell takes two ticks.
				this.frameCounter = 1 - this.frameCounter;
				if (frameCounter == 1)
					stepPath();
				break;
			case MAP_ATTACKING :
				// actionStep rises every second tick and the hit lands when it reaches 3, six
				// ticks after the strike began.
				this.frameCounter = 1 - this.frameCounter;
				if (this.frameCounter == 1) {
					this.actionStep++;
					if (actionStep > 2)
						resolveAttack();
				}
				break;
			case MAP_DEFENDING :
				// frameCounter is at least 1 after the increment, so actionStep rises on every
				// tick and the counterstrike lands after three ticks.
				this.frameCounter++;
				if (frameCounter >= 1) {
					this.actionStep++;
					if (actionStep > 2)
						resolveAttack();
				}
				break;
			case MAP_ATTACK_FINISH :
				// Shows the destroyed unit for two ticks before the next turn.
				this.frameCounter++;
				if (frameCounter > 1)
					setState(MAP_CHOOSEANOTHERUNIT);
				break;
			case MAP_CHOOSEANOTHERUNIT :
				// Running in the worker lets map-side turns follow one another without a key
				// press.
				selectNextUnit();
				break;
			case MAP_AUTOATTACK :
				this.frameCounter = 1 - this.frameCounter;
				if (frameCounter == 1) {
					this.actionStep++;
					if (actionStep > 2)
						resolveAttack();
				}
				break;
			case MAP_ATTACKSPEL :
				// Spell animations run six ticks before damage is applied.
				this.frameCounter++;
				if (frameCounter > 5)
					resolveSpellDamage();
				break;
			case MAP_SPECIALATTACK :
				this.frameCounter++;
				if (this.frameCounter > 5)
					resolveSpecialAttack();
				break;
			default :
				break;
		}
	}

	/**
	 * Turns the pair by column: alignment 0 for the one on the lower column, 1 for the one on the
	 * higher column; in the same column both keep their facing.
	 */
	private void faceUnits() {
		// turn attacker and target towards each other
		if (units[attackerIndex].flags > units[targetIndex].flags) {
			units[attackerIndex].alignment = 1;
			units[targetIndex].alignment = 0;
		} else if (units[attackerIndex].flags < units[targetIndex].flags) {
			units[attackerIndex].alignment = 0;
			units[targetIndex].alignment = 1;
		}
		return;
	}

	/**
	 * Rebuilds blocked cells for a path to row i, column j. Units with value 0 leave their cells
	 * free, and the destination stays open so a path can end on an enemy, which stepPath turns
	 * into an attack.
	 */
	private void computePaths(int i, int j) {
		// every living unit blocks its cell, except the one at the destination
		this.pathFinder.reset();
		for (int a = 0; a < this.unitCount; a++) {
			if ((this.units[a].timer != i || this.units[a].flags != j) && this.units[a].value != 0)
				this.pathFinder.setPassable(this.units[a].timer, this.units[a].flags, false);
		}
		return;
	}

	/**
	 * Sends the current unit toward row i, column j, cutting the path to its speed; if no path
	 * exists the turn passes through selectNextUnit.
	 */
	private void moveTo(int i, int j) {
		int k;
		computePaths(i, j);
		// reduce the pathing as needed
		if (this.pathFinder.findPath(this.units[this.currentUnit].timer,
				this.units[this.currentUnit].flags, i, j) == true) {
			// Speed mode 0 is used for map-side units and 1 for the player's, as in the attack and
			// defence lookups.
			if (this.units[this.currentUnit].visible == true)
				k = game.creatures.getCreature(this.units[this.currentUnit].sprite)
						.getSpeed(0);
			else
				k = game.creatures.getCreature(this.units[this.currentUnit].sprite)
						.getSpeed(1);
			// limit the path to the unit's speed
			this.pathFinder.limitDepth(k + 1);
			this.attackStep = 0;
			this.moveCounter = 0;
			this.setState(MAP_WALKING);
			this.animX = this.units[this.currentUnit].flags * GRIDSIZEX + CHARX;
			this.animY = this.units[this.currentUnit].timer * GRIDSIZEY + CHARY;
			// The first cell is entered now rather than on the next tick.
			this.stepPath();
		} else {
			selectNextUnit();
		}
		return;
	}

	/**
	 * Settles a melee or ranged hit from attackerIndex on targetIndex, removes whole creatures
	 * from the target and then starts a counterstrike, the next turn or the death animation.
	 */
	private void resolveAttack() {
		int q;
		int d = 0;
		int att = 0;
		int max = 0;
		byte min = 0;
		Random rnd = new Random();
		int r = 0;
		Stats attackCre = game.creatures
				.getCreature(this.units[this.attackerIndex].sprite);
		Stats defendCre = game.creatures
				.getCreature(this.units[this.targetIndex].sprite);
		// get the damage range
		if (this.units[this.attackerIndex].visible) {
			// The roll runs from minDamage to getMaxDamage. Mode 0 or 1 picks the map-side or player-side
			// value.
			att = attackCre.getAttack(0);
			d = defendCre.getDefense(1);
			max = attackCre.getMaxDamage(0);
			min = attackCre.minDamage;
		} else {
			att = attackCre.getAttack(1);
			d = defendCre.getDefense(0);
			max = attackCre.getMaxDamage(1);
			min = attackCre.minDamage;
		}
		// general damage algorithm
		for (int a = 0; a < this.units[this.attackerIndex].value; a++) {
			// One roll per creature in the attacking stack; a stack of 4 with damage 2 to 3 deals
			// 8 to 12 before the bonus.
			q = 0;
			// Equal bounds give exactly min without a modulo.
			if ((max - min) != 0)
				q = min + ((Math.abs(rnd.nextInt())) % ((max - min) + 1));
			else
				q = min;
			r = r + q;
		}
		// attack vs defense bonus
		if ((att - d) > 0) {
			r = (r * (10 + Math.min(att - d, 20))) / 10;
		} else {
			r = (r * (100 + (5 * Math.max(att - d, -16)))) / 100;
		}
		// add the damage already taken
		r = r + this.units[this.targetIndex].rank;
		// find the number of creatures lost
		q = r / defendCre.health;
		// health is hit points per creature and must not be zero. Example: 21 damage plus rank 3
		// against health 10 kills 2 creatures and leaves rank 4.
		if (q < this.units[this.targetIndex].value) {
			this.units[this.targetIndex].value -= q;
			this.units[this.targetIndex].altValue += q;
			this.units[this.targetIndex].rank = (short) (r % defendCre.health);
			// the target strikes back once
			if (this.state == MAP_ATTACKING
					&& this.units[this.targetIndex].selected) {
				// Only a strike started in MAP_ATTACKING can provoke a reply, and selected limits
				// each unit to one reply until a player unit's turn begins; the reply resolves in
				// MAP_DEFENDING and then goes to the next unit.
				this.units[this.targetIndex].selected = false;
				// swap
				q = this.attackerIndex;
				this.attackerIndex = this.targetIndex;
				this.targetIndex = q;
				this.setState(MAP_DEFENDING);
			} else
				setState(MAP_CHOOSEANOTHERUNIT);
		} else {
			// The whole remaining stack counts as lost.
			this.units[this.targetIndex].altValue += this.units[this.targetIndex].value;
			this.units[this.targetIndex].value = 0;
			this.setState(MAP_ATTACK_FINISH);
		}
		return;
	}

	/**
	 * Settles a unit's own spell: one roll between the spell's health and power, scaled by the
	 * same bonus as resolveAttack, with one cast taken from the attacker's style. Unlike
	 * resolveAttack the target's carried rank is not added first, and no counterstrike follows.
	 */
	private void resolveSpecialAttack() {
		int q;
		int d = 0;
		int att = 0;
		int r = 0;
		int max = 0;
		int min = 0;
		Random rnd = new Random();
		Stats attackCre = game.creatures
				.getCreature(this.units[this.attackerIndex].sprite);
		Stats defendCre = game.creatures
				.getCreature(this.units[this.targetIndex].sprite);
		CardInfo spl;
		// get the spell details
		spl = attackCre.getSpell(game);
		max = spl.power;
		min = spl.health;
		if (units[attackerIndex].visible) {
			att = attackCre.getAttack(0);
			d = defendCre.getDefense(1);
		} else {
			att = attackCre.getMagicAttack(1);
			d = defendCre.getMagicDefense(0);
		}
		// q is now a random number between min and max
		q = 0;
		if ((max - min) != 0)
			q = min + ((Math.abs(rnd.nextInt())) % ((max - min) + 1));
		else
			q = min;
		// attack vs defense bonus
		if ((att - d) > 0) {
			r = (q * (10 + Math.min(att - d, 20))) / 10;
		} else {
			r = (q * (100 + (5 * Math.max(att - d, -16)))) / 100;
		}
		// subtract the casting count
		units[attackerIndex].style--;
		// find the number of creatures lost
		q = r / defendCre.health;
		if (q < this.units[this.targetIndex].value) {
			this.units[this.targetIndex].value -= q;
			this.units[this.targetIndex].altValue += q;
			this.units[this.targetIndex].rank = (short) (r % defendCre.health);
			this.setState(MAP_CHOOSEANOTHERUNIT);
		} else {
			this.units[this.targetIndex].altValue += this.units[this.targetIndex].value;
			this.units[this.targetIndex].value = 0;
			this.setState(MAP_ATTACK_FINISH);
		}
		return;
	}

	/**
	 * Settles the hero spell in pendingSpell cast by the current player unit on a map-side target,
	 * using magic attack in mode 1 and magic defence in mode 0, then removes the spell from the
	 * player and marks it used for this round.
	 */
	private void resolveSpellDamage() {
		int q;
		int d = 0;
		int att = 0;
		int r = 0;
		int max = 0;
		int min = 0;
		Random rnd = new Random();
		Stats attackCre = game.creatures
				.getCreature(this.units[this.attackerIndex].sprite);
		Stats defendCre = game.creatures
				.getCreature(this.units[this.targetIndex].sprite);
		att = attackCre.getMagicAttack(1);
		d = defendCre.getMagicDefense(0);
		// get the spell details
		max = this.pendingSpell.power;
		min = this.pendingSpell.health;
		// general damage algorithm
		q = 0;
		// Same single roll as resolveSpecialAttack; a spell of 5 to 9 yields 5 plus a value in
		// 0..4.
		if ((max - min) != 0)
			q = min + ((Math.abs(rnd.nextInt())) % ((max - min) + 1));
		else
			q = min;
		// attack vs defense bonus
		if ((att - d) > 0) {
			r = (q * (10 + Math.min(att - d, 20))) / 10;
		} else {
			r = (q * (100 + (5 * Math.max(att - d, -16)))) / 100;
		}
		// find the number of creatures lost
		q = r / defendCre.health;
		if (q < this.units[this.targetIndex].value) {
			this.units[this.targetIndex].value -= q;
			this.units[this.targetIndex].altValue += q;
			this.units[this.targetIndex].rank = (short) (r % defendCre.health);
			this.setState(MAP_CHOOSEANOTHERUNIT);
		} else {
			this.units[this.targetIndex].altValue += this.units[this.targetIndex].value;
			this.units[this.targetIndex].value = 0;
			this.setState(MAP_ATTACK_FINISH);
		}
		// Consumes the hero spell. spellUsed blocks a second one until the next round.
		game.player.removeSpell(this.pendingSpell.type);
		this.spellUsed = true;
		this.pendingSpell = null;
		return;
	}

	/**
	 * Ends the battle when one side has no creatures left, otherwise moves the turn to the next
	 * living unit in array order and either waits for the player or lets planAction act.
	 */
	private void selectNextUnit() {
		int q = 100;
		int p = -1;
		int l = 0;
		int m = 0;
		// m counts living map-side units, l living player units.
		for (int a = 0; a < this.unitCount; a++)
			if (this.units[a].value != 0)
				if (this.units[a].visible)
					m++;
				else
					l++;
		// anyone left standing?
		if (m == 0) {
			// all enemy units are gone
			this.defeated = true;
			setState(MAP_DISPLAYRESULTS);
			return;
		}
		if (l == 0) {
			// the player's army is gone
			this.defeated = false;
			setState(MAP_DISPLAYRESULTS);
			return;
		}
		// get the next living unit
		int previous = this.currentUnit;
		this.currentUnit++;
		if (this.currentUnit >= this.unitCount)
			this.currentUnit = 0;
		// Ends because m is above 0 here, so at least one unit has creatures.
		while (this.units[this.currentUnit].value == 0) {
			currentUnit++;
			if (currentUnit >= unitCount)
				currentUnit = 0;
		}
		// The order wrapping around starts a new round, in which the hero may cast again.
		if (this.currentUnit <= previous)
			this.spellUsed = false;
		// player controlled
		if (this.units[this.currentUnit].visible == false) {
			// Every unit's counterattack allowance renews when a player unit's turn starts.
			for (int a = 0; a < this.unitCount; a++)
				this.units[a].selected = true;
			this.setState(MAP_WAITING);
		} else {
			planAction(this.currentUnit);
		}
		return;
	}

	/* move or attack */
	private void planAction(int i) {
		// Picks the action for map-side unit i; every call passes currentUnit, which the spell
		// check reads. A unit with a spell and casts left casts at the nearest enemy, a shooter
		// with no adjacent enemy shoots, and any other unit walks toward the nearest enemy.
		boolean b;
		int target;
		b = this.units[i].visible;
		target = -1;
		// spells get priority
		if ((game.creatures
				.getCreature(this.units[this.currentUnit].sprite)
				.getSpell(game) != null)
				&& (this.units[this.currentUnit].style != 0)) {
			// autocast on the nearest enemy
			this.attackerIndex = this.currentUnit;
			this.targetIndex = findNearestEnemy(i);
			this.setState(MAP_SPECIALATTACK);
		} else if (game.creatures
				.getCreature(this.units[this.currentUnit].sprite).shooter) {
			if (isIsolated(i) == true) {
				// prefer an enemy unit that can also shoot
				for (int a = 0; a < this.unitCount; a++)
					if ((this.units[a].visible != b)
							&& (this.units[a].value > 0))
						if (game.creatures.getCreature(
								this.units[a].sprite).shooter) {
							// The first enemy shooter in array order is chosen, even when a closer
							// enemy exists.
							target = a;
							break;
						}
				if (target == -1)
					target = findNearestEnemy(this.currentUnit);
				this.attackerIndex = this.currentUnit;
				this.targetIndex = target;
				this.setState(MAP_AUTOATTACK);
			} else {
				// Hunt the nearest enemy
				target = findNearestEnemy(i);
				// The path ends on the enemy's cell and is cut to the unit's speed, so the unit
				// attacks only if that cell is within its steps.
				moveTo(this.units[target].timer, this.units[target].flags);
			}
		} else {
			// Hunt the nearest enemy
			target = findNearestEnemy(i);
			moveTo(this.units[target].timer, this.units[target].flags);
		}
		return;
	}

	/**
	 * Handles the player's confirm on row j, column k for unit i: a living map-side unit there is
	 * shot if i is a shooter with no adjacent enemy; otherwise moveTo walks toward the cell,
	 * attacking if the path ends on the enemy within speed, and an unreachable cell passes the
	 * turn.
	 */
	private void tryMoveOrAttack(int i, int j, int k) {
		int target;
		target = -1;
		for (int a = 0; a < this.unitCount; a++)
			if (this.units[a].visible && (this.units[a].value > 0))
				if ((this.units[a].timer == j) && (this.units[a].flags == k)) {
					target = a;
					break;
				}
		// can attack
		if (isIsolated(i) && (target != -1)) {
			// shoot at the chosen enemy
			this.attackerIndex = i;
			this.targetIndex = target;
			this.setState(MAP_AUTOATTACK);
		} else {
			moveTo(j, k);
		}
		return;
	}

	/**
	 * True only for a shooter with no living enemy in the eight neighbouring cells; a shooter at
	 * row 2, column 3 with an enemy at row 3, column 4 is not isolated.
	 */
	private boolean isIsolated(int i) {
		boolean b = this.units[i].visible;
		int x = this.units[i].timer;
		int y = this.units[i].flags;
		// only ranged units qualify
		Stats attackers = game.creatures.getCreature(this.units[i].sprite);
		if (!attackers.shooter)
			return false;
		// search to see if any enemy is adjacent to the Unit
		for (int a = 0; a < this.unitCount; a++)
			if ((this.units[a].visible != b) && (this.units[a].value > 0))
				if (((this.units[a].timer - x) <= 1)
						&& ((this.units[a].timer - x) >= -1)
						&& ((this.units[a].flags - y) <= 1)
						&& ((this.units[a].flags - y) >= -1))
					return false;
		return true;
	}

	/**
	 * Returns the living enemy of unit i with the shortest path from the current unit, measured by
	 * pathFinder.depth; ties keep the lower index. Blocking is rebuilt per candidate so its own
	 * cell stays open. With q starting at 100 and target at 0, index 0 comes back when no enemy
	 * can be reached.
	 */
	private int findNearestEnemy(int i) {
		int target = 0;
		int q = 100;
		boolean b;
		b = this.units[i].visible;
		for (int a = 0; a < this.unitCount; a++)
			if ((this.units[a].visible != b) && (this.units[a].value > 0)) {
				computePaths(this.units[a].timer, this.units[a].flags);
				if (pathFinder.findPath(this.units[this.currentUnit].timer,
						this.units[this.currentUnit].flags, this.units[a].timer,
						this.units[a].flags) && (pathFinder.depth < q)) {
					q = pathFinder.depth;
					target = a;
				}
			}
		return target;
	}

	/* next step please */
	private void stepPath() {
		// relocate the unit
		if (attackStep == 0) {
			// Advances the current unit by one quarter cell; on quarter 0 it first moves the
			// unit's cell to the next path step, ends the move after the last step, or starts an
			// attack on a unit standing there.
			moveCounter++;
			// moveCounter reaches depth after the last cell, which ends the turn.
			if (moveCounter >= pathFinder.depth) {
				setState(MAP_CHOOSEANOTHERUNIT);
				return;
			}
			// Moving to a higher column gives alignment 0, a lower one 1; a purely vertical step
			// keeps the facing.
			if (pathFinder.steps[moveCounter].second > units[currentUnit].flags)
				units[currentUnit].alignment = 0;
			else if (pathFinder.steps[moveCounter].second < units[currentUnit].flags)
				units[currentUnit].alignment = 1;
			// attack whatever blocks the next step
			for (int a = 0; a < this.unitCount; a++)
				if ((a != this.currentUnit)
						&& (this.units[a].timer == pathFinder.steps[moveCounter].first)
						&& (this.units[a].flags == pathFinder.steps[moveCounter].second)
						&& (this.units[a].value != 0)) {
					// Only the destination can still hold a living unit, since computePaths marked
					// every other occupied cell impassable, so this fires at the end of a path
					// onto an occupied cell and the unit stays on the cell before it.
					this.attackerIndex = this.currentUnit;
					this.targetIndex = a;
					this.setState(MAP_ATTACKING);
					return;
				}
			units[currentUnit].timer = pathFinder.steps[moveCounter].first;
			units[currentUnit].flags = pathFinder.steps[moveCounter].second;
		}
		// if on the move
		if (state == MAP_WALKING) {
			// Four quarter steps cover a cell: 4 times 6 is 24 pixels across, and vertically 8, 7,
			// 8, 7 add up to 30, matching GRIDSIZEX and GRIDSIZEY.
			attackStep++;
			if (attackStep > 3)
				attackStep = 0;
			animX += (pathFinder.steps[moveCounter].second - pathFinder.steps[moveCounter - 1].second)
					* 6;
			if (attackStep != 0 && attackStep != 2)
				animY += (pathFinder.steps[moveCounter].first - pathFinder.steps[moveCounter - 1].first)
						* 8;
			else
				animY += (pathFinder.steps[moveCounter].first - pathFinder.steps[moveCounter - 1].first)
						* 7;
		}
	}

	/**
	 * Returns the first unit in array order on the cursor cell, including one with no creatures
	 * left, or null for an empty cell.
	 */
	public Badge getUnitAtCursor() {
		for (int a = 0; a < this.unitCount; a++)
			if ((this.units[a].timer == this.cursorRow)
					&& (this.units[a].flags == this.cursorCol))
				return this.units[a];
		return null;
	}

	/**
	 * Index form of getUnitAtCursor, with -1 for an empty cell.
	 */
	public int getCursorIndex() {
		for (int a = 0; a < this.unitCount; a++)
			if ((this.units[a].timer == this.cursorRow)
					&& (this.units[a].flags == this.cursorCol))
				return a;
		return -1;
	}

	/**
	 * Each axis is clamped on its own, so a step past an edge is dropped while the other axis
	 * still moves.
	 */
	public void moveCursor(int a, int b) {
		if (((cursorRow + a) >= 0) && ((cursorRow + a) < GRIDNUMY))
			cursorRow += a;
		if (((cursorCol + b) >= 0) && ((cursorCol + b) < GRIDNUMX))
			cursorCol += b;
	}

	private int cellX(int index) {
		return (index * GRIDSIZEX) + CHARX;
	}

	private int cellY(int index) {
		return (index * GRIDSIZEY) + CHARY;
	}

	private void clearBackground(Graphics g) {
		g.setColor(bgRed, bgGreen, bgBlue);
		g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
		g.fillRect(0, 0, CANVASWIDTH, 186);
	}

	private void setForeground(Graphics g) {
		g.setColor(fgRed, fgGreen, fgBlue);
		return;
	}

	/**
	 * Used for the death animation: all units except the target are drawn first, then the target
	 * on top with frame 4 or 5 as frameCounter changes.
	 */
	private void drawUnits(Graphics g) {
		int f;
		for (int a = 0; a < this.unitCount; a++)
			if (a != this.targetIndex)
				if (this.units[a].value > 0) {
					this.units[a].drawBadge(this.game.screen, g,
							(this.units[a].flags * GRIDSIZEX) + CHARX,
							(this.units[a].timer * GRIDSIZEY) + CHARY, 1, 1);
				} else {
					this.units[a].drawBadge(this.game.screen, g,
							(this.units[a].flags * GRIDSIZEX) + CHARX,
							(this.units[a].timer * GRIDSIZEY) + CHARY, 5, 0);
				}
		if (this.frameCounter == 0) {
			f = 4;
		} else {
			f = 5;
		}
		this.units[this.targetIndex].drawBadge(this.game.screen, g,
				cellX(this.units[this.targetIndex].flags),
				cellY(this.units[this.targetIndex].timer), f, 0);
		return;
	}

	/**
	 * Draws the board for every non-menu state: background, speed range while waiting, banner,
	 * units, the animated unit and the cursor.
	 */
	public void drawBoard(Graphics g) {
		int range;
		int a;
		int b;
		int f;
		int x;
		int y;

		clearBackground(g);
		if (this.state == MAP_WAITING) {
			// displays the range of the unit
			if (this.units[this.currentUnit].visible) {
				range = game.creatures
						.getCreature(this.units[this.currentUnit].sprite)
						.getSpeed(0);
			} else {
				range = game.creatures
						.getCreature(this.units[this.currentUnit].sprite)
						.getSpeed(1);
			}
			// Highlights cells whose squared distance from the current unit is at most speed
			// squared; with speed 2 at row 2, column 3, the cell at row 3, column 4 (1 plus 1) is
			// lit and row 0, column 4 (4 plus 1) is not.
			for (b = 0; b < GRIDNUMY; b++)
				for (a = 0; a < GRIDNUMX; a++)
					if (((this.units[this.currentUnit].timer - b)
							* (this.units[this.currentUnit].timer - b))
							+ ((this.units[this.currentUnit].flags - a)
									* (this.units[this.currentUnit].flags - a)) <= (range
									* range)) {
						setForeground(g);
						g.fillRect(cellX(a), cellY(b), GRIDSIZEX, GRIDSIZEY);
					}
		}
		// Screen border
		g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
		game.screen.drawTopBanner(g, this.terrainType);
		// In the death animation drawUnits handles every unit; otherwise all units but the current
		// one are drawn first and the current one by the state branches below.
		if (this.state == MAP_ATTACK_FINISH) {
			this.drawUnits(g);
		} else {
			// otherwise just draw the level again
			for (a = 0; a < this.unitCount; a++)
				if (a != this.currentUnit)
					if (this.units[a].value > 0) {
						this.units[a].drawBadge(this.game.screen, g,
								(this.units[a].flags * GRIDSIZEX) + CHARX,
								(this.units[a].timer * GRIDSIZEY) + CHARY, 1, 1);
					} else {
						this.units[a].drawBadge(this.game.screen, g,
								(this.units[a].flags * GRIDSIZEX) + CHARX,
								(this.units[a].timer * GRIDSIZEY) + CHARY, 5, 0);
					}
			if ((this.state == MAP_CHOOSEANOTHERUNIT) && (currentUnit != -1))
				if (this.units[this.currentUnit].value > 0) {
					this.units[this.currentUnit].drawBadge(this.game.screen, g,
							(this.units[this.currentUnit].flags * GRIDSIZEX) + CHARX,
							(this.units[this.currentUnit].timer * GRIDSIZEY) + CHARY,
							1, 1);
				} else {
					this.units[currentUnit].drawBadge(game.screen, g,
							(units[currentUnit].flags * GRIDSIZEX) + CHARX,
							(units[currentUnit].timer * GRIDSIZEY) + CHARY, 5, 0);
				}
			// draw the moving unit
			if (this.state == MAP_WALKING) {
				if (this.frameCounter == 0) {
					f = 1;
				} else {
					f = 2;
				}
				this.units[this.currentUnit].drawBadge(this.game.screen, g,
						this.animX, this.animY, f, 1);
			}
			// if they are attacking
			if (this.state == MAP_ATTACKING || this.state == MAP_DEFENDING
					|| this.state == MAP_AUTOATTACK) {
				// Sounds play from paint on the strike frame, chosen by whether the attacker is a
				// shooter.
				if (this.frameCounter == 0) {
					f = 1;
				} else {
					// play the right sound effects
					if ((game.creatures.getCreature(
							this.units[this.attackerIndex].sprite)).shooter)
						game.playSound(2);
					else
						game.playSound(1);
					f = 3;
					// draw the hit marker
					x = (this.units[this.targetIndex].flags * GRIDSIZEX) + CHARX;
					y = (this.units[this.targetIndex].timer * GRIDSIZEY) + CHARY;
					// The clip stops 4 pixels above the bottom edge while the hit marker is drawn.
					g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT - 4);
					game.screen.drawSmallSlot(g, x, y);
				}
				this.units[this.currentUnit].drawBadge(this.game.screen, g,
						this.animX, this.animY, f, 1);
			}
			// Special Attack Anim
			if (this.state == MAP_ATTACKSPEL
					|| this.state == MAP_SPECIALATTACK) {
				if (this.frameCounter == 0) {
					f = 1;
				} else {
					f = 3;
				}
				x = (this.units[this.targetIndex].flags * GRIDSIZEX) + CHARX;
				y = (this.units[this.targetIndex].timer * GRIDSIZEY) + CHARY;
				// The spell icon cycles through three frames as frameCounter counts up.
				game.screen.drawSpellIcon(g, x, y, this.frameCounter % 3);
				this.units[this.currentUnit].drawBadge(this.game.screen, g,
						this.animX, this.animY, f, 1);
			}
			// highlight the current unit
			if (this.state == MAP_WAITING) {
				this.units[this.currentUnit].drawBadge(game.screen, g,
						(this.units[this.currentUnit].flags * GRIDSIZEX) + CHARX,
						(this.units[this.currentUnit].timer * GRIDSIZEY) + CHARY,
						0, 1);
			}
			if (this.state == MAP_WAITING) {
				// where to draw the cursor?
				g.setColor(255, 255, 255);
				g.setStrokeStyle(Graphics.DOTTED);
				// Clipping to one pixel beyond the cell keeps the dotted rectangle's right and
				// bottom edges visible without touching anything else.
				g.setClip((this.cursorCol * GRIDSIZEX) + CHARX,
						(this.cursorRow * GRIDSIZEY) + CHARY,
						GRIDSIZEX + 1, GRIDSIZEY + 1);
				g.drawRect((this.cursorCol * GRIDSIZEX) + CHARX,
						(this.cursorRow * GRIDSIZEY) + CHARY, GRIDSIZEX,
						GRIDSIZEY);
			}
		}
		return;
	}

	/**
	 * Writes the outcome back: surviving map-side units replace the slot's army, experience is
	 * awarded, empty player units leave the army, and control returns to the map. The units are
	 * read here before clearUnits drops them.
	 */
	private void finishBattle() {
		StateRecord record;
		ItemList2 itemList;
		record = (StateRecord) game.map.getObject(this.slot);
		itemList = record.getArmy();
		// update the item list with the current state of the battle
		itemList.items.clear();
		for (int c = 0; c < this.unitCount; c++)
			if (this.units[c].visible && (this.units[c].value != 0)) {
				itemList.items.add(this.units[c]);
			}
		game.map.setObject(record, this.slot);
		for (int c = 0; c < this.unitCount; c++)
			if (this.units[c].visible) {
				// Experience equals per-creature hit points times creatures killed. Example: health
				// 10 with 4 lost gives 40.
				game.player.addExperience(game.creatures
						.getCreature(this.units[c].sprite).health
						* this.units[c].altValue);
			} else if (this.units[c].value == 0) {
				// A player unit with no creatures left is dropped from the army; the others stay
				// with their reduced value.
				game.player.army.remove(this.units[c]);
			}
		// true means the map side was beaten and the map object is activated; otherwise the player
		// is reset to the starting position and the board is shown again.
		if (this.defeated) {
			clearUnits();
			game.map.activateObject(this.slot);
		} else {
			game.player.resetPosition();
			clearUnits();
			game.mapCanvas.returnToBoard();
		}
		return;
	}

	synchronized void startThread() {
		worker = new Thread(this);
		worker.start();
		return;
	}

	/**
	 * Restores the saved active flag so ticking resumes only if it was running when the canvas was
	 * hidden.
	 */
	protected void showNotify() {
		active = resumeActive;
		return;
	}

	/**
	 * Saves active and sets it true, which keeps the worker idle while the canvas is hidden.
	 */
	protected void hideNotify() {
		resumeActive = active;
		active = true;
		return;
	}

	/**
	 * While active is false and the canvas is shown, each tick advances the state and repaints,
	 * then waits out the rest of a 300 ms frame. gofirst makes the first tick after a key-driven
	 * state only repaint, so the new state is drawn once before it changes. An interrupt ends the
	 * loop.
	 */
	public void run() {
		int gofirst = 1;
		int a = 1;
		long start, end;
		Thread thread = Thread.currentThread();

		try {
			while (thread == worker) {
				end = 0;
				start = System.currentTimeMillis();

				if (!active) {
					synchronized (this) {
						// Hidden while ticking: switch to idle instead of animating off screen.
						if (!isShown()) {
							this.active = true;
							continue;
						}
						if (isShown()) {
							if (gofirst == 0)
								// call the state functions
								advanceState();
							// update the display
							repaint();
							// next frame
							gofirst = 0;
						}
					}
					// Waits for the frame outside the monitor, which the synchronized paint needs.
					serviceRepaints();

					a = 0;

					if (this.state != MAP_WAITING && this.state != MAP_UNITINFO && this.state != MAP_CHOOSEANOTHERUNIT) {
						a = 1;
					}
				} else {
					gofirst = 1;
				}
				end = System.currentTimeMillis() - start;
				// A frame that took 120 ms waits 180 ms more; one over 300 ms only yields. wait
				// releases the monitor, letting paint and confirmAction run meanwhile.
				if (end < 300L) {
					synchronized (this) {
						long d = 300L - end;
						this.wait(d);
					}
				} else {
					Thread.yield();
				}
			}
			return;
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Synchronized with the tick so drawing does not interleave with a state step; the state picks
	 * one full-screen view.
	 */
	public synchronized void paint(Graphics g) {
		if (state == MAP_CHOOSEUNIT) {
			drawSpellBook(g);
		} else if (state == MAP_DEFENDSPEL) {
			drawSpellPrompt(g);
		} else if (state == MAP_UNITINFO) {
			drawUnitInfo(g);
		} else if (state == MAP_DISPLAYRESULTS) {
			drawResultScreen(g);
		} else if (state == MAP_ERROR || state == MAP_BATTLELOST) {
			messageBox.paintText(g);
		} else if (state == MAP_SURRENDER) {
			drawSurrender(g);
		} else if (menuOpen == false) {
			// normal play
			drawBoard(g);
			g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
			game.screen.drawBar(g, 0);
		} else {
			// draw the list
			g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
			game.screen.drawSidePanel(g, 1);
			game.screen.drawBar(g, 0);
			// The selection marker moves down 23 pixels per menu entry, from y 103 for entry 0 to
			// 172 for entry 3.
			game.screen.drawSlot(g, 80, 103 + (menuIndex * 23));
		}
		return;
	}

	/** UNITINFO */
	private void drawUnitInfo(Graphics g) {
		// Draws the stats of the unit under the cursor, falling back to a message if the cell is
		// empty. For player units applyTo is called on the game before values are read, and a
		// nonzero mode 2 value is shown in brackets after the mode 1 value.
		Badge ral;
		Stats cs;
		int i;
		// draw the background for the unit info box
		game.screen.drawMenu(g, 0);
		ral = getUnitAtCursor();
		if (ral == null) {
			messageBox.setText("В выбранной клетке никого нет.");
			setState(MAP_ERROR);
			repaint();
			return;
		}
		i = (ral.sprite);
		cs = game.creatures.getCreature(i);
		if (!ral.visible) {
			cs.applyTo(this.game);
		}
		// begin drawing the values
		g.setColor(0x00, 0x00, 0x00);
		// choose singular or plural versions of the word
		if (ral.value > 1) {
			// More than one creature uses description, otherwise label.
			g.drawString("" + ral.value + " " + cs.description, 88, 19, Graphics.HCENTER | Graphics.TOP);
		} else {
			g.drawString("" + ral.value + " " + cs.label, 88, 19, Graphics.HCENTER | Graphics.TOP);
		}
		g.drawString("Атака:", 20, 37, Graphics.LEFT | Graphics.TOP);
		if (!ral.visible && (cs.getAttack(2) != 0)) {
			g.drawString(cs.getAttack(1) + "("
					+ game.screen.describeDelta(g, cs.getAttack(2))
					+ ")", 156, 37,
					Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString("" + cs.getAttack(1), 156, 37, Graphics.RIGHT
					| Graphics.TOP);
		}
		g.setColor(0x00, 0x00, 0x00);
		g.drawString("Защита:", 20, 53, Graphics.LEFT | Graphics.TOP);
		if (!ral.visible && (cs.getDefense(2) != 0)) {
			g.drawString(cs.getDefense(1) + "("
					+ game.screen.describeDelta(g, cs.getDefense(2))
					+ ")", 156, 53,
					Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString("" + cs.getDefense(1), 156, 53, Graphics.RIGHT
					| Graphics.TOP);
		}
		g.setColor(0x00, 0x00, 0x00);
		g.drawString("Сила:", 20, 69, Graphics.LEFT | Graphics.TOP);
		if (!ral.visible && (cs.getMaxDamage(2) != 0)) {
			// damage done
			g.drawString(cs.minDamage + "-" + cs.getMaxDamage(1) + "("
					+ game.screen.describeDelta(g, cs.getMaxDamage(2))
					+ ")", 156, 69,
					Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString(cs.minDamage + "-" + cs.getMaxDamage(1), 156, 69, Graphics.RIGHT
					| Graphics.TOP);
		}
		g.setColor(0x00, 0x00, 0x00);
		g.drawString("Здоровье (Урон):", 20, 85, Graphics.LEFT
				| Graphics.TOP);
		// base and current
		g.drawString("" + cs.health + "(" + ral.rank + ")", 156, 85,
				Graphics.RIGHT | Graphics.TOP);
		g.drawString("Скорость:", 20, 101, Graphics.LEFT | Graphics.TOP);
		if (!ral.visible && (cs.getSpeed(2) != 0)) {
			g.drawString(cs.getSpeed(1) + "("
					+ game.screen.describeDelta(g, cs.getSpeed(2))
					+ ")", 156, 101,
					Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString("" + cs.getSpeed(1), 156, 101, Graphics.RIGHT
					| Graphics.TOP);
		}
		g.setColor(0x00, 0x00, 0x00);
		g.drawString("Магич. Атака:", 20, 117, Graphics.LEFT
				| Graphics.TOP);
		if (!ral.visible && (cs.getMagicAttack(2) != 0)) {
			g.drawString(cs.getMagicAttack(1) + "("
					+ game.screen.describeDelta(g, cs.getMagicAttack(2))
					+ ")", 156, 117,
					Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString("" + cs.getMagicAttack(1), 156, 117, Graphics.RIGHT
					| Graphics.TOP);
		}
		g.setColor(0x00, 0x00, 0x00);
		g.drawString("Сопр. магии:", 20, 133, Graphics.LEFT
				| Graphics.TOP);
		if (!ral.visible && (cs.getMagicDefense(2) != 0)) {
			g.drawString(cs.getMagicDefense(1) + "("
					+ game.screen.describeDelta(g, cs.getMagicDefense(2))
					+ ")", 156, 133,
					Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString("" + cs.getMagicDefense(1), 156, 133, Graphics.RIGHT
					| Graphics.TOP);
		}
		g.setColor(0x00, 0x00, 0x00);
		g.drawString("Магия:", 20, 149, Graphics.LEFT | Graphics.TOP);
		if (cs.getSpell(game) == null) {
			g.drawString("Нет", 156, 149, Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString(cs.getSpell(game).title + ", " + ral.style,
					156, 149, Graphics.RIGHT | Graphics.TOP);
		}
	}

	/**
	 * Checks that the spell book can be used on the cursor target, switching to a message when it
	 * cannot, then draws two cards at a time. Drawing also sets pendingSpell to the card under the
	 * cursor, which confirmAction later casts.
	 */
	private void drawSpellBook(Graphics g) {
		CardInfo s;
		Slot slot;
		Badge ral;
		int index;
		int i;
		ral = getUnitAtCursor();
		// bounds check
		if (game.player.spells.isEmpty()) {
			messageBox.setText("Книга заклинаний пуста.");
			setState(MAP_ERROR);
			repaint();
			return;
		} else if (this.spellUsed) {
			messageBox.setText("Магия уже использовалась. Вы можете использовать магию героя только один раз за ход.");
			setState(MAP_ERROR);
			repaint();
			return;
		} else if (ral == null) {
			messageBox.setText("Невозможно использовать магию на пустой клетке. Выберите цель.");
			setState(MAP_ERROR);
			repaint();
			return;
		} else if (!ral.visible) {
			messageBox.setText("Невозможно использовать магию на своей армии.");
			setState(MAP_ERROR);
			repaint();
			return;
		}
		// draw the scrolled bits of the menu
		game.screen.drawSpellbook(g, 50);
		// Example: cursor index 3 draws cards 2 and 3 and selects the right one; index 4 starts
		// the pair 4 and 5.
		int num = game.player.spells.size();
		if (num != 0) {
			// cards are shown in pairs, starting at an even index
			if (spellMenu.getIndex() % 2 == 0) {
				index = spellMenu.getIndex();
			} else {
				index = spellMenu.getIndex() - 1;
			}
			slot = (Slot) game.player.spells.get(index);
			// draw the card sprite
			i = slot.tag;
			game.screen.drawSpellImage(g, 10, 65, i);
			// draw on left card (always)
			g.setColor(0, 0, 0);
			g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
			s = game.spellBook.getSpell(slot.tag);
			g.drawString(s.title, 44, 112, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Qty:", 10, 128, Graphics.LEFT
					| Graphics.TOP);
			g.drawString(String.valueOf(slot.amount), 75, 128, Graphics.RIGHT
					| Graphics.TOP);
			g.drawString("Lvl:", 10, 142, Graphics.LEFT
					| Graphics.TOP);
			g.drawString(String.valueOf(s.rank), 75, 142, Graphics.RIGHT
					| Graphics.TOP);
			g.drawString("D:", 10, 156, Graphics.LEFT
					| Graphics.TOP);
			g.drawString("" + s.health + "-" + s.power, 75, 156,
					Graphics.RIGHT | Graphics.TOP);
			if ((spellMenu.getIndex() % 2) == 0)
				pendingSpell = s;
			if ((index + 1) < num) {
				slot = (Slot) game.player.spells.get(index + 1);
				// draw the card sprite
				i = slot.tag;
				game.screen.drawSpellImage(g, 102, 65, i);
				// draw on right card
				g.setColor(0, 0, 0);
				g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
				s = game.spellBook.getSpell(slot.tag);
				g.drawString(s.title, 132, 112, Graphics.HCENTER | Graphics.TOP);
				g.drawString("Qty:", 102, 128, Graphics.LEFT
						| Graphics.TOP);
				g.drawString(String.valueOf(slot.amount), 162, 128,
						Graphics.RIGHT | Graphics.TOP);
				g.drawString("Lvl:", 102, 142, Graphics.LEFT
						| Graphics.TOP);
				g.drawString(String.valueOf(s.rank), 162, 142, Graphics.RIGHT
						| Graphics.TOP);
				g.drawString("D:", 102, 156, Graphics.LEFT
						| Graphics.TOP);
				g.drawString("" + s.health + "-" + s.power,
						162, 156,
						Graphics.RIGHT | Graphics.TOP);
				if ((spellMenu.getIndex() % 2) != 0)
					pendingSpell = s;
			}
			// draw the slot cursor
			if ((spellMenu.getIndex() % 2) == 0) {
				game.screen.drawSlot(g, 40, 85);
			} else {
				game.screen.drawSlot(g, 132, 85);
			}
		}
		return;
	}

	/** Shows the current unit's own spell */
	private void drawSpellPrompt(Graphics g) {
		// Same target checks as drawSpellBook, then shows the current unit's own spell and its
		// spent casts, or a message when it has none or none left.
		Badge ral;
		Stats cs;
		CardInfo s2;
		int i;

		ral = getUnitAtCursor();
		if (ral == null) {
			messageBox.setText("Невозможно использовать магию на пустой клетке. Выберите цель.");
			setState(MAP_ERROR);
			repaint();
			return;
		} else if (ral.visible == false) {
			messageBox.setText("Невозможно использовать магию на своей армии.");
			setState(MAP_ERROR);
			repaint();
			return;
		}
		// get the unit spell
		cs = game.creatures.getCreature(this.units[this.currentUnit].sprite);
		// no own magic?
		if (cs.casts == 0) {
			messageBox.setText("У текущего монстра нет своей магии.");
			setState(MAP_ERROR);
			repaint();
			return;
		}
		// all spells cast?
		if (this.units[this.currentUnit].style == 0) {
			messageBox.setText("Все заклинания уже использованы.");
			setState(MAP_ERROR);
			repaint();
			return;
		}
		// draw the scrolled bits of the menu
		game.screen.drawSpellbook(g, 50);
		// draw the card sprite
		s2 = cs.getSpell(game);
		i = s2.type;
		game.screen.drawSpellImage(g, 10, 65, i);
		// draw the card text
		g.setColor(0, 0, 0);
		g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
		g.drawString(s2.title, 44, 112, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Qty:", 10, 128, Graphics.LEFT | Graphics.TOP);
		// Shows casts minus the casts left, the number already spent. Example: casts 3 with
		// style 1 shows 2.
		g.drawString(String.valueOf(cs.casts
				- this.units[this.currentUnit].style), 75, 128, Graphics.RIGHT
				| Graphics.TOP);
		g.drawString("Lvl:", 10, 142, Graphics.LEFT
				| Graphics.TOP);
		g.drawString(String.valueOf(s2.rank), 75, 142, Graphics.RIGHT
				| Graphics.TOP);
		g.drawString("D:", 10, 156, Graphics.LEFT | Graphics.TOP);
		g.drawString("" + s2.health + "-" + s2.power, 75, 156,
				Graphics.RIGHT | Graphics.TOP);
		// draw the slot cursor
		game.screen.drawSlot(g, 40, 85);
		return;
	}

	/** SURRENDER */
	private void drawSurrender(Graphics g) {
		// Confirmed with the menu key through toggleMenu or dismissed with the cancel key.
		g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
		game.screen.drawMenu(g, 1);
		g.setColor(0, 0, 0);
		g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
		g.drawString("Если Вы капитулируете, то вся", CANVASWIDTH / 2, 70,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString("Ваша армия будет потеряна и Вы", CANVASWIDTH / 2, 85,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString("вернетесь на начальную позицию.", CANVASWIDTH / 2, 100,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString("Сдаться?", CANVASWIDTH / 2, 160, Graphics.HCENTER
				| Graphics.TOP);
		return;
	}

	/** Shows the losses of both sides */
	private void drawResultScreen(Graphics g) {
		// Lists units with losses for each side: d counts player units, l map-side ones. Badges
		// are spread evenly; with three, xb is (176 minus 72) divided by 4, or 26, so they sit at
		// x 26, 76 and 126.
		int x, xb;
		int d, l;
		d = 0;
		l = 0;
		game.screen.drawMenu(g, 0);
		g.setColor(0, 0, 0);
		for (int a2 = 0; a2 < this.unitCount; a2++)
			if (this.units[a2].altValue > 0)
				if (this.units[a2].visible)
					l++;
				else
					d++;
		// the losses of the player's army
		g.drawString("Ваша армия:", CANVASWIDTH / 2, 30,
				Graphics.HCENTER | Graphics.TOP);
		if (d > 0) {
			xb = (CANVASWIDTH - (GRIDSIZEX * d)) / (d + 1);
			x = xb;
			for (int a2 = 0; a2 < this.unitCount; a2++)
				if (!this.units[a2].visible)
					if (this.units[a2].altValue > 0) {
						g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
						// view unit
						this.units[a2].alignment = 0;
						this.units[a2].drawBadge(this.game.screen, g, x,
								50, 1, 2);
						x += xb + GRIDSIZEX;
					}
		} else {
			g.drawString("Без потерь", CANVASWIDTH / 2, 55,
					Graphics.HCENTER | Graphics.TOP);
		}
		// the losses of the enemy
		g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
		g.drawString("Армия врага:", CANVASWIDTH / 2, 110,
				Graphics.HCENTER | Graphics.TOP);
		if (l > 0) {
			xb = (CANVASWIDTH - (GRIDSIZEX * l)) / (l + 1);
			x = xb;
			for (int a2 = 0; a2 < this.unitCount; a2++)
				if (this.units[a2].visible)
					if (this.units[a2].altValue > 0) {
						g.setClip(0, 0, CANVASWIDTH, CANVASHEIGHT);
						// view unit
						this.units[a2].alignment = 0;
						this.units[a2].drawBadge(this.game.screen, g, x,
								130, 1, 2);
						x += xb + GRIDSIZEX;
					}
		} else {
			g.drawString("Без потерь", CANVASWIDTH / 2, 135,
					Graphics.HCENTER | Graphics.TOP);
		}
		return;
	}

	/**
	 * Closes the menu whatever was picked; the chosen state is drawn by the following repaint, and
	 * choice 2 first sizes the spell cursor to the player's spell count.
	 */
	private void handleMenuSelect() {
		switch (menuIndex) {
			case 0 :
				setState(MAP_UNITINFO);
				break;
			case 1 :
				setState(MAP_SURRENDER);
				break;
			case 2 :
				spellMenu
						.setRange(game.player.spells
								.size(), 0);
				setState(MAP_CHOOSEUNIT);
				break;
			case 3 :
				setState(MAP_DEFENDSPEL);
				break;
			default :
				break;
		}
		menuOpen = false;
		repaint();
	}

	/**
	 * While the menu is open up and down move the selection, otherwise the cursor; keyPressed
	 * clamps menuIndex afterwards.
	 */
	private void menuUp() {
		if (menuOpen == true) {
			menuIndex--;
		} else {
			moveCursor(-1, 0);
		}
	}

	private void menuDown() {
		if (menuOpen == true) {
			menuIndex++;
		} else {
			moveCursor(1, 0);
		}
	}

	/**
	 * In the spell book left and right move between cards; elsewhere they move the cursor by one
	 * column.
	 */
	private void cursorLeft() {
		if (state == MAP_CHOOSEUNIT) {
			spellMenu.previous();
		} else {
			moveCursor(0, -1);
		}
	}

	private void cursorRight() {
		if (state == MAP_CHOOSEUNIT) {
			spellMenu.next();
		} else {
			moveCursor(0, 1);
		}
	}

	/**
	 * The menu key opens or closes the command menu while waiting, and on the surrender screen
	 * confirms it, ending the battle as a loss.
	 */
	private void toggleMenu() {
		if (this.state == MAP_WAITING) {
			this.menuOpen = !this.menuOpen;
		} else if (state == MAP_SURRENDER) {
			// surrender confirmed
			this.defeated = false;
			setState(MAP_DISPLAYRESULTS);
		}
	}

	/**
	 * The cancel key ends the current unit's turn while waiting, or backs out of the spell screens
	 * and the surrender prompt.
	 */
	private void cancelAction() {
		if (this.state == MAP_WAITING) {
			setState(MAP_CHOOSEANOTHERUNIT);
		} else if (state == MAP_CHOOSEUNIT) {
			// return to battle map
			this.pendingSpell = null;
			setState(MAP_WAITING);
		} else if (state == MAP_DEFENDSPEL) {
			setState(MAP_WAITING);
		} else if (state == MAP_SURRENDER) {
			// retreat from menu
			setState(MAP_WAITING);
		}
	}

	/**
	 * Acts on the fire key according to the state. The move runs under the monitor so it does not
	 * interleave with a worker tick or paint.
	 */
	private void confirmAction() {
		if (this.menuOpen == true) {
			// select menu item
			handleMenuSelect();
		} else if (this.state == MAP_WAITING) {
			synchronized (this) {
				tryMoveOrAttack(this.currentUnit, this.cursorRow,
						this.cursorCol);
			}
		} else if (this.state == MAP_UNITINFO) {
			// done, return to battle map, control
			setState(MAP_WAITING);
		} else if (this.state == MAP_CHOOSEUNIT) {
			// targetIndex comes from the cursor, which drawSpellBook checks on each paint to hold
			// a map-side unit.
			this.attackerIndex = this.currentUnit;
			this.targetIndex = getCursorIndex();
			setState(MAP_ATTACKSPEL);
		} else if (this.state == MAP_DEFENDSPEL) {
			// now hand me the spell
			this.attackerIndex = this.currentUnit;
			this.targetIndex = getCursorIndex();
			setState(MAP_SPECIALATTACK);
		} else if (this.state == MAP_DISPLAYRESULTS) {
			// A loss first shows a message in MAP_BATTLELOST; the next confirm finishes the
			// battle.
			if (!this.defeated) {
				this.messageBox.setText("После того, как Ваша армия была разбита Вам удалось вырваться из лап врага и вернуться на начальную позицию."
						+ " Немного уроков по тактике и Вы снова готовы к бою.");
				setState(MAP_BATTLELOST);
			} else {
				finishBattle();
			}
		} else if (this.state == MAP_BATTLELOST) {
			// leave battle and resume
			finishBattle();
		} else if (this.state == MAP_ERROR) {
			// back to choosing commands
			setState(MAP_WAITING);
		}
	}

	/**
	 * Keys are ignored while the worker animates; each handled key repaints and waits for the
	 * frame so the change shows at once.
	 */
	protected void keyPressed(int keyCode) {
		if (active) {
			if (keyCode == KEY_STAR) {
				// toggle sound
				game.soundEnabled = !game.soundEnabled;
			} else if (keyCode == KEY_UP_ARROW || keyCode == KEY_NUM2) {
				menuUp();
			} else if (keyCode == KEY_DOWN_ARROW || keyCode == KEY_NUM8) {
				menuDown();
			} else if (keyCode == KEY_LEFT_ARROW || keyCode == KEY_NUM4) {
				cursorLeft();
			} else if (keyCode == KEY_RIGHT_ARROW || keyCode == KEY_NUM6) {
				cursorRight();
			} else if (keyCode == KEY_SOFTKEY3 || keyCode == KEY_NUM5) {
				confirmAction();
			} else if (keyCode == KEY_SOFTKEY1 || keyCode == KEY_NUM1) {
				toggleMenu();
			} else if (keyCode == KEY_SOFTKEY2 || keyCode == KEY_NUM3) {
				cancelAction();
			}
			// keep the menu selection in range
			if (menuIndex >= 4) {
				menuIndex = 3;
			} else if (menuIndex < 0)
				menuIndex = 0;
			repaint();
			serviceRepaints();
		}
		return;
	}
}
