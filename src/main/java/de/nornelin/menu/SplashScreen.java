package de.nornelin.menu;

import de.nornelin.nativ.ISplashScreen;

/**
 * Splash screen of the program; the desktop start is quick, so it shows nothing of its own.
 */
public class SplashScreen implements ISplashScreen {
}
