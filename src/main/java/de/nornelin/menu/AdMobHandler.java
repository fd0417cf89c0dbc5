package de.nornelin.menu;

/**
 * Stand-in for the mobile ad banner: no ads are shown, so the banner takes no space.
 */
public class AdMobHandler {
	public static int getSmartBannerTopHeight() {
		return 0;
	}
}
