package de.nornelin.menu.multiuser;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroBasePage;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.server.BSWWeb;

import java.util.Hashtable;

/**
 * The online lobby (page 2): the players online on the left, the submenus OnlineA (start), OnlineB
 * (running games), OnlineC (new search) and OnlineD (open searches) on the right. Logs the active
 * user in with his stored portal account when the page opens.
 */
public class OnlinePage extends MetroBasePage {
	public PlayersView players;
	public Hashtable<String, Image> playerImages = new Hashtable<String, Image>();
	int seen = -1;

	public OnlinePage(String name, int page) {
		super(name, page, 0);
		players = new PlayersView();
		addView(players);
		menus = new Submenu[] { new OnlineA(0), new OnlineB(1), new OnlineC(2), new OnlineD(3) };
	}

	@Override
	public void layout() {
		super.layout();
		if (players != null) {
			Dimension d = MenuMaster.getScreenSize();
			players.setCenter(d.height / 50 + players.getWidth() / 2, d.height / 2);
		}
	}

	@Override
	public void start(int lastPage) {
		MUser u = OnlineWrapper.getActiveUser();
		if (u != null && u.async == null && u.onlineName != null && !u.onlineName.isEmpty())
			MenuMaster.bswWeb.login(u);
		super.start(lastPage);
		if (currentMenu != null) {
			currentMenu.removeView(null);
			currentMenu.stop();
			currentMenu = null;
		}
		subPage = -1;
		seen = -1;
		setSubmenu(0);
	}

	@Override
	public void setLanguage(String lan) {
		super.setLanguage(lan);
		seen = -1;
	}

	/** Shows the portal's state on OnlineA whenever an answer came in. */
	@Override
	public void rundo() {
		super.rundo();
		BSWWeb w = MenuMaster.bswWeb;
		if (seen == w.version)
			return;
		seen = w.version;
		OnlineA a = (OnlineA) menus[0];
		int n = w.games.length();
		a.activeGames.setText(MenuMaster.getText("BtnActiveGames") + " (" + n + ")");
		a.activeGames.setVisibleState(n > 0);
		a.noGames.setText(!w.error.isEmpty() ? w.error
				: MenuMaster.getText(w.isLoggedIn() ? "Online_NoGames" : "Online_NotLoggedIn"));
		a.noGames.setVisibleState(n == 0);
		if (currentMenu != null)
			currentMenu.repaint();
	}
}
