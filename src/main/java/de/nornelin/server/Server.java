package de.nornelin.server;

import de.nornelin.game.BaseBoard;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;

import java.util.Vector;

/**
 * The game server inside the program: owns the local game (informer) and its board, seats the
 * players (index == seat) and passes data between the board and the game.
 */
public class Server {
	/** The open online game. */
	public static class AsyncGame {
		public String gameId;
	}

	public SpielInformer localGame;
	public BaseBoard localBoard;
	public int modus;
	public Vector<ServerThread> player = new Vector<ServerThread>();
	public AsyncGame asyncGame;

	public Server() {
		localGame = Factory.createInformer(0);
		localBoard = Factory.createBoard(0);
	}

	/** The first player of a new set-up (no one joined yet) gets a fresh game; its randGen is kept. */
	public boolean addPlayer(MUser p, int typ, int pos) {
		if (localGame.player.isEmpty()) {
			SpielInformer old = localGame;
			localGame = Factory.createInformer(modus);
			localGame.randGen = old.randGen;
			player.clear();
		}
		ServerThread st = Factory.createPlayer(typ, p);
		if (st == null)
			return false;
		while (player.size() <= pos)
			player.add(null);
		player.set(pos, st);
		st.playing = pos;
		localGame.register(st);
		localGame.join(st);
		localBoard.setPosition(pos, pos);
		return true;
	}

	/** Applies the options string "name:value,..." and starts the game on the seated players. */
	public void start(MSpiel spiel) {
		String opts = spiel.getOptionsString();
		if (opts != null)
			for (String o : opts.split(",")) {
				String[] nv = o.split(":");
				SpielOption so = localGame.getOption(nv[0].trim());
				for (int i = 1; so != null && i < nv.length && i <= so.param.length; i++)
					so.param[i - 1] = nv[i].trim();
			}
		localGame.construct(0);
		for (ServerThread st : localGame.player)
			localGame.join(st);
		localBoard.construct(spiel);
		localGame.spielStart();
	}

	public void initRestart(MSpiel spiel) {
	}

	public void rundo() {
		localBoard.rundo();
		if (MenuMaster.bswWeb != null)
			MenuMaster.bswWeb.rundo();
	}

	public void setModus(int m) {
		modus = m;
	}

	public void dataToBoard(int id, int typ, Data dat) {
		localBoard.getNioData(id, typ, dat);
	}

	/** In modus 5 the online client plays the move and sends it to the portal. */
	public void dataToGame(int id, int typ, Data dat) {
		if (modus == 5) {
			MenuMaster.bswWeb.dataToGame(typ, dat);
			return;
		}
		ServerThread st = getPlayerAtPos(id);
		if (st != null)
			localGame.doAnswer(typ, st, dat);
	}

	public ServerThread getPlayerAtPos(int pos) {
		return pos >= 0 && pos < player.size() ? player.get(pos) : null;
	}
}
