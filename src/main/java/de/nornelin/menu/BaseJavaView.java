package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

/**
 * Root view holding the pages: paints the background and, above the page, the logo in the top
 * logoPrz percent of the screen (0 = no logo).
 */
public class BaseJavaView extends JavaView {
	int logoPrz;

	public BaseJavaView(Rectangle r) {
		super(r);
	}

	public void setLogoPrz(int prz) {
		logoPrz = prz;
		repaint();
	}

	@Override
	public void draw(Object g) {
		Nativ.setColor(g, 0x24476b);
		Nativ.fillRect(g, 0, 0, getWidth(), getHeight());
		if (logoPrz > 0) {
			// No logo art is shipped: a blank placeholder stands where it goes.
			int h = getHeight() * logoPrz / 100;
			Nativ.setColor(g, 0x35618f);
			Nativ.fillRect(g, (getWidth() - h * 2) / 2, h / 5, h * 2, h * 3 / 5);
		}
	}
}
