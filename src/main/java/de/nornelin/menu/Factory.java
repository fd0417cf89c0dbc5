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
	static IFactory f;

	public static void setFactory(IFactory factory) {
		f = factory;
	}

	public static String[] getSupportedLanguages() {
		return f.getSupportedLanguages();
	}

	public static int getUserFileVersion() {
		return f.getUserFileVersion();
	}

	public static int getConfigFileVersion() {
		return f.getConfigFileVersion();
	}

	public static int getAchievementFileFersion() {
		return f.getAchievementFileFersion();
	}


	public static BackgroundView[] createBackgrounds() {
		return f.createBackgrounds();
	}

	public static IDialog createModalDialog(int id) {
		return f.createModalDialog(id);
	}

	public static boolean getMusicState() {
		return f.getMusicState();
	}

	public static String getAsyncGameName() {
		return f.getAsyncGameName();
	}


	public static Server createServer() {
		return f.createServer();
	}

	public static MUser createMuser() {
		return f.createMuser();
	}

	public static MAchievement createMAchievement() {
		return f.createMAchievement();
	}



	public static MConfig getMConfig() {
		return f.getMConfig();
	}

	public static MSpiel createMSpiel() {
		return f.createMSpiel();
	}

	public static BaseBoard createBoard(int modus) {
		return f.createBoard(modus);
	}

	public static SpielInformer createInformer(int modus) {
		return f.createInformer(modus);
	}

	public static ServerThread createPlayer(int type, MUser user) {
		return f.createPlayer(type, user);
	}







	public static String getLogTag() {
		return f.getLogTag();
	}

	public static BSWWeb getBSWWeb() {
		return f.getBSWWeb();
	}



	public static JavaView createBaseJavaView(Rectangle rect) {
		return f.createBaseJavaView(rect);
	}
}
