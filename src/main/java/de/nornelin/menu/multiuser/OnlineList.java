/*
 * Shared base of the online page's submenus 1 to 3. A subclass supplies rows(), and optionally
 * rowClicked and selected. draw paints the rows on a half-transparent panel that is only as wide
 * as the part of the menu visible on screen. motionEvent maps a tap to a row index using the same
 * top() and rowH() values. The position comes from OnlineA, so all submenus rest where the start
 * menu rests. Action 0 of the shared back button returns to submenu 0.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JvPoint;
import de.nornelin.menu.DialogView.PlainButton;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

import org.json.JSONArray;

/**
 * Base of the online page's submenus 1-3: rows from the portal drawn in the free space right of the
 * players list (a tap calls rowClicked), a title, the portal's error text and a back button to
 * OnlineA.
 */
public abstract class OnlineList extends Submenu implements ActionReceiver {
	static final String BTN = "menu/multiuser/btn_plain.png";
	PlainButton zurueck;
	/**
	 * Text key drawn when there are no rows; subclasses set it to null to draw nothing.
	 */
	String title, empty = "Online_None";

	public OnlineList(int id, String title) {
		super(id);
		this.title = title;
		zurueck = new PlainButton(BTN, 0, this);
		addView(zurueck);
	}

	abstract String[] rows();

	void rowClicked(int i) {
	}

	int selected() {
		return -1;
	}

	/**
	 * Returns an empty name while there is no portal session.
	 */
	static String nick() {
		return MenuMaster.bswWeb.session == null ? "" : MenuMaster.bswWeb.session.nick;
	}

	/** Game options "name:value,..." as the option panel names them. */
	static String options(String o) {
		StringBuilder b = new StringBuilder();
		for (String nv : o.split(",")) {
			String[] p = nv.split(":");
			if (p.length == 2)
				b.append(b.length() > 0 ? ", " : "").append(MenuMaster.getText("Ext_" + p[0])).append(": ").append(p[1]);
		}
		return b.toString();
	}

	static String names(JSONArray a) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length(); i++)
			b.append(i > 0 ? ", " : "").append(a.optString(i));
		return b.toString();
	}

	@Override
	public void languageChanged() {
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		super.languageChanged();
	}

	@Override
	public JvPoint getPos() {
		// Takes the resting centre from submenu 0, so every list menu sits at the same place as
		// OnlineA.
		return ((OnlineA) OnlineWrapper.getOnlinePage().menus[0]).getPos();
	}

	/** Width of the part of this menu that is on the screen, in its own coordinates. */
	int right() {
		Dimension d = MenuMaster.getScreenSize();
		// The menu's left edge on screen is its centre minus half its scaled width. The screen
		// space right of that edge is divided by the scale to get menu units. Example: screen
		// 1280, centre 900, width 1280, scale 0.5 gives a left edge of 580 and (1280 - 580) / 0.5
		// = 1400.
		return (int) ((d.width - (getPos().x - getWidth() / 2 * getScaleX())) / getScaleX());
	}

	int rowH() {
		return getHeight() / 20;
	}

	int top() {
		return getHeight() / 8;
	}

	@Override
	public void layout() {
		super.layout();
		zurueck.setScale(0.7);
		zurueck.setCenter(right() / 2, (int) (getHeight() * 0.94));
	}

	@Override
	public void action(int a) {
		// Only action 0, the back button, is handled here. Subclasses pass any other code on, and
		// it is ignored.
		if ((a & 1023) == 0)
			OnlineWrapper.getOnlinePage().setSubmenu(0);
	}

	@Override
	public void draw(Object g) {
		int w = right(), h = getHeight(), rh = rowH();
		Nativ.setColor(g, 0, 128);
		Nativ.fillRoundRect(g, 0, 0, w, h, h / 45);
		Nativ.setColor(g, 0xffffff);
		Nativ.drawString(g, "HoboStd", rh, MenuMaster.getText(title), 0, h / 30, w, rh * 3 / 2, 1);
		String[] r = rows();
		// The placeholder is drawn only when there are no rows and a key is set.
		if (r.length == 0 && empty != null)
			Nativ.drawString(g, "AlegreyaSans-Regular", rh * 3 / 5, MenuMaster.getText(empty), w / 20, top(), w * 9 / 10, rh, 0);
		for (int i = 0; i < r.length; i++) {
			// selected() is asked again for each row, so a subclass that searches (OnlineD)
			// repeats that search per row.
			if (i == selected()) {
				Nativ.setColor(g, 0xffffff, 60);
				Nativ.fillRect(g, w / 25, top() + i * rh, w * 23 / 25, rh);
			}
			Nativ.setColor(g, 0xffffff);
			Nativ.drawString(g, "AlegreyaSans-Regular", rh * 3 / 5, r[i], w / 20, top() + i * rh, w * 9 / 10, rh, 0);
		}
		String err = MenuMaster.bswWeb.error;
		// The portal's error text is drawn at 74% of the height whenever it is not empty, together
		// with the rows.
		if (!err.isEmpty()) {
			Nativ.setColor(g, 0xff8060);
			Nativ.drawString(g, "AlegreyaSans-ExtraBold", rh * 3 / 5, err, w / 20, h * 74 / 100, w * 9 / 10, rh, 1);
		}
	}

	@Override
	public void motionEvent(GeneralMotionEvent e) {
		// Row index from the tap height.
		int i = (e.lastY - top()) / rowH();
		// The lastY >= top() check is needed because integer division rounds toward zero. A tap up
		// to one row above the list would otherwise give index 0 and open the first row.
		if (e.lastAction == 4 && e.lastY >= top() && e.lastX < right() && i < rows().length)
			rowClicked(i);
	}
}
