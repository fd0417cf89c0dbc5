/*
 * Common base for game boards. getNioData stamps each incoming Data with the sender's seat and
 * appends it to dataBuffer, in arrival order, for a subclass's rundo to consume. Most hooks are
 * empty here. The two drawBorderedString helpers draw text with an outline and optionally a
 * shadow.
 */
package de.nornelin.game;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;

import java.util.List;
import java.util.Random;
import java.util.Vector;

/** Base of a game board: queues the game's data (getNioData) for its own tick (rundo). */
public class BaseBoard extends JavaView {
	/**
	 * A Vector, whose methods are synchronized; entries stay in the order getNioData received
	 * them.
	 */
	public List<Data> dataBuffer = new Vector<Data>();
	public String[] spielerName = new String[6];
	private final Random random = new Random();

	public BaseBoard(Rectangle r) {
		super(r);
	}

	public void construct(MSpiel spiel) {
	}

	public void setPosition(int player, int position) {
	}

	public void getNioData(int sId, int cmd, Data dat) {
		dat.who = sId;
		dataBuffer.add(dat);
	}

	public void rundo() {
	}

	public Data makeData(int typ) {
		return new Data(typ, getClass().getSimpleName());
	}

	/** A random number from 0 to n. */
	public int rnd(int n) {
		// Adds one to the bound, so n itself is included, e.g. rnd(6) gives 0 to 6. n = -1 gives a
		// bound of 0, which nextInt rejects.
		return random.nextInt(n + 1);
	}

	public static void drawBorderedString(Object g, String font, int size, String text, int x, int y, int w,
			int h, int align, int c1, int c2) {
		// The outline offset grows with the font, e.g. size 40 gives 2, and anything under 32
		// gives 1. The text is drawn at the eight neighbouring offsets, then filled at the centre.
		int d = Math.max(1, size / 16);
		Nativ.setColor(g, c2);
		for (int dx = -d; dx <= d; dx += d)
			for (int dy = -d; dy <= d; dy += d)
				if (dx != 0 || dy != 0)
					Nativ.drawString(g, font, size, text, x + dx, y + dy, w, h, align);
		Nativ.setColor(g, c1);
		Nativ.drawString(g, font, size, text, x, y, w, h, align);
	}

	/** Text in c1 with a c2 border and a c3 shadow. */
	public static void drawBorderedString(Object g, String font, int size, String text, int x, int y, int w,
			int h, int align, int c1, int c2, int c3) {
		// The shadow offset is size/12, e.g. 2 for size 24. The shadow is drawn first, so the
		// outline and fill cover it.
		int d = Math.max(1, size / 12);
		Nativ.setColor(g, c3);
		Nativ.drawString(g, font, size, text, x + d, y + d, w, h, align);
		drawBorderedString(g, font, size, text, x, y, w, h, align, c1, c2);
	}
}
