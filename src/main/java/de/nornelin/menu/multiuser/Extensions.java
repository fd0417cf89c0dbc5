/*
 * Option panel for the local game. load copies each option's mode and current choice from
 * OnlineWrapper and clamps the choice, draw shows a label and numbered boxes for every option
 * whose mode is non-zero, and a tap on a box stores that step as the slider value. current points
 * to the most recently built panel, so updateExtensions can refresh it from outside.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

/**
 * Game option panel of the local set-up: per option in OnlineWrapper.optNames a label and a row of
 * tappable steps (for "karten" 1 to 3 hand cards, slider value 0 to 2).
 */
public class Extensions extends JavaView {

	public static class Slider {
		public int mode, value;
	}

	/**
	 * Number of steps per option, indexed like optNames.
	 */
	static final int[] STEPS = {3};
	/**
	 * Each option gets a 130-pixel row with 60-pixel boxes.
	 */
	static final int W = 320, ROW = 130, BOX = 60;
	static Extensions current;

	public Slider[] slider = new Slider[OnlineWrapper.optNames.length];
	String[] labels = new String[slider.length];

	public Extensions(int typ) {
		// Height is 20 plus one row per option.
		super(new Rectangle(0, 0, W, 20 + ROW * OnlineWrapper.optNames.length));
		for (int i = 0; i < slider.length; i++)
			slider[i] = new Slider();
		current = this;
		load();
		languageChanged();
	}

	public static void updateExtensions() {
		if (current != null)
			current.load();
	}

	void load() {
		for (int i = 0; i < slider.length; i++) {
			slider[i].mode = OnlineWrapper.moduleModes[i];
			// Clamps the stored choice into 0..steps-1, e.g. 5 becomes 2 and -1 becomes 0 with
			// three steps.
			slider[i].value = Math.max(0, Math.min(STEPS[i] - 1, OnlineWrapper.getLocalGameModuleSelection(i)));
		}
		repaint();
	}

	public void languageChanged() {
		for (int i = 0; i < slider.length; i++)
			labels[i] = MenuMaster.getText("Ext_" + OnlineWrapper.optNames[i]);
		repaint();
	}

	int cellW(int i) {
		// Splits the inner 280 pixels evenly between the steps, 93 each with three.
		return (W - 40) / STEPS[i];
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		Nativ.setColor(g, 0, 120);
		Nativ.fillRoundRect(g, 0, 0, getWidth(), getHeight(), 20);
		for (int i = 0; i < slider.length; i++) {
			if (slider[i].mode == 0)
				continue;
			int y = 15 + i * ROW;
			Nativ.setColor(g, 0xffffff);
			Nativ.drawString(g, "AlegreyaSans-ExtraBold", 30, labels[i], 0, y, W, 40, 1);
			for (int k = 0; k < STEPS[i]; k++) {
				// Centres the box in its cell; with three steps, step 1 starts at 20 + 93 + 16 =
				// 129.
				int x = 20 + k * cellW(i) + (cellW(i) - BOX) / 2;
				boolean sel = k == slider[i].value;
				Nativ.setColor(g, sel ? 0xE8BD6F : 0x555555);
				Nativ.fillRoundRect(g, x, y + 50, BOX, BOX, 15);
				Nativ.setColor(g, sel ? 0x4f1600 : 0xe0e0e0);
				// Shows k + 1, so value 0 is labelled 1.
				Nativ.drawString(g, "HoboStd", 36, String.valueOf(k + 1), x, y + 60, BOX, BOX, 1);
			}
		}
	}

	@Override
	public void motionEvent(GeneralMotionEvent e) {
		if (e.lastAction != 4)
			return;
		// Maps the tap to a row and the offset inside it; only the box band 50..110 below the row
		// start counts. E.g. y = 200 gives row 1, offset 55.
		int i = (e.lastY - 15) / ROW;
		int dy = (e.lastY - 15) % ROW;
		if (i < 0 || i >= slider.length || slider[i].mode == 0 || dy < 50 || dy > 50 + BOX)
			return;
		int k = (e.lastX - 20) / cellW(i);
		// x just left of the margin also divides to 0, so it is rejected separately.
		if (e.lastX >= 20 && k < STEPS[i]) {
			slider[i].value = k;
			repaint();
		}
	}
}
