package com.garmelor;

import java.util.Vector;

/**
 * A garrison candidate: an entry of one of the groups the game screen picks opponents from. For
 * each group the first entry whose level is above a threshold is taken, otherwise a random entry of
 * the last group. selected is the entry whose texts the deployment screen shows, selectedCity the
 * city being fought for, and current the candidate of the running task.
 */
public final class GameConstants {
    /** One Vector of GameConstants per group; the last group is the fallback. */
    public static Vector[] groups;
    public static GameConstants selected;
    public static GameConstants selectedCity;
    public static GameConstants current;

    public int level;
    public int taskId;
    /** City number, 1 to 3. */
    public int number;
    /** Colon-separated enemy formation. */
    public String formationText;
    /** Colon-separated allied formation. */
    public String allyText;
    public String description;

    /** Drops the groups and the selected entries, so a new load starts without candidates. */
    public static void release() {
        groups = null;
        selected = null;
        selectedCity = null;
        current = null;
    }
}
