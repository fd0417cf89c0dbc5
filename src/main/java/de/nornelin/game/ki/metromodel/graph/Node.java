/*
 * Models the metro board as a graph of nodes, one for each side (dir) of each cell at row z and
 * column s, plus extra station nodes; createFromBoard builds the lookup map keyed by NodeLocation.
 * A node's outgoing edges come from the card on its cell: a non-empty card leads to one neighbour
 * node, and an empty cell leads to all four neighbours. Nodes also form a search tree through
 * parent and children links carrying a distance. setParentAndDistance pushes new distances down to
 * every child recursively and drops the cached ancestor chain, same-cell ancestors and location
 * grouping.
 */
package de.nornelin.game.ki.metromodel.graph;

import de.nornelin.game.MetroInformer;
import de.nornelin.game.ki.metromodel.Board;
import de.nornelin.game.ki.metromodel.Board.BoardLocation;
import de.nornelin.game.ki.metromodel.Card;
import de.nornelin.game.ki.metromodel.Direction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Node {
	/**
	 * Cache filled by groupChainByLocation and dropped by setParent whenever the parent changes.
	 */
	private Map<BoardLocation, List<Node>> locationMapping;
	/**
	 * Filled on the first call of getOutgoingEdges(board, nodemap) and not cleared by any method
	 * here, so later calls return edges for the board seen on that first call.
	 */
	private List<Node> outgoingEdges = null;
	private int cardInstanceId = -1;
	private List<Node> parents = null;
	/**
	 * NEGATIVE_INFINITY marks a node not reached by the search; reset and childRemoved restore it.
	 */
	private double distance = Double.NEGATIVE_INFINITY;
	private List<Node> children = null;
	private List<Node> parentsAtSamePosition = null;
	/**
	 * Memo for findChild, valid only while the same list instance is passed again.
	 */
	private Node foundChild = null;
	private List<Node> listOfFoundChild = null;
	public final NodeLocation location;
	public final int id;
	private int depth;

	/**
	 * Walks the parent links, nearest ancestor first and root last; the list is cached until
	 * setParent clears it.
	 */
	public List<Node> getParents() {
		if (parents == null) {
			parents = new ArrayList<>(20);
			Node cur = getParent();
			while (cur != null) {
				parents.add(cur);
				cur = cur.getParent();
			}
		}

		return parents;
	}

	public double getDistance() {
		return distance;
	}

	private void setDistance(double distance) {
		this.distance = distance;
	}

	public Node(final int z, final int s, final int dir, final int id) {
		this.location = new NodeLocation(z, s, dir);
		this.id = id;
		this.depth = 0;
		this.parent = null;
	}

	public void addChild(Node child) {
		if (this.children == null) {
			this.children = new ArrayList<>(4);
		}

		this.children.add(child);
	}

	/**
	 * With newParent false, the removed child and its whole subtree lose their parent and get
	 * distance NEGATIVE_INFINITY; with true, the child is left as is so the caller can attach it
	 * elsewhere.
	 */
	public void removeChild(Node child, boolean newParent) {
		this.children.remove(child);
		child.childRemoved(this, newParent);

	}

	public List<Node> getChildren() {
		if (children == null) {
			this.children = new ArrayList<>(4);
		}

		return children;
	}

	public void clearChildren() {
		this.children = null;
	}

	private void childRemoved(Node caller, boolean newParent) {
		if (!newParent) {
			// reset
			this.setParentAndDistance(null, Double.NEGATIVE_INFINITY);
		}

	}

	/**
	 * Called on each child when its parent changes, giving distance parent + 1 (parent at 3 gives
	 * child 4), which then cascades further down.
	 */
	private void chainChanged(Node caller) {
		if (caller == null) {
			this.setParentAndDistance(null, Double.NEGATIVE_INFINITY);
		} else {
			this.setParentAndDistance(caller, caller.distance + 1);
		}
	}

	/**
	 * True for a station whose parent is a root, meaning the station is reached in one step from
	 * the start of the chain.
	 */
	public boolean isOnInvalidPath() {
		return getParent() != null && location.isStation() && this.getParent().getParent() == null;
	}

	/**
	 * Same test made before linking: a station directly after a node where a metro line starts.
	 */
	public boolean isOnInvalidPath(final Node newParent) {
		return location.isStation() && newParent.isMetroLineStart();
	}

	/**
	 * Matches border cells whose dir lies on the outer edge: row 0 with dir 0, row 7 with dir 2,
	 * column 0 with dir 3, column 7 with dir 1; corner cells accept both of their edge directions,
	 * e.g. (0,0) with dir 0 or 3.
	 */
	public boolean isMetroLineStart() {
		boolean result = false;
		if (location.z == 0 && location.s == 0) {
			result = location.dir == 3 || location.dir == 0;
		} else if (location.z == 7 && location.s == 0) {
			result = location.dir == 3 || location.dir == 2;
		} else if (location.z == 0 && location.s == 7) {
			result = location.dir == 0 || location.dir == 1;
		} else if (location.z == 7 && location.s == 7) {
			result = location.dir == 2 || location.dir == 1;
		} else if (location.z == 0 && location.dir == 0) {
			result = true;
		} else if (location.z == 7 && location.dir == 2) {
			result = true;
		} else if (location.s == 0 && location.dir == 3) {
			result = true;
		} else if (location.s == 7 && location.dir == 1) {
			result = true;
		}

		return result;
	}

	/**
	 * Groups this node and its ancestors by board cell; the LinkedHashMap keeps this node's cell
	 * first, then cells in order of first appearance going up the chain, with nodes inside a group
	 * in chain order.
	 */
	public Map<BoardLocation, List<Node>> groupChainByLocation() {
		final List<Node> parents = this.getParents();
		locationMapping = new LinkedHashMap<>(parents.size() / 4 + 10);

		// list for current node
		ArrayList<Node> nodesAtLocation = new ArrayList<>(4);
		nodesAtLocation.add(this);
		locationMapping.put(location.toBoardLocation(), nodesAtLocation);

		// group cards by position on board / card
		for (final Node n : parents) {
			if (!locationMapping.containsKey(n.location.toBoardLocation())) {
				nodesAtLocation = new ArrayList<>(4);

				nodesAtLocation.add(n);
				locationMapping.put(n.location.toBoardLocation(), nodesAtLocation);
			} else {
				locationMapping.get(n.location.toBoardLocation()).add(n);
			}
		}

		return locationMapping;
	}

	public static class LocationGroup {
		public final BoardLocation location;
		public final List<Node> nodes;

		public LocationGroup(final BoardLocation location, final List<Node> nodes) {
			this.location = location;
			this.nodes = nodes;
		}
	}

	public void resetFoundChild() {
		this.foundChild = null;
		this.listOfFoundChild = null;
	}

	/**
	 * Returns the first node in nodes whose parent is this, or null. A found child is reused while
	 * the same list object is passed, but a null result is searched again each call;
	 * resetFoundChild must be called after the tree changes.
	 */
	public Node findChild(final List<Node> nodes) {
		if (listOfFoundChild == null || foundChild == null || listOfFoundChild != nodes) {
			foundChild = null;
			listOfFoundChild = nodes;
			for (final Node potentialChild : nodes) {
				if (potentialChild.getParent() == this) {
					foundChild = potentialChild;
					break;
				}
			}
			return foundChild;
		} else {
			return foundChild;
		}

	}

	/**
	 * Ancestors standing on this node's cell, nearest first, cached until setParent.
	 */
	public List<Node> getParentsAtSamePosition() {
		if (parentsAtSamePosition == null) {

			final List<Node> p = this.getParents();
			parentsAtSamePosition = new ArrayList<>(4);

			// The size check runs before each add, so the search stops after five matches.
			for (int i = 0; i < p.size() && parentsAtSamePosition.size() <= 4; i++) {
				final Node n = p.get(i);

				if (n.isAtBoardLocation(location.z, location.s)) {
					parentsAtSamePosition.add(n);
				}
			}

		}

		return parentsAtSamePosition;
	}

	int getDepth() {
		return depth;
	}

	void setDepth(final int depth) {
		this.depth = depth;
	}

	public boolean isAtBoardLocation(final int z, final int s) {
		return location.z == z && location.s == s;
	}

	private Node parent;

	public Node getParent() {
		return parent;
	}

	/**
	 * Depth-first collection of all descendants; the set removes duplicates.
	 */
	public Set<Node> gatherAllChildNodes() {
		final Set<Node> childNodes = new HashSet<>();

		for (final Node c : getChildren()) {
			childNodes.add(c);
			childNodes.addAll(c.gatherAllChildNodes());
		}

		return childNodes;
	}

	/**
	 * Uses setParent rather than setParentAndDistance, so former children are not updated and keep
	 * pointing at this node.
	 */
	void reset() {
		clearChildren();
		this.setDistance(Double.NEGATIVE_INFINITY);
		setParent(null);
	}

	/**
	 * Parent must be set first so caches are invalidated, and distance before the loop, because
	 * each child reads this.distance to compute its own.
	 */
	void setParentAndDistance(final Node parent, final double distance) {
		setParent(parent);
		this.setDistance(distance);

		// RECURSIVE CONTINUIATION
		for (Node child : getChildren()) {
			child.chainChanged(this);
		}
	}

	private void setParent(final Node parent) {
		this.parent = parent;
		this.parents = null;
		this.parentsAtSamePosition = null;
		this.locationMapping = null;
	}

	@Override
	public String toString() {
		return location.toString() + "id: " + id + " depth: " + depth;
	}

	/**
	 * Ignores dir and measures in cells, e.g. (0,0) to (3,4) gives 5.
	 */
	public double calculateEuklidNodeDistance(final Node n) {
		final NodeLocation otherLocation = n.location;
		return Math.sqrt(Math.pow(location.z - otherLocation.z, 2) + Math.pow(location.s - otherLocation.s, 2));
	}

	public boolean hasEdge(final Node node, final Board board, final Map<NodeLocation, Node> nodemap) {
		return getOutgoingEdges(board, nodemap).contains(node);
	}

	/**
	 * Off-board locations such as border stations have no card and so no outgoing edges.
	 */
	public synchronized List<Node> getOutgoingEdges(final Board board, final Map<NodeLocation, Node> nodemap) {
		if (outgoingEdges == null) {
			final boolean imFeld = Board.imFeld(location.z, location.s);
			if (imFeld) {
				final Card card = board.board[location.z][location.s];
				outgoingEdges = getOutgoingEdges(nodemap, card);
			} else {
				outgoingEdges = new ArrayList<>();
			}
		}
		return outgoingEdges;
	}

	/**
	 * Follows single edges until a node with zero or several edges (off-board or empty cell) and
	 * returns it with l plus one for each node visited, so a node that stops at once with l = 0
	 * gives length 1.
	 */
	public NodeLengthTuple traverseToEmptyOrStation(final Board board, final Map<NodeLocation, Node> nodemap,
			final int l) {
		final List<Node> edges = this.getOutgoingEdges(board, nodemap);
		if (edges.size() > 1 || edges.size() == 0) {
			return new NodeLengthTuple(this, l + 1);
		} else {
			return edges.get(0).traverseToEmptyOrStation(board, nodemap, l + 1);
		}
	}

	/**
	 * Counts the steps to that same stopping node, 0 if this node stops at once.
	 */
	public int checkDistanceToEmpty(final Board board, final Map<NodeLocation, Node> nodemap) {
		final List<Node> edges = this.getOutgoingEdges(board, nodemap);
		if (edges.size() > 1 || edges.size() == 0) {
			return 0;
		} else {
			return edges.get(0).checkDistanceToEmpty(board, nodemap) + 1;
		}
	}

	public List<Node> getOutgoingEdgesWithOverrideCard(final Board board, final Map<NodeLocation, Node> nodemap,
			final Card override) {
		final boolean imFeld = Board.imFeld(location.z, location.s);
		if (imFeld) {
			return getOutgoingEdges(nodemap, override);
		} else {
			return new ArrayList<>();
		}

	}

	/**
	 * Uses only the given card, ignoring the board; returns null if the target location has no
	 * node in nodeMap.
	 */
	public Node getOutgoingEdgeWithOverrideCard(final Board board, final Map<NodeLocation, Node> nodeMap,
			final Card override) {
		if (override == Card.EMPTY) {
			throw new IllegalArgumentException("Empty card not supported");
		}

		// traverse maps this node's side to the side the track leaves by, which picks the
		// neighbour cell; traverseInverse of the same side gives the dir stored in the target
		// location.
		Direction direction = override.traverseInverse(Direction.fromDirectionValue(location.dir));
		// get location which this edge is pointing to
		final NodeLocation otherLocation = getOutgoingEdgeNodeLocation(location.z, location.s,
				override.traverse(Direction.fromDirectionValue(location.dir)), direction);

		return nodeMap.get(otherLocation);
	}

	/**
	 * An override wins over the board even when it is EMPTY, which then throws; an EMPTY board
	 * card instead returns null.
	 */
	public Node getOutgoingEdge(final Board board, final Map<NodeLocation, Node> nodeMap,
			final Map<BoardLocation, Card> overrideMap) {
		Card card;
		if (overrideMap.containsKey(this.location.toBoardLocation())) {
			card = overrideMap.get(this.location.toBoardLocation());
		} else {
			card = board.board[this.location.z][this.location.s];
			if (card == Card.EMPTY) {
				return null;
			}
		}

		return getOutgoingEdgeWithOverrideCard(board, nodeMap, card);
	}

	/**
	 * Throws NullPointerException when a computed neighbour location has no node in nodemap.
	 */
	public List<Node> getOutgoingEdges(final Map<NodeLocation, Node> nodemap, final Card card) {
		List<Node> edges;
		if (card != Card.EMPTY) {
			Direction direction = card.traverseInverse(Direction.fromDirectionValue(location.dir));
			final NodeLocation otherLocation = getOutgoingEdgeNodeLocation(location.z, location.s,
					card.traverse(Direction.fromDirectionValue(location.dir)), direction);

			edges = new ArrayList<>(1);
			edges.add(nodemap.get(otherLocation));

			if (edges.contains(null)) {
				throw new NullPointerException();
			}
		} else {
			// On an empty cell each side leads to the adjacent cell, entering at the opposite
			// side.
			final NodeLocation northLocation = getOutgoingEdgeNodeLocation(location.z, location.s, Direction.North,
					Direction.North.invert());
			final NodeLocation westLocation = getOutgoingEdgeNodeLocation(location.z, location.s, Direction.West,
					Direction.West.invert());
			final NodeLocation southLocation = getOutgoingEdgeNodeLocation(location.z, location.s, Direction.South,
					Direction.South.invert());
			final NodeLocation eastLocation = getOutgoingEdgeNodeLocation(location.z, location.s, Direction.East,
					Direction.East.invert());

			edges = new ArrayList<>(4);
			edges.add(nodemap.get(northLocation));
			edges.add(nodemap.get(westLocation));
			edges.add(nodemap.get(southLocation));
			edges.add(nodemap.get(eastLocation));

			if (edges.contains(null)) {
				throw new NullPointerException();
			}
		}

		return edges;
	}

	/**
	 * Moves one cell: North row - 1, West column - 1, South row + 1, East column + 1; e.g. (2,5)
	 * going East gives (2,6) with toDirection's value.
	 */
	public static NodeLocation getOutgoingEdgeNodeLocation(final int zeile, final int spalte,
			final Direction fromDirection, final Direction toDirection) {
		int neueZeile = zeile;
		int neueSpalte = spalte;

		if (fromDirection == Direction.North) {
			neueZeile--;
		}
		if (fromDirection == Direction.West) {
			neueSpalte--;
		}
		if (fromDirection == Direction.South) {
			neueZeile++;
		}
		if (fromDirection == Direction.East) {
			neueSpalte++;
		}

		return new NodeLocation(neueZeile, neueSpalte, toDirection.directionValue);
	}

	public static class NodeLocation {
		private BoardLocation boardLocation = null;
		public final int z;
		public final int s;
		public final int dir;

		private final int hash;

		public NodeLocation(final int z, final int s, final int dir) {
			this.z = z;
			this.s = s;
			this.dir = dir;
			this.hash = calcHash();
		}

		/**
		 * Outermost rows and columns of the 8 by 8 grid.
		 */
		public boolean isOnBorder() {
			return z == 0 || z == 7 || s == 0 || s == 7;
		}

		/**
		 * Stations sit one step outside the grid, at -1 or 8.
		 */
		public boolean isBorderStation() {
			return z == 8 || z == -1 || s == 8 || s == -1;
		}

		/**
		 * The 2 by 2 centre, rows and columns 3 and 4.
		 */
		public boolean isMiddleStation() {
			return (z == 3 || z == 4) && (s == 3 || s == 4);
		}

		public boolean isStation() {
			return isMiddleStation() || isBorderStation();
		}

		@Override
		public String toString() {
			return "z: " + z + " s: " + s + " dir: " + dir;
		}

		@Override
		public int hashCode() {
			return hash;
		}

		/**
		 * Equal coordinates always give equal hashes, so the hash check only repeats the
		 * coordinate test.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean result = true;
			if (!(obj instanceof NodeLocation)) {
				result = false;
			} else {
				if (this != obj) {
					NodeLocation other = (NodeLocation) obj;
					if (this.z != other.z || s != other.s || dir != other.dir) {
						result = false;
					} else if (hash != other.hash) {
						result = false;
					}
				}

			}

			return result;
		}

		public BoardLocation toBoardLocation() {
			if (boardLocation == null) {
				this.boardLocation = new BoardLocation(z, s);
			}
			return boardLocation;
		}

		/**
		 * E.g. (0,0,0): 17 × 37 = 629, × 37 = 23273, × 37 = 861101.
		 */
		private int calcHash() {
			int hash = 17;
			final int m = 37;

			hash = hash * m + z;
			hash = hash * m + s;
			hash = hash * m + dir;

			return hash;
		}
	}

	/**
	 * Creates four nodes for each cell outside the centre, ids counting up in row-major order,
	 * then one node per entry of MetroInformer.ziele read as z, s, dir. Both loops use
	 * board.board.length, so the board is treated as square.
	 */
	public static Map<NodeLocation, Node> createFromBoard(final Board board) {
		final Map<NodeLocation, Node> nodemap = new LinkedHashMap<>();

		int id = 0;
		for (int i = 0; i < board.board.length; i++) {
			for (int j = 0; j < board.board.length; j++) {
				final boolean zentrum = Board.zentrum(i, j);
				if (!zentrum) {
					Node n = new Node(i, j, 0, id++);
					nodemap.put(n.location, n);
					n = new Node(i, j, 1, id++);
					nodemap.put(n.location, n);
					n = new Node(i, j, 2, id++);
					nodemap.put(n.location, n);
					n = new Node(i, j, 3, id++);
					nodemap.put(n.location, n);
				}
			}
		}

		for (final int[] station : MetroInformer.ziele) {
			final Node node = new Node(station[0], station[1], station[2], id++);
			nodemap.put(node.location, node);
		}

		return nodemap;

	}

	/**
	 * Non-static, so each instance is tied to an enclosing Node; holds the stopping node and
	 * length from traverseToEmptyOrStation.
	 */
	public class NodeLengthTuple {
		public final Node node;
		public final int length;

		public NodeLengthTuple(Node node, int length) {
			this.node = node;
			this.length = length;
		}
	}
}
