package de.nornelin.menu;

import de.nornelin.gen.NativAnimation;

/**
 * Menu page of this game: shows the logo in the top logoPrz percent of the screen while it is
 * the current page.
 */
public class MetroBasePage extends MenuBasePage {
	public int logoPrz;

	public MetroBasePage(String name, int page, int logoPrz) {
		super(name, page);
		this.logoPrz = logoPrz;
	}

	@Override
	public NativAnimation showPage(int oldPage) {
		NativAnimation a = super.showPage(oldPage);
		((BaseJavaView) MenuMaster.baseJavaView).setLogoPrz(logoPrz);
		return a;
	}

	/**
	 * A tutorial step shown on this page is done; pages with a tutorial override it.
	 */
	public void helpDone(int id, String state) {
	}
}
