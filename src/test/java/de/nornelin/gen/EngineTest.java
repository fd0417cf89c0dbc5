/*
 * Drives the view engine directly with JavaView and NativAnimation, without pages. Probe views
 * write every motion event and every finished animation into the shared got list, and each test
 * compares that list in order. The tests cover hit testing by z order, scale, ignored and hidden
 * views, and tick-driven animations with delay, end effects and immediate application.
 */
package de.nornelin.gen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The view engine's input and animation rules that every page and the board rest on. */
public class EngineTest {
	/**
	 * Shared by every Probe of a test, so the order of entries shows which view received which
	 * event.
	 */
	final List<String> got = new ArrayList<>();

	class Probe extends JavaView {
		final String name;

		Probe(String name, int x, int y, int w, int h) {
			super(new Rectangle(x, y, w, h));
			this.name = name;
		}

		@Override
		public void motionEvent(GeneralMotionEvent e) {
			// The entry holds the name, the action code and the point in the view's own
			// coordinates, for example "below2@80,10".
			got.add(name + e.lastAction + "@" + e.lastX + "," + e.lastY);
		}

		@Override
		public void animationFinished(NativAnimation a) {
			got.add(name + " done");
		}
	}

	@Test
	void aTapReachesTheTopmostViewInItsOwnCoordinates() {
		Probe root = new Probe("root", 0, 0, 800, 600);
		Probe below = new Probe("below", 100, 100, 200, 100);
		Probe above = new Probe("above", 100, 100, 200, 100);
		root.addView(below);
		root.addView(above);
		// z 1 puts above over below, so it takes taps where the two overlap.
		above.setZ(1);
		above.setScale(2);
		// centre (200,150), scaled twice: screen (200,150) is its own point (100,50)
		JavaView.dispatchMotion(root, 0, 200, 150);
		JavaView.dispatchMotion(root, 1, 200, 150);
		// The up at the same point as the down is followed by action 4, which is missing after the
		// drag below.
		assertEquals(List.of("above0@100,50", "above1@100,50", "above4@100,50"), got);
		got.clear();
		above.setIgnoreEvent(true);
		// above now lets events through; below is unscaled at offset (100,100), so screen
		// (110,110) becomes its own point (10,10).
		JavaView.dispatchMotion(root, 0, 110, 110);
		JavaView.dispatchMotion(root, 2, 180, 110);
		JavaView.dispatchMotion(root, 1, 180, 110);
		assertEquals(List.of("below0@10,10", "below2@80,10", "below1@80,10"), got, "a drag is no click");
		got.clear();
		below.setVisibleState(false);
		JavaView.dispatchMotion(root, 0, 150, 150);
		assertEquals(List.of("root0@150,150"), got);
	}

	@Test
	void animationsRunInTicksAndReportTheirEnd() {
		Probe v = new Probe("v", 0, 0, 10, 10);
		NativAnimation a = new NativAnimation(v);
		a.setCenter(105, 5);
		a.setDuration(4);
		a.setDelay(2);
		a.setAlpha(0);
		a.setProperty("hideMe", Boolean.TRUE);
		v.addAnimation(a);
		for (int i = 0; i < 5; i++)
			NativAnimation.tickAll();
		assertFalse(v.getQueue().isEmpty());
		assertTrue(got.isEmpty());
		NativAnimation.tickAll();
		assertEquals(List.of("v done"), got);
		assertEquals(105, v.getCenter().x);
		// The hideMe property hides the view once the animation ends.
		assertFalse(v.isVisible());
		NativAnimation b = new NativAnimation(v);
		b.setCenter(7, 7);
		b.setAlpha(1);
		v.addAnimation(b, true);
		assertEquals(7, v.getCenter().x, "at once when animations are off");
		assertTrue(v.isVisible());
		assertEquals(List.of("v done", "v done"), got);
	}
}
