/*
 * Lists what a game must supply to the menu engine: file versions and languages, the objects for
 * users, achievements, game set-ups, boards, informers, players, pages and dialogs, and shared
 * services such as the server and the web client. Factory forwards each of its static calls to one
 * implementation of this.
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
 * What a game supplies to the menu engine (implemented by FactoryImpl).
 */
public interface IFactory {
	/**
	 * MenuMaster.init keeps the stored language only if it appears here, else uses the system
	 * language if listed, else "de".
	 */
	String[] getSupportedLanguages();
	int getUserFileVersion();
	int getConfigFileVersion();
	int getAchievementFileFersion();
	BackgroundView[] createBackgrounds();
	IDialog createModalDialog(int id);
	boolean getMusicState();
	String getAsyncGameName();
	Server createServer();
	MUser createMuser();
	MAchievement createMAchievement();
	MConfig getMConfig();
	MSpiel createMSpiel();
	BaseBoard createBoard(int modus);
	SpielInformer createInformer(int modus);
	ServerThread createPlayer(int type, MUser user);
	String getLogTag();
	BSWWeb getBSWWeb();
	JavaView createBaseJavaView(Rectangle rect);
}
