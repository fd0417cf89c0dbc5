/*
 * Models one card type as an array indexed by an entry index whose value is the exit index, built
 * from the connection and deck tables of MetroInformer. Three sentinel instances mark empty,
 * middle-station and unknown cells and are recognised by identity.
 */
package de.nornelin.game.ki.metromodel;

import de.nornelin.game.MetroInformer;

import java.util.Arrays;

public class Card {

	/**
	 * Sentinels have negative ids; MIDDLE_STATION and UNKNOWN have empty connections, so traverse
	 * on them throws ArrayIndexOutOfBoundsException.
	 */
	public static final Card EMPTY = new Card(-1, new int[] { -1, -1, -1, -1 }, -1);
	public static final Card MIDDLE_STATION = new Card(-2, new int[0], -2);
	public static final Card UNKNOWN = new Card(-3, new int[0], -3);

	private static final int[][] ausgang = MetroInformer.ausgang;
	public static final int[] inv = MetroInformer.inv;

	private static final int[] cardOccurence = MetroInformer.karten;

	public static final int numberOfDifferentCards = ausgang.length;

	public final int id;
	public final int totalAmount;

	public final int[] connections;

	public Direction traverse(Direction from) {
		return Direction.fromDirectionValue(connections[from.directionValue]);
	}

	/**
	 * Uses reference comparison, so only the three shared sentinel objects are non-regular.
	 */
	public boolean isRegular() {
		return this != EMPTY && this != MIDDLE_STATION && this != UNKNOWN;
	}

	/**
	 * Like traverse, but passes the exit through the inv table before converting it.
	 */
	public Direction traverseInverse(Direction from) {
		return Direction.fromDirectionValue(inv[connections[from.directionValue]]);
	}

	public Card(int id, int[] connections, int totalAmount) {
		this.id = id;
		this.connections = connections;
		this.totalAmount = totalAmount;
	}

	@Override
	public String toString() {
		return "Card ID: " + this.id + " Connections: " + Arrays.toString(this.connections);
	}

	/**
	 * Creates one Card per row of the connection table, with id equal to the row index and
	 * totalAmount equal to that id's count in the deck table.
	 */
	public static Card[] instantiateCardsDependingOnMetroInformer() {
		Card[] cards = new Card[ausgang.length];

		int[] occurence = countCards();

		for (int i = 0; i < ausgang.length; i++) {
			cards[i] = new Card(i, ausgang[i], occurence[i]);
		}
		return cards;
	}

	private static int[] countCards() {
		int[] occurence = new int[ausgang.length];

		// Each deck entry is a card id, so a deck of {0, 0, 2} gives counts [2, 0, 1, ...]; every
		// id must be below the number of card types.
		for (int i = 0; i < cardOccurence.length; i++) {
			occurence[cardOccurence[i]] += 1;
		}

		return occurence;
	}

	/**
	 * Value-based on connections contents, id and totalAmount, consistent with equals, which lets
	 * cards serve as HashMap keys in getCardPlacements.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(connections);
		result = prime * result + id;
		result = prime * result + totalAmount;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Card other = (Card) obj;
		if (!Arrays.equals(connections, other.connections)) {
			return false;
		}
		if (id != other.id) {
			return false;
		}
		if (totalAmount != other.totalAmount) {
			return false;
		}
		return true;
	}
}
