/*
 * Simulates a battle between two armies, each laid out as 3 rows of 9 cells, then tallies losses
 * and scores. battle drives the sequence: initUnits turns each side's grid cells into unit objects
 * with item and hero bonuses, and rows are paired from two queues and resolved by fight using
 * calcDamage. buildStats then writes surviving life and lost counts back into grid and statTotals.
 * The grid is shared state: it is the input for building units and also the record the battle
 * writes its result into, which encodeBoard and serialize read afterwards. assignScores gives each
 * side a score derived from the other side's losses.
 */
package com.garmelor;

import java.util.Vector;

public final class ArmyBattle {
    public int score;
    /**
     * Loss tally built by buildStats with 17 slots: slots 0 to 5 hold lost unit counts by the
     * cell's type id, and slots 6 to 16 hold lost counts grouped by weapon or equip id. It is null
     * until battle has run, so serialize and totalStats need a battle first.
     */
    private int[] statTotals;
    /**
     * Sum of the count slot over all 27 cells. It is recomputed after the fights, when lost cells
     * have been zeroed, so at that point it counts only survivors.
     */
    public int total;
    /**
     * Hero whose level and gear add flat Atk and Def to every unit this army builds, through
     * applyBonus.
     */
    public Hero2 stage;
    public String tag;
    /**
     * Passed to calcTierValue together with the opponent's rank when scores are assigned.
     */
    public int rank;
    public int[] extraStats;
    public String name;
    /**
     * Per-cell int record as read here: [0] type id given to getConfig, [1] unit count, [2] weapon
     * id, [3] equip id, [4] saved life, [5] weapon level, [6] equip level. initUnits needs all
     * seven slots to exist.
     */
    public int[][][] grid;
    /**
     * Units built from grid by initUnits, with the same shape as grid. They keep their damage
     * across every fight within one battle.
     */
    private Scrollable[][] units;
    public boolean fought;

    public ArmyBattle() {
        this.units = (Scrollable[][])null;
        // stage starts as a fresh Hero2, so applyBonus skips the hero bonus only if a caller sets
        // it to null.
        this.stage = new Hero2();
        this.score = 0;
    }

    public final void computeTotal() {
        this.total = 0;

        // The bounds are fixed at 3 rows by 9 columns, so grid must be at least that size.
        for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 9; ++col) {
                this.total += this.grid[row][col][1];
            }
        }

    }

    /**
     * Each side's score comes from the opponent's sum of the first six tallies, that is, the units
     * the opponent lost. Both ranks are passed in own-then-other order. buildStats must have run
     * on both sides first.
     */
    private void assignScores(ArmyBattle enemy, StageConfig cfg) {
        int ownSum = 0;
        int enemySum = 0;

        int i;
        for(i = 0; i < 6; ++i) {
            ownSum += this.statTotals[i];
        }

        for(i = 0; i < 6; ++i) {
            enemySum += enemy.statTotals[i];
        }

        this.score = (int)cfg.calcTierValue(10, enemySum, this.rank, enemy.rank);
        enemy.score = (int)cfg.calcTierValue(10, ownSum, enemy.rank, this.rank);
    }

    /**
     * Writes the first four slots of every cell as colon-terminated numbers, row by row. A cell
     * whose life slot is zero or less has its count written as 0, so cells marked -1 by buildStats
     * show as empty. For example, cell {3,40,2,0,-1,...} gives 3:0:2:0:. A non-null hero only
     * appends the marker h1; none of its stats are encoded.
     */
    public final String encodeBoard(Hero2 hero) {
        String result = "";

        for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 9; ++col) {
                for (int send = 0; send < 4; send++) {
                    if (send == 1 && this.grid[row][col].length > 4 && this.grid[row][col][4] <= 0) {
                        result = new StringBuffer().append(result).append("0:").toString();
                    } else {
                        result = new StringBuffer().append(result).append(this.grid[row][col][send]).append(":").toString();
                    }
                }
            }
        }

        if (hero != null) {
            result = new StringBuffer().append(result).append("h1").toString();
        }

        return result;
    }

    /**
     * Output format is tag#score#state#six type tallies#item tallies, where state is 3 if total is
     * above 0 and 1 otherwise. Each nonzero item tally becomes a code, then w, then its count,
     * joined by #. Slot 10 with 40 lost gives 5w40, and slots 6 = 5 and 14 = 2 give 2w5#11w2.
     */
    public final String serialize() {
        StringBuffer buffer = new StringBuffer().append(this.tag).append("#").append(this.score).append("#").append(this.total > 0 ? 3 : 1).append("#");
        buffer.append(this.statTotals[0]).append("#").append(this.statTotals[1]).append("#").append(this.statTotals[2]).append("#").append(this.statTotals[3]).append("#").append(this.statTotals[4]).append("#").append(this.statTotals[5]).append("#");
        String tail = "";
        if (this.statTotals[6] > 0) tail = new StringBuffer().append(tail).append("#2w").append(this.statTotals[6]).toString();
        if (this.statTotals[7] > 0) tail = new StringBuffer().append(tail).append("#3w").append(this.statTotals[7]).toString();
        if (this.statTotals[8] > 0) tail = new StringBuffer().append(tail).append("#1w").append(this.statTotals[8]).toString();
        if (this.statTotals[9] > 0) tail = new StringBuffer().append(tail).append("#4w").append(this.statTotals[9]).toString();
        if (this.statTotals[10] > 0) tail = new StringBuffer().append(tail).append("#5w").append(this.statTotals[10]).toString();
        if (this.statTotals[11] > 0) tail = new StringBuffer().append(tail).append("#6w").append(this.statTotals[11]).toString();
        if (this.statTotals[12] > 0) tail = new StringBuffer().append(tail).append("#7w").append(this.statTotals[12]).toString();
        if (this.statTotals[13] > 0) tail = new StringBuffer().append(tail).append("#8w").append(this.statTotals[13]).toString();
        if (this.statTotals[14] > 0) tail = new StringBuffer().append(tail).append("#11w").append(this.statTotals[14]).toString();
        if (this.statTotals[15] > 0) tail = new StringBuffer().append(tail).append("#12w").append(this.statTotals[15]).toString();
        if (this.statTotals[16] > 0) tail = new StringBuffer().append(tail).append("#13w").append(this.statTotals[16]).toString();
        // The tail starts with a separator, which substring(1) drops. When there are no item
        // tallies, the tail is the fixed text 1w0.
        if (tail.equals("")) tail = "1w0"; else tail = tail.substring(1);
        buffer.append(tail);
        return buffer.toString();
    }

    /**
     * Rebuilds every unit from grid, so life saved by an earlier battle carries over. A negative
     * slot 4 passes life 0, a positive one passes that life, and 0 uses the constructor without a
     * life argument. Item stats are looked up in GameUtil.userProps by item id, and the stage
     * hero's bonus is added afterwards.
     */
    private void initUnits(StageConfig cfg) {
        this.units = new Hero[this.grid.length][];

        for(int row = 0; row < this.grid.length; ++row) {
            this.units[row] = new Hero[this.grid[row].length];

            for(int col = 0; col < this.grid[row].length; ++col) {
                int life;
                if ((life = this.grid[row][col][4]) < 0) {
                    this.units[row][col] = new Hero(cfg.getConfig(this.grid[row][col][0]), 0, 0, this.grid[row][col][1], 0);
                } else if (life > 0) {
                    this.units[row][col] = new Hero(cfg.getConfig(this.grid[row][col][0]), 0, 0, this.grid[row][col][1], life);
                } else {
                    this.units[row][col] = new Hero(cfg.getConfig(this.grid[row][col][0]), 0, 0, this.grid[row][col][1]);
                }

                Scrollable unit = this.units[row][col];
                int weaponId = this.grid[row][col][2];
                int equipId = this.grid[row][col][3];
                int weaponLevel = this.grid[row][col][5];
                int equipLevel = this.grid[row][col][6];
                if (unit != null) {
                    unit.setText("weaphon", weaponId);
                    unit.setText("equip", equipId);
                    // item level raises defence and attack by a percentage
                    if (weaponId > 0) {
                        // Weapon Def adds base * (level + 102) / 100 and Atk adds base * (level +
                        // 104) / 100, both with integer division. A base Atk of 50 at level 6 adds
                        // 50 * 110 / 100 = 55. Speed, AtkSpeed and range are added flat.
                        unit.setText("Def", unit.findIndex("Def") + GameUtil.userProps.getInt(new StringBuffer().append("WeaphonDef").append(weaponId).toString()) * (weaponLevel + 102) / 100);
                        unit.setText("Atk", unit.findIndex("Atk") + GameUtil.userProps.getInt(new StringBuffer().append("WeaphonAtk").append(weaponId).toString()) * (weaponLevel + 104) / 100);
                        unit.setText("Speed", unit.findIndex("Speed") + GameUtil.userProps.getInt(new StringBuffer().append("WeaphonSpeed").append(weaponId).toString()));
                        unit.setText("AtkSpeed", unit.findIndex("AtkSpeed") + GameUtil.userProps.getInt(new StringBuffer().append("WeaphonAtkSpeed").append(weaponId).toString()));
                        unit.setText("AttackRange", unit.findIndex("AttackRange") + GameUtil.userProps.getInt(new StringBuffer().append("WeaphonRange").append(weaponId).toString()));
                    }

                    if (equipId > 0) {
                        // Equip bonuses use the same formulas with the Equip-prefixed keys and
                        // stack on top of the weapon values.
                        unit.setText("Def", unit.findIndex("Def") + GameUtil.userProps.getInt(new StringBuffer().append("EquipDef").append(equipId).toString()) * (equipLevel + 102) / 100);
                        unit.setText("Atk", unit.findIndex("Atk") + GameUtil.userProps.getInt(new StringBuffer().append("EquipAtk").append(equipId).toString()) * (equipLevel + 104) / 100);
                        unit.setText("Speed", unit.findIndex("Speed") + GameUtil.userProps.getInt(new StringBuffer().append("EquipSpeed").append(equipId).toString()));
                        unit.setText("AtkSpeed", unit.findIndex("AtkSpeed") + GameUtil.userProps.getInt(new StringBuffer().append("EquipAtkSpeed").append(equipId).toString()));
                        unit.setText("AttackRange", unit.findIndex("AttackRange") + GameUtil.userProps.getInt(new StringBuffer().append("EquipRange").append(equipId).toString()));
                    }
                }

                // The hero bonus is applied last, on top of the item-adjusted Atk and Def.
                applyBonus(this.units[row][col], this.stage);
            }
        }

    }

    /**
     * Resolves one own row against one enemy row by moving each side's front index past units that
     * become inactive or have no count left. The return value tells battle which row to re-queue.
     */
    private boolean fight(ArmyBattle enemy, int ownRow, int enemyRow) {
        int ownIndex = 0;
        int enemyIndex = 0;

        int slot;
        // Skips only the leading run of inactive units. If all 9 are inactive, the index reaches 9
        // and the round loop never runs, so a row already fully lost returns false.
        for(slot = 0; slot < this.units[ownRow].length && !this.units[ownRow][slot].isActive(); ++slot) {
            ++ownIndex;
        }

        for(slot = 0; slot < enemy.units[enemyRow].length && !enemy.units[enemyRow][slot].isActive(); ++slot) {
            ++enemyIndex;
        }

        // front units trade blows; units of type 2 behind the front also strike
        while(ownIndex < 9 && enemyIndex < 9) {
            int lastOwnIndex = ownIndex;
            int lastEnemyIndex = enemyIndex;
            int ownNum = this.units[ownRow][ownIndex].findIndex("Num");
            int ownLife = this.units[ownRow][ownIndex].findIndex("Life");
            int enemyNum = enemy.units[enemyRow][enemyIndex].findIndex("Num");
            int enemyLife = enemy.units[enemyRow][enemyIndex].findIndex("Life");
            // Each strike is guarded again because an earlier strike in the same round may have
            // pushed an index to 9. The Num > 0 check keeps calcDamage from dividing by a zero
            // defender count.
            if (ownIndex < 9 && enemyIndex < 9) {
                if (enemy.units[enemyRow][enemyIndex].findIndex("Num") > 0) {
                    enemy.units[enemyRow][enemyIndex].setLevel(calcDamage(this.units[ownRow][ownIndex], enemy.units[enemyRow][enemyIndex]));
                }

                if (!enemy.units[enemyRow][enemyIndex].isActive() || enemy.units[enemyRow][enemyIndex].findIndex("Num") <= 0) {
                    ++enemyIndex;
                }
            }

            // The enemy hits back with its current front unit, which is already the next unit if
            // the previous one just fell.
            if (ownIndex < 9 && enemyIndex < 9) {
                if (this.units[ownRow][ownIndex].findIndex("Num") > 0) {
                    this.units[ownRow][ownIndex].setLevel(calcDamage(enemy.units[enemyRow][enemyIndex], this.units[ownRow][ownIndex]));
                }

                if (!this.units[ownRow][ownIndex].isActive() || this.units[ownRow][ownIndex].findIndex("Num") <= 0) {
                    ++ownIndex;
                }
            }

            // A type 2 unit one slot behind the front adds a strike against the opposing front.
            // The blocks below give each side this chance in turn, and the same again for units
            // two slots behind.
            if (ownIndex + 1 < 9 && this.units[ownRow][ownIndex + 1].findIndex("Type") == 2 && ownIndex < 9 && enemyIndex < 9) {
                if (enemy.units[enemyRow][enemyIndex].findIndex("Num") > 0) {
                    enemy.units[enemyRow][enemyIndex].setLevel(calcDamage(this.units[ownRow][ownIndex + 1], enemy.units[enemyRow][enemyIndex]));
                }

                if (!enemy.units[enemyRow][enemyIndex].isActive() || enemy.units[enemyRow][enemyIndex].findIndex("Num") <= 0) {
                    ++enemyIndex;
                }
            }

            if (enemyIndex + 1 < 9 && enemy.units[enemyRow][enemyIndex + 1].findIndex("Type") == 2 && ownIndex < 9 && enemyIndex < 9) {
                if (this.units[ownRow][ownIndex].findIndex("Num") > 0) {
                    this.units[ownRow][ownIndex].setLevel(calcDamage(enemy.units[enemyRow][enemyIndex + 1], this.units[ownRow][ownIndex]));
                }

                if (!this.units[ownRow][ownIndex].isActive() || this.units[ownRow][ownIndex].findIndex("Num") <= 0) {
                    ++ownIndex;
                }
            }

            if (ownIndex + 2 < 9 && this.units[ownRow][ownIndex + 2].findIndex("Type") == 2 && ownIndex < 9 && enemyIndex < 9) {
                if (enemy.units[enemyRow][enemyIndex].findIndex("Num") > 0) {
                    enemy.units[enemyRow][enemyIndex].setLevel(calcDamage(this.units[ownRow][ownIndex + 2], enemy.units[enemyRow][enemyIndex]));
                }

                if (!enemy.units[enemyRow][enemyIndex].isActive() || enemy.units[enemyRow][enemyIndex].findIndex("Num") <= 0) {
                    ++enemyIndex;
                }
            }

            if (enemyIndex + 2 < 9 && enemy.units[enemyRow][enemyIndex + 2].findIndex("Type") == 2 && ownIndex < 9 && enemyIndex < 9) {
                if (this.units[ownRow][ownIndex].findIndex("Num") > 0) {
                    this.units[ownRow][ownIndex].setLevel(calcDamage(enemy.units[enemyRow][enemyIndex + 2], this.units[ownRow][ownIndex]));
                }

                if (!this.units[ownRow][ownIndex].isActive() || this.units[ownRow][ownIndex].findIndex("Num") <= 0) {
                    ++ownIndex;
                }
            }

            // Ends the fight when a round changed nothing, for example when both sides deal 0
            // damage. Index equality is tested first, so the unit reads run only while both
            // indices are still their start-of-round values, which are below 9.
            if (ownIndex == lastOwnIndex && enemyIndex == lastEnemyIndex
                    && this.units[ownRow][ownIndex].findIndex("Num") == ownNum && this.units[ownRow][ownIndex].findIndex("Life") == ownLife
                    && enemy.units[enemyRow][enemyIndex].findIndex("Num") == enemyNum && enemy.units[enemyRow][enemyIndex].findIndex("Life") == enemyLife) {
                break;
            }
        }

        // True when the enemy row ran out first or neither side could harm the other.
        return ownIndex < 9;
    }

    /**
     * Sum of the six per-type loss tallies; buildStats must have run first.
     */
    public final int totalStats() {
        int sum = 0;

        for (int i = 0; i < 6; ++i) {
            sum += this.statTotals[i];
        }

        return sum;
    }

    /**
     * Writes the battle result back into grid and tallies losses. Each inactive unit with a count
     * adds that count to statTotals at its type id and to one item slot chosen by type group and
     * item id. Its count is then zeroed and its life slot set to -1. Active units save their
     * current Life into slot 4 for the next initUnits.
     */
    private void buildStats() {
        this.statTotals = new int[17];

        for(int row = 0; row < this.units.length; ++row) {
            for(int col = 0; col < this.units[row].length; ++col) {
                if (!this.units[row][col].isActive()) {
                    if (this.grid[row][col][1] > 0) {
                        switch(this.grid[row][col][0]) {
                        case 0:
                        case 3:
                            if (this.grid[row][col][2] >= 1 && this.grid[row][col][2] <= 3) {
                                // For types 0 and 3, weapon ids 1 to 3 map to slots 6 to 8 and
                                // equip ids 2 to 4 map to slots 14 to 16. For example, weapon 2
                                // with 30 lost adds 30 to slot 7.
                                this.statTotals[6 + this.grid[row][col][2] - 1] += this.grid[row][col][1];
                            }

                            if (this.grid[row][col][3] >= 2 && this.grid[row][col][3] <= 4) {
                                this.statTotals[14 + this.grid[row][col][3] - 2] += this.grid[row][col][1];
                            }
                            break;
                        case 1:
                        case 4:
                            // Types 1 and 4 count only weapon 3, into slot 8, which they share
                            // with weapon 3 of types 0 and 3. Their equip ids 1 to 4 map to slots
                            // 13 to 16.
                            if (this.grid[row][col][2] == 3) {
                                this.statTotals[8] += this.grid[row][col][1];
                            }

                            if (this.grid[row][col][3] >= 1 && this.grid[row][col][3] <= 4) {
                                this.statTotals[13 + this.grid[row][col][3] - 1] += this.grid[row][col][1];
                            }
                            break;
                        case 2:
                        case 5:
                            // For types 2 and 5, weapon ids 4 to 7 map to slots 9 to 12, and equip
                            // ids map as for types 0 and 3.
                            if (this.grid[row][col][2] >= 4 && this.grid[row][col][2] <= 7) {
                                this.statTotals[9 + this.grid[row][col][2] - 4] += this.grid[row][col][1];
                            }

                            if (this.grid[row][col][3] >= 2 && this.grid[row][col][3] <= 4) {
                                this.statTotals[14 + this.grid[row][col][3] - 2] += this.grid[row][col][1];
                            }
                        }

                        this.statTotals[this.grid[row][col][0]] += this.grid[row][col][1];
                        // Zeroing the count makes the later computeTotal count survivors only. It
                        // also means the count > 0 check skips this cell in any later battle, so
                        // the loss is not tallied twice.
                        this.grid[row][col][1] = 0;
                    }

                    // An inactive unit's cell is marked -1 even if its count was already 0.
                    // initUnits reads this as life 0 and encodeBoard writes it as count 0.
                    this.grid[row][col][4] = -1;
                } else {
                    this.grid[row][col][4] = this.units[row][col].findIndex("Life");
                }
            }
        }

    }

    /**
     * The order of steps matters. Units are built from grid before fighting, and buildStats must
     * follow the fights because it reads unit state and rewrites grid. Totals are then recomputed
     * from the changed grid before scores are set. Both sides use the calculator from
     * StrategyScreen.instance.
     */
    public final void battle(ArmyBattle enemy) {
        this.initUnits(StrategyScreen.instance.calculator);
        enemy.initUnits(StrategyScreen.instance.calculator);
        this.computeTotal();
        enemy.computeTotal();
        this.fought = true;
        enemy.fought = true;
        // Each side gets a queue of row indices 0, 1, 2, held as strings.
        Vector vec1 = new Vector();

        int row;
        for(row = 0; row < 3; ++row) {
            vec1.addElement(new StringBuffer().append(row).append("").toString());
        }

        Vector vec2 = new Vector();

        for(row = 0; row < 3; ++row) {
            vec2.addElement(new StringBuffer().append(row).append("").toString());
        }

        // the winning row goes back into its queue, the loser's row is used up
        while(vec1.size() > 0 && vec2.size() > 0) {
            row = Integer.parseInt(vec1.elementAt(0).toString());
            vec1.removeElementAt(0);
            int enemyRow = Integer.parseInt(vec2.elementAt(0).toString());
            vec2.removeElementAt(0);
            if (this.fight(enemy, row, enemyRow)) {
                vec1.addElement(new StringBuffer().append(row).append("").toString());
            } else {
                vec2.addElement(new StringBuffer().append(enemyRow).append("").toString());
            }
        }

        this.buildStats();
        enemy.buildStats();
        this.computeTotal();
        enemy.computeTotal();
        this.assignScores(enemy, StrategyScreen.instance.calculator);
    }

    /**
     * Damage per strike is attack, raised by half on a type advantage, minus defence, scaled by
     * attacker count over defender count, then times 10 over the attacker's AtkSpeed, floored at
     * 0. Example: Atk 120 with advantage becomes 180; minus Def 60 gives 120; times 50 attackers
     * over 100 defenders gives 60; times 10 over AtkSpeed 20 gives 30. Callers must ensure the
     * defender's Num is above 0.
     */
    private static int calcDamage(Scrollable attacker, Scrollable defender) {
        int atk = attacker.findIndex("Atk");
        int def = defender.findIndex("Def");
        // type 0 beats 2, 1 beats 0, 2 beats 1
        switch(attacker.findIndex("Type")) {
        case 0:
            if (defender.findIndex("Type") == 2) {
                atk = atk * 3 / 2;
            }
            break;
        case 1:
            if (defender.findIndex("Type") == 0) {
                atk = atk * 3 / 2;
            }
            break;
        case 2:
            if (defender.findIndex("Type") == 1) {
                atk = atk * 3 / 2;
            }
        }

        int damage;
        // Integer division truncates, so any result of zero or less is returned as 0.
        if ((damage = (atk = (atk - def) * attacker.findIndex("Num") / defender.findIndex("Num")) * 10 / attacker.findIndex("AtkSpeed")) > 0) {
            def = damage;
        } else {
            def = 0;
        }

        return def;
    }

    /**
     * Adds a hero's level and gear to a unit's Atk and Def, and does nothing when hero is null.
     * recalcStats runs first, so the level and item indices read below are current.
     */
    public static void applyBonus(Scrollable unit, Hero2 hero) {
        if (hero != null) {
            hero.recalcStats();
            int atkBonus = 0;
            int totalAtk;
            // The Atk bonus grows 14 per level up to level 30, 7 per level up to 60 and 3.5 per
            // level up to 100, capped at 770; the pieces meet at 420 and 630. Level 45 gives 420 +
            // 15 * 7 = 525, so the Def bonus is 262.
            if (hero.level <= 30) {
                atkBonus = hero.level * 14;
            } else if (hero.level <= 60) {
                atkBonus = 420 + (hero.level - 30) * 7;
            } else if (hero.level <= 100) {
                atkBonus = 630 + (hero.level - 60) * 7 / 2;
            } else {
                atkBonus = 770;
            }

            int defBonus = atkBonus / 2;
            if (hero.weaponIndex > 0) {
                // Gear indices are 1-based, with 0 meaning none. Each item's config value counts
                // five times.
                totalAtk = atkBonus + Hero2.config.getInt(new StringBuffer().append("weaphonAtk").append(hero.weaponIndex - 1).toString()) * 5;
            } else {
                totalAtk = atkBonus;
            }

            if (hero.equipIndex > 0) {
                totalAtk += Hero2.config.getInt(new StringBuffer().append("equipAtk").append(hero.equipIndex - 1).toString()) * 5;
            }

            if (hero.rideIndex > 0) {
                totalAtk += Hero2.config.getInt(new StringBuffer().append("rideAtk").append(hero.rideIndex - 1).toString()) * 5;
            }

            if (hero.weaponIndex > 0) {
                defBonus += Hero2.config.getInt(new StringBuffer().append("weaphonDef").append(hero.weaponIndex - 1).toString()) * 5;
            }

            if (hero.equipIndex > 0) {
                defBonus += Hero2.config.getInt(new StringBuffer().append("equipDef").append(hero.equipIndex - 1).toString()) * 5;
            }

            if (hero.rideIndex > 0) {
                defBonus += Hero2.config.getInt(new StringBuffer().append("rideDef").append(hero.rideIndex - 1).toString()) * 5;
            }

            unit.setText("Def", unit.findIndex("Def") + defBonus + hero.zero);
            unit.setText("Atk", unit.findIndex("Atk") + totalAtk);
        }

    }
}
