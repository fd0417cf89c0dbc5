/*
 * Runs the local multiplayer setup screen: six avatar slots, a row of bot avatars, a colour wipe
 * selector, an extensions panel, and start, restore and back buttons. Every button and selector
 * reports to action(int), which decodes a packed id. A slot click opens the bot row, a bot click
 * fills that slot, and start gathers the active slots and slider options and hands them to
 * MenuMaster.server. start() restores the slots from OnlineWrapper and stop() writes them back.
 * rundo() waits on a timer, then shows help bubbles 50, 53 and 51 in turn, and helpDone() stores
 * each one in the config.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.game.MetroBoard;
import de.nornelin.game.MetroHelp;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.DialogView.PlainButton;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MConfig;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroMConfig;
import de.nornelin.menu.MetroMUser;
import de.nornelin.menu.WipeSelecter;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.MetroServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;

public class LocalA extends Submenu implements ActionReceiver {

	/**
	 * Sends action 1, which launches the game; while the bot row is open, its ignoreEvent flag
	 * doubles as the "row is open" marker.
	 */
	public PlainButton start = new PlainButton("menu/multiuser/btn_plain.png",1,this);
	public PlainButton start2_new;
	public PlainButton start2_restore;
	public PlainButton zurueck;
	public Extensions extView;
	/**
	 * Slot i reports action 10+i; subSelecter stays null until the first slot click and then holds
	 * one avatar per bot user.
	 */
	public AvatarSelecter[] selecter,
		subSelecter; //Spielerauswahl
	WipeSelecter colorSelecter;
	MetroHelp help;
	boolean[] helpDone;
	/**
	 * Long.MAX_VALUE means the help timer is idle, a future timestamp means rundo is still
	 * waiting, and 0 means help may be shown.
	 */
	long startHelp=Long.MAX_VALUE;

	public LocalA(int actId) {
		super(actId);
		addView(start);

		start2_new = new PlainButton("menu/multiuser/btn_plain.png",1,this);
		addView(start2_new);
		start2_restore = new PlainButton("menu/multiuser/btn_plain.png",2,this);
		addView(start2_restore);

		zurueck = new PlainButton("menu/multiuser/btn_plain.png",0,this);
		addView(zurueck);
		extView = 	new Extensions(1);
		addView(extView);
		selecter = new AvatarSelecter[6];
		for(int i=0;i<6;i++){
			selecter[i] = new AvatarSelecter(i,0,null,true,false);
			addView(selecter[i]);
			selecter[i].setScale(1.1);
			selecter[i].setActionReceiver(this,10+i);
			selecter[i].id=50+i;
		}
		List<JavaView> elements = new Vector();
		// Images are added in the fixed order 0,1,3,4,5,2, so the selector index is the list
		// position, and that index is what action(1) stores as playerColor.
		for(int i:new int[]{0,1,3,4,5,2}){
			elements.add(new ImageView(MenuMaster.getImageLocal("game/score"+i+".png")));//todo: namen
		}
		colorSelecter = new WipeSelecter(elements,0,null){
			@Override
			public void motionEvent(GeneralMotionEvent mfe) {
				// The first event of a touch (lastAction 0) dismisses any open help before the
				// selector handles the touch.
				if(help!=null && mfe.lastAction==0){
					help(-1);
				}
				super.motionEvent(mfe);
			}
		};
		colorSelecter.setSelected(MetroMConfig.get().optInt("playerColor",0));
		colorSelecter.setZ(5);
		colorSelecter.setSelectScale(1);
		colorSelecter.id = 60;
		addView(colorSelecter);
		MConfig c =Factory.getMConfig();
		// Index k holds whether help id 50+k was completed, matching the LocalAHelp keys that
		// helpDone(int,String) writes.
		helpDone = new boolean[]{
			c.optBoolean("LocalAHelp50", false),
			c.optBoolean("LocalAHelp51", false),
			c.optBoolean("LocalAHelp52", false),
			c.optBoolean("LocalAHelp53", false)
		};
		layout();
	}

	@Override
	public void languageChanged() {
		start.setText(MenuMaster.getText("BtnStart"));
		start2_new.setText(MenuMaster.getText("BtnStartNew"));
		start2_restore.setText(MenuMaster.getText("BtnStartRestore"));

		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		extView.languageChanged();
		super.languageChanged();
	}

	@Override
	public void action(int actId) {
		// The bits above the low 10 carry a sender id and the low 10 bits carry the action, e.g.
		// 12*1024+25 gives id 12 and action 25; only the bot-pick branch uses id.
		int id = actId >> 10;
		actId &= 1023;
		if(actId==0){
			// While the bot row is open, back closes the row instead of leaving the page.
			if(start.ignoreEvent){
				showSubSelecter(false);
				help(-1);
			}else{
				MenuMaster.back();
			}
		}else if(actId == 1){
			MUser[] player = new MUser[6];
			int anz=0;
			// Active slots are packed to the front: player[anz] is overwritten until a user lands
			// there, so active slots 0 and 3 give player[0], player[1] and anz 2.
			for(int i=0;i<6;i++){
				player[anz] = selecter[i].state == 2 ? selecter[i].user : null;
				if(player[anz]!=null){
					anz++;
				}
			}
			// Fewer than two active players opens modal dialog 16 instead of starting.
			if(anz>1){
				String opt="";
				for(int i=0;i<OnlineWrapper.optNames.length;i++){
					String cur = OnlineWrapper.optNames[i];
					// Only sliders with a nonzero mode contribute, as name:value+1 joined by
					// commas, so a slider at value 2 adds "name:3".
					if(extView.slider[i].mode!=0){
						opt += (opt.isEmpty()?"":",") + cur +":" + (extView.slider[i].value+1);
					}
				}
				MetroMConfig mc = MetroMConfig.get();
				((MetroBoard)MenuMaster.server.localBoard).setTutorMode(mc.isHelp()?1:0);
				mc.set("showHelp",false);

				int sel = colorSelecter.getSelected();
				if(sel>-1){
					if(mc.optInt("playerColor",0)!=sel){
						mc.set("playerColor",sel);
					}
					// Slot 0 swaps colours with slot sel and the rest keep their own index, e.g.
					// sel 3 gives [3,1,2,0,4,5]; sel 0 leaves the identity mapping.
					int[] colIdx = new int[6];
					for(int i=0;i<6;i++){
						if(i==0){
							colIdx[i] = sel;
						}else{
							if(i==sel){
								colIdx[i] = 0;
							}else{
								colIdx[i] = i;
							}
						}
					}
					MetroBoard.colIdx=colIdx;
				}
				MenuData.spiel.setAnzSpieler(anz);
				MenuData.spiel.setModus(0);
				MenuData.spiel.setPlayer(player);
				MenuData.spiel.setOptionsString(opt);
				MenuMaster.server.setModus(0);
				OnlineWrapper.showGamePage();
				MenuMaster.server.start(MenuData.spiel);
			}else{
				MenuMaster.addModalDialog(16);
			}
		}else if(actId == 2){
			// Restore proceeds only if loadLocalGame succeeds; the board is flagged first so that
			// page 1 and sendComplete see a restored game.
			if(((MetroServer)MenuMaster.server).loadLocalGame()){
				((MetroBoard)MenuMaster.server.localBoard).doRestore=true;
				MenuMaster.setPage(1);
				MenuMaster.server.localGame.sendComplete();
			}
		}else if(actId>=100){
			Nativ.d("action "+actId+" state "+selecter[actId-100].state);
			// An empty slot whose own bot row is open (the row's action id minus 20 equals the
			// slot) closes the row.
			if(selecter[actId-100].state == 0){ //neuen User wählen
				if(subSelecter!=null && subSelecter[0].getAlpha()==1.){
					if(actId-100 == subSelecter[0].actId-20){
						showSubSelecter(false);
					}
				}
			}

		}else if(actId>=10 && actId<20){
			// The bot row is built once, from users with bot >= 0; it starts fully transparent,
			// and layout() places it.
			if(subSelecter==null){
				ArrayList<MUser> bots = new ArrayList();
				for(MUser u:MUser.user){
					if(u.bot>=0){
						bots.add(u);
					}
				}
				subSelecter = new AvatarSelecter[bots.size()];
				for(int i=0;i<bots.size();i++){
					subSelecter[i] = new AvatarSelecter(i+10,2,(MetroMUser)bots.get(i),false,false);
					subSelecter[i].setActionReceiver(this,actId);
					subSelecter[i].setAlpha(0);
					subSelecter[i].id=61+i;
					addView(subSelecter[i]);
				}
				layout();
			}
			// Bot receivers are retargeted to actId+10, so a click on slot 3 (action 13) makes bot
			// picks arrive as 23, and the branch below fills selecter[3].
			showSubSelecter(true,actId+10);
			if(!helpDone[2]) help(52);
		}else if(actId>=20){ //SubAction
			// The sender id minus 10 selects the bot, matching the i+10 passed when each bot
			// avatar was built.
			selecter[actId-20].setUser(subSelecter[id-10].user);
			selecter[actId-20].setState(2);
			showSubSelecter(false);
			help(-1);
		}
	}

	void showSubSelecter(boolean visible){
		showSubSelecter(visible, -1);
	}

	/**
	 * Fades the bot row in or out, and the start button the opposite way, over 6 units; fade-outs
	 * set hideMe. Views already at the target alpha are skipped, so repeated calls are harmless,
	 * and nothing happens before the row exists.
	 */
	void showSubSelecter(boolean visible, int newActId){
		if(subSelecter!=null){
			start.ignoreEvent=visible;

			float aSub = visible?1f:0f;
			float aStart = visible?0f:1f;
			for(AvatarSelecter as:subSelecter){
				if(newActId>-1){
					as.setActionReceiver(this, newActId);
				}
				if(as.getAlpha() != aSub){
					NativAnimation anim = new NativAnimation(as);
					anim.setDuration(6);
					anim.setAlpha(aSub);
					if(aSub==0) anim.setProperty("hideMe",Boolean.TRUE);
					as.addAnimation(anim);
				}
			}
			if(start.getAlpha() != aStart){
				NativAnimation anim = new NativAnimation(start);
				anim.setDuration(6);
				anim.setAlpha(aStart);
				if(aStart==0) anim.setProperty("hideMe",Boolean.TRUE);
				start.addAnimation(anim);
			}
		}
	}

	@Override
	public void layout() {
		super.layout();

		start.setCenter(getWidth()/2, (int)(getHeight()*0.78));

		start2_new.setCenter(getWidth()/4, (int)(getHeight()*0.78));
		start2_restore.setCenter(getWidth()/4*3, (int)(getHeight()*0.78));

		// LocalPage.startMode decides between the single start button and the new/restore pair.
		start.setVisibleState(LocalPage.startMode==0);
		start2_new.setVisibleState(LocalPage.startMode==1);
		start2_restore.setVisibleState(LocalPage.startMode==1);

		zurueck.setCenter(getWidth()/2, (int)(getHeight()*0.92));
		zurueck.setScale(0.7);

		extView.setCenter((int)(getWidth()*0.77), (int)(getHeight()*0.33));
		// The slots form 2 rows of 3, with row i/3 and column i%3; slot 4 sits in row 1, column 1,
		// at x = 0.30 of the width.
		for(int i=0;i<6;i++){
			int r = i/3;
			int c = i%3;
			selecter[i].setCenter(
					(int)(getWidth()*0.12+getWidth()*c*0.18), 
					(int)(getHeight()*0.03 + selecter[i].getHeight()/2 + getHeight()*r*0.31));
		}

		if(subSelecter!=null){
			// Each bot gets a width share off = 0.97*width/n and is scaled to fit off minus a 1%
			// gap, never above 1; with width 1000, 10 bots and a 120-wide avatar, s = 87/120 =
			// 0.725.
			double off = getWidth()*0.97/subSelecter.length;
			double s = Math.min(1, ((off-getWidth()*0.01))/subSelecter[0].getWidth());
			int x = (int)(getWidth()*0.02+subSelecter[0].getWidth()*s/2);
			for(int i=0;i<subSelecter.length;i++){
				subSelecter[i].setCenter((int)(x + i*off), (int)(getHeight()*0.77));
				subSelecter[i].setScale(s);
			}
		}
		colorSelecter.setScale(0.7);
		colorSelecter.setCenter((int)(getWidth()*0.18), (int)(getHeight()*0.03 + selecter[0].getHeight()*0.55));
	}


	@Override
	public void start(int lastPage) {
		super.start(lastPage);
		updateUser();
		// If helps 50, 51 and 53 are all done, the timer is cleared at once; otherwise help starts
		// after 2 seconds. Help 52 is triggered by a slot click instead.
		if(helpDone[0] && helpDone[1] && helpDone[3]) startHelp=0;
		else startHelp=System.currentTimeMillis()+2000;
	}

	public void updateUser(){
		for(AvatarSelecter as:selecter){
			as.mute=true;
		}
		selecter[0].setUser(OnlineWrapper.getActiveUser());
		for(int i=1;i<6;i++){
			int u = OnlineWrapper.getLocalGameUser(i);
			// A saved user is restored only with state 2 and an index inside MUser.user; otherwise
			// the saved state is applied, with 2 turned into 0 because no valid user backs it.
			if((OnlineWrapper.getLocalGameState(i)== 2)
				&& u>-1 && u<MUser.user.size()){
				selecter[i].setUser((MetroMUser)MUser.user.get(u));
			}else{
				selecter[i].setState(OnlineWrapper.getLocalGameState(i)!= 2?OnlineWrapper.getLocalGameState(i):0);
			}
		}
		if(subSelecter!=null){
			ArrayList<MUser> bots = new ArrayList();
			for(MUser u:MUser.user){
				if(u.bot>=0){
					bots.add(u);
				}
			}
			// Bot users are refetched with the same filter as the one that built the row, so index
			// i maps to the same bot ordering.
			for(int i=0;i<bots.size();i++){
				subSelecter[i].setUser((MetroMUser)bots.get(i));
			}
		}
		for(AvatarSelecter as:selecter){
			as.mute=false;
		}
	}

	@Override
	public void stop() {
		startHelp=Long.MAX_VALUE;
		OnlineWrapper.setLocalGameState(0, 2); //active
		for(int i=0;i<6;i++){
			OnlineWrapper.setLocalGameState(i, selecter[i].state);
			OnlineWrapper.setLocalGameUser(i, -1);
			// The user is saved as its index in MUser.user, found by identity; an inactive slot or
			// an unlisted user stays -1.
			if(selecter[i].state==2 && selecter[i].user!=null){ //active
				for(int j=0;j<MUser.user.size();j++){
					if(MUser.user.get(j)==selecter[i].user){
						OnlineWrapper.setLocalGameUser(i, j);
						break;
					}
				}
			}
		}
		for(int i=0;i<extView.slider.length;i++){
			OnlineWrapper.setLocalGameModuleSelection(i, extView.slider[i].value);
		}
		MenuData.writeConfig();
		super.stop();
	}

	public void rundo(){
		super.rundo();
		// Long.MAX_VALUE is positive, so an idle timer never expires here; once the deadline
		// passes it drops to 0. After that, help shows only while the bot row is closed and no
		// help is active.
		if(startHelp>0){
			if(startHelp<System.currentTimeMillis()){
				startHelp=0;
			}
		}else if(!start.ignoreEvent && (help==null || help.getActive()==-1)){
			if(!helpDone[0]){
				help(50);
			}else if(!helpDone[3] && helpDone[0]){
				help(53);
			}else if(!helpDone[1] && helpDone[3]){
				help(51);
			}
		}
	}

	public void help(int id){
		if(help==null){
			// Hiding help when none exists returns early instead of creating a MetroHelp; a new
			// helper is first reset to -1.
			if(id==-1) return;
			help = new MetroHelp(parentView);
			help.setHelp(-1);
		}
		help.setHelp(id);
	}

	public void helpDone(int id, String state){
		// Only ids 50 to 53 are recorded; a JSONException while persisting is ignored, but the
		// in-memory flag stays set.
		if(id>=50 && id<50+helpDone.length){
			helpDone[id-50]=true;
			try{
				Factory.getMConfig().put("LocalAHelp"+id, true);
				MenuData.writeConfig();
			}catch(JSONException e){}
		}
	}

}
