package com.garmelor;
import javax.microedition.lcdui.CommandListener;

/**
 * Battle intro sequence, stepped one tick per updatePhase call: preBattle, then battleOver, then
 * arenaVisible, then choiceVisible together with alarmActive.
 */
public final class BattleScreen extends StrategyScreen implements CommandListener {

    private BattleUnit force2Head;
    private boolean showHint;
    private boolean preBattle;
    private boolean battleOver;
    private boolean alarmActive;
    private boolean arenaVisible;
    private boolean choiceVisible;
    private int cameraX;
    private int blinkTick;
    private int countdown2;
    private int alarmTimer;
    private int elapsedMs;
    private int iconX;
    private int iconY;
    private int arenaIndex;
    private SoundPlayer battleState2;
    private SoundPlayer musicPlayer = new SoundPlayer();

    private void updatePhase() {
        if (super.calculator.soundOn && super.calculator.musicTrack != 3) {
            super.calculator.musicTrack = 3;
            this.musicPlayer.play("/3.mid", "audio/midi", -1);
        }
        // While the hint is shown, nothing else advances, including unit updates and the tick
        // counter, until key 458805 is held.
        if (this.showHint) {
            if (GameCanvas.instance.isKeyHeld(458805)) {
                this.showHint = false;
                return;
            }
            return;
        }
        BattleUnit unit = (BattleUnit) this.force2Head.getChild();
        while (unit != null) {
            unit.stats.update();
            unit = (BattleUnit) unit.getNext();
        }
        this.elapsedMs++;
        // blinkTick is decremented before the tests, so the tests see the new value.
        if (this.preBattle) {
            this.blinkTick--;
            if (this.blinkTick > 14 || this.blinkTick < 6) {
                this.iconX += 24;
            }
            if (this.blinkTick <= 0) {
                this.preBattle = false;
                this.battleOver = true;
            }
        }
        // countdown2 drops only on every tenth tick, so a countdown2 of 3 lasts about 30 ticks.
        if (this.battleOver && this.elapsedMs % 10 == 9) {
            this.countdown2--;
            if (this.countdown2 <= 0) {
                this.battleOver = false;
                this.arenaVisible = true;
            }
        }
        if (this.arenaVisible) {
            this.cameraX--;
            BattleUnit unit2 = (BattleUnit) this.force2Head.getChild();
            while (unit2 != null) {
                if (unit2.slot == 1) {
                    unit2.stats.moveBy(2, 200);
                } else {
                    unit2.stats.moveBy(0, 200);
                }
                unit2 = (BattleUnit) unit2.getNext();
            }
            // Leaving this phase sets blinkTick to 50 and turns on choiceVisible. Both blocks
            // below then run in this same tick.
            if (this.cameraX <= 0) {
                this.arenaVisible = false;
                this.alarmActive = true;
                this.choiceVisible = true;
                this.blinkTick = 50;
                BattleUnit unit3 = (BattleUnit) this.force2Head.getChild();
                while (unit3 != null) {
                    // Whatever pushMode is, slot 0 gets mode 7 and every other slot gets mode 6.
                    if (unit3.pushMode == 0) {
                        if (unit3.slot == 0) {
                            unit3.stats.setMode(7);
                        } else {
                            unit3.stats.setMode(6);
                        }
                    } else if (unit3.slot == 0) {
                        unit3.stats.setMode(7);
                    } else {
                        unit3.stats.setMode(6);
                    }
                    unit3 = (BattleUnit) unit3.getNext();
                }
                if (super.calculator.soundOn) {
                    this.battleState2.play("/shout.wav", "audio/x-wav", 3);
                }
            }
        }
        if (this.alarmActive) {
            this.alarmTimer--;
            if (this.alarmTimer <= 0) {
                this.alarmActive = false;
                this.battleState2.stop();
            }
        }
        if (this.choiceVisible) {
            // The tests run before the decrement, so blinkTick runs from 50 down to 1. iconY moves
            // on 50..44 and 35..27, 16 ticks, for a total of -384.
            if (this.blinkTick > 43 || this.blinkTick > 26 && this.blinkTick < 36) {
                this.iconY -= 24;
            }
            // arenaIndex moves on 25..19 and 10..1, 17 ticks, for a total of -408.
            if (this.blinkTick > 18 && this.blinkTick < 26 || this.blinkTick < 11) {
                this.arenaIndex -= 24;
            }
            this.blinkTick--;
            if (this.blinkTick <= 0) {
                setMode((byte) 6);
            }
        }

    }

    /**
     * Each bonus is added to the value findIndex reports at the time of the call. Weapon and equip
     * bonuses therefore stack, and a level of zero or below adds nothing. Keys are built from the
     * level, for example "WeaphonDef2" for weapon level 2.
     */
    private static void applyEquipmentBonus(Scrollable stats, int weaponLevel, int equipLevel) {
        if (stats == null) return;
        stats.setText("weaphon", weaponLevel);
        stats.setText("equip", equipLevel);
        if (weaponLevel > 0) {
            stats.setText("Def", stats.findIndex("Def") + GameUtil.userProps.parseLongValue(new StringBuffer().append("WeaphonDef").append(weaponLevel).toString()));
            stats.setText("Atk", stats.findIndex("Atk") + GameUtil.userProps.parseLongValue(new StringBuffer().append("WeaphonAtk").append(weaponLevel).toString()));
            stats.setText("Speed", stats.findIndex("Speed") + GameUtil.userProps.parseLongValue(new StringBuffer().append("WeaphonSpeed").append(weaponLevel).toString()));
            stats.setText("AtkSpeed", stats.findIndex("AtkSpeed") + GameUtil.userProps.parseLongValue(new StringBuffer().append("WeaphonAtkSpeed").append(weaponLevel).toString()));
            stats.setText("AttackRange", stats.findIndex("AttackRange") + GameUtil.userProps.parseLongValue(new StringBuffer().append("WeaphonRange").append(weaponLevel).toString()));
        }
        if (equipLevel > 0) {
            stats.setText("Def", stats.findIndex("Def") + GameUtil.userProps.parseLongValue(new StringBuffer().append("EquipDef").append(equipLevel).toString()));
            stats.setText("Atk", stats.findIndex("Atk") + GameUtil.userProps.parseLongValue(new StringBuffer().append("EquipAtk").append(equipLevel).toString()));
            stats.setText("Speed", stats.findIndex("Speed") + GameUtil.userProps.parseLongValue(new StringBuffer().append("EquipSpeed").append(equipLevel).toString()));
            stats.setText("AtkSpeed", stats.findIndex("AtkSpeed") + GameUtil.userProps.parseLongValue(new StringBuffer().append("EquipAtkSpeed").append(equipLevel).toString()));
            stats.setText("AttackRange", stats.findIndex("AttackRange") + GameUtil.userProps.parseLongValue(new StringBuffer().append("EquipRange").append(equipLevel).toString()));
        }
    }
}
