/*
 * Builds the rows of the user's running online games from the portal data in
 * MenuMaster.bswWeb.games, and on a tap starts the chosen game for the active user. Each row shows
 * the player names and whose turn it is, matched against the logged-in nick from OnlineList.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.menu.MenuMaster;

import org.json.JSONArray;
import org.json.JSONObject;

/** Online page submenu 1: the user's running online games; a tap opens one on the board. */
public class OnlineB extends OnlineList {

	public OnlineB(int id) {
		super(id, "BtnActiveGames");
	}

	@Override
	String[] rows() {
		JSONArray a = MenuMaster.bswWeb.games;
		String[] r = new String[a.length()];
		for (int i = 0; i < r.length; i++) {
			JSONObject g = a.getJSONObject(i);
			JSONArray p = g.getJSONArray("players");
			// The turn text compares the player at index "next" with the own nick; a missing
			// "next" gives -1, which optString answers with the empty default.
			r[i] = names(p) + " - " + MenuMaster.getText(p.optString(g.optInt("next", -1), "").equals(nick())
					? "Online_YourTurn" : "Online_Waiting");
		}
		return r;
	}

	@Override
	void rowClicked(int i) {
		MenuMaster.bswWeb.startAsyncGame(MenuMaster.bswWeb.games.getJSONObject(i).getString("id"),
				OnlineWrapper.getActiveUser());
	}
}
