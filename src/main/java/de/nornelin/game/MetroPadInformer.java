/*
 * Records end-of-game statistics and achievement progress for each seat and shows a popup for each
 * achievement level newly reached. checkAchievements updates game, point and win counts for each
 * known user. For human players it derives a level per achievement by counting how many targets
 * the game's value meets, then passes the level and value to levelFullfilled and updateProgress,
 * which store only improvements and fire config change events. Popups go through the static
 * reached queue so that one displays at a time.
 */
package de.nornelin.game;

import de.nornelin.menu.Factory;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MetroMUser;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MetroPadInformer extends MetroInformer{

	private static final long serialVersionUID = 5612916795965125271L;

	/**
	 * Queue of pending popups; the head is the one currently displayed.
	 */
	static Vector<AchievementDisplayView> reached=new Vector<AchievementDisplayView>();
	
	public static void showAchievement(String id,int level){
		MAchievement ach=MAchievement.getAchievement(id);
		
		AchievementDisplayView v=new AchievementDisplayView(ach, level);
		if (reached==null) reached=new Vector<AchievementDisplayView>();
		reached.add(v);
		// Only an entry that is alone in the queue starts displaying; later entries wait for
		// achievementDisplayDone.
		if (reached.size()==1) achievementDisplayDone(null);
	}
	
	
	/**
	 * Called with the finished view to drop it and show the next one; with null it just shows the
	 * head.
	 */
	public static void achievementDisplayDone(AchievementDisplayView v){
		if (v!=null)reached.remove(v);
		if (reached.size()>0){
			reached.elementAt(0).display();
		}
	}
	

	@Override
	public void checkAchievements(int[] punkte, int[] platz) {
		for (int pos = 0; pos < spieler.length; pos++) {
			if (spieler[pos] != null) {
				MUser user = MUser.getUser(spieler[pos].name);
				if (user != null) {
					MetroMUser mu = (MetroMUser) user;

					mu.incAnzSpiele();
					mu.incAnzPunkte(points[pos]);
					if (platz[pos] == 1)
						mu.incAnzSiege();

					// Achievements are tracked only for users whose bot value is negative.
					if (mu.bot < 0) {
						int level;
						String achievementId;
						// Achievement played
						level = 0;
						achievementId = "played";
						MAchievement ach;
						JSONObject ap;
						ach = MAchievement.getAchievement(achievementId);
						ap = mu.getProgress().optJSONObject(achievementId);
						var targets = ach.getTargets();
						int cur = ap.optInt("progress", 0);

						// Counts this game on top of the stored total; example: stored progress 9
						// with targets 1, 10, 50 gives cur 10 and level 2.
						cur += 1;

						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= cur)
								level++;

						levelFullfilled(ap, mu, level);
						updateProgress(ap, mu, cur, false);

						// Achievement wins
						if (platz[pos] == 1) {
							level = 0;
							achievementId = "wins";
							ach = MAchievement.getAchievement(achievementId);
							ap = mu.getProgress().optJSONObject(achievementId);
							targets = ach.getTargets();
							cur = ap.optInt("progress", 0);

							cur += 1;

							for (int i = 0; i < targets.length; i++)
								if (targets[i] <= cur)
									level++;

							levelFullfilled(ap, mu, level);
							updateProgress(ap, mu, cur, false);

						}

						// Ki
						if (platz[pos] == 1) {
							level = 0;
							achievementId = "ki";
							ach = MAchievement.getAchievement(achievementId);
							ap = mu.getProgress().optJSONObject(achievementId);
							targets = ach.getTargets();
							cur = 0;
							int done = ap.optInt("done", 0);

							for (int i = 0; i < spieler.length; i++) {
								if (spieler[i] != null) {
									MUser u2 = MUser.getUser(spieler[i].name);
									if (u2 != null) {
										MetroMUser mu2 = (MetroMUser) u2;
										if (mu2.bot >= 0) {
											// Bit b records a win in a game with bot b; with done
											// 0b101 and bot 1 at the table the mask becomes 0b111,
											// counted below as 3 among bots 0 to 6.
											done |= (1 << mu2.bot);
										}
									}
								}
							}

							for (int i = 0; i < 7; i++)
								if ((1 << i & done) > 0)
									cur += 1;
							for (int i = 0; i < targets.length; i++)
								if (targets[i] <= cur)
									level++;

							levelFullfilled(ap, mu, level);
							// The bot mask is saved only when the count of beaten bots rose.
							if (updateProgress(ap, mu, cur, false)) {
								try {
									ap.put("done", done);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}

						// Punkte
						level = 0;
						achievementId = "points";
						ach = MAchievement.getAchievement(achievementId);
						ap = mu.getProgress().optJSONObject(achievementId);
						targets = ach.getTargets();
						// Unlike played and wins, this value and the next two are this game's own
						// figures, and progress keeps the best one.
						cur = punkte[pos];

						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= cur)
								level++;

						levelFullfilled(ap, mu, level);
						updateProgress(ap, mu, cur, false);

						// length
						level = 0;
						achievementId = "length";
						ach = MAchievement.getAchievement(achievementId);
						ap = mu.getProgress().optJSONObject(achievementId);
						targets = ach.getTargets();
						cur = laengsteLinie[pos];

						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= cur)
								level++;

						levelFullfilled(ap, mu, level);
						updateProgress(ap, mu, cur, false);

						// pointsLine
						level = 0;
						achievementId = "pointsLine";
						ach = MAchievement.getAchievement(achievementId);
						ap = mu.getProgress().optJSONObject(achievementId);
						targets = ach.getTargets();
						cur = wertvollsteLinie[pos];

						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= cur)
								level++;

						levelFullfilled(ap, mu, level);
						updateProgress(ap, mu, cur, false);

						// opponent
						if ((anzMitSpieler == 2) && (platz[pos] == 1)
								&& (platz[pos^1] == 2)) {
							// pos^1 pairs seats 0 and 1; a lower opponent score is better here, so
							// targets at or above it count and progress keeps the minimum.
							level = 0;
							achievementId = "opponent";
							ach = MAchievement.getAchievement(achievementId);
							ap = mu.getProgress().optJSONObject(achievementId);
							targets = ach.getTargets();
							cur = punkte[pos^1];

							for (int i = 0; i < targets.length; i++)
								if (targets[i] >= cur)
									level++;

							levelFullfilled(ap, mu, level);
							updateProgress(ap, mu, cur, true);
						}

						// opponentLines
						level = 0;
						achievementId = "opponentLines";
						ach = MAchievement.getAchievement(achievementId);
						ap = mu.getProgress().optJSONObject(achievementId);
						targets = ach.getTargets();
						cur = verbauteLinien[pos];

						for (int i = 0; i < targets.length; i++)
							if (targets[i] <= cur) {
								level++;
							}

						levelFullfilled(ap, mu, level);
						updateProgress(ap, mu, cur, false);
					}
				}
			}
		
		}
		// Runs once, after all seats are processed.
		Glicko2.rateGame(spieler, platz);
		MenuData.writeData();
		MenuData.writeConfig();

		
		
	}
	
	public static boolean levelFullfilled(JSONObject fap,MetroMUser user, int level) {
		boolean raised=false;
		// A level is stored and announced only when it exceeds the stored one; example: stored 2
		// with level 3 stores 3 and queues a level-3 popup, while level 2 again changes nothing.
		if(level==0) return false;

		try {
			int l = fap.optInt("levelFullfilled", 0);
			if (l < level) {
				fap.put("levelFullfilled", level);
				Factory.getMConfig()
						.fireConfigChangedEvent(
								"progress." + user.onlineName + "."
										+ fap.optString("achievementId")
										+ ".levelFullfilled", l, level);

				showAchievement(fap.optString("achievementId"), level);
				raised= true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return raised;
	}
	

	
	
	public static boolean updateProgress(JSONObject fap, MetroMUser user,int progress,boolean minVar){
		try {
			// A missing progress defaults to the worst value for the mode, so the first real value
			// is stored unless it equals that extreme.
			int p = fap.optInt("progress", minVar?Integer.MAX_VALUE:Integer.MIN_VALUE);

			// minVar keeps the smallest value, otherwise the largest; true is returned only when
			// the stored value changed.
			if ((minVar &&(p > progress))||(!minVar&&p < progress) ) {
				fap.put("progress", progress);
				Factory.getMConfig()
						.fireConfigChangedEvent(
								"progress." + user.onlineName + "."
										+ fap.optString("achievementId")
										+ ".progres", p, progress);
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	

}
