package com.garmelor;

import javax.microedition.lcdui.CommandListener;

/**
 * Paged city command menu: menuPage selects the label set, menuIndex the row, and scrollOffset the
 * first of four visible rows.
 */
public final class BattleScreen extends StrategyScreen implements CommandListener {
   private CityMap musicPlayer = new CityMap();
   private int formationStep;
   private int viewMode;
   private String[][] menuLabels;
   private String[] filteredLabels;
   /**
    * Positions in unlockLevels of the items unlocked for the current city. Only the first
    * availableCount entries are valid.
    */
   private int[] availableIndices;
   private int availableCount;
   private int menuPage;
   /**
    * First visible row of the four-row menu window.
    */
   private int scrollOffset;
   private boolean menuChanged;
   private int selectedItem;
   private int selectedOption;
   private int attackMode;
   private int sourceCityIndex;
   private int sourceX;
   private int sourceY;
   private int marchType;
   private int rangerPhase;
   private int rankPhase;
   private int[] randomPicks;
   /**
    * One row per group except the last, holding {source group, rank, entry index}.
    */
   private int[][] rankTargets;
   private int[] rankThresholds;
   private int messageTab;

   // Per-frame input handling of the city command menu.
   private void handleKeyPress() {
      this.tickCount++;
      // tickCount counts calls to this method; on every 36000th call the packed city key is sent
      // with GC-CITYSIMPLE.
      if (this.tickCount % 36000 == 0) {
         GameCanvas.instance.onMessage(1204, "GC-CITYSIMPLE " + packCityKey(this.cityX, this.cityY, this.cities[this.cityIndex].id));
      }

      if (TaskManager.messageStatus > -1) {
         if (GameCanvas.instance.isKeyHeld(196640)) {
            // With newTaskFlag set, the index may go one past the last unread message, giving one
            // extra step before the box closes. Example: 3 unread steps 0, 1, 2, then -1; with the
            // flag it steps 0, 1, 2, 3, then -1.
            if (TaskManager.messageStatus < TaskManager.messageBox.countUnread() - 1 || TaskManager.newTaskFlag && TaskManager.messageStatus < TaskManager.messageBox.countUnread()) {
               ++TaskManager.messageStatus;
            } else {
               TaskManager.messageStatus = -1;
            }
         }

         // All keys are dropped while a message is open, so the press that advances it does not
         // also act on the menu below.
         GameCanvas.instance.clearKeys();
      }

      // state is set to 2 before playing so the track starts once, not on every frame while
      // calculator stays ready.
      if (this.calculator.ready && this.calculator.state != 2) {
         this.calculator.state = 2;
         this.musicPlayer.play("/2.mid", "audio/midi", -1);
      }

      // When the page's help screen loads, the frame ends here, before any menu handling and
      // before keys are cleared.
      switch(this.menuPage) {
         case 0:
            if (HelpScreen.load("B01")) {
               return;
            }
            break;
         case 1:
            if (HelpScreen.load("C02")) {
               return;
            }
            break;
         case 7:
            if (HelpScreen.load("C03")) {
               return;
            }
            break;
         case 8:
            if (HelpScreen.load("D03")) {
               return;
            }
            break;
         case 10:
            if (HelpScreen.load("C04")) {
               return;
            }
            break;
         case 11:
            if (HelpScreen.load("D04")) {
               return;
            }
            break;
         case 14:
            if (HelpScreen.load("C05")) {
               return;
            }
            break;
         case 15:
            if (HelpScreen.load("C01")) {
               return;
            }
            break;
      }

      // While the task locks input, all pending keys are dropped so no handler below reacts this
      // frame.
      if (TaskManager.taskState == -2 && TaskManager.inputLocked) {
         GameCanvas.instance.clearKeys();
      }

      // In task state 0 the highlighted row follows the label named by the current task steps.
      // menuChanged is raised only when the row actually moves.
      if (TaskManager.taskState == 0) {
         super.tryAction(209008, "请按左键或确定键继续。");
         int labelIndex;
         if ((labelIndex = MenuDialog.selectByLabel(TaskManager.currentSteps)) > -1 && labelIndex != this.menuIndex) {
            this.menuChanged = true;
            this.menuIndex = labelIndex;
         }
      }

      // Nothing below runs until the dialog animation finishes. This return also skips the
      // clearKeys at the end, so key state is left untouched.
      if (!MenuDialog.isAnimationDone()) {
         return;
      }

      if (GameCanvas.instance.isKeyHeld(16384)) {
         this.menuIndex--;
         if (this.menuIndex < 0) {
            // Wrapping up from the first row selects the last row and puts it at the bottom of the
            // four-row window. Example: 10 labels give menuIndex 9 and scrollOffset 6, showing
            // rows 6 to 9.
            this.menuIndex = this.menuLabels[this.menuPage].length - 1;
            this.scrollOffset = this.menuIndex - 3;
            if (this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }
         }

         if (this.menuIndex < this.scrollOffset) {
            this.scrollOffset--;
         }

         MenuDialog.scrollUp();
         this.menuChanged = true;
      } else if (GameCanvas.instance.isKeyHeld(32768)) {
         this.menuIndex++;
         if (this.menuIndex >= this.menuLabels[this.menuPage].length) {
            // Wrapping down from the last row returns to row 0 with the window back at the top.
            this.menuIndex = 0;
            this.scrollOffset = 0;
         }

         // Keeps the highlighted row inside rows scrollOffset..scrollOffset + 3.
         if (this.menuIndex - this.scrollOffset >= 4) {
            this.scrollOffset++;
         }

         MenuDialog.scrollDown();
         this.menuChanged = true;
      } else {
         if (GameCanvas.instance.isKeyHeld(1)) {
            this.setMode((byte)15);
            return;
         }

         // This key opens page 14 from any page.
         if (GameCanvas.instance.isKeyHeld(2048)) {
            this.menuChanged = true;
            this.menuPage = 14;
            this.menuIndex = 0;
            this.scrollOffset = 0;
         } else if (GameCanvas.instance.isKeyHeld(128)) {
            // viewMode cycles 0, 1, 2 on every page except the list pages 3, 4, 5, 6 and 16, the
            // same set that is drawn through MenuDialog's list below.
            if (this.menuPage != 3 && this.menuPage != 4 && this.menuPage != 5 && this.menuPage != 6 && this.menuPage != 16) {
               this.viewMode = (this.viewMode + 1) % 3;
            }
         } else if (GameCanvas.instance.isKeyHeld(196640)) {
            this.menuChanged = true;
            switch(this.menuPage) {
               case 0:
                  switch(this.menuIndex) {
                     case 0:
                        this.setMode((byte)100);
                        GameCanvas.instance.clearKeys();
                        return;
                     case 1:
                        this.menuPage = 15;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        break;
                     case 2:
                        this.menuPage = 1;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        break;
                     case 3:
                        this.menuPage = 7;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        break;
                     case 4:
                        this.menuPage = 10;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        break;
                     case 5:
                        this.menuPage = 14;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                  }
                  break;
               case 1:
                  switch(this.menuIndex) {
                     case 0:
                        this.menuPage = 2;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        break;
                     case 1:
                        this.setMode((byte)13);
                        return;
                     case 2:
                        this.menuPage = 6;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        break;
                     case 3:
                        this.menuPage = 5;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                  }

                  // Pages 5 and 6 are lists, so their full dialog is built as soon as one is
                  // entered.
                  if (this.menuPage == 5 || this.menuPage == 6) {
                     this.showDialogFull(false, true, true, null, this.menuLabels[this.menuPage], "确定", "返回", true, false);
                  }
                  break;
               case 2:
                  switch(this.menuIndex) {
                     case 0:
                        this.menuPage = 3;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        this.showDialogFull(false, true, true, null, this.menuLabels[this.menuPage], "确定", "返回", true, false);
                        break;
                     case 1:
                        // Collects every item whose unlock level is at most the city level.
                        // availableIndices must have room for unlockLevels.length entries.
                        this.availableCount = 0;

                        for (int i = 0; i < this.cities[this.cityIndex].unlockLevels.length; i++) {
                           if (this.cities[this.cityIndex].unlockLevels[i] <= this.cities[this.cityIndex].level) {
                              this.availableIndices[this.availableCount++] = i;
                           }
                        }

                        this.filteredLabels = new String[this.availableCount];
                        // menuPage must already be 4 when the loop below reads the labels, since
                        // it indexes page 4's list through the collected indices.
                        this.menuPage = 4;

                        for (int i = 0; i < this.availableCount; i++) {
                           this.filteredLabels[i] = this.menuLabels[this.menuPage][this.availableIndices[i]];
                        }

                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        this.showDialogFull(false, true, true, null, this.filteredLabels, "确定", "返回", true, false);
                  }
                  break;
               case 3:
                  this.menuIndex = MenuDialog.getSelectedIndex();
                  this.selectedItem = this.menuIndex;
                  this.setMode((byte)12);
                  return;
               case 4:
                  this.menuIndex = MenuDialog.getSelectedIndex();
                  // The dialog lists only unlocked items, so the row is mapped back through
                  // availableIndices before adding 4. Example: unlocked indices 0, 2, 5 and row 2
                  // give selectedItem 9.
                  this.selectedItem = this.availableIndices[this.menuIndex] + 4;
                  this.setMode((byte)12);
                  return;
               case 5:
                  // Rows map to 1..8 directly, then 9 and 10 are skipped: row 8 becomes 11 and row
                  // 9 becomes 12.
                  this.selectedOption = MenuDialog.getSelectedIndex() + 1;
                  if (this.selectedOption > 8) {
                     this.selectedOption += 2;
                  }

                  this.setMode((byte)17);
                  return;
               case 6:
                  this.menuIndex = MenuDialog.getSelectedIndex();
                  switch(this.menuIndex) {
                     case 0:
                        // Rows 0..3 map to selectedItem 15..18. Any other row leaves selectedItem
                        // as it was.
                        this.selectedItem = 15;
                        break;
                     case 1:
                        this.selectedItem = 16;
                        break;
                     case 2:
                        this.selectedItem = 17;
                        break;
                     case 3:
                        this.selectedItem = 18;
                  }

                  this.setMode((byte)14);
                  return;
               case 7:
                  switch(this.menuIndex) {
                     case 0:
                        if (this.countdownMode) {
                           this.showMessage("擂台内功能禁用", 0);
                           return;
                        }

                        this.setMode((byte)33);
                        return;
                     case 1:
                        this.setMode((byte)15);
                        return;
                     case 2:
                        this.menuPage = 13;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        break;
                     case 3:
                        this.menuPage = 8;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                  }
                  break;
               case 8:
                  switch(this.menuIndex) {
                     case 0:
                        this.attackMode = 0;
                        this.setMode((byte)18);
                        return;
                     case 1:
                        this.attackMode = 3;
                        this.attackStrategy = 2;
                        this.setMode((byte)18);
                        return;
                     case 2:
                        // Only the strategy 3 attack starts formationStep at 1.
                        this.formationStep = 1;
                        this.attackStrategy = 3;
                        this.attackMode = 3;
                        this.setMode((byte)18);
                        this.dialogState.setText("选择方阵部署攻击策略，点击5键。");
                        return;
                  }
                  break;
               case 10:
                  switch(this.menuIndex) {
                     case 0:
                        this.setMode((byte)27);
                        return;
                     case 1:
                        this.setMode((byte)28);
                        return;
                     case 2:
                        this.setMode((byte)40);
                        return;
                     case 3:
                        this.menuPage = 11;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        break;
                     case 4:
                        this.setMode((byte)32);
                        return;
                     case 5:
                        this.setMode((byte)41);
                        return;
                  }
                  break;
               case 11:
                  switch(this.menuIndex) {
                     case 0:
                        // Rows 0 and 2 need the user to be the alliance leader, while row 1 needs
                        // a member who is not the leader. An allianceId of 0 or less gets the
                        // not-joined message.
                        if (this.messageBox.allianceId > 0) {
                           if (this.messageBox.leaderName.equals(GameCanvas.instance.getUserName())) {
                              this.setMode((byte)29);
                              return;
                           }

                           this.dialogState.setText("/r您没有这个权限!");
                           return;
                        }

                        this.dialogState.setText("/r您没有加入战盟!");
                        return;
                     case 1:
                        if (this.messageBox.allianceId > 0) {
                           if (!this.messageBox.leaderName.equals(GameCanvas.instance.getUserName())) {
                              this.setMode((byte)29);
                              return;
                           }

                           this.dialogState.setText("/r请先转让权限或选择解散联盟!");
                           return;
                        }

                        this.dialogState.setText("/r您没有加入战盟!");
                        return;
                     case 2:
                        if (this.messageBox.allianceId > 0) {
                           if (this.messageBox.leaderName.equals(GameCanvas.instance.getUserName())) {
                              this.setMode((byte)42);
                              return;
                           }

                           this.dialogState.setText("/r您没有这个权限!");
                           return;
                        }

                        this.dialogState.setText("/r您没有加入战盟!");
                        return;
                     case 3:
                        if (this.countdownMode) {
                           this.showMessage("擂台内不能结盟", 0);
                           return;
                        }

                        this.setMode((byte)31);
                        return;
                  }
                  break;
               case 13:
                  switch(this.menuIndex) {
                     case 0:
                        if (this.cities[this.cityIndex].isZhuoCity) {
                           this.dialogState.setText("/r浊族城不能执行该操作");
                           // menuChanged is cleared so the next frame does not redraw the page and
                           // overwrite this message with the page text.
                           this.menuChanged = false;
                           return;
                        }

                        this.setMode((byte)17);
                        return;
                     case 1:
                        if (this.countdownMode) {
                           this.showMessage("擂台内功能禁用", 0);
                           return;
                        }

                        this.setMode((byte)110);
                        return;
                     case 2:
                        if (this.cities[this.cityIndex].isZhuoCity) {
                           this.dialogState.setText("/r浊族城不能执行该操作");
                           this.menuChanged = false;
                           return;
                        }

                        this.menuPage = 17;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        // Returns with menuChanged still set, so page 17 is drawn next frame. Keys
                        // are cleared here because this return skips the clear at the end.
                        GameCanvas.instance.clearKeys();
                        return;
                     case 3:
                        if (this.cities[this.cityIndex].isZhuoCity) {
                           this.dialogState.setText("/r浊族城不能执行该操作");
                           this.menuChanged = false;
                           return;
                        }

                        this.setMode((byte)16);
                        return;
                  }
                  break;
               case 14:
                  // The message category takes the raw row. messageTab maps row 0 to 4 and rows
                  // 1..4 to 0..3.
                  MessageCenter.currentCategory = this.menuIndex;
                  switch(this.menuIndex) {
                     case 0:
                        if (this.countdownMode) {
                           this.showMessage("擂台内功能禁用", 0);
                           GameCanvas.instance.clearKeys();
                           return;
                        }

                        this.messageTab = 4;
                        this.setMode((byte)35);
                        return;
                     case 1:
                        this.messageTab = 0;
                        this.setMode((byte)35);
                        return;
                     case 2:
                        this.messageTab = 1;
                        this.setMode((byte)35);
                        return;
                     case 3:
                        this.messageTab = 2;
                        this.setMode((byte)35);
                        return;
                     case 4:
                        this.messageTab = 3;
                        this.setMode((byte)35);
                        return;
                  }
                  break;
               case 15:
                  switch(this.menuIndex) {
                     case 0:
                        // Status 4 or 5 blocks this march. Otherwise the city must have nothing
                        // sent out, meaning totalAttack() is 0.
                        if (this.cities[this.cityIndex].status != 4 && this.cities[this.cityIndex].status != 5) {
                           if (this.cities[this.cityIndex].totalAttack() > 0) {
                              this.dialogState.setText("/r该城市已经有部队派出!");
                           } else {
                              this.sourceCityIndex = this.cityIndex;
                              this.selectedCity = this.cities[this.sourceCityIndex];
                              this.sourceX = this.cityX;
                              this.sourceY = this.cityY;
                              this.marchType = 2;
                              this.setMode((byte)22);
                           }
                        } else {
                           this.dialogState.setText("/r保护状态下不能出征!");
                        }

                        this.menuChanged = false;
                        return;
                     case 1:
                        if (this.cities[this.cityIndex].totalAttack() > 0) {
                           this.dialogState.setText("/r该城市已经有部队派出!");
                        } else {
                           this.sourceCityIndex = this.cityIndex;
                           this.selectedCity = this.cities[this.sourceCityIndex];
                           this.sourceX = this.cityX;
                           this.sourceY = this.cityY;
                           this.marchType = 6;
                           this.setMode((byte)22);
                        }

                        this.menuChanged = false;
                        return;
                     case 2:
                        this.sourceCityIndex = this.cityIndex;
                        this.selectedCity = this.cities[this.sourceCityIndex];
                        this.sourceX = this.cityX;
                        this.sourceY = this.cityY;
                        this.marchType = 7;
                        this.setMode((byte)22);
                        return;
                     case 3:
                        this.sourceCityIndex = this.cityIndex;
                        this.selectedCity = this.cities[this.sourceCityIndex];
                        this.sourceX = this.cityX;
                        this.sourceY = this.cityY;
                        this.marchType = 4;
                        this.setMode((byte)22);
                        return;
                     case 4:
                        if (this.countdownMode) {
                           this.showMessage("擂台内功能禁用", 0);
                        } else if (this.cities[this.cityIndex].troops[4] >= 20) {
                           this.sourceCityIndex = this.cityIndex;
                           this.selectedCity = this.cities[this.sourceCityIndex];
                           this.sourceX = this.cityX;
                           this.sourceY = this.cityY;
                           this.marchType = 8;
                           this.rangerPhase = 0;
                           this.setMode((byte)22);
                        } else {
                           this.dialogState.setText("/r您需要至少20名游侠");
                        }

                        this.menuChanged = false;
                        return;
                     case 5:
                        if (this.countdownMode) {
                           this.showMessage("擂台内此功能禁用", 0);
                           break;
                        }

                        this.menuPage = 16;
                        this.menuIndex = 0;
                        this.showDialogFull(false, true, true, this.menuLabels[this.menuPage], null, "确定", "返回", true, false);
                        break;
                  }
                  break;
               case 16:
                  switch(this.menuIndex) {
                     case 0:
                        this.setMode((byte)104);
                        break;
                     case 1:
                        this.setMode((byte)43);
                        break;
                     case 2:
                        this.sourceCityIndex = this.cityIndex;
                        this.selectedCity = this.cities[this.sourceCityIndex];
                        this.sourceX = this.cityX;
                        this.sourceY = this.cityY;
                        this.marchType = 9;
                        this.rankPhase = 0;
                        this.setMode((byte)22);
                        // randomPicks and rankTargets get one slot per group except the last,
                        // which is kept as the fallback pool below. With a single group both
                        // arrays are empty and both loops do nothing.
                        this.randomPicks = new int[Candidate.groups.length - 1];

                        for (int i = 0; i < this.randomPicks.length; i++) {
                           this.randomPicks[i] = -1;
                        }

                        this.rankTargets = new int[Candidate.groups.length - 1][3];

                        // Draw distinct random values in 0..9, one per group.
                        int picked = 0;
                        // Duplicate values restart the draw through the labelled continue. With
                        // values limited to 0..9, the loop can only finish when there are at most
                        // ten groups besides the last one. With eleven or more it never ends.
                        nextPick:
                        while (picked < Candidate.groups.length - 1) {
                           int value = GameUtil.randomInt(10);

                           for (int k = 0; k < picked; k++) {
                              if (this.randomPicks[k] == value) {
                                 continue nextPick;
                              }
                           }

                           this.randomPicks[picked] = value;
                           picked++;
                        }

                        // Per group, take the first entry ranked above the threshold, else a random one from the last group.
                        for (int group = 0; group < this.rankTargets.length; group++) {
                           // Each row ends as {source group, rank, entry index}. Example:
                           // threshold 50 and ranks 30, 60, 80 in the group give {group, 60, 1}.
                           int threshold = this.rankThresholds[group];
                           int rank = -1;

                           for (int k = 0; k < Candidate.groups[group].size(); k++) {
                              Candidate entry;
                              if ((entry = (Candidate)Candidate.groups[group].elementAt(k)).rank > threshold) {
                                 rank = entry.rank;
                                 this.rankTargets[group][0] = group;
                                 this.rankTargets[group][2] = k;
                                 break;
                              }
                           }

                           // A matched entry always ranks above the threshold, so only the
                           // no-match case (rank still -1) falls back, and only when the threshold
                           // is 0 or more. With a negative threshold and no match, the row stays
                           // {0, -1, 0}. The fallback picks from the last group, which must not be
                           // empty.
                           if (rank < threshold) {
                              this.rankTargets[group][0] = Candidate.groups.length - 1;
                              int choice = GameUtil.randomInt(Candidate.groups[Candidate.groups.length - 1].size());
                              this.rankTargets[group][2] = choice;
                              rank = ((Candidate)Candidate.groups[Candidate.groups.length - 1].elementAt(choice)).rank;
                           }

                           this.rankTargets[group][1] = rank;
                        }

                        return;
                  }
                  break;
               case 17:
                  // While countdownMode is set only row 0 is blocked; every other row goes to mode
                  // 20.
                  if (this.countdownMode && this.menuIndex == 0) {
                     this.showMessage("擂台内功能禁用", 0);
                     return;
                  }

                  this.setMode((byte)20);
                  return;
               case 18:
                  switch(this.menuIndex) {
                     case 0:
                        // Row 0 toggles by countdownMode: outside it sends the enter request,
                        // inside it the exit request. Both show a wait message with -1.
                        if (!this.countdownMode) {
                           super.showMessage("请稍候", -1);
                           GameCanvas.instance.onMessage(1115, "GC-PKENTER ");
                           break;
                        }

                        super.showMessage("请稍候", -1);
                        GameCanvas.instance.onMessage(1123, "GC-PKEXIT ");
                        break;
                     case 1:
                        if (this.countdownMode) {
                           super.showMessage("您已经在擂台里了", 0);
                           break;
                        }

                        super.showMessage("请稍候", -1);
                        GameCanvas.instance.onMessage(1116, "GC-PKTRANSOK ");
                        break;
                     case 2:
                        this.setMode((byte)111);
                        return;
                  }
                  break;
               default:
                  break;
            }
         } else if (GameCanvas.instance.isKeyHeld(262144)) {
            this.menuChanged = true;
            switch(this.menuPage) {
               case 0:
                  this.setMode((byte)22);
                  return;
               case 1:
               case 7:
               case 10:
               case 14:
               case 15:
                  this.menuPage = 0;
                  this.menuIndex = 0;
                  this.scrollOffset = 0;
                  break;
               case 2:
               case 5:
               case 6:
                  this.menuPage = 1;
                  this.menuIndex = 0;
                  this.scrollOffset = 0;
                  break;
               case 3:
               case 4:
                  this.menuPage = 2;
                  this.menuIndex = 0;
                  this.scrollOffset = 0;
                  break;
               case 8:
               case 13:
                  this.menuPage = 7;
                  this.menuIndex = 0;
                  this.scrollOffset = 0;
                  break;
               case 9:
                  this.menuPage = 8;
                  this.menuIndex = 0;
                  this.scrollOffset = 0;
                  break;
               case 11:
               case 12:
                  this.menuPage = 10;
                  this.menuIndex = 0;
                  this.scrollOffset = 0;
                  break;
               case 16:
                  this.menuPage = 15;
                  // Back from page 16 lands on row 5 of page 15, the row that opens page 16.
                  this.menuIndex = 5;
                  this.scrollOffset = 0;
                  break;
               case 17:
                  this.menuPage = 13;
                  this.menuIndex = 3;
                  this.scrollOffset = 0;
                  break;
               case 18:
                  this.setMode((byte)100);
                  return;
               default:
                  break;
            }
         }
      }

      if (this.menuChanged) {
         // The list pages keep MenuDialog's own list and only refresh the description of the
         // selected entry. Page 4 maps the row through availableIndices so the text matches the
         // unfiltered item.
         if (this.menuPage != 3 && this.menuPage != 4 && this.menuPage != 5 && this.menuPage != 6 && this.menuPage != 16) {
            this.showDialog(false, true, true, this.menuLabels[this.menuPage], "确定", "返回", true, false);
         } else {
            switch(this.menuPage) {
               case 3:
                  this.dialogState.setText(GameTexts.getText(32, MenuDialog.getSelectedIndex()));
                  break;
               case 4:
                  this.dialogState.setText(GameTexts.getText(31, this.availableIndices[MenuDialog.getSelectedIndex()]));
                  break;
            }
         }

         switch(this.menuPage) {
            case 0:
               this.dialogState.setText(GameTexts.getText(1, this.menuIndex));
               break;
            case 1:
               this.dialogState.setText(GameTexts.getText(3, this.menuIndex));
               break;
            case 2:
               this.dialogState.setText(GameTexts.getText(27, this.menuIndex));
               break;
            case 7:
               this.dialogState.setText(GameTexts.getText(22, this.menuIndex));
               break;
            case 8:
               this.dialogState.setText(GameTexts.getText(23, this.menuIndex));
               break;
            case 9:
               this.dialogState.setText(GameTexts.getText(24, this.menuIndex));
               break;
            case 10:
               this.dialogState.setText(GameTexts.getText(4, this.menuIndex));
               break;
            case 13:
               this.dialogState.setText(GameTexts.getText(25, this.menuIndex));
               break;
            case 14:
               this.dialogState.setText(GameTexts.getText(5, this.menuIndex));
               break;
            case 15:
               this.dialogState.setText(GameTexts.getText(2, this.menuIndex));
               break;
            case 16:
               this.dialogState.setText(this.menuLabels[16][this.menuIndex]);
               break;
            case 17:
               this.dialogState.setText(this.menuLabels[17][this.menuIndex]);
               break;
         }
      }

      // taskIndex ranges from -1 to countUnread() - 1 and wraps both ways. Example with 3 entries:
      // one key steps -1, 0, 1, 2, then back to -1; the other steps 2, 1, 0, -1, then back to 2.
      if (TaskManager.taskState >= 0) {
         if (GameCanvas.instance.isKeyHeld(4112)) {
            --TaskManager.taskIndex;
            if (TaskManager.taskIndex < -1) {
               TaskManager.taskIndex = TaskManager.progressBar.countUnread() - 1;
            }
         } else if (GameCanvas.instance.isKeyHeld(8256) && ++TaskManager.taskIndex >= TaskManager.progressBar.countUnread()) {
            TaskManager.taskIndex = -1;
         }
      }

      // Every path reaching here drops pending keys, so one press is handled only once.
      GameCanvas.instance.clearKeys();
   }
}
