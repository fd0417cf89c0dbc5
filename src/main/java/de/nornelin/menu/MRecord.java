package de.nornelin.menu;

/**
 * A record entry; no record is kept.
 */
public class MRecord {
}
