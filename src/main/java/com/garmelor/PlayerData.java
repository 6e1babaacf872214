/*
 * Holds a player's account profile and turns it into a byte array and back with DataOutputStream
 * and DataInputStream. toBytes and fromBytes visit the same fields in the same order. They add
 * level, serverName, sessionToken and musicOn only while Main.isDownjoyChannel() is true, so a
 * record must be read under the same setting it was written with. gold and upgradeHint are never
 * written. Each accessor reaches the field used in its body, for example getPassword reads
 * guildName and getGender reads rank.
 */
package com.garmelor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerData {
    private String playerName;
    private String nickname;
    private String guildName;
    private String title;
    private byte rank;
    private byte level;
    private int gold;
    private int experience;
    private String serverName;
    private String sessionToken;
    private String notes;
    private String tag;
    private boolean musicOn;

    public PlayerData() {
        this.playerName = "";
        this.nickname = "";
        this.guildName = "";
        this.title = "";
        this.notes = "";
        this.tag = "";
        // musicOn starts true. level, serverName and sessionToken get values here only when
        // Main.isDownjoyChannel() is true, the case in which toBytes writes them.
        this.musicOn = true;
        if (Main.isDownjoyChannel()) {
            this.level = 1;
            this.serverName = "";
            this.sessionToken = "";
        }

    }

    public final boolean isRememberPassword() {
        return this.musicOn;
    }

    public final void setRememberPassword(boolean musicOn) {
        this.musicOn = musicOn;
    }

    public final byte getAccountType() {
        return this.level;
    }

    public final void setAccountType(byte level) {
        this.level = level;
    }

    public final void setWebPassword(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public final String getWebPassword() {
        return this.sessionToken;
    }

    public final void setWebAccount(String serverName) {
        this.serverName = serverName;
    }

    public final String getWebAccount() {
        return this.serverName;
    }

    public final String getPassword() {
        return this.guildName;
    }

    public final void setPassword(String guildName) {
        this.guildName = guildName;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final byte getGender() {
        return this.rank;
    }

    public final void setGender(byte rank) {
        this.rank = rank;
    }

    public final String getUserId() {
        return this.playerName;
    }

    public final void setUserId(String playerName) {
        this.playerName = playerName;
    }

    public final int getGold() {
        return this.gold;
    }

    public final void addGold(int amount) {
        // No bound is checked, and past Integer.MAX_VALUE the sum wraps to a negative value by int
        // arithmetic.
        this.gold += amount;
    }

    public final void setGold(int gold) {
        this.gold = gold;
    }

    public final void setBirthday(String title) {
        this.title = title;
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            // The field order here must match fromBytes exactly. Each writeUTF emits a two-byte
            // length followed by the encoded characters.
            out.writeUTF(this.playerName);
            out.writeUTF(this.nickname);
            out.writeUTF(this.guildName);
            out.writeUTF(this.title);
            out.writeByte(this.rank);
            out.writeInt(this.experience);
            out.writeUTF(this.notes);
            out.writeUTF(this.tag);
            if (Main.isDownjoyChannel()) {
                out.writeByte(this.level);
                out.writeUTF(this.serverName);
                out.writeUTF(this.sessionToken);
                out.writeBoolean(this.musicOn);
            }

            return bytes.toByteArray();
        } catch (Exception e) {
            // Any failing write, such as a string over 65535 encoded bytes, makes the result null
            // instead of a partial record.
            return null;
        }
    }

    public final void fromBytes(byte[] data) {
        // null data leaves every field unchanged.
        if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

            try {
                this.playerName = in.readUTF();
                this.nickname = in.readUTF();
                this.guildName = in.readUTF();
                this.title = in.readUTF();
                this.rank = in.readByte();
                this.experience = in.readInt();
                this.notes = in.readUTF();
                this.tag = in.readUTF();
                // The extra fields are read only under the same channel test that toBytes uses.
                if (Main.isDownjoyChannel()) {
                    this.level = in.readByte();
                    this.serverName = in.readUTF();
                    this.sessionToken = in.readUTF();
                    this.musicOn = in.readBoolean();
                }

            } catch (IOException e) {
                // On a truncated or malformed record the method returns quietly. Fields read
                // before the failure keep their new values, and the rest keep their old ones.
                return;
            }
        }
    }

    public final String getRegion() {
        return this.notes;
    }

    public final void setRegion(String notes) {
        this.notes = notes;
    }

    public final String getBirthday() {
        return this.title;
    }

    public final String getTag() {
        return this.tag;
    }

    /** The upgrade hint shows until a city passes level 5. */
    public boolean upgradeHint = true;
}
