/*
 * Help page that shows the Manual submenu plus a full-screen pinch view of an image, with close
 * and rotate buttons. The pinch view is built once in the constructor and handed to Manual. start
 * re-adds it in a hidden state. layout keeps the pinch view sized to the screen and lays out the
 * active submenu. stop and rundo forward to the current submenu.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.PinchView;
import de.nornelin.menu.sub.Manual;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class HelpPage extends MetroBasePage {
		PinchView pv;
		public HelpPage(String name, int page) {
			super(name, page, 30);
			pv=new PinchView(new ImageView(MenuMaster.getImageLocal("game/fullscreen.png")),Nativ.getScreenWidth(),Nativ.getScreenHeight());
			ImageButton close=new ImageButton("game/close.png",1,new ActionReceiver() {
				public void action(int action) {
					pv.setVisibleState(false);
				}
			});
			ImageButton rotate=new ImageButton("game/rotate.png",1,new ActionReceiver() {
				public void action(int action) {
					pv.changeOrientation();
				}
			});
			pv.addView(close);
			pv.addView(rotate);
			close.setZ(1);
			rotate.setZ(2);
			// Buttons sit one twelfth of the screen width in from the top-right corner, with
			// rotate one more twelfth to the left; a width of 1200 puts close at x 1100 and rotate
			// at x 1000, both at y 100.
			close.setCenter(Nativ.getScreenWidth()-Nativ.getScreenWidth()/12,Nativ.getScreenWidth()/12);
			close.scaleToWidth(Nativ.getScreenWidth()/12);
			rotate.setCenter(Nativ.getScreenWidth()-Nativ.getScreenWidth()/12-Nativ.getScreenWidth()/12,Nativ.getScreenWidth()/12);
			rotate.scaleToWidth(Nativ.getScreenWidth()/12);
			menus = new Submenu[] { new Manual(1,pv)};
		}

		@Override
		public void start(int formerPage) {
			super.start(formerPage);
			currentMenu = null;
			// Any submenu still attached from an earlier visit is detached before submenu 0 is
			// selected.
			for (Submenu s : menus)
				if (s.parentView != null)
					s.removeView(null);
			subPage = -1;
			setSubmenu(0);
			addView(pv);
			pv.setVisibleState(false);
			layout();
		}

		@Override
		public void layout() {
			super.layout();
			pv.setSize(Nativ.getScreenWidth(), Nativ.getScreenHeight());
			pv.setCenter(Nativ.getScreenWidth()/2, Nativ.getScreenHeight()/2);
			if (currentMenu != null)
				currentMenu.layout();
		}

		@Override
		public void stop() {
			super.stop();
			if (currentMenu != null) {
				currentMenu.removeView(null);
				currentMenu.stop();
				currentMenu = null;
			}
		}

		@Override
		public void rundo() {
			super.rundo();
			if (currentMenu != null)
				currentMenu.rundo();
		}

}
