/*
 * Static glue between the menu pages and the stored configuration. It resolves the active user
 * from the "activeId" config value, and the online and local pages from fixed indexes into
 * MenuMaster.backGrounds. It also reads and writes the per-slot local and online game values as
 * numbered config keys. The game-option names in optNames fix the order of the moduleModes array,
 * and OnlineC's sliders follow the same order.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.menu.Factory;
import de.nornelin.menu.GamePage;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroMUser;

/**
 * Static helpers for the pages: active user, page indexes, and the local and online set-up kept in
 * the config (keys localState<i>, localUser<i>, localModule<i>, onlineState<i>).
 */
public class OnlineWrapper {

	/**
	 * Option names in slider order. OnlineC sends them as the keys of a search's options.
	 */
	public static String[] optNames = {"karten"};
	/** Mode per game option (index as optNames), 0 off; set at start by setModuleSelections. */
	public static int[] moduleModes = new int[optNames.length];

	/**
	 * Gives -1 when there is no user list or the stored id is outside it. A missing config value
	 * means user 0.
	 */
	public static int getActiveUserId() {
		int id = Factory.getMConfig().optInt("activeId", 0);
		return MUser.user != null && id >= 0 && id < MUser.user.size() ? id : -1;
	}

	public static MetroMUser getActiveUser() {
		int id = getActiveUserId();
		// Returns null for no active user; the element is cast to MetroMUser.
		return id < 0 ? null : (MetroMUser) MUser.user.get(id);
	}

	public static int getGamePageIndex() {
		return 1;
	}

	public static int getOnlinePageIndex() {
		return 2;
	}

	public static int getLocalPageIndex() {
		return 3;
	}

	public static OnlinePage getOnlinePage() {
		// The casts rely on the online page and the local page sitting at indexes 2 and 3 of
		// MenuMaster.backGrounds.
		return (OnlinePage) MenuMaster.backGrounds[getOnlinePageIndex()];
	}

	public static LocalPage getLocalPage() {
		return (LocalPage) MenuMaster.backGrounds[getLocalPageIndex()];
	}

	public static void showGamePage() {
		GamePage gp = (GamePage) MenuMaster.backGrounds[getGamePageIndex()];
		// The server's local board is added only when the game page does not hold it already, so
		// it is never added twice.
		if (gp.board != MenuMaster.server.localBoard)
			gp.addView(MenuMaster.server.localBoard);
		MenuMaster.setPage(getGamePageIndex());
	}

	public static void addModalDialog(int id) {
		MenuMaster.addModalDialog(id);
	}

	public static int getLocalGameState(int i) {
		// A slot with no stored value reads as state 0. The user at 488 reads as -1 and the module
		// at 496 as 0.
		return Factory.getMConfig().optInt("localState" + i, 0);
	}

	public static void setLocalGameState(int i, int state) {
		Factory.getMConfig().set("localState" + i, state);
	}

	public static int getLocalGameUser(int i) {
		return Factory.getMConfig().optInt("localUser" + i, -1);
	}

	public static void setLocalGameUser(int i, int userIndex) {
		Factory.getMConfig().set("localUser" + i, userIndex);
	}

	public static int getLocalGameModuleSelection(int i) {
		return Factory.getMConfig().optInt("localModule" + i, 0);
	}

	public static void setLocalGameModuleSelection(int i, int value) {
		Factory.getMConfig().set("localModule" + i, value);
	}

	/** Switches game option i on (mode != 0) or off; Extensions.updateExtensions applies it. */
	public static void setModuleSelections(int i, int mode) {
		// Only the array entry is stored. Throws ArrayIndexOutOfBoundsException for an index
		// outside optNames.
		moduleModes[i] = mode;
	}

	public static void setOnlineGameState(int i, int state) {
		Factory.getMConfig().set("onlineState" + i, state);
	}
}
