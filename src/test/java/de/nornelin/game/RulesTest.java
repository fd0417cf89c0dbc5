/*
 * Checks the Metro game rules directly on the local game object, bypassing the menus. Each test
 * starts from a fresh two-seat game with two hand cards: that setup creates a profile named Anna,
 * seats her with other users from MUser.user and starts the server in modus 0. From there the
 * tests change fields such as feld, metropos or points by hand and read back the results: deals,
 * legal placements, route scores, end places and progress, the AI board model, and how KiRunner
 * handles failed events and threads.
 */
package de.nornelin.game;

import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.game.ki.KiRunner;
import de.nornelin.game.ki.metromodel.Board;
import de.nornelin.game.ki.metromodel.EvaluationFunctions;
import de.nornelin.game.ki.metromodel.Game;
import de.nornelin.game.ki.metromodel.MetroLine;
import de.nornelin.game.ki.metromodel.graph.Node;
import de.nornelin.menu.App;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.Data;

import java.util.Arrays;
import java.util.List;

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

	/**
	 * Seat 0 is the first user and seats 1 to n-1 take users 2 to n, so the user at index 1 is
	 * skipped; g is replaced on every call, so a test may call this again to restart with other
	 * options.
	 */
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
		// With two seats and "karten:2", four cards leave the pile: 60 - 4 = 56.
		assertEquals(60 - 2 * 2, g.getKartenStapelSize());
		int[] seen = new int[24];
		for (int[] h : new int[][] { g.getHand()[0], g.getHand()[1] })
			for (int i = 0; i < 2; i++)
				seen[h[i]]++;
		// Emptying the pile here is harmless because start below builds a new game; together with
		// both hands, every card must appear exactly as often as in MetroInformer.karten.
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
		// a walks the board cells, with the low three bits as the first coordinate and the rest as
		// the second (a = 13 gives 5, 1), until slot 0's card fits.
		while (!g.legbar(0, card, a & 7, a >> 3))
			a++;
		// Bit 30 marks a placement; the slot sits at bit 6 and above, so slot 0 adds nothing to
		// the cell code.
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
		// Six bot users must exist to fill every seat, so the game runs with no person in it.
		assertEquals(6, n);
		MenuData.spiel.setAnzSpieler(6);
		MenuData.spiel.setPlayer(seats);
		MenuData.spiel.setOptionsString("karten:2");
		MenuMaster.server.start(MenuData.spiel);
		g = (MetroInformer) MenuMaster.server.localGame;
		// The game runs only on MenuMaster ticks; 30000 is a cap, and the asserts below catch a
		// game that never ends.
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
		// Any tile id at (2,1) counts as a neighbour for (2,2), so every tile becomes placeable
		// there.
		g.feld[2][1] = 0;
		for (int p = 0; p < 24; p++)
			assertTrue(g.legbar(0, p, 2, 2), "an inner cell next to a tile");
		int leftOk = 0;
		for (int p = 0; p < 24; p++) {
			boolean turnsBack = MetroInformer.ausgang[p][0] == 0;
			assertEquals(!turnsBack, g.legbar(0, p, 0, 5), "the left edge refuses a track back into it");
			leftOk += turnsBack ? 0 : 1;
		}
		// Both kinds of tile must occur, so both branches of the edge check are tested.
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
		// The finished route whose fourth entry is 5 scores 10 in the low bits, with bit 8 set,
		// while the one ending at -1 with length 4 scores a plain 4.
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
		// Clearing the buffer leaves only what spielEnde sends, so the 706 found below comes from
		// this end.
		b.dataBuffer.clear();
		g.spielEnde();
		Data end = null;
		for (Data d : b.dataBuffer)
			if (d.typ == 706)
				end = d;
		// Points 10, 7, 10 give places 1, 3, 1: the tie shares first place and the next place
		// skips to 3.
		assertArrayEquals(new int[] { 1, 3, 1 }, (int[]) end.v.elementAt(2));
		assertEquals(-1, g.getPhase());
		// a shared first place counts as a win; the two bot levels beaten count for "ki"
		JSONObject p = MUser.user.get(0).getProgress();
		assertEquals(1, p.getJSONObject("wins").getInt("progress"));
		assertEquals(2, p.getJSONObject("ki").getInt("progress"));
	}

	/** Two bots take the seats: the first bot level first, then the second. */
	void startBots() {
		MenuData.spiel.setPlayer(new MUser[] { MUser.user.get(1), MUser.user.get(2), null, null, null, null });
		MenuMaster.server.start(MenuData.spiel);
		g = (MetroInformer) MenuMaster.server.localGame;
	}

	@Test
	void theAiModelFindsTheCellBelowTheCentreEachLevelsFunctionAndAChild() {
		Board.BoardLocation below = new Board.BoardLocation(5, 3);
		assertEquals(below, Board.lookUpClosestNextToStation(below, new Board.BoardLocation(0, 0)));
		for (EvaluationFunctions.Difficulty d : EvaluationFunctions.Difficulty.values())
			assertNotNull(EvaluationFunctions.getEvaluationFunction(d.typ), d.name());
		Board b = Game.generateFromMetroInformer(g).board;
		MetroLine l = b.lines[0];
		int z = l.currentLocation.zeile, s = l.currentLocation.spalte, dir = l.currentDirection.directionValue;
		b.graph.breadthFirstSearchMaxDistance(b, z, s, dir, 6);
		Node start = b.graph.getNode(z, s, dir);
		Node child = start.getChildren().get(0);
		assertSame(child, start.findChild(List.of(child)));
	}

	@Test
	void aBotThatGainsNothingDrawsOnEachOfItsTurns() {
		startBots();
		// every line is the other seat's, and the first level weighs others' lines with 0
		Arrays.fill(g.metrobesitzer, 1);
		for (int turn = 0; turn < 2; turn++) {
			g.kiPlayer[0].gameEventSingleThread(0, 0);
			assertEquals(1, g.getPhase(), "the bot drew on turn " + turn);
			// Both bots answer in turn, up to 20 rounds, until seat 0 is back in phase 0 for its
			// next turn.
			for (int i = 0; i < 20 && (g.currentPlayer != 0 || g.getPhase() != 0); i++)
				for (int seat = 0; seat < 2; seat++)
					if (g.kiPlayer[seat].needsToAnswer())
						g.kiPlayer[seat].gameEventSingleThread(0, seat);
		}
	}

	@Test
	void theAiRunnerGoesPastAFailedEventAndARestartLeavesOneThread() throws InterruptedException {
		startBots();
		KiRunner k = new KiRunner();
		k.setGame(g);
		k.pushEvent(6, 0); // there is no seat 6, so handling it throws
		k.pushEvent(0, 0);
		// Each rundo handles one queued event: the first throws, and the second must still run and
		// move seat 0's bot.
		k.rundo();
		k.rundo();
		assertTrue(g.currentPlayer != 0 || g.getPhase() != 0, "the first seat's bot has moved");
		k.start(g);
		k.stop();
		k.start(g);
		Thread.sleep(300);
		// Threads are counted by any stack frame from KiRunner; a start, stop, start sequence must
		// leave exactly one of them.
		long threads = Thread.getAllStackTraces().values().stream()
				.filter(t -> Arrays.stream(t).anyMatch(f -> f.getClassName().equals(KiRunner.class.getName()))).count();
		k.stop();
		assertEquals(1, threads);
	}
}
