/*
 * Holds the player's message lists together with many public game-state fields that other code
 * reads and writes directly. Messages live in six Vectors, newest first and each trimmed to its
 * entry in categoryLimits: addMessage sorts entries into categories 0 to 4 by type,
 * addSystemMessage puts them in category 5, and getMessage and removeMessage act on the category
 * chosen by the static currentCategory. countUnread totals unread entries and refreshes the
 * hasChat, hasNotice, hasEvent and hasGift flags. drawScrollingTitle, called once per frame,
 * cycles a status line through three fixed hints and an unread count. Marks are kept in growing
 * parallel arrays, split by whether they carry a positive id or a string key.
 */
package com.garmelor;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageCenter
{
  public String userName;
  public int userId;
  /** The player record: in-game gold, and whether a speed-up costs nothing. */
  public int gold;
  public boolean freeSpeed;
  /**
   * Five rows of four values; a row counts as free while its first column is 0, which addSlot
   * relies on.
   */
  public long[][] slots = new long[5][4];
  public int rewardBase = 0;
  public int rewardExtra = 0;
  /**
   * Maximum entries per category, by category index; static, so shared by every instance. Category
   * 5 holds system messages.
   */
  public static int[] categoryLimits = {30, 30, 30, 30, 30, 100};
  /**
   * One Vector per category with index 0 the newest; all are created in the constructor.
   */
  private Vector[] categories = new Vector[categoryLimits.length];
  /**
   * Static, so the selected category is shared by all instances; it must stay a valid index, 0 to
   * 5.
   */
  public static int currentCategory = 0;
  /**
   * Kept one above the largest system message id seen by addSystemMessage.
   */
  public long nextId;
  
  public int[] pairCounts;
  public int[] groupCounts;
  public int[] groupSizes;
  public int[] flagCounts;
  public int[] flagValues;
  
  public int stepIndex;
  
  public int speed;
  
  public int rank;
  
  public int baseTime;
  
  public String hintText;
  
  public int selected;
  public int phase;
  public int counter;
  public int value;
  public int mode;
  public String subtitle;
  public String detail;
  public int score;
  public int bonus;
  public int penalty;
  public boolean hasChat;
  public boolean hasEvent;
  public boolean hasNotice;
  public boolean hasGift;
  public String[] names;
  public String[] texts;
  public String[] hints;
  public String[] labels;
  public String[] keys;
  public int[] weights;
  public String[] owners;
  public String[] sources;
  public String[] targets;
  public int[] markIds;
  public String[] markNames;
  public String[] markKeys;
  public String[] markValues;
  public String[] extraTexts;

  // Alliance, player and spy data the game screen shows.
  public int money;
  public boolean confirmed;
  public boolean vip;
  public int[] garrisonData;
  public int coins;
  public int allianceId;
  public int allianceLevel;
  public int balance;
  public int[] applyIds;
  public String[] inviteIds;
  public int[] memberIds;
  public String[] requestIds;
  public long[][] spyRecords;
  public String[] memberNames;
  public String[] memberRanks;
  public String level;
  public String[] requestTexts;
  public String[] requestTypes;
  public int guildId;
  public int budget;
  public String leaderName;
  public int taxRate;
  public int[] memberCityCounts;
  public int[] memberCountries;
  public String[] formations;
  public boolean privileged;
  public String[] inviteTexts;
  public String guildLeader;
  public int spyTotal;
  public long spyActive;
  public int maxCount;
  public boolean locked;
  public boolean showFlag0;
  public boolean showFlag1;
  public boolean showFlag2;
  public boolean showAlert;
  public int statValue;
  public String owner;
  public int serverId;
  public int rankLevel;
  public int ticketCount;
  public int scoreA;
  public int scoreB;
  public int reputation;
  public int[] items;
  public int[] toolFlags;
  public int[] bonusFlags;
  public int[] specialFlags;
  public String[] stageTags;
  public int[] itemCounts;
  public int honorPoints;
  public int playerId;
  public int allianceOwnerId;
  public int[] memberOnline;
  public String[] applyTexts;
  public int[] hpArr;
  public int[] curHp;
  public int soldierCounts;
  public boolean limited;
  public int spyIndex;
  /**
   * Hints for titleIndex 0 to 2; index 3 is built from countUnread instead.
   */
  private static String[] titles = { "0键打开城市信息", "*键获取游戏帮助", "#键打开聊天窗口" };


  /**
   * Which title is showing, 0 to 3.
   */
  private int titleIndex;


  /**
   * Calls spent so far in state 0.
   */
  private int titleTimer;


  /**
   * Vertical shift in pixels while the title scrolls.
   */
  private int titleOffset;


  private String currentTitle;

  /**
   * 0 holds the title still, 1 scrolls it up and out, 2 brings the next one in from below.
   */
  private int titleState;

  public boolean dirty;

  /**
   * Every category starts as an empty Vector, so the list methods never meet null; the mark and
   * text arrays stay null until filled.
   */
  public MessageCenter()
  {
    for (int i = 0; i < this.categories.length; i++) {
      this.categories[i] = new Vector();
    }
    this.nextId = 0L;
    this.pairCounts = new int[2];
    this.groupCounts = new int[4];
    this.groupSizes = new int[4];
    this.flagCounts = new int[2];
    this.flagValues = new int[8];
    this.stepIndex = 0;
    this.speed = 1;

    // -1 so that nothing is selected at start.
    this.selected = -1;
    this.phase = 0;
    this.mode = 0;

    this.hasChat = false;
    this.hasEvent = false;
    this.hasNotice = false;
    this.hasGift = false;




    this.names = null;
    this.texts = null;
    this.hints = null;
    this.labels = null;
    this.keys = null;
    this.weights = null;
    this.owners = null;
    this.sources = null;
    this.targets = null;
    this.markIds = null;
    this.markNames = null;
    this.markKeys = null;
    this.markValues = null;
    this.extraTexts = null;

    this.titleIndex = 0;
    this.titleTimer = 0;
    this.titleOffset = 0;
    this.currentTitle = titles[this.titleIndex];
    this.titleState = 0;

    this.dirty = false;
  }

  /**
   * Reads from the category currentCategory selects; an out-of-range index gives null instead of
   * throwing.
   */
  public final UnitInfo getMessage(int index) {
    if (index >= 0 && index < this.categories[currentCategory].size()) {
      return (UnitInfo)this.categories[currentCategory].elementAt(index);
    } else
      return null;
  }

  /**
   * Out-of-range indexes are ignored; later entries move down by one.
   */
  public final void removeMessage(int index) {
    if (index >= 0 && index < this.categories[currentCategory].size()) {
      this.categories[currentCategory].removeElementAt(index);
    }
  }

  public final boolean isActive(int id) {
    if (id == 0) {
      return false;
    }
    return this.selected == id;
  }

  /**
   * True when a positive id is among markIds or key is among markKeys. The keys are searched even
   * for a positive id, so a key match counts either way. A null key matches nothing, but every
   * stored key must be non-null because equals is called on it.
   */
  public final boolean hasMark(int id, String key) {
    if (id > 0 && this.markIds != null) {
      for (int i = 0; i < this.markIds.length; i++) {
        if (this.markIds[i] == id) return true;
      }
    }
    if (this.markKeys != null) {
      for (int i = 0; i < this.markKeys.length; i++) {
        if (this.markKeys[i].equals(key)) return true;
      }
    }
    return false;
  }

  /**
   * Appends one mark by copying into arrays one longer: a positive id is stored with name in
   * markIds and markNames, anything else stores key with value in markKeys and markValues. No
   * duplicate check is made.
   */
  public final void addMark(int id, String name, String key, String value)
  {
    if (id > 0) {
      if (this.markIds == null) {
        int[] newIds = new int[1];
        String[] newNames = new String[1];
        newIds[0] = id;
        newNames[0] = name;
        this.markIds = newIds;
        this.markNames = newNames;
      } else {
        int[] newIds = new int[this.markIds.length + 1];
        String[] newNames = new String[this.markNames.length + 1];
        System.arraycopy(this.markIds, 0, newIds, 0, this.markIds.length);
        System.arraycopy(this.markNames, 0, newNames, 0, this.markNames.length);
        newIds[this.markIds.length] = id;
        newNames[this.markIds.length] = name;
        this.markIds = newIds;
        this.markNames = newNames;
      }
      return;
    }
    if (this.markKeys == null) {
      String[] newKeys = new String[1];
      String[] newValues = new String[1];
      newKeys[0] = key;
      newValues[0] = value;
      this.markKeys = newKeys;
      this.markValues = newValues;
    } else {
      String[] newKeys = new String[this.markKeys.length + 1];
      String[] newValues = new String[this.markValues.length + 1];
      System.arraycopy(this.markKeys, 0, newKeys, 0, this.markKeys.length);
      System.arraycopy(this.markValues, 0, newValues, 0, this.markValues.length);
      newKeys[this.markKeys.length] = key;
      newValues[this.markValues.length] = value;
      this.markKeys = newKeys;
      this.markValues = newValues;
    }
  }

  // Fills the first free slot (first column 0); the second column starts at 60.
  public final void addSlot(long key, int type, int primary, int secondary) {
    // When all five rows are taken the slot is dropped silently, and a key of 0 would leave its
    // row looking free to the next call.
    for (int i = 0; i < this.slots.length; i++) {
      if (this.slots[i][0] == 0L) {
        this.slots[i][0] = key;
        this.slots[i][1] = 60;
        this.slots[i][2] = primary;
        this.slots[i][3] = secondary;
        return;
      }
    }
  }

  /**
   * Bumps nextId past messageId: with nextId 10, id 41 makes it 42, while a lower id leaves it as
   * is. The message goes to the front of category 5, and setSize cuts the oldest entries past
   * categoryLimits[5], 100 at start.
   */
  public final void addSystemMessage(String sender, String title, String text, long messageId, String time, String extra) {
    if (messageId >= this.nextId) {
      this.nextId = messageId + 1L;
    }
    this.categories[5].insertElementAt(new UnitInfo(sender, title, text, messageId, time, extra), 0);
    if (this.categories[5].size() > categoryLimits[5]) {
      this.categories[5].setSize(categoryLimits[5]);
    }
  }

  /**
   * Maps type to a category: 0 and 4 to 9 go to 4, 1 to 1, 2 and 20 to 2, 3, 10 and 13 to 3, 14
   * and 15 to 0; any other type is dropped. New entries go to the front and the oldest beyond the
   * limit are cut.
   */
  public final void addMessage(String name, boolean flagged, int type, String title, String content, int level, int amount, long time, String extra, UnitData screen)
  {
    int categoryIndex = 0;
    switch (type) {
      case 0: case 4: case 5: case 6: case 7: case 8: case 9:
        categoryIndex = 4;
        break;
      case 1:
        categoryIndex = 1;
        break;
      case 2: case 20:
        categoryIndex = 2;
        break;
      case 3: case 10: case 13:
        categoryIndex = 3;
        break;
      case 14: case 15:
        categoryIndex = 0;
        break;
      default:
        return;
    }
    UnitInfo unitInfo = new UnitInfo(name, title, content, level, amount, type, time, extra, screen);
    unitInfo.flagged = flagged;
    if (categoryIndex == 0) {
      // Category 0 keeps only one entry per name.
      boolean contains = false;
      for (int i = 0; i < this.categories[0].size(); i++) {
        // A repeated name discards the new entry instead of replacing the old one, so the entry
        // kept first stays, read state and all.
        if (((UnitInfo)this.categories[0].elementAt(i)).name.equals(unitInfo.name)) {
          contains = true;
          break;
        }
      }
      if (!contains) {
        this.categories[0].insertElementAt(unitInfo, 0);
        if (this.categories[0].size() > categoryLimits[0]) {
          this.categories[0].setSize(categoryLimits[0]);
        }
      }
    } else {
      this.categories[categoryIndex].insertElementAt(unitInfo, 0);
      if (this.categories[categoryIndex].size() > categoryLimits[categoryIndex]) {
        this.categories[categoryIndex].setSize(categoryLimits[categoryIndex]);
      }
    }
  }

  /**
   * baseTime plus 5 for each rank below 5, clamped to 50 to 150. Example: baseTime 40 with rank 1
   * gives 60, rank 5 gives 40 raised to 50, and a rank above 5 lowers the sum.
   */
  public final int getRewardTime() {
    int i;
    if ((i = this.baseTime + (5 - this.rank) * 5) > 150) {
      i = 150;
    }
    if (i < 50) {
      i = 50;
    }
    return i;
  }

  public final String getRewardTimeText(int rank) {
    int i;
    // Same formula with the given rank instead of the field, returned as a decimal string.
    if ((i = this.baseTime + (5 - rank) * 5) > 150) {
      i = 150;
    }
    if (i < 50) {
      i = 50;
    }
    return new StringBuffer().append(i).append("").toString();
  }

  /** Same as drawScrollingTitle. */
  public final void draw(Graphics g, int x, int y) {
    drawScrollingTitle(g, x, y);
  }

  /**
   * A three-state animation moved one step per call, with anchor 17 (HCENTER|TOP) so x is the
   * text's centre. State 0 shows the title for 50 calls. State 1 draws it 2 px higher each call;
   * once the shift passes 30, at 32 after 16 calls, the next title is chosen and state 2 draws it
   * 32 px lower, closing by 2 per call until it sits at y.
   */
  public final void drawScrollingTitle(Graphics g, int x, int y) {
    switch (this.titleState) {
      case 0:
        g.drawString(this.currentTitle, x, y, 17);
        this.titleTimer++;
        if (this.titleTimer >= 50) {
          this.titleTimer = 0;
          this.titleOffset = 0;
          this.titleState = 1;
        }
        break;
      case 1:
        g.drawString(this.currentTitle, x, y - this.titleOffset, 17);
        this.titleOffset += 2;
        if (this.titleOffset > 30) {
          this.titleState = 2;
          this.titleIndex++;
          if (this.titleIndex >= 4) {
            this.titleIndex = 0;
          }
          // titles has three entries, so index 3 is built here; the unread count is taken once at
          // the switch and stays fixed while it shows, and this call also refreshes the four has
          // flags.
          if (this.titleIndex == 3) {
            int unread = countUnread();
            this.currentTitle = new StringBuffer().append(unread).append("条未读信息").toString();
          } else {
            this.currentTitle = titles[this.titleIndex];
          }
        }
        break;
      case 2:
        g.drawString(this.currentTitle, x, y + this.titleOffset, 17);
        this.titleOffset -= 2;
        if (this.titleOffset <= 0) {
          this.titleState = 0;
        }
        break;
    }
  }

  /**
   * Counts entries whose flagged field is false in categories 0 to 4; system messages in category
   * 5 are not counted. Each flag is cleared first and set only by a matching entry: hasChat by
   * unread category 2 entries or unread category 3 entries of grade 10 or 13, hasNotice by
   * category 1, hasEvent by category 4, and hasGift by any category 0 entry of grade 14, read or
   * not.
   */
  public final int countUnread() {
    int count = 0;
    this.hasChat = false;
    this.hasNotice = false;
    this.hasEvent = false;
    this.hasGift = false;

    for (int i = 0; i < this.categories[2].size(); i++) {
      if (!((UnitInfo)this.categories[2].elementAt(i)).flagged) {
        count++;
        this.hasChat = true;
      }
    }
    for (int i = 0; i < this.categories[1].size(); i++) {
      if (!((UnitInfo)this.categories[1].elementAt(i)).flagged) {
        count++;
        this.hasNotice = true;
      }
    }
    for (int i = 0; i < this.categories[4].size(); i++) {
      if (!((UnitInfo)this.categories[4].elementAt(i)).flagged) {
        count++;
        this.hasEvent = true;
      }
    }
    for (int i = 0; i < this.categories[3].size(); i++) {
      UnitInfo unitInfo = (UnitInfo)this.categories[3].elementAt(i);
      if (!unitInfo.flagged) {
        count++;
        if (unitInfo.grade == 10 || unitInfo.grade == 13) {
          this.hasChat = true;
        }
      }
    }
    for (int i = 0; i < this.categories[0].size(); i++) {
      UnitInfo unitInfo = (UnitInfo)this.categories[0].elementAt(i);
      if (!unitInfo.flagged) {
        count++;
      }
      if (unitInfo.grade == 14) {
        this.hasGift = true;
      }
    }
    return count;
  }

  // Alliance relations. markIds/markKeys hold the alliances and lords war has been declared on
  // (GC-DECLARE adds them through addMark), allianceId is the player's own alliance.

  /** A city whose alliance is the player's own (never for alliance 0 or below). */
  public final boolean isAllied(int allianceId) {
    return allianceId > 0 && allianceId == this.allianceId;
  }

  /** Loyalty in percent at a tax rate: every point of tax costs one point of loyalty. */
  public final int getLoyalty(int rate) {
    return 100 - rate;
  }

  public final String loyaltyText(int rate) {
    return String.valueOf(getLoyalty(rate));
  }

  /** Share of a default work force in percent: the loyalty at the current tax rate. */
  public final int getPercent() {
    // Example: taxRate 30 gives 70.
    return getLoyalty(this.taxRate);
  }

  public final int getSpeed() {
    return this.speed;
  }

  /** Production in percent of the base rate: 100 plus the bonus. */
  public final int productionBonus() {
    // Example: bonus 25 gives 125, and a negative bonus brings it below 100.
    return 100 + this.bonus;
  }
}
