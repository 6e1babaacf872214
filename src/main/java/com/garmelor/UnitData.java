/*
 * Holds one game record's state, such as city, army, map-slot or member data, as public fields
 * that other code fills and reads, plus helpers that sum slot arrays. The sums read fixed indexes,
 * so each array must be set and long enough. baseDefense, bonusDefense, baseAttack, guardTroops,
 * marchingTroops and populationList need eight entries. defenseBonus and workers need four, and
 * timeLeft, maxHp and curHp need five.
 */
package com.garmelor;

public final class UnitData {

  public int morale;
  public int maxMorale;
  public String nameText;
  public String infoText;
  public String imagePath;
  public boolean visible = true;
  public int troops = 0;
  public boolean dirty = false;
  public int level;
  public int gold;
  public boolean locked = false;
  public int attack;
  public int defense;
  public int[] soldierCounts;
  public String[] soldierNames;
  public int[] counts;
  public int[] defenseBonus;
  public long[] timers;
  public int[] attackBonus;
  public int[] ranges;
  public boolean paused = false;
  public int[] maxRanges;
  public int[] buffs;
  public long[] expiryTimes;
  public int[] extraValues;
  public int[] slotLevels;
  public int[] slotCounts;
  public int[] upgradeLevels;
  public int[] upgradeCounts;
  public int total;
  /**
   * Created with eight entries. All the other arrays start as null and must be assigned before any
   * helper reads them.
   */
  public int[] slotValues = new int[8];
  public int[] maxValues;
  public int[] curValues;
  public int[] baseDefense;
  public int[] baseAttack;
  public int[] bonusDefense;
  public long[] timeLeft;
  public int[] maxHp;
  public int[] curHp;
  public long expireTime;
  public ArmyBattle house;

  // City and army data the game screen reads and writes.
  public int[] resources;
  public String[] savedFormations;
  public int[] gearInUse;
  public int[] gearInTransit;
  public int id;
  public String ownerName;
  public int status;
  public long[] timestamps;
  public int[] guardTroops;
  public int[] marchingTroops;
  public int[] populationList;
  public int[] gearStored;
  public int[] bonuses;
  public int[] assignedWorkers;
  public int[] available;
  public int garrisonId;
  public long[] longCosts;
  public long[] recruitStartTimes;
  public int[] costArr;
  public int[] baseStats;
  public int[] garrison;
  public long[] produceStartTime;
  public String[] notes;
  public long[] speedArr;
  public int[] levelArr;
  public int[] buffer;
  public int[] itemOrders;
  public int[] itemProduced;
  public long[] recruitAmounts;
  public int[] workers;
  public int[] troopsPending;
  public String owner;
  public long recruitLevel;
  public boolean isZhuoCity;
  public int[] producingAmount;
  public String name;
  public int maxTroops;
  public int state;
  public long[] itemStartTimes;
  public int region;
  public int[] healthArr;
  public int dataId;
  public int[] unlockLevels;
  public int[] assignedAmounts;
  public int productionSpeed;
  public String[] unitNames;
  public int tier;
  public String[] settings;
  public int[] garrisonData;
  public int nameIndex;
  public int cityId;
  public int selectedIndex;
  public int[] busyWorkers;
  public int[] progress;
  public long[] startTimes;
  public String userId;
  public int[] extra;
  public long[] craftStartTimes;
  public long[] lockedTime;
  public int[] productionRate;
  public int[] gearPending;
  public boolean alerted;
  public int allianceId;
  public String lordName;
  public int cityLevel;
  public int cityCoord;
  public int[] extraArr;
  public int[] capacity;
  public int[] rates;
  public int[] resourceFactors;
  public boolean changed;
  public int[] itemRates;
  public int[] itemFactors;
  public int[] laborSpeed;
  public long upgradeTime;

  // Slots 1-7 of baseDefense and baseAttack plus slots 1-3 and 5-7 of bonusDefense
  public final int totalDefense() {
    // baseDefense[0], bonusDefense[0] and bonusDefense[4] are left out here. totalHp adds
    // baseDefense[0] on its own.
    return baseDefense[1]
        + baseDefense[2]
        + baseDefense[3]
        + baseDefense[4]
        + baseDefense[5]
        + baseDefense[6]
        + baseDefense[7]
        + bonusDefense[1]
        + bonusDefense[2]
        + bonusDefense[3]
        + bonusDefense[5]
        + bonusDefense[6]
        + bonusDefense[7]
        + baseAttack[1]
        + baseAttack[2]
        + baseAttack[3]
        + baseAttack[4]
        + baseAttack[5]
        + baseAttack[6]
        + baseAttack[7];
  }

  // Slots 1-3 and 5-7 of bonusDefense
  public final int totalBonusDefense() {
    return bonusDefense[1]
         + bonusDefense[2]
         + bonusDefense[3]
         + bonusDefense[5]
         + bonusDefense[6]
         + bonusDefense[7];
  }

  // Adds maxHp - curHp for every slot whose timer has not run out
  public final int totalHp() {
    // Starts from baseDefense[0], defenseBonus[0] to [3] and totalDefense. A slot's timer counts
    // as running when timeLeft plus StageConfig.timeOffset is above zero: timeLeft -500 with
    // offset 1000 still adds maxHp 100 minus curHp 60, which is 40.
    int hp = baseDefense[0] + defenseBonus[0] + defenseBonus[1] + defenseBonus[2] + defenseBonus[3] + totalDefense();
    for (int i = 0; i < 5; i++) {
      if (timeLeft[i] + StageConfig.timeOffset > 0L) {
        hp += maxHp[i] - curHp[i];
      }
    }
    return hp;
  }

  // Slots 0-5 of baseAttack
  public final int totalAttack() {
    // baseAttack[6] and [7] are left out here, though totalDefense includes them.
    return baseAttack[0] + baseAttack[1] + baseAttack[2] + baseAttack[3] + baseAttack[4] + baseAttack[5];
  }

  // Map slots (GC-LEVEL): kind 0 is a plain slot; params[1] picks the resource type.
  public int kind;
  public int amount;
  public int[] params;
  public String[] fields;
  // Alliance member entries.
  public String memberName;
  // March (mode 37): the area of the target and the owner's food rate per cell.
  public int areaId;
  public int ownerRate;

  /** Index of code among unitNames, or -1. */
  public final int lookup(String code) {
    // A null unitNames gives -1. The first match wins, so a duplicate name resolves to its lowest
    // index.
    for (int i = 0; unitNames != null && i < unitNames.length; i++) {
      if (unitNames[i].equals(code)) {
        return i;
      }
    }
    return -1;
  }

  /** Troops on guard, types 1 to 7. */
  public final int getDefenseTroops() {
    int n = 0;
    for (int k = 1; k < 8; k++) {
      n += guardTroops[k];
    }
    return n;
  }

  /** Troops of types 1 to 7: idle, marching and on guard. */
  public final int getTotalTroops() {
    int n = 0;
    // populationList[0] is left out here and counted once by getTotalPopulation. Type 1 with 5
    // idle, 1 marching and 2 on guard adds 8.
    for (int k = 1; k < 8; k++) {
      n += populationList[k] + marchingTroops[k] + guardTroops[k];
    }
    return n;
  }

  /** Idle people, the four worker groups and all troops. */
  public final int getTotalPopulation() {
    // With 10 idle people, workers 1, 2, 3 and 4, and 8 troops, the total is 28.
    return populationList[0] + workers[0] + workers[1] + workers[2] + workers[3] + getTotalTroops();
  }

  /** Same as getTotalPopulation. */
  public final int population() {
    return getTotalPopulation();
  }

  /** Sum of the garrison entries. */
  public final int countGarrison() {
    int n = 0;
    // A null garrison gives 0.
    for (int k = 0; garrison != null && k < garrison.length; k++) {
      n += garrison[k];
    }
    return n;
  }
}
