package de.nornelin.menu;

/**
 * A user's record entry; no record is kept.
 */
public class MUserRecord {
}
