package de.nornelin.server;

import java.io.Serializable;
import java.util.Vector;

/** One game message: its type, the seat it belongs to and the payload in write order. */
public class Data implements Serializable {
	private static final long serialVersionUID = 1L;
	public int typ;
	public int who = -1;
	public String client;
	public Vector<Object> v = new Vector<Object>();

	public Data(int typ) {
		this.typ = typ;
	}

	public Data(int typ, String client) {
		this.typ = typ;
		this.client = client;
	}
}
