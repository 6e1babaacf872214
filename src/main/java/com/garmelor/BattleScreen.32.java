package com.garmelor;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class BattleScreen extends StrategyScreen implements CommandListener {
    private boolean active;
    private SoundPlayer musicPlayer = new SoundPlayer();
    private ScreenState screenState;
    private TextField nameField;
    private TextBox nameBox;
    private boolean cityRenameDone;
    private Form friendInviteForm;
    private TextField friend1Field;
    private TextField friend2Field;
    private Form chatForm;
    private TextField chatContentField;
    private TextField playerIdField;
    private String playerId;
    private ChoiceGroup privateChatGroup;
    private ChoiceGroup publicChatGroup;
    private Vector privatePlayers;
    private Vector publicPlayers;
    private long gcId;
    private int chatChannel;
    private Font font;
    private TextList chatTab;
    private TextList allianceButton;
    private int[] cityLevels;
    private Form feedbackForm;
    private TextField feedbackField;
    private String gmMessage;
    private String bookId;
    private int state;
    private int cursor;
    private int selectedCol;
    private int memberPage;
    private int applySelected;
    private int applyPage;
    private TextField boardTextField;
    private TextField boardTitleField;
    private boolean boardDialogOpen;
    private int pageIndex2;
    private int pageCount2;
    private int pendingRequest;
    private boolean autoRestore;
    private String lastChatText;
    private long lastPublicChatTime;
    private long lastPrivateChatTime;

    public final void onRetryFailed() {
        this.musicPlayer.stop();
        // City numbers are 1-based and cityLevels has three slots, so the selected city's number
        // must be 1 to 3.
        this.cityLevels[GameConstants.selectedCity.number - 1] = GameConstants.selectedCity.level;
        // The id is stored as its decimal digits, so the record length varies: gcId 12345 gives
        // five bytes and a 10-byte record.
        byte[] idBytes = (new StringBuffer().append(this.gcId).append("").toString()).getBytes();
        // Record layout: two option flags, three levels, then the id digits.
        byte[] data;
        (data = new byte[5 + idBytes.length])[0] = (byte)(this.calculator.soundOn ? 1 : 0);
        data[1] = (byte)(this.calculator.vibrateOn ? 1 : 0);
        // Each level is cast to a byte, so any level above 127 is read back as a negative value.
        for (int i = 0; i < 3; ++i) {
            data[i + 2] = (byte)this.cityLevels[i];
        }

        System.arraycopy(idBytes, 0, data, 5, idBytes.length);

        try {
            GameCanvas.instance.storage.saveRecord(5, data);
        } catch (Exception e) {
            ;
        }

        // The screen switches whether or not the save succeeded.
        GameCanvas.instance.switchScreen(1);
    }

    /**
     * The two player lists act as one choice. Index 0 means no player, so picking a player in one
     * list resets the other to 0. Choice index i reads element i of the matching Vector, so each
     * Vector must line up with its list, index 0 included. Column 1 of the player's row goes into
     * the id field. Choosing index 0 leaves the id field as it was.
     */
    public final void itemStateChanged(Item item) {
        if (item.getLabel().equals("\u79c1\u804a\u73a9\u5bb6")) {
            if (this.privateChatGroup.getSelectedIndex() != 0) {
                this.publicChatGroup.setSelectedIndex(0, true);
                this.playerIdField.setString(((String[])this.privatePlayers.elementAt(this.privateChatGroup.getSelectedIndex()))[1]);
                return;
            }
        } else if (item.getLabel().equals("\u516c\u804a\u73a9\u5bb6") && this.publicChatGroup.getSelectedIndex() != 0) {
            this.privateChatGroup.setSelectedIndex(0, true);
            this.playerIdField.setString(((String[])this.publicPlayers.elementAt(this.publicChatGroup.getSelectedIndex()))[1]);
        }

    }

    /**
     * Forms are matched first by identity, then by title. Each title here must match exactly the
     * title the form was built with.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == this.feedbackForm) {
            if (command.getLabel().equals("\u63d0\u4ea4")) {
                String question;
                if ((question = this.feedbackField.getString().trim()).length() < 1) {
                    HallScreen.showAlert("\u63d0\u4ea4\u7684\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", displayable);
                    return;
                }

                if (!HallScreen.isSafeText(question)) {
                    HallScreen.showAlert("\u542b\u6709\u975e\u6cd5\u5b57\u7b26", displayable);
                    return;
                }

                GameCanvas.instance.onMessage(-100, "GC-GMASK " + question);
                this.gmMessage = "\u95ee\u9898\u5df2\u63d0\u4ea4,\u8bf7\u7a0d\u5019\u67e5\u8be2\u89e3\u51b3";
            }

            // Every command on this form returns to the canvas, whether submit or cancel.
            Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
            return;
        }

        if (displayable == this.friendInviteForm) {
            if (command.getLabel().equals("\u63d0\u4ea4")) {
                String phone1 = this.friend1Field.getString().trim();
                String phone2 = this.friend2Field.getString().trim();
                if (phone1.length() == 0 && phone2.length() == 0) {
                    HallScreen.showAlert("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a", displayable);
                    return;
                }

                // Each number must be empty or at least 11 characters long. "1380013800" (10
                // characters) is rejected. A blank field passes when the other one is filled.
                if (phone1.toCharArray().length < 11 && phone1.toCharArray().length > 0 || phone2.toCharArray().length < 11 && phone2.toCharArray().length > 0) {
                    HallScreen.showAlert("\u624b\u673a\u53f7\u5e94\u4e3a11\u4f4d", displayable);
                    return;
                }

                this.showMessage("\u8bf7\u7a0d\u540e...", -1);
                String phones = "";
                // Non-empty numbers are joined with a trailing '#', so one number gives
                // "13800138000#".
                if (phone1 != null && phone1.length() > 0) {
                    phones = phones + phone1 + "#";
                }

                if (phone2 != null && phone2.length() > 0) {
                    phones = phones + phone2 + "#";
                }

                GameCanvas.instance.onMessage(1205, "GC-RECOMMEND " + phones);
            }

            Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
            return;
        }

        if (displayable == this.friendInviteForm) {
            if (command.getLabel().equals("\u63d0\u4ea4")) {
                String phone1 = this.friend1Field.getString().trim();
                String phone2 = this.friend2Field.getString().trim();
                if (phone1.length() == 0 && phone2.length() == 0) {
                    HallScreen.showAlert("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a", displayable);
                    return;
                }

                if (phone1.toCharArray().length < 11 && phone1.toCharArray().length > 0 || phone2.toCharArray().length < 11 && phone2.toCharArray().length > 0) {
                    HallScreen.showAlert("\u624b\u673a\u53f7\u5e94\u4e3a11\u4f4d", displayable);
                    return;
                }

                this.showMessage("\u8bf7\u7a0d\u540e...", -1);
                String phones = "";
                if (phone1 != null) {
                    phones = phones + phone1 + "#";
                }

                if (phone2 != null) {
                    phones = phones + phone1 + "#";
                }

                GameCanvas.instance.onMessage(1205, "GC-RECOMMEND " + phones);
            }

            Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
            return;
        }

        if (displayable.getTitle().equals("\u4fee\u6539\u57ce\u5e02\u540d\u79f0")) {
            if (!command.getLabel().equals("\u786e\u5b9a")) {
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                return;
            }

            // A name that is blank after trimming does nothing here, and the form stays on screen.
            if (this.nameField.getString().trim().length() > 0) {
                if (!HallScreen.isSafeText(this.nameField.getString().trim())) {
                    HallScreen.showAlert("\u542b\u6709\u975e\u6cd5\u5b57\u7b26", displayable);
                    return;
                }

                String cityName = this.nameField.getString().trim();
                // The new name is set on the in-memory city and in the default properties, so both
                // hold the same text.
                this.cities[this.currentCity].nameText = cityName;
                GameUtil.defaultProps.put("CityName", cityName);
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                this.cityRenameDone = true;
                this.dialogState.showNotice("\u4fee\u6539\u6210\u529f");
                return;
            }
        } else if (displayable.getTitle().equals("\u57ce\u5e02\u540d\u79f0")) {
            if (!command.getLabel().equals("\u786e\u5b9a")) {
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                return;
            }

            if (this.nameField.getString().trim().length() > 0) {
                if (!HallScreen.isSafeText(this.nameField.getString().trim())) {
                    HallScreen.showAlert("\u542b\u6709\u975e\u6cd5\u5b57\u7b26", displayable);
                    return;
                }

                // This notice appears only when auto-restore is off.
                if (!this.autoRestore) {
                    this.dialogState.showNotice("/r\u521b\u5efa\u57ce\u5e02\u540e\u4e3b\u57ce\u81ea\u52a8\u6062\u590d\u5230\u4ee5\u524d\u7684\u6700\u9ad8\u7b49\u7ea7.(\u4ec5\u96505\u5929\u4f7f\u7528\u4e00\u6b21)");
                }

                GameUtil.defaultProps.put("CityName", this.nameField.getString().trim());
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                return;
            }
        } else if (displayable.getTitle().equals("\u9886\u4e3b\u540d\u79f0")) {
            if (!command.getLabel().equals("\u786e\u5b9a")) {
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                return;
            }

            if (this.nameField.getString().trim().length() > 0) {
                if (!HallScreen.isSafeText(this.nameField.getString().trim())) {
                    HallScreen.showAlert("\u542b\u6709\u975e\u6cd5\u5b57\u7b26", displayable);
                    return;
                }

                GameUtil.defaultProps.put("UserName", this.nameField.getString().trim());
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                return;
            }
        } else if (displayable.getTitle().equals("\u6218\u76df\u540d\u79f0")) {
            if (!command.getLabel().equals("\u786e\u5b9a")) {
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                return;
            }

            if (this.nameField.getString().trim().length() > 0) {
                if (!HallScreen.isSafeText(this.nameField.getString().trim())) {
                    HallScreen.showAlert("\u542b\u6709\u975e\u6cd5\u5b57\u7b26", displayable);
                    return;
                }

                // This title's text is kept in the current city's imagePath field.
                this.cities[this.currentCity].imagePath = this.nameField.getString().trim();
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                return;
            }
        } else if (displayable.getTitle().equals("\u8f93\u5165\u6587\u672c")) {
            if (!command.getLabel().equals("\u786e\u5b9a")) {
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                return;
            }

            if (this.nameBox.getString().trim().length() > 0) {
                if (!HallScreen.isSafeText(this.nameBox.getString().trim())) {
                    HallScreen.showAlert("\u542b\u6709\u975e\u6cd5\u5b57\u7b26", displayable);
                    return;
                }

                String text = this.nameBox.getString().trim();
                // titleTimer picks the recipient. With 100 the message goes to titleText and
                // returns early, so it skips the pending flag and the notice below.
                if (this.titleTimer == 100) {
                    GameCanvas.instance.onMessage(1018, "GC-SENDMSG " + GameCanvas.instance.getUserName() + "," + this.titleText + ",0,0,1," + text);
                    Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                    return;
                }

                if (this.titleTimer == 1) {
                    // Lists show 6 rows per page, so the row index is row + page * 6. Page 2, row
                    // 3 gives index 15.
                    GameCanvas.instance.onMessage(1018, "GC-SENDMSG " + GameCanvas.instance.getUserName() + "," + this.messageBox.hpArr[this.selectedCol + this.memberPage * 6] + ",0,0,1," + text);
                } else if (this.titleTimer == 2) {
                    GameCanvas.instance.onMessage(1018, "GC-SENDMSG " + GameCanvas.instance.getUserName() + "," + this.messageBox.curHp[this.applySelected + this.applyPage * 6] + ",0,0,1," + text);
                } else if (this.titleTimer == 3) {
                    UnitInfo unit = this.messageBox.getUnit(this.cursor);
                    GameCanvas.instance.onMessage(1018, "GC-SENDMSG " + GameCanvas.instance.getUserName() + "," + unit.playerName + ",0,0,1," + text);
                    // Only the unit recipient moves to state 5 and opens the follow-up dialog.
                    this.state = 5;
                    this.showDialog(false, false, false, null, "\u786e\u5b9a", "\u8fd4\u56de", false, false);
                } else if (this.titleTimer == 4) {
                    // The book recipient uses request id -1 instead of 1018 and sets the GM status
                    // text.
                    GameCanvas.instance.onMessage(-1, "GC-SENDMSG " + GameCanvas.instance.getUserName() + "," + this.bookId + ",0,0,1," + text);
                    this.gmMessage = "\u4f20\u4e66\u5df2\u9001\u51fa";
                } else {
                    GameCanvas.instance.onMessage(1018, "GC-SENDMSG " + GameCanvas.instance.getUserName() + "," + this.cities[this.currentCity].infoText + ",0,0,1," + text);
                }

                // Paging restarts at 0 and the page count is taken from the notice just shown, so
                // showNotice must run first.
                this.pendingRequest = 1;
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                this.dialogState.showNotice("\u8bf7\u6c42\u5df2\u53d1\u51fa");
                this.pageIndex2 = 0;
                this.pageCount2 = this.dialogState.lineCount();
                return;
            }
        } else if (displayable.getTitle().equals("\u53d1\u5e03\u7559\u8a00")) {
            if (!command.getLabel().equals("\u786e\u5b9a")) {
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                // The board flag is cleared on cancel and on a successful post, but not when
                // validation fails.
                this.boardDialogOpen = false;
                return;
            }

            // Title and body must both be non-empty after trimming. Otherwise the form stays up.
            if (this.boardTitleField.getString().trim().length() > 0 && this.boardTextField.getString().trim().length() > 0) {
                if (HallScreen.isSafeText(this.boardTitleField.getString().trim()) && HallScreen.isSafeText(this.boardTextField.getString().trim())) {
                    String title = this.boardTitleField.getString().trim();
                    String body = this.boardTextField.getString().trim();
                    GameCanvas.instance.onMessage(1033, "GC-SENDMSGBOARD 1,0," + title + "," + body);
                    // Each post deducts 100 from the local soldierCounts right after the request
                    // is sent.
                    this.messageBox.soldierCounts -= 100;
                    Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                    this.boardDialogOpen = false;
                    return;
                }

                HallScreen.showAlert("\u542b\u6709\u975e\u6cd5\u5b57\u7b26", displayable);
                return;
            }
        } else if (displayable.getTitle().equals("\u804a\u5929\u5185\u5bb9") || displayable.getTitle().equals("\u79c1\u804a")) {
            if (command.getLabel().equals("\u786e\u5b9a")) {
                if (this.chatContentField.getString().trim().length() > 0) {
                    if (!HallScreen.isSafeText(this.chatContentField.getString().trim())) {
                        HallScreen.showAlert("\u542b\u6709\u975e\u6cd5\u5b57\u7b26", displayable);
                        return;
                    }

                    // Only forms that have an id field require a player id. The last accepted id
                    // is kept in playerId for private sends.
                    if (this.playerIdField != null) {
                        String id;
                        if ((id = this.playerIdField.getString()) == null || id.trim().equals("")) {
                            HallScreen.showAlert("\u8bf7\u8f93\u5165\u73a9\u5bb6ID", displayable);
                            return;
                        }
                        this.playerId = id;
                    }

                    String chatText;
                    // A repeat is checked against the last text actually sent on any channel. The
                    // warning replaces the contents of that channel's list.
                    if ((chatText = this.chatContentField.getString().trim()).equals(this.lastChatText)) {
                        if (this.chatChannel == 0) {
                            this.chatTab.clear();
                            this.chatTab.addLine("\u8bf7\u52ff\u53d1\u9001\u91cd\u590d\u5185\u5bb9", this.font, 16711680);
                        } else if (this.chatChannel == 1) {
                            this.allianceButton.clear();
                            this.allianceButton.addLine("\u8bf7\u52ff\u53d1\u9001\u91cd\u590d\u5185\u5bb9", this.font, 16711680);
                        }
                    } else if (System.currentTimeMillis() - this.lastPublicChatTime < 30000L && this.chatChannel == 0) {
                        this.chatTab.clear();
                        this.chatTab.addLine("\u4f60\u8bf4\u8bdd\u592a\u5feb\u4e86,\u9700\u8981\u4f11\u606f\u4e0b", this.font, 16711680);
                    } else if (System.currentTimeMillis() - this.lastPrivateChatTime < 15000L && this.chatChannel == 1) {
                        this.allianceButton.clear();
                        this.allianceButton.addLine("\u4f60\u8bf4\u8bdd\u592a\u5feb\u4e86,\u9700\u8981\u4f11\u606f\u4e0b", this.font, 16711680);
                    } else {
                        this.lastChatText = chatText;
                        // For any other channel value the text is recorded as last sent, but
                        // nothing is sent.
                        switch(this.chatChannel) {
                            case 0:
                                this.lastPublicChatTime = System.currentTimeMillis();
                                GameCanvas.instance.onMessage(-100, "CHATSAY GC 0 0 " + chatText);
                                break;
                            case 1:
                                this.lastPrivateChatTime = System.currentTimeMillis();
                                GameCanvas.instance.onMessage(-100, "CHATSAY GC 1 " + this.playerId + " " + chatText);
                                break;
                            default:
                                break;
                        }
                    }

                    // The chat form closes even when the message was blocked, so the warning shows
                    // in the list on the canvas.
                    Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                    this.resetChatState();
                    return;
                }
            } else {
                Display.getDisplay(Main.instance).setCurrent(GameCanvas.instance);
                this.resetChatState();
            }
        }

    }

    /**
     * Dropping these references makes the next chat screen build new fields. A null playerIdField
     * also switches off the id check for later sends.
     */
    private void resetChatState() {
        this.chatForm = null;
        this.playerIdField = null;
        this.chatContentField = null;
        this.privateChatGroup = null;
        this.publicChatGroup = null;
    }

    public final void onReset() {
        // The music is stopped only when sound is on.
        if (super.calculator.soundOn) {
            this.musicPlayer.stop();
        }

    }
}
