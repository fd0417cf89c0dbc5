/*
 * Models the board as a graph of nodes keyed by NodeLocation (z, s, dir) and runs path searches
 * over it. The Board constructor builds the node map and records the node id of each
 * MetroInformer.ziele entry, copying those for which Board.zentrum holds into a second array; the
 * map-only constructor skips that step. Each search asks nodes for their outgoing edges against a
 * given board and returns arrays indexed by node id, so ids are expected to run from 0 to the node
 * count minus one. searchLongestPath tries unused cards depth-first with an explicit stack.
 * breadthFirstSearchMaxDistance grows a parent/child tree on the nodes themselves, so it resets
 * every node first and leaves that tree in place afterwards.
 */
package de.nornelin.game.ki.metromodel.graph;

import de.nornelin.game.MetroInformer;
import de.nornelin.game.ki.metromodel.Board;
import de.nornelin.game.ki.metromodel.Board.BoardLocation;
import de.nornelin.game.ki.metromodel.Card;
import de.nornelin.game.ki.metromodel.CardInstances;
import de.nornelin.game.ki.metromodel.CardInstances.CardInstance;
import de.nornelin.game.ki.metromodel.graph.Node.NodeLocation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class Graph {
	private static final boolean NEW_PARENT_EXISTS = true;
	private static final boolean NEW_PARENT_DOESNT_EXIST = false;
	/**
	 * One node id per MetroInformer.ziele entry, in the same order; only the Board constructor
	 * fills it, so the map-only constructor leaves every slot at 0.
	 */
	private int[] stationNodeIds = new int[MetroInformer.ziele.length];
	/**
	 * Holds up to eight ids, those for which Board.zentrum holds, in the order they appear in
	 * MetroInformer.ziele; unfilled slots stay 0.
	 */
	private int[] middleStationNodeIds = new int[8];

	protected Map<NodeLocation, Node> nodemap;

	public Graph(Board board) {
		nodemap = Node.createFromBoard(board);	

		int middleStationIndex = 0;
				
		for (int i = 0; i < MetroInformer.ziele.length; i++) {
			// Each ziele entry supplies z, s and dir; a location missing from the map makes cur
			// null and the next line throws.
			Node cur = nodemap.get(new NodeLocation(MetroInformer.ziele[i][0], MetroInformer.ziele[i][1], MetroInformer.ziele[i][2]));
			stationNodeIds[i] = cur.id;
			
			if (Board.zentrum(cur.location.z, cur.location.s)) {
				middleStationNodeIds[middleStationIndex++] = cur.id;
			}
		}
	}
	
	public Map<NodeLocation, Node> getNodeMap() {
		return Collections.unmodifiableMap(nodemap);
	}

	/**
	 * Uses the given map as is, without copying, and leaves both station id arrays unfilled.
	 */
	public Graph(Map<NodeLocation, Node> nodemap) {
		super();
		this.nodemap = nodemap;
	}
	
	/**
	 * Throws NullPointerException when no node exists at (z, s, dir), because get returns null
	 * there.
	 */
	public int getNodeId(int z, int s, int dir) {
		return nodemap.get(new NodeLocation(z, s, dir)).id;
	}
	
	public int[] getStationNodeIds() {
		return Arrays.copyOf(stationNodeIds, stationNodeIds.length);
	}
	
	public int[] getMiddleStationNodeIds() {
		return Arrays.copyOf(middleStationNodeIds, middleStationNodeIds.length);
	}
	
	public Node getNode(int z, int s, int dir) {
		return nodemap.get(new NodeLocation(z, s, dir));
	}

	public boolean isEdgeBetween(Board board, Node from, Node to) {
		return from.hasEdge(to, board, nodemap);
	}

	/**
	 * Linear scan over all nodes; returns null when no node carries this id.
	 */
	public Node getNode(int id) {
		for (Node node : nodemap.values()) {
			if (node.id == id) return node;
		}
		
		return null;
	}

	/**
	 * Unit-weight breadth-first search from the node at (z, s, dir). The result is indexed by node
	 * id, with 0 at the start and Integer.MAX_VALUE for nodes never reached; a node two edges away
	 * ends with 2.
	 */
	public int[] breadthFirstSearchMinDistances(Board board, int z, int s, int dir) {
		Node start = nodemap.get(new NodeLocation(z, s, dir));
		if (start == null) throw new NullPointerException("start node is null");

		int distance[] = new int[nodemap.values().size()];

		Queue<Node> q = new ArrayDeque<>(320);

		distance[start.id] = 0;
		q.offer(start);

		Collection<Node> nodes = nodemap.values();
		Set<Node> visited = new HashSet<>();

		// Every other slot starts at MAX_VALUE, which the loop below treats as the not-yet-seen
		// marker.
		for (Node node : nodes) {
			if (node != start) {
				distance[node.id] = Integer.MAX_VALUE;
			}
		}

		while (!q.isEmpty()) {
			Node u = q.poll();

			if (visited.contains(u)) continue;
			visited.add(u);

			for (Node v : u.getOutgoingEdges(board, nodemap)) {
				if (!visited.contains(v) && distance[v.id] == Integer.MAX_VALUE) {
					q.offer(v);
					distance[v.id] = distance[u.id] + 1;
				} else if (distance[v.id] > distance[u.id] + 1) {
					distance[v.id] = distance[u.id] + 1;
					q.offer(v);
				}
			}
		}

		return distance;
	}
	
	
	
	
	
	public double[] breadthFirstSearchMaxDistance(Board board, int z, int s, int dir, int limit) {
		return breadthFirstSearchMaxDistance(board, z, s, dir, limit, nodemap.values().size());
	}
	
	
	/**
	 * Depth-first search over card placements from (z, s, dir), using only cards not on the board.
	 * Returns the longest path length in nodes, doubled when the path ends at a station for which
	 * isMiddleStation holds. Returns -1 when the loop never runs, for example with cardLimit 0 or
	 * lengthLimit 0.
	 */
	public int searchLongestPath(Board board, int z, int s, int dir, int cardLimit, int lengthLimit) {
		CardInstances cards = board.getCardInstances();
		CardInstance[] instances = cards.getEntries();
		
		LinkedList<Card> unusedCards = new LinkedList<Card>();
		for (CardInstance instance : instances) {
			if (!instance.isUsedByBoard) {
				unusedCards.offer(instance.card);
			}
		}
		
		Node start = getNode(z, s, dir);		
		int maxPathLength = -1;
		List<Node> currentPath = new ArrayList<>(lengthLimit+1);			
		currentPath.add(start);		
		Map<BoardLocation, Card> currentPathCards = new HashMap<>(lengthLimit);
		Deque<StackData> stack = new ArrayDeque<>(lengthLimit);
		// Exits already tried from the current path end, indexed by exit direction 0 to 3.
		boolean[] directionUsed = new boolean[4];
		boolean useCardLimit = (cardLimit > -1) ? true : false;
		
		// The search stops once the card limit is reached (any cardLimit of -1 or less disables
		// this stop and instead caps each path at -cardLimit cards, below), once the path exceeds
		// lengthLimit, or once lengthLimit has been reached.
		while ((!useCardLimit || currentPathCards.size() < cardLimit) && currentPath.size() <= lengthLimit && maxPathLength < lengthLimit) {

			if ((!directionUsed[0] || !directionUsed[1] || !directionUsed[2] || !directionUsed[3])
					&& (currentPathCards.size() * -1) != cardLimit) {
				Node lastNode = currentPath.get(currentPath.size() - 1);
				
				// Takes the first legal unused card whose exit from lastNode is untried, and
				// removes it from unusedCards.
				ExitCardTuple tuple = findUnusedExit(board, unusedCards, lastNode, directionUsed);
				if (tuple != null) {
					directionUsed[tuple.exit] = true;
					// Pushes the array itself, so lastNode's tried exits come back on backtrack.
					stack.push(new StackData(lastNode, directionUsed));
					Node nextNode = lastNode.getOutgoingEdgeWithOverrideCard(board, nodemap, tuple.card);
					currentPathCards.put(lastNode.location.toBoardLocation(), tuple.card );
					// Follows existing tiles and the cards placed so far until a station or a dead
					// end; the returned node is the new path end.
					nextNode = advancePath(board, currentPath, currentPathCards, lastNode, nextNode);
					
					if (nextNode.location.isStation()) {
						// A path of 5 nodes ending at a middle station counts as 10.
						int length = (nextNode.location.isMiddleStation()) ? currentPath.size() * 2 : currentPath.size();
						if (length > maxPathLength) {
							maxPathLength = length;
						}	
						
						if (stack.isEmpty()) {
							return maxPathLength;
						}				
						
						directionUsed = backtrack(stack, currentPath, currentPathCards, unusedCards);
					} else {
						// A fresh array, because the new path end has not tried any exits yet.
						directionUsed = new boolean[4];
					}
				} else {
					int length = currentPath.size();					
					if (length > maxPathLength) {
						maxPathLength = length;
					}
					
					if (stack.isEmpty()) {
						return maxPathLength;
					}
					
					directionUsed = backtrack(stack, currentPath, currentPathCards, unusedCards);
				}
				
				int length = currentPath.size();					
				if (length > maxPathLength) {
					maxPathLength = length;
				}				
			} else {
				// All four exits are tried, or the negative card cap is reached: return to the
				// previous placement, or stop when there is none.
				if (stack.isEmpty()) {
					break;
				}
				directionUsed = backtrack(stack, currentPath, currentPathCards, unusedCards);
			}						
		}
		
		return maxPathLength;
	}
	
	private static double calcResult(Board board, int maxPathLength) {
		return maxPathLength;
	}
	
	/**
	 * Pops the last placement, trims currentPath back to the node where it was made, and returns
	 * its card to unusedCard. It hands back that node's tried-exit flags so the remaining exits
	 * can be tried.
	 */
	public static boolean[] backtrack(Deque<StackData> stack, List<Node> currentPath, Map<BoardLocation, Card> currentPathCards, LinkedList<Card> unusedCard) {
		StackData data = stack.pop();
		
		Node lastNode = data.currentNode;
		int endIndex = currentPath.indexOf(lastNode);
		int startIndex = currentPath.size() - 1;
		
		for (int i = startIndex; i > endIndex; i--) {
			currentPath.remove(i);
		}
		
		unusedCard.add(currentPathCards.remove(lastNode.location.toBoardLocation()));
		
		return data.directionsUsed;
	}
	
	/**
	 * Appends nextNode and keeps following single outgoing edges, treating currentPathCards as
	 * placed cards, until a station is added or no edge leads on. Throws IllegalArgumentException
	 * only when nextNode itself is null.
	 */
	private Node advancePath(Board board, List<Node> currentPath,
			Map<BoardLocation, Card> currentPathCards, Node lastNode, Node nextNode) {
		Node current = nextNode;
		
		while (current != null) {
			currentPath.add(current);

			if (current.location.isStation()) break;
			
			Node next = current.getOutgoingEdge(board, nodemap, currentPathCards);
			
			if (next == null) return current;
			current = next;
		}
		
		if (current == null) throw new IllegalArgumentException("Couldnt finish Path");
		
		return current;
	}

	/**
	 * Cards are tried in list order. A card counts when Board.legbarIgnoreAdjazenz accepts it at
	 * lastNode's cell or the board allows invalid moves, and its exit is connections indexed by
	 * lastNode's dir. Rejected cards stay in the list; the chosen one is removed and its exit
	 * flagged.
	 */
	private static ExitCardTuple findUnusedExit(Board board, LinkedList<Card> unusedCards, Node lastNode, boolean[] directionUsed) {
		for (Iterator<Card> iterator = unusedCards.iterator(); iterator.hasNext();) {
			Card unusedCard = iterator.next();
			
			if (board.legbarIgnoreAdjazenz(unusedCard, lastNode.location.z, lastNode.location.s) || board.allowInvalidMoves) {
				int exit = unusedCard.connections[lastNode.location.dir];
						
				if (!directionUsed[exit]) {
					iterator.remove();
					
					directionUsed[exit] = true;
					return new ExitCardTuple(exit, unusedCard);
				}
			}
			
		}
		
		return null;
	}

	/**
	 * One placement on the search stack: the node where a card was laid and the exits tried there
	 * so far.
	 */
	private static class StackData {
		public final Node currentNode;
		public final boolean[] directionsUsed;
		
		public StackData(Node currentNode, boolean[] directionsUsed) {
			this.currentNode = currentNode;
			this.directionsUsed = directionsUsed;
		}
	}
	
	private static class ExitCardTuple {
		public final int exit;
		public final Card card;
		
		public ExitCardTuple(int exit, Card card) {
			this.exit = exit;
			this.card = card;
		}
	}



	/**
	 * Grows a tree of longest distances from (z, s, dir) on the nodes' parent and child links. A
	 * node moves under a new parent only when that gives it a larger distance, forms no cycle and
	 * keeps the card mapping valid. Push and pop make the deque a stack, so expansion is
	 * last-in-first-out, and visited lets each node be expanded at most once.
	 */
	public double[] breadthFirstSearchMaxDistance(Board board, int z, int s, int dir, int limit, int distSize) {
		// child -> previous parent
		Map<Node, Node> childToOldParent = new HashMap<>();
		
		// Clears the parent, child and distance state left by an earlier run.
		for (Node node : nodemap.values()) {
			node.reset();
		}


		Set<Node> visited = new HashSet<>();
		CardInstances cardInstances = board.getCardInstances();

		Node start = nodemap.get(new NodeLocation(z, s, dir));
		start.setParentAndDistance(null, 0.0);


		Deque<Node> queue = new ArrayDeque<>(100);
		queue.push(start);

		while (!queue.isEmpty()) {
			Node node = queue.pop();

			List<Node> edges = node.getOutgoingEdges(board, nodemap);

			for (Node child: edges) {
				if (node.getChildren().contains(child)) continue;
				// Only a strictly longer route to child is taken; a reverted child has distance
				// negative infinity, so it qualifies again later.
				if (child.getDistance() < node.getDistance() + 1.0) {
					if (child.isOnInvalidPath(node) || searchNodeInParent(child, node)) {
						continue;
					}

					insertRelationship(childToOldParent, node, child);

					// A failed check undoes the move, restoring the parent recorded in
					// childToOldParent.
					if (!isCardMappingValid(child, node, cardInstances, limit)) {
						
						revertRelationship(child, childToOldParent.get(child), node, cardInstances, limit);
						
					} else {
						if (!visited.contains(child)) {
							queue.push(child);
							visited.add(child);
						}	
					}
				}
			}
		}
		
		
		double[] distance = new double[nodemap.values().size()];

		for (Node node : nodemap.values()) {
			distance[node.id] = node.getDistance();
		}
		
		System.out.println(visited.size());
		return distance;
	}

	/**
	 * Detaches child from its current parent and records that parent for a possible revert. It
	 * then hangs child under node at node's distance plus one.
	 */
	private void insertRelationship(Map<Node, Node> childToOldParent, Node node, Node child) {
		
		if (child.getParent() != null) {			
			childToOldParent.put(child, child.getParent());
			child.getParent().removeChild(child, NEW_PARENT_EXISTS);
		}
		
		node.addChild(child);	
		child.setParentAndDistance(node, node.getDistance() + 1.0);		
		
	}

	/**
	 * The restored distance is recomputed from oldParent's current distance, not taken from before
	 * the move.
	 */
	private void revertRelationship(Node child, Node oldParent, Node newParent, CardInstances instances, int limit) {
		
		if (oldParent != null) {
			// child hatte bereits einen parent der nicht newParent war
			// => alten parent wiederherstellen
			oldParent.addChild(child);
			newParent.removeChild(child, NEW_PARENT_EXISTS);
			child.setParentAndDistance(oldParent, oldParent.getDistance() + 1.0);
			
		} else {
			
			// child hatte nil als parent
			// => verbindung zwischen dem aktuellen parent und child entfernen
			newParent.removeChild(child, NEW_PARENT_DOESNT_EXIST);
			child.setParentAndDistance(null, Double.NEGATIVE_INFINITY);			
		}
		
	}

	/**
	 * True when attaching node under newParent would close a cycle, because the walk up from
	 * newParent meets node itself or a node in node's subtree. For example, if newParent lies in
	 * node's subtree, the first step already returns true.
	 */
	private boolean searchNodeInParent(Node node, Node newParent) {
		Set<Node> allChildNodes = node.gatherAllChildNodes();

		Node cur = newParent;

		while (cur != null) {
			if (cur.id == node.id || allChildNodes.contains(cur)) return true;
			cur = cur.getParent();
		}

		return false;
	}

	/**
	 * Checks node's whole subtree: each leaf must pass findCardInstanceMapping with limit, and the
	 * first failing child ends the check. Any node with 15 or more entries in getParents() fails
	 * at once.
	 */
	private boolean isCardMappingValid(Node node, Node parent, CardInstances instances, int limit) {
		if (node.getParents().size()>=15) {
			return false;
		}
		if (node.getChildren().isEmpty()) {
			return instances.findCardInstanceMapping(node, limit);
		} else {
			boolean doesExist = true;

			for (Iterator<Node> iterator = node.getChildren().iterator(); iterator.hasNext() && doesExist;) {
				Node child = iterator.next();
				doesExist = isCardMappingValid(child , node, instances, limit);
			}

			return doesExist;
		}		
	}

	

	/**
	 * Floyd–Warshall over unit edges, O(n³) in the node count. Unreachable pairs stay
	 * Integer.MAX_VALUE, and the diagonal holds the shortest cycle through a node rather than 0.
	 */
	public int[][] allPairsShortestPath(Board board) {
		int[][] distances = new int[nodemap.values().size()][nodemap.values().size()];
		
		for (int i = 0; i < distances.length; i++) {
			for (int j = 0; j < distances[i].length; j++) {
				distances[i][j] = Integer.MAX_VALUE;
			}
		}

		for (Node node : nodemap.values()) {
			List<Node> edges = node.getOutgoingEdges(board, nodemap);

			for (Node other : edges) {
				// Direct edges cost 1; a duplicate edge just writes 1 again.
				distances[node.id][other.id] = 1;
			}
		}		
		


		int n = nodemap.values().size();		

		for (int k = 0; k < n; k++) {
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++) {
					// unreachable pairs would overflow when added
					if (distances[i][k] != Integer.MAX_VALUE && distances[k][j] != Integer.MAX_VALUE
							&& distances[i][j] > distances[i][k] + distances[k][j]) {
						distances[i][j] = distances[i][k] + distances[k][j];
					}							
				}
			}
		}

		return distances;
	}
	
	
	/**
	 * Orders nodes by ascending value in the given distance array, looked up by node id.
	 */
	private class NodeComp implements Comparator<Node> {
		private double[] distance;
		
		public NodeComp(double[] distance) {
			this.distance = distance;
		}

		@Override
		public int compare(Node o1, Node o2) {
			return Double.compare(distance[o1.id], distance[o2.id]);
		}
	}

}
