package de.nornelin.menu.sub;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;

/**
 * Panel shown inside a MenuBasePage, with the screen size as its unscaled frame. The page scales
 * it, calls start when it slides in, stop when it leaves and rundo on every tick, and moves it to
 * getPos.
 */
public class Submenu extends JavaView {
	public Submenu(int id) {
		super(new Rectangle(0, 0, MenuMaster.getScreenSize().width, MenuMaster.getScreenSize().height));
		this.id = id;
	}

	public void start(int lastPage) {
	}

	public void stop() {
	}

	public void rundo() {
	}

	public void languageChanged() {
	}

	/**
	 * Resting centre in page coordinates: the centre of the screen.
	 */
	public JvPoint getPos() {
		Dimension d = MenuMaster.getScreenSize();
		return new JvPoint(d.width / 2, d.height / 2);
	}
}
