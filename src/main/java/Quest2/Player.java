/*
 * Tracks the hero's cell, progression and four lists (army, spells, quests, backpack), and handles
 * movement and item exchange with the map through the shared GameState. readFrom takes the start
 * cell and the level thresholds from level data, and reset and resetPosition later place the
 * player on that start cell. Moves stay within rows and columns 0 to 40. Bumping an active tile
 * activates it instead of moving, and the player steps only onto walkable tiles. takeItem and
 * dropItem move a map object between the backpack and the tile under the player, using the
 * object's kind and level fields as its row and column. toBytes and fromBytes write and read every
 * field in one fixed order.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

//
// Represents the main character
//
class Player
{
    /**
     * Set to 1 after a step east and 0 after a step west. Steps north and south leave it
     * unchanged.
     */
    byte facing;
    int row;
    int column;
    byte level;
    int experience;
    int gold;
    int leadership;
    byte attackCount;
    byte defenseCount;
    byte damageCount;
    byte magicCount;
    PersistentList army = new PersistentList(5);
    ItemList quests = new ItemList(10);
    PersistentList spells = new PersistentList(5);
    ItemList backpack = new ItemList(12);
    /**
     * Experience needed for each level, indexed by level. It is loaded by readFrom and saved
     * together with the player.
     */
    ValueTable levelThresholds = new ValueTable();
    byte startRow;
    byte startColumn;
    private GameState game;

    public Player(GameState game)
    {
        this.game = game;
    }

    // Starts a new game
    public void reset()
    {
        attackCount = 0;
        defenseCount = 0;
        damageCount = 0;
        magicCount = 0;
        level = 0;
        experience = 0;
        // A new game starts with 50 gold and 50 leadership at the start cell set by readFrom, so
        // readFrom must run before this.
        gold = 50;
        leadership = 50;
        row = startRow;
        column = startColumn;
        army.clear();
        quests.clear();
        spells.clear();
        backpack.clear();
        // A new game gets badge 1 with 30 and badge 2 with 3, whereas resetPosition gives badge 2
        // only 2.
        army.add(new Badge((byte)1, 30));
        army.add(new Badge((byte)2, 3));
    }

    /**
     * If a slot with tag i exists, its amount goes up by one. Otherwise a new slot with amount 1
     * is added when fewer than 5 exist. The method returns false only when i is new and all 5
     * slots are taken.
     */
    public boolean addSpell(int i)
    {
        Enumeration enumeration = spells.elements();
        Slot slot;
        do
        {
            if(!enumeration.hasMoreElements())
            {
                if(spells.size() < 5)
                {
                    slot = new Slot(i, 1);
                    spells.add(slot);
                    return true;
                }
                return false;
            }
            slot = (Slot)enumeration.nextElement();
        }
        while(slot.tag != i);
        slot.amount += 1;
        return true;
    }

    /**
     * A matching slot with amount 2 drops to 1, and one with amount 1 is removed. Returns false
     * when no slot has tag i.
     */
    public boolean removeSpell(int i)
    {
        Enumeration enumeration = spells.elements();
        Slot slot;
        do
        {
            if(!enumeration.hasMoreElements())
            {
                return false;
            }
            slot = (Slot)enumeration.nextElement();
        }
        while(slot.tag != i);
        if(slot.amount == 1)
        {
            spells.remove(slot);
        }
        else
        {
            slot.amount -= 1;
        }
        return true;
    }

    /**
     * Adds item i only when it is not already in the backpack and the backpack holds fewer than 12
     * entries. Returns false when i is already carried or the backpack is full.
     */
    public boolean takeItem(int i)
    {
        Enumeration enumeration = backpack.elements();
        ShortRecord shortrecord;
        do
        {
            if(!enumeration.hasMoreElements())
            {
                if(backpack.size() < 12)
                {
                    shortrecord = new ShortRecord(i);
                    backpack.add(shortrecord);
                    // The item id doubles as a map object index, so i is looked up as a Creature.
                    Creature creature = (Creature)game.map.getObject(i);
                    // kind and level hold the creature's row and column, as dropItem sets
                    // them, so this flags the creature's current tile.
                    game.map.getTile(creature.kind, creature.level).addFlags((byte)2);
                    game.map.getTile(creature.kind, creature.level).addFlags((byte)4);
                    shortrecord = null;
                    return true;
                }
                return false;
            }
            shortrecord = (ShortRecord)enumeration.nextElement();
        }
        while(shortrecord.value != i);
        return false;
    }

    /**
     * Needs the player's tile to have type 0 and count2 0, and item i to be carried. Returns false
     * without changes otherwise.
     */
    public boolean dropItem(int i)
    {
        Tile tile = game.map.getTile(row, column);
        if(tile.type != 0)
        {
            return false;
        }
        if(!backpack.containsKey(i))
        {
            return false;
        }
        if(tile.count2 != 0)
        {
            return false;
        }
        backpack.removeKey(i);
        Creature creature = (Creature)game.map.getObject(i);
        // The count2 of the tile where the object was last recorded is carried over to the drop
        // tile.
        byte byte0 = game.map.getTile(creature.kind, creature.level).count2;
        // The object's kind and level now hold the player's cell, which is where takeItem will
        // later flag it.
        creature.kind = row;
        creature.level = column;
        game.map.setObject(creature, i);
        creature = null;
        // The tile stores the dropped id in type, which is why only tiles with type 0 accept a
        // drop.
        tile.type = (byte)i;
        tile.count2 = byte0;
        tile.clearFlags();
        tile.addFlags((byte)8);
        return true;
    }

    /**
     * Acts on the first carried item whose slot is i, then returns. It returns false when
     * none matches.
     */
    public boolean deliverItem(int i)
    {
        Creature creature;
        // The method returns right after a removal, so the enumeration is never advanced over the
        // changed list.
        for(Enumeration enumeration = backpack.elements(); enumeration.hasMoreElements();)
        {
            ShortRecord shortrecord = (ShortRecord)enumeration.nextElement();
            int j = shortrecord.value;
            creature = (Creature)game.map.getObject(j);
            if(creature.slot == i)
            {
                creature.applyEffect(game.map);
                // An item whose flag is false is used up, while one with flag true stays in the
                // backpack.
                if(!creature.flag)
                {
                    backpack.remove(shortrecord);
                }
                shortrecord = null;
                return true;
            }
            shortrecord = null;
        }

        return false;
    }

    /**
     * Sends the player back to the start cell with a rebuilt army, keeping level, experience,
     * gold, spells, quests and backpack.
     */
    public void resetPosition()
    {
        row = startRow;
        column = startColumn;
        army.clear();
        army.add(new Badge((byte)1, 30));
        army.add(new Badge((byte)2, 2));
    }

    public void addExperience(int i)
    {
        experience += i;
    }

    /**
     * At level 2 this compares valueAt(3) with experience. At level 9 or above it always returns
     * false.
     */
    public boolean canLevelUp()
    {
        if(level < 9)
        {
            if(levelThresholds.valueAt(level + 1) <= experience)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * There is no cap here, so callers check canLevelUp first. Each level adds 100 leadership and
     * one stat, following the order that levelUpStat names.
     */
    public void levelUp()
    {
        level++;
        leadership += 100;
        switch(level)
        {
            case 1: // '\001'
                attackCount += 1;
                break;

            case 2: // '\002'
                defenseCount += 1;
                break;

            case 3: // '\003'
                magicCount += 1;
                break;

            case 4: // '\004'
                attackCount += 1;
                break;

            case 5: // '\005'
                defenseCount += 1;
                break;

            case 6: // '\006'
                magicCount += 1;
                break;

            case 7: // '\007'
                damageCount += 1;
                break;

            case 8: // '\b'
                defenseCount += 1;
                break;

            case 9: // '\t'
                magicCount += 1;
                break;
        }
    }

    /**
     * Names the stat that levelUp added on reaching the current level, so call it after levelUp.
     * Level 0 or a level above 9 gives an empty string.
     */
    public String levelUpStat()
    {
        String result = "";
        switch(level)
        {
            case 1: // '\001'
                result = "Attack";
                break;

            case 2: // '\002'
                result = "Defense";
                break;

            case 3: // '\003'
                result = "Magic";
                break;

            case 4: // '\004'
                result = "Attack";
                break;

            case 5: // '\005'
                result = "Defense";
                break;

            case 6: // '\006'
                result = "Magic";
                break;

            case 7: // '\007'
                result = "Damage";
                break;

            case 8: // '\b'
                result = "Defense";
                break;

            case 9: // '\t'
                result = "Magic";
                break;
        }
        return result;
    }

    /**
     * A target tile that isActive is activated and the player stays put. Otherwise the player
     * moves only when the target isWalkable. The other three moves follow the same rule.
     */
    public void moveEast()
    {
        // Column 40 is the east edge, and the check keeps the target cell within 0 to 40.
        if(column + 1 < 41)
        {
            if(game.map.getTile(row, column + 1).isActive())
            {
                game.map.activateTile(row, column + 1);
                return;
            }
            if(game.map.getTile(row, column + 1).isWalkable())
            {
                column++;
                facing = 1;
            }
        }
    }

    public void moveWest()
    {
        if(column > 0)
        {
            if(game.map.getTile(row, column - 1).isActive())
            {
                game.map.activateTile(row, column - 1);
                return;
            }
            if(game.map.getTile(row, column - 1).isWalkable())
            {
                column--;
                facing = 0;
            }
        }
    }

    public void moveNorth()
    {
        if(row > 0)
        {
            if(game.map.getTile(row - 1, column).isActive())
            {
                game.map.activateTile(row - 1, column);
                return;
            }
            if(game.map.getTile(row - 1, column).isWalkable())
            {
                row--;
            }
        }
    }

    public void moveSouth()
    {
        // Row 40 is the south edge, which mirrors the column check in moveEast.
        if(row + 1 < 41)
        {
            if(game.map.getTile(row + 1, column).isActive())
            {
                game.map.activateTile(row + 1, column);
                return;
            }
            if(game.map.getTile(row + 1, column).isWalkable())
            {
                row++;
            }
        }
    }

    public byte[] toBytes()
        throws IOException
    {
        ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytearray);
        // writeByte keeps only the low 8 bits, and grid coordinates from 0 to 40 fit within that.
        output.writeByte(row);
        output.writeByte(column);
        output.writeByte(startRow);
        output.writeByte(startColumn);
        output.writeByte(facing);
        output.writeByte(level);
        output.writeInt(experience);
        output.writeInt(gold);
        output.writeInt(leadership);
        output.writeByte(attackCount);
        output.writeByte(defenseCount);
        output.writeByte(damageCount);
        output.writeByte(magicCount);
        // Each list is written as an int length followed by its bytes, in the order army,
        // spells, quests, backpack, thresholds.
        byte[] data = army.toBytes();
        output.writeInt(data.length);
        output.write(data);
        data = spells.toBytes();
        output.writeInt(data.length);
        output.write(data);
        data = quests.toBytes();
        output.writeInt(data.length);
        output.write(data);
        data = backpack.toBytes();
        output.writeInt(data.length);
        output.write(data);
        data = levelThresholds.toBytes();
        output.writeInt(data.length);
        output.write(data);
        output.flush();
        return bytearray.toByteArray();
    }

    public void fromBytes(byte[] data)
        throws IOException
    {
        ByteArrayInputStream bytearray = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(bytearray);
        row = input.readByte();
        column = input.readByte();
        startRow = input.readByte();
        startColumn = input.readByte();
        facing = input.readByte();
        level = input.readByte();
        experience = input.readInt();
        gold = input.readInt();
        leadership = input.readInt();
        attackCount = input.readByte();
        defenseCount = input.readByte();
        damageCount = input.readByte();
        magicCount = input.readByte();
        // Each list is read by the int length written just before it, in the order toBytes used.
        data = new byte[input.readInt()];
        input.readFully(data);
        army.fromBytes(data);
        data = new byte[input.readInt()];
        input.readFully(data);
        spells.fromBytes(data);
        data = new byte[input.readInt()];
        input.readFully(data);
        quests.fromBytes(data);
        data = new byte[input.readInt()];
        input.readFully(data);
        backpack.fromBytes(data);
        data = new byte[input.readInt()];
        input.readFully(data);
        levelThresholds.fromBytes(data);
    }

    public void readFrom(DataInputStream file)
        throws IOException
    {
        // The start cell is read as two bytes, and then levelThresholds consumes its own layout
        // from the rest of the stream.
        startRow = file.readByte();
        startColumn = file.readByte();
        levelThresholds.readFrom(file);
    }

}
