package de.nornelin.menu;

/**
 * Told about every change of an MConfig value.
 */
public interface MConfigChangedListener {
	void configChanged(String name, Object oldValue, Object newValue);
}
