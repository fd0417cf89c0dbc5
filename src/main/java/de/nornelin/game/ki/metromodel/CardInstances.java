/*
 * Expands card types into 60 individual copies, each with a numeric id, and marks the copies
 * already on a board with their location. findCardInstanceMapping uses these copies to test
 * whether a node chain can be realised: each board location the chain touches needs either the
 * card already placed there or a distinct unplaced copy whose connections match the chain's moves.
 */
package de.nornelin.game.ki.metromodel;

import de.nornelin.game.ki.metromodel.graph.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardInstances {

	/**
	 * An inner class, so each instance belongs to a CardInstances object.
	 */
	public class CardInstance {

		public final int id;
		public final Card card;
		public final int[] connections;
		public final boolean isUsedByBoard;
		public final Board.BoardLocation location;

		public CardInstance(int id, Card card) {
			this.id = id;
			this.card = card;
			this.connections = card.connections;
			this.isUsedByBoard = false;
			this.location = null;
		}

		/**
		 * Used only for copies taken from the board; isUsedByBoard keeps them out of the free pool
		 * in findCardInstanceMapping.
		 */
		public CardInstance(int id, Card card, Board.BoardLocation location) {
			this.id = id;
			this.card = card;
			this.connections = card.connections;
			this.isUsedByBoard = true;
			this.location = location;
		}

		/**
		 * Checks the card against the border rules and, for every node at this location that has a
		 * child in the chain, whether the card maps that node's direction to the child's direction
		 * through inv.
		 */
		public boolean groupFits(Board.BoardLocation location, List<Node> group, List<Node> chain) {
			if (legbar(card, location.zeile, location.spalte)) {
				for (int i = 0; i < group.size(); i++) {
					Node child = group.get(i).findChild(chain);
					if (child == null) {
						continue;
					}
					if (Card.inv[this.connections[group.get(i).location.dir]] != child.location.dir) {
						// A mismatch is tolerated only when the child is a station and the node
						// has no parent.
						if (child.location.isStation() && group.get(i).getParent() == null) {
							continue;
						}
						return false;
					}
				}
				return true;
			}
			return false;
		}

		/**
		 * Stricter than Board.legbar: the bottom-left corner, row 7 and column 0 rules apply
		 * unconditionally, without looking at line owners, and adjacency is not checked.
		 */
		public boolean legbar(Card card, int z, int s) {

			return !(z == 0 && s == 0 && (card.connections[0] == 3 || card.connections[3] == 0))

					&& !(z == 0 && s == 7 && (card.connections[0] == 1 || card.connections[1] == 0))

					&& !(z == 7 && s == 0 && (card.connections[2] == 3 || card.connections[3] == 2))

					&& !(z == 7 && s == 7 && (card.connections[2] == 1 || card.connections[1] == 2))

					&& !(z == 0 && (card.connections[0] == 0))

					&& !(z == 7 && (card.connections[2] == 2))

					&& !(s == 0 && (card.connections[3] == 3))

					&& !(s == 7 && (card.connections[1] == 1));
		}
	}

	/**
	 * Shared instance returned by getEntry for id -1.
	 */
	public final CardInstance EMPTY = new CardInstance(-1, Card.EMPTY);

	public final List<CardInstance> placedCards = new ArrayList<>();

	public final Board board;

	final CardInstance[] entries;

	/**
	 * Throws IllegalArgumentException with an empty message unless the types' totalAmount values
	 * add up to totalCards.
	 */
	public CardInstances(Card[] allCards, int totalCards, Board board) {
		Map<Card, List<Board.BoardLocation>> placements = board.getCardPlacements();
		this.board = board;
		int total = 0;
		for (Card card : allCards) {
			total += card.totalAmount;
		}
		if (totalCards != total)
			throw new IllegalArgumentException("");
		List<CardInstance> entries = new ArrayList<>(60);
		int idCounter = 0;
		for (Card card : allCards) {
			int placedAmount;
			if (placements.containsKey(card)) {
				placedAmount = placements.get(card).size();
			} else {
				placedAmount = 0;
			}
			// Free copies of a type come first, then its placed ones, and ids equal list
			// positions, so entries[id] works. For example, a type with totalAmount 3, one on the
			// board and starting id 10 gives free ids 10 and 11 and placed id 12.
			for (int i = 0; i < card.totalAmount - placedAmount; i++) {
				entries.add(idCounter, new CardInstance(idCounter, card));
				idCounter++;
			}
			List<Board.BoardLocation> locations = placements.get(card);
			for (int i = 0; i < placedAmount; i++) {
				Board.BoardLocation location = locations.get(i);
				entries.add(idCounter, new CardInstance(idCounter, card, location));
				placedCards.add(entries.get(idCounter));
				idCounter++;
			}
		}
		this.entries = entries.toArray(new CardInstances.CardInstance[0]);
	}

	public CardInstance[] getEntries() {
		return this.entries;
	}

	/**
	 * Greedy: each location takes the first free copy that fits, and earlier choices are never
	 * revisited. An empty grouping returns false.
	 */
	public boolean findCardInstanceMapping(Node child, int limit) {
		Map<Board.BoardLocation, List<Node>> grouping = child.groupChainByLocation();
		// Marks free copies already claimed by an earlier location, indexed by instance id.
		int[] used = new int[entries.length];
		List<Node> parents = child.getParents();
		List<Node> chain = new ArrayList<>(parents.size() + 1);
		chain.add(child);
		chain.addAll(parents);
		boolean success = false;
		int limitCounter = 0;
		for (Map.Entry<Board.BoardLocation, List<Node>> group : grouping.entrySet()) {
			Board.BoardLocation location = group.getKey();
			List<Node> nodesAtLocation = group.getValue();
			// Locations off the field or in the centre need no card and count as matched.
			if (!Board.imFeld(location.spalte, location.zeile)) {
				success = true;
				continue;
			}
			// limit caps how many free copies may be claimed; with limit 2, a third on-field
			// location returns false even if a placed card sits there.
			if (limitCounter == limit) {
				success = false;
				break;
			}
			success = false;
			// A card already on the board at this location must fit; if it does not, no free copy
			// is tried and the whole mapping fails.
			for (CardInstance placed : placedCards) {
				if (!placed.location.equals(location)) {
					continue;
				} else {
					if (!placed.groupFits(location, nodesAtLocation, chain))
						return false;
					success = true;
					break;
				}
			}
			// The !success condition stops the scan at the first fitting copy, which claims one
			// limit slot.
			for (int i = 0; i < entries.length && !success; i++) {
				CardInstance instance = entries[i];
				if (instance.isUsedByBoard) {
					continue;
				} else if (used[instance.id] == 1) {
					continue;
				} else if (instance.groupFits(location, nodesAtLocation, chain)) {
					used[instance.id] = 1;
					limitCounter++;
					success = true;
				}
			}

			if (!success) {
				return false;
			}
		}

		return success;
	}

	/**
	 * Any id other than -1 must lie within 0 and the number of entries.
	 */
	public CardInstance getEntry(int id) {
		return (id == -1) ? EMPTY : entries[id];
	}

}
