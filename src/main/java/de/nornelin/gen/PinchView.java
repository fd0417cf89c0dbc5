package de.nornelin.gen;

/**
 * Viewport that fits its content view into its frame and turns it by quarter turns; taps reach
 * the content. Further children are drawn over the content.
 */
public class PinchView extends JavaView {
	private final JavaView content;
	private int turns;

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
		fit();
	}

	public void changeOrientation() {
		turns = (turns + 1) % 4;
		shrinkFull();
	}

	@Override
	public void layout() {
		super.layout();
		fit();
	}

	private void fit() {
		boolean across = turns % 2 == 1;
		double cw = Math.max(1, across ? content.h : content.w), ch = Math.max(1, across ? content.w : content.h);
		double s = Math.min(w / cw, h / ch);
		content.setRotateScale(s, s, turns * 90);
		content.cx = w / 2.0;
		content.cy = h / 2.0;
	}
}
