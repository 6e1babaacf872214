/*
 * Record of one list row; toString yields just its text, or null.
 */
package com.garmelor;

public final class ListEntry {
    public String text;
    public byte kind;
    public int id;
    public boolean unread;

    ListEntry() {
    }

    public final String toString() {
        return this.text;
    }
}
