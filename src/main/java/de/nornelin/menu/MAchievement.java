package de.nornelin.menu;

import java.util.List;
import java.util.Vector;

/**
 * An achievement from the achievements.json resource: id, ascending targets, and name and text
 * in the current language (MenuData.loadAchivements fills the registry).
 */
public class MAchievement {
	static Vector<MAchievement> all = new Vector<MAchievement>();
	public String id, name, text;
	int[] targets = new int[0];
	/** The progress counts as better the lower it is ("opponent"). */
	boolean lowerIsBetter;

	public static MAchievement getAchievement(String id) {
		for (MAchievement a : all)
			if (a.id.equals(id))
				return a;
		return null;
	}

	public static List<MAchievement> getAll() {
		return all;
	}

	public int[] getTargets() {
		return targets;
	}
}
