package com.garmelor;

/** Outcome of the running battle: result 0 while none, -2 for a lost one; finished once over. */
public final class BattleState {
    public static int result;
    public static boolean finished;
}
