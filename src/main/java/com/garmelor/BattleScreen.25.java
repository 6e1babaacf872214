package com.garmelor;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Screen for the alliance views. It holds the upgrade dialog, the paged member list with
 * per-member actions, and one paged list that joins applications and invites.
 */
public final class BattleScreen extends BaseScreen implements CommandListener
{
    private Widget primaryWidget;
    private Widget secondaryWidget;
    private Menu actionActor;
    private int buttonImage;
    private int bgImage;
    private int autoMenuSelection;
    private int frameImage2;
    private int panelImage;
    private int messageImage;
    private int arrowImage;
    private int onlineImage;
    private int dialogState2;           // upgrade dialog state, 1-7 show a message box
    private boolean memberMenuOpen;     // options menu open for the selected member
    private int selectedCol;
    private int memberPage;
    private int memberCount;
    private int memberPageCount;
    private int dialogMode;             // 0 loading, 1 list, 2 no alliance, 3/4 server text
    /**
     * Entries are action codes 0-4, the same codes that pick the labels drawn in drawMemberView;
     * menuCount indexes into this array.
     */
    private int[] menuOptions;
    private int menuOptionCount;
    private int menuCount;              // selected entry of the options menu
    private boolean applyListOpen;
    private int applySelected;          // selected index in current page
    private int applyPage;              // current page number
    private int applyCount;             // total items
    private int applyPageCount;         // total pages

    /**
     * Draws the alliance upgrade panel and, for dialogState2 1-7, one result message.
     */
    private void drawUpgradeDialog(Graphics graphics)
    {
        this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(graphics, 0);
        graphics.setColor(0xFFFFFF);
        // States 0-7 share the info panel, and states 1-7 add one message box on top. Any other
        // value draws only the background, the menu and the pager.
        switch (this.dialogState2)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            {
                this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 220 >> 1, 10, 220);
                this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - 220 >> 1, 60, 220, 160);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                MenuDialog.drawText(graphics, "联盟升级", ScreenSize.width >> 1, 29, 3);
                graphics.setColor(0xFFFFFF);
                GameUtil.drawAlignedString(graphics, new StringBuffer().append("当前盟等级:").append(this.messageBox.allianceLevel).toString(), 40, 78, 6);
                GameUtil.drawAlignedString(graphics, new StringBuffer().append("当前荣誉点:").append(this.messageBox.honorPoints).toString(), 40, 98, 6);
                // Required honor comes from computeValue(9, ...) at the current level. The member
                // and lord lines below pass allianceLevel + 1 to show current -> next.
                GameUtil.drawAlignedString(graphics, new StringBuffer().append("需要荣誉点:").append(StageConfig.computeValue(9, this.calculator.extraBonuses[2], this.messageBox.allianceLevel, 0)).toString(), 40, 118, 6);
                GameUtil.drawAlignedString(graphics, new StringBuffer().append("高级成员数:").append(StageConfig.computeValue(6, this.calculator.extraBonuses[0], this.messageBox.allianceLevel, 0)).append("->").append(StageConfig.computeValue(6, this.calculator.extraBonuses[0], this.messageBox.allianceLevel + 1, 0)).toString(), 40, 138, 6);
                GameUtil.drawAlignedString(graphics, new StringBuffer().append("新手成员数:").append(this.calculator.extraBonuses[4]).toString(), 40, 158, 6);
                GameUtil.drawAlignedString(graphics, new StringBuffer().append("最大领主数").append(StageConfig.computeValue(7, this.calculator.extraBonuses[3], this.messageBox.allianceLevel, 0)).append("->").append(StageConfig.computeValue(7, this.calculator.extraBonuses[3], this.messageBox.allianceLevel + 1, 0)).toString(), 40, 178, 6);
                GameUtil.drawAlignedString(graphics, new StringBuffer().append("需要金币数").append(StageConfig.computeValue(8, this.calculator.extraBonuses[1], this.messageBox.allianceLevel, 0)).toString(), 40, 198, 6);
                if (this.dialogState2 == 1)
                {
                    this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 202 >> 1, 142, 202);
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(graphics, "正在和服务器通讯请稍候!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0, 0xFFFFFF, 3);
                    break;
                }
                if (this.dialogState2 == 2)
                {
                    this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 202 >> 1, 142, 202);
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(graphics, "盟不存在!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0, 0xFFFFFF, 3);
                    break;
                }
                if (this.dialogState2 == 3)
                {
                    this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 202 >> 1, 142, 202);
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(graphics, "您不是盟主!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0, 0xFFFFFF, 3);
                    break;
                }
                if (this.dialogState2 == 4)
                {
                    this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 202 >> 1, 142, 202);
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(graphics, "金币不足!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0, 0xFFFFFF, 3);
                    break;
                }
                if (this.dialogState2 == 5)
                {
                    this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 202 >> 1, 142, 202);
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(graphics, "荣誉值不足!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0, 0xFFFFFF, 3);
                    break;
                }
                if (this.dialogState2 == 6)
                {
                    this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 202 >> 1, 142, 202);
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(graphics, "联盟已达最高等级!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0, 0xFFFFFF, 3);
                    break;
                }
                // State 7 is the last message; anything else stops after the shared panel.
                if (this.dialogState2 != 7) break;
                this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 202 >> 1, 142, 202);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                GameUtil.drawOutlinedString(graphics, "升级成功!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0, 0xFFFFFF, 3);
                break;
            }
        }
        // The pager is painted last, so its text lies over the dialog in every state.
        this.dialogState.paintPage(graphics, 20, 228, 7549962, 0);
    }

    /*
     * Member view: list of alliance members
     */
    private void initMemberView()
    {
        // Image handles are kept as ints from addOrLoadImage and used by the draw methods of this
        // view.
        this.bgImage = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        this.frameImage2 = this.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        this.arrowImage = this.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
        this.messageImage = this.imageCache.addOrLoadImage("/UI/messageUi.png", -1, false);
        this.buttonImage = this.imageCache.addOrLoadImage("/UI/button.png", -1, false);
        this.onlineImage = this.imageCache.addOrLoadImage("/UI/online.png", -1, false);
        this.showDialog(false, false, false, null, "菜单", "返回", false, false);
        this.dialogState = new TextPager();
        this.dialogState.setSize(200, 200);
        this.dialogState.setDrawFlags(2);
        this.selectedCol = 0;
        // A null memberIds counts as an empty alliance.
        this.memberCount = this.messageBox.memberIds == null ? 0 : this.messageBox.memberIds.length;
        // Ceiling division into pages of six: 13 members give (13 + 5) / 6 = 3 pages, and no
        // members give 0 pages.
        this.memberPageCount = (this.memberCount + 5) / 6;
        this.memberPage = 0;
        // A positive allianceId asks the server for the member list and shows the loading text
        // (mode 0). Otherwise mode 2 shows the no-alliance text and sends no request.
        if (this.messageBox.allianceId > 0)
        {
            this.dialogMode = 0;
            // Request 1037 carries GC-ORGLIST followed by the alliance id.
            GameCanvas.instance.sendRequest(1037, new StringBuffer().append("GC-ORGLIST ").append(this.messageBox.allianceId).toString());
        }
        else
        {
            this.dialogMode = 2;
        }
        this.memberMenuOpen = false;
        this.autoMenuSelection = 0;
        this.menuCount = 0;
    }

    /**
     * Handles keys for the member view by dialogMode, with menu navigation taking precedence while
     * the menu is open.
     */
    private void handleMemberInput()
    {
        switch (this.dialogMode)
        {
            case 2:
            case 4:
            {
                // In modes 2 and 4 only this key set leaves to mode 11. Modes 0 and 3 take no
                // input in this method.
                if (!GameCanvas.instance.isKeyPressed(0x70020)) break;
                this.setMode((byte)11);
                break;
            }
            case 1:
            {
                if (this.memberMenuOpen)
                {
                    if (GameCanvas.instance.isKeyPressed(16388))
                    {
                        // The menu selection wraps in both directions over menuOptionCount
                        // entries.
                        --this.menuCount;
                        if (this.menuCount < 0)
                        {
                            this.menuCount = this.menuOptionCount - 1;
                        }
                    }
                    else if (GameCanvas.instance.isKeyPressed(33024))
                    {
                        ++this.menuCount;
                        if (this.menuCount > this.menuOptionCount - 1)
                        {
                            this.menuCount = 0;
                        }
                    }
                    else if (GameCanvas.instance.isKeyPressed(196640))
                    {
                        // menuOptions holds action codes, not menu positions. The chosen member's
                        // absolute index is selectedCol + memberPage * 6.
                        switch (this.menuOptions[this.menuCount])
                        {
                            case 0:
                            {
                                // Write a letter
                                if (this.memberCount > 0)
                                {
                                    // Only runs when there is at least one member; the menu closes
                                    // either way.
                                    this.titleTimer = 1;
                                    this.onTitleShown();
                                }
                                this.memberMenuOpen = false;
                                break;
                            }
                            case 2:
                            {
                                // Transfer leadership
                                GameCanvas.instance.sendRequest(1047, new StringBuffer().append("GC-ORGOWNER ").append(this.messageBox.allianceId).append(",").append(this.messageBox.memberIds[this.selectedCol + this.memberPage * 6]).append(",").append(this.messageBox.memberNames[this.selectedCol + this.memberPage * 6]).toString());
                                this.memberMenuOpen = false;
                                // Mode 3 shows the text pager. handleMemberInput has no case for
                                // mode 3, so keys are not read or cleared here while it is shown.
                                this.dialogMode = 3;
                                this.dialogState.layout("\u6b63\u5728\u548c\u670d\u52a1\u5668\u901a\u8baf");
                                break;
                            }
                            case 3:
                            {
                                // Rank 3 is promoted, other ranks are demoted
                                int rank = Integer.parseInt(this.messageBox.memberRanks[this.selectedCol + this.memberPage * 6]);
                                // The rank string must parse as an integer, or Integer.parseInt
                                // throws NumberFormatException. Rank 3 sends GC-ORGUP and any
                                // other rank sends GC-ORGDOWN.
                                if (rank == 3)
                                {
                                    GameCanvas.instance.sendRequest(1048, new StringBuffer().append("GC-ORGUP ").append(this.messageBox.allianceId).append(",").append(this.messageBox.memberIds[this.selectedCol + this.memberPage * 6]).toString());
                                }
                                else
                                {
                                    GameCanvas.instance.sendRequest(1049, new StringBuffer().append("GC-ORGDOWN ").append(this.messageBox.allianceId).append(",").append(this.messageBox.memberIds[this.selectedCol + this.memberPage * 6]).toString());
                                }
                                this.memberMenuOpen = false;
                                this.dialogMode = 3;
                                this.dialogState.layout("\u6b63\u5728\u548c\u670d\u52a1\u5668\u901a\u8baf");
                                break;
                            }
                            case 4:
                            {
                                // Kick the selected member
                                int rank = Integer.parseInt(this.messageBox.memberRanks[this.selectedCol + this.memberPage * 6]);
                                // GC-ORGLEAVE is sent only for a rank 3 member or when the player
                                // owns the alliance. Both paths close the menu and switch to mode
                                // 3.
                                if (rank != 3 && this.messageBox.playerId != this.messageBox.allianceOwnerId)
                                {
                                    this.memberMenuOpen = false;
                                    this.dialogMode = 3;
                                    this.dialogState.layout("\u6b63\u5728\u548c\u670d\u52a1\u5668\u901a\u8baf");
                                    break;
                                }
                                GameCanvas.instance.sendRequest(1050, new StringBuffer().append("GC-ORGLEAVE 2,").append(this.messageBox.allianceId).append(",").append(this.messageBox.memberIds[this.selectedCol + this.memberPage * 6]).append(",").append(this.messageBox.memberNames[this.selectedCol + this.memberPage * 6]).toString());
                                this.memberMenuOpen = false;
                                this.dialogMode = 3;
                                this.dialogState.layout("\u6b63\u5728\u548c\u670d\u52a1\u5668\u901a\u8baf");
                                break;
                            }
                        }
                    }
                    else if (GameCanvas.instance.isKeyPressed(262144))
                    {
                        this.memberMenuOpen = false;
                    }
                    // Clearing keys after each menu frame makes one press act only once.
                    GameCanvas.instance.clearKeys();
                }
                else if (GameCanvas.instance.isKeyPressed(4112))
                {
                    // Previous page
                    if (this.memberPageCount > 1)
                    {
                        --this.memberPage;
                        if (this.memberPage < 0)
                        {
                            this.memberPage = this.memberPageCount - 1;
                        }
                        this.selectedCol = 0;
                    }
                }
                else if (GameCanvas.instance.isKeyPressed(8256))
                {
                    // Next page
                    if (this.memberPageCount > 1)
                    {
                        ++this.memberPage;
                        if (this.memberPage >= this.memberPageCount)
                        {
                            this.memberPage = 0;
                        }
                        this.selectedCol = 0;
                    }
                }
                else if (GameCanvas.instance.isKeyPressed(16388))
                {
                    // Previous member on the page
                    if (this.memberCount - this.memberPage * 6 > 1)
                    {
                        --this.selectedCol;
                        if (this.selectedCol < 0)
                        {
                            // Wraps to the last filled row of the current page, with at most 6
                            // rows. With 14 members on page index 2, 14 - 12 = 2 rows remain, so
                            // the selection goes to row 1.
                            this.selectedCol = Math.min(this.memberCount - this.memberPage * 6, 6) - 1;
                        }
                    }
                }
                else if (GameCanvas.instance.isKeyPressed(33024))
                {
                    // Next member on the page
                    if (this.memberCount - this.memberPage * 6 > 1)
                    {
                        ++this.selectedCol;
                        // Wraps back to row 0 after the last filled row, counting rows on this
                        // page the same way as above.
                        if (this.selectedCol >= Math.min(this.memberCount - this.memberPage * 6, 6))
                        {
                            this.selectedCol = 0;
                        }
                    }
                }
                else if (GameCanvas.instance.isKeyPressed(131072))
                {
                    // Open the options menu for the selected member
                    this.memberMenuOpen = true;
                }
                else if (GameCanvas.instance.isKeyPressed(327712))
                {
                    this.setMode((byte)11);
                }
                // In mode 1, keys are cleared every frame whether or not any key matched.
                GameCanvas.instance.clearKeys();
                break;
            }
        }
    }

    /**
     * Draws the member view frame, then the content for dialogMode, then the options menu on top
     * when it is open.
     */
    private void drawMemberView(Graphics graphics)
    {
        this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
        this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 230 >> 1, 10, 230);
        MenuDialog.drawMenu(graphics, 0);
        this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - 212 >> 1, 50, 212, 220);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        MenuDialog.setFontIndex(0);
        MenuDialog.drawText(graphics, "盟友列表", ScreenSize.width >> 1, 20, 0x11);
        graphics.setColor(0xFFFFFF);
        switch (this.dialogMode)
        {
            case 0:
            {
                GameUtil.drawAlignedString(graphics, "正在获取盟友列表请稍候", ScreenSize.width >> 1, ScreenSize.height >> 1, 3);
                break;
            }
            case 1:
            {
                int i;
                for (i = 0; i < 6; ++i)
                {
                    if (this.selectedCol == i)
                    {
                        this.imageCache.drawImage(graphics, ScreenSize.width - 184 >> 1, 70 + i * 30, this.messageImage, 0, 0, 184, 24);
                        continue;
                    }
                    this.imageCache.drawImage(graphics, ScreenSize.width - 184 >> 1, 70 + i * 30, this.messageImage, 0, 24, 184, 24);
                }
                this.imageCache.drawImage(graphics, 30, 247, this.arrowImage, 0, 0, 16, 16);
                this.imageCache.drawImage(graphics, ScreenSize.width - 46, 247, this.arrowImage, 0, 16, 16, 16);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(0xFFFFFF);
                for (i = 0; i < 6; ++i)
                {
                    // Rows past the last member on the final page keep their empty frames, since
                    // all six frames are drawn above regardless.
                    if (i + this.memberPage * 6 >= this.memberCount) continue;
                    // A rank other than "1", "2" or "3" draws no text, but the online icon is
                    // still drawn.
                    if (this.messageBox.memberRanks[i + this.memberPage * 6].equals("1"))
                    {
                        GameUtil.drawAlignedString(graphics, new StringBuffer().append(this.messageBox.memberCountries[i + this.memberPage * 6]).append("国主 ").append(this.messageBox.memberNames[i + this.memberPage * 6]).append(" ").append(this.messageBox.memberCityCounts[i + this.memberPage * 6]).append("城").toString(), ScreenSize.width >> 1, 82 + i * 30, 3);
                    }
                    else if (this.messageBox.memberRanks[i + this.memberPage * 6].equals("2"))
                    {
                        GameUtil.drawAlignedString(graphics, new StringBuffer().append(this.messageBox.memberCountries[i + this.memberPage * 6]).append("领主 ").append(this.messageBox.memberNames[i + this.memberPage * 6]).append(" ").append(this.messageBox.memberCityCounts[i + this.memberPage * 6]).append("城").toString(), ScreenSize.width >> 1, 82 + i * 30, 3);
                    }
                    else if (this.messageBox.memberRanks[i + this.memberPage * 6].equals("3"))
                    {
                        GameUtil.drawAlignedString(graphics, new StringBuffer().append(this.messageBox.memberCountries[i + this.memberPage * 6]).append("城主 ").append(this.messageBox.memberNames[i + this.memberPage * 6]).append(" ").append(this.messageBox.memberCityCounts[i + this.memberPage * 6]).append("城").toString(), ScreenSize.width >> 1, 82 + i * 30, 3);
                    }
                    // Source x 0 is used when memberOnline is 1 and 11 otherwise, picking one of
                    // two 11-pixel-wide icons from the same image.
                    this.imageCache.drawImage(graphics, 18, 75 + i * 30, this.onlineImage, this.messageBox.memberOnline[i + this.memberPage * 6] == 1 ? 0 : 11, 0, 11, 15);
                }
                // The page label is 1-based, memberPage + 1 over memberPageCount.
                graphics.drawString(new StringBuffer().append(this.memberPage + 1).append("/").append(this.memberPageCount).toString(), ScreenSize.width >> 1, 250, 0x11);
                break;
            }
            case 2:
            {
                GameUtil.drawAlignedString(graphics, "您还没有自己的战盟", ScreenSize.width >> 1, ScreenSize.height >> 1, 3);
                break;
            }
            case 3:
            case 4:
            {
                this.dialogState.paintPage(graphics, 10, 60, 0xFFFFFF, 0);
                break;
            }
        }
        if (this.memberMenuOpen)
        {
            int i;
            for (i = this.menuOptionCount - 1; i >= 0; --i)
            {
                if (this.menuCount == i)
                {
                    // Buttons stack upward from the bottom edge. Entry i sits at height - 30 *
                    // (count - i) - 25, so the last entry is 55 px above the bottom and each
                    // earlier one 30 px higher.
                    this.imageCache.drawImage(graphics, -8, ScreenSize.height - 30 * (this.menuOptionCount - i) - 25, this.buttonImage, 0, 0, 88, 28);
                } else
                {
                    this.imageCache.drawImage(graphics, -8, ScreenSize.height - 30 * (this.menuOptionCount - i) - 25, this.buttonImage, 0, 28, 88, 28);
                }
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                switch (this.menuOptions[i])
                {
                    case 0:
                    {
                        // Label y is 8 px below the button top, matching the formula used for the
                        // button image.
                        MenuDialog.drawText(graphics, "传书", 36, ScreenSize.height - 30 * (this.menuOptionCount - i) - 17, 0x11);
                        break;
                    }
                    case 1:
                    {
                        MenuDialog.drawText(graphics, "群传书", 36, ScreenSize.height - 30 * (this.menuOptionCount - i) - 17, 0x11);
                        break;
                    }
                    case 2:
                    {
                        MenuDialog.drawText(graphics, "转让", 36, ScreenSize.height - 30 * (this.menuOptionCount - i) - 17, 0x11);
                        break;
                    }
                    case 3:
                    {
                        MenuDialog.drawText(graphics, "升降职", 36, ScreenSize.height - 30 * (this.menuOptionCount - i) - 17, 0x11);
                        break;
                    }
                    case 4:
                    {
                        MenuDialog.drawText(graphics, "踢出", 36, ScreenSize.height - 30 * (this.menuOptionCount - i) - 17, 0x11);
                        break;
                    }
                }
            }
        }
    }

    /*
     * Request view: both request lists joined into one paged list
     */
    private void initApplyView()
    {
        this.bgImage = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        this.frameImage2 = this.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
        this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        this.arrowImage = this.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
        this.messageImage = this.imageCache.addOrLoadImage("/UI/messageUi.png", -1, false);
        this.buttonImage = this.imageCache.addOrLoadImage("/UI/button.png", -1, false);
        this.showDialog(false, false, false, null, "菜单", "返回", false, false);
        int total = 0;
        if (this.messageBox.applyIds != null)
        {
            total += this.messageBox.applyIds.length;
        }
        if (this.messageBox.inviteIds != null)
        {
            total += this.messageBox.inviteIds.length;
        }
        // When total is 0 the request arrays are not rebuilt, and applyCount below reads whatever
        // requestIds already holds.
        if (total > 0)
        {
            // Applications come first with type "1", and invites follow with type "2". Each invite
            // index is shifted by applyIds.length, so 3 applications and 2 invites fill indexes
            // 0-2 and then 3-4.
            this.messageBox.requestIds = new String[total];
            this.messageBox.requestTexts = new String[total];
            this.messageBox.requestTypes = new String[total];
            int i;
            if (this.messageBox.applyIds != null)
            {
                for (i = 0; i < this.messageBox.applyIds.length; ++i)
                {
                    // Application ids are turned into Strings through append; invite ids are
                    // copied as they are.
                    this.messageBox.requestIds[i] = new StringBuffer().append(this.messageBox.applyIds[i]).append("").toString();
                    // applyTexts must be at least as long as applyIds, and inviteTexts as long as
                    // inviteIds, or the copy throws ArrayIndexOutOfBoundsException.
                    this.messageBox.requestTexts[i] = this.messageBox.applyTexts[i];
                    this.messageBox.requestTypes[i] = "1";
                }
                if (this.messageBox.inviteIds != null)
                {
                    for (i = 0; i < this.messageBox.inviteIds.length; ++i)
                    {
                        this.messageBox.requestIds[i + this.messageBox.applyIds.length] = this.messageBox.inviteIds[i];
                        this.messageBox.requestTexts[i + this.messageBox.applyIds.length] = this.messageBox.inviteTexts[i];
                        this.messageBox.requestTypes[i + this.messageBox.applyIds.length] = "2";
                    }
                }
            } else if (this.messageBox.inviteIds != null)
            {
                for (i = 0; i < this.messageBox.inviteIds.length; ++i)
                {
                    this.messageBox.requestIds[i] = this.messageBox.inviteIds[i];
                    this.messageBox.requestTexts[i] = this.messageBox.inviteTexts[i];
                    this.messageBox.requestTypes[i] = "2";
                }
            }
        }
        // The request list always opens on the first page with the first row selected and the list
        // closed.
        this.applySelected = 0;
        this.applyCount = this.messageBox.requestIds == null ? 0 : this.messageBox.requestIds.length;
        // Ceiling division into pages of six, the same as the member list: 7 requests give (7 + 5)
        // / 6 = 2 pages, and 0 requests give 0 pages.
        this.applyPageCount = (this.applyCount + 5) / 6;
        this.applyPage = 0;
        this.applyListOpen = false;
        this.autoMenuSelection = 0;
    }
}
