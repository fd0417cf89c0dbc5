/*
 * Holds one game option as three arrays that share one index: parameter names split from a comma
 * list, their current values and their allowed values. Server.start overwrites param entries by
 * position from the options string.
 */
package de.nornelin.server;

import java.io.Serializable;

/** A game option: named parameters, each with its current value (param) and allowed values. */
public class SpielOption implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String description;
	public String[] paramNames;
	public String[] param;
	public String[] allowed;

	public SpielOption(String name, String paramNames, String description) {
		this.name = name;
		this.description = description;
		this.paramNames = paramNames.split(",");
		param = new String[this.paramNames.length];
		allowed = new String[this.paramNames.length];
	}

	/**
	 * Sets value and allowed values in every slot whose name matches; an unknown name changes
	 * nothing.
	 */
	public void defineParam(String name, String defaultValue, String allowedValues) {
		for (int i = 0; i < paramNames.length; i++)
			if (paramNames[i].equals(name)) {
				param[i] = defaultValue;
				allowed[i] = allowedValues;
			}
	}
}
