/*
 * Parses a server list string into records held in the shared static entries vector. statusNames
 * and statusColors are parallel tables indexed by an entry's statusIndex, from 0 to 3.
 */
package com.garmelor;

import java.util.Vector;

public final class ServerEntry {
    public static final String[] statusNames = new String[]{"关闭", "空闲", "拥挤", "爆满"};
    public static final int[] statusColors = new int[]{8421504, 11004493, 16225064, 16711680};
    public static Vector entries = new Vector();
    String name;
    String owner;
    int statusIndex;
    int fillLevel;

    private ServerEntry() {
    }

    /** Parses groups of six space-separated fields; returns true if any entry has status 0. */
    static boolean parseEntries(String data) {
        // Each call replaces the whole list.
        entries.removeAllElements();
        String[] parts = GameUtil.splitToStrings(data, " ");
        int pos = 0;
        boolean anyClosed = false;

        // Leftover fields short of a full group of six are ignored, so 13 parts make 2 entries.
        for (int i = 0; i < parts.length / 6; ++i) {
            ServerEntry entry = new ServerEntry();
            // The first and sixth fields are parsed only to check that they are integers. A
            // non-number throws NumberFormatException and leaves entries partly filled.
            Integer.parseInt(parts[pos++]);
            entry.name = parts[pos++];
            entry.owner = parts[pos++];
            entry.statusIndex = Integer.parseInt(parts[pos++]);
            entry.fillLevel = Integer.parseInt(parts[pos++]);
            Integer.parseInt(parts[pos++]);
            entries.addElement(entry);
            if (entry.statusIndex == 0) {
                anyClosed = true;
            }
        }

        return anyClosed;
    }
}
