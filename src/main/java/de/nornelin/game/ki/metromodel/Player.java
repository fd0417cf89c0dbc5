/*
 * Holds one player's score, hand and human flag as an immutable snapshot, rebuilt after each turn.
 * Points are recomputed from scratch as the summed lengths of this player's closed lines, and the
 * potential methods sum line scores over the lines this player owns.
 */
package de.nornelin.game.ki.metromodel;

public class Player {

	public static final Player NOBODY = new Player(-1, -1, new Card[0], false);

	public final int points;
	public final int id;
	public final Card[] currentHand;
	public final boolean isHuman;

	public Player(int points, int id, Card[] currentHand, boolean isHuman) {
		this.points = points;
		this.id = id;
		this.currentHand = currentHand;
		this.isHuman = isHuman;
	}

	private int newPoints(MetroLine[] lines) {
		int sum = 0;
		for (MetroLine line : lines) {
			if (line.ownerID == id && line.finished) {
				sum += line.traversedLocations.length;
			}
		}
		return sum;
	}

	/**
	 * Marks the first hand slot holding this exact card instance as UNKNOWN. The new hand always
	 * has four slots, and any beyond the old hand stay null.
	 */
	public Player generateNewTurnPlayer(Card card, MetroLine[] lines) {
		final int newPoints = newPoints(lines);

		final Card[] nextHand = new Card[4];
		boolean replaced = false;
		for (int i = 0; i < currentHand.length; i++) {
			if (!replaced && currentHand[i] == card) {
				nextHand[i] = Card.UNKNOWN;
				replaced = true;
			} else {
				nextHand[i] = currentHand[i];
			}
		}
		return new Player(
				newPoints,
				id,
				nextHand,
				isHuman
		);
	}

	/**
	 * Matches by reference and throws when the card is not in the hand.
	 */
	public int getHandIndex(Card card) {
		for (int i = 0; i < currentHand.length; i++) {
			if (currentHand[i] == card) {
				return i;
			}
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Includes closed lines, which add their length, and calls getGameAfterTurn twice per owned
	 * line.
	 */
	public double calculatePlayerPotentialDijkstra(Turn turn) {
		MetroLine[] lines = turn.getGameAfterTurn().get().board.lines;
		double sum = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].ownerID == id) {
				sum += lines[i].getMinimumPotential(turn.getGameAfterTurn().get().board, false);
			}
		}
		return sum;
	}

	/**
	 * Skips closed lines and weights distances to middle stations double.
	 */
	public double calculatePlayerPotentialDijkstraMiddleModifier(Turn turn) {
		double sum = 0;
		for (MetroLine line : turn.getGameAfterTurn().get().board.lines) {
			if (line.ownerID == id && !line.finished) {
				sum += line.getMinimumPotential(turn.getGameAfterTurn().get().board, true);
			}
		}
		return sum;
	}

	/**
	 * Keeps the hand unchanged and only recounts points.
	 */
	public Player generateNewTurnPlayer(MetroLine[] lines) {
		int newPoints = 0;
		for (MetroLine line : lines) {
			if (line.ownerID == id && line.finished) {
				newPoints += line.traversedLocations.length;
			}
		}
		return new Player(
				newPoints,
				id,
				currentHand,
				isHuman
		);
	}

	public double calculatePlayerPotential(Game game) {
		double sum = 0;
		for (MetroLine line : game.board.lines) {
			if (line.ownerID == id) {
				sum += line.getPotential();
			}
		}
		return sum;
	}

}
