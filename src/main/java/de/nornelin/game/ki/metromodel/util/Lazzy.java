/*
 * Caches calcValue's result on first get; a null result is recomputed on each call.
 */
package de.nornelin.game.ki.metromodel.util;

public abstract class Lazzy<T> {
	private T value=null;
	public T get() {
		if(value==null)
			value=calcValue();
		return value;
	}
	public abstract T calcValue();
}
