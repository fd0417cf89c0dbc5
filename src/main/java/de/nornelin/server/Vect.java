package de.nornelin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/** A Data message as bytes (b, bc); toVector rebuilds typ and v from them. */
public class Vect implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte[] b;
	public int bc;
	public int typ;
	public Vector<Object> v;

	public Vect() {
	}

	public Vect(Data dat) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeInt(dat.typ);
			oo.writeObject(dat.v);
			oo.close();
			b = bo.toByteArray();
			bc = b.length;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		typ = dat.typ;
		v = dat.v;
	}

	@SuppressWarnings("unchecked")
	public void toVector() {
		try (ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(b, 0, bc))) {
			typ = oi.readInt();
			v = (Vector<Object>) oi.readObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A fresh copy of the message (nothing is shared with the Data it was made from). */
	public Data toData() {
		toVector();
		Data d = new Data(typ);
		d.v = v;
		return d;
	}
}
