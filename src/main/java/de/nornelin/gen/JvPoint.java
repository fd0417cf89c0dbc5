package de.nornelin.gen;

/** Mutable integer point. */
public class JvPoint {
	public int x, y;

	public JvPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
