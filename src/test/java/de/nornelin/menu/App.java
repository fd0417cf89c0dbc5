package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.nativ.Nativ;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test harness: the program as the launcher joins it (FactoryImpl, MenuMaster, pages), without a
 * window. Input goes in as motion events, time as ticks.
 */
public class App {
	public static Path data;

	/** Starts the program as a new user does: an empty data folder. */
	public static void fresh() {
		try {
			data = Files.createTempDirectory("metro");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		start();
	}

	/** Starts the program again on the same data folder. */
	public static void start() {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("metro.data", data.toString());
		Factory.setFactory(new FactoryImpl());
		MenuMaster.init();
		ticks(40);
	}

	public static void ticks(int n) {
		for (int i = 0; i < n; i++)
			MenuMaster.tick();
	}

	/** Taps the centre of a view as a person clicks it: down and up at the same point. */
	public static void tap(JavaView v) {
		JavaView.Transform t = v.getTransformForParent(null);
		tapAt(t.getX(), t.getY());
	}

	public static void tapAt(int x, int y) {
		MenuMaster.motion(0, x, y);
		MenuMaster.motion(1, x, y);
		ticks(30);
	}

	public static void tapStartButton(int i) {
		tap(((StartPage) MenuMaster.backGrounds[0]).buts[i]);
	}

	public static void type(JavaView field, String text) {
		((Nativ.TextHolder) field.nativUIView).text = text;
	}

	public static BufferedImage render() {
		BufferedImage img = new BufferedImage(Nativ.getScreenWidth(), Nativ.getScreenHeight(),
				BufferedImage.TYPE_INT_RGB);
		MenuMaster.render(img.createGraphics());
		return img;
	}

	public static DialogView dialog() {
		return (DialogView) MenuMaster.modalDialog;
	}

	/** Types into text field i of the open dialog (0 name, 3 nick, 4 password in dialog 5). */
	public static void typeField(int i, String text) {
		type(dialog().dialogViews[i], text);
	}

	/** Taps button 0 (yes), 1 (no) or 2 (the third) of the open dialog. */
	public static void tapDialogButton(int i) {
		DialogView d = dialog();
		tap(i == 0 ? d.but_yes : i == 1 ? d.but_no : d.but_reg);
	}

	public static String dialogError(int i) {
		return dialog().errText[i];
	}

	/** Creates the profile as a new user does in dialog 2 and waits for the start buttons. */
	public static void createProfile(String name) {
		typeField(0, name);
		tapDialogButton(0);
	}
}
