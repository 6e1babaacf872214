package com.garmelor;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the server picker, driven by queueMode, and the GM question list, driven by gmState. Each
 * has its own key handler and painter, and every key handler clears the keys when it ends.
 */
public final class BattleScreen extends StrategyScreen implements CommandListener{

    private int blinkTick;

    private int joinLogCount;

    private int countdown2;

    private int alarmTimer;

    private int frameCounter;

    private int bgImage;

    private int frameImage2;

    private int panelImage;

    private int messageImage;

    private int arrowImage;

    private int dialogImage;

    private byte queueMode;

    private int iconImage5;

    private int adImageId;

    private int backgroundImageId;

    private Vector pendingList;

    private Vector myServers;

    /**
     * Number of list rows shown at once in the server picker. Both scroll rules treat a value
     * above 2 as room to keep one row of context.
     */
    private int layoutColumns;

    /**
     * Active server tab, only ever 0 or 1. Toggling relies on 1 - offsetX, so any other value
     * breaks the tab switch.
     */
    private int offsetX;

    /**
     * Selected index in pendingList. dragStartX is that list's first visible row.
     */
    private int offsetY;

    private int dragStartX;

    /**
     * Selected index in myServers. dragDelta is that list's first visible row.
     */
    private int dragStartY;

    private int dragDelta;

    private String message2;

    private Vector allianceList;

    private Vector[] memberLists;

    private int activeTab;

    /**
     * Selection and scroll are kept per GM tab, so switching tabs keeps each tab's position.
     */
    private int[] questionSelected;

    private int[] questionScroll;

    private int maxVisible;

    private int gmState;

    private TextPager scrollBar;

    private int selectedRow;

    private byte listState;

    private int selectedIndex;

    private Vector arenaList;

    private Vector candidateScores;

    private void handleKeys2()
    {
        switch(queueMode)
        {
        // Any key leaves this mode.
        case -1: 
            if(GameCanvas.instance.hasKeys())
                GameCanvas.instance.switchScreen(0);
            break;

        case 1:
            // While message2 is up, the first key only dismisses it. Navigation resumes on the
            // next press.
            if(message2 != null)
            {
                if(GameCanvas.instance.hasKeys())
                    message2 = null;
            } else
            if(GameCanvas.instance.isKeyHeld(16384))
            {
                ServerInfo town = null;
                if(offsetX == 0)
                {
                    if(offsetY > 0)
                        offsetY--;
                    // Scrolls up when the selection moves above the first visible row. With more
                    // than 2 rows it also scrolls when the selection lands on the top row and
                    // earlier rows exist, so one row stays visible above. Example: 4 rows, top 3,
                    // selection 4 to 3, top becomes 2.
                    if(offsetY < dragStartX || layoutColumns > 2 && offsetY == dragStartX && dragStartX > 0)
                        dragStartX--;
                    town = (ServerInfo)pendingList.elementAt(offsetY);
                } else
                {
                    if(dragStartY > 0)
                        dragStartY--;
                    if(dragStartY < dragDelta || layoutColumns > 2 && dragStartY == dragDelta && dragDelta > 0)
                        dragDelta--;
                    if(dragStartY >= 0 && dragStartY < myServers.size())
                        town = (ServerInfo)myServers.elementAt(dragStartY);
                }
                if(town != null)
                    super.dialogState.setText(new StringBuffer().append("\u5DF2\u5360\u9886").append(town.occupiedCities).append("\u5EA7,\u5269\u4F59").append(town.remainingCities).append("\u5EA7.\u73A9\u5BB6\u5360\u9886").append(town.playerCities).append("\u5EA7.").toString());
            } else
            if(GameCanvas.instance.isKeyHeld(32768))
            {
                ServerInfo town = null;
                if(offsetX == 0)
                {
                    if(offsetY < pendingList.size() - 1)
                        offsetY++;
                    // Scrolls when the selection passes the last visible row. With more than 2
                    // rows it also scrolls when the selection reaches the last visible row and
                    // more items follow. Example: 4 rows, top 0, 6 items, selection 2 to 3, top
                    // becomes 1.
                    if(offsetY == dragStartX + layoutColumns || offsetY == (dragStartX + layoutColumns) - 1 && offsetY < pendingList.size() - 1 && layoutColumns > 2)
                        dragStartX++;
                    town = (ServerInfo)pendingList.elementAt(offsetY);
                } else
                {
                    if(dragStartY < myServers.size() - 1)
                        dragStartY++;
                    if(dragStartY == dragDelta + layoutColumns || dragStartY == (dragDelta + layoutColumns) - 1 && dragStartY < myServers.size() - 1 && layoutColumns > 2)
                        dragDelta++;
                    if(dragStartY >= 0 && dragStartY < myServers.size())
                        town = (ServerInfo)myServers.elementAt(dragStartY);
                }
                if(town != null)
                    super.dialogState.setText(new StringBuffer().append("\u5DF2\u5360\u9886").append(town.occupiedCities).append("\u5EA7,\u5269\u4F59").append(town.remainingCities).append("\u5EA7.\u73A9\u5BB6\u5360\u9886").append(town.playerCities).append("\u5EA7.").toString());
            } else
            if(GameCanvas.instance.isKeyHeld(12368))
            {
                // Switching tabs keeps each tab's own selection. An empty myServers gives no town,
                // and the fallback text is shown instead.
                offsetX = 1 - offsetX;
                ServerInfo town = null;
                if(offsetX == 0)
                    town = (ServerInfo)pendingList.elementAt(offsetY);
                else
                if(dragStartY < myServers.size())
                    town = (ServerInfo)myServers.elementAt(dragStartY);
                if(town != null)
                    super.dialogState.setText(new StringBuffer().append("\u5DF2\u5360\u9886").append(town.occupiedCities).append("\u5EA7,\u5269\u4F59").append(town.remainingCities).append("\u5EA7.\u73A9\u5BB6\u5360\u9886").append(town.playerCities).append("\u5EA7.").toString());
                else
                    super.dialogState.setText("\u4F60\u8FD8\u6CA1\u6709\u6CE8\u518C\u8FC7\u4E00\u4E2A\u65B0\u7684\u57CE\u5E02\uFF01");
            } else
            if(GameCanvas.instance.isKeyHeld(196640))
            {
                ServerInfo town = null;
                if(offsetX == 0)
                    town = (ServerInfo)pendingList.elementAt(offsetY);
                else
                if(dragStartY < myServers.size())
                    town = (ServerInfo)myServers.elementAt(dragStartY);
                if(town != null)
                {
                    // status 3 marks a full server; it can only be entered by players who already own cities there
                    if(town.status == 3 && town.playerCities == 0)
                    {
                        message2 = "\u670D\u52A1\u5668\u5DF2\u6EE1";
                    } else
                    {
                        // The pick is recorded globally before the request goes out. queueMode 2
                        // then makes the painter show the waiting banner instead of the list.
                        ServerInfo.selected = town;
                        GameCanvas.instance.onMessage(1102, new StringBuffer().append("SELMAP ").append(town.id).toString());
                        super.selectedServerCode = town.code;
                        queueMode = 2;
                        showDialog(false, false, false, null, null, null, false, false);
                    }
                }
            } else
            if(GameCanvas.instance.isKeyHeld(0x40000))
                GameCanvas.instance.switchScreen(0);
            break;

        default:
            break;
        }
        // Runs in every mode, including -1 after a screen switch, so a press is handled at most
        // once here.
        GameCanvas.instance.clearKeys();
    }

    private void paintServers(Graphics g)
    {
        try
        {
            // Tile count is based on 16 px while tiles step 18 px, which overshoots the screen.
            // Example: a width of 240 gives 16 columns, drawn at x 0 to 270.
            for(int i = 0; i <= ScreenSize.width / 16; i++)
            {
                for(int j = 0; j <= ScreenSize.height / 16; j++)
                    super.imageCache.drawImageAt(g, backgroundImageId, i * 18, j * 18, 0, 0);

            }

            MenuDialog.drawMenu(g, 0);
            super.imageCache.drawTiledHorizontal(g, frameImage2, 6, 6, ScreenSize.width - 12);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            GameUtil.drawOutlinedString(g, "\u9009\u62E9\u6E38\u620F\u533A", ScreenSize.width / 2, 24, 0, 0xffffff, 3);
            g.setColor(0xffffff);
            // legend of the server status icons
            int strX = 0;
            super.imageCache.drawImage(g, strX, 48, iconImage5, 0, 12, 12, 12);
            strX += 12;
            // The clip is reset to the full screen before text after every image draw on this
            // screen.
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            GameUtil.drawAlignedString(g, "\u63A8\u8350", strX, 54, 6);
            strX += g.getFont().stringWidth("\u63A8\u8350");
            super.imageCache.drawImage(g, strX, 48, iconImage5, 0, 24, 12, 12);
            strX += 12;
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            GameUtil.drawAlignedString(g, "\u62E5\u6324", strX, 54, 6);
            strX += g.getFont().stringWidth("\u62E5\u6324");
            super.imageCache.drawImage(g, strX, 48, iconImage5, 0, 36, 12, 12);
            strX += 12;
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            GameUtil.drawAlignedString(g, "\u5DF2\u6EE1", strX, 54, 6);
            strX += g.getFont().stringWidth("\u5DF2\u6EE1");
            if(queueMode == 1)
            {
                super.imageCache.drawDigits(g, dialogImage, 8, 64, 224, 157);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                // The active tab's header is white and the other is black. The arrow sits over the
                // active header, at a quarter or three quarters of the width.
                if(offsetX == 0)
                {
                    g.setColor(0xffffff);
                    g.drawString("\u63A8\u8350\u670D\u52A1\u5668", ScreenSize.width >> 2, 104, 65);
                    g.setColor(0);
                    g.drawString("\u6211\u7684\u670D\u52A1\u5668", (ScreenSize.width * 3) >> 2, 104, 65);
                    super.imageCache.drawImage(g, (ScreenSize.width >> 2) - 8, 74, arrowImage, 0, 32, 16, 16);
                } else
                {
                    g.setColor(0);
                    g.drawString("\u63A8\u8350\u670D\u52A1\u5668", ScreenSize.width >> 2, 104, 65);
                    g.setColor(0xffffff);
                    g.drawString("\u6211\u7684\u670D\u52A1\u5668", (ScreenSize.width * 3) >> 2, 104, 65);
                    super.imageCache.drawImage(g, (ScreenSize.width * 3 >> 2) - 8, 74, arrowImage, 0, 32, 16, 16);
                }
                Vector temp;
                if((temp = offsetX != 0 ? myServers : pendingList) != null)
                {
                    // Draws at most layoutColumns rows from the tab's first visible row and stops
                    // at the end of the list. Row i uses a background at y 107 + 24i and text at y
                    // 120 + 24i.
                    for(int i = 0; i < layoutColumns && ((offsetX == 0 && i + dragStartX < pendingList.size()) || (offsetX == 1 && i + dragDelta < myServers.size())); i++)
                    {
                        // Background source y 0 marks the selected row. Other rows use source y
                        // 24.
                        super.imageCache.drawImage(g, 27, 107 + i * 24, messageImage, 0, !(offsetX == 0 && i + dragStartX == offsetY) && (offsetX != 1 || i + dragDelta != dragStartY) ? 24 : 0, 184, 24);
                        ServerInfo town = (ServerInfo)temp.elementAt(offsetX != 0 ? i + dragDelta : i + dragStartX);
                        int j = 120 + i * 24;
                        super.imageCache.drawImage(g, 40, j - 6, iconImage5, 0, 12 * town.status, 12, 12);
                        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                        g.setColor(0xffffff);
                        GameUtil.drawAlignedString(g, town.name, 52, j + 2, 6);
                        GameUtil.drawAlignedString(g, new StringBuffer().append(town.loadPercent).append("%").toString(), 150, j + 2, 10);
                        GameUtil.drawAlignedString(g, new StringBuffer().append(town.playerCities).append(" \u57CE").toString(), 190, j + 2, 10);
                        // The ad image goes only on the first recommended server, and only while
                        // that list is scrolled to the top.
                        if(offsetX == 0 && i == 0 && dragStartX == 0)
                            super.imageCache.drawImageAt(g, adImageId, 16, j - 15, 0, 0);
                    }

                }
                // The up and down arrows appear only when rows exist above or below the visible
                // window.
                if((offsetX == 0 && dragStartX > 0) || (offsetX == 1 && dragDelta > 0))
                    super.imageCache.drawImage(g, (ScreenSize.width / 2) - 8, 91, arrowImage, 0, 48, 16, 16);
                if((offsetX == 0 && dragStartX + layoutColumns < pendingList.size()) || (offsetX == 1 && dragDelta + layoutColumns < myServers.size()))
                    super.imageCache.drawImage(g, (ScreenSize.width / 2) - 8, 201, arrowImage, 0, 32, 16, 16);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                super.dialogState.paint(g, 15, ScreenSize.height - 92, 0x73340a, 0);
                if(message2 != null)
                {
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    super.imageCache.drawTiledHorizontal(g, frameImage2, 6, (ScreenSize.height / 2) - 18, ScreenSize.width - 12);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(g, message2, ScreenSize.width / 2, ScreenSize.height / 2, 0, 0xffffff, 3);
                }
            } else
            {
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                super.imageCache.drawTiledHorizontal(g, frameImage2, 6, (ScreenSize.height / 2) - 18, ScreenSize.width - 12);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                // Modes -1, 0 and 2 each get a centered banner. Modes 0 and 2 share the same text.
                if(queueMode == -1)
                    GameUtil.drawOutlinedString(g, "\u7F51\u7EDC\u9519\u8BEF", ScreenSize.width / 2, ScreenSize.height / 2, 0, 0xffffff, 3);
                else
                if(queueMode == 0 || queueMode == 2)
                    GameUtil.drawOutlinedString(g, "\u8BF7\u7A0D\u5019...", ScreenSize.width / 2, ScreenSize.height / 2, 0, 0xffffff, 3);
            }
        }
        catch(Exception e) { }
    }

    private void clearRankCache()
    {
        // The old list is dropped before the new ranking request is sent.
        allianceList = null;
        GameCanvas.instance.onMessage(0x450, "GC-ORGRANK ");
    }

    private void initGmScreen()
    {
        bgImage = super.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        frameImage2 = super.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        panelImage = super.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        arrowImage = super.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
        messageImage = super.imageCache.addOrLoadImage("/UI/messageUi.png", -1, false);
        showDialog(false, false, false, null, "\u786E\u5B9A", "\u8FD4\u56DE", false, false);
        // Both lists become null, and the GM handler and painter treat null as still loading until
        // the GMMINE reply fills them.
        memberLists[1] = memberLists[0] = null;
        gmState = 0;
        activeTab = 0;
        questionSelected[1] = questionSelected[0] = questionScroll[1] = questionScroll[0] = 0;
        GameCanvas.instance.onMessage(0x454, "GC-GMMINE ");
        scrollBar.setSize(180, 170);
        scrollBar.setDrawFlags(5);
    }

    private void handleGmKeys()
    {
        switch(gmState)
        {
        case 0:
            // There is no else here. Other keys in this same call are still checked after the mode
            // change.
            if(GameCanvas.instance.isKeyHeld(0x40000))
                setMode((byte)22);
            // Keys other than back are ignored until both tabs' lists have arrived.
            if(memberLists[0] != null && memberLists[1] != null)
                if(GameCanvas.instance.isKeyHeld(196640))
                {
                    // This guard also covers an empty list, where selection 0 is not below size 0.
                    if(questionSelected[activeTab] < memberLists[activeTab].size())
                    {
                        gmState = 1;
                        showDialog(false, false, false, null, null, "\u8FD4\u56DE", false, false);
                        String strs[] = (String[])memberLists[activeTab].elementAt(questionSelected[activeTab]);
                        // The record fields used here are: [0] an id sent with a rating, [1] the
                        // question, [2] "0" until answered, [3] the answer, [4] the rating. "/n"
                        // and "/r" are literal text passed to the pager, not escape characters.
                        StringBuffer str = new StringBuffer(new StringBuffer().append("\u7528\u6237\u63D0\u95EE:/n").append(strs[1]).append("/n").toString());
                        // strs[2] is "0" while the question has no answer yet
                        if(!strs[2].equals("0"))
                        {
                            // A rating of "0" means unrated, and the screen enters state 2, which
                            // adds a rating soft key. A rating of "1" or "2" is a choice already
                            // made from the two-option menu.
                            if(strs[4].equals("0"))
                            {
                                str.append("/r(\u7528\u6237\u672A\u8BC4\u4EF7)/n");
                                showDialog(false, false, false, null, "\u70B9\u8BC4", "\u8FD4\u56DE", false, false);
                                gmState = 2;
                            } else
                            if(strs[4].equals("1"))
                                str.append("/r(\u7528\u6237\u5DF2\u8BC4\u4EF7:\u6EE1\u610F)/n");
                            else
                            if(strs[4].equals("2"))
                                str.append("/r(\u7528\u6237\u5DF2\u8BC4\u4EF7:\u4E0D\u6EE1\u610F)/n");
                            str.append(new StringBuffer().append("GM\u89E3\u7B54:/n").append(strs[3]).toString());
                        }
                        scrollBar.layout(str.toString());
                        selectedRow = 0;
                    }
                } else
                if(GameCanvas.instance.isKeyHeld(12368))
                    activeTab = 1 - activeTab;
                else
                if(GameCanvas.instance.isKeyHeld(4 | 0x4000))
                {
                    if(questionSelected[activeTab] > 0)
                    {
                        questionSelected[activeTab]--;
                        // When the selection reaches the top row and earlier rows exist, the list
                        // scrolls, so one row stays visible above.
                        if(questionSelected[activeTab] == questionScroll[activeTab] && questionScroll[activeTab] > 0)
                            questionScroll[activeTab]--;
                    }
                } else
                if(GameCanvas.instance.isKeyHeld(256 | 0x8000) && questionSelected[activeTab] < memberLists[activeTab].size() - 1)
                {
                    questionSelected[activeTab]++;
                    // When the selection reaches the last visible row and is not the last item,
                    // the list scrolls. Example: maxVisible 5, scroll 0, selection 4, scroll
                    // becomes 1.
                    if(questionSelected[activeTab] < memberLists[activeTab].size() - 1 && questionSelected[activeTab] == (questionScroll[activeTab] + maxVisible) - 1)
                        questionScroll[activeTab]++;
                }
            break;

        case 1:
            if(GameCanvas.instance.isKeyHeld(0x40000))
            {
                showDialog(false, false, false, null, "\u786E\u5B9A", "\u8FD4\u56DE", false, false);
                gmState = 0;
            } else
            if(GameCanvas.instance.isKeyHeld(16 | 0x1000))
            {
                if(selectedRow > 0)
                    selectedRow--;
            } else
            if(GameCanvas.instance.isKeyHeld(64 | 8192) && selectedRow < scrollBar.getPageCount() - 1)
                selectedRow++;
            break;

        case 2:
            // In state 2, back is refused with a message. The only way back to the list is to
            // rate.
            if(GameCanvas.instance.isKeyHeld(0x40000))
                showMessage("\u8BF7\u70B9\u8BC4\u540E\u518D\u79BB\u5F00", 0);
            else
            if(!super.menuVisible && GameCanvas.instance.isKeyHeld(0x20000))
                super.showMenu(new String[]{
                    "\u6EE1\u610F", "\u4E0D\u6EE1\u610F"
                }, 0);
            else
            if(GameCanvas.instance.isKeyHeld(196640))
            {
                // Confirm only acts while the rating menu is open.
                if(super.menuVisible)
                {
                    super.hideMenu();
                    // The rating sent is menuIndex + 1, so 1 or 2.
                    GameCanvas.instance.onMessage(-1, new StringBuffer().append("GC-GMSETASK ").append(((String[])memberLists[activeTab].elementAt(questionSelected[activeTab]))[0]).append("#").append(super.menuIndex + 1).toString());
                    ((String[])memberLists[activeTab].elementAt(questionSelected[activeTab]))[4] = new StringBuffer().append("").append(super.menuIndex + 1).toString();
                    showDialog(false, false, false, null, "\u786E\u5B9A", "\u8FD4\u56DE", false, false);
                    gmState = 0;
                }
            } else
            if(GameCanvas.instance.isKeyHeld(16 | 0x1000))
            {
                if(selectedRow > 0)
                    selectedRow--;
            } else
            if(GameCanvas.instance.isKeyHeld(64 | 8192) && selectedRow < scrollBar.getPageCount() - 1)
                selectedRow++;
            break;
        }
        GameCanvas.instance.clearKeys();
    }

    private void paintGmScreen(Graphics g)
    {
        // The background is drawn at a fixed 240x320 size, whatever the screen size.
        super.imageCache.drawImage(g, 0, 0, bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(g, super.menuStyle);
        super.imageCache.drawTiledHorizontal(g, frameImage2, (ScreenSize.width - 160) / 2, 10, 160);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xffffff);
        GameUtil.drawAlignedString(g, "GM\u95EE\u9898\u67E5\u8BE2", ScreenSize.width / 2, 26, 3);
        super.imageCache.drawDigits(g, panelImage, 10, 49, 220, 215);
        switch(gmState)
        {
        case 1:
        case 2:
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            scrollBar.paintPage(g, 30, 65, 0xffffff, selectedRow);
            break;

        case 0:
            if(memberLists[0] == null || memberLists[1] == null)
            {
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                super.imageCache.drawTiledHorizontal(g, frameImage2, 6, (ScreenSize.height / 2) - 18, ScreenSize.width - 12);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                GameUtil.drawOutlinedString(g, "\u8BF7\u7A0D\u5019...", ScreenSize.width / 2, ScreenSize.height / 2, 0, 0xffffff, 3);
                break;
            }
            g.setColor(0xffffff);
            for(int i = 0; i < maxVisible; i++)
            {
                // All maxVisible row backgrounds are drawn even past the end of the list. Text is
                // drawn only for rows that exist.
                super.imageCache.drawImage(g, 30, 102 + i * 30, messageImage, 0, i + questionScroll[activeTab] != questionSelected[activeTab] ? 24 : 0, 184, 24);
                if(i + questionScroll[activeTab] < memberLists[activeTab].size())
                {
                    String[] strs = (String[])memberLists[activeTab].elementAt(i + questionScroll[activeTab]);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawAlignedString(g, GameUtil.truncateText(strs[1], g.getFont(), 152), 44, 114 + i * 30, 6);
                }
            }

            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            if(memberLists[activeTab].size() == 0)
                GameUtil.drawAlignedString(g, "\u65E0\u95EE\u9898", 44, 114, 6);
            if(activeTab == 0)
            {
                // The arrow at x 40 or 92 marks the active tab, whose label is also drawn white.
                super.imageCache.drawImage(g, 40, 50, arrowImage, 0, 32, 16, 16);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                g.setColor(0xffffff);
                GameUtil.drawAlignedString(g, "\u5DF2\u89E3\u7B54", 48, 70, 0x11);
                g.setColor(0);
                GameUtil.drawAlignedString(g, "\u672A\u89E3\u7B54", 100, 70, 0x11);
            } else
            {
                super.imageCache.drawImage(g, 92, 50, arrowImage, 0, 32, 16, 16);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                g.setColor(0);
                GameUtil.drawAlignedString(g, "\u5DF2\u89E3\u7B54", 48, 70, 0x11);
                g.setColor(0xffffff);
                GameUtil.drawAlignedString(g, "\u672A\u89E3\u7B54", 100, 70, 0x11);
            }
            break;
        }
    }

    private void resetServerList()
    {
        bgImage = super.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        frameImage2 = super.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        panelImage = super.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        arrowImage = super.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
        messageImage = super.imageCache.addOrLoadImage("/UI/messageUi.png", -1, false);
        showDialog(false, false, false, null, null, null, false, false);
        listState = 0;
        // Both lists are emptied in place, so they must already exist. The request that follows is
        // keyed by user, zone and the current role's id.
        arenaList.removeAllElements();
        candidateScores.removeAllElements();
        selectedIndex = 0;
        GameCanvas.instance.onMessage(0x455, new StringBuffer().append("GC-ACTLIST ").append(packKey(super.userId, super.zoneId, super.roles[super.roleIndex].id)).toString());
    }
}
