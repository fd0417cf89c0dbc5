/*
 * A computer player for the Metro game. needsToAnswer decides whether it must act.
 * gameEventSingleThread then builds a model Game from the MetroInformer, scores every valid hand
 * turn with the evaluation function chosen by typ, and either places the best turn or draws. The
 * result goes to game.execAction as a packed action through sendAction. cardDrawn carries over
 * between calls, so after a draw a best score of 0 no longer leads to another draw.
 */
package de.nornelin.game.ki;

import de.nornelin.game.MetroInformer;
import de.nornelin.game.ki.metromodel.EvaluationFunction;
import de.nornelin.game.ki.metromodel.EvaluationFunctions;
import de.nornelin.game.ki.metromodel.Game;
import de.nornelin.game.ki.metromodel.Player;
import de.nornelin.game.ki.metromodel.Turn;
import de.nornelin.game.ki.metromodel.util.Optional;
import de.nornelin.game.ki.metromodel.util.TurnErrorCalculator;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MetroKI extends ServerThread implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Turns whose heuristic is true sort before those where it is false. Turns with equal
	 * heuristics compare equal.
	 */
	public static Comparator<Turn> TurnComparator = new Comparator<Turn>() {
		@Override
		public int compare(Turn o1, Turn o2) {
			boolean o1Val = o1.turnSortHeuristic.get();
			boolean o2Val = o2.turnSortHeuristic.get();
			return o1Val == o2Val ? 0 : (o1Val ? -1 : 1);
		}
	};


	MetroInformer game=null;
	public ServerThread st = null;
	int mitsp = 3;
	int ki =0;
	int pl = 0;
	int round = 0;

	private boolean cardDrawn = false;
	private boolean drawnCardLastTurnAfterFail = false;

	public MetroKI(ServerThread pI, MetroInformer aI) {
		st = pI;
		game = aI;
		typ = 0;
	}

	public MetroKI(ServerThread pI, MetroInformer aI, int typ) {
		st = pI;
		game = aI;
		this.typ = typ;
	}

	public boolean isKI() {
		return true;
	}

	int typ;

	public void setTyp(int typ) {
		this.typ = typ;
	}

	public int getPl() {
		return pl;
	}

	public void setPl(int pl) {
		this.pl = pl;
	}

	public int getKi() {
		return ki;
	}

	public void setKi(int kiPl) {
		this.ki = kiPl;
	}

	public void setKiStart() {
	}

	public void resetGame() {
	}

	public void clearAll() {
		round = 0;
	}

	public boolean needsToAnswer() {
		// The result is false when st.playing is -1. Otherwise it is true on this seat's turn, or
		// in phase 2 while this seat's ok flag is unset.
		boolean result = false;
		if (st.playing != -1) {
			if (game.currentPlayer == st.playing) // if my turn
				result = true;
			else if (game.getPhase() == 2) {
				if (!game.getOk()[st.playing])
					result = true;
			}

		}
		return result;
	}

	/**
	 * When getAktKarte() is 3, only hand slot 3 is scanned, over rows 0-7 and columns 0-6, needing
	 * legbar, isIllegalOk and adjazent together. It returns -1 if nothing fits. Otherwise the
	 * first slot p 0-2 that is legal, or adjacent with illegal moves allowed, is packed. For
	 * example, p 1, z 2, s 5 gives 64|2|40 = 106.
	 */
	int getDummyMove() {
		int ac = -1;
		int z = 0;
		int s = 0;
		if (game.getAktKarte() == 3) {
			for (int p = 3; p < 4; p++)
				while (!game.legbar(pl, game.getHand()[pl][p], z, s) || !game.isIllegalOk()
						|| !game.adjazent(pl, game.getHand()[pl][p], z, s)) {
					if (++s == 7) {
						s = 0;
						if (++z == 8)
							return ac;
					}
				}
			ac = 0xc0 | z | s << 3;
		} else
			for (int p = 0; p < 3; p++)
				for (z = 0; z < 8; z++)
					for (s = 0; s < 8; s++)
						if (game.legbar(pl, game.getHand()[pl][p], z, s)
								|| (game.isIllegalOk() && game.adjazent(pl, game.getHand()[pl][p], z, s))) {
							ac = p << 6 | z | s << 3;
							return ac;
						}
		return ac;
	}

	private Decision calculateNextTurn() {
		int curplayer = game.currentPlayer;

		// The model is rebuilt from the informer on every call.
		Game gameData = Game.generateFromMetroInformer(game);
		Player p = gameData.players[curplayer];
		List<Turn> possibleTurns = new ArrayList<>();

		for (Turn turn : Turn.generatePossibleTurnsFromPlayerHand(gameData, p)) {
			if (turn.isValidTurn())
				possibleTurns.add(turn);
		}

		// Turns are scored in this sorted order, so if the time limit cuts the loop short, only
		// the earliest turns are scored.
		Collections.sort(possibleTurns);

		if (possibleTurns.size() == 0) {
			return new Decision(Decision.Type.Draw, Optional.empty());
		}

		EvaluationFunction function = EvaluationFunctions.getEvaluationFunction(typ);

		long start = System.currentTimeMillis();

		Turn best = null;
		double bestValue =-1;
		boolean stopped =false;
		for (Turn t : possibleTurns) {
			try {

			double val = function.evaluate(t);
			t.setEvaluation(val);
			
			// Only a strictly higher value replaces best, so on a tie the earlier turn wins.
			if (best == null || val > bestValue) {
				best = t;
				bestValue = val;
			}
			
			if(val ==0) {
				function.evaluate(t);
			}
			
			long current = System.currentTimeMillis();
			
			// stop evaluating after 10 seconds
			if (best != null && current - start > 10000) {
				// Stopping early also skips the error adjustment below.
				stopped = true;
				break;
			}
			} catch (Throwable e) {
				 // A turn whose scoring throws is skipped. If every turn throws, best stays null.
				 e.printStackTrace();
			}
			
		}

		// The error adjustment runs only after the whole list has been scored.
		if (function.isErrorTurnedOn() && !stopped) {
			TurnErrorCalculator calc = new TurnErrorCalculator(function.getErrorConfig(), bestValue);
			best = calc.pickBestTurnAfterError(possibleTurns, best, 25);
		}

		// A best value of 0 means drawing is preferred, but only before a card has been drawn this
		// turn.
		if (!cardDrawn && bestValue == 0) {
			System.out.println("draw from stack");
			return new Decision(Decision.Type.Draw, Optional.empty());
		}

		System.out.println(best.getTurnData());
		return new Decision(Decision.Type.Place, Optional.of(best));
	}

	/**
	 * Adds each card's best-turn value weighted by its probability, and cards without a turn add
	 * nothing. For example, probabilities 0.5 and 0.5 with values 10 and 4 give 7.
	 */
	private static double checkExpectedValue(int typ, List<Turn.CardProbability> possibleCards) {
		EvaluationFunction function = EvaluationFunctions.getEvaluationFunction(typ);
		double sum = 0;
		for (Turn.CardProbability card : possibleCards) {
			Turn turn = card.getBestTurn(function);
			if (turn == null)
				continue;
			sum += function.evaluate(turn) * card.probability;
		}
		return sum;
	}

	/**
	 * Adds the probability of every card that has a valid turn scoring above bestScore + 5. With
	 * bestScore 20, a turn must exceed 25.
	 */
	private double checkBetterTurnProbability(double bestScore, int typ, List<Turn.CardProbability> possibleCards) {
		EvaluationFunction function = EvaluationFunctions.getEvaluationFunction(typ);
		double sum = 0;

		for (Turn.CardProbability card : possibleCards) {
			boolean hasBetterTurn = false;
			Iterator<Turn> iterator = card.getTurns().iterator();
			while (iterator.hasNext() && !hasBetterTurn) {
				Turn turn = iterator.next();
				if (!turn.isValidTurn())
					continue;

				if (function.evaluate(turn) > bestScore + 5) {
					hasBetterTurn = true;
					continue;
				}

			}
			if (hasBetterTurn)
				sum += card.probability;
		}

		return sum;
	}

	// packs hand index (bits 6+), column (bits 3-5) and row (bits 0-2) into one move value
	private static int translateTurn(Optional<Turn> turn) {
		// For example, hand 2, zeile 5, spalte 3 gives 128|5|24 = 157. An empty turn gives -1.
		int result;
		if (turn.isPresent()) {
			int handAndRow = turn.get().getPlayerHandIndex() << 6 | turn.get().zeile;
			result = turn.get().spalte << 3 | handAndRow;
		} else {
			result = -1;
		}

		return result;
	}

	private static class Decision {
		public enum Type {
			Place, Draw
		}

		public final Type type;
		public final Optional<Turn> turn;

		public Decision(Type type, Optional<Turn> turn) {
			this.type = type;
			this.turn = turn;
		}
	}

	public synchronized long  gameEventSingleThread(int eventType, int pos) {
		// Events outside 0-3999 are ignored. Event 1 calls resetGame and is then handled as 0, and
		// every other value does nothing.
		if (eventType > -1 && eventType < 4000) {
			if (eventType == 1) {
				resetGame();
				eventType = 0;
			}
			
			switch (eventType) {			
			case 0:
				
				if (game.getPhase() == 0 || game.getPhase() == 1 ) {
					Decision dec = calculateNextTurn();
					int index;
					Optional<Turn> turn = dec.turn;
					if (dec.type == Decision.Type.Place) {
						index = translateTurn(turn);
						// Placing a tile clears cardDrawn, so the next turn may draw again.
						cardDrawn = false;
					} else {

						if (drawnCardLastTurnAfterFail) {
							drawnCardLastTurnAfterFail = false;
						}

						// After a draw, the next decision places the best turn even when it scores
						// 0, unless no valid turn exists.
						cardDrawn = true;
						index = -1;
						drawnCardLastTurnAfterFail = true;
					}

					// An index of -1 signals a draw, sent as power 0 with act -1.
					if (index > -1) {
						System.out.println("Sending Action: " + 1 + " index:" + index);
						sendAction(1, index);
					} else {
						sendAction(0, -1);
					}
				}
				
				// This is checked apart from the branch above, using the event's pos rather than
				// st.playing.
				if (game.getPhase() == 2)
					if (!game.getOk()[pos]) {
						sendAction(2, 2);
					}
				break;
			default:
				break;
			}
		}
		return 0;
	}


	public synchronized void sendAction(int power, int act) {
		Data dat = makeData(700);
		// Power sits at bit 30 and above. For example, sendAction(2,2) gives (2<<30)|2 =
		// -2147483646, and act -1 makes the whole value -1.
		int packedAction=(power<<30 | act);
		dat.v.addElement(new Integer(packedAction));

		// The action is applied directly for seat st.playing.
		game.execAction(st.playing, packedAction);
	}


}
