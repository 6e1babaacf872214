/*
 * Derives a hero's stats from its level and up to three equipped items, whose stat and bonus
 * values come from a settings table loaded once into the shared static config. recalcStats
 * rebuilds every derived field, so it must run after level or an equipment index changes, and
 * before rollBonus, which reads the bonuses array it fills. addExp calls it for each level gained.
 */
package com.garmelor;

// Stores hero level, stats (attack, defense, speed), rarity bonuses, equipment
public final class Hero2 {

  public int level = 1;
  public long exp;
  public long expToNext;
  public int luck;
  public int actionPoints;
  public int speed;
  public int attack;
  public int defense;
  private int[] bonuses;
  public int[] rarityBonus;
  public int weaponIndex = -1;
  public int equipIndex = -1;
  public int rideIndex = -1;
  public int zero = 0;
  public int skill;
  public int[] skillBonus;
  public static Attributes config;

  public final void recalcStats() {
    luck = 5 + level / 2;
    speed = 2 + level / 5;
    attack = level;
    defense = level / 2;
    // Quadratic in level - 1: level 1 needs 930, level 2 needs 528 - 308 + 930 = 1150, and level 3
    // needs 2112 - 616 + 930 = 2426.
    expToNext = (level - 1) *
     (level - 1) * 528 -
     (level - 1) * 308 + 930;
    // Slots unlock at levels 2, 4, 6 and 8 in turn; at level 4 the four values are 1, 1, 0, 0.
    rarityBonus = new int[4];
    rarityBonus[0] = (level + 8) / 10;
    rarityBonus[1] = (level + 6) / 10;
    rarityBonus[2] = (level + 4) / 10;
    rarityBonus[3] = (level + 2) / 10;
    bonuses = new int[4];
    // An unlocked slot starts with weight 25 and a locked one with 0. The item bonuses below go
    // only to unlocked slots, so a locked slot keeps weight 0.
    for (int i = 0; i < bonuses.length; i++) {
      bonuses[i] = 0;
      if (rarityBonus[i] > 0)
        bonuses[i] = 25;
    }
    if (config == null) {
      GameUtil.applySettings(config = new Attributes(), "/heroItem.cfg");
    }
    // An index of 0 or less means the slot is empty. Index n reads keys ending in n - 1, so
    // weaponIndex 3 reads weaphonAtk2. A missing key adds -1 because of getInt.
    if (weaponIndex > 0) {
      luck += config.getInt("weaphonLuck" + (weaponIndex - 1));
      speed += config.getInt("weaphonSp" + (weaponIndex - 1));
      attack += config.getInt("weaphonAtk" + (weaponIndex - 1));
      defense += config.getInt("weaphonDef" + (weaponIndex - 1));
      if (rarityBonus[0] > 0) {
        bonuses[0] += config.getInt("weaphonAddMorale" + (weaponIndex - 1));
      }
      if (rarityBonus[1] > 0) {
        bonuses[1] += config.getInt("weaphonAddHp" + (weaponIndex - 1));
      }
      if (rarityBonus[2] > 0) {
        bonuses[2] += config.getInt("weaphonAddAtk" + (weaponIndex - 1));
      }
      if (rarityBonus[3] > 0) {
        bonuses[3] += config.getInt("weaphonDamage" + (weaponIndex - 1));
      }
    }
    if (equipIndex > 0) {
      luck += config.getInt("equipLuck" + (equipIndex - 1));
      speed += config.getInt("equipSp" + (equipIndex - 1));
      attack += config.getInt("equipAtk" + (equipIndex - 1));
      defense += config.getInt("equipDef" + (equipIndex - 1));
      if (rarityBonus[0] > 0) {
        bonuses[0] += config.getInt("equipAddMorale" + (equipIndex - 1));
      }
      if (rarityBonus[1] > 0) {
        bonuses[1] += config.getInt("equipAddHp" + (equipIndex - 1));
      }
      if (rarityBonus[2] > 0) {
        bonuses[2] += config.getInt("equipAddAtk" + (equipIndex - 1));
      }
      if (rarityBonus[3] > 0) {
        bonuses[3] += config.getInt("equipDamage" + (equipIndex - 1));
      }
    }
    if (rideIndex > 0) {
      luck += config.getInt("rideLuck" + (rideIndex - 1));
      speed += config.getInt("rideSp" + (rideIndex - 1));
      attack += config.getInt("rideAtk" + (rideIndex - 1));
      defense += config.getInt("rideDef" + (rideIndex - 1));
      if (rarityBonus[0] > 0) {
        bonuses[0] += config.getInt("rideAddMorale" + (rideIndex - 1));
      }
      if (rarityBonus[1] > 0) {
        bonuses[1] += config.getInt("rideAddHp" + (rideIndex - 1));
      }
      if (rarityBonus[2] > 0) {
        bonuses[2] += config.getInt("rideAddAtk" + (rideIndex - 1));
      }
      if (rarityBonus[3] > 0) {
        bonuses[3] += config.getInt("rideDamage" + (rideIndex - 1));
      }
    }
    actionPoints = speed;
  }

  // Picks a bonus slot weighted by the bonus values, or -1 when all are zero
  public final int rollBonus() {
    int total = 0;
    for (int i = 0; i < bonuses.length; i++) {
      total += bonuses[i];
    }
    if (total == 0) {
      return -1;
    }
    // Each slot gets a fresh draw against the weight still remaining. With weights 25, 25, 0, 0
    // the total is 50: slot 0 is taken when the draw is at most 25, and otherwise the next draw is
    // made over 25.
    for (int i = 0; i < bonuses.length; i++) {
      int r;
      if ((r = GameUtil.randomInt(total)) <= bonuses[i]) {
        return i;
      }
      total -= bonuses[i];
    }
    return -1;
  }

  public final void addExp(long amount) {
    if (TimedEffects.isVipActive()) {
      amount *= 2;
    }
    exp += amount;
    // Surplus experience carries over. recalcStats inside the loop updates expToNext, so each
    // further level uses the new cost. At level 100 experience keeps growing without levelling.
    while (exp >= expToNext && level < 100) {
      level += 1;
      exp -= expToNext;
      recalcStats();
    }
  }
}
