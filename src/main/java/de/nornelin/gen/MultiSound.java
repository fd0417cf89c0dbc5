package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

/** A fixed list of sound files played by index; mute silences all of them. */
public class MultiSound {
	public static boolean mute;
	private final String[] files;

	public MultiSound(String[] files) {
		this.files = files;
	}

	public void play(int index) {
		if (!mute && index >= 0 && index < files.length)
			Nativ.playSound(files[index]);
	}
}
