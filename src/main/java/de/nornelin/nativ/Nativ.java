/*
 * Implements the platform calls of the program with standard Java: AWT, Java2D, ImageIO, Java
 * Sound and Swing. Screen size and data folder come from system properties. Text is measured on a
 * private 1x1 image and drawn wrapped on the Graphics2D handed in as Object. Text-field views are
 * TextHolder objects that get a Swing field in the host container the first time they are painted.
 * Every frame, the caller must bracket painting with beginTextFrame and endTextFrame, so fields
 * not shown in that frame are hidden. Field edits, focus changes and Enter reach the view's
 * listener through MenuMaster.doAsync.
 */
package de.nornelin.nativ;

import de.nornelin.gen.Image;
import de.nornelin.gen.TextInputListener;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Platform layer on java.awt / Java2D: screen size and settings (system properties), drawing on
 * the Graphics2D that views get, fonts, resources, files in the data folder, sound, text fields
 * and logging.
 */
public class Nativ {
	/**
	 * Fonts cached under "name/size" so each size is created once.
	 */
	private static final HashMap<String, Font> fonts = new HashMap<String, Font>();
	/**
	 * Measuring surface for font metrics, so sizes can be computed without a visible Graphics.
	 */
	private static final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
	/**
	 * Holds each holder that has received a Swing field; only these take part in the per-frame
	 * hiding.
	 */
	private static final Vector<TextHolder> textViews = new Vector<TextHolder>();
	private static Container textHost;

	static {
		measure.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/** The native side of a "TextField" view: a Swing field when a text host is set, else the text alone. */
	public static class TextHolder {
		/**
		 * text is the value while there is no Swing field; once a field exists, getText reads the
		 * field instead.
		 */
		public String text = "", hint = "";
		public int type;
		public TextInputListener listener;
		private JTextField field;
		private boolean shown;
	}

	public static String getSystem() {
		return "Java";
	}

	public static String getSetting(String key, String def) {
		return System.getProperty(key, def);
	}

	public static int getScreenWidth() {
		// Defaults to 1280 x 800 unless the metro.width or metro.height property is set.
		return Integer.getInteger("metro.width", 1280);
	}

	public static int getScreenHeight() {
		return Integer.getInteger("metro.height", 800);
	}

	public static File getDataDir() {
		// The folder defaults to ".metro" in the user's home and is created on each call if
		// missing.
		File f = new File(getSetting("metro.data", System.getProperty("user.home") + File.separator + ".metro"));
		f.mkdirs();
		return f;
	}

	public static void d(String msg) {
		System.err.println(tag() + " D " + msg);
	}

	public static void i(String msg) {
		System.err.println(tag() + " I " + msg);
	}

	private static String tag() {
		// Falls back to a fixed tag when Factory throws a RuntimeException, for example when
		// logging happens before a factory is installed.
		try {
			return Factory.getLogTag();
		} catch (RuntimeException e) {
			return "Metro";
		}
	}

	public static int toInt(String s) {
		return Integer.parseInt(s == null ? null : s.trim());
	}

	public static double toDouble(String s) {
		if (s == null)
			throw new NumberFormatException("null");
		return Double.parseDouble(s.trim());
	}

	public static Serializable castSerializable(Integer o) {
		return o;
	}

	public static void setScreenStayAwake(boolean b) {
		d("stay awake " + b);
	}

	public static void openBrowser(String url) {
		try {
			// Opens the system browser only where the desktop supports it; otherwise, or on error,
			// the URL is only logged.
			if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			d("browser: " + e);
		}
		i("open " + url);
	}

	// resources and files

	public static Image loadImage(String path) {
		// Resource paths are taken from the classpath root. A missing or unreadable image becomes
		// an Image with a null bitmap, which drawImage skips.
		try (InputStream in = Nativ.class.getResourceAsStream("/" + path)) {
			if (in != null)
				return new Image(path, ImageIO.read(in));
		} catch (IOException e) {
			d("image " + path + ": " + e);
		}
		d("image missing: " + path);
		return new Image(path, null);
	}

	public static Vector<String> readResourceFile(String name) {
		Vector<String> lines = new Vector<String>();
		InputStream in = Nativ.class.getResourceAsStream("/" + name);
		// A missing resource gives an empty list rather than an error.
		if (in == null)
			return lines;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String l; (l = r.readLine()) != null;)
				lines.add(l);
		} catch (IOException e) {
			d("resource " + name + ": " + e);
		}
		return lines;
	}

	public static boolean fileExists(String name) {
		return new File(getDataDir(), name).isFile();
	}

	public static void deleteFile(String name) {
		new File(getDataDir(), name).delete();
	}

	public static void writeBytes(String name, byte[] data) throws IOException {
		Files.write(new File(getDataDir(), name).toPath(), data);
	}

	/** null when the file does not exist. */
	public static byte[] readBytes(String name) throws IOException {
		File f = new File(getDataDir(), name);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** Plays a wav resource if a sound device exists; otherwise nothing happens. */
	public static void playSound(String path) {
		try {
			InputStream in = Nativ.class.getResourceAsStream("/" + path);
			if (in == null)
				return;
			Clip clip = AudioSystem.getClip();
			// Closes the clip when playback stops, freeing the audio line.
			clip.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP)
					clip.close();
			});
			clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
			clip.start();
		} catch (Exception | LinkageError e) {
			d("sound " + path + ": " + e);
		}
	}

	// fonts and text

	/** HoboStd and AlegreyaSans-ExtraBold are bold sans serif, AlegreyaSans-Regular plain; size in px. */
	public static synchronized Font getFont(String name, int size) {
		// Sizes below 1 become 1. Each face is the logical sans-serif font: plain for
		// AlegreyaSans-Regular, bold for every other name.
		int s = Math.max(1, size);
		return fonts.computeIfAbsent(name + "/" + s,
				k -> new Font(Font.SANS_SERIF, "AlegreyaSans-Regular".equals(name) ? Font.PLAIN : Font.BOLD, s));
	}

	private static synchronized FontMetrics metrics(String font, int size) {
		return measure.getFontMetrics(getFont(font, size));
	}

	public static int getLineHeight(String font, int size) {
		return metrics(font, size).getHeight();
	}

	/** Width of the widest line. */
	public static int getStringWidth(String font, int size, String text) {
		FontMetrics fm = metrics(font, size);
		int w = 0;
		// The limit -1 keeps trailing empty lines, so "a\n" counts as two lines.
		for (String l : text.split("\n", -1))
			w = Math.max(w, fm.stringWidth(l));
		return w;
	}

	/** Splits text at line breaks ("\n" or "|") and wraps words at width (no wrapping when width <= 0). */
	public static List<String> wrapText(String font, int size, String text, int width) {
		FontMetrics fm = metrics(font, size);
		List<String> out = new ArrayList<String>();
		// Both "\n" and "|" end a paragraph; with the limit -1, empty paragraphs stay as empty
		// lines.
		for (String para : text.split("[\n|]", -1)) {
			String line = null;
			for (String word : para.split(" ", -1)) {
				String next = line == null ? word : line + " " + word;
				// A word wider than the width is never split. When line is still null it starts
				// the line anyway, so the word sits alone on an overlong line.
				if (line != null && width > 0 && fm.stringWidth(next) > width) {
					out.add(line);
					line = word;
				} else
					line = next;
			}
			// Each paragraph adds its last line, so empty text yields one empty line.
			out.add(line);
		}
		return out;
	}

	public static void drawString(Object g, String font, int size, String text, int x, int y, int w, int h) {
		drawString(g, font, size, text, x, y, w, h, 1);
	}

	/** Text wrapped at w, its first line's top at y; align 0 left, 1 centre, 2 right within w. */
	public static void drawString(Object g, String font, int size, String text, int x, int y, int w, int h,
			int align) {
		if (text == null)
			return;
		Graphics2D g2 = (Graphics2D) g;
		g2.setFont(getFont(font, size));
		FontMetrics fm = metrics(font, size);
		// The first baseline lies one ascent below y, so y is the top of the text. Each further
		// line moves down by the full line height.
		int ly = y + fm.getAscent();
		for (String l : wrapText(font, size, text, w)) {
			int sw = fm.stringWidth(l);
			// Left-aligned text starts at x, right-aligned text ends at x + w, and centred text is
			// offset by half the free space, so it is clipped on both sides when wider than w.
			g2.drawString(l, align == 0 ? x : align == 2 ? x + w - sw : x + (w - sw) / 2, ly);
			ly += fm.getHeight();
		}
	}

	// drawing

	public static void drawImage(Object g, Image img, int x, int y) {
		if (img != null && img.bitmap != null)
			((Graphics2D) g).drawImage(img.bitmap, x, y, null);
	}

	/**
	 * The top byte is masked off, so this colour is always opaque.
	 */
	public static void setColor(Object g, int rgb) {
		((Graphics2D) g).setColor(new Color(rgb & 0xffffff));
	}

	/**
	 * Alpha is clamped to 0-255 and placed in the top byte; white at 128 gives 0x80ffffff.
	 */
	public static void setColor(Object g, int rgb, int alpha) {
		((Graphics2D) g).setColor(new Color(rgb & 0xffffff | Math.max(0, Math.min(255, alpha)) << 24, true));
	}

	public static void setLineStyle(Object g, int rgb, double width) {
		setColor(g, rgb);
		((Graphics2D) g).setStroke(new BasicStroke((float) width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	}

	public static void fillRect(Object g, int x, int y, int w, int h) {
		((Graphics2D) g).fillRect(x, y, w, h);
	}

	/**
	 * Java2D takes the corner arc as a diameter, so the radius is doubled here and at 1197.
	 */
	public static void fillRoundRect(Object g, int x, int y, int w, int h, int r) {
		((Graphics2D) g).fillRoundRect(x, y, w, h, 2 * r, 2 * r);
	}

	public static void drawRoundRect(Object g, int x, int y, int w, int h, int r) {
		((Graphics2D) g).drawRoundRect(x, y, w, h, 2 * r, 2 * r);
	}

	public static void drawLine(Object g, int x1, int y1, int x2, int y2) {
		((Graphics2D) g).drawLine(x1, y1, x2, y2);
	}

	public static void setClip(Object g, int x, int y, int w, int h) {
		((Graphics2D) g).setClip(x, y, w, h);
	}

	public static void clearClip(Object g) {
		((Graphics2D) g).setClip(null);
	}

	// text fields

	/** The launcher's canvas; text fields become Swing fields in it from now on. */
	public static void setTextHost(Container c) {
		textHost = c;
		// Null layout, so fields keep the bounds set in showTextView.
		if (c != null)
			c.setLayout(null);
	}

	public static void setTextViewProp(Object view, String hint, String text, int type) {
		TextHolder t = (TextHolder) view;
		t.hint = hint;
		t.text = text == null ? "" : text;
		t.type = type;
		// Keeps an existing Swing field in step with the new text.
		if (t.field != null)
			t.field.setText(t.text);
	}

	public static void setTextViewListener(Object view, TextInputListener l) {
		((TextHolder) view).listener = l;
	}

	public static String getText(Object view) {
		TextHolder t = (TextHolder) view;
		return t.field != null ? t.field.getText() : t.text;
	}

	/** Called by the root view before painting: fields not shown in this frame get hidden after it. */
	public static void beginTextFrame() {
		// Called before painting: every field starts the frame as not shown, and showTextView
		// marks the ones painted.
		for (TextHolder t : textViews)
			t.shown = false;
	}

	public static void endTextFrame() {
		for (TextHolder t : textViews)
			if (!t.shown && t.field != null)
				t.field.setVisible(false);
	}

	/** Called while painting a text field view, with its bounds on the screen. */
	public static void showTextView(Object view, Rectangle bounds) {
		TextHolder t = (TextHolder) view;
		t.shown = true;
		if (textHost == null)
			return;
		// The field is created lazily, on the first paint after a text host exists.
		if (t.field == null)
			createField(t);
		t.field.setBounds(bounds);
		// The font is 60% of the field's height on screen, at least 8 px.
		t.field.setFont(getFont("AlegreyaSans-Regular", Math.max(8, bounds.height * 6 / 10)));
		t.field.setVisible(true);
	}

	private static void createField(TextHolder t) {
		// Type 1 creates a password field.
		JTextField f = t.type == 1 ? new JPasswordField(t.text) : new JTextField(t.text);
		f.setToolTipText(t.hint);
		((AbstractDocument) f.getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void replace(FilterBypass fb, int off, int len, String s, AttributeSet a)
					throws BadLocationException {
				// Limits length from the listener's getMaxLength. The room is the maximum minus
				// the current length plus the characters being replaced; for example, max 10, 8
				// present, 2 replaced and 5 typed gives room 4, so the input is cut to 4
				// characters.
				int max = t.listener == null ? Integer.MAX_VALUE : t.listener.getMaxLength(t);
				int room = max - fb.getDocument().getLength() + len;
				if (s != null && s.length() > room)
					s = s.substring(0, Math.max(0, room));
				super.replace(fb, off, len, s, a);
			}
		});
		f.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				// Edits and focus gain report state 1, focus loss at 1297 reports 0.
				edited(t, 1);
			}

			public void removeUpdate(DocumentEvent e) {
				edited(t, 1);
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		f.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				edited(t, 1);
			}

			public void focusLost(FocusEvent e) {
				edited(t, 0);
			}
		});
		// Enter in the field calls shouldReturn, passed through MenuMaster.doAsync like the edit
		// notices.
		f.addActionListener(e -> MenuMaster.doAsync(() -> {
			if (t.listener != null)
				t.listener.shouldReturn(t);
		}));
		t.field = f;
		// The field is registered for frame hiding and added to the host.
		textViews.add(t);
		textHost.add(f);
	}

	private static void edited(TextHolder t, int focus) {
		MenuMaster.doAsync(() -> {
			if (t.listener != null)
				t.listener.changeEdit(t, focus);
		});
	}
}
