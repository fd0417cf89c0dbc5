package de.nornelin.menu.multiuser;

import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.game.MetroInformer;
import de.nornelin.game.Play;
import de.nornelin.game.RemotePlayer;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Screen;
import de.nornelin.menu.App;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.BSWWeb;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import portal.PortalStub;

/**
 * Log in, searches and invitations, an online game and notifications against the portal stand-in
 * on 127.0.0.1: this program is anna; the test plays bert, a second program, through the portal's
 * HTTP calls.
 */
public class OnlineJobsTest {
	static PortalStub portal;
	static String bert;

	@BeforeAll
	static void startPortal() throws Exception {
		Path users = Files.createTempFile("users", ".txt");
		Files.writeString(users, "anna secret1\nbert secret2\n");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		portal = PortalStub.start(port, users.toString());
		System.setProperty("metro.portal", "http://127.0.0.1:" + port + "/");
	}

	@AfterAll
	static void stopPortal() {
		portal.stop();
	}

	@BeforeEach
	void bertLogsIn() {
		bert = BSWWeb.call("login", "nick", "bert", "pwd", "secret2").getString("token");
	}

	static JSONObject bert(String path, String... kv) {
		String[] a = java.util.Arrays.copyOf(kv, kv.length + 2);
		a[kv.length] = "token";
		a[kv.length + 1] = bert;
		JSONObject o = BSWWeb.call(path, a);
		assertFalse(o.has("error"), o.toString());
		return o;
	}

	static OnlinePage page() {
		return OnlineWrapper.getOnlinePage();
	}

	/** Starts as a new user, opens the online page and logs in through dialog 5. */
	static void annaLogsIn() {
		App.fresh();
		App.createProfile("Anna");
		App.tapStartButton(1);
		assertEquals(2, MenuMaster.curPage);
		App.tap(((OnlineA) page().menus[0]).edit);
		assertEquals(5, App.dialog().getId());
		App.typeField(3, "anna");
		App.typeField(4, "secret1");
		App.tapDialogButton(0);
		assertTrue(MenuMaster.bswWeb.isLoggedIn());
	}

	static void tapRow(OnlineList l, int i) {
		Screen.tap(l, l.right() / 2, l.top() + i * l.rowH() + l.rowH() / 2);
	}

	static void poll() {
		App.ticks(60);
	}

	@Test
	void loginShowsThePortalsRefusalAndLogsInAndOff() {
		App.fresh();
		App.createProfile("Anna");
		App.tapStartButton(1);
		App.tap(((OnlineA) page().menus[0]).edit);
		App.typeField(0, "A");
		App.typeField(3, "an");
		App.typeField(4, "x");
		App.tapDialogButton(0);
		assertNotNull(App.dialogError(0));
		assertNotNull(App.dialogError(1));
		assertNotNull(App.dialogError(2));
		App.typeField(0, "Anna");
		App.typeField(3, "anna");
		App.typeField(4, "wrong");
		App.tapDialogButton(0);
		assertEquals(BSWWeb.call("login", "nick", "anna", "pwd", "wrong").getString("error"), App.dialogError(2));
		assertFalse(MenuMaster.bswWeb.isLoggedIn());
		App.typeField(4, "secret1");
		App.tapDialogButton(0);
		assertNull(MenuMaster.modalDialog);
		assertTrue(MenuMaster.bswWeb.isLoggedIn());
		assertEquals("anna", OnlineWrapper.getActiveUser().onlineName);
		// the login is kept: the next start is logged in again
		App.start();
		assertEquals("anna", OnlineWrapper.getActiveUser().onlineName);
		App.tapStartButton(1);
		App.tap(((OnlineA) page().menus[0]).edit);
		App.tapDialogButton(1);
		assertFalse(MenuMaster.bswWeb.isLoggedIn());
	}

	@Test
	void loginWithAnAvatarIdAndLogoffOfAnActiveUserNotFirst() {
		App.fresh();
		App.createProfile("Anna");
		App.tapStartButton(1);
		// dialog 5 with avatar 3 packed into the id
		MenuMaster.addModalDialog(3 << 16 | 5);
		App.typeField(3, "anna");
		App.typeField(4, "secret1");
		App.tapDialogButton(0);
		assertTrue(MenuMaster.bswWeb.isLoggedIn());
		// a saved order with a bot first and anna active second
		MUser.user.add(0, MUser.user.remove(1));
		Factory.getMConfig().put("activeId", 1);
		App.tap(((OnlineA) page().menus[0]).edit);
		App.tapDialogButton(1);
		assertFalse(MenuMaster.bswWeb.isLoggedIn());
		assertEquals("", MUser.user.get(1).onlineName);
	}

	@Test
	void messagesSearchesAndYourTurnArriveAsDialogs() {
		annaLogsIn();
		// a message from bert: dialog 7 shows it
		bert("message", "to", "anna", "message", "Hello Anna", "spielId", "137");
		poll();
		assertEquals(7, App.dialog().getId());
		assertTrue(App.dialog().getText().endsWith("|Hello Anna"));
		App.tapDialogButton(0);
		// bert searches anna: dialog 6, and No deletes the search
		bert("search/create", "game", "Metro", "spielId", "137", "options", "karten:2", "count", "2", "invite", "anna");
		poll();
		assertEquals(6, App.dialog().getId());
		App.tapDialogButton(1);
		assertEquals(0, bert("searches").getJSONArray("searches").length());
		// anna invites bert from the players list and offers a game with options
		PlayersView pv = page().players;
		App.ticks(60);
		assertTrue(pv.names().contains("bert"));
		Screen.tap(pv, pv.getWidth() / 2, pv.getHeight() / 8 + pv.rowH() / 2);
		OnlineC c = (OnlineC) page().currentMenu;
		assertEquals("bert", c.invite);
		App.tap(c.create);
		JSONArray s = bert("searches").getJSONArray("searches");
		assertEquals(1, s.length());
		assertEquals("anna", s.getJSONObject(0).getString("owner"));
		assertEquals("bert", s.getJSONObject(0).getString("invite"));
		JSONArray toBert = bert("notifications").getJSONArray("notifications");
		assertEquals("1000", String.valueOf(toBert.getJSONObject(0).get("type")));
		// bert joins: anna, on the online page, is told it is her turn (dialog 12)
		bert("search/join", "id", s.getJSONObject(0).getString("id"));
		poll();
		assertEquals(12, App.dialog().getId());
		App.tapDialogButton(0);
		assertEquals(1, MenuMaster.curPage);
		assertEquals(5, MenuMaster.server.modus);
	}

	/**
	 * bert's next action at seat 0, worked out on anna's copy of the game (every program deals from
	 * the same seed): his ok after a scoring, else draw, else the first tile that fits (or
	 * touches, once nothing fits and the pile is empty).
	 */
	static String bertsMove(MetroInformer g) {
		if (g.getPhase() == 2)
			return g.getOk()[0] ? null : "2";
		if (g.currentPlayer != 0)
			return null;
		int[] hand = g.getHand()[0];
		if (g.getPhase() == 0 && g.getKartenStapelSize() > 0)
			return "-1";
		for (int p : new int[] { 3, 0, 1, 2 })
			for (int z = 0; z < 8; z++)
				for (int s = 0; s < 8; s++)
					if (hand[p] > -1 && (g.legbar(0, hand[p], z, s) || g.isIllegalOk() && g.adjazent(0, hand[p], z, s)))
						return "" + (1 << 30 | p << 6 | z | s << 3);
		return "-1";
	}

	@Test
	void anOnlineGameIsJoinedAndPlayedToItsEndOnBothSides() {
		annaLogsIn();
		bert("search/create", "game", "Metro", "spielId", "137", "options", "karten:1", "count", "2");
		App.tap(((OnlineA) page().menus[0]).suchen);
		OnlineD d = (OnlineD) page().currentMenu;
		assertEquals(1, MenuMaster.bswWeb.searches.length());
		tapRow(d, 0);
		assertNotNull(d.showID);
		App.tap(d.join);
		assertEquals(1, MenuMaster.curPage);
		assertEquals(5, MenuMaster.server.modus);
		String id = MenuMaster.server.asyncGame.gameId;
		assertTrue(MenuMaster.server.player.get(0) instanceof RemotePlayer);
		MetroInformer g = (MetroInformer) MenuMaster.server.localGame;
		for (int i = 0; i < 4000 && !Play.ended(); i++) {
			String m = g.laufendesSpiel ? bertsMove(g) : null;
			if (m != null) {
				bert("move", "id", id, "seat", "0", "move", m, "next", "1");
				poll();
			} else
				Play.step();
		}
		assertTrue(Play.ended(), () -> "phase " + g.getPhase() + " seat " + g.currentPlayer + " pile "
				+ g.getKartenStapelSize() + " ok " + java.util.Arrays.toString(g.getOk()) + " hands "
				+ java.util.Arrays.deepToString(g.getHand()));
		App.ticks(100);
		// anna's moves, made here at seat 1, reached the portal
		JSONArray moves = bert("game", "id", id).getJSONArray("moves");
		int annas = 0;
		for (int i = 0; i < moves.length(); i++)
			if (moves.getJSONObject(i).getInt("seat") == 1)
				annas++;
		assertTrue(annas > 5, "moves made here reach the portal");
		JSONObject played = OnlineWrapper.getActiveUser().getProgress().getJSONObject("asyncPlayed");
		assertEquals(1, played.getInt("progress"));
	}
}
