package de.nornelin.server;

import de.nornelin.game.RemotePlayer;
import de.nornelin.menu.Factory;
import de.nornelin.menu.GamePage;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the game portal: HTTP with form parameters, JSON answers, base address from the
 * setting metro.portal. Calls are synchronous (the portal is local) and never throw: a failure
 * leaves its text in error, which the online page shows. rundo() polls every 50th call for
 * notifications, the players online and the open game's new moves.
 */
public class BSWWeb {
	/** The portal's id of this game; its notifications carry it as spielId. */
	public static final String SPIEL_ID = "137";
	static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();

	public Async session;
	public String error = "";
	/** Counts every answer, so views know when to redraw. */
	public int version;
	public JSONArray players = new JSONArray(), searches = new JSONArray(), games = new JSONArray();
	/** The open online game as the portal sent it. */
	public JSONObject game;
	int applied, ticks;
	boolean done;
	/** Indexes in the open game's move list of the moves made here (already applied). */
	Set<Integer> sent = new HashSet<Integer>();

	public static JSONObject call(String path, String... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=')
					.append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], StandardCharsets.UTF_8));
		String base = Nativ.getSetting("metro.portal", "http://127.0.0.1:8085/");
		try {
			HttpRequest r = HttpRequest.newBuilder(URI.create(base + (base.endsWith("/") ? "" : "/") + path))
					.timeout(Duration.ofSeconds(5)).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(b.toString())).build();
			return new JSONObject(HTTP.send(r, HttpResponse.BodyHandlers.ofString()).body());
		} catch (Exception e) {
			Nativ.d("Portal " + base + ": " + e);
			return new JSONObject().put("error", MenuMaster.getText("Dialog_3"));
		}
	}

	/** A call with the session's token; null (and the text in error) on failure. */
	JSONObject send(String path, String... kv) {
		version++;
		if (session == null) {
			error = MenuMaster.getText("Online_NotLoggedIn");
			return null;
		}
		String[] a = Arrays.copyOf(kv, kv.length + 2);
		a[kv.length] = "token";
		a[kv.length + 1] = session.token;
		JSONObject o = call(path, a);
		if (!o.has("error"))
			return o;
		error = o.getString("error");
		return null;
	}

	JSONArray list(String what, String game, int from, int count, JSONArray old) {
		JSONObject o = send(what, "game", game, "from", "" + from, "count", "" + count);
		return o == null ? old : o.getJSONArray(what);
	}

	void refresh() {
		searches = list("searches", Factory.getAsyncGameName(), 0, 12, searches);
		games = list("games", "", 0, 12, games);
	}

	public void login(MUser u) {
		JSONObject o = call("login", "nick", u.onlineName, "pwd", u.onlinePwd);
		session = o.has("token") ? new Async(o.getString("nick"), o.getString("token")) : null;
		u.setAsync(session);
		error = o.optString("error", "");
		version++;
	}

	public boolean isLoggedIn() {
		MUser u = OnlineWrapper.getActiveUser();
		return session != null && u != null && u.async == session;
	}

	public void disconnectWebsocket() {
		if (session != null)
			call("logout", "token", session.token);
		session = null;
		game = null;
		players = new JSONArray();
		searches = new JSONArray();
		games = new JSONArray();
		version++;
	}

	/** filter: "g:<game>u:..."; only the game part is passed on. */
	public void getSearches(int from, int count, String filter) {
		error = "";
		int g = filter.indexOf("g:"), u = filter.indexOf("u:", g + 1);
		searches = list("searches", g < 0 ? "" : filter.substring(g + 2, u > g ? u : filter.length()), from, count, searches);
	}

	public void getActiveGames(int from, int count) {
		error = "";
		games = list("games", "", from, count, games);
	}

	/** Joins a search; when that fills it, the new game opens. */
	public void copyAsyncSpielSuche(String searchId) {
		error = "";
		JSONObject o = send("search/join", "id", searchId);
		if (o != null && o.has("gameId"))
			startAsyncGame(o.getString("gameId"), OnlineWrapper.getActiveUser());
		else
			refresh();
	}

	public void deleteSearch(String searchId) {
		error = "";
		send("search/delete", "id", searchId);
		refresh();
	}

	/** A new search of this game with options "name:value,...", invite may be empty. */
	public boolean createSearch(String options, int count, String invite) {
		error = "";
		JSONObject o = send("search/create", "game", Factory.getAsyncGameName(), "spielId", SPIEL_ID,
				"options", options, "count", "" + count, "invite", invite);
		refresh();
		return o != null;
	}

	/**
	 * Opens an online game (modus 5): the portal's players in its seat order (u at its own nick, the
	 * others RemotePlayers), dealt from the game's seed, with every stored move replayed.
	 */
	public void startAsyncGame(String gameId, MUser u) {
		error = "";
		JSONObject g = send("game", "id", gameId);
		if (g == null || u == null)
			return;
		JSONArray names = g.getJSONArray("players");
		MUser[] pl = new MUser[6];
		for (int i = 0; i < names.length() && i < 6; i++) {
			if (names.getString(i).equals(session.nick)) {
				pl[i] = u;
			} else {
				pl[i] = Factory.createMuser();
				pl[i].setName(names.getString(i));
				pl[i].setOnlineName(names.getString(i));
			}
		}
		u.setAsync(session);
		MenuData.spiel.setAnzSpieler(Math.min(6, names.length()));
		MenuData.spiel.setModus(5);
		MenuData.spiel.setPlayer(pl);
		MenuData.spiel.setOptionsString(g.optString("options"));
		Server s = MenuMaster.server;
		s.setModus(5);
		s.asyncGame = new Server.AsyncGame();
		s.asyncGame.gameId = gameId;
		game = g;
		applied = 0;
		done = false;
		sent.clear();
		prepareGame();
		OnlineWrapper.showGamePage();
		s.start(MenuData.spiel);
		// Server.start deals with a fresh Random: deal again from the seed every program shares.
		s.localGame.randGen = new Random(g.getLong("seed"));
		s.localGame.spielStart();
		applyMoves(g.getJSONArray("moves"));
		s.localBoard.dataBuffer.clear();
		s.localGame.sendComplete();
	}

	void applyMoves(JSONArray moves) {
		for (int i = applied; i < moves.length(); i++) {
			JSONObject m = moves.getJSONObject(i);
			ServerThread st = MenuMaster.server.getPlayerAtPos(m.getInt("seat"));
			if (st != null && !sent.remove(i))
				RemotePlayer.move(st, m.getString("move"));
		}
		applied = Math.max(applied, moves.length());
		checkDone();
	}

	/** Once the open game is over here, the portal drops it from this user's active games. */
	void checkDone() {
		if (!done && gameOver()) {
			done = true;
			send("game/done", "id", game.getString("id"));
		}
	}

	/**
	 * Server.dataToGame in modus 5: an action of the board belongs to the local seat. It is played
	 * here and, when that seat may move, sent to the portal with the seat that moves next.
	 */
	public void dataToGame(int typ, Data dat) {
		ServerThread st = null;
		for (ServerThread p : MenuMaster.server.player)
			if (p != null && p.isLocalPlayer())
				st = p;
		if (st == null)
			return;
		boolean mine = typ == 700 && mayMove(st.playing);
		MenuMaster.server.localGame.doAnswer(typ, st, dat);
		if (!mine || game == null)
			return;
		StringBuilder m = new StringBuilder();
		for (Object o : dat.v)
			m.append(m.length() > 0 ? "," : "").append(o);
		JSONObject o = send("move", "id", game.getString("id"), "seat", "" + st.playing, "move", m.toString(),
				"next", "" + nextSeat());
		if (o == null) {
			MenuMaster.addModalDialog(13);
			return;
		}
		sent.add(o.getInt("index"));
		checkDone();
	}

	protected void prepareGame() {
	}

	protected boolean mayMove(int seat) {
		return MenuMaster.server.localGame.currentPlayer == seat;
	}

	/** The seat whose user is told that it is his turn, -1 none. */
	protected int nextSeat() {
		return gameOver() ? -1 : MenuMaster.server.localGame.currentPlayer;
	}

	protected boolean gameOver() {
		return !MenuMaster.server.localGame.laufendesSpiel;
	}

	public void rundo() {
		if (++ticks % 50 == 0)
			poll();
	}

	public void poll() {
		if (session == null)
			return;
		JSONObject o = send("notifications");
		JSONArray ns = o == null ? new JSONArray() : o.getJSONArray("notifications");
		for (int i = 0; i < ns.length(); i++) {
			Hashtable<String, String> h = new Hashtable<String, String>();
			for (String k : ns.getJSONObject(i).keySet())
				h.put(k, String.valueOf(ns.getJSONObject(i).get(k)));
			boolean open = game != null && MenuMaster.server.modus == 5 && game.getString("id").equals(h.get("gameId"))
					&& MenuMaster.curPage == OnlineWrapper.getGamePageIndex();
			if (!(open && "1002".equals(h.get("type"))))
				((GamePage) MenuMaster.backGrounds[OnlineWrapper.getGamePageIndex()]).onNewNotification(h, 0);
		}
		players = list("players", "", 0, 100, players);
		if (MenuMaster.curPage == OnlineWrapper.getOnlinePageIndex())
			refresh();
		if (game != null && MenuMaster.server.modus == 5) {
			JSONObject g = send("game", "id", game.getString("id"));
			if (g != null)
				applyMoves(g.getJSONArray("moves"));
		}
	}
}
