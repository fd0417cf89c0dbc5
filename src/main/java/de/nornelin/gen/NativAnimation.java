package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

import java.util.HashMap;
import java.util.Vector;

/**
 * One animation of a view from its state at the start to the targets set here (centre, scale and
 * rotation, alpha); only the targets that were set are animated. Delay and duration count ticks.
 * Curve 1 eases in, curve 2 eases out, others run linearly. Property "hideMe"=TRUE hides the view
 * at the end, "stopSoundFx"=path plays that sound at the end.
 */
public class NativAnimation {
	/** Views whose animation queue is not empty. */
	static final Vector<JavaView> running = new Vector<JavaView>();

	protected JavaView view;
	private int curve;
	private long duration, delay, tick;
	private boolean started, moves, scales, fades, destroyAfter;
	private double tcx, tcy, tsx, tsy, trot, scx, scy, ssx, ssy, srot;
	private float ta, sa;
	private final HashMap<String, Object> props = new HashMap<String, Object>();

	public NativAnimation(JavaView v) {
		view = v;
		tcx = v.cx;
		tcy = v.cy;
		tsx = v.scale;
		tsy = v.scaleY;
		trot = v.rotation;
		ta = v.alpha;
	}

	/** Steps every running animation by one tick. */
	public static void tickAll() {
		for (JavaView v : new Vector<JavaView>(running)) {
			Vector<NativAnimation> q = v.getQueue();
			if (v.isDestroyed())
				q.clear();
			if (!q.isEmpty()) {
				NativAnimation a = q.get(0);
				if (a.step()) {
					q.remove(a);
					a.finish();
				}
			}
			if (q.isEmpty())
				running.remove(v);
		}
	}

	private boolean step() {
		if (delay > 0) {
			delay--;
			return false;
		}
		if (!started)
			start();
		tick++;
		double t = duration <= 0 ? 1 : Math.min(1, (double) tick / duration);
		apply(curve == 1 ? t * t : curve == 2 ? 1 - (1 - t) * (1 - t) : t);
		return t >= 1;
	}

	private void start() {
		started = true;
		scx = view.cx;
		scy = view.cy;
		ssx = view.scale;
		ssy = view.scaleY;
		srot = view.rotation;
		sa = view.alpha;
		if (fades && ta > 0)
			view.visible = true;
	}

	private void apply(double f) {
		if (moves) {
			view.cx = scx + (tcx - scx) * f;
			view.cy = scy + (tcy - scy) * f;
		}
		if (scales) {
			view.scale = ssx + (tsx - ssx) * f;
			view.scaleY = ssy + (tsy - ssy) * f;
			view.rotation = srot + (trot - srot) * f;
		}
		if (fades)
			view.alpha = (float) (sa + (ta - sa) * f);
	}

	/** Applies the end state and runs the finish hook. */
	void finish() {
		if (!started)
			start();
		apply(1);
		animationFinished();
	}

	public void animationFinished() {
		if (Boolean.TRUE.equals(props.get("hideMe")))
			view.setVisibleState(false);
		Object s = props.get("stopSoundFx");
		if (s instanceof String)
			Nativ.playSound((String) s);
		view.animationFinished(this);
		if (destroyAfter)
			view.destroy();
	}

	/** Type 1 (an alpha fade) needs nothing beyond the targets. */
	public void setType(int t) {
	}

	public void setCurve(int c) {
		curve = c;
	}

	public void setDuration(long d) {
		duration = d;
	}

	public void setDelay(long d) {
		delay = d;
	}

	public void setAlpha(float a) {
		ta = a;
		fades = true;
	}

	public void setCenter(int x, int y) {
		tcx = x;
		tcy = y;
		moves = true;
	}

	public void setCenter(JvPoint p) {
		setCenter(p.x, p.y);
	}

	public JvPoint getCenter() {
		return new JvPoint((int) Math.floor(tcx), (int) Math.floor(tcy));
	}

	public void setRotateScale(double sx, double sy, double rot) {
		tsx = sx;
		tsy = sy;
		trot = rot;
		scales = true;
	}

	public void setProperty(String key, Object value) {
		props.put(key, value);
	}

	public Object getProperty(String key) {
		return props.get(key);
	}

	public void setDestroyAfterAnim(boolean b) {
		destroyAfter = b;
	}
}
