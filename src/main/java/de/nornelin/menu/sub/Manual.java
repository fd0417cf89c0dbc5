/*
 * Pages through a manual stored entirely in translated texts. The page count comes from
 * Manual_Count and the current page from the page field, which showText clamps to the count before
 * it loads the heading and body. showText also shows or hides the arrows at the ends and lays out
 * again, because the body's height depends on its text. It runs on start, on a language change and
 * after each arrow tap. Action codes: 0 goes back, 1 and 2 move a page, and 3 makes the given
 * PinchView visible.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.PinchView;
import de.nornelin.gen.TextView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ThreePatchButton;
import de.nornelin.nativ.Nativ;

/**
 * The manual of the help page: one page of heading and text at a time (texts Manual_n_Head and
 * Manual_n_Text, n = 1 to Manual_Count), back and forward buttons, a button that shows the
 * full-screen picture in the page's PinchView, and the back button of the page.
 */
public class Manual extends Submenu implements ActionReceiver {
	PinchView pv;
	TextView head, body;
	ImageButton prev, next, pic;
	ThreePatchButton zurueck;
	int page, count = 1;

	public Manual(int id, PinchView pv) {
		super(id);
		this.pv = pv;
		// The text views are sized from the screen-sized Submenu frame, so the constructor can use
		// getWidth and getHeight here.
		int w = getWidth() * 85 / 100;
		head = new TextView("", "HoboStd", getHeight() / 12, w);
		head.setColor(0xf6eebd);
		head.setFontBorderColor(0x000000);
		head.setAlign(1);
		body = new TextView("", "AlegreyaSans-Regular", getHeight() / 26, w);
		body.setColor(0xffffff);
		body.setMaxHeight(getHeight() * 58 / 100);
		prev = new ImageButton("menu/btn_links.png", 1, this);
		next = new ImageButton("menu/btn_rechts.png", 2, this);
		pic = new ImageButton("game/fullscreen.png", 3, this);
		zurueck = ThreePatchButton.createButtons(new String[] { MenuMaster.getText("BtnZurueck") }, 0, this)[0];
		addView(head);
		addView(body);
		addView(prev);
		addView(next);
		addView(pic);
		addView(zurueck);
	}

	@Override
	public void start(int lastPage) {
		// Each opening starts at the first page.
		page = 0;
		showText();
		super.start(lastPage);
	}

	@Override
	public void languageChanged() {
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		showText();
		super.languageChanged();
	}

	void showText() {
		try {
			// A non-numeric or missing count, or one below 1, gives a single page.
			count = Math.max(1, Integer.parseInt(MenuMaster.getText("Manual_Count").trim()));
		} catch (NumberFormatException e) {
			count = 1;
		}
		// Keeps the page inside 0 to count-1, for example page 5 with 3 pages becomes 2. The clamp
		// also matters after a language change to a manual with fewer pages.
		page = Math.max(0, Math.min(page, count - 1));
		head.setText(MenuMaster.getText("Manual_" + (page + 1) + "_Head"));
		body.setText(MenuMaster.getText("Manual_" + (page + 1) + "_Text"));
		prev.setVisibleState(page > 0);
		next.setVisibleState(page < count - 1);
		// Layout runs again because the body is centred by its own height, which changes with each
		// new text.
		layout();
		repaint();
	}

	@Override
	public void layout() {
		super.layout();
		int w = getWidth(), h = getHeight(), y = h * 90 / 100, bh = h / 10;
		head.setCenter(w / 2, h * 11 / 100);
		// The body's top edge stays at 20% of the height whatever its length: the centre is offset
		// by half the body height.
		body.setCenter(w / 2, h * 20 / 100 + body.getHeight() / 2);
		prev.scaleToHeight(bh);
		prev.setCenter(w / 10, y);
		next.scaleToHeight(bh);
		next.setCenter(w * 9 / 10, y);
		pic.scaleToHeight(bh);
		pic.setCenter(w * 72 / 100, y);
		zurueck.scaleToHeight(bh);
		zurueck.setCenter(w / 2, y);
	}

	public void action(int action) {
		switch (action) {
		case 0:
			MenuMaster.back();
			break;
		case 1:
			// The arrows cannot go past either end because showText hides them there, and it
			// clamps as well.
			page--;
			showText();
			break;
		case 2:
			page++;
			showText();
			break;
		case 3:
			pv.setVisibleState(true);
			break;
		}
	}

	@Override
	public void draw(Object g) {
		int h = getHeight(), r = h / 45;
		Nativ.setColor(g, 0, 128);
		Nativ.fillRoundRect(g, 0, 0, getWidth(), h, r);
		Nativ.setLineStyle(g, 0xc0c0c0, 8.0);
		Nativ.setColor(g, 0xc0c0c0, 128);
		Nativ.drawRoundRect(g, 4, 4, getWidth() - 8, h - 8, r);
		Nativ.setColor(g, 0xf6eebd);
		// The page indicator reads as "2 / 5": one-based over the count.
		Nativ.drawString(g, "HoboStd", h / 20, (page + 1) + " / " + count, getWidth() / 5, h * 87 / 100, getWidth() / 6, h / 15, 1);
	}
}
