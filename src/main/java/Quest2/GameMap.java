/*
 * Holds a 41 by 41 grid of tiles and the object store, and turns a tap on a tile into game
 * actions. loadAll reads the map resource into the player and the tiles, then rebuilds the store
 * from the object resource, so records can be fetched by id only after it has run. A tile's type
 * is a record id. activateTile and activateObject load that record and, by its class, open a
 * canvas screen, change the player, or set flags 2 and 4 on the record's own tile. toBytes and
 * fromBytes cover only the map id and the tiles.
 */
package Quest2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class GameMap {
   /**
    * Indexed [x][y] with both in 0..40. The constructor fills every cell, so getTile never returns
    * null for in-range coordinates.
    */
   private Tile[][] tiles;
   private ObjectStore store;
   private GameState game;
   private Player player;
   short mapId;
   /**
    * Record id of the tile whose scout report was opened last.
    */
   private int selectedObject;

   GameMap(GameState game) {
      this.game = game;
      this.player = game.player;
      this.tiles = new Tile[41][41];

      for(int x = 0; x < 41; ++x) {
         for(int y = 0; y < 41; ++y) {
            this.tiles[x][y] = new Tile();
         }
      }

      this.store = new ObjectStore();
   }

   /**
    * The store is set to null here, so any later call that reaches it, such as getObject or
    * activateTile, throws NullPointerException.
    */
   public void release() {
      this.store.close();
      this.store = null;
   }

   public void loadAll() {
      this.loadMap();
      this.store.initObjects();
   }

   public Tile getTile(int x, int y) {
      return this.tiles[x][y];
   }

   /**
    * Returns null when the record can't be read, because loadObject swallows every exception.
    */
   public Record getObject(int objectId) {
      return this.store.loadObject(objectId);
   }

   public void setObject(Record object, int objectId) {
      this.store.saveObject(object, objectId);
   }

   public void loadMap() {
      try {
         // Resource layout: player data, a short map id, then 1681 tiles with x in the outer loop
         // and y in the inner one.
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/Quest2/map/map.dat"));
         this.player.readFrom(in);
         this.mapId = in.readShort();
         this.player.quests.addKey(this.mapId);

         for(int x = 0; x < 41; ++x) {
            for(int y = 0; y < 41; ++y) {
               this.tiles[x][y].readFrom(in);
            }
         }

         in.close();
         in = null;
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * No player data is written here. At 5 bytes per tile the result is 2 + 1681 × 5 = 8407 bytes,
    * the size fromBytes expects.
    */
   public byte[] toBytes() throws IOException {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      out.writeShort(this.mapId);

      for(int x = 0; x < 41; ++x) {
         for(int y = 0; y < 41; ++y) {
            Tile tile = this.getTile(x, y);
            out.write(tile.toBytes());
         }
      }

      out.flush();
      return byteStream.toByteArray();
   }

   public void fromBytes(byte[] data) throws IOException {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);
      this.mapId = in.readShort();

      for(int x = 0; x < 41; ++x) {
         for(int y = 0; y < 41; ++y) {
            // each tile is stored as 5 bytes
            byte[] tileData = new byte[5];
            in.readFully(tileData);
            Tile tile = this.getTile(x, y);
            tile.fromBytes(tileData);
            tileData = null;
            tile = null;
         }
      }

   }

   /**
    * A type of 0 marks an empty tile and does nothing.
    */
   public void activateTile(int x, int y) {
      if (this.getTile(x, y).type != 0) {
         if (this.getTile(x, y).isActive()) {
            // A StateRecord with an army on an active tile opens the scout report. Every other case
            // falls through to activateObject.
            Record object = this.store.loadObject(this.getTile(x, y).type);
            if (object instanceof StateRecord) {
               if (((StateRecord)object).hasArmy()) {
                  this.selectedObject = this.getTile(x, y).type;
                  this.game.mapCanvas.openScoutReport((StateRecord)object, this.selectedObject);
                  return;
               }
            }
         }

         // Reached when the tile is inactive, the record is not a StateRecord, or the record has
         // no army.
         this.activateObject(this.getTile(x, y).type);
      }
   }

   /**
    * applyEffect runs for every record before dispatch. The slot test comes first, so a record
    * whose slot equals the map id opens the quest whatever its class. ShortObject, ByteObject and
    * CompositeObject extend StateRecord, and a plain StateRecord falls through to the last branch.
    */
   public void activateObject(int objectId) {
      Record object = this.store.loadObject(objectId);
      object.applyEffect(this.game.map);
      if (object.slot == this.game.map.mapId) {
         this.game.mapCanvas.openQuest(this.game.map.mapId);
      } else if (object instanceof ShortObject) {
         // kind and level serve as the x and y of the record's own tile.
         this.getTile(object.kind, object.level).addFlags((byte)2);
         this.getTile(object.kind, object.level).addFlags((byte)4);
         this.player.gold += ((ShortObject)object).getValue();
         this.game.mapCanvas.openGold(objectId);
      } else if (object instanceof ByteObject) {
         // When addSpell returns false, no flags are set and no scroll screen opens.
         if (this.player.addSpell(((ByteObject)object).value)) {
            this.getTile(object.kind, object.level).addFlags((byte)2);
            this.getTile(object.kind, object.level).addFlags((byte)4);
            this.game.mapCanvas.openScroll(objectId);
         } else {
            this.game.mapCanvas.showNoSpellSpace();
         }
      } else if (object instanceof StateRecord2) {
         // Example: questId 7, target type 2, player level 3 and tier 5 open quest 7. Target type
         // 3 with level 5 sets the flags and returns to the board. Target type 1 is neither active
         // nor cleared, so quest 7 opens.
         StateRecord2 gate = (StateRecord2)object;
         boolean targetActive = false;
         boolean levelReached = false;
         boolean targetCleared = false;
         // questId is the id of a NamedObject target. A value of 0 means no target, which counts as
         // cleared.
         if (gate.questId != 0) {
            this.game.player.deliverItem(gate.questId);
            // The cast fails unless the record at questId is a NamedObject. deliverItem runs
            // before that record is read.
            NamedObject target = (NamedObject)this.getObject(gate.questId);
            if (target.type == 2) {
               targetActive = true;
            }

            if (target.type == 3) {
               targetCleared = true;
            }
         } else {
            targetCleared = true;
         }

         if (this.game.player.level >= gate.tier) {
            levelReached = true;
         }

         if (targetActive && !levelReached) {
            this.game.mapCanvas.openQuest(gate.questId);
         } else if (targetActive && levelReached) {
            // The tile flags are added only when the hero holds the quest, but the hire screen
            // opens either way.
            if (this.game.player.quests.containsKey(gate.questId)) {
               this.getTile(object.kind, object.level).addFlags((byte)2);
               this.getTile(object.kind, object.level).addFlags((byte)4);
            }

            this.game.mapCanvas.openQuest(gate.questId);
         } else if (!targetCleared) {
            this.game.mapCanvas.openQuest(gate.questId);
         } else if (targetCleared && !levelReached) {
            this.game.mapCanvas.showLevelMessage(gate.tier);
         } else if (targetCleared && levelReached) {
            this.getTile(object.kind, object.level).addFlags((byte)2);
            this.getTile(object.kind, object.level).addFlags((byte)4);
            this.game.mapCanvas.returnToBoard();
         }
      } else if (object instanceof NamedObject) {
         NamedObject named = (NamedObject)object;
         // Types 0 and 3 skip deliverItem.
         if (named.type != 3 && named.type != 0) {
            this.game.player.deliverItem(objectId);
         }

         this.game.mapCanvas.openQuest(objectId);
      } else if (object instanceof Creature) {
         this.game.mapCanvas.openItem(objectId);
      } else if (object instanceof TextRecord) {
         this.game.mapCanvas.openSign(objectId);
      } else if (object instanceof ExtendedRecord) {
         this.game.mapCanvas.openTown(objectId);
      } else if (object instanceof CompositeObject) {
         this.game.mapCanvas.openRecruit(objectId);
      } else {
         // Any other record, including a plain StateRecord, sets the flags and returns to the
         // board.
         this.getTile(object.kind, object.level).addFlags((byte)2);
         this.getTile(object.kind, object.level).addFlags((byte)4);
         this.game.mapCanvas.returnToBoard();
      }

   }
}
