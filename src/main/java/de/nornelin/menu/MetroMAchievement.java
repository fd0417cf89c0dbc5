package de.nornelin.menu;

/**
 * The game's achievement type.
 */
public class MetroMAchievement extends MAchievement {
}
