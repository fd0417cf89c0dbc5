package de.nornelin.server;

/** Message formatting: format replaces {0}, {1}, ... in the pattern with the arguments. */
public enum Pkg {
	GAMES;

	public String format(String pattern, Object... args) {
		String s = pattern;
		for (int i = 0; i < args.length; i++)
			s = s.replace("{" + i + "}", String.valueOf(args[i]));
		return s;
	}
}
