package de.nornelin.gen;

/** Receives the action id of a pressed button. */
public interface ActionReceiver {
	void action(int action);
}
