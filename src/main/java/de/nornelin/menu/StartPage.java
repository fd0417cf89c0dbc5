/*
 * Main menu page with a language flag button, an info button and six ThreePatchButtons whose
 * actions 0 to 5 follow their label order. action turns these ids into page numbers for
 * MenuMaster.setPage, cycles the language from the flag, or starts the tutorial game directly.
 * showPage slides the buttons in from the right and hidePage slides them out. layout only places
 * views with no queued animation, so it never overrides a running slide.
 */
package de.nornelin.menu;

import de.nornelin.game.MetroBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.multiuser.Extensions;
import de.nornelin.menu.multiuser.OnlineWrapper;

public class StartPage extends MetroBasePage implements ActionReceiver{
	ImageButton flagButton;
	ImageButton infoButton;
	ThreePatchButton[] buts;
	
	public StartPage(String name, int page) {
		super(name, page, 50);
		String imgN;
		// Any language other than de or fr shows the English flag.
		if(MenuMaster.language.equals("de"))
			imgN = "menu/deu.png";
		else if(MenuMaster.language.equals("fr"))
			imgN = "menu/fr.png";
		else
			imgN = "menu/eng.png";
		flagButton = new ImageButton(imgN, 30, this);
		addView(flagButton);
		infoButton = new ImageButton("menu/info.png", 31, this);
		addView(infoButton);
		buts = ThreePatchButton.createButtons(new String[]{
				MenuMaster.getText("Spielen"),
				MenuMaster.getText("Online"),
				MenuMaster.getText("Hilfe"),
				MenuMaster.getText("Tutorial"), 
				MenuMaster.getText("Erfolge"), 
				MenuMaster.getText("Einstellungen")}, 
				0, this);
		for(int i=0;i<buts.length;i++){
			addView(buts[i]);
		}
	}
	
	/**
	 * The buttons are rebuilt rather than relabelled because createButtons sizes all six to the
	 * widest translated label.
	 */
	public void setLanguage(String lang){
		super.setLanguage(lang);
		int i;
		for(i=0;i<buts.length;i++){
			buts[i].removeView(null);
		}
		buts = ThreePatchButton.createButtons(new String[]{
				MenuMaster.getText("Spielen"),
				MenuMaster.getText("Online"),
				MenuMaster.getText("Hilfe"),
				MenuMaster.getText("Tutorial"), 
				MenuMaster.getText("Erfolge"), 
				MenuMaster.getText("Einstellungen")}, 0, this);
		for(i=0;i<buts.length;i++){
			addView(buts[i]);
		}
		layout();
	}
	
	public void layout(){
		super.layout();
		int zeilen = 3;
		// gw is half of three quarters of the width, giving two columns, and gh splits the lower
		// half of the height into three rows. At 800x480, gw=300 and gh=80, so button 3 is
		// centered at x=150+300=450 and y=480-240+40+80=360.
		int gw = (getWidth()*3/4)/2;
		int gh = getHeight()*50/100/zeilen;
		
		// A view whose animation queue is not empty is skipped, so its running slide decides its
		// position.
		if(flagButton.getQueue().isEmpty()){
			flagButton.scaleToWidth(getHeight()/6);
			flagButton.setCenter(getWidth()-flagButton.getScaledWidth()/2, flagButton.getScaledHeight()/2);
		}
		if(infoButton.getQueue().isEmpty()){
			infoButton.scaleToWidth(getHeight()/6);
			// The info button sits one flag height below the flag and uses the flag's scaled size
			// for both coordinates.
			infoButton.setCenter(getWidth()-flagButton.getScaledWidth()/2, flagButton.getScaledHeight()+flagButton.getScaledHeight()/2);
		}
		for(int i=0;i<buts.length;i++){
			if(buts[i].getQueue().isEmpty()){
				buts[i].scaleToWidth(gw*80/100);
				buts[i].setCenter(gw/2+(i%2)*gw, getHeight() - zeilen*gh + gh/2 + (i/2)*gh);
				buts[i].repaint();
			}
		}

	}

	public void motionEvent(GeneralMotionEvent event) {
	}
	public void action(int action) {
		int page = -1;
		switch(action){
		case 0: page = 3;break;
		case 1: page = 2;break;
		case 2: page = 6;break;
		// Tutorial: the last user with bot -1 becomes the player and the first user with bot 0 or
		// more becomes the opponent. A two-player game then starts in tutor mode with no page
		// change here.
		case 3 :
				MUser spieler = null;
				MUser gegner = null;
				for(MUser u:MUser.user){
					if(u.bot>=0&&gegner==null)
						gegner = u;
					else if(u.bot==-1)
						spieler=u;
				}
				// Slot 0 holds the player and slot 1 the opponent; the other four slots stay null.
				MUser []	user = new MUser[6];
				int anz = 2;
				for(int i=0;i<anz;i++)
					user[i] = (i==0?spieler:gegner);
				if(anz>1){
					((MetroBoard)MenuMaster.server.localBoard).setTutorMode(1);
					((MetroBoard)MenuMaster.server.localBoard).firstCall = true;
					MenuData.spiel.setAnzSpieler(anz);
					MenuData.spiel.setModus(0);
					MenuData.spiel.setPlayer(user);
					MenuData.spiel.setOptionsString("karten:1");
					MenuMaster.server.setModus(0);
					OnlineWrapper.showGamePage();
					MenuMaster.server.start(MenuData.spiel);
					}
			break;
		case 4: page = 4;break;
		// Cycles de to en to fr, and any other language goes back to de.
		case 30: if(MenuMaster.language.equals("de")){
			flagButton.setImage(MenuMaster.getImageLocal("menu/eng.png"));
			MenuMaster.setLanguage("en");}
			else if(MenuMaster.language.equals("en")){
				flagButton.setImage(MenuMaster.getImageLocal("menu/fr.png"));
				MenuMaster.setLanguage("fr");}
			else{
				flagButton.setImage(MenuMaster.getImageLocal("menu/deu.png"));
				MenuMaster.setLanguage("de");
			}				break;
		case 31: page = 7;break;
		case 5: page = 5; break;
		}
		if(page>-1)
			MenuMaster.setPage(page);
	}
	public NativAnimation showPage(int oldPage){
		NativAnimation an = new NativAnimation(flagButton);
		an.setCenter(getWidth()-flagButton.getScaledWidth()/2, flagButton.getScaledHeight()/2);
		an.setDuration(8);
		NativAnimation an2 = new NativAnimation(infoButton);
		an2.setCenter(getWidth()-flagButton.getScaledWidth()/2, flagButton.getScaledHeight()+flagButton.getScaledHeight()/2);
		an2.setDuration(8);
		// A delay is set only when arriving from another page: 14 when coming from page 2,
		// otherwise 8.
		if(oldPage>-1){
			an.setDelay(oldPage==2?14:8);
			an2.setDelay(oldPage==2?14:8);
		}
		flagButton.addAnimation(an);
		infoButton.addAnimation(an2);


		for(int i=0;i<buts.length;i++){
			NativAnimation anim = new NativAnimation(buts[i]);
			int x = buts[i].getCenter().x;
			int y = buts[i].getCenter().y;
			// Each button is first moved one page width to the right, then animated back to its
			// laid-out center.
			buts[i].setCenter(getWidth()+x,y);
			anim.setDuration(8);
			anim.setCenter(x,y);
			if(oldPage>-1){
				anim.setDelay(oldPage==2?14:8);
			}
			buts[i].addAnimation(anim);

		}

		return super.showPage(oldPage);
	}

	public NativAnimation hidePage(int nextPage){
		NativAnimation an = new NativAnimation(flagButton);
		// Flag and info both slide to the same point above the top edge, computed from the flag's
		// size.
		an.setCenter(getWidth()-flagButton.getScaledWidth()/2, -flagButton.getScaledHeight()/2);
		an.setDuration(8);
		flagButton.addAnimation(an);

		NativAnimation an2 = new NativAnimation(infoButton);
		an2.setCenter(getWidth()-flagButton.getScaledWidth()/2, -flagButton.getScaledHeight()/2);
		an2.setDuration(8);
		infoButton.addAnimation(an2);

		for(int i=0;i<buts.length;i++){
			NativAnimation anim = new NativAnimation(buts[i]);
			int x = buts[i].getCenter().x;
			int y = (buts[i].getCenter().y);
			anim.setDuration(8);
			anim.setCenter(getWidth()+x,y);
			buts[i].addAnimation(anim);

		}

		return super.hidePage(nextPage);
	}
	public void start(int formerPage){
		// formerPage -1 marks the first start, which sets module selections and updates
		// extensions. Without an active user the buttons are hidden, and dialog 65538 opens when
		// there is no active user or that user is a bot.
		if(formerPage == -1){
			OnlineWrapper.setModuleSelections(0, 1);
			Extensions.updateExtensions();
			
			if(OnlineWrapper.getActiveUser()==null)
				for(int i=0;i<buts.length;i++){
					buts[i].setVisibleState(false);
				}
			if(OnlineWrapper.getActiveUser()==null||OnlineWrapper.getActiveUser().getBot()>-1)
				MenuMaster.addModalDialog(65538);
			}
		super.start(formerPage);
	}
	
	/**
	 * Shows the buttons again, undoing the hiding that start may have done.
	 */
	public void activated(){
		for(int i=0;i<buts.length;i++){
			buts[i].setVisibleState(true);
		}
	}
}
