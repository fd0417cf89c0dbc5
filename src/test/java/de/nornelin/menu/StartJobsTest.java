/*
 * Runs the program as a user meets it, through App from an empty data folder. The tests check
 * images and the first render, the profile dialog with its name check, whether a restart on the
 * same folder keeps the profile and the language, the flag cycling through languages, and leaving
 * the info page with back.
 */
package de.nornelin.menu;

import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.menu.multiuser.OnlineWrapper;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Start, profile, language, info page. */
public class StartJobsTest {

	StartPage startPage() {
		return (StartPage) MenuMaster.backGrounds[0];
	}

	@Test
	void firstStartAsksForTheProfileAndTheNextStartKnowsIt() {
		App.fresh();
		// start: the start page with its six buttons, flag and info button
		assertEquals(0, MenuMaster.curPage);
		assertEquals(6, startPage().buts.length);
		for (de.nornelin.gen.Image i : de.nornelin.game.MetroBoard.imgs)
			assertTrue(i.loadedSuccessfull, i.getName());
		for (String path : new String[] { "menu/deu.png", "menu/eng.png", "menu/fr.png", "menu/info.png",
				"menu/button-01.png", "menu/button-02.png", "menu/button-03.png", "Passfoto.png" })
			assertTrue(MenuMaster.getImageLocal(path).loadedSuccessfull, path);
		BufferedImage img = App.render();
		// A corner pixel that differs from the centre shows the render drew something beyond a
		// plain fill.
		assertNotEquals(img.getRGB(5, 5), img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
		// profile: no human user yet, so the profile dialog 2 with avatar 1 is open
		assertNull(OnlineWrapper.getActiveUser());
		assertEquals(2, App.dialog().getId());
		assertFalse(startPage().buts[0].isVisible());
		// A one-letter name is refused, and the error text is the Dialog_2_err text formatted with
		// 2.
		App.createProfile("A");
		assertEquals(formatted("Dialog_2_err", 2), App.dialog().errText[0]);
		App.createProfile("Anna");
		assertNull(MenuMaster.modalDialog);
		assertEquals("Anna", OnlineWrapper.getActiveUser().name);
		assertTrue(startPage().buts[0].isVisible());
		// the next start knows the user and opens no dialog
		App.start();
		assertEquals("Anna", OnlineWrapper.getActiveUser().name);
		assertNull(MenuMaster.modalDialog);
		assertTrue(startPage().buts[0].isVisible());
	}

	static String formatted(String key, int n) {
		return de.nornelin.server.Pkg.GAMES.format(MenuMaster.getText(key), n);
	}

	@Test
	void flagSwitchesTheLanguageRoundAndKeepsIt() {
		App.fresh();
		App.createProfile("Anna");
		// Starting from German makes the flag's cycle known: en, then fr, then back to de.
		MenuMaster.setLanguage("de");
		App.ticks(20);
		String de = startPage().buts[0].text;
		App.tap(startPage().flagButton);
		assertEquals("en", MenuMaster.language);
		assertNotEquals(de, startPage().buts[0].text);
		App.tap(startPage().flagButton);
		assertEquals("fr", MenuMaster.language);
		App.tap(startPage().flagButton);
		assertEquals("de", MenuMaster.language);
		assertEquals(de, startPage().buts[0].text);
		App.tap(startPage().flagButton);
		// The last tap leaves English, and the restart must read it back from the data folder.
		App.start();
		assertEquals("en", MenuMaster.language);
	}

	@Test
	void infoPageShowsItsTextAndBackLeavesIt() {
		App.fresh();
		App.createProfile("Anna");
		App.tap(startPage().infoButton);
		assertEquals(7, MenuMaster.curPage);
		assertNotEquals("Copyright_Text", MenuMaster.getText("Copyright_Text"));
		MenuMaster.keyBack();
		App.ticks(30);
		assertEquals(0, MenuMaster.curPage);
	}
}
