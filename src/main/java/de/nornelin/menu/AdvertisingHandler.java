package de.nornelin.menu;

/**
 * Stand-in for the ad network of the mobile builds: this program shows no ads.
 */
public class AdvertisingHandler {
}
