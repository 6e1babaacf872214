package com.garmelor;

/** The world the screen plays in: the stage's id and the army battle being set up. */
public final class WorldInfo {
    public int stageId;
    public ArmyBattle battle;
}
