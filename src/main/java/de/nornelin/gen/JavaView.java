/*
 * Tree of views. Each view stores its centre, unscaled size, scale and rotation. localTransform
 * maps the view's own coordinates into its parent's, and screenTransform chains these up to the
 * root. paint walks the tree, multiplying alpha, drawing each view before its children in z order.
 * dispatchMotion keeps one static pointer target for all trees, from a down until an up or cancel.
 * Animations are queued per view, and the view is registered in NativAnimation.running until its
 * queue is empty.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.Vector;

/**
 * Root of all views: a frame in the parent's unscaled coordinates, scaled and rotated around its
 * centre, with children (drawn by ascending z, then insertion order), an animation queue and
 * pointer input.
 */
public class JavaView {
	public JavaView parentView;
	public Vector<JavaView> childs = new Vector<JavaView>();
	public int id;
	public Object nativUIView;
	public boolean ignoreEvent;
	/** The x scale; setScale sets both scales. */
	public double scale = 1;
	/**
	 * Centre in the parent's coordinates, vertical scale, and rotation in degrees around the
	 * centre.
	 */
	double scaleY = 1, rotation, cx, cy;
	/**
	 * Unscaled size and the sort key for drawing and hit order.
	 */
	int w, h, z;
	float alpha = 1;
	/**
	 * clipChildren limits both the drawing and the hit testing of the children to this frame.
	 */
	boolean visible = true, destroyed, clipChildren;
	private final Vector<NativAnimation> queue = new Vector<NativAnimation>();

	/**
	 * Static, so only one pointer gesture is tracked at a time across all views.
	 */
	private static JavaView target;
	private static int downX, downY;
	private static boolean dragged;

	/** Position of a view in the coordinates of one of its ancestors. */
	public static class Transform {
		private final int x, y;

		public Transform(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
	}

	public JavaView() {
	}

	public JavaView(Rectangle frame) {
		setFrame(frame.x, frame.y, frame.width, frame.height);
	}

	/** "TextField" gives the view a native text field in nativUIView. */
	public JavaView(String nativeType, Rectangle frame) {
		this(frame);
		if ("TextField".equals(nativeType))
			nativUIView = new Nativ.TextHolder();
	}

	public void draw(Object g) {
	}

	public void layout() {
		// Iterates over a copy, so children may be added or removed during layout.
		for (JavaView c : new Vector<JavaView>(childs))
			c.layout();
	}

	public void motionEvent(GeneralMotionEvent e) {
	}

	public void animationFinished(NativAnimation a) {
	}

	public void addView(JavaView v) {
		if (v == null)
			return;
		// Detaches first, so a view sits in only one childs list. Re-adding a child to the same
		// parent moves it to the end, so it is drawn last among equal z.
		v.removeView(null);
		v.parentView = this;
		childs.add(v);
	}

	/** null detaches this view from its parent; a child is detached from this view. */
	public void removeView(JavaView v) {
		// A child that belongs to another parent is left alone.
		if (v != null) {
			if (v.parentView == this)
				v.removeView(null);
			return;
		}
		if (parentView != null)
			parentView.childs.remove(this);
		parentView = null;
	}

	public void clear() {
		for (JavaView c : new Vector<JavaView>(childs))
			c.removeView(null);
	}

	public void destroy() {
		destroyed = true;
		// tickAll also clears the queue of a destroyed view.
		queue.clear();
		removeView(null);
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public JavaView findById(int id) {
		// Depth first, this view before its children; the first match wins.
		if (this.id == id)
			return this;
		for (JavaView c : childs) {
			JavaView f = c.findById(id);
			if (f != null)
				return f;
		}
		return null;
	}

	public void repaint() {
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}

	public int getX() {
		// Floors the centre: cx 10.5 gives 10, and -0.5 gives -1.
		return (int) Math.floor(cx);
	}

	public int getY() {
		return (int) Math.floor(cy);
	}

	public void setFrame(int x, int y, int w, int h) {
		this.w = w;
		this.h = h;
		// The frame is given by its top-left corner and stored as a centre, e.g. x 0, w 5 gives cx
		// 2.5.
		cx = x + w / 2.0;
		cy = y + h / 2.0;
	}

	public void setCenter(int x, int y) {
		cx = x;
		cy = y;
	}

	public void setCenter(JvPoint p) {
		setCenter(p.x, p.y);
	}

	public JvPoint getCenter() {
		return new JvPoint(getX(), getY());
	}

	public void setScale(double s) {
		// Keeps the current rotation.
		setRotateScale(s, s, rotation);
	}

	public void setRotateScale(double sx, double sy, double rotationDeg) {
		scale = sx;
		scaleY = sy;
		rotation = rotationDeg;
	}

	public double getScaleX() {
		return scale;
	}

	public double getScaleY() {
		return scaleY;
	}

	public int getScaledWidth() {
		// Rounded, e.g. w 5 at scale 1.5 gives 8.
		return (int) Math.round(w * scale);
	}

	public int getScaledHeight() {
		return (int) Math.round(h * scaleY);
	}

	public void scaleToWidth(int sw) {
		// A zero width is skipped to avoid dividing by zero.
		if (w > 0)
			setScale((double) sw / w);
	}

	public void scaleToHeight(int sh) {
		if (h > 0)
			setScale((double) sh / h);
	}

	public void setZ(int z) {
		this.z = z;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisibleState(boolean b) {
		visible = b;
	}

	public void setAlpha(float a) {
		alpha = a;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setIgnoreEvent(boolean b) {
		ignoreEvent = b;
	}

	public void addAnimation(NativAnimation a) {
		addAnimation(a, false);
	}

	/** immediately: the end state is applied at once, the finish hooks still run. */
	public void addAnimation(NativAnimation a, boolean immediately) {
		// Not queued: finish applies the end state and runs the hooks at once.
		if (immediately) {
			a.finish();
			return;
		}
		queue.add(a);
		// Registers the view only once, however many animations it queues.
		if (!NativAnimation.running.contains(this))
			NativAnimation.running.add(this);
	}

	public Vector<NativAnimation> getQueue() {
		return queue;
	}

	public Transform getTransformForParent(JavaView parent) {
		// Starts at the view's own centre and maps it through each local transform up to, but not
		// including, parent. If parent is not an ancestor, the result is in root coordinates.
		Point2D p = new Point2D.Double(w / 2.0, h / 2.0);
		for (JavaView v = this; v != null && v != parent; v = v.parentView)
			v.localTransform().transform(p, p);
		return new Transform((int) Math.round(p.getX()), (int) Math.round(p.getY()));
	}

	public JvPoint getScreenTopLeft() {
		Point2D p = screenTransform().transform(new Point2D.Double(0, 0), null);
		return new JvPoint((int) Math.round(p.getX()), (int) Math.round(p.getY()));
	}

	AffineTransform localTransform() {
		// Top-left goes to the origin, then scale, rotate and move to the centre. With w 100, h
		// 50, scale 2 and centre (200,100), corner (0,0) lands at (100,50).
		AffineTransform t = AffineTransform.getTranslateInstance(cx, cy);
		t.rotate(Math.toRadians(rotation));
		t.scale(scale, scaleY);
		t.translate(-w / 2.0, -h / 2.0);
		return t;
	}

	AffineTransform screenTransform() {
		// Recurses to the root, so ancestors' transforms are applied outermost.
		AffineTransform t = parentView == null ? new AffineTransform() : parentView.screenTransform();
		t.concatenate(localTransform());
		return t;
	}

	private Vector<JavaView> sortedChilds() {
		Vector<JavaView> l = new Vector<JavaView>(childs);
		// List.sort is stable, so views with equal z keep their insertion order.
		l.sort(Comparator.comparingInt(v -> v.z));
		return l;
	}

	/** Paints this view and its children; the root also places the native text fields. */
	public void paint(Graphics2D g) {
		boolean root = parentView == null;
		// Only the root opens and closes the frame in which native text fields are placed.
		if (root)
			Nativ.beginTextFrame();
		paint(g, 1f);
		if (root)
			Nativ.endTextFrame();
	}

	private void paint(Graphics2D g0, float parentAlpha) {
		// Alpha multiplies down the tree: 0.5 inside 0.5 paints at 0.25.
		float a = parentAlpha * alpha;
		// A skipped view also hides all of its children.
		if (!visible || destroyed || a <= 0)
			return;
		if (nativUIView != null)
			Nativ.showTextView(nativUIView,
					screenTransform().createTransformedShape(new Rectangle2D.Double(0, 0, w, h)).getBounds());
		// Works on a copy, so this view's transform, composite and clip do not leak to its
		// siblings.
		Graphics2D g = (Graphics2D) g0.create();
		g.transform(localTransform());
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1f, a)));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// draw gets its own copy, so whatever it changes does not affect the children.
		Graphics2D d = (Graphics2D) g.create();
		d.setColor(Color.BLACK);
		draw(d);
		d.dispose();
		// The clip is set after draw: the view's own drawing is not clipped, only its children
		// are.
		if (clipChildren)
			g.clipRect(0, 0, w, h);
		for (JavaView c : sortedChilds())
			c.paint(g, a);
		g.dispose();
	}

	/**
	 * Routes a raw pointer event (0 down, 2 move, 1 up, 3 cancel): a down picks the topmost view
	 * under the point as target until up or cancel; an up without a drag also sends 4 (click).
	 */
	public static void dispatchMotion(JavaView root, int action, int screenX, int screenY) {
		if (action == 0) {
			// Only a down chooses the target; if it hits nothing, the following events are dropped
			// until the next down.
			target = root.hit(new AffineTransform(), screenX, screenY);
			downX = screenX;
			downY = screenY;
			dragged = false;
		}
		JavaView t = target;
		if (t == null)
			return;
		// Drag threshold of 10 screen pixels on either axis, e.g. a move by (8, 11) counts as a
		// drag.
		if (Math.max(Math.abs(screenX - downX), Math.abs(screenY - downY)) > 10)
			dragged = true;
		// Cleared before sending, so any event after an up or cancel is ignored.
		if (action == 1 || action == 3)
			target = null;
		send(t, action, screenX, screenY);
		if (action == 1 && !dragged)
			send(t, 4, screenX, screenY);
	}

	private static void send(JavaView t, int action, int sx, int sy) {
		GeneralMotionEvent e = new GeneralMotionEvent();
		e.lastAction = action;
		e.lastScreenX = sx;
		e.lastScreenY = sy;
		try {
			// Screen point to view coordinates through the inverse transform; a non-invertible
			// transform, such as scale 0, sends nothing.
			Point2D p = t.screenTransform().inverseTransform(new Point2D.Double(sx, sy), null);
			e.lastX = (int) Math.floor(p.getX());
			e.lastY = (int) Math.floor(p.getY());
		} catch (NoninvertibleTransformException ex) {
			return;
		}
		t.motionEvent(e);
	}

	private JavaView hit(AffineTransform parentT, double sx, double sy) {
		// Hidden, destroyed, event-ignoring or nearly transparent views block their whole subtree
		// from hits.
		if (!visible || destroyed || ignoreEvent || alpha <= 0.01f)
			return null;
		AffineTransform t = new AffineTransform(parentT);
		t.concatenate(localTransform());
		boolean inside;
		try {
			Point2D p = t.inverseTransform(new Point2D.Double(sx, sy), null);
			inside = p.getX() >= 0 && p.getY() >= 0 && p.getX() < w && p.getY() < h;
		} catch (NoninvertibleTransformException ex) {
			return null;
		}
		// Without clipping, children are tested even outside this frame, because they may extend
		// beyond it.
		if (inside || !clipChildren) {
			Vector<JavaView> l = sortedChilds();
			// Tests the children in reverse draw order, so the view painted topmost wins.
			for (int i = l.size() - 1; i >= 0; i--) {
				JavaView f = l.get(i).hit(t, sx, sy);
				if (f != null)
					return f;
			}
		}
		// The view itself only counts when the point lies inside its own frame.
		return inside ? this : null;
	}
}
