/*
 * Lists the open searches from MenuMaster.bswWeb.searches and tracks the tapped one by its id in
 * showID. setShowElement decides from that search which of the join and delete buttons appear. The
 * buttons act on the stored id and then clear the selection. Because the selection is kept by id
 * rather than by row, the highlight follows the search when the list reloads, and it disappears
 * when the search is gone.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.menu.DialogView.PlainButton;
import de.nornelin.menu.MenuMaster;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Online page submenu 3: the open searches of this game. A tap shows one (showID); the user can
 * join another's search or delete his own (or one he is invited to).
 */
public class OnlineD extends OnlineList {
	public String showID;
	PlainButton join, delete;

	public OnlineD(int id) {
		super(id, "BtnSuchen");
		join = new PlainButton(BTN, 1, this);
		addView(join);
		delete = new PlainButton(BTN, 2, this);
		addView(delete);
		setShowElement(null);
	}

	@Override
	String[] rows() {
		JSONArray a = MenuMaster.bswWeb.searches;
		String[] r = new String[a.length()];
		for (int i = 0; i < r.length; i++) {
			JSONObject s = a.getJSONObject(i);
			// Row format: player names, then "(joined/count)", the option text from
			// OnlineList.options and "-> name" when someone is invited, for example "anna, ben
			// (2/4) ... -> carl".
			r[i] = names(s.getJSONArray("players")) + " (" + s.getJSONArray("players").length() + "/"
					+ s.optInt("count") + ") " + options(s.optString("options"))
					+ (s.optString("invite").isEmpty() ? "" : " -> " + s.optString("invite"));
		}
		return r;
	}

	@Override
	int selected() {
		// Searches the current list by id on every call. It returns -1 once the shown search is no
		// longer listed, so no row is highlighted.
		for (int i = 0; i < MenuMaster.bswWeb.searches.length(); i++)
			if (MenuMaster.bswWeb.searches.getJSONObject(i).optString("id").equals(showID))
				return i;
		return -1;
	}

	@Override
	void rowClicked(int i) {
		setShowElement(MenuMaster.bswWeb.searches.getJSONObject(i));
	}

	/** element: a search as the portal lists it, or null for none. */
	public void setShowElement(Object element) {
		JSONObject s = (JSONObject) element;
		// A null element clears showID and hides both buttons.
		showID = s == null ? null : s.optString("id");
		boolean own = s != null && s.optString("owner").equals(nick());
		// Join appears only for another user's search that the own nick has not already joined.
		join.setVisibleState(s != null && !own && !s.getJSONArray("players").toList().contains(nick()));
		// Delete appears for the user's own search, or for a search that invites the own nick.
		delete.setVisibleState(s != null && (own || s.optString("invite").equals(nick())));
		repaint();
	}

	@Override
	public void languageChanged() {
		join.setText(MenuMaster.getText("Online_Join"));
		delete.setText(MenuMaster.getText("Online_Delete"));
		super.languageChanged();
	}

	@Override
	public void layout() {
		super.layout();
		join.setCenter(right() / 3, (int) (getHeight() * 0.84));
		delete.setCenter(right() * 2 / 3, (int) (getHeight() * 0.84));
	}

	@Override
	public void action(int a) {
		a &= 1023;
		if (a == 1 || a == 2) {
			// The id is copied first because setShowElement(null) clears showID before the portal
			// call uses it.
			String id = showID;
			setShowElement(null);
			if (a == 1)
				MenuMaster.bswWeb.copyAsyncSpielSuche(id);
			else
				MenuMaster.bswWeb.deleteSearch(id);
		} else
			super.action(a);
	}
}
