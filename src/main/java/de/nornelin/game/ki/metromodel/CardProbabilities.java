/*
 * Counts, per card type, the copies the player can account for: own hand, the turn card and every
 * regular card on the previous board. Of the 60 cards, the remaining unknown copies give the
 * counts and probabilities for how each entrance index maps to an exit index. The constructor sets
 * up these counts once, and every calculation reads them.
 */
package de.nornelin.game.ki.metromodel;

public class CardProbabilities {

	public static final boolean MARK_TURN_CARD_AS_KNOWN = true;
	public static final boolean MARK_TURN_CARD_AS_UNKNOWN = false;

	/**
	 * Indexed by Card.id; each value counts copies of that type whose location is known.
	 */
	private int[] cardsWithKnownLocation;
	private int totalCardsWithKnownLocation;
	private Card turnCard;

	public CardProbabilities(Game oldGame, Turn turn, Player player, boolean markTurnCardAsKnown) {
		establishCardPlacementKnowledge(oldGame, turn, player);

		turnCard = turn.card;
		// Removes the turn card again, so it counts among the unknown copies.
		if (markTurnCardAsKnown == MARK_TURN_CARD_AS_UNKNOWN) {
			totalCardsWithKnownLocation--;
			cardsWithKnownLocation[turn.card.id]--;
		}
	}

	/**
	 * Calculate the probabilities to be at the entrance for each of the exits.<br>
	 * -> The sum is always equal to 1.
	 *
	 * @param entrance
	 *            entrance (index into the connections array of the card)
	 * @return probabilities to be asorted with the exits of the card.
	 */
	public double[] calculateExitProbabilities(int entrance, Card[] allCards) {
		// 60 is the full deck size; when every card is known, the result falls back to the turn
		// card's own mapping.
		double amountCardsWithUnknownLocations = 60 - totalCardsWithKnownLocation;
		double[] countUnplacedEntranceExitMappings;
		if (amountCardsWithUnknownLocations == 0) {
			countUnplacedEntranceExitMappings = calculateSingleCardExitProbabilities(entrance, turnCard);
		} else {
			countUnplacedEntranceExitMappings = new double[4];
			for (Card card : allCards) {
				// Adds each type's unknown copies to the exit it gives for this entrance. With 10
				// unknown cards, 4 leading to exit 1 and 6 to exit 2, the result is [0, 0.4, 0.6,
				// 0]. Exits must be 0 to 3 for the array of 4.
				countUnplacedEntranceExitMappings[card.connections[entrance]] += card.totalAmount
						- cardsWithKnownLocation[card.id];
			}

			// The rows sum to 1 when the unknown copies of allCards add up to 60 minus the known
			// total.
			for (int i = 0; i < countUnplacedEntranceExitMappings.length; i++) {
				countUnplacedEntranceExitMappings[i] /= amountCardsWithUnknownLocations;
			}
		}

		return countUnplacedEntranceExitMappings;
	}

	/**
	 * Returns all weight on the one exit the card defines for the entrance.
	 */
	public double[] calculateSingleCardExitProbabilities(int entrance, Card card) {
		double[] exitMapping = new double[4];
		exitMapping[card.connections[entrance]] = 1.0;

		return exitMapping;
	}

	public double[][] calculateEntranceExitMappingProbabilities(Card[] allCards) {
		double[][] mappingProbabilities = new double[4][4];
		for (int i = 0; i < 4; i++) {
			mappingProbabilities[i] = calculateExitProbabilities(i, allCards);
		}
		return mappingProbabilities;
	}

	/**
	 * Same tally as calculateExitProbabilities, without dividing by the unknown total.
	 */
	public int[][] calculateEntranceExitMappingCounts(Card[] allCards) {
		int[][] entranceExitCounts = new int[4][4];

		for (int i = 0; i < 4; i++) {
			for (Card card : allCards) {
				entranceExitCounts[i][card.connections[i]] += card.totalAmount - cardsWithKnownLocation[card.id];
			}
		}

		return entranceExitCounts;
	}

	/**
	 * Only reports a row whose sum is off; it does not throw or change the values.
	 */
	private void checkPostCondition(double[][] mappingProbabilities) {
		for (int i = 0; i < mappingProbabilities.length; i++) {
			double sum = 0;
			for (int j = 0; j < mappingProbabilities[i].length; j++) {
				sum += mappingProbabilities[i][j];
			}
			// Die Differenz zu 1 muss innerhalb der Maschinengenauigkeit liegen
			if (Math.abs(sum - 1.0) > 1e-6) {
				System.err.println("CardProbabilities line 83"); // TODO softassert
			}
		}
	}

	/**
	 * Resets the counts on each call, so repeated calls do not add up.
	 */
	private void establishCardPlacementKnowledge(Game oldGame, Turn turn, Player player) {
		totalCardsWithKnownLocation = 0;
		cardsWithKnownLocation = new int[Card.numberOfDifferentCards];

		Card[] currentHand = player.currentHand;
		for (Card card : currentHand) {
			if (card.isRegular()) {
				cardsWithKnownLocation[card.id]++;
				totalCardsWithKnownLocation++;
			}
		}
		// The turn card is counted whatever the markTurnCardAsKnown flag is; the constructor
		// undoes this afterwards when the flag asks for it.
		cardsWithKnownLocation[turn.card.id]++;
		totalCardsWithKnownLocation++;

		// Uses the row count for both dimensions, which relies on the grid being square.
		for (int i = 0; i < oldGame.board.board.length; i++) {
			for (int j = 0; j < oldGame.board.board.length; j++) {
				Card card = oldGame.board.board[i][j];
				if (card.isRegular()) {
					cardsWithKnownLocation[card.id]++;
					totalCardsWithKnownLocation++;
				}
			}
		}
	}
}
