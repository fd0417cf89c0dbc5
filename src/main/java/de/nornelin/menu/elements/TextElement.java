package de.nornelin.menu.elements;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.List;

import org.json.JSONObject;

/**
 * Page element showing the text of "key", wrapped to the frame. "textSize" is the font size in
 * percent of the frame height (made smaller until the text fits), "align" 0 left / 1 centre,
 * "font" the font. With "back": true it is drawn as a button and a click goes back.
 */
public class TextElement extends MenuBaseComponent {
	List<String> lines;
	int fs, lw, lh;

	public TextElement(JSONObject info) {
		super(info);
	}

	@Override
	public void setLanguage(String lan) {
		lines = null;
		repaint();
	}

	String font() {
		return info.optString("font", "AlegreyaSans-Regular");
	}

	void wrap() {
		String text = MenuMaster.getText(info.optString("key"));
		lw = getWidth();
		lh = getHeight();
		fs = Math.max(1, lh * info.optInt("textSize", 10) / 100);
		while (true) {
			lines = Nativ.wrapText(font(), fs, text, lw);
			if (lines.size() * fs * 5 / 4 <= lh || fs <= 8)
				break;
			fs--;
		}
	}

	@Override
	public void draw(Object g) {
		boolean back = info.optBoolean("back");
		if (back) {
			Nativ.setColor(g, 0, 160);
			Nativ.fillRoundRect(g, 0, 0, getWidth(), getHeight(), getHeight() / 3);
			Nativ.setLineStyle(g, 0xc0c0c0, 4.0);
			Nativ.setColor(g, 0xc0c0c0);
			Nativ.drawRoundRect(g, 2, 2, getWidth() - 4, getHeight() - 4, getHeight() / 3);
		}
		if (lines == null || lw != getWidth() || lh != getHeight())
			wrap();
		int lineH = fs * 5 / 4;
		int y = back ? (getHeight() - lines.size() * lineH) / 2 : 0;
		Nativ.setColor(g, 0xf6eebd);
		for (String l : lines) {
			Nativ.drawString(g, font(), fs, l, 0, y, getWidth(), lineH, info.optInt("align", 0));
			y += lineH;
		}
	}

	@Override
	public void motionEvent(GeneralMotionEvent e) {
		if (info.optBoolean("back") && e.lastAction == 4)
			MenuMaster.back();
	}
}
