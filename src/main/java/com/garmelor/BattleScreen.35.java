package com.garmelor;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends StrategyScreen implements CommandListener {
   private int enemyCount;
   private int allyCount;
   private int arenaIndex;
   private int arenaCount;
   private int armyIndex;
   private int armyCount;
   private ForceOrder forceorder1;
   private ForceOrder forceorder2;
   private SoundPlayer battleState2;
   private SoundPlayer musicPlayer = new SoundPlayer();
   private int[][][] allyLayout;
   private int[][][] cityGrid;
   private int attackCount;
   private int bgImage;
   private int attackStrategy;
   private int frameImage2;
   private int panelImage;
   private int messageImage;
   private int arrowImage;
   private int onlineImage;
   private Font font;
   private TextList armyButton;
   private byte listState;
   private int selectedIndex;
   private long lastSelectTime;
   private Vector arenaList;
   private int boardWidth;
   private int boardHeight;
   private TextPager announcementPanel;
   private String[] noticeMenuItems;
   private String[] dayNames;
   private String[] periodNames;
   private String[] queueMenuItems;
   private String[] queueLabels;
   private String[] chatMenu;
   private Vector pendingMessages;
   private int pageCount3;
   private int scrollOffset2;
   private Calendar calendar;

   private void drawArenaList(Graphics graphics) {
      this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
      MenuDialog.drawMenu(graphics, this.menuMode);
      this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, (ScreenSize.width - 160) / 2, 10, 160);
      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      graphics.setColor(16777215);
      GameUtil.drawAlignedString(graphics, "\u5b9e\u5175\u6f14\u7ec3", ScreenSize.width / 2, 26, 3);
      // listState 0 means the arena list has not arrived yet, so only the waiting banner is drawn.
      if (this.listState == 0) {
         graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, 6, ScreenSize.height / 2 - 18, ScreenSize.width - 12);
         graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         GameUtil.drawOutlinedString(graphics, "\u8bf7\u7a0d\u5019...", ScreenSize.width / 2, ScreenSize.height / 2, 0, 16777215, 3);
      } else {
         this.imageCache.drawDigits(graphics, this.panelImage, 10, 49, 220, 220);

         for(int row = 0; row < 6; ++row) {
            this.imageCache.drawImage(graphics, (ScreenSize.width - 184) / 2, 71 + row * 30, this.messageImage, 0, this.selectedIndex % 6 == row ? 0 : 24, 184, 24);
            // The list is paged six per page. selectedIndex / 6 * 6 is the first index on the
            // page: index 14 gives a start of 12, row 2 is highlighted, and the label reads page
            // 3.
            if (this.selectedIndex / 6 * 6 + row < this.arenaList.size()) {
               graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
               String[] entry = (String[])this.arenaList.elementAt(this.selectedIndex / 6 * 6 + row);
               GameUtil.drawAlignedString(graphics, entry[0] + "\u7ea7\u6f14\u7ec3\u573a", (ScreenSize.width - 140) / 2, 83 + row * 30, 6);
               // There is one shared lastSelectTime, so every row shows the same countdown.
               // Selecting an arena is blocked until that time passes.
               if (System.currentTimeMillis() < this.lastSelectTime) {
                  String label = "\u5269\u4f59";
                  // Adding 999 before dividing rounds the remaining milliseconds up, so 1500 ms
                  // left shows as 2 s and 1 ms shows as 1 s. At 60 s or more only whole minutes
                  // are shown, so 125 s shows as 2 minutes.
                  int seconds = (int)(this.lastSelectTime - System.currentTimeMillis() + 999L) / 1000;
                  // The current time is read again here, so the difference can end at or below
                  // zero; negative seconds are shown as zero.
                  String remaining = seconds >= 60 ? seconds / 60 + "\u5206\u949f" : (seconds < 0 ? "0\u79d2" : seconds + "\u79d2");
                  GameUtil.drawAlignedString(graphics, label + remaining, (ScreenSize.width + 140) / 2, 83 + row * 30, 10);
               } else {
                  GameUtil.drawAlignedString(graphics, "\u5175\u529b" + entry[1], (ScreenSize.width + 140) / 2, 83 + row * 30, 10);
               }
            }
         }

         this.imageCache.drawImage(graphics, 29, 249, this.arrowImage, 0, 0, 16, 16);
         this.imageCache.drawImage(graphics, 194, 249, this.arrowImage, 0, 16, 16, 16);
         graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         // Pages are computed as (size + 5) / 6, so 13 entries give 3 pages. An empty list still
         // shows "1/1" rather than "1/0".
         GameUtil.drawAlignedString(graphics, this.selectedIndex / 6 + 1 + "/" + (this.arenaList.size() == 0 ? 1 : (this.arenaList.size() + 6 - 1) / 6), ScreenSize.width / 2, 255, 3);
      }

   }

   private void handleArenaInput() {
      if (this.listState == 1) {
         if (GameCanvas.instance.isKeyHeld(262144)) {
            this.setMode((byte)11);
         } else if (GameCanvas.instance.isKeyHeld(16388)) {
            // Left and right only move within the current page; crossing pages is left to the up
            // and down keys.
            if (this.selectedIndex % 6 > 0) {
               --this.selectedIndex;
            }
         } else if (GameCanvas.instance.isKeyHeld(33024)) {
            // This stops on the last row of the page and on the last entry, so a short final page
            // cannot be overrun.
            if (this.selectedIndex % 6 < 5 && this.selectedIndex + 1 < this.arenaList.size()) {
               ++this.selectedIndex;
            }
         } else if (GameCanvas.instance.isKeyHeld(4112)) {
            if (this.selectedIndex >= 6) {
               this.selectedIndex -= 6;
            }
         } else if (GameCanvas.instance.isKeyHeld(8256)) {
            // Paging down is only allowed when a later page exists. If the jump passes the end,
            // the selection lands on the first row of the last page. For example, with 14 entries
            // index 8 becomes 14 and is clamped to 12.
            if (this.selectedIndex / 6 + 1 < (this.arenaList.size() + 6 - 1) / 6) {
               this.selectedIndex += 6;
               if (this.selectedIndex >= this.arenaList.size()) {
                  this.selectedIndex = this.arenaList.size() / 6 * 6;
               }
            }
         } else if (GameCanvas.instance.isKeyHeld(196640) && System.currentTimeMillis() >= this.lastSelectTime) {
            this.currentMode = 7;
            this.attackCount = 4;
            this.attackStrategy = 3;
            this.setMode((byte)18);
            super.dialogState.layout("\u9009\u62e9\u65b9\u9635\u90e8\u7f72\u653b\u51fb\u7b56\u7565\uff0c\u70b9\u51fb5\u952e\u3002");
            this.currentFormation = this.formations[this.formationIndex];
         }
      } else if (this.listState == 2 && GameCanvas.instance.hasKeys()) {
         this.setMode((byte)11);
      }

   }

   // Combines three values into a single lookup key.
   private static int packKey(int low, int high, int last) {
      return high * 1000 + low * 10 + last;
   }

   public final byte getMode() {
      return this.mode;
   }

   private void loadNoticeScreen() {
      super.showDialog(false, false, false, (String[])null, "\u83dc\u5355", "\u8fd4\u56de", false, false);
      this.announcementPanel.layout("");
      this.bgImage = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
      this.frameImage2 = this.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
      this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
      this.arrowImage = this.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
      super.showMessage("\u8bf7\u7a0d\u5019..", -1);
      GameCanvas.instance.onMessage(1118, "GC-PKNOTE ");
   }

   private void handleNoticeInput() {
      if (GameCanvas.instance.isKeyHeld(4112)) {
         this.announcementPanel.previousPage();
      } else if (GameCanvas.instance.isKeyHeld(8256)) {
         this.announcementPanel.nextPage();
      } else if (GameCanvas.instance.isKeyHeld(262144)) {
         this.setMode((byte)11);
      } else if (!super.menuVisible && GameCanvas.instance.isKeyHeld(131072)) {
         super.showMenu(this.noticeMenuItems, 0);
      } else if (GameCanvas.instance.isKeyHeld(196640) && super.menuVisible) {
         super.hideMenu();
         switch(super.menuIndex) {
         // Entering mode 112 is refused while countdownMode is set.
         case 0:
            if (super.countdownMode) {
               super.showMessage("\u4f60\u5df2\u7ecf\u5728\u64c2\u53f0\u91cc\u4e86", 0);
            } else {
               this.setMode((byte)112);
            }
            break;
         case 1:
            this.setMode((byte)113);
            break;
         case 2:
            this.setMode((byte)114);
            break;
         case 3:
            this.setMode((byte)115);
         }
      }

      // Keys are cleared after every call, whether or not any branch matched.
      GameCanvas.instance.clearKeys();
   }

   private void drawNotice(Graphics graphics) {
      this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
      MenuDialog.drawMenu(graphics, 0);
      // Shift binds looser than minus, so this is (width - boardWidth) / 2, which centres the
      // board.
      this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - this.boardWidth >> 1, 36, this.boardWidth, this.boardHeight);
      this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 150 >> 1, 0, 150);
      GameUtil.drawOutlinedString(graphics, "\u64c2\u53f0\u516c\u544a", ScreenSize.width / 2, 16, 0, 16777215, 3);
      this.announcementPanel.paint(graphics, (ScreenSize.width - this.announcementPanel.width) / 2, 49, 16777215);
      this.imageCache.drawAnchoredRegion(graphics, this.arrowImage, 0, 0, 16, 16, 0, (ScreenSize.width - this.announcementPanel.width) / 2, 50 + this.announcementPanel.height, 0);
      this.imageCache.drawAnchoredRegion(graphics, this.arrowImage, 0, 16, 16, 16, 0, (ScreenSize.width + this.announcementPanel.width) / 2, 50 + this.announcementPanel.height, 24);
      // getCurrentPage is zero-based, hence the + 1. Anchor 65 is BASELINE | HCENTER.
      graphics.drawString(this.announcementPanel.getCurrentPage() + 1 + "/" + this.announcementPanel.getPageCount(), ScreenSize.width / 2, 64 + this.announcementPanel.height, 65);
   }

   private void loadRankList() {
      super.showDialog(false, false, false, (String[])null, "\u83dc\u5355", "\u8fd4\u56de", false, false);
      this.announcementPanel.layout("");
      this.bgImage = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
      this.frameImage2 = this.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
      this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
      this.arrowImage = this.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
      super.showMessage("\u8bf7\u7a0d\u5019..", -1);
      GameCanvas.instance.onMessage(1120, "GC-PKULIST 0");
   }

   private void handleRankInput() {
      if (GameCanvas.instance.isKeyHeld(4112)) {
         this.announcementPanel.previousPage();
      } else if (GameCanvas.instance.isKeyHeld(8256)) {
         this.announcementPanel.nextPage();
      } else if (GameCanvas.instance.isKeyHeld(262144)) {
         this.setMode((byte)111);
      } else if (!super.menuVisible && GameCanvas.instance.isKeyHeld(131072)) {
         super.showMenu(this.dayNames, 0);
      } else if (GameCanvas.instance.isKeyHeld(196640) && super.menuVisible) {
         super.hideMenu();
         super.showMessage("\u8bf7\u7a0d\u5019..", -1);
         // The menu index is sent unchanged, so the first item asks for 0, the same value the
         // initial load requests.
         GameCanvas.instance.onMessage(1120, "GC-PKULIST " + super.menuIndex);
      }

      GameCanvas.instance.clearKeys();
   }

   private void drawSignupList(Graphics graphics) {
      this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
      MenuDialog.drawMenu(graphics, 0);
      this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - this.boardWidth >> 1, 36, this.boardWidth, this.boardHeight);
      this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 150 >> 1, 0, 150);
      GameUtil.drawOutlinedString(graphics, "\u62a5\u540d\u540d\u5355", ScreenSize.width / 2, 16, 0, 16777215, 3);
      this.announcementPanel.paint(graphics, (ScreenSize.width - this.announcementPanel.width) / 2, 49, 16777215);
      this.imageCache.drawAnchoredRegion(graphics, this.arrowImage, 0, 0, 16, 16, 0, (ScreenSize.width - this.announcementPanel.width) / 2, 50 + this.announcementPanel.height, 0);
      this.imageCache.drawAnchoredRegion(graphics, this.arrowImage, 0, 16, 16, 16, 0, (ScreenSize.width + this.announcementPanel.width) / 2, 50 + this.announcementPanel.height, 24);
      graphics.drawString(this.announcementPanel.getCurrentPage() + 1 + "/" + this.announcementPanel.getPageCount(), ScreenSize.width / 2, 64 + this.announcementPanel.height, 65);
   }

   private void loadSignupList() {
      super.showDialog(false, false, false, (String[])null, "\u83dc\u5355", "\u8fd4\u56de", false, false);
      this.announcementPanel.layout("");
      this.bgImage = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
      this.frameImage2 = this.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
      this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
      this.arrowImage = this.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
      super.showMessage("\u8bf7\u7a0d\u5019..", -1);
      GameCanvas.instance.onMessage(1121, "GC-PKPREMATCH 1");
   }

   private void handleSignupInput() {
      if (GameCanvas.instance.isKeyHeld(4112)) {
         this.announcementPanel.previousPage();
      } else if (GameCanvas.instance.isKeyHeld(8256)) {
         this.announcementPanel.nextPage();
      } else if (GameCanvas.instance.isKeyHeld(262144)) {
         this.setMode((byte)111);
      } else if (!super.menuVisible && GameCanvas.instance.isKeyHeld(131072)) {
         super.showMenu(this.periodNames, 0);
      } else if (GameCanvas.instance.isKeyHeld(196640) && super.menuVisible) {
         super.hideMenu();
         super.showMessage("\u8bf7\u7a0d\u5019..", -1);
         // Period requests are 1-based. Menu item 0 maps to 1, the same value loadSignupList sends
         // first.
         GameCanvas.instance.onMessage(1121, "GC-PKPREMATCH " + (super.menuIndex + 1));
      }

      GameCanvas.instance.clearKeys();
   }

   private void drawPointsQuery(Graphics graphics) {
      this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
      MenuDialog.drawMenu(graphics, 0);
      this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - this.boardWidth >> 1, 36, this.boardWidth, this.boardHeight);
      this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 150 >> 1, 0, 150);
      GameUtil.drawOutlinedString(graphics, "\u5f80\u671f\u79ef\u5206\u67e5\u8be2", ScreenSize.width / 2, 16, 0, 16777215, 3);
      this.announcementPanel.paint(graphics, (ScreenSize.width - this.announcementPanel.width) / 2, 49, 16777215);
      this.imageCache.drawAnchoredRegion(graphics, this.arrowImage, 0, 0, 16, 16, 0, (ScreenSize.width - this.announcementPanel.width) / 2, 50 + this.announcementPanel.height, 0);
      this.imageCache.drawAnchoredRegion(graphics, this.arrowImage, 0, 16, 16, 16, 0, (ScreenSize.width + this.announcementPanel.width) / 2, 50 + this.announcementPanel.height, 24);
      graphics.drawString(this.announcementPanel.getCurrentPage() + 1 + "/" + this.announcementPanel.getPageCount(), ScreenSize.width / 2, 64 + this.announcementPanel.height, 65);
   }

   private void loadQueue() {
      this.bgImage = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
      this.showDialogFull(false, true, true, (String[])null, this.queueMenuItems, "\u786e\u5b9a", "\u8fd4\u56de", true, false);
      // A fresh 200×50 pager replaces the shared dialogState for this screen.
      super.dialogState = new TextPager();
      super.dialogState.setSize(200, 50);
      super.dialogState.layout(this.queueLabels[0]);
   }

   private void handleQueueInput() {
      if (GameCanvas.instance.isKeyHeld(16388)) {
         MenuDialog.scrollUp();
         // queueLabels is indexed by the menu selection, so it needs one entry for each item in
         // queueMenuItems.
         super.dialogState.layout(this.queueLabels[MenuDialog.getSelectedIndex()]);
      } else if (GameCanvas.instance.isKeyHeld(33024)) {
         MenuDialog.scrollDown();
         super.dialogState.layout(this.queueLabels[MenuDialog.getSelectedIndex()]);
      } else if (GameCanvas.instance.isKeyHeld(262144)) {
         this.setMode((byte)111);
      } else if (GameCanvas.instance.isKeyHeld(196640)) {
         super.showMessage("\u6b63\u5728\u62a5\u540d,\u8bf7\u7a0d\u5019...", -1);
         // The queued choice sent is the zero-based menu index.
         GameCanvas.instance.onMessage(1119, "GC-PKQUEUE " + MenuDialog.getSelectedIndex());
      }

      GameCanvas.instance.clearKeys();
   }

   private void loadPointsScreen() {
      super.showDialog(false, false, false, (String[])null, "\u83dc\u5355", "\u8fd4\u56de", false, false);
      this.bgImage = this.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
      this.frameImage2 = this.imageCache.addOrLoadImage("/UI/ui3.png", -1, false);
      this.panelImage = this.imageCache.addOrLoadImage("/UI/ui4.png", -1, false);
      this.arrowImage = this.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
      this.messageImage = this.imageCache.addOrLoadImage("/UI/messageUi.png", -1, false);
      this.onlineImage = this.imageCache.addOrLoadImage("/UI/online.png", -1, false);
      super.showMessage("\u8bf7\u7a0d\u5019..", -1);
      // The list and paging state are reset before the request, so stale entries cannot be browsed
      // while the reply is awaited.
      this.pendingMessages.removeAllElements();
      this.scrollOffset2 = 0;
      this.pageCount3 = 1;
      GameCanvas.instance.onMessage(1122, "GC-PKALLFEN ");
   }

   private void handlePointsInput() {
      if (GameCanvas.instance.isKeyHeld(16388)) {
         // The points list uses seven rows per page; left and right stay within the page.
         if (this.scrollOffset2 % 7 > 0) {
            --this.scrollOffset2;
         }
      } else if (GameCanvas.instance.isKeyHeld(33024)) {
         // When the list is empty, size - 1 is -1, so the cursor never moves.
         if (this.scrollOffset2 % 7 < 6 && this.scrollOffset2 < this.pendingMessages.size() - 1) {
            ++this.scrollOffset2;
         }
      } else if (GameCanvas.instance.isKeyHeld(4112)) {
         if (this.scrollOffset2 >= 7) {
            this.scrollOffset2 -= 7;
         }
      } else if (GameCanvas.instance.isKeyHeld(8256)) {
         if (this.scrollOffset2 / 7 < this.pageCount3 - 1) {
            this.scrollOffset2 += 7;
            // Unlike the arena list, paging down past the end clamps to the last entry, not to the
            // top of the last page.
            if (this.scrollOffset2 >= this.pendingMessages.size()) {
               this.scrollOffset2 = this.pendingMessages.size() - 1;
            }
         }
      } else if (GameCanvas.instance.isKeyHeld(262144)) {
         this.setMode((byte)111);
      } else if (this.pendingMessages.size() > 0 && !super.menuVisible && GameCanvas.instance.isKeyHeld(131072)) {
         super.showMenu(this.chatMenu, 0);
      } else if (GameCanvas.instance.isKeyHeld(196640)) {
         String[] entry = null;
         if (this.pendingMessages.size() > 0) {
            entry = (String[])this.pendingMessages.elementAt(this.scrollOffset2);
         }

         // With the menu hidden, or with its first item chosen, the selected entry's user info is
         // opened.
         if (super.menuVisible && super.menuIndex == 0 || entry != null && !super.menuVisible) {
            this.openUserInfo(entry[0]);
         } else if (super.menuVisible) {
            switch(super.menuIndex) {
            case 1:
               super.showTitle(entry[0]);
               break;
            case 2:
               this.showPrivateChat(entry[0]);
            }
         }

         super.hideMenu();
      }

      GameCanvas.instance.clearKeys();
   }

   private void drawPoints(Graphics graphics) {
      this.imageCache.drawImage(graphics, 0, 0, this.bgImage, 0, 0, 240, 320);
      MenuDialog.drawMenu(graphics, 0);
      this.imageCache.drawDigits(graphics, this.panelImage, ScreenSize.width - this.boardWidth >> 1, 36, this.boardWidth, this.boardHeight);
      this.imageCache.drawTiledHorizontal(graphics, this.frameImage2, ScreenSize.width - 150 >> 1, 0, 150);
      GameUtil.drawOutlinedString(graphics, "\u79ef\u5206\u67e5\u8be2", ScreenSize.width / 2, 16, 0, 16777215, 3);
      // The arrows and page label reuse announcementPanel's size for placement, even though that
      // panel is not painted here.
      this.imageCache.drawAnchoredRegion(graphics, this.arrowImage, 0, 0, 16, 16, 0, (ScreenSize.width - this.announcementPanel.width) / 2, 50 + this.announcementPanel.height, 0);
      this.imageCache.drawAnchoredRegion(graphics, this.arrowImage, 0, 16, 16, 16, 0, (ScreenSize.width + this.announcementPanel.width) / 2, 50 + this.announcementPanel.height, 24);
      graphics.drawString(this.scrollOffset2 / 7 + 1 + "/" + this.pageCount3, ScreenSize.width / 2, 64 + this.announcementPanel.height, 65);
      // pageStart is the first index on the current page, so offset 9 gives 7 and highlights row
      // 2.
      int pageStart = this.scrollOffset2 / 7 * 7;
      int left = ScreenSize.width - 184 >> 1;
      graphics.setColor(16777215);

      for(int row = 0; row < 7; ++row) {
         this.imageCache.drawImage(graphics, left, 50 + row * 28, this.messageImage, 0, row + pageStart == this.scrollOffset2 ? 0 : 24, 184, 24);
         if (row + pageStart < this.pendingMessages.size()) {
            String[] entry = (String[])this.pendingMessages.elementAt(row + pageStart);
            // entry[3] equal to 1 selects the first 11-pixel icon frame; any other number selects
            // the second. A non-numeric value throws.
            this.imageCache.drawImage(graphics, left + 5, 50 + row * 28 + 5, this.onlineImage, Integer.parseInt(entry[3]) == 1 ? 0 : 11, 0, 11, 15);
            // Numbering is 1-based and continues across pages. entry[2] is drawn before entry[1].
            GameUtil.drawAlignedString(graphics, row + pageStart + 1 + "." + entry[2] + "    " + entry[1], left + 20, 50 + row * 28 + 12, 6);
         }
      }

   }

   protected final void onMessageClosed(int result) {
      switch(result) {
      case 1:
         this.setMode((byte)24);
         return;
      // Case 2 falls through into an empty default, which has no effect.
      case 2:
         this.setMode((byte)111);
      default:
      }
   }

   private void drawMessages() {
      this.armyButton.clear();

      for(int channel = 0; channel < this.channelCount; ++channel) {
         // A selectedChannel below 1 shows every channel; otherwise only the channel with the
         // 1-based number selectedChannel is shown.
         if (this.selectedChannel < 1 || this.selectedChannel == channel + 1) {
            Vector lines = (Vector)this.eventLog.elementAt(channel);

            for(int index = 0; index < lines.size(); ++index) {
               String[] line = (String[])lines.elementAt(index);
               int color = 16777215;
               String text;
               // A leading "/r", "/g", "/y", "/b" or "/p" selects the line colour.
               if ((text = line[1]).length() > 2) {
                  if (text.substring(0, 2).equals("/r")) {
                     color = 16711680;
                     text = text.substring(2);
                  } else if (text.substring(0, 2).equals("/g")) {
                     color = 65280;
                     text = text.substring(2);
                  } else if (text.substring(0, 2).equals("/y")) {
                     color = 16776960;
                     text = text.substring(2);
                  } else if (text.substring(0, 2).equals("/b")) {
                     color = 65535;
                     text = text.substring(2);
                  } else if (text.substring(0, 2).equals("/p")) {
                     color = 16711935;
                     text = text.substring(2);
                  }
               }

               // line[0] holds epoch seconds and is scaled to milliseconds. Fields 11 and 12 are
               // HOUR_OF_DAY and MINUTE.
               this.calendar.setTime(new Date(Long.parseLong(line[0]) * 1000L));
               // The /10 and %10 split pads to two digits, so 9:05 becomes "[09:05]".
               text = "[" + this.calendar.get(11) / 10 + this.calendar.get(11) % 10 + ":" + this.calendar.get(12) / 10 + this.calendar.get(12) % 10 + "]" + text;
               this.armyButton.wrapAndAdd(text, this.font, color);
            }
         }
      }

      // pageEnd runs once, after every line has been added.
      this.armyButton.pageEnd();
   }

   /**
    * This gives code in this class a direct path to the base class response handler.
    */
   private void superHandleResponse(int id, String text) {
      super.handleResponse(id, text);
   }
}
