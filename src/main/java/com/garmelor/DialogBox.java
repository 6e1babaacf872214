package com.garmelor;

/**
 * Alliance information shown by the alliance ranking screen: rank, honour, level, king and
 * member counts.
 */
public final class DialogBox {
    public int rank;
    public int honorPoints;
    public int honorMax;
    public int level;
    public String king;
    public int vassalCount;
    public int seniorMembers;
    public int newMembers;
    public int cityCount;
}
