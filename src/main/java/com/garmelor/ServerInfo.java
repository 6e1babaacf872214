package com.garmelor;

/**
 * One world server in the map picker (mode 1): its name, load and city counts, as the LISTMAP
 * reply gives them. selected is the server the player picked last, the one SELMAP was sent for.
 */
public final class ServerInfo {
    public static ServerInfo selected;

    public int id;
    public String code;
    public String name;
    /** Row of the status icon, 0 to 3; a full server (3) cannot take a new player. */
    public int status;
    public int loadPercent;
    /** Cities the player holds on this server; 0 means the player has none there yet. */
    public int playerCities;
    public int occupiedCities;
    public int remainingCities;

    public int[] baseStats;
    public int[] extraStats;
    public int[] itemCounts;
}
