/*
 * Runs the online lobby: it shows the active user's avatar and buttons for search, advanced,
 * active games, edit and back. Button actions switch submenus of the online page and fire bswWeb
 * requests. layout() places everything inside the screen area to the right of this view's left
 * edge, which it derives from getPos(). start() refreshes the user and, when logged in, requests
 * games; stop() marks slot 0 active and writes the config.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.TextView;
import de.nornelin.menu.DialogView.PlainButton;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class OnlineA extends Submenu implements ActionReceiver {

	PlainButton suchen, erweitert, zurueck;
	AvatarSelecter player;
	public PlainButton activeGames;
	ImageButton edit;
	public TextView noGames;

	public OnlineA(int actId) {
		super(actId);
		suchen = new PlainButton("menu/multiuser/btn_plain.png",1,this);
		addView(suchen);
		erweitert = new PlainButton("menu/multiuser/btn_plain.png",2,this);
		addView(erweitert);
		zurueck = new PlainButton("menu/multiuser/btn_plain.png",0,this);
		addView(zurueck);
		player = new AvatarSelecter(0,0,null,false,true);
		addView(player);
		player.setActionReceiver(this, 10);
		activeGames = new PlainButton("menu/multiuser/btn_plain_lg.png",3,this);
		activeGames.setVisibleState(false);
		addView(activeGames);
		edit = new ImageButton("menu/multiuser/btn_edit.png", 4, this);
		addView(edit);
		noGames = new TextView("","HoboStd",14,getWidth());
		noGames.setVisibleState(false);
		addView(noGames);

		layout();
	}

	@Override
	public void languageChanged() {
		suchen.setText(MenuMaster.getText("BtnSuchen"));
		erweitert.setText(MenuMaster.getText("BtnErweitert"));
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		activeGames.setText(MenuMaster.getText("BtnActiveGames")+" (-)");
		super.languageChanged();
	}

	@Override
	public void action(int actId) {
		// Only the low 10 bits hold the action; sender bits above them are dropped.
		actId &= 1023;
		if(actId==0){
			MenuMaster.back();
		}else if(actId == 1){
			((OnlineD)OnlineWrapper.getOnlinePage().menus[3]).setShowElement(null);

			MenuMaster.bswWeb.getSearches(0, 12, "g:"+Factory.getAsyncGameName()+"u:meu:myu:other"); 

			OnlineWrapper.getOnlinePage().setSubmenu(3);
		}else if(actId == 2){
			OnlineWrapper.getOnlinePage().setSubmenu(2);
		}else if(actId == 3){
			// Active games are requested before submenu 1 is shown.
			MenuMaster.bswWeb.getActiveGames(0,12);
			OnlineWrapper.getOnlinePage().setSubmenu(1);
		}else if(actId == 4){
            OnlineWrapper.addModalDialog(5);
		}
	}

	@Override
	public void layout() {
		super.layout();
		if(MenuMaster.backGrounds!=null){
			Dimension d = MenuMaster.getScreenSize();
			JvPoint p = getPos();
			// right is the distance from this view's left edge to the screen's right edge, in
			// unscaled units: with screen 1000, p.x 600, width 400 and scale 1, the left edge is
			// at 400 and right is 600.
			int right = (int)((d.width-(p.x-getWidth()/2*getScaleX()))/getScaleX());
			suchen.setCenter(right/2, (int)(getHeight()*0.73));
			erweitert.setCenter(right/2, (int)(getHeight()*0.845));
			erweitert.setScale(0.7);
			zurueck.setCenter(right/2, (int)(getHeight()*0.94));
			zurueck.setScale(0.7);
			// The avatar is scaled so that its width equals 30% of this view's height.
			double s = getHeight()*0.3/player.getWidth();
			player.setScale(s);
			player.setCenter(right/2,(int)(player.getWidth()*s*0.7));
			edit.setCenter(right/2, (int)(getHeight()*0.47));
			activeGames.setCenter(right/2, (int)(getHeight()*0.6));
			noGames.setFullWidth(right, 0.85);
			noGames.setFontSize((int)(getHeight()*0.04));
			noGames.setAlign(1);
			noGames.setColor(16777215);
			noGames.setCenter(right/2, (int)(getHeight()*0.6));
		}
	}

	@Override
	public void start(int lastView) {
		super.start(lastView);
		//Spieler
		player.mute=true;
		player.setUser(OnlineWrapper.getActiveUser());
		if(MenuMaster.bswWeb.isLoggedIn()){
			MenuMaster.bswWeb.getActiveGames(0, 12);
			if(lastView!=3){
				MenuMaster.bswWeb.getSearches(0, 12, "g:"+Factory.getAsyncGameName()+"u:meu:myu:other"); 
			}
		}
		player.mute=false;
	}
	@Override
	public void stop() {
		OnlineWrapper.setOnlineGameState(0, 2); //active
		MenuData.writeConfig();
		super.stop();
	}

	public JvPoint getPos(){
		Dimension d = MenuMaster.getScreenSize();
		PlayersView pv = OnlineWrapper.getOnlinePage().players;
		double off = d.height/50.;
		// x leaves a gap of 2*off (off = height/50), then the players view's scaled width, then
		// half this view's scaled width; at height 1000, pv 300 and width 400, x = 40+300+200 =
		// 540.
		int x = (int)(2*off+pv.getWidth()*pv.getScaleX()+getWidth()*getScaleX()/2.);
		return new JvPoint(x,d.height/2);
	}
	public void newPlayerImage(String onlineName){
		// The cached avatar is dropped only when the name matches the shown user, and the avatar
		// is then laid out again.
		if(player.user!=null && onlineName.equals(player.user.onlineName) && player.avatar!=null){
			Nativ.d("Delete Avatar...");
			player.avatar.destroy();
			player.avatar=null;
			player.layout();
		}
	}
}
