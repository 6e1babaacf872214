/*
 * Holds named values in a Hashtable and stores numbers as decimal strings, so putInt, getInt and
 * text read from settings files all share one table. The copy constructor copies each key-to-value
 * mapping into a new table, so later puts on either object leave the other unchanged.
 */
package com.garmelor;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Attributes {
    public Hashtable values;

    public Attributes() {
        this.values = new Hashtable();
    }

    public Attributes(Attributes other) {
        this.values = new Hashtable();
        Enumeration keys = other.values.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            this.values.put(key, other.values.get(key));
        }
    }

    public Attributes(int life, int level, int attack, int defense, int speed, int attackRate, int attackRange) {
        this.values = new Hashtable();
        this.putInt("Life", life);
        this.putInt("Level", level);
        this.putInt("Attack", attack);
        this.putInt("Defense", defense);
        this.putInt("Speed", speed);
        this.putInt("AttackRate", attackRate);
        this.putInt("AttackRange", attackRange);
    }

    public final void putInt(String key, int value) {
        this.values.put(key, new StringBuffer().append("").append(value).toString());
    }

    public final void putString(String key, String value) {
        this.values.put(key, value);
    }

    /**
     * Any failure in the cast or the parse is swallowed, so a missing key, a non-numeric text or a
     * non-String value all return -1, the same as a stored -1.
     */
    public final int getInt(String key) {
        int result = -1;
        try {
            result = Integer.parseInt((String) this.values.get(key));
        } catch (Exception exception) {
        }
        return result;
    }

    public final String getString(String key) {
        return (String) this.values.get(key);
    }
}
