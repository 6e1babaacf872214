package com.garmelor;

/**
 * The general's stock for the equip screen, one level per item index (0 = not owned): weapons,
 * armour, accessories, the menu items, and troops.
 */
public final class HeroInventory {
    public int[] maxTroops = new int[0];
    public int[] locked = new int[0];
    public int[] morale = new int[0];
    public int[] maxMorale = new int[0];
    public int[] troops = new int[1];
}
