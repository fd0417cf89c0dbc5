/*
 * Scores a Turn as a double and exposes a description line and an optional turn error config.
 */
package de.nornelin.game.ki.metromodel;

import de.nornelin.game.ki.metromodel.util.TurnErrorCalculator;

public interface EvaluationFunction {
    double evaluate(Turn turn);

    TurnErrorCalculator.TurnErrorConfig getErrorConfig();

    String giveDescription(int variant);

    boolean isErrorTurnedOn();
}
