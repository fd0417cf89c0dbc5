package de.nornelin.menu;

import de.nornelin.server.Async;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * A local profile or bot (bot -1 human, 0..7 bot level, -2 other AI) with portal credentials and
 * achievement progress; the list of all is user, kept by MenuData.
 */
public class MUser implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	public static Vector<MUser> user = new Vector<MUser>();
	public int bot = -1;
	public String name = "";
	public String onlineName = "";
	public String onlinePwd = "";
	public Async async;
	transient JSONObject progress;

	public static MUser getUser(String name) {
		for (MUser u : user)
			if (u.name != null && u.name.equals(name))
				return u;
		return null;
	}

	public Async getAsync() {
		return async;
	}

	public void setAsync(Async a) {
		async = a;
	}

	public void setName(String n) {
		name = n;
	}

	public void setOnlineName(String n) {
		onlineName = n;
	}

	public void setOnlinePwd(String p) {
		onlinePwd = p;
	}

	public int getBot() {
		return bot;
	}

	/**
	 * One object per achievement id: achievementId, progress (absent until first set where lower
	 * is better), levelFullfilled, done.
	 */
	public JSONObject getProgress() {
		if (progress == null)
			progress = new JSONObject();
		for (MAchievement a : MAchievement.getAll()) {
			if (!progress.has(a.id)) {
				JSONObject p = new JSONObject();
				p.put("achievementId", a.id);
				if (!a.lowerIsBetter)
					p.put("progress", 0);
				p.put("levelFullfilled", 0);
				p.put("done", 0);
				progress.put(a.id, p);
			}
		}
		return progress;
	}

	public String getScreenName() {
		return name;
	}

	/** Subclass fields for the user file, space separated. */
	protected String getAdditionalData() {
		return "";
	}

	protected void fromAdditionalData(int version, String[] data) {
	}

	JSONObject toJSON() {
		JSONObject o = new JSONObject();
		o.put("name", name);
		o.put("onlineName", onlineName);
		o.put("onlinePwd", onlinePwd);
		o.put("bot", bot);
		o.put("data", getAdditionalData());
		o.put("progress", getProgress());
		return o;
	}

	void fromJSON(int version, JSONObject o) {
		name = o.optString("name");
		onlineName = o.optString("onlineName");
		onlinePwd = o.optString("onlinePwd");
		bot = o.optInt("bot", -1);
		String d = o.optString("data");
		if (!d.isEmpty())
			fromAdditionalData(version, d.split(" "));
		progress = o.optJSONObject("progress");
	}
}
