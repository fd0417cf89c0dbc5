package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

/**
 * What a game supplies to the menu engine (implemented by FactoryImpl).
 */
public interface IFactory {
	String[] getSupportedLanguages();
	int getUserFileVersion();
	int getConfigFileVersion();
	int getAchievementFileFersion();
	int getRecordFileVersion();
	int getAsyncConnectType();
	BackgroundView[] createBackgrounds();
	IDialog createModalDialog(int id);
	boolean getMusicState();
	String getAsyncGameName();
	String getBoardName();
	String getChannelName();
	Server createServer();
	MUser createMuser();
	MAchievement createMAchievement();
	MUserAchievementProgress createMUserAchievementProgress();
	MUserRecord createMUserRecord();
	MRecord createMRecord();
	MConfig getMConfig();
	MSpiel createMSpiel();
	BaseBoard createBoard(int modus);
	SpielInformer createInformer(int modus);
	ServerThread createPlayer(int type, MUser user);
	ISplashScreen getSplashScreen();
	IInAppBillingHandler createInAppBillingHandler();
	String getAdMobBannerUnitId();
	String getAdMobInterstitialUnitId();
	String getRevMobAdMediaId();
	boolean adMobAtTop();
	int getAdMobBorderWidth();
	AdvertisingHandler getAdvertisingHandler();
	String getServerInfoID();
	double getResizeScale();
	String getLogTag();
	int getLogLevel();
	BSWWeb getBSWWeb();
	String getPublicKey();
	String getGcmId();
	String getAdvertisingType();
	boolean usesCrashLytics();
	JavaView createBaseJavaView(Rectangle rect);
}
