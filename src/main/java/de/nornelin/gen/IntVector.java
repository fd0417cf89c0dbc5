/*
 * Int list over a backing array; only the first size entries count. The array doubles when it is
 * full.
 */
package de.nornelin.gen;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/** Growable list of ints. */
public class IntVector implements Serializable {
	private static final long serialVersionUID = 1L;
	private int[] data;
	private int size;

	public IntVector() {
		this(10);
	}

	public IntVector(int capacity) {
		// Capacity is at least 1, so doubling in addElement can never stay at 0.
		data = new int[Math.max(1, capacity)];
	}

	/** A copy of values; extra is spare room added to the capacity. */
	public IntVector(int[] values, int extra) {
		// Spare room is at least 1, so the array is always longer than the copied values.
		data = Arrays.copyOf(values, values.length + Math.max(1, extra));
		size = values.length;
	}

	public int size() {
		return size;
	}

	public void addElement(int v) {
		// Doubles the capacity when the array is full, e.g. 10 to 20 to 40.
		if (size == data.length)
			data = Arrays.copyOf(data, size * 2);
		data[size++] = v;
	}

	public int elementAt(int i) {
		if (i < 0 || i >= size)
			throw new ArrayIndexOutOfBoundsException(i);
		return data[i];
	}

	public int removeFirst() {
		int v = elementAt(0);
		// Shifts all remaining entries down by one; on an empty list, elementAt throws first.
		System.arraycopy(data, 1, data, 0, --size);
		return v;
	}

	public void removeAllElements() {
		// Only the count is reset; the capacity and the old values stay in the array.
		size = 0;
	}

	/** Shuffles the elements in place (Fisher-Yates). */
	public void mix(Random rnd) {
		for (int i = size - 1; i > 0; i--) {
			// j ranges over 0 to i inclusive, which makes every order equally likely.
			int j = rnd.nextInt(i + 1);
			int t = data[i];
			data[i] = data[j];
			data[j] = t;
		}
	}
}
