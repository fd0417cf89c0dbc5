package de.nornelin.gen;

/**
 * An image that calls receiver.action(action) when pressed (event action 0) while isEnabled();
 * the base button is always enabled.
 */
public class ImageButton extends ImageView {
	private final int action;
	private final ActionReceiver receiver;

	public ImageButton(String path, int action, ActionReceiver receiver) {
		super(path);
		this.action = action;
		this.receiver = receiver;
	}

	public boolean isEnabled() {
		return true;
	}

	@Override
	public void motionEvent(GeneralMotionEvent e) {
		if (isEnabled() && e.lastAction == 0 && receiver != null)
			receiver.action(action);
	}
}
