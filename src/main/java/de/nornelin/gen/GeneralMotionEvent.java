package de.nornelin.gen;

/**
 * One pointer event for a view. lastAction: 0 down, 2 move, 1 up, 3 cancel, 4 click (down and up
 * without a drag). lastX/lastY are in the view's own unscaled coordinates, lastScreenX/Y on the
 * screen.
 */
public class GeneralMotionEvent {
	public int lastAction, lastX, lastY, lastScreenX, lastScreenY;
}
