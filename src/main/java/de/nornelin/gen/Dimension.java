/*
 * Holds an integer width and height; the getters return them as double.
 */
package de.nornelin.gen;

/** Mutable integer size. */
public class Dimension {
	public int width, height;

	public Dimension() {
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
