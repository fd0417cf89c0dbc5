package de.nornelin.menu;

/**
 * Marks the page that hosts the board.
 */
public interface IGamePage {
}
