/*
 * Holds mutable game settings and tables as public fields, together with six unit templates. The
 * constructor sets timeLimit to 36000, maxCount to 200, enables looping and fills a 4x2 weights
 * table with 1. initConfigs runs /config0.cfg through GameUtil.applySettings into a temporary
 * Attributes and builds one Sprite template for each type from 0 to 5. getConfig returns null
 * until initConfigs has run. The static helpers map tiers to slot counts, offset the clock, and
 * evaluate numbered value formulas.
 */
package com.garmelor;

public class StageConfig
{
  public int[] counts = new int[3];
  public String[] labels;
  public String[] cardNames = new String[]
      {
          "借刀杀人",
          "暗度陈仓",
          "调虎离山"
      };
  public String[] imageKeys = new String[]
      {
          "t50",
          "t52",
          "t53"
      };

  public int[] hp;
  public int[] defense;
  public int[] thresholds;
  public int[] indexes;
  public int[][] grid;
  public int[][] secondGrid;
  public int[][] weights;
  public int[] ranges;
  public int[] attackPower;
  public int wave;
  public int gold;
  public int lives;
  public int level;
  public int[] costs;
  /** Payout odds of the dice game (per bet type) and of the slot machine (0: two alike, 1-4: per symbol). */
  public int[] betOdds;
  public int[] slotOdds;
  public int startCoins = 100;
  public int startFood = 100;
  public int score;
  public int timeLimit;
  public int timer;
  public boolean soundOn = true;
  /**
   * Shared by every instance and added to the wall-clock seconds in currentTimeSeconds.
   */
  public static long timeOffset; // 秒数
  public int[] prices;
  public int[] extraBonuses;
  public int[] bonuses;
  public int maxCount;
  public boolean loopEnabled;

  // Prices, rates and settings the game screen reads.
  public int[][] produceCosts;
  public int[][] speedRatio;
  public int[][] itemCosts;
  public int[] rates;
  public int[][] recruitCosts;
  public int[] specialPrices;
  public int[][] costTable;
  public int[] strategyCosts;
  public int[][] speedFactors;
  public int[][] ratios;
  public int[] limits;
  public long cycleSeconds;
  public int[] baseRates;
  public boolean vibrationOn;
  public int goldPrice;
  public int soundState;
  public int longCosts;
  public int musicTrack;
  public int musicMode;
  public int state;
  public String[] cityCounts;
  public int rate;
  public boolean musicOn;
  public boolean ready;
  public int mode;
  public String[] strategyCodes;
  public String[] strategyNames;
  public boolean musicEnabled;
  public boolean soundEnabled;
  public boolean vibrateOn;
  public boolean timerActive;
  /**
   * All six templates are null until initConfigs runs.
   */
  private Sprite type1Config;
  private Sprite type0Config;
  private Sprite type2Config;
  private Sprite type3Config;
  private Sprite type4Config;
  private Sprite type5Config;

  public StageConfig()
  {
    // 60 * 10 * 60 = 36000.
    this.timeLimit = ((60 * 10) * 60);

    this.maxCount = 200;
    this.loopEnabled = true;

    weights = new int[4][2];

    for (int i = 0; i < weights.length; i++)
    {
      for (int j = 0; j < weights[i].length; j++)
      {
        weights[i][j] = 1;
      }
    }
  }

  /**
   * Tiers up to 4, including zero and negative values, map to themselves; 5 maps to 8, 6 to 16,
   * and any higher tier to 24.
   */
  public static int tierSlots(int tier)
  {
    if (tier <= 4) { return tier; }
    if (tier == 5) { return 8; }
    if (tier == 6) { return 16; }
    return 24;
  }

  public static long currentTimeSeconds()
  {
    return (System.currentTimeMillis() / 1000L + StageConfig.timeOffset);
  }

  public final void initConfigs()
  {
    Attributes temp = new Attributes();
    // Each script "set" line becomes a key such as Def1 or Atk1, which the getInt calls below
    // read.
    GameUtil.applySettings(temp, "/config0.cfg");

    type1Config = new Sprite();
    type1Config.setText("Def", temp.getInt("Def1"));
    // The current and base values start from the same key, as do Durable and MaxDurable below.
    type1Config.setText("BasicDef", temp.getInt("Def1"));
    type1Config.setText("Atk", temp.getInt("Atk1"));
    type1Config.setText("BasicAtk", temp.getInt("Atk1"));
    type1Config.setText("Speed", temp.getInt("Speed1"));
    type1Config.setText("AtkSpeed", temp.getInt("AtkSpeed1"));
    type1Config.setText("AttackRange", temp.getInt("AtkRange1"));
    type1Config.setText("SingleLife", temp.getInt("Life1"));
    type1Config.setText("MaxDurable", temp.getInt("Durable1"));
    type1Config.setText("Durable", temp.getInt("Durable1"));
    type1Config.setText("CostDurable", temp.getInt("CostDurable1"));
    type1Config.setText("Type", 1);

    type0Config = new Sprite();
    type0Config.setText("Def", temp.getInt("Def0"));
    type0Config.setText("BasicDef", temp.getInt("Def0"));
    type0Config.setText("Atk", temp.getInt("Atk0"));
    type0Config.setText("BasicAtk", temp.getInt("Atk0"));
    type0Config.setText("Speed", temp.getInt("Speed0"));
    type0Config.setText("AtkSpeed", temp.getInt("AtkSpeed0"));
    type0Config.setText("AttackRange", temp.getInt("AtkRange0"));
    type0Config.setText("SingleLife", temp.getInt("Life0"));
    type0Config.setText("Type", temp.getInt("0"));
    type0Config.setText("MaxDurable", temp.getInt("Durable0"));
    type0Config.setText("Durable", temp.getInt("Durable0"));
    type0Config.setText("CostDurable", temp.getInt("CostDurable0"));
    type0Config.setText("Type", 0);

    type2Config = new Sprite();
    type2Config.setText("Def", temp.getInt("Def2"));
    type2Config.setText("BasicDef", temp.getInt("Def2"));
    type2Config.setText("Atk", temp.getInt("Atk2"));
    type2Config.setText("BasicAtk", temp.getInt("Atk2"));
    type2Config.setText("Speed", temp.getInt("Speed2"));
    type2Config.setText("AtkSpeed", temp.getInt("AtkSpeed2"));
    type2Config.setText("AttackRange", temp.getInt("AtkRange2"));
    type2Config.setText("SingleLife", temp.getInt("Life2"));
    type2Config.setText("Type", temp.getInt("2"));
    type2Config.setText("MaxDurable", temp.getInt("Durable2"));
    type2Config.setText("Durable", temp.getInt("Durable2"));
    type2Config.setText("CostDurable", temp.getInt("CostDurable2"));
    type2Config.setText("Type", 2);

    type4Config = new Sprite();
    type4Config.setText("Def", temp.getInt("Def4"));
    type4Config.setText("BasicDef", temp.getInt("Def4"));
    type4Config.setText("Atk", temp.getInt("Atk4"));
    type4Config.setText("BasicAtk", temp.getInt("Atk4"));
    type4Config.setText("Speed", temp.getInt("Speed4"));
    type4Config.setText("AtkSpeed", temp.getInt("AtkSpeed4"));
    type4Config.setText("AttackRange", temp.getInt("AtkRange4"));
    type4Config.setText("SingleLife", temp.getInt("Life4"));
    type4Config.setText("MaxDurable", temp.getInt("Durable4"));
    type4Config.setText("Durable", temp.getInt("Durable4"));
    type4Config.setText("CostDurable", temp.getInt("CostDurable4"));
    type4Config.setText("Type", 4);

    type3Config = new Sprite();
    type3Config.setText("Def", temp.getInt("Def3"));
    type3Config.setText("BasicDef", temp.getInt("Def3"));
    type3Config.setText("Atk", temp.getInt("Atk3"));
    type3Config.setText("BasicAtk", temp.getInt("Atk3"));
    type3Config.setText("Speed", temp.getInt("Speed3"));
    type3Config.setText("AtkSpeed", temp.getInt("AtkSpeed3"));
    type3Config.setText("AttackRange", temp.getInt("AtkRange3"));
    type3Config.setText("SingleLife", temp.getInt("Life3"));
    type3Config.setText("Type", temp.getInt("3"));
    type3Config.setText("MaxDurable", temp.getInt("Durable3"));
    type3Config.setText("Durable", temp.getInt("Durable3"));
    type3Config.setText("CostDurable", temp.getInt("CostDurable3"));
    type3Config.setText("Type", 3);

    type5Config = new Sprite();
    type5Config.setText("Def", temp.getInt("Def5"));
    type5Config.setText("BasicDef", temp.getInt("Def5"));
    type5Config.setText("Atk", temp.getInt("Atk5"));
    type5Config.setText("BasicAtk", temp.getInt("Atk5"));
    type5Config.setText("Speed", temp.getInt("Speed5"));
    type5Config.setText("AtkSpeed", temp.getInt("AtkSpeed5"));
    type5Config.setText("AttackRange", temp.getInt("AtkRange5"));
    type5Config.setText("SingleLife", temp.getInt("Life5"));
    type5Config.setText("Type", temp.getInt("5"));
    type5Config.setText("MaxDurable", temp.getInt("Durable5"));
    type5Config.setText("Durable", temp.getInt("Durable5"));
    type5Config.setText("CostDurable", temp.getInt("CostDurable5"));
    type5Config.setText("Type", 5);
  }

  /**
   * Any type outside 0 to 5 returns null.
   */
  public final Sprite getConfig(int type)
  {
    switch (type)
    {
      case 0:
        return this.type0Config;
      case 1:
        return this.type1Config;
      case 2:
        return this.type2Config;
      case 3:
        return this.type3Config;
      case 4:
        return this.type4Config;
      case 5:
        return this.type5Config;
    }
    return null;
  }

  /**
   * Requires thresholds to have at least four entries. Sums thresholds[2] * (k - 1) for k from
   * from to to - 1, and only from is checked against the range. For example, with thresholds[2] =
   * 10, from = 2 and to = 5, the sum is 10 * (1 + 2 + 3) = 60. When to <= from, the sum is 0.
   */
  public final int sumBonus(int from, int to)
  {
    // outside [2, thresholds[3]) the bonus is 0
    if (from < 2 || from >= thresholds[3]) { return 0; }

    int sum = 0;
    for (; from < to; from++)
    {
      sum += thresholds[2] * (from - 1);
    }
    return sum;
  }

  public final long calcValue(int towerType, int level)
  {
    return computeValue(towerType, level, 0, 0);
  }

  public final long calcValueAt(int towerType, int level, int level2)
  {
    return computeValue(towerType, level, level2, 0);
  }

  public final long calcTierValue(int towerType, int towerTier, int level, int towerType2)
  {
    // Always selects formula 10, passing towerTier as its level, level as its towerTier and
    // towerType2 as its hp.
    return computeValue(10, towerTier, level, towerType2);
  }

  public static long computeValue(int towerType, int level, int towerTier, int hp)
  {
    long result = 0;

    // A type outside 0 to 10 returns 0. Every case uses integer division, so fractions are lost
    // before the final scaling.
    switch (towerType)
    {
      case 0:
        // cubic function (-4x^3+160x^2+2320x+4500)
        result = 9L * ((-4L * GameUtil.power(level, 3)) + ((GameUtil.power(level, 2)) * 160L) + (2320 * level) + 4500L) / 1000L * 26L;
        break;
      case 1:
        // cubic function (-4x^3+160x^2+2320x+4500)
        result = 28L * ((-4L * GameUtil.power((level + 1 + 4), 3)) + ((GameUtil.power((level + 1 + 4), 2)) * 160L) + (2320 * (level + 4)) + 4500L) / 100000L * 10L;
        break;
      case 2:
        // cubic function (-4x^3+160x^2+2320x+4500)
        result = 28L * ((-4L * GameUtil.power((level + 1 + 2), 3)) + ((GameUtil.power((level + 1 + 2), 2)) * 160L) + (2320 * (level + 2)) + 4500L) / 100000L * 10L;
        break;
      case 3:
        // linear function (40000x)
        result = (level * 40000);
        break;
      case 4:
        // quadratic plus constant
        result = GameUtil.power((level * (towerTier + 1)) / 100, 2) + 32400L;
        break;
      case 5:
        // cubic function x * y^3 / 8
        result = (long)(level * (GameUtil.power(towerTier, 3)) / 8);
        break;
      case 6:
        // linear function (x * y)
        result = (level * towerTier);
        break;
      case 7:
        // max(y - x, 0)
        result = (Math.max(towerTier - level, 0));
        break;
      case 8:
        // quadratic (x * (y + 1)^2 / 2)
        result = (long)((level * (GameUtil.power((towerTier + 1), 2))) / 2);
        break;
      case 9:
        // quadratic
        result = (level * (GameUtil.power(towerTier, 2)));
        break;
      case 10: // quadratic positive function
        // With d = hp - towerTier, any d below -2 gives 0. For example, level 1000 gives 1000 at d
        // = 0 and 450 at d = -2.
        if ((hp - towerTier) < -2) { return 0; }
        result = (long)((level * (-3 * (hp - towerTier) * (hp - towerTier) + 269 * (hp - towerTier) + 1000)) / 1000);
    }
    return result;
  }
}
