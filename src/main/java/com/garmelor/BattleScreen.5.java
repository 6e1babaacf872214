package com.garmelor;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;

public final class BattleScreen extends StrategyScreen implements CommandListener {

    private HeroAnim rootNode;
    private HeroAnim allyLane1;
    private HeroAnim allyLane2;
    private HeroAnim allyLane3;
    private int dataIndex;
    private int dataCount;
    private int attackCount;
    private HeroAnim focusUnit;
    private boolean awaitingTarget;
    private int battleState;
    private int aliveAllyCount;
    private int countdown;
    private int passedA;
    private int passedB;
    private int halfwayA;
    private int enemyTroops;
    private int lastBoostA;
    private int lastBoostB;
    private int allyDefeatedCount;
    private int enemyDefeatedCount;
    private int lastKillsA;
    private int lastKillsB;
    private boolean dragging;
    private int bannerX;
    private int bannerY;
    private boolean moraleDirty;
    private int[] deltaArray;
    private int[] enemyLosses;
    private Hero2 clock2;
    private int netStage;
    private int playedCardCount = 0;
    private int sessionId;
    private static int[] battleResults = new int[5];
    private int playerSlot;
    private int screenState;
    private int detailMode;
    private int[] garrisonLevels;
    private ArmyBattle cityModel;
    private boolean hasTarget;
    private int selectedIndex;
    private Vector arenaList;

    private void runTick() {
        if ((attackCount != 1 && currentMode != 3) || !AppContext.keyInput.isPressed(262144)) {
            if (Config.hasFlag("Z01")) {
                return;
            }
            Object unused = null;
            if (battleState == 0) {
                if (sessionId != -1 && sessionId != clock2.level) {
                    sessionId = -1;
                }

                // Check if both teams still alive
                HeroAnim unit = (HeroAnim) rootNode.first();
                boolean hasSideA = false;
                boolean hasSideB = false;
                while (unit != null) {
                    if (unit.stats.isAlive()) {
                        if (unit.slot == 0) {
                            hasSideA = true;
                        } else if (unit.slot == 1) {
                            hasSideB = true;
                        }
                        if (hasSideA && hasSideB) {
                            break;
                        }
                    }
                    unit = (HeroAnim) unit.next();
                }
                if (!hasSideA) {
                    battleState = 2;
                }
                if (!hasSideB) {
                    battleState = 1;
                }

                updateBattle();

                // Find opponents for all units
                for (unit = (HeroAnim) rootNode.first(); unit != null; unit = (HeroAnim) unit.next()) {
                    HeroAnim nearest = findNearestOpponent(unit);
                    if (unit.opponent == null) {
                        unit.opponent = nearest;
                    } else if (nearest != unit.opponent) {
                        unit.attackTimer = 0;
                        unit.opponent = findNearestOpponent(unit);
                    }
                }

                // Update every unit: dead ones are counted and removed, live ones act
                for (unit = (HeroAnim) rootNode.first(); unit != null; unit = (HeroAnim) unit.next()) {
                    if (!unit.stats.isAlive()) {
                        if (unit.pushMode == 0) {
                            unit.stats.setAction(15);
                        } else {
                            unit.stats.setAction(12);
                            ((HeroAnim) unit.projectile()).stats.set("Life", 0);
                        }
                        if (unit == focusUnit) {
                            focusUnit = findFreeUnit();
                        }
                        unit.phase++;
                        if (unit.phase == 1) {
                            if (unit.slot == 0) {
                                aliveAllyCount--;
                                dataIndex -= unit.stats.get("Num");
                                int slot = unit.stats.get("Type");
                                deltaArray[slot] += unit.stats.get("Num");
                                if ((slot = unit.stats.get("weaphon")) > 0) {
                                    deltaArray[slot + 5] += unit.stats.get("Num");
                                }
                                if ((slot = unit.stats.get("equip")) > 0) {
                                    deltaArray[slot + 12] += unit.stats.get("Num");
                                }
                            } else {
                                spawnUnit(unit.slot, unit.lane);
                                dataCount -= unit.stats.get("Num");
                                int slot = unit.stats.get("Type");
                                enemyLosses[slot] += unit.stats.get("Num");
                                if ((slot = unit.stats.get("weaphon")) > 0) {
                                    enemyLosses[slot + 5] += unit.stats.get("Num");
                                }
                                if ((slot = unit.stats.get("equip")) > 0) {
                                    enemyLosses[slot + 12] += unit.stats.get("Num");
                                }
                            }
                        }
                        if (unit.phase >= 60) {
                            rootNode.remove(unit);
                        }
                    } else if (unit.opponent != null) {
                        if (unit.state != 10 && unit.state != 12 && unit.state != 13) {
                            if (unit.state == 11) {
                                if (tryEscape(unit)) {
                                    return;
                                }
                            } else if (unit.state == 9) {
                                stepRight(unit);
                            } else if (unit.state == 8) {
                                stepLeft(unit);
                            } else if (unit.state == 2) {
                                marchUnit(unit);
                            } else if (engageTarget(unit)) {
                                unit.update();
                            } else if (unit.state == 3) {
                                chooseApproach(unit);
                            } else if (unit.state == 4) {
                                advanceFront(unit);
                            } else if (unit.state == 5) {
                                advanceBack(unit);
                            } else if (unit.state == 6) {
                                advanceFrontLeft(unit);
                            } else if (unit.state == 7) {
                                advanceBackLeft(unit);
                            } else if (unit.pushMode == 0) {
                                // Standard movement
                                boolean moved = true;
                                if (Math.abs(unit.opponent.stats.getY() - unit.stats.getY()) < 4) {
                                    if (Math.abs(unit.opponent.stats.getX() - unit.stats.getX()) < 65) {
                                        if (unit.opponent.stats.getX() < unit.stats.getX()) {
                                            unit.stats.setDirection(3);
                                        } else {
                                            unit.stats.setDirection(1);
                                        }
                                        switch (unit.stats.getDirection()) {
                                        case 1:
                                            unit.stats.startAction(13);
                                            break;
                                        case 3:
                                            unit.stats.startAction(13);
                                            break;
                                        }
                                        markAttacking(unit);
                                    } else if (unit.buffMode != 2) {
                                        if (unit.opponent.stats.getX() < unit.stats.getX()) {
                                            if (canMoveUnit(unit, 3)) {
                                                unit.stats.setAction(5);
                                                unit.stats.setDirection(3);
                                                unit.stats.move(3, unit.stats.get("Speed"));
                                            }
                                        } else if (unit.opponent.stats.getX() > unit.stats.getX() && canMoveUnit(unit, 1)) {
                                            unit.stats.setAction(5);
                                            unit.stats.setDirection(1);
                                            unit.stats.move(1, unit.stats.get("Speed"));
                                        }
                                    }
                                } else if (unit.buffMode != 2) {
                                    if (unit.opponent.stats.getY() < unit.stats.getY()) {
                                        if (canMoveUnit(unit, 0)) {
                                            unit.stats.setAction(4);
                                            unit.stats.setDirection(0);
                                            unit.stats.move(0, unit.stats.get("Speed"));
                                        } else {
                                            moved = false;
                                        }
                                    } else if (unit.opponent.stats.getY() > unit.stats.getY()) {
                                        if (canMoveUnit(unit, 2)) {
                                            unit.stats.setAction(3);
                                            unit.stats.setDirection(2);
                                            unit.stats.move(2, unit.stats.get("Speed"));
                                        } else {
                                            moved = false;
                                        }
                                    }
                                }
                                boolean alignedX = true;
                                if (!moved) {
                                    if (Math.abs(unit.stats.getX() - unit.opponent.stats.getX()) < 4) {
                                        if (Math.abs(unit.opponent.stats.getY() - unit.stats.getY()) < unit.stats.get("AttackRange")) {
                                            if (unit.slot == 1 && unit.stats.get("Morale") >= 60) {
                                                // Morale attack
                                                if (unit.opponent.stats.getY() < unit.stats.getY()) {
                                                    unit.stats.setDirection(0);
                                                } else {
                                                    unit.stats.setDirection(2);
                                                }
                                                switch (unit.stats.get("Type")) {
                                                case 0:
                                                    switch (unit.stats.getDirection()) {
                                                    case 0:
                                                        unit.stats.setAction(20);
                                                        break;
                                                    case 2:
                                                        unit.stats.setAction(19);
                                                        break;
                                                    }
                                                    unit.state = 12;
                                                    unit.stunTimer = 100;
                                                    break;
                                                case 1:
                                                    switch (unit.stats.getDirection()) {
                                                    case 0:
                                                        unit.stats.setAction(23);
                                                        break;
                                                    case 2:
                                                        unit.stats.setAction(22);
                                                        break;
                                                    }
                                                    unit.state = 13;
                                                    unit.stunTimer = 4;
                                                    break;
                                                }
                                                unit.stats.set("Morale", 0);
                                            } else {
                                                if (unit.opponent.stats.getY() < unit.stats.getY()) {
                                                    unit.stats.setDirection(0);
                                                } else {
                                                    unit.stats.setDirection(2);
                                                }
                                                switch (unit.stats.getDirection()) {
                                                case 0:
                                                    unit.stats.startAction(11);
                                                    break;
                                                case 2:
                                                    unit.stats.startAction(9);
                                                    break;
                                                }
                                                markAttacking(unit);
                                            }
                                        } else if (unit.buffMode != 2) {
                                            if (unit.opponent.stats.getY() < unit.stats.getY()) {
                                                if (canMoveUnit(unit, 0)) {
                                                    unit.stats.setAction(4);
                                                    unit.stats.setDirection(0);
                                                    unit.stats.move(0, unit.stats.get("Speed"));
                                                } else {
                                                    unit.state = 3;
                                                }
                                            } else if (unit.opponent.stats.getY() > unit.stats.getY()) {
                                                if (canMoveUnit(unit, 2)) {
                                                    unit.stats.setAction(3);
                                                    unit.stats.setDirection(2);
                                                    unit.stats.move(2, unit.stats.get("Speed"));
                                                } else {
                                                    unit.state = 3;
                                                }
                                            }
                                        }
                                    } else if (unit.buffMode != 2) {
                                        if (unit.opponent.stats.getX() < unit.stats.getX()) {
                                            if (canMoveUnit(unit, 3)) {
                                                unit.stats.setAction(5);
                                                unit.stats.setDirection(3);
                                                unit.stats.move(3, unit.stats.get("Speed"));
                                            } else {
                                                alignedX = false;
                                            }
                                        } else if (unit.opponent.stats.getX() > unit.stats.getX()) {
                                            if (canMoveUnit(unit, 1)) {
                                                unit.stats.setAction(5);
                                                unit.stats.setDirection(1);
                                                unit.stats.move(1, unit.stats.get("Speed"));
                                            } else {
                                                alignedX = false;
                                            }
                                        }
                                    }
                                }
                                if (!alignedX) {
                                    unit.state = 3;
                                }
                            } else {
                                // Ranged units: steer the projectile or line up a shot
                                if (unit.pushMode == 1 && unit.state == 1 && unit.stats.isActionDone()) {
                                    switch (unit.stats.getDirection()) {
                                    case 0:
                                        unit.stats.setAction(1);
                                        break;
                                    case 1:
                                        unit.stats.setAction(2);
                                        break;
                                    case 3:
                                        unit.stats.setAction(2);
                                        break;
                                    case 2:
                                        unit.stats.setAction(0);
                                        break;
                                    }
                                }
                                if (((HeroAnim) unit.projectile()).stats.get("Life") > 0) {
                                    switch (((HeroAnim) unit.projectile()).stats.getDirection()) {
                                    case 0:
                                        ((HeroAnim) unit.projectile()).stats.moveBy(0, -((HeroAnim) unit.projectile()).stats.get("Speed"));
                                        if (((HeroAnim) unit.projectile()).stats.getY() <= unit.opponent.stats.getY() + 10) {
                                            ((HeroAnim) unit.projectile()).stats.set("Life", 0);
                                            if (((HeroAnim) unit.projectile()).stats.get("Action") >= 2 && Math.abs(((HeroAnim) unit.projectile()).stats.getX() - unit.opponent.stats.getX()) < 50) {
                                                int dmg = HeroAnim.computeDamage(unit.stats, unit.opponent.stats) << 2;
                                                unit.opponent.stats.damage(dmg);
                                            }
                                        }
                                        break;
                                    case 1:
                                        ((HeroAnim) unit.projectile()).stats.moveBy(((HeroAnim) unit.projectile()).stats.get("Speed"), 0);
                                        if (((HeroAnim) unit.projectile()).stats.getX() >= unit.opponent.stats.getX() - 10) {
                                            ((HeroAnim) unit.projectile()).stats.set("Life", 0);
                                        }
                                        break;
                                    case 2:
                                        ((HeroAnim) unit.projectile()).stats.moveBy(0, ((HeroAnim) unit.projectile()).stats.get("Speed"));
                                        if (((HeroAnim) unit.projectile()).stats.getY() >= unit.opponent.stats.getY() - 10) {
                                            ((HeroAnim) unit.projectile()).stats.set("Life", 0);
                                            if (((HeroAnim) unit.projectile()).stats.get("Action") >= 2 && Math.abs(((HeroAnim) unit.projectile()).stats.getX() - unit.opponent.stats.getX()) < 50) {
                                                int dmg = HeroAnim.computeDamage(unit.stats, unit.opponent.stats) * 3;
                                                unit.opponent.stats.damage(dmg);
                                            }
                                        }
                                        break;
                                    case 3:
                                        ((HeroAnim) unit.projectile()).stats.moveBy(-((HeroAnim) unit.projectile()).stats.get("Speed"), 0);
                                        if (((HeroAnim) unit.projectile()).stats.getX() <= unit.opponent.stats.getX() + 10) {
                                            ((HeroAnim) unit.projectile()).stats.set("Life", 0);
                                        }
                                        break;
                                    }
                                } else {
                                    // No projectile in flight: line up and fire
                                    boolean alignedX = true;
                                    if (Math.abs(unit.stats.getX() - unit.opponent.stats.getX()) < 4) {
                                        if (Math.abs(unit.stats.getY() - unit.opponent.stats.getY()) <= unit.stats.get("AttackRange")) {
                                            if (unit.slot == 1 && unit.stats.get("Morale") >= 60) {
                                                if (unit.stats.getY() > unit.opponent.stats.getY()) {
                                                    unit.stats.setDirection(0);
                                                } else {
                                                    unit.stats.setDirection(2);
                                                }
                                                switch (unit.stats.getDirection()) {
                                                case 0:
                                                    ((HeroAnim) unit.projectile()).stats.setDirection(0);
                                                    unit.stats.setAction(20);
                                                    ((HeroAnim) unit.projectile()).stats.setAction(2);
                                                    ((HeroAnim) unit.projectile()).stats.set("Y", unit.stats.getY() - 20);
                                                    break;
                                                case 2:
                                                    ((HeroAnim) unit.projectile()).stats.setDirection(2);
                                                    unit.stats.setAction(19);
                                                    ((HeroAnim) unit.projectile()).stats.setAction(3);
                                                    ((HeroAnim) unit.projectile()).stats.set("Y", unit.stats.getY() + 20);
                                                    break;
                                                }
                                                unit.state = 14;
                                                ((HeroAnim) unit.projectile()).stats.set("X", unit.stats.getX());
                                                ((HeroAnim) unit.projectile()).stats.set("Life", 10);
                                                unit.stats.set("Morale", 0);
                                            } else {
                                                if (unit.stats.getY() > unit.opponent.stats.getY()) {
                                                    unit.stats.setDirection(0);
                                                } else {
                                                    unit.stats.setDirection(2);
                                                }
                                                switch (unit.stats.getDirection()) {
                                                case 0:
                                                    unit.stats.setAction(10);
                                                    ((HeroAnim) unit.projectile()).stats.setDirection(0);
                                                    ((HeroAnim) unit.projectile()).stats.set("Y", unit.stats.getY() - 20);
                                                    break;
                                                case 2:
                                                    unit.stats.setAction(9);
                                                    ((HeroAnim) unit.projectile()).stats.setDirection(2);
                                                    ((HeroAnim) unit.projectile()).stats.set("Y", unit.stats.getY() + 20);
                                                    break;
                                                }
                                                ((HeroAnim) unit.projectile()).stats.setAction(1);
                                                ((HeroAnim) unit.projectile()).stats.set("X", unit.stats.getX());
                                                ((HeroAnim) unit.projectile()).stats.set("Life", 10);
                                                unit.state = 1;
                                            }
                                        } else if (unit.buffMode != 2) {
                                            if (unit.opponent.stats.getY() < unit.stats.getY()) {
                                                if (canMoveUnit(unit, 0)) {
                                                    unit.stats.setAction(4);
                                                    unit.stats.setDirection(0);
                                                    unit.stats.move(0, unit.stats.get("Speed"));
                                                } else {
                                                    unit.state = 3;
                                                }
                                            } else if (unit.opponent.stats.getY() > unit.stats.getY()) {
                                                if (canMoveUnit(unit, 2)) {
                                                    unit.stats.setAction(3);
                                                    unit.stats.setDirection(2);
                                                    unit.stats.move(2, unit.stats.get("Speed"));
                                                } else {
                                                    unit.state = 3;
                                                }
                                            }
                                        } else {
                                            unit.state = 3;
                                        }
                                    } else if (unit.buffMode != 2) {
                                        if (unit.opponent.stats.getX() < unit.stats.getX()) {
                                            if (canMoveUnit(unit, 3)) {
                                                unit.stats.setAction(5);
                                                unit.stats.setDirection(3);
                                                unit.stats.move(3, unit.stats.get("Speed"));
                                            } else {
                                                alignedX = false;
                                            }
                                        } else if (unit.opponent.stats.getX() > unit.stats.getX()) {
                                            if (canMoveUnit(unit, 1)) {
                                                unit.stats.setAction(5);
                                                unit.stats.setDirection(1);
                                                unit.stats.move(1, unit.stats.get("Speed"));
                                            } else {
                                                alignedX = false;
                                            }
                                        }
                                    }
                                    boolean alignedY = true;
                                    if (!alignedX) {
                                        if (Math.abs(unit.opponent.stats.getY() - unit.stats.getY()) < 4) {
                                            if (unit.opponent.stats.getX() < unit.stats.getX()) {
                                                unit.stats.setDirection(3);
                                            } else {
                                                unit.stats.setDirection(1);
                                            }
                                            switch (unit.stats.getDirection()) {
                                            case 1:
                                                unit.stats.setAction(11);
                                                ((HeroAnim) unit.projectile()).stats.setDirection(1);
                                                ((HeroAnim) unit.projectile()).stats.set("X", unit.stats.getX() + 10);
                                                break;
                                            case 3:
                                                unit.stats.setAction(11);
                                                ((HeroAnim) unit.projectile()).stats.setDirection(3);
                                                ((HeroAnim) unit.projectile()).stats.set("X", unit.stats.getX() - 10);
                                                break;
                                            }
                                            ((HeroAnim) unit.projectile()).stats.setAction(0);
                                            ((HeroAnim) unit.projectile()).stats.set("Y", unit.stats.getY());
                                            ((HeroAnim) unit.projectile()).stats.set("Life", 10);
                                            unit.state = 1;
                                        } else if (unit.buffMode != 2) {
                                            if (unit.opponent.stats.getY() < unit.stats.getY()) {
                                                if (canMoveUnit(unit, 0)) {
                                                    unit.stats.setAction(4);
                                                    unit.stats.setDirection(0);
                                                    unit.stats.move(0, unit.stats.get("Speed"));
                                                } else {
                                                    alignedY = false;
                                                }
                                            } else if (unit.opponent.stats.getY() > unit.stats.getY()) {
                                                if (canMoveUnit(unit, 2)) {
                                                    unit.stats.setAction(3);
                                                    unit.stats.setDirection(2);
                                                    unit.stats.move(2, unit.stats.get("Speed"));
                                                } else {
                                                    alignedY = false;
                                                }
                                            }
                                        } else {
                                            unit.state = 3;
                                        }
                                    }
                                    if (!alignedY) {
                                        unit.state = 3;
                                    }
                                }
                            }
                        }
                        unit.update();

                        // Morale tracking for lane crossing
                        if (unit.slot == 0 && unit.stats.get("PassedMiddle") == 0) {
                            if (unit.stats.getY() < (ScreenSize.height >> 1)) {
                                unit.stats.set("PassedMiddle", 1);
                                unit.stats.set("Morale", Math.min(unit.stats.get("Morale") + 10, 100));
                                if (countdown > 0) {
                                    halfwayA++;
                                }
                                passedA++;
                            }
                        } else if (unit.slot == 1 && unit.stats.get("PassedMiddle") == 0) {
                            if (unit.stats.getY() > (ScreenSize.height >> 1)) {
                                unit.stats.set("PassedMiddle", 1);
                                unit.stats.set("Morale", Math.min(unit.stats.get("Morale") + 10, 100));
                                if (countdown > 0) {
                                    enemyTroops++;
                                }
                                passedB++;
                            }
                        }

                        if (moraleDirty) {
                            if (enemyTroops > halfwayA) {
                                for (HeroAnim other = (HeroAnim) rootNode.first(); other != null; other = (HeroAnim) other.next()) {
                                    if (other.slot == 1) {
                                        other.stats.set("Morale", Math.min(other.stats.get("Morale") + 10, 100));
                                    }
                                }
                            } else if (enemyTroops < halfwayA) {
                                for (HeroAnim other = (HeroAnim) rootNode.first(); other != null; other = (HeroAnim) other.next()) {
                                    if (other.slot == 0) {
                                        other.stats.set("Morale", Math.min(other.stats.get("Morale") + 10, 100));
                                    }
                                }
                            }
                            moraleDirty = false;
                        }

                        // Kill morale boost
                        if (unit.opponent != null) {
                            if (!unit.opponent.stats.isAlive()) {
                                for (HeroAnim other = (HeroAnim) rootNode.first(); other != null; other = (HeroAnim) other.next()) {
                                    if (other == unit) {
                                        other.stats.set("Morale", Math.min(other.stats.get("Morale") + 20, 100));
                                    } else if (other.slot == unit.slot) {
                                        other.stats.set("Morale", Math.min(other.stats.get("Morale") + 10, 100));
                                    }
                                }
                            }
                        }

                        // Periodic morale boosts
                        if (lastBoostA < passedA && passedA % 3 == 0) {
                            for (HeroAnim other = (HeroAnim) rootNode.first(); other != null; other = (HeroAnim) other.next()) {
                                if (other.slot == 0) {
                                    other.stats.set("Morale", Math.min(other.stats.get("Morale") + 10, 100));
                                }
                            }
                            lastBoostA = passedA;
                        }
                        if (lastBoostB < passedB && passedB % 3 == 0) {
                            for (HeroAnim other = (HeroAnim) rootNode.first(); other != null; other = (HeroAnim) other.next()) {
                                if (other.slot == 1) {
                                    other.stats.set("Morale", Math.min(other.stats.get("Morale") + 10, 100));
                                }
                            }
                            lastBoostB = passedB;
                        }
                        if (lastKillsA < allyDefeatedCount && allyDefeatedCount % 3 == 0) {
                            for (HeroAnim other = (HeroAnim) rootNode.first(); other != null; other = (HeroAnim) other.next()) {
                                if (other.slot == 0) {
                                    other.stats.set("Morale", Math.min(other.stats.get("Morale") + 10, 100));
                                }
                            }
                            lastKillsA = allyDefeatedCount;
                        }
                        if (lastKillsB < enemyDefeatedCount && enemyDefeatedCount % 3 == 0) {
                            for (HeroAnim other = (HeroAnim) rootNode.first(); other != null; other = (HeroAnim) other.next()) {
                                if (other.slot == 1) {
                                    other.stats.set("Morale", Math.min(other.stats.get("Morale") + 10, 100));
                                }
                            }
                            lastKillsB = enemyDefeatedCount;
                        }
                    }
                    unit.stats.updateAnimation();
                }

                // Banner countdown; when it ends, crossing counts are compared for morale
                if (dragging) {
                    if (bannerY > 19 || bannerY < 9) {
                        bannerX -= 24;
                    }
                    bannerY--;
                    if (bannerY <= 0) {
                        dragging = false;
                        moraleDirty = true;
                    }
                }
            }

            // State machine
            switch (battleState) {
            case 0:
                if (awaitingTarget) {
                    // Targeting mode
                    if (AppContext.keyInput.isPressed(4112)) {
                        if (focusUnit != null) {
                            focusUnit.state = 9;
                            awaitingTarget = false;
                            if (focusUnit.pushMode == 1) {
                                if (((HeroAnim) focusUnit.projectile()).stats.get("Life") > 0) {
                                    ((HeroAnim) focusUnit.projectile()).stats.set("Life", 0);
                                }
                            }
                        }
                    } else if (AppContext.keyInput.isPressed(8256)) {
                        if (focusUnit != null) {
                            focusUnit.state = 8;
                            awaitingTarget = false;
                            if (focusUnit.pushMode == 1) {
                                if (((HeroAnim) focusUnit.projectile()).stats.get("Life") > 0) {
                                    ((HeroAnim) focusUnit.projectile()).stats.set("Life", 0);
                                }
                            }
                        }
                    } else if (AppContext.keyInput.isPressed(16388)) {
                        if (focusUnit != null) {
                            // Charge: more speed and attack, less defense
                            if (focusUnit.buffMode == 1) {
                                focusUnit.stats.set("Speed", focusUnit.stats.get("Speed") - 100);
                                focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") - (focusUnit.stats.get("BasicAtk") / 5));
                                focusUnit.stats.set("Def", focusUnit.stats.get("Def") + (focusUnit.stats.get("BasicDef") / 5));
                            } else if (focusUnit.buffMode == 2) {
                                focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") + (focusUnit.stats.get("BasicAtk") / 5));
                                focusUnit.stats.set("Def", focusUnit.stats.get("Def") - (focusUnit.stats.get("BasicDef") / 5));
                            }
                            focusUnit.stats.set("Speed", focusUnit.stats.get("Speed") + 100);
                            focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") + (focusUnit.stats.get("BasicAtk") / 5));
                            focusUnit.stats.set("Def", focusUnit.stats.get("Def") - (focusUnit.stats.get("BasicDef") / 5));
                            focusUnit.buffMode = 1;
                            focusUnit.buffTimer = 100;
                            focusUnit.shielded = true;
                            focusUnit.shieldTimer = 20;
                            awaitingTarget = false;
                        }
                    } else if (AppContext.keyInput.isPressed(33024)) {
                        if (focusUnit != null) {
                            // Hold: less attack, more defense
                            if (focusUnit.buffMode == 1) {
                                focusUnit.stats.set("Speed", focusUnit.stats.get("Speed") - 100);
                                focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") - (focusUnit.stats.get("BasicAtk") / 5));
                                focusUnit.stats.set("Def", focusUnit.stats.get("Def") + (focusUnit.stats.get("BasicDef") / 5));
                            } else if (focusUnit.buffMode == 2) {
                                focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") + (focusUnit.stats.get("BasicAtk") / 5));
                                focusUnit.stats.set("Def", focusUnit.stats.get("Def") - (focusUnit.stats.get("BasicDef") / 5));
                            }
                            focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") - (focusUnit.stats.get("BasicAtk") / 5));
                            focusUnit.stats.set("Def", focusUnit.stats.get("Def") + (focusUnit.stats.get("BasicDef") / 5));
                            focusUnit.buffMode = 2;
                            focusUnit.buffTimer = 100;
                            focusUnit.shielded = true;
                            focusUnit.shieldTimer = 20;
                            awaitingTarget = false;
                        }
                    } else if (AppContext.keyInput.isPressed(131072)) {
                        if (focusUnit != null) {
                            if (hasTarget) {
                                if (!AppContext.pointerSupported) {
                                    // No pointer: charge
                                    if (focusUnit.buffMode == 1) {
                                        focusUnit.stats.set("Speed", focusUnit.stats.get("Speed") - 100);
                                        focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") - (focusUnit.stats.get("BasicAtk") / 5));
                                        focusUnit.stats.set("Def", focusUnit.stats.get("Def") + (focusUnit.stats.get("BasicDef") / 5));
                                    } else if (focusUnit.buffMode == 2) {
                                        focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") + (focusUnit.stats.get("BasicAtk") / 5));
                                        focusUnit.stats.set("Def", focusUnit.stats.get("Def") - (focusUnit.stats.get("BasicDef") / 5));
                                    }
                                    focusUnit.stats.set("Speed", focusUnit.stats.get("Speed") + 100);
                                    focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") + (focusUnit.stats.get("BasicAtk") / 5));
                                    focusUnit.stats.set("Def", focusUnit.stats.get("Def") - (focusUnit.stats.get("BasicDef") / 5));
                                    focusUnit.buffMode = 1;
                                    focusUnit.buffTimer = 100;
                                    focusUnit.shielded = true;
                                    focusUnit.shieldTimer = 20;
                                    awaitingTarget = false;
                                } else if (focusUnit.stats.get("Morale") >= 60) {
                                    // Pointer: morale attack
                                    if (focusUnit.opponent != null) {
                                        if (focusUnit.stats.getY() >= focusUnit.opponent.stats.getY()) {
                                            focusUnit.stats.setDirection(0);
                                        } else {
                                            focusUnit.stats.setDirection(2);
                                        }
                                        switch (focusUnit.stats.get("Type")) {
                                        case 0:
                                        case 3:
                                            switch (focusUnit.stats.getDirection()) {
                                            case 0:
                                                focusUnit.stats.setAction(20);
                                                break;
                                            case 2:
                                                focusUnit.stats.setAction(19);
                                                break;
                                            }
                                            focusUnit.state = 12;
                                            focusUnit.stunTimer = 100;
                                            break;
                                        case 1:
                                        case 4:
                                            switch (focusUnit.stats.getDirection()) {
                                            case 0:
                                                focusUnit.stats.setAction(23);
                                                break;
                                            case 2:
                                                focusUnit.stats.setAction(22);
                                                break;
                                            }
                                            focusUnit.state = 13;
                                            focusUnit.stunTimer = 4;
                                            break;
                                        case 2:
                                        case 5:
                                            switch (focusUnit.stats.getDirection()) {
                                            case 0:
                                                focusUnit.stats.setAction(20);
                                                ((HeroAnim) focusUnit.projectile()).stats.setDirection(0);
                                                ((HeroAnim) focusUnit.projectile()).stats.setAction(2);
                                                ((HeroAnim) focusUnit.projectile()).stats.set("Y", focusUnit.stats.getY() - 20);
                                                break;
                                            case 2:
                                                focusUnit.stats.setAction(19);
                                                ((HeroAnim) focusUnit.projectile()).stats.setDirection(2);
                                                ((HeroAnim) focusUnit.projectile()).stats.setAction(3);
                                                ((HeroAnim) focusUnit.projectile()).stats.set("Y", focusUnit.stats.getY() + 20);
                                                break;
                                            }
                                            focusUnit.state = 14;
                                            ((HeroAnim) focusUnit.projectile()).stats.set("X", focusUnit.stats.getX());
                                            ((HeroAnim) focusUnit.projectile()).stats.set("Life", 10);
                                            break;
                                        }
                                        focusUnit.stats.set("Morale", 0);
                                    }
                                } else {
                                    // Not enough morale: charge
                                    if (focusUnit.buffMode == 1) {
                                        focusUnit.stats.set("Speed", focusUnit.stats.get("Speed") - 100);
                                        focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") - (focusUnit.stats.get("BasicAtk") / 5));
                                        focusUnit.stats.set("Def", focusUnit.stats.get("Def") + (focusUnit.stats.get("BasicDef") / 5));
                                    } else if (focusUnit.buffMode == 2) {
                                        focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") + (focusUnit.stats.get("BasicAtk") / 5));
                                        focusUnit.stats.set("Def", focusUnit.stats.get("Def") - (focusUnit.stats.get("BasicDef") / 5));
                                    }
                                    focusUnit.stats.set("Speed", focusUnit.stats.get("Speed") + 100);
                                    focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") + (focusUnit.stats.get("BasicAtk") / 5));
                                    focusUnit.stats.set("Def", focusUnit.stats.get("Def") - (focusUnit.stats.get("BasicDef") / 5));
                                    focusUnit.buffMode = 1;
                                    focusUnit.buffTimer = 100;
                                    focusUnit.shielded = true;
                                    focusUnit.shieldTimer = 20;
                                }
                            } else if (aliveAllyCount < 9) {
                                // Deploy unit
                                int bestLane = -1;
                                int maxNum = 0;
                                if (allyLane1 != null) {
                                    maxNum = allyLane1.count();
                                    bestLane = 0;
                                }
                                if (allyLane2 != null && maxNum < allyLane2.count()) {
                                    maxNum = allyLane2.count();
                                    bestLane = 1;
                                }
                                if (allyLane3 != null && maxNum < allyLane3.count()) {
                                    bestLane = 2;
                                }
                                spawnUnit(0, bestLane);
                                aliveAllyCount++;
                            }
                        }
                    } else if (AppContext.keyInput.isPressed(262144)) {
                        if (focusUnit != null && hasTarget) {
                            focusUnit.state = 10;
                            focusUnit.retreatTimer = 30;
                            focusUnit = findFreeUnit();
                        }
                    }
                } else {
                    if (AppContext.keyInput.isPressed(8192)) {
                        HeroAnim neighbor = findNeighborRight(focusUnit);
                        if (neighbor != null) {
                            focusUnit = neighbor;
                        } else {
                            focusUnit = findFreeUnit();
                        }
                    } else if (AppContext.keyInput.isPressed(4096)) {
                        HeroAnim neighbor = findNeighborLeft(focusUnit);
                        if (neighbor != null) {
                            focusUnit = neighbor;
                        } else {
                            focusUnit = findFreeUnit();
                        }
                    } else if (AppContext.keyInput.isPressed(16384)) {
                        HeroAnim neighbor = findNeighborUp(focusUnit);
                        if (neighbor != null) {
                            focusUnit = neighbor;
                        } else {
                            focusUnit = findFreeUnit();
                        }
                    } else if (AppContext.keyInput.isPressed(32768)) {
                        HeroAnim neighbor = findNeighborDown(focusUnit);
                        if (neighbor != null) {
                            focusUnit = neighbor;
                        } else {
                            focusUnit = findFreeUnit();
                        }
                    } else if (AppContext.keyInput.isPressed(65568)) {
                        awaitingTarget = true;
                    } else if (AppContext.keyInput.isPressed(2)) {
                        // Special attack with full morale, otherwise charge
                        if (focusUnit != null) {
                            if (focusUnit.stats.get("Morale") >= 60) {
                                if (focusUnit.opponent != null) {
                                    if (focusUnit.stats.getY() >= focusUnit.opponent.stats.getY()) {
                                        focusUnit.stats.setDirection(0);
                                    } else {
                                        focusUnit.stats.setDirection(2);
                                    }
                                    switch (focusUnit.stats.get("Type")) {
                                    case 0:
                                    case 3:
                                        switch (focusUnit.stats.getDirection()) {
                                        case 0:
                                            focusUnit.stats.setAction(20);
                                            break;
                                        case 2:
                                            focusUnit.stats.setAction(19);
                                            break;
                                        }
                                        focusUnit.state = 12;
                                        focusUnit.stunTimer = 100;
                                        break;
                                    case 1:
                                    case 4:
                                        switch (focusUnit.stats.getDirection()) {
                                        case 0:
                                            focusUnit.stats.setAction(23);
                                            break;
                                        case 2:
                                            focusUnit.stats.setAction(22);
                                            break;
                                        }
                                        focusUnit.state = 13;
                                        focusUnit.stunTimer = 4;
                                        break;
                                    case 2:
                                    case 5:
                                        switch (focusUnit.stats.getDirection()) {
                                        case 0:
                                            focusUnit.stats.setAction(20);
                                            ((HeroAnim) focusUnit.projectile()).stats.setDirection(0);
                                            ((HeroAnim) focusUnit.projectile()).stats.setAction(2);
                                            ((HeroAnim) focusUnit.projectile()).stats.set("Y", focusUnit.stats.getY() - 20);
                                            break;
                                        case 2:
                                            focusUnit.stats.setAction(19);
                                            ((HeroAnim) focusUnit.projectile()).stats.setDirection(2);
                                            ((HeroAnim) focusUnit.projectile()).stats.setAction(3);
                                            ((HeroAnim) focusUnit.projectile()).stats.set("Y", focusUnit.stats.getY() + 20);
                                            break;
                                        }
                                        focusUnit.state = 14;
                                        ((HeroAnim) focusUnit.projectile()).stats.set("X", focusUnit.stats.getX());
                                        ((HeroAnim) focusUnit.projectile()).stats.set("Life", 10);
                                        break;
                                    }
                                    focusUnit.stats.set("Morale", 0);
                                }
                            } else {
                                // Charge
                                if (focusUnit.buffMode == 1) {
                                    focusUnit.stats.set("Speed", focusUnit.stats.get("Speed") - 100);
                                    focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") - (focusUnit.stats.get("BasicAtk") / 5));
                                    focusUnit.stats.set("Def", focusUnit.stats.get("Def") + (focusUnit.stats.get("BasicDef") / 5));
                                } else if (focusUnit.buffMode == 2) {
                                    focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") + (focusUnit.stats.get("BasicAtk") / 5));
                                    focusUnit.stats.set("Def", focusUnit.stats.get("Def") - (focusUnit.stats.get("BasicDef") / 5));
                                }
                                focusUnit.stats.set("Speed", focusUnit.stats.get("Speed") + 100);
                                focusUnit.stats.set("Atk", focusUnit.stats.get("Atk") + (focusUnit.stats.get("BasicAtk") / 5));
                                focusUnit.stats.set("Def", focusUnit.stats.get("Def") - (focusUnit.stats.get("BasicDef") / 5));
                                focusUnit.buffMode = 1;
                                focusUnit.buffTimer = 100;
                                focusUnit.shielded = true;
                                focusUnit.shieldTimer = 20;
                            }
                        }
                    } else if (AppContext.keyInput.isPressed(8)) {
                        // Put the focused unit into state 10 and move the focus on
                        if (focusUnit != null) {
                            focusUnit.state = 10;
                            focusUnit.retreatTimer = 30;
                            focusUnit = findFreeUnit();
                        }
                    } else if (AppContext.keyInput.isPressed(1) || (!hasTarget && AppContext.keyInput.isPressed(131072))) {
                        // Deploy unit
                        if (aliveAllyCount < 9) {
                            int bestLane = -1;
                            int maxNum = 0;
                            if (allyLane1 != null) {
                                maxNum = allyLane1.count();
                                bestLane = 0;
                            }
                            if (allyLane2 != null && maxNum < allyLane2.count()) {
                                maxNum = allyLane2.count();
                                bestLane = 1;
                            }
                            if (allyLane3 != null && maxNum < allyLane3.count()) {
                                bestLane = 2;
                            }
                            spawnUnit(0, bestLane);
                            aliveAllyCount++;
                        }
                    }
                }
                break;

            case 1:
                // Player wins
                if (AppContext.keyInput.isPressed(458784)) {
                    if (netStage == 0) {
                        netStage = 1;
                    } else if (netStage == 1 && (currentMode == 1 || currentMode == 7)) {
                        netStage = 2;
                        battleResults[0] = 1; // win
                        battleResults[1] = enemyLosses[0] + enemyLosses[1] + enemyLosses[2] + enemyLosses[3] + enemyLosses[4] + enemyLosses[5];
                        battleResults[2] = deltaArray[0] + deltaArray[1] + deltaArray[2] + deltaArray[3] + deltaArray[4] + deltaArray[5];
                        if (currentMode == 1) {
                            battleResults[3] = (int) calculator.computeReward(10, battleResults[1], cityModel.rank, players[playerSlot].level);
                        } else if (currentMode == 7) {
                            int enemyTeam = Integer.parseInt(((String[]) (String[]) arenaList.elementAt(selectedIndex))[0]);
                            battleResults[3] = (int) calculator.computeReward(10, battleResults[1], players[playerIndex].level, enemyTeam);
                        }
                        battleResults[4] = battleResults[3] / 100;
                        if (TimedEffects.isVipActive()) {
                            battleResults[3] <<= 1;
                        }
                        if (TimedEffects.isSecondActive()) {
                            battleResults[4] <<= 1;
                        }
                    } else if (currentMode == 5) {
                        settleWager(true);
                    } else if (currentMode == 3) {
                        setMode((byte) 11);
                    } else if (currentMode == 1) {
                        String data = new StringBuffer().append("1;").append(cityModel.tag).append(",").append(calculator.computeReward(10, enemyLosses[0] + enemyLosses[1] + enemyLosses[2] + enemyLosses[3] + enemyLosses[4] + enemyLosses[5], cityModel.rank, players[playerSlot].level)).append(",").append(deltaArray[0]).append(",").append(deltaArray[1]).append(",").append(deltaArray[2]).append(",").append(deltaArray[3]).append(",").append(deltaArray[4]).append(",").append(deltaArray[5]).append(",").append(StrategyScreen.encodeArmy(deltaArray)).append(";").append(packKey(mapX, mapY, players[playerIndex].id)).append(",").append(calculator.computeReward(10, deltaArray[0] + deltaArray[1] + deltaArray[2] + deltaArray[3] + deltaArray[4] + deltaArray[5], players[playerSlot].level, cityModel.rank)).append(",").append(enemyLosses[0]).append(",").append(enemyLosses[1]).append(",").append(enemyLosses[2]).append(",").append(enemyLosses[3]).append(",").append(enemyLosses[4]).append(",").append(enemyLosses[5]).append(",").append(StrategyScreen.encodeArmy(enemyLosses)).toString();
                        int crc = GameUtil.crc32Update(~GameUtil.crc32(data.getBytes(), 0, data.length()), GameUtil.configChecksum);
                        String sig = new StringBuffer().append(sessionId).append(",").append(Integer.toHexString(crc).toUpperCase()).append(",").append(cityModel.total).append(",").append(playedCardCount).toString();
                        AppContext.keyInput.sendRequest(1023, new StringBuffer().append("GC-WAR ").append(data).append(";").append(sig).toString());
                        network.submit(calculator.computeReward(10, enemyLosses[0] + enemyLosses[1] + enemyLosses[2] + enemyLosses[3] + enemyLosses[4] + enemyLosses[5], cityModel.rank, players[playerSlot].level));

                        if (players[playerIndex].dataId != 0) {
                            players[playerIndex].userId = AppContext.keyInput.getUserId();
                            players[playerIndex].dataId = messageBox.maxCount;
                            players[playerIndex].extra = cityModel.extraStats;
                        }
                        if (players[playerIndex].level > 5) {
                            messageBox.locked = false;
                        }
                        setMode((byte) 26);
                    } else if (currentMode == 7) {
                        int totalEnemy = enemyLosses[0] + enemyLosses[1] + enemyLosses[2] + enemyLosses[3] + enemyLosses[4] + enemyLosses[5];
                        applyDeltas();
                        int enemyTeam = Integer.parseInt(((String[]) (String[]) arenaList.elementAt(selectedIndex))[0]);
                        String data = new StringBuffer().append(packKey(mapX, mapY, players[playerIndex].id)).append(";").append(deltaArray[0]).append(",").append(deltaArray[1]).append(",").append(deltaArray[2]).append(",").append(deltaArray[3]).append(",").append(deltaArray[4]).append(",").append(deltaArray[5]).append(",").append(StrategyScreen.encodeArmy(deltaArray)).append(";").append(enemyTeam).append(",").append(totalEnemy).toString();
                        int crc = GameUtil.crc32Update(~GameUtil.crc32(data.getBytes(), 0, data.length()), GameUtil.configChecksum);
                        String sig = new StringBuffer().append(sessionId).append(",").append(Integer.toHexString(crc).toUpperCase()).append(",").append(cityModel.total).append(",").append(playedCardCount).toString();
                        AppContext.keyInput.sendRequest(1067, new StringBuffer().append("GC-ACTRES ").append(data).append(";").append(sig).toString());
                        network.submit(calculator.computeReward(10, totalEnemy, players[playerIndex].level, enemyTeam));
                        setMode((byte) 11);
                    } else if (currentMode == 6) {
                        if (Candidate.current.level > 0) {
                            garrisonLevels[Candidate.current.level - 1] = Candidate.current.taskId;
                        }
                        AppContext.keyInput.sendRequest(1046, new StringBuffer().append("GC-TASK ").append(Candidate.current.taskId).append(",").append(garrisonLevels[0]).append("#").append(garrisonLevels[1]).append("#").append(garrisonLevels[2]).toString());
                        dialogState.showMessage("正在和服务器通讯请稍候");
                        detailMode = 2;
                        setMode((byte) 22);
                    } else {
                        setMode((byte) 22);
                    }
                }
                break;

            case 2:
                // Player loses
                if (AppContext.keyInput.isPressed(458784)) {
                    if (netStage == 0) {
                        netStage = 1;
                    } else if (netStage == 1 && (currentMode == 1 || currentMode == 7)) {
                        netStage = 2;
                        battleResults[0] = 0; // lose
                        battleResults[1] = enemyLosses[0] + enemyLosses[1] + enemyLosses[2] + enemyLosses[3] + enemyLosses[4] + enemyLosses[5];
                        battleResults[2] = deltaArray[0] + deltaArray[1] + deltaArray[2] + deltaArray[3] + deltaArray[4] + deltaArray[5];
                        if (currentMode == 1) {
                            battleResults[3] = (int) calculator.computeReward(10, battleResults[1], cityModel.rank, players[playerSlot].level);
                        } else if (currentMode == 7) {
                            int enemyTeam = Integer.parseInt(((String[]) (String[]) arenaList.elementAt(selectedIndex))[0]);
                            battleResults[3] = (int) calculator.computeReward(10, battleResults[1], players[playerIndex].level, enemyTeam);
                        }
                        battleResults[4] = battleResults[3] / 100;
                        if (TimedEffects.isVipActive()) {
                            battleResults[3] <<= 1;
                        }
                        if (TimedEffects.isSecondActive()) {
                            battleResults[4] <<= 1;
                        }
                    } else if (currentMode == 5) {
                        settleWager(false);
                    } else if (currentMode == 3) {
                        setMode((byte) 11);
                    } else if (currentMode == 1) {
                        String data = new StringBuffer().append("0;").append(cityModel.tag).append(",").append(calculator.computeReward(10, enemyLosses[0] + enemyLosses[1] + enemyLosses[2] + enemyLosses[3] + enemyLosses[4] + enemyLosses[5], cityModel.rank, players[playerSlot].level)).append(",").append(deltaArray[0]).append(",").append(deltaArray[1]).append(",").append(deltaArray[2]).append(",").append(deltaArray[3]).append(",").append(deltaArray[4]).append(",").append(deltaArray[5]).append(",").append(StrategyScreen.encodeArmy(deltaArray)).append(";").append(packKey(mapX, mapY, players[playerIndex].id)).append(",").append(calculator.computeReward(10, deltaArray[0] + deltaArray[1] + deltaArray[2] + deltaArray[3] + deltaArray[4] + deltaArray[5], players[playerSlot].level, cityModel.rank)).append(",").append(enemyLosses[0]).append(",").append(enemyLosses[1]).append(",").append(enemyLosses[2]).append(",").append(enemyLosses[3]).append(",").append(enemyLosses[4]).append(",").append(enemyLosses[5]).append(",").append(StrategyScreen.encodeArmy(enemyLosses)).toString();
                        int crc = GameUtil.crc32Update(~GameUtil.crc32(data.getBytes(), 0, data.length()), GameUtil.configChecksum);
                        String sig = new StringBuffer().append(sessionId).append(",").append(Integer.toHexString(crc).toUpperCase()).append(",").append(cityModel.total).append(",").append(playedCardCount).toString();
                        AppContext.keyInput.sendRequest(1023, new StringBuffer().append("GC-WAR ").append(data).append(";").append(sig).toString());
                        setMode((byte) 22);
                        screenState = 0;
                        network.submit(calculator.computeReward(10, enemyLosses[0] + enemyLosses[1] + enemyLosses[2] + enemyLosses[3] + enemyLosses[4] + enemyLosses[5], cityModel.rank, players[playerSlot].level));
                        messageBox.budget -= 40;
                        if (messageBox.budget < 50) {
                            messageBox.budget = 50;
                        }
                    } else if (currentMode == 7) {
                        int totalEnemy = enemyLosses[0] + enemyLosses[1] + enemyLosses[2] + enemyLosses[3] + enemyLosses[4] + enemyLosses[5];
                        applyDeltas();
                        int enemyTeam = Integer.parseInt(((String[]) (String[]) arenaList.elementAt(selectedIndex))[0]);
                        String data = new StringBuffer().append(packKey(mapX, mapY, players[playerIndex].id)).append(";").append(deltaArray[0]).append(",").append(deltaArray[1]).append(",").append(deltaArray[2]).append(",").append(deltaArray[3]).append(",").append(deltaArray[4]).append(",").append(deltaArray[5]).append(",").append(StrategyScreen.encodeArmy(deltaArray)).append(";").append(enemyTeam).append(",").append(totalEnemy).toString();
                        int crc = GameUtil.crc32Update(~GameUtil.crc32(data.getBytes(), 0, data.length()), GameUtil.configChecksum);
                        String sig = new StringBuffer().append(sessionId).append(",").append(Integer.toHexString(crc).toUpperCase()).append(",").append(cityModel.total).append(",").append(playedCardCount).toString();
                        AppContext.keyInput.sendRequest(1067, new StringBuffer().append("GC-ACTRES ").append(data).append(";").append(sig).toString());
                        network.submit(calculator.computeReward(10, totalEnemy, players[playerIndex].level, enemyTeam));
                        setMode((byte) 11);
                    } else {
                        setMode((byte) 22);
                    }
                }
                break;
            }

            sortSprites();
            AppContext.keyInput.clearKeys();
            return;
        }
        setMode((byte) 11);
        AppContext.keyInput.clearKeys();
    }
}
