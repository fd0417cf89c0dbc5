package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

import java.util.List;

/**
 * A block of text whose frame follows the text: wrapped at maxWidth, aligned 0 left, 1 centre,
 * 2 right, with an optional outline colour. setFullWidth(w, f) fixes the frame width to w and
 * first shrinks the font down to f of its size to keep a line unbroken; setMaxHeight shrinks the
 * font until the block fits that height.
 */
public class TextView extends JavaView {
	public int maxWidth;
	private String text, font;
	private int fontSize, size, color, borderColor = -1, align, fullWidth = -1, maxHeight = -1;
	private double minFactor = 1;
	private List<String> lines;

	public TextView(String text, String font, int fontSize, int maxWidth) {
		this.text = text;
		this.font = font;
		this.fontSize = fontSize;
		this.maxWidth = maxWidth;
		measure();
		setFrame(0, 0, w, h);
	}

	public void setText(String text) {
		this.text = text;
		measure();
	}

	public void setFontSize(int size) {
		fontSize = size;
		measure();
	}

	public void setFullWidth(int width, double fraction) {
		fullWidth = width;
		minFactor = fraction;
		measure();
	}

	public void setMaxHeight(int h) {
		maxHeight = h;
		measure();
	}

	public void setColor(int rgb) {
		color = rgb;
	}

	public void setFontBorderColor(int rgb) {
		borderColor = rgb;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	private void measure() {
		String t = text == null ? "" : text;
		int wrap = fullWidth > 0 ? fullWidth : maxWidth;
		size = Math.max(1, fontSize);
		while (fullWidth > 0 && size > fontSize * minFactor && Nativ.getStringWidth(font, size, t) > wrap)
			size--;
		lines = Nativ.wrapText(font, size, t, wrap);
		while (maxHeight > 0 && size > 4 && lines.size() * Nativ.getLineHeight(font, size) > maxHeight)
			lines = Nativ.wrapText(font, --size, t, wrap);
		int lw = 1;
		for (String l : lines)
			lw = Math.max(lw, Nativ.getStringWidth(font, size, l));
		w = fullWidth > 0 ? fullWidth : lw;
		h = Math.max(1, lines.size() * Nativ.getLineHeight(font, size));
	}

	@Override
	public void draw(Object g) {
		int lh = Nativ.getLineHeight(font, size);
		int d = Math.max(1, size / 16);
		for (int i = 0; i < lines.size(); i++) {
			String l = lines.get(i);
			if (borderColor >= 0) {
				Nativ.setColor(g, borderColor);
				for (int dx = -d; dx <= d; dx += d)
					for (int dy = -d; dy <= d; dy += d)
						Nativ.drawString(g, font, size, l, dx, i * lh + dy, w, lh, align);
			}
			Nativ.setColor(g, color);
			Nativ.drawString(g, font, size, l, 0, i * lh, w, lh, align);
		}
	}
}
