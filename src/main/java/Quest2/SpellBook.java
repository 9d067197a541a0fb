/*
 * Reads six CardInfo records once, at construction, from the spells.dat resource, where one length
 * byte comes before each record. getSpell takes 1-based types 1 to 6 and returns null for anything
 * else.
 */
package Quest2;

import java.io.DataInputStream;
import java.io.IOException;

class SpellBook {
  private CardInfo[] spells = new CardInfo[6];

  SpellBook() {
    loadSpells();
  }

  public CardInfo getSpell(int spellType) {
    if (spellType - 1 >= 0 && spellType - 1 < 6)
      return spells[spellType - 1];
    return null;
  }

  public void loadSpells() {
    try {
      DataInputStream i =
          new DataInputStream(
          getClass().getResourceAsStream("/Quest2/map/spells.dat"));
      byte[] b;
      for (int j = 0; j < 6; j++) {
        b = new byte[i.readByte()];
        i.readFully(b);
        spells[j] = new CardInfo();
        spells[j].fromBytes(b);
      }
      i.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
