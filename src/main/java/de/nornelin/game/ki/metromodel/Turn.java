/*
 * Models one move, placing a card on a board cell for a player, and judges it by how the move
 * changes the potentials of the metro lines. The game state after the move is built once by
 * oldGame.generateNewGameState and then kept, so validity checks and scoring share it. Static
 * generators pair cards from the player's hand, or cards that may still be drawn, with every empty
 * cell. calculateTurnValue and calculateTurnValueWithERW compare each line before and after the
 * move, feed those values into a TurnDataBuilder, then close it. compareTo sorts first the turns
 * whose card sends another player's line at that cell to the border.
 */
package de.nornelin.game.ki.metromodel;

import de.nornelin.game.ki.metromodel.Board.BoardLocation;
import de.nornelin.game.ki.metromodel.TurnData.TurnDataBuilder;
import de.nornelin.game.ki.metromodel.graph.Node;
import de.nornelin.game.ki.metromodel.graph.Node.NodeLocation;
import de.nornelin.game.ki.metromodel.util.Lazzy;
import de.nornelin.game.ki.metromodel.util.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

public class Turn implements Comparable<Turn> {

	private static Random rnd = new Random();
	private Optional<Double> evaluation = Optional.empty();

	/**
	 * Holds the result of TurnHeuristicLazy; compareTo reads it through get() for both turns being
	 * compared.
	 */
	final public Lazzy<Boolean> turnSortHeuristic = new TurnHeuristicLazy();

	private class TurnHeuristicLazy extends Lazzy<Boolean> {

		@Override
		public Boolean calcValue() {
			Board board = oldGame.board;
			List<MetroLine> lines = board
					.getLinesAtPosition(zeile, spalte);
			for (MetroLine line : lines) {
				if (line.ownerID == player.id)
					continue;
				BoardLocation loc = line.currentLocation;
				Direction dir = line.currentDirection;
				// The node comes from the line's current location and direction, and the outgoing
				// edge is resolved as if this turn's card already lay on the board.
				Node node = board.graph
						.getNode(loc.zeile, loc.spalte, dir.directionValue);
				Node destination = node.getOutgoingEdgeWithOverrideCard(board,
						board.graph.getNodeMap(), card);
				NodeLocation destinationLocation = destination.location;
				if (destinationLocation.isBorderStation()
						|| destinationLocation.isOnBorder()) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Empty by default; toString returns it unchanged.
	 */
	public String description = "";
	public final Player player;
	public final Card card;
	public final int zeile, spalte;
	public final Game oldGame;
	/**
	 * null means the next game state has not been computed yet, while an empty Optional means
	 * generateNewGameState rejected the move.
	 */
	private Optional<Game> newGame = null;
	private TurnDataBuilder turnDataBuilder;

	public void setEvaluation(double eval) {
		evaluation = Optional.of(eval);
	}

	/**
	 * Pairs the estimated chance of drawing one card with every placement of that card on an empty
	 * cell.
	 */
	public static class CardProbability {
		public final double probability;
		public final Card card;
		private final List<Turn> turns;

		/**
		 * Returns a new list, so callers can reorder or trim it without touching the stored turns.
		 */
		public List<Turn> getTurns() {
			List<Turn> copy = new ArrayList<>(turns.size());
			copy.addAll(turns);
			return copy;
		}

		/**
		 * Builds the game state of each turn to skip invalid ones and keeps the first turn with
		 * the highest value. It returns null when no turn is valid, or when every value is
		 * negative infinity or NaN, because neither is greater than the start value.
		 */
		public Turn getBestTurn(EvaluationFunction function) {
			double bestValue = Double.NEGATIVE_INFINITY;
			Turn bestTurn = null;
			for (Turn turn : turns) {
				if (turn.isValidTurn()) {
					double value = function.evaluate(turn);
					if (value > bestValue) {
						bestValue = value;
						bestTurn = turn;

					}
				}
			}
			return bestTurn;

		}

		public CardProbability(double probability, Card card, List<Turn> turns) {
			this.probability = probability;
			this.card = card;
			this.turns = turns;
		}

	}

	public Optional<Double> getEvaluation() {
		return evaluation;
	}

	/**
	 * Erzeuge alle Spielzüge, die der Spieler in der aktuellen Situation
	 * ausführen kann.
	 */
	public static List<Turn> generatePossibleTurnsFromPlayerHand(Game oldGame,
			Player player) {
		List<Turn> turns = new ArrayList<>();
		// with the 4th card, the choice is determined, no new turn choices
		// possible !
		if (player.currentHand[3] == Card.EMPTY) {
			// Each known card in the hand is paired with each empty cell, so a card that appears
			// twice in the hand yields every placement twice.
			for (Card card : player.currentHand) {
				if ((card == Card.UNKNOWN) || (card == Card.EMPTY))
					continue;
				// The board is treated as square: board.length bounds both the rows and the
				// columns.
				for (int i = 0; i < oldGame.board.board.length; i++) {
					for (int j = 0; j < oldGame.board.board.length; j++) {
						if (oldGame.board.board[i][j] == Card.EMPTY) {
							turns.add(new Turn(oldGame, player, card, i, j));
						}
					}
				}
			}
		} else {
			for (int i = 0; i < oldGame.board.board.length; i++) {
				for (int j = 0; j < oldGame.board.board.length; j++) {
					if (oldGame.board.board[i][j] == Card.EMPTY) {
						turns.add(new Turn(oldGame, player, player.currentHand[3],
								i, j));
					}
				}
			}
		}
		return turns;
	}

	/**
	 * berechnet für alle Metrolinien das Minimum Maß
	 * 
	 * @return Wert der besser ist, wenn er größer ist
	 */
	public double[] calculateAllMetroLineMinValues() {
		// Entry i is new minus old potential for line i, so an old 3 and a new 5 give 2. Entries
		// past the shorter of the two line arrays stay 0.
		double differences[] = new double[oldGame.board.lines.length];

		MetroLine[] oldLines = oldGame.board.lines;
		// Assumes a valid turn, because the result of getGameAfterTurn is used without a check.
		Board newBoard = getGameAfterTurn().get().board;
		Board oldBoard = oldGame.board;
		MetroLine[] newLines = getGameAfterTurn().get().board.lines;
		for (int i = 0; i < oldLines.length && i < newLines.length; i++) {
			double newMin = newLines[i].getMinimumPotential(newBoard, true);
			differences[i] = newMin;
			double oldMin = oldLines[i].getMinimumPotential(oldBoard, true);
			differences[i] -= oldMin;
			// Fills the builder's next min slot; the builder ignores this once done() has been
			// called.
			turnDataBuilder.addMinLineData(oldMin, newMin);
		}
		return differences;

	}

	/**
	 * berechnet für alle Metrolinien das Maximum Maß
	 * 
	 * @param depth Suchtiefe
	 * @return Wert der besser ist, wenn er größer ist
	 */
	public double[] calculateAllMetroLineERW(int depth) {
		double[] differences = new double[oldGame.board.lines.length];
		Game newGame = getGameAfterTurn().get();
		MetroLine[] oldLines = oldGame.board.lines;
		Board newBoard = newGame.board;
		Board oldBoard = oldGame.board;
		MetroLine[] newLines = newGame.board.lines;
		// The player is looked up by id in the new game, because the new game holds its own player
		// objects. If none matches, newPlayer stays null.
		CardProbabilities oldProbabilities = new CardProbabilities(oldGame, this,
				this.player, false);
		CardProbabilities newProbabilities = null;
		{
			Player newPlayer = null;
			for (int i = 0; i < newGame.players.length && newPlayer == null; i++) {
				if (newGame.players[i].id == this.player.id) {
					newPlayer = newGame.players[i];
				}
			}
			newProbabilities = new CardProbabilities(newGame, this, newPlayer,
					false);
		}

		for (int i = 0; i < oldLines.length && i < newLines.length; i++) {
			// Both calls take the card set of the old game, so only the board and player view
			// differ between old and new.
			double newMax = newLines[i].calculateMaxERW(
					newProbabilities.calculateEntranceExitMappingProbabilities(
							oldGame.cards), newBoard, depth);
			differences[i] = newMax;
			double oldMax = oldLines[i].calculateMaxERW(
					oldProbabilities.calculateEntranceExitMappingProbabilities(
							oldGame.cards), oldBoard, depth);
			differences[i] -= oldMax;
			turnDataBuilder.addMaxLineData(oldMax, newMax);
		}

		return differences;
	}

	/**
	 * berechnet für alle Metrolinien das Maximum Maß
	 * 
	 * @param depth Suchtiefe
	 * @return Wert der besser ist, wenn er größer ist
	 */
	public double[] calculateAllMetroLineMaxValues(int depth) {
		double differences[] = new double[oldGame.board.lines.length];

		MetroLine[] oldLines = oldGame.board.lines;
		Board newBoard = getGameAfterTurn().get().board;
		Board oldBoard = oldGame.board;
		MetroLine[] newLines = getGameAfterTurn().get().board.lines;

		// Same old/new difference as the min variant, using the maximum potential reachable within
		// depth.
		for (int i = 0; i < oldLines.length && i < newLines.length; i++) {
			double newMax = newLines[i].getMaxPotentialWithinLimit(newBoard, depth);
			differences[i] = newMax;
			double oldMax = oldLines[i].getMaxPotentialWithinLimit(oldBoard, depth);

			differences[i] -= oldMax;
			turnDataBuilder.addMaxLineData(oldMax, newMax);
		}
		return differences;
	}

	/**
	 * Bewertet den Zug anhand der gewichteten Änderungen aller Metrolinien.
	 */
	public double calculateTurnValue(double gMax, double gMin, double gMaxEnemy,
			double gMinEnemy, double[] gPlayers, int playerId, int depth,
			double gHuman) {
		// Min is computed before max, so the builder gets its min and max entries in line order.
		// done() then freezes it, so later scoring calls on this turn do not overwrite the
		// recorded data.
		double[] min = calculateAllMetroLineMinValues();
		double[] max = calculateAllMetroLineMaxValues(depth);

		turnDataBuilder.done();

		double ownScore = 0;
		double enemyScore = 0;
		MetroLine[] lines = oldGame.board.lines;
		for (int i = 0; i < lines.length; i++) {
			// ownerID serves as an index into players and gPlayers; -1 marks a line that adds to
			// neither score.
			if (lines[i].ownerID == playerId) {
				ownScore += max[i] * gMax;
				ownScore += min[i] * gMin;
			} else if (lines[i].ownerID == -1) {
				// nichts;
			} else {
				// With more than two players, lines of human players have their weight multiplied
				// by gHuman. With two players the plain per-player weight is used.
				if (oldGame.players.length > 2) {

					boolean bonus;
					if (oldGame.players.length > 2) {
						bonus = true;
					} else {
						bonus = false;
					}

					double d;
					if (oldGame.players[lines[i].ownerID].isHuman && bonus == true) {
						// Bonus auf Human
						d = gPlayers[lines[i].ownerID] * gHuman;
					} else {
						d = gPlayers[lines[i].ownerID];
					}
					enemyScore += gMaxEnemy * d * max[i];
					enemyScore += gMinEnemy * d * min[i];
				} else {
					enemyScore += gPlayers[lines[i].ownerID] * gMaxEnemy * max[i];
					enemyScore += gPlayers[lines[i].ownerID] * gMinEnemy * min[i];
				}
			}
		}
		// Example: own max 2, min 1, gMax 1, gMin 0.5 gives ownScore 2.5. One enemy line with max
		// 1, gMaxEnemy 2, d 1 adds enemyScore 2. With gPlayers[playerId] 1 the result is 0.5.
		return gPlayers[playerId] * ownScore - enemyScore;
	}

	/**
	 * Same weighting as calculateTurnValue, but the max part uses the expected values from
	 * calculateAllMetroLineERW. gEnemies also holds the weight for the own score at index
	 * playerId.
	 */
	public double calculateTurnValueWithERW(double gMax, double gMin, double gMaxEnemy,
			double gMinEnemy, double[] gEnemies, int playerId, int depth,
			double gHuman) {
		double[] min = calculateAllMetroLineMinValues();
		double[] max = calculateAllMetroLineERW(depth);

		turnDataBuilder.done();

		double ownScore = 0;
		double enemyScore = 0;
		MetroLine[] lines = oldGame.board.lines;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].ownerID == playerId) {
				ownScore += max[i] * gMax;
				ownScore += min[i] * gMin;
			} else if (lines[i].ownerID == -1) {
				// nichts;
			} else {

				if (oldGame.players.length > 2) {

					boolean bonus;
					if (oldGame.players.length > 2) {
						bonus = true;
					} else {
						bonus = false;
					}

					double d;
					if (oldGame.players[lines[i].ownerID].isHuman && bonus == true) {
						// Bonus auf Human
						d = gEnemies[lines[i].ownerID] * gHuman;
					} else {
						d = gEnemies[lines[i].ownerID];
					}
					enemyScore += gMaxEnemy * d * max[i];
					enemyScore += gMinEnemy * d * min[i];
				} else {
					enemyScore += gEnemies[lines[i].ownerID] * gMaxEnemy * max[i];
					enemyScore += gEnemies[lines[i].ownerID] * gMinEnemy * min[i];
				}

			}
		}

		return gEnemies[playerId] * ownScore - enemyScore;
	}

	/**
	 * Estimates a draw chance for each card type seen at least once in the hand or on the board,
	 * excluding middle stations, and pairs it with every empty cell. Card types seen nowhere get
	 * no entry.
	 */
	public static List<CardProbability> generatePossibleTurnsFromCardStack(
			int kartenStapelSize, Game oldGame, Player player) {

		Map<Card, Integer> placedCards = new HashMap<>();

		for (Card card : player.currentHand) {
			if ((card == Card.UNKNOWN) || (card == Card.EMPTY))
				continue;
			if (card == Card.MIDDLE_STATION) {
				continue;
			}
			if (placedCards.containsKey(card)) {
				placedCards.put(card, new Integer(placedCards.get(card) + 1));
			} else {
				placedCards.put(card, new Integer(1));
			}
		}
		// Counts only board cards; hand cards add to the seen counts but not here.
		int cardsOnField = 0;

		for (int i = 0; i < oldGame.board.board.length; i++) {
			for (int j = 0; j < oldGame.board.board.length; j++) {
				if ((oldGame.board.board[i][j] == Card.UNKNOWN)
						|| (oldGame.board.board[i][j] == Card.EMPTY))
					continue;
				if (oldGame.board.board[i][j] == Card.MIDDLE_STATION) {
					continue;
				}
				Card card = oldGame.board.board[i][j];
				placedCards.put(card, placedCards.containsKey(card)
						? placedCards.get(card) + 1 : 1);
				cardsOnField++;
			}
		}

		// The denominator kartenStapelSize + amountOtherHands reduces to 60 - cardsOnField. With
		// totalAmount 4, one copy seen and 10 cards on the field, the chance is 3 / 50 = 0.06.
		double amountOtherHands = 60 - cardsOnField - kartenStapelSize;
		Map<Card, Double> probabilities = new HashMap<>();
		for (Entry<Card, Integer> entry : placedCards.entrySet()) {
			probabilities.put(entry.getKey(), (entry.getKey().totalAmount
					- entry.getValue()) / (kartenStapelSize + amountOtherHands));
		}

		List<CardProbability> results = new ArrayList<>();
		for (Entry<Card, Double> entry : probabilities.entrySet()) {
			List<Turn> turns = new ArrayList<>();
			for (int i = 0; i < oldGame.board.board.length; i++) {
				for (int j = 0; j < oldGame.board.board.length; j++) {
					if (oldGame.board.board[i][j] == Card.EMPTY) {
						turns.add(new Turn(oldGame, player, entry.getKey(), i, j));
					}
				}
			}
			results.add(
					new CardProbability(entry.getValue(), entry.getKey(), turns));
		}
		return results;
	}

	/**
	 * Returns the first hand slot holding this turn's card, or throws if the card is not in the
	 * hand.
	 */
	public int getPlayerHandIndex() {
		for (int i = 0; i < player.currentHand.length; i++) {
			if (player.currentHand[i] == card) {
				return i;
			}
		}
		throw new RuntimeException("Karte nicht in der Hand des Spielers");
	}

	public Turn(Game oldGame, Player player, Card card, int zeile, int spalte) {
		super();
		this.player = player;
		this.card = card;
		this.zeile = zeile;
		this.spalte = spalte;
		this.oldGame = oldGame;
		// The recorded turn number is one past the board's current turnCount.
		turnDataBuilder = new TurnDataBuilder(oldGame.board.lines.length,
				oldGame.board.turnCount + 1, card,
				new BoardLocation(zeile, spalte));
	}

	/**
	 * Lines that have not been scored yet report 0 for their old and new values.
	 */
	public TurnData getTurnData() {
		return turnDataBuilder.toTurnData();
	}

	public boolean isValidTurn() {
		return getGameAfterTurn().isPresent();
	}

	/**
	 * An invalid turn has no follow-up turns. Otherwise player.id is used as an index into the new
	 * game's players.
	 */
	public List<Turn> getPossibleLaterTurns() {
		Optional<Game> game = getGameAfterTurn();
		if (!game.isPresent()) {
			return new ArrayList<>();
		} else {
			return generatePossibleTurnsFromPlayerHand(game.get(),
					game.get().players[player.id]);
		}
	}

	/**
	 * The result is kept even when it is empty, so a rejected move is not generated again.
	 */
	public Optional<Game> getGameAfterTurn() {
		if (newGame == null) {
			newGame = this.oldGame.generateNewGameState(this.player, this.card,
					this.zeile, this.spalte);
		}
		return newGame;
	}

	@Override
	public String toString() {
		return this.description;
	}

	@Override
	public int compareTo(Turn o2) {
		boolean o1Val = turnSortHeuristic.get();
		boolean o2Val = o2.turnSortHeuristic.get();
		if (o1Val == o2Val) {
			return 0;
		} else if (o1Val) {
			return -1;
		} else {
			return 1;
		}
	}
}
