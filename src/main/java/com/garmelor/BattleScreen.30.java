package com.garmelor;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends StrategyScreen implements CommandListener {
   /**
    * -1 marks this handle as not loaded yet.
    */
   private int chatImageId = -1;
   private int cursorIconId = -1;
   private BattleUnit rootNode;
   private int enterMarch;
   private int updateMarch;
   private int hint5Image;
   private int hint6Image;
   private int dialogX;
   private int dialogY;
   private boolean showHint;
   private boolean arrowsVisible;
   private boolean busy;
   private boolean choiceVisible;
   private int countdown2;
   private int arrowOffset;
   private int arenaIndex;
   private int arenaCount;
   private int bgImage;
   private int ui7Image;
   private int buttonState;
   private int slotIndex;
   private Sprite nongmingActor;
   private Sprite gearSprite;
   private Sprite progressSpriteB;
   private Sprite makeActor;
   private int amount;
   private Sprite doorSprite;
   private Sprite ladderSprite;
   private Sprite ropeSprite;
   private Sprite chimneySprite;
   private Sprite barrelSprite;
   private Hero qibingSprite;
   private Hero bubingSprite;
   private Hero gongjianshouSprite;
   private Hero spySprite;
   private int menuState;
   private int buildingBlocked;
   private Sprite leftWalker;
   private Sprite rightWalker;
   private boolean accelerating;
   private int frameImage2;
   private int panelImage;
   private int arrow2ImageId;
   private int overlayImageId;
   private int chatBubbleImageId;
   private int chatFrameImageId;
   private boolean overlayVisible;
   private int chatChannel;
   private int playerSlot;
   private ScrollTextBox chatTab;
   private ScrollTextBox allianceButton;
   private ScrollTextBox armyButton;
   /**
    * This is a static ring: head equal to tail means nothing is queued.
    */
   private static int broadcastHead = 0;
   private static int broadcastTail = 0;
   private int ui2Image;
   private int bgHeight;
   private int bgTick;
   private int barPercent;

   public final void paint(Graphics graphics) {
      // Any exception thrown while drawing the screen body, the chat overlay or the HUD is
      // swallowed here. The clock, marquee, overlay message, menu and message below still paint
      // that frame.
      try {
         // The help screen replaces everything. Returning here also skips the clock, marquee, menu
         // and message layers after the try.
         if (HelpScreen.loaded) {
            HelpScreen.paint(graphics);
            return;
         }

         // The font is reset to small system plain at the start of each frame and again after the
         // switch, because some branches switch to the large font.
         graphics.setFont(Font.getFont(0, 0, 8));
         switch(super.screenId) {
         case 1:
            paintServers(graphics);
            break;
         case 4:
         case 7:
            LoadingScreen.paint(graphics);
            break;
         case 5:
            if (showHint) {
               LoadingScreen.drawBackground(graphics);
               MenuDialog.drawBackground(graphics, 0);
               // Subtraction binds tighter than >>, so this is (width - 220) / 2, which centres
               // the 220 px panel. A width of 240 gives x 10. The four 67 px hint rows at y 10,
               // 77, 144 and 211 touch with no gap.
               super.imageCache.drawRegion(graphics, ScreenSize.width - 220 >> 1, 10, hint5Image, 0, 0, 220, 67);
               super.imageCache.drawRegion(graphics, ScreenSize.width - 220 >> 1, 77, hint6Image, 0, 0, 220, 67);
               // dialogX and dialogY are passed in the image-handle position here.
               super.imageCache.drawRegion(graphics, ScreenSize.width - 220 >> 1, 144, dialogX, 0, 0, 220, 67);
               super.imageCache.drawRegion(graphics, ScreenSize.width - 220 >> 1, 211, dialogY, 0, 0, 220, 67);
            } else {
               super.imageCache.drawRegion(graphics, 0, 0, enterMarch, 0, 0, 240, 320);

               // This walks rootNode's children through getNext until null. A null rootNode throws
               // and is absorbed by the catch.
               for(BattleUnit unit = (BattleUnit)rootNode.getChild(); unit != null; unit = (BattleUnit)unit.getNext()) {
                  unit.stats.paint(graphics);
               }

               if (arrowsVisible) {
                  // Two arrow halves slide in from opposite edges as arrowOffset grows from 0 to
                  // 84. At 0 both lie off screen. At 84 the upper one spans 0-84 and the lower one
                  // spans 156-240.
                  super.imageCache.drawRegion(graphics, arrowOffset - 84, (ScreenSize.height >> 1) - 41, updateMarch, 0, 0, 84, 41);
                  super.imageCache.drawRegion(graphics, 240 - arrowOffset, ScreenSize.height >> 1, updateMarch, 84, 0, 84, 41);
               }

               if (busy) {
                  graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                  graphics.setFont(Font.getFont(0, 0, 16));
                  // The large red countdown sits centred at (height - 30) / 2. Anchor 17 is
                  // HCENTER | TOP.
                  GameUtil.drawOutlinedString(graphics, "" + countdown2, ScreenSize.width >> 1, ScreenSize.height - 30 >> 1, 0, 0x00FF0000, 17);
               }

               if (choiceVisible) {
                  // arenaIndex and arenaCount are used here as x positions for the two choice
                  // frames, which come from sheet offsets 168 and 252.
                  super.imageCache.drawRegion(graphics, arenaIndex, (ScreenSize.height >> 1) - 25, updateMarch, 168, 0, 84, 41);
                  super.imageCache.drawRegion(graphics, arenaCount, (ScreenSize.height >> 1) - 25, updateMarch, 252, 0, 84, 41);
               }
            }
            break;
         case 6:
            paintBattle(graphics);
            break;
         case 8:
            paintBattle2(graphics);
            break;
         case 11:
            drawScreen2(graphics);
            break;
         case 12:
            super.imageCache.drawRegion(graphics, 0, 0, bgImage, 0, 0, 240, 320);
            MenuDialog.drawBackground(graphics, 0);
            // buttonState selects the panel. 0 is the order-entry form, 1 is the in-progress view,
            // and 2 is a single message button.
            switch(buttonState) {
            case 0:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 60, 220, 160);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               graphics.setColor(16777215);
               // Slots below 4 index the per-slot arrays directly. Slots 4 and above index the
               // workshop arrays at slotIndex - 4.
               if (slotIndex < 4) {
                  graphics.drawString("可用人口:" + (cities[currentCity].baseDefense[0] + cities[currentCity].defenseBonus[slotIndex]), 40, 95, 20);
                  MenuDialog.drawLabeledText(graphics, 40, 125, 0, "生产人数:", "" + amount, "", arrow2ImageId);
                  if (cities[currentCity].paused) {
                     // 1L promotes the whole product to long so cost * amount * speed cannot wrap
                     // an int. Example: cost 100, amount 50, speed 10000 gives 500 per hour. The
                     // other branch also scales by weights[0][0] / weights[0][1]. It divides left
                     // to right, so each step truncates.
                     graphics.drawString("生产效率:" + 1L * calculator.costs[slotIndex] * amount * cities[currentCity].speedArr[slotIndex] / 10000L + "／小时", 40, 155, 20);
                  } else {
                     graphics.drawString("生产效率:" + (1L * calculator.costs[slotIndex] * amount * cities[currentCity].speedArr[slotIndex] * calculator.weights[0][0] / calculator.weights[0][1] / 10000L) + "／小时", 40, 155, 20);
                  }
               } else {
                  graphics.drawString("当前数量:" + (cities[currentCity].rangeArr[slotIndex - 4] + cities[currentCity].rangeMaxArr[slotIndex - 4]), 40, 75, 20);
                  MenuDialog.drawLabeledText(graphics, 40, 100, 0, "制造数量:", "" + amount, "", arrow2ImageId);
                  graphics.drawString(new StringBuffer().append("消耗:").append(getCostText(slotIndex, amount, 0)).toString(), 40, 125, 20);
                  graphics.drawString(new StringBuffer().append("消耗:").append(getCostText(slotIndex, amount, 1)).toString(), 40, 150, 20);
                  // Seconds = amount * 3600 * weights[0][1] / weights[0][0] / (grid * counts /
                  // 100), all in int. Example: amount 10, weights 1/1, grid 50, counts 200 gives a
                  // divisor of 100 and 360 s. If grid * counts is below 100 the divisor is 0, and
                  // the exception is caught, dropping the rest of the body.
                  graphics.drawString("所需时间:" + GameUtil.formatDurationCnSeconds(amount * 3600 * calculator.weights[0][1] / calculator.weights[0][0] / (calculator.grid[slotIndex - 4][0] * cities[currentCity].counts[slotIndex - 4] / 100)), 40, 175, 20);
               }

               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               dialogState.drawButton(graphics, 20, 228, 7549962, 0);
               // The soft-key hint appears only when no task is running and a positive amount is
               // entered.
               if (TaskManager.taskState == 0 && amount > 0) {
                  MenuDialog.drawSoftKeyHint(graphics);
               }
               break;
            case 1:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 60, 220, 220);
               if (slotIndex < 4) {
                  super.imageCache.drawFrame(graphics, ui7Image, 80, 80, 80, 80);
                  // The clip keeps the animation right of x 85 so it does not spill past the left
                  // edge of the icon frame.
                  graphics.setClip(85, 0, 155, ScreenSize.height);
                  if (slotIndex == 0) {
                     makeActor.setMode(0);
                     makeActor.paint(graphics);
                     makeActor.update();
                  } else if (slotIndex == 2) {
                     makeActor.setMode(1);
                     makeActor.paint(graphics);
                     makeActor.update();
                  } else if (slotIndex == 1) {
                     // Slot 1 paints two sprites and, unlike the other slots, does not advance
                     // their frames here.
                     gearSprite.paint(graphics);
                     nongmingActor.paint(graphics);
                  } else if (slotIndex == 3) {
                     makeActor.setMode(2);
                     makeActor.paint(graphics);
                     makeActor.update();
                  }

                  graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                  LoadingScreen.drawProgressBar(graphics, 30, 170, (int)(System.currentTimeMillis() / 1000L - cities[currentCity].timestamps[slotIndex]), calculator.longCosts);
                  graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                  graphics.setColor(16777215);
                  graphics.drawString(getItemName(slotIndex) + "生产人数:" + cities[currentCity].defenseBonus[slotIndex], 40, 198, 20);
                  graphics.drawString("当前已经生产:" + GameUtil.formatDurationCnSeconds(System.currentTimeMillis() / 1000L - cities[currentCity].timestamps[slotIndex]), 40, 218, 20);
                  // The rate divides by 10000 before multiplying by hours, so it truncates first.
                  // The anchor of 20 (TOP | LEFT) matches the other left-aligned lines.
                  graphics.drawString("预计" + calculator.longCosts / 3600 + "小时产量:" + (long)calculator.costs[slotIndex] * cities[currentCity].speedArr[slotIndex] * cities[currentCity].defenseBonus[slotIndex] / 10000L * calculator.longCosts / 3600L, 40, 238, 20);
                  // The speed-up label appears only when the slot's speed exceeds prices[0] *
                  // extra * speed * 14 / 1000, and never in countdown mode.
                  if (!countdownMode && cities[currentCity].speedArr[slotIndex] > calculator.prices[0] * cities[currentCity].extraArr[slotIndex] * messageBox.getSpeed() * 14 / 1000) {
                     GameUtil.drawOutlinedString(graphics, "加速中...", ScreenSize.width / 2, 155, 0, 0x00FF0000, 33);
                  }
                  // This break leaves only the inner buttonState switch. Slots 0-3 stop here, and
                  // slots 4 and above continue into the workshop panel below.
                  break;
               }

               super.imageCache.drawFrame(graphics, ui7Image, 80, 80, 80, 80);
               graphics.setClip(85, 0, 155, ScreenSize.height);
               progressSpriteB.paint(graphics);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               LoadingScreen.drawProgressBar(graphics, 30, 170, cities[currentCity].levelArr[slotIndex - 4], cities[currentCity].costArr[slotIndex - 4]);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               graphics.setColor(16777215);
               graphics.drawString(getItemName(slotIndex) + "生产数:" + cities[currentCity].costArr[slotIndex - 4], 40, 198, 20);
               graphics.drawString("当前已经生产:" + GameUtil.formatDurationCnSeconds(System.currentTimeMillis() / 1000L - cities[currentCity].longCosts[slotIndex - 4]), 40, 218, 20);
               graphics.drawString("所需时间:" + GameUtil.formatDurationCnSeconds(cities[currentCity].longCosts[slotIndex - 4] + cities[currentCity].costArr[slotIndex - 4] * 3600 / (calculator.grid[slotIndex - 4][0] * cities[currentCity].counts[slotIndex - 4] / 100) - System.currentTimeMillis() / 1000L), 40, 238, 20);
               if (!countdownMode && cities[currentCity].counts[slotIndex - 4] > calculator.prices[0] * cities[currentCity].capacity[slotIndex - 4] * messageBox.getSpeed() * 14 / 1000) {
                  GameUtil.drawOutlinedString(graphics, "加速中...", ScreenSize.width / 2, 155, 0, 0x00FF0000, 33);
               }
               break;
            case 2:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 60, 220, 220);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               dialogState.drawButton(graphics, 10, 140, 16777215, 0);
            }
            break;
         case 13:
            super.imageCache.drawRegion(graphics, 0, 0, bgImage, 0, 0, 240, 320);
            MenuDialog.drawBackground(graphics, 0);
            graphics.setColor(16777215);
            switch(buttonState) {
            case 0:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 60, 220, 160);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               MenuDialog.drawLabeledText(graphics, 40, 80, 0, "招募人口:", "" + amount, "", arrow2ImageId);
               graphics.drawString("需要消耗粮草:" + amount * calculator.secondGrid[0][1] / 100, 40, 120, 20);
               graphics.drawString("需要时间:" + GameUtil.formatDurationCnSeconds(amount * 3600 * calculator.weights[1][1] / calculator.weights[1][0] / (calculator.secondGrid[0][0] * cities[currentCity].total)), 40, 160, 20);
               dialogState.drawButton(graphics, 20, 228, 7549962, 0);
               break;
            case 1:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 60, 220, 220);
               super.imageCache.drawFrame(graphics, ui7Image, 80, 80, 80, 80);
               // This clip confines the five workshop sprites to the interior of the 80 px icon
               // frame.
               graphics.setClip(85, 85, 71, 72);
               doorSprite.paint(graphics);
               ladderSprite.paint(graphics);
               ropeSprite.paint(graphics);
               chimneySprite.paint(graphics);
               barrelSprite.paint(graphics);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               LoadingScreen.drawProgressBar(graphics, 30, 170, cities[currentCity].curHp[0], cities[currentCity].maxHp[0]);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               graphics.drawString("招募人数:" + cities[currentCity].maxHp[0], 40, 188, 20);
               graphics.drawString("当前已经生产招募:" + cities[currentCity].curHp[0], 40, 208, 20);
               // Remaining seconds are the batch duration plus the start time minus now, floored
               // at 0, then scaled by 100 / buffer[0]. buffer[0] is a percentage: 100 is normal
               // speed and 200 halves the time, so 600 s left shows as 300 s. If buffer[0] is 0,
               // the long division throws and the catch skips the rest of the body.
               graphics.drawString("还需时间:" + GameUtil.formatDurationCnSeconds((cities[currentCity].maxHp[0] * 3600 / (calculator.secondGrid[0][0] * cities[currentCity].total) + cities[currentCity].timeLeft[0] - System.currentTimeMillis() / 1000L > 0L ? cities[currentCity].maxHp[0] * 3600 / (calculator.secondGrid[0][0] * cities[currentCity].total) + cities[currentCity].timeLeft[0] - System.currentTimeMillis() / 1000L : 0L) * 100L / cities[currentCity].buffer[0]), 40, 228, 20);
               graphics.setColor(0x00FF0000);
               if (!countdownMode) {
                  // A buffer above 100 means a speed-up is active.
                  if (cities[currentCity].buffer[0] > 100) {
                     GameUtil.drawOutlinedString(graphics, "加速中...", ScreenSize.width / 2, 155, 0, 0x00FF0000, 33);
                  }

                  if (StrategyScreen.instance.messageBox.freeSpeed) {
                     graphics.drawString("免费加速!", ScreenSize.width / 2, 248, 17);
                  } else {
                     graphics.drawString("按加速键加速!", ScreenSize.width / 2, 248, 17);
                  }
               }

               if (accelerating) {
                  // The panel receives the floored remaining time without the buffer scaling.
                  TimedEffects.drawPanel(130, GameUtil.formatDurationCnSeconds(cities[currentCity].maxHp[0] * 3600 / (calculator.secondGrid[0][0] * cities[currentCity].total) + cities[currentCity].timeLeft[0] - System.currentTimeMillis() / 1000L > 0L ? cities[currentCity].maxHp[0] * 3600 / (calculator.secondGrid[0][0] * cities[currentCity].total) + cities[currentCity].timeLeft[0] - System.currentTimeMillis() / 1000L : 0L), graphics, super.imageCache, panelImage, arrow2ImageId);
               }
               break;
            case 2:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 60, 220, 220);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               dialogState.drawButton(graphics, 10, 140, 16777215, 0);
            }

            // && binds tighter than ||. The in-progress view always shows the hint, while the form
            // shows it only for a positive amount.
            if (buttonState == 1 || buttonState == 0 && amount > 0) {
               MenuDialog.drawSoftKeyHint(graphics);
            }
            break;
         case 14:
            super.imageCache.drawRegion(graphics, 0, 0, bgImage, 0, 0, 240, 320);
            MenuDialog.drawBackground(graphics, 0);
            graphics.setColor(16777215);
            switch(buttonState) {
            case 0:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 60, 220, 160);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               graphics.drawString("当前数量:" + (cities[currentCity].baseDefense[slotIndex - 14] + cities[currentCity].bonusDefense[slotIndex - 14] + cities[currentCity].baseAttack[slotIndex - 14]), 40, 75, 20);
               MenuDialog.drawLabeledText(graphics, 40, 100, 0, "训练" + getItemName(slotIndex) + ":", "" + amount, "", arrow2ImageId);
               graphics.drawString("消耗粮草:" + calculator.secondGrid[slotIndex - 14][1] * amount / 100, 40, 125, 20);
               graphics.drawString("需要时间:" + GameUtil.formatDurationCnSeconds(amount * 3600 * calculator.weights[1][1] / calculator.weights[1][0] / (calculator.secondGrid[slotIndex - 14][0] * cities[currentCity].total)), 40, 150, 20);
               dialogState.drawButton(graphics, 20, 228, 7549962, 0);
               break;
            case 1:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 60, 220, 220);
               super.imageCache.drawFrame(graphics, ui7Image, 80, 80, 80, 80);
               graphics.setClip(85, 0, 156, 155);
               // Slot 14 matches no case here and draws no sprite.
               switch(slotIndex) {
               case 15:
                  bubingSprite.paint(graphics);
                  bubingSprite.update();
                  break;
               case 16:
                  qibingSprite.paint(graphics);
                  qibingSprite.update();
                  break;
               case 17:
                  gongjianshouSprite.paint(graphics);
                  gongjianshouSprite.update();
                  break;
               case 18:
                  spySprite.paint(graphics);
                  spySprite.update();
               }

               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               LoadingScreen.drawProgressBar(graphics, 30, 170, cities[currentCity].curHp[slotIndex - 14], cities[currentCity].maxHp[slotIndex - 14]);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               graphics.drawString("训练" + getItemName(slotIndex) + ":" + cities[currentCity].maxHp[slotIndex - 14], ScreenSize.width >> 1, 188, 17);
               graphics.drawString("当前已经训练:" + cities[currentCity].curHp[slotIndex - 14], ScreenSize.width >> 1, 208, 17);
               // Same formula as the recruit panel but without the floor at 0, so a finished batch
               // passes a negative duration to the formatter. The array index is slotIndex - 14
               // (slots 15-18 use entries 1-4; entry 0 belongs to recruitment).
               graphics.drawString("还需时间:" + GameUtil.formatDurationCnSeconds((cities[currentCity].maxHp[slotIndex - 14] * 3600 / (calculator.secondGrid[slotIndex - 14][0] * cities[currentCity].total) + cities[currentCity].timeLeft[slotIndex - 14] - System.currentTimeMillis() / 1000L) * 100L / cities[currentCity].buffer[slotIndex - 14]), ScreenSize.width >> 1, 228, 17);
               graphics.setColor(0x00FF0000);
               if (!countdownMode) {
                  if (cities[currentCity].buffer[slotIndex - 14] > 100) {
                     GameUtil.drawOutlinedString(graphics, "加速中...", ScreenSize.width / 2, 155, 0, 0x00FF0000, 33);
                  }

                  if (StrategyScreen.instance.messageBox.freeSpeed) {
                     graphics.drawString("免费加速!", ScreenSize.width / 2, 248, 17);
                  } else {
                     graphics.drawString("按加速键加速!", ScreenSize.width / 2, 248, 17);
                  }
               }

               if (accelerating) {
                  TimedEffects.drawPanel(130, GameUtil.formatDurationCnSeconds(cities[currentCity].maxHp[slotIndex - 14] * 3600 / (calculator.secondGrid[slotIndex - 14][0] * cities[currentCity].total) + cities[currentCity].timeLeft[slotIndex - 14] - System.currentTimeMillis() / 1000L), graphics, super.imageCache, panelImage, arrow2ImageId);
               }
               break;
            case 2:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 60, 220, 220);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               dialogState.drawButton(graphics, 10, 140, 16777215, 0);
            }

            if (buttonState == 1 || buttonState == 0 && amount > 0) {
               MenuDialog.drawSoftKeyHint(graphics);
            }
            break;
         case 15:
            drawMain(graphics);
            break;
         case 16:
            super.imageCache.drawRegion(graphics, 0, 0, bgImage, 0, 0, 240, 320);
            MenuDialog.drawBackground(graphics, 0);
            super.imageCache.drawImage(graphics, ui2Image, ScreenSize.width - 178 >> 1, 110, 178);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.drawString(cities[currentCity].nameText, ScreenSize.width >> 1, 130, 17);
            dialogState.drawButton(graphics, 20, 228, 7549962, 0);
            break;
         case 17:
            super.imageCache.drawRegion(graphics, 0, 0, bgImage, 0, 0, 240, 320);
            MenuDialog.drawBackground(graphics, 0);
            graphics.setColor(16777215);
            switch(menuState) {
            case 2:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 40, 220, 170);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               if (buildingBlocked == 0) {
                  graphics.drawString("当前等级:" + cities[currentCity].gold + "级", 40, 60, 20);
                  // Wood and stone use the identical getCalcValue(4, counts[0], gold) call, so
                  // both lines always show the same number.
                  graphics.drawString("需要木头:" + calculator.getCalcValue(4, calculator.counts[0], cities[currentCity].gold), 40, 80, 20);
                  graphics.drawString("需要石头:" + calculator.getCalcValue(4, calculator.counts[0], cities[currentCity].gold), 40, 100, 20);
                  graphics.drawString("需要时间:" + GameUtil.formatDurationCnSeconds(calculator.getCalcValue(5, calculator.counts[1], cities[currentCity].gold) * calculator.weights[2][1] / calculator.weights[2][0]), 40, 120, 20);
                  // The quick-upgrade pitch shows only for levels strictly between 1 and
                  // counts[3].
                  if (cities[currentCity].gold > 1 && cities[currentCity].gold < calculator.counts[3]) {
                     graphics.setColor(16776960);
                     graphics.drawString("是否觉得升级时间太久?", 40, 147, 20);
                     graphics.drawString("您可以选择快速升级城市", 40, 167, 20);
                     graphics.drawString("无需资源,无需时间,立即升级", 40, 187, 20);
                  }
               }

               dialogState.drawButton(graphics, 20, 228, 7549962, 0);
               break;
            case 3:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 40, 220, 170);
               graphics.drawString("正在和服务器通讯,请稍候", ScreenSize.width >> 1, 110, 17);
               break;
            case 4:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 30, 220, 220);
               super.imageCache.drawFrame(graphics, ui7Image, 80, 80, 80, 80);
               graphics.setClip(85, 0, 160, ScreenSize.height);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               if (buildingBlocked == 0) {
                  LoadingScreen.drawProgressBar(graphics, 30, 170, (int)(System.currentTimeMillis() / 1000L - cities[currentCity].expireTime), (int)calculator.getCalcValue(5, calculator.counts[1], cities[currentCity].gold));
                  graphics.setClip(85, 85, 71, 72);
                  makeActor.setMode(3);
                  makeActor.paint(graphics);
                  leftWalker.paint(graphics);
                  rightWalker.paint(graphics);
                  graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                  graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                  graphics.drawString("剩余时间:" + GameUtil.formatDurationCnSeconds(calculator.getCalcValue(5, calculator.counts[1], cities[currentCity].gold) + cities[currentCity].expireTime - System.currentTimeMillis() / 1000L), 40, 190, 20);
                  graphics.setColor(0x00FF0000);
                  if (!countdownMode) {
                     if (StrategyScreen.instance.messageBox.freeSpeed) {
                        graphics.drawString("免费加速!", ScreenSize.width / 2, 210, 17);
                     } else {
                        graphics.drawString("按加速键加速!", ScreenSize.width / 2, 210, 17);
                     }
                  }

                  if (accelerating) {
                     TimedEffects.drawPanel(130, GameUtil.formatDurationCnSeconds(calculator.getCalcValue(5, calculator.counts[1], cities[currentCity].gold) + cities[currentCity].expireTime - System.currentTimeMillis() / 1000L), graphics, super.imageCache, panelImage, arrow2ImageId);
                  }
               }
               break;
            case 5:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 40, 220, 220);
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               dialogState.drawButton(graphics, 10, 120, 16777215, 0);
               break;
            case 6:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 40, 220, 170);
               graphics.drawString("黄金不够!", ScreenSize.width >> 1, 110, 17);
               break;
            case 7:
               super.imageCache.drawFrame(graphics, panelImage, ScreenSize.width - 220 >> 1, 40, 220, 170);
               graphics.drawString("资源不够!", ScreenSize.width >> 1, 110, 17);
            }

            // This hint depends on buttonState even though the panel above is chosen by menuState.
            if (buttonState == 2 || buttonState == 4) {
               MenuDialog.drawSoftKeyHint(graphics);
            }
            break;
         case 18:
            drawStage(graphics);
            break;
         case 19:
            drawScreen3(graphics);
            break;
         case 20:
            drawProtect(graphics);
            break;
         case 21:
            LoadingScreen.paint(graphics);
            break;
         case 22:
            drawGeneralDetail(graphics);
            break;
         case 23:
            renderMenu(graphics);
            break;
         case 24:
            super.imageCache.drawRegion(graphics, 0, 0, bgHeight, 0, 0, 240, 320);
            super.imageCache.drawRegion(graphics, 28, 250, bgTick, 0, 0, 184, 23);
            // The fill width is 170 * barPercent / 50, so the bar is full at 50. For example, 25
            // gives 85 px. It starts 7 px inside the 184 px track drawn above.
            super.imageCache.drawRegion(graphics, 35, 250, bgTick, 184, 0, 170 * barPercent / 50, 23);
            break;
         case 25:
            super.imageCache.drawRegion(graphics, 0, 0, bgImage, 0, 0, 240, 320);
            MenuDialog.drawBackground(graphics, 0);
            super.imageCache.drawImage(graphics, ui2Image, ScreenSize.width - 178 >> 1, 110, 178);
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            dialogState.drawButton(graphics, 20, 228, 7549962, 0);
            graphics.setColor(16777215);
            // This screen reads the city at playerSlot rather than currentCity.
            graphics.drawString(cities[playerSlot].nameText, ScreenSize.width >> 1, 135, 17);
            break;
         case 26:
            renderScene(graphics);
            break;
         case 27:
            drawScreen4(graphics);
            break;
         case 28:
            drawTax(graphics);
            break;
         case 29:
            drawLeaveAlliance(graphics);
            break;
         case 30:
            drawRequestDialog(graphics);
            break;
         case 31:
            drawCreateAlliance(graphics);
            break;
         case 32:
            drawMemberView(graphics);
            break;
         case 33:
            paintDialogs(graphics);
            break;
         case 34:
            paintMessageBoard(graphics);
            break;
         case 35:
            drawScreen(graphics);
            break;
         case 36:
            paintMenu2(graphics);
            break;
         case 37:
            paintMarchInfo(graphics);
            break;
         case 38:
            paintSpyPanel(graphics);
            break;
         case 39:
            paintSendPanel(graphics);
            break;
         case 40:
            paintScreen2(graphics);
            break;
         case 41:
            paintGroupList(graphics);
            break;
         case 42:
            drawUpgradeDialog(graphics);
            break;
         case 43:
            drawArenaList(graphics);
            break;
         case 80:
            drawUserInfo(graphics);
            break;
         case 100:
            paintState(graphics);
            break;
         case 101:
            BetGame.drawDiceTable(graphics);
            break;
         case 102:
            BetGame.drawSlot(graphics);
            break;
         case 103:
            BetGame.drawLottery(graphics);
            break;
         case 104:
            BetGame.drawQuiz(graphics);
            break;
         case 110:
            paintQuickUpgrade(graphics);
            break;
         case 111:
            drawNotice(graphics);
            break;
         case 112:
            super.imageCache.drawRegion(graphics, 0, 0, bgImage, 0, 0, 240, 320);
            MenuDialog.drawMenuFrame(graphics, 0, cities[currentCity]);
            dialogState.drawButton(graphics, 5, ScreenSize.height - 92, 7549962, 0);
            break;
         case 113:
            drawSignupList(graphics);
            break;
         case 114:
            drawPoints(graphics);
            break;
         case 115:
            drawPointsQuery(graphics);
            break;
         case 121:
            paintGmScreen(graphics);
            break;
         default:
            break;
         }

         graphics.setFont(Font.getFont(0, 0, 8));
         graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         if (overlayVisible) {
            // The chat overlay draws from reserveTroops, not imageCache. Tab cells are 52 px wide:
            // tab one uses 0 active and 52 idle, tab two uses 104 active and 156 idle, tab three
            // uses 208 active and 260 idle. Any channel other than 0 or 1 shows tab three.
            super.reserveTroops.drawRegion(graphics, 20, 25, overlayImageId, 0, 0, 200, 216);
            super.reserveTroops.drawFrame(graphics, chatBubbleImageId, 16, 10, 208, 235);
            if (chatChannel == 0) {
               super.reserveTroops.drawRegion(graphics, 30, 18, chatFrameImageId, 0, 0, 52, 13);
               super.reserveTroops.drawRegion(graphics, 94, 18, chatFrameImageId, 156, 0, 52, 13);
               super.reserveTroops.drawRegion(graphics, 154, 18, chatFrameImageId, 260, 0, 52, 13);
               chatTab.paint(graphics);
            } else if (chatChannel == 1) {
               super.reserveTroops.drawRegion(graphics, 30, 18, chatFrameImageId, 52, 0, 52, 13);
               super.reserveTroops.drawRegion(graphics, 94, 18, chatFrameImageId, 104, 0, 52, 13);
               super.reserveTroops.drawRegion(graphics, 154, 18, chatFrameImageId, 260, 0, 52, 13);
               allianceButton.paint(graphics);
            } else {
               super.reserveTroops.drawRegion(graphics, 30, 18, chatFrameImageId, 52, 0, 52, 13);
               super.reserveTroops.drawRegion(graphics, 94, 18, chatFrameImageId, 156, 0, 52, 13);
               super.reserveTroops.drawRegion(graphics, 154, 18, chatFrameImageId, 208, 0, 52, 13);
               armyButton.paint(graphics);
               if (super.selectedRow > -1) {
                  // A selectedRow of -1 means the dropdown is closed. Its height covers a header,
                  // rowCount rows and a footer at 12 px each, plus 8 px of border. Example:
                  // rowCount 3 gives 68.
                  super.reserveTroops.drawFrame(graphics, super.menuImageId, 154, 31, 54, (super.rowCount + 2) * 12 + 8);
                  super.reserveTroops.drawAnchored(graphics, super.menuIconId, 158, 34 + super.selectedRow * 12, 0, 0);
                  super.reserveTroops.drawRegionAt(graphics, super.menuFrameId, 0, 0, 24, 12, 0, 158, 35, 0);

                  for(int row = 0; row < super.rowCount; ++row) {
                     super.reserveTroops.drawRegionAt(graphics, super.menuFrameId, 24, 0, 24, 12, 0, 158, 47 + row * 12, 0);
                     // Each row takes its own 12 px cell starting at sheet x 48. Rows 0-5 end
                     // before the footer cell at 120.
                     super.reserveTroops.drawRegionAt(graphics, super.menuFrameId, 48 + row * 12, 0, 12, 12, 0, 182, 47 + row * 12, 0);
                  }

                  super.reserveTroops.drawRegionAt(graphics, super.menuFrameId, 120, 0, 24, 12, 0, 158, 47 + super.rowCount * 12, 0);
               }
            }
         }

         graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         if (hasHud(super.screenId)) {
            // Head and tail are static ring indices shared by all instances. When they are equal
            // the queue is empty, and the strip background is skipped.
            if (broadcastHead != broadcastTail) {
               LoadingScreen.sprites.drawRegion(graphics, 0, 270, LoadingScreen.logoImage, 0, 0, 240, 25);
            }

            drawBroadcast(graphics);
         }

         if (hasHud(super.screenId)) {
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            if (GameCanvas.pointerSupported) {
               // blink the pointer hint every four frames
               if (GameCanvas.getFrameCount() % 8 < 4) {
                  super.reserveTroops.drawRegion(graphics, 106, 280, chatImageId, 0, 0, 26, 13);
                  super.reserveTroops.drawRegion(graphics, 126, 282, cursorIconId, 0, 0, 10, 10);
               } else {
                  super.reserveTroops.drawRegion(graphics, 106, 280, chatImageId, 26, 0, 26, 13);
                  super.reserveTroops.drawRegion(graphics, 126, 282, cursorIconId, 10, 0, 10, 10);
               }
            }
         }
      } catch (Exception e) {
      }

      // These layers always follow the body, so they sit above every screen. Only the help-screen
      // return skips them.
      super.paintClock(graphics);
      Marquee.paint(graphics);
      if (super.overlayMessage != null) {
         // The frame image is looked up on every frame while an overlay message is set.
         frameImage2 = super.imageCache.loadImage("/UI/ui3.png", -1);
         super.imageCache.drawImage(graphics, frameImage2, 10, ScreenSize.height / 2, ScreenSize.width - 20);
         graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         GameUtil.drawOutlinedString(graphics, super.overlayMessage, ScreenSize.width / 2, ScreenSize.height / 2 + 17, 0, 16777215, 3);
      }

      // The menu and message are drawn last so they cover everything else.
      super.paintMenu(graphics);
      super.paintMessage(graphics);
   }

   /**
    * Screens 0, 1, 4, 6, 7, 8, 21 and 24 get no broadcast strip or pointer hint. Every other id,
    * including unknown ones, does.
    */
   private static boolean hasHud(int screen) {
      switch(screen) {
      case 0:
      case 1:
      case 4:
      case 6:
      case 7:
      case 8:
      case 21:
      case 24:
         return false;
      default:
         return true;
      }
   }
}
