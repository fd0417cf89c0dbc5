/*
 * Scores a Turn by passing weights for own and enemy maxima and minima, per-player weights, a
 * limit and a human weight into the Turn's own value calculation, using either the plain or the
 * ERW variant. Weights are either fixed numbers given to a constructor or the Builder, or are
 * recomputed before each evaluation by WeightFunction objects that follow the game's turn number.
 * Those objects are either the Weights enum constants or the sine-based functions built in a
 * factory. The recomputed values live in one shared array that evaluate overwrites and
 * giveDescription reads. An optional turn error config can be attached and is then reported
 * through the EvaluationFunction methods.
 */
package de.nornelin.game.ki.metromodel;

import de.nornelin.game.ki.metromodel.util.MathUtils;
import de.nornelin.game.ki.metromodel.util.TurnErrorCalculator;

import java.util.Objects;

public class DifferenceEvaluationFunction implements EvaluationFunction {
    /**
     * Stays null until setErrorConfig or the Builder sets it; null means error handling is off, as
     * isErrorTurnedOn reports.
     */
    private TurnErrorCalculator.TurnErrorConfig errorConfig = null;

    //the function recognizes weights in the order of the Weights enum.
    //G_Max - weight for own Max
    //G_Min - weight for own min
    //G_Max_enemy - weight for enemy max
    //G_Min_enemy - weight for enemy min
    //G_Enemies - global weight for all enemies .
    private double[] weights;
    //limit handed to the turn value calculation
    private final int limit;
    //check if the weight functions are to be used, if false use the standard function
    public final boolean hasWeightFunctions;
    /**
     * Makes evaluate call calculateTurnValueWithERW instead of calculateTurnValue.
     */
    private final boolean useERW;
    //give the player's Weight
    public final double gPlayer;
    /**
     * Passed unchanged as the last argument of both turn value calculations.
     */
    public final double gHuman;

    //define a function which will calculate the actual weight based on the turn which is to be evaluated
    private WeightFunction[] weightFunctions;

    /**
     * Fixed-weight constructor that the numeric overloads end in; hasWeightFunctions is false, so
     * calculateWeights never changes these weights.
     */
    public DifferenceEvaluationFunction(double gMax, double gMin, double gMaxEnemy, double gMinEnemy, double gEnemies, double gFailMax, double gFailMin, int limit, boolean useERW, double gPlayer, double gHuman) {
        this.weights = new double[Weights.values().length];
        weights[Weights.G_MAX.ordinal()] = gMax;
        weights[Weights.G_MIN.ordinal()] = gMin;
        weights[Weights.G_MAX_ENEMY.ordinal()] = gMaxEnemy;
        weights[Weights.G_MIN_ENEMY.ordinal()] = gMinEnemy;
        weights[Weights.G_ENEMIES.ordinal()] = gEnemies;
        weights[Weights.G_FAIL_MIN.ordinal()] = gFailMin;
        weights[Weights.G_FAIL_MAX.ordinal()] = gFailMax;
        this.limit = limit;
        this.hasWeightFunctions = false;
        this.useERW = useERW;
        this.gPlayer = gPlayer;
        this.gHuman = gHuman;
    }


    public DifferenceEvaluationFunction(double gMax, double gMin, double gMaxEnemy, double gMinEnemy, double gEnemies, double gFailMax, double gFailMin, int limit, boolean useERW, double gPlayer) {
        this(gMax, gMin, gMaxEnemy, gMinEnemy, gEnemies, gFailMin, gFailMax, limit, useERW, gPlayer, 1.0);
    }

    public DifferenceEvaluationFunction(double gMax, double gMin, double gMaxEnemy, double gMinEnemy, double gEnemies, double gFailMax, double gFailMin, int limit) {
        this(gMax, gMin, gMaxEnemy, gMinEnemy, gEnemies, gFailMin, gFailMax, limit, false, 1.0, 1.0);
    }

    public DifferenceEvaluationFunction(double gMax, double gMin, double gMaxEnemy, double gMinEnemy, double gEnemies, int limit, boolean useERW) {
        this(gMax, gMin, gMaxEnemy, gMinEnemy, gEnemies, 0.0, 0.0, limit, useERW, 1.0, 1.0);
    }

    /**
     * Fail weights default to 0.0, ERW is off and gHuman is 1.0, with only gPlayer chosen.
     */
    public DifferenceEvaluationFunction(double gMax, double gMin, double gMaxEnemy, double gMinEnemy, double gEnemies, int limit, double gPlayer) {
        this(gMax, gMin, gMaxEnemy, gMinEnemy, gEnemies, 0.0, 0.0, limit, false, gPlayer, 1.0);
    }

    public DifferenceEvaluationFunction(double gMax, double gMin, double gMaxEnemy, double gMinEnemy, double gEnemies, int limit) {
        this(gMax, gMin, gMaxEnemy, gMinEnemy, gEnemies, 0.0, 0.0, limit, false, 1.0, 1.0);
    }

    /**
     * Rejects any null function, then starts with an all-zero weights array that is only filled
     * once evaluate runs calculateWeights.
     */
    public DifferenceEvaluationFunction(WeightFunction gMaxFunc, WeightFunction gMinFunc, WeightFunction gMaxEnemyFunc, WeightFunction gMinEnemyFunc, WeightFunction gEnemiesFunc, WeightFunction gFailMinFunc, WeightFunction gFailMaxFunc, int limit, boolean useERW, double gPlayer, double gHuman) {
        this.checkFunctionInput(gMaxFunc, gMinFunc, gMaxEnemyFunc, gMinEnemyFunc, gEnemiesFunc, gFailMinFunc, gFailMaxFunc);
        weights = new double[Weights.values().length];
        weightFunctions = new WeightFunction[Weights.values().length];
        weightFunctions[Weights.G_MAX.ordinal()] = gMaxFunc;
        weightFunctions[Weights.G_MIN.ordinal()] = gMinFunc;
        weightFunctions[Weights.G_MAX_ENEMY.ordinal()] = gMaxEnemyFunc;
        weightFunctions[Weights.G_MIN_ENEMY.ordinal()] = gMinEnemyFunc;
        weightFunctions[Weights.G_ENEMIES.ordinal()] = gEnemiesFunc;
        weightFunctions[Weights.G_FAIL_MIN.ordinal()] = gFailMinFunc;
        weightFunctions[Weights.G_FAIL_MAX.ordinal()] = gFailMaxFunc;
        this.limit = limit;
        this.hasWeightFunctions = true;
        this.useERW = useERW;
        this.gPlayer = gPlayer;
        this.gHuman = gHuman;
    }

    //A Constructor taking the weight functions as an array indexed by the Weights ordinals
    private DifferenceEvaluationFunction(WeightFunction[] functions, int limit, boolean useERW, double gPlayer, double gHuman) {
        // The array needs at least one entry per Weights constant, or an
        // ArrayIndexOutOfBoundsException is raised; each entry is checked for null before being
        // copied into a fresh array.
        WeightFunction gMaxFunc = functions[Weights.G_MAX.ordinal()];
        WeightFunction gMinFunc = functions[Weights.G_MIN.ordinal()];
        WeightFunction gMaxEnemyFunc = functions[Weights.G_MAX_ENEMY.ordinal()];
        WeightFunction gMinEnemyFunc = functions[Weights.G_MIN_ENEMY.ordinal()];
        WeightFunction gEnemiesFunc = functions[Weights.G_ENEMIES.ordinal()];
        WeightFunction gFailMinFunc = functions[Weights.G_FAIL_MIN.ordinal()];
        WeightFunction gFailMaxFunc = functions[Weights.G_FAIL_MAX.ordinal()];
        this.checkFunctionInput(gMaxFunc, gMinFunc, gMaxEnemyFunc, gMinEnemyFunc, gEnemiesFunc, gFailMinFunc, gFailMaxFunc);
        weights = new double[Weights.values().length];
        weightFunctions = new WeightFunction[Weights.values().length];
        weightFunctions[Weights.G_MAX.ordinal()] = gMaxFunc;
        weightFunctions[Weights.G_MIN.ordinal()] = gMinFunc;
        weightFunctions[Weights.G_MAX_ENEMY.ordinal()] = gMaxEnemyFunc;
        weightFunctions[Weights.G_MIN_ENEMY.ordinal()] = gMinEnemyFunc;
        weightFunctions[Weights.G_ENEMIES.ordinal()] = gEnemiesFunc;
        weightFunctions[Weights.G_FAIL_MIN.ordinal()] = gFailMinFunc;
        weightFunctions[Weights.G_FAIL_MAX.ordinal()] = gFailMaxFunc;
        this.limit = limit;
        this.hasWeightFunctions = true;
        this.useERW = useERW;
        this.gPlayer = gPlayer;
        this.gHuman = gHuman;
    }

    public void setErrorConfig(TurnErrorCalculator.TurnErrorConfig config) {
        this.errorConfig = config;
    }

    @Override
    public TurnErrorCalculator.TurnErrorConfig getErrorConfig() {
        // An unset config throws instead of returning null, so callers check isErrorTurnedOn
        // first.
        if (this.errorConfig == null) {
            throw new NullPointerException();
        }
        return this.errorConfig;
    }

    /**
     * Throws NullPointerException with the message "Function was null" at the first null argument.
     */
    private void checkFunctionInput(WeightFunction gMaxFunc, WeightFunction gMinFunc, WeightFunction gMaxEnemyFunc, WeightFunction gMinEnemyFunc, WeightFunction gEnemiesFunc, WeightFunction gFailMinFunc, WeightFunction gFailMaxFunc) {
        String error = "Function was null";
        Objects.requireNonNull(gMaxFunc, error);
        Objects.requireNonNull(gMinFunc, error);
        Objects.requireNonNull(gMaxEnemyFunc, error);
        Objects.requireNonNull(gMinEnemyFunc, error);
        Objects.requireNonNull(gEnemiesFunc, error);
        Objects.requireNonNull(gFailMinFunc, error);
        Objects.requireNonNull(gFailMaxFunc, error);
    }

    /**
     * Used by the default factories; ERW is off and gPlayer is 1.0.
     */
    public DifferenceEvaluationFunction(WeightFunction gMax, WeightFunction gMin, WeightFunction gMaxEnemy, WeightFunction gMinEnemy, WeightFunction gEnemies, WeightFunction gFailMin, WeightFunction gFailMax, int limit, double gHuman) {
        this(gMax, gMin, gMaxEnemy, gMinEnemy, gEnemies, gFailMin, gFailMax, limit, false, 1.0, gHuman);
    }

    /**
     * Each function receives the same array that is being filled, in enum order. It therefore sees
     * this turn's values for the constants before its own and the previous evaluation's values for
     * those after it.
     */
    private void calculateWeights(Turn turn) {
        if (this.hasWeightFunctions) {
            for (Weights w : Weights.values()) {
                weights[w.ordinal()] = weightFunctions[w.ordinal()].call(turn, weights);
            }
        }
    }

    public static DifferenceEvaluationFunction getWithDefaultWeightFunctions() {
        // Enum constants serve as their own weight functions; limit 5 and gHuman 1.2.
        return new DifferenceEvaluationFunction(
                Weights.G_MAX,
                Weights.G_MIN,
                Weights.G_MAX_ENEMY,
                Weights.G_MIN_ENEMY,
                Weights.G_ENEMIES,
                Weights.G_FAIL_MIN,
                Weights.G_FAIL_MAX, 5, 1.2);
    }

    public static DifferenceEvaluationFunction getWithDefaultWeightFunctionLowerLimit() {
        // Same defaults as above but with limit 3.
        return new DifferenceEvaluationFunction(
                Weights.G_MAX,
                Weights.G_MIN,
                Weights.G_MAX_ENEMY,
                Weights.G_MIN_ENEMY,
                Weights.G_ENEMIES,
                Weights.G_FAIL_MIN,
                Weights.G_FAIL_MAX, 3, 1.2);
    }

    public static DifferenceEvaluationFunction getWithDefaultWeightFunctionUseERW() {
        // Default functions with ERW on, limit 6, gPlayer 1.0 and gHuman 1.2.
        return new DifferenceEvaluationFunction(
                Weights.G_MAX,
                Weights.G_MIN,
                Weights.G_MAX_ENEMY,
                Weights.G_MIN_ENEMY,
                Weights.G_ENEMIES,
                Weights.G_FAIL_MIN,
                Weights.G_FAIL_MAX, 6, true, 1.0, 1.2);
    }

    public static DifferenceEvaluationFunction getWithDefaultWeightFunctionUseERW(int limit) {
        return new DifferenceEvaluationFunction(
                Weights.G_MAX,
                Weights.G_MIN,
                Weights.G_MAX_ENEMY,
                Weights.G_MIN_ENEMY,
                Weights.G_ENEMIES,
                Weights.G_FAIL_MIN,
                Weights.G_FAIL_MAX, limit, true, 1.0, 1.2);
    }

    /**
     * As above, but the evaluated player's weight is playerWeight instead of 1.0.
     */
    public static DifferenceEvaluationFunction getWithDefaultWeightFunctionUseERWAndPlayerWeight(int limit, double playerWeight) {
        return new DifferenceEvaluationFunction(
                Weights.G_MAX,
                Weights.G_MIN,
                Weights.G_MAX_ENEMY,
                Weights.G_MIN_ENEMY,
                Weights.G_ENEMIES,
                Weights.G_FAIL_MIN,
                Weights.G_FAIL_MAX, limit, true, playerWeight, 1.2);
    }

    @Override
    public double evaluate(Turn turn) {
        // Weights must be refreshed first, because everything below reads them for this turn.
        calculateWeights(turn);
        double[] playerWeights = new double[turn.oldGame.players.length];
        int playerCount = turn.oldGame.players.length;
        // Each slot gets an equal share of G_ENEMIES among the other players; with 4 players and
        // G_ENEMIES 1.0, each gets 1/3.
        for (int i = 0; i < playerWeights.length; i++) {
            playerWeights[i] = 1.0 / (playerCount - 1) * this.weights[Weights.G_ENEMIES.ordinal()];
        }
        // The evaluated player's own slot is then replaced by gPlayer. With a single player of id
        // 0, the infinite 1.0/0 share is overwritten here.
        playerWeights[turn.player.id] = this.gPlayer;
        double val;
        // Both branches pass identical arguments; only the turn value method differs.
        if (!this.useERW) {
            val = turn.calculateTurnValue(this.weights[Weights.G_MAX.ordinal()],
                    this.weights[Weights.G_MIN.ordinal()],
                    this.weights[Weights.G_MAX_ENEMY.ordinal()],
                    this.weights[Weights.G_MIN_ENEMY.ordinal()],
                    playerWeights,
                    turn.player.id,
                    this.limit,
                    this.gHuman);
        } else {
            val = turn.calculateTurnValueWithERW(this.weights[Weights.G_MAX.ordinal()],
                    this.weights[Weights.G_MIN.ordinal()],
                    this.weights[Weights.G_MAX_ENEMY.ordinal()],
                    this.weights[Weights.G_MIN_ENEMY.ordinal()],
                    playerWeights,
                    turn.player.id,
                    this.limit,
                    this.gHuman);
        }
        // Scoring also overwrites the turn's description.
        turn.description = "Evaluation: " + val;
        return val;
    }

    /**
     * Each constant is the default weight function for the weight of the same name, and its
     * ordinal indexes the weights and weightFunctions arrays.
     */
    public enum Weights implements WeightFunction {
        //G_Max
        G_MAX {
            @Override
            public double call(Turn turn, double[] weights) {
                // Falls from 0.8 at turn 0 to 0.5 at turn 30, where the sine peaks.
                return 1.0 - calcMinRatio(turn.getGameAfterTurn().get().currentTurnNumber,
                        0.2, 0.5);
            }
        },
        //Min
        G_MIN {
            @Override
            public double call(Turn turn, double[] weights) {

                // Rises from 0.6 at turn 0 to 0.8 at turn 30.
                return calcMinRatio(turn.getGameAfterTurn().get().currentTurnNumber,
                        0.6, 0.8);
            }
        },
        //G_Max_enemy
        G_MAX_ENEMY {
            @Override
            public double call(Turn turn, double[] weights) {
                // 0.4 at turn 0, rising to 0.6 at turn 30.
                return calcMinRatio(turn.getGameAfterTurn().get().currentTurnNumber,
                        0.4, 0.6);
            }
        },
        //Min_enemy
        G_MIN_ENEMY {
            @Override
            public double call(Turn turn, double[] weights) {
                // 0.7 at turn 0, falling to 0.5 at turn 30.
                return 1.0 - calcMinRatio(turn.getGameAfterTurn().get().currentTurnNumber,
                        0.3, 0.5);
            }
        },
        //Enemies
        G_ENEMIES {
            @Override
            public double call(Turn turn, double[] weights) {

                // Constant, so in evaluate each enemy's share depends only on the player count.
                return 1.0;
            }
        },
        G_FAIL_MIN {
            @Override
            public double call(Turn turn, double[] weights) {
                return 0.0;
            }
        },
        G_FAIL_MAX {
            @Override
            public double call(Turn turn, double[] weights) {
                return 0.0;
            }
        }
    }

    /**
     * Gets the turn and the weights array as calculateWeights is filling it, and returns the new
     * value for one weight.
     */
    public interface WeightFunction {
        double call(Turn turn, double[] weights);
    }


    /**
     * Collects fixed weights and builds through the fixed-weight constructor, always passing 0.0
     * for both fail weights.
     */
    public static class Builder {

        private Double gMax = null;
        private Double gMin = null;
        private Double gMaxEnemy = null;
        private Double gMinEnemy = null;
        private Double gEnemies = null;
        private Integer limit = null;
        /**
         * useERW and gHuman have defaults, so only the other values must be set before toFunc.
         */
        private Boolean useERW = false;
        private Double gPlayer = null;
        private Double gHuman = 1.0;
        private TurnErrorCalculator.TurnErrorConfig errorConfig = null;

        /**
         * Throws NullPointerException if any required value was never set.
         */
        private void checkNonNull() {
            Objects.requireNonNull(this.gMax);
            Objects.requireNonNull(this.gMin);
            Objects.requireNonNull(this.gMaxEnemy);
            Objects.requireNonNull(this.gMinEnemy);
            Objects.requireNonNull(this.gEnemies);
            Objects.requireNonNull(this.limit);
            Objects.requireNonNull(this.useERW);
            Objects.requireNonNull(this.gPlayer);
            Objects.requireNonNull(this.gHuman);
        }

        public Builder gMax(double gMax) {
            this.gMax = gMax;
            return this;
        }

        public Builder gMin(double gMin) {
            this.gMin = gMin;
            return this;
        }

        public Builder gMaxEnemy(double gMaxEnemy) {
            this.gMaxEnemy = gMaxEnemy;
            return this;
        }

        public Builder gMinEnemy(double gMinEnemy) {
            this.gMinEnemy = gMinEnemy;
            return this;
        }

        public Builder gEnemies(double gEnemies) {
            this.gEnemies = gEnemies;
            return this;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder useERW(boolean useERW) {
            this.useERW = useERW;
            return this;
        }

        public Builder gPlayer(double gPlayer) {
            this.gPlayer = gPlayer;
            return this;
        }

        public Builder gHuman(double gHuman) {
            this.gHuman = gHuman;
            return this;
        }

        public Builder errorConfig(TurnErrorCalculator.TurnErrorConfig config) {
            this.errorConfig = config;
            return this;
        }

        public DifferenceEvaluationFunction toFunc() {
            this.checkNonNull();
            DifferenceEvaluationFunction func = new DifferenceEvaluationFunction(
                    this.gMax,
                    this.gMin,
                    this.gMaxEnemy,
                    this.gMinEnemy,
                    this.gEnemies,
                    0.0,
                    0.0,
                    this.limit,
                    this.useERW,
                    this.gPlayer,
                    this.gHuman);
            // If no config was given, the built function reports error handling as off.
            if (this.errorConfig != null) {
                func.setErrorConfig(this.errorConfig);
            }
            return func;
        }
    }


    /**
     * Delegates with gPlayer 1.0.
     */
    public static DifferenceEvaluationFunction getWithParameterSineWeightFunction(double minMaxRatioMin, double minMaxRatioMax, int limit, boolean useERW, double gHuman) {
        return getWithParameterSineWeightFunction(minMaxRatioMin, minMaxRatioMax, limit, useERW, 1.0, gHuman);
    }

    public static DifferenceEvaluationFunction getWithParameterSineWeightFunction(double minMaxRatioMin, double minMaxRatioMax, int limit, boolean useERW, double GPlayer, double gHuman) {
        // All four sine functions share one range: G_MAX is 1 minus G_MIN and G_MIN_ENEMY is 1
        // minus G_MAX_ENEMY, so each pair sums to 1. With a range of 0.2 to 0.6, turn 30 gives
        // G_MIN 0.6 and G_MAX 0.4.
        WeightFunction[] weightFunctions = new WeightFunction[Weights.values().length];
        weightFunctions[Weights.G_MAX.ordinal()] = new WeightFunction() {
            @Override
            public double call(Turn turn, double[] weights) {
                return 1.0 - calcMinRatio(turn.getGameAfterTurn().get().currentTurnNumber, minMaxRatioMin, minMaxRatioMax);
            }
        };
        //Min
        weightFunctions[Weights.G_MIN.ordinal()] = new WeightFunction() {
            @Override
            public double call(Turn turn, double[] weights) {

                return calcMinRatio(turn.getGameAfterTurn().get().currentTurnNumber, minMaxRatioMin, minMaxRatioMax);
            }
        };
        //G_Max_enemy
        weightFunctions[Weights.G_MAX_ENEMY.ordinal()] = new WeightFunction() {
            @Override
            public double call(Turn turn, double[] weights) {
                return calcMinRatio(turn.getGameAfterTurn().get().currentTurnNumber, minMaxRatioMin, minMaxRatioMax);
            }
        };
        //Min_enemy
        weightFunctions[Weights.G_MIN_ENEMY.ordinal()] = new WeightFunction() {
            @Override
            public double call(Turn turn, double[] weights) {
                return 1.0 - calcMinRatio(turn.getGameAfterTurn().get().currentTurnNumber, minMaxRatioMin, minMaxRatioMax);
            }
        };
        //Enemies
        weightFunctions[Weights.G_ENEMIES.ordinal()] = Weights.G_ENEMIES;
        //unused
        weightFunctions[Weights.G_FAIL_MIN.ordinal()] = Weights.G_FAIL_MIN;
        weightFunctions[Weights.G_FAIL_MAX.ordinal()] = Weights.G_FAIL_MAX;
        // Goes through the array constructor, which checks every entry for null.
        return new DifferenceEvaluationFunction(weightFunctions, limit, useERW, GPlayer, gHuman);
    }

    //sin wird für 0-60, welches man für das max setzt, auf 0-pi gemapped
    private static double calcMinRatio(double turn, double min, double max) {
        // The sine scales the span from min to max: turn 0 gives min, turn 30 gives max, and turn
        // 60 gives min again.
        return Math.sin(MathUtils.mapInterval(0.0, 60.0, 0.0, Math.PI, turn)) * (max - min) + min;
    }

    @Override
    public String giveDescription(int variant) {
        // Fields are joined by " & ", with gPlayer before G_ENEMIES. With weight functions, the
        // values are those from the most recent evaluate, or zeros before the first one.
        return variant +
                " & " + weights[Weights.G_MAX.ordinal()] +
                " & " + weights[Weights.G_MIN.ordinal()] +
                " & " + weights[Weights.G_MAX_ENEMY.ordinal()] +
                " & " + weights[Weights.G_MIN_ENEMY.ordinal()] +
                " & " + this.gPlayer +
                " & " + weights[Weights.G_ENEMIES.ordinal()] +
                " & " + this.limit +
                " & " + this.useERW;
    }

    @Override
    public boolean isErrorTurnedOn() {
        // A non-null config counts as error handling turned on.
        return this.errorConfig != null;
    }
}
