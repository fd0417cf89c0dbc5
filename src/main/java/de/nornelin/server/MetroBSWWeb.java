package de.nornelin.server;

import de.nornelin.game.MetroBoard;
import de.nornelin.game.MetroInformer;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MConfig;
import de.nornelin.menu.MenuMaster;

/**
 * The portal client for this game: uploads the settings and knows who moves next (in the scoring
 * phase 2 every seat confirms).
 */
public class MetroBSWWeb extends BSWWeb {

	public MetroBSWWeb(Object x) {
	}

	/** Uploads the config when it changed since the last upload, or always when force. */
	public void doConfigUpdate(boolean force) {
		MConfig c = Factory.getMConfig();
		if (isLoggedIn() && (force || c.optBoolean("modifiedSinceLastOnlineCompare", false))
				&& send("config", "config", c.toString()) != null)
			c.put("modifiedSinceLastOnlineCompare", false);
	}

	@Override
	protected void prepareGame() {
		((MetroBoard) MenuMaster.server.localBoard).setTutorMode(0);
	}

	MetroInformer informer() {
		return (MetroInformer) MenuMaster.server.localGame;
	}

	@Override
	protected boolean mayMove(int seat) {
		return informer().getPhase() == 2 ? !informer().getOk()[seat] : informer().currentPlayer == seat;
	}

	@Override
	protected int nextSeat() {
		MetroInformer in = informer();
		if (in.getPhase() == 2)
			for (int i = 0; i < in.anzMitSpieler; i++)
				if (!in.getOk()[i])
					return i;
		return gameOver() ? -1 : in.currentPlayer;
	}

	@Override
	protected boolean gameOver() {
		return informer().getPhase() == -1;
	}
}
