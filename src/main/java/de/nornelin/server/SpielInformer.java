package de.nornelin.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Base of a game model: seats (spieler), joined players, the receivers of its data and the
 * game's options. Subclasses implement the rules; doAnswer takes a player's action.
 */
public class SpielInformer implements Serializable {
	private static final long serialVersionUID = 1L;
	public int currentPlayer = -1;
	public int anzMitSpieler;
	public boolean laufendesSpiel;
	public Vector<ServerThread> player = new Vector<ServerThread>();
	public ServerThread[] spieler = new ServerThread[6];
	public Random randGen = new Random();
	Vector<GameReceiver> receivers = new Vector<GameReceiver>();
	Vector<SpielOption> options = new Vector<SpielOption>();

	public void construct(int nr) {
		currentPlayer = -1;
		laufendesSpiel = false;
	}

	public int getEloModifier() {
		return 0;
	}

	public int getSpielID() {
		return 0;
	}

	public String getSpielClient() {
		return "";
	}

	public int getMinMaxPlayer() {
		return 2 << 16 | 6;
	}

	public void spielStart() {
		laufendesSpiel = true;
	}

	public void reset() {
		laufendesSpiel = false;
	}

	public void spielEnde() {
		laufendesSpiel = false;
	}

	public void doAnswer(int art, ServerThread pl, Data dat) {
	}

	public void sendAnim(GameReceiver st, int[] anim) {
	}

	public void sendAnim(int[] anim) {
		for (GameReceiver r : getReceiverArray())
			sendAnim(r, anim);
	}

	public void sendComplete() {
	}

	/** A copy, so callers may deregister while they walk it. */
	public List<GameReceiver> getReceiverArray() {
		return new ArrayList<GameReceiver>(receivers);
	}

	public void addOption(SpielOption o) {
		options.add(o);
	}

	public SpielOption getOption(String name) {
		for (SpielOption o : options)
			if (o.name.equals(name))
				return o;
		return null;
	}

	public void sendSound(String key, int nr) {
		for (GameReceiver r : getReceiverArray()) {
			Data dat = r.makeData(19, getSpielClient());
			dat.v.addElement(Integer.valueOf(nr + 1000));
			r.sendDataObject(dat);
		}
	}

	public void register(ServerThread st) {
		if (!receivers.contains(st))
			receivers.add(st);
	}

	public void deregister(ServerThread st) {
		receivers.remove(st);
	}

	/** Seats st at st.playing, or at its join order when it has no seat yet. */
	public void join(ServerThread st) {
		if (!player.contains(st))
			player.add(st);
		if (st.playing < 0)
			st.playing = player.indexOf(st);
		spieler[st.playing] = st;
		anzMitSpieler = player.size();
	}
}
