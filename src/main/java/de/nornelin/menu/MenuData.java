/*
 * Persists the user list and the settings as JSON files in the native data folder and rebuilds the
 * achievement list from a bundled resource. load must run before users or config are used: it
 * makes a fresh game set-up, empties the config (dropping its listeners), copies stored settings
 * in with put so no listener fires, and rebuilds MUser.user from the user file or, when that is
 * missing or unreadable, with one bot per default name. writeData and writeConfig each rewrite
 * their whole file from the current state.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the users (with their achievement progress) and the config in the data folder, the
 * achievement definitions and the current game set-up.
 */
public class MenuData {
	static final String USER_FILE = "users.json", CONFIG_FILE = "config.json";
	public static MSpiel spiel;

	/** Reads config and users; the first start gets one AI user per bot level and no human. */
	public static void load() {
		spiel = Factory.createMSpiel();
		MConfig c = Factory.getMConfig();
		c.reset();
		JSONObject o = read(CONFIG_FILE);
		JSONObject cfg = o == null ? null : o.optJSONObject("config");
		// A missing file, an unreadable one, or one without a "config" object all leave the config
		// empty.
		if (cfg != null)
			for (String k : cfg.keySet())
				c.put(k, cfg.get(k));
		MUser.user = new Vector<MUser>();
		o = read(USER_FILE);
		if (o == null) {
			// Bot level i gets names[i], so a first start creates exactly as many users as there
			// are names.
			for (int i = 0; i < MetroMUser.names.length; i++) {
				MUser u = Factory.createMuser();
				u.bot = i;
				u.setName(MetroMUser.names[i]);
				MUser.user.add(u);
			}
			// Stored only on a first start, before any user file exists.
			c.put("activeId", -1);
		} else {
			JSONArray a = o.getJSONArray("users");
			for (int i = 0; i < a.length(); i++) {
				MUser u = Factory.createMuser();
				// The file's version goes to each user so subclasses can read older extra data; a
				// file without "version" passes 0.
				u.fromJSON(o.optInt("version"), a.getJSONObject(i));
				MUser.user.add(u);
			}
		}
	}

	public static void writeData() {
		JSONArray a = new JSONArray();
		for (MUser u : MUser.user)
			a.put(u.toJSON());
		JSONObject o = new JSONObject();
		o.put("version", Factory.getUserFileVersion());
		o.put("achievementVersion", Factory.getAchievementFileFersion());
		o.put("users", a);
		write(USER_FILE, o);
	}

	public static void writeConfig() {
		JSONObject o = new JSONObject();
		o.put("version", Factory.getConfigFileVersion());
		// Reparsed from its text into a plain JSONObject that holds just the settings.
		o.put("config", new JSONObject(Factory.getMConfig().toString()));
		write(CONFIG_FILE, o);
	}

	/** (Re)builds the achievement registry from the resource, named in MenuMaster.language. */
	public static void loadAchivements() {
		// Before MenuMaster has chosen a language, the German texts are used.
		String lang = MenuMaster.language == null ? "de" : MenuMaster.language;
		JSONArray a = new JSONObject(getJSON(Nativ.readResourceFile("achievements.json"))).getJSONArray("achievements");
		Vector<MAchievement> all = new Vector<MAchievement>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			MAchievement m = Factory.createMAchievement();
			m.id = j.getString("id");
			JSONArray t = j.getJSONArray("targets");
			m.targets = new int[t.length()];
			for (int k = 0; k < t.length(); k++)
				m.targets[k] = t.getInt(k);
			m.lowerIsBetter = j.optBoolean("lowerIsBetter");
			// Falls back to the "de" text when the current language has none, and to an empty
			// string when neither exists.
			m.name = j.getJSONObject("name").optString(lang, j.getJSONObject("name").optString("de"));
			m.text = j.getJSONObject("text").optString(lang, j.getJSONObject("text").optString("de"));
			all.add(m);
		}
		// The finished list replaces the old one in one assignment, so readers see either the old
		// or the complete new list.
		MAchievement.all = all;
	}

	public static String getJSON(Vector<String> lines) {
		// A missing resource gives an empty string, which the JSONObject constructor then rejects.
		return lines == null ? "" : String.join("\n", lines);
	}

	static JSONObject read(String name) {
		File f = new File(Nativ.getDataDir(), name);
		try {
			// Returns null when the file is absent and also when reading or parsing fails, so a
			// damaged file is treated like a first start.
			return f.exists() ? new JSONObject(Files.readString(f.toPath(), StandardCharsets.UTF_8)) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static void write(String name, JSONObject o) {
		File dir = Nativ.getDataDir();
		// Creates the data folder on the first write; a failed write is only printed and the
		// in-memory state stays as it is.
		dir.mkdirs();
		try {
			// Indented by one space per nesting level.
			Files.writeString(new File(dir, name).toPath(), o.toString(1), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
