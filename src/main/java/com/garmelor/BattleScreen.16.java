package com.garmelor;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen implements CommandListener {
    private Sprite altUnitSprite;
    private Sprite archerActor;
    private Sprite archerActor2;
    private int frameCounter;
    private Sprite canvasView;
    private int buttonImage;
    private int bgImage;
    private int amount;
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
    private int attackLevel;
    private int cursorY;
    private int[] iconIndices;
    private int bingIconImage;
    private boolean autoMenuOpen;
    private int autoMenuSelection;
    private int errorCode;
    private int[][] nodeTypes;
    private int[] slotChoices;
    private int counterA;
    private int counterB;
    private int counterC;
    private Sprite iceSprite;
    private Sprite fireSprite;
    private int bingBgImage;
    private int lastSubIndex;
    private int panelImage;
    private int ui2Image;
    private int extraState;
    private int arrowImage22;

    /**
     * Derives both levels from the largest troop count in the selected column group (gridX).
     * Example: counts 12, 30 and 0 give maxCount 30. A level of 0 means no level up to 30 covers
     * that count.
     */
    private void updateUpgradeLevels() {
      int maxCount = 0;
      this.attackLevel = 0;
      this.cursorY = 0;
      for (int col = 0; col < 3; col++) {
        if (this.slotConfig[this.gridX][col][1] > maxCount) {
          maxCount = this.slotConfig[this.gridX][col][1];
        }
      } 
      // Each level is the lowest 1..30 whose computeValue threshold is at least maxCount.
      // computeValue kind 2 sets attackLevel and kind 1 sets cursorY. Once a level is non-zero it
      // is not overwritten by later iterations.
      for (int col = 0; col < 30; col++) {
        if (this.attackLevel == 0) {
          if (maxCount <= Calculator.computeValue(2, col + 1, 0, 0))
            this.attackLevel = col + 1; 
        } 
        if (this.cursorY == 0) {
          if (maxCount <= Calculator.computeValue(1, col + 1, 0, 0))
            this.cursorY = col + 1; 
        } 
      } 
    }
    
    private int[] deltaArray;
    private int[] costArray;
    
    // Totals per troop type (0-5), weapon (6-12) and armour (13-16) over the whole formation.
    private int[] tallyBonuses() {
      // Weapon id w lands in totals[5 + w] (1→6 … 7→12) and armour id a in totals[12 + a] (1→13 …
      // 4→16). Gear slot j - 6 in canAfford is therefore weapon w - 1 or armour a + 6.
      int[] totals = new int[17];
      for (int row = 0; row < 3; row++) {
        for (int col = 0; col < 9; col++) {
          // Cells with a count of zero or below contribute nothing. Troop types outside 0-5 are
          // also ignored, because no case matches them.
          if (super.formation[row][col][1] > 0) {
            switch (super.formation[row][col][0]) {
              // Types 1 and 4 only count weapon 3 and armour 1-4. Any other weapon or armour id on
              // them is left out of the gear totals, but the troops still count.
              case 1:
              case 4:
                totals[super.formation[row][col][0]] = totals[super.formation[row][col][0]] + super.formation[row][col][1];
                switch (super.formation[row][col][2]) {
                  case 3:
                    totals[8] = totals[8] + super.formation[row][col][1];
                    break;
                } 
                switch (super.formation[row][col][3]) {
                  case 1:
                    totals[13] = totals[13] + super.formation[row][col][1];
                    break;
                  case 2:
                    totals[14] = totals[14] + super.formation[row][col][1];
                    break;
                  case 3:
                    totals[15] = totals[15] + super.formation[row][col][1];
                    break;
                  case 4:
                    totals[16] = totals[16] + super.formation[row][col][1];
                    break;
                } 
                break;
              // Types 2 and 5 only count weapons 4-7 and armour 2-4.
              case 2:
              case 5:
                totals[super.formation[row][col][0]] = totals[super.formation[row][col][0]] + super.formation[row][col][1];
                switch (super.formation[row][col][2]) {
                  case 4:
                    totals[9] = totals[9] + super.formation[row][col][1];
                    break;
                  case 5:
                    totals[10] = totals[10] + super.formation[row][col][1];
                    break;
                  case 6:
                    totals[11] = totals[11] + super.formation[row][col][1];
                    break;
                  case 7:
                    totals[12] = totals[12] + super.formation[row][col][1];
                    break;
                } 
                switch (super.formation[row][col][3]) {
                  case 2:
                    totals[14] = totals[14] + super.formation[row][col][1];
                    break;
                  case 3:
                    totals[15] = totals[15] + super.formation[row][col][1];
                    break;
                  case 4:
                    totals[16] = totals[16] + super.formation[row][col][1];
                    break;
                } 
                break;
              // Types 0 and 3 only count weapons 1-3 and armour 2-4.
              case 0:
              case 3:
                totals[super.formation[row][col][0]] = totals[super.formation[row][col][0]] + super.formation[row][col][1];
                switch (super.formation[row][col][2]) {
                  case 1:
                    totals[6] = totals[6] + super.formation[row][col][1];
                    break;
                  case 2:
                    totals[7] = totals[7] + super.formation[row][col][1];
                    break;
                  case 3:
                    totals[8] = totals[8] + super.formation[row][col][1];
                    break;
                } 
                switch (super.formation[row][col][3]) {
                  case 2:
                    totals[14] = totals[14] + super.formation[row][col][1];
                    break;
                  case 3:
                    totals[15] = totals[15] + super.formation[row][col][1];
                    break;
                  case 4:
                    totals[16] = totals[16] + super.formation[row][col][1];
                    break;
                } 
                break;
            } 
          
          } 
        } 
      } 
      return totals;
    }

    /**
     * deltaArray[0..2] maps to troopsAvailable[1..3] and deltaArray[3..5] to
     * troopsAvailable[5..7]. Slot 4 is never touched.
     */
    private void applyDeltas() {
      super.players[super.activeIndex].troopsAvailable[1] = super.players[super.activeIndex].troopsAvailable[1] - this.deltaArray[0];
      super.players[super.activeIndex].troopsAvailable[2] = super.players[super.activeIndex].troopsAvailable[2] - this.deltaArray[1];
      super.players[super.activeIndex].troopsAvailable[3] = super.players[super.activeIndex].troopsAvailable[3] - this.deltaArray[2];
      super.players[super.activeIndex].troopsAvailable[5] = super.players[super.activeIndex].troopsAvailable[5] - this.deltaArray[3];
      super.players[super.activeIndex].troopsAvailable[6] = super.players[super.activeIndex].troopsAvailable[6] - this.deltaArray[4];
      super.players[super.activeIndex].troopsAvailable[7] = super.players[super.activeIndex].troopsAvailable[7] - this.deltaArray[5];
    }
    
    /**
     * Deducts the tallied cost from the active player's stock and records it as pending. Pending
     * is overwritten, not added to, so calling this twice deducts twice but remembers only the
     * last cost.
     */
    private void commitCosts() {
      for (int i = 0; i < 3; i++) {
        super.players[super.activeIndex].troopsAvailable[i + 1] = super.players[super.activeIndex].troopsAvailable[i + 1] - this.costArray[i];
        super.players[super.activeIndex].troopsPending[i + 1] = this.costArray[i];
      } 
      // Available troops skip slot 4 (i + 2), while pending is written at i + 1 for all six troop
      // types.
      for (int i = 3; i < 6; i++) {
        super.players[super.activeIndex].troopsAvailable[i + 2] = super.players[super.activeIndex].troopsAvailable[i + 2] - this.costArray[i];
        super.players[super.activeIndex].troopsPending[i + 1] = this.costArray[i];
      } 
      // costArray[6..16] lines up one-to-one with gear slots 0..10.
      for (int i = 0; i < 11; i++) {
        super.players[super.activeIndex].gearAvailable[i] = super.players[super.activeIndex].gearAvailable[i] - this.costArray[i + 6];
        super.players[super.activeIndex].gearPending[i] = this.costArray[i + 6];
      } 
    }
    
    /**
     * Replaces the previous commitment instead of stacking on it. The old committed amount is
     * refunded before the new cost is taken and stored. Example: available 10, committed 4, new
     * cost 6 gives available 8 and committed 6. The refund must come before committed is
     * overwritten, or the old amount is lost.
     */
    private void recommitCosts() {
      for (int i = 0; i < 3; i++) {
        super.players[super.activeIndex].troopsAvailable[i + 1] = super.players[super.activeIndex].troopsAvailable[i + 1] + super.players[super.activeIndex].troopsCommitted[i + 1];
        super.players[super.activeIndex].troopsAvailable[i + 1] = super.players[super.activeIndex].troopsAvailable[i + 1] - this.costArray[i];
        super.players[super.activeIndex].troopsCommitted[i + 1] = this.costArray[i];
      } 
      for (int i = 3; i < 6; i++) {
        super.players[super.activeIndex].troopsAvailable[i + 2] = super.players[super.activeIndex].troopsAvailable[i + 2] + super.players[super.activeIndex].troopsCommitted[i + 2];
        super.players[super.activeIndex].troopsAvailable[i + 2] = super.players[super.activeIndex].troopsAvailable[i + 2] - this.costArray[i];
        super.players[super.activeIndex].troopsCommitted[i + 2] = this.costArray[i];
      } 
      for (int i = 0; i < 11; i++) {
        super.players[super.activeIndex].gearAvailable[i] = super.players[super.activeIndex].gearAvailable[i] + super.players[super.activeIndex].gearCommitted[i];
        super.players[super.activeIndex].gearAvailable[i] = super.players[super.activeIndex].gearAvailable[i] - this.costArray[i + 6];
        super.players[super.activeIndex].gearCommitted[i] = this.costArray[i + 6];
      } 
    }
    
    /**
     * Rebuilds costArray from the current formation, and does so even when it returns false.
     * errorCode is written only on failure, so it keeps its old value after a true result. Codes
     * are 0 for an empty formation, 1 for a troop shortfall and 2 for a gear shortfall.
     */
    private boolean canAfford(int mode) {
      this.costArray = tallyBonuses();
      if (mode == 0) {
        // Mode 0 refuses a formation with no troops at all. The other mode has no such check.
        if (this.costArray[0] + this.costArray[1] + this.costArray[2] + this.costArray[3] + this.costArray[4] + this.costArray[5] == 0) {
          this.errorCode = 0;
          return false;
        } 
        for (int j = 0; j < 3; j++) {
          if (this.costArray[j] > super.home.troopsAvailable[j + 1]) {
            this.errorCode = 1;
            return false;
          } 
        } 
        for (int j = 3; j < 6; j++) {
          if (this.costArray[j] > super.home.troopsAvailable[j + 2]) {
            this.errorCode = 1;
            return false;
          } 
        } 
        for (int j = 6; j < 17; j++) {
          // A negative gear stock is treated as 0, so any non-zero gear cost then fails.
          if (this.costArray[j] > Math.max(super.home.gearAvailable[j - 6], 0)) {
            this.errorCode = 2;
            return false;
          } 
        } 
        return true;
      } 
      // Any mode other than 0 checks the active player, not home. It counts already committed
      // units as spendable, because recommitCosts refunds them before deducting.
      for (int i = 0; i < 3; i++) {
        if (this.costArray[i] > super.players[super.activeIndex].troopsAvailable[i + 1] + super.players[super.activeIndex].troopsCommitted[i + 1]) {
          this.errorCode = 1;
          return false;
        } 
      } 
      for (int i = 3; i < 6; i++) {
        if (this.costArray[i] > super.players[super.activeIndex].troopsAvailable[i + 2] + super.players[super.activeIndex].troopsCommitted[i + 2]) {
          this.errorCode = 1;
          return false;
        } 
      } 
      for (int i = 6; i < 17; i++) {
        if (this.costArray[i] > Math.max(super.players[super.activeIndex].gearAvailable[i - 6] + super.players[super.activeIndex].gearCommitted[i - 6], 0)) {
          this.errorCode = 2;
          return false;
        } 
      } 
      return true;
    }

    private void loadResources() {
      this.bgImage = super.imageCache.addOrLoadImage("/UI/bg.png", -1, false);
      showDialog(false, false, false, null, "确定", "返回", false, false);
      
      this.ui2Image = super.imageCache.addOrLoadImage("/UI/ui2.png", -1, false);
      
      this.bingBgImage = super.imageCache.addOrLoadImage("/UI/bingBg.png", -1, false);
      this.lastSubIndex = super.imageCache.addOrLoadImage("/UI/trapBg.png", -1, false);
      super.arrowImage = super.imageCache.addOrLoadImage("/UI/arrow.png", -1, false);
      this.arrowImage22 = super.imageCache.addOrLoadImage("/UI/arrow2.png", -1, false);
      this.altUnitSprite = new Sprite();
      this.altUnitSprite.setRenderer(super.imageCache);
      this.altUnitSprite.loadData("/qibing.actor");
      this.archerActor = new Sprite();
      this.archerActor.setRenderer(super.imageCache);
      this.archerActor.loadData("/bubing.actor");
      this.archerActor2 = new Sprite();
      this.archerActor2.setRenderer(super.imageCache);
      this.archerActor2.loadData("/gongjianshou.actor");
      this.canvasView = new Sprite();
      this.canvasView.setRenderer(super.imageCache);
      this.canvasView.loadData("/zhibiao.actor");
      this.iceSprite = new Sprite();
      this.iceSprite.setRenderer(super.imageCache);
      this.iceSprite.loadData("/ice.actor");
      this.fireSprite = new Sprite();
      this.fireSprite.setRenderer(super.imageCache);
      this.fireSprite.loadData("/fire.actor");
      
      this.counterA = 0;
      this.counterB = 0;
      this.counterC = 0;

      super.dialogState = new TextPager();
      super.dialogState.setSize(140, 50);
      super.dialogState.layout("请部署城内防御士兵");

      // Restore a saved layout from the ':'-separated settings string.
      if (super.gameMode == 2 && super.players[super.activeIndex].settings[1].indexOf(":") >= 0) {
        int[] args = GameUtil.splitToInts(super.players[super.activeIndex].settings[1], ":");
        if (args != null) {
          int pos = 0;
          // The first 16 values fill nodeTypes[k][0] and the next 8 fill slotChoices. Fewer than
          // 24 values throws ArrayIndexOutOfBoundsException.
          for (int k = 0; k < 16; k++) {
            this.nodeTypes[k][0] = args[pos++];
          }
          for (int k = 0; k < 8; k++) {
            // Stored choices are offset by 3, with 0 kept as is. Example: 5 restores as 2 and 0
            // stays 0.
            if (args[pos] == 0) {
              this.slotChoices[k] = args[pos++];
            } else {
              this.slotChoices[k] = args[pos++] - 3;
            } 
          } 
        } 
      } 
    }

    private void drawMain(Graphics g) {
      super.imageCache.drawImage(g, 0, 0, this.bgImage, 0, 0, 240, 320);
      g.setColor(16777215);
      MenuDialog.drawMenu(g, 0);
      // 0 shows a column summary, 1 shows the detail editor, 3 and 4 show the 3×3 formation grid,
      // and 5 shows the player name.
      switch (this.attackStrategy) {
        case 0:
        case 1:
          super.imageCache.drawImageAt(g, this.panelImage, ((ScreenSize.width - 180) >> 1), 15, 180, 120);
          g.setColor(0);
          // Three 60-px-wide cells spaced 70 px apart from x = 20. The selected column group
          // (gridX) is drawn with panelImage instead of normalCellImage.
          for (int col = 0; col < 3; col++) {
            if (this.gridX == col) {
              super.imageCache.drawImageAt(g, this.panelImage, 20 + col * 70, 145, 60, 75);
            } else {
              super.imageCache.drawImageAt(g, this.normalCellImage, 20 + col * 70, 145, 60, 75);
            } 
          } 

          g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
          
          g.setColor(16777215);
          // In gameMode 1 the level limit comes from home, otherwise from the active player.
          // iconIndices[1] or [3] is the usable icon and [0] or [2] the unusable one.
          if (super.gameMode == 1) {
            if (this.attackLevel != 0 && this.attackLevel <= super.home.level) {
              super.imageCache.drawImage(g, 44, 0, this.iconIndices[1], 0, 0, 48, 24);
            } else {
              super.imageCache.drawImage(g, 44, 0, this.iconIndices[0], 0, 0, 48, 24);
            } 
            if (this.cursorY != 0 && this.cursorY <= super.home.level) {
              super.imageCache.drawImage(g, 148, 0, this.iconIndices[3], 0, 0, 48, 24);
            } else {
              super.imageCache.drawImage(g, 148, 0, this.iconIndices[2], 0, 0, 48, 24);
            } 
          } else {
            if (this.attackLevel != 0 && this.attackLevel <= super.players[super.activeIndex].level) {
              super.imageCache.drawImage(g, 44, 0, this.iconIndices[1], 0, 0, 48, 24);
            } else {
              super.imageCache.drawImage(g, 44, 0, this.iconIndices[0], 0, 0, 48, 24);
            } 
            if (this.cursorY != 0 && this.cursorY <= super.players[super.activeIndex].level) {
              super.imageCache.drawImage(g, 148, 0, this.iconIndices[3], 0, 0, 48, 24);
            } else {
              super.imageCache.drawImage(g, 148, 0, this.iconIndices[2], 0, 0, 48, 24);
            } 
          } 

          g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
          if (this.attackStrategy == 0) {
            String str = "兵种 数量 武器 装备 ";
            // Centres the header. Every later column steps by the width of the first label,
            // measured in the current font.
            int x = ScreenSize.width / 2 - g.getFont().stringWidth(str) / 2;
            int TmpW = g.getFont().stringWidth("兵种 ");
            g.drawString(str, x, 35, 0);
            for (int row = 0; row < 3; row++) {
              if (this.slotConfig[this.gridX][row][1] == 0) {
                g.drawString("--", x, 55 + row * 20, 0);
              } else {
                g.drawString(BaseScreen.infantryName(this.slotConfig[this.gridX][row][0]), x, 55 + row * 20, 0);
                g.drawString("" + this.slotConfig[this.gridX][row][1], x + TmpW, 55 + row * 20, 0);
                g.drawString(BaseScreen.weaponName(this.slotConfig[this.gridX][row][2]), x + (TmpW << 1), 55 + row * 20, 0);
                g.drawString(BaseScreen.armorName(this.slotConfig[this.gridX][row][3]), x + (TmpW << 1) + TmpW, 55 + row * 20, 0);
              } 
            } 
          } else {
            g.drawString("兵种:" + BaseScreen.infantryName(this.bonusSlot), 70, 30, 20);
            if (this.bonusSlot < 3) {
              // The maximum shown is available + committed + pending. Troop types 3-5 use the +2
              // offset that skips slot 4.
              g.drawString("数量:" + this.amount + "/" + (super.players[super.activeIndex].troopsAvailable[this.bonusSlot + 1] + super.players[super.activeIndex].troopsCommitted[this.bonusSlot + 1] + super.players[super.activeIndex].troopsPending[this.bonusSlot + 1]), 70, 50, 20);
            } else {
              g.drawString("数量:" + this.amount + "/" + (super.players[super.activeIndex].troopsAvailable[this.bonusSlot + 2] + super.players[super.activeIndex].troopsCommitted[this.bonusSlot + 2] + super.players[super.activeIndex].troopsPending[this.bonusSlot + 2]), 70, 50, 20);
            } 
            if (this.defenseSlot == 0) {
              g.drawString("武器:" + BaseScreen.weaponName(this.defenseSlot), 70, 70, 20);
            } else {
              g.drawString("武器:" + BaseScreen.weaponName(this.defenseSlot) + "/" + (super.players[super.activeIndex].gearAvailable[this.defenseSlot - 1] + super.players[super.activeIndex].gearCommitted[this.defenseSlot - 1]), 70, 70, 20);
            } 
            if (this.attackSlot == 0) {
              g.drawString("装备:" + BaseScreen.armorName(this.attackSlot), 70, 90, 20);
            } else if (this.attackSlot == 1) {
              g.drawString("装备:" + BaseScreen.armorName(this.attackSlot) + "/" + super.players[super.activeIndex].gearAvailable[7], 70, 90, 20);
            } else {
              g.drawString("装备:" + BaseScreen.armorName(this.attackSlot) + "/" + (super.players[super.activeIndex].gearAvailable[this.attackSlot + 6] + super.players[super.activeIndex].gearCommitted[this.attackSlot + 6]), 70, 90, 20);
            } 
            String str2 = "";
            if (this.attackLevel == 0) {
              str2 = str2 + "进攻不可用,";
            } else {
              str2 = str2 + "进攻" + this.attackLevel + "级,";
            } 
            if (this.cursorY == 0) {
              str2 = str2 + "防守不可用";
            } else {
              str2 = str2 + "防守" + this.cursorY + "级";
            } 
            g.drawString(str2, ScreenSize.width >> 1, 110, 17);
            // detailRow selects a 20-px line starting at y = 33. frameCounter advances once per
            // paint to animate the hatch.
            GameUtil.drawHatch(g, 50, 33 + this.detailRow * 20, 1, 16711680, this.frameCounter);
            this.frameCounter++;
          } 

          g.setColor(16777215);
          // The first slotConfig index is drawn horizontally (the same axis as gridX) and the
          // second vertically, despite the loop names.
          for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
              if (this.slotConfig[row][col][1] == 0) {
                g.drawString("--", 50 + row * 70, 158 + col * 20, 17);
              } else {
                
                g.setClip(0, 0, 240, 320);
                
                g.setClip(0, 0, 240, 320);
                // bingIconImage is a strip of 13×13 icons, and troop type t is cut from x = 13·t.
                super.imageCache.drawImage(g, 29 + row * 70, 158 + col * 20, this.bingIconImage, 13 * this.slotConfig[row][col][0], 0, 13, 13);
                g.setClip(0, 0, 240, 320);
                g.drawString("" + this.slotConfig[row][col][1], 58 + row * 70, 157 + col * 20, 17);
              } 
            } 
          } 
          
          super.dialogState.paintPage(g, 20, 228, 7549962, 0);
          this.canvasView.drawAt(g, 50 + this.gridX * 70, 152 + this.colIndex * 20);
          break;
        case 3:
        case 4:
          for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
              if (this.defenseRow == row && this.defenseCol == col) {
                super.imageCache.drawImageAt(g, this.panelImage, 20 + row * 70, 8 + col * 70, 60, 70);
              } else {
                super.imageCache.drawImageAt(g, this.normalCellImage, 20 + row * 70, 8 + col * 70, 60, 70);
              } 
            } 
          } 

          g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
          g.setColor(16777215);
          for (int row = 0; row < 3; row++) {
            // formation[row][col] lands in grid cell (row, col / 3). Each group of three lines
            // gets an extra 15 px. Example: col 3 gives y = 19 + 54 + 15 = 88, inside the second
            // 70-px cell starting at 78.
            for (int col = 0; col < 9; col++) {
              if ((super.formation[row][col][1]) == 0) {
                g.drawString("--", 50 + row % 3 * 70, 19 + col * 18 + col / 3 * 15, 17);
              } else {
                super.imageCache.drawImage(g, 29 + row % 3 * 70, 19 + col * 18 + col / 3 * 15, this.bingIconImage, 13 * (super.formation[row][col][0]), 0, 13, 13);
                
                g.setClip(0, 0, 240, 320);
                g.drawString("" + (super.formation[row][col][1]), 58 + row % 3 * 70, 19 + col * 18 + col / 3 * 15, 17);
              } 
            } 
          } 
          
          // Strategy 4 overlays a centred 100×50 panel with a red message on top of the grid.
          if (this.attackStrategy == 4) {
            super.imageCache.drawImageAt(g, this.panelImage, ScreenSize.width - 100 >> 1, ScreenSize.height - 50 >> 1, 100, 50);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            g.setColor(16711680);
            g.drawString("防御部署中.....", ScreenSize.width >> 1, ScreenSize.height - 20 >> 1, 17);
          } 

          super.dialogState.paintPage(g, 20, 228, 7549962, 0);
          this.canvasView.drawAt(g, 50 + this.defenseRow * 70, 12 + this.defenseCol * 75);
          if (this.autoMenuOpen) {
            for (int col = 0; col < 3; col++) {
              // Buttons stack upward from the bottom, 30 px apart. The selected one uses the first
              // 28-px row of buttonImage and the others the second.
              if (this.autoMenuSelection == col) {
                super.imageCache.drawImage(g, -8, ScreenSize.height - 30 * (3 - col) - 25, this.buttonImage, 0, 0, 88, 28);
              } else {
                super.imageCache.drawImage(g, -8, ScreenSize.height - 30 * (3 - col) - 25, this.buttonImage, 0, 28, 88, 28);
              } 
            } 
            
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            
            MenuDialog.setFontIndex(0);
            MenuDialog.drawText(g, "自动最大", 36, ScreenSize.height - 90 - 17, 17);
            MenuDialog.drawText(g, "自动平均", 36, ScreenSize.height - 60 - 17, 17);
            // In gameModes 1, 3 and 5 the third button gets a different label. The break leaves
            // the switch so the default label at the next line is not also drawn.
            if (super.gameMode == 1 || super.gameMode == 3 || super.gameMode == 5) {
              MenuDialog.drawText(g, "出  兵", 36, ScreenSize.height - 30 - 17, 17); break;
            } 
            MenuDialog.drawText(g, "保存部署", 36, ScreenSize.height - 30 - 17, 17);
          } 
          break;
        case 5:
          super.imageCache.drawBar(g, this.ui2Image, ScreenSize.width - 178 >> 1, 110, 178);
          g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
          g.drawString(super.players[super.activeIndex].name, ScreenSize.width >> 1, 130, 17);
          super.dialogState.paintPage(g, 20, 228, 7549962, 0);
          break;
      } 
      // Drawn after the switch so it sits on top of the grid in strategy 3 whenever the auto menu
      // is closed.
      if (this.attackStrategy == 3 && !this.autoMenuOpen) {
        MenuDialog.drawBackground(g);
      }
    }
}
