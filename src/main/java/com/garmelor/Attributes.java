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

    public Attributes(int life, int str, int def, int agi, int lead, int pol, int intel) {
        this.values = new Hashtable();
        this.putInt("Life", 0);
        this.putInt("Level", 0);
        this.putInt("Attack", 0);
        this.putInt("Defense", 0);
        this.putInt("Speed", 10);
        this.putInt("AttackRate", 0);
        this.putInt("AttackRange", 0);
    }

    public final void putInt(String key, int value) {
        this.values.put(key, new StringBuffer().append("").append(value).toString());
    }

    public final void putString(String key, String value) {
        this.values.put(key, value);
    }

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
