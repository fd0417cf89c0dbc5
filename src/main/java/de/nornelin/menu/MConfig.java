/*
 * Settings store that is itself a JSONObject, so its text form is the settings alone. set writes a
 * value and then tells every listener the old and new value, while a plain put changes a value
 * silently; reset empties it before a reload.
 */
package de.nornelin.menu;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings, a JSON object kept by MenuData; set() tells the listeners about the change.
 */
public class MConfig extends JSONObject {
	Vector<MConfigChangedListener> listeners = new Vector<MConfigChangedListener>();

	public MConfig() {
	}

	public MConfig(String json) throws JSONException {
		super(json);
	}

	public boolean isJSON() {
		return true;
	}

	public boolean isSound() {
		return optBoolean("sound", true);
	}

	public void set(String key, Object value) {
		// old is null when the key was not set before.
		Object old = opt(key);
		put(key, value);
		fireConfigChangedEvent(key, old, value);
	}

	public void addConfigChangedListener(MConfigChangedListener l) {
		// A listener added twice is kept once, so it hears each change once.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void fireConfigChangedEvent(String name, Object oldValue, Object newValue) {
		// Iterates over a copy so a listener may register further listeners during the callback
		// without breaking the loop.
		for (MConfigChangedListener l : new ArrayList<MConfigChangedListener>(listeners))
			l.configChanged(name, oldValue, newValue);
	}

	/** Drops all values and listeners (MenuData.load). */
	void reset() {
		// Copies the keys first, since removing while iterating the live key set would fail.
		for (String k : new ArrayList<String>(keySet()))
			remove(k);
		listeners.clear();
	}
}
