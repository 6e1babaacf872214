package com.garmelor;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen implements CommandListener {

    private Widget popupWidget;
    private Widget listWidget;
    private Widget infoWidget;
    private Widget menuWidget;
    private Widget tipWidget;
    private int bgImage;
    private int titleImage;
    private int panelImage;
    private int arrowImage;
    private int taxLabelStyle;
    private int taxState;
    private int editTaxRate;
    private int leaveState;

    private void updateTax() {
        switch (taxState) {
            case 0:
                if (AppContext.keyInput.isKeyHeld(4096)) {
                    // The edited rate stays within 0..15; only confirming copies it into
                    // messageBox.taxRate and sends it, so leaving without confirming drops the
                    // change.
                    if (editTaxRate > 0) {
                        editTaxRate--;
                        super.dialogState.layout("按左右键调整税率。");
                    }
                } else if (AppContext.keyInput.isKeyHeld(8192)) {
                    if (editTaxRate < 15) {
                        editTaxRate++;
                    } else {
                        super.dialogState.layout("/r您的税率不能超过15!!");
                    }
                } else if (AppContext.keyInput.isKeyHeld(196640)) {
                    taxState = 1;
                    super.dialogState.layout("报告领主，税收修改成功。");
                    super.messageBox.taxRate = editTaxRate;
                    AppContext.keyInput.onMessage(1026, "SPA GC tax " + super.messageBox.taxRate);
                } else if (AppContext.keyInput.isKeyHeld(262144)) {
                    setMode((byte) 11);
                }
                break;
            case 1:
                // In the done state, leaving needs the key tested with 262144 held while the one
                // tested with 131072 is not.
                if (!AppContext.keyInput.isKeyHeld(131072) && AppContext.keyInput.isKeyHeld(262144)) {
                    setMode((byte) 11);
                }
                break;
        }
        AppContext.keyInput.clearKeys();
    }

    private void drawTax(Graphics g) {
        int tx = 0;
        int ty = 0;
        // The background is always drawn from a fixed 240x320 source area, whatever ScreenSize
        // reports.
        super.imageCache.drawImage(g, tx, ty, bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(g, tx);
        // Panels are centred horizontally; a 240-pixel screen with a 220-pixel panel gives x =
        // (240 - 220) >> 1 = 10.
        super.imageCache.drawDigits(g, panelImage, (ScreenSize.width - 220) >> 1, 80, 220, 140);
        // The clip is reset to the full screen after the panel call so the text below is not cut
        // off by any clip left behind by it.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xffffff);

        // Appending the int and an empty string turns the rate into the text that drawLabeledText
        // expects.
        MenuDialog.drawLabeledText(g, 40, 110, 0, "当前税率:", new StringBuffer().append(editTaxRate).append("").toString(), "", taxLabelStyle);
        // Loyalty is worked out from the rate being edited, so it changes as the player adjusts
        // the rate before confirming.
        g.drawString(new StringBuffer().append("忠诚度:").append(super.messageBox.getLoyalty(editTaxRate)).toString(), 40, 110 + 20, 0);
        super.dialogState.paintPage(g, tx + 20, ty + 228, 0x73340A, 0);
    }

    private void initLeaveAlliance() {
        bgImage = super.imageCache.addImage("/UI/bg.png", -1, false);
        panelImage = super.imageCache.addImage("/UI/ui4.png", -1, false);
        buttonImage = super.imageCache.addImage("/UI/button.png", -1, false);

        ((BaseScreen) this).showDialog(false, false, false, null, "确定", "返回", true, false);
        leaveState = 0;
        super.dialogState = new TextPager();
        super.dialogState.setSize(200, 180);
        super.dialogState.layout("");
        // The leader and an ordinary member see different warnings, and updateLeaveAlliance uses
        // the same name check to send either a dissolve or a leave request.
        if (super.messageBox.guildLeader.equals(AppContext.keyInput.getUserName())) {
            super.dialogState.layout("解散联盟将丢失改盟的所有数据，包括等级和荣誉点等，请确认是否要解散？");
        } else {
            super.dialogState.layout("请确认是否真的要退出该联盟？");
        }
    }

    private void updateLeaveAlliance() {
        switch (leaveState) {
            case 0:
                if (AppContext.keyInput.isKeyHeld(196640)) {
                    // The dissolve request needs only the guild id, while the leave request also
                    // sends the user name and player id.
                    if (super.messageBox.guildLeader.equals(AppContext.keyInput.getUserName())) {
                        AppContext.keyInput.onMessage(-100, new StringBuffer().append("GC-ORGOVER ").append(super.messageBox.guildId).toString());
                        super.dialogState.layout("您解散了您的战盟!");
                    } else {
                        AppContext.keyInput.onMessage(-100, "GC-ORGLEAVE 1," + super.messageBox.guildId + "," + AppContext.keyInput.getUserName() + "," + AppContext.keyInput.getDataStore().getPlayerId());
                        super.dialogState.layout("您退出了您的战盟!");
                    }
                    // Both paths clear the local alliance at once, without waiting for a reply:
                    // guildId becomes -1 and any of the first ten members whose name matches the
                    // user loses its allianceId. Every one of those ten entries is read, so each
                    // must be present with a memberName.
                    super.messageBox.guildId = -1;
                    for (int i = 0; i < 10; i++) {
                        if (super.members[i].memberName.equals(
                                AppContext.keyInput.getUserName())) {
                            super.members[i].allianceId = -1;
                        }
                    }
                    leaveState = 1;
                    // Breaking here keeps the back-key check below from also running in the same
                    // pass as the confirm.
                    break;
                }
                if (AppContext.keyInput.isKeyHeld(262144)) {
                    setMode((byte) 11);
                }
                break;
            case 1:
                // After the result is shown, the key tested with 458784 returns to mode 11.
                if (AppContext.keyInput.isKeyHeld(458784)) {
                    setMode((byte) 11);
                }
                break;
        }
        AppContext.keyInput.clearKeys();
    }

    private void drawLeaveAlliance(Graphics g) {
        int tx = 0;
        int ty = 0;
        super.imageCache.drawImage(g, tx, ty, bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(g, tx);
        super.imageCache.drawDigits(g, panelImage, (ScreenSize.width - 220) >> 1, ty + 20, 220, 180);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        super.dialogState.paintPage(g, ((ScreenSize.width - 200) >> 1), ty + 20, 0xffffff, 0);
    }
    private int inputBoxImage;

    private void initRequestDialog() {
        bgImage = super.imageCache.addImage("/UI/bg.png", -1, false);
        panelImage = super.imageCache.addImage("/UI/ui4.png", -1, false);
        inputBoxImage = super.imageCache.addImage("/UI/ui2.png", -1, false);

        ((BaseScreen) this).showDialog(false, true, false, null, "确定", "返回", false, false);
        super.dialogState = new TextPager();
        super.dialogState.setSize(200, 50);
        super.dialogState.layout("发送请求吗？需要付出XXX金币!");
        requestState = 0;
    }
    private int requestState;

    private void drawRequestDialog(Graphics g) {
        int tx = 0;
        int ty = 0;
        super.imageCache.drawImage(g, tx, ty, bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(g, tx);
        // A 212-pixel panel on a 240-pixel screen starts at x 14.
        super.imageCache.drawDigits(g, panelImage, ((ScreenSize.width - 212) >> 1), ty + 50, 212, 220);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        super.dialogState.paintPage(g, tx + 20, ty + 142, 0x73340A, 0);
    }

    private void initCreateAlliance() {
        bgImage = super.imageCache.addImage("/UI/bg.png", -1, false);
        inputBoxImage = super.imageCache.addImage("/UI/ui2.png", -1, false);
        titleImage = super.imageCache.addImage("/UI/ui3.png", -1, false);
        panelImage = super.imageCache.addImage("/UI/ui4.png", -1, false);

        flagImage = super.imageCache.addImage("/UI/mengqi.png", -1, false);
        emblemImage = super.imageCache.addImage("/UI/mengbiao.png", -1, false);
        arrowImage = super.imageCache.addImage("/UI/arrow.png", -1, false);
        cursorImage = super.imageCache.addImage("/UI/guangbiao_02.png", -1, false);

        showDialog(false, false, false, null, "确定", "返回", true, false);
        super.dialogState = new TextPager();
        super.dialogState.setSize(200, 50);
        super.dialogState.layout("创建战盟!");
        // A positive guildId opens straight on the "already has an alliance" message in state 8;
        // -1, which leaving sets, and 0 both let creation start.
        if (super.messageBox.guildId > 0) {
            createState = 8;
            super.dialogState.layout("创建战盟失败!");
        } else {
            createState = 0;
            super.dialogState.layout("创建战盟!");
        }

        emblemRow = 0;
        emblemCursor = 0;
        selectedColor = 0;
        selectedPattern = 0;
        MenuDialog.setFontIndex(0);
    }
    private int createState;
    private int cursorImage;
    private int flagImage;
    private int emblemImage;
    private int emblemRow;
    private int emblemCursor;
    private int colorScroll;
    private int patternScroll;
    private int selectedColor;
    private int selectedPattern;
    private int tipState;

    /**
     * Each pass through this flow first advances blinkTick, which drawCreateAlliance uses to blink
     * the emblem cursor, and ends by clearing keys, so a press acted on here is not seen again on
     * the next pass.
     */
    private void updateCreateAlliance() {
        blinkTick++;
        switch (createState) {
            case 0:
                if (AppContext.keyInput.isKeyHeld(196640)) {
                    createState = 1;
                    super.dialogState.layout("请输入战盟名称!");
                } else if (AppContext.keyInput.isKeyHeld(262144)) {
                    setMode((byte) 11);
                }
                break;
            case 1:
                if (AppContext.keyInput.isKeyHeld(196640)) {
                    // The name is read from the selected member entry; until it holds a name,
                    // confirming opens the name form instead of moving on to the emblem picker.
                    if (super.members[super.selectedMember].name != null) {
                        createState = 2;
                        break;
                    } else {
                        showNameForm("战盟名称");
                    }
                } else if (AppContext.keyInput.isKeyHeld(262144)) {
                    setMode((byte) 11);
                }
                break;
            case 2:
                // emblem picker: row 0 chooses the base colour (10 cells), row 1 the pattern (15 cells), 5 visible
                if (AppContext.keyInput.isKeyHeld(4112)) {
                    // Stepping left stops at 0, and the window follows when the cursor moves in
                    // front of its first cell.
                    emblemCursor--;
                    if (emblemCursor < 0) {
                        emblemCursor = 0;
                    }
                    switch (emblemRow) {
                        case 0:
                            if (emblemCursor < colorScroll) {
                                colorScroll--;
                            }
                            break;
                        case 1:
                            if (emblemCursor < patternScroll) {
                                patternScroll--;
                            }
                            break;
                    }
                } else if (AppContext.keyInput.isKeyHeld(8256)) {
                    emblemCursor++;
                    switch (emblemRow) {
                        case 0:
                            // Colour indexes run 0..9; the cursor stops at the last one instead of
                            // wrapping.
                            if (emblemCursor >= 9) {
                                emblemCursor = 9;
                            }
                            // The window shows cells scroll..scroll+4, so the cursor stepping past
                            // the last visible cell moves the window by one; cursor 5 with scroll
                            // 0 gives scroll 1.
                            if (colorScroll + 4 < emblemCursor) {
                                colorScroll++;
                            }
                            break;
                        case 1:
                            // Pattern indexes run 0..14.
                            if (emblemCursor >= 14) {
                                emblemCursor = 14;
                            }
                            if (patternScroll + 4 < emblemCursor) {
                                patternScroll++;
                            }
                            break;
                    }
                } else if (AppContext.keyInput.isKeyHeld(16388)) {
                    emblemRow = 0;
                    emblemCursor = selectedColor;
                    // Re-entering the colour row puts the chosen colour third in the five-cell
                    // window, limited to 0..5 because 10 colours minus 5 visible leaves 5 scroll
                    // steps; colour 1 gives scroll 0 and colour 9 gives 7, held at 5.
                    colorScroll = emblemCursor - 2;
                    if (colorScroll < 0) {
                        colorScroll = 0;
                    } else if (colorScroll >= 5) {
                        colorScroll = 5;
                    }
                } else if (AppContext.keyInput.isKeyHeld(33024)) {
                    emblemRow = 1;
                    emblemCursor = selectedPattern;
                    // The same centring for the 15 patterns, whose window can scroll 0..10;
                    // pattern 13 gives 11, held at 10, so cells 10..14 show and the cursor sits in
                    // slot 3.
                    patternScroll = emblemCursor - 2;
                    if (patternScroll < 0) {
                        patternScroll = 0;
                    } else if (patternScroll >= 10) {
                        patternScroll = 10;
                    }
                } else if (AppContext.keyInput.isKeyHeld(65568)) {
                    // This only records the cell under the cursor for the current row; nothing is
                    // sent until the request below.
                    switch (emblemRow) {
                        case 0:
                            selectedColor = emblemCursor;
                            break;
                        case 1:
                            selectedPattern = emblemCursor;
                            break;
                    }
                } else if (AppContext.keyInput.isKeyHeld(131072)) {
                    // The request carries the entered name and the emblem as colour:pattern, for
                    // example colour 3 with pattern 7 sends "3:7". State 3 has no case here, so
                    // input is ignored while the waiting message shows until createState changes.
                    AppContext.keyInput.onMessage(1036, "GC-ORGNEW " + super.members[super.selectedMember].name + "," + selectedColor + ":" + selectedPattern);
                    createState = 3;
                } else if (AppContext.keyInput.isKeyHeld(262144)) {
                    setMode((byte) 11);
                }
                break;
            // States 4 to 9 are result messages; the only way out is back to mode 11.
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (AppContext.keyInput.isKeyHeld(458784)) {
                    setMode((byte) 11);
                }
                break;
        }
        AppContext.keyInput.clearKeys();
    }

    private void drawCreateAlliance(Graphics g) {
        int tx = 0;
        int ty = 0;
        super.imageCache.drawImage(g, tx, ty, bgImage, 0, 0, 240, 320);
        MenuDialog.drawMenu(g, tx);
        g.setColor(0xffffff);
        switch (createState) {
            case 0:
                super.imageCache.drawTiledHorizontal(g, titleImage, (ScreenSize.width - 220) >> 1, ty + 10, 220);
                super.imageCache.drawDigits(g, panelImage, ((ScreenSize.width - 220) >> 1), ty + 60, 220, 160);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                MenuDialog.drawText(g, "领主管理", ScreenSize.width >> 1, ty + 29, 3);
                g.setColor(0xffffff);
                GameUtil.drawAlignedString(g, "需要城等级:" + 8 + "级", 40, ty + 110, 6);
                GameUtil.drawAlignedString(g, "需要金币数:" + 1000, 40, ty + 110 + 30, 6);
                GameUtil.drawAlignedString(g, "需要道具：盟证", 40, ty + 110 + 60, 6);
                break;
            case 1:
                super.imageCache.drawTiledHorizontal(g, inputBoxImage, (ScreenSize.width - 178) >> 1, ty + 100, 178);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                if (super.members[super.selectedMember].name != null) {
                    g.drawString(super.members[super.selectedMember].name, ScreenSize.width >> 1, ty + 120, 17);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                super.imageCache.drawTiledHorizontal(g, titleImage, (ScreenSize.width - 140) >> 1, ty + 10, 140);
                super.imageCache.drawDigits(g, panelImage, ((ScreenSize.width - 160) >> 1), ty + 50, 160, 50);
                super.imageCache.drawDigits(g, panelImage, ((ScreenSize.width - 230) >> 1), ty + 105, 230, 50);
                super.imageCache.drawDigits(g, panelImage, ((ScreenSize.width - 230) >> 1), ty + 160, 230, 50);
                // The preview stacks the chosen colour cell and pattern cell at the same point;
                // drawPairCell draws the flag strip first, so the pattern lands on top.
                drawPairCell(super.imageCache, g, flagImage, emblemImage, selectedColor, selectedPattern, 135, ty + 70);
                for (int i = 0; i < 5; i++) {
                    // Row cells draw only the strip they belong to: colours pass -1 for the emblem
                    // strip and patterns pass -1 for the flag strip.
                    drawPairCell(super.imageCache, g, flagImage, -1, colorScroll + i, 0, 70 + i * 29, ty + 125);
                }
                for (int i = 0; i < 5; i++) {
                    drawPairCell(super.imageCache, g, -1, emblemImage, 0, patternScroll + i, 70 + i * 29, ty + 180);
                }
                super.imageCache.drawImage(g, 52, ty + 124, arrowImage, 0, 0, 16, 16);
                super.imageCache.drawImage(g, 205, ty + 124, arrowImage, 0, 16, 16, 16);
                super.imageCache.drawImage(g, 52, ty + 179, arrowImage, 0, 0, 16, 16);
                super.imageCache.drawImage(g, 205, ty + 179, arrowImage, 0, 16, 16, 16);
                switch (emblemRow) {
                    case 0:
                        if (blinkTick % 4 > 2) {
                            // The cursor is drawn 4 pixels left of and above its cell (cells start
                            // at x 70, cursor at 66, same 29-pixel pitch), so it frames the 18x14
                            // cell; slot 2 puts it at x 124. Only when blinkTick % 4 is 3 is the
                            // first 26-pixel frame used, so it shows one pass in four.
                            super.imageCache.drawImage(g, 66 + (emblemCursor - colorScroll) * 29, ty + 121, cursorImage, 0, 0, 26, 22);
                        } else {
                            super.imageCache.drawImage(g, 66 + (emblemCursor - colorScroll) * 29, ty + 121, cursorImage, 26, 0, 26, 22);
                        }
                        break;
                    case 1:
                        if (blinkTick % 4 > 2) {
                            super.imageCache.drawImage(g, 66 + (emblemCursor - patternScroll) * 29, ty + 176, cursorImage, 0, 0, 26, 22);
                        } else {
                            super.imageCache.drawImage(g, 66 + (emblemCursor - patternScroll) * 29, ty + 176, cursorImage, 26, 0, 26, 22);
                        }
                        break;
                }
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                GameUtil.drawAlignedString(g, "选择盟徽", ScreenSize.width >> 1, ty + 29, 3);
                GameUtil.drawAlignedString(g, "当前所选", 60, ty + 77, 6);
                GameUtil.drawAlignedString(g, "底色", 15, ty + 132, 6);
                GameUtil.drawAlignedString(g, "图案", 15, ty + 187, 6);
                // For states 3 to 9 the picker stays drawn underneath and the status text is laid
                // over it, centred on the screen.
                if (createState == 3) {
                    super.imageCache.drawTiledHorizontal(g, titleImage, (ScreenSize.width - 202) >> 1, ty + 142, 202);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(g, "正在创建战盟请稍候...", ScreenSize.width >> 1, ScreenSize.height >> 1, 0x000, 0xFFFFFF, Graphics.HCENTER | Graphics.VCENTER);
                } else if (createState == 4) {
                    super.imageCache.drawTiledHorizontal(g, titleImage, (ScreenSize.width - 202) >> 1, ty + 142, 202);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(g, "战盟创建成功!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0x000, 0xFFFFFF, Graphics.HCENTER | Graphics.VCENTER);
                } else if (createState == 5) {
                    super.imageCache.drawTiledHorizontal(g, titleImage, (ScreenSize.width - 202) >> 1, ty + 142, 202);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(g, "您的金币不够!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0x000, 0xFFFFFF, Graphics.HCENTER | Graphics.VCENTER);
                } else if (createState == 6) {
                    super.imageCache.drawTiledHorizontal(g, titleImage, (ScreenSize.width - 202) >> 1, ty + 142, 202);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(g, "您还没有盟证!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0x000, 0xFFFFFF, Graphics.HCENTER | Graphics.VCENTER);
                } else if (createState == 7) {
                    super.imageCache.drawTiledHorizontal(g, titleImage, (ScreenSize.width - 202) >> 1, ty + 142, 202);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(g, "您的城市级别不够!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0x000, 0xFFFFFF, Graphics.HCENTER | Graphics.VCENTER);
                } else if (createState == 8) {
                    super.imageCache.drawTiledHorizontal(g, titleImage, (ScreenSize.width - 202) >> 1, ty + 142, 202);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(g, "您已经有一个战盟!", ScreenSize.width >> 1, ScreenSize.height >> 1, 0x000, 0xFFFFFF, Graphics.HCENTER | Graphics.VCENTER);
                } else if (createState == 9) {
                    super.imageCache.drawTiledHorizontal(g, titleImage, (ScreenSize.width - 202) >> 1, ty + 142, 202);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    GameUtil.drawOutlinedString(g, "创建失败,联盟名称已存在", ScreenSize.width >> 1, ScreenSize.height >> 1, 0x000, 0xFFFFFF, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
        }
        super.dialogState.paintPage(g, tx + 20, ty + 228, 0x73340A, 0);
    }

    // Draws one 18x14 cell from each strip that is given (an image id below 0 is skipped).
    private static void drawPairCell(ImageCache res, Graphics g, int img1, int img2, int index1, int index2, int px, int py) {
        if (img1 >= 0) {
            res.drawImage(g, px, py, img1, index1 * 18, 0, 18, 14);
        }
        if (img2 >= 0) {
            res.drawImage(g, px, py, img2, index2 * 18, 0, 18, 14);
        }
    }
    private int blinkTick;
    private int buttonImage;

    /**
     * The tip screen loads the same images as the creation screen and starts at tipState 0.
     */
    private void initTipDialog() {
        bgImage = super.imageCache.addImage("/UI/bg.png", -1, false);
        inputBoxImage = super.imageCache.addImage("/UI/ui2.png", -1, false);
        titleImage = super.imageCache.addImage("/UI/ui3.png", -1, false);
        panelImage = super.imageCache.addImage("/UI/ui4.png", -1, false);
        flagImage = super.imageCache.addImage("/UI/mengqi.png", -1, false);
        emblemImage = super.imageCache.addImage("/UI/mengbiao.png", -1, false);
        arrowImage = super.imageCache.addImage("/UI/arrow.png", -1, false);
        cursorImage = super.imageCache.addImage("/UI/guangbiao_02.png", -1, false);

        showDialog(false, false, false, null, "确定", "返回", true, false);
        super.dialogState = new TextPager();
        super.dialogState.setSize(200, 50);
        super.dialogState.layout("武将低于5级的玩家称为新手,新手成长不占用高级成员名额");
        tipState = 0;
        MenuDialog.setFontIndex(0);
    }
}
