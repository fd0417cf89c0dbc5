/*
 * Central static controller. init loads data, texts and achievements, builds the root view, server
 * and pages, and shows page 0. After that tick is called repeatedly: it replays input queued by
 * motion and keyBack, runs tasks queued with doAsync, advances the current page, the server and
 * all animations, and hides pages that are no longer current once their queue is empty. setPage
 * and back move between pages with a history stack, at most one modal dialog sits above the
 * current page, and render paints the root view onto a Graphics2D.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The application controller: pages, modal dialog, texts, images and the tick that runs the
 * program (queued input, doAsync runnables, page and server rundo, animations).
 */
public class MenuMaster {
	public static BackgroundView[] backGrounds;
	public static BackgroundMusic backgroundMusic;
	public static JavaView baseJavaView;
	public static BSWWeb bswWeb;
	public static Server server;
	/**
	 * -1 until the first page is shown; otherwise an index into backGrounds.
	 */
	public static int curPage = -1;
	public static String language;
	/**
	 * Dialog id to open after the next page change if no dialog is open then; -1 for none.
	 */
	public static int modalAfter = -1;
	public static IDialog modalDialog;
	static Properties texts = new Properties();
	static HashMap<String, Image> images = new HashMap<String, Image>();
	/**
	 * Pages to return to, most recent last; emptied on going to page 0.
	 */
	static Vector<Integer> history = new Vector<Integer>();
	/**
	 * Filled by motion and keyBack and drained only in tick, so views see events on the tick's
	 * thread; an entry whose first value is negative stands for the back key.
	 */
	static ConcurrentLinkedQueue<int[]> input = new ConcurrentLinkedQueue<int[]>();
	static ConcurrentLinkedQueue<Runnable> asyncs = new ConcurrentLinkedQueue<Runnable>();

	/** Background music: honours the music setting; no music file is shipped, so nothing sounds. */
	public static class BackgroundMusic {
		public boolean playing;

		public void start() {
			// Only records the music setting as the playing flag.
			playing = Factory.getMusicState();
		}

		public void stop() {
			playing = false;
		}
	}

	public static void init() {
		curPage = -1;
		modalAfter = -1;
		modalDialog = null;
		backGrounds = null;
		history.clear();
		input.clear();
		asyncs.clear();
		images.clear();
		// The config must be loaded before the language can be read from it.
		MenuData.load();
		String[] langs = Factory.getSupportedLanguages();
		language = Factory.getMConfig().optString("language", "");
		// Keeps the stored language if supported, else the system language if supported, else
		// "de".
		if (!Arrays.asList(langs).contains(language))
			language = Arrays.asList(langs).contains(Locale.getDefault().getLanguage()) ? Locale.getDefault().getLanguage() : "de";
		loadTexts();
		// Achievement names need the language chosen above.
		MenuData.loadAchivements();
		Dimension d = getScreenSize();
		baseJavaView = Factory.createBaseJavaView(new Rectangle(0, 0, d.width, d.height));
		server = Factory.createServer();
		bswWeb = Factory.getBSWWeb();
		backgroundMusic = new BackgroundMusic();
		backGrounds = Factory.createBackgrounds();
		for (BackgroundView b : backGrounds) {
			b.setFrame(0, 0, d.width, d.height);
			b.setVisibleState(false);
			baseJavaView.addView(b);
			// The pages' submenus take their texts from setLanguage only.
			b.setLanguage(language);
		}
		// The game page hosts the server's board from the start, so a restored game finds it.
		backGrounds[1].addView(server.localBoard);
		backgroundMusic.start();
		setPage(0);
	}

	public static void tick() {
		// Counts only the tasks present now, so tasks queued while these run wait for the next
		// tick instead of extending this loop.
		int n = asyncs.size();
		int[] e;
		while ((e = input.poll()) != null) {
			if (e[0] < 0)
				back();
			else
				JavaView.dispatchMotion(baseJavaView, e[0], e[1], e[2]);
			GamePage.userAction();
		}
		// Runs after the input loop, so tasks see the effects of this tick's input.
		for (; n > 0; n--)
			asyncs.poll().run();
		if (curPage >= 0)
			backGrounds[curPage].rundo();
		server.rundo();
		NativAnimation.tickAll();
		// A page that is no longer current stays visible until its queue is empty, which lets it
		// finish what showPage queued on leaving.
		for (BackgroundView b : backGrounds)
			if (b != backGrounds[curPage] && b.isVisible() && b.getQueue().isEmpty())
				b.setVisibleState(false);
	}

	public static void motion(int action, int screenX, int screenY) {
		input.add(new int[] { action, screenX, screenY });
	}

	public static void keyBack() {
		input.add(new int[] { -1 });
	}

	public static void render(Graphics2D g) {
		Dimension d = getScreenSize();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, d.width, d.height);
		if (baseJavaView != null)
			baseJavaView.paint(g);
	}

	public static void setPage(int page) {
		// Choosing the current page again does nothing, not even a history entry.
		if (page == curPage)
			return;
		// Page 0 is the root, so going there drops the whole history.
		if (page == 0)
			history.clear();
		else if (curPage >= 0)
			history.add(curPage);
		showPage(page);
	}

	/**
	 * Switches pages without touching history, which back relies on.
	 */
	static void showPage(int page) {
		int old = curPage;
		if (old >= 0) {
			BackgroundView o = backGrounds[old];
			o.stop();
			NativAnimation a = o.hidePage(page);
			if (a != null)
				o.addAnimation(a);
		}
		curPage = page;
		BackgroundView p = backGrounds[page];
		p.setVisibleState(true);
		p.start(old);
		NativAnimation a = p.showPage(old);
		if (a != null)
			p.addAnimation(a);
		// A dialog requested for after the switch opens once the new page is shown, and only if no
		// dialog is open.
		if (modalDialog == null && modalAfter > -1) {
			int next = modalAfter;
			modalAfter = -1;
			addModalDialog(next);
		}
	}

	/**
	 * Closes the modal dialog; on a running game asks to leave it (dialog 1, which saves a local
	 * game); else returns to the previous page (never back into the game page).
	 */
	public static void back() {
		if (modalDialog != null) {
			delModalDialog();
			return;
		}
		if (curPage == 1 && server.localGame.laufendesSpiel) {
			addModalDialog(1);
			return;
		}
		// Pops entries until one differs from the current page and from game page 1; an empty
		// history falls back to page 0. E.g. history [0, 2, 1] on page 3 pops 1, skips it, then
		// pops 2 and returns there.
		int prev = 0;
		while (!history.isEmpty()) {
			int h = history.remove(history.size() - 1);
			if (h != curPage && h != 1) {
				prev = h;
				break;
			}
		}
		if (prev != curPage)
			showPage(prev);
	}

	/**
	 * Replaces any open dialog; the factory result must be a JavaView, since it is cast and added
	 * with z 1000 above the page's other views.
	 */
	public static void addModalDialog(int id) {
		if (modalDialog != null)
			removeDialog();
		modalDialog = Factory.createModalDialog(id);
		JavaView v = (JavaView) modalDialog;
		v.setZ(1000);
		// Before the first page is shown, the dialog goes on the root view.
		if (curPage >= 0)
			backGrounds[curPage].addView(v);
		else
			baseJavaView.addView(v);
	}

	/** Closes the open dialog (nothing when none is open); DialogView opens a queued modalAfter. */
	public static void delModalDialog() {
		if (modalDialog != null)
			removeDialog();
	}

	static void removeDialog() {
		JavaView v = (JavaView) modalDialog;
		// Cleared before the view is removed, so code reached during removal already sees no open
		// dialog.
		modalDialog = null;
		v.removeView(null);
		v.destroy();
	}

	/**
	 * Reloads texts and achievements before telling the pages, so their setLanguage reads the new
	 * texts; the choice is saved at once.
	 */
	public static void setLanguage(String lang) {
		language = lang;
		loadTexts();
		MenuData.loadAchivements();
		for (BackgroundView b : backGrounds)
			b.setLanguage(lang);
		Factory.getMConfig().set("language", lang);
		MenuData.writeConfig();
	}

	static void loadTexts() {
		texts = new Properties();
		// A missing text file leaves texts empty, and getText then returns the keys themselves.
		try (InputStream in = MenuMaster.class.getResourceAsStream("/texts/" + language + ".properties")) {
			if (in != null)
				texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getText(String key) {
		// An unknown key returns the key itself.
		return texts.getProperty(key, key);
	}

	/**
	 * Loads each path once and serves the stored Image on later calls.
	 */
	public static Image getImageLocal(String path) {
		Image i = images.get(path);
		if (i == null) {
			i = Nativ.loadImage(path);
			images.put(path, i);
		}
		return i;
	}

	public static Dimension getScreenSize() {
		Dimension d = new Dimension();
		d.width = Nativ.getScreenWidth();
		d.height = Nativ.getScreenHeight();
		return d;
	}

	/** In inches, taking 96 pixels per inch. */
	public static double getScreenDiagonal() {
		Dimension d = getScreenSize();
		// E.g. 1920 by 1080 gives a diagonal of about 2203 pixels, about 22.9 inches.
		return Math.sqrt(d.width * d.width + d.height * d.height) / 96.;
	}

	public static void playSoundFX(String path) {
		if (Factory.getMConfig().isSound())
			Nativ.playSound(path);
	}

	/** Runs r on the next tick. */
	public static void doAsync(Runnable r) {
		asyncs.add(r);
	}
}
