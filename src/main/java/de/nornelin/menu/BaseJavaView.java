package de.nornelin.menu;

import de.brettspielwelt.genericbase.BswParams;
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
			int h = getHeight() * logoPrz / 100;
			Nativ.setColor(g, 0xf6eebd);
			Nativ.drawString(g, "HoboStd", h / 2, BswParams.PROJECT_NAME, 0, h / 5, getWidth(), h, 1);
		}
	}
}
