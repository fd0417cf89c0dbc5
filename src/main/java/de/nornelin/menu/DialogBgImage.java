package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.nativ.Nativ;

/**
 * Background of a modal dialog: a dark rounded panel with a light border filling the frame.
 */
public class DialogBgImage extends JavaView {
	@Override
	public void draw(Object g) {
		int r = getHeight() / 20;
		Nativ.setColor(g, 0x1b2c3d, 235);
		Nativ.fillRoundRect(g, 0, 0, getWidth(), getHeight(), r);
		Nativ.setLineStyle(g, 0xf6eebd, 8.0);
		Nativ.setColor(g, 0xf6eebd);
		Nativ.drawRoundRect(g, 4, 4, getWidth() - 8, getHeight() - 8, r);
	}
}
