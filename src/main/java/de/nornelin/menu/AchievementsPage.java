/*
 * Menu page that shows a single Achievements submenu. start tears down any previous submenu before
 * selecting index 0, and stop deselects it. Achievements are reloaded only when the language
 * differs from the last one seen.
 */
package de.nornelin.menu;

import de.nornelin.menu.sub.Achievements;
import de.nornelin.menu.sub.Submenu;

public class AchievementsPage extends MetroBasePage {
		public String curLang="notSet";

		public AchievementsPage(String name, int page) {
			super(name, page,30);
			menus = new Submenu[] { new Achievements(0) };
		}

		@Override
		public void start(int formerPage) {
			super.start(formerPage);
			if (currentMenu != null) {
				currentMenu.removeView(null);
				currentMenu.stop();
				currentMenu = null;
			}
			subPage = -1;
			setSubmenu(0);
		}
		@Override
		public void setLanguage(String lang) {
			if(!lang.equals(curLang)) {
				MenuData.loadAchivements();
				curLang=lang;
			}
			super.setLanguage(lang);
		}
		@Override
		public void stop() {
			super.stop();
			setSubmenu(-1);
		}
}
