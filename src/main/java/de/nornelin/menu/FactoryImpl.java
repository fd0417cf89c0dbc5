/*
 * Supplies the menu framework with this game's concrete pages, dialogs, server, data models,
 * boards, informers, players and platform identifiers. Most getters return fixed literals or
 * BswParams constants. Several optional features return null or false. createPlayer maps a type
 * code to a ServerThread: 0 gives a plain ServerThread, 1 and 4 give a MetroKI bound to the
 * server's local game, 2 gives a RemotePlayer, and any other code gives null.
 */
package de.nornelin.menu;

import de.brettspielwelt.genericbase.BswParams;
import de.nornelin.game.BaseBoard;
import de.nornelin.game.MetroBoard;
import de.nornelin.game.MetroInformer;
import de.nornelin.game.MetroPadInformer;
import de.nornelin.game.RemotePlayer;
import de.nornelin.game.ki.MetroKI;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.multiuser.LocalPage;
import de.nornelin.menu.multiuser.OnlinePage;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.MetroBSWWeb;
import de.nornelin.server.MetroServer;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

public class FactoryImpl implements IFactory {
	public static final int ACHIEVEMENT_FILE_VERSION = 0;
	public static final int ASYNC_CONNECT_TYPE = 0;
	public static final int CONFIG_FILE_VERSION =  1;
	public static final int RECORD_FILE_VERSION = 0;
	public static final int USER_FILE_VERSION = 0;
	/**
	 * Created once per factory and returned by getMConfig, while getMusicState reads
	 * MetroMConfig.get() instead.
	 */
	private MConfig config = new MetroMConfig();

	public String[] getSupportedLanguages() {
		return new String[] { "de", "en", "fr"  };
	}

	public int getUserFileVersion() {
		return 1;
	}

	public int getConfigFileVersion() {
		return 0;
	}

	public int getAchievementFileFersion() {
		return ACHIEVEMENT_FILE_VERSION;
	}

	public int getRecordFileVersion() {
		return RECORD_FILE_VERSION;
	}

	public int getAsyncConnectType() {
		return ASYNC_CONNECT_TYPE;
	}

	public BackgroundView[] createBackgrounds() {
		MenuHandler mh = new MenuHandler();
		return new BackgroundView[] {
				new StartPage("Start", 0),
				new GamePage("Game",1),
				new OnlinePage("Online", 2),
				new LocalPage("Local",3),
				new AchievementsPage("Achievements",4),
				new OptionPage("Options",5),
				new HelpPage("Help",6),
				mh.pages.get("Copyright").createPage()
		};
	}

	public IDialog createModalDialog(int id) {
		return new DialogView(id);
	}

	public boolean getMusicState() {
		return MetroMConfig.get().isMusic();
	}

	public String getAsyncGameName() {
		return BswParams.PROJECT_NAME;
	}

	public String getBoardName() {
		return null;
	}

	public String getChannelName() {
		return null;
	}

	public Server createServer() {
		// Returns an anonymous MetroServer subclass that overrides nothing.
		return new MetroServer() {
		};
	}

	public MUser createMuser() {
		return new MetroMUser();
	}

	public MAchievement createMAchievement() {
		return new MetroMAchievement();
	}

	public MUserAchievementProgress createMUserAchievementProgress() {
		return null;
	}

	public MUserRecord createMUserRecord() {
		return new MUserRecord();
	}

	public MRecord createMRecord() {
		return new MRecord();
	}

	public MConfig getMConfig() {
		return config;
	}

	public MSpiel createMSpiel() {
		return new MSpiel();
	}

	public BaseBoard createBoard(int modus) {
		// The mode is ignored; each call builds a new MetroBoard with a 10 by 10 Rectangle.
		return new MetroBoard(new Rectangle(10, 10));
	}

	public SpielInformer createInformer(int modus) {
		// The mode is ignored here as well, and a new MetroPadInformer is returned each time.
		return new MetroPadInformer();
	}

	public ServerThread createPlayer(int type, MUser user) {
		ServerThread st = null;
		switch (type) {
		case 0:
			st = new ServerThread(user);
			break;
		case 1: {
			MetroKI pl;
			// Every bot level builds the same MetroKI, so user.bot does not change the result.
			if(user.bot==0)
				pl = new MetroKI(null, (MetroInformer) MenuMaster.server.localGame);
			else if(user.bot==1)
				pl = new MetroKI(null, (MetroInformer) MenuMaster.server.localGame);
			else if(user.bot==2)
				pl = new MetroKI(null, (MetroInformer) MenuMaster.server.localGame);
			else if(user.bot==3)
				pl = new MetroKI(null, (MetroInformer) MenuMaster.server.localGame);
			else
				pl = new MetroKI(null, (MetroInformer) MenuMaster.server.localGame);

			pl.setMuser(user);
			pl.setPName(user.name);
			// The KI player is stored as its own ServerThread reference.
			pl.st=pl;
			st=pl;
		}
		break;
		case 2:
			st = new RemotePlayer(user, false);
			break;
		// Type 4 builds the same MetroKI as type 1 without looking at the bot level.
		case 4:
		{
			MetroKI tPl;
			tPl = new MetroKI(null, (MetroInformer) MenuMaster.server.localGame);
			tPl.setMuser(user);
			tPl.setPName(user.name);
			tPl.st = tPl;
			st = tPl;
		}
		break;
		}
		// Unknown type codes leave st null, and null is returned without a type being set.
		if (st != null)
			st.type = type;
		return st;
	}

	public ISplashScreen getSplashScreen() {
		return new SplashScreen();
	}

	public IInAppBillingHandler createInAppBillingHandler() {
		return null;
	}

	public String getAdMobBannerUnitId(){
		return null;
	}
	public String getAdMobInterstitialUnitId(){
		return null;
	}

	public String getRevMobAdMediaId() {
		return null;
	}

	public boolean adMobAtTop() {
		return false;
	}

	public int getAdMobBorderWidth() {
		return 0;
	}

	public AdvertisingHandler getAdvertisingHandler() {
		return new AdvertisingHandler();
	}

	public String getServerInfoID() {
		return BswParams.PROJECT_GROUP;
	}

	public double getResizeScale() {
		// Scales relative to a 1080-pixel-high screen; a height of 720 gives about 0.667.
		return Nativ.getScreenHeight() / 1080.0;
	}

	public String getLogTag() {
		return BswParams.PROJECT_NAME;
	}

	public int getLogLevel() {
		return 3;
	}

	public BSWWeb getBSWWeb() {
		return new MetroBSWWeb(null);
	}

	public String getPublicKey() {
		return BswParams.GOOGLE_PUBLIC_KEY;
	}

	public String getGcmId() {
		return BswParams.GOOGLE_GCM_ID;
	}

	public String getAdvertisingType() {
		return null;
	}

	public boolean usesCrashLytics() {
		return true;
	}

	public JavaView createBaseJavaView(Rectangle rect) {

		return new BaseJavaView(rect);
	}
}
