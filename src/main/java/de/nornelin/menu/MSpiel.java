package de.nornelin.menu;

import java.io.Serializable;

/**
 * One game set-up: player count, modus, the seats (null for empty ones) and the options string
 * "name:value,name:value".
 */
public class MSpiel implements Serializable {
	private static final long serialVersionUID = 1L;
	int anzSpieler;
	int modus;
	MUser[] player = new MUser[6];
	String optionsString = "";

	public void setAnzSpieler(int n) {
		anzSpieler = n;
	}

	public int getAnzSpieler() {
		return anzSpieler;
	}

	public void setModus(int m) {
		modus = m;
	}

	public int getModus() {
		return modus;
	}

	public void setPlayer(MUser[] p) {
		player = p;
	}

	public MUser[] getPlayer() {
		return player;
	}

	public void setOptionsString(String s) {
		optionsString = s;
	}

	public String getOptionsString() {
		return optionsString;
	}
}
