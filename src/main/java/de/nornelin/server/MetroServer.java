/*
 * Extends the generic Server for this game by casting the shared localGame and localBoard to the
 * game's own types, wiring bot seats into the game's AI slots and driving them through a KiRunner.
 * start registers each seat through addPlayer, lets the superclass start, and then calls
 * initRestart, which builds a fresh KiRunner and queues an event for each AI seat that needs to
 * answer. rundo passes ticks on to that runner from an async task. saveLocalGame and loadLocalGame
 * store the game and MenuData.spiel together as one serialized blob under the "localGame" key.
 */
package de.nornelin.server;

import de.nornelin.game.MetroBoard;
import de.nornelin.game.MetroInformer;
import de.nornelin.game.MetroPadInformer;
import de.nornelin.game.ki.KiRunner;
import de.nornelin.game.ki.MetroKI;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroMUser;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONObject;

public class MetroServer extends Server {
	public static final int GAME_MODE_SINGLE_PLAYER = 0;
	public static final int GAME_MODE_MULTI_PLAYER_PASS_AND_PLAY = 1;
	public static final int GAME_MODE_MULTI_PLAYER_WLAN = 2;
	public static final int GAME_MODE_MULTI_PLAYER_INTERNET = 3;
	public static final int GAME_MODE_MULTI_PLAYER_TURNBASED = 4;
	/**
	 * Only setGameMode and getGameMode touch this field, and it starts as single player.
	 */
	int gameMode = GAME_MODE_SINGLE_PLAYER;

	public MetroInformer getGame() {
		return (MetroInformer) localGame;
	}

	public MetroBoard getBoard() {
		return (MetroBoard) localBoard;
	}

	/**
	 * The AI setup runs only when the superclass accepts the player and the seat holds an AI. It
	 * marks the seat in isKI, sets hasKI, stores the seat's MetroKI in kiPlayer and sets its type
	 * from p.bot. Bot values outside 0 to 7 keep the default of 22, and values 6 and 7 get the
	 * same type.
	 */
	public boolean addPlayer(MUser p, int typ, int pos) {
		boolean ret = super.addPlayer(p, typ, pos);
		if (ret && player.get(pos).isKI()) {
			MetroInformer in = getGame();
			in.isKI[pos] = true;
			in.hasKI = true;
			in.kiPlayer[pos] = (MetroKI) player.get(pos);

			// map the bot level to the AI type
			int typus = 22;
			if (p.bot == 0) {
				typus = 22;
			}
			if (p.bot == 1) {
				typus = 62;
			}
			if (p.bot == 2) {
				typus = 76;
			}
			if (p.bot == 3) {
				typus = 56;
			}
			if (p.bot == 4) {
				typus = 77;
			}
			if (p.bot == 5) {
				typus = 34;
			}
			if (p.bot == 6) {
				typus = 73;
			}
			if (p.bot == 7) {
				typus = 73;
			}
			in.kiPlayer[pos].setTyp(typus);
		}
		return ret;
	}

	public void start(final MSpiel spiel) {
		localGame.player.clear();
		setModus(spiel.getModus());
		MUser[] us = spiel.getPlayer();
		for (int i = 0; i < us.length; i++) {
			if (us[i] != null) {
				// In modus 5 the type passed to addPlayer is 0 when the user has an async value
				// and 2 otherwise. In other modes, bot -1 gives 0, bot -2 gives 4 and any other
				// bot value gives 1.
				if (spiel.getModus() == 5) {
					addPlayer(us[i], us[i].async != null ? 0 : 2, i);
				} else {
					addPlayer(us[i], us[i].bot == -1 ? 0 : us[i].bot == -2 ? 4 : 1, i);
				}
			}
		}
		// Players are added before super.start, and initRestart runs last because it reads player
		// by seat.
		super.start(spiel);
		initRestart(spiel);
	}

	public void initRestart(final MSpiel spiel) {
		super.initRestart(spiel);
		final MetroInformer game = getGame();
		if (game.isHasKI()) {
			// Any earlier runner is replaced, so events queued on it are dropped. The loop indexes
			// player up to getAnzSpieler, so the list must already hold an entry for each of those
			// seats.
			game.kirun = new KiRunner();
			game.kirun.setGame(game);
			for (int a = 0; a < spiel.getAnzSpieler(); a++) {
				if (player.get(a).isKI()) {
					if (((MetroKI) player.get(a)).needsToAnswer()) {
						getGame().kirun.pushEvent(a, 1);
					}
				}
			}
		}
	}

	/**
	 * The runner is stepped only after the superclass tick and only while the runner reports done.
	 * The task checks kirun again because it runs later, and initRestart or restartKIs can replace
	 * the field in between. The runner steps only when incSlowDown returns a multiple of 5, and
	 * the counter is then reset to 0.
	 */
	public void rundo() {
		super.rundo();
		if (getGame().kirun != null) {
			if (getGame().kirun.done) {
				MenuMaster.doAsync(new Runnable() {
					public void run() {
						if (getGame().kirun != null) {
							if (getGame().kirun.incSlowDown() % 5 == 0) {
								getGame().kirun.setSlowDown(0);
								getGame().kirun.rundo();
							}
						}
					}
				});
			}
		}
	}

	public void setGameMode(int gameMode) {
		this.gameMode = gameMode;
	}

	public int getGameMode() {
		return gameMode;
	}

	public int getConnectionLostDialog() {
		return 5;
	}

	/**
	 * This does the same AI setup as initRestart but without super.initRestart, and loadLocalGame
	 * calls it after rebuilding the players.
	 */
	public void restartKIs(final MSpiel spiel) {
		MetroInformer game = getGame();
		if (game.isHasKI()) {
			game.kirun = new KiRunner();
			game.kirun.setGame(game);
			for (int a = 0; a < spiel.getAnzSpieler(); a++) {
				if (player.get(a).isKI()) {
					if (((MetroKI) player.get(a)).needsToAnswer()) {
						getGame().kirun.pushEvent(a, 1);
					}
				}
			}
		}
	}

	/**
	 * All receivers are deregistered before writing and stay deregistered afterwards. The game is
	 * written before MenuData.spiel, which is the order loadLocalGame reads them back. Any
	 * exception is printed, and nothing new is stored if it happens before writeBytes.
	 */
	public void saveLocalGame() {
		ObjectOutputStream oos = null;
		try {
			List<GameReceiver> gr = localGame.getReceiverArray();
			for (GameReceiver r : gr) {
				localGame.deregister((ServerThread) r);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(localGame);
			oos.writeObject(MenuData.spiel);
			byte[] out = baos.toByteArray();
			Nativ.writeBytes("localGame", out);
		} catch (Exception ev) {
			ev.printStackTrace();
		} finally {
			if (oos != null)
				try {
					oos.close();
				} catch (final IOException e) {
				}
		}
	}

	/**
	 * Returns false when nothing is stored or any step throws. Each non-null user gets a
	 * ServerThread from Factory (type 0 for bot -1, otherwise 1), which is registered, joined and
	 * given its seat as playing. pos also advances on null seats, so users {u0, null, u2} get
	 * playing 0 and 2.
	 */
	public boolean loadLocalGame() {
		ObjectInputStream ois = null;
		try {
			final byte[] bytes = Nativ.readBytes("localGame");
			if (bytes == null)
				return false;
			final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);
			localGame = (SpielInformer) ois.readObject();
			MenuData.spiel = (MSpiel) ois.readObject();
			player.clear();
			localGame.player.clear();
			int pos = 0;
			for (MUser u : MenuData.spiel.getPlayer()) {
				if (u != null) {
					ServerThread st = Factory.createPlayer(u.bot == -1 ? 0 : 1, u);
					player.add(st);
					localGame.register(st);
					localGame.join(st);
					st.playing = pos;
				}
				pos++;
			}
			restartKIs(MenuData.spiel);
		} catch (Exception ev) {
			ev.printStackTrace();
			return false;
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (final IOException e) {
				}
		}
		return true;
	}

	@Override
	public void dataToBoard(int id, int typ, Data dat) {
		super.dataToBoard(id, typ, dat);
		// finished async game: update the active user's achievements
		if (typ == 706) {
			if (modus == 5) {
				int p = 0;
				// dat.v holds the placement, then punkte, then plaetze, read in that order.
				int platz = (Integer) dat.v.elementAt(p++);
				// A placement of -1 or lower skips both the achievement updates and the data
				// writes.
				if (platz > -1) {
					MetroMUser mu = OnlineWrapper.getActiveUser();
					// Only the active user with a negative bot value gets progress, but MenuData
					// is written for any placement of 0 or more.
					if (mu != null && mu.bot < 0) {

						int[] punkte = (int[]) dat.v.elementAt(p++);
						int[] plaetze = (int[]) dat.v.elementAt(p++);

						int level = 0;
						String key = "asyncPlayed";
						MAchievement ach = MAchievement.getAchievement(key);
						JSONObject progress = mu.getProgress().optJSONObject(key);
						int[] targets = ach.getTargets();
						int newProgress = progress.optInt("progress", 0) + 1;
						// level counts the targets reached; with targets {1, 5, 10} and newProgress 5,
						// level is 2.
						for (int i = 0; i < targets.length; i++) {
							if (targets[i] <= newProgress) {
								level++;
							}
						}
						MetroPadInformer.levelFullfilled(progress, mu, level);
						MetroPadInformer.updateProgress(progress, mu, newProgress, false);

						// A win counts when plaetze at the user's placement equals 1. punkte is
						// read only to move past it in dat.v.
						if (plaetze[platz] == 1) {
							level = 0;
							key = "asyncWins";
							ach = MAchievement.getAchievement(key);
							progress = mu.getProgress().optJSONObject(key);
							targets = ach.getTargets();
							newProgress = progress.optInt("progress", 0) + 1;
							for (int i = 0; i < targets.length; i++) {
								if (targets[i] <= newProgress) {
									level++;
								}
							}
							MetroPadInformer.levelFullfilled(progress, mu, level);
							MetroPadInformer.updateProgress(progress, mu, newProgress, false);
						}
					}

					MenuData.writeData();
					MenuData.writeConfig();
				}
			}
		}
	}
}
