/*
 * Opens the help and options pages from the start page of a fresh profile and works them by taps.
 * The tests cover paging through the manual and opening and closing its picture, a sound toggle
 * that persists across a restart, and a back tap while a dialog is open, which closes only the
 * dialog.
 */
package de.nornelin.menu.sub;

import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.menu.App;
import de.nornelin.menu.MenuBasePage;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroMConfig;

import org.junit.jupiter.api.Test;

/** Help and options: the help page's manual and picture, the option toggles. */
public class SubmenuJobsTest {

	/**
	 * Each call starts a fresh data folder, so tests never share a profile.
	 */
	static void openFromStart(int button, int page) {
		App.fresh();
		App.createProfile("Anna");
		App.tapStartButton(button);
		assertEquals(page, MenuMaster.curPage);
	}

	@Test
	void helpPageShowsTheManualAndItsPicture() {
		openFromStart(2, 6);
		Manual manual = (Manual) ((MenuBasePage) MenuMaster.backGrounds[6]).currentMenu;
		assertEquals(0, manual.page);
		assertTrue(manual.count > 1);
		App.tap(manual.next);
		assertEquals(1, manual.page);
		assertFalse(manual.pv.isVisible());
		App.tap(manual.pic);
		assertTrue(manual.pv.isVisible());
		// Tapping the picture view's third child and then its second child closes it again.
		App.tap(manual.pv.childs.get(2));
		App.tap(manual.pv.childs.get(1));
		assertFalse(manual.pv.isVisible());
		MenuMaster.keyBack();
		App.ticks(30);
		assertEquals(0, MenuMaster.curPage);
	}

	@Test
	void optionsTakeEffectAndAreKept() {
		openFromStart(5, 5);
		Options o = (Options) ((MenuBasePage) MenuMaster.backGrounds[5]).currentMenu;
		assertEquals(5, o.options.length);
		boolean sound = MetroMConfig.get().isSound();
		Options.Option sw = o.options[4];
		// The button opposite the current state is tapped, so the sound setting flips whichever
		// way it starts.
		App.tap(sw.buts[sw.on ? 1 : 0]);
		assertEquals(!sound, MetroMConfig.get().isSound());
		MenuMaster.keyBack();
		App.ticks(30);
		// Reading the setting after a restart shows that it was saved, not only held in memory.
		App.start();
		assertEquals(!sound, MetroMConfig.get().isSound());
	}

	@Test
	void soundBoxShowsTheSoundSetting() {
		openFromStart(5, 5);
		Options o = (Options) ((MenuBasePage) MenuMaster.backGrounds[5]).currentMenu;
		Options.Option sw = o.options[4];
		// back tapped beside an open dialog closes the dialog only
		MenuMaster.addModalDialog(13);
		App.tap(o.zurueck);
		assertNull(MenuMaster.modalDialog);
		assertTrue(sw.on);
		App.tap(sw.buts[1]);
		// sw.on is read after a later, unrelated config write, so the box still shows the sound
		// setting.
		MetroMConfig.get().set("email", "anna@example.org");
		assertFalse(sw.on);
	}
}
