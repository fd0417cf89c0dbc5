package de.nornelin.gen;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Viewport that fits its content view into its frame (zoom 1), zooms and pans it, and turns it
 * by quarter turns. Dragging pans while zoomed; taps reach the content. Further children are
 * drawn over the content unzoomed.
 */
public class PinchView extends JavaView {
	private final JavaView content;
	private double zoom = 1, panX, panY;
	private int turns, lastX, lastY;

	public PinchView(JavaView content, int w, int h) {
		super(new Rectangle(0, 0, w, h));
		this.content = content;
		clipChildren = true;
		addView(content);
		fit();
	}

	/** Sets the viewport size, keeping its centre. */
	public void setSize(int w, int h) {
		this.w = w;
		this.h = h;
		fit();
	}

	public void shrinkFull() {
		zoom = 1;
		panX = panY = 0;
		fit();
	}

	public void changeOrientation() {
		turns = (turns + 1) % 4;
		shrinkFull();
	}

	/** Zooms by factor (total zoom 1 to 4) around a screen point. */
	public void zoom(double factor, int screenX, int screenY) {
		double f = Math.max(1, Math.min(4, zoom * factor)) / zoom;
		try {
			Point2D p = screenTransform().inverseTransform(new Point2D.Double(screenX, screenY), null);
			double px = p.getX() - w / 2.0, py = p.getY() - h / 2.0;
			panX = px + (panX - px) * f;
			panY = py + (panY - py) * f;
		} catch (NoninvertibleTransformException e) {
			return;
		}
		zoom *= f;
		fit();
	}

	@Override
	public void layout() {
		super.layout();
		fit();
	}

	void pan(int action, int screenX, int screenY, boolean dragged) {
		if (action == 2 && dragged && zoom > 1) {
			try {
				Point2D d = screenTransform().createInverse()
						.deltaTransform(new Point2D.Double(screenX - lastX, screenY - lastY), null);
				panX += d.getX();
				panY += d.getY();
				fit();
			} catch (NoninvertibleTransformException e) {
				return;
			}
		}
		lastX = screenX;
		lastY = screenY;
	}

	private void fit() {
		boolean across = turns % 2 == 1;
		double cw = Math.max(1, across ? content.h : content.w), ch = Math.max(1, across ? content.w : content.h);
		double s = Math.min(w / cw, h / ch) * zoom;
		double mx = Math.max(0, (cw * s - w) / 2), my = Math.max(0, (ch * s - h) / 2);
		panX = Math.max(-mx, Math.min(mx, panX));
		panY = Math.max(-my, Math.min(my, panY));
		content.setRotateScale(s, s, turns * 90);
		content.cx = w / 2.0 + panX;
		content.cy = h / 2.0 + panY;
	}
}
