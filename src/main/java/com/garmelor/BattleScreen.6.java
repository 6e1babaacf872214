package com.garmelor;

import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

// This file holds part of the BattleScreen class: the routine that paints the battle view,
// covering the units and their bars, the effects, the battle result panels and the status bar.
// Members used here, declared in other parts:
//   private void drawItemIcon(Graphics, UnitData, int, int, int)
//   private int checkOverlap(int[], int[])
public final class BattleScreen extends BaseScreen implements CommandListener {

    private Sprite altUnitSprite;

    private Sprite defaultUnitSprite;

    private BattleUnit rootNode;

    private int enterMarch;

    private int updateMarch;

    private int frameCounter;

    private int enemyCount;

    private int dataTotal;

    private int allyCount;

    private int dataCount;

    private UnitData arenaMenu;

    private UnitData mapData;

    private Sprite statusActor;

    private Sprite highlightEffect;

    private Sprite chariotActor;

    private Sprite juqiActor;

    private BattleUnit focusUnit;

    private Sprite playerEffect;

    private Sprite enemyEffect;

    private int buttonImage;

    private int bannerIconImage;

    private int moraleIconImage;

    private int grassImage;

    private int digitImages;

    private int innovateImages;

    private Random random = new Random();

    private boolean awaitingTarget;

    private int battleState;

    private int countdown;

    private int halfwayA;

    private int enemyTroops;

    private boolean dragging;

    private int bannerX;

    private int bannerY;

    private int[] deltaArray;

    private int[] enemyLosses;

    private boolean actionActive;

    private boolean playerPending;

    private int actionSide;

    private int actionKind;

    private int[] eventImages;

    private int groundImage;

    private int eventIcon;

    private int promptImage;

    private int progressImage;

    private int playerCooldownTimer;

    private int playerCooldownLimit;

    private int actionPhase;

    private int eventLevel;

    private int[][] effectPositions;

    private int[][] effectPositionsB;

    private int[][] effectStates;

    private int[][] effectStatesB;

    private int netStage;

    private Sprite flashEffect;
    private static int[] battleResults = new int[5];

    private int panelImage;

    private int battleCount;

    private boolean hasTarget;

    private void paintBattle(Graphics g) {
        // The field is blacked out during action phase 4 only for eventLevel 0, 1, 3 and 4. Level
        // 2, and levels of 5 and above, show the background.
        if (actionActive && actionPhase == 4 && (eventLevel < 2 || eventLevel > 2 && eventLevel < 5)) {
            g.setColor(0);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        } else {
            // The background is always a fixed 240x320 region at the origin, whatever ScreenSize
            // reports.
            super.imageCache.drawRegion(g, 0, 0, enterMarch, 0, 0, 240, 320);
        }
        for (BattleUnit unit = (BattleUnit) rootNode.getFirst(); unit != null; unit = (BattleUnit) unit.getNext()) {
            if (unit == focusUnit) {
                // The highlight is painted before the unit itself so that it sits underneath it.
                highlightEffect.paintAt(g, unit.actor.getX(), unit.actor.getY());
                highlightEffect.nextFrame();
            }
            unit.actor.paint(g);
            // A rise in morale starts the morale animation
            if (unit.actor.getAttr("MoraleAccount") < unit.actor.getAttr("Morale")) {
                unit.actor.setAttr("ShowMorale", 1);
                unit.actor.setAttr("ShowMoraleCount", 0);
                // MoraleAccount only follows rises. A fall leaves it at the old peak, so after a
                // drop the animation starts again only once Morale passes that peak.
                unit.actor.setAttr("MoraleAccount", unit.actor.getAttr("Morale"));
            }
            if (unit.actor.getAttr("ShowMorale") == 1) {
                // Morale 60 is treated as full here, as it is in the bar below and in the left
                // soft-key check.
                if (unit.actor.getAttr("Morale") == 60) {
                    juqiActor.paintFrame(g, unit.actor.getX() - 20, unit.actor.getY(), 1, 0, unit.actor.getAttr("ShowMoraleCount"));
                    juqiActor.paintFrame(g, unit.actor.getX(), unit.actor.getY(), 1, 0, unit.actor.getAttr("ShowMoraleCount"));
                    juqiActor.paintFrame(g, unit.actor.getX() + 20, unit.actor.getY(), 1, 0, unit.actor.getAttr("ShowMoraleCount"));
                } else {
                    juqiActor.paintFrame(g, unit.actor.getX() - 20, unit.actor.getY(), 0, 0, unit.actor.getAttr("ShowMoraleCount"));
                    juqiActor.paintFrame(g, unit.actor.getX(), unit.actor.getY(), 0, 0, unit.actor.getAttr("ShowMoraleCount"));
                    juqiActor.paintFrame(g, unit.actor.getX() + 20, unit.actor.getY(), 0, 0, unit.actor.getAttr("ShowMoraleCount"));
                }
                unit.actor.setAttr("ShowMoraleCount", unit.actor.getAttr("ShowMoraleCount") + 1);
                // The frame count of action 0 ends the animation for both rows, including the
                // full-morale row 1.
                if (unit.actor.getAttr("ShowMoraleCount") >= juqiActor.getFrameCount(0)) {
                    unit.actor.setAttr("ShowMoraleCount", 0);
                    unit.actor.setAttr("ShowMorale", 0);
                }
            }
            if (unit.actor.getAttr("ShowRecover") == 1) {
                flashEffect.paintFrame(g, unit.actor.getX() - 20, unit.actor.getY(), 2, 0, unit.actor.getAttr("ShowRecoverCount"));
                flashEffect.paintFrame(g, unit.actor.getX(), unit.actor.getY(), 2, 0, unit.actor.getAttr("ShowRecoverCount"));
                flashEffect.paintFrame(g, unit.actor.getX() + 20, unit.actor.getY(), 2, 0, unit.actor.getAttr("ShowRecoverCount"));
                unit.actor.setAttr("ShowRecoverCount", unit.actor.getAttr("ShowRecoverCount") + 1);
                if (unit.actor.getAttr("ShowRecoverCount") >= flashEffect.getFrameCount(2)) {
                    unit.actor.setAttr("ShowRecoverCount", 0);
                    unit.actor.setAttr("ShowRecover", 0);
                }
            }
            if (unit == focusUnit) {
                // Life, durability and morale bars above the focused unit
                int x = unit.actor.getX() - 25;
                int y = unit.actor.getY() - 20;
                int drawX = x;
                BattleUnit other = unit;
                Graphics canvasGraphics = g;
                BattleScreen screen = this;
                // The frame is drawn first, then three 1 px fills taken from rows 7, 8 and 9 of
                // the same image. Widths multiply before dividing to keep integer precision: Life
                // 30 of MaxLife 120 gives 32*30/120 = 8 px, and Morale 45 gives 24 px. A MaxLife
                // or MaxDurable of 0 throws ArithmeticException.
                super.imageCache.drawRegion(canvasGraphics, drawX, y, screen.grassImage, 0, 0, 32, 7);
                ((BaseScreen) screen).imageCache.drawRegion(canvasGraphics, drawX, y + 1, screen.grassImage, 0, 7,
                        32 * other.actor.getAttr("Life") / other.actor.getAttr("MaxLife"), 1);
                ((BaseScreen) screen).imageCache.drawRegion(canvasGraphics, drawX, y + 3, screen.grassImage, 0, 8,
                        32 * other.actor.getAttr("Durable") / other.actor.getAttr("MaxDurable"), 1);
                ((BaseScreen) screen).imageCache.drawRegion(canvasGraphics, drawX, y + 5, screen.grassImage, 0, 9,
                        32 * other.actor.getAttr("Morale") / 60, 1);
                // The status actor is only positioned here. It is painted in the battleState 0
                // branch below, so it ends up above every unit and effect.
                statusActor.setPosition(focusUnit.actor.getX(), focusUnit.actor.getY() - 22);
                // Full morale takes priority over mode for the badge. Below full morale, a mode
                // other than 1 or 2 draws no badge but still advances the badge animation.
                if (unit.actor.getAttr("Morale") == 60) {
                    chariotActor.setAction(2);
                    chariotActor.paintAt(g, unit.actor.getX() + 20, unit.actor.getY() - 20);
                } else if (unit.mode == 1) {
                    chariotActor.setAction(0);
                    chariotActor.paintAt(g, unit.actor.getX() + 20, unit.actor.getY() - 20);
                } else if (unit.mode == 2) {
                    chariotActor.setAction(1);
                    chariotActor.paintAt(g, unit.actor.getX() + 20, unit.actor.getY() - 20);
                }
                chariotActor.nextFrame();
            }
        }
        // This second pass makes banners, hit shakes and volleys draw over every unit from the
        // first pass, whatever their list order.
        for (BattleUnit unit = (BattleUnit) rootNode.getFirst(); unit != null; unit = (BattleUnit) unit.getNext()) {
            if (unit.showFlag) {
                BattleUnit other = unit;
                Graphics canvasGraphics = g;
                BattleScreen screen = this;
                super.imageCache.drawRegion(canvasGraphics, other.actor.getX(), other.actor.getY() - 30, screen.bannerIconImage, 0, 0, 41, 25);
                // flagAlt overrides the mode icon. For any mode other than 1 or 2, only the empty
                // banner is drawn.
                if (other.flagAlt) {
                    ((BaseScreen) screen).imageCache.drawRegion(canvasGraphics, other.actor.getX() + 8, other.actor.getY() - 28,
                            screen.moraleIconImage, 120, 0, 24, 13);
                } else {
                    switch (other.mode) {
                        case 1:
                            ((BaseScreen) screen).imageCache.drawRegion(canvasGraphics, other.actor.getX() + 8, other.actor.getY() - 28,
                                    screen.moraleIconImage, 0, 0, 24, 13);
                            break;
                        case 2:
                            ((BaseScreen) screen).imageCache.drawRegion(canvasGraphics, other.actor.getX() + 8, other.actor.getY() - 28,
                                    screen.moraleIconImage, 96, 0, 24, 13);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Hit effect on the target of an attacking unit
            if (unit.attackState == 1 && ((BattleUnit) unit.getTarget()).actor.getAttr("Life") > 0) {
                // This assumes an attacking unit always has a non-null target. The target is
                // painted again as three copies 20 px apart. Facings 0 and 2 get a fresh vertical
                // jitter of about -5..4 px per copy each frame, and facings 1 and 3 get a fixed 5
                // px lift.
                switch (((BattleUnit) unit.getTarget()).actor.getDirection()) {
                    case 0:
                    case 2:
                        ((BattleUnit) unit.getTarget()).actor.paintOffset(g, 0, Math.abs(random.nextInt()) % 10 - 5);
                        ((BattleUnit) unit.getTarget()).actor.paintOffset(g, -20, Math.abs(random.nextInt()) % 10 - 5);
                        ((BattleUnit) unit.getTarget()).actor.paintOffset(g, 20, Math.abs(random.nextInt()) % 10 - 5);
                        break;
                    case 1:
                    case 3:
                        ((BattleUnit) unit.getTarget()).actor.paintOffset(g, 0, -5);
                        ((BattleUnit) unit.getTarget()).actor.paintOffset(g, -20, -5);
                        ((BattleUnit) unit.getTarget()).actor.paintOffset(g, 20, -5);
                        break;
                    default:
                        break;
                }
            }
            if (unit.unitType == 13 && unit.actor.isAlive()) {
                // Type 1 units use altUnitSprite and all others use defaultUnitSprite, with the
                // same geometry.
                if (unit.actor.getAttr("Type") == 1) {
                    if (unit.actor.getDirection() == 0) {
                        // The offset from the unit grows by 16 px per step as volleyStep
                        // decreases, and the frame index runs the other way. Step 4 draws frame 0
                        // at 0 px, step 3 draws frame 1 at 16 px, and step 1 draws frame 3 at 48
                        // px. Facing 0 draws above the unit with action 25; other facings draw
                        // below with action 24 and transform 2.
                        altUnitSprite.paintFrame(g, unit.actor.getX() - 20, unit.actor.getY() - (64 - (unit.volleyStep << 4)), 25, 0, 4 - unit.volleyStep);
                        altUnitSprite.paintFrame(g, unit.actor.getX(), unit.actor.getY() - (64 - (unit.volleyStep << 4)), 25, 0, 4 - unit.volleyStep);
                        altUnitSprite.paintFrame(g, unit.actor.getX() + 20, unit.actor.getY() - (64 - (unit.volleyStep << 4)), 25, 0, 4 - unit.volleyStep);
                    } else {
                        altUnitSprite.paintFrame(g, unit.actor.getX() - 20, unit.actor.getY() + (64 - (unit.volleyStep << 4)), 24, 2, 4 - unit.volleyStep);
                        altUnitSprite.paintFrame(g, unit.actor.getX(), unit.actor.getY() + (64 - (unit.volleyStep << 4)), 24, 2, 4 - unit.volleyStep);
                        altUnitSprite.paintFrame(g, unit.actor.getX() + 20, unit.actor.getY() + (64 - (unit.volleyStep << 4)), 24, 2, 4 - unit.volleyStep);
                    }
                } else if (unit.actor.getDirection() == 0) {
                    defaultUnitSprite.paintFrame(g, unit.actor.getX() - 20, unit.actor.getY() - (64 - (unit.volleyStep << 4)), 25, 0, 4 - unit.volleyStep);
                    defaultUnitSprite.paintFrame(g, unit.actor.getX(), unit.actor.getY() - (64 - (unit.volleyStep << 4)), 25, 0, 4 - unit.volleyStep);
                    defaultUnitSprite.paintFrame(g, unit.actor.getX() + 20, unit.actor.getY() - (64 - (unit.volleyStep << 4)), 25, 0, 4 - unit.volleyStep);
                } else {
                    defaultUnitSprite.paintFrame(g, unit.actor.getX() - 20, unit.actor.getY() + (64 - (unit.volleyStep << 4)), 24, 2, 4 - unit.volleyStep);
                    defaultUnitSprite.paintFrame(g, unit.actor.getX(), unit.actor.getY() + (64 - (unit.volleyStep << 4)), 24, 2, 4 - unit.volleyStep);
                    defaultUnitSprite.paintFrame(g, unit.actor.getX() + 20, unit.actor.getY() + (64 - (unit.volleyStep << 4)), 24, 2, 4 - unit.volleyStep);
                }
                // On the last step the volley lands and damages every other-team unit inside the strike area
                if (unit.volleyStep == 1) {
                    BattleUnit other = (BattleUnit) rootNode.getFirst();
                    int[] area;
                    (area = new int[4])[0] = unit.actor.getX() - 30;
                    area[1] = unit.actor.getY() - 64;
                    area[2] = 60;
                    area[3] = 64;
                    for (; other != null; other = (BattleUnit) other.getNext()) {
                        if (other.team != unit.team && other.actor.isAlive() && checkOverlap(other.actor.getBounds(0), area) == 1) {
                            int damage = BattleUnit.computeDamage(unit.actor, other.actor) * 6;
                            other.actor.takeDamage(damage);
                        }
                    }
                }
            }
        }
        if (battleState == 0) {
            if (focusUnit != null) {
                statusActor.paint(g);
                statusActor.nextFrame();
            }
            // frameCounter advances only while battleState is 0. The countdown, the prompt blink
            // and the top-bar item icons all hold still on the result panels.
            frameCounter++;
            if (countdown > 0) {
                // The countdown drops once per 10 painted frames, when frameCounter reaches 9, 19,
                // 29 and so on. The frame on which it reaches 0 starts the score banner.
                if (frameCounter % 10 == 9) {
                    countdown--;
                    if (countdown <= 0) {
                        dragging = true;
                        bannerX = 263;
                        if (halfwayA == enemyTroops) {
                            // A tie starts 21 px further right, because the tie banner has no 42
                            // px result icon.
                            bannerX = 284;
                        }
                        bannerY = 28;
                    }
                }
                // Shift binds looser than minus, so this is (width - 32) / 2, which gives 104 on a
                // 240-wide screen.
                super.imageCache.drawNumber(g, digitImages, countdown, ScreenSize.width - 32 >> 1, ScreenSize.height - 40, 31, 32);
            }
            if (dragging) {
                // The banner is laid out from bannerX: own count, middle icon at +31, enemy count
                // at +73, and a result icon at +104 only when the counts differ.
                super.imageCache.drawNumber(g, digitImages, halfwayA, bannerX, (ScreenSize.height >> 1) - 20, 31, 32);
                super.imageCache.drawRegion(g, bannerX + 31, (ScreenSize.height >> 1) - 25, updateMarch, 336, 0, 42, 41);
                super.imageCache.drawNumber(g, digitImages, enemyTroops, bannerX + 73, (ScreenSize.height >> 1) - 20, 31, 32);
                if (halfwayA < enemyTroops) {
                    super.imageCache.drawRegion(g, bannerX + 104, (ScreenSize.height >> 1) - 25, updateMarch, 420, 0, 42, 41);
                } else if (halfwayA > enemyTroops) {
                    super.imageCache.drawRegion(g, bannerX + 104, (ScreenSize.height >> 1) - 25, updateMarch, 378, 0, 42, 41);
                }
            }
            if (actionActive) {
                if (actionSide == 0) {
                    switch (actionPhase) {
                        case 0:
                            // The strip grows by 10 px per eventLevel and stays vertically
                            // centred. Level 2 on a 320-high screen draws 20 px at y 150.
                            super.imageCache.drawRegion(g, 0, ScreenSize.height - 10 * eventLevel >> 1, groundImage, 0, 0, 240, 10 * eventLevel);
                            break;
                        case 1:
                            super.imageCache.drawRegion(g, 0, ScreenSize.height - 20 >> 1, groundImage, 0, 0, 240, 20);
                            // Side 0 slides in from the left. Icon x is min(0, -8*(4 - level)), so
                            // it is -32 at level 0 and 0 from level 4. Text x is max(80, 240 -
                            // 24*level), so it is 240 at level 0 and 80 from level 7 on.
                            super.imageCache.drawRegion(g, 0 - (4 - eventLevel << 3) > 0 ? 0 : 0 - (4 - eventLevel << 3),
                                    (ScreenSize.height >> 1) - 22, eventIcon, 0, 0, 32, 32);
                            super.imageCache.drawRegion(g, 240 - 24 * eventLevel > 80 ? 240 - 24 * eventLevel : 80,
                                    (ScreenSize.height >> 1) - 27, eventImages[actionKind], 0, 0, 81, 27);
                            break;
                        case 2:
                            super.imageCache.drawRegion(g, 0, ScreenSize.height - 20 >> 1, groundImage, 0, 0, 240, 20);
                            // Phase 2 slides both pieces off to the left, the icon by 8 px and the
                            // text by 24 px per level.
                            super.imageCache.drawRegion(g, 0 - (eventLevel << 3), (ScreenSize.height >> 1) - 22, eventIcon, 0, 0, 32, 32);
                            super.imageCache.drawRegion(g, 80 - 24 * eventLevel, (ScreenSize.height >> 1) - 27, eventImages[actionKind], 0, 0, 81, 27);
                            break;
                        case 3:
                            playerEffect.paint(g);
                            break;
                        case 4:
                            // Side 0 checks the frame count of action 2; the other side checks
                            // action 3.
                            if (eventLevel < enemyEffect.getFrameCount(2)) {
                                enemyEffect.paint(g);
                            }
                            for (int i = 0; i < effectStates.length; i++) {
                                // Each effectStates row holds {active, start level, frame}, and
                                // effectPositions needs a matching row for each one. A spark
                                // starts once eventLevel reaches its start level. It advances one
                                // frame per paint through the post-increment and switches off
                                // after frame 4 has been drawn.
                                if (effectStates[i][0] == 1 && effectStates[i][1] <= eventLevel) {
                                    flashEffect.paintFrame(g, effectPositions[i][0], effectPositions[i][1], 3, 0, effectStates[i][2]++);
                                    if (effectStates[i][2] >= 5) {
                                        effectStates[i][0] = 0;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (actionPhase) {
                        case 0:
                            super.imageCache.drawRegion(g, 0, ScreenSize.height - 10 * eventLevel >> 1, groundImage, 0, 0, 240, 10 * eventLevel);
                            break;
                        case 1:
                            super.imageCache.drawRegion(g, 0, ScreenSize.height - 20 >> 1, groundImage, 0, 0, 240, 20);
                            super.imageCache.drawRegionFlipped(g, 240 - (eventLevel << 3) > 0 ? 208 : 240 - (eventLevel << 3),
                                    (ScreenSize.height >> 1) - 22, eventIcon, 0, 0, 32, 32);
                            // The text enters from the left at min(80, 24*level - 81). That is -81
                            // at level 0 and 63 at level 6, and it is capped at 80 from level 7.
                            super.imageCache.drawRegion(g, -81 + 24 * eventLevel < 80 ? -81 + 24 * eventLevel : 80,
                                    (ScreenSize.height >> 1) - 27, eventImages[actionKind], 0, 0, 81, 27);
                            break;
                        case 2:
                            super.imageCache.drawRegion(g, 0, ScreenSize.height - 20 >> 1, groundImage, 0, 0, 240, 20);
                            // Phase 2 mirrors side 0 and slides both pieces off to the right.
                            super.imageCache.drawRegionFlipped(g, 208 + (eventLevel << 3), (ScreenSize.height >> 1) - 22, eventIcon, 0, 0, 32, 32);
                            super.imageCache.drawRegion(g, 80 + 24 * eventLevel, (ScreenSize.height >> 1) - 27, eventImages[actionKind], 0, 0, 81, 27);
                            break;
                        case 3:
                            playerEffect.paint(g);
                            break;
                        case 4:
                            if (eventLevel < enemyEffect.getFrameCount(3)) {
                                enemyEffect.paint(g);
                            }
                            for (int i = 0; i < effectStatesB.length; i++) {
                                // These rows use the same layout as effectStates, read from the B
                                // arrays.
                                if (effectStatesB[i][0] == 1 && effectStatesB[i][1] <= eventLevel) {
                                    flashEffect.paintFrame(g, effectPositionsB[i][0], effectPositionsB[i][1], 3, 0, effectStatesB[i][2]++);
                                    if (effectStatesB[i][2] >= 5) {
                                        effectStatesB[i][0] = 0;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // The prompt stays steady unless the player has something pending or a side-0 action
            // is running. In that case it alternates halves every 2 frames, and frameCounter % 4
            // of 2 or 3 shows the right half.
            if (!playerPending && (!actionActive || actionSide != 0)) {
                super.imageCache.drawRegion(g, ScreenSize.width - 85 >> 1, 305, promptImage, 0, 0, 85, 13);
            } else if (frameCounter % 4 >= 2) {
                super.imageCache.drawRegion(g, ScreenSize.width - 85 >> 1, 305, promptImage, 85, 0, 85, 13);
            } else {
                super.imageCache.drawRegion(g, ScreenSize.width - 85 >> 1, 305, promptImage, 0, 0, 85, 13);
            }
            // The bar width is 60*timer/limit, so 15 of 60 gives 15 px. A playerCooldownLimit of 0
            // throws ArithmeticException, and a timer above the limit draws past 60 px.
            super.imageCache.drawRegion(g, (ScreenSize.width - 85 >> 1) + 22, 310, progressImage, 0, 0, 60 * playerCooldownTimer / playerCooldownLimit, 3);
        } else if (battleState == 1) {
            // States 1 and 2 differ only in the title string. Keep the two branches in step when
            // editing either one.
            super.imageCache.drawPanel(g, panelImage, ScreenSize.width - 212 >> 1, 50, 212, 220);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            GameUtil.drawOutlinedString(g, "\u80dc\u5229", ScreenSize.width >> 1, 70, 16711680, 65535, 17);
            g.setColor(16777215);
            // netStage 0 lists deltaArray and 1 lists enemyLosses, each needing at least six
            // entries. Any other value shows the battleResults summary.
            if (netStage == 0) {
                g.drawString(new StringBuffer().append("\u635f\u8017\u6b65\u5175:").append(deltaArray[0]).toString(), 40,
                        90, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u9a91\u5175:").append(deltaArray[1]).toString(), 40,
                        110, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u5f13\u5175:").append(deltaArray[2]).toString(), 40,
                        130, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u8c61\u5175:").append(deltaArray[3]).toString(), 40,
                        150, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u6218\u8f66:").append(deltaArray[4]).toString(), 40,
                        170, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u795e\u5c04:").append(deltaArray[5]).toString(), 40,
                        190, 20);
            } else if (netStage == 1) {
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u6b65\u5175:").append(enemyLosses[0])
                        .toString(), 40, 90, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u9a91\u5175:").append(enemyLosses[1])
                        .toString(), 40, 110, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u5f13\u5175:").append(enemyLosses[2])
                        .toString(), 40, 130, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u8c61\u5175:").append(enemyLosses[3])
                        .toString(), 40, 150, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u6218\u8f66:").append(enemyLosses[4])
                        .toString(), 40, 170, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u795e\u5c04:").append(enemyLosses[5])
                        .toString(), 40, 190, 20);
            } else {
                // battleResults is static, so this summary is shared by every BattleScreen
                // instance. An index 0 value of 1 picks the first heading.
                g.drawString(battleResults[0] == 1 ? "\u6218\u6597\u80dc\u5229!" : "\u6218\u6597\u5931\u8d25!", 40, 90, 20);
                g.drawString(new StringBuffer().append("\u654c\u65b9\u635f\u5931:").append(battleResults[1]).toString(), 40,
                        110, 20);
                g.drawString(new StringBuffer().append("\u6211\u65b9\u635f\u5931:").append(battleResults[2]).toString(), 40,
                        130, 20);
                g.drawString(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c:").append(battleResults[3]).toString(), 40,
                        150, 20);
                g.drawString(new StringBuffer().append("\u83b7\u5f97\u8363\u8a89:").append(battleResults[4]).toString(), 40,
                        170, 20);
                // The last line is left out when currentMode is 7.
                if (super.currentMode != 7) {
                    g.drawString("\u66f4\u591a\u5185\u5bb9\u8bf7\u67e5\u9605\u6218\u62a5\u4fe1\u606f", 40, 190,
                            20);
                }
            }
        } else if (battleState == 2) {
            super.imageCache.drawPanel(g, panelImage, ScreenSize.width - 212 >> 1, 50, 212, 220);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            GameUtil.drawOutlinedString(g, "\u5931\u8d25", ScreenSize.width >> 1, 70, 16711680, 65535, 17);
            g.setColor(16777215);
            if (netStage == 0) {
                g.drawString(new StringBuffer().append("\u635f\u8017\u6b65\u5175:").append(deltaArray[0]).toString(), 40,
                        90, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u9a91\u5175:").append(deltaArray[1]).toString(), 40,
                        110, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u5f13\u5175:").append(deltaArray[2]).toString(), 40,
                        130, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u8c61\u5175:").append(deltaArray[3]).toString(), 40,
                        150, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u6218\u8f66:").append(deltaArray[4]).toString(), 40,
                        170, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u795e\u5c04:").append(deltaArray[5]).toString(), 40,
                        190, 20);
            } else if (netStage == 1) {
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u6b65\u5175:").append(enemyLosses[0])
                        .toString(), 40, 90, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u9a91\u5175:").append(enemyLosses[1])
                        .toString(), 40, 110, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u5f13\u5175:").append(enemyLosses[2])
                        .toString(), 40, 130, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u8c61\u5175:").append(enemyLosses[3])
                        .toString(), 40, 150, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u6218\u8f66:").append(enemyLosses[4])
                        .toString(), 40, 170, 20);
                g.drawString(new StringBuffer().append("\u635f\u8017\u654c\u65b9\u795e\u5c04:").append(enemyLosses[5])
                        .toString(), 40, 190, 20);
            } else {
                g.drawString(battleResults[0] == 1 ? "\u6218\u6597\u80dc\u5229!" : "\u6218\u6597\u5931\u8d25!", 40, 90, 20);
                g.drawString(new StringBuffer().append("\u654c\u65b9\u635f\u5931:").append(battleResults[1]).toString(), 40,
                        110, 20);
                g.drawString(new StringBuffer().append("\u6211\u65b9\u635f\u5931:").append(battleResults[2]).toString(), 40,
                        130, 20);
                g.drawString(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c:").append(battleResults[3]).toString(), 40,
                        150, 20);
                g.drawString(new StringBuffer().append("\u83b7\u5f97\u8363\u8a89:").append(battleResults[4]).toString(), 40,
                        170, 20);
                if (super.currentMode != 7) {
                    g.drawString("\u66f4\u591a\u5185\u5bb9\u8bf7\u67e5\u9605\u6218\u62a5\u4fe1\u606f", 40, 190,
                            20);
                }
            }
        }
        // The top bar is drawn after the battlefield and covers anything painted in its 238x39
        // area.
        super.imageCache.drawRegion(g, 1, 0, innovateImages, 0, 0, 238, 39);
        drawItemIcon(g, arenaMenu, 6, 4, frameCounter);
        drawItemIcon(g, mapData, 212, 4, frameCounter);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (enemyCount > 0) {
            g.setColor(11337728);
            // The ally bar grows right from x 34, so 30 of 60 gives 162*30/60 = 81 px. The guard
            // stops an enemyCount of 0 from dividing, and an allyCount above enemyCount draws past
            // 162 px.
            g.fillRect(34, 20, 162 * allyCount / enemyCount, 5);
            g.setColor(8716288);
            g.fillRect(34, 25, 162 * allyCount / enemyCount, 5);
        }
        if (dataTotal > 0) {
            g.setColor(6459392);
            // This bar is anchored near x 206 and grows left. A total of 50 with a count of 20
            // gives x = 44 + 97 = 141 and width 64, so integer rounding can leave it one pixel
            // short of 206.
            g.fillRect(44 + 162 * (dataTotal - dataCount) / dataTotal, 3, 162 * dataCount / dataTotal, 5);
            g.setColor(4416256);
            g.fillRect(44 + 162 * (dataTotal - dataCount) / dataTotal, 8, 162 * dataCount / dataTotal, 5);
        }
        // Both button plates are 88 wide and hang off the screen edges, at x -32..56 and 184..272.
        super.imageCache.drawRegion(g, -32, 294, buttonImage, 0, 0, 88, 28);
        super.imageCache.drawRegion(g, 184, 294, buttonImage, 0, 0, 88, 28);
        // Both early returns end the method. Anything added after this block appears only when
        // hasTarget is false, or when it is set with controls enabled and no target awaited.
        if (hasTarget) {
            if (!AppContext.controlsEnabled) {
                super.imageCache.drawRegion(g, 10, 300, moraleIconImage, 0, 0, 24, 13);
                super.imageCache.drawRegion(g, 208, 300, moraleIconImage, 48, 0, 24, 13);
                return;
            }
            if (awaitingTarget) {
                // A null focusUnit falls back to the plain left icon.
                if (focusUnit != null && focusUnit.actor.getAttr("Morale") >= 60) {
                    super.imageCache.drawRegion(g, 10, 300, moraleIconImage, 144, 0, 24, 13);
                } else {
                    super.imageCache.drawRegion(g, 10, 300, moraleIconImage, 0, 0, 24, 13);
                }
                super.imageCache.drawRegion(g, 208, 300, moraleIconImage, 48, 0, 24, 13);
                return;
            }
        } else {
            super.imageCache.drawRegion(g, 10, 300, moraleIconImage, 24, 0, 24, 13);
        }
    }

}
