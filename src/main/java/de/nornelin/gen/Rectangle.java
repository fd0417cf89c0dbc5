/*
 * Holds the top-left corner and size of a rectangle as public integer fields.
 */
package de.nornelin.gen;

/** Mutable integer rectangle: top-left corner and size. */
public class Rectangle {
	public int x, y, width, height;

	public Rectangle() {
	}

	public Rectangle(int width, int height) {
		// Places the corner at (0,0).
		this(0, 0, width, height);
	}

	public Rectangle(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
