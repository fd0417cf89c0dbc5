package de.nornelin.menu;

import java.util.Hashtable;

/**
 * Receives notifications pushed by the portal; returns true when it handled one.
 */
public interface INotificationListener {
	boolean onNewNotification(Hashtable<String, String> notification, int execMode);

	void onNewNotificationId(String newNotificationId);
}
