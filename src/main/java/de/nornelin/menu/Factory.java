/*
 * Forwards every static call to the one IFactory installed with setFactory, so menu code can get
 * game-specific objects, file versions and settings without holding an instance. No method checks
 * for a missing factory, so setFactory must run before any other call here; MenuMaster.init, for
 * one, calls createBaseJavaView, createServer and createBackgrounds through it.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

/**
 * Static front of the installed IFactory.
 */
public class Factory {
	/**
	 * Shared by all callers; a later setFactory call replaces it for every call that follows.
	 */
	static IFactory impl;

	public static void setFactory(IFactory factory) {
		impl = factory;
	}

	public static String[] getSupportedLanguages() {
		return impl.getSupportedLanguages();
	}

	public static int getUserFileVersion() {
		return impl.getUserFileVersion();
	}

	public static int getConfigFileVersion() {
		return impl.getConfigFileVersion();
	}

	/**
	 * The name is used as the interface spells it; MenuData.writeData stores the result under
	 * "achievementVersion".
	 */
	public static int getAchievementFileFersion() {
		return impl.getAchievementFileFersion();
	}


	public static BackgroundView[] createBackgrounds() {
		return impl.createBackgrounds();
	}

	public static IDialog createModalDialog(int id) {
		return impl.createModalDialog(id);
	}

	public static boolean getMusicState() {
		return impl.getMusicState();
	}

	public static String getAsyncGameName() {
		return impl.getAsyncGameName();
	}


	public static Server createServer() {
		return impl.createServer();
	}

	public static MUser createMuser() {
		return impl.createMuser();
	}

	public static MAchievement createMAchievement() {
		return impl.createMAchievement();
	}



	/**
	 * MenuData.load resets and fills the object returned here, and other code reads settings
	 * through later calls, so those reads see the loaded values only if the same object comes back
	 * each time.
	 */
	public static MConfig getMConfig() {
		return impl.getMConfig();
	}

	public static MSpiel createMSpiel() {
		return impl.createMSpiel();
	}

	public static BaseBoard createBoard(int modus) {
		return impl.createBoard(modus);
	}

	public static SpielInformer createInformer(int modus) {
		return impl.createInformer(modus);
	}

	public static ServerThread createPlayer(int type, MUser user) {
		return impl.createPlayer(type, user);
	}







	public static String getLogTag() {
		return impl.getLogTag();
	}

	public static BSWWeb getBSWWeb() {
		return impl.getBSWWeb();
	}



	public static JavaView createBaseJavaView(Rectangle rect) {
		return impl.createBaseJavaView(rect);
	}
}
