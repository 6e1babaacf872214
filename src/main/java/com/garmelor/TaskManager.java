/*
 * Tracks the task list sent by the server. parseTasks decodes a comma-separated reply into
 * rewards, a message, taskState, a title and description, progress text and an array of tasks.
 * advanceTask marks matching tasks done as game actions report them and sends one notice per
 * completion; in guided state 0 it also moves currentIndex and currentSteps to the next task. All
 * state is static and shared with the screens that read it. tasks stays null until the first
 * parse, and only advanceTask and isWaiting check for that.
 */
package com.garmelor;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TaskManager
{
    /**
     * Row k-1 holds the menu path for task kind k; only kinds 1 to 8 have rows.
     */
    private static final String[][] stepTable = new String[][] {
        {"内政管理", "生产", "材料生产", "砍伐木材"},
        {"内政管理", "生产", "材料生产", "开采石料"},
        {"内政管理", "生产", "材料生产", "生产粮食"},
        {"自由集市", "交易所", "资源买卖", "购买资源", "购买粮"},
        {"内政管理", "招募人口"},
        {"城市管理", "城市操作", "城市升级"},
        {"内政管理", "训练士兵", "步兵"},
        {"城市管理", "城市防御", "城市部防"}
    };

    /**
     * -2 is set by notifyNewer, and -1 is set when the reply carries no task list; advanceTask
     * ignores reports while it is -1. Other values come straight from the reply.
     */
    public static byte taskState = (byte)-2;

    public static String currentTitle;

    public static String currentDescription;

    public static ListEntry[] tasks;

    /**
     * In state 0, the index of the task the guide is on.
     */
    private static int currentIndex = -1;

    private static final String[] emptySteps = new String[0];

    public static String[] currentSteps = emptySteps;

    public static boolean newTaskFlag = false;

    /**
     * Record keyed by user name that holds the account ids which have already been shown the
     * beginner task list.
     */
    private static RecordFile taskStore = new RecordFile("tx.task");

    public static boolean hasFlagTask = false;

    public static boolean taskChanged = false;

    /**
     * Display names indexed by kind minus one, with 17 entries.
     */
    private static final String[] taskNames = new String[] {
        "生产木头", "生产石头", "生产粮食", "购买粮食", "招募人口", "升级城市",
        "训练步兵", "城市部防", "发送传书", "探索", "聊天", "侦察", "任务",
        "实兵演练", "武将等级", "联盟", "贡献荣誉"};

    public static TextPager progressBar = new TextPager();

    public static TextPager messageBox = new TextPager();

    /**
     * -1 means no message to show; 0 means messageBox holds text.
     */
    public static int messageStatus = -1;

    public static int currentTaskIndex;

    static
    {
        progressBar.setDrawFlags(5);
        messageBox.setDrawFlags(5);
        messageBox.setSize(ScreenSize.width - 58, ScreenSize.height - 20 - 65);
        currentTaskIndex = 0;
    }

    /**
     * Returns the target count of the current task, which is kept in the entry's id field.
     */
    public static int getCurrentCount()
    {
        return tasks[currentIndex].id;
    }

    public static void completeStep(byte taskId)
    {
        advanceTask(taskId, -1);
    }

    /**
     * The unread field holds the done flag. Returns true when every task is done, and also when
     * the array is empty.
     */
    public static boolean allDone()
    {
        for (int i = 0; i < tasks.length; i++)
        {
            if (!tasks[i].unread)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A task matches when its kind equals taskId and, if minCount is not negative, minCount has
     * reached its target; completeStep passes -1 to skip the count. For target 5, minCount 3 does
     * not match, while 5 or -1 does. Tasks already done are skipped and do not clear allComplete.
     */
    public static void advanceTask(byte taskId, int minCount)
    {
        if (taskState == -1 || tasks == null)
        {
            return;
        }

        boolean allComplete = true;
        boolean anyMatch = false;

        for (int i = 0; i < tasks.length; i++)
        {
            if (tasks[i].unread)
            {
                continue;
            }

            if (tasks[i].kind != taskId || (minCount >= 0 && minCount < tasks[i].id))
            {
                allComplete = false;
                continue;
            }

            anyMatch = true;

            GameCanvas.instance.onMessage(
                    -1,
                    "SPA GC n" + tasks[i].kind + " 1");

            tasks[i].unread = true;

            if (taskState == 0)
            {
                StrategyScreen.instance.hint = tasks[i] + "完成";

                if (i < tasks.length - 1)
                {
                    currentIndex = i + 1;
                    currentSteps = stepTable[tasks[currentIndex].kind - 1];
                }
                else
                {
                    currentSteps = emptySteps;
                }
            }
        }

        // Outside state 0, when this call finishes the last open tasks, notifyNewer resets the
        // state and sends the next-list message.
        if (anyMatch && allComplete && taskState != 0)
        {
            notifyNewer();
        }
    }

    public static void notifyNewer()
    {
        taskState = (byte)-2;

        GameCanvas.instance.onMessage(1113, "GC-NEWER ");
    }

    /**
     * After a five-character prefix and an optional trailing "|", the reply has these segments:
     * rewards, message, state, title "/n" description, progress, then task triples joined by "-".
     * For example, "1-10-0-5-3-1" gives a kind 1 task with target 10 not done and a kind 5 task
     * with target 3 done.
     */
    public static void parseTasks(String data)
    {
        taskChanged = false;
        hasFlagTask = false;
        currentIndex = 0;

        if (data.endsWith("|"))
        {
            data = data.substring(0, data.length() - 1);
        }

        String payload = data.substring(5).trim();

        if (payload.length() == 0)
        {
            taskState = (byte)-1;
            newTaskFlag = false;
            return;
        }

        String[] segments = GameUtil.splitToStrings(payload, ",");
        String rewardsBlock = segments[0];

        if (rewardsBlock.length() >= 1)
        {
            // Rewards are "type#amount" pairs joined by "-". Types 1 to 4 add to the selected
            // unit's attackBonus slots 1, 2, 0 and 3; type 5 adds to the message box stepIndex;
            // type 6 adds hero experience. Malformed pairs and other types are ignored.
            String[] rewardPairs = GameUtil.splitToStrings(rewardsBlock, "-");

            for (int i = 0; i < rewardPairs.length; i++)
            {
                int[] entry = GameUtil.splitToInts(rewardPairs[i], "#");

                if (entry == null || entry.length != 2)
                {
                    continue;
                }

                switch (entry[0])
                {
                    case 1:
                        StrategyScreen.instance.units[StrategyScreen.instance.selectedUnit].attackBonus[1] +=
                                entry[1];
                        break;
                    case 2:
                        StrategyScreen.instance.units[StrategyScreen.instance.selectedUnit].attackBonus[2] +=
                                entry[1];
                        break;
                    case 3:
                        StrategyScreen.instance.units[StrategyScreen.instance.selectedUnit].attackBonus[0] +=
                                entry[1];
                        break;
                    case 4:
                        StrategyScreen.instance.units[StrategyScreen.instance.selectedUnit].attackBonus[3] +=
                                entry[1];
                        break;
                    case 5:
                        StrategyScreen.instance.messageBox.stepIndex += entry[1];
                        break;
                    case 6:
                        StrategyScreen.instance.hero.addExp(entry[1]);
                        break;
                }
            }
        }

        // A reply with fewer than six segments applies its rewards only, then sets state -1.
        if (segments.length < 6)
        {
            taskState = (byte)-1;
            newTaskFlag = false;
            return;
        }

        segments[1] = segments[1].trim();

        if (segments[1].length() < 1)
        {
            messageStatus = -1;
        }
        else
        {
            messageBox.setText(segments[1]);
            messageStatus = 0;
        }

        taskState = Byte.parseByte(segments[2]);

        if (taskState != 0)
        {
            newTaskFlag = false;
        }

        String[] textBlocks = GameUtil.splitToStrings(segments[3], "/n");
        currentTitle = textBlocks[0];
        currentDescription = textBlocks[1];

        progressBar.setText(segments[4]);
        currentTaskIndex = -1;

        // each task is a triple: type, target count, done flag
        String[] taskInfo = GameUtil.splitToStrings(segments[5], "-");
        // Integer division drops a trailing partial triple.
        tasks = new ListEntry[taskInfo.length / 3];

        for (int i = 0; i < tasks.length; i++)
        {
            tasks[i] = new ListEntry();
            tasks[i].kind = Byte.parseByte(taskInfo[i * 3]);
            tasks[i].text = taskNames[tasks[i].kind - 1];
            tasks[i].id = Short.parseShort(taskInfo[i * 3 + 1]);
            tasks[i].unread = taskInfo[i * 3 + 2].equals("1");

            if (tasks[i].kind == 17)
            {
                hasFlagTask = true;
            }
        }

        // In state 0, the guide starts at the first task not done.
        if (taskState == 0)
        {
            for (int i = 0; i < tasks.length; i++)
            {
                if (!tasks[i].unread)
                {
                    currentIndex = i;
                    currentSteps = stepTable[tasks[i].kind - 1];
                    break;
                }
            }
        }

        // The beginner list is shown once per account id under each user name: the id is appended
        // to the store, and the list text replaces the message.
        if (taskState == 0 && !tasks[0].unread && tasks[0].kind == 1)
        {
            boolean flagNotPresent = true;

            try
            {
                DataInputStream dis = taskStore.openInput(GameCanvas.instance.getUserName());

                // Any read error, including a missing record, leaves flagNotPresent true, so the
                // list is shown.
                while (dis.available() > 0)
                {
                    short flag = dis.readShort();

                    if (flag == Account.current.id)
                    {
                        flagNotPresent = false;
                        break;
                    }
                }

                dis.close();
            }
            catch (Exception e)
            {
            }

            if (flagNotPresent)
            {
                try
                {
                    DataOutputStream dos = taskStore.openOutput(GameCanvas.instance.getUserName(), true);
                    dos.writeShort(Account.current.id);
                    dos.close();
                    taskStore.commit(GameCanvas.instance.getUserName());
                }
                catch (Exception e)
                {
                }

                messageBox.setText(
                        
						"/m/r任务列表/n1.学习生产资源/n" +
						        "2.学习招募人口/n" +
						        "3.学习升级城市/n" +
						        "4.学习征兵和布防/n" +
						        "/n" +
						        "完成新手任务可以获得高额的任务奖励。并且，城市到达6级之前可免费使用加速功能。/n" +
						        "/r(按步骤3分钟就能完成）");

                messageStatus = 0;
                taskChanged = true;
            }
        }
    }

    /** Set while a task wants every key dropped (with taskState -2). */
    public static boolean inputLocked = false;

    /** In task state 0 with every task done, the next task list is waiting. */
    public static boolean isWaiting()
    {
        // True only in state 0, once tasks have been parsed and all are done.
        return taskState == 0 && tasks != null && allDone();
    }
}
