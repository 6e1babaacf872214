/*
 * Holds one entry's texts, grade, owner and time in Unix seconds, along with static helpers that
 * format a packed numeric code and times. Both time formatters share one static Date, which each
 * call sets before a Calendar from StrategyScreen.createClock reads its fields.
 */
package com.garmelor;

import java.util.Calendar;
import java.util.Date;

public final class UnitInfo {
    public String majorText;
    public String minorText;
    public int grade;
    public long timestamp;
    public String label;
    public String name;
    public String extra;
    public String note;
    public boolean flagged;
    public UnitData owner;
    private static Date clock = new Date();

    public UnitInfo(String unitName, String unitLabel, String majorValue, long unixTime, String noteText, String extraText) {
        this.name = unitName;
        this.label = unitLabel;
        this.majorText = majorValue;
        this.timestamp = unixTime;
        this.note = noteText;
        this.extra = extraText;
    }

    /**
     * Stores the two numbers as decimal text. The first constructor leaves minorText null, grade 0
     * and owner null.
     */
    public UnitInfo(String unitName, String unitLabel, String unused, int majorVal, int minorVal, int rank, long unixTime, String extraText, UnitData ownerData) {
        this.name = unitName;
        this.label = unitLabel;
        this.majorText = new StringBuffer().append(majorVal).append("").toString();
        this.minorText = new StringBuffer().append(minorVal).append("").toString();
        this.grade = rank;
        this.timestamp = unixTime;
        this.extra = extraText;
        this.owner = ownerData;
    }

    /**
     * Splits a decimal code into the tens-and-hundreds pair, the thousands and above, and the ones
     * digit, so 123456 gives 45,123,6. Non-numeric text makes parseInt throw
     * NumberFormatException.
     */
    public static String formatCode(String rawCode) {
        int code = Integer.parseInt(rawCode);
        return new StringBuffer().append(code / 10 % 100).append(",").append(code / 1000).append(",").append(code % 10).toString();
    }

    public static String formatTimestamp(long unixSeconds) {
        clock.setTime(unixSeconds * 1000L);
        Calendar cal = StrategyScreen.createClock();
        cal.setTime(clock);
        // The fields are year, 1-based month, day, 24-hour hour, minute and second, all unpadded,
        // with a unit character after hour, minute and second.
        return new StringBuffer().append(cal.get(1)).append("-").append(cal.get(2) + 1).append("-").append(cal.get(5)).append(" ").append(cal.get(11)).append("时").append(cal.get(12)).append("分").append(cal.get(13)).append("秒").toString();
    }

    /**
     * Returns the year followed by a two-digit month and day, so month 3 and day 7 give 0307 after
     * the year.
     */
    public final String formatDate() {
        clock.setTime(this.timestamp * 1000L);
        Calendar cal = StrategyScreen.createClock();
        cal.setTime(clock);
        StringBuffer buffer = new StringBuffer();
        buffer.append(cal.get(1));
        int month = cal.get(2) + 1;
        if (month < 10) {
            buffer.append(0);
        }

        buffer.append(month);
        int day = cal.get(5);
        if (day < 10) {
            buffer.append(0);
        }

        buffer.append(day);
        return buffer.toString();
    }
}
