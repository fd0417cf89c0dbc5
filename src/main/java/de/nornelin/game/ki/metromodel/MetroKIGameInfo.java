/*
 * Declares an empty public class with no fields or methods.
 */
package de.nornelin.game.ki.metromodel;

public class MetroKIGameInfo {
}
