/*
 * Hosts the MetroBoard view of a running game, restores a saved move vector, keeps the screen
 * awake while active, and reacts to push notifications. addView swaps in the board and start
 * initializes it, replaying any Vect left by restoreState. storeState saves the board's last700
 * bytes and count while the online game page is current. start and userAction push removeAwakeAt
 * three minutes ahead; stop resets the local game, releases the screen and clears that deadline.
 * onNewNotification acts only on notifications whose spielId equals BSWWeb.SPIEL_ID, opening modal
 * dialogs chosen by type, current page and server mode.
 */
package de.nornelin.menu;

import de.nornelin.game.MetroBoard;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.multiuser.OnlineD;
import de.nornelin.menu.multiuser.OnlinePage;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Pkg;
import de.nornelin.server.Vect;

import java.io.Serializable;
import java.util.Hashtable;

public class GamePage extends BackgroundView implements IGamePage,
	INotificationListener {
	/**
	 * 3 minutes in ms, added to the current time for removeAwakeAt
	 */
	public static final long KEEP_AWAKE = 180000;

	/**
	 * another user is searching for this player
	 */
	public static final int NOTIFICATION_YOU_ARE_SEARCHED = 1000;

	/**
	 * Its turn of user id xyz (to continue)
	 */
	public static final int NOTIFICATION_YOUR_TURN = 1002;

	/**
	 * Deadline in milliseconds for keeping the screen awake; 0 means no deadline.
	 */
	public static long removeAwakeAt;
	public MetroBoard board;
	/**
	 * Rebuilt in restoreState and consumed once by the next start.
	 */
	Vect restore;

	public GamePage(String name, int page) {
		super(name, page);
	}

	@Override
	public void addView(JavaView v) {
		// The modal dialog is added onto the board instead of replacing it, and is dropped if no
		// board exists.
		if (v == MenuMaster.modalDialog) {
			if (board != null)
				board.addView(v);
		} else {
			// An undestroyed previous board is destroyed when v is null and otherwise detached,
			// before v becomes the board.
			if (board != null && !board.isDestroyed()) {
				if (v == null && v != board)
					board.destroy();
				else
					board.removeView(null);
			}
			// The cast requires every non-dialog view passed here to be a MetroBoard or null.
			board = (MetroBoard) v;
			super.addView(v);
			layout();
		}
	}

	@Override
	public void start(int formerPage) {
		super.start(formerPage);
		// board must already be set through addView, or this call throws.
		board.initBoard();
		if (restore != null) {
			// The saved vector replaces last700 before reload so the board rebuilds from it, and
			// clearing restore makes it replay only once.
			board.last700 = restore;
			board.reload();
			restore = null;
			// In modus 0 the local game's sendComplete is also called after the reload.
			if (MenuMaster.server.modus == 0)
				MenuMaster.server.localGame.sendComplete();
		}
		// Example: starting at time T keeps the screen awake until T + 180000 ms.
		removeAwakeAt = System.currentTimeMillis() + KEEP_AWAKE;
		Nativ.setScreenStayAwake(true);
	}

	@Override
	public void restoreState(Object[] stored) {
		// Accepts only the two-element form that storeState writes: the byte array, then its count
		// as an Integer.
		if (stored != null && stored.length == 2) {
			restore = new Vect();
			restore.b = (byte[]) stored[0];
			restore.bc = ((Integer) stored[1]).intValue();
			restore.toVector();
		}
		super.restoreState(stored);
	}

	@Override
	public Serializable[] storeState() {
		// Board data is stored only while the online game page is current and last700 exists;
		// otherwise the superclass state is used.
		return MenuMaster.curPage == OnlineWrapper.getGamePageIndex()
			&& board.last700 != null ? new Serializable[] {
			board.last700.b,
			Nativ.castSerializable(new Integer(board.last700.bc)) } : super
				.storeState();
	}

	@Override
	public void rundo() {
		super.rundo();
		if (removeAwakeAt > 0 && removeAwakeAt < System.currentTimeMillis()) {
		}
	}

	public static void userAction() {
		// Outside the game page the deadline is cleared to 0 instead of being extended.
		removeAwakeAt = MenuMaster.curPage == OnlineWrapper.getGamePageIndex() ? System
			.currentTimeMillis() + KEEP_AWAKE
			: 0;
	}

	@Override
	public void stop() {
		// Modes 0 and 1 reset the local game when the page is left.
		if (MenuMaster.server.modus == 0
			|| MenuMaster.server.modus == 1)
			MenuMaster.server.localGame.reset();
		Nativ.setScreenStayAwake(false);
		removeAwakeAt = 0;
		super.stop();
	}

	@Override
	public boolean isGamePage() {
		return true;
	}

	@Override
	public NativAnimation showPage(int oldPage) {
		Dimension d = MenuMaster.getScreenSize();
		JvPoint c = new JvPoint(d.width / 2, d.height / 2
			+ AdMobHandler.getSmartBannerTopHeight());
		// The page starts one screen width to the right and animates to the center, shifted down
		// by the top banner height.
		setCenter(c.x + d.width, c.y);
		setZ(1);
		setVisibleState(true);
		NativAnimation anim = new NativAnimation(this);
		anim.setRotateScale(scale, scale, 0);
		anim.setCenter(c);
		anim.setDuration(8L);
		anim.setDelay(8L);
		return anim;
	}

	@Override
	public NativAnimation hidePage(int nextPage) {
		Dimension d = MenuMaster.getScreenSize();
		// The hide animation slides the page one screen width to the right of center.
		JvPoint c = new JvPoint(d.width / 2 + d.width, d.height / 2
			+ AdMobHandler.getSmartBannerTopHeight());
		setZ(0);
		NativAnimation anim = new NativAnimation(this);
		anim.setCenter(c);
		anim.setDuration(8L);
		return anim;
	}

	/**
	 * called when the app receives a new notification pushed by the webserver
	 * 
	 * @param notification
	 *            a Map containing the notification's data values, e.g.
	 *            "type", "message", "spielId", "gameId"
	 * @param execMode
	 *            the mode in which the notification was received
	 * @return true if the notification is handled by this listener
	 */
	@Override
	public boolean onNewNotification(Hashtable<String, String> notification,
		int execMode) {
		Nativ.i("New Notification: execMode:" + execMode + " notification:"
			+ notification);
		String gameId = notification.get("gameId");
		String spielId = notification.get("spielId");
		String message = notification.get("message");
		// type stays -1 when the value is missing or not a number, which sends it to the last
		// branch.
		int type = -1;
		try {
			type = Integer.parseInt(notification.get("type"));
		} catch (NumberFormatException e) {
		}

		boolean handled;
		if (spielId != null && spielId.equals(BSWWeb.SPIEL_ID)) {
			if (type == NOTIFICATION_YOU_ARE_SEARCHED) {
				String searchId = notification.get("searchId");
				String searched = notification.get("searched");
				String searcher = notification.get("searcher");
				// Missing names become ":(", so a missing searched name has length 2 and takes the
				// second branch.
				if (searched == null)
					searched = ":(";
				if (searcher == null)
					searcher = ":(";
				MUser user = MUser.user.get(OnlineWrapper.getActiveUserId());
				// login is called for the active user when its async field is null.
				if (user.async == null)
					MenuMaster.bswWeb.login(user);
				// A searched name longer than 2 characters that differs from the user's online
				// name shows dialog 15 with searcher and searched; otherwise dialog 6 shows the
				// searcher and searchId is stored in the online submenu.
				if (searched.length() > 2 && !searched.equals(user.onlineName)) {
					MenuMaster.addModalDialog(15);
					DialogView dia = (DialogView) MenuMaster.modalDialog;
					if (dia != null) {
						dia.setText(Pkg.GAMES.format(dia.getText(), searcher,
							searched).toString());
					}
				} else {
					((OnlineD) ((OnlinePage) MenuMaster.backGrounds[2]).menus[3]).showID = searchId;
					MenuMaster.addModalDialog(6);
					DialogView dia = (DialogView) MenuMaster.modalDialog;
					if (dia != null) {
						dia.setText(Pkg.GAMES.format(dia.getText(), searcher)
							.toString());
					}
				}
			} else if (type == NOTIFICATION_YOUR_TURN) {
				// On page 2 in modus 5, dialog 11 appears only for a different game; in every
				// other page or mode, dialog 12 appears.
				if (MenuMaster.curPage == 2) {
					if (MenuMaster.server.modus == 5) {
						if (!MenuMaster.server.asyncGame.gameId.equals(gameId))
							MenuMaster.addModalDialog(11);
					} else
						MenuMaster.addModalDialog(12);
				} else
					MenuMaster.addModalDialog(12);
				// The gameId is set on the current modal dialog when one exists.
				if (MenuMaster.modalDialog != null)
					((DialogView) MenuMaster.modalDialog).gameId = gameId;
			} else {
				if (gameId != null) {
					// Other types with a gameId show dialog 11 with the message, unless that game
					// is already open on page 2 in modus 5.
					if (MenuMaster.curPage != 2
						|| MenuMaster.server.modus != 5
						|| !MenuMaster.server.asyncGame.gameId.equals(gameId)) {
						MenuMaster.addModalDialog(11);
						DialogView dia = (DialogView) MenuMaster.modalDialog;
						dia.setText(message);
						dia.gameId = gameId;
					}
				} else {
					// Without a gameId, dialog 7 shows its own text followed by "|" and the
					// message.
					MenuMaster.addModalDialog(7);
					DialogView dia = (DialogView) MenuMaster.modalDialog;
					dia.setText(dia.getText() + "|" + message);
				}
			}
			// Any notification for this game counts as handled, even when no dialog was shown.
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void onNewNotificationId(String newNotificationId) {
		Nativ.i("New NotificationId: " + newNotificationId);
	}
}
