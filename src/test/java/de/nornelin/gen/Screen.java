package de.nornelin.gen;

import de.nornelin.menu.App;

import java.awt.geom.Point2D;

/** Test helper: taps a point given in a view's own coordinates, where a person sees it. */
public class Screen {
	public static void tap(JavaView v, int x, int y) {
		Point2D p = v.screenTransform().transform(new Point2D.Double(x, y), null);
		App.tapAt((int) Math.round(p.getX()), (int) Math.round(p.getY()));
	}
}
