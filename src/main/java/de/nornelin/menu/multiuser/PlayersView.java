/*
 * Lists the players online at the portal, leaving out the own nick, in a column a fifth of the
 * screen wide. Redrawing depends on the portal's version counter: refreshList repaints only when
 * it has changed. A tap on a name stores it as OnlineC's invite and switches the online page to
 * submenu 2. draw and motionEvent use the same row geometry, with a row height of 1/20 of the
 * height starting at 1/8.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The players online at the portal, left on the online page; a tap invites that player to a new
 * search (submenu 2).
 */
public class PlayersView extends JavaView {
	int seen = -1;

	public PlayersView() {
		// The size comes from the screen: a fifth of the width and 95% of the height.
		super(new Rectangle(0, 0, MenuMaster.getScreenSize().width / 5, MenuMaster.getScreenSize().height * 95 / 100));
	}

	/** Called on every tick of the online page: redraws when the portal's answers changed. */
	public void refreshList() {
		if (seen != MenuMaster.bswWeb.version) {
			seen = MenuMaster.bswWeb.version;
			repaint();
		}
	}

	/**
	 * The list is rebuilt from the portal data on each call, so drawing and tapping see the same
	 * order.
	 */
	List<String> names() {
		List<String> l = new ArrayList<String>();
		JSONArray a = MenuMaster.bswWeb.players;
		for (int i = 0; i < a.length(); i++)
			if (!a.optString(i).equals(OnlineList.nick()))
				l.add(a.optString(i));
		return l;
	}

	int rowH() {
		return getHeight() / 20;
	}

	@Override
	public void draw(Object g) {
		int w = getWidth(), h = getHeight(), rh = rowH();
		Nativ.setColor(g, 0, 128);
		Nativ.fillRoundRect(g, 0, 0, w, h, h / 45);
		Nativ.setColor(g, 0xffffff);
		Nativ.drawString(g, "HoboStd", rh, MenuMaster.getText("Online"), 0, h / 30, w, rh * 3 / 2, 1);
		List<String> l = names();
		for (int i = 0; i < l.size(); i++)
			Nativ.drawString(g, "AlegreyaSans-Regular", rh * 3 / 5, l.get(i), w / 10, h / 8 + i * rh, w * 8 / 10, rh, 0);
	}

	@Override
	public void motionEvent(GeneralMotionEvent e) {
		// The row index matches draw's layout. The lastY check stops a tap just above the list,
		// which rounds toward zero, from picking the first name.
		int i = (e.lastY - getHeight() / 8) / rowH();
		List<String> l = names();
		if (e.lastAction == 4 && e.lastY >= getHeight() / 8 && i < l.size()) {
			OnlinePage p = OnlineWrapper.getOnlinePage();
			((OnlineC) p.menus[2]).invite = l.get(i);
			p.setSubmenu(2);
			p.menus[2].repaint();
		}
	}
}
