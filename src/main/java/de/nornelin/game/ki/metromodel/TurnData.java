/*
 * Records one move's per-line potentials: the minimum and maximum values before and after the
 * move, plus the differences derived from them. TurnDataBuilder collects the values one line at a
 * time while Turn scores a move, and toTurnData takes a snapshot.
 */
package de.nornelin.game.ki.metromodel;

import de.nornelin.game.ki.metromodel.Board.BoardLocation;

import java.util.Arrays;

public class TurnData {
	private final double[] oldMin;
	private final double[] newMin;
	private final double[] oldMax;
	private final double[] newMax;
	private final int turnNumber;
	private final Card card;
	private final BoardLocation location;
	private double[] minDifference;

	public TurnData(double[] oldMin, double[] newMin, double[] oldMax,
			double[] newMax, int turnNumber, Card card, BoardLocation location) {
		super();
		this.oldMin = oldMin;
		this.newMin = newMin;
		this.oldMax = oldMax;
		this.newMax = newMax;
		this.turnNumber = turnNumber;
		this.card = card;
		this.location = location;
		// Differences are new minus old per line. newMin and newMax must be at least as long as
		// oldMin and oldMax, or the loops index past their end.
		minDifference = new double[oldMin.length];
		for (int i = 0; i < oldMin.length; i++) {
			minDifference[i] = newMin[i] - oldMin[i];
		}
		maxDifference = new double[oldMax.length];
		for (int i = 0; i < oldMax.length; i++) {
			maxDifference[i] = newMax[i] - oldMax[i];
		}
	}

	@Override
	public String toString() {
		return "TurnData [oldMin=" + Arrays.toString(oldMin)
				+ ", newMin=" + Arrays.toString(newMin) + ", oldMax="
				+ Arrays.toString(oldMax) + ", newMax=" + Arrays.toString(newMax)
				+ ", maxDifference=" + Arrays.toString(maxDifference)
				+ ", minDifference=" + Arrays.toString(minDifference)
				+ ", turnNumber=" + turnNumber + ", card=" + card + ", location="
				+ location + "]";
	}

	/**
	 * Assigned in the constructor like minDifference, despite being declared after toString.
	 */
	private double[] maxDifference;

	public static class TurnDataBuilder {
		private double[] oldMin;
		private double[] newMin;
		private double[] oldMax;
		private double[] newMax;
		private int turnNumber;
		private Card card;
		private BoardLocation location;

		private int lineCount;
		/**
		 * Separate write positions for min and max, so the two kinds of data can arrive
		 * interleaved or one after the other.
		 */
		private int minIndexCounter;
		private int maxIndexCounter;

		public TurnDataBuilder(int lineCount, int turnNumber, Card card,
				BoardLocation location) {
			init(lineCount, turnNumber, card, location);
		}

		private void init(int lineCount, int turnNumber, Card card,
				BoardLocation location) {
			this.turnNumber = turnNumber;
			this.card = card;
			this.location = location;
			this.lineCount = lineCount;
			oldMin = new double[lineCount];
			newMin = new double[lineCount];
			oldMax = new double[lineCount];
			newMax = new double[lineCount];
			minIndexCounter = 0;
			maxIndexCounter = 0;
		}

		/**
		 * Once true, add calls are ignored. Nothing resets it, so a builder records one scoring
		 * pass.
		 */
		boolean done = false;

		public void done() {
			done = true;
		}

		/**
		 * Copies the arrays, so adds made later to the builder do not change a TurnData already
		 * handed out.
		 */
		public TurnData toTurnData() {
			return new TurnData(Arrays.copyOf(oldMin, lineCount),
					Arrays.copyOf(newMin, lineCount),
					Arrays.copyOf(oldMax, lineCount),
					Arrays.copyOf(newMax, lineCount), turnNumber, card, location);
		}

		public void addMinLineData(double oldMin, double newMin) {
			if (!done) {
				// Calling this more than lineCount times before done() runs past the array and
				// throws ArrayIndexOutOfBoundsException.
				this.oldMin[minIndexCounter] = oldMin;
				this.newMin[minIndexCounter] = newMin;
				minIndexCounter++;
			}
		}

		public void addMaxLineData(double oldMax, double newMax) {
			if (!done) {
				this.oldMax[maxIndexCounter] = oldMax;
				this.newMax[maxIndexCounter] = newMax;
				maxIndexCounter++;
			}
		}
	}

}
