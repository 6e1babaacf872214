/*
 * Runs four mini-games on shared static state: a dice betting table, a three-reel slot machine, a
 * 30-number lottery and a timed multiple-choice quiz. Each game has a start method that resets its
 * fields and loads images, an update method called once per frame that reads held keys and
 * advances the integer state machine in state, and a draw method that renders from the same
 * fields. Bets, tickets and quiz progress go out through GameCanvas.instance.onMessage, and the
 * answers come back in the public reply vectors, which the update methods poll; a leading "GC-ERR"
 * means failure, and otherwise a six-character prefix is stripped. Gold is read and changed
 * directly on StrategyScreen.instance.messageBox.gold. A game's start method must run before its
 * update or draw, because state, tick, msgBox, placedChips and the image handles are shared by all
 * games.
 */
package com.garmelor;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BetGame
{
  /**
   * Public display names for the dice, slot and lottery games, in that order.
   */
  public static String[] gameNames = { "赌大小", "老虎机", "天下六合" };

  /**
   * Pager shared by the dice, slot and lottery screens for prompts and results. The static block
   * sizes it to 200 by 44, and the draw methods centre it on (120, 240) by subtracting half its
   * width and height.
   */
  private static TextPager msgBox = new TextPager();
  /**
   * Image handles returned by imageCache.addOrLoadImage, or -1 before they are loaded. start,
   * startSlot and startLottery clear the cache before loading, so each of them reloads every
   * handle its screen uses instead of keeping an old one.
   */
  private static int tiaoImage2 = -1;
  private static int tiaoImage4 = -1;
  private static int tiaoImage6 = -1;
  private static int shuzi2Image = -1;
  private static int ui6Image = -1;
  private static int diceImage = -1;
  private static int diceFaceImage = -1;
  private static int chipImage = -1;
  private static int bigImage = -1;
  private static int smallImage = -1;
  private static int numberImage = -1;
  private static int redNumberImage = -1;
  private static int brownNumberImage = -1;
  private static int buttonImage = -1;
  private static int resImage = -1;
  private static int bingImage = -1;
  /**
   * Gold won minus gold staked since the last start or startSlot. It is added to on each settled
   * round and drawn in the HUD by absolute value, with an extra glyph in front when it is
   * negative.
   */
  private static int netGain = 0;
  /**
   * Stake of the round in progress. Gold is not deducted when a chip is placed. The HUD shows gold
   * minus totalBet, chip affordability is checked against the same difference, and settlement adds
   * win minus totalBet to gold in one step.
   */
  private static int totalBet = 0;

  /**
   * Frame counter incremented by every update method. tick / 2 % 2 == 0 makes cursors and winning
   * spots blink two frames on and two off. The slot and quiz logic also reset tick and use it to
   * time the reel stops, the question intro and the pause after an answer.
   */
  public static int tick = 0;
  /**
   * Entries of the dice pop-up menu. menuIndex 0 sends the bets, 1 returns from chip choice to
   * spot choice, and 2 clears every stake.
   */
  private static String[] betMenuItems = { "开盘", "加注", "重新投注" };
  /**
   * Time the dice or slot request was sent. The dice keep rolling for at least 10 s, and the slot
   * spins for at least 2 s, before a reply is applied.
   */
  private static long startTime;
  private static boolean inMenu = false;
  private static int menuIndex = 0;

  /**
   * Replies to the dice request, added from outside this class. Only element 0 is read, and the
   * whole vector is then cleared.
   */
  public static Vector pendingReplies = new Vector();

  /**
   * Replies to the slot and lottery requests. They are handled like pendingReplies: the first
   * element is used and the rest are discarded.
   */
  public static Vector slotReplies = new Vector();
  public static Vector lotteryReplies = new Vector();
  /**
   * Zero-based die faces 0..5. Each value is used directly as the frame index in the dice sprite
   * strip of 30-pixel frames.
   */
  private static int[] diceValues = new int[3];
  /**
   * Slot result symbols 1..9 for reels 0..2. They come from the reply, or are three distinct
   * random symbols when the reply is empty.
   */
  private static int[] resultDigits = new int[3];
  // per reel: two visible symbols, each { symbol, y offset }
  private static int[][][] reels = new int[3][2][2];
  /**
   * Height of one reel cell in pixels. Reels move reelHeight / 3 = 12 pixels per frame, so one
   * symbol passes through the window in three frames.
   */
  private static int reelHeight = 36;
  /**
   * Per-reel flags for the slot's stopping phase. The array is created when the first result
   * arrives and reset to false for each later result.
   */
  private static boolean[] reelStopped;
  /**
   * Payout multiplier per dice bet type. It is taken from the calculator on the first start and
   * then reused. A winning stake returns stake * (odds + 1), so the stake itself comes back as
   * well.
   */
  private static int[] betOdds;
  /**
   * Slot multipliers indexed like winSpot: entry 0 pays for exactly two equal symbols, and entries
   * 1..9 pay for three of that symbol.
   */
  private static int[] slotOdds;
  /**
   * Chip denominations. chipIndex indexes this array, and the grid shows four chips per row, so
   * index 4, the 1000 chip, sits alone on the second row.
   */
  private static int[] chipValues = { 10, 50, 100, 500, 1000 };
  /**
   * Number of spots per dice bet type: small and big, the six single faces, the six specific
   * triples, any triple, and the fourteen totals labelled 4 to 17.
   */
  private static int[] optionCounts = { 2, 6, 6, 1, 14 };
  /**
   * Slot stake already delivered to the pile by the chip animation. It is used only to size the
   * chip stack drawn at the pile.
   */
  private static int slotPending = 0;
  /**
   * Stake per dice spot, shaped like optionCounts. A positive value is a live stake and 0 is
   * empty. After a roll, -1 marks a spot that won, which drawDiceTable blinks until the next round
   * clears it.
   */
  private static int[][] bets = { new int[2], new int[6], new int[6], new int[1], new int[14] };
  /**
   * Step of whichever game is active. Dice: 0 choose spot, 1 choose chip, 2 rolling, 3 result, 99
   * network error. Slot: 0 betting, 1 spinning, 2 reels stopping, 3 result, 99 error. The lottery
   * and quiz give their own meanings to 0..4 and 99.
   */
  public static int state = 0;
  /**
   * Dice cursor: the bet type 0..4 and, in betSub, the spot within that type.
   */
  private static int betType = 0;
  private static int betSub = 0;
  /**
   * Selected chip, an index into chipValues. It is kept within what gold minus totalBet can pay
   * whenever a chip is placed.
   */
  private static int chipIndex = 0;

  /**
   * Top-left corners of the eight chip-grid slots, matching drawChipGrid's 41 + col * 46 and 218 +
   * row * 25. Flying chips start here, and only the first five slots hold chips.
   */
  private static int[][] chipSlotPos = { { 41, 218 },
     { 87, 218 }, { 133, 218 },
     { 179, 218 }, { 41, 243 },
     { 87, 243 }, { 133, 243 },
     { 179, 243 } };

  /**
   * For each dice bet type and spot, the point where its chip stack is drawn and where flying
   * chips land.
   */
  private static int[][][] spotPos = {
    { { 36, 60 }, { 190, 60 } },
    { { 72, 62 }, { 89, 62 }, { 106, 62 },
     { 123, 62 }, { 140, 62 }, { 157, 62 } },
    { { 37, 104 }, { 68, 104 }, { 99, 104 },
     { 130, 104 }, { 161, 104 }, { 192, 104 } },
    { { 113, 143 } },
    { { 18, 180 }, { 33, 180 }, { 48, 180 },
     { 63, 180 }, { 78, 180 }, { 93, 180 },
     { 108, 180 }, { 123, 180 }, { 138, 180 },
     { 153, 180 }, { 168, 180 }, { 183, 180 },
     { 198, 180 }, { 213, 180 } } };

  // chips in flight: dice { step, betType, betSub, chipIndex }, slot { step, chipIndex }
  private static Vector placedChips = new Vector();

  /**
   * When true the chip grid is drawn in place of msgBox, so a message only shows while this is
   * false.
   */
  private static boolean bettingOpen = false;
  /**
   * Slot cell to blink in the result: -1 for none, 0 for a pair, 1..9 for a triple of that symbol.
   */
  private static int winSpot = -1;

  /**
   * Lottery ticket price in gold. Picking is only offered when gold is at least this much.
   */
  public static int minBet = 2;

  /**
   * Lottery selection: picked[n - 1] is true when number n is chosen.
   */
  private static boolean[] picked = new boolean[30];
  /**
   * Lottery cursor index 0..29: indexes 0..14 form the first row and 15..29 the second.
   */
  private static int pickCursor = 1;
  /**
   * Lottery display strings. startLottery empties them, and handleLotteryReply fills them from the
   * server.
   */
  private static String drawDate = "2008年4月1日";
  /**
   * Draw time of the current lottery period in seconds, as received. A polled reply carrying a
   * different value is treated as a new period.
   */
  private static int drawTime = 0;
  private static String jackpot = "23400黄金";

  private static String lastNumbers = "1,5,12,24,26,29";
  private static String winnerId = "701234";
  private static String myNumbers = "6,7,12,15,16,30";
  private static String winNotice = "您目前还未中奖";

  /**
   * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday, which Calendar numbers 1, maps to the
   * first character.
   */
  private static String weekdayChars = "日一二三四五六";
  private static String weekday = "周日";
  private static int quizImage0 = -1;
  private static int quizDigitImage = -1;
  private static int quizImage2 = -1;
  private static int timerImage = -1;
  private static int signImage = -1;
  private static int panelImage = -1;
  private static int questionNumberImage = -1;
  private static int confirmImage = -1;
  /**
   * Animated character shown during the pause after a quiz answer, loaded by startQuiz.
   */
  public static Sprite actor = new Sprite();
  /**
   * Milliseconds allowed per quiz question. The timer bar has ten segments, so each segment stands
   * for 1000 ms.
   */
  private static long totalTime = 10000L;
  /**
   * Wall-clock time at which the current question times out. It is set when the question intro
   * ends.
   */
  private static long deadline;
  /**
   * Time left on the current question. It goes negative on a timeout, which hides the whole timer
   * bar.
   */
  private static long remainingTime;
  /**
   * Quiz stage, 1-based. It indexes stageRewards in pairs, and the run ends after stage
   * stageRewards.length / 2.
   */
  private static int stage = 0;
  public static int lives = 0;
  /**
   * 1-based position of the current question in questionStrings, also drawn as two digits.
   */
  private static int questionIndex = 1;

  /**
   * Set from outside. It holds two entries per stage, and the number of stages is length / 2.
   */
  public static int[] stageRewards;
  private static TextPager quizMsg = new TextPager();
  /**
   * Questions of the current stage, one '#'-separated string each.
   */
  private static String[] questionStrings;
  private static String[] wrappedLines;
  /**
   * Options of the current question in shuffled order. Keys 1 to 4 select them by index.
   */
  public static String[] options;
  /**
   * The correct option's String object, taken before the shuffle.
   */
  public static String answer;
  /**
   * Option the player chose, or -1 until an answer is given.
   */
  public static int chosenIndex = -1;
  /**
   * Cleared by any wrong answer or timeout, and set back to true when a stage's questions arrive.
   * A stage's extra lives are therefore granted only if every question in it was answered
   * correctly in time.
   */
  public static boolean bonusEnabled = true;
  public static Vector quizReplies = new Vector();
  private static boolean passed;
  /**
   * MIDP font constants for a proportional face, plain style and small size. The same font
   * measures the question text when it is wrapped.
   */
  private static Font font = Font.getFont(64, 0, 8);

  static {
    // Fixed pager sizes. The drawing code centres both boxes using these width and height values.
    msgBox.setSize(200, 44);
    quizMsg.setSize(211, 80);
  }

  /**
   * Prepares the dice table: random dice for display, no stakes and no flying chips, spot choice
   * in state 0 with its prompt, and freshly loaded images.
   */
  public static void start()
  {
    // The odds array is read once; later starts keep the same reference.
    if (betOdds == null) {
      betOdds = StrategyScreen.instance.calculator.betOdds;
    }

    // Random faces so the table shows dice before the first roll.
    for (int i = 0; i < diceValues.length; i++) {
      diceValues[i] = GameUtil.randomInt(6);
    }
    // Clearing the cache makes the old handles stale, so every image drawDiceTable uses is loaded
    // again below.
    StrategyScreen.instance.imageCache.clear();
    StrategyScreen.instance.showDialog(false, false, false, null, "菜单", "返回", false, false);
    totalBet = 0;
    placedChips.removeAllElements();
    for (int i = 0; i < bets.length; i++) {
      for (int j = 0; j < bets[i].length; j++) {
        bets[i][j] = 0;
      }
    }
    state = 0;
    inMenu = false;
    // Needs betOdds, set above, because the prompt quotes the odds of the current bet type.
    showBetPrompt();
    netGain = 0;

    tiaoImage2 = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/tiao_002.png", -1, false);
    tiaoImage4 = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/tiao_004.png", -1, false);
    tiaoImage6 = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/tiao_006.png", -1, false);
    shuzi2Image = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/shuzi_002.png", -1, false);
    ui6Image = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/ui6.png", -1, 
       false);
    diceImage = StrategyScreen.instance.imageCache.addOrLoadImage("/shaizi.png", -1, 
       false);
    diceFaceImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/shaizi2.png", -1, 
       false);
    chipImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/chouma.png", -1, 
       false);
    bigImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/big.png", -1, 
       false);
    smallImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/small.png", -1, 
       false);
    numberImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/number.png", -1, 
       false);
    redNumberImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/UI/rednumber.png", -1, false);
    brownNumberImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/UI/brownnumber.png", -1, false);
    buttonImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/button.png", -1, 
       false);
    // The game starts in spot choice with msgBox visible, not the chip grid.
    bettingOpen = false;
  }

  /**
   * Builds the prompt for the spot under the cursor: a label for the spot, the odds of its bet
   * type, and a key hint. Face and triple spots are shown as betSub + 1 (1..6), and total spots as
   * betSub + 4, so spot 0 reads 4 and spot 13 reads 17.
   */
  private static void showBetPrompt()
  {
    StringBuffer sb = new StringBuffer("押");
    switch (betType)
    {
    case 0:
      sb.append(betSub == 0 ? "小" : "大");
      break;
    case 1:
      sb.append("单骰" + (betSub + 1) + "点");
      break;
    case 2:
      sb.append("三骰" + (betSub + 1) + "点");
      break;
    case 3:
      sb.append("任意三骰");
      break;
    case 4:
      sb.append("骰和" + (betSub + 4) + "点");
    }

    sb.append(",赔率买1赔" + betOdds[betType]);
    sb.append("/n按5键确认投注,左软键开盘");
    msgBox.setText(sb.toString());
  }

  /**
   * Advances the dice game by one frame. It moves flying chips, then handles exit and menu keys,
   * then runs the step for the current state. Keys are cleared at the end or on each early return,
   * so one press acts at most once.
   */
  public static void updateDice()
  {
    // A flying chip takes ten frames to arrive, and on arrival its value is added to its spot.
    // Removing element i and stepping i back keeps the loop from skipping the chip that moves into
    // slot i. Chips only advance while betting, in states 0 and 1.
    if ((state <= 1) && (placedChips.size() > 0)) {
      for (int i = 0; i < placedChips.size(); i++) {
        int[] chip = (int[])placedChips.elementAt(i);
        chip[0] += 1;
        if (chip[0] >= 10) {
          bets[chip[1]][chip[2]] += chipValues[chip[3]];
          placedChips.removeElementAt(i);
          i--;
        }
      }
    }
    tick += 1;
    // Exit and menu keys are handled first and return at once, so the same press cannot also act
    // in the state switch below.
    if ((state == 0) || (state == 1)) {
      if (!inMenu) {
        // Outside the menu, 262144 leaves the game through onTick(0) and 131072 opens the menu.
        // Inside the menu, 262144 only closes it.
        if (GameCanvas.instance.isKeyHeld(262144)) {
          StrategyScreen.instance.onTick(0);
          GameCanvas.instance.clearKeys();
          return;
        }
        if (GameCanvas.instance.isKeyHeld(131072)) {
          inMenu = true;
          GameCanvas.instance.clearKeys();
          return;
        }
      }
      else if (inMenu) {
        if (GameCanvas.instance.isKeyHeld(262144)) {
          inMenu = false;
          GameCanvas.instance.clearKeys();
          return;
        }
        // menuIndex stays within 0..2, one value per entry of betMenuItems.
        if ((menuIndex > 0) && (GameCanvas.instance.isKeyHeld(16384))) {
          menuIndex -= 1;
          GameCanvas.instance.clearKeys();
          return;
        }
        if ((menuIndex < 2) && (GameCanvas.instance.isKeyHeld(32768))) {
          menuIndex += 1;
          GameCanvas.instance.clearKeys();
          return;
        }
      }
    }
    else if (state == 3) {
      // After a result, 262144 also leaves the game.
      if (GameCanvas.instance.isKeyHeld(262144)) {
        StrategyScreen.instance.onTick(0);
        GameCanvas.instance.clearKeys();
        return;
      }
    }

    switch (state)
    {
    case 0:
      if (inMenu)
      {
        // 196640 contains the bits of both 65568 and 131072, so either key confirms a menu entry.
        // In state 0, entry 1 only closes the menu.
        if (GameCanvas.instance.isKeyHeld(196640)) {
          if (menuIndex == 0) {
            sendBets();
          } else if (menuIndex == 2) {
            totalBet = 0;
            for (int i = 0; i < bets.length; i++) {
              for (int j = 0; j < bets[i].length; j++) {
                bets[i][j] = 0;
              }
            }
          }
          inMenu = false;
          bettingOpen = false;
          // Sending shows its own message, so the bet prompt is restored only for the other
          // entries.
          if (menuIndex != 0) {
            showBetPrompt();
          }
        }
      }
      else
      {
        // Up skips bet type 1: from 2 it goes to 0, and from 1 it only refreshes the prompt. Type
        // 1 is reached sideways from small and big, and betSub is reset because the new type has a
        // different number of spots.
        if ((GameCanvas.instance.isKeyHeld(16384)) && (betType > 0)) {
          if (betType > 1) {
            betType -= 1;
            if (betType == 1) {
              betType -= 1;
            }
            betSub = 0;
          }
          showBetPrompt();
        } else if ((GameCanvas.instance.isKeyHeld(32768)) && (betType < 4)) {
          betType += 1;
          if (betType == 1) {
            betType += 1;
          }
          betSub = 0;
          showBetPrompt();
        } else if (GameCanvas.instance.isKeyHeld(4096)) {
          if ((betType == 0) && (betSub == 1)) {
            betType += 1;
            betSub = 5;
          } else if (betSub > 0) {
            betSub -= 1;
          } else if (betType == 1) {
            betType -= 1;
          }
          showBetPrompt();
        } else if (GameCanvas.instance.isKeyHeld(8192)) {
          if ((betType == 0) && (betSub == 0)) {
            betType += 1;
          } else if (betSub < optionCounts[betType] - 1) {
            betSub += 1;
          } else if (betType == 1) {
            betType -= 1;
            betSub = 1;
          }
          showBetPrompt();
        }
        else if (GameCanvas.instance.isKeyHeld(65568)) {
          state += 1;
          bettingOpen = true;
        }
      }
      break;
    case 1:
      if (inMenu)
      {
        if (GameCanvas.instance.isKeyHeld(196640)) {
          // In chip choice, entry 1 returns to spot choice with stakes kept, and entry 2 clears
          // every stake before returning.
          if (menuIndex == 0)
            sendBets();
          else if (menuIndex == 1)
            state -= 1;
          else if (menuIndex == 2) {
            totalBet = 0;
            for (int i = 0; i < bets.length; i++) {
              for (int j = 0; j < bets[i].length; j++) {
                bets[i][j] = 0;
              }
            }
            state -= 1;
          }

          inMenu = false;
          bettingOpen = false;
          if (menuIndex != 0)
            showBetPrompt();
        }
      }
      else
      {
        // Chips sit four per row, and chipIndex % 4 is the column. Right and down only move to a
        // chip that gold minus totalBet can pay. Down is allowed only from index 0, because 0 + 4
        // = 4 is the last chip.
        if ((GameCanvas.instance.isKeyHeld(4096)) && (chipIndex % 4 > 0)) {
          chipIndex -= 1;
        } else if ((GameCanvas.instance.isKeyHeld(8192)) && (chipIndex % 4 < 3) && (chipIndex < chipValues.length - 1) && (chipValues[(chipIndex + 1)] <= StrategyScreen.instance.messageBox.gold - totalBet))
        {
          chipIndex += 1;
        } else if ((GameCanvas.instance.isKeyHeld(16384)) && (chipIndex >= 4)) {
          chipIndex -= 4;
        } else if ((GameCanvas.instance.isKeyHeld(32768)) && (chipIndex < chipValues.length - 4) && (chipValues[(chipIndex + 4)] <= StrategyScreen.instance.messageBox.gold - totalBet))
        {
          chipIndex += 4;
        }
        else if (GameCanvas.instance.isKeyHeld(65568)) {
          // Nothing happens if the selected chip is no longer affordable.
          if (StrategyScreen.instance.messageBox.gold - totalBet >= chipValues[chipIndex])
          {
            // Chips still flying to another spot of the same type are landed first, so the loop
            // below sees their value in bets and removes it from totalBet.
            boolean otherSpotPending = false;
            for (int i = 0; (i < placedChips.size()) && (!otherSpotPending); i++) {
              int[] chip = (int[])placedChips.elementAt(i);
              if ((chip[1] == betType) && (chip[2] != betSub)) {
                otherSpotPending = true;
              }
            }
            if (otherSpotPending) {
              commitChips();
            }
            // only one spot per bet type may hold a stake
            for (int i = 0; i < bets[betType].length; i++) {
              if ((i != betSub) && (bets[betType][i] != 0)) {
                totalBet -= bets[betType][i];
                bets[betType][i] = 0;
              }
            }
            // A round is capped at 1000 in stakes. The chip is refused and the grid is hidden so
            // the message shows; any other spots of this type cleared above stay cleared.
            if (totalBet + chipValues[chipIndex] > 1000) {
              msgBox.setText("/r最多押注 1000");
              bettingOpen = false;
              break;
            }
            totalBet += chipValues[chipIndex];
            // totalBet counts the chip at once, but bets receives it only when the ten-frame
            // flight ends or commitChips runs.
            placedChips.addElement(new int[] { 0, betType, betSub, chipIndex });
            // Moves the selection down to the largest chip still affordable. With 300 left and the
            // 500 chip selected, it drops to 100. It stops at index 0 even if that chip cannot be
            // paid.
            while (StrategyScreen.instance.messageBox.gold - totalBet < chipValues[chipIndex]) {
              if (chipIndex <= 0) break;
              chipIndex -= 1;
            }
          }
        }
      }
      break;
    case 2:
      // Re-randomising every frame animates the rolling dice until a result is applied.
      for (int i = 0; i < diceValues.length; i++) {
        diceValues[i] = GameUtil.randomInt(6);
      }
      // A reply is applied only after ten seconds, even if it arrived sooner.
      if ((System.currentTimeMillis() - startTime > 10000L) && 
        (pendingReplies.size() > 0)) {
        String msgStr = (String)pendingReplies.elementAt(0);
        if (!msgStr.startsWith("GC-ERR")) {
          // Drops the six-character prefix and an optional trailing '|', leaving comma-separated
          // faces 1..6, which are shifted to 0..5 below.
          msgStr = msgStr.substring(6);
          if (msgStr.endsWith("|")) {
            msgStr = msgStr.substring(0, msgStr.length() - 1);
          }
          diceValues = GameUtil.splitToInts(msgStr, ",");
          for (int i = 0; i < diceValues.length; i++) {
            diceValues[i] -= 1;
          }
          int win = 0;

          // sum adds zero-based faces, so it runs 0..15 and equals the face total minus 3. sum <=
          // 7 means a total of 10 or less, which pays small. Example: faces 2, 3, 4 give 1 + 2 + 3
          // = 6, which pays small.
          int sum = diceValues[0] + diceValues[1] + diceValues[2];
          if ((sum <= 7) && (bets[0][0] > 0)) {
            // The payout includes the stake: 100 at odds 1 returns 200. The spot becomes -1 so it
            // blinks as a winner.
            win += bets[0][0] * (betOdds[0] + 1);
            bets[0][0] = -1;
          } else if ((sum > 7) && (bets[0][1] > 0)) {
            win += bets[0][1] * (betOdds[0] + 1);
            bets[0][1] = -1;
          }
          // Only the first staked face is checked. The outer break ends the search whether or not
          // that face won, which fits chip placement allowing one spot per bet type.
          for (int i = 0; i < bets[1].length; i++) {
            if (bets[1][i] > 0) {
              for (int j = 0; j < 3; j++) {
                if (diceValues[j] == i) {
                  win += bets[1][i] * (betOdds[1] + 1);
                  bets[1][i] = -1;
                  break;
                }
              }
              break;
            }
          }
          // A specific triple pays only on the spot matching the tripled face, and any triple pays
          // on the single spot of type 3.
          if ((diceValues[0] == diceValues[1]) && (diceValues[1] == diceValues[2]) && (bets[2][diceValues[0]] > 0))
          {
            win += bets[2][diceValues[0]] * (betOdds[2] + 1);
            bets[2][diceValues[0]] = -1;
          }
          if ((diceValues[0] == diceValues[1]) && (diceValues[1] == diceValues[2]) && (bets[3][0] > 0))
          {
            win += bets[3][0] * (betOdds[3] + 1);
            bets[3][0] = -1;
          }
          // The total spot index is sum - 1. Zero-based sum 6, a face total of 9, reads
          // bets[4][5], which is labelled 5 + 4 = 9. Totals 3 and 18 (sum 0 and 15) have no spot.
          if ((sum > 0) && (sum < 15) && (bets[4][(sum - 1)] > 0)) {
            win += bets[4][(sum - 1)] * (betOdds[4] + 1);
            bets[4][(sum - 1)] = -1;
          }
          StringBuffer sb = new StringBuffer();
          // win is compared with the whole stake, so a partial win that returns less than was
          // staked still reports the house as winner.
          if (win < totalBet)
            sb.append("很遗憾,庄家获胜.");
          else if (win > totalBet)
            sb.append("恭喜你,赢得金币" + (win - totalBet));
          else if (win == totalBet) {
            sb.append("平局");
          }
          sb.append("/n按5键继续投注");
          msgBox.setText(sb.toString());
          // Gold was not reduced while betting, so only the net change is applied. Losing stakes
          // disappear when totalBet is reset, and their spots stay positive so they remain filled
          // until the next round.
          StrategyScreen.instance.messageBox.gold += win - totalBet;
          netGain += win - totalBet;

          totalBet = 0;
          MenuDialog.setLabels("确定", "返回");

          state = 3;
        } else {
          state = 99;
          MenuDialog.setLabels("确定", null);
          msgBox.setText("网络异常,5键重新下注");
        }
        // Any other queued replies are discarded together with the one that was used.
        pendingReplies.removeAllElements();
      }
      break;
    case 3:
      // Clearing bets also removes the -1 winner marks, so the table returns to empty spot choice.
      if (GameCanvas.instance.isKeyHeld(196640)) {
        for (int i = 0; i < bets.length; i++) {
          for (int j = 0; j < bets[i].length; j++) {
            bets[i][j] = 0;
          }
        }
        state = 0;
        showBetPrompt();
      }
      break;
    case 99:
      if (GameCanvas.instance.isKeyHeld(196640)) {
        for (int i = 0; i < bets.length; i++) {
          for (int j = 0; j < bets[i].length; j++) {
            bets[i][j] = 0;
          }
        }
        totalBet = 0;
        state = 0;
        showBetPrompt();
      }
      break;
    }

    GameCanvas.instance.clearKeys();
  }

  /**
   * Lands every flying chip, then, if anything is staked, sends the round and enters state 2. Each
   * of the five fields is "spot#stake" for the first positive spot of its type, or a single space,
   * and every field ends with a comma. Spots are encoded as: type 0 zero-based, types 1 and 2 the
   * face 1..6, type 3 always 1, type 4 the total 4..17. Example: 100 on big and 50 on total 10
   * send "GC-DICE 1#100, , , ,10#50,".
   */
  private static void sendBets() {
    commitChips();
    // state is reset before the empty check, so with no stake the game simply returns to spot
    // choice.
    state = 0;
    if (totalBet < 1) {
      return;
    }
    StringBuffer sb = new StringBuffer("GC-DICE ");
    boolean b0 = true;
    for (int i = 0; i < bets[0].length; i++) {
      if (bets[0][i] > 0) {
        b0 = false;
        sb.append(i + "#" + bets[0][i]);
        break;
      }
    }
    if (b0) sb.append(' ');
    sb.append(',');

    b0 = true;
    for (int i = 0; i < bets[1].length; i++) {
      if (bets[1][i] > 0) {
        b0 = false;
        sb.append(i + 1 + "#" + bets[1][i]);
        break;
      }
    }
    if (b0) sb.append(' ');
    sb.append(',');

    b0 = true;
    for (int i = 0; i < bets[2].length; i++) {
      if (bets[2][i] > 0) {
        b0 = false;
        sb.append(i + 1 + "#" + bets[2][i]);
        break;
      }
    }
    if (b0) sb.append(' ');
    sb.append(',');

    b0 = true;
    if (bets[3][0] > 0) {
      sb.append("1#" + bets[3][0]);
      b0 = false;
    }
    if (b0) sb.append(' ');
    sb.append(",");

    b0 = true;
    for (int i = 0; i < bets[4].length; i++) {
      if (bets[4][i] > 0) {
        b0 = false;
        sb.append(i + 4 + "#" + bets[4][i]);
        break;
      }
    }
    if (b0) sb.append(' ');
    sb.append(",");

    // Sent with request code 1057. State 2 then reads the answer from pendingReplies.
    GameCanvas.instance.onMessage(1057, sb.toString());
    // Starts the ten-second minimum roll that state 2 measures.
    startTime = System.currentTimeMillis();
    state = 2;
    MenuDialog.setLabels(null, null);
    msgBox.setText("庄家摇骰,买定离手");
    bettingOpen = false;
  }

  /**
   * Adds every flying chip's value to its spot at once, newest first, and empties placedChips. The
   * order does not change the totals.
   */
  private static void commitChips()
  {
    while (placedChips.size() > 0) {
      int[] chip = (int[])placedChips.elementAt(placedChips.size() - 1);
      placedChips.removeElementAt(placedChips.size() - 1);
      bets[chip[1]][chip[2]] += chipValues[chip[3]];
    }
  }

  /**
   * Common frame for the dice, slot and lottery screens: a 15 by 18 grid of 16-pixel tiles clipped
   * to 240 by 284, the lower panel, borders, and MenuDialog's menu.
   */
  private static void drawBackground(Graphics g)
  {
    g.setClip(0, 0, 240, 284);
    for (int x = 0; x < 15; x++)
      for (int y = 0; y < 18; y++) {
        // x << 4 and y << 4 are the tile coordinates times 16.
        StrategyScreen.instance.imageCache.drawImage(g, x << 4, y << 4, tiaoImage6, 16, 0, 16, 16);
      }
    // The clip is restored to the full screen because all later drawing assumes it.
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    StrategyScreen.instance.imageCache.drawNinePatch(g, ui6Image, 5, 
       204, 
       230, 
       73);
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    g.setColor(0);
    g.drawRect(2, 2, 239 - 4, 285 + 1);
    g.drawRect(0, 0, 239, 319 + 1);

    MenuDialog.drawMenu(g, -1);

    g.setColor(94, 115, 95);
    g.drawLine(1, 1, 1, 275);
    g.setColor(47, 62, 50);
    g.drawLine(2, 1, 238, 1);
    g.drawLine(238, 1, 238, 275);
  }

  /**
   * Bottom status line: gold minus the current stake, and netGain, both drawn from the shuzi digit
   * strip with 5 by 7 glyphs, plus three chip icons.
   */
  private static void drawHud(Graphics g)
  {
    StrategyScreen.instance.imageCache.drawImage(g, 150, 266, tiaoImage4, 0, 0, 13, 14);
    StrategyScreen.instance.imageCache.drawImage(g, 165, 266, tiaoImage2, 0, 0, 67, 15);
    StrategyScreen.instance.imageCache.drawImage(g, 18, 266, tiaoImage2, 0, 0, 67, 15);

    StrategyScreen.instance.imageCache.drawDigits(g, shuzi2Image, StrategyScreen.instance.messageBox.gold - totalBet, 
       228, 
       269, 
       5, 
       7);

    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    // For a loss, the glyph at column 55 of the strip is drawn just left of the digits of
    // -netGain. With netGain -120, digitCount is 3, so it goes at x = 75 - 15 = 60.
    if (netGain < 0) {
      StrategyScreen.instance.imageCache.drawRegion(g, 
         shuzi2Image, 
         55, 
         0, 
         5, 
         7, 
         0, 
         75 - 5 * MenuDialog.digitCount(-netGain), 
         269, 
         0);
    }
    StrategyScreen.instance.imageCache.drawDigits(g, shuzi2Image, Math.abs(netGain), 
       80, 
       269, 
       5, 
       7);

    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    // Three chip icons spaced 4 pixels apart, at x 86, 90 and 94.
    for (int i = 0; i < 3; i++)
      StrategyScreen.instance.imageCache.drawRegion(g, 
         chipImage, 
         0, 
         0, 
         11, 
         11, 
         0, 
         86 + (i << 2), 
         268, 
         0);
  }

  /**
   * Draws the whole dice screen from the current fields, in layers: background and HUD, dice,
   * table lines, spot highlights, labels, chip stacks and odds, then the chip grid or the message,
   * the flying chips, and the menu on top.
   */
  public static void drawDiceTable(Graphics g)
  {
    drawBackground(g);
    drawHud(g);

    // Each die shows frame diceValues[i] of a strip of 30-pixel frames, so face value 0 is the
    // first frame.
    StrategyScreen.instance.imageCache.drawImage(g, 75, 9, diceImage, 30 * diceValues[0], 0, 30, 30);
    StrategyScreen.instance.imageCache.drawImage(g, 106, 9, diceImage, 30 * diceValues[1], 0, 30, 30);
    StrategyScreen.instance.imageCache.drawImage(g, 137, 9, diceImage, 30 * diceValues[2], 0, 30, 30);

    // White ruling of the table cells. The highlight rectangles below fill the cells inside these
    // lines.
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    g.setColor(16777215);
    g.drawLine(15, 15, 15, 189);
    g.drawLine(27, 75, 27, 160);
    g.drawLine(69, 15, 69, 74);
    g.drawLine(86, 58, 86, 74);
    g.drawLine(103, 58, 103, 74);
    g.drawLine(120, 58, 120, 74);
    g.drawLine(137, 58, 137, 74);
    g.drawLine(154, 58, 154, 74);
    g.drawLine(171, 15, 171, 74);
    g.drawLine(225, 15, 225, 189);
    g.drawLine(58, 87, 58, 117);
    g.drawLine(89, 87, 89, 117);
    g.drawLine(120, 87, 120, 117);
    g.drawLine(151, 87, 151, 117);
    g.drawLine(182, 87, 182, 117);
    g.drawLine(213, 75, 213, 160);
    g.drawLine(30, 173, 30, 189);
    g.drawLine(45, 173, 45, 189);
    g.drawLine(60, 173, 60, 189);
    g.drawLine(75, 173, 75, 189);
    g.drawLine(90, 173, 90, 189);
    g.drawLine(105, 173, 105, 189);
    g.drawLine(120, 173, 120, 189);
    g.drawLine(135, 173, 135, 189);
    g.drawLine(150, 173, 150, 189);
    g.drawLine(165, 173, 165, 189);
    g.drawLine(180, 173, 180, 189);
    g.drawLine(195, 173, 195, 189);
    g.drawLine(210, 173, 210, 189);
    g.drawLine(15, 15, 69, 15);
    g.drawLine(15, 27, 69, 27);
    g.drawLine(171, 15, 225, 15);
    g.drawLine(171, 27, 225, 27);
    g.drawLine(69, 45, 171, 45);
    g.drawLine(69, 57, 171, 57);
    g.drawLine(15, 74, 225, 74);
    g.drawLine(27, 86, 213, 86);
    g.drawLine(27, 117, 213, 117);
    g.drawLine(27, 129, 213, 129);
    g.drawLine(15, 160, 225, 160);
    g.drawLine(15, 172, 225, 172);
    g.drawLine(15, 189, 225, 189);

    // cursor spot blinks, staked spots are filled, winning spots blink after the roll
    g.setColor(14830080);
    // While betting (state 0 or 1), the spot under the cursor only blinks, even if it holds a
    // stake. Other spots are filled when staked and blink when marked -1 as winners.
    if ((state <= 1) && (betType == 0) && (betSub == 0)) {
      if (tick / 2 % 2 == 0)
        g.fillRect(16, 28, 53, 46);
    } else if (bets[0][0] > 0) {
      g.fillRect(16, 28, 53, 46);
    } else if ((bets[0][0] < 0) && (tick / 2 % 2 == 0)) {
      g.fillRect(16, 28, 53, 46);
    }
    if ((state <= 1) && (betType == 0) && (betSub == 1)) {
      if (tick / 2 % 2 == 0)
        g.fillRect(172, 28, 53, 46);
    } else if (bets[0][1] > 0) {
      g.fillRect(172, 28, 53, 46);
    } else if ((bets[0][1] < 0) && (tick / 2 % 2 == 0)) {
      g.fillRect(172, 28, 53, 46);
    }
    for (int i = 0; i < 6; i++) {
      if ((state <= 1) && (betType == 1) && (betSub == i)) {
        if (tick / 2 % 2 == 0)
          g.fillRect(70 + i * 17, 58, 16, 16);
      } else if (bets[1][i] > 0) {
        g.fillRect(70 + i * 17, 58, 16, 16);
      } else if ((bets[1][i] < 0) && (tick / 2 % 2 == 0)) {
        g.fillRect(70 + i * 17, 58, 16, 16);
      }
    }
    for (int i = 0; i < 6; i++) {
      if ((state <= 1) && (betType == 2) && (betSub == i)) {
        if (tick / 2 % 2 == 0)
          g.fillRect(28 + i * 31, 87, 30, 30);
      } else if (bets[2][i] > 0) {
        g.fillRect(28 + i * 31, 87, 30, 30);
      } else if ((bets[2][i] < 0) && (tick / 2 % 2 == 0)) {
        g.fillRect(28 + i * 31, 87, 30, 30);
      }
    }
    if ((state <= 1) && (betType == 3) && (betSub == 0)) {
      if (tick / 2 % 2 == 0)
        g.fillRect(28, 130, 185, 30);
    } else if (bets[3][0] > 0) {
      g.fillRect(28, 130, 185, 30);
    } else if ((bets[3][0] < 0) && (tick / 2 % 2 == 0)) {
      g.fillRect(28, 130, 185, 30);
    }
    for (int i = 0; i < 14; i++) {
      if ((state <= 1) && (betType == 4) && (betSub == i)) {
        if (tick / 2 % 2 == 0)
          g.fillRect(16 + i * 15, 173, 14, 16);
      } else if (bets[4][i] > 0) {
        g.fillRect(16 + i * 15, 173, 14, 16);
      } else if ((bets[4][i] < 0) && (tick / 2 % 2 == 0)) {
        g.fillRect(16 + i * 15, 173, 14, 16);
      }
    }

    // Labels for small and big, then one die face over each of the six face spots.
    StrategyScreen.instance.imageCache.drawImageAt(g, smallImage, 32, 33, 0, 0);
    for (int i = 0; i < 6; i++) {
      StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, i * 12, 0, 12, 12, 0, 72 + i * 17, 60, 0);
    }
    StrategyScreen.instance.imageCache.drawImageAt(g, bigImage, 187, 33, 0, 0);

    // Each specific-triple spot shows three copies of one face. The any-triple row below repeats
    // the same six groups.
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 0, 0, 12, 12, 0, 37, 89, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 0, 0, 12, 12, 0, 30, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 0, 0, 12, 12, 0, 44, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 12, 0, 12, 12, 0, 68, 89, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 12, 0, 12, 12, 0, 61, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 12, 0, 12, 12, 0, 75, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 24, 0, 12, 12, 0, 99, 89, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 24, 0, 12, 12, 0, 92, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 24, 0, 12, 12, 0, 106, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 36, 0, 12, 12, 0, 130, 89, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 36, 0, 12, 12, 0, 123, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 36, 0, 12, 12, 0, 137, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 48, 0, 12, 12, 0, 161, 89, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 48, 0, 12, 12, 0, 154, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 48, 0, 12, 12, 0, 168, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 60, 0, 12, 12, 0, 192, 89, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 60, 0, 12, 12, 0, 185, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 60, 0, 12, 12, 0, 199, 103, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 0, 0, 12, 12, 0, 42, 132, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 0, 0, 12, 12, 0, 35, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 0, 0, 12, 12, 0, 49, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 12, 0, 12, 12, 0, 70, 132, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 12, 0, 12, 12, 0, 63, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 12, 0, 12, 12, 0, 77, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 24, 0, 12, 12, 0, 98, 132, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 24, 0, 12, 12, 0, 91, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 24, 0, 12, 12, 0, 105, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 36, 0, 12, 12, 0, 131, 132, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 36, 0, 12, 12, 0, 124, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 36, 0, 12, 12, 0, 138, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 48, 0, 12, 12, 0, 159, 132, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 48, 0, 12, 12, 0, 152, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 48, 0, 12, 12, 0, 166, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 60, 0, 12, 12, 0, 187, 132, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 60, 0, 12, 12, 0, 180, 146, 0);
    StrategyScreen.instance.imageCache.drawRegion(g, diceFaceImage, 60, 0, 12, 12, 0, 194, 146, 0);

    // Totals 4..17, one per 15-pixel cell from left to right. Two-digit totals are shifted 2
    // pixels right.
    for (int i = 4; i <= 17; i++) {
      StrategyScreen.instance.imageCache.drawDigits(g, numberImage, i, 26 + (i - 4) * 15 + (i > 9 ? 2 : 0), 178, 5, 7);
    }
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

    // chip stack height grows with the number of digits of the stake
    for (int i = 0; i < bets.length; i++) {
      for (int j = 0; j < bets[i].length; j++) {
        if (bets[i][j] > 0) {
          // The stack height is the stake's digit count minus one. A stake of 500 has 3 digits, so
          // 2 chips are drawn, each 2 pixels above the last. A stake below 10 would draw none.
          int count = MenuDialog.digitCount(bets[i][j]) - 1;
          int level = 0;
          while (count > 0) {
            StrategyScreen.instance.imageCache.drawRegion(g, 
               chipImage, 
               0, 
               0, 
               11, 
               11, 
               0, 
               spotPos[i][j][0], 
               spotPos[i][j][1] - (level << 1), 
               0);
            count--;
            level++;
          }
        }
      }
    }

    // Odds labels. Small and big both show betOdds[0].
    drawNumber(g, betOdds[0], 36, 18);
    drawNumber(g, betOdds[0], 194, 18);
    drawNumber(g, betOdds[1], 107, 48);
    drawNumber(g, betOdds[2], 107, 77);
    drawNumber(g, betOdds[3], 107, 120);
    drawNumber(g, betOdds[4], 107, 163);

    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    // The chip grid and msgBox share the lower panel, so only one of them is drawn.
    if (bettingOpen) {
      drawChipGrid(g);
    } else {
      msgBox.drawPage(g, 
         120 - msgBox.width / 2, 
         240 - msgBox.height / 2, 7549962, 0);
    }

    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    // A flying chip's position is linear in its step chip[0], going from its grid slot to its
    // spot. Example: chip 0 flying to small at step 5 is drawn at x = 41 - (41 - 36) * 5 / 10 = 39
    // and y = 218 - (218 - 60) * 5 / 10 = 139.
    for (int i = 0; i < placedChips.size(); i++) {
      int[] chip = (int[])placedChips.elementAt(i);
      // Picks the sprite column from the chip index: chips 0..2 use column 0, 3..5 use column 11,
      // and 6 and above use column 22.
      int dx = 0;
      if ((chip[3] > 2) && (chip[3] < 6))
        dx = 11;
      else if (chip[3] >= 6) {
        dx = 22;
      }
      StrategyScreen.instance.imageCache.drawRegion(g, 
         chipImage, 
         dx, 
         0, 
         11, 
         11, 
         0, 
         chipSlotPos[chip[3]][0] - (chipSlotPos[chip[3]][0] - spotPos[chip[1]][chip[2]][0]) * chip[0] / 10, 
         chipSlotPos[chip[3]][1] - (chipSlotPos[chip[3]][1] - spotPos[chip[1]][chip[2]][1]) * chip[0] / 10, 
         0);
    }

    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    // Three buttons stacked 28 pixels apart. The selected one takes the top half of the button
    // image and font 1.
    if (inMenu) {
      for (int i = 0; i < 3; i++) {
        StrategyScreen.instance.imageCache.drawRegion(g, 
           buttonImage, 
           0, 
           i == menuIndex ? 0 : 28, 
           88, 
           28, 
           0, 
           -10, 
           225 + i * 28, 
           6);
        MenuDialog.setFontIndex(i == menuIndex ? 1 : 0);
        MenuDialog.drawText(g, betMenuItems[i], 11, 225 + i * 28, 6);
      }
    }
  }

  /**
   * Draws the available chips four per row in the slots of chipSlotPos. The selected slot blinks
   * with two circles around its centre, and each value is drawn right-aligned below its chip.
   */
  private static void drawChipGrid(Graphics g)
  {
    g.setColor(16777215);
    for (int row = 0; row < 2; row++) {
      // The column loop stops at chipValues.length, so the second row holds only one chip.
      for (int col = 0; (col < 4) && ((row << 2) + col < chipValues.length); col++) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int index = (row << 2) + col;
        // Circles of radius 6 and 8 around the point 4 pixels right and down from the slot corner,
        // drawn on the on-phase of the blink.
        if ((chipIndex == index) && (tick / 2 % 2 == 0)) {
          drawCircle(g, 45 + col * 46, 222 + row * 25, 6);
          drawCircle(g, 45 + col * 46, 222 + row * 25, 8);
        }
        int dx = 0;
        if ((index > 2) && (index < 6))
          dx = 11;
        else if (index >= 6) {
          dx = 22;
        }
        StrategyScreen.instance.imageCache.drawRegion(g, 
           chipImage, 
           dx, 
           0, 
           11, 
           11, 
           0, 
           41 + col * 46, 
           218 + row * 25, 
           0);
        // affordable chips in red, the rest in brown
        if (StrategyScreen.instance.messageBox.gold - totalBet >= chipValues[index]) {
          StrategyScreen.instance.imageCache.drawDigitsRightAligned(g, 
             redNumberImage, 
             chipValues[index], 
             41 + col * 46, 
             233 + row * 25, 
             5, 
             7);
        } else {
          StrategyScreen.instance.imageCache.drawDigitsRightAligned(g, 
             brownNumberImage, 
             chipValues[index], 
             41 + col * 46, 
             233 + row * 25, 
             5, 
             7);
        }
      }
    }
  }

  /**
   * Full circle of the given radius around (x, y). drawArc takes a bounding box, so its corner is
   * radius back from the centre and its size is twice the radius.
   */
  private static void drawCircle(Graphics g, int x, int y, int radius)
  {
    g.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
  }

  /**
   * Draws the glyphs at columns 0 and 55 of the number strip, then the value right-aligned at x +
   * 10. The table screens draw every odds label this way.
   */
  private static void drawNumber(Graphics g, int value, int x, int y)
  {
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    StrategyScreen.instance.imageCache.drawRegion(g, 
       numberImage, 
       0, 
       0, 
       5, 
       7, 
       0, 
       x, 
       y, 
       0);
    StrategyScreen.instance.imageCache.drawRegion(g, 
       numberImage, 
       55, 
       0, 
       5, 
       7, 
       0, 
       x + 5, 
       y, 
       0);

    StrategyScreen.instance.imageCache.drawDigitsRightAligned(g, 
       numberImage, 
       value, 
       x + 10, 
       y, 
       5, 
       7);
  }

  /**
   * Resets the slot screen. Each reel gets two random symbols 1..9: the upper at offset -36 and
   * the lower at 0, so the lower fills the window. Stakes and chips are cleared, the images are
   * reloaded, and the chip grid opens at once.
   */
  public static void startSlot()
  {
    if (slotOdds == null) {
      slotOdds = StrategyScreen.instance.calculator.slotOdds;
    }
    for (int i = 0; i < reels.length; i++)
      for (int j = 0; j < reels[i].length; j++) {
        reels[i][j][0] = (GameUtil.randomInt(9) + 1);
        // (j - 1) * reelHeight gives -36 for the upper symbol and 0 for the lower one.
        reels[i][j][1] = ((j - 1) * reelHeight);
      }
    StrategyScreen.instance.imageCache.clear();
    StrategyScreen.instance.showDialog(false, false, false, null, "确定", "返回", false, false);
    totalBet = 0;
    slotPending = 0;
    placedChips.removeAllElements();
    state = 0;
    netGain = 0;

    tiaoImage2 = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/tiao_002.png", -1, false);
    tiaoImage4 = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/tiao_004.png", -1, false);
    tiaoImage6 = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/tiao_006.png", -1, false);
    shuzi2Image = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/shuzi_002.png", -1, false);
    ui6Image = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/ui6.png", -1, 
       false);
    diceImage = StrategyScreen.instance.imageCache.addOrLoadImage("/shaizi.png", -1, 
       false);
    diceFaceImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/shaizi2.png", -1, 
       false);
    chipImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/chouma.png", -1, 
       false);
    bigImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/big.png", -1, 
       false);
    smallImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/small.png", -1, 
       false);
    numberImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/number.png", -1, 
       false);
    redNumberImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/UI/rednumber.png", -1, false);
    brownNumberImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/UI/brownnumber.png", -1, false);
    buttonImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/button.png", -1, 
       false);
    resImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/res.png", -1, 
       false);
    bingImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/bing.png", -1, 
       false);

    // Unlike the dice game, slot betting begins directly with the chip grid and has no spot
    // choice.
    bettingOpen = true;
  }

  /**
   * Advances the slot game by one frame: exit key, chip flight, then the state step. Keys are
   * cleared at the end or on the early return.
   */
  public static void updateSlot()
  {
    // Leaving is allowed in every state except while the spin is running or its reels are stopping.
    if ((state != 1) && (state != 2) && (GameCanvas.instance.isKeyHeld(262144))) {
      StrategyScreen.instance.onTick(1);
      GameCanvas.instance.clearKeys();
      return;
    }
    // Chips fly only while betting. On arrival their value goes to slotPending for the pile, since
    // totalBet already counts them.
    if ((state == 0) && (placedChips.size() > 0)) {
      for (int i = 0; i < placedChips.size(); i++) {
        int[] chip = (int[])placedChips.elementAt(i);
        chip[0] += 1;
        if (chip[0] >= 10) {
          slotPending += chipValues[chip[1]];
          placedChips.removeElementAt(i);
          i--;
        }
      }
    }
    tick += 1;
    switch (state) {
    case 0:
      // Same chip-grid navigation and affordability rules as the dice game's chip choice.
      if ((GameCanvas.instance.isKeyHeld(4096)) && (chipIndex % 4 > 0)) {
        chipIndex -= 1;
      } else if ((GameCanvas.instance.isKeyHeld(8192)) && (chipIndex % 4 < 3) && (chipIndex < chipValues.length - 1) && (chipValues[(chipIndex + 1)] <= StrategyScreen.instance.messageBox.gold - totalBet))
      {
        chipIndex += 1;
      } else if ((GameCanvas.instance.isKeyHeld(16384)) && (chipIndex >= 4)) {
        chipIndex -= 4;
      } else if ((GameCanvas.instance.isKeyHeld(32768)) && (chipIndex < chipValues.length - 4) && (chipValues[(chipIndex + 4)] <= StrategyScreen.instance.messageBox.gold - totalBet))
      {
        chipIndex += 4;
      } else if (GameCanvas.instance.isKeyHeld(65568)) {
        if (StrategyScreen.instance.messageBox.gold - totalBet >= chipValues[chipIndex]) {
          // The same 1000 cap as the dice game. The refused chip is not added, and the grid is
          // hidden so the message can show.
          if (totalBet + chipValues[chipIndex] > 1000) {
            msgBox.setText("/r最多押注 1000");
            bettingOpen = false;
            break;
          }
          totalBet += chipValues[chipIndex];
          placedChips.addElement(new int[] { 0, chipIndex });
          while (StrategyScreen.instance.messageBox.gold - totalBet < chipValues[chipIndex]) {
            if (chipIndex <= 0) break;
            chipIndex -= 1;
          }
        }
      }
      else if (GameCanvas.instance.isKeyHeld(131072)) {
        while (placedChips.size() > 0) {
          int[] chip = (int[])placedChips.elementAt(placedChips.size() - 1);
          placedChips.removeElementAt(placedChips.size() - 1);
          slotPending += chipValues[chip[1]];
        }
        if (totalBet > 0) {
          GameCanvas.instance.onMessage(1058, "GC-SLOT " + totalBet);
          startTime = System.currentTimeMillis();
          state = 1;
          MenuDialog.setLabels(null, null);
          msgBox.setText("开奖中..");
          bettingOpen = false;
        }
      }
      break;
    case 1:
      for (int i = 0; i < reels.length; i++) {
        // When the lower symbol has scrolled a full cell out of view, the upper symbol becomes the
        // lower one and a new random symbol enters at -36.
        if (reels[i][1][1] >= reelHeight) {
          reels[i][1][0] = reels[i][0][0];
          reels[i][1][1] = reels[i][0][1];
          reels[i][0][0] = (GameUtil.randomInt(9) + 1);
          reels[i][0][1] = (-reelHeight);
        }
        for (int j = 0; j < reels[i].length; j++) {
          reels[i][j][1] += reelHeight / 3;
        }
        // After reel i moves, the remaining reels wait a frame if reel i's entering symbol is now
        // exactly one step ahead of reel i + 1's. From the aligned start this holds after reel 0's
        // first move (-24 against -36). Over the next frames reel 1, then reel 2, start moving,
        // each one step behind the reel before it.
        if (i < 2)
        {
          if (reels[i][0][1] == reels[(i + 1)][0][1] + reelHeight / 3) {
            break;
          }
        }
      }

      // The spin lasts at least two seconds, even if the reply is already waiting.
      if (System.currentTimeMillis() - startTime > 2000L) {
        if (slotReplies.size() > 0) {
          String msgStr = (String)slotReplies.elementAt(0);
          if (msgStr.startsWith("GC-ERR")) {
            state = 99;
            MenuDialog.setLabels("确定", null);
            msgBox.setText("网络异常,5键重新下注");
          } else {
            msgStr = msgStr.substring(6);
            if (msgStr.endsWith("|")) {
              msgStr = msgStr.substring(0, msgStr.length() - 1);
            }
            // empty result: show three distinct symbols
            if (msgStr.length() == 0) {
              resultDigits[0] = (GameUtil.randomInt(9) + 1);
              // Each draw is repeated until it differs from the earlier symbols, so an empty reply
              // always settles as all-different, the no-win case.
              do {
                resultDigits[1] = (GameUtil.randomInt(9) + 1);
              }while (resultDigits[1] == resultDigits[0]);
              do {
                resultDigits[2] = (GameUtil.randomInt(9) + 1);
              }while ((resultDigits[2] == resultDigits[0]) || (resultDigits[2] == resultDigits[1]));
            }
            else {
              resultDigits = GameUtil.splitToInts(msgStr, ",");
            }
            if (reelStopped == null) {
              reelStopped = new boolean[3];
            } else {
              for (int i = 0; i < reelStopped.length; i++) {
                reelStopped[i] = false;
              }
            }
            state = 2;
            // Sets tick from reel 0's entering offset in steps, so the stop windows line up with
            // the scroll phase. Example: with that symbol at -24, tick becomes -2. Reel 0's next
            // hand-over then falls on tick 1, inside its result window, and that result symbol is
            // centred and stops at tick 3.
            tick = (reels[0][0][1] * 3 / reelHeight);
          }
          slotReplies.removeAllElements();
        }
      }
      break;
    case 2:
      // Stopping phase: each reel keeps scrolling until its stop window and is then frozen.
      for (int i = 0; i < reels.length; i++) {
        if (!reelStopped[i])
        {
          if (reels[i][1][1] >= reelHeight) {
            reels[i][1][0] = reels[i][0][0];
            reels[i][1][1] = reels[i][0][1];
            // Reel i takes resultDigits[i] as its entering symbol on ticks 7i to 7i + 2, and
            // random symbols at other times. It stops on ticks 7i + 3 to 7i + 5, on the frame its
            // lower symbol sits exactly one cell down. So reel 0 stops first, and the other two
            // follow about seven frames apart.
            if ((tick < i * 6 + i) || (tick >= i * 6 + 3 + i)) {
              reels[i][0][0] = (GameUtil.randomInt(9) + 1);
            }
            else {
              reels[i][0][0] = resultDigits[i];
            }
            reels[i][0][1] = (-reelHeight);
          }

          for (int j = 0; j < reels[i].length; j++) {
            reels[i][j][1] += reelHeight / 3;
          }
          if (reels[i][1][1] != reelHeight) continue;
          if ((tick < i * 6 + 3 + i) || (tick >= i * 6 + 6 + i)) continue;
          // On stopping, the entering symbol, now at offset 0, becomes the lower symbol and stays
          // centred. The new upper symbol at -36 lies outside the clipped window.
          reelStopped[i] = true;
          reels[i][1][0] = reels[i][0][0];
          reels[i][1][1] = reels[i][0][1];
          reels[i][0][0] = (GameUtil.randomInt(9) + 1);
          reels[i][0][1] = (-reelHeight);
        }
      }

      // Three equal symbols pay at the odds of that symbol. Exactly two equal symbols pay at
      // slotOdds[0]. All different pays nothing. Example: 3, 3, 5 sets winSpot 0 and returns
      // totalBet * (slotOdds[0] + 1), stake included.
      if ((reelStopped[0]) && (reelStopped[1]) && (reelStopped[2]))
      {
        int win = 0;

        if ((resultDigits[0] == resultDigits[1]) && (resultDigits[1] == resultDigits[2]))
        {
          winSpot = resultDigits[0];
          win = (slotOdds[winSpot] + 1) * totalBet;
        }
        else if ((resultDigits[0] != resultDigits[1]) && (resultDigits[1] != resultDigits[2]) && (resultDigits[0] != resultDigits[2]))
        {
          winSpot = -1;
        }
        else {
          winSpot = 0;
          win = (slotOdds[0] + 1) * totalBet;
        }
        StringBuffer sb = new StringBuffer();
        if (win < totalBet)
          sb.append("很遗憾,庄家获胜.");
        else if (win > totalBet)
          sb.append("恭喜你,赢得金币" + (win - totalBet));
        else if (win == totalBet) {
          sb.append("平局");
        }
        sb.append("/n按5键继续投注");
        msgBox.setText(sb.toString());
        // As in the dice game, gold was untouched while betting, so only the net result is applied
        // here.
        StrategyScreen.instance.messageBox.gold += win - totalBet;
        netGain += win - totalBet;

        totalBet = 0;
        MenuDialog.setLabels("确定", "返回");

        state = 3;
      }

      break;
    case 3:
      // Either confirm key starts a new round with an empty pile and the chip grid showing.
      if (GameCanvas.instance.isKeyHeld(196640)) {
        slotPending = 0;
        state = 0;
        bettingOpen = true;
      }
      break;
    case 99:
      // After an error the stake is dropped and gold is left unchanged.
      if (GameCanvas.instance.isKeyHeld(196640)) {
        totalBet = 0;
        slotPending = 0;
        state = 0;
        bettingOpen = true;
      }
      break;
    }

    GameCanvas.instance.clearKeys();
  }

  /**
   * Draws the slot screen: frame and HUD, chip grid or message, the pay table with its odds and a
   * blinking winning cell, the clipped reel window, and the chip pile with chips flying toward it.
   */
  public static void drawSlot(Graphics g) {
    drawBackground(g);
    drawHud(g);

    if (bettingOpen) {
      drawChipGrid(g);
    } else {
      msgBox.drawPage(g, 
         120 - msgBox.width / 2, 
         240 - msgBox.height / 2, 7549962, 0);
    }
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    g.setColor(16777215);
    // Four columns 54 pixels wide and three rows. The middle row keeps only its outer cells,
    // leaving room for the reel window.
    g.drawLine(12, 12, 228, 12);
    g.drawLine(12, 24, 228, 24);
    g.drawLine(12, 64, 228, 64);
    g.drawLine(12, 76, 66, 76);
    g.drawLine(174, 76, 228, 76);
    g.drawLine(12, 116, 228, 116);
    g.drawLine(12, 128, 228, 128);
    g.drawLine(12, 168, 228, 168);
    g.drawLine(12, 12, 12, 168);
    g.drawLine(66, 12, 66, 168);
    g.drawLine(120, 12, 120, 64);
    g.drawLine(120, 116, 120, 168);
    g.drawLine(174, 12, 174, 168);
    g.drawLine(228, 12, 228, 168);

    // In the result state the winning cell blinks. Cells 1..4 form the top row, 0 and 5 the middle
    // row, and 6..9 the bottom row.
    if ((state == 3) && 
       (winSpot > -1) && 
       (tick / 2 % 2 == 0)) {
      g.setColor(14830080);
      switch (winSpot) {
      case 0:
        g.fillRect(13, 77, 53, 39);
        break;
      case 1:
        g.fillRect(13, 25, 53, 39);
        break;
      case 2:
        g.fillRect(67, 25, 53, 39);
        break;
      case 3:
        g.fillRect(121, 25, 53, 39);
        break;
      case 4:
        g.fillRect(175, 25, 53, 39);
        break;
      case 5:
        g.fillRect(175, 77, 53, 39);
        break;
      case 6:
        g.fillRect(13, 129, 53, 39);
        break;
      case 7:
        g.fillRect(67, 129, 53, 39);
        break;
      case 8:
        g.fillRect(121, 129, 53, 39);
        break;
      case 9:
        g.fillRect(175, 129, 53, 39);
      }

    }

    // Each pay cell shows three copies of its symbol, 15 pixels apart. Cell 0 shows text instead
    // of icons.
    for (int i = -1; i < 2; i++) {
      drawSlotIcon(g, 1, 39 + i * 15, 45);
      drawSlotIcon(g, 2, 91 + i * 15, 45);
      drawSlotIcon(g, 3, 149 + i * 15, 45);
      drawSlotIcon(g, 4, 201 + i * 15, 45);
      drawSlotIcon(g, 5, 201 + i * 15, 96);
      drawSlotIcon(g, 6, 39 + i * 15, 147);
      drawSlotIcon(g, 7, 91 + i * 15, 147);
      drawSlotIcon(g, 8, 149 + i * 15, 147);
      drawSlotIcon(g, 9, 201 + i * 15, 147);
    }

    MenuDialog.setFontIndex(0);
    MenuDialog.drawText(g, "两同花", 38, 95, 3);

    g.setColor(0);
    // Layered frame of the reel window with its filled background.
    g.drawRoundRect(71, 70, 98, 41, 2, 2);
    g.setColor(7631988);
    g.drawRect(72, 71, 96, 39);
    g.setColor(11645361);
    g.drawRect(73, 72, 94, 37);
    g.setColor(14342874);
    g.fillRect(74, 73, 93, 36);
    g.setColor(0);
    // Dotted separators between the reels, one dot every 2 pixels.
    for (int i = 74; i <= 106; i += 2) {
      g.drawLine(104, i, 104, i);
      g.drawLine(135, i, 135, i);
    }

    // The clip hides symbols scrolled above or below the window. Reel i is centred at x = 88 + 32
    // * i, and each symbol at y = 91 + its offset.
    g.setClip(74, 73, 93, 36);
    for (int i = 0; i < reels.length; i++) {
      for (int j = 0; j < reels[i].length; j++) {
        drawSlotIcon(g, 
           reels[i][j][0], 
           88 + i * 32, 91 + reels[i][j][1]);
      }
    }

    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

    g.setColor(16777215);
    // Square marking the pile at (115, 184), the target of the flying chips below.
    g.drawRect(112, 180, 17, 17);

    drawNumber(g, slotOdds[1], 33, 15);
    drawNumber(g, slotOdds[2], 87, 15);
    drawNumber(g, slotOdds[3], 141, 15);
    drawNumber(g, slotOdds[4], 195, 15);

    drawNumber(g, slotOdds[0], 33, 67);
    drawNumber(g, slotOdds[5], 195, 67);

    drawNumber(g, slotOdds[6], 33, 119);
    drawNumber(g, slotOdds[7], 87, 119);
    drawNumber(g, slotOdds[8], 141, 119);
    drawNumber(g, slotOdds[9], 195, 119);

    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

    // The pile grows with the digit count of the delivered stake: 150 has 3 digits, so 2 chips are
    // drawn.
    if (slotPending > 0) {
      int count = MenuDialog.digitCount(slotPending) - 1;
      int level = 0;
      while (count > 0) {
        StrategyScreen.instance.imageCache.drawRegion(g, 
           chipImage, 
           0, 
           0, 
           11, 
           11, 
           0, 
           115, 
           184 - (level << 1), 
           0);
        count--;
        level++;
      }
    }
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

    // Flying chips move in a straight line over ten steps, from their grid slot to the pile at
    // (115, 184).
    for (int i = 0; i < placedChips.size(); i++) {
      int[] chip = (int[])placedChips.elementAt(i);
      int dx = 0;
      if ((chip[1] > 2) && (chip[1] < 6))
        dx = 11;
      else if (chip[1] >= 6) {
        dx = 22;
      }
      StrategyScreen.instance.imageCache.drawRegion(g, 
         chipImage, 
         dx, 
         0, 
         11, 
         11, 
         0, 
         chipSlotPos[chip[1]][0] - (chipSlotPos[chip[1]][0] - 115) * chip[0] / 10, 
         chipSlotPos[chip[1]][1] - (chipSlotPos[chip[1]][1] - 184) * chip[0] / 10, 
         0);
    }
  }

  /**
   * Draws symbol 1..9 centred on (x, y) with anchor 3. Symbols 1..4 come from the res strip at
   * column 16 * symbol, 5 from its column 0, and 6..9 from separate rectangles of the bing image.
   * Any other value draws nothing.
   */
  private static void drawSlotIcon(Graphics g, int iconIndex, int x, int y)
  {
    if (iconIndex <= 4) {
      StrategyScreen.instance.imageCache.drawRegion(g, 
         resImage, 
         iconIndex << 4, 
         0, 
         16, 
         16, 
         0, 
         x, 
         y, 
         3);
    } else if (iconIndex == 5) {
      StrategyScreen.instance.imageCache.drawRegion(g, 
         resImage, 
         0, 
         0, 
         16, 
         16, 
         0, 
         x, 
         y, 
         3);
    } else if (iconIndex == 6) {
      StrategyScreen.instance.imageCache.drawRegion(g, 
         bingImage, 
         0, 
         14, 
         21, 
         21, 
         0, 
         x, 
         y, 
         3);
    } else if (iconIndex == 7) {
      StrategyScreen.instance.imageCache.drawRegion(g, 
         bingImage, 
         21, 
         15, 
         20, 
         20, 
         0, 
         x, 
         y, 
         3);
    } else if (iconIndex == 8) {
      StrategyScreen.instance.imageCache.drawRegion(g, 
         bingImage, 
         41, 
         0, 
         18, 
         35, 
         0, 
         x, 
         y, 
         3);
    } else if (iconIndex == 9)
      StrategyScreen.instance.imageCache.drawRegion(g, 
         bingImage, 
         59, 
         9, 
         18, 
         26, 
         0, 
         x, 
         y, 
         3);
  }

  /**
   * Opens the lottery: resets timing, the selection and the display, loads images, and asks the
   * server for the current period. State 0 waits for the answer.
   */
  public static void startLottery()
  {
    drawTime = 0;
    tick = 0;
    StrategyScreen.instance.imageCache.clear();
    StrategyScreen.instance.showDialog(false, false, false, null, null, null, false, false);
    state = 0;

    tiaoImage6 = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/tiao_006.png", -1, false);
    shuzi2Image = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/shuzi_002.png", -1, false);
    ui6Image = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/ui6.png", -1, 
       false);
    chipImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/chouma.png", -1, 
       false);
    numberImage = StrategyScreen.instance.imageCache.addOrLoadImage("/UI/number.png", -1, 
       false);
    redNumberImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/UI/rednumber.png", -1, false);
    brownNumberImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/UI/brownnumber.png", -1, false);

    msgBox.setText("服务器通讯中...");
    lotteryReplies.removeAllElements();
    for (int i = 0; i < picked.length; i++) {
      picked[i] = false;
    }
    // Request code 1059. The reply is handled by handleLotteryReply(1) in state 0.
    GameCanvas.instance.onMessage(1059, "GC-LOTTERY 1, ");
    // The display strings are emptied so no old values show before the reply.
    drawDate = "";
    jackpot = "";
    lastNumbers = "";
    winnerId = "";
    myNumbers = "";
    winNotice = "";
    weekday = "";
  }

  /**
   * Number of picked lottery numbers, 0..30.
   */
  private static int countPicked()
  {
    int count = 0;
    for (int i = 0; i < picked.length; i++) {
      if (picked[i]) count++;
    }
    return count;
  }

  /**
   * Draws the lottery screen: period information as text, the 2 by 15 number grid with picked and
   * cursor cells highlighted, and msgBox.
   */
  public static void drawLottery(Graphics g) {
    drawBackground(g);

    g.setColor(16777215);
    g.drawString("本期彩票开奖时间:" + drawDate, 16, 16, 0);
    g.drawString("本期累计奖池总额:" + jackpot, 16, 36, 0);
    g.drawString("上期头奖号码:" + lastNumbers, 16, 56, 0);
    g.drawString("中奖用户ID:" + winnerId, 16, 76, 0);
    g.drawString("本期购买号码:" + myNumbers, 16, 116, 0);
    g.drawString("中奖通告:" + winNotice, 16, 136, 0);

    // Grid of two rows of fifteen 15-by-17 cells, holding numbers 1..30.
    for (int i = 0; i < 3; i++)
      g.drawLine(7, 166 + i * 17, 232, 166 + i * 17);
    int j;
    for (j = 0; j < 16; j++) {
      g.drawLine(7 + j * 15, 166, 7 + j * 15, 200);
    }
    g.setColor(14830080);
    for (j = 0; j < 30; j++) {
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

      // Number j + 1 sits at column j % 15 and row j / 15. Picked cells are always filled, and the
      // cursor blinks only while picking in state 1.
      if ((picked[j]) || ((state == 1) && (j == pickCursor) && (tick / 2 % 2 == 0)))
      {
        g.fillRect(8 + j % 15 * 15, 167 + j / 15 * 17, 14, 16);
      }

      // Single-digit numbers are shifted 3 pixels and two-digit numbers 5 pixels from the cell
      // centre.
      StrategyScreen.instance.imageCache.drawDigits(g, 
         numberImage, 
         j + 1, 
         8 + j % 15 * 15 + 7 + (j < 9 ? 3 : 5), 
         167 + j / 15 * 17 + 8 - 3, 
         5, 
         7);
    }
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    msgBox.drawPage(g, 
       120 - msgBox.width / 2, 
       240 - msgBox.height / 2, 7549962, 0);
  }

  /**
   * Consumes one reply if one is waiting. After the prefix and trailing '|' are stripped, the
   * fields are: draw time in seconds, jackpot, last winning numbers joined by '#', winner ID, and
   * optionally the player's numbers joined by '#'. Mode 1 is the first reply after startLottery.
   * Mode 2 is a poll that rebuilds the screen only when the draw time changes, and otherwise
   * refreshes the jackpot and completes a pending purchase.
   */
  private static void handleLotteryReply(int mode)
  {
    if (lotteryReplies.size() > 0) {
      String msgStr = (String)lotteryReplies.elementAt(0);
      // All queued replies are dropped, not just the one read.
      lotteryReplies.removeAllElements();
      if (msgStr.startsWith("GC-ERR")) {
        state = 99;
        MenuDialog.setLabels("确定", null);
        msgBox.setText("网络异常");
        return;
      }

      msgStr = msgStr.substring(6);
      if (msgStr.endsWith("|")) {
        msgStr = msgStr.substring(0, msgStr.length() - 1);
      }
      String[] terms = GameUtil.splitToStrings(msgStr, ",");
      int time = Integer.parseInt(terms[0]);
      // In mode 1 drawTime is set here, and the mode != 2 test below still forces the full
      // refresh.
      if (mode == 1) {
        drawTime = time;
      }
      // first reply, or a new draw period: refresh everything
      if ((mode != 2) || (time != drawTime)) {
        drawTime = time;
        Calendar calendar = StrategyScreen.createClock();
        // Seconds are converted to milliseconds. The long literal makes the product a long, so
        // large times do not overflow int.
        calendar.setTime(new Date(time * 1000L));
        // Calendar fields used: 7 is DAY_OF_WEEK, 1 is YEAR, 2 is MONTH counted from 0 (hence +
        // 1), and 5 is DAY_OF_MONTH.
        weekday = ("周" + weekdayChars.charAt(calendar.get(7) - 1));
        drawDate = (String.valueOf(calendar.get(1)) + "年" + (calendar.get(2) + 1) + "月" + calendar.get(5) + "日");
        String lastNums;
        if (terms[2].trim().equals("")) {
          lastNums = "无";
        } else {
          String[] nums = GameUtil.splitToStrings(terms[2], "#");
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < nums.length; i++) {
            sb.append(nums[i] + ",");
          }
          // setLength removes the trailing comma, so "3#7#15" becomes "3,7,15".
          sb.setLength(sb.length() - 1);
          lastNums = sb.toString();
        }
        lastNumbers = lastNums;
        winnerId = terms[3];
        // The winner notice compares the winner ID field with the signed-in user name.
        if (GameCanvas.instance.getUserName().equals(winnerId)) {
          winNotice = "恭喜你中得头奖";
        }
        else
          winNotice = "无";

        for (int i = 0; i < picked.length; i++) {
          picked[i] = false;
        }
        // Only the first reply restores an earlier purchase. The numbers are 1-based, so number 5
        // marks picked[4]. A poll that finds a new period offers picking again instead.
        if ((mode != 2) && (terms.length >= 5) && (!terms[4].trim().equals(""))) {
          int[] nums = GameUtil.splitToInts(terms[4], "#");
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < nums.length; i++) {
            sb.append(nums[i] + ",");
            picked[(nums[i] - 1)] = true;
          }
          sb.setLength(sb.length() - 1);
          myNumbers = sb.toString();

          state = 3;
          msgBox.setText("您已购买本期彩票/n" + weekday + "开奖,请密切关注");
          MenuDialog.setLabels("确定", null);
        } else {
          myNumbers = "";
          // Without enough gold for minBet the screen goes straight to state 99, where confirming
          // leaves the lottery.
          if (StrategyScreen.instance.messageBox.gold >= minBet) {
            state = 1;
            msgBox.setText("请选择6位彩票数字,每注" + minBet + "金/n按5键确认购买,每期限购一注");
            pickCursor = 0;
            MenuDialog.setLabels("确定", "返回");
          } else {
            state = 99;
            msgBox.setText("金币不足");
            MenuDialog.setLabels("确定", null);
          }
        }
      }
      // The jackpot is refreshed on every successful reply, even when nothing else changes.
      jackpot = (terms[1] + "黄金");
      // State 2 means a ticket was sent. A reply that leaves the state at 2 completes the
      // purchase.
      if (state == 2) {
        state = 3;
        msgBox.setText("您已购买本期彩票/n" + weekday + "开奖,请密切关注");
        MenuDialog.setLabels("确定", null);
      }
    }
  }

  /**
   * Advances the lottery by one frame. State 0 waits for the first reply, 1 is picking, 2 waits
   * after submitting, 3 shows the bought ticket, and 99 waits for a key to leave.
   */
  public static void updateLottery() {
    tick += 1;
    switch (state) {
    case 0:
      handleLotteryReply(1);
      break;
    case 1:
      // The screen keeps polling while picking, so a new period resets the selection.
      handleLotteryReply(2);
      if (GameCanvas.instance.isKeyHeld(262144)) {
        StrategyScreen.instance.onTick(2);
        GameCanvas.instance.clearKeys();
        break;
      }
      if (GameCanvas.instance.isKeyHeld(65568)) {
        // The moves below keep the cursor off picked numbers, so each confirm adds a new pick.
        // Once six are picked the cursor stops moving.
        picked[pickCursor] = true;
        if (countPicked() == 6)
          msgBox.setText("按左软键提交信息");
        else {
          // move right to the next free number, wrapping within the row
          while (picked[pickCursor]) {
            pickCursor += 1;
            // Example: from 14 the cursor moves to 15, which is in the next row, so it wraps to 0.
            // A free number always exists in the row, because at most five are picked here.
            if (pickCursor / 15 != (pickCursor - 1) / 15) {
              pickCursor -= 15;
            }
          }
        }
      }
      else if ((GameCanvas.instance.isKeyHeld(16384)) && (countPicked() < 6))
      {
        // Up and down switch rows in the same column, but only onto an unpicked number.
        if ((pickCursor >= 15) && (!picked[(pickCursor - 15)]))
          pickCursor -= 15;
      }
      else if ((GameCanvas.instance.isKeyHeld(32768)) && (countPicked() < 6))
      {
        if ((pickCursor < 15) && (!picked[(pickCursor + 15)]))
          pickCursor += 15;
      }
      else if ((GameCanvas.instance.isKeyHeld(4096)) && (countPicked() < 6))
      {
        do
        {
          pickCursor -= 1;
          // pickCursor < 0 is tested because -1 / 15 is 0 in Java, so the row test alone would
          // miss stepping left from cell 0. From 0 the cursor goes to 14, and from 15 it goes to
          // 29.
          if ((pickCursor < 0) || (pickCursor / 15 != (pickCursor + 1) / 15)) {
            pickCursor += 15;
          }
        }
        while (picked[pickCursor]);
      }
      else if ((GameCanvas.instance.isKeyHeld(8192)) && (countPicked() < 6)) {
        do {
          pickCursor += 1;
          if (pickCursor / 15 != (pickCursor - 1) / 15) {
            pickCursor -= 15;
          }
        }
        while (picked[pickCursor]);
      }
      else if (GameCanvas.instance.isKeyHeld(131072)) {
        // Submitting needs exactly six numbers; with fewer, only a message is shown.
        if (countPicked() < 6) {
          msgBox.setText("不足6位数字");
          break;
        }
        // Numbers are joined in ascending order, for example "3#7#12#18#22#30", before the
        // trailing '#' is removed.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < picked.length; i++) {
          if (picked[i]) {
            sb.append(i + 1 + "#");
          }
        }
        sb.setLength(sb.length() - 1);
        myNumbers = sb.toString();

        // Sent with code 1059 in the '#' form, then converted to commas for display.
        GameCanvas.instance.onMessage(1059, "GC-LOTTERY 2," + myNumbers);
        myNumbers = myNumbers.replace('#', ',');
        state = 2;
        tick = 0;
        msgBox.setText("服务器通讯中..");
        MenuDialog.setLabels(null, null);
      }
      break;
    case 2:
      handleLotteryReply(2);
      break;
    case 3:
      handleLotteryReply(2);
      // While showing the ticket the screen still polls, so the jackpot stays current until either
      // confirm key leaves.
      if (GameCanvas.instance.isKeyHeld(196640))
        StrategyScreen.instance.onTick(2);
      break;
    case 99:
      if (GameCanvas.instance.isKeyHeld(196640)) {
        StrategyScreen.instance.onTick(2);
      }
      break;
    }

    GameCanvas.instance.clearKeys();
  }

  /**
   * Starts a quiz run at stage 1 with three lives and question 1, shows the opening message in
   * state 0, and loads the actor and quiz images. Unlike the other start methods, it does not
   * clear the image cache.
   */
  public static void startQuiz()
  {
    stage = 1;
    state = 0;
    lives = 3;
    questionIndex = 1;
    tick = 0;
    quizMsg.setText("天下教育委员会,测试即将开始!");

    actor.setRenderer(StrategyScreen.instance.imageCache);
    actor.loadData("/wenda.actor");

    tiaoImage6 = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/tiao_006.png", -1, false);
    quizImage0 = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/wenda0.png", -1, false);
    quizDigitImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/wenda1.png", -1, false);
    quizImage2 = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/wenda2.png", -1, false);
    timerImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/wenda3.png", -1, false);
    signImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/wenda4.png", -1, false);
    panelImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/wenda5.png", -1, false);
    questionNumberImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/gnumber.png", -1, false);
    confirmImage = StrategyScreen.instance.imageCache.addOrLoadImage(
       "/queding.png", -1, false);
  }

  /**
   * Either reports the final result or asks for the next stage's questions. Past the last stage,
   * or with no lives left, it sends "GC-QUEST" with the last stage reached and the remaining lives
   * under code -1, and leaves state unchanged. Otherwise it sends the stage number with -1 under
   * code 1060 and waits in state 1.
   */
  private static void requestQuestion()
  {
    if ((stage > stageRewards.length / 2) || (lives < 1)) {
      GameCanvas.instance.onMessage(-1, "GC-QUEST " + (stage - 1) + "," + lives);
    } else {
      state = 1;
      quizMsg.setText("联网获取题目..");
      GameCanvas.instance.onMessage(1060, "GC-QUEST " + stage + "," + -1);
    }
  }

  private static void loadQuestion()
  {
    // question text followed by its options, the first option is the answer
    String[] segments = GameUtil.splitToStrings(questionStrings[(questionIndex - 1)], "#");
    // The question text is wrapped to 182 pixels in the quiz font, with '#' passed to the wrapper.
    Vector wrappedVector = GameUtil.wrapText(segments[0], 
       font, 
       182, 
       "#");
    wrappedLines = new String[wrappedVector.size()];
    wrappedVector.copyInto(wrappedLines);
    options = new String[segments.length - 1];
    System.arraycopy(segments, 1, options, 0, options.length);
    // answer holds the String object of the first option, and the shuffle moves that same object,
    // so updateQuiz can test the choice by reference.
    answer = options[0];
    // Ten random swaps. A draw with j == k is skipped, so fewer swaps may take place, and a single
    // option never moves.
    for (int i = 0; i < 10; i++) {
      int j = GameUtil.randomInt(options.length);
      int k = GameUtil.randomInt(options.length);
      if (j != k) {
        String temp = options[j];
        options[j] = options[k];
        options[k] = temp;
      }
    }
  }

  /**
   * Advances the quiz by one frame. State 0 shows the intro, 1 waits for questions, 2 asks a
   * question, 3 pauses on the answer, 4 shows the stage result, and 99 shows a network error.
   */
  public static void updateQuiz() {
    tick += 1;
    switch (state) {
    case 0:
      if (GameCanvas.instance.isKeyHeld(65568))
        requestQuestion();
      break;
    case 1:
      if (quizReplies.size() > 0) {
        String msgStr = (String)quizReplies.elementAt(0);
        if (msgStr.startsWith("GC-ERR")) {
          state = 99;
          quizMsg.setText("网络异常");
        } else {
          // Drops the six-character prefix and the last character, then splits on ',' into one
          // string per question, so commas serve only as separators between questions.
          msgStr = msgStr.substring(6, msgStr.length() - 1);
          questionStrings = GameUtil.splitToStrings(msgStr, ",");
          questionIndex = 1;
          loadQuestion();
          state += 1;
          // The first question of a stage starts with the full 10 s and re-arms the life bonus.
          remainingTime = totalTime;
          tick = 0;
          bonusEnabled = true;
        }
        quizReplies.removeAllElements();
      }
      break;
    case 2:
      // The first 16 ticks play the intro. The deadline is set at tick 15 from remainingTime, so
      // the intro does not use up answer time.
      if (tick < 16) {
        if (tick == 15)
          deadline = (remainingTime + System.currentTimeMillis());
        break;
      }

      remainingTime = (deadline - System.currentTimeMillis());
      // A timeout costs a life and the bonus, exactly like a wrong answer.
      if (remainingTime < 0L) {
        actor.setMode(-1);
        actor.setMode(1);
        lives -= 1;
        state = 3;
        tick = 0;

        bonusEnabled = false; break;
      }

      // 30 covers bits 2, 4, 8 and 16, and option i answers with bit 1 << (i + 1), so option 2
      // needs bit 8. The lowest matching option wins.
      if (GameCanvas.instance.isKeyHeld(30)) {
        for (int i = 0; i < options.length; i++) {
          if (GameCanvas.instance.isKeyHeld(1 << i + 1)) {
            chosenIndex = i;
            actor.setMode(-1);
            // Reference comparison with answer, which is the same object as the correct option
            // after the shuffle.
            if (options[chosenIndex] != answer) {
              actor.setMode(1);
              lives -= 1;

              bonusEnabled = false;
            }
            state = 3;
            tick = 0;
            break;
          }
        }

      }

      break;
    case 3:
      // The actor animates during the pause, then after 20 ticks the next question loads or the
      // stage ends.
      if (!actor.isDone()) {
        actor.update();
      }
      if (tick < 20) break;
      tick = 0;
      remainingTime = totalTime;
      questionIndex += 1;
      // The stage ends after its last question, or at once when lives reach 0.
      if ((questionIndex > questionStrings.length) || (lives <= 0)) {
        passed = lives > 0;
        StringBuffer sb = new StringBuffer();
        if (!passed) {
          sb.append("阶段 " + stage + " 失败/n");
          if (stage == 1)
            sb.append("不会吧！那么弱，看来奖励和你无缘了。");
          else if (stage == 2)
            sb.append("哎…再回去练练吧。");
          else if (stage == 3) {
            sb.append("哎？好可惜，通过就可以获得奖励咯！");
          }
          else if (stage < stageRewards.length / 2) {
            // For a failed stage above 3, the quoted reward is the gold entry of the previous
            // stage, index (stage - 2) * 2 + 1; for stage 5 that is stageRewards[7]. The payout
            // below uses the same index.
            sb.append("不错哦，获得" + stageRewards[((stage - 2 << 1) + 1)] + "金币奖励。");
          }
          else
            sb.append("可惜，只能获得" + stageRewards[((stage - 2 << 1) + 1)] + "金币奖励。");
        }
        else
        {
          sb.append("阶段 " + stage + " 通过/n");
          if (stage == 1)
          {
            sb.append("初级测试通过！继续努力！");
            if (stageRewards[((stage << 1) - 2)] > 0) {
              if (bonusEnabled) {
                sb.append("生命+" + stageRewards[((stage << 1) - 2)]);
              }
            }
          }
          else if (stage == 2)
          {
            sb.append("基础测试通过！很有潜力！");
            if (stageRewards[((stage << 1) - 2)] > 0) {
              if (bonusEnabled) {
                sb.append("生命+" + stageRewards[((stage << 1) - 2)]);
              }
            }
          }
          else if (stage == 3)
          {
            sb.append("恭喜，获得累计奖金！继续向更高奖励冲刺吧！");
            if (stageRewards[((stage << 1) - 2)] > 0) {
              if (bonusEnabled) {
                sb.append("生命+" + stageRewards[((stage << 1) - 2)]);
              }
            }
          }
          else if (stage < stageRewards.length / 2)
          {
            sb.append("恭喜，累计奖励增加！一鼓作气冲啊！");
            if (stageRewards[((stage << 1) - 2)] > 0) {
              if (bonusEnabled) {
                sb.append("生命+" + stageRewards[((stage << 1) - 2)]);
              }
            }
          }
          else
          {
            // The lives shown include the pending bonus, matching the lives value after the bonus
            // is added just below, which is the value then paid.
            sb.append("恭喜，获得全部累计奖励总共" + stageRewards[((stage << 1) - 1)] + "金币！剩余生命奖励" + (bonusEnabled ? lives + stageRewards[((stage << 1) - 2)] : lives) + "金币。");
          }
        }

        quizMsg.setText(sb.toString());
        // stageRewards holds { extra lives, gold } per stage
        if (bonusEnabled) {
          // The bonus is added before payment, so on the final stage the extra lives are also paid
          // out as gold.
          lives += stageRewards[((stage << 1) - 2)];
        }

        // Gold is paid only when the run ends. Passing the final stage pays that stage's gold plus
        // one per remaining life. Failing pays the previous stage's gold when stage > 3, and
        // nothing otherwise. Example with five stages: failing stage 4 pays stageRewards[5].
        if ((!passed) || (stage == stageRewards.length / 2)) {
          StrategyScreen.instance.messageBox.gold += passed ? stageRewards[((stage << 1) - 1)] : (stage > 3 ? stageRewards[((stage - 2 << 1) + 1)] : 0);
          if (passed) {
            StrategyScreen.instance.messageBox.gold += lives;
          }
        }

        // stage is advanced first so the test below can detect the end. requestQuestion then sends
        // the final report, and state 4 shows the message either way.
        stage += 1;
        if ((stage > stageRewards.length / 2) || (lives < 1))
          requestQuestion();
        state += 1;
      } else {
        loadQuestion();
        state = 2;
        chosenIndex = -1;
      }
      break;
    case 4:
      // After the result, a confirm key leaves when the run is over, or requests the next stage.
      if (GameCanvas.instance.isKeyHeld(65568)) {
        if ((stage > stageRewards.length / 2) || (lives < 1))
          exitGame();
        else {
          requestQuestion();
          state = 1;
        }
      }
      break;
    case 99:
      if (GameCanvas.instance.isKeyHeld(65568))
        exitGame();
      break;
    }

    GameCanvas.instance.clearKeys();
  }

  /**
   * Leaves the quiz by setting StrategyScreen's pendingState to 0 and switching it to mode 11.
   */
  private static void exitGame() {
    StrategyScreen.instance.pendingState = 0;
    StrategyScreen.instance.setMode((byte) 11);
  }

  /**
   * Draws the quiz screen: tiled background, question number and text, a scrolling intro sign,
   * lives, the timer bar, the actor, the options and the message panel, each shown only in the
   * states that use it.
   */
  public static void drawQuiz(Graphics g) {
    g.setFont(font);
    // Rows 11..17 and columns 1..13 use the tile at column 32 as a panel. The rest alternates the
    // tiles at columns 16 and 0 in a checkerboard.
    for (int i = 0; i < ScreenSize.height / 16; i++) {
      for (int j = 0; j < ScreenSize.width / 16; j++) {
        int index = 0;
        if ((i >= 11) && (i <= 17) && (j >= 1) && (j <= 13))
          index = 32;
        else if ((i + j) % 2 == 0)
          index = 16;
        StrategyScreen.instance.imageCache.drawRegion(g, 
           tiaoImage6, 
           index, 
           0, 
           16, 
           16, 
           0, 
           j << 4, 
           i << 4, 
           0);
      }
    }
    StrategyScreen.instance.imageCache.drawImageAt(g, quizImage0, 120, 62, 
       0, 
       3);
    if ((state == 2) || (state == 3)) {
      StrategyScreen.instance.imageCache.drawImageAt(g, quizImage2, 64, 48, 0, 
         0);
      // Tens and units of questionIndex come from 22-pixel frames: question 12 uses frames 1 and
      // 2.
      StrategyScreen.instance.imageCache.drawRegion(g, 
         questionNumberImage, 
         questionIndex / 10 * 22, 
         0, 
         22, 
         22, 
         0, 
         142, 
         48, 
         0);
      StrategyScreen.instance.imageCache.drawRegion(g, 
         questionNumberImage, 
         questionIndex % 10 * 22, 
         0, 
         22, 
         22, 
         0, 
         164, 
         48, 
         0);
    }
    StrategyScreen.instance.imageCache.drawRegion(g, 
       quizDigitImage, 
       38, 
       0, 
       19, 
       34, 
       0, 
       6, 
       118, 
       0);
    StrategyScreen.instance.imageCache.drawRegion(g, 
       quizDigitImage, 
       57, 
       0, 
       19, 
       34, 
       0, 
       213, 
       118, 
       0);
    if (state == 2) {
      g.setColor(16777215);
      // During the intro, the left sign shows for ticks 0..7 and the right sign for ticks 8..15,
      // each with text scrolling 3 pixels per tick inside its clip.
      if (tick < 8) {
        StrategyScreen.instance.imageCache.drawImageAt(g, signImage, 1, 102, 0, 0);
        g.setClip(5, 106, 31, 13);
        GameUtil.drawAlignedString(g, "!@#$%^&*-!@#$%^&*-", 
           5 - tick * 3, 
           111, 2);
      } else if (tick < 16) {
        StrategyScreen.instance.imageCache.drawImageAt(g, signImage, 200, 102, 0, 0);
        g.setClip(204, 106, 31, 13);
        GameUtil.drawAlignedString(g, "!@#$%^&*-!@#$%^&*-", 
           204 - (tick - 5) * 3, 
           111, 2);
      }
    }

    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    if ((state == 2) || (state == 3)) {
      for (int i = 0; i < wrappedLines.length; i++) {
        GameUtil.drawOutlinedString(g, wrappedLines[i], 30, 122 + i * 22, 
           0, 
           16777215, 0);
      }
    }
    int elapsed;
    // One filled icon per life, 19 pixels apart, starting at x 19.
    for (elapsed = 0; elapsed < lives; elapsed++) {
      StrategyScreen.instance.imageCache.drawRegion(g, 
         quizDigitImage, 
         0, 
         5, 
         19, 
         29, 
         0, 
         19 + elapsed * 19, 
         291, 
         0);
    }
    // Empty icons fill from slot 2 down to lives, so three slots show while lives is 0..3. With
    // more lives, only filled icons appear.
    for (elapsed = 2; elapsed >= lives; 
       elapsed--)
      StrategyScreen.instance.imageCache.drawRegion(g, 
         quizDigitImage, 
         19, 
         5, 
         19, 
         29, 
         0, 
         19 + elapsed * 19, 
         291, 
         0);
    // Full segments equal 10 * remaining / total. With 6500 of 10000 ms, six segments are drawn at
    // x 40 to 120, and the blinking one at 40 + 6 * 16 = 136.
    long elapsedForwardTime = 10L * remainingTime / totalTime;
    for (elapsed = 0; elapsed < elapsedForwardTime; elapsed++) {
      StrategyScreen.instance.imageCache.drawRegion(g, 
         timerImage, 
         0, 
         0, 
         16, 
         16, 
         0, 
         40 + (elapsed << 4), 
         170, 
         0);
    }
    // The blinking segment is skipped once time has run out, and while the full 10 s remain.
    if ((remainingTime >= 0L) && (10L * remainingTime / totalTime < 10L)) {
      StrategyScreen.instance.imageCache.drawRegion(g, 
         timerImage, 
         tick / 2 % 2 == 0 ? 16 : 32, 
         0, 
         16, 
         16, 
         0, 
         (int)(40L + (10L * remainingTime / totalTime << 4)), 
         170, 
         0);
    }
    if (state == 3) {
      actor.drawAt(g, 162, 128);
    }
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    // Options appear after the intro and stay during the pause, labelled '1', '2' and so on from
    // character i + 49.
    if (((state == 2) && (tick >= 16)) || (state == 3)) {
      for (int i = 0; i < options.length; i++) {
        g.setColor(0);
        g.fillRect(24, 196 + i * 22, 12, 20);
        g.setColor(16777215);
        g.drawChar((char)(i + 48 + 1), 27, 197 + i * 22, 0);
        GameUtil.drawOutlinedString(g, options[i], 40, 
           197 + i * 22, 0, 16777215, 0);
      }

    }

    // The message panel has a confirm image in states 0, 4 and 99, none while loading in state 1,
    // and is hidden while a question is shown.
    if ((state == 0) || (state == 99) || (state == 4))
      drawPanel(g, true);
    else if (state == 1)
      drawPanel(g, false);
  }

  /**
   * Draws the quiz message panel and quizMsg centred on (120, 150), and adds the confirm image
   * when hasOK is true.
   */
  private static void drawPanel(Graphics g, boolean hasOK)
  {
    StrategyScreen.instance.imageCache.drawNinePatch(g, panelImage, 7, 106, 226, 
       124);
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    quizMsg.drawPage(g, 
       120 - quizMsg.width / 2, 
       150 - quizMsg.height / 2, 
       7549962, 0);
    if (hasOK)
      StrategyScreen.instance.imageCache.drawImageAt(g, confirmImage, 
         175, 
         203, 
         0, 
         0);
  }
}
