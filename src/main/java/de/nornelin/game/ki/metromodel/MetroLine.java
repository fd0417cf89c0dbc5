/*
 * Models one metro line as an immutable snapshot of its owner, the board locations it has passed,
 * the field and direction where its open end waits, and whether it is closed. Turn simulation
 * calls generateNewTurnMetroLine to follow a newly placed card, and diffToOlderVersion compares
 * the result with the previous snapshot. The scoring methods rate an open line by its traversed
 * length plus a graph search from its end: shortest distance to a station, longest path, or an
 * expected length over the four possible card exits. getMinimumPotential stores its result on the
 * instance, so a snapshot serves one board state.
 */
package de.nornelin.game.ki.metromodel;

import de.nornelin.game.ki.metromodel.graph.Graph;
import de.nornelin.game.ki.metromodel.graph.Node;
import de.nornelin.game.ki.metromodel.util.Lazzy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MetroLine {

	/**
	 * Shortest-distance array from the last search in getMinimumPotential, indexed by node id,
	 * with Integer.MAX_VALUE for unreachable nodes.
	 */
	private int[] distances = null;
	/**
	 * Cached result of getMinimumPotential; -1 means not yet computed.
	 */
	private int result = -1;
	double[] maxDistances = null;

	public final int id;
	public final int ownerID;
	public final Board.BoardLocation[] traversedLocations;
	public final boolean finished;
	public final Board.BoardLocation currentLocation;
	public final Direction currentDirection;

	public MetroLine(
			int id,
			int ownerID,
			Board.BoardLocation[] traversedLocations,
			Board.BoardLocation currentLocation,
			Direction currentDirection,
			boolean finished
	) {
		this.id = id;
		this.ownerID = ownerID;
		this.traversedLocations = traversedLocations;
		this.finished = finished;
		this.currentLocation = currentLocation;
		this.currentDirection = currentDirection;
	}

	/**
	 * Measures from the open end to a field next to the station where the line began, so an empty
	 * line scores 0.
	 */
	public int findMinimumDistanceToStation() {
		return traversedLocations.length > 0
				? findMinimumDistanceToStation(currentLocation, traversedLocations[0])
				: 0;
	}

	/**
	 * Small demo that prints the distance from (1, 2) to a field next to the station at (0, 0).
	 */
	public static void main(String[] args) {
		Board.BoardLocation l = new Board.BoardLocation(1, 2);
		System.out.println(findMinimumDistanceToStation(l, new Board.BoardLocation(0, 0)));
	}

	/**
	 * A closed line scores its length; an open one adds the longest path the graph search finds
	 * from the open end within limit.
	 */
	public double getMaxPotentialWithinLimit(Board board, int limit) {
		if (finished) {
			return 0 + traversedLocations.length;
		}
		Board.BoardLocation curl = currentLocation;
		Direction direction = currentDirection;
		int length = traversedLocations.length;
		return board.graph.searchLongestPath(board, curl.zeile, curl.spalte, direction.directionValue, limit, 20) + length;
	}

	/**
	 * Picks the station with the largest search distance, where a middle station wins once its
	 * doubled distance beats the best so far. A best value of 0 or below gives (0, false).
	 * getMiddleStationNodeIds must be sorted for the binary searches.
	 */
	private MaximumDistanceResult findMaximumDistanceToStation(Board board, int limit) {
		if (finished) {
			return new MaximumDistanceResult(0, false);
		}
		Graph graph = board.graph;
		maxDistances = graph.breadthFirstSearchMaxDistance(board, currentLocation.zeile, currentLocation.spalte, currentDirection.directionValue, limit);
		double maxDistance = Double.NEGATIVE_INFINITY;
		int stationId = -1;
		for (int id : graph.getStationNodeIds()) {
			if ((Arrays.binarySearch(graph.getMiddleStationNodeIds(), id) >= 0)) {
				if (maxDistances[id] * 2 > maxDistance) {
					maxDistance = maxDistances[id];
					stationId = id;
				}
			} else if (maxDistances[id] > maxDistance) {
				maxDistance = maxDistances[id];
				stationId = id;
			}
		}
		return maxDistance <= 0
				? new MaximumDistanceResult(0, false)
				: new MaximumDistanceResult(maxDistance, Arrays.binarySearch(graph.getMiddleStationNodeIds(), stationId) >= 0);
	}

	/**
	 * Only the first computation stores its value in result; later calls return it without
	 * searching again, whatever middleModifier is. Example: 4 traversed fields and a nearest
	 * allowed station at distance 3 give 7.
	 */
	public int getMinimumPotential(Board board, boolean middleModifier) {
		if (finished) {
			return 0 + traversedLocations.length;
		}
		if (result != -1) {
			return result;
		}
		Graph graph = board.graph;
		distances = graph.breadthFirstSearchMinDistances(board, currentLocation.zeile, currentLocation.spalte, currentDirection.directionValue);

		// distances to middle stations count double
		if (middleModifier) {
			int[] middleStationIDs = graph.getMiddleStationNodeIds();
			for (int j = 0; j < middleStationIDs.length; j++) {
				int stationId = middleStationIDs[j];
				// Unreachable entries stay at MAX_VALUE, because doubling them would overflow into
				// a negative value that wins the minimum.
				if (distances[stationId] != Integer.MAX_VALUE) {
					distances[stationId] *= 2;
				}
			}
		}

		int minDistance = Integer.MAX_VALUE;
		Node currentLocationNode = graph.getNode(currentLocation.zeile, currentLocation.spalte, currentDirection.directionValue);
		for (int id : graph.getStationNodeIds()) {
			// Skips the station whose id equals this line's id, and a line with no traversed
			// fields may not count a station directly linked to its end, unless the board allows
			// invalid moves.
			if (distances[id] < minDistance
					&& ((id != this.id)
					&& (traversedLocations.length != 0 || !graph.isEdgeBetween(board, currentLocationNode, graph.getNode(id)) || board.allowInvalidMoves))
			) {
				minDistance = distances[id];
			}
		}
		// With no allowed reachable station only the traversed length counts, and this value is
		// not stored in result.
		if (minDistance == Integer.MAX_VALUE) {
			return 0 + traversedLocations.length;
		}
		return result = traversedLocations.length + minDistance;
	}


	/**
	 * Looks up the field next to the station closest to linestart and returns its distance from
	 * start.
	 */
	private static int findMinimumDistanceToStation(Board.BoardLocation start, Board.BoardLocation linestart) {
		Board.BoardLocation closest = Board.lookUpClosestNextToStation(start, linestart);
		return closest.distance(start);
	}

	/**
	 * Throws unless both snapshots share an id. If either is closed, it checks the closed
	 * snapshot's fields, preferring the older one, for a field next to a middle station and stops
	 * at the first hit.
	 */
	public MetroLineDiff diffToOlderVersion(MetroLine older) {
		if (older.id != id) {
			throw new IllegalArgumentException("not the same id");
		}
		boolean middleStation = false;
		if (older.finished || finished) {
			Board.BoardLocation[] traversedLocations = older.finished
					? older.traversedLocations
					: this.traversedLocations;
			for (int i = 0; i < traversedLocations.length && !middleStation; i++) {
				if (Board.isNextToMiddleStation(traversedLocations[i])) {
					middleStation = true;
				}
			}
		}
		return new MetroLineDiff(
				older.finished,
				finished,
				middleStation
		);
	}

	/**
	 * Follows the line across the given card placed at (zeile, spalte) and the cards behind it.
	 */
	public MetroLine generateNewTurnMetroLine(Board board, Card card, int zeile, int spalte) {
		// A card placed elsewhere leaves the line unchanged, so the same instance is returned.
		if(!currentLocation.equals(zeile, spalte))
			return this;
		Board.BoardLocation location = currentLocation;
		Card fieldcard = card;
		Direction direction = currentDirection;
		List<Board.BoardLocation> visitedLocations = new ArrayList<>();
		for (int i = 0; i < traversedLocations.length; i++) {
			visitedLocations.add(traversedLocations[i]);
		}
		visitedLocations.add(currentLocation);
		// Each step leaves the field through the card's exit for the entry direction, enters the
		// neighbour, and turns the direction around to match that neighbour's entry side. It ends
		// at an empty field or on leaving the board.
		while (fieldcard != Card.EMPTY) {
			location = Board.getNewLocationFromDirection(location.zeile, location.spalte, fieldcard.traverse(direction));
			if (!Board.imFeld(location.zeile, location.spalte)) {
				break;
			}
			direction = fieldcard.traverseInverse(direction);
			// The placed field takes the given card rather than the board's content, so a line
			// passing the new card again follows it.
			if (!location.equals(zeile, spalte)) {
				fieldcard = board.getCardOnField(location);
			} else {
				fieldcard = card;
			}
			visitedLocations.add(location);
		}
		boolean outOfField = !Board.imFeld(location.zeile, location.spalte);
		// The final location is the new open end, so it leaves the traversed list; leaving the
		// board marks the line closed.
		visitedLocations.remove(location);
		return new MetroLine(
				id,
				ownerID,
				visitedLocations.toArray(new Board.BoardLocation[0]),
				location,
				direction,
				outOfField
		);
	}

	/**
	 * Tries all four exits a card could give the open end: each probe card connects the entry side
	 * to exit i only. The caller passes an array of length 4, which is filled with the end node
	 * reached for each exit.
	 */
	public OverrideSituation[] checkCardOverrideSituations(Board board, Node.NodeLengthTuple[] overrideDestinationNodes) {
		if (overrideDestinationNodes.length != 4) {
			throw new IllegalArgumentException("the list is supposed to be emptyd");
		}
		Node currentLocationNode = board.graph.getNode(currentLocation.zeile, currentLocation.spalte, currentDirection.directionValue);
		OverrideSituation[] results = new OverrideSituation[4];
		for (int i = 0; i < 4; i++) {
			final int[] connections = new int[4];
			connections[currentLocationNode.location.dir] = i;
			final Card fakeCard = new Card(-30, connections, 0);
			results[i] = checkCardOverrideSituation(
					board,
					fakeCard,
					overrideDestinationNodes,
					i
			);
		}
		return results;
	}

	/**
	 * The override card must give at most one edge from the end node; an empty list makes get(0)
	 * throw. The edge is followed to an empty field or station, starting the count at the
	 * traversed length, and the end is classed as CLOSED at a border station, BORDER_POSITION on
	 * the border, otherwise REGULAR.
	 */
	public OverrideSituation checkCardOverrideSituation(Board board, Card override, Node.NodeLengthTuple[] overrideDestinationNodes, int nodeIndex) {
		Node currentLocationNode = board.graph.getNode(currentLocation.zeile, currentLocation.spalte, currentDirection.directionValue);
		List<Node> edges = currentLocationNode.getOutgoingEdgesWithOverrideCard(board, board.graph.getNodeMap(), override);
		if (edges.size() > 1) {
			throw new IllegalStateException("traversing a card cant in result in more than 1 edge");
		}
		Node.NodeLengthTuple destination = edges.get(0).traverseToEmptyOrStation(board, board.graph.getNodeMap(), traversedLocations.length);
		Node.NodeLocation nodeLocation = destination.node.location;
		overrideDestinationNodes[nodeIndex] = destination;
		return nodeLocation.isBorderStation()
				? OverrideSituation.CLOSED
				: nodeLocation.isOnBorder()
				? OverrideSituation.BORDER_POSITION
				: OverrideSituation.REGULAR;
	}

	/**
	 * Picks the length an exit contributes: the two border cases use the length reached through
	 * the override card, while REGULAR asks for the longest-path value.
	 */
	public enum OverrideSituation {
		CLOSED {
			@Override
			double pickLength(Lazzy<Integer> max, double recursiveLength) {
				return recursiveLength;
			}
		},
		BORDER_POSITION {
			@Override
			double pickLength(Lazzy<Integer> max, double recursiveLength) {
				return recursiveLength;
			}
		},
		REGULAR {
			@Override
			double pickLength(Lazzy<Integer> max, double recursiveLength) {
				return max.get();
			}
		};

		/**
		 * @param max             the max length searched from the current position [currentLocations, currentDirection]
		 */
		abstract double pickLength(Lazzy<Integer> max, double recursiveLength);
	}

	/**
	 * Expected length over the four exits, each weighted by cardProbabilities[entry
	 * direction][exit]. Example: 3 traversed fields, a CLOSED exit of length 5 at 0.5 and a
	 * REGULAR exit with max 8 at 0.5 give 3 + 2.5 + 4 = 9.5.
	 */
	public double calculateMaxERW(double[][] cardProbabilities, Board board, int limit) {
		if (finished) {
			return 0 + traversedLocations.length;
		}
		// The longest-path search runs through get(), which this method reaches only for an empty
		// line or a REGULAR exit.
		Lazzy<Integer> max = new Lazzy<Integer>() {
			@Override
			public Integer calcValue() {
				Board.BoardLocation curl = currentLocation;
				Direction direction = currentDirection;
				return finished
						? 0
						: board.graph.searchLongestPath(board, curl.zeile, curl.spalte, direction.directionValue, limit, 20);
			}
		};
		if (traversedLocations.length == 0) {
			return max.get();
		}
		final Node.NodeLengthTuple[] destinationNodes = new Node.NodeLengthTuple[4];
		final OverrideSituation[] overrides = checkCardOverrideSituations(
				board,
				destinationNodes
		);
		final int[] distancesToEmpty = new int[4];
		int i;
		for (i = 0; i < distancesToEmpty.length; i++) {
			distancesToEmpty[i] = destinationNodes[i].length;
		}
		int entranceIndex = currentDirection.directionValue;
		double sum = 0.0;
		for (i = 0; i < overrides.length; i++) {
			sum += overrides[i].pickLength(max, distancesToEmpty[i]) * cardProbabilities[entranceIndex][i];
		}
		return traversedLocations.length + sum;
	}

	public static MetroLine[] initializeMetroLines(Player[] players, int[] metroBesitzer, int[][] metroPos, long[][] trace, int[] tracelength, boolean[] finished) {
		MetroLine[] lines = new MetroLine[tracelength.length];
		for (int i = 0; i < tracelength.length; i++) {
			Board.BoardLocation[] visitedLocations = new Board.BoardLocation[tracelength[i]];
			for (int j = 0; j < tracelength[i]; j++) {
				// Each step packs a row and a column into 3 bits, so step j sits at bits 3j to
				// 3j+2, values 0 to 7; for example step 2 is bits 6 to 8.
				int zeile = (int) ((trace[i][0] >> j * 3) & 0b111L);
				int spalte = (int) ((trace[i][1] >> j * 3) & 0b111L);
				visitedLocations[j] = new Board.BoardLocation(zeile, spalte);
			}
			// An owner of -1 marks an unowned line, given Player.NOBODY's id.
			if (metroBesitzer[i] == -1) {
				lines[i] = new MetroLine(i, Player.NOBODY.id, visitedLocations, new Board.BoardLocation(metroPos[i][0], metroPos[i][1]), Direction.fromDirectionValue(metroPos[i][2]), finished[i]);
			} else {
				lines[i] = new MetroLine(i, players[metroBesitzer[i]].id, visitedLocations, new Board.BoardLocation(metroPos[i][0], metroPos[i][1]), Direction.fromDirectionValue(metroPos[i][2]), finished[i]);
			}
		}
		return lines;
	}

	/**
	 * The flag is true only when the line went from open to closed between the two snapshots and
	 * the diff found a middle station.
	 */
	public static class MetroLineDiff {
		public final boolean oldFinishedState, newFinishedState, middleStation;
		public final boolean wasClosedInMiddleStationSinceLastTurn;

		public MetroLineDiff(boolean oldFinishedState, boolean newFinishedState, boolean middleStation) {
			this.oldFinishedState = oldFinishedState;
			this.newFinishedState = newFinishedState;
			this.middleStation = middleStation;
			if (!oldFinishedState && newFinishedState && middleStation) {
				wasClosedInMiddleStationSinceLastTurn = true;
			} else {
				wasClosedInMiddleStationSinceLastTurn = false;
			}
		}
	}

	public static class MinimumDistanceResult {
		public static final MinimumDistanceResult empty = new MinimumDistanceResult(0, -1);

		public final double distance;
		public final int stationId;

		public MinimumDistanceResult(double distance, int stationId) {
			this.distance = distance;
			this.stationId = stationId;
		}

		/**
		 * Distance is compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ;
		 * hashCode uses the same bits to stay consistent.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			long temp;
			temp = Double.doubleToLongBits(distance);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			result = prime * result + stationId;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MinimumDistanceResult other = (MinimumDistanceResult) obj;
			if (Double.doubleToLongBits(distance) != Double.doubleToLongBits(other.distance))
				return false;
			if (stationId != other.stationId)
				return false;
			return true;
		}
	}

	private class StationDistance {
		public final int id;
		public final double distance;

		public StationDistance(int id, double distance) {
			this.id = id;
			this.distance = distance;
		}

		@Override
		public String toString() {
			return id + " " + distance;
		}
	}

	/**
	 * Traversed length plus the distance from the open end to a field next to the starting
	 * station.
	 */
	public int getPotential() {
		return traversedLocations.length + findMinimumDistanceToStation();
	}

	/**
	 * Non-static, so each instance is tied to the MetroLine that created it.
	 */
	public class MaximumDistanceResult {
		public final double distance;
		public final boolean middleStation;

		public MaximumDistanceResult(double distance, boolean middleStation) {
			this.distance = distance;
			this.middleStation = middleStation;
		}
	}
}
