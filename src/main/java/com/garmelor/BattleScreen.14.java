package com.garmelor;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Screen for the city-upgrade flow, speed-ups, deployment strategy and the chat and invite forms.
 * It listens for commands from the LCDUI forms it shows.
 */
public final class BattleScreen extends StrategyScreen
    implements CommandListener {

    private Sprite canvasView;
    private int buttonImage;
    private int bgImage;
    private int ui7Image;
    private Sprite makeActor;
    private int amount;
    private TextBox nameBox;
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
    private int menuState;
    private int buildingBlocked;
    private Sprite leftWalker;
    private Sprite progressSpriteB;
    private boolean accelerating;
    private int attackStrategy;
    private int[][][] slotConfig;
    private int gridX;
    private int colIndex;
    private int bonusSlot;
    private int defenseSlot;
    private int attackSlot;
    private int detailRow;
    private int defenseRow;
    private int defenseCol;
    private int normalCellImage;
    private boolean configLoaded;
    private int attackLevel;
    private int cursorY;
    private int[] iconIndices;
    private int bingIconImage;
    private boolean autoMenuOpen;
    private int autoMenuSelection;
    private int panelImage;
    private int arrow2ImageId;
    private boolean overlayVisible;
    private int chatChannel;
    private int ui2Image;

    private void showFriendInviteForm() {
        friendInviteForm = new Form("");
        StringItem hintItem =
            new StringItem(null, "推荐好友一起玩天下,获得丰厚大奖.输入好友手机号码马上发消息给他:");
        // In MIDP, constraint 2 is NUMERIC, so each friend field accepts up to 11 digits.
        friend1Field =
            new TextField("好友1:", "", 11, 2);
        friend2Field =
            new TextField("好友2:", "", 11, 2);
        StringItem rewardTitleItem =
            new StringItem(null, "多重奖励连环送:");
        StringItem rule1Item =
            new StringItem(null, "1）好友登录就送1000金币~");
        StringItem rule2Item =
            new StringItem(null, "2）好友升级分级获赠1000、5000经验~");
        StringItem rule3Item =
            new StringItem(null, "3）好友充值返还你10%乐元~");
        // Command type 4 is OK and type 3 is CANCEL. The lower priority number, 1, is the one
        // placed first.
        Command submitCommand =
            new Command("提交", 4, 1);
        Command backCommand =
            new Command("返回", 3, 2);
        friendInviteForm.append(hintItem);
        friendInviteForm.append(friend1Field);
        friendInviteForm.append(friend2Field);
        friendInviteForm.append(rewardTitleItem);
        friendInviteForm.append(rule1Item);
        friendInviteForm.append(rule2Item);
        friendInviteForm.append(rule3Item);
        friendInviteForm.addCommand(submitCommand);
        friendInviteForm.addCommand(backCommand);
        friendInviteForm.setCommandListener(this);
        Display.getDisplay(Main.instance).setCurrent(friendInviteForm);
    }

    protected final void onTitleShown() {
        // Constraint 0 is ANY, so this box takes free text up to 50 characters.
        nameBox = new TextBox("输入文本", "", 50, 0);
        Command okCommand =
            new Command("确定", 4, 1);
        Command cancelCommand =
            new Command("取消", 3, 2);
        nameBox.addCommand(okCommand);
        nameBox.addCommand(cancelCommand);
        nameBox.setCommandListener(this);
        Display.getDisplay(Main.instance).setCurrent(nameBox);
    }

    private void showPrivateChat(String name) {
        // A null name keeps the player ID from the previous opening of the form.
        if(name != null) playerId = name;
        chatForm = new Form("私聊");
        playerIdField = new TextField("输入玩家ID", "",10, 2);
        chatContentField = new TextField("输入聊天内容", "",50, 0);
        String[] privateNames = new String[privatePlayers.size()];
        String[] publicNames = new String[publicPlayers.size()];
        // Each element of both player vectors must be a String[]. Element 0 is the name listed in
        // the choice group.
        for(int i = 0; i < privateNames.length; i++) privateNames[i] = ((String[])privatePlayers.elementAt(i))[0];
        for(int i = 0; i < publicNames.length; i++) publicNames[i] = ((String[])publicPlayers.elementAt(i))[0];
        // Choice type 4 is POPUP.
        privateChatGroup = new ChoiceGroup("私聊玩家", 4, privateNames, null);
        publicChatGroup = new ChoiceGroup("公聊玩家", 4, publicNames, null);
        Command okCommand = new Command("确定", 4, 1);
        Command cancelCommand = new Command("取消", 3, 2);
        chatForm.addCommand(okCommand);
        chatForm.addCommand(cancelCommand);
        chatForm.append(playerIdField);
        chatForm.append(chatContentField);
        chatForm.append(privateChatGroup);
        chatForm.append(publicChatGroup);
        playerIdField.setString(playerId);
        chatForm.setCommandListener(this);
        chatForm.setItemStateListener(this);
        Display.getDisplay(Main.instance).setCurrent(chatForm);
        overlayVisible = true;
        chatChannel = 1;
    }

    private void initCityUpgrade() {
        GameCanvas.instance.onMessage(1202, "GC-ACCRATE ");
        bgImage = imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        panelImage = imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        ui2Image = imageCache.addOrLoadImage("/UI/ui2.png", -1, false);
        ui7Image = imageCache.addOrLoadImage("/UI/ui7.png", -1, false);
        arrow2ImageId = imageCache.addOrLoadImage("/UI/arrow2.png", -1, false);
        makeActor = new Sprite();
        makeActor.setRenderer(super.imageCache);
        makeActor.loadData("/make.actor");
        makeActor.setPosition2(120, 125);
        leftWalker = new Sprite(makeActor);
        leftWalker.setPosition2(70, 147);
        leftWalker.setMode(4);
        progressSpriteB = new Sprite(makeActor);
        progressSpriteB.setPosition2(170, 153);
        progressSpriteB.setMode(5);
        super.dialogState = new TextPager();
        super.dialogState.setSize(200, 50);
        if(buildingBlocked == 0)
        {
            // Checks run in a fixed order and each one returns. An upgrade still in progress
            // always wins and opens the speed-up dialog as state 4.
            if(super.units[super.playerIndex].expireTime + StageConfig.timeOffset > 0L &&
                    super.units[super.playerIndex].expireTime != 0L)
            {
                menuState = 4;
                accelerating = false;
                showDialog(false, false, false, null, "\u52A0\u901F", "\u8FD4\u56DE", false, false);
                return;
            }
            if(super.units[super.playerIndex].gold >= 30)
            {
                super.dialogState.layout("/r\u60A8\u7684\u57CE\u5E02\u5DF2\u7ECF\u4E0D\u80FD\u518D\u5347\u7EA7!!");
                menuState = 5;
                showDialog(false, false, false, null, "\u786E\u5B9A", "\u8FD4\u56DE", false, false);
                return;
            }
            // Countdown mode skips this check. The limit is twice the alliance level plus 10, so
            // alliance level 3 gives 16.
            if(!super.countdownMode && super.units[super.playerIndex].gold >= (super.messageBox.allianceLevel << 1) + 10)
            {
                super.dialogState.layout("/r\u60A8\u7684\u6218\u76DF\u7B49\u7EA7\u4E0D\u591F\u65E0\u6CD5\u5347\u7EA7\u57CE\u5E02!!");
                menuState = 5;
                showDialog(false, false, false, null, "\u786E\u5B9A", "\u8FD4\u56DE", false, false);
                return;
            }
            // Only when no check blocks does the confirmation open, as state 2.
            super.dialogState.layout("\u8981\u8FDB\u884C\u57CE\u5E02\u5347\u7EA7\u7684\u64CD\u4F5C\u5417\uff1F");
            menuState = 2;
            showDialog(false, false, false, null, "\u786E\u5B9A", "\u8FD4\u56DE", true, false);
        }
    }

    private void updateUpgradeState() {
        if(menuState == 4 && buildingBlocked == 0)
        {
            // The walker moves right 2 per frame until getCount() reaches 170, then jumps back to
            // its start point.
            if(leftWalker.getCount() < 170)
            {
                leftWalker.setPosition(2, 0);
                leftWalker.update();
            } else
            {
                leftWalker.setPosition2(70, 147);
            }
            // This sprite moves left 2 per frame while getCount() is above 70, then resets to its
            // start point.
            if(progressSpriteB.getCount() > 70)
            {
                progressSpriteB.setPosition(-2, 0);
                progressSpriteB.update();
            } else
            {
                progressSpriteB.setPosition2(170, 153);
            }
        }
        switch(menuState)
        {
        case 2:
            super.tryAction(0x20000, "\u8bf7\u6309\u5de6\u952e\u5f39\u51fa\u83dc\u5355\u3002");
            if(GameCanvas.instance.isKeyHeld(0x20000))
            {
                if(buildingBlocked == 0)
                {
                    // The same computed cost must be covered by both attackBonus[1] and
                    // attackBonus[2]. The request sends that cost twice, joined by "#".
                    if(super.calculator.computeValue(4, super.calculator.thresholds[0], super.units[super.playerIndex].gold, 0) <= super.units[super.playerIndex].attackBonus[1] && super.calculator.computeValue(4, super.calculator.thresholds[0], super.units[super.playerIndex].gold, 0) <= super.units[super.playerIndex].attackBonus[2])
                    {
                        GameCanvas.instance.onMessage(1025, (new StringBuffer()).append("GC-UPDATE ").append(packKey(super.cityX, super.cityY, super.units[super.playerIndex].level)).append(",").append((new StringBuffer()).append("").append(super.calculator.computeValue(4, super.calculator.thresholds[0], super.units[super.playerIndex].gold, 0)).append("#").append(super.calculator.computeValue(4, super.calculator.thresholds[0], super.units[super.playerIndex].gold, 0)).toString()).append(",0").toString());
                        menuState = 3;
                        showDialog(false, false, false, null, "\u786e\u5B9A", "\u8FD4\u56DE", false, false);
                    } else
                    if(super.calculator.computeValue(4, super.calculator.thresholds[0], super.units[super.playerIndex].gold, 0) > super.units[super.playerIndex].attackBonus[1])
                        super.dialogState.layout((new StringBuffer()).append("/r\u6728\u6750\u4E0D\u8DB3!\u9700\u8981").append(super.calculator.computeValue(4, super.calculator.thresholds[0], super.units[super.playerIndex].gold, 0)).toString());
                    else
                    if(super.calculator.computeValue(4, super.calculator.thresholds[0], super.units[super.playerIndex].gold, 0) > super.units[super.playerIndex].attackBonus[2])
                        super.dialogState.layout((new StringBuffer()).append("/r\u77F3\u6599\u4E0D\u8DB3!\u9700\u8981").append(super.calculator.computeValue(4, super.calculator.thresholds[0], super.units[super.playerIndex].gold, 0)).toString());
                }
            } else
            if(GameCanvas.instance.isKeyHeld(0x40000))
            {
                setMode((byte)11);
                // Blocked values above 10 are shifted down by 2 before being turned into a
                // zero-based menu index. For example, 12 becomes 10, which gives menuIndex 9.
                if(buildingBlocked > 10)
                    buildingBlocked -= 2;
                if(buildingBlocked > 0)
                    super.menuIndex = buildingBlocked - 1;
                MenuDialog.scrollTo(super.menuIndex);
            }
            break;

        case 4:
            super.tryAction(0x20000, "\u8bf7\u6309\u5de6\u952e\u5f39\u51fa\u83dc\u5355\u3002");
            // The first confirm press only enters acceleration mode and relabels the dialog. The
            // purchase is handled on later frames.
            if(!super.countdownMode && !accelerating && GameCanvas.instance.isKeyHeld(0x20000))
            {
                accelerating = true;
                TimedEffects.setCurrentName("t22");
                MenuDialog.setLabels("\u786E\u5B9A", "\u8FD4\u56DE");
                break;
            }
            if(accelerating)
            {
                if(TimedEffects.hasToolInfo())
                {
                    if(!super.messageBox.privileged)
                        TimedEffects.update();
                    if(GameCanvas.instance.isKeyHeld(0x30000))
                    {
                        int duration = TimedEffects.getCurrentDuration();
                        int cost = TimedEffects.getCurrentCost();
                        // A positive duration is charged against the stored balance. If the
                        // balance is too low, nothing is sent, but acceleration mode still ends
                        // below.
                        if(duration > 0)
                        {
                            if(GameCanvas.instance.getDataStore().getBalance() >= cost)
                            {
                                GameCanvas.instance.getDataStore().addBalance(-cost);
                                GameCanvas.instance.onMessage(-1, (new StringBuffer()).append("GC-UPDATEACC ").append(packKey(super.cityX, super.cityY, super.units[super.playerIndex].level)).append(",").append(duration).toString());
                                // The duration is multiplied by 60 because expireTime counts
                                // seconds, as the comparison with currentTimeMillis() / 1000 on
                                // the privileged path shows. A duration of 5 removes 300.
                                super.units[super.playerIndex].expireTime -= duration * 60;
                            }
                        } else
                        if(StrategyScreen.instance.messageBox.privileged)
                        {
                            GameCanvas.instance.onMessage(-1, (new StringBuffer()).append("GC-UPDATEACC ").append(packKey(super.cityX, super.cityY, super.units[super.playerIndex].level)).append(",").append(0).toString());
                            // This sets expireTime to now minus the computed value. For example,
                            // with the value 600 and now 1000, expireTime becomes 400.
                            super.units[super.playerIndex].expireTime -= (super.calculator.computeValue(5, super.calculator.thresholds[1], super.units[super.playerIndex].gold, 0) + super.units[super.playerIndex].expireTime) - System.currentTimeMillis() / 1000L;
                        }
                        accelerating = false;
                        MenuDialog.setLabels("\u52A0\u901F", "\u8FD4\u56DE");
                    } else
                    if(GameCanvas.instance.isKeyHeld(0x40000))
                    {
                        accelerating = false;
                        MenuDialog.setLabels("\u52A0\u901F", "\u8FD4\u56DE");
                    }
                }
                // This break is reached only while accelerating. Otherwise control continues into
                // the shared message-state handling.
                break;
            }
            // not accelerating: handled like the plain message states below

        case 5:
        case 6:
        case 7:
            // Any of the keys in mask 0x70020 closes the message and returns to mode 11, using the
            // same menu-index rule as state 2.
            if(GameCanvas.instance.isKeyHeld(0x70020))
            {
                setMode((byte)11);
                if(buildingBlocked > 10)
                    buildingBlocked -= 2;
                if(buildingBlocked > 0)
                    super.menuIndex = buildingBlocked - 1;
                MenuDialog.scrollTo(super.menuIndex);
            }
            break;
        }
        // This runs after every state, including the early breaks, so a key is handled in only one
        // frame.
        GameCanvas.instance.clearKeys();
    }

    private void initStrategyScreen() {
        bgImage = imageCache.addOrLoadImage("/UI/bg.png", -1, false);
        panelImage = imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
        normalCellImage = imageCache.addOrLoadImage("/UI/ui5.png", -1, false);
        ui2Image = imageCache.addOrLoadImage("/UI/ui2.png", -1, false);
        bingIconImage = imageCache.addOrLoadImage("/UI/bingIcon.png", -1, false);
        iconIndices = new int[4];
        iconIndices[0] = imageCache.addOrLoadImage("/UI/1.png", -1, false);
        iconIndices[1] = imageCache.addOrLoadImage("/UI/2.png", -1, false);
        iconIndices[2] = imageCache.addOrLoadImage("/UI/3.png", -1, false);
        iconIndices[3] = imageCache.addOrLoadImage("/UI/4.png", -1, false);
        buttonImage = imageCache.addOrLoadImage("/UI/button.png", -1, false);
        canvasView = new Sprite();
        canvasView.setRenderer(super.imageCache);
        canvasView.loadData("/zhibiao.actor");
        // Strategies 0 and 3 differ only in the left label. Strategies 1, 4 and 5 share one label.
        // Any other value opens no dialog.
        switch(attackStrategy)
        {
        default:
            break;

        case 0:
        case 3:
            if(attackStrategy == 0)
                showDialog(false, false, false, null, "\u4FDD\u5B58", "\u8FD4\u56DE", true, false);
            else
                showDialog(false, false, false, null, "\u83DC\u5355", "\u8FD4\u56DE", true, false);
            break;

        case 1:
        case 4:
        case 5:
            showDialog(false, false, false, null, "\u786E\u5B9A", "\u8FD4\u56DE", true, false);
            break;
        }
        // The pager is created after showDialog, so text laid out below goes into a fresh pager.
        super.dialogState = new TextPager();
        super.dialogState.setSize(200, 50);
        String[] parts;
        if(attackStrategy == 0)
        {
            slotConfig = new int[3][3][4];
            // ConfigInfo must hold at least 36 colon-separated integers, one for each 3x3x4 cell.
            // With fewer, every slot stays 0. Extra values are ignored, and a non-number throws
            // NumberFormatException.
            if((parts = GameUtil.splitToStrings(GameUtil.defaultProps.getString("ConfigInfo"), ":")) != null && parts.length >= 36)
            {
                int index = 0;
                for(int i = 0; i < 3; i++) {
                    for(int j = 0; j < 3; j++) {
                        for(int k = 0; k < 4; k++)
                            slotConfig[i][j][k] = Integer.parseInt(parts[index++]);

                    }
                }
            }
            // The cursor and selection fields are reset before updateUpgradeLevels reads them.
            gridX = 0;
            colIndex = 0;
            amount = 0;
            bonusSlot = 0;
            defenseSlot = 0;
            attackSlot = 0;
            detailRow = 0;
            configLoaded = false;
            super.dialogState.layout("\u70B95\u952E\u4FEE\u6539\u90E8\u7F72\u7B56\u7565");
            attackLevel = 0;
            cursorY = 0;
            updateUpgradeLevels();
        } else
        {
            defenseRow = 0;
            defenseCol = 0;
            super.formation = new int[3][9][4];
            // The formation is parsed only in mode 2, and only when the first unit name contains
            // ':'. In every other case all 108 cells stay 0.
            if(super.currentMode == 2 && super.units[super.playerIndex].unitNames[0].indexOf(":") >= 0)
            {
                parts = GameUtil.splitToStrings(super.units[super.playerIndex].unitNames[0], ":");
                if(parts != null && parts.length > 6)
                {
                    int index = 0;
                    for(int i = 0; i < 3; i++) {
                        for(int j = 0; j < 9; j++) {
                            for(int k = 0; k < 4; k++)
                                if(index < parts.length)
                                    super.formation[i][j][k] = Integer.parseInt(parts[index++]);

                        }
                    }
                }
            }
            super.dialogState.layout("\u9009\u62E9\u65B9\u9635\u90E8\u7F72\u9632\u5FA1\u7B56\u7565\uff0C\u70B9\u51FB5\u952E\u3002");
        }
        autoMenuOpen = false;
        // Each init closes the auto menu and starts it on entry 2.
        autoMenuSelection = 2;
    }
}
