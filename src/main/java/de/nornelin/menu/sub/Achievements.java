/*
 * Draws a table of every achievement from MAchievement.getAll into 80% of the panel height. Each
 * row shows the achievement's name and text on the left, and on the right its level out of the
 * number of targets and a progress value. Both values come from the active user's progress object,
 * keyed by achievement id. With no active user or no entry for an achievement, the level is 0 and
 * the progress is "-". The single back button returns via MenuMaster.back.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ThreePatchButton;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists every achievement with its name and description, the level the active user reached
 * (levelFullfilled of the targets) and the user's progress value.
 */
public class Achievements extends Submenu implements ActionReceiver {
	ThreePatchButton zurueck;

	public Achievements(int id) {
		super(id);
		zurueck = ThreePatchButton.createButtons(new String[] { MenuMaster.getText("BtnZurueck") }, 0, this)[0];
		addView(zurueck);
	}

	@Override
	public void languageChanged() {
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		super.languageChanged();
	}

	@Override
	public void layout() {
		super.layout();
		zurueck.scaleToHeight(getHeight() / 10);
		zurueck.setCenter(getWidth() / 2, getHeight() * 91 / 100);
	}

	/**
	 * Every action goes back, since the back button is the only receiver registered with this
	 * menu.
	 */
	public void action(int action) {
		MenuMaster.back();
	}

	@Override
	public void draw(Object g) {
		int w = getWidth(), h = getHeight();
		Nativ.setColor(g, 0, 128);
		Nativ.fillRoundRect(g, 0, 0, w, h, h / 45);
		Nativ.setLineStyle(g, 0xc0c0c0, 8.0);
		Nativ.setColor(g, 0xc0c0c0, 128);
		Nativ.drawRoundRect(g, 4, 4, w - 8, h - 8, h / 45);
		List<MAchievement> all = MAchievement.getAll();
		MUser u = OnlineWrapper.getActiveUser();
		JSONObject progress = u == null ? null : u.getProgress();
		// Row height shares 80% of the height among the achievements; for example, h = 800 with 10
		// achievements gives 64 px. Math.max(1, ...) avoids a division by zero when the list is
		// empty.
		int rh = h * 80 / 100 / Math.max(1, all.size());
		for (int i = 0; i < all.size(); i++) {
			MAchievement a = all.get(i);
			int y = h * 4 / 100 + i * rh;
			JSONObject ap = progress == null ? null : progress.optJSONObject(a.id);
			int n = a.getTargets().length;
			// The reached level is capped at the number of targets, so a stored 5 with 3 targets
			// shows "3/3".
			int level = ap == null ? 0 : Math.min(n, ap.optInt("levelFullfilled", 0));
			// "-" appears only when there is no "progress" key; a stored 0 is shown as 0.
			String p = ap == null || !ap.has("progress") ? "-" : String.valueOf(ap.optInt("progress"));
			// The name and level are drawn in the light colour once at least one level is reached,
			// and in grey otherwise.
			Nativ.setColor(g, level > 0 ? 0xf6eebd : 0xc0c0c0);
			Nativ.drawString(g, "AlegreyaSans-ExtraBold", rh * 2 / 5, a.name, w * 4 / 100, y, w * 58 / 100, rh / 2, 0);
			Nativ.drawString(g, "AlegreyaSans-ExtraBold", rh * 2 / 5, MenuMaster.getText("Ach_Level") + " " + level + "/" + n, w * 64 / 100, y, w * 32 / 100, rh / 2, 0);
			Nativ.setColor(g, 0xffffff);
			Nativ.drawString(g, "AlegreyaSans-Regular", rh * 3 / 10, a.text, w * 4 / 100, y + rh / 2, w * 58 / 100, rh / 2, 0);
			Nativ.drawString(g, "AlegreyaSans-Regular", rh * 3 / 10, MenuMaster.getText("Ach_Progress") + " " + p, w * 64 / 100, y + rh / 2, w * 32 / 100, rh / 2, 0);
		}
	}
}
