/*
 * Holds an 8x8 grid of cards, the metro lines and a graph built from the grid. The four cells at
 * rows and columns 3 and 4 are always middle stations. Placing a card never changes a board:
 * generateNewTurnBoard checks legbar, copies the grid with one cell replaced, advances every line
 * against the old board and builds a new Board, which rebuilds its graph and card count. legbar
 * combines adjazent, which needs an empty in-field cell touching the edge or a placed card, with
 * per-border limits on the card's connections array.
 */
package de.nornelin.game.ki.metromodel;

import de.nornelin.game.ki.metromodel.graph.Graph;
import de.nornelin.game.ki.metromodel.util.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Board {

	/**
	 * Indexed as board[zeile][spalte]; both constructors leave it 8x8 and the copy in
	 * generateNewTurnBoard assumes that.
	 */
	public final Card[][] board;
	public final MetroLine[] lines;
	public final boolean allowInvalidMoves;
	public final Graph graph;
	/**
	 * Integer percentage of the 60 placeable cells that hold a regular card, rounded down.
	 */
	public final int fillPercentage;
	public final int turnCount;

	/**
	 * Immutable grid coordinate whose hash is computed once, so it can serve as a HashMap key, as
	 * getCardPlacements and CardInstances do.
	 */
	public static class BoardLocation {
		int distance = Integer.MAX_VALUE;
		public final int zeile;
		public final int spalte;

		private final int hash;

		public BoardLocation(int zeile, int spalte) {
			this.zeile = zeile;
			this.spalte = spalte;
			this.hash = calcHash();
		}

		/**
		 * Euclidean distance truncated to int, e.g. (0,0) to (1,1) gives 1 and (0,0) to (2,3)
		 * gives 3.
		 */
		public int distance(BoardLocation other) {
			double x = zeile - other.zeile;
			double y = spalte - other.spalte;

			return (int) Math.sqrt(x * x + y * y);
		}

		public int distance(int zeile, int spalte) {
			double x = this.zeile - zeile;
			double y = this.spalte - spalte;

			return (int) Math.sqrt(x * x + y * y);
		}

		/**
		 * Compares against raw coordinates so callers such as lookUpClosestNextToStation need not
		 * allocate a location.
		 */
		public boolean equals(int zeile, int spalte) {
			return this.zeile == zeile && this.spalte == spalte;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof BoardLocation) {
				BoardLocation other = (BoardLocation) obj;
				return (zeile == other.zeile && spalte == other.spalte);
			} else {
				return false;
			}
		}

		/**
		 * An overload, not an override: the compiler picks it when the argument's static type is
		 * BoardLocation, and it gives the same result as equals(Object) for any non-null argument.
		 */
		public boolean equals(BoardLocation other) {
			return (zeile == other.zeile && spalte == other.spalte);
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public String toString() {
			return "Z: " + zeile + " S: " + spalte;
		}

		private int calcHash() {
			// Yields (zeile + 629) * 37 + spalte, e.g. (2,5) gives 631 * 37 + 5 = 23352; because
			// spalte stays below 37 on this board, different cells get different hashes.
			return (zeile + 17 * 37) * 37 + spalte;
		}
	}

	/**
	 * Table of 44 (zeile, spalte) pairs searched by lookUpClosestNextToStation; rows 0 to 31 cover
	 * the four border lines, from column 0, column 7, row 0 and row 7 in that order.
	 */
	private static int[][] nextToStationLookup = new int[4 * 11][2];

	static {
		int i = 0;
		for (; i < 8; i++) {
			nextToStationLookup[i][0] = i;
			nextToStationLookup[i][1] = 0;
		}
		for (; i < 8 * 2; i++) {
			nextToStationLookup[i][0] = i - 8;
			nextToStationLookup[i][1] = 7;
		}
		for (; i < 8 * 3; i++) {
			nextToStationLookup[i][0] = 0;
			nextToStationLookup[i][1] = i - 8 * 2;
		}
		for (; i < 8 * 4; i++) {
			nextToStationLookup[i][0] = 7;
			nextToStationLookup[i][1] = i - 8 * 3;
		}

		// Rows 36 to 43 are the eight cells orthogonally next to the central station block, the
		// same cells isNextToMiddleStation accepts.
		nextToStationLookup[36][0] = 2;
		nextToStationLookup[36][1] = 3;

		nextToStationLookup[37][0] = 2;
		nextToStationLookup[37][1] = 4;

		nextToStationLookup[38][0] = 3;
		nextToStationLookup[38][1] = 5;

		nextToStationLookup[39][0] = 4;
		nextToStationLookup[39][1] = 5;

		nextToStationLookup[40][0] = 3;
		nextToStationLookup[40][1] = 2;

		nextToStationLookup[41][0] = 4;
		nextToStationLookup[41][1] = 2;

		nextToStationLookup[42][0] = 5;
		nextToStationLookup[42][1] = 3;

		nextToStationLookup[43][0] = 5;
		nextToStationLookup[43][1] = 4;
	}

	/**
	 * Builds the grid from an index layout and keeps invalid moves forbidden.
	 */
	public Board(int[][] field, Card[] cards, MetroLine[] lines) {
		this(field, cards, lines, false);
	}

	/**
	 * Takes the grid as given, without forcing the middle stations, which is how
	 * generateNewTurnBoard builds successor boards.
	 */
	public Board(Card[][] board, MetroLine[] lines, boolean allowInvalidMoves) {
		this.board = board;
		this.lines = lines;
		this.allowInvalidMoves = allowInvalidMoves;
		// Graph gets this while fillPercentage and turnCount still hold 0, so it can only rely on
		// board, lines and allowInvalidMoves.
		this.graph = new Graph(this);

		int count = 0;
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				if (board[i][j].isRegular()) {
					count++;
				}
			}
		}
		// With 30 regular cards this is 3000 / 60 = 50; with 7 it is 700 / 60 = 11.
		this.fillPercentage = count * 100 / 60;
		this.turnCount = count;
	}

	public List<MetroLine> getLinesAtPosition(int zeile, int spalte) {
		List<MetroLine> posLines = new ArrayList<>(4);
		for (MetroLine line : lines) {
			if (line.currentLocation.equals(zeile, spalte)) {
				posLines.add(line);
			}
		}
		return posLines;
	}

	/**
	 * Each field value of -1 means an empty cell; any other value is an index into cards. The
	 * field is written into a fresh 8x8 grid, so a field wider than 8 throws.
	 */
	public Board(int[][] field, Card[] cards, MetroLine[] lines, boolean allowInvalidMoves) {

		this.board = new Card[8][8];
		this.lines = lines;
		this.allowInvalidMoves = allowInvalidMoves;

		// Set before the loop, which skips these cells, so the centre is always a station whatever
		// the field holds there.
		this.board[3][3] = Card.MIDDLE_STATION;
		this.board[4][3] = Card.MIDDLE_STATION;
		this.board[3][4] = Card.MIDDLE_STATION;
		this.board[4][4] = Card.MIDDLE_STATION;

		for (int i = 0; i < field.length; i++) {
			for (int j = 0; j < field[i].length; j++) {
				if ((i == 3 || i == 4) && (j == 3 || j == 4)) {
					continue;
				}
				if (field[i][j] == -1) {
					this.board[i][j] = Card.EMPTY;
				} else {
					this.board[i][j] = cards[field[i][j]];
				}
			}
		}

		this.graph = new Graph(this);

		int count = 0;
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				if (board[i][j].isRegular()) {
					count++;
				}
			}
		}
		this.fillPercentage = count * 100 / 60;
		this.turnCount = count;
	}

	private CardInstances cardInstances;

	/**
	 * Built lazily once and cached; CardInstances throws IllegalArgumentException unless the card
	 * types' totalAmount values add up to exactly 60.
	 */
	public CardInstances getCardInstances() {
		if (cardInstances == null) {
			cardInstances = new CardInstances(Card.instantiateCardsDependingOnMetroInformer(), 60, this);
		}
		return cardInstances;
	}

	/**
	 * Returns a map of all placed cards
	 */

	public Map<Card, List<BoardLocation>> getCardPlacements() {
		// Groups by Card equality (connections, id, totalAmount); locations are added in row-major
		// order, and only regular cards appear.
		Map<Card, List<BoardLocation>> placements = new HashMap<>();
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				Card card = board[i][j];
				if (card.isRegular()) {
					if (placements.containsKey(card)) {
						placements.get(card).add(new BoardLocation(i, j));
					} else {
						List<BoardLocation> value = new ArrayList<>(card.totalAmount);
						value.add(new BoardLocation(i, j));
						placements.put(card, value);
					}
				}
			}
		}
		return placements;
	}

	/**
	 * True for index 3 or 4, the rows and columns that contain the central station block.
	 */
	public static boolean hasMittelStation(int value) {
		return value == 3 || value == 4;
	}

	public static boolean zentrum(int x, int y) {
		return (x == 3 && (y == 3 || y == 4)) || (x == 4 && (y == 3 || y == 4));
	}

	/**
	 * Moves one step with no bounds check, so the result can have -1 or 8 as a coordinate; callers
	 * must check with imFeld.
	 */
	public static BoardLocation getNewLocationFromDirection(int zeile, int spalte, Direction direction) {
		int neueZeile = zeile;
		int neueSpalte = spalte;
		if (direction == Direction.North) {
			neueZeile--;
		}
		if (direction == Direction.West) {
			neueSpalte--;
		}
		if (direction == Direction.South) {
			neueZeile++;
		}
		if (direction == Direction.East) {
			neueSpalte++;
		}

		return new BoardLocation(neueZeile, neueSpalte);
	}

	public Card getCardOnField(BoardLocation location) {
		return this.board[location.zeile][location.spalte];
	}

	public Optional<Board> generateNewTurnBoard(Card card, int zeile, int spalte) {

		// With allowInvalidMoves set, placement rules are skipped entirely and any card can
		// overwrite any cell.
		if (!legbar(card, zeile, spalte) && !allowInvalidMoves) {
			return Optional.empty();
		}

		// The copy keeps the same Card references; only the target cell differs.
		Card[][] newBoard = new Card[8][8];

		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board.length; j++) {
				newBoard[i][j] = ((i == zeile) && (j == spalte)) ? card : board[i][j];
			}
		}

		MetroLine[] newLines = new MetroLine[lines.length];

		// Each line is advanced against this old board, not the new grid.
		for (int i = 0; i < lines.length; i++) {

			newLines[i] = lines[i].generateNewTurnMetroLine(this, card, zeile, spalte);
		}

		return Optional.of(new Board(newBoard, newLines, allowInvalidMoves));
	}

	/**
	 * Accepts exactly the eight cells around the 2x2 centre, e.g. (2,3) and (4,5) but not (2,2).
	 */
	public static boolean isNextToMiddleStation(BoardLocation location) {
		return ((location.spalte == 2 || location.spalte == 5) && (location.zeile == 3 || location.zeile == 4))
				|| ((location.zeile == 2 || location.zeile == 5) && (location.spalte == 3 || location.spalte == 4));
	}

	public List<BoardLocation> diff(Board other) {
		List<BoardLocation> differences = new ArrayList<>();

		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				// Compares references, so two equal Card objects from different sources still
				// count as a difference.
				if (other.board[i][j] != board[i][j]) {
					differences.add(new BoardLocation(i, j));
				}
			}
		}

		return differences;
	}

	/**
	 * True only inside 0..7 on both axes and outside the centre, e.g. (0,7) is true, (3,4) and
	 * (8,0) are false; the test is symmetric in x and y.
	 */
	public static boolean imFeld(int x, int y) {
		return (x != 3 || (y != 3 && y != 4)) && (x != 4 || (y != 3 && y != 4)) && x >= 0 && x < 8 && y >= 0 && y < 8;
	}

	public boolean adjazent(int z, int s) {
		boolean result = false;
		// The target itself must be an in-field EMPTY cell; the edge test runs first in each
		// branch so z - 1, z + 1, s - 1 and s + 1 never leave the grid.
		if (imFeld(z, s) && this.board[z][s] == Card.EMPTY) {

			// adjacent if the field touches the board edge or a placed card
			if (z == 0 || (this.board[z - 1][s] != Card.EMPTY && this.board[z - 1][s] != Card.MIDDLE_STATION)) {
				// A middle station next to the target does not count, so a cell like (2,3) with
				// empty neighbours is not adjacent; an UNKNOWN card does count as occupied.
				result = true;
			} else if (z == 7 || (this.board[z + 1][s] != Card.EMPTY && this.board[z + 1][s] != Card.MIDDLE_STATION)) {
				result = true;
			} else if (s == 0 || (this.board[z][s - 1] != Card.EMPTY && this.board[z][s - 1] != Card.MIDDLE_STATION)) {
				result = true;
			} else if (s == 7 || (this.board[z][s + 1] != Card.EMPTY && this.board[z][s + 1] != Card.MIDDLE_STATION)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Skips UNKNOWN and EMPTY hand slots and stops at the first card that fits anywhere.
	 */
	public boolean legbar(Player player) {

		boolean result = false;

		for (Card card : player.currentHand) {
			if (card != Card.UNKNOWN && card != Card.EMPTY && legbar(card)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Scans all 64 cells; centre and occupied cells fail inside adjazent.
	 */
	public boolean legbar(Card card) {
		for (int z = 0; z < 8; z++) {
			for (int s = 0; s < 8; s++) {
				if (legbar(card, z, s)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the lookup cell nearest to location, never linestart itself; a strict comparison
	 * keeps the earliest row on ties.
	 */
	public static BoardLocation lookUpClosestNextToStation(BoardLocation location, BoardLocation linestart) {
		int min = Integer.MAX_VALUE;
		int minIndex = -1;
		// Strict < keeps the lowest index on ties.
		for (int i = 0; i < nextToStationLookup.length; i++) {
			int distance = location.distance(nextToStationLookup[i][0], nextToStationLookup[i][1]);
			// Because distances are truncated, (1,1) gets distance 1 to both (0,0) and (1,0), so
			// row 0, the cell (0,0), wins unless linestart is (0,0).
			if (min > distance && !linestart.equals(nextToStationLookup[i][0], nextToStationLookup[i][1])) {
				min = distance;
				minIndex = i;
			}
		}
		return new BoardLocation(nextToStationLookup[minIndex][0], nextToStationLookup[minIndex][1]);
	}

	/**
	 * Applies the same border rules as legbar but without adjazent, so it does not require the
	 * cell to be empty or next to a placed card.
	 */
	public boolean legbarIgnoreAdjazenz(Card card, int z, int s) {

		// On each border one connections index may not map to itself: index 0 in row 0, 1 in
		// column 7, 2 in row 7, 3 in column 0. Corners also forbid the two cross mappings between
		// their borders' indices. At (7,0) the rules depend on whether lines[15] and lines[16]
		// have ownerID -1, and only that cell reads those lines.
		return !(z == 0 && s == 0 && (card.connections[0] == 3 || card.connections[3] == 0))

				&& !(z == 0 && s == 7 && (card.connections[0] == 1 || card.connections[1] == 0))

				&& !(z == 7 && s == 0 && ((lines[16].ownerID != -1 && card.connections[2] == 3)
						|| (lines[15].ownerID != -1 && card.connections[3] == 2)))

				&& !(z == 7 && s == 7 && (card.connections[2] == 1 || card.connections[1] == 2))

				&& !(z == 0 && (card.connections[0] == 0))

				&& !(z == 7 && !(s == 0 && lines[16].ownerID == -1) && (card.connections[2] == 2))

				&& !(s == 0 && !(z == 7 && lines[15].ownerID == -1) && (card.connections[3] == 3))

				&& !(s == 7 && (card.connections[1] == 1));
	}

	public boolean legbar(Card card, int z, int s) {

		// adjazent is evaluated first, so a cell outside the grid returns false before any
		// connections are read.
		return adjazent(z, s)

				&& !(z == 0 && s == 0 && (card.connections[0] == 3 || card.connections[3] == 0))

				&& !(z == 0 && s == 7 && (card.connections[0] == 1 || card.connections[1] == 0))

				&& !(z == 7 && s == 0 && ((lines[16].ownerID != -1 && card.connections[2] == 3)
						|| (lines[15].ownerID != -1 && card.connections[3] == 2)))

				&& !(z == 7 && s == 7 && (card.connections[2] == 1 || card.connections[1] == 2))

				&& !(z == 0 && (card.connections[0] == 0))

				&& !(z == 7 && !(s == 0 && lines[16].ownerID == -1) && (card.connections[2] == 2))

				&& !(s == 0 && !(z == 7 && lines[15].ownerID == -1) && (card.connections[3] == 3))

				&& !(s == 7 && (card.connections[1] == 1));
	}

}
