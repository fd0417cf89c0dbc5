/*
 * Each test starts from a fresh profile, drives the app only through App and Play taps and ticks,
 * and then checks the page index, the dialog id and the model's fields. placed measures how far
 * play has gone, so the tests can wait for progress and compare boards. The loops that wait for
 * the tutorial have an upper bound, so a missing event fails an assert instead of hanging.
 */
package de.nornelin.game;

import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.gen.Screen;
import de.nornelin.menu.App;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroMConfig;
import de.nornelin.menu.MetroMUser;
import de.nornelin.menu.multiuser.LocalA;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The local game against the AI, from the start page, by taps: set-up, play to the end, pause and
 * resume, restart, tutorial, achievements and the rate prompt.
 */
public class LocalGameTest {

	/**
	 * Every test calls this first, so "Anna" is seat 0 and the active user in the later asserts.
	 */
	static void newUser() {
		App.fresh();
		App.createProfile("Anna");
		// the first game would show the tutorial's help panels (the tutorial test checks those)
		MetroMConfig.get().set("showHelp", false);
	}

	/**
	 * Counts the cells of feld whose value is above -1. For example, three cells at 0, 5 and 2
	 * with all others at -1 give 3.
	 */
	static int placed(MetroInformer g) {
		int n = 0;
		for (int[] row : g.feld)
			for (int c : row)
				n += c > -1 ? 1 : 0;
		return n;
	}

	@Test
	void localPageSeatsTheUserAndThePickedBots() {
		newUser();
		App.tapStartButton(0);
		assertEquals(3, MenuMaster.curPage);
		LocalA a = Play.localA();
		assertEquals("Anna", a.selecter[0].user.name);
		assertEquals(MenuMaster.getText("BtnStart"), a.start.text);
		// fewer than two players: dialog 16
		App.tap(a.start);
		assertEquals(16, App.dialog().getId());
		MenuMaster.delModalDialog();
		// Picking sub-selecter 2 for seat 1 gives that seat state 2 and the sub-selecter's user.
		App.tap(a.selecter[1]);
		App.tap(a.subSelecter[2]);
		assertEquals(2, a.selecter[1].state);
		assertEquals(a.subSelecter[2].user, a.selecter[1].user);
		App.tap(a.start);
		assertEquals(1, MenuMaster.curPage);
		// Server keeps each seat at its own index, so get(1) is the seat picked above.
		assertEquals(a.selecter[1].user.name, MenuMaster.server.player.get(1).name);
		assertTrue(MenuMaster.server.player.get(1).isKI());
		// the choices are there again the next time the page opens
		MenuMaster.setPage(0);
		App.ticks(30);
		App.tapStartButton(0);
		assertEquals(2, Play.localA().selecter[1].state);
	}

	@Test
	void aGameAgainstTheAiRunsToItsEndAndIsKept() {
		newUser();
		// setUp(n) seats n bots next to Anna, so this game has 4 players, setUp(2) gives 3 and
		// setUp(1) gives 2.
		Play.setUp(3);
		App.tap(Play.localA().start);
		assertEquals(4, MenuMaster.server.localGame.anzMitSpieler);
		Play.toEnd();
		MetroBoard b = Play.board();
		// the first game reaches the first level of "played": its popup shows, then goes
		assertTrue(MenuMaster.baseJavaView.childs.stream().anyMatch(v -> v instanceof AchievementDisplayView));
		// 1500 ticks is long enough for the popup to go away.
		App.ticks(1500);
		assertFalse(MenuMaster.baseJavaView.childs.stream().anyMatch(v -> v instanceof AchievementDisplayView));
		// the places are stamped and the points kept for the user
		MetroMUser anna = OnlineWrapper.getActiveUser();
		assertEquals(1, anna.getAnzSpiele());
		assertEquals(b.points[0], anna.getAnzPunkte());
		// 350 is Glicko's starting deviation, so a lower value shows the game was rated.
		assertTrue(anna.getRatingGlickoDev() < 350);
		JSONObject played = anna.getProgress().getJSONObject("played");
		assertEquals(1, played.getInt("progress"));
		// back to the start page, then the rate prompt
		App.tap(b.handView.hand[0]);
		assertEquals(0, MenuMaster.curPage);
		assertEquals(20, App.dialog().getId());
		App.tapDialogButton(2);
		assertNull(MenuMaster.modalDialog);
		// the achievements page reads the stored progress after a restart
		App.start();
		anna = OnlineWrapper.getActiveUser();
		assertEquals(1, anna.getAnzSpiele());
		assertEquals(1, anna.getProgress().getJSONObject("played").getInt("progress"));
		App.tapStartButton(4);
		assertEquals(4, MenuMaster.curPage);
	}

	@Test
	void aPausedGameIsSavedAndComesBackOnTheSameBoard() {
		newUser();
		Play.setUp(1);
		App.tap(Play.localA().start);
		// Waiting for three cells and for a ready board makes the snapshot a settled position.
		Play.until(() -> placed((MetroInformer) MenuMaster.server.localGame) >= 3 && Play.ready());
		String before = Arrays.deepToString(((MetroInformer) MenuMaster.server.localGame).feld);
		// Escape asks to leave (dialog 1); No keeps the game
		MenuMaster.keyBack();
		App.ticks(5);
		assertEquals(1, App.dialog().getId());
		App.tapDialogButton(1);
		assertEquals(1, MenuMaster.curPage);
		MetroBoard.MetroBorder border = Play.board().border;
		App.tap(border.menuButton);
		App.tap(border.pauseButton);
		assertEquals(8, App.dialog().getId());
		App.tapDialogButton(0);
		assertEquals(0, MenuMaster.curPage);
		assertTrue(Nativ.fileExists("localGame"));
		// after a restart the local page offers the saved game (dialog 14)
		App.start();
		App.tapStartButton(0);
		assertEquals(14, App.dialog().getId());
		App.tapDialogButton(0);
		App.ticks(60);
		assertEquals(1, MenuMaster.curPage);
		// The boards are compared as text, because arrays compare by identity.
		assertEquals(before, Arrays.deepToString(((MetroInformer) MenuMaster.server.localGame).feld));
	}

	@Test
	void restartDealsAFreshGameWithTheSamePlayers() {
		newUser();
		Play.setUp(2);
		App.tap(Play.localA().start);
		Play.until(() -> placed((MetroInformer) MenuMaster.server.localGame) > 0);
		MetroInformer old = (MetroInformer) MenuMaster.server.localGame;
		MetroBoard.MetroBorder border = Play.board().border;
		App.tap(border.menuButton);
		App.tap(border.restartButton);
		assertEquals(21, App.dialog().getId());
		App.tapDialogButton(0);
		App.ticks(60);
		MetroInformer now = (MetroInformer) MenuMaster.server.localGame;
		assertEquals(3, now.anzMitSpieler);
		// A fresh deal has handed out only the hands, anzahlHandkarten cards to each of the 3
		// seats.
		assertEquals(60 - 3 * now.anzahlHandkarten, now.getKartenStapelSize());
		// The old informer keeps its cells, so the restart built a new model and did not clear the
		// old one.
		assertTrue(placed(old) > 0);
		assertEquals(0, placed(now));
	}

	@Test
	void boardCornersHoldNoStationAndATapThereDoesNothing() {
		newUser();
		Play.setUp(1);
		App.tap(Play.localA().start);
		MetroFeld f = Play.board().feldView;
		// in and out are positions near either edge, combined below into the four corners.
		int in = f.co(50), out = f.co(1870);
		for (int[] c : new int[][] { { in, in }, { out, in }, { in, out }, { out, out } })
			Screen.tap(f, c[0], c[1]);
		assertNull(f.show);
	}

	@Test
	void stoppingTheTutorWhileAScoringWaitsForItsHelpLetsTheGameGoOn() throws Exception {
		newUser();
		Play.setUp(1);
		App.tap(Play.localA().start);
		MetroBoard b = Play.board();
		App.tap(b.border.menuButton);
		App.tap(b.border.startTutorButton);
		// The 20000-step bound turns a tutor that never blocks into an assert failure instead of a
		// hang.
		for (int i = 0; i < 20000 && b.tutorBlocker == 0; i++) {
			Thread.sleep(1);
			Play.step();
		}
		assertEquals(1, b.tutorBlocker, "a scoring waits for its help");
		App.tap(b.border.menuButton);
		App.tap(b.border.stopTutorButton);
		MetroInformer g = (MetroInformer) MenuMaster.server.localGame;
		int n = placed(g);
		// At least two new cells show that play goes on after the blocker.
		Play.until(() -> placed(g) > n + 1);
	}

	@Test
	void tutorialShowsItsHelpPanelsOneAfterAnother() throws Exception {
		newUser();
		App.tapStartButton(3);
		assertEquals(1, MenuMaster.curPage);
		MetroInformer g = (MetroInformer) MenuMaster.server.localGame;
		assertEquals(2, g.anzMitSpieler);
		assertEquals(MUser.user.get(1).name, g.spieler[1].name);
		Set<Integer> shown = new TreeSet<>();
		// Play.step returns the index of the help panel it showed, or -1, and the loop stops once
		// five are seen.
		for (int i = 0; i < 3000 && shown.size() < 5; i++) {
			Thread.sleep(2);
			int h = Play.step();
			if (h > -1)
				shown.add(h);
		}
		// The four listed panels and exactly one other must have appeared.
		assertTrue(shown.containsAll(Set.of(0, 7, 8, 1)), shown.toString());
		assertEquals(5, shown.size());
	}
}
