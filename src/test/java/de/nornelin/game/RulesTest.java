package de.nornelin.game;

import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.menu.App;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.Data;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the games rest on, on a game set up the way LocalA starts one. */
public class RulesTest {
	MetroInformer g;

	@BeforeEach
	void game() {
		App.fresh();
		App.createProfile("Anna");
		start(2, "karten:2");
	}

	void start(int n, String options) {
		MUser[] seats = new MUser[6];
		seats[0] = MUser.user.get(0);
		for (int i = 1; i < n; i++)
			seats[i] = MUser.user.get(i + 1);
		MenuData.spiel.setAnzSpieler(n);
		MenuData.spiel.setModus(0);
		MenuData.spiel.setPlayer(seats);
		MenuData.spiel.setOptionsString(options);
		MenuMaster.server.setModus(0);
		MenuMaster.server.start(MenuData.spiel);
		g = (MetroInformer) MenuMaster.server.localGame;
	}

	@Test
	void theOptionsStringDealsTheHandCardsFromAShuffledDeck() {
		assertEquals(2, g.anzahlHandkarten);
		assertEquals(60 - 2 * 2, g.getKartenStapelSize());
		int[] seen = new int[24];
		for (int[] h : new int[][] { g.getHand()[0], g.getHand()[1] })
			for (int i = 0; i < 2; i++)
				seen[h[i]]++;
		while (g.kartenStapel.size() > 0)
			seen[g.kartenStapel.removeFirst()]++;
		int[] deck = new int[24];
		for (int c : MetroInformer.karten)
			deck[c]++;
		assertArrayEquals(deck, seen);
		start(2, "karten:9");
		assertEquals(3, g.anzahlHandkarten, "a value outside 1..3 keeps the default");
	}

	@Test
	void aDrawnCardThatIsKeptTakesThePlayedSlot() {
		g.execAction(0, -1);
		int drawn = g.getHand()[0][3];
		// as stapel sets it when the drawn card fits nowhere: slot 0 may be played instead
		g.playableCard = 1;
		int card = g.getHand()[0][0];
		int a = 0;
		while (!g.legbar(0, card, a & 7, a >> 3))
			a++;
		g.execAction(0, 1 << 30 | a);
		App.ticks(200);
		assertEquals(drawn, g.getHand()[0][0]);
		assertEquals(-1, g.getHand()[0][3], "slot 3 is free for the next draw");
	}

	@Test
	void everyBotLevelPlaysAWholeGame() {
		MUser[] seats = new MUser[6];
		int n = 0;
		for (MUser u : MUser.user)
			if (u.bot >= 1 && n < 6)
				seats[n++] = u;
		assertEquals(6, n);
		MenuData.spiel.setAnzSpieler(6);
		MenuData.spiel.setPlayer(seats);
		MenuData.spiel.setOptionsString("karten:2");
		MenuMaster.server.start(MenuData.spiel);
		g = (MetroInformer) MenuMaster.server.localGame;
		for (int i = 0; i < 30000 && g.laufendesSpiel; i++)
			MenuMaster.tick();
		assertFalse(g.laufendesSpiel);
		assertEquals(-1, g.getPhase());
	}

	@Test
	void placementNeedsTheBorderOrANeighbourAndNeverTheCentre() {
		for (int p = 0; p < 24; p++) {
			assertFalse(g.legbar(0, p, 3, 3));
			assertFalse(g.legbar(0, p, 4, 4));
			assertFalse(g.legbar(0, p, 2, 2), "an inner cell with no neighbour");
		}
		g.feld[2][1] = 0;
		for (int p = 0; p < 24; p++)
			assertTrue(g.legbar(0, p, 2, 2), "an inner cell next to a tile");
		int leftOk = 0;
		for (int p = 0; p < 24; p++) {
			boolean turnsBack = MetroInformer.ausgang[p][0] == 0;
			assertEquals(!turnsBack, g.legbar(0, p, 0, 5), "the left edge refuses a track back into it");
			leftOk += turnsBack ? 0 : 1;
		}
		assertTrue(leftOk > 0 && leftOk < 24);
	}

	@Test
	void aRouteScoresItsLengthAtTheBorderAndDoubleInTheCentre() {
		g.metrobesitzer[0] = 1;
		g.metropos[0] = new int[] { 3, 4, 0, 5 };
		g.fertig[0] = true;
		g.metrobesitzer[1] = 0;
		g.metropos[1] = new int[] { -1, 2, 0, 4 };
		g.fertig[1] = true;
		int[] s = g.calcEndwertung();
		assertEquals(10 | 1 << 8, s[0]);
		assertEquals(4, s[1]);
		assertEquals(0, s[2], "a running route scores nothing yet");
	}

	@Test
	void theEndSharesPlacesOnEqualPointsAndReachesTheBoard() {
		start(3, "karten:1");
		g.points[0] = 10;
		g.points[1] = 7;
		g.points[2] = 10;
		MetroBoard b = Play.board();
		b.dataBuffer.clear();
		g.spielEnde();
		Data end = null;
		for (Data d : b.dataBuffer)
			if (d.typ == 706)
				end = d;
		assertArrayEquals(new int[] { 1, 3, 1 }, (int[]) end.v.elementAt(2));
		assertEquals(-1, g.getPhase());
		// a shared first place counts as a win; the two bot levels beaten count for "ki"
		JSONObject p = MUser.user.get(0).getProgress();
		assertEquals(1, p.getJSONObject("wins").getInt("progress"));
		assertEquals(2, p.getJSONObject("ki").getInt("progress"));
	}
}
