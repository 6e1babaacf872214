package com.garmelor;
import javax.microedition.lcdui.CommandListener;

public final class BattleScreen extends StrategyScreen implements CommandListener {
    private BattleUnit enemyLane1;
    private boolean autoMenuOpen;
    private int autoMenuSelection;
    private int state;
    private int cursor;
    private int pageOffset;
    private int mode2;
    private int pageIndex2;
    private int pageCount2;
    private StringBuffer dataBuffer;

    /**
     * Drives the message box as a state machine. State 0 is the message grid and its read/delete
     * menu. State 1 shows an opened message. States 2, 3, 4 and 7 show a message that offers an
     * action. State 5 follows an accepted ceasefire. State 6 is set after an alliance request is
     * sent; it has no case here, so keys are only cleared.
     */
    private void handleMessageInput() {
        switch (state) {
            case 0:
                // While the read/delete menu is closed, the keys move a cursor over a grid six
                // columns wide. cursor is the absolute message index, and pageOffset is the index
                // of the first entry in the shown row, always moved in steps of 6.
                if (!autoMenuOpen) {
                    if (AppContext.KeyInput.isKeyPressed(0x30020)) {
                        autoMenuOpen = true;
                        autoMenuSelection = 0;
                    } else if (AppContext.KeyInput.isKeyPressed(0x1000)) { // previous row
                        if (pageOffset > 0) {
                            // Both values move by a whole row, so the cursor keeps its column. The
                            // guard stops at the first row.
                            pageOffset -= 6;
                            cursor -= 6;
                        }
                    } else if (AppContext.KeyInput.isKeyPressed(0x2000)) { // next row
                        // This only moves when the next row starts inside the category. With a
                        // limit of 14, pageOffset 6 and cursor 11, the move gives pageOffset 12
                        // and cursor 17, which is clamped to 13, the last entry.
                        if (pageOffset + 6 < MenuConfig.categoryLimits[MenuConfig.currentCategory]) {
                            pageOffset += 6;
                            cursor += 6;
                            if (cursor >= MenuConfig.categoryLimits[MenuConfig.currentCategory]) {
                                cursor = MenuConfig.categoryLimits[MenuConfig.currentCategory] - 1;
                            }
                        }
                    } else if (AppContext.KeyInput.isKeyPressed(0x4000)) {
                        // Left and right stay inside the current row. Left stops at column 0.
                        if (cursor % 6 > 0) {
                            cursor--;
                        }
                    } else if (AppContext.KeyInput.isKeyPressed(0x8000)) {
                        // Right stops at column 5 or at the last entry, whichever comes first.
                        if (cursor % 6 < 5 && cursor < MenuConfig.categoryLimits[MenuConfig.currentCategory] - 1) {
                            cursor++;
                        }
                    } else if (AppContext.KeyInput.isKeyPressed(0x40000)) {
                        // Leaving the box sends any text pending in dataBuffer as GC-SETMSG. The
                        // buffer is then emptied so the same text is never sent twice.
                        setMode((byte) 11);
                        if (dataBuffer.length() > 0) {
                            AppContext.KeyInput.sendCommand(-1, new StringBuffer().append("GC-SETMSG ").append(dataBuffer.toString()).toString());
                            dataBuffer.setLength(0);
                        }
                    }
                } else {
                    if (AppContext.KeyInput.isKeyPressed(0xC104)) { // toggle between read and delete
                        // autoMenuSelection is 0 for read and 1 for delete. 1 - x only flips
                        // correctly while it holds one of those two values.
                        autoMenuSelection = 1 - autoMenuSelection;
                    } else if (AppContext.KeyInput.isKeyPressed(0x40000)) {
                        autoMenuOpen = false;
                    } else if (AppContext.KeyInput.isKeyPressed(0x30020)) {
                        autoMenuOpen = false;
                        UnitInfo msg = null;
                        // If there is no message at the cursor, the menu just closes and nothing
                        // is shown.
                        if ((msg = super.messageBox.getMessage(cursor)) != null) {
                            if (autoMenuSelection == 1) {
                                // delete the selected message
                                super.messageBox.removeMessage(cursor);
                                // A deleted message is stored under its name with "2", and msg is
                                // cleared so no dialog opens for it. Reading an unflagged message
                                // stores "1" instead.
                                setKeyValue(msg.name, "2");
                                msg = null;
                            } else if (!msg.flagged) {
                                setKeyValue(msg.name, "1");
                            }
                        }
                        if (msg != null) {
                            // State 1 is the default for a plain message. The types below that
                            // offer an action overwrite it with their own state and buttons.
                            state = 1;
                            showDialog(false, false, false, null, "确定", "返回", false, false);
                            int msgType = msg.grade;
                            
                            // mark as read
                            if (!msg.flagged) {
                                msg.flagged = true;
                                // The server is told about the read only when mode2 is 3.
                                // countUnread runs after the flag is set, so the recount already
                                // excludes this message.
                                if (mode2 == 3) {
                                    AppContext.KeyInput.sendCommand(-1, new StringBuffer().append("GC-READMSG ").append(msg.name).toString());
                                }
                                StrategyScreen.instance.messageBox.countUnread();
                            }
                            
                            super.dialogState.setText("");
                            StringBuffer buffer = new StringBuffer();
                            
                            // The text uses "/n" as a line break and "/p" as a section break. The
                            // page count is read from dialogState after the whole text is set. A
                            // type with no case here opens an empty dialog in state 1.
                            switch (msgType) {
                                case 0: // 系统
                                    buffer.append("系统公告/n");
                                    buffer.append(msg.extra);
                                    buffer.append(new StringBuffer().append("时间:").append(UnitInfo.formatTimestamp(msg.timestamp)).toString());
                                    if (msgType == 0x0e) {
                                        MenuDialog.setLabels("接受", "返回");
                                        state = 7;
                                    }
                                    break;
                                    
                                case 1: // 飞鸽
                                    buffer.append("大人，收到飞鸽传书/n--------/n");
                                    buffer.append(new StringBuffer().append(msg.extra).append("/n").toString());
                                    buffer.append(new StringBuffer().append("传书发送人:/n").append(msg.label).append("/n").toString());
                                    if (!msg.label.equals("10000")) {
                                        buffer.append(new StringBuffer().append("主城坐标:/n坐标(").append(UnitInfo.formatCode(new StringBuffer().append(msg.majorText).append("").toString())).append(")/n").toString());
                                    }
                                    buffer.append(new StringBuffer().append("发送时间:").append(UnitInfo.formatTimestamp(msg.timestamp)).toString());
                                    // A pigeon message offers a reply, handled in state 3.
                                    state = 3;
                                    showDialog(false, false, false, null, "回复", "返回", false, false);
                                    break;
                                    
                                case 2: // enemy scout detected
                                    buffer.append("大人,发现对方游侠/n");
                                    buffer.append(new StringBuffer().append("被侦查城市/n坐标(").append(UnitInfo.formatCode(new StringBuffer().append(msg.minorText).append("").toString())).append(")/n").toString());
                                    buffer.append(new StringBuffer().append("敌方君主:/n").append(msg.label).append("/n").toString());
                                    buffer.append(new StringBuffer().append("主城坐标:/n坐标(").append(UnitInfo.formatCode(new StringBuffer().append(msg.majorText).append("").toString())).append(")/n").toString());
                                    buffer.append(new StringBuffer().append("时间:").append(UnitInfo.formatTimestamp(msg.timestamp)).toString());
                                    buffer.append("/n--------/n");
                                    buffer.append("若使用空城计或反间计则对手不能获得真实的情报。/n");
                                    buffer.append("购买流程：自由集市->交易所->乐元商城->战计佣兵。/n");
                                    break;
                                    
                                case 3: // battle report
                                    // This case reads the '#'-separated fields of msg.extra by
                                    // fixed position, so extra needs at least 47 fields.
                                    String[] parts = GameUtil.splitToStrings(msg.extra, "#");
                                    buffer.append("领主大人,前线快马战报/n");
                                    buffer.append(new StringBuffer().append("时间:").append(UnitInfo.formatTimestamp(msg.timestamp)).append("/n").toString());
                                    buffer.append("发生战斗城市:/n");
                                    buffer.append(new StringBuffer().append(parts[17]).append(" (坐标 ").append(UnitInfo.formatCode(parts[15])).append(")/n").toString());
                                    buffer.append(new StringBuffer().append("进攻方:").append(parts[1]).append("/n").toString());
                                    buffer.append(new StringBuffer().append("防守方:").append(parts[16]).append("/n").toString());
                                    buffer.append("--------/n");
                                    buffer.append("战斗结果:/n");
                                    buffer.append(new StringBuffer().append("获取胜利方:").append(parts[30].equals("0") ? "防守方!/n" : "进攻方!/n").toString());
                                    // The first section is the summary. Then come the troops after
                                    // battle, then the troops before battle, then loot and
                                    // experience.
                                    buffer.append("/n向后翻页查看详情/p"); 
                                    buffer.append("进攻方:/n出兵城市:/n");
                                    buffer.append(new StringBuffer().append(parts[2]).append("(坐标 ").append(UnitInfo.formatCode(parts[0])).append(")/n").toString());
                                    {
                                        int totalAfter = 0;
                                        // The six troop fields map in order to the characters of
                                        // names, so field 9+i is unit type i. A total of 0 prints
                                        // the wiped-out line instead of a breakdown.
                                        for(int i=0; i<6; i++) totalAfter += Integer.parseInt(parts[9+i]);
                                        buffer.append(new StringBuffer().append("战后总兵力:").append(totalAfter).append("/n").toString());
                                        if(totalAfter == 0) buffer.append("全灭/n");
                                        else {
                                            buffer.append("(");
                                            String names = "步骑弓象战神";
                                            for(int i=0; i<6; i++) {
                                                // Unit types with a count of "0" are left out of the
                                                // breakdown. For example, counts 5,0,3,0,0,0 print
                                                // "(步 5弓 3)".
                                                if(!parts[9+i].equals("0")) buffer.append(new StringBuffer().append(names.charAt(i)).append(" ").append(parts[9+i]).toString());
                                            }
                                            buffer.append(")/n");
                                        }
                                    }
                                    buffer.append("--------/n防守方:/n防守城市:/n");
                                    buffer.append(new StringBuffer().append(parts[17]).append("(坐标 ").append(UnitInfo.formatCode(parts[15])).append(")/n").toString());
                                    {
                                        int totalAfter = 0;
                                        // The defender's survivors come from fields 24-29, which
                                        // is the same layout as the attacker's 9-14.
                                        for(int i=0; i<6; i++) totalAfter += Integer.parseInt(parts[24+i]);
                                        buffer.append(new StringBuffer().append("战后总兵力:").append(totalAfter).append("/n").toString());
                                        if(totalAfter == 0) buffer.append("全灭/n");
                                        else {
                                            buffer.append("(");
                                            String names = "步骑弓象战神";
                                            for(int i=0; i<6; i++) {
                                                if(!parts[24+i].equals("0")) buffer.append(new StringBuffer().append(names.charAt(i)).append(" ").append(parts[24+i]).toString());
                                            }
                                            buffer.append(")/p");
                                        }
                                    }
                                    buffer.append("进攻方:/n出兵城市:/n");
                                    buffer.append(new StringBuffer().append(parts[2]).append("(坐标 ").append(UnitInfo.formatCode(parts[0])).append(")/n").toString());
                                    {
                                        int totalBefore = 0;
                                        // The totals before battle come from fields 3-8 for the
                                        // attacker and 18-23 for the defender.
                                        for(int i=0; i<6; i++) totalBefore += Integer.parseInt(parts[3+i]);
                                        buffer.append(new StringBuffer().append("战前总兵力:").append(totalBefore).append("/n").toString());
                                        if(totalBefore == 0) buffer.append("全灭/n");
                                        else {
                                            buffer.append("(");
                                            String names = "步骑弓象战神";
                                            for(int i=0; i<6; i++) {
                                                if(!parts[3+i].equals("0")) buffer.append(new StringBuffer().append(names.charAt(i)).append(" ").append(parts[3+i]).toString());
                                            }
                                            buffer.append(")/n");
                                        }
                                    }
                                    buffer.append("--------/n防守方:/n防守城市:/n");
                                    buffer.append(new StringBuffer().append(parts[17]).append("(坐标 ").append(UnitInfo.formatCode(parts[15])).append(")/n").toString());
                                    {
                                        int totalBefore = 0;
                                        for(int i=0; i<6; i++) totalBefore += Integer.parseInt(parts[18+i]);
                                        buffer.append(new StringBuffer().append("战前总兵力:").append(totalBefore).append("/n").toString());
                                        if(totalBefore == 0) buffer.append("全灭/n");
                                        else {
                                            buffer.append("(");
                                            String names = "步骑弓象战神";
                                            for(int i=0; i<6; i++) {
                                                if(!parts[18+i].equals("0")) buffer.append(new StringBuffer().append(names.charAt(i)).append(" ").append(parts[18+i]).toString());
                                            }
                                            buffer.append(")/p");
                                        }
                                    }
                                    // The loot lines are printed in a different order from the
                                    // fields: population is 35, iron 34, wood 32, stone 33 and
                                    // food 31.
                                    buffer.append("胜利方掠夺资源/n");
                                    buffer.append(new StringBuffer().append("人口:").append(parts[35]).append("/n").toString());
                                    buffer.append(new StringBuffer().append("铁:").append(parts[34]).append("/n").toString());
                                    buffer.append(new StringBuffer().append("木:").append(parts[32]).append("/n").toString());
                                    buffer.append(new StringBuffer().append("石:").append(parts[33]).append("/n").toString());
                                    buffer.append(new StringBuffer().append("粮:").append(parts[31]).append("/n").toString());
                                    buffer.append("/p");
                                    buffer.append(new StringBuffer().append("进攻方获取经验:").append(parts[43]).append("/n").toString());
                                    buffer.append(new StringBuffer().append("进攻方获取荣誉:").append(parts[44]).append("/n").toString());
                                    buffer.append(new StringBuffer().append("防守方获取经验:").append(parts[45]).append("/n").toString());
                                    buffer.append(new StringBuffer().append("防守方获取荣誉:").append(parts[46]).append("/n").toString());
                                    buffer.append("/n战报结束。");
                                    buffer.append("/n--------/n城市危险可使用以逸待劳增强防御。");
                                    buffer.append("若使用金蝉脱壳城破时对手不能获得任何战利品。");
                                    buffer.append("购买流程：自由集市->交易所->乐元商城->战计佣兵");
                                    break;
                                    
                                case 5: // alliance invitation
                                    String[] parts5 = GameUtil.splitToStrings(msg.extra, "#");
                                    buffer.append("大人,使官已达到,邀请我方加入/n");
                                    // Alliance name, level, member count and leader are shown only
                                    // when extra has at least 5 fields. Field 0 is sent when the
                                    // invitation is accepted in state 2.
                                    if (parts5.length > 4) {
                                        buffer.append(new StringBuffer().append("战盟名称:").append(parts5[1]).append("/n").toString());
                                        buffer.append(new StringBuffer().append("战盟等级:").append(parts5[2]).append("级/n").toString());
                                        buffer.append(new StringBuffer().append("战盟成员:").append(parts5[3]).append("人/n").toString());
                                        buffer.append(new StringBuffer().append("盟主:/n").append(parts5[4]).append("/n").toString());
                                    }
                                    buffer.append(new StringBuffer().append("邀请人:/n").append(msg.label).append("/n").toString());
                                    buffer.append("是否接受并加入联盟?/n");
                                    buffer.append(new StringBuffer().append("时间:").append(UnitInfo.formatTimestamp(msg.timestamp)).toString());
                                    state = 2;
                                    showDialog(false, false, false, null, "接受", "返回", false, false);
                                    break;
                                    
                                case 6: // 停战
                                    buffer.append(new StringBuffer().append("君主:/n").append(msg.label).append("/n").toString());
                                    buffer.append(new StringBuffer().append("坐标:/n坐标(").append(UnitInfo.formatCode(new StringBuffer().append(msg.majorText).append("").toString())).append("/n").toString());
                                    buffer.append("给你发来了加入停战请求。/n");
                                    buffer.append(new StringBuffer().append("时间:").append(UnitInfo.formatTimestamp(msg.timestamp)).toString());
                                    state = 4;
                                    showDialog(false, false, false, null, "接受", "返回", false, false);
                                    break;
                                    
                                case 9: // checkpoint challenged
                                    buffer.append("大人，您设置的关卡被挑战/n");
                                    buffer.append(new StringBuffer().append("挑战方君主:/n").append(msg.label).append("/n").toString());
                                    buffer.append("挑战结果:/n");
                                    buffer.append(msg.extra.equals("1") ? "胜利" : "失败");
                                    buffer.append("/n");
                                    buffer.append(new StringBuffer().append("时间:").append(UnitInfo.formatTimestamp(msg.timestamp)).toString());
                                    break;
                                    
                                case 10: // 战报
                                    buffer.append("领主大人,前线快马战报/n");
                                    buffer.append(new StringBuffer().append("发生战斗城市:/n坐标(").append(UnitInfo.formatCode(new StringBuffer().append(msg.minorText).append("").toString())).append("/n").toString());
                                    buffer.append(new StringBuffer().append("进攻方君主:").append(msg.label).append("/n").toString());
                                    buffer.append(new StringBuffer().append("防守方君主:").append((String)null).append("/n").toString());
                                    buffer.append(new StringBuffer().append("时间:").append(UnitInfo.formatTimestamp(msg.timestamp)).toString());
                                    buffer.append("/n--------/n");
                                    buffer.append("城市危险可使用以逸待劳增强防御。");
                                    buffer.append("若使用金蝉脱壳城破时对手不能获得任何战利品。");
                                    buffer.append("购买流程：自由集市->交易所->乐元商城->战计佣兵");
                                    break;
                                    
                                case 13: // 城外敌军
                                    String[] parts13 = GameUtil.splitToStrings(msg.extra, "#");
                                    buffer.append(new StringBuffer().append("敌方君主:").append(msg.label).append("/n").toString());
                                    buffer.append(new StringBuffer().append("敌方出兵城市:/n坐标(").append(UnitInfo.formatCode(new StringBuffer().append(msg.majorText).append("").toString())).append(")/n").toString());
                                    // Field 0 is the send time and field 1 the travel time. The
                                    // arrival time is their sum, so 1000 and 300 give 1300, in the
                                    // unit formatTimestamp expects. Fields that are missing or not
                                    // numbers throw an exception.
                                    buffer.append(new StringBuffer().append("出兵时间:").append(UnitInfo.formatTimestamp(Long.parseLong(parts13[0]))).append("/n").toString());
                                    buffer.append("--------/n");
                                    buffer.append(new StringBuffer().append("我方被攻击城市:/n坐标(").append(UnitInfo.formatCode(new StringBuffer().append(msg.minorText).append("").toString())).append(")/n").toString());
                                    buffer.append(new StringBuffer().append("敌军预计到达时间/n:").append(UnitInfo.formatTimestamp(Long.parseLong(parts13[0]) + Long.parseLong(parts13[1]))).append("/n").toString());
                                    buffer.append("/n--------/n");
                                    buffer.append("城市危险可使用以逸待劳增强防御。");
                                    buffer.append("若使用金蝉脱壳城破时对手不能获得任何战利品。");
                                    buffer.append("购买流程：自由集市->交易所->乐元商城->战计佣兵");
                                    break;
                                    
                                case 14: // gift waiting to be claimed
                                case 15: // gift already claimed
                                    buffer.append(msg.extra);
                                    buffer.append(new StringBuffer().append("时间:").append(UnitInfo.formatTimestamp(msg.timestamp)).toString());
                                    // Only an unclaimed gift (14) switches to state 7 with an
                                    // accept button. A claimed gift (15) stays in state 1.
                                    if (msgType == 0x0E) {
                                        MenuDialog.setLabels("接受", "返回");
                                        state = 7;
                                    }
                                    break;
                                    
                                case 20: // 游侠探查回报
                                    buffer.append("大人,我方游侠成功潜入侦查/n--------/n");
                                    buffer.append(new StringBuffer().append("对方君主:/n").append(msg.owner.lordName).append("/n").toString());
                                    buffer.append(new StringBuffer().append("侦查城市:/n").append(msg.owner.cityLevel).append("级,坐标(").append(UnitInfo.formatCode(new StringBuffer().append(msg.owner.cityCoord).append("").toString())).append(")/n").toString());
                                    buffer.append(new StringBuffer().append("城市布防驻军 ").append(msg.owner.countGarrison()).append("/n").toString());
                                    // The garrison indices do not follow the display order:
                                    // cavalry is 3, infantry 1, archers 2, elephants 5, then 6 and
                                    // 7.
                                    buffer.append(new StringBuffer().append("(骑 ").append(msg.owner.garrison[3]).append(" 步 ").append(msg.owner.garrison[1]).append(" 弓 ").append(msg.owner.garrison[2]).append(")/n").toString());
                                    buffer.append(new StringBuffer().append("(象 ").append(msg.owner.garrison[5]).append(" 战 ").append(msg.owner.garrison[6]).append(" 神 ").append(msg.owner.garrison[7]).append(")/n").toString());
                                    buffer.append(new StringBuffer().append("时间:").append(UnitInfo.formatTimestamp(msg.timestamp)).toString());
                                    buffer.append("/n--------/n");
                                    buffer.append("若使用计谋瞒天过海则侦查对手时不会被发现。/n");
                                    buffer.append("购买流程：自由集市->交易所->乐元商城->战计佣兵。/n");
                                    break;
                            }
                            
                            super.dialogState.setText(buffer.toString());
                            // Paging restarts on the first page of the new text, and the count is
                            // taken from that text.
                            pageIndex2 = 0;
                            pageCount2 = super.dialogState.getPageCount();
                        }
                    }
                }
                break;
                
            case 1:
                // 0x70020 is the union of 0x30020 and 0x40000, so either key returns to the grid.
                if (AppContext.KeyInput.isKeyPressed(0x70020)) {
                    state = 0;
                    showDialog(false, false, false, null, "菜单", "返回", false, false);
                } else if (AppContext.KeyInput.isKeyPressed(0x00001010)) {
                    pageIndex2--;
                    // pageIndex2 is kept within 0..pageCount2-1. The 0x1010 and 0x2040 masks
                    // contain the 0x1000 and 0x2000 row masks used in the grid.
                    if (pageIndex2 <= 0) pageIndex2 = 0;
                } else if (AppContext.KeyInput.isKeyPressed(0x00002040)) {
                    pageIndex2++;
                    if (pageIndex2 >= pageCount2 - 1) pageIndex2 = pageCount2 - 1;
                }
                break;
                
            case 2: // Alliance request
                if (AppContext.KeyInput.isKeyPressed(0x30020)) {
                    // The cursor has not moved since the message was opened, so this is the same
                    // invitation. Its field 0 is sent with the player's id.
                    UnitInfo msg = super.messageBox.getMessage(cursor);
                    String[] parts = GameUtil.splitToStrings(msg.extra, "#");
                    AppContext.KeyInput.sendCommand(1051, new StringBuffer().append("GC-ORGADD ").append(parts[0]).append(",").append(AppContext.KeyInput.getPlayerId()).toString());
                    super.dialogState.setText("正在发送请求");
                    state = 6;
                    showDialog(false, false, false, null, "确定", "返回", false, false);
                } else if (AppContext.KeyInput.isKeyPressed(0x40000)) {
                    state = 0;
                    showDialog(false, false, false, null, "菜单", "返回", false, false);
                } else if (AppContext.KeyInput.isKeyPressed(0x1010)) {
                    pageIndex2--;
                    if (pageIndex2 <= 0) pageIndex2 = 0;
                } else if (AppContext.KeyInput.isKeyPressed(0x2040)) {
                    pageIndex2++;
                    if (pageIndex2 >= pageCount2 - 1) pageIndex2 = pageCount2 - 1;
                }
                break;
                
            case 3: // Flying pigeon
                if (AppContext.KeyInput.isKeyPressed(0x30020)) {
                    // Replying sets titleTimer before calling onTitleShown.
                    titleTimer = 3;
                    onTitleShown();
                } else if (AppContext.KeyInput.isKeyPressed(0x40000)) {
                    state = 0;
                    showDialog(false, false, false, null, "菜单", "返回", false, false);
                } else if (AppContext.KeyInput.isKeyPressed(0x1010)) {
                    pageIndex2--;
                    if (pageIndex2 <= 0) pageIndex2 = 0;
                } else if (AppContext.KeyInput.isKeyPressed(0x2040)) {
                    pageIndex2++;
                    if (pageIndex2 >= pageCount2 - 1) pageIndex2 = pageCount2 - 1;
                }
                break;
                
            case 4: // ceasefire request
                if (AppContext.KeyInput.isKeyPressed(0x30020)) {
                    UnitInfo msg = super.messageBox.getMessage(cursor);
                    // The ceasefire is answered by sending the sender's label. State 5 only shows
                    // the confirmation text.
                    AppContext.KeyInput.sendCommand(-100, new StringBuffer().append("GC-PEACE ").append(msg.label).toString());
                    super.dialogState.setText(new StringBuffer().append("您同意和").append(msg.label).append("停战").toString());
                    state = 5;
                    showDialog(false, false, false, null, "确定", "返回", false, false);
                } else if (AppContext.KeyInput.isKeyPressed(0x40000)) {
                    state = 0;
                    showDialog(false, false, false, null, "菜单", "返回", false, false);
                } else if (AppContext.KeyInput.isKeyPressed(0x1010)) {
                    pageIndex2--;
                    if (pageIndex2 <= 0) pageIndex2 = 0;
                } else if (AppContext.KeyInput.isKeyPressed(0x2040)) {
                    pageIndex2++;
                    if (pageIndex2 >= pageCount2 - 1) pageIndex2 = pageCount2 - 1;
                }
                break;
                
            case 5: // ceasefire accepted
                if (AppContext.KeyInput.isKeyPressed(0x70020)) {
                    state = 0;
                    showDialog(false, false, false, null, "菜单", "返回", false, false);
                } else if (AppContext.KeyInput.isKeyPressed(0x1010)) {
                    pageIndex2--;
                    if (pageIndex2 <= 0) pageIndex2 = 0;
                } else if (AppContext.KeyInput.isKeyPressed(0x2040)) {
                    pageIndex2++;
                    if (pageIndex2 >= pageCount2 - 1) pageIndex2 = pageCount2 - 1;
                }
                break;
                
            case 7: // gift message
                if (AppContext.KeyInput.isKeyPressed(0x1010)) {
                    pageIndex2--;
                    if (pageIndex2 <= 0) pageIndex2 = 0;
                } else if (AppContext.KeyInput.isKeyPressed(0x2040)) {
                    pageIndex2++;
                    if (pageIndex2 >= pageCount2 - 1) pageIndex2 = pageCount2 - 1;
                } else if (AppContext.KeyInput.isKeyPressed(0x40000)) {
                    state = 0;
                    // Going back here only restores the labels. It does not call showDialog like
                    // the other states do.
                    MenuDialog.setLabels("菜单", "返回");
                } else if (AppContext.KeyInput.isKeyPressed(0x30020)) {
                    UnitInfo msg = super.messageBox.getMessage(cursor);
                    // The claim sends the message name together with a key packed from coordA,
                    // coordB and the current army's slot.
                    int packed = packKey(super.coordA, super.coordB, super.armies[super.armyIndex].slot);
                    AppContext.KeyInput.sendCommand(-100, new StringBuffer().append("GC-CONFIRMMSG ").append(msg.name).append(",").append(packed).toString());
                    // The message is changed to a claimed gift (15) locally. Reopening it then
                    // shows no accept button, and this state cannot be entered again for it.
                    msg.grade = 15;
                    state = 1;
                    MenuDialog.setLabels("确定", "返回");
                    super.dialogState.setText("成功收取礼盒");
                    pageIndex2 = 0;
                    pageCount2 = super.dialogState.getPageCount();
                }
                break;
        }
        // This runs after every state, including states that have no case here, so key presses are
        // cleared once per call.
        AppContext.KeyInput.clearKeys();
    }

}
