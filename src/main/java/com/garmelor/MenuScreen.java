/*
 * Builds a two-level menu from a comma-separated record string and lets the player browse it with
 * keys. The views are categories (state 0), the items of one category (state 1), an item's wrapped
 * text (state 2), and reply lines (state 3). All data and cursor state are static. load fills
 * parallel arrays indexed [category][item] and sets loaded; until then handleKeys does nothing and
 * paint shows a wait message, and reset asks the canvas for the data. Confirming an item opens a
 * recharge view, shows its text, or, via submitAction, sends a request whose answer is shown once
 * setMessages supplies it.
 */
package com.garmelor;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 系统菜单页。以多级文本列表呈现菜单内容，
 * 支持章节—条目两级浏览，并在选中条目后进入详情视图或充值流程。
 *
 */
public final class MenuScreen {

    /**
     * Set by load and cleared by unload. It guards every use of the arrays below.
     */
    private static boolean loaded = false;
    /**
     * Current view: 0 categories, 1 items, 2 item text, 3 reply lines.
     */
    private static byte state = 0;

    /**
     * Field 4 of each record, passed to sendAsync by submitAction.
     */
    private static String messages[][];
    private static int categoryScroll;
    private static int messageScroll;

    /**
     * Field 3 of each record: the template filled by submitAction, or passed to showRecharge.
     */
    private static String actions[][];
    /**
     * Wrapped title lines per item. Row counts drive both scrolling and the selection box.
     */
    private static String titles[][][];
    /**
     * Wrapped item text, or the raw unwrapped text in a single-element array for type 1.
     */
    private static String contents[][][];
    private static String categories[][];
    private static int itemScroll;
    private static int contentScroll;
    /**
     * Field 5 parsed as an int: 1 opens recharge, 0 sends a request from the text view, 2 opens
     * the identity check.
     */
    private static int itemTypes[][];


    /**
     * Reply lines for state 3. While empty, that view shows only the wait text.
     */
    private static Vector vecStr = new Vector();
    private static int categoryIndex;
    private static int itemIndex;

    private static String[] wrapText(String str) {
        // wrap text and return lines as string array
        str = GameUtil.replaceAll(str, "\r\n", "\n");
        // Wraps to screen width minus 40, leaving the 20-pixel margin paint uses on each side.
        Vector wrapped = GameUtil.wrapText(str, HallScreen.smallFont, ScreenSize.width - 40, "\n");
        String[] lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        return lines;
    }

    /**
     * 解析菜单数据：条目以逗号分隔，字段以 # 分隔，按第一个字段归入章节。
     * @param data 菜单数据
     */
    public static void load(String data) {
        data = GameUtil.replaceAll(data, "\r\n", "\n");

        // Each comma-separated entry is one item, with #-separated fields: 0 category key, 1
        // title, 2 text, 3 action, 4 message, 5 type, 6 extra text used on the emulator. No field
        // can therefore contain a comma or #.
        String entries[] = GameUtil.splitToStrings(data, ",");
  		int i, j;
  		//初始化章节变量
  		Vector vectorCategory = new Vector();
  		// The Hashtable groups items by key, while vectorCategory keeps first-seen order, which
  		// the Hashtable alone would lose. For example, keys A, B, A yield categories A then B,
  		// with A holding two items in input order.
  		Hashtable cateStore = new Hashtable();

  		for (i = 0; i < entries.length; i++) {
  			String line[] = GameUtil.splitToStrings(entries[i], "#");
  			Vector vectorItem = (Vector) cateStore.get(line[0]);
  			if (vectorItem == null) {
  				vectorItem = new Vector();
  				vectorCategory.addElement(line[0]);
  				cateStore.put(line[0], vectorItem);
  			}
  			vectorItem.addElement(line);
  		}
  		//初始化菜单条目
  		categories = new String[vectorCategory.size()][];
  		titles = new String[categories.length][][];
  		contents = new String[categories.length][][];
  		itemTypes = new int[categories.length][];
  		actions = new String[categories.length][];
  		messages = new String[categories.length][];

  		Vector vectorItem;

  		for (i = 0; i < categories.length; i++) {
  			vectorItem = (Vector) cateStore.get(vectorCategory.elementAt(i));
  			// A category's label is the key of its first item, wrapped.
  			categories[i] = wrapText(((String[]) vectorItem.elementAt(0))[0]);
  			titles[i] = new String[vectorItem.size()][];
  			contents[i] = new String[vectorItem.size()][];
  			itemTypes[i] = new int[vectorItem.size()];
  			actions[i] = new String[vectorItem.size()];
  			messages[i] = new String[vectorItem.size()];

  			for (j = 0; j < vectorItem.size(); j++) {
  			    String[] itemData = (String[])vectorItem.elementAt(j);
  				titles[i][j] = wrapText(itemData[1]);
  				// parseInt throws NumberFormatException if field 5 is not a plain integer, which
  				// ends load before loaded is set true.
  				itemTypes[i][j] = Integer.parseInt(itemData[5]);
  				actions[i][j] = itemData[3];
  				messages[i][j] = itemData[4];

  				// Type 1 keeps its text whole because showRecharge receives it as one string.
  				if(itemTypes[i][j] == 1) {
  				    contents[i][j] = new String[]{itemData[2]};
  				}
  				else {
        				if(GameCanvas.isEmulator()) {
        				    // On the emulator, field 6 and a blank line are put before the text,
        				    // and the result is passed through fillTemplate with no parameter.
        				    contents[i][j] = wrapText(NetworkClient.fillTemplate(itemData[6] + "\n\n" + itemData[2], null));
        				} else {
        				    contents[i][j] = wrapText(itemData[2]);
        				}
  				}


  			}
  		}

  		vectorCategory.removeAllElements();
  		cateStore.clear();
        loaded = true;
    }

    /**
     * 载入要显示的消息文本。
     */
    public static void setMessages(String msgStr) {
        // Replaces any earlier reply and jumps to the reply view at its top.
        vecStr.removeAllElements();
        String[] lines = wrapText(msgStr);

        for(int i=0; i<lines.length; i++) {
            vecStr.addElement(lines[i]);
        }
        messageScroll = 0;
        state = 3;
    }

    /**
     * 重置到初始页状态。
     */
    public static void reset() {
        // Returns to the category list at its top. Item and text positions are reset when those
        // views are entered.
        state = 0;

        categoryIndex = 0;
        categoryScroll = 0;
        if(loaded == false) {
            // Requests the menu data. Until load runs, paint keeps showing the wait text.
            GameCanvas.instance.onMessage(22, "31");
        }
    }

    /**
     * 标记菜单数据未载入。
     */
    public static void unload() {
        loaded = false;
    }

    /**
     * 处理按键：0 章节列表，1 条目列表，2 条目详情，3 消息文本。
     */
    public static void handleKeys() {
        if (loaded == false) {
            return;
        }

        switch (state) {
        case 0:
            if (GameCanvas.instance.isKeyHeld(16388)) {
                if (categoryIndex > 0) {
                    // Moving above the first visible category scrolls the list up by one.
                    if (--categoryIndex < categoryScroll) {
                        categoryScroll--;
                    }
                }
            } else if (GameCanvas.instance.isKeyHeld(33024)) {
                if (categoryIndex < categories.length - 1) {
                    categoryIndex++;

                    // Counts wrapped lines from the first visible category through the new
                    // selection. If they reach visibleCount, the top moves down one category, e.g.
                    // with visibleCount 8 and entries of 3, 3 and 2 lines, it scrolls on reaching
                    // index 2. It moves at most one category per key.
                    int i, j = 0;
                    for (i = categoryScroll; i <= categoryIndex; i++) {
                        j += categories[i].length;
                    }
                    if (j >= ScreenSize.visibleCount) {
                        categoryScroll++;
                    }
                }
            }
            else if (GameCanvas.instance.isKeyHeld(196640)) {
                // Entering a category always starts at its first item.
                state = 1;
                itemScroll = 0;
                itemIndex = 0;
            }
            break;
        case 1:
            if (GameCanvas.instance.isKeyHeld(16388)) {
                if (itemIndex > 0) {
                    itemIndex--;

                    if (itemScroll > itemIndex) {
                        itemScroll--;
                    }
                }
            }
            else if (GameCanvas.instance.isKeyHeld(33024)) {
                if (itemIndex < titles[categoryIndex].length - 1) {
                    itemIndex++;

                    // Same line-count rule as the category list, applied to this category's item
                    // titles.
                    int i, j = 0;
                    for (i = itemScroll; i <= itemIndex; i++) {
                        j += titles[categoryIndex][i].length;
                    }

                    if (j >= ScreenSize.visibleCount) {
                        itemScroll++;
                    }
                }

            }
            else if (GameCanvas.instance.isKeyHeld(196640)) {
                // Type 1 goes straight to recharge with its action and raw text; return skips the
                // break.
                if(itemTypes[categoryIndex][itemIndex] == 1) {
                    HallScreen.instance.showRecharge(actions[categoryIndex][itemIndex], contents[categoryIndex][itemIndex][0], null);
                    return;
                }
                state = 2;
                contentScroll = 0;
                return;
            }
            else if (GameCanvas.instance.isKeyHeld(262144)) {
                // Key state is cleared before going back one level, as on the other back actions
                // here.
                GameCanvas.instance.clearKeys();
                state = 0;
            }
            break;
        case 2:
            if (GameCanvas.instance.isKeyHeld(16388)) {
                if (contentScroll > 0) {
                    contentScroll--;
                }
            }
            else if (GameCanvas.instance.isKeyHeld(33024)) {
                // Scrolls only while more lines lie below the page, so the last page ends at the
                // last line.
                if (contentScroll + ScreenSize.visibleCount < contents[categoryIndex][itemIndex].length) {
                    contentScroll++;
                }
            }
            else if (GameCanvas.instance.isKeyHeld(196640)) {
                // On the emulator, this key only returns to the item list and sends nothing.
                if(GameCanvas.isEmulator()) {
                    state = 1;
                }
                else {
                    // Old reply lines are cleared so state 3 shows the wait text until setMessages
                    // delivers the answer.
                    vecStr.removeAllElements();
                    switch (itemTypes[categoryIndex][itemIndex]) {
                        case 0:
                            state = 3;
                            // Request id 10 with no parameter. state is set first, so the reply
                            // view is up while waiting.
                            submitAction(10, null);
                            return;
                        case 2:
                            HallScreen.instance.showIdentityCheck();
                            break;
                        default:
                            break;
                    }
                }
            }
            else if (GameCanvas.instance.isKeyHeld(262144)) {
            	GameCanvas.instance.clearKeys();
                state = 1;
            }
            break;
        case 3:
            if (GameCanvas.instance.isKeyHeld(16388)) {
                if (messageScroll > 0) {
                	messageScroll--;
                }
            }
            else if (GameCanvas.instance.isKeyHeld(33024)) {
                if (messageScroll + ScreenSize.visibleCount < vecStr.size()) {
                	messageScroll++;
                }
            }
            else if (GameCanvas.instance.isKeyHeld(458784)) {
                // With no reply lines yet this key leaves the view unchanged, so the wait screen
                // stays. Keys are cleared either way.
                if(vecStr.size() > 0) {
                    state = 1;
                }
                GameCanvas.instance.clearKeys();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 发送当前选中条目的请求。
     * @param id 请求编号
     * @param confirm 填入模板的参数
     */
    public static void submitAction(int id, String confirm) {
        // Uses the current categoryIndex and itemIndex, so they must point at a loaded item.
        GameCanvas.instance.timer.sendAsync(id, messages[categoryIndex][itemIndex], NetworkClient.fillTemplate(actions[categoryIndex][itemIndex], confirm));
    }

    /**
     * 绘制菜单列表或详情内容。
     * @param g 绘图句柄
     */
    public static void paint(Graphics g) {

        g.setColor(0xFFFFFF);
        // Text starts at (20, 40), and each line moves down by the small font's height.
        int wx = 20, wy = 40, dh = HallScreen.smallFont.getHeight(), i = 0, j, k;

        if(loaded == false) {
            g.drawString("请稍候...", 20, 40, 0);
            return;
        }

        if (state == 0) {
            // i counts lines drawn across entries, so at most visibleCount lines appear even when
            // an entry is cut off.
            for (j = categoryScroll; j < categories.length && i < ScreenSize.visibleCount; j++) {
                for (k = 0; k < categories[j].length && i < ScreenSize.visibleCount; k++, i++) {
                    g.drawString(categories[j][k], wx, wy, 0);
                    wy += dh;
                }
                if(j == categoryIndex) {
                    // The box is drawn after its entry's lines, so its top is found by stepping
                    // back the entry's line count from the current y. Its width is screen width
                    // minus 40, plus 10 pixels of padding.
                    g.drawRect(wx - 5, wy - categories[j].length * dh, HallScreen.screenWidth - wx * 2 + 10, categories[j].length * dh);
                }
            }
        }
        else if (state == 1) {
            for (j = itemScroll; j < titles[categoryIndex].length && i < ScreenSize.visibleCount; j++) {
                for (k = 0; k < titles[categoryIndex][j].length && i < ScreenSize.visibleCount; k++, i++) {
                    g.drawString(titles[categoryIndex][j][k], wx, wy, 0);
                    wy += dh;
                }
                if(j == itemIndex) {
                    g.drawRect(wx - 5, wy - titles[categoryIndex][j].length * dh, HallScreen.screenWidth - wx * 2 + 10, titles[categoryIndex][j].length * dh);
                }
            }
        }
        else if (state == 2) {
            // Draws at most visibleCount lines, starting at contentScroll.
            for (j = contentScroll; j < contentScroll + ScreenSize.visibleCount && j < contents[categoryIndex][itemIndex].length; j++) {
                g.drawString(contents[categoryIndex][itemIndex][j], wx, wy, 0);
                wy += dh;
            }
            if (contents[categoryIndex][itemIndex].length > ScreenSize.visibleCount) {
                int scrollHeight = ScreenSize.visibleCount * dh;
                // Scroll position as a percentage of the scrollable range, e.g. 20 lines, 8
                // visible and scroll 6 give 6 * 100 / 12 = 50. It is only drawn when lines exceed
                // visibleCount, so the divisor stays positive.
                HallScreen.drawScrollbar(contentScroll * 100 / (contents[categoryIndex][itemIndex].length - ScreenSize.visibleCount),
                    contents[categoryIndex][itemIndex].length * dh, g, ScreenSize.width - 20, 40, 2, scrollHeight);
            }
        }
        else if (state == 3) {
            if(vecStr.size() < 1) {
                g.drawString("请稍候..", 20, 40, 0);
                return;
            }
            for(i = messageScroll; i < messageScroll + ScreenSize.visibleCount && i < vecStr.size(); i++) {
                // Lines with this prefix are drawn in red, and the colour returns to white after
                // each line.
                if(vecStr.elementAt(i).toString().startsWith("（成功充值")) {
                    g.setColor(0xFF0000);
                }
                g.drawString(vecStr.elementAt(i).toString(), wx, wy, 0);
                g.setColor(0xFFFFFF);
                wy += dh;
            }
            g.setColor(0xFFFFFF);
            if (vecStr.size() > ScreenSize.visibleCount) {
                HallScreen.drawScrollbar(messageScroll * 100 / (vecStr.size() - ScreenSize.visibleCount), vecStr.size() * dh, g, ScreenSize.width - 20, 40, 2, ScreenSize.visibleCount*dh);
            }
        }


    }
}
