/*
 * Maps integer type codes to preconfigured DifferenceEvaluationFunction instances.
 * getEvaluationFunction tests the code against each defined value in turn and throws for any
 * other. Difficulty gives named levels a type code to pass to it. main prints a description for
 * each defined code from 19 to 48. Factors pairs named evaluation factors with fixed integer
 * indices.
 */
package de.nornelin.game.ki.metromodel;

import de.nornelin.game.ki.metromodel.util.TurnErrorCalculator;

public class EvaluationFunctions {


	/**
	 * Returns on the first matching code, so each code maps to exactly one setup. Codes 31, 33,
	 * 36–40, 78–99, and anything below 19 or above 106 have no branch and reach the exception at
	 * the end. Constructor branches build a new object on every call.
	 */
	public static EvaluationFunction getEvaluationFunction(int typ) {
		if(typ==19) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 1, 6);
		if(typ==20) return new DifferenceEvaluationFunction(0.2, 0.8, 0.7, 0.3, 1, 5);
		if(typ==21) return new DifferenceEvaluationFunction(0.4, 0.6, 0.7, 0.3, 1, 5);
		// The constructor calls differ in argument count and types (6, 7, 8 or 10 arguments, some
		// with a boolean), so Java picks a different overload for each. When editing a call, keep
		// its arguments in the order and types of the overload it currently matches.
		if(typ==22) return new DifferenceEvaluationFunction(0.5, 0.5,   0.5, 0.5 , 0.,0., 5.,0);
		if(typ==23) return new DifferenceEvaluationFunction(0.5, 0.5, 0.5, 0.5, 2., 0);
		if(typ==24) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 2., 10000);
		if(typ==25) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 1, 0,5, 6);
		if(typ==26) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.5, 1,1,5);
		if(typ==27) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.0,0, 5.,5);
		// Codes 28, 34 and 105 use static factory methods instead of a constructor. 34 and 105
		// make the identical call with -3.
		if(typ==28) return DifferenceEvaluationFunction.getWithDefaultWeightFunctions();
		if(typ==29) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 1.5, 5);
		if(typ==30) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3,0.7,5);
		if(typ==32) return new DifferenceEvaluationFunction(0.5, 0.5, 0.5, 0.5, 0.7,  5);
		if(typ==34) return DifferenceEvaluationFunction.getWithDefaultWeightFunctionUseERW(-3);
		if(typ==35) return new DifferenceEvaluationFunction(0.3, 0.7, 0.9, 0.1, 1, 6);
		if(typ==41) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 1, 6,true);
		if(typ==42) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.5, 6);
		if(typ==43) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.5, 6, 0.5);
		if(typ==44) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.4, 6, 0.6);
		if(typ==45) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.2, 6, 0.8);
		if(typ==46) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.6, 6, 0.4);
		if(typ==47) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.8, 6, 0.2);
		if(typ==48) return new DifferenceEvaluationFunction(0.2, 0.8, 0.7, 0.3, 0.4,0.,0., 6,true, 1);
		// Codes 49–54 pass the same constructor arguments and differ only in the error config.
		// Each config has an int array the same length as its double array, and the ints sum to
		// 100 (here 70+15+10+3+2).
		if(typ==49) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 1,0,0., -3,false, 1);
			// The config is set on the finished object before it is returned, so callers always
			// receive it with the config in place.
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0, 1.0, 3.0, 5.0, 10.0}, new int[] {70, 15, 10, 3, 2}, 10));;
			return f;
		}
		if(typ==50) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 1,0,0., -3,false, 1);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0, 1.0, 10.0}, new int[] {50, 40, 10}, 10));;
			return f;
		}
		if(typ==51) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 1,0,0., -3,false, 1);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0, 5.0, 10.0}, new int[] {50, 40, 10}, 10));;
			return f;
		}
		if(typ==52) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 1,0,0., -3,false, 1);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0, 7.0, 15.0}, new int[] {50, 40, 10}, 10));;
			return f;
		}
		if(typ==53) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 1,0,0., -3,false, 1);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0, 10.0, 20.0}, new int[] {50, 40, 10}, 10));;
			return f;
		}
		if(typ==54) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 1,0,0., -3,false, 1);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0, 10.0, 30.0}, new int[] {50, 49, 1}, 10));;
			return f;
		}
		// Codes 59–61 reuse these constructor arguments and add error configs that differ only in
		// the middle and last double values.
		if(typ==55) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.6,0.,0., -6,true, 0.4);
		if(typ==56) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 0.3,0.,0., -3,true, 1.0);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0, 3.0, 8.0}, new int[] {60, 35, 5}, 10));;
			return f;
		}
		if(typ==57) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 1.0,0.,0., -3,false, 1.0);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0,2.0, 7.0}, new int[] {60, 35, 5}, 10));;
			return f;
		}
		// Same arguments as the base of codes 49–54, but without any error config.
		if(typ==58) {
			// Same arguments as the base of code 58, again without an error config.
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.1, 0.8, 0.22, 0.4, 0.7,0.,0., -3,false, 1.0);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0,4.0, 10.0}, new int[] {60, 35, 5}, 10));;
			return f;
		}
		if(typ==59) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.6,0.,0., -6,true, 0.4);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0,1.0, 5.0}, new int[] {60, 35, 5}, 10));;
			return f;
		}		
		if(typ==60) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.6,0.,0., -6,true, 0.4);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0,2.0, 7.0}, new int[] {60, 35, 5}, 10));;
			return f;
		}	
		if(typ==61) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 0.6,0.,0., -6,true, 0.4);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0,4.0, 10.0}, new int[] {60, 35, 5}, 10));;
			return f;
		}	
		if(typ==62) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.3, 0.7, 0.5, 0.3, 0.6,0,0, -6,true, 1.0);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0,5.0, 15.0}, new int[] {45, 40, 15}, 10));;
			return f;

		}
		if(typ==63) {
			return new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.3, 1,0,0., 6,true, 1);

		}
		if(typ==64) return new DifferenceEvaluationFunction(0.145, 0.795, 0.47, 0.36, 1,0.,0., 4,true, 1);
		if(typ==65) return new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.3, 1,0.,0., 5,false, 1);		
		if(typ==66) return new DifferenceEvaluationFunction(0.14, 0.795, 0.47, 0.36, 1,0.,0.,5,false, 1);
		if(typ==67) return new DifferenceEvaluationFunction(0.145, 0.795, 0.47, 0.36, 1,0.,0.,3,true, 1);
		if(typ==68) return new DifferenceEvaluationFunction(0.145, 0.795, 0.6, 0.36, 1,0.,0., 3,true, 1);
		if(typ==69) return new DifferenceEvaluationFunction(0.145, 0.795, 0.52, 0.25, 1,0.,0., -3,true, 1);
		if(typ==70) return new DifferenceEvaluationFunction(0.2, 0.795, 0.47, 0.36, 1,0.,0., 3,true, 1);


		if(typ==71) return new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.3, 1,0.,0., -3,true, 1);
		if(typ==72) return new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 1,0.,0., 3,true, 1);

		if(typ==73) return new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 1,0.,0., -3,true, 1);

		if(typ==74) return new DifferenceEvaluationFunction(0.1, 0.8, 0.42, 0.2, 1,0.,0., -3,false, 1);
		if(typ==75) return new DifferenceEvaluationFunction(0.1, 0.8, 0.22, 0.4, 0.7,0.,0., -3,false, 1);
		
		// Shares its error config with code 62. Compared with 62, the fifth argument is 1.2
		// instead of 0.6 and the last is 0.2 instead of 1.0.
		if(typ==76) {
			DifferenceEvaluationFunction f=new DifferenceEvaluationFunction(0.3, 0.7, 0.5, 0.3, 1.2,0,0, -6,true, 0.2);
			f.setErrorConfig(new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0,5.0, 15.0}, new int[] {45, 40, 15}, 10));;
			return f;
		}

		if(typ==77) return new DifferenceEvaluationFunction(0.3, 0.7, 0.7, 0.3, 1,0.,0., -3,true, 0.3);


		// Codes 100–106 (except 105) use the Builder, where each value is named by its setter and
		// toFunc() produces the function. Any setter that is not called leaves that value to the
		// Builder.
		if(typ==100) return new DifferenceEvaluationFunction.Builder()
				.gMax(0.5).gMin(0.5).gMaxEnemy(0.5).gMinEnemy(0.5).gEnemies(0.5)
				.limit(0).toFunc();


		if(typ==101) {
			// Here the config is built first and handed to the Builder through errorConfig(...)
			// rather than set afterwards. Code 102 uses the same config but different gEnemies and
			// gPlayer values.
			TurnErrorCalculator.TurnErrorConfig errorConfig=new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0,5.0, 15.0}, new int[] {45, 40, 15}, 10);
			return new DifferenceEvaluationFunction.Builder()
					.gMax(0.3).gMin(0.7).gMaxEnemy(0.5).gMinEnemy(0.3).gEnemies(0.6)
					.limit(-6).useERW(true)
					.gPlayer(1.0).gHuman(1.1)
					.errorConfig(errorConfig).toFunc();

		}

		if(typ==102)  {
			TurnErrorCalculator.TurnErrorConfig errorConfig=new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0,5.0, 15.0}, new int[] {45, 40, 15}, 10);
			return new DifferenceEvaluationFunction.Builder()
					.gMax(0.3).gMin(0.7).gMaxEnemy(0.5).gMinEnemy(0.3).gEnemies(1.2)
					.limit(-6).useERW(true)
					.gPlayer(0.2).gHuman(1.1)
					.errorConfig(errorConfig).toFunc();

		}

		if(typ==103)  {
			TurnErrorCalculator.TurnErrorConfig errorConfig=new TurnErrorCalculator.TurnErrorConfig(new double[] {0.0,3.0, 8.0}, new int[] {60, 35, 5}, 10);
			return new DifferenceEvaluationFunction.Builder()
					.gMax(0.1).gMin(0.8).gMaxEnemy(0.42).gMinEnemy(0.2).gEnemies(0.3)
					.limit(-3).useERW(true)
					.gPlayer(1.0).gHuman(1.2)
					.errorConfig(errorConfig).toFunc();

		}
		
		// Code 104 sets no error config.
		if(typ==104) return new DifferenceEvaluationFunction.Builder()
				.gMax(0.3).gMin(0.7).gMaxEnemy(0.7).gMinEnemy(0.3).gEnemies(1.0)
				.limit(-3).useERW(true)
				.gPlayer(0.3).gHuman(1.2).toFunc();

		if(typ==105) return DifferenceEvaluationFunction.getWithDefaultWeightFunctionUseERW(-3);
		if(typ==106) return new DifferenceEvaluationFunction.Builder()
				.gMax(0.1).gMin(0.8).gMaxEnemy(0.42).gMinEnemy(0.2).gEnemies(1.0)
				.limit(-3).useERW(true)
				.gPlayer(1.0).gHuman(1.3).toFunc();

		// main depends on this exception type to skip codes that have no branch.
		throw new IllegalArgumentException("KI Typ ist nicht definiert");

	}

	/**
	 * Each level stores a code for getEvaluationFunction, and every stored code has a branch.
	 * Several levels share a code (EASY and EASY_PASSIVE both use 22), so they get identical
	 * setups.
	 */
	public enum Difficulty{
		EASY(22), EASY_PASSIVE(22), EASY_AGGRESSIVE(23),
		MIDDLE(26), MIDDLE_PASSIVE(26), MIDDLE_AGGRESSIVE(24),
		HARD(30), HARD_PASSIVE(30), HARD_AGGRESSIVE(29),
		BEST(28), BEST_ALT(19);

		public final int typ;

		Difficulty(int typ) {
			this.typ = typ;
		}
	}

	public static void main(String[] args) {
		// The upper bound is exclusive, so 48 is the last code printed and codes 49 and above are
		// never listed.
		for(int i=19;i<49;i++) {
			// Typs without a branch, such as 31, are skipped.
			try {
				// The code itself is passed to giveDescription so the printed text can name it.
				System.out.println(getEvaluationFunction(i).giveDescription(i));
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * Every constant's index equals its declaration position, from 0 to 13, so index and ordinal()
	 * currently agree. Reordering the constants would break that match, while index stays fixed.
	 */
	enum Factors {
		PLAYER_POTENTIAL(0), 
		PLAYER_LINES_CLOSED_IN_MIDDLE(1), 
		ENEMY_PLAYER_POTENTIAL(2), 
		PLAYER_LINES_CLOSED(3), 
		POSSIBLE_LATER_TURNS(4),
		ENEMY_LINES_CLOSED_IN_MIDDLE(5),
		ENEMY_LINES_CLOSED_EARLY(6),
		ENEMY_LINES_CLOSED_EARLY_FIRST_HALF(7),
		INCREASED_PLAYER_LINE_LENGTH_WITHOUT_CLOSING(8),
		PLAYER_LINES_CLOSED_EARLY(9),
		PLAYER_POTENTIAL_DIJKSTRA(10),
		PLAYER_POTENTIAL_DIJKSTRA_MIDDLE_MODIFIER(11),
		ENEMY_PLAYER_POTENTIAL_DIJKSTRA(12),
		PTEST(13);

		public final int index;

		Factors(int index) {
			this.index = index;
		}
	}


}
