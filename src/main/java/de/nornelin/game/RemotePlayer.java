package de.nornelin.game;

import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

/**
 * A seat played elsewhere (player type 2). It is no local player, so the game's data for it goes
 * nowhere; its moves come from the portal and are applied with move().
 */
public class RemotePlayer extends ServerThread {
	private static final long serialVersionUID = 1L;

	public RemotePlayer(MUser u, boolean b) {
		super(u);
	}

	/** Applies a move as the portal stores it (the ints of Data.v, comma-separated) for seat st. */
	public static void move(ServerThread st, String move) {
		Data dat = st.makeData(700);
		for (String s : move.split(","))
			if (!s.isEmpty())
				dat.v.addElement(Integer.valueOf(s.trim()));
		MenuMaster.server.localGame.doAnswer(700, st, dat);
	}
}
