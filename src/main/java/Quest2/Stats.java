/*
 * A unit's stat block, filled by fromBytes from a packed record. applyTo sets bonus totals from
 * the player's counts plus the matching Creature items in the backpack. Each getter then returns,
 * by mode, the base value, base plus bonus clamped at 0, or the bonus alone. Every total stays 0
 * until applyTo runs.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

class Stats {
   byte category;
   String label;
   String description;
   int weight;
   private byte baseAttack;
   private byte baseDefense;
   byte minDamage;
   private byte baseMaxDamage;
   private byte baseSpeed;
   byte health;
   boolean shooter;
   private byte baseMagicAttack;
   private byte baseMagicDefense;
   private byte bonusMagic;
   private byte targetId;
   byte casts;
   byte hireLevel;
   private int totalAttack;
   private int totalDefense;
   private int totalSpeed;
   private int totalDamage;
   private int totalMagicAttack;
   private int totalMagicDefense;

   /**
    * Starts the totals from the player's counts, then adds the bonuses of each matching item
    * in the backpack.
    */
   public void applyTo(GameState game) {
      Player player = game.player;
      this.totalAttack = player.attackCount;
      this.totalDefense = player.defenseCount;
      this.totalDamage = player.damageCount;
      // Speed has no player count, so only items add to it.
      this.totalSpeed = 0;
      // magicCount seeds both magic totals.
      this.totalMagicAttack = player.magicCount;
      this.totalMagicDefense = player.magicCount;
      Enumeration items = player.backpack.elements();

      while(items.hasMoreElements()) {
         ShortRecord entry = (ShortRecord)items.nextElement();
         // Every backpack entry's value must be the id of a Creature record. Any other record type
         // fails the cast.
         Creature creature = (Creature)game.map.getObject(entry.value);
         // A level2 or attack of 0 matches any unit. Otherwise level2 must equal bonusMagic and
         // attack must equal category. Example: an item with level2 0 and attack 2 applies to a
         // category 2 unit but not to a category 3 one.
         if ((creature.level2 == 0 || creature.level2 == this.bonusMagic) && (creature.attack == 0 || creature.attack == this.category)) {
            // Creature fields map across as follows: defense to attack, magic to defense, cost to
            // damage, value to speed, speed to magic attack, and range to magic defense.
            this.totalAttack += creature.defense;
            this.totalDefense += creature.magic;
            this.totalDamage += creature.cost;
            this.totalSpeed += creature.value;
            this.totalMagicAttack += creature.speed;
            this.totalMagicDefense += creature.range;
         }

         entry = null;
         creature = null;
      }

   }

   private int clampNonNegative(int value) {
      return value < 0 ? 0 : value;
   }

   // mode 0: base value, 1: base plus bonuses (never negative), 2: bonuses only
   public int getAttack(int mode) {
      int result = 0;
      switch (mode) {
         case 0:
            result = this.baseAttack;
            break;
         case 1:
            // Example: a base of 3 and a total of -5 give 0 here, while mode 2 gives -5. Any mode
            // other than 0 to 2 returns 0.
            result = this.clampNonNegative(this.baseAttack + this.totalAttack);
            break;
         case 2:
            result = this.totalAttack;
            break;
         default:
            break;
      }

      return result;
   }

   public int getDefense(int mode) {
      int result = 0;
      switch (mode) {
         case 0:
            result = this.baseDefense;
            break;
         case 1:
            result = this.clampNonNegative(this.baseDefense + this.totalDefense);
            break;
         case 2:
            result = this.totalDefense;
            break;
         default:
            break;
      }

      return result;
   }

   /**
    * Only the maximum damage takes a bonus. minDamage is used as stored.
    */
   public int getMaxDamage(int mode) {
      int result = 0;
      switch (mode) {
         case 0:
            result = this.baseMaxDamage;
            break;
         case 1:
            result = this.clampNonNegative(this.baseMaxDamage + this.totalDamage);
            break;
         case 2:
            result = this.totalDamage;
            break;
         default:
            break;
      }

      return result;
   }

   public int getSpeed(int mode) {
      int result = 0;
      switch (mode) {
         case 0:
            result = this.baseSpeed;
            break;
         case 1:
            result = this.clampNonNegative(this.baseSpeed + this.totalSpeed);
            break;
         case 2:
            result = this.totalSpeed;
            break;
         default:
            break;
      }

      return result;
   }

   public int getMagicAttack(int mode) {
      int result = 0;
      switch (mode) {
         case 0:
            result = this.baseMagicAttack;
            break;
         case 1:
            result = this.clampNonNegative(this.baseMagicAttack + this.totalMagicAttack);
            break;
         case 2:
            result = this.totalMagicAttack;
            break;
         default:
            break;
      }

      return result;
   }

   public int getMagicDefense(int mode) {
      int result = 0;
      switch (mode) {
         case 0:
            result = this.baseMagicDefense;
            break;
         case 1:
            result = this.clampNonNegative(this.baseMagicDefense + this.totalMagicDefense);
            break;
         case 2:
            result = this.totalMagicDefense;
            break;
         default:
            break;
      }

      return result;
   }

   /**
    * A targetId of 0 means no spell and returns null. Any other value is looked up in the spell
    * book.
    */
   public CardInfo getSpell(GameState game) {
      return this.targetId != 0 ? game.spellBook.getSpell(this.targetId) : null;
   }

   /**
    * Layout: category; label and description, each with a one-byte length; a short weight; then
    * single bytes for min damage, max damage, attack, defense, speed, health, shooter flag, magic
    * attack, magic defense, bonusMagic, targetId, casts and hire level. The read order differs
    * from the field order, so edits must follow this sequence.
    */
   public void fromBytes(byte[] data) throws IOException {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);
      this.category = in.readByte();
      // Text lengths are signed bytes, so each text holds at most 127 bytes.
      byte[] text = new byte[in.readByte()];
      in.readFully(text);
      this.label = GameState.decodeUtf(text);
      text = new byte[in.readByte()];
      in.readFully(text);
      this.description = GameState.decodeUtf(text);
      this.weight = in.readShort();
      this.minDamage = in.readByte();
      this.baseMaxDamage = in.readByte();
      this.baseAttack = in.readByte();
      this.baseDefense = in.readByte();
      this.baseSpeed = in.readByte();
      this.health = in.readByte();
      this.shooter = in.readBoolean();
      this.baseMagicAttack = in.readByte();
      this.baseMagicDefense = in.readByte();
      this.bonusMagic = in.readByte();
      this.targetId = in.readByte();
      this.casts = in.readByte();
      this.hireLevel = in.readByte();
   }
}
