package de.brettspielwelt.genericbase;

/**
 * Project constants: the game name (async game name and log tag) and the server group. No
 * Google key or push id is made, so both stay empty.
 */
public class BswParams {
	public static final String PROJECT_NAME = "Metro";
	public static final String PROJECT_GROUP = "nornelin";
	public static final String GOOGLE_PUBLIC_KEY = "";
	public static final String GOOGLE_GCM_ID = "";
}
