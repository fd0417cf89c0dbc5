package de.nornelin.nativ;

/** Marker for the splash screen shown while the program starts. */
public interface ISplashScreen {
}
