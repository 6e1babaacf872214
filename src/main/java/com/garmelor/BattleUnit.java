/*
 * Tracks the per-tick combat state of one unit that is paired with an opponent, reading and
 * writing its numbers by name through a Scrollable (findIndex reads a value, setText writes one).
 * update is meant to run once per tick. It advances an attack timer that applies computeDamage to
 * the opponent's stats, then counts down the stun, shield, buff, debuff and state timers, undoing
 * their stat changes or switching state when each one expires. The opponent must be assigned
 * before update is called, because update reads the opponent's state or stats on most paths.
 */
package com.garmelor;

// Combat unit taking part in a battle
public final class BattleUnit extends TreeNode {
    /**
     * Must be non-null before update runs; its state decides whether hits land, and its stats'
     * isActive decides whether this unit falls back to state 0.
     */
    public BattleUnit opponent;
    public Scrollable stats;
    public int slot;

    /**
     * Counts ticks since the last hit and returns to 0 after each hit.
     */
    public int attackTimer;

    /**
     * update checks the values 12, 11, 10 and 2. A unit in state 12 takes no damage from its
     * opponent's update, and gets life back when its stun ends.
     */
    public int state;
    public int phase = 0;
    public int stunTimer = 0;
    public int pushMode;

    public boolean shielded = false;
    public int shieldTimer;
    public int buffMode;
    public int buffTimer;
    /**
     * Subtracted from Atk once, when debuffTimer reaches zero.
     */
    public int debuffAmount;
    public int debuffTimer;
    /**
     * When this counts down to zero, state becomes 11.
     */
    public int stateTimer;
    public int[] hitLog;
    public boolean active;

    public int lane;

    // Lane battle state kept by the game screen.
    public int volleyStep;
    public int mode;
    public int team;
    public int retreatTimer;
    public boolean showFlag;
    public boolean flagAlt;
    public int attackState;
    public int unitType;
    public int[] garrison;


    public BattleUnit(Scrollable stats, int slot, int lane) {
        this.hitLog = new int[4];
        this.attackTimer = 0;
        this.stats = stats;
        this.slot = slot;
        this.lane = lane;
    }

    /**
     * Builds attack and defence, each shifted by the unit's scroll offset over a 640 span. Offset
     * 0 adds 15% of Atk to the attacker, while offset 320 subtracts 35%. For the defender the
     * direction is reversed: offset 0 gives -35% of Def and offset 320 gives +15%. The position
     * bonus uses the raw Atk, not the type-boosted one. A defender Num of 0 throws
     * ArithmeticException.
     */
    public static int computeDamage(Scrollable attacker, Scrollable defender) {
        // Base attack
        int atk = attacker.findIndex("Atk");
        // Base defense
        int def = defender.findIndex("Def");

        // Element modifier: ×1.5 based on attacker/defender type
        switch (attacker.findIndex("Type")) {
            // Types form a cycle: 0/3 beat 2/5, 1/4 beat 0/3, and 2/5 beat 1/4. A win multiplies
            // atk by 3/2 with integer rounding, so 7 becomes 10. Any other type gets no bonus.
            case 0:
            case 3:
                if (defender.findIndex("Type") == 2 || defender.findIndex("Type") == 5) {
                    atk = atk * 3 / 2;
                }
                break;
            case 1:
            case 4:
                if (defender.findIndex("Type") == 0 || defender.findIndex("Type") == 3) {
                    atk = atk * 3 / 2;
                }
                break;
            case 2:
            case 5:
                if (defender.findIndex("Type") == 1 || defender.findIndex("Type") == 4) {
                    atk = atk * 3 / 2;
                }
                break;
        }

        // Attack adjusted by the attacker's vertical position
        int finalAtk = atk + attacker.findIndex("Atk") * ((320 - attacker.getScrollOffset()) * 100 / 640 - 35) / 100;
        // Defense adjusted by the defender's vertical position
        int finalDef = def + defender.findIndex("Def") * (defender.getScrollOffset() * 100 / 640 - 35) / 100;

        // Penalty when durability is used up
        if (attacker.findIndex("Durable") <= 0) {
            // Durability at or below zero costs a quarter of the base stat (the shift by 2).
            // Durability can go negative, because update keeps wearing it down.
            finalAtk -= attacker.findIndex("BasicAtk") >> 2;
        }
        if (defender.findIndex("Durable") <= 0) {
            finalDef -= defender.findIndex("BasicDef") >> 2;
        }

        // Final damage scaled by count ratio
        int damage = (finalAtk - finalDef) * attacker.findIndex("Num") / defender.findIndex("Num");
        // Example: Atk 100 of type 0 at offset 0 against Def 60 of type 2 at offset 320 gives atk
        // 150, finalAtk 165, finalDef 69. With Num 10 against 5, damage is 96*10/5 = 192. A
        // negative difference returns 0.
        if (damage > 0) {
            return damage;
        }
        return 0;
    }

    public final void update() {
        // Attack state interval
        if (this.stats.findIndex("Action") >= 9 && this.stats.findIndex("Action") <= 14) {
            // A hit lands on the tick after the timer passes AtkSpeed. With AtkSpeed 3 the counter
            // runs 1, 2, 3, 4, so the unit hits every 4th tick while Action is in 9–14.
            this.attackTimer++;
            if (this.attackTimer > this.stats.findIndex("AtkSpeed")) {
                this.attackTimer = 0;
                if (this.opponent.state != 12) {
                    this.opponent.stats.setLevel(computeDamage(this.stats, this.opponent.stats));
                }
            }
        }
        // Stun duration
        if (this.stunTimer > 0) {
            this.stunTimer--;
            if (this.stunTimer <= 0) {
                if (this.state == 12) {
                    // Heals by a fifth of MaxLife, capped at MaxLife. Life 90 with MaxLife 100
                    // gives 110, which is not below 100, so Life becomes 100.
                    if (this.stats.findIndex("Life") + this.stats.findIndex("MaxLife") / 5 < this.stats.findIndex("MaxLife")) {
                        this.stats.setText("Life", this.stats.findIndex("Life") + this.stats.findIndex("MaxLife") / 5);
                    } else {
                        this.stats.setText("Life", this.stats.findIndex("MaxLife"));
                    }
                }
                // States 10 and 11 survive the end of a stun; every other state drops back to 0.
                if (this.state != 11 && this.state != 10) {
                    this.state = 0;
                }
                // The selection maps to a mode: 0 gives 1, 1 and 3 give 2, and 2 gives 0. Other
                // selections leave the mode unchanged.
                switch (this.stats.getSelected()) {
                    case 0:
                        this.stats.setMode(1);
                        break;
                    case 1:
                    case 3:
                        this.stats.setMode(2);
                        break;
                    case 2:
                        this.stats.setMode(0);
                        break;
                }
            }
        }
        // Durability wear
        if (this.stats.findIndex("Durable") > 0) {
            // Wear is applied only while Durable is positive, so one final subtraction can take it
            // below zero.
            this.stats.setText("Durable", this.stats.findIndex("Durable") - this.stats.findIndex("CostDurable"));
        }
        // Shield timer
        if (this.shielded) {
            // shieldTimer needs to be set when shielded is turned on. Starting from 0, the shield
            // drops after a single tick.
            this.shieldTimer--;
            if (this.shieldTimer <= 0) {
                this.shielded = false;
            }
        }
        // Buff/debuff revert
        if (this.buffTimer > 0) {
            this.buffTimer--;
            if (this.buffTimer <= 0) {
                // Undoing mode 1 removes 100 Speed and a fifth of BasicAtk, and gives back a fifth
                // of BasicDef. Undoing mode 2 does the opposite to Atk and Def.
                if (this.buffMode == 1) {
                    this.stats.setText("Speed", this.stats.findIndex("Speed") - 100);
                    this.stats.setText("Atk", this.stats.findIndex("Atk") - this.stats.findIndex("BasicAtk") / 5);
                    this.stats.setText("Def", this.stats.findIndex("Def") + this.stats.findIndex("BasicDef") / 5);
                } else if (this.buffMode == 2) {
                    this.stats.setText("Atk", this.stats.findIndex("Atk") + this.stats.findIndex("BasicAtk") / 5);
                    this.stats.setText("Def", this.stats.findIndex("Def") - this.stats.findIndex("BasicDef") / 5);
                }
                this.buffMode = 0;
            }
        }
        if (this.debuffTimer > 0) {
            this.debuffTimer--;
            if (this.debuffTimer <= 0) {
                // debuffAmount is not cleared here, so the amount removed is whatever was stored
                // last.
                this.stats.setText("Atk", this.stats.findIndex("Atk") - this.debuffAmount);
            }
        }
        if (this.stateTimer > 0) {
            this.stateTimer--;
            if (this.stateTimer <= 0) {
                this.state = 11;
                // When pushMode is 1, the first child node must be a BattleUnit, or the cast
                // fails; its X is set to -100.
                if (this.pushMode == 1) {
                    ((BattleUnit) this.getFirstChild()).stats.setText("X", -100);
                }
            }
        }
        // Reset state if the opponent is no longer active
        if (this.state != 12 && this.state != 11 && this.state != 2 && !this.opponent.stats.isActive()) {
            // Runs only outside states 12, 11 and 2, and uses the same selection-to-mode mapping
            // as the end of a stun.
            this.state = 0;
            switch (this.stats.getSelected()) {
                case 0:
                    this.stats.setMode(1);
                    return;
                case 1:
                case 3:
                    this.stats.setMode(2);
                    return;
                case 2:
                    this.stats.setMode(0);
                    return;
                default:
                    return;
            }
        }
    }
}
