package com.garmelor;
import java.util.Random;
import javax.microedition.lcdui.CommandListener;

public final class BattleScreen extends BaseScreen implements CommandListener {
	private BattleUnit[] units;
	private BattleUnit rootNode;
	private BattleUnit enemyLane0;
	private BattleUnit enemyLane1;
	private BattleUnit enemyLane2;
	private BattleUnit allyLane0;
	private BattleUnit allyLane1;
	private BattleUnit allyLane2;
	private Sprite actionBurst;
	private Sprite sprite2;
	private Random random = new Random();
	/**
	 * Next free index in units; it only grows, as reserve lanes are created.
	 */
	private int unitCount = 0;
	private int aliveAllyCount;
	private int allyDefeatedCount;
	private int enemyDefeatedCount;
	private Hero2 clock2;
	private boolean actionActive;
	private boolean playerPending;
	private boolean enemyPending;
	private int actionSide;
	private int actionKind;
	private int playerCooldownTimer;
	private int playerCooldownLimit;
	private int enemyCooldownTimer;
	private int enemyCooldownLimit;
	private int actionPhase;
	private int eventLevel;
	private int[][] effectStates;
	private int[][] effectStatesB;
	private int playedCardCount = 0;
	private Hero2 enemyDeck;

	// Runs the current card action of either side and rolls whether a side plays its next card.
	private void updateBattle() {
		// actionSide 0 is the player (clock2), anything else is the enemy (enemyDeck). The phases
		// run in order: phase 0 lasts 3 ticks, phase 1 lasts 11, and phase 2 applies the card when
		// eventLevel reaches 6. Kind 3 then goes on to the burst animation in phases 3 and 4, and
		// kinds 0 to 2 end the action right there.
		if (this.actionActive) {
			switch (this.actionSide) {
				case 0:
					switch (this.actionPhase) {
						case 0:
							if (this.eventLevel < 2) {
								this.eventLevel++;
							} else {
								this.actionPhase = 1;
								this.eventLevel = 0;
							}
							break;
						case 1:
							this.eventLevel++;
							if (this.eventLevel > 10) {
								this.actionPhase = 2;
								this.eventLevel = 0;
							}
							break;
						case 2:
							this.eventLevel++;
							if (this.eventLevel == 6) {
								if (this.actionKind == 3) {
									this.actionPhase = 3;
									this.eventLevel = 0;
									this.actionBurst.setMode(0);
									this.actionBurst.setPosition2(120, 200);
									this.actionBurst.frame = 0;
								} else {
									if (this.actionKind == 0) {
										for (BattleUnit unit = (BattleUnit) this.rootNode.getFirst(); unit != null; unit = (BattleUnit) unit.getNext()) {
											// slot 0 is the player's side, matching the ally lanes
											// in returnUnitToPool. The offset bound limits the
											// card to player units with an offset below 320.
											if (unit.stats.isActive() && unit.slot == 0 && unit.stats.getScrollOffset() < 320) {
												unit.active = true;
												unit.debuffTimer = 100;
												unit.shielded = true;
												unit.shieldTimer = 20;
												// The bonus is taken from BasicAtk, not the current
												// Atk, so a second cast adds the same amount instead
												// of compounding. Example: BasicAtk 50 with
												// rarityBonus[0] = 5 gives 50 * 15 / 100 = 7
												// (integer division drops the .5). The amount is
												// kept in debuffAmount alongside the 100-tick timer.
												unit.debuffAmount = unit.stats.findIndex("BasicAtk") * (10 + this.clock2.rarityBonus[0]) / 100;
												unit.stats.setText("Atk", unit.stats.findIndex("Atk") + unit.debuffAmount);
											}
										}
										this.actionActive = false;
										this.playerCooldownTimer = 0;
										// Cooldown limit example: randomInt(10) = 3 gives (5 + 3)
										// * 10 = 80 ticks before the next roll.
										this.playerCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
										this.eventLevel = 0;
									} else {
										if (this.actionKind == 2) {
											for (BattleUnit unit = (BattleUnit) this.rootNode.getFirst(); unit != null; unit = (BattleUnit) unit.getNext()) {
												if (unit.stats.isActive() && unit.slot == 0 && unit.stats.getScrollOffset() < 320) {
													// Morale rises by 5 per bonus point and never
													// exceeds 100. Example: bonus 3 adds 15.
													unit.stats.setText("Morale", Math.min(unit.stats.findIndex("Morale") + 5 * this.clock2.rarityBonus[2], 100));
												}
											}
											this.actionActive = false;
											this.playerCooldownTimer = 0;
											this.playerCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
											this.eventLevel = 0;
										} else {
											if (this.actionKind == 1) {
												for (BattleUnit unit = (BattleUnit) this.rootNode.getFirst(); unit != null; unit = (BattleUnit) unit.getNext()) {
													if (unit.stats.isActive() && unit.slot == 0 && unit.stats.getScrollOffset() < 320) {
														unit.stats.setText("ShowRecoverCount", 0);
														unit.stats.setText("ShowRecover", 1);
														// Heals a percentage of MaxLife, capped at MaxLife.
														// Example: MaxLife 200 with bonus 5 adds 200 * 15 /
														// 100 = 30. ShowRecoverCount is reset before
														// ShowRecover is raised.
														unit.stats.setText("Life", Math.min(unit.stats.findIndex("Life") + unit.stats.findIndex("MaxLife") * (10 + this.clock2.rarityBonus[1]) / 100, unit.stats.findIndex("MaxLife")));
													}
												}
												this.actionActive = false;
												this.playerCooldownTimer = 0;
												this.playerCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
												this.eventLevel = 0;
											}
										}
									}
								}
							}
							break;
						case 3:
							this.actionBurst.update();
							if (this.actionBurst.isDone()) {
								this.actionPhase = 4;
								this.sprite2.setMode(2);
								this.sprite2.setPosition2(120, 200);
								this.sprite2.frame = 0;
							}
							break;
						case 4:
							this.sprite2.update();
							this.eventLevel++;
							if (this.eventLevel >= 20) {
								this.actionActive = false;
								this.playerCooldownTimer = 0;
								this.playerCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
								this.eventLevel = 0;
								for (BattleUnit unit = (BattleUnit) this.rootNode.getFirst(); unit != null; unit = (BattleUnit) unit.getNext()) {
									if (unit.stats.isActive() && unit.slot == 1 && unit.stats.getScrollOffset() > 0) {
										// Multiplying before dividing keeps small percentages from
										// truncating to zero. Example: MaxLife 300 with
										// rarityBonus[3] = 5 gives 300 * 10 / 100 = 30.
										unit.stats.setLevel(unit.stats.findIndex("MaxLife") * (2 * this.clock2.rarityBonus[3]) / 100);
									}
								}
								// Every row is reset to {1, 5 + randomInt(10), 0}, and then four
								// randomly picked rows get column 0 cleared. Picks can repeat, so
								// between one and four rows end up cleared. The row index comes
								// from randomInt(10), so the table needs a row for every value
								// that call can return.
								for (int i = 0; i < (this.effectStates).length; i++) {
									this.effectStates[i][0] = (1);
									this.effectStates[i][1] = (5 + GameUtil.randomInt(10));
									this.effectStates[i][2] = (0);
								}
								this.effectStates[GameUtil.randomInt(10)][0] = (0);
								this.effectStates[GameUtil.randomInt(10)][0] = (0);
								this.effectStates[GameUtil.randomInt(10)][0] = (0);
								this.effectStates[GameUtil.randomInt(10)][0] = (0);
							}
							break;
					}
					break;
				default:
					switch (this.actionPhase) {
						case 0:
							if (this.eventLevel < 2) {
								this.eventLevel++;
							} else {
								this.actionPhase = 1;
								this.eventLevel = 0;
							}
							break;
						case 1:
							this.eventLevel++;
							if (this.eventLevel > 10) {
								this.actionPhase = 2;
								this.eventLevel = 0;
							}
							break;
						case 2:
							this.eventLevel++;
							if (this.eventLevel == 6) {
								if (this.actionKind == 3) {
									this.actionPhase = 3;
									this.eventLevel = 0;
									this.actionBurst.setMode(0);
									this.actionBurst.frame = 0;
									this.actionBurst.setPosition2(120, 120);
								} else {
									if (this.actionKind == 0) {
										for (BattleUnit unit = (BattleUnit) this.rootNode.getFirst(); unit != null; unit = (BattleUnit) unit.getNext()) {
											if (unit.stats.isActive() && unit.slot == 1 && unit.stats.getScrollOffset() > 0) {
												unit.active = true;
												unit.debuffTimer = 100;
												unit.debuffAmount = unit.stats.findIndex("BasicAtk") * (10 + this.enemyDeck.rarityBonus[0]) / 100;
												unit.stats.setText("Atk", unit.stats.findIndex("Atk") + unit.debuffAmount);
											}
										}
										this.actionActive = false;
										this.enemyCooldownTimer = 0;
										this.enemyCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
										this.eventLevel = 0;
									} else {
										if (this.actionKind == 2) {
											for (BattleUnit unit = (BattleUnit) this.rootNode.getFirst(); unit != null; unit = (BattleUnit) unit.getNext()) {
												if (unit.stats.isActive() && unit.slot == 1 && unit.stats.getScrollOffset() > 0) {
													unit.stats.setText("Morale", Math.min(unit.stats.findIndex("Morale") + 5 * this.clock2.rarityBonus[2], 100));
												}
											}
											this.actionActive = false;
											this.enemyCooldownTimer = 0;
											this.enemyCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
											this.eventLevel = 0;
										} else {
											if (this.actionKind == 1) {
												for (BattleUnit unit = (BattleUnit) this.rootNode.getFirst(); unit != null; unit = (BattleUnit) unit.getNext()) {
													if (unit.stats.isActive() && unit.slot == 1 && unit.stats.getScrollOffset() < 320) {
														unit.stats.setText("ShowRecoverCount", 0);
														unit.stats.setText("ShowRecover", 1);
														unit.stats.setText("Life", Math.min(unit.stats.findIndex("Life") + unit.stats.findIndex("MaxLife") * (10 + this.clock2.rarityBonus[1]) / 100, unit.stats.findIndex("MaxLife")));
													}
												}
												this.actionActive = false;
												this.enemyCooldownTimer = 0;
												this.enemyCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
												this.eventLevel = 0;
											}
										}
									}
								}
							}
							break;
						case 3:
							this.actionBurst.update();
							if (this.actionBurst.isDone()) {
								this.actionPhase = 4;
								this.sprite2.setMode(3);
								this.sprite2.setPosition2(120, 120);
								this.sprite2.frame = 0;
							}
							break;
						case 4:
							this.sprite2.update();
							this.eventLevel++;
							if (this.eventLevel >= 20) {
								this.actionActive = false;
								this.enemyCooldownTimer = 0;
								this.enemyCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
								this.eventLevel = 0;
								for (BattleUnit unit = (BattleUnit) this.rootNode.getFirst(); unit != null; unit = (BattleUnit) unit.getNext()) {
									if (unit.stats.isActive() && unit.slot == 0 && unit.stats.getScrollOffset() < 320) {
										unit.stats.setLevel(unit.stats.findIndex("MaxLife") * (2 * this.enemyDeck.rarityBonus[3]) / 100);
									}
								}
								for (int i = 0; i < (this.effectStatesB).length; i++) {
									this.effectStatesB[i][0] = (1);
									this.effectStatesB[i][1] = (5 + GameUtil.randomInt(10));
									this.effectStatesB[i][2] = (0);
								}
								this.effectStatesB[GameUtil.randomInt(10)][0] = (0);
								this.effectStatesB[GameUtil.randomInt(10)][0] = (0);
								this.effectStatesB[GameUtil.randomInt(10)][0] = (0);
								this.effectStatesB[GameUtil.randomInt(10)][0] = (0);
							}
							break;
					}
					break;
			}
		}
		// One action runs at a time. A side's cooldown keeps ticking while the other side's action
		// plays, but a pending card only starts once no action is active. The player block runs
		// first, so when both sides are pending in the same tick, the player's card wins and the
		// enemy stays pending.
		if (!this.actionActive || this.actionActive && this.actionSide == 1) {
			if (!this.playerPending) {
				this.playerCooldownTimer++;
				if (this.playerCooldownTimer > this.playerCooldownLimit) {
					// The timer is clamped at the limit, so a side waiting on a failed check
					// doesn't keep counting up. luck is the threshold compared against
					// randomInt(100); a miss restarts the cooldown with a fresh limit.
					this.playerCooldownTimer = this.playerCooldownLimit;
					if (GameUtil.randomInt(100) < this.clock2.luck) {
						this.playerPending = true;
					} else {
						this.playerCooldownTimer = 0;
						this.playerCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
					}
				}
			} else {
				if (!this.actionActive) {
					// A negative rollBonus result or zero actionPoints cancels the pending card
					// and restarts the cooldown. Only player cards count toward playedCardCount.
					int cardKind = this.clock2.rollBonus();
					if (cardKind >= 0 && this.clock2.actionPoints > 0) {
						this.playerPending = false;
						this.actionActive = true;
						this.actionSide = 0;
						this.actionPhase = 0;
						this.actionKind = cardKind;
						this.clock2.actionPoints--;
						this.playedCardCount++;
					} else {
						this.playerPending = false;
						this.playerCooldownTimer = 0;
						this.playerCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
					}
				}
			}
		}
		if (!this.actionActive || this.actionActive && this.actionSide == 0) {
			if (!this.enemyPending) {
				this.enemyCooldownTimer++;
				if (this.enemyCooldownTimer > this.enemyCooldownLimit) {
					this.enemyCooldownTimer = this.enemyCooldownLimit;
					if (GameUtil.randomInt(100) < this.enemyDeck.luck) {
						this.enemyPending = true;
					} else {
						this.enemyCooldownTimer = 0;
						this.enemyCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
					}
				}
			} else {
				if (!this.actionActive) {
					int cardKind = this.enemyDeck.rollBonus();
					if (cardKind >= 0 && this.enemyDeck.actionPoints > 0) {
						this.enemyPending = false;
						this.actionActive = true;
						this.actionSide = 1;
						this.actionPhase = 0;
						this.actionKind = cardKind;
						this.enemyDeck.actionPoints--;
					} else {
						this.enemyPending = false;
						this.enemyCooldownTimer = 0;
						this.enemyCooldownLimit = (5 + GameUtil.randomInt(10)) * 10;
					}
				}
			}
		}
	}

	/**
	 * Enemies march in until the offset reaches 20, and allies until it falls to 300 or less; both
	 * then switch to state 0. When the path is blocked, the unit keeps its state and tries again
	 * on the next call.
	 */
	private void marchUnit(BattleUnit unit) {
		if (unit.slot == 1) {
			if (unit.stats.getScrollOffset() >= 20) {
				unit.state = 0;
				return;
			}
			if (this.canMoveUnit(unit, 2)) {
				unit.stats.moveBy(2, unit.stats.findIndex("Speed"));
				return;
			}
		} else {
			if (unit.stats.getScrollOffset() > 300) {
				if (this.canMoveUnit(unit, 0)) {
					unit.stats.setSelected(0);
					unit.stats.setMode(4);
					unit.stats.moveBy(0, unit.stats.findIndex("Speed"));
				}
			} else {
				unit.state = 0;
			}
		}
	}

	// Puts a unit that left the field back into its lane's reserve, creating the reserve on first use.
	private void returnUnitToPool(BattleUnit unit) {
		// Reserve lanes are created lazily in the next free slot of units, so units must have room
		// for up to six reserve nodes beyond what is already stored. Each lane is created only
		// once because later calls find it non-null.
		if (unit.slot == 0) {
			switch (unit.lane) {
				case 0:
					if (this.allyLane0 == null) {
						this.units[this.unitCount] = new BattleUnit(null, 0, unit.lane);
						this.allyLane0 = this.units[this.unitCount];
						this.unitCount++;
					}
					break;
				case 1:
					if (this.allyLane1 == null) {
						this.units[this.unitCount] = new BattleUnit(null, 0, unit.lane);
						this.allyLane1 = this.units[this.unitCount];
						this.unitCount++;
					}
					break;
				case 2:
					if (this.allyLane2 == null) {
						this.units[this.unitCount] = new BattleUnit(null, 0, unit.lane);
						this.allyLane2 = this.units[this.unitCount];
						this.unitCount++;
					}
					break;
			}
			switch (unit.lane) {
				case 0:
					this.allyLane0.insert(unit, null);
					break;
				case 1:
					this.allyLane1.insert(unit, null);
					break;
				case 2:
					this.allyLane2.insert(unit, null);
					break;
			}
			this.aliveAllyCount--;
			this.allyDefeatedCount++;
		} else {
			switch (unit.lane) {
				case 0:
					if (this.enemyLane0 == null) {
						this.units[this.unitCount] = new BattleUnit(null, 1, unit.lane);
						this.enemyLane0 = this.units[this.unitCount];
						this.unitCount++;
					}
					break;
				case 1:
					if (this.enemyLane1 == null) {
						this.units[this.unitCount] = new BattleUnit(null, 1, unit.lane);
						this.enemyLane1 = this.units[this.unitCount];
						this.unitCount++;
					}
					break;
				case 2:
					if (this.enemyLane2 == null) {
						this.units[this.unitCount] = new BattleUnit(null, 1, unit.lane);
						this.enemyLane2 = this.units[this.unitCount];
						this.unitCount++;
					}
					break;
			}
			switch (unit.lane) {
				case 0:
					this.enemyLane0.insert(unit, null);
					break;
				case 1:
					this.enemyLane1.insert(unit, null);
					break;
				case 2:
					this.enemyLane2.insert(unit, null);
					break;
			}
			// An enemy that leaves is replaced at once from the same lane's reserve. If that
			// reserve held nothing else, the unit just returned is the one sent back out. Allies
			// are not replaced here; they only lower aliveAllyCount.
			this.spawnUnit(unit.slot, unit.lane);
			this.enemyDefeatedCount++;
		}
	}

	private boolean tryEscape(BattleUnit unit) {
		// The unit flees toward the nearer side edge and is withdrawn only once it is 40 pixels
		// past that edge. Durable is then restored to a percentage of MaxDurable. Example:
		// MaxDurable 80 with EscapeRecoverDurable 50 gives 40.
		if (unit.stats.getCount() < (ScreenSize.width >> 1)) {
			unit.stats.setSelected(3);
			unit.stats.setMode(5);
			unit.stats.moveBy(3, unit.stats.findIndex("Speed"));
			if (unit.stats.getCount() < -40) {
				unit.stats.setText("Durable", unit.stats.findIndex("MaxDurable") * GameUtil.defaultProps.getInt("EscapeRecoverDurable") / 100);
				// The unit is taken off the field list before it is inserted into a reserve, so it
				// is never on both lists.
				this.rootNode.remove(unit);
				this.returnUnitToPool(unit);
				return true;
			}
		} else {
			unit.stats.setSelected(1);
			unit.stats.setMode(5);
			unit.stats.moveBy(1, unit.stats.findIndex("Speed"));
			if (unit.stats.getCount() > ScreenSize.width + 40) {
				unit.stats.setText("Durable", unit.stats.findIndex("MaxDurable") * GameUtil.defaultProps.getInt("EscapeRecoverDurable") / 100);
				this.rootNode.remove(unit);
				this.returnUnitToPool(unit);
				return true;
			}
		}
		return false;
	}

	private boolean engageTarget(BattleUnit unit) {
		// An enemy with no Durable left stops attacking and enters state 10 for 30 ticks.
		if (unit.slot == 1 && unit.stats.findIndex("Durable") <= 0) {
			unit.state = 10;
			unit.stateTimer = 30;
		} else if (unit.pushMode == 0) {
			// Directions as used here: 0 lowers the scroll offset and 2 raises it, 3 lowers the
			// count and 1 raises it. An attack needs the two counts within 4 of each other and the
			// offsets closer than AttackRange. Otherwise, if the offsets are aligned within 4 and
			// the counts are less than 65 apart, the unit turns sideways toward the opponent.
			if (Math.abs(unit.stats.getCount() - unit.opponent.stats.getCount()) < 4 && Math.abs(unit.opponent.stats.getScrollOffset() - unit.stats.getScrollOffset()) < unit.stats.findIndex("AttackRange")) {
				// Only enemies (slot 1) use the morale special attack, and it spends all Morale.
				// Types 0 and 3 take state 12 with a 100-tick stunTimer; types 1 and 4 take state
				// 13 with a 4-tick stunTimer.
				if (unit.slot == 1 && unit.stats.findIndex("Morale") >= 60) {
					if (unit.opponent.stats.getScrollOffset() < unit.stats.getScrollOffset()) {
						unit.stats.setSelected(0);
					} else {
						unit.stats.setSelected(2);
					}
					switch (unit.stats.findIndex("Type")) {
						case 0:
						case 3:
							switch (unit.stats.getSelected()) {
								case 0:
									unit.stats.setMode(20);
									break;
								case 2:
									unit.stats.setMode(19);
									break;
							}
							unit.state = 12;
							unit.stunTimer = 100;
							break;
						case 1:
						case 4:
							switch (unit.stats.getSelected()) {
								case 0:
									unit.stats.setMode(23);
									break;
								case 2:
									unit.stats.setMode(22);
									break;
							}
							unit.state = 13;
							unit.stunTimer = 4;
							break;
					}
					unit.stats.setText("Morale", 0);
					return true;
				} else {
					if (unit.opponent.stats.getScrollOffset() < unit.stats.getScrollOffset()) {
						unit.stats.setSelected(0);
					} else {
						unit.stats.setSelected(2);
					}
					switch (unit.stats.getSelected()) {
						case 0:
							unit.stats.setSpeed(11);
							break;
						case 1:
							break;
						case 2:
							unit.stats.setSpeed(9);
							break;
						case 3:
							break;
					}
					markAttacking(unit);
					return true;
				}
			} else if (Math.abs(unit.opponent.stats.getScrollOffset() - unit.stats.getScrollOffset()) < 4 && Math.abs(unit.opponent.stats.getCount() - unit.stats.getCount()) < 65) {
				if (unit.opponent.stats.getCount() < unit.stats.getCount()) {
					unit.stats.setSelected(3);
				} else {
					unit.stats.setSelected(1);
				}
				switch (unit.stats.getSelected()) {
					case 0:
						break;
					case 1:
						unit.stats.setSpeed(13);
						break;
					case 2:
						break;
					case 3:
						unit.stats.setSpeed(13);
						break;
				}
				markAttacking(unit);
				return true;
			}
		}
		return false;
	}

	private void chooseApproach(BattleUnit unit) {
		// When the straight path toward the opponent is blocked, the unit picks a side-step state
		// for whichever side is open. If both sides are open, a coin flip decides; Math.abs of
		// nextInt() % 2 is always 0 or 1. If the chosen side has no free block, it falls back to
		// state 0.
		if (unit.stats.getValueAt(unit.stats.findIndex("Speed")) == 0) {
			unit.stats.moveBy(0, unit.stats.findIndex("Speed"));
		} else {
			if (unit.stats.getScrollOffset() < unit.opponent.stats.getScrollOffset()) {
				if (!this.canMoveUnit(unit, 2) && !this.canMoveUnit(unit, 3)) {
					if (this.canMoveBlock(unit, 1)) {
						unit.state = 4;
					} else {
						unit.state = 0;
					}
				} else if (!this.canMoveUnit(unit, 2) && !this.canMoveUnit(unit, 1)) {
					if (this.canMoveBlock(unit, 3)) {
						unit.state = 5;
					} else {
						unit.state = 0;
					}
				} else if (!this.canMoveUnit(unit, 2)) {
					if (Math.abs(this.random.nextInt() % 2) == 0) {
						if (this.canMoveBlock(unit, 1)) {
							unit.state = 4;
						} else {
							unit.state = 0;
						}
					} else {
						if (this.canMoveBlock(unit, 3)) {
							unit.state = 5;
						} else {
							unit.state = 0;
						}
					}
				} else {
					unit.state = 0;
				}
			} else {
				if (unit.stats.getScrollOffset() > unit.opponent.stats.getScrollOffset()) {
					if (!this.canMoveUnit(unit, 0) && !this.canMoveUnit(unit, 3)) {
						if (this.canMoveBlock(unit, 1)) {
							unit.state = 6;
						} else {
							unit.state = 0;
						}
					} else if (!this.canMoveUnit(unit, 0) && !this.canMoveUnit(unit, 1)) {
						if (this.canMoveBlock(unit, 3)) {
							unit.state = 7;
						} else {
							unit.state = 0;
						}
					} else if (!this.canMoveUnit(unit, 0)) {
						if (Math.abs(this.random.nextInt() % 2) == 0) {
							if (this.canMoveBlock(unit, 1)) {
								unit.state = 6;
							} else {
								unit.state = 0;
							}
						} else {
							if (this.canMoveBlock(unit, 3)) {
								unit.state = 7;
							} else {
								unit.state = 0;
							}
						}
					} else {
						unit.state = 0;
					}
				} else {
					unit.state = 0;
				}
			}
		}
	}

	/**
	 * The unit moves forward as soon as direction 2 opens and returns to state 0 after that step.
	 * While forward is blocked it slides in direction 1, and it gives up with state 0 if neither
	 * is free.
	 */
	private void advanceFront(BattleUnit unit) {
		if (unit.stats.getValueAt(unit.stats.findIndex("Speed")) == 0) {
			unit.stats.moveBy(0, unit.stats.findIndex("Speed"));
		} else if (this.canMoveUnit(unit, 2)) {
			unit.state = 0;
			unit.stats.setSelected(2);
			unit.stats.setMode(3);
			unit.stats.moveBy(2, unit.stats.findIndex("Speed"));
		} else if (this.canMoveUnit(unit, 1) && !this.canMoveUnit(unit, 2)) {
			unit.stats.setSelected(1);
			unit.stats.setMode(5);
			unit.stats.moveBy(1, unit.stats.findIndex("Speed"));
		} else {
			unit.state = 0;
		}
	}

	/**
	 * Same as advanceFront, but the side-step goes in direction 3.
	 */
	private void advanceBack(BattleUnit unit) {
		if (unit.stats.getValueAt(unit.stats.findIndex("Speed")) == 0) {
			unit.stats.moveBy(0, unit.stats.findIndex("Speed"));
		} else if (this.canMoveUnit(unit, 2)) {
			unit.state = 0;
			unit.stats.setSelected(2);
			unit.stats.setMode(3);
			unit.stats.moveBy(2, unit.stats.findIndex("Speed"));
		} else if (this.canMoveUnit(unit, 3) && !this.canMoveUnit(unit, 2)) {
			unit.stats.setSelected(3);
			unit.stats.setMode(5);
			unit.stats.moveBy(3, unit.stats.findIndex("Speed"));
		} else {
			unit.state = 0;
		}
	}

	private void stepLeft(BattleUnit unit) {
		if (this.canMoveUnit(unit, 1)) {
			unit.stats.setSelected(1);
			unit.stats.setMode(5);
			unit.stats.moveBy(1, unit.stats.findIndex("Speed"));
		} else {
			unit.state = 0;
		}
	}

	private void stepRight(BattleUnit unit) {
		if (this.canMoveUnit(unit, 3)) {
			unit.stats.setSelected(3);
			unit.stats.setMode(5);
			unit.stats.moveBy(3, unit.stats.findIndex("Speed"));
		} else {
			unit.state = 0;
		}
	}

	/**
	 * Forward here is direction 0, with the side-step in direction 1.
	 */
	private void advanceFrontLeft(BattleUnit unit) {
		if (unit.stats.getValueAt(unit.stats.findIndex("Speed")) == 0) {
			unit.stats.moveBy(0, unit.stats.findIndex("Speed"));
		} else if (this.canMoveUnit(unit, 0)) {
			unit.state = 0;
			unit.stats.setSelected(0);
			unit.stats.setMode(4);
			unit.stats.moveBy(0, unit.stats.findIndex("Speed"));
		} else if (this.canMoveUnit(unit, 1) && !this.canMoveUnit(unit, 0)) {
			unit.stats.setSelected(1);
			unit.stats.setMode(5);
			unit.stats.moveBy(1, unit.stats.findIndex("Speed"));
		} else {
			unit.state = 0;
		}
	}

	/**
	 * Forward here is direction 0, with the side-step in direction 3.
	 */
	private void advanceBackLeft(BattleUnit unit) {
		if (unit.stats.getValueAt(unit.stats.findIndex("Speed")) == 0) {
			unit.stats.moveBy(0, unit.stats.findIndex("Speed"));
		} else if (this.canMoveUnit(unit, 0)) {
			unit.state = 0;
			unit.stats.setSelected(0);
			unit.stats.setMode(4);
			unit.stats.moveBy(0, unit.stats.findIndex("Speed"));
		} else if (this.canMoveUnit(unit, 3) && !this.canMoveUnit(unit, 0)) {
			unit.stats.setSelected(3);
			unit.stats.setMode(5);
			unit.stats.moveBy(3, unit.stats.findIndex("Speed"));
		} else {
			unit.state = 0;
		}
	}

	private static void markAttacking(BattleUnit unit) {
		// Writes the state only when it differs, so a unit already in state 1 is left untouched.
		if (unit.state != 1) {
			unit.state = 1;
		}
	}

	// Takes the next reserve unit of the given side and lane and places it at that lane's entry point.
	private void spawnUnit(int side, int lane) {
		// An uncreated or empty reserve spawns nothing. Lanes 0, 1 and 2 enter at X 40, 120 and
		// 200. Enemies appear at Y -40 and allies at Y 360, and state 2 is set before the unit
		// joins the field list.
		BattleUnit front = null;
		if (side == 1) {
			switch (lane) {
				case 0:
					if (this.enemyLane0 != null) {
						front = (BattleUnit) this.enemyLane0.getFirst();
						if (front != null) {
							this.enemyLane0.remove(front);
							front.state = 2;
							this.rootNode.insert(front, null);
							front.stats.setText("X", 40);
							front.stats.setText("Y", -40);
						}
					}
					break;
				case 1:
					if (this.enemyLane1 != null) {
						front = (BattleUnit) this.enemyLane1.getFirst();
						if (front != null) {
							this.enemyLane1.remove(front);
							front.state = 2;
							this.rootNode.insert(front, null);
							front.stats.setText("X", 120);
							front.stats.setText("Y", -40);
						}
					}
					break;
				case 2:
					if (this.enemyLane2 != null) {
						front = (BattleUnit) this.enemyLane2.getFirst();
						if (front != null) {
							this.enemyLane2.remove(front);
							front.state = 2;
							this.rootNode.insert(front, null);
							front.stats.setText("X", 200);
							front.stats.setText("Y", -40);
						}
					}
					break;
			}
		} else {
			switch (lane) {
				case 0:
					if (this.allyLane0 != null) {
						front = (BattleUnit) this.allyLane0.getFirst();
						if (front != null) {
							this.allyLane0.remove(front);
							front.state = 2;
							this.rootNode.insert(front, null);
							front.stats.setText("X", 40);
							front.stats.setText("Y", 360);
						}
					}
					break;
				case 1:
					if (this.allyLane1 != null) {
						front = (BattleUnit) this.allyLane1.getFirst();
						if (front != null) {
							this.allyLane1.remove(front);
							front.state = 2;
							this.rootNode.insert(front, null);
							front.stats.setText("X", 120);
							front.stats.setText("Y", 360);
						}
					}
					break;
				case 2:
					if (this.allyLane2 != null) {
						front = (BattleUnit) this.allyLane2.getFirst();
						if (front != null) {
							this.allyLane2.remove(front);
							front.state = 2;
							this.rootNode.insert(front, null);
							front.stats.setText("X", 200);
							front.stats.setText("Y", 360);
						}
					}
					break;
			}
		}
	}

}
