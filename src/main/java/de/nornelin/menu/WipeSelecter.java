package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

import java.util.List;

/**
 * Shows one of a list of views at a time. A tap selects the next one, a swipe to the left the next
 * and to the right the previous one; the receiver, if any, gets action(selected).
 */
public class WipeSelecter extends JavaView {

	List<JavaView> elements;
	ActionReceiver receiver;
	int selected = -1;
	double selectScale = 1;
	int downX;

	public WipeSelecter(List<JavaView> elements, int selected, ActionReceiver receiver) {
		super(new Rectangle(0, 0, maxSize(elements, true), maxSize(elements, false)));
		this.elements = elements;
		this.receiver = receiver;
		for (JavaView v : elements) {
			v.setIgnoreEvent(true);
			v.setCenter(getWidth() / 2, getHeight() / 2);
			addView(v);
		}
		setSelected(selected);
	}

	static int maxSize(List<JavaView> elements, boolean width) {
		int m = 1;
		for (JavaView v : elements)
			m = Math.max(m, width ? v.getWidth() : v.getHeight());
		return m;
	}

	public void setSelected(int i) {
		selected = i >= 0 && i < elements.size() ? i : -1;
		for (int k = 0; k < elements.size(); k++) {
			elements.get(k).setVisibleState(k == selected);
			elements.get(k).setScale(selectScale);
		}
	}

	public int getSelected() {
		return selected;
	}

	public void setSelectScale(double s) {
		selectScale = s;
		setSelected(selected);
	}

	void step(int d) {
		if (elements.isEmpty())
			return;
		setSelected(((selected < 0 ? 0 : selected + d) + elements.size()) % elements.size());
		if (receiver != null)
			receiver.action(selected);
	}

	@Override
	public void motionEvent(GeneralMotionEvent e) {
		if (e.lastAction == 0) {
			downX = e.lastX;
		} else if (e.lastAction == 1 && Math.abs(e.lastX - downX) > getWidth() / 5) {
			step(e.lastX < downX ? 1 : -1);
		} else if (e.lastAction == 4) {
			step(1);
		}
	}
}
