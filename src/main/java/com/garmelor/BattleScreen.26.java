package com.garmelor;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Screen for two online list views, an enemy list and a message board, both paged six rows at a
 * time. Each view has an init, input and paint method, and they share the image handles, cursor
 * and popup fields declared below.
 */
public final class BattleScreen extends StrategyScreen implements CommandListener {

    private Hero lastUnit;
    private BattleUnit[] units;
    private BattleUnit rootNode;
    private BattleUnit enemyLane0;
    private int buttonImage;
    private int bgImage;
    private boolean autoMenuOpen;
    private int autoMenuSelection;

    private int frameImage2;
    private int panelImage;
    private int messageImage;
    private int arrowImage;

    private int state;
    private int cursor;
    private int pageOffset;
    private int menuCount;

    private boolean applyListOpen;

    private int applySelected;
    private int applyPage;
    private int applyCount;
    private int applyPageCount;


    private int[] diplomacyCounts;
    private int menuActionCount;
    private int menuSelection;



    private TextField boardTextField;
    private TextField boardTitleField;
    private Form postForm;
    private boolean boardDialogOpen;

    private int iconImage4;
    private int pageIndex2;
    private int pageCount2;
    private StringBuffer dataBuffer;

    private void handleMenuInput() {
        if (applyListOpen) {
            if (KeyInput.isKeyHeld(16388)) {
                menuSelection--;
                if (menuSelection < 0) {
                    menuSelection = menuActionCount - 1;
                }
            } else if (KeyInput.isKeyHeld(33024)) {
                menuSelection++;
                if (menuSelection > menuActionCount - 1) {
                    menuSelection = 0;
                }
            } else if (KeyInput.isKeyHeld(196640)) {
                switch (diplomacyCounts[menuSelection]) {
                    case 0:
						// 传书
                        super.titleTimer = 2;
                        onTitleShown();
                        break;
                    case 1:
						// 停战
                        KeyInput.onMessage(1018, new StringBuffer().append("GC-SENDMSG ").append(KeyInput.getUserName()).append(",").append(super.messageBox.owners[applySelected + applyPage * 6]).append(",0,0,6, ").toString());
                        applyListOpen = false;
                        break;
                    case 2:
						//邀请
                        KeyInput.onMessage(1018, new StringBuffer().append("GC-SENDMSG ").append(KeyInput.getUserName()).append(",").append(super.messageBox.owners[applySelected + applyPage * 6]).append(",0,0,5,").append(super.messageBox.selected).append("#").append(super.messageBox.hintText).append("#").append(super.messageBox.phase).append("#").append(super.messageBox.score).append("#").append(super.messageBox.subtitle).toString());
                        applyListOpen = false;
                        break;
                    default:
                        break;
                }
            } else if (KeyInput.isKeyHeld(262144)) {
				// 返回
                applyListOpen = false;
            }
            // In popup mode the keys are cleared here and again at the end, so a held key cannot
            // also reach the list handling below on the same pass.
            KeyInput.clearKeys();
        } else if (KeyInput.isKeyHeld(4112)) {
            if (applyPageCount > 1) {
                applyPage--;
                if (applyPage < 0) {
                    applyPage = applyPageCount - 1;
                }
                // Changing page always resets the row, so the row never points past a shorter last
                // page.
                applySelected = 0;
            }
        } else if (KeyInput.isKeyHeld(8256)) {
            if (applyPageCount > 1) {
                applyPage++;
                if (applyPage >= applyPageCount) {
                    applyPage = 0;
                }
                applySelected = 0;
            }
        } else if (KeyInput.isKeyHeld(16388)) {
            // Moving up or down is ignored when the current page holds one row or none.
            if (applyCount - applyPage * 6 > 1) {
                applySelected--;
                if (applySelected < 0) {
                    // Wrapping upward lands on the last row of the current page. For example, with
                    // 14 entries on page 2, min(14 - 12, 6) - 1 = 1.
                    applySelected = Math.min(applyCount - applyPage * 6, 6) - 1;
                }
            }
        } else if (KeyInput.isKeyHeld(33024)) {
            if (applyCount - applyPage * 6 > 1) {
                applySelected++;
                if (applySelected >= Math.min(applyCount - applyPage * 6, 6)) {
                    applySelected = 0;
                }
            }
        } else if (KeyInput.isKeyHeld(131072)) {
            menuCount = 0;
            menuActionCount = 0;
            // The option popup opens only for entries whose target is "2" (personal). For other
            // rows the counts are still reset, but no popup is shown.
            if (super.messageBox.targets[applySelected + applyPage * 6].equals("2")) {
				// 个人
                diplomacyCounts[menuActionCount++] = 0;
                // Truce and invite are offered only when the box detail equals the logged-in user
                // name. Otherwise the popup holds just the letter option.
                if (super.messageBox.detail != null && super.messageBox.detail.equals(KeyInput.getUserName())) {
                    diplomacyCounts[menuActionCount++] = 1;
                    diplomacyCounts[menuActionCount++] = 2;
                }
                applyListOpen = true;
            }

        } else if (KeyInput.isKeyHeld(327712)) {
			// 返回
            setMode((byte) 11);
        }
        KeyInput.clearKeys();
    }

    private void paintGroupList(Graphics graphics) {
        // The background is always blitted at 240x320, while the other elements are centred on
        // ScreenSize.
        super.imageCache.drawImage(graphics, 0, 0, bgImage, 0, 0, 240, 320);
        super.imageCache.drawTiledHorizontal(graphics, frameImage2, ScreenSize.width - 230 >> 1, 10, 230);
        MenuDialog.drawMenu(graphics, 0);
        super.imageCache.drawDigits(graphics, panelImage, ScreenSize.width - 212 >> 1, 50, 212, 220);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        MenuDialog.setFontIndex(0);
        MenuDialog.drawText(graphics, "敌对列表", ScreenSize.width >> 1, 20, 17);
        graphics.setColor(16777215);
        for (int i = 0; i < 6; i++) {
            if (applySelected == i) {
                super.imageCache.drawImage(graphics, ScreenSize.width - 184 >> 1, 70 + i * 30, messageImage, 0, 0, 184, 24);
            } else {
                super.imageCache.drawImage(graphics, ScreenSize.width - 184 >> 1, 70 + i * 30, messageImage, 0, 24, 184, 24);
            }
        }
        super.imageCache.drawImage(graphics, 30, 247, arrowImage, 0, 0, 16, 16);
        super.imageCache.drawImage(graphics, ScreenSize.width - 46, 247, arrowImage, 0, 16, 16, 16);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        graphics.setColor(16777215);
        for (int i = 0; i < 6; i++) {
            // Rows past the entry count on the last page are left with their background only.
            if (i + applyPage * 6 < applyCount) {
                if (super.messageBox.targets[i + applyPage * 6].equals("1")) {
                    GameUtil.drawAlignedString(graphics, "团体 ", 50, 82 + i * 30, 6);
                    GameUtil.drawAlignedString(graphics, super.messageBox.sources[i + applyPage * 6], 100, 82 + i * 30, 6);
                } else if (super.messageBox.targets[i + applyPage * 6].equals("2")) {
                    GameUtil.drawAlignedString(graphics, "个人 ", 50, 82 + i * 30, 6);
                    GameUtil.drawAlignedString(graphics, super.messageBox.sources[i + applyPage * 6], 100, 82 + i * 30, 6);
                }
            }
        }
        graphics.drawString(new StringBuffer().append(applyPage + 1).append("/").append(applyPageCount).toString(), ScreenSize.width >> 1, 250, 17);
        if (applyListOpen) {
            // Popup buttons are stacked upward from the bottom edge in 30-pixel steps. With 3
            // actions, item 0 is drawn at height - 115 and item 2 at height - 55.
            for (int i = menuActionCount - 1; i >= 0; i--) {
                if (menuSelection == i) {
                    // Source y 0 of the button strip is the highlighted frame and y 28 is the
                    // normal frame. Message rows use y 0 and y 24 the same way.
                    super.imageCache.drawImage(graphics, -8, ScreenSize.height - 30 * (menuActionCount - i) - 25, buttonImage, 0, 0, 88, 28);
                } else {
                    super.imageCache.drawImage(graphics, -8, ScreenSize.height - 30 * (menuActionCount - i) - 25, buttonImage, 0, 28, 88, 28);
                }
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                switch (diplomacyCounts[i]) {
                    case 0:
                        MenuDialog.drawText(graphics, "传书", 36, ScreenSize.height - 30 * (menuActionCount - i) - 17, 17);
                        break;
                    case 1:
                        MenuDialog.drawText(graphics, "停战", 36, ScreenSize.height - 30 * (menuActionCount - i) - 17, 17);
                        break;
                    case 2:
                        MenuDialog.drawText(graphics, "邀请", 36, ScreenSize.height - 30 * (menuActionCount - i) - 17, 17);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initGroupList() {
        // Category 5 is the one whose limit the message-board code reads from categoryLimits[5].
        MessageCenter.currentCategory = 5;
        ImageCache cache1 = super.imageCache;
        int flag1 = -1;
        String path1 = "/UI/bg.png";
        ImageCache alias1 = cache1;
        bgImage = cache1.addOrLoadImage(path1, flag1, false);
        ImageCache cache2 = super.imageCache;
        int flag2 = -1;
        String path2 = "/UI/ui3.png";
        ImageCache alias2 = cache2;
        frameImage2 = cache2.addOrLoadImage(path2, flag2, false);
        ImageCache cache3 = super.imageCache;
        int flag3 = -1;
        String path3 = "/UI/ui4.png";
        ImageCache alias3 = cache3;
        panelImage = cache3.addOrLoadImage(path3, flag3, false);
        ImageCache cache4 = super.imageCache;
        int flag4 = -1;
        String path4 = "/UI/arrow.png";
        ImageCache alias4 = cache4;
        arrowImage = cache4.addOrLoadImage(path4, flag4, false);
        ImageCache cache5 = super.imageCache;
        int flag5 = -1;
        String path5 = "/UI/messageUi.png";
        ImageCache alias5 = cache5;
        messageImage = cache5.addOrLoadImage(path5, flag5, false);
        ImageCache cache6 = super.imageCache;
        int flag6 = -1;
        String path6 = "/UI/msg.png";
        ImageCache alias6 = cache6;
        iconImage4 = cache6.addOrLoadImage(path6, flag6, false);
        ImageCache cache7 = super.imageCache;
        int flag7 = -1;
        String path7 = "/UI/button.png";
        ImageCache alias7 = cache7;
        buttonImage = cache7.addOrLoadImage(path7, flag7, false);
        ((StrategyScreen) this).showDialog(false, false, false, null, "菜单", "返回", false, false);
        super.dialogState = new TextPager();
        super.dialogState.setSize(160, 180);
        // Starts with empty text, so the pager has a laid-out state before any message is opened.
        super.dialogState.layout("");
        super.dialogState.setDrawFlags(5);
        cursor = 0;
        state = 0;
        pageOffset = 0;
        pageIndex2 = 0;
        pageCount2 = 1;
        boardDialogOpen = false;
        // Every open starts with the popup closed and its first item selected.
        autoMenuSelection = 0;
    }


    private void updateMessageBoard() {
        switch (state) {
            case 0:
                // With the popup closed, every branch ends with break (or with return after
                // opening it), so the popup handling below runs only while the popup is open.
                if (!boardDialogOpen) {
                    if (KeyInput.isKeyHeld(4096)) {
                        if (pageOffset > 0) {
                            // The page offset and the cursor move by the same 6, so the highlight
                            // stays on the same row of the new page.
                            pageOffset -= 6;
                            cursor -= 6;
                        }

                        break;
                    }
                    if (KeyInput.isKeyHeld(8192)) {
                        if (pageOffset + 6 < MessageCenter.categoryLimits[5]) {
                            pageOffset += 6;
                            cursor += 6;
                            // Pulls the cursor back onto the last existing entry when the next
                            // page is shorter than the row it came from.
                            if (cursor >= MessageCenter.categoryLimits[5]) {
                                cursor = MessageCenter.categoryLimits[5] - 1;
                            }
                        }
                        break;
                    } else if (KeyInput.isKeyHeld(16384)) {
                        // Left and right move only within the current row of six and never cross a
                        // page boundary.
                        if (cursor % 6 > 0) {
                            cursor--;
                        }
                        break;
                    } else {
                        if (KeyInput.isKeyHeld(32768)) {
                            if (cursor % 6 < 5 && cursor < MessageCenter.categoryLimits[5] - 1) {
                                cursor++;
                            }
                            break;
                        }
                        if (KeyInput.isKeyHeld(262144)) {
                            setMode((byte)22);
                            break;
                        }
                        UnitInfo unitInfo;
                        if (KeyInput.isKeyHeld(65568)) {
                            // Opens the detail view only when a message exists at the cursor.
                            if ((unitInfo = super.messageBox.getMessage(cursor)) != null) {
                                state = 1;
                                super.dialogState.setDrawFlags(5);
                                super.dialogState.layout(new StringBuffer().append("/m/r").append(unitInfo.note).append("/n/m/r作者:").append(unitInfo.label).append("/n时间:").append(UnitInfo.formatTimestamp(unitInfo.timestamp)).append("/n").append(unitInfo.extra).toString());
                                pageCount2 = super.dialogState.getPageCount();
                            }
                            break;
                        }
                        if (KeyInput.isKeyHeld(131072)) {
                            // Keys are cleared and the method returns at once, so the confirm
                            // press that opened the popup is not also read as a popup choice.
                            boardDialogOpen = true;
                            KeyInput.clearKeys();
                            return;
                        }
                        break;
                    }
                }
                if (KeyInput.isKeyHeld(16388)) {
                    autoMenuSelection = 0;
                } else if (KeyInput.isKeyHeld(33024)) {
                    autoMenuSelection = 1;
                } else if (KeyInput.isKeyHeld(196640)) {
                    if (autoMenuSelection == 0) {
                        pageIndex2 = 0;
                        state = 1;
                        super.dialogState.setDrawFlags(5);
                        UnitInfo unitInfo2 = super.messageBox.getMessage(cursor);
                        dialogState.layout(new StringBuffer().append("/m/r").append(unitInfo2.note).append("/n/m/r作者:").append(unitInfo2.label).append("/n时间:").append(UnitInfo.formatTimestamp(unitInfo2.timestamp)).append("/n").append(unitInfo2.extra).toString());
                        pageCount2 = super.dialogState.getPageCount();
                    } else if (super.messageBox.stepIndex > 100) {
                        BattleScreen screen = this;
                        postForm = new Form("发布留言");
                        // The title is capped at 8 characters and the content at 100.
                        screen.boardTitleField = new TextField("标题", "", 8, 0);
                        screen.boardTextField = new TextField("内容", "", 100, 0);
                        Command command = new Command("确定", 4, 1);
                        Command command2 = new Command("取消", 3, 2);
                        screen.postForm.addCommand(command);
                        screen.postForm.addCommand(command2);
                        screen.postForm.append(screen.boardTitleField);
                        screen.postForm.append(screen.boardTextField);
                        // This screen receives the form's OK and Cancel commands. The form
                        // replaces the current displayable until something switches back.
                        screen.postForm.setCommandListener(screen);
                        Display.getDisplay(Main.instance).setCurrent(screen.postForm);
                    } else {
                        pageIndex2 = 0;
                        pageCount2 = super.dialogState.getPageCount();
                        state = 2;
                        // Draw flag 2 is used for the notice here, while message text uses 5. The
                        // notice is painted in red.
                        super.dialogState.setDrawFlags(2);
                        dialogState.layout("金币不够!不能发布留言");
                    }
                } else if (KeyInput.isKeyHeld(262144)) {
                    boardDialogOpen = false;
                }
                break;
            case 1:
                // Any of the keys in this mask closes the detail view. The other branches page
                // through it.
                if (KeyInput.isKeyHeld(458784)) {
                    state = 0;
                } else {
                    if (KeyInput.isKeyHeld(4112)) {
                        pageIndex2--;
                        // Keeps pageIndex2 inside 0 .. pageCount2 - 1.
                        if (pageIndex2 <= 0) {
                            pageIndex2 = 0;
                        }
                        break;
                    }
                    if (KeyInput.isKeyHeld(8256)) {
                        pageIndex2++;
                        if (pageIndex2 >= pageCount2 - 1) {
                            pageIndex2 = pageCount2 - 1;
                        }
                        break;
                    }
                }
                break;
            case 2:
                if (KeyInput.isKeyHeld(458784)) {
                    state = 0;
                    // Leaving the notice also closes the popup, so the list comes back with no
                    // popup open.
                    boardDialogOpen = false;
                }
                break;
            default:
                break;
        }
        KeyInput.clearKeys();
    }

    private void paintMessageBoard(Graphics graphics) {
        super.imageCache.drawImage(graphics, 0, 0, bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(graphics, 0);
        super.imageCache.drawTiledHorizontal(graphics, frameImage2, ScreenSize.width - 230 >> 1, 10, 230);
        super.imageCache.drawDigits(graphics, panelImage, ScreenSize.width - 212 >> 1, 50, 212, 220);
        super.imageCache.drawImage(graphics, 30, 247, arrowImage, 0, 0, 16, 16);
        super.imageCache.drawImage(graphics, ScreenSize.width - 46, 247, arrowImage, 0, 16, 16, 16);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        MenuDialog.setFontIndex(0);
        MenuDialog.drawText(graphics, "留言板", ScreenSize.width >> 1, 20, 17);
        if (state == 0) {
            // Stops at six rows or at the category limit, whichever comes first.
            for (int i = 0; i < 6 && i + pageOffset < MessageCenter.categoryLimits[5]; i++) {
                if (cursor == i + pageOffset) {
                    super.imageCache.drawImage(graphics, ScreenSize.width - 184 >> 1, 70 + i * 30, messageImage, 0, 0, 184, 24);
                    // The selected row's text is red and the other rows are white.
                    graphics.setColor(16711680);
                } else {
                    super.imageCache.drawImage(graphics, ScreenSize.width - 184 >> 1, 70 + i * 30, messageImage, 0, 24, 184, 24);
                    graphics.setColor(16777215);
                }
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                UnitInfo unitInfo;
                if ((unitInfo = super.messageBox.getMessage(i + pageOffset)) != null) {
                    GameUtil.drawAlignedString(graphics, unitInfo.note, ScreenSize.width >> 1, 82 + i * 30, 3);
                }
            }
            graphics.setColor(16777215);
            // The page total is limit / 6 + 1. For example, 7 entries show as "x/2".
            graphics.drawString(new StringBuffer().append(pageOffset / 6 + 1).append("/").append(MessageCenter.categoryLimits[5] / 6 + 1).toString(), ScreenSize.width >> 1, 245, 17);
            if (boardDialogOpen) {
                for (int i = 0; i < 2; i++) {
                    if (autoMenuSelection == i) {
                        super.imageCache.drawImage(graphics, -8, ScreenSize.height - 30 * (2 - i) - 25, buttonImage, 0, 0, 88, 28);
                    } else {
                        super.imageCache.drawImage(graphics, -8, ScreenSize.height - 30 * (2 - i) - 25, buttonImage, 0, 28, 88, 28);
                    }
                }
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                // Labels are placed at fixed offsets that match the two button slots drawn above
                // (2 - i = 2 and 1).
                MenuDialog.drawText(graphics, "确定", 36, ScreenSize.height - 60 - 17, 17);
                MenuDialog.drawText(graphics, "发表", 36, ScreenSize.height - 30 - 17, 17);
            }
        } else {
            if (state == 1) {
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(16777215);
                super.dialogState.paint(graphics, 40, 60, 16777215, pageIndex2);
                // In the detail view the list is not drawn at all.
                return;
            }
            if (state == 2) {
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(16777215);
                // Same as the detail view, but the text colour is red, for the notice state.
                super.dialogState.paint(graphics, 40, 60, 16711680, pageIndex2);
            }
        }
    }

    private void setKeyValue(String key, String value) {
        int indexOf;
        // A match only counts when the key starts the buffer or follows a '#', so a key that is
        // merely the tail of a longer key is not taken as a hit.
        if ((indexOf = dataBuffer.toString().indexOf(new StringBuffer().append(key).append("#").toString())) > 0 && dataBuffer.charAt(indexOf - 1) != '#') {
            indexOf = -1;
        }
        if (indexOf > 0) {
            // When the key is found, a single character is overwritten with the first character of
            // value, so the rest of a longer value is never stored in place.
            dataBuffer.setCharAt(indexOf + key.length() + 2, value.charAt(0));
        } else {
            // When the key is not found, a whole "key#value#" entry is appended.
            dataBuffer.append(new StringBuffer().append(key).append("#").append(value).append("#").toString());
        }
    }

    private void initMessageBoard() {
        autoMenuOpen = false;
        autoMenuSelection = 0;
        // dataBuffer must already exist. It is emptied here, so entries added by setKeyValue do
        // not carry over between visits.
        dataBuffer.setLength(0);
        ImageCache cache1 = super.imageCache;
        int flag1 = -1;
        String path1 = "/UI/bg.png";
        ImageCache alias1 = cache1;
        bgImage = cache1.addOrLoadImage(path1, flag1, false);
        ImageCache cache2 = super.imageCache;
        int flag2 = -1;
        String path2 = "/UI/ui3.png";
        ImageCache alias2 = cache2;
        frameImage2 = cache2.addOrLoadImage(path2, flag2, false);
        ImageCache cache3 = super.imageCache;
        int flag3 = -1;
        String path3 = "/UI/ui4.png";
        ImageCache alias3 = cache3;
        panelImage = cache3.addOrLoadImage(path3, flag3, false);
        ImageCache cache4 = super.imageCache;
        int flag4 = -1;
        String path4 = "/UI/arrow.png";
        ImageCache alias4 = cache4;
        arrowImage = cache4.addOrLoadImage(path4, flag4, false);
        ImageCache cache5 = super.imageCache;
        int flag5 = -1;
        String path5 = "/UI/messageUi.png";
        ImageCache alias5 = cache5;
        messageImage = cache5.addOrLoadImage(path5, flag5, false);
        ImageCache cache6 = super.imageCache;
        int flag6 = -1;
        String path6 = "/UI/msg.png";
        ImageCache alias6 = cache6;
        iconImage4 = cache6.addOrLoadImage(path6, flag6, false);
        ImageCache cache7 = super.imageCache;
        int flag7 = -1;
        String path7 = "/UI/button.png";
        ImageCache alias7 = cache7;
        buttonImage = cache7.addOrLoadImage(path7, flag7, false);
        ((StrategyScreen)this).showDialog(false, false, false, null, "菜单", "返回", false, false);
        super.dialogState = new TextPager();
        super.dialogState.setSize(160, 180);
        // Placeholder text that is laid out until a real message replaces it.
        dialogState.layout("XXX(城市):    XXX(坐标)/n/n发现敌人游侠侦察兵。");
        super.dialogState.setDrawFlags(1);
        cursor = 0;
        state = 0;
        pageOffset = 0;
        pageIndex2 = 0;
        pageCount2 = 1;
    }

}
