/*
 * Breaks a string into lines that fit the text area and groups them into pages, using the small
 * plain proportional MIDP font. setText scans the text once and records each line as a start/end
 * index pair in segments. It closes a page every maxLines lines and stores the running line total
 * per page in lineEnds. It also handles slash codes: /n line, /p page, /m centred, /r highlighted,
 * /t marker. drawPage draws one page from those arrays, and currentPage is moved by nextPage and
 * previousPage. resetLayout must run before text containing /t is laid out, because only it
 * allocates markers.
 */
package com.garmelor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text layout and pagination engine
public final class TextPager {
    private static final Font font = Font.getFont(64, 0, 8);
    public int width;
    public int height;
    /**
     * Entry k holds the number of lines before page k, so page k spans lines lineEnds[k] to
     * lineEnds[k+1]-1. Its capacity of 100 entries allows at most 99 pages.
     */
    private int[] lineEnds;
    private String text;
    private int length;
    private int pos;
    private int wordLen;
    private int wordWidth;
    private int curWidth;
    private int segInLine;
    private int totalSegs;
    private int lineIndex;
    private int segIndex;
    /**
     * Even slots hold a line's first character index and odd slots hold its last, inclusive.
     */
    private int[] segments;
    /**
     * Indexed by page, then by line within the page. Bit 1 marks a /m line and bit 2 marks a
     * highlighted line. At most 20 lines fit per page.
     */
    private int[][] segmentFlags;
    /**
     * Bit 1 left-aligns lines that are not marked /m; bit 4 starts at y instead of centring
     * vertically. The default of 2 sets neither, so text is centred both ways.
     */
    private int drawFlags;
    /**
     * Holds bit 2 after /r so that wrapped continuation lines stay highlighted, until the next /n
     * or /p.
     */
    private int lineFlags;
    /**
     * Written from index 1 upward, so the array needs more slots than there are /t codes.
     */
    private int[] markers;
    private int markerCount;
    /**
     * Counts finished pages, not lines.
     */
    private int lineCount;
    private int currentPage;
    private int lineWidth;
    /**
     * Lines per page.
     */
    private int maxLines;

    public TextPager() {
        this.setSize(100, 100);
        this.drawFlags = 2;
        this.text = "";
    }

    /**
     * Ends the current line at pos. For a wrap (kind 0) the line ends at pos; for /n (kind 1) pos
     * sits on the n, and subtracting 2 ends the line before the slash. The next line starts at
     * pos+1. Reaching maxLines closes the page.
     */
    private void breakLine(int kind) {
        this.segInLine++;
        this.curWidth = 0;
        this.segments[++this.segIndex] = this.pos - (kind << 1);
        this.segments[++this.segIndex] = this.pos + 1;
        if (this.segInLine == this.maxLines) {
            this.lineCount++;
            this.totalSegs += this.segInLine;
            this.lineEnds[++this.lineIndex] = this.totalSegs;
            this.segInLine = 0;
        }
        if (kind == 0 && (this.lineFlags & 2) > 0) {
            this.segmentFlags[this.lineIndex][this.segInLine] |= 2;
        }
    }

    // Text buffer initialization; only the last argument (marker capacity) is used
    public final void resetLayout(int len1, int len2, int len3) {
        // Fixed capacities of 100 pages, 20 lines per page and 350 lines overall.
        this.lineEnds = new int[100];
        this.segments = new int[700];
        this.segmentFlags = new int[100][20];
        this.wordLen = 0;
        this.wordWidth = 0;
        this.curWidth = 0;
        this.segInLine = 0;
        this.totalSegs = 0;
        this.lineIndex = 0;
        this.segIndex = 0;
        this.lineEnds[this.lineIndex] = 0;
        this.segments[this.segIndex] = 0;
        this.markers = new int[len3];
        this.markerCount = 0;
    }

    // Append text, separated from existing text by a page break and a marker
    public final void append(String toAppend) {
        // Joining "A" and "B" gives "A/p/tB". The /p ends page 0 and the /t records page 1 in
        // markers[1], so getMarker(k) gives the page where the k-th appended piece starts.
        if (this.text.length() != 0) {
            this.text = new StringBuffer().append(this.text).append("/p/t").toString();
        }
        this.text = new StringBuffer().append(this.text).append(toAppend).toString();
    }

    // Refresh layout from stored text
    public final void relayout() {
        this.setText(this.text);
    }

    public final int getMarker(int index) {
        return this.markers[index];
    }

    /**
     * Only a–z and A–Z count. Digits, punctuation and other scripts are measured one character at
     * a time and can wrap anywhere.
     */
    private static boolean isLetter(char c) {
        char lower = Character.toLowerCase(c);
        if (lower >= 'a' && lower <= 'z') {
            return true;
        }
        return false;
    }

    // Tokenize and lay out text into lines and pages
    public final void setText(String txt) {
        this.currentPage = 0;
        this.text = txt;
        this.length = txt.length();
        // Empty text returns before any arrays or counters are reset. drawPage then draws nothing,
        // because length is 0.
        if (this.length == 0) {
            return;
        }
        this.lineEnds = new int[100];
        // Two slots per line; any line holds at least one character.
        this.segments = new int[this.length << 1];
        this.segmentFlags = new int[100][20];
        this.pos = 0;
        this.wordLen = 0;
        this.wordWidth = 0;
        this.curWidth = 0;
        this.segInLine = 0;
        this.totalSegs = 0;
        this.lineFlags = 0;
        this.lineIndex = 0;
        this.segIndex = 0;
        this.lineEnds[this.lineIndex] = 0;
        this.segments[this.segIndex] = 0;
        this.lineCount = 0;
        this.markerCount = 0;
        while (this.pos < this.length) {
            char ch = txt.charAt(this.pos);
            // A run of letters is measured as one word so that it wraps as a whole.
            if (isLetter(ch)) {
                this.wordLen = 1;
                while (this.pos + this.wordLen < this.length && isLetter(txt.charAt(this.pos + this.wordLen))) {
                    this.wordLen++;
                }
                this.wordWidth = font.substringWidth(txt, this.pos, this.wordLen);
                // A word wider than the whole line is laid out character by character, breaking
                // wherever the next character would overflow.
                if (this.wordWidth > this.lineWidth) {
                    for (int i = 0; i < this.wordLen; i++) {
                        char c = txt.charAt(this.pos);
                        this.wordWidth = font.charWidth(c);
                        if (this.curWidth + this.wordWidth > this.lineWidth) {
                            this.pos--;
                            this.breakLine(0);
                            this.pos++;
                            this.curWidth = this.wordWidth;
                        } else {
                            this.curWidth += this.wordWidth;
                        }
                        this.pos++;
                    }
                } else if (this.curWidth + this.wordWidth > this.lineWidth) {
                    // Moving pos back one makes breakLine end the line just before the word and
                    // start the next line at the word.
                    this.pos--;
                    this.breakLine(0);
                    this.pos++;
                    this.pos += this.wordLen;
                    this.curWidth = this.wordWidth;
                } else {
                    this.pos += this.wordLen;
                    this.curWidth += this.wordWidth;
                }
            } else if (ch == '/') {
                // pos now points at the code character after the slash.
                this.pos++;
                if (this.pos < this.length) {
                    char ctrl = txt.charAt(this.pos);
                    if (ctrl == 'n') {
                        // A code at the very end moves pos back onto the slash and stops scanning,
                        // so the final line ends before the slash.
                        if (this.pos == this.length - 1) {
                            this.pos--;
                            break;
                        }
                        this.breakLine(1);
                        this.lineFlags = 0;
                    } else if (ctrl == 'p') {
                        if (this.pos == this.length - 1) {
                            this.pos--;
                            break;
                        }
                        // The current line and page close only if something is on the line;
                        // otherwise the page break does nothing.
                        if (this.segInLine != 0 || this.curWidth != 0) {
                            this.segInLine++;
                            this.curWidth = 0;
                            this.segments[++this.segIndex] = this.pos - 2;
                            this.segments[++this.segIndex] = this.pos + 1;
                            this.lineCount++;
                            this.totalSegs += this.segInLine;
                            this.lineEnds[++this.lineIndex] = this.totalSegs;
                            this.segInLine = 0;
                        }
                        this.lineFlags = 0;
                    } else if (ctrl == 'm') {
                        // Moves the current line's start past the code so the code is not drawn.
                        this.segmentFlags[this.lineIndex][this.segInLine] |= 1;
                        this.segments[this.segIndex] = this.pos + 1;
                    } else if (ctrl == 'r') {
                        this.lineFlags = 2;
                        this.segmentFlags[this.lineIndex][this.segInLine] |= 2;
                        this.segments[this.segIndex] = this.pos + 1;
                    } else if (ctrl == 't') {
                        // Records the index of the page being filled.
                        this.markers[++this.markerCount] = this.lineCount;
                        this.segments[this.segIndex] = this.pos + 1;
                    } else {
                        // An unknown code is treated as ordinary text. pos ends on the code
                        // character, so the slash stays in the line and scanning resumes at that
                        // character.
                        this.curWidth += font.charWidth(ctrl);
                        if (this.curWidth >= this.lineWidth) {
                            if (this.curWidth > this.lineWidth) {
                                this.pos--;
                            }
                            this.breakLine(0);
                        }
                        this.pos--;
                    }
                    this.pos++;
                }
            } else {
                // Overflowing by any amount moves pos back so that the character starts the next
                // line and is measured again. An exact fit keeps it on the current line.
                this.curWidth += font.charWidth(ch);
                if (this.curWidth >= this.lineWidth) {
                    if (this.curWidth > this.lineWidth) {
                        this.pos--;
                    }
                    this.breakLine(0);
                }
                this.pos++;
            }
        }
        // Closes the last, partly filled line and page. The end index is pos-1, normally the final
        // character.
        if (this.segInLine != 0 || this.curWidth != 0) {
            this.lineCount++;
            this.totalSegs += this.segInLine + 1;
            this.segments[++this.segIndex] = this.pos - 1;
            this.lineEnds[++this.lineIndex] = this.totalSegs;
        }
    }

    public final void setDrawFlags(int flags) {
        this.drawFlags = flags;
    }

    // Adjust text area and re-layout
    public final void setSize(int w, int h) {
        this.width = w;
        this.height = h;
        TextPager pager = this;
        // Areas smaller than 24×22 keep the old line width and line count. For example, height 100
        // with a font 14 high gives 98/16 = 6 lines per page.
        if (this.width >= 24 && pager.height >= 22) {
            pager.lineWidth = pager.width - 4;
            pager.maxLines = (pager.height - 2) / (font.getHeight() + 2);
            if (pager.text != null) {
                pager.setText(pager.text);
            }
        }
    }

    /** Same as getPageCount. */
    public final int countUnread() {
        return getPageCount();
    }

    public final int getPageCount() {
        // Never less than 1, even when there is no text.
        return Math.max(1, this.lineCount);
    }

    // Draw current page; the y argument is ignored and a fixed top of 49 is used
    public final void draw(Graphics g, int x, int y, int color) {
        drawPage(g, x, 49, color, this.currentPage);
    }

    /** Same as setText. */
    public final void layout(String txt) {
        setText(txt);
    }

    /** Same as setText. */
    public final void loadData(String txt) {
        setText(txt);
    }

    /** Same as setText. */
    public final void showText(String txt) {
        setText(txt);
    }

    /** Same as setText. */
    public final void setStatusText(String txt) {
        setText(txt);
    }

    /** Same as drawPage. */
    public final void drawButton(Graphics g, int x, int y, int color, int page) {
        drawPage(g, x, y, color, page);
    }

    /** Same as drawPage. */
    public final void paintPage(Graphics g, int x, int y, int color, int page) {
        drawPage(g, x, y, color, page);
    }

    /** With a page argument, the same as drawPage. */
    public final void draw(Graphics g, int x, int y, int color, int page) {
        drawPage(g, x, y, color, page);
    }

    /** Same as draw. */
    public final void paint(Graphics g, int x, int y, int color) {
        draw(g, x, y, color);
    }

    // Draw a specific page
    public final void drawPage(Graphics g, int x, int y, int color, int page) {
        if (this.text == null) {
            return;
        }
        if (this.length == 0) {
            return;
        }
        // Pages beyond the last finished page draw nothing.
        if (page >= this.lineCount) {
            return;
        }
        g.setColor(color);
        g.setFont(font);
        // Rows are a font height plus 2 apart. The substring end adds 1, because the stored end
        // index is inclusive.
        for (int j = 0; j < this.lineEnds[page + 1] - this.lineEnds[page]; j++) {
            // With bit 1 set, ordinary lines are drawn from x (anchor TOP|LEFT). Lines marked /m,
            // and all lines when bit 1 is clear, are centred on x+width/2 (anchor TOP|HCENTER).
            if ((this.drawFlags & 1) > 0 && (this.segmentFlags[page][j] & 1) == 0) {
                if ((this.segmentFlags[page][j] & 2) > 0) {
                    g.setColor(16711680);
                } else {
                    g.setColor(color);
                }
                // Without bit 4, the page's block of rows is centred in height: its top is y +
                // (height - rows × rowHeight)/2.
                if ((this.drawFlags & 4) > 0) {
                    g.drawString(this.text.substring(this.segments[(j + this.lineEnds[page]) << 1], this.segments[((j + this.lineEnds[page]) << 1) + 1] + 1), x, y + j * (font.getHeight() + 2), 20);
                } else {
                    g.drawString(this.text.substring(this.segments[(j + this.lineEnds[page]) << 1], this.segments[((j + this.lineEnds[page]) << 1) + 1] + 1), x, y + (this.height - ((this.lineEnds[page + 1] - this.lineEnds[page]) * (font.getHeight() + 2)) >> 1) + j * (font.getHeight() + 2), 20);
                }
            } else {
                if ((this.segmentFlags[page][j] & 2) > 0) {
                    g.setColor(16711680);
                } else {
                    g.setColor(color);
                }
                if ((this.drawFlags & 4) > 0) {
                    g.drawString(this.text.substring(this.segments[(j + this.lineEnds[page]) << 1], this.segments[((j + this.lineEnds[page]) << 1) + 1] + 1), x + (this.width >> 1), y + j * (font.getHeight() + 2), 17);
                } else {
                    g.drawString(this.text.substring(this.segments[(j + this.lineEnds[page]) << 1], this.segments[((j + this.lineEnds[page]) << 1) + 1] + 1), x + (this.width >> 1), y + (this.height - ((this.lineEnds[page + 1] - this.lineEnds[page]) * (font.getHeight() + 2)) >> 1) + j * (font.getHeight() + 2), 17);
                }
            }
        }
        // Resets the clip to a 240×320 area at the origin after drawing.
        g.setClip(0, 0, 240, 320);
    }

    public final int getCurrentPage() {
        return this.currentPage;
    }

    public final void nextPage() {
        // Stops at the last laid-out page; previousPage stops at 0.
        if (this.currentPage < this.lineCount - 1) {
            this.currentPage++;
        }
    }

    public final void previousPage() {
        if (this.currentPage > 0) {
            this.currentPage--;
        }
    }

    /** Same as getPageCount. */
    public final int isActive() {
        return getPageCount();
    }
}
