package de.nornelin.server;

import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;

import java.io.Serializable;

/**
 * One seat of a game. A local human seat (type 0) hands the game's data to the board through
 * MenuMaster.server.dataToBoard, as a copy, the way a network would.
 */
public class ServerThread implements GameReceiver, Serializable {
	private static final long serialVersionUID = 1L;
	public int playing = -1;
	public int type;
	public boolean kiebitz;
	public String name;
	public MUser muser;

	public ServerThread() {
	}

	public ServerThread(MUser user) {
		setMuser(user);
		if (user != null)
			name = user.name;
	}

	public boolean isKI() {
		return false;
	}

	public boolean isLocalPlayer() {
		return type == 0;
	}

	public int getPlaying() {
		return playing;
	}

	public void setMuser(MUser u) {
		muser = u;
	}

	public void setPName(String n) {
		name = n;
	}

	public String getPName() {
		return name;
	}

	public Data makeData(int typ) {
		return new Data(typ);
	}

	public Data makeData(int typ, String client) {
		return new Data(typ, client);
	}

	public void sendDataObject(Data dat) {
		if (isLocalPlayer() && MenuMaster.server != null)
			MenuMaster.server.dataToBoard(playing, dat.typ, new Vect(dat).toData());
	}

	public void sendSound(int nr) {
		Data dat = makeData(19);
		dat.v.addElement(Integer.valueOf(nr + 1000));
		sendDataObject(dat);
	}
}
