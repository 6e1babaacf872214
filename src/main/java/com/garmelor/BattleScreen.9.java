package com.garmelor;
import javax.microedition.lcdui.CommandListener;

/**
 * Runs one battle a tick at a time: hero input, enemy routes, shots, barriers and SP. Once the
 * round is decided, it reports the result through MainCanvas.
 */
public final class BattleScreen extends BaseScreen
    implements CommandListener {
    private BattleUnit rootNode;
    private boolean showHint;
    private SoundPlayer musicPlayer = new SoundPlayer();
    private int attackCount;
    private Actor gongjianActorB;
    private Actor bullet;
    private Actor barrierTwo;
    private Actor barrierOne;
    private Actor heroActor;
    /**
     * Movement rates, in units per tick: type 2 units move 8, type 1 units move 3, ranged and team
     * units move 3, enemy shots move 15 and the player bullet moves 10. edgeMargin is how close a
     * patrol gets to the far edge before turning back.
     */
    private byte fastSpeed = 8;
    private byte walkSpeed = 3;
    private byte cursorStep = 3;
    private byte bulletSpeed = 15;
    private byte playerBulletSpeed = 10;
    private byte edgeMargin = 15;
    private int battleResult;
    private int moveStep;
    private int attackMode;
    private int holdTicks;
    /**
     * Either 10 or 20, set when a walk ends. It is cleared back to 0 when a dash ends.
     */
    private int recordDistance;
    private int stepCount;
    private int roundTimer;
    private int regenTicks;
    private int drainTicks;
    /**
     * Entries 3, 4 and 5 select the basic attack, the 4-SP attack and the 8-SP bullet attack.
     * Other values start nothing.
     */
    private int[] cellTypes;
    private int cellIndex;
    private int commState;
    private int eventCode;

    /**
     * One battle tick. While battleResult is 0 the round is undecided and everything moves. Any
     * nonzero result only sends the report and changes the screen mode. Any exception not caught
     * per unit ends the tick silently.
     */
    private void update() {
        // musicMode is set before play(), so the track starts once and is not restarted on later
        // ticks while the mode stays 3.
        if (super.calculator.musicOn && super.calculator.musicMode != 3) {
            super.calculator.musicMode = 3;
            musicPlayer.play("/3.mid", "audio/midi", -1);
        }
        // While the hint is up, the whole battle is frozen until its key is seen.
        if (showHint) {
            if (MainCanvas.instance.isKeyHeld(0x70035)) {
                showHint = false;
            }
            return;
        }
        // This key leaves the battle only when attackCount is exactly 2.
        if (attackCount == 2 && MainCanvas.instance.isKeyHeld(0x40000)) {
            setMode((byte) 11);
            MainCanvas.instance.clearKeys();
            return;
        }
        try {
            // When HelpScreen.load reports true, the rest of this tick is skipped and nothing in
            // the battle moves.
            if (HelpScreen.load("Z02")) {
                return;
            }
            if (battleResult == 0) {
                if (heroActor.isActive()) {
                    // Walking (attackMode 1) continues only while some key is held. Releasing
                    // every key drops to the else branch, which clears attackMode and sets the
                    // idle animation for the current facing. Dash (2) and attack (3) carry on with
                    // no input at all.
                    if (attackMode != 0 &&
                        (attackMode != 1 || MainCanvas.instance.hasKeys())) {
                        if (attackMode == 1) {
                            // directions: 0 up, 1 right, 2 down, 3 left
                            holdTicks++;
                            switch (heroActor.getSelected()) {
                                case 0:
                                    if (canMove(0)) {
                                        if (!barrierOne.alive) {
                                            // With barrierOne up the step is halved by integer
                                            // division, which truncates toward zero in both
                                            // directions. A moveStep of 5 gives 2 and -2, and a
                                            // moveStep of 1 gives no movement at all.
                                            heroActor.setPosition(0, -moveStep);
                                        } else {
                                            heroActor.setPosition(0, -moveStep / 2);
                                        }
                                    }
                                    break;

                                case 1:
                                    if (canMove(1)) {
                                        if (!barrierOne.alive) {
                                            heroActor.setPosition(moveStep, 0);
                                        } else {
                                            heroActor.setPosition(moveStep / 2, 0);
                                        }
                                    }
                                    break;

                                case 2:
                                    if (canMove(2)) {
                                        if (!barrierOne.alive) {
                                            heroActor.setPosition(0, moveStep);
                                        } else {
                                            heroActor.setPosition(0, moveStep / 2);
                                        }
                                    }
                                    break;

                                case 3:
                                    if (canMove(3)) {
                                        if (!barrierOne.alive) {
                                            heroActor.setPosition(-moveStep, 0);
                                        } else {
                                            heroActor.setPosition(-moveStep / 2, 0);
                                        }
                                    }
                                    break;
                            }
                            if (heroActor.isDone() && !MainCanvas.instance.hasKeys()) {
                                heroActor.setText("RecordX", heroActor.getCount());
                                heroActor.setText("RecordY", heroActor.getScrollOffset());
                                // A walk held for more than 10 ticks records a distance of 20,
                                // otherwise 10. The dash branch below measures its travel from
                                // RecordX and RecordY against this value.
                                recordDistance = holdTicks > 10 ? 20 : 10;
                                attackMode = 0;
                            }
                        } else
                        if (attackMode == 2) {
                            switch (heroActor.getSelected()) {
                                case 0:
                                    heroActor.setMode(2);
                                    if (canMove(0)) {
                                        heroActor.setPosition(0, -2);
                                        // The dash ends once the hero is recordDistance from the
                                        // recorded spot in the facing direction, moving 2 units
                                        // per tick. A distance of 20 therefore takes 10 ticks. The
                                        // test sits inside canMove, so a blocked dash does not
                                        // finish by distance. The three counters are cleared
                                        // together, so the next walk starts its hold count from
                                        // zero.
                                        if (heroActor.getScrollOffset() <= heroActor.findIndex("RecordY") - recordDistance) {
                                            attackMode = 0;
                                            recordDistance = 0;
                                            holdTicks = 0;
                                        }
                                    }
                                    break;

                                case 1:
                                    heroActor.setMode(1);
                                    if (canMove(1)) {
                                        heroActor.setPosition(2, 0);
                                        if (heroActor.getCount() >= heroActor.findIndex("RecordX") + recordDistance) {
                                            attackMode = 0;
                                            recordDistance = 0;
                                            holdTicks = 0;
                                        }
                                    }
                                    break;

                                case 2:
                                    heroActor.setMode(0);
                                    if (canMove(2)) {
                                        heroActor.setPosition(0, 2);
                                        if (heroActor.getScrollOffset() >= heroActor.findIndex("RecordY") + recordDistance) {
                                            attackMode = 0;
                                            recordDistance = 0;
                                            holdTicks = 0;
                                        }
                                    }
                                    break;

                                case 3:
                                    heroActor.setMode(1);
                                    if (canMove(3)) {
                                        heroActor.setPosition(-2, 0);
                                        if (heroActor.getCount() <= heroActor.findIndex("RecordX") - recordDistance) {
                                            attackMode = 0;
                                            recordDistance = 0;
                                            holdTicks = 0;
                                        }
                                    }
                                    break;
                            }
                            for (BattleUnit battleunit = (BattleUnit) rootNode.getChild(); battleunit != null;
                                 battleunit = (BattleUnit) battleunit.getNext()) {
                                if (battleunit.stats.isActive() &&
                                    (checkOverlap(heroActor.getItemBounds(0), battleunit.stats.getItemBounds(0)) == 1 ||
                                     checkOverlap(heroActor.getItemBounds(0), battleunit.stats.getItemBounds(1)) == 1)) {
                                    attackMode = 0;
                                }
                            }
                        } else
                        if (attackMode == 3) {
                            // Only the basic attack (cell type 3) lunges. It moves 2 units per
                            // tick toward the facing, and only while the animation frame is below
                            // 2.
                            if (heroActor.frame < 2 && cellTypes[cellIndex] == 3) {
                                switch (heroActor.getSelected()) {
                                    case 0:
                                        if (canMove(0)) {
                                            heroActor.setPosition(0, -2);
                                        }
                                        break;

                                    case 1:
                                        if (canMove(1)) {
                                            heroActor.setPosition(2, 0);
                                        }
                                        break;

                                    case 2:
                                        if (canMove(2)) {
                                            heroActor.setPosition(0, 2);
                                        }
                                        break;

                                    case 3:
                                        if (canMove(3)) {
                                            heroActor.setPosition(-2, 0);
                                        }
                                        break;
                                }
                            }
                            // SP for the special attacks is charged when the animation finishes,
                            // not when it starts: 4 for cell type 4 and 8 for cell type 5. The
                            // result is clamped at 0, because the drain below keeps running while
                            // direction keys are held and can lower SP between the press and the
                            // finish.
                            if (heroActor.isDone()) {
                                if (cellTypes[cellIndex] == 4) {
                                    heroActor.setText("SP", heroActor.findIndex("SP") - 4);
                                } else
                                if (cellTypes[cellIndex] == 5) {
                                    heroActor.setText("SP", heroActor.findIndex("SP") - 8);
                                }
                                if (heroActor.findIndex("SP") < 0) {
                                    heroActor.setText("SP", 0);
                                }
                                // chain the next attack frame while fire is held
                                if (attackMode == 3 && MainCanvas.instance.isKeyHeld(65568) &&
                                    (heroActor.mode == 6 || heroActor.mode == 7 || heroActor.mode == 11 ||
                                     heroActor.mode == 12 || heroActor.mode == 16 || heroActor.mode == 17)) {
                                    MainCanvas.instance.clearKeys();
                                    heroActor.setMode(heroActor.mode + 1);
                                } else {
                                    attackMode = 0;
                                }
                            }
                        }
                    } else {
                        attackMode = 0;
                        switch (heroActor.getSelected()) {
                            case 0:
                                heroActor.setMode(2);
                                break;

                            case 1:
                            case 3:
                                heroActor.setMode(1);
                                break;

                            case 2:
                                heroActor.setMode(0);
                                break;
                        }
                    }
                    // No new input is read while a dash or attack is in progress, so those always
                    // play out. In every other state at most one key is honoured per tick, in the
                    // order tested below: up, down, left, right, fire, then the two cursor keys.
                    if (attackMode == 3 || attackMode == 2) {
                    } else
                    if (MainCanvas.instance.isKeyHeld(0x4000)) {
                        heroActor.setSelected(0);
                        heroActor.setMode(5);
                        attackMode = 1;
                    } else
                    if (MainCanvas.instance.isKeyHeld(0x8000)) {
                        heroActor.setSelected(2);
                        heroActor.setMode(3);
                        attackMode = 1;
                    } else
                    if (MainCanvas.instance.isKeyHeld(4096)) {
                        heroActor.setSelected(3);
                        heroActor.setMode(4);
                        attackMode = 1;
                    } else
                    if (MainCanvas.instance.isKeyHeld(0x2000)) {
                        heroActor.setSelected(1);
                        heroActor.setMode(4);
                        attackMode = 1;
                    } else
                    if (MainCanvas.instance.isKeyHeld(65568)) {
                        MainCanvas.instance.clearKeys();
                        // The current cell chooses the attack. Type 3 is the basic attack. Type 4
                        // needs at least 4 SP. Type 5 needs at least 8 SP and no bullet already
                        // out. When SP is short, cellIndex is reset to 0 and the basic-attack
                        // modes play instead. For any other cell type the press is cleared and
                        // nothing starts.
                        switch (cellTypes[cellIndex]) {
                            case 3:
                                switch (heroActor.getSelected()) {
                                    case 0:
                                        heroActor.setMode(16);
                                        break;

                                    case 1:
                                    case 3:
                                        heroActor.setMode(11);
                                        break;

                                    case 2:
                                        heroActor.setMode(6);
                                        break;
                                }
                                attackMode = 3;
                                break;

                            case 4:
                                if (heroActor.findIndex("SP") >= 4) {
                                    switch (heroActor.getSelected()) {
                                        case 0:
                                            heroActor.setMode(19);
                                            break;

                                        case 1:
                                        case 3:
                                            heroActor.setMode(14);
                                            break;

                                        case 2:
                                            heroActor.setMode(9);
                                            break;
                                    }
                                    attackMode = 3;
                                } else {
                                    cellIndex = 0;
                                    switch (heroActor.getSelected()) {
                                        case 0:
                                            heroActor.setMode(16);
                                            break;

                                        case 1:
                                        case 3:
                                            heroActor.setMode(11);
                                            break;

                                        case 2:
                                            heroActor.setMode(6);
                                            break;
                                    }
                                    attackMode = 3;
                                }
                                break;

                            case 5:
                                // When SP is 8 or more but a bullet is already out, neither branch
                                // runs, so the press is consumed and nothing starts. Only one
                                // player bullet can be in flight, because IsOut returns to 0 only
                                // on a hit or when the bullet leaves the screen.
                                if (heroActor.findIndex("SP") >= 8 &&
                                    bullet.findIndex("IsOut") == 0) {
                                    switch (heroActor.getSelected()) {
                                        case 0:
                                            heroActor.setMode(20);
                                            break;

                                        case 1:
                                        case 3:
                                            heroActor.setMode(15);
                                            break;

                                        case 2:
                                            heroActor.setMode(10);
                                            break;
                                    }
                                    // The bullet starts at the hero's position with the hero's
                                    // facing. The flight code below reads its direction from
                                    // getSelected() on every tick while IsOut is 1.
                                    bullet.setText("IsOut", 1);
                                    bullet.alive = true;
                                    bullet.setText("Life", 1);
                                    bullet.setPosition2(heroActor.getCount(), heroActor.getScrollOffset());
                                    bullet.setSelected(heroActor.getSelected());
                                    attackMode = 3;
                                } else
                                if (heroActor.findIndex("SP") < 8) {
                                    cellIndex = 0;
                                    switch (heroActor.getSelected()) {
                                        case 0:
                                            heroActor.setMode(16);
                                            break;

                                        case 1:
                                        case 3:
                                            heroActor.setMode(11);
                                            break;

                                        case 2:
                                            heroActor.setMode(6);
                                            break;
                                    }
                                    attackMode = 3;
                                }
                                break;
                        }
                    } else
                    if (MainCanvas.instance.isKeyHeld(2)) {
                        previousCursor();
                        MainCanvas.instance.clearKeys();
                    } else
                    if (MainCanvas.instance.isKeyHeld(8)) {
                        nextCursor();
                        MainCanvas.instance.clearKeys();
                    }
                } else
                if (!heroActor.isActive()) {
                    // attackMode 5 matches none of the input branches, so an inactive hero takes
                    // no input and is held in mode 24.
                    attackMode = 5;
                    heroActor.setMode(24);
                }
                heroActor.update();
                // enemy behaviour by "EnemyState" and "EnemyType"
                for (BattleUnit battleunit = (BattleUnit) rootNode.getChild(); battleunit != null;
                     battleunit = (BattleUnit) battleunit.getNext()) {
                    // The hero is itself one of the root's children, so it is skipped when enemy
                    // behaviour is run.
                    if (battleunit.stats == heroActor) {
                        continue;
                    }
                    switch (battleunit.stats.findIndex("EnemyState")) {
                        case 0:
                            switch (battleunit.stats.findIndex("EnemyType")) {
                                case 1:
                                case 2:
                                    if (heroActor.isActive() &&
                                        (Math.abs(battleunit.stats.getCount() - heroActor.getCount()) <= battleunit.stats.getItemBounds(0)[2] + heroActor.getItemBounds(0)[2] >> 1 ||
                                         Math.abs(battleunit.stats.getScrollOffset() - heroActor.getScrollOffset()) <= battleunit.stats.getItemBounds(0)[3] + heroActor.getItemBounds(0)[3] >> 1)) {
                                        battleunit.stats.setText("EnemyState", 1);
                                    }
                                    break;

                                case 3: {
                                    int distX = Math.abs(heroActor.getCount() - battleunit.stats.getCount());
                                    int distY = Math.abs(heroActor.getScrollOffset() - battleunit.stats.getScrollOffset());
                                    // A ranged unit wakes only when the hero is within 180 units
                                    // on both axes. It then snapshots the hero's position into
                                    // hitLog[0..1] and its own into hitLog[2..3]. Its whole
                                    // approach route is planned from that snapshot.
                                    if (distX <= 180 && distY <= 180) {
                                        battleunit.hitLog[0] = heroActor.getCount();
                                        battleunit.hitLog[1] = heroActor.getScrollOffset();
                                        battleunit.hitLog[2] = battleunit.stats.getCount();
                                        battleunit.hitLog[3] = battleunit.stats.getScrollOffset();
                                        battleunit.stats.setText("EnemyState", 1);
                                        // Resetting step makes the route start at its first leg
                                        // even if an earlier trip was cut short.
                                        battleunit.stats.setText("step", 0);
                                    }
                                    break;
                                }

                                case 7:
                                    // Team n wakes every 50 + 10·n ticks of stepCount, skipping
                                    // tick 0. Team 0 wakes at 50, 100, 150 and so on; team 7 at
                                    // 120, 240 and so on. A Team value outside 0 to 7 never wakes
                                    // a unit here.
                                    for (int team = 0; team < 8; team++) {
                                        if (battleunit.stats.findIndex("Team") == team &&
                                            stepCount % (50 + team * 10) == 0 &&
                                            stepCount != 0) {
                                            battleunit.stats.setText("EnemyState", 1);
                                        }
                                    }
                                    break;
                            }
                            break;

                        case 1:
                            // An exception in one unit's active behaviour is swallowed here. That
                            // unit skips the rest of its turn and the loop moves on. Outside this
                            // block, any exception ends the whole tick through the outer catch.
                            try {
                                switch (battleunit.stats.findIndex("EnemyType")) {
                                    case 1:
                                        if (battleunit.stats.isActive()) {
                                            // getRowCount() selects the patrol route. Value 0 runs
                                            // down and then back out past the top. Value 1 runs
                                            // left and then back out past the right. Value 2 runs
                                            // up and then back out past the bottom. Value 3 runs
                                            // right and then back out past the left. Each pass
                                            // turns within edgeMargin of the far edge and ends a
                                            // full box size beyond the screen, where EnemyState
                                            // returns to 0 with facing and mode preset for the
                                            // next pass.
                                            switch (battleunit.stats.getRowCount()) {
                                                case 0:
                                                    if (battleunit.stats.getSelected() == 2) {
                                                        battleunit.stats.setMode(3);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(0, walkSpeed);
                                                    }
                                                    // With a screen height of 208 and edgeMargin of 15,
                                                    // route 0 turns back up once the unit's y reaches
                                                    // 193.
                                                    if (battleunit.stats.getScrollOffset() >= ScreenSize.height - edgeMargin) {
                                                        battleunit.stats.setSelected(0);
                                                    }
                                                    if (battleunit.stats.getSelected() == 0) {
                                                        battleunit.stats.setMode(4);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(0, -walkSpeed);
                                                        // Exiting needs the whole box above y = 0; only then
                                                        // does the unit go back to waiting.
                                                        if (battleunit.stats.getScrollOffset() <= 0 - battleunit.stats.getItemBounds(0)[3]) {
                                                            battleunit.stats.setSelected(2);
                                                            battleunit.stats.setMode(0);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                        }
                                                    }
                                                    break;

                                                case 1:
                                                    if (battleunit.stats.getSelected() == 3) {
                                                        battleunit.stats.setMode(5);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(-walkSpeed, 0);
                                                    }
                                                    if (battleunit.stats.getCount() <= edgeMargin) {
                                                        battleunit.stats.setSelected(1);
                                                    }
                                                    if (battleunit.stats.getSelected() == 1) {
                                                        battleunit.stats.setMode(5);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(walkSpeed, 0);
                                                        if (battleunit.stats.getCount() >= ScreenSize.width + battleunit.stats.getItemBounds(0)[2]) {
                                                            battleunit.stats.setSelected(3);
                                                            battleunit.stats.setMode(2);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                        }
                                                    }
                                                    break;

                                                case 2:
                                                    if (battleunit.stats.getSelected() == 0) {
                                                        battleunit.stats.setMode(4);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(0, -walkSpeed);
                                                    }
                                                    if (battleunit.stats.getScrollOffset() <= edgeMargin) {
                                                        battleunit.stats.setSelected(2);
                                                    }
                                                    if (battleunit.stats.getSelected() == 2) {
                                                        battleunit.stats.setMode(3);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(0, walkSpeed);
                                                        if (battleunit.stats.getScrollOffset() >= ScreenSize.height + battleunit.stats.getItemBounds(0)[3]) {
                                                            battleunit.stats.setSelected(0);
                                                            battleunit.stats.setMode(1);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                        }
                                                    }
                                                    break;

                                                case 3:
                                                    if (battleunit.stats.getSelected() == 1) {
                                                        battleunit.stats.setMode(5);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(walkSpeed, 0);
                                                    }
                                                    if (battleunit.stats.getCount() >= ScreenSize.width - edgeMargin) {
                                                        battleunit.stats.setSelected(3);
                                                    }
                                                    if (battleunit.stats.getSelected() == 3) {
                                                        battleunit.stats.setMode(5);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(-walkSpeed, 0);
                                                        if (battleunit.stats.getCount() <= 0 - battleunit.stats.getItemBounds(0)[2]) {
                                                            battleunit.stats.setSelected(1);
                                                            battleunit.stats.setMode(2);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                        }
                                                    }
                                                    break;
                                            }
                                        }
                                        if (battleunit.stats.isActive() &&
                                            heroActor.isActive()) {
                                            // Close range needs both axes within half the summed
                                            // box sizes plus 5. Widths 24 and 16 give 20 + 5 = 25.
                                            // Reaching it switches the unit from patrolling to the
                                            // melee state.
                                            if (Math.abs(battleunit.stats.getCount() - heroActor.getCount()) <= (battleunit.stats.getItemBounds(0)[2] + heroActor.getItemBounds(0)[2] >> 1) + 5 &&
                                                Math.abs(battleunit.stats.getScrollOffset() - heroActor.getScrollOffset()) <= (battleunit.stats.getItemBounds(0)[3] + heroActor.getItemBounds(0)[3] >> 1) + 5) {
                                                battleunit.stats.setText("EnemyState", 2);
                                            }
                                            // Throughout this loop, the hero's box 1 overlapping a
                                            // unit's box 0 is what calls setLevel(1) on that unit.
                                            // A unit's or shot's box 1 overlapping the hero's box
                                            // 0 is what calls it on the hero.
                                            if (checkOverlap(battleunit.stats.getItemBounds(0), heroActor.getItemBounds(1)) == 1 &&
                                                battleunit.stats.isActive()) {
                                                battleunit.stats.setLevel(1);
                                            }
                                        }
                                        // Type 1 and type 2 units use defeat mode 15. Ranged units
                                        // use 12.
                                        if (!battleunit.stats.isActive()) {
                                            battleunit.stats.setMode(15);
                                        }
                                        break;

                                    case 2:
                                        if (battleunit.stats.isActive()) {
                                            switch (battleunit.stats.getRowCount()) {
                                                case 0:
                                                    // Type 2 follows the same four routes as type 1,
                                                    // moving at fastSpeed (8 per tick) instead of
                                                    // walkSpeed (3).
                                                    if (battleunit.stats.getSelected() == 2) {
                                                        battleunit.stats.setMode(3);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(0, fastSpeed);
                                                    }
                                                    if (battleunit.stats.getScrollOffset() >= ScreenSize.height - edgeMargin) {
                                                        battleunit.stats.setSelected(0);
                                                    }
                                                    if (battleunit.stats.getSelected() == 0) {
                                                        battleunit.stats.setMode(4);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(0, -fastSpeed);
                                                        if (battleunit.stats.getScrollOffset() <= 0 - battleunit.stats.getItemBounds(0)[3]) {
                                                            battleunit.stats.setSelected(2);
                                                            battleunit.stats.setMode(0);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                        }
                                                    }
                                                    break;

                                                case 1:
                                                    if (battleunit.stats.getSelected() == 3) {
                                                        battleunit.stats.setMode(5);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(-fastSpeed, 0);
                                                    }
                                                    if (battleunit.stats.getCount() <= edgeMargin) {
                                                        battleunit.stats.setSelected(1);
                                                    }
                                                    if (battleunit.stats.getSelected() == 1) {
                                                        battleunit.stats.setMode(5);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(fastSpeed, 0);
                                                        if (battleunit.stats.getCount() >= ScreenSize.width + battleunit.stats.getItemBounds(0)[2]) {
                                                            battleunit.stats.setSelected(3);
                                                            battleunit.stats.setMode(2);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                        }
                                                    }
                                                    break;

                                                case 2:
                                                    if (battleunit.stats.getSelected() == 0) {
                                                        battleunit.stats.setMode(4);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(0, -fastSpeed);
                                                    }
                                                    if (battleunit.stats.getScrollOffset() <= edgeMargin) {
                                                        battleunit.stats.setSelected(2);
                                                    }
                                                    if (battleunit.stats.getSelected() == 2) {
                                                        battleunit.stats.setMode(3);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(0, fastSpeed);
                                                        if (battleunit.stats.getScrollOffset() >= ScreenSize.height + battleunit.stats.getItemBounds(0)[3]) {
                                                            battleunit.stats.setSelected(0);
                                                            battleunit.stats.setMode(1);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                        }
                                                    }
                                                    break;

                                                case 3:
                                                    if (battleunit.stats.getSelected() == 1) {
                                                        battleunit.stats.setMode(5);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(fastSpeed, 0);
                                                    }
                                                    if (battleunit.stats.getCount() >= ScreenSize.width - edgeMargin) {
                                                        battleunit.stats.setSelected(3);
                                                    }
                                                    if (battleunit.stats.getSelected() == 3) {
                                                        battleunit.stats.setMode(5);
                                                        battleunit.stats.update();
                                                        battleunit.stats.setPosition(-fastSpeed, 0);
                                                        if (battleunit.stats.getCount() <= 0 - battleunit.stats.getItemBounds(0)[2]) {
                                                            battleunit.stats.setSelected(1);
                                                            battleunit.stats.setMode(2);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                        }
                                                    }
                                                    break;
                                            }
                                        }
                                        // Body contact with a type 2 unit calls setLevel(1) on the
                                        // hero and pushes it 5 units away on each axis where the
                                        // two positions differ. A random offset from randomInt(11)
                                        // - 5 is used on an axis where they are equal.
                                        if (checkOverlap(battleunit.stats.getItemBounds(0), heroActor.getItemBounds(0)) == 1) {
                                            // knock the hero back away from the enemy
                                            battleunit.hitLog[0] = heroActor.getCount();
                                            battleunit.hitLog[1] = heroActor.getScrollOffset();
                                            battleunit.hitLog[2] = battleunit.stats.getCount();
                                            battleunit.hitLog[3] = battleunit.stats.getScrollOffset();
                                            // For type 2 units hitLog is only scratch for this
                                            // contact: the hero's position before the push, then
                                            // the unit's own position.
                                            int dx = battleunit.hitLog[0] - battleunit.hitLog[2];
                                            int dy = battleunit.hitLog[1] - battleunit.hitLog[3];
                                            heroActor.setLevel(1);
                                            if (dx > 0) {
                                                heroActor.x += 5;
                                                if (dy > 0) {
                                                    heroActor.y += 5;
                                                } else
                                                if (dy < 0) {
                                                    heroActor.y -= 5;
                                                } else {
                                                    heroActor.y += GameUtil.randomInt(11) - 5;
                                                }
                                            } else
                                            if (dx < 0) {
                                                heroActor.x -= 5;
                                                if (dy > 0) {
                                                    heroActor.y += 5;
                                                } else
                                                if (dy < 0) {
                                                    heroActor.y -= 5;
                                                } else {
                                                    heroActor.y += GameUtil.randomInt(11) - 5;
                                                }
                                            } else
                                            if (dx == 0) {
                                                heroActor.x += GameUtil.randomInt(11) - 5;
                                                if (dy > 0) {
                                                    heroActor.y += 5;
                                                } else
                                                if (dy < 0) {
                                                    heroActor.y -= 5;
                                                } else {
                                                    heroActor.y += GameUtil.randomInt(11) - 5;
                                                }
                                            }
                                            // If the push would leave the hero out of bounds, it
                                            // is put back where it stood before the push, so
                                            // contact at a wall does no displacement.
                                            if (!isInBounds()) {
                                                heroActor.setPosition2(battleunit.hitLog[0], battleunit.hitLog[1]);
                                            }
                                            if (!heroActor.isActive()) {
                                                heroActor.setMode(24);
                                            }
                                        }
                                        if (checkOverlap(battleunit.stats.getItemBounds(0), heroActor.getItemBounds(1)) == 1 &&
                                            battleunit.stats.isActive()) {
                                            battleunit.stats.setLevel(1);
                                        }
                                        if (!battleunit.stats.isActive()) {
                                            battleunit.stats.setMode(15);
                                        }
                                        break;

                                    case 3:
                                        if (battleunit.stats.isActive() &&
                                            heroActor.isActive()) {
                                            // dx and dy come from the wake-up snapshot, not from
                                            // live positions. The trip aims at where the hero
                                            // stood when the unit woke, even if the hero has moved
                                            // since.
                                            int dx = battleunit.hitLog[0] - battleunit.hitLog[2];
                                            int dy = battleunit.hitLog[1] - battleunit.hitLog[3];
                                            // Each route has two plans. When the hero was offset
                                            // mostly across the route's direction of travel, the
                                            // unit walks level with the hero and then turns to
                                            // fire sideways. Otherwise it walks in until lined up
                                            // with the hero's column or row, fires along the
                                            // route, backs out, and restores its start position.
                                            switch (battleunit.stats.getRowCount()) {
                                                case 0:
                                                    // Ties go differently by route. Routes 0 and 2 use >
                                                    // here, so |dx| equal to |dy| takes the second plan.
                                                    // Routes 1 and 3 use < and >=, so a tie takes their
                                                    // second plan as well, which there means moving left
                                                    // or right first.
                                                    if (Math.abs(dx) > Math.abs(dy)) {
                                                        if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 2)) {
                                                            battleunit.stats.setMode(3);
                                                            battleunit.stats.setPosition(0, cursorStep);
                                                            battleunit.stats.update();
                                                            // Route 0, first plan: walk down until level with
                                                            // the snapshot y of the hero.
                                                            if (battleunit.stats.getScrollOffset() >= battleunit.hitLog[1]) {
                                                                battleunit.stats.setText("step", 1);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 1) {
                                                            // dx < 0 means the hero was to the left of the unit,
                                                            // so the unit faces left (3); otherwise it faces
                                                            // right (1).
                                                            battleunit.stats.setSelected(dx < 0 ? 3 : 1);
                                                            battleunit.stats.setMode(11);
                                                            battleunit.stats.update();
                                                            // When the firing animation finishes, the first
                                                            // child becomes the shot: alive with Life 1,
                                                            // isActivated 1, the shooter's facing and position.
                                                            // step advances only then, so the firing pose is
                                                            // held until the animation is done. Every launch in
                                                            // this loop follows the same pattern.
                                                            if (battleunit.stats.isDone()) {
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                                battleunit.stats.setText("step", 2);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 2 && canMoveCursor(battleunit.stats, 0)) {
                                                            battleunit.stats.setMode(4);
                                                            battleunit.stats.setPosition(0, -cursorStep);
                                                            battleunit.stats.update();
                                                            // The unit leaves only when its whole box is above y
                                                            // = 0. Only then is the trip counted as over.
                                                            if (battleunit.stats.getScrollOffset() <= 0 - battleunit.stats.getItemBounds(0)[3]) {
                                                                battleunit.stats.setText("step", 3);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 3) {
                                                            battleunit.stats.setSelected(2);
                                                            battleunit.stats.setMode(0);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                            battleunit.stats.setText("step", 0);
                                                        }
                                                    } else
                                                    if (Math.abs(dx) <= Math.abs(dy)) {
                                                        // Route 0, second plan: drop in by one box height
                                                        // before moving across.
                                                        if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 2)) {
                                                            battleunit.stats.setMode(3);
                                                            battleunit.stats.setPosition(0, cursorStep);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.getScrollOffset() >= 0 + battleunit.stats.getItemBounds(0)[3]) {
                                                                battleunit.stats.setText("step", 1);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 1 && canMoveCursor(battleunit.stats, battleunit.hitLog[0] > battleunit.hitLog[2] ? 1 : 3)) {
                                                            battleunit.stats.setSelected(battleunit.hitLog[0] > battleunit.hitLog[2] ? 1 : 3);
                                                            battleunit.stats.setPosition(battleunit.hitLog[0] > battleunit.hitLog[2] ? cursorStep : -cursorStep, 0);
                                                            battleunit.stats.setMode(5);
                                                            battleunit.stats.update();
                                                            // Lined up means within a quarter of the summed box
                                                            // widths. Widths 24 and 16 give 40 >> 2 = 10 units
                                                            // either side of the snapshot x.
                                                            if (Math.abs(battleunit.stats.getCount() - battleunit.hitLog[0]) <= battleunit.stats.getItemBounds(0)[2] + heroActor.getItemBounds(0)[2] >> 2) {
                                                                battleunit.stats.setText("step", 2);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 2) {
                                                            battleunit.stats.setSelected(2);
                                                            battleunit.stats.setMode(9);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.isDone()) {
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                                battleunit.stats.setText("step", 3);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 3 && canMoveCursor(battleunit.stats, 0)) {
                                                            battleunit.stats.setSelected(0);
                                                            battleunit.stats.setMode(4);
                                                            battleunit.stats.setPosition(0, -cursorStep);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.getScrollOffset() <= 0 - battleunit.stats.getItemBounds(0)[3]) {
                                                                battleunit.stats.setText("step", 4);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 4) {
                                                            battleunit.stats.setSelected(2);
                                                            battleunit.stats.setMode(0);
                                                            // The second plan ends by restoring X and Y to the
                                                            // stored start position, so the next trip starts
                                                            // from the same place. The first plan leaves the
                                                            // unit wherever it exited.
                                                            battleunit.stats.setText("X", battleunit.hitLog[2]);
                                                            battleunit.stats.setText("Y", battleunit.hitLog[3]);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                            battleunit.stats.setText("step", 0);
                                                        }
                                                    }
                                                    break;

                                                case 1:
                                                    if (Math.abs(dx) < Math.abs(dy)) {
                                                        if (battleunit.stats.findIndex("step") == 0) {
                                                            battleunit.stats.setMode(5);
                                                            battleunit.stats.setPosition(-cursorStep, 0);
                                                            battleunit.stats.update();
                                                            if (Math.abs(battleunit.stats.getCount() - battleunit.hitLog[0]) <= battleunit.stats.getItemBounds(0)[2] + heroActor.getItemBounds(0)[2] >> 2) {
                                                                battleunit.stats.setText("step", 1);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 1) {
                                                            battleunit.stats.setSelected(dy < 0 ? 0 : 2);
                                                            battleunit.stats.setMode(dy < 0 ? 10 : 9);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.isDone()) {
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                                battleunit.stats.setText("step", 2);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 2 && canMoveCursor(battleunit.stats, 3)) {
                                                            battleunit.stats.setSelected(1);
                                                            battleunit.stats.setMode(5);
                                                            battleunit.stats.setPosition(cursorStep, 0);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.getCount() >= ScreenSize.width + battleunit.stats.getItemBounds(0)[2]) {
                                                                battleunit.stats.setText("step", 3);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 3) {
                                                            battleunit.stats.setSelected(3);
                                                            battleunit.stats.setMode(2);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                            battleunit.stats.setText("step", 0);
                                                        }
                                                    } else
                                                    if (Math.abs(dx) >= Math.abs(dy)) {
                                                        if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 3)) {
                                                            battleunit.stats.setMode(5);
                                                            battleunit.stats.setPosition(-cursorStep, 0);
                                                            battleunit.stats.update();
                                                            // Route 1, second plan: step in from the right edge
                                                            // by one box width before turning up or down.
                                                            if (battleunit.stats.getCount() <= ScreenSize.width - battleunit.stats.getItemBounds(0)[2]) {
                                                                battleunit.stats.setText("step", 1);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 1 && canMoveCursor(battleunit.stats, dy < 0 ? 0 : 2)) {
                                                            battleunit.stats.setSelected(dy < 0 ? 0 : 2);
                                                            battleunit.stats.setMode(dy < 0 ? 4 : 3);
                                                            battleunit.stats.setPosition(0, dy < 0 ? -cursorStep : cursorStep);
                                                            battleunit.stats.update();
                                                            if (Math.abs(battleunit.stats.getScrollOffset() - battleunit.hitLog[1]) <= battleunit.stats.getItemBounds(0)[3] + heroActor.getItemBounds(0)[3] >> 2) {
                                                                battleunit.stats.setText("step", 2);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 2) {
                                                            battleunit.stats.setSelected(3);
                                                            battleunit.stats.setMode(11);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.isDone()) {
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                                battleunit.stats.setText("step", 3);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 3) {
                                                            battleunit.stats.setSelected(1);
                                                            battleunit.stats.setMode(5);
                                                            battleunit.stats.setPosition(cursorStep, 0);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.getCount() >= ScreenSize.width + battleunit.stats.getItemBounds(0)[2]) {
                                                                battleunit.stats.setText("step", 4);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 4) {
                                                            battleunit.stats.setSelected(3);
                                                            battleunit.stats.setMode(2);
                                                            battleunit.stats.setText("X", battleunit.hitLog[2]);
                                                            battleunit.stats.setText("Y", battleunit.hitLog[3]);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                            battleunit.stats.setText("step", 0);
                                                        }
                                                    }
                                                    break;

                                                case 2:
                                                    if (Math.abs(dx) > Math.abs(dy)) {
                                                        if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 0)) {
                                                            battleunit.stats.setMode(4);
                                                            battleunit.stats.setPosition(0, -cursorStep);
                                                            battleunit.stats.update();
                                                            if (Math.abs(battleunit.stats.getScrollOffset() - battleunit.hitLog[1]) <= battleunit.stats.getItemBounds(0)[3] + heroActor.getItemBounds(0)[3] >> 2) {
                                                                battleunit.stats.setText("step", 1);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 1) {
                                                            battleunit.stats.setSelected(dx < 0 ? 3 : 1);
                                                            battleunit.stats.setMode(11);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.isDone()) {
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                                battleunit.stats.setText("step", 2);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 2 && canMoveCursor(battleunit.stats, 2)) {
                                                            battleunit.stats.setSelected(2);
                                                            battleunit.stats.setMode(3);
                                                            battleunit.stats.setPosition(0, cursorStep);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.getScrollOffset() >= ScreenSize.height + battleunit.stats.getItemBounds(0)[3]) {
                                                                battleunit.stats.setText("step", 3);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 3) {
                                                            battleunit.stats.setSelected(0);
                                                            battleunit.stats.setMode(1);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                            battleunit.stats.setText("step", 0);
                                                        }
                                                    } else
                                                    if (Math.abs(dx) <= Math.abs(dy)) {
                                                        if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 0)) {
                                                            battleunit.stats.setMode(4);
                                                            battleunit.stats.setPosition(0, -cursorStep);
                                                            battleunit.stats.update();
                                                            // Route 2, second plan: rise until at least half a
                                                            // box height is above the bottom edge.
                                                            if (battleunit.stats.getScrollOffset() <= ScreenSize.height - (battleunit.stats.getItemBounds(0)[3] >> 1)) {
                                                                battleunit.stats.setText("step", 1);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 1 && canMoveCursor(battleunit.stats, battleunit.hitLog[2] < battleunit.hitLog[0] ? 1 : 3)) {
                                                            battleunit.stats.setSelected(battleunit.hitLog[2] < battleunit.hitLog[0] ? 1 : 3);
                                                            battleunit.stats.setPosition(battleunit.hitLog[2] < battleunit.hitLog[0] ? cursorStep : -cursorStep, 0);
                                                            battleunit.stats.setMode(5);
                                                            battleunit.stats.update();
                                                            if (Math.abs(battleunit.stats.getCount() - battleunit.hitLog[0]) <= battleunit.stats.getItemBounds(0)[2] + heroActor.getItemBounds(0)[2] >> 2) {
                                                                battleunit.stats.setText("step", 2);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 2) {
                                                            battleunit.stats.setSelected(0);
                                                            battleunit.stats.setMode(10);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.isDone()) {
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                                battleunit.stats.setText("step", 3);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 3 && canMoveCursor(battleunit.stats, 2)) {
                                                            battleunit.stats.setSelected(2);
                                                            battleunit.stats.setMode(3);
                                                            battleunit.stats.setPosition(0, cursorStep);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.getScrollOffset() >= ScreenSize.height + battleunit.stats.getItemBounds(0)[3]) {
                                                                battleunit.stats.setText("step", 4);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 4) {
                                                            battleunit.stats.setSelected(0);
                                                            battleunit.stats.setMode(1);
                                                            battleunit.stats.setText("X", battleunit.hitLog[2]);
                                                            battleunit.stats.setText("Y", battleunit.hitLog[3]);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                            battleunit.stats.setText("step", 0);
                                                        }
                                                    }
                                                    break;

                                                case 3:
                                                    if (Math.abs(dx) < Math.abs(dy)) {
                                                        if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 1)) {
                                                            battleunit.stats.setMode(5);
                                                            battleunit.stats.setPosition(cursorStep, 0);
                                                            battleunit.stats.update();
                                                            if (Math.abs(battleunit.stats.getCount() - battleunit.hitLog[0]) <= battleunit.stats.getItemBounds(0)[2] + heroActor.getItemBounds(0)[2] >> 2) {
                                                                battleunit.stats.setText("step", 1);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 1) {
                                                            battleunit.stats.setSelected(dy < 0 ? 0 : 2);
                                                            battleunit.stats.setMode(dy < 0 ? 10 : 9);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.isDone()) {
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                                battleunit.stats.setText("step", 2);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 2 && canMoveCursor(battleunit.stats, 3)) {
                                                            battleunit.stats.setSelected(3);
                                                            battleunit.stats.setMode(5);
                                                            battleunit.stats.setPosition(-cursorStep, 0);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.getCount() <= 0 - battleunit.stats.getItemBounds(0)[2]) {
                                                                battleunit.stats.setText("step", 3);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 3) {
                                                            battleunit.stats.setSelected(1);
                                                            battleunit.stats.setMode(2);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                            battleunit.stats.setText("step", 0);
                                                        }
                                                    } else
                                                    if (Math.abs(dx) >= Math.abs(dy)) {
                                                        if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 1)) {
                                                            battleunit.stats.setMode(5);
                                                            battleunit.stats.setPosition(cursorStep, 0);
                                                            battleunit.stats.update();
                                                            // Route 3, second plan: step in from the left edge
                                                            // by one box width.
                                                            if (battleunit.stats.getCount() >= 0 + battleunit.stats.getItemBounds(0)[2]) {
                                                                battleunit.stats.setText("step", 1);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 1 && canMoveCursor(battleunit.stats, dy < 0 ? 0 : 2)) {
                                                            battleunit.stats.setSelected(dy < 0 ? 0 : 2);
                                                            battleunit.stats.setMode(dy < 0 ? 4 : 3);
                                                            battleunit.stats.setPosition(0, dy < 0 ? -cursorStep : cursorStep);
                                                            battleunit.stats.update();
                                                            if (Math.abs(battleunit.stats.getScrollOffset() - battleunit.hitLog[1]) <= battleunit.stats.getItemBounds(0)[3] + heroActor.getItemBounds(0)[3] >> 2) {
                                                                battleunit.stats.setText("step", 2);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 2) {
                                                            battleunit.stats.setSelected(1);
                                                            battleunit.stats.setMode(11);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.isDone()) {
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                                ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                                battleunit.stats.setText("step", 3);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 3) {
                                                            battleunit.stats.setSelected(3);
                                                            battleunit.stats.setMode(5);
                                                            battleunit.stats.setPosition(-cursorStep, 0);
                                                            battleunit.stats.update();
                                                            if (battleunit.stats.getCount() <= 0 - battleunit.stats.getItemBounds(0)[2]) {
                                                                battleunit.stats.setText("step", 4);
                                                            }
                                                        } else
                                                        if (battleunit.stats.findIndex("step") == 4) {
                                                            battleunit.stats.setSelected(1);
                                                            battleunit.stats.setMode(2);
                                                            battleunit.stats.setText("X", battleunit.hitLog[2]);
                                                            battleunit.stats.setText("Y", battleunit.hitLog[3]);
                                                            battleunit.stats.setText("EnemyState", 0);
                                                            battleunit.stats.setText("step", 0);
                                                        }
                                                    }
                                                    break;
                                            }
                                        }
                                        if (checkOverlap(battleunit.stats.getItemBounds(0), heroActor.getItemBounds(1)) == 1 &&
                                            battleunit.stats.isActive()) {
                                            battleunit.stats.setLevel(1);
                                        }
                                        if (!battleunit.stats.isActive()) {
                                            battleunit.stats.setMode(12);
                                        }
                                        break;

                                    case 7:
                                        switch (battleunit.stats.findIndex("Team")) {
                                            case 0:
                                            case 1:
                                                // Team pairs share a route. Teams 0 and 1 come down
                                                // and fire with mode 9. Teams 2 and 3 move left and
                                                // fire with mode 11. Teams 4 and 5 move up and fire
                                                // with mode 10. Teams 6 and 7 move right and fire
                                                // with mode 11. Facing is not changed before firing,
                                                // so the shot copies the unit's current facing.
                                                if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 2)) {
                                                    battleunit.stats.setMode(3);
                                                    battleunit.stats.setPosition(0, cursorStep);
                                                    // Teams 0 and 1 need one box height of descent
                                                    // before they stop to fire.
                                                    if (battleunit.stats.getScrollOffset() >= battleunit.stats.getItemBounds(0)[3]) {
                                                        battleunit.stats.setText("step", 1);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 1) {
                                                    battleunit.stats.setMode(9);
                                                    if (battleunit.stats.isDone()) {
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                        battleunit.stats.setText("step", 2);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 2 && canMoveCursor(battleunit.stats, 0)) {
                                                    battleunit.stats.setSelected(0);
                                                    battleunit.stats.setMode(4);
                                                    battleunit.stats.setPosition(0, -cursorStep);
                                                    if (battleunit.stats.getScrollOffset() <= 0 - battleunit.stats.getItemBounds(0)[3]) {
                                                        battleunit.stats.setText("step", 3);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 3) {
                                                    // Step 3 ends the trip by calling assignTeams()
                                                    // instead of resetting EnemyState and step here.
                                                    assignTeams();
                                                }
                                                break;

                                            case 2:
                                            case 3:
                                                if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 3)) {
                                                    battleunit.stats.setMode(5);
                                                    battleunit.stats.setPosition(-cursorStep, 0);
                                                    // Teams 2 and 3 need to be at least one box width
                                                    // inside the right edge before they stop to fire.
                                                    if (battleunit.stats.getCount() <= ScreenSize.width - battleunit.stats.getItemBounds(0)[2]) {
                                                        battleunit.stats.setText("step", 1);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 1) {
                                                    battleunit.stats.setMode(11);
                                                    if (battleunit.stats.isDone()) {
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                        battleunit.stats.setText("step", 2);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 2 && canMoveCursor(battleunit.stats, 1)) {
                                                    battleunit.stats.setSelected(1);
                                                    battleunit.stats.setMode(5);
                                                    battleunit.stats.setPosition(cursorStep, 0);
                                                    if (battleunit.stats.getCount() >= ScreenSize.width + battleunit.stats.getItemBounds(0)[3]) {
                                                        battleunit.stats.setText("step", 3);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 3) {
                                                    assignTeams();
                                                }
                                                break;

                                            case 4:
                                            case 5:
                                                if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 0)) {
                                                    battleunit.stats.setMode(4);
                                                    battleunit.stats.setPosition(0, -cursorStep);
                                                    // Teams 4 and 5 need to be at least one box height
                                                    // above the bottom edge before they stop to fire.
                                                    if (battleunit.stats.getScrollOffset() <= ScreenSize.height - battleunit.stats.getItemBounds(0)[3]) {
                                                        battleunit.stats.setText("step", 1);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 1) {
                                                    battleunit.stats.setMode(10);
                                                    if (battleunit.stats.isDone()) {
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                        battleunit.stats.setText("step", 2);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 2 && canMoveCursor(battleunit.stats, 2)) {
                                                    battleunit.stats.setSelected(2);
                                                    battleunit.stats.setMode(3);
                                                    battleunit.stats.setPosition(0, cursorStep);
                                                    // Going down, the unit must clear the bottom edge by
                                                    // its box height plus another 20 units before the
                                                    // trip counts as over.
                                                    if (battleunit.stats.getScrollOffset() >= ScreenSize.height + battleunit.stats.getItemBounds(0)[3] + 20) {
                                                        battleunit.stats.setText("step", 3);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 3) {
                                                    assignTeams();
                                                }
                                                break;

                                            case 6:
                                            case 7:
                                                if (battleunit.stats.findIndex("step") == 0 && canMoveCursor(battleunit.stats, 1)) {
                                                    battleunit.stats.setMode(5);
                                                    battleunit.stats.setPosition(cursorStep, 0);
                                                    // Teams 6 and 7 need at least one box width of
                                                    // travel in from the left before they stop to fire.
                                                    if (battleunit.stats.getCount() >= battleunit.stats.getItemBounds(0)[2]) {
                                                        battleunit.stats.setText("step", 1);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 1) {
                                                    battleunit.stats.setMode(11);
                                                    if (battleunit.stats.isDone()) {
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("Life", 1);
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("isActivated", 1);
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setSelected(battleunit.stats.getSelected());
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("X", battleunit.stats.getCount());
                                                        ((BattleUnit)battleunit.getFirstChild()).stats.setText("Y", battleunit.stats.getScrollOffset());
                                                        battleunit.stats.setText("step", 2);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 2 && canMoveCursor(battleunit.stats, 3)) {
                                                    battleunit.stats.setSelected(3);
                                                    battleunit.stats.setMode(5);
                                                    battleunit.stats.setPosition(-cursorStep, 0);
                                                    if (battleunit.stats.getCount() <= 0 - battleunit.stats.getItemBounds(0)[3]) {
                                                        battleunit.stats.setText("step", 3);
                                                    }
                                                } else
                                                if (battleunit.stats.findIndex("step") == 3) {
                                                    assignTeams();
                                                }
                                                break;
                                        }
                                        // Type 7 advances its animation once here, after the route
                                        // logic. The isDone() checks above therefore see the
                                        // animation as it stood at the end of the previous tick.
                                        battleunit.stats.update();
                                        if (checkOverlap(battleunit.stats.getItemBounds(0), heroActor.getItemBounds(1)) == 1 &&
                                            battleunit.stats.isActive()) {
                                            battleunit.stats.setLevel(1);
                                        }
                                        if (!battleunit.stats.isActive()) {
                                            battleunit.stats.setMode(12);
                                        }
                                        break;
                                }
                            } catch (Exception exception) {
                            }
                            break;

                        case 2:
                            if (heroActor.isActive() &&
                                battleunit.stats.isActive()) {
                                switch (battleunit.stats.findIndex("EnemyType")) {
                                    case 1: {
                                        int dx = heroActor.getCount() - battleunit.stats.getCount();
                                        int dy = heroActor.getScrollOffset() - battleunit.stats.getScrollOffset();
                                        // Melee range is half the summed box sizes plus 10 on both
                                        // axes. Widths 24 and 16 give 30. This is wider than the
                                        // +5 range that entered this state, so a hero stepping
                                        // slightly away is still attacked.
                                        if (Math.abs(battleunit.stats.getCount() - heroActor.getCount()) <= (battleunit.stats.getItemBounds(0)[2] + heroActor.getItemBounds(0)[2] >> 1) + 10 &&
                                            Math.abs(battleunit.stats.getScrollOffset() - heroActor.getScrollOffset()) <= (battleunit.stats.getItemBounds(0)[3] + heroActor.getItemBounds(0)[3] >> 1) + 10) {
                                            // The tests run in order, so an exact diagonal (|dx|
                                            // equal to |dy|) is attacked vertically: up with mode
                                            // 11, down with mode 9. Left and right both use mode
                                            // 13.
                                            if (dy < 0 && Math.abs(dx) <= Math.abs(dy)) {
                                                battleunit.stats.setSelected(0);
                                                battleunit.stats.setMode(11);
                                                battleunit.stats.update();
                                            } else
                                            if (dy > 0 && Math.abs(dx) <= Math.abs(dy)) {
                                                battleunit.stats.setSelected(2);
                                                battleunit.stats.setMode(9);
                                                battleunit.stats.update();
                                            } else
                                            if (dx < 0 && Math.abs(dx) >= Math.abs(dy)) {
                                                battleunit.stats.setSelected(3);
                                                battleunit.stats.setMode(13);
                                                battleunit.stats.update();
                                            } else
                                            if (dx > 0 && Math.abs(dx) >= Math.abs(dy)) {
                                                battleunit.stats.setSelected(1);
                                                battleunit.stats.setMode(13);
                                                battleunit.stats.update();
                                            }
                                        } else
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            // When the hero is below (dy > 0) the unit counts as
                                            // level once it is no more than 5 above the hero. When
                                            // the hero is above, it counts as level once it is no
                                            // more than 5 below.
                                            if (dy > 0 ? battleunit.stats.getScrollOffset() >= heroActor.getScrollOffset() - 5 : battleunit.stats.getScrollOffset() <= heroActor.getScrollOffset() + 5) {
                                                battleunit.stats.setSelected(dx > 0 ? 1 : 3);
                                                battleunit.stats.setMode(5);
                                                battleunit.stats.setPosition(dx > 0 ? walkSpeed : -walkSpeed, 0);
                                            } else {
                                                battleunit.stats.setSelected(dy > 0 ? 2 : 0);
                                                battleunit.stats.setMode(dy > 0 ? 3 : 4);
                                                battleunit.stats.setPosition(0, dy > 0 ? walkSpeed : -walkSpeed);
                                            }
                                        } else
                                        if (Math.abs(dx) < Math.abs(dy)) {
                                            // The same 5-unit tolerance applies on the x axis when
                                            // the vertical gap is the longer one.
                                            if (dx > 0 ? battleunit.stats.getCount() >= heroActor.getCount() - 5 : battleunit.stats.getCount() <= heroActor.getCount() + 5) {
                                                battleunit.stats.setSelected(dy > 0 ? 2 : 0);
                                                battleunit.stats.setMode(dy > 0 ? 3 : 4);
                                                battleunit.stats.setPosition(0, dy > 0 ? walkSpeed : -walkSpeed);
                                            } else {
                                                battleunit.stats.setSelected(dx > 0 ? 1 : 3);
                                                battleunit.stats.setMode(5);
                                                battleunit.stats.setPosition(dx > 0 ? walkSpeed : -walkSpeed, 0);
                                            }
                                        }
                                        battleunit.stats.update();
                                        if (checkOverlap(battleunit.stats.getItemBounds(0), heroActor.getItemBounds(1)) == 1 &&
                                            battleunit.stats.isActive()) {
                                            battleunit.stats.setLevel(1);
                                        }
                                        if (!battleunit.stats.isActive()) {
                                            battleunit.stats.setMode(15);
                                        }
                                        // A unit's box 1 striking the hero's box 0 sets the hurt
                                        // mode by the hero's facing: 23 up, 22 sideways, 21 down.
                                        if (checkOverlap(battleunit.stats.getItemBounds(1), heroActor.getItemBounds(0)) == 1) {
                                            switch (heroActor.getSelected()) {
                                                case 0:
                                                    heroActor.setMode(23);
                                                    break;

                                                case 1:
                                                case 3:
                                                    heroActor.setMode(22);
                                                    break;

                                                case 2:
                                                    heroActor.setMode(21);
                                                    break;
                                            }
                                            heroActor.setLevel(1);
                                            heroActor.update();
                                        }
                                        // Once the hero is inactive it is set to mode 24, and the
                                        // attacker switches to mode 7, 8 or 6 by its own facing.
                                        if (!heroActor.isActive()) {
                                            heroActor.setMode(24);
                                            switch (battleunit.stats.getSelected()) {
                                                case 0:
                                                    battleunit.stats.setMode(7);
                                                    break;

                                                case 1:
                                                case 3:
                                                    battleunit.stats.setMode(8);
                                                    break;

                                                case 2:
                                                    battleunit.stats.setMode(6);
                                                    break;
                                            }
                                            battleunit.stats.update();
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                }

                // shots fired by ranged enemies
                for (BattleUnit unit = (BattleUnit) rootNode.getChild(); unit != null;
                     unit = (BattleUnit) unit.getNext()) {
                    // Every type 3 or 7 unit is expected to have a BattleUnit as its first child:
                    // this is its shot. Once launched, the shot moves bulletSpeed (15) per tick in
                    // the facing it was given, using mode 1 when vertical and 0 when horizontal.
                    if ((unit.stats.findIndex("EnemyType") == 3 ||
                         unit.stats.findIndex("EnemyType") == 7) &&
                        ((BattleUnit)unit.getFirstChild()).stats.findIndex("isActivated") == 1) {
                        switch (((BattleUnit)unit.getFirstChild()).stats.getSelected()) {
                            case 0:
                                ((BattleUnit)unit.getFirstChild()).stats.setMode(1);
                                ((BattleUnit)unit.getFirstChild()).stats.setPosition(0, -bulletSpeed);
                                break;

                            case 1:
                                ((BattleUnit)unit.getFirstChild()).stats.setMode(0);
                                ((BattleUnit)unit.getFirstChild()).stats.setPosition(bulletSpeed, 0);
                                break;

                            case 2:
                                ((BattleUnit)unit.getFirstChild()).stats.setMode(1);
                                ((BattleUnit)unit.getFirstChild()).stats.setPosition(0, bulletSpeed);
                                break;

                            case 3:
                                ((BattleUnit)unit.getFirstChild()).stats.setMode(0);
                                ((BattleUnit)unit.getFirstChild()).stats.setPosition(-bulletSpeed, 0);
                                break;
                        }
                        // A shot that reaches the hero calls setLevel(1) on both the hero and the
                        // shot.
                        if (checkOverlap(((BattleUnit)unit.getFirstChild()).stats.getItemBounds(1), heroActor.getItemBounds(0)) == 1) {
                            switch (heroActor.getSelected()) {
                                case 0:
                                    heroActor.setMode(23);
                                    break;

                                case 1:
                                case 3:
                                    heroActor.setMode(22);
                                    break;

                                case 2:
                                    heroActor.setMode(21);
                                    break;
                            }
                            heroActor.setLevel(1);
                            heroActor.update();
                            ((BattleUnit)unit.getFirstChild()).stats.setLevel(1);
                        }
                        if (!heroActor.isActive()) {
                            heroActor.setMode(24);
                        }
                    }
                }

                // barrierTwo takes precedence over barrierOne: only one barrier has setLevel(1)
                // applied per tick.
                if (barrierTwo.alive) {
                    barrierTwo.setLevel(1);
                } else
                if (barrierOne.alive) {
                    barrierOne.setLevel(1);
                }
                // While barrierTwo is alive, the hero also has setLevel(1) applied on every tick.
                if (heroActor.alive && barrierTwo.alive) {
                    heroActor.setLevel(1);
                }
                for (BattleUnit unit = (BattleUnit) rootNode.getChild(); unit != null;
                     unit = (BattleUnit) unit.getNext()) {
                    // Units of type 4 and 5 act only while in mode 0 or 1, and only when
                    // matchFrames reports 1 against the hero.
                    if ((unit.stats.findIndex("EnemyType") == 5 ||
                         unit.stats.findIndex("EnemyType") == 4) &&
                        unit.stats.isActive() &&
                        ((Actor) unit.stats).mode < 2 &&
                        matchFrames(heroActor, unit.stats) == 1) {
                        // 3 - mode maps 0 to 3 and 1 to 2, so the unit leaves the < 2 range and
                        // cannot fire again until something puts it back into mode 0 or 1.
                        unit.stats.setMode(3 - ((Actor) unit.stats).mode);
                        unit.stats.update();
                        // Type 5 first removes barrierOne; if barrierOne is already down, it
                        // raises barrierTwo with Life 100. Type 4 does the reverse with the two
                        // barriers swapped.
                        if (unit.stats.findIndex("EnemyType") == 5) {
                            if (barrierOne.alive) {
                                barrierOne.alive = false;
                            } else {
                                barrierTwo.alive = true;
                                barrierTwo.setText("Life", 100);
                            }
                        } else
                        if (barrierTwo.alive) {
                            barrierTwo.alive = false;
                        } else {
                            barrierOne.alive = true;
                            barrierOne.setText("Life", 100);
                        }
                    }
                }
                // This check runs again after the barrier and switch steps, because the barrierTwo
                // setLevel(1) above can leave the hero inactive.
                if (!heroActor.isActive()) {
                    heroActor.setMode(24);
                }
                if (bullet.isActive()) {
                    for (BattleUnit unit = (BattleUnit) rootNode.getChild(); unit != null;
                         unit = (BattleUnit) unit.getNext()) {
                        // The bullet's box 1 hits any non-hero unit's box 0. bullet.isActive() is
                        // tested again for each unit, so once the bullet's own setLevel(1) leaves
                        // it inactive, no later unit in the same pass is hit.
                        if (unit.stats != heroActor &&
                            checkOverlap(unit.stats.getItemBounds(0), bullet.getItemBounds(1)) == 1 &&
                            bullet.isActive()) {
                            unit.stats.setLevel(1);
                            bullet.setLevel(1);
                            bullet.setText("IsOut", 0);
                        }
                        // This pass also gives every inactive unit its defeat mode, while the
                        // bullet is active: 12 for units built from gongjianActorB and 15 for all
                        // others.
                        if (!unit.stats.isActive()) {
                            if (((Actor) unit.stats).prototype == gongjianActorB) {
                                unit.stats.setMode(12);
                            } else {
                                unit.stats.setMode(15);
                            }
                        }
                    }
                    // Vertical and horizontal flights use different bullet modes: 2 going up, 0
                    // going down and 1 to either side.
                    if (bullet.findIndex("IsOut") == 1) {
                        switch (bullet.getSelected()) {
                            case 0:
                                bullet.setMode(2);
                                bullet.setPosition(0, -playerBulletSpeed);
                                break;

                            case 1:
                                bullet.setMode(1);
                                bullet.setPosition(playerBulletSpeed, 0);
                                break;

                            case 2:
                                bullet.setMode(0);
                                bullet.setPosition(0, playerBulletSpeed);
                                break;

                            case 3:
                                bullet.setMode(1);
                                bullet.setPosition(-playerBulletSpeed, 0);
                                break;
                        }
                    }
                    // The bullet is recalled once its position leaves the rectangle from 0 to the
                    // screen width and height. A position exactly on an edge still counts as
                    // inside. Resetting IsOut to 0 is what allows the type 5 attack to fire again.
                    if (bullet.getCount() < 0 ||
                        bullet.getCount() > ScreenSize.width ||
                        bullet.getScrollOffset() < 0 ||
                        bullet.getScrollOffset() > ScreenSize.height) {
                        bullet.setText("IsOut", 0);
                    }
                }
                // SP drains while moving and regenerates while idle
                if (MainCanvas.instance.hasKeys() &&
                    (MainCanvas.instance.isKeyHeld(0x4000) ||
                     MainCanvas.instance.isKeyHeld(0x8000) ||
                     MainCanvas.instance.isKeyHeld(4096) ||
                     MainCanvas.instance.isKeyHeld(0x2000))) {
                    regenTicks = 0;
                    drainTicks++;
                    if (drainTicks >= 20) {
                        drainTicks = 0;
                        heroActor.setText("SP", heroActor.findIndex("SP") - 10);
                        if (heroActor.findIndex("SP") < 0) {
                            heroActor.setText("SP", 0);
                        }
                    }
                }
                // Each 20 ticks with no key held restores 5 SP, capped at MaxSP. From 0, sixty
                // idle ticks give 15. Holding only non-direction keys advances neither counter,
                // and both keep their values.
                if (!MainCanvas.instance.hasKeys()) {
                    drainTicks = 0;
                    regenTicks++;
                    if (regenTicks >= 20) {
                        regenTicks = 0;
                        heroActor.setText("SP", heroActor.findIndex("SP") + 5);
                        if (heroActor.findIndex("SP") > heroActor.findIndex("MaxSP")) {
                            heroActor.setText("SP", heroActor.findIndex("MaxSP"));
                        }
                    }
                }
                for (BattleUnit unit = (BattleUnit) rootNode.getChild(); unit != null;
                     unit = (BattleUnit) unit.getNext()) {
                    // Type 6 has its own state machine. 0 is idle. 2 is recovering after repeated
                    // hits. 3 is being hit. 5 and then 6 follow a Life of 0 or below. 4 is
                    // reviving. Any other state only runs the common steps after the switch.
                    if (unit.stats.findIndex("EnemyType") == 6) {
                        switch (unit.stats.findIndex("EnemyState")) {
                            case 0:
                                unit.stats.setMode(0);
                                // The tip child is drawn 10 right of and 10 above the unit until
                                // the unit's getTotal() reaches 50. After that isTipShow stays 1
                                // and the tip is no longer updated here.
                                if (((BattleUnit)unit.getFirstChild()).stats.findIndex("isTipShow") == 0) {
                                    ((BattleUnit)unit.getFirstChild()).stats.setMode(1);
                                    ((BattleUnit)unit.getFirstChild()).stats.setText("X", unit.stats.getCount() + 10);
                                    ((BattleUnit)unit.getFirstChild()).stats.setText("Y", unit.stats.getScrollOffset() - 10);
                                    ((BattleUnit)unit.getFirstChild()).stats.update();
                                    if (unit.stats.getTotal() >= 50) {
                                        ((BattleUnit)unit.getFirstChild()).stats.setText("isTipShow", 1);
                                    }
                                }
                                // Checks are in priority order. A Life of 0 or below wins over the
                                // recovery condition, and both win over a new hit on this tick.
                                if (unit.stats.findIndex("Life") <= 0) {
                                    unit.stats.setText("EnemyState", 5);
                                } else
                                if (unit.stats.findIndex("AttackedCount") >= 3 && unit.stats.findIndex("AttackedCount2") >= 10) {
                                    unit.stats.setText("EnemyState", 2);
                                } else
                                if (checkOverlap(unit.stats.getItemBounds(0), heroActor.getItemBounds(1)) == 1) {
                                    unit.stats.setText("EnemyState", 3);
                                    // Each hit starting state 3 adds one to AttackedCount. After
                                    // the third hit, AttackedCount2 counts ticks at the end of
                                    // this loop.
                                    unit.stats.setText("AttackedCount", unit.stats.findIndex("AttackedCount") + 1);
                                }
                                break;

                            case 2:
                                unit.stats.setMode(4);
                                if (unit.stats.isDone()) {
                                    unit.stats.setText("EnemyState", 0);
                                    unit.stats.setText("AttackedCount", 0);
                                    unit.stats.setText("AttackedCount2", 0);
                                }
                                break;

                            case 3:
                                unit.stats.setMode(1);
                                if (unit.stats.isDone()) {
                                    // setLevel(10) is called on the unit only when the hit
                                    // animation finishes. A hit arriving while state 3 is still
                                    // playing calls nothing more.
                                    unit.stats.setLevel(10);
                                    unit.stats.setText("EnemyState", 0);
                                }
                                // Leaving state 3 for state 2 can happen before the hit animation
                                // finishes, skipping that setLevel(10).
                                if (unit.stats.findIndex("AttackedCount") >= 3 && unit.stats.findIndex("AttackedCount2") >= 10) {
                                    unit.stats.setText("EnemyState", 2);
                                }
                                break;

                            case 4:
                                unit.stats.setMode(3);
                                if (unit.stats.isDone()) {
                                    unit.stats.setText("EnemyState", 0);
                                }
                                break;

                            case 5:
                                unit.stats.setMode(2);
                                if (unit.stats.isDone()) {
                                    unit.stats.setText("EnemyState", 6);
                                }
                                break;

                            case 6:
                                unit.stats.setMode(5);
                                ((BattleUnit)unit.getFirstChild()).stats.setMode(0);
                                ((BattleUnit)unit.getFirstChild()).stats.setText("X", unit.stats.getCount() + 10);
                                ((BattleUnit)unit.getFirstChild()).stats.setText("Y", unit.stats.getScrollOffset() - 10);
                                ((BattleUnit)unit.getFirstChild()).stats.update();
                                // The unit stays in state 6 until getTotal() reaches 300. It then
                                // revives with Life 100 and IsAlive 1, after removeAt(0), and
                                // plays state 4 before returning to idle.
                                if (unit.stats.getTotal() >= 300) {
                                    unit.stats.setText("EnemyState", 4);
                                    unit.stats.removeAt(0);
                                    unit.stats.setText("Life", 100);
                                    unit.stats.setText("IsAlive", 1);
                                }
                                break;

                            default:
                                break;
                        }
                        unit.stats.update();
                        // Contact from this unit's box 1 uses hurt modes 33, 32 and 31 by facing,
                        // and calls setLevel(50) on the hero instead of setLevel(1).
                        if (checkOverlap(unit.stats.getItemBounds(1), heroActor.getItemBounds(0)) == 1) {
                            switch (heroActor.getSelected()) {
                                case 0:
                                    heroActor.setMode(33);
                                    break;

                                case 1:
                                case 3:
                                    heroActor.setMode(32);
                                    break;

                                case 2:
                                    heroActor.setMode(31);
                                    break;
                            }
                            heroActor.update();
                            heroActor.setLevel(50);
                        }
                        // AttackedCount2 grows by one per tick once AttackedCount is 3 or more.
                        // State 0 or 3 therefore switches to state 2 ten ticks after the third
                        // hit, and state 2 clears both counts when it finishes.
                        if (unit.stats.findIndex("AttackedCount") >= 3) {
                            unit.stats.setText("AttackedCount2", unit.stats.findIndex("AttackedCount2") + 1);
                        }
                    }
                }

                // stepCount drives the type 7 wake schedule above. roundTimer is decremented only
                // while the battle is undecided.
                stepCount++;
                roundTimer--;
                // The round is lost when the timer has gone below zero. It is also lost when a
                // boss is still alive and either the hero is inactive or the timer has just
                // reached exactly zero. It is won only while the timer is still zero or above and
                // noBossAlive() holds, whether or not the hero is active. For example, with a boss
                // alive, a timer of 1 before the decrement becomes 0 here and the round is lost
                // even though the hero is still standing.
                if (roundTimer < 0 || !noBossAlive()) {
                    if (heroActor.isActive() && roundTimer > 0) {
                        return;
                    }
                    battleResult = 2;
                } else {
                    battleResult = 1;
                }
            } else {
                // report the explore result to the server
                super.dialogState.setStatusText("正在和服务器通讯...");
                // This branch runs on every tick where battleResult is nonzero. It sets commState
                // to 6 before sending and switches the screen mode to 22 after.
                commState = 6;
                if (battleResult == 1) {
                    // The message is "GC-EXPLORE " followed by the packKey of posX, posY and
                    // cityId, then eventCode, then 1 for a win or 0 for a loss. A win is sent with
                    // code 1042 and a loss with 1043.
                    MainCanvas.instance.onMessage(1042, "GC-EXPLORE " + packKey(super.posX, super.posY, super.city.cityId) + "," + eventCode + "," + "1");
                } else {
                    MainCanvas.instance.onMessage(1043, "GC-EXPLORE " + packKey(super.posX, super.posY, super.city.cityId) + "," + eventCode + "," + "0");
                    // A loss also lowers city.stats[4] by 20. The value is not clamped here.
                    super.city.stats[4] -= 20;
                }
                setMode((byte) 22);
                return;
            }
        }
        catch (Exception exception1) {
            return;
        }
    }
}
