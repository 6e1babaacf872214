package com.garmelor;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;

/**
 * Shop, mini-game and arena menus for a city, driven one frame at a time by processInput as a
 * state machine on configReady.
 */
public final class BattleScreen extends GameScreen implements CommandListener{

private int cursorIconId = -1;
private String[][] menuItems2;
private int lastActionCode;
private int menuScroll;
private int attackStrategy;
/**
 * Menu state: 0 main menu, 1 game type, 4 trade type, 5 item list or amount entry, 6
 * create-or-challenge, 7 arena creation, 8 arena challenge.
 */
private byte configReady;
private String[] mainMenu;
private byte choiceA;
/**
 * 0 while picking resource or item via choiceA; 1 buy, 2 sell once chosen. It indexes detailTexts
 * and ruleTexts as tradeMode-1, so it must be 1 or 2 there.
 */
private byte tradeMode;
private int itemIndex;
/**
 * Negative means the item list is showing; 0 or more is the quantity being entered for itemIndex.
 */
private int amount2;
private String[][] arenaEntries;
private String[] arenaNames;
private int arenaChoice;
private int battleState;
private int battleRound;
private int battleResult2;
private Vector eventLog2;
private String arenaId;
private String arenaLog;
private String[][] ruleTexts;
/**
 * Counts consecutive repeats of a held key so the quantity step speeds up; reset whenever neither
 * adjust key is down.
 */
private int repeatCount;
private boolean confirmPending2;
private int createState;
private String[][][] detailTexts;

private void processInput(){
	// An active guide step blocks input here, whatever the menu state.
	if(configReady==5&&choiceA==1&&tradeMode==1&&Guide.isActive("Z03")){
		return;
	}
	if(Guide.isActive("C06")){
		return;
	}

	boolean refresh = true;
	switch(configReady){
	case 0:
		// In the tutorial, the prompt is shown and the menu preselects the first entry named in
		// the current task steps.
		if(TaskManager.taskState==0){
			super.tryAction(196640, "请按左键或确定键继续。");
			findStep: for(int i=0;i<mainMenu.length;i++){
				for(int k=0;k<TaskManager.currentSteps.length;k++){
					if(mainMenu[i].equals(TaskManager.currentSteps[k])){
						super.selectedIndex=i;
						break findStep;
					}
				}
			}
		}
		if(super.selectedIndex>0&&KeyInput.instance.isKeyPressed(16384)){
			super.selectedIndex--;
			super.dialogState.setText(mainMenu[super.selectedIndex]);
			break;
		}
		if(super.selectedIndex<mainMenu.length-1&&KeyInput.instance.isKeyPressed(32768)){
			super.selectedIndex++;
			super.dialogState.setText(mainMenu[super.selectedIndex]);
			break;
		}
		if(KeyInput.instance.isKeyPressed(196640)){
			switch(super.selectedIndex){
				case 0:
					lastActionCode = 18;
					super.selectedIndex=0;
					setMode((byte)11);
				break;
				case 1:
					if(super.countdownMode){
						showMessage("擂台内此功能禁用",0);
						break;
					}
					configReady++;
					showDialog(false,true,true,BetGame.gameNames,"确定","返回",true,false);
					super.dialogState.setText("请选择要游戏的种类");
				break;
				case 2:
					configReady=4;
					showDialog(false,true,true,null,"确定","返回",true,false);
					super.dialogState.setText("请选择交易类型");
				break;
				case 3:
					if(super.countdownMode){
						showMessage("擂台内此功能禁用",0);
						break;
					}
					// Arena entry is gated on gold of at least 5, whatever the message says.
					if(super.units[super.unitIndex].gold>=5){
						configReady=6;
						showDialog(false,true,true,null,"确定","返回",true,false);
						super.dialogState.setText("请选择创建或挑战");
						break;
					}
					super.dialogState.setText("/r5级以上城市才可以进入竞技场");
				break;
				default:
				break;
			}
			break;
		}
		if(KeyInput.instance.isKeyPressed(262144)){
			super.selectedIndex=0;
			lastActionCode = 0;
			setMode((byte)11);
		}
	break;
	case 1:
		if(super.selectedIndex > 0 && KeyInput.instance.isKeyPressed(16384)){
			super.selectedIndex--;
			break;
		}
		if(super.selectedIndex < BetGame.gameNames.length - 1&& KeyInput.instance.isKeyPressed(32768)){
			super.selectedIndex++;
			break;
		}
		if(KeyInput.instance.isKeyPressed(196640)){
			switch(super.selectedIndex){
					case 0:
						setMode((byte)101);
					break;
					case 1:
						setMode((byte)102);
					break;
					case 2:
						showMessage("天下六合整改歇业中...",0);
					break;
					default:
					break;
			}
			break;
		}
		if(KeyInput.instance.isKeyPressed(262144)){
			configReady--;
			showDialog(false,true,true,mainMenu,"确定","返回",true,false);
			// Highlights the main-menu entry that opened this submenu.
			super.selectedIndex=1;
			super.dialogState.setText(mainMenu[super.selectedIndex]);
		}
	break;
	case 4:
		if(tradeMode==0){
			if(TaskManager.taskState==0){
				String[] expectedSteps = new String[]{"资源买卖", "乐元商城"};
				super.tryAction(196640, "请按左键或确定键继续。");
				findStep: for(int i=0;i<expectedSteps.length;i++){
					for(int k=0;k<TaskManager.currentSteps.length;k++){
						if(expectedSteps[i].equals(TaskManager.currentSteps[k])){
							choiceA=(byte)i;
							break findStep;
						}
					}
				}
			}
			if(choiceA>0&&KeyInput.instance.isKeyPressed(4112)){
				choiceA=0;
				super.dialogState.setText("资源买卖");
				break;
			}
			if(choiceA==0&&KeyInput.instance.isKeyPressed(8256)){
				choiceA=1;
				super.dialogState.setText("道具买卖");
				break;
			}
			if(KeyInput.instance.isKeyPressed(196640)){
				if(super.countdownMode&&choiceA==1){
					super.showMessage("擂台内不能购买此类道具", 0);
					break;
				}
				tradeMode=1;
				super.dialogState.setText("请选择购买或出售");
				break;
			}
			if(KeyInput.instance.isKeyPressed(262144)){
				configReady=0;
				showDialog(false,true,true,mainMenu,"确定","返回",true,false);
				super.dialogState.setText(mainMenu[super.selectedIndex]);
			}
		}else if(tradeMode != 0){
			if(TaskManager.taskState==0){
				String[] expectedSteps = new String[]{"购买资源", "出售资源"};
				super.tryAction(196640, "请按左键或确定键继续。");
				findStep: for(int i=0;i<expectedSteps.length;i++){
					for(int k=0;k<TaskManager.currentSteps.length;k++){
						if(expectedSteps[i].equals(TaskManager.currentSteps[k])){
							// Index 0 of the expected steps maps to buy (1), index 1 to sell (2).
							tradeMode=(byte)(i+1);
							break findStep;
						}
					}
				}
			}
			if(tradeMode>1&&KeyInput.instance.isKeyPressed(4112)){
				tradeMode=1;
				super.dialogState.setText("购买"+(choiceA==0? "资源" : "道具" ));
				break;
			}
			if(tradeMode==1&&KeyInput.instance.isKeyPressed(8256)){
				tradeMode=2;
				super.dialogState.setText("出售"+(choiceA==0? "资源" : "道具" ));
				break;
			}
			if(KeyInput.instance.isKeyPressed(196640)){
				configReady++;
				buildItemLabels();
				showDialogFull(false, true, true,
						null, detailTexts[tradeMode-1][choiceA],
						"确定","返回",true,false);
				// Only resources are labelled as sold; item sales are labelled as buying
				// mercenaries.
				super.dialogState.setText("按上下键选择要"+(tradeMode==2 && choiceA==0 ? "出售" :"购买" )+"的"+( choiceA==0 ? "资源" : (tradeMode==1 ? "道具"
						:"佣兵/n/r佣兵战斗力强于普通兵种,建议使用")) );
				showItemDescription();
				break;
			}
			if(KeyInput.instance.isKeyPressed(262144)){
				tradeMode=0;
				super.dialogState.setText("请选择交易类型");
			}
		}
	break;
	case 5:
		if(TaskManager.taskState==0){
			if(this.amount2 < 0 ){
				super.tryAction(196640, "请按左键或确定键继续。");
				MenuList.selectByLabel(TaskManager.currentSteps);
			}
			else if(this.amount2 ==0){
				super.tryAction(8256,"请按方向键向右调整数量。");
			}else{
				super.tryAction(196640,"请按左键或确定键继续。");
			}
		}
		if(KeyInput.instance.isKeyPressed(262144)){
			if(this.amount2 < 0 ){
				configReady--;
				tradeMode=0;
				showDialog(false,true,true,null,"确定","返回",true,false);
				super.dialogState.setText("请选择交易类型");
			}else{
				confirmPending2 = false;
				this.amount2 =-1;
				showDialogFull(false, true, true,
					null, detailTexts[tradeMode-1][choiceA],
					"确定",  "返回",true,false);
				super.dialogState.setText("按上下键选择要"+(tradeMode==2 && choiceA==0 ? "出售" :"购买" )+"的"+( choiceA==0 ? "资源" : (tradeMode==1 ? "道具"
					:"佣兵/n/r佣兵战斗力强于普通兵种,建议使用")) );
				// Scrolls the reopened list back down to the item just handled.
				for(int i=0;i<this.itemIndex  ;i++){
					MenuList.scrollDown();
				}
				showItemDescription();
			}
		}else if(KeyInput.instance.isKeyPressed(16388)){
			int maxV = getTerritoryMax(tradeMode, choiceA, this.itemIndex);
			// Pressing at zero jumps to the maximum. A sale takes the whole slot; a buy of
			// resource 0-3 takes the room left under the computeValue cap, capped again by coins.
			if(this.amount2 == 0 ){
				if(tradeMode==2 && choiceA==0){
					this.amount2 = getSlotValue(tradeMode, choiceA,itemIndex);
					if(maxV>1){
						// Rounds down to a multiple of the step, e.g. 137 with maxV 10 gives 130.
						this.amount2 -=this.amount2%maxV;
					}
				}else if(tradeMode==1&&choiceA==0&&this.itemIndex <4 && super.messageBox.coins > 0){
					this.amount2=(int)Calculator.computeValue(3,super.units[super.unitIndex].gold, 0, 0)- super.units[super.unitIndex].attackBonus[this.itemIndex];
					if(amount2<0){amount2=0;}
					// Same rounding without the maxV>1 guard, so maxV must be non-zero here.
					this.amount2-=this.amount2%maxV;
					int cost;
					if(this.amount2 > 0 && (cost=getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2))>super.messageBox.coins){
						// Scales the quantity to what coins cover. Amount 100, cost 400 and coins
						// 250 give 62 after integer division, which need not be a multiple of
						// maxV.
						this.amount2 = this.amount2*super.messageBox.coins/cost;
					}
				}
			}else if(this.amount2 > 0 ){
				// the step grows while the key is held
				this.repeatCount++ ;
				// Accelerating step: repeats 1-10 move maxV, 11-19 move maxV*10, later ones
				// maxV*100. With maxV 5, ten repeats reach 50 and the next reaches 100.
				if(repeatCount<=10) this.amount2 -= maxV;
				else if(repeatCount<20) this.amount2 -= maxV*10;
				else this.amount2 -= maxV*100;
				if(this.amount2 >0){
					refresh=false;
				}else{
					repeatCount = 0;
					this.amount2 =0;
				}
				// Once the amount is affordable again, the rule text replaces the top-up prompt.
				if(choiceA==1&&getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2)<=KeyInput.instance.getAccount().getBalance()){
					super.dialogState.setText(ruleTexts[tradeMode-1][itemIndex]);
				}
			}else if(this.amount2 < 0){
				MenuList.scrollUp();
				showItemDescription();
			}
		}else if(KeyInput.instance.isKeyPressed(33024)){
			if(this.amount2 >= 0 ){
				if(TaskManager.taskState==0){
					this.amount2 = TaskManager.getCurrentCount();
				} else{
					int maxV = getTerritoryMax(tradeMode, choiceA, itemIndex);
					refresh=false;
					// With tradeMode 1-2 and choiceA 0-1, this branch is only resource selling,
					// capped by the slot's holding.
					if(tradeMode!=1 && choiceA!=1){
						if(getSlotValue(tradeMode, choiceA,itemIndex) >=this.amount2+maxV){
							repeatCount++ ;
							if(repeatCount<=10) this.amount2 += maxV;
							else if(repeatCount<20) this.amount2 += maxV*10;
							else this.amount2 += maxV*100;
							// Trims overshoot from a large accelerated step and drops back to
							// single steps.
							while( this.amount2 > getSlotValue(tradeMode, choiceA,itemIndex)){
								this.amount2-=maxV;
								repeatCount =0;
								refresh=true;
							}
						}else{
							repeatCount =0;
							refresh=true;
						}
					}else{
						boolean enableNext;
						// Resources need coins for the next step; items may always try, and
						// balance is only checked at confirm.
						if(choiceA==0&&super.messageBox.coins >= getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2+maxV)
								|| choiceA==1){
							// Sold items and buy items 0-4 are unlimited. Buy items from 5 up
							// allow one in total, counting what is owned. Resources from 4 up are
							// limited only by coins.
							if(   (choiceA==1&&tradeMode==2)
									|| (choiceA==1&&tradeMode==1&&itemIndex<5)
									|| (choiceA==1&&tradeMode==1&&itemIndex>4 && getSlotValue(tradeMode, choiceA,itemIndex) + this.amount2 <1  )
									|| (choiceA==0&&itemIndex>=4 ) ){
								enableNext = true;
							}else if(choiceA!=0 || itemIndex>=4){
								enableNext = false;
							}else{
								// Resources 0-3 may step only while the total stays strictly below
								// the computeValue cap.
								enableNext = super.units[super.unitIndex].attackBonus[this.itemIndex]+this.amount2+maxV < Calculator.computeValue(3,super.units[super.unitIndex].gold, 0, 0);
							}
						}else{
							enableNext = false;
						}
						if(enableNext){
							repeatCount++ ;
							if(repeatCount<=10) this.amount2 += maxV;
							else if(repeatCount<20) this.amount2 += maxV*10;
							else this.amount2 += maxV*100;
							// The quantity still rises; confirming while short opens the top-up
							// page instead of buying.
							if(choiceA==1&&KeyInput.instance.getAccount().getBalance()<getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2)){
								super.dialogState.setText("/r乐元不足,是否充值?");
							}
							// Steps back until coins cover the cost and resources 0-3 do not
							// exceed the cap.
							while(choiceA==0&&super.messageBox.coins < getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2 )
							|| choiceA==0&&itemIndex <4 && (super.units[super.unitIndex].attackBonus[this.itemIndex]+amount2 > Calculator.computeValue(3,super.units[super.unitIndex].gold, 0, 0))){
								this.amount2-=maxV;
								repeatCount =0;
								refresh=true;
							}
						}else{
							repeatCount =0;
							refresh=true;
						}
					}
				}
			}else if(this.amount2 < 0){
				MenuList.scrollDown();
				showItemDescription();
			}
		}else if( KeyInput.instance.isKeyPressed(196640)){
			if(amount2 < 0){
				this.confirmPending2 = false;
				repeatCount = 0;
				this.amount2 =0;
				// Choosing from the list enters amount entry at zero.
				itemIndex = MenuList.getSelectedIndex();
				showDialog(false, true, false,  null, "确定", "返回",true,false);
				if(choiceA==0){
					super.dialogState.setText("按左右键确定"+(tradeMode==2 && choiceA==0 ? "出售" :"购买" )+"数量");
				}else{
					super.dialogState.setText(ruleTexts[tradeMode-1][itemIndex]);
				}
			}else if(amount2 > 0){
				// Returns before the clearKeys call at the end, so the confirm key is still set
				// after the top-up page opens.
				if(choiceA==1&&KeyInput.instance.getAccount().getBalance()<getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2)){
					KeyInput.instance.showPage(2);
					return;
				}
				// Items need a second confirm; resources commit on the first.
				if(!confirmPending2 && choiceA!=0 ){
					confirmPending2 = true;
					super.dialogState.setText("/r请再次确认是否要购买");
				}else{
					// Selling resources negates the quantity. cost is the negated getCeilDivision
					// result, so adding it to coins or balance applies the charge with its sign.
					int val = tradeMode==2 && choiceA==0 ? -amount2 : amount2;
					int cost = -getCeilDivision(tradeMode, choiceA, itemIndex, val);

					 if(choiceA==0){
						 if(itemIndex < 4){
							 // Resource indices below 4 go to attackBonus; from 4 up they go to
							 // rangeArr shifted down by 4.
							 super.units[super.unitIndex].attackBonus[this.itemIndex] +=val;
						 }else{
							 super.units[super.unitIndex].rangeArr[this.itemIndex -4] +=val;
						 }
					 }else if(tradeMode==1){
						 // Buy-item index map: 0 reputation, 1 time, 2-3 only a duration (below),
						 // 4 items[0], 5-8 toolFlags, 9-12 bonusFlags, 13 and up specialFlags.
						 if(itemIndex==0){
							 super.messageBox.reputation+=val;
						 }else if(itemIndex==1){
							 super.timedEffects.minTime+=(long)val;
							 super.timedEffects.resetElapsed(0L);
						 }else if(itemIndex!=2 && itemIndex!=3){
							 if(itemIndex==4){
								 super.messageBox.items[0]+=val;
							 }else if(itemIndex <9){
								 super.messageBox.toolFlags[itemIndex-5]=1;
							 }else if(itemIndex <13){
								 super.messageBox.bonusFlags[itemIndex-9]=1;
							 }else {
								 super.messageBox.specialFlags[itemIndex-13]=1;
							 }
						 }
					 }else if(  super.units[super.unitIndex].baseDefense.length > itemIndex+5){
						 super.units[super.unitIndex].baseDefense[itemIndex+5] +=val;
					 }

					  // Coins change locally before the server is told. Buying reports the coin
					  // amount with code 2; selling reports the quantity with code 1.
					  if(choiceA==0){
						  super.messageBox.coins +=cost;
						  if(tradeMode==1){
								KeyInput.instance.sendCommand(1054, "GC-EXCHANGE "+packKey(super.regionX, super.regionY,super.units[super.unitIndex].level)+",2,"+this.itemIndex+","+ (-cost)) ;
						  }else{
								KeyInput.instance.sendCommand(1054, "GC-EXCHANGE "+packKey(super.regionX, super.regionY,super.units[super.unitIndex].level)+",1,"+this.itemIndex+","+ this.amount2 ) ;
						  }
					  }else{
						   showMessage("请稍后...", -1);
						   // Balance is adjusted locally before the command is sent.
						   KeyInput.instance.getAccount().addBalance(cost);
						   if(tradeMode==1 && itemIndex==0){
								KeyInput.instance.sendCommand(1203, "GC-BUYREP "+ (-cost) );
							}else if(tradeMode==1 && itemIndex==1){
								KeyInput.instance.sendCommand(1203, "GC-BUYEXP "+ (-cost) );
							}else if( tradeMode==2 && itemIndex <3){
								KeyInput.instance.sendCommand(1203, "GC-BUYTOOL "+GameScreen.unitNamesEn[tradeMode][itemIndex]+","+packKey(super.regionX, super.regionY,super.units[super.unitIndex].level) +"," + val );
							}else{
								KeyInput.instance.sendCommand(1203, "GC-BUYTOOL "+GameScreen.unitNamesEn[tradeMode][itemIndex]+",0," + val );
							}
							if(tradeMode==1 && itemIndex>=2&&itemIndex<=3){
								TimedEffects.addDuration(GameScreen.unitNamesEn[tradeMode][itemIndex],val);
							}else if(tradeMode==2 && itemIndex>=3){
								TimedEffects.addDuration(GameScreen.unitNamesEn[tradeMode][itemIndex],val);
							}
					  }
					  amount2 =-1;
						showDialogFull(false, true, true,
							null, detailTexts[tradeMode-1][choiceA],
							"确定",  "返回",true,false);
						super.dialogState.setText("按上下键选择要"+(tradeMode==2 && choiceA==0 ? "出售" :"购买" )+"的"+( choiceA==0 ? "资源" : (tradeMode==1 ? "道具"
							:"佣兵/n/r佣兵战斗力强于普通兵种,建议使用")) );
						for(int i=0;i<this.itemIndex  ;i++){
							MenuList.scrollDown();
						}
						showItemDescription();
					 TaskManager.completeStep((byte)4);
				}
			}
		}else if(KeyInput.instance.isKeyPressed(4112)){
			int maxV = getTerritoryMax(tradeMode, choiceA, itemIndex);
			if(this.amount2 == 0){
				if(tradeMode==2 && choiceA==0){
					this.amount2 = getSlotValue(tradeMode, choiceA,itemIndex);
					if(maxV>1){
						this.amount2 -=this.amount2%maxV;
					}
				}else if(tradeMode==1&&choiceA==0&&this.itemIndex <4&&super.messageBox.coins>0){
					this.amount2=(int)Calculator.computeValue(3,super.units[super.unitIndex].gold, 0, 0)- super.units[super.unitIndex].attackBonus[this.itemIndex];
					if(amount2<0){amount2=0;}
					this.amount2-=this.amount2%maxV;
					int cost;
					if(this.amount2 > 0 && (cost=getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2))>super.messageBox.coins){
						this.amount2 = this.amount2*super.messageBox.coins/cost;
					}
				}
			}else if(this.amount2 > 0 ){
				this.repeatCount++ ;
				if(repeatCount<=10) this.amount2 -= maxV;
				else if(repeatCount<20) this.amount2 -= maxV*10;
				else this.amount2 -= maxV*100;
				if(this.amount2 >0){
					refresh=false;
				}else{
					repeatCount = 0;
					this.amount2 =0;
				}
				if(choiceA==1&&getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2)<=KeyInput.instance.getAccount().getBalance()){
					super.dialogState.setText(ruleTexts[tradeMode-1][itemIndex]);
				}
			}
		}else if(KeyInput.instance.isKeyPressed(8256) && this.amount2 >= 0){
			if(TaskManager.taskState==0){
				this.amount2 = TaskManager.getCurrentCount();
			} else{
				int maxV = getTerritoryMax(tradeMode, choiceA, itemIndex);
				refresh=false;
				if(tradeMode!=1 && choiceA!=1){
					if(getSlotValue(tradeMode, choiceA,itemIndex) >=this.amount2+maxV){
						repeatCount++ ;
						if(repeatCount<=10) this.amount2 += maxV;
						else if(repeatCount<20) this.amount2 += maxV*10;
						else this.amount2 += maxV*100;
						while( this.amount2 > getSlotValue(tradeMode, choiceA,itemIndex)){
							this.amount2-=maxV;
							repeatCount =0;
							refresh=true;
						}
					}else{
						repeatCount =0;
						refresh=true;
					}
				}else{
					boolean enableNext;
					if(choiceA==0&&super.messageBox.coins >= getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2+maxV)
							|| choiceA==1){
						if(   (choiceA==1&&tradeMode==2)
								|| (choiceA==1&&tradeMode==1&&itemIndex<5)
								|| (choiceA==1&&tradeMode==1&&itemIndex>4 && getSlotValue(tradeMode, choiceA,itemIndex) + this.amount2 <1  )
								|| (choiceA==0&&itemIndex>=4 ) ){
							enableNext = true;
						}else if(choiceA!=0 || itemIndex>=4){
							enableNext = false;
						}else{
							enableNext = super.units[super.unitIndex].attackBonus[this.itemIndex]+this.amount2+maxV < Calculator.computeValue(3,super.units[super.unitIndex].gold, 0, 0);
						}
					}else{
						enableNext = false;
					}
					if(enableNext){
						repeatCount++ ;
						if(repeatCount<=10) this.amount2 += maxV;
						else if(repeatCount<20) this.amount2 += maxV*10;
						else this.amount2 += maxV*100;
						if(choiceA==1&&KeyInput.instance.getAccount().getBalance()<getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2)){
							super.dialogState.setText("/r乐元不足,是否充值?");
						}
						while(choiceA==0&&super.messageBox.coins < getCeilDivision(tradeMode, choiceA, itemIndex, this.amount2 )
						|| choiceA==0&&itemIndex <4 && (super.units[super.unitIndex].attackBonus[this.itemIndex]+amount2 > Calculator.computeValue(3,super.units[super.unitIndex].gold, 0, 0))){
							this.amount2-=maxV;
							repeatCount =0;
							refresh=true;
						}
					}else{
						repeatCount =0;
						refresh=true;
					}
				}
			}
		}
		// Releasing both adjust keys resets the acceleration.
		if(tradeMode!=0&&!KeyInput.instance.isKeyPressed(4112) && !KeyInput.instance.isKeyPressed(8256)){
			repeatCount = 0;
		}
	break;
	case 6:
		if(KeyInput.instance.isKeyPressed(262144)){
			configReady=0;
			showDialog(false,true,true, mainMenu, "确定","返回",true,false);
			super.dialogState.setText(mainMenu[super.selectedIndex]);
			break;
		}
		if(arenaChoice > 0 && KeyInput.instance.isKeyPressed(4112)){
			arenaChoice=0;
			super.dialogState.setText("创建关卡");
			break;
		}
		if(arenaChoice==0 && KeyInput.instance.isKeyPressed(8256)){
			super.dialogState.setText("挑战关卡");
			arenaChoice=1;
			break;
		}
		if(KeyInput.instance.isKeyPressed(196640)){
			if(arenaChoice==0){
				configReady++;
				showDialog(false,false,false,null,"确定","返回",true,false);
				super.dialogState.setText("关卡仅限创建一个,创建后无法取消");
				createState=0;
			}else if(arenaChoice==1){
				KeyInput.instance.sendCommand(1055, "GC-ARENALIST ");
				// Jumps straight to state 8. The list stays null until the 1055 reply arrives, so
				// keys are ignored until then.
				configReady+=2;
				arenaNames=null;
				showDialogFull(false, true, true,  null, arenaNames,
						"确定","返回",true,false);
				super.dialogState.setText("按上下键选择关卡");
			}
			// Every entry to states 7 and 8 starts at sub-state 0.
			battleState=0;
		}
	break;
	case 7:
		switch(battleState){
			case 0:
				if(createState ==-1 && KeyInput.instance.isKeyPressed(131072)){
					configReady--;
					super.dialogState.setText("请选择创建或挑战");
					break;
				}
				if(createState==0){
					if(KeyInput.instance.isKeyPressed(131072)){
						KeyInput.instance.sendCommand(1103, "GC-ARENANEW ");
						createState =1;
						showDialog(false,false,false,null,null,null,false,false);
					}else if(KeyInput.instance.isKeyPressed(131072)){
						configReady--;
						super.dialogState.setText("请选择创建或挑战");
					}
				}
			break;
			case 1:
				if(KeyInput.instance.isKeyPressed(262144)){
					configReady--;
					super.dialogState.setText("请选择创建或挑战");
					break;
				}
				if(KeyInput.instance.isKeyPressed(196640)){
					super.currentMode = 4;
					attackStrategy = 3;
					setMode((byte)18);
				}
			break;
			case 2:
				if(KeyInput.instance.isKeyPressed(262144)){
					configReady--;
					super.dialogState.setText("请选择创建或挑战");
					break;
				}
				if(KeyInput.instance.isKeyPressed(196640)){
					super.currentMode = 4;
					setMode((byte)19);
				}
			break;
			case 4:
				if(KeyInput.instance.isKeyPressed(262144)){
					super.dialogState.setText("请选择创建或挑战");
					configReady--;
					break;
				}
				if(KeyInput.instance.isKeyPressed(41280)){
					refresh = true;
					// Stake moves in steps of 10, capped by coins and by 1000; at the cap the key
					// is cleared.
					if(this.battleRound +10 <= super.messageBox.coins && this.battleRound +10<=1000){
						this.battleRound +=10;
						refresh=false;
					}
					break;
				}
				if(KeyInput.instance.isKeyPressed(20500)){
					// Starting from 0 in steps of 10, the stake never goes below 0.
					if(this.battleRound > 0 ){
						this.battleRound -=10;
					}
					refresh=false;
					break;
				}
				if(this.battleRound >0 && KeyInput.instance.isKeyPressed(196640)){
					// The creation command is built on top of the existing arenaLog. Coins are
					// deducted locally before sending.
					this.arenaLog ="GC-ARENANEW "+ KeyInput.instance.getUserName() +","+ KeyInput.instance.getAccount().getUserId()+"," + this.battleRound +","+this.arenaLog;
					super.messageBox.coins-=this.battleRound;
					KeyInput.instance.sendCommand(-100, arenaLog);
					configReady--;
					super.dialogState.setText("请选择创建或挑战");
				}
			break;
			default:
			break;
		}
	break;
	case 8:
		switch(battleState){
			case 0:
				if(KeyInput.instance.isKeyPressed(262144)){
					configReady-=2;
					showDialog(false,true,true,null,"确定","返回",true,false);
					super.dialogState.setText("请选择创建或挑战");
					break;
				}
				if(this.eventLog2 .size()>0){
					for(int i=0;i<this.eventLog2 .size();i++){
						String msg = (String)this.eventLog2 .elementAt(i);
						// Replies are matched by the request code at their start. The first 10
						// characters are dropped and one trailing "|" is stripped.
						if(msg.startsWith(String.valueOf(1055))){
							this.eventLog2 .removeElementAt(i);
							msg = msg.substring(10);
							if(msg.endsWith("|")){
								msg = msg.substring(0, msg.length()-1);
							}
							// Entries are separated by ";" and fields by ","; field 0 is the id, 1
							// the name, 2 the stake.
							String[]tmps = GameUtil.splitToStrings(msg, ";");
							this.arenaEntries = new String[tmps.length][] ;
							this.arenaNames = new String[tmps.length] ;
							for(int k=0;k<tmps.length;k++){
									this.arenaEntries[k]=GameUtil.splitToStrings(tmps[k], ",");
									this.arenaNames[k] = this.arenaEntries[k][1]+"   "+this.arenaEntries[k][2]+"金";
							}
							this.showDialogFull(false, true, true, null,this.arenaNames, "确定","返回", true,false);
							// Leaves only the scan loop, so at most one reply is consumed per
							// frame.
							break ;
						}
					}
				}

				if(arenaNames!=null){
					if(KeyInput.instance.isKeyPressed(16384)){
						MenuList.scrollUp();
					}else if(KeyInput.instance.isKeyPressed(32768)){
						MenuList.scrollDown();
					}else if(this.arenaEntries .length > 0 && KeyInput.instance.isKeyPressed(196640)){
						battleResult2 = MenuList.getSelectedIndex();
						this.arenaId = this.arenaEntries[this.battleResult2 ][0];
						// parseInt throws NumberFormatException if the stake field is not numeric.
						this.battleRound = Integer.parseInt(this.arenaEntries [this.battleResult2 ][2]);
						if(super.messageBox.coins >= this.battleRound ){
							KeyInput.instance.sendCommand(1056, "GC-ARENADETAIL "+this.arenaId );
							battleState = 1;
							showDialog(false,false,false,null,"取消",null,false,false);
						}else{
							super.dialogState.setText("/r挑战关卡金币不足");
						}
					}
				}
			break ;
			case 1:
				if( KeyInput.instance.isKeyPressed(262144)){
					KeyInput.instance.sendCommand(1055, "GC-ARENALIST ");
					battleState = 0;
					showDialogFull(false, true, true,  null, arenaNames, "确定","返回",true,false);
					super.dialogState.setText("按上下键选择关卡");
					break;
				}
				if(eventLog2.size() >0){
					for(int i=0;i<eventLog2.size();i++){
						String msg = (String)eventLog2.elementAt(i);
						if(msg.startsWith(String.valueOf(1056))){
							eventLog2.removeElementAt(i);
							msg = msg.substring(10);
							if(msg.endsWith("|")){
								msg = msg.substring(0, msg.length()-1);
							}
							// Detail reply fields are split on "#" into stageTags before the
							// battle starts.
							super.messageBox.stageTags = GameUtil.splitToStrings(msg, "#");
							super.currentMode = 5;
							super.currentUnit = super.units[super.unitIndex];
							attackStrategy = 3;
							setMode((byte)18);
							break;
						}
					}
				}
			break;
			case 2:
				if(KeyInput.instance.isKeyPressed(196640)){
					super.currentMode = 5;
					setMode((byte)8);
				}
			break;
			case 99:
				if(KeyInput.instance.isKeyPressed(196640)){
					// Clearing the names disables list keys until a fresh list arrives.
					this.arenaNames = null;
					KeyInput.instance.sendCommand(1055, "GC-ARENALIST ");
					battleState = 0;
					showDialogFull(false, true, true,  null, arenaNames, "确定","返回",true,false);
					super.dialogState.setText("按上下键选择关卡");
				}
			break;
			case 100:
				if(KeyInput.instance.isKeyPressed(196640)){
					this.arenaNames = null;
					KeyInput.instance.sendCommand(1055, "GC-ARENALIST ");
					battleState = 0;
					showDialogFull(false, true, true,  null, arenaNames, "确定","返回",true,false);
					super.dialogState.setText("按上下键选择关卡");
				}
			break;
			default:
			break;
		}
	break;
	default:
	break;
	}

	// These keys are checked after every state, so they work from any menu.
	if(KeyInput.instance.isKeyPressed(1)){
		setMode((byte)15);
	}else if(KeyInput.instance.isKeyPressed(2048)){
		setMode((byte)11);
		lastActionCode = 14;
		super.selectedIndex=0;
		menuScroll=0;
		showDialog(false,true,true, menuItems2[lastActionCode], "确定","返回",true,false);
		super.dialogState.setText( GameTexts.getText(5,super.selectedIndex));
	}
	// Keys are left uncleared when refresh is false, so a held adjust key acts again next frame.
	// Every repeating step sets it false.
	if(refresh) {
		KeyInput.instance.clearKeys();
	}
}

}
