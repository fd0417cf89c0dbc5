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

	public static int getRecordFileVersion() {
		return f.getRecordFileVersion();
	}

	public static int getAsyncConnectType() {
		return f.getAsyncConnectType();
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

	public static String getBoardName() {
		return f.getBoardName();
	}

	public static String getChannelName() {
		return f.getChannelName();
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

	public static MUserAchievementProgress createMUserAchievementProgress() {
		return f.createMUserAchievementProgress();
	}

	public static MUserRecord createMUserRecord() {
		return f.createMUserRecord();
	}

	public static MRecord createMRecord() {
		return f.createMRecord();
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

	public static ISplashScreen getSplashScreen() {
		return f.getSplashScreen();
	}

	public static IInAppBillingHandler createInAppBillingHandler() {
		return f.createInAppBillingHandler();
	}

	public static String getAdMobBannerUnitId() {
		return f.getAdMobBannerUnitId();
	}

	public static String getAdMobInterstitialUnitId() {
		return f.getAdMobInterstitialUnitId();
	}

	public static String getRevMobAdMediaId() {
		return f.getRevMobAdMediaId();
	}

	public static boolean adMobAtTop() {
		return f.adMobAtTop();
	}

	public static int getAdMobBorderWidth() {
		return f.getAdMobBorderWidth();
	}

	public static AdvertisingHandler getAdvertisingHandler() {
		return f.getAdvertisingHandler();
	}

	public static String getServerInfoID() {
		return f.getServerInfoID();
	}

	public static double getResizeScale() {
		return f.getResizeScale();
	}

	public static String getLogTag() {
		return f.getLogTag();
	}

	public static int getLogLevel() {
		return f.getLogLevel();
	}

	public static BSWWeb getBSWWeb() {
		return f.getBSWWeb();
	}

	public static String getPublicKey() {
		return f.getPublicKey();
	}

	public static String getGcmId() {
		return f.getGcmId();
	}

	public static String getAdvertisingType() {
		return f.getAdvertisingType();
	}

	public static boolean usesCrashLytics() {
		return f.usesCrashLytics();
	}

	public static JavaView createBaseJavaView(Rectangle rect) {
		return f.createBaseJavaView(rect);
	}
}
