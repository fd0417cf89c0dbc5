/*
 * Adds a randomly chosen error offset to turn evaluations and picks a turn by the perturbed
 * values. The constructor requires the bin probabilities to sum to 100. Each calculateTurnError
 * call draws a bin by cumulative percentage and adds maxValue times that bin's multiplicator
 * divided by divisor. pickBestTurnAfterError drops turns at or above a cutoff, perturbs the rest,
 * and replaces the old best only if the winner's perturbed value reaches the old best's raw
 * evaluation.
 */
package de.nornelin.game.ki.metromodel.util;

import de.nornelin.game.ki.metromodel.Turn;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TurnErrorCalculator {
	private final Random random = new Random();
	private final double[] errorMultiplicators;
	public final double divisor;
	public final double maxValue;
	private final int[] errorBinProbability;

	public TurnErrorCalculator(final TurnErrorConfig config, final double maxValue) {
		this(config.getErrorMultiplicators(),config.getErrorBinProbability(),config.getDivisor(),maxValue);
	}
	public TurnErrorCalculator(final double[] errorMultiplicators, final int[] errorBinProbability, final double divisor,final double maxValue) {
		int sum=0;
		for (int i=0; i< errorBinProbability.length; i++)
			sum+=errorBinProbability[i];
		// Any other total is rejected, so pickErrorBin's cumulative walk over 0..99 lands in a
		// bin.
		if(sum!=100) throw new IllegalArgumentException("probabilities need to add up to 100%");
		this.errorMultiplicators = errorMultiplicators;
		this.divisor = divisor;
		this.maxValue = maxValue;
		this.errorBinProbability = errorBinProbability;
	}

	public double calculateTurnError(double value) {
		return combineErrorAndTurnValue(pickErrorBin(), value);
	}

	private int pickErrorBin() {
		// With probabilities {70,20,10}, rnd 0-69 picks bin 0, 70-89 picks bin 1 and 90-99 picks
		// bin 2.
		int rnd=random.nextInt(100);
		int probabilitySum=0;
		for (int i=0; i<errorBinProbability.length; i++) {
			probabilitySum+=errorBinProbability[i];
			if(rnd<probabilitySum) {
				return i;
			}
		}
		throw new RuntimeException("bla");
	}

	private double combineErrorAndTurnValue(final int errorBin, final double value) {
		// Example: maxValue 100, multiplicator 0.5 and divisor 10 add 100*0.5/10 = 5 to value.
		return maxValue*errorMultiplicators[errorBin] / divisor + value;
	}

	private List<Turn> cutoff(List<Turn> turns, int percentage) {
		double p=percentage/100.0;
		// Keeps only turns strictly below maxValue*(1-p); maxValue 1000 and 20 percent give a
		// cutoff of 800.
		double cutoffValue = maxValue - maxValue * p;
		List<Turn> remaining = new ArrayList<>(turns.size());
		for(int i=0; i<turns.size(); i++) {
			Turn t=turns.get(i);
			double eval=t.getEvaluation().get();

			if (eval<cutoffValue) {
				remaining.add(t);
			}
		}
		return remaining;
	}

	/**
	 * picks a "best" turn - varying from old best by errorCalculation function
	 */
	public Turn pickBestTurnAfterError(List<Turn> turns, Turn oldBest, int cutoffPercentage) {
		// A single turn is returned as it is, with no cutoff or perturbation.
		if(turns.size()==1) {
			oldBest = turns.get(0);

		} else {
			List<Turn> remaining = cutoff(turns,cutoffPercentage);
			// If every turn is cut off, oldBest is returned unchanged.
			if(!remaining.isEmpty()) {
				Turn best=null;
				double bestValue=Double.NEGATIVE_INFINITY;
				for (Turn t : remaining) {
					double newEval = calculateTurnError(t.getEvaluation().get());

					// The best==null test takes the first turn even when its perturbed value is
					// NaN or negative infinity.
					if(newEval > bestValue || best==null) {
						best = t;
						bestValue = newEval;
					}
				}
				// The perturbed value is compared with oldBest's unperturbed evaluation, so
				// oldBest must be non-null here.
				if(bestValue>=oldBest.getEvaluation().get()) {
					System.out.println("Picked turn with evaluation: " + bestValue + " instead of: " + maxValue);
					oldBest = best;
				} else {
					System.out.println("used oldBest instead");
				}
			}
		}
		return oldBest;
	}

	/**
	 * Carries the arrays and divisor for the first constructor; the getters return the stored
	 * arrays themselves.
	 */
	public static class TurnErrorConfig {
		private final double[] errorMultiplicators;
		private final int[] errorBinProbability;
		private final double divisor;

		public TurnErrorConfig(double[] errorMultiplicators, int[] errorBinProbability, double divisor) {
			this.errorMultiplicators=errorMultiplicators;
			this.errorBinProbability=errorBinProbability;
			this.divisor=divisor;
		}

		public double[] getErrorMultiplicators() {
			return errorMultiplicators;
		}

		public int[] getErrorBinProbability() {
			return errorBinProbability;
		}

		public double getDivisor() {
			return divisor;
		}
	}
}
