package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;

import java.io.Serializable;

/**
 * Base of every page: a full-screen view with its name and its index in MenuMaster.backGrounds.
 * MenuMaster calls start/stop when the page is shown or left, rundo on every tick, and adds the
 * animations of showPage/hidePage to the page.
 */
public class BackgroundView extends JavaView {
	public String name;
	public int index;

	public BackgroundView(String name, int index) {
		super(new Rectangle(0, 0, MenuMaster.getScreenSize().width, MenuMaster.getScreenSize().height));
		this.name = name;
		this.index = index;
	}

	public void setLanguage(String lan) {
	}

	/**
	 * formerPage is -1 on the first start. The page is laid out so its children fit the screen.
	 */
	public void start(int formerPage) {
		layout();
	}

	public void stop() {
	}

	public void rundo() {
	}

	public NativAnimation showPage(int oldPage) {
		Dimension d = MenuMaster.getScreenSize();
		setCenter(d.width / 2, d.height / 2);
		setVisibleState(true);
		NativAnimation a = new NativAnimation(this);
		a.setDuration(1);
		return a;
	}

	public NativAnimation hidePage(int newPage) {
		NativAnimation a = new NativAnimation(this);
		a.setDuration(1);
		return a;
	}

	public Serializable[] storeState() {
		return null;
	}

	public void restoreState(Object[] stored) {
	}

	public boolean isGamePage() {
		return false;
	}
}
