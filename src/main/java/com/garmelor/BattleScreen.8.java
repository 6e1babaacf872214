package com.garmelor;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen implements CommandListener {
	private boolean showHint; // 是否显示提示页
	private int dialogX, dialogY; // 提示页的第三、四张图

	private BattleUnit[] units; // 单位数组
	private int hint5Image; // 提示图5
	private int hint6Image; // 提示图6
	private int unitCount = 0; // 单位计数器

	private int backgroundImage; // 战场背景
	private Sprite enemyActor; // 带站位的敌方单位模板
	private Sprite heroActor; // 玩家精灵
	private Sprite jianActor; // 可激活单位的模板
	private Sprite overlayActor; // 最上层绘制的精灵
	private Sprite barrierOne; // 跟随玩家绘制的效果一
	private Sprite barrierTwo; // 跟随玩家绘制的效果二

	private int barImage; // 血条图
	private byte cursorStep = 3; // 光标步长
	private int roundTimer; // 回合计时
	private byte playerStepY = 6; // 玩家Y步长
	private byte playerStepX = 6; // 玩家X步长

	private int battleResult; // 战斗结果: 1=胜利 2=失败
	private BattleUnit rootNode; // 单位链表头

	/**
	 * Indexed [layout][Pos] to give the two setPosition2 arguments.
	 */
	private int[][][] formationTable;
	private int hudImage; // 数字图
	private int[] cellTypes; // 选择项
	/**
	 * cellIndex is the highlighted icon. cursorDelay is the number of frames left to show the
	 * icons.
	 */
	private int cellIndex, cursorDelay;
	private int iconImage, buttonImage2;
	private int carEventIndex;

	// 按激活状态和纵坐标重新排列绘制顺序
	private void sortSprites() {
		// Each call makes one pass. A unit that is active while its successor is not, or whose
		// scroll offset exceeds its successor's, is moved after that successor and compared again.
		// Units it passed are not revisited, so one call can leave the list partly ordered. It
		// runs on every painted frame.
		BattleUnit current = (BattleUnit) rootNode.getChild();
		while (current != null) {
			BattleUnit next = (BattleUnit) current.getNext();
			if (next != null && current.stats.isActive() && !next.stats.isActive()) {
				rootNode.remove(current);
				rootNode.insert(current, next.getNext());
			} else if (next != null && current.stats.getScrollOffset() > next.stats.getScrollOffset()) {
				rootNode.remove(current);
				rootNode.insert(current, next.getNext());
			} else {
				current = (BattleUnit) current.getNext();
			}
		}
	}

	/**
	 * Returns the active unit of another slot with the smallest |count| + |scroll offset|
	 * difference, skipping states 2 and 11. Only distances under 1000 count, and null is returned
	 * when nothing qualifies.
	 */
	private BattleUnit findNearestOpponent(BattleUnit self) {
		int minDist = 1000;
		BattleUnit nearest = null;
		BattleUnit current = (BattleUnit) rootNode.getChild();
		while (current != null) {
			if (current != self && current.stats.isActive() && current.state != 2
					&& current.state != 11 && current.slot != self.slot) {
				int dist = Math.abs(current.stats.getCount()
						- self.stats.getCount())
						+ Math.abs(current.stats.getScrollOffset()
								- self.stats.getScrollOffset());
				if (dist < minDist) {
					minDist = dist;
					nearest = current;
				}
			}
			current = (BattleUnit) current.getNext();
		}
		if (nearest == null) {
			return null;
		}
		return nearest;
	}

	/**
	 * Picks the nearest same-slot unit with a larger count, with ties going to the smaller
	 * scroll-offset gap. If there is none on that side, it wraps to the unit with the smallest
	 * count, so the choice cycles. Units in state 10 or 11, or with a scroll offset of 320 or
	 * more, are skipped.
	 */
	private BattleUnit findNeighborRight(BattleUnit self) {
		if (self == null) {
			return null;
		}
		int minDist = 1000;
		BattleUnit result = null;
		BattleUnit current = (BattleUnit) rootNode.getChild();
		while (current != null) {
			if (current != self && current.stats.isActive() && current.state != 11 && current.state != 10 && current.slot == self.slot && current.stats.getScrollOffset() < 320) {
				if (current.stats.getCount() > self.stats.getCount()) {
					if (current.stats.getCount() - self.stats.getCount() < minDist) {
						minDist = current.stats.getCount() - self.stats.getCount();
						result = current;
					} else if (current.stats.getCount() - self.stats.getCount() == minDist && Math.abs(current.stats.getScrollOffset() - self.stats.getScrollOffset()) < Math.abs(result.stats.getScrollOffset() - self.stats.getScrollOffset())) {
						result = current;
					}
				}
			}
			current = (BattleUnit) current.getNext();
		}
		if (result != null) {
			return result;
		}
		int maxDist = 0;
		BattleUnit current2 = (BattleUnit) rootNode.getChild();
		while (current2 != null) {
			if (current2 != self && current2.stats.isActive() && current2.state != 11 && current2.state != 10 && current2.slot == self.slot && current2.stats.getScrollOffset() < 320 && current2.stats.getCount() < self.stats.getCount()) {
				if (self.stats.getCount() - current2.stats.getCount() > maxDist) {
					maxDist = self.stats.getCount() - current2.stats.getCount();
					result = current2;
				} else if (self.stats.getCount() - current2.stats.getCount() == maxDist && Math.abs(current2.stats.getScrollOffset() - self.stats.getScrollOffset()) < Math.abs(result.stats.getScrollOffset() - self.stats.getScrollOffset())) {
					result = current2;
				}
			}
			current2 = (BattleUnit) current2.getNext();
		}
		return result;
	}

	/**
	 * Mirror of findNeighborRight: it takes the nearest smaller count first, else wraps to the
	 * largest count.
	 */
	private BattleUnit findNeighborLeft(BattleUnit self) {
		if (self == null) {
			return null;
		}
		int minDist = 1000;
		BattleUnit result = null;
		BattleUnit current = (BattleUnit) rootNode.getChild();
		while (current != null) {
			if (current != self && current.stats.isActive()
					&& current.state != 11 && current.state != 10
					&& current.slot == self.slot
					&& current.stats.getScrollOffset() < 320) {
				if (current.stats.getCount() < self.stats.getCount()) {
					if (self.stats.getCount() - current.stats.getCount() < minDist) {
						minDist = self.stats.getCount() - current.stats.getCount();
						result = current;
					} else if (self.stats.getCount() - current.stats.getCount() == minDist
							&& Math.abs(current.stats.getScrollOffset() - self.stats.getScrollOffset()) < Math.abs(result.stats.getScrollOffset() - self.stats.getScrollOffset())) {
						result = current;
					}
				}
			}
			current = (BattleUnit) current.getNext();
		}
		if (result != null) {
			return result;
		}
		int maxDist = 0;
		BattleUnit current2 = (BattleUnit) rootNode.getChild();
		while (current2 != null) {
			if (current2 != self && current2.stats.isActive()
					&& current2.state != 11 && current2.state != 10
					&& current2.slot == self.slot
					&& current2.stats.getScrollOffset() < 320) {
				if (current2.stats.getCount() > self.stats.getCount()) {
					if (current2.stats.getCount() - self.stats.getCount() > maxDist) {
						maxDist = current2.stats.getCount() - self.stats.getCount();
						result = current2;
					} else if (current2.stats.getCount() - self.stats.getCount() == maxDist
							&& Math.abs(current2.stats.getScrollOffset() - self.stats.getScrollOffset()) < Math.abs(result.stats.getScrollOffset() - self.stats.getScrollOffset())) {
						result = current2;
					}
				}
			}
			current2 = (BattleUnit) current2.getNext();
		}
		return result;
	}

	/**
	 * Only units whose count is within 60 of self's count are treated as the same column. It takes
	 * the nearest one with a smaller scroll offset, else wraps to the one with the largest. Ties
	 * keep the first found in list order.
	 */
	private BattleUnit findNeighborUp(BattleUnit self) {
		if (self == null) {
			return null;
		}
		int minDist = 1000;
		BattleUnit result = null;
		BattleUnit current = (BattleUnit) rootNode.getChild();
		while (current != null) {
			if (current != self && current.stats.isActive() && current.state != 11 && current.state != 10 && current.slot == self.slot && current.stats.getScrollOffset() < 320) {
				if (Math.abs(current.stats.getCount() - self.stats.getCount()) < 60) {
					if (current.stats.getScrollOffset() < self.stats.getScrollOffset() && self.stats.getScrollOffset() - current.stats.getScrollOffset() < minDist) {
						minDist = self.stats.getScrollOffset() - current.stats.getScrollOffset();
						result = current;
					}
				}
			}
			current = (BattleUnit) current.getNext();
		}
		if (result != null) {
			return result;
		}
		int maxDist = 0;
		BattleUnit current2 = (BattleUnit) rootNode.getChild();
		while (current2 != null) {
			if (current2 != self && current2.stats.isActive() && current2.state != 11 && current2.state != 10 && current2.slot == self.slot && current2.stats.getScrollOffset() < 320) {
				if (current2.stats.getScrollOffset() > self.stats.getScrollOffset() && Math.abs(current2.stats.getCount() - self.stats.getCount()) < 60) {
					if (current2.stats.getScrollOffset() - self.stats.getScrollOffset() > maxDist) {
						maxDist = current2.stats.getScrollOffset() - self.stats.getScrollOffset();
						result = current2;
					}
				}
			}
			current2 = (BattleUnit) current2.getNext();
		}
		return result;
	}

	/**
	 * Same column rule as findNeighborUp, but it looks toward larger scroll offsets and wraps to
	 * the smallest.
	 */
	private BattleUnit findNeighborDown(BattleUnit self) {
		if (self == null) {
			return null;
		}
		int minDist = 1000;
		BattleUnit result = null;
		BattleUnit current = (BattleUnit) rootNode.getChild();
		while (current != null) {
			if (current != self && current.stats.isActive() && current.state != 11 && current.state != 10 && current.slot == self.slot && current.stats.getScrollOffset() < 320) {
				if (Math.abs(current.stats.getCount() - self.stats.getCount()) < 60) {
					if (current.stats.getScrollOffset() > self.stats.getScrollOffset() && current.stats.getScrollOffset() - self.stats.getScrollOffset() < minDist) {
						minDist = current.stats.getScrollOffset() - self.stats.getScrollOffset();
						result = current;
					}
				}
			}
			current = (BattleUnit) current.getNext();
		}
		if (result != null) {
			return result;
		}
		int maxDist = 0;
		BattleUnit current2 = (BattleUnit) rootNode.getChild();
		while (current2 != null) {
			if (current2 != self && current2.stats.isActive() && current2.state != 11 && current2.state != 10 && current2.slot == self.slot && current2.stats.getScrollOffset() < 320) {
				if (current2.stats.getScrollOffset() < self.stats.getScrollOffset() && Math.abs(current2.stats.getCount() - self.stats.getCount()) < 60) {
					if (self.stats.getScrollOffset() - current2.stats.getScrollOffset() > maxDist) {
						maxDist = self.stats.getScrollOffset() - current2.stats.getScrollOffset();
						result = current2;
					}
				}
			}
			current2 = (BattleUnit) current2.getNext();
		}
		return result;
	}

	/**
	 * Returns the first match in list order, which sortSprites can change between frames.
	 */
	private BattleUnit findFreeUnit() {
		BattleUnit current = (BattleUnit) rootNode.getChild();
		while (current != null) {
			if (current.slot == 0 && current.stats.isActive() && current.state != 10 && current.state != 11) {
				return current;
			}
			current = (BattleUnit) current.getNext();
		}
		return null;
	}

	/**
	 * Directions are 0 decreases y, 1 increases x, 2 increases y, 3 decreases x. The box is
	 * shifted by the unit's "Speed" value. Outside state 2 the box must stay on screen, with slot
	 * 1 above height - 40 and other slots at y 40 or more. In state 2 the screen limits are
	 * skipped.
	 */
	private boolean canMoveUnit(BattleUnit unit, int direction) {
		BattleUnit current = (BattleUnit) rootNode.getChild();
		int[] bounds = unit.stats.getItemBounds(0);
		switch (direction) {
		case 0:
			bounds[1] -= unit.stats.getValueAt(unit.stats
					.findIndex("Speed"));
			break;
		case 1:
			bounds[0] += unit.stats.getValueAt(unit.stats
					.findIndex("Speed"));
			break;
		case 2:
			bounds[1] += unit.stats.getValueAt(unit.stats
					.findIndex("Speed"));
			break;
		case 3:
			bounds[0] -= unit.stats.getValueAt(unit.stats
					.findIndex("Speed"));
			break;
		}
		if (unit.state != 2) {
			if (unit.slot == 1) {
				if (bounds[0] + bounds[2] > ScreenSize.width
						|| bounds[0] < 0
						|| bounds[1] + bounds[3] > ScreenSize.height - 40) {
					return false;
				}
			} else if (bounds[0] + bounds[2] > ScreenSize.width
					|| bounds[0] < 0 || bounds[1] < 40) {
				return false;
			}
		}
		while (current != null) {
			if (current != unit && current.stats.isActive()
					&& current.state != 11
					&& checkOverlap(current.stats.getItemBounds(0), bounds) == 1) {
				// Outside state 2 any overlap blocks. In state 2 only a unit of another slot
				// blocks, or a same-slot unit with a larger scroll offset for slot 1 and a smaller
				// one for other slots.
				if (unit.state != 2) {
					return false;
				}
				if (unit.slot != current.slot) {
					return false;
				}
				if (unit.slot == 1) {
					if (unit.stats.getScrollOffset() < current.stats.getScrollOffset()) {
						return false;
					}
				} else if (unit.stats.getScrollOffset() > current.stats.getScrollOffset()) {
					return false;
				}
			}
			current = (BattleUnit) current.getNext();
		}
		return true;
	}

	/**
	 * Tests a move of one full box width or height. Slot 1 must fit within y 0 to height - 30,
	 * other slots within 30 to height. Any overlap with an active unit not in state 11 blocks.
	 */
	private boolean canMoveBlock(BattleUnit unit, int direction) {
		BattleUnit current = (BattleUnit) rootNode.getChild();
		int[] bounds = unit.stats.getItemBounds(0);
		switch (direction) {
		case 0:
			bounds[1] -= bounds[3];
			break;
		case 1:
			bounds[0] += bounds[2];
			break;
		case 2:
			bounds[1] += bounds[3];
			break;
		case 3:
			bounds[0] -= bounds[2];
			break;
		}
		if (unit.slot == 1) {
			if (bounds[0] + bounds[2] > ScreenSize.width
					|| bounds[0] < 0
					|| bounds[1] < 0
					|| bounds[1] + bounds[3] > ScreenSize.height - 30) {
				return false;
			}
		} else if (bounds[0] + bounds[2] > ScreenSize.width
				|| bounds[0] < 0
				|| bounds[1] < 30
				|| bounds[1] + bounds[3] > ScreenSize.height) {
			return false;
		}
		while (current != null) {
			if (current != unit
					&& current.stats.isActive()
					&& current.state != 11
					&& checkOverlap(current.stats.getItemBounds(0),
							bounds) == 1) {
				return false;
			}
			current = (BattleUnit) current.getNext();
		}
		return true;
	}

	/**
	 * Two boxes given as {x, y, w, h} overlap when their centres are closer than half their summed
	 * size on both axes. "a[2] + b[2] >> 1" halves the sum because + binds tighter than >>.
	 * Example: widths of 10 at x 0 and x 9 give centres 5 and 14, a gap of 9 < 10, so 1. At x 10
	 * the gap is 10, so touching edges return 0. A null box returns 0.
	 */
	private static byte checkOverlap(int[] a, int[] b) {
		if (a == null || b == null) {
			return 0;
		}
		if (Math.abs(a[0] + (a[2] >> 1) - b[0] - (b[2] >> 1)) < a[2] + b[2] >> 1
				&& Math.abs(a[1] + (a[3] >> 1) - b[1] - (b[3] >> 1)) < (a[3] + b[3] >> 1)) {
			return 1;
		}
		return 0;
	}

	/**
	 * The switch covers 0–7 in pairs. formationTable needs a row for each layout and for each
	 * "Pos" value held by enemy units. Only units whose parent is enemyActor or jianActor are
	 * reset.
	 */
	private void assignTeams() {
		int layout = GameUtil.randomInt(8);
		int pickTeam = 0;
		int forceTeam = 0;
		switch (layout) {
		case 0:
		case 1:
			pickTeam = 2;
			forceTeam = 0;
			break;
		case 2:
		case 3:
			pickTeam = 3;
			forceTeam = 2;
			break;
		case 4:
		case 5:
			pickTeam = 0;
			forceTeam = 1;
			break;
		case 6:
		case 7:
			pickTeam = 1;
			forceTeam = 2;
			break;
		}
		for (int i = 0; i < unitCount; i++) {
			if (units[i] != null && units[i].stats != null) {
				if (((Sprite) units[i].stats).parent == enemyActor) {
					int posIdx = units[i].stats.findIndex("Pos"); // 位置编号
					((Sprite) units[i].stats).setPosition2(
							formationTable[layout][posIdx][0],
							formationTable[layout][posIdx][1]);
					units[i].stats.setText("Team", layout); // 分配队伍
					units[i].stats.setSelected(pickTeam);
					units[i].stats.setMode(forceTeam);
					units[i].stats.setText("EnemyState", 0);
					units[i].stats.setText("step", 0);
					units[i].stats.setText("IsAlive", 1); // 存活标记
					units[i].stats.setText("Life", 1);
				} else if (((Sprite) units[i].stats).parent == jianActor) {
					units[i].stats.setText("isActivated", 0);
					units[i].stats.setText("Life", 1);
				}
			}
		}
	}

	/**
	 * A unit blocks when it is active, or when it has EnemyType 6 even while inactive. EnemyType 2
	 * never blocks.
	 */
	private boolean isPathClear() {
		BattleUnit current = (BattleUnit) rootNode.getChild();
		int[] myBounds = heroActor.getItemBounds(0);
		while (current != null) {
			if (current.stats.findIndex("EnemyType") != 2
					&& current.stats != heroActor) {
				if ((current.stats.findIndex("EnemyType") == 6 || current.stats
						.isActive())
						&& checkOverlap(
								current.stats.getItemBounds(0), myBounds) == 1) {
					return false;
				}
			}
			current = (BattleUnit) current.getNext();
		}
		return true;
	}

	/**
	 * setSelected(direction) runs before the edge and overlap tests, so the facing changes even
	 * when the move is refused. The limits are the whole screen.
	 */
	private boolean movePlayer(int direction) {
		BattleUnit current = (BattleUnit) rootNode.getChild();
		int[] myBounds = heroActor.getItemBounds(0);
		switch (direction) {
		case 0:
			heroActor.setSelected(0);
			myBounds[1] -= playerStepY;
			if (myBounds[1] < 0) {
				return false;
			}
			break;
		case 1:
			heroActor.setSelected(1);
			myBounds[0] += playerStepX;
			if (myBounds[0] + myBounds[2] > ScreenSize.width) {
				return false;
			}
			break;
		case 2:
			heroActor.setSelected(2);
			myBounds[1] += playerStepY;
			if (myBounds[1] + myBounds[3] > ScreenSize.height) {
				return false;
			}
			break;
		case 3:
			heroActor.setSelected(3);
			myBounds[0] -= playerStepX;
			if (myBounds[0] < 0) {
				return false;
			}
			break;
		}
		while (current != null) {
			if (current.stats != heroActor && current.stats.isActive()
					&& checkOverlap(current.stats.getItemBounds(0), myBounds) == 1) {
				return false;
			}
			current = (BattleUnit) current.getNext();
		}
		return true;
	}

	/**
	 * A null box refuses the move; otherwise only an overlap with the active hero does.
	 */
	private boolean canMoveCursor(Scrollable target, int direction) {
		int[] bounds;
		if ((bounds = target.getItemBounds(0)) == null) {
			return false;
		}
		switch (direction) {
		case 0:
			bounds[1] -= cursorStep;
			break;
		case 1:
			bounds[0] += cursorStep;
			break;
		case 2:
			bounds[1] += cursorStep;
			break;
		case 3:
			bounds[0] -= cursorStep;
			break;
		}
		if (heroActor.isActive()
				&& checkOverlap(bounds, heroActor.getItemBounds(0)) == 1) {
			return false;
		}
		return true;
	}

	private void paintBattle2(Graphics g) {
		if (showHint) {
			LoadingScreen.drawBackground(g); // 绘制背景
			MenuDialog.drawMenu(g, 0);
			// (ScreenSize.width - 220) >> 1 centres the 220 px strips. Four 67 px strips are
			// stacked at y 10, 77, 144 and 211 with no gaps.
			super.images.drawRegion(g, ScreenSize.width - 220 >> 1, 10,
					hint5Image, 0, 0, 220, 67);
			super.images.drawRegion(g, ScreenSize.width - 220 >> 1, 77,
					hint6Image, 0, 0, 220, 67);
			super.images.drawRegion(g, ScreenSize.width - 220 >> 1, 144,
					dialogX, 0, 0, 220, 67);
			super.images.drawRegion(g, ScreenSize.width - 220 >> 1, 211,
					dialogY, 0, 0, 220, 67);
		} else {
			// Sorting before the loop makes list order the draw order, so later units paint over
			// earlier ones.
			sortSprites();
			super.images.drawRegion(g, 0, 0, backgroundImage, 0,
					0, 240, 320); // 战场背景
			BattleUnit current = (BattleUnit) rootNode.getChild();
			while (current != null) {
				if (current.stats == heroActor) {
					heroActor.paint(g);
					// barrierTwo takes precedence, so at most one effect is drawn. It is moved to
					// the hero's position and advanced after painting.
					if (barrierTwo.alive) {
						barrierTwo.setText("X", heroActor.x);
						barrierTwo.setText("Y", heroActor.y);
						barrierTwo.paint(g);
						barrierTwo.update();
					} else if (barrierOne.alive) {
						barrierOne.setText("X", heroActor.x);
						barrierOne.setText("Y", heroActor.y);
						barrierOne.paint(g);
						barrierOne.update();
					}
				} else {
					int bx, by;
					if (current.stats.findIndex("EnemyType") == 6) {
						g.setColor(255);
						g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
						current.stats.paint(g);
						if (current.stats.findIndex("Life") > 0) {
							bx = ((Sprite) current.stats).x - 11;
							by = ((Sprite) current.stats).y - 23;
							super.images.drawRegion(g, bx, by, barImage,
									0, 0, 22, 3);
							// The fill is 20 px at "Life" 100, so 50 gives 10 px.
							super.images.drawRegion(g, bx + 1, by + 1, barImage,
									1, 5, 20 * current.stats.findIndex("Life")
											/ 100, 1);
						}
					}
					if (current.stats.findIndex("EnemyType") == 6) {
						if (current.stats.findIndex("EnemyState") == 6) {
							((BattleUnit) current.getFirstChild()).stats.paint(g);
						} else if (current.stats.findIndex("EnemyState") == 0) {
							if (((BattleUnit) current.getFirstChild()).stats
									.findIndex("isTipShow") == 0) {
								((BattleUnit) current.getFirstChild()).stats.paint(g);
							}
						}
					}
					// EnemyTypes 4 to 7 are painted by their own branches. The rest are painted
					// here after reset() when getColumnCount() is not negative.
					if (current.stats.findIndex("EnemyType") != 5
							&& current.stats.findIndex("EnemyType") != 4
							&& current.stats.findIndex("EnemyType") != 6
							&& current.stats.findIndex("EnemyType") != 7) {
						if (current.stats.getColumnCount() >= 0) {
							current.stats.reset();
							current.stats.paint(g);
						}
					}
					if ((current.stats.findIndex("EnemyType") == 3 || current.stats
							.findIndex("EnemyType") == 7)
							&& ((BattleUnit) current.getFirstChild()).stats
									.findIndex("isActivated") == 1
							&& ((BattleUnit) current.getFirstChild()).stats
									.findIndex("Life") > 0) {
						((BattleUnit) current.getFirstChild()).stats.paint(g);
					}
					if (current.stats.findIndex("EnemyType") == 5
							|| current.stats.findIndex("EnemyType") == 4) {
						if (current.stats.isActive()) {
							current.stats.paint(g);
							// Once action is above 1 and isDone() is true, the unit is hidden and
							// its offset is set to 100. While hidden, clear() runs each frame. At
							// an offset of 0 or less it reappears with mode 3 - action, so action
							// 2 gives mode 1 and action 3 gives mode 0.
							if (((Sprite) current.stats).action > 1
									&& current.stats.isDone()) {
								((Sprite) current.stats).alive = false;
								current.stats.setOffset(100);
							} else {
								current.stats.update();
							}
						} else {
							current.stats.clear();
							if (current.stats.getOffset() <= 0) {
								((Sprite) current.stats).alive = true;
								((Sprite) current.stats).setMode(3 - ((Sprite) current.stats).action);
							}
						}
					}
					if (current.stats.findIndex("EnemyType") == 7) {
						current.stats.paint(g);
					}
				}
				current = (BattleUnit) current.getNext();
			}
			g.setClip(0, 0, 240, 320);
			if (overlayActor.isActive()) {
				overlayActor.paint(g);
			}
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
			g.setColor(255);
			// The shown value is roundTimer / 10, so 255 shows 25. Negatives show as 0.
			int displayRound = roundTimer / 10;
			if (displayRound < 0) {
				displayRound = 0;
			}
			MenuDialog.drawNumber(super.images, g, hudImage, displayRound,
					120, 10, 12, 18, displayRound > 99 ? 0 : 1, 3);
			int hpX = heroActor.x - 11, hpY = heroActor.y - 23;
			super.images.drawRegion(g, hpX, hpY, barImage, 0, 0, 22, 5);
			// Fill width is 20 * value / max, so "MaxLife" and "MaxSP" must be non-zero or the
			// division throws. Life 30 of 60 gives 10 px. The two rows sit at +1 and +3 inside the
			// 22×5 frame.
			super.images.drawRegion(g, hpX + 1, hpY + 1, barImage,
					1, 5, 20 * heroActor.findIndex("Life")
							/ heroActor.findIndex("MaxLife"), 1); // 血量条
			super.images.drawRegion(g, hpX + 1, hpY + 3, barImage,
					1, 6, 20 * heroActor.findIndex("SP")
							/ heroActor.findIndex("MaxSP"), 1); // 蓝量条
			// Icons show while cursorDelay is 0 or more, and it drops by one per painted frame.
			// They start 33 px left of the hero, 22 px apart, so three cells span 66 px centred on
			// heroActor.x. The selected one is drawn from frame i + 3, 5 px higher.
			if (cursorDelay >= 0) {
				int cx = heroActor.x - 33;
				int cy = heroActor.y - 49;
				for (int i = 0; i < cellTypes.length; i++) {
					if (cellIndex == i) {
						super.images.drawRegion(g, cx + i * 22, cy,
								iconImage, 22 * (i + 3), 0, 22, 22);
					} else {
						super.images.drawRegion(g, cx + i * 22, cy + 5,
								iconImage, i * 22, 0, 22, 22);
					}
				}
				cursorDelay--;
			}
			if (battleResult == 1) {
				g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
				// Anchor 17 is Graphics.HCENTER | Graphics.TOP.
				GameUtil.drawOutlinedString(g, "胜利", ScreenSize.width >> 1,
						ScreenSize.height - 40 >> 1, 16711680, 65535, 17);
			} else if (battleResult == 2) {
				g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
				GameUtil.drawOutlinedString(g, "失败", ScreenSize.width >> 1,
						ScreenSize.height - 40 >> 1, 16711680, 65535, 17);
			}
			g.setClip(0, 0, 240, 320);
			super.images.drawRegion(g, 8, 294, super.softKeyImage, 0, 0, 16, 16);
			super.images.drawRegion(g, 216, 294, super.softKeyImage, 0, 16, 16, 16);
			super.images.drawRegion(g, 24, 294, buttonImage2, 0, 16, 16, 16);
			super.images.drawRegion(g, 200, 294, buttonImage2, 16, 16, 16, 16);
		}
	}

}
