package de.nornelin.game;

import de.nornelin.gen.Screen;
import de.nornelin.menu.App;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.multiuser.LocalA;
import de.nornelin.menu.multiuser.LocalPage;

/** Test helper: plays the local person's part on the board by taps, as a person does. */
public class Play {

	public static MetroBoard board() {
		return MetroBoard.self;
	}

	static LocalA localA() {
		return (LocalA) ((LocalPage) MenuMaster.backGrounds[3]).currentMenu;
	}

	/** From the start page: the local page, with bots picked from the bot list for the seats. */
	static LocalA setUp(int bots) {
		App.tapStartButton(0);
		LocalA a = localA();
		for (int i = 1; i <= bots; i++) {
			App.tap(a.selecter[i]);
			App.tap(a.subSelecter[i - 1]);
		}
		return a;
	}

	static void tapCell(int x, int y) {
		MetroFeld f = board().feldView;
		Screen.tap(f, f.co(102 + 214 * x + 107), f.co(104 + 214 * y + 107));
	}

	public static boolean ready() {
		MetroBoard b = board();
		return b.iAmPlaying && b.mayAct() && b.dataBuffer.isEmpty() && b.flyingTile == 0;
	}

	/** One step of the person: draw, or choose a tile that fits and tap its cell twice. */
	public static void humanStep() {
		MetroBoard b = board();
		MetroHand h = b.handView;
		if (b.kartenStapel > 0 && h.hand[3].tileId == 999) {
			App.tap(h.hand[3]);
			return;
		}
		for (int i = 0; i < 4; i++) {
			if (b.hand[i] < 0)
				continue;
			if (h.getSelected() != i)
				App.tap(h.hand[i]);
			if (h.getSelected() == i && !b.feldView.v.isEmpty()) {
				MetroFeld.SelectView s = b.feldView.v.get(0);
				tapCell(s.x, s.y);
				tapCell(s.x, s.y);
				return;
			}
		}
	}

	public static boolean ended() {
		return board().handView.hand[0].tileId == 997;
	}

	/** Steps the game (help panels closed, the person's moves made) until the condition holds. */
	public static void until(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 5000 && !done.getAsBoolean(); i++)
			step();
		if (!done.getAsBoolean())
			throw new AssertionError("the game did not get there");
	}

	static boolean helpShown() {
		MetroHelp help = board().help;
		return help.fwd.isVisible() || help.close.isVisible();
	}

	/** Closes an open help panel as a person does (answers its step), else makes the person's move when it is due. */
	public static int step() {
		MetroBoard b = board();
		App.ticks(2);
		int shown = helpShown() ? b.help.active : -1;
		if (shown > -1)
			App.tap(b.help.fwd.isVisible() ? b.help.fwd : b.help.close);
		else if (ready() && (!b.border.stopTutorButton.isVisible() || b.phaseChange == -1))
			humanStep();
		return shown;
	}

	/** Plays the person's turns by taps until the game ends; the AI seats move by themselves. */
	static void toEnd() {
		until(Play::ended);
	}
}
