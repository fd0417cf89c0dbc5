package de.nornelin.menu;

/**
 * A user's progress on one achievement (the progress itself is kept in MUser.getProgress()).
 */
public class MUserAchievementProgress {
}
