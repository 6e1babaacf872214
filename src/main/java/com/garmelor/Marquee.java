/*
 * Keeps a queue of scrolling notices and draws the current one across a one-line strip at the top
 * of the screen. load parses notices from a '#'-separated string. paint moves and draws the
 * current notice; each time it leaves the strip, paint counts down that notice's remaining
 * showings and picks the next one. flushReports sends how many times each notice was shown and
 * then clears everything. All state is static, so every call shares one queue, one current notice
 * and one pending report.
 */
package com.garmelor;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Marquee {
    private static final Font font = Font.getFont(0, 0, 8);
    /**
     * Accepted notices; each stays here until its showings run out or flushReports clears the
     * queue.
     */
    private static Vector notices = new Vector();
    private static Marquee currentNotice;
    /**
     * Collects 'id#count#' pairs for finished notices until flushReports sends and empties it.
     */
    private static StringBuffer pendingReport = new StringBuffer();
    private static Image background;
    /**
     * Ids accepted since the last flush; finished notices are not removed from it, so loading the
     * same id again is ignored until flushReports.
     */
    private static Vector ids;
    private String noticeId;
    private String text;
    private int initialValue;
    private int remainingShow;
    private int priority;
    private int textWidth;
    private int scrollX;

    static {
        try {
            background = GameCanvas.loadImage("/gunback.png");
        } catch (Exception ex) {
        }
        ids = new Vector();
    }

    private Marquee() {
    }

    public static void paint(Graphics g) {
        // A pass ends once the text's right edge is left of x = 20: with width 240 and textWidth
        // 100 the text starts at 240 and loses 3 px per paint, and the test first holds after 107
        // paints (scrollX -81 < -80).
        if (currentNotice != null && currentNotice.scrollX < 20 - currentNotice.textWidth) {
            Marquee notice = currentNotice;
            Marquee marquee = currentNotice;
            notice.remainingShow--;
            if (marquee.remainingShow == 0) {
                pendingReport.append(new StringBuffer().append(currentNotice.noticeId).append("#").append(currentNotice.initialValue).append("#").toString());
                notices.removeElement(currentNotice);
            }
            currentNotice = null;
        }
        if (currentNotice == null) {
            currentNotice = null;
            for (int j = 0; j < notices.size(); j++) {
                Marquee marquee2 = (Marquee) notices.elementAt(j);
                // Picks the notice with the most showings left; on a tie the lower priority number
                // wins, and on a full tie the one queued earlier stays.
                if (currentNotice == null || marquee2.remainingShow > currentNotice.remainingShow || (marquee2.remainingShow == currentNotice.remainingShow && marquee2.priority < currentNotice.priority)) {
                    currentNotice = marquee2;
                }
            }
            if (currentNotice != null) {
                // Each pass starts with the text just off the right edge.
                currentNotice.scrollX = ScreenSize.width;
            }
        }
        if (currentNotice != null) {
            currentNotice.scrollX -= 3;
            // Clips to the strip, one font height plus 2 px tall, and tiles the background image
            // over it.
            g.setClip(0, 0, ScreenSize.width, font.getHeight() + 2);
            for (int col = 0; col < GameUtil.ceilDiv(ScreenSize.width, background.getWidth()); col++) {
                for (int row = 0; row < GameUtil.ceilDiv(font.getHeight() + 2, background.getHeight()); row++) {
                    g.drawImage(background, col * background.getWidth(), row * background.getHeight(), 0);
                }
            }
            g.setColor(16777215);
            g.drawString(currentNotice.text, currentNotice.scrollX, 2, 0);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        }
    }

    public static void load(String data) {
        String[] values = GameUtil.splitToStrings(data, "#");
        // Every four fields form one notice: id, text, showing count, priority; a trailing group
        // of fewer than four is ignored.
        for (int i = 0; i < values.length / 4; i++) {
            Marquee notice = new Marquee();
            notice.noticeId = values[i << 2];
            notice.text = values[(i << 2) + 1];
            notice.initialValue = Integer.parseInt(values[(i << 2) + 2]);
            notice.remainingShow = notice.initialValue;
            notice.priority = Integer.parseInt(values[(i << 2) + 3]);
            if (notice.priority > 10) {
                notice.priority = 10;
            } else if (notice.priority < 1) {
                notice.priority = 1;
            }
            notice.textWidth = font.stringWidth(notice.text);
            // Notices with no showings left, or with an id already seen, are dropped.
            if (notice.remainingShow > 0 && !ids.contains(notice.noticeId)) {
                notices.addElement(notice);
                ids.addElement(notice.noticeId);
            }
        }
    }

    public static void flushReports() {
        for (int k = 0; k < notices.size(); k++) {
            Marquee marquee = (Marquee) notices.elementAt(k);
            // Unfinished notices report only the showings already completed, if any.
            if (marquee.initialValue - marquee.remainingShow > 0) {
                pendingReport.append(new StringBuffer().append(marquee.noticeId).append("#").append(marquee.initialValue - marquee.remainingShow).append("#").toString());
            }
        }
        String report = pendingReport.toString();
        notices.removeAllElements();
        ids.removeAllElements();
        currentNotice = null;
        pendingReport.setLength(0);
        // The queue and report are cleared even when nothing is sent because a screen instance is
        // missing.
        if (report.length() > 0 && StrategyScreen.instance != null && GameCanvas.instance != null) {
            GameCanvas.instance.onMessage(-1, new StringBuffer().append("GC-SHOWPOST ").append(report).toString());
        }
    }
}
