/*
 * Shows a modal dialog whose text, input fields and buttons depend on an integer id. setId splits
 * the id into an action id and a sub id, loads the matching text and, for ids 2 and 5, builds
 * native text fields, avatar images and arrow buttons. updateButtons and layout then choose which
 * of the three PlainButtons show, label them and place them, and draw paints the text, field
 * frames and validation messages. Button presses come back through action, which dispatches on the
 * current action id to close the dialog, change pages, save or load games, or create or log in a
 * user and persist the data.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.game.MetroBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.menu.multiuser.LocalA;
import de.nornelin.menu.multiuser.OnlineD;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;
import de.nornelin.server.MetroServer;
import de.nornelin.server.Pkg;

import org.json.JSONException;

public class DialogView extends DialogBgImage implements IDialog, ActionReceiver {

	/**
	 * Slot 0 is the name field, 1 and 2 the left and right arrows, 3 and 4 the nick and password
	 * fields (id 5 only), 5 the photo frame, and 6 onward the avatar images, with subId picking
	 * avatar subId + 6.
	 */
	JavaView[] dialogViews;
	public String gameId;
	String text;
	/**
	 * MIN_VALUE makes the first setId call always see a change and run the full setup.
	 */
	int actionId = Integer.MIN_VALUE;
	int subId = Integer.MIN_VALUE;
	/**
	 * Slots hold the name, nick and password messages; null means nothing is drawn under that
	 * field.
	 */
	String[] errText = new String[3];
	Rectangle textRect = new Rectangle();
	ImageView iView = null;

	/**
	 * The buttons send actions 0, 1 and 2, which arrive as the action parameter of action().
	 */
	PlainButton but_yes, but_no, but_reg;

	public DialogView(final int id) {
		this();
		setId(id);
	}

	public DialogView() {
		Dimension dim = MenuMaster.getScreenSize();
		// small screens use more of the available space
		final double aspect = MenuMaster.getScreenDiagonal() < 6.8 ? 0.95 : 0.8;
		// The smaller ratio keeps the 1540x1020 frame inside both screen directions; for example,
		// a 1920x1080 screen at 0.8 gives min(0.847, 0.997) = 0.847.
		final double defScale = Math.min(dim.getHeight() * aspect / 1020,
				dim.getWidth() * aspect / 1540);
		setFrame(0, 0, 1540, 1020);
		setScale(defScale);
		but_yes = new PlainButton(0, this);
		// Makes each button one ninth of the dialog height.
		double buttonScale = getHeight() / 9. / but_yes.getHeight();
		but_yes.setScale(buttonScale);
		addView(but_yes);
		but_no = new PlainButton(1, this);
		but_no.setScale(buttonScale);
		addView(but_no);
		but_reg = new PlainButton(2, this);
		but_reg.setScale(buttonScale);
		addView(but_reg);
	}

	/**
	 * Switches on actionId, the kind of dialog, while action names the button: 0, 1 or 2 from the
	 * PlainButtons, or 10000 and 10001 from the avatar arrows.
	 */
	@Override
	public void action(final int action) {
		// Dialogs 2 and 5 stay open here so arrow presses and failed checks keep the form; they
		// close themselves once the input is accepted.
		if (actionId != 2 && actionId != 5)
			MenuMaster.delModalDialog();
		switch (actionId) {
		case 9:
			MenuMaster.setPage(0);
			return;
		case 1:
		case 8:
			// Yes saves the local game in modus 0, then goes to page 2 in modus 5 and page 0
			// otherwise.
			if (action == 0) {
				if (MenuMaster.server.modus == 0) {
					((MetroServer) MenuMaster.server).saveLocalGame();
				}
				MenuMaster.delModalDialog();
				MenuMaster
						.setPage(MenuMaster.server.modus == 5 ? 2
								: 0);
			}
			break;
		case 6:
			// Yes copies the search held in showID; any other button deletes it and clears showID.
			String suchId = ((OnlineD) OnlineWrapper.getOnlinePage().menus[3]).showID;
			if (action == 0) {
				MenuMaster.bswWeb.copyAsyncSpielSuche(suchId);
			} else {
				MenuMaster.bswWeb.deleteSearch(suchId);
				((OnlineD) OnlineWrapper.getOnlinePage().menus[3]).showID = null;
			}
			break;
		case 2:
		case 5:
			if (action == 10000) {
				JavaView oldV = dialogViews[subId + 6];
				// Steps one avatar back and wraps; adding length - 6 keeps the operand
				// non-negative. With 14 views, that is 8 avatars, subId 0 gives (0 + 14 - 7) % 8 =
				// 7.
				subId = (subId + dialogViews.length - 7)
						% (dialogViews.length - 6);
				JavaView nV = dialogViews[subId + 6];
				switchViews(oldV, nV);

			} else if (action == 10001) {
				JavaView oldV = dialogViews[subId + 6];
				// Steps forward and wraps, so with 8 avatars subId 7 goes to 0.
				subId = (subId + 1) % (dialogViews.length - 6);
				JavaView nV = dialogViews[subId + 6];
				switchViews(oldV, nV);
			} else if (action == 0) {
				String name = Nativ.getText(dialogViews[0].nativUIView).trim();
				if (actionId == 5) {
					String nick = Nativ.getText(dialogViews[3].nativUIView).trim();
					String password = Nativ.getText(dialogViews[4].nativUIView).trim();
					boolean err = false;
					// Clears all three messages first so that only the current failures are drawn.
					this.errText[0] = this.errText[1] = this.errText[2] = null;
					// The minimums are 2 characters for the name and 3 for the nick and password;
					// the formatted message receives the minimum.
					if (name.length() < 2) {
						this.errText[0] = Pkg.GAMES.format(MenuMaster
								.getText("Dialog_2_err"), 2).toString();
						err = true;
					}
					if (nick.length() < 3) {
						this.errText[1] = Pkg.GAMES.format(MenuMaster
								.getText("Dialog_2_err"), 3).toString();
						err = true;
					}
					if (password.length() < 3) {
						this.errText[2] = Pkg.GAMES.format(MenuMaster
								.getText("Dialog_2_err"), 3).toString();
						err = true;
					}
					if (!err) {
						String ret = Async.isRegisteredUserOnline(nick, password, 0);
						// An empty result means the login check passed; null or any other text
						// counts as failure, and that text becomes the password message (null
						// shows nothing).
						if (ret != null && ret.isEmpty()) {
							MenuMaster.delModalDialog();
							MetroMUser u = null;
							// Reuses the user at index 0 when it is active and not a bot;
							// otherwise a new user is created and initialised.
							if ((OnlineWrapper.getActiveUserId() == 0)
									&& (MUser.user.get(0).bot < 0))
								u = (MetroMUser) MUser.user.remove(0);
							if (u == null) {
								u = (MetroMUser) Factory.createMuser();
								u.init();
							}
							u.setName(name);
							// Clears the old online name and login code before the new credentials
							// are set.
							u.onlineName = "";
							MetroMConfig.get().set("loginCode", "");
							u.setOnlineName(nick);
							u.setOnlinePwd(password);
							// The avatar file name comes from the subId the arrows last selected.
							u.setAvatarImage("Profilbild_" + subId + ".png");
							u.setAsync(null);
							MenuMaster.bswWeb.login(u);
							// Re-inserting at index 0 keeps the stored activeId of 0 pointing at
							// this user.
							MUser.user.add(0, u);
							try {
								Factory.getMConfig().put("activeId", 0);
							} catch (JSONException e) {
								e.printStackTrace();
								// seriously messed up
							}
							MenuData.writeData();
							MenuData.writeConfig();
							// Restarts the online page if it is showing, so it picks up the new
							// user.
							if (MenuMaster.curPage == OnlineWrapper
									.getOnlinePageIndex())
								OnlineWrapper.getOnlinePage().start(
										OnlineWrapper.getOnlinePageIndex());
						} else
							this.errText[2] = ret;
					}
					repaint();
				} else if (actionId == 2 && name.length() >= 2) {
					MenuMaster.delModalDialog();
					MetroMUser u = null;
					if ((OnlineWrapper.getActiveUserId() == 0)
							&& (MUser.user.get(0).bot < 0))
						u = (MetroMUser) MUser.user.remove(0);
					if (u == null) {
						u = (MetroMUser) Factory.createMuser();
						u.init();
					}
					u.setName(name);
					u.setAvatarImage("Profilbild_" + subId + ".png");
					MUser.user.add(0, u);
					try {
						Factory.getMConfig().put("activeId", 0);
					} catch (JSONException e) {
						e.printStackTrace();
						// seriously messed up
					}
					MenuData.writeData();
					MenuData.writeConfig();
					((StartPage) MenuMaster.backGrounds[0]).activated();
				} else {
					this.errText[0] = Pkg.GAMES.format(MenuMaster.getText("Dialog_2_err"), 2).toString();
					repaint();
				}
			} else if (action == 1) {
				// When logged in, logging off clears the credentials, login code and async state
				// and disconnects the websocket; in every case the dialog closes and page 0 is
				// shown.
				if (MenuMaster.bswWeb.isLoggedIn()) {
					MetroMUser u = null;
					try {
						u = OnlineWrapper.getActiveUser();
						u.onlineName = "";
						MetroMConfig.get().set("loginCode", "");
						u.setOnlineName("");
						u.setOnlinePwd("");
						u.async = null;
						Factory.getMConfig().put("activeId", 0);
						MenuMaster.bswWeb.disconnectWebsocket();
					} catch (JSONException e) {
						e.printStackTrace();
						// seriously messed up
					}
					MenuData.writeData();
					MenuData.writeConfig();
				}
				MenuMaster.delModalDialog();
				MenuMaster.setPage(0);
			} else if (action == 2) {
				Nativ.openBrowser("https://m.gameportal.example/#register");
			}
			// Runs after every button of dialogs 2 and 5, arrows included, so the local page shows
			// the current user.
			if (MenuMaster.curPage == OnlineWrapper.getLocalPageIndex())
				((LocalA) OnlineWrapper.getLocalPage().menus[0]).updateUser();
			break;
		case 11:
		case 12:
			MenuMaster.delModalDialog();
			// Starts the async game only for yes and only when a gameId was set.
			if (action == 0 && gameId != null) {
				MenuMaster.bswWeb.startAsyncGame(gameId, OnlineWrapper
						.getActiveUser());
			}
			break;
		case 14:
			MenuMaster.delModalDialog();
			if (action == 0) {
				// Nothing happens if loading the saved game fails.
				if (((MetroServer) MenuMaster.server).loadLocalGame()) {
					((MetroBoard) MenuMaster.server.localBoard).doRestore = true;
					int sel = Factory.getMConfig().optInt("playerColor", 0);
					// Swaps the chosen colour into slot 0 and moves colour 0 into the chosen slot;
					// sel = 3 gives [3, 1, 2, 0, 4, 5], and sel = 0 leaves the identity.
					int[] colIdx = new int[6];
					for (int i = 0; i < 6; i++) {
						if (i == 0)
							colIdx[i] = sel;
						else if (i == sel)
							colIdx[i] = 0;
						else
							colIdx[i] = i;
					}
					// Set before the page change and sendComplete, so the restored board uses this
					// mapping.
					MetroBoard.colIdx = colIdx;
					MenuMaster.setPage(1);
					MenuMaster.server.localGame.sendComplete();
				}
			}
			break;
		case 17:
			MenuMaster.delModalDialog();
			// Here the second button (action 1) is the one that acts.
			if (action == 1) {
				((MetroBoard) MenuMaster.server.localBoard).sendAction(0, 0);
			}
			break;
		case 20:// 0 = rate, 1 = cancel, 2 = later
			MenuMaster.delModalDialog();
			if (action == 0) {
				Nativ.openBrowser("http://www.gameportal.example/Apps/Metro/");
			}
			// Rate sets no delay; cancel postpones the next prompt ten times as long as later.
			if (action == 1) {
				Factory.getMConfig().set("nextRate",
						System.currentTimeMillis() + 2592000000l);
				MenuData.writeConfig();
			} else if (action == 2) {
				Factory.getMConfig().set("nextRate",
						System.currentTimeMillis() + 259200000l);
				MenuData.writeConfig();
			}
			break;
		case 21:
			if (action == 0) {
				MenuMaster.delModalDialog();
				GamePage p = (GamePage) MenuMaster.backGrounds[1];
				// Switches the server to modus 0 before starting the game from the menu data.
				MenuMaster.server.setModus(0);
				OnlineWrapper.showGamePage();
				MenuMaster.server.start(MenuData.spiel);
				p.start(1);
			}
			break;
		default:
			MenuMaster.delModalDialog();
			// A queued dialog opens after this one closes, and modalAfter is reset to -1 so it
			// opens only once.
			if (MenuMaster.modalAfter > -1) {
				MenuMaster.addModalDialog(MenuMaster.modalAfter);
				MenuMaster.modalAfter = -1;
			}
		}
	}

	/**
	 * Fades the first view to transparent and the second to opaque over the same duration.
	 */
	public void switchViews(final JavaView hide, final JavaView show) {
		for (int i = 0; i < 2; i++) {
			JavaView v = (i == 0 ? hide : show);
			NativAnimation anim = new NativAnimation(v);
			anim.setDuration(6L);
			anim.setAlpha(i == 0 ? 0f : 1f);
			v.addAnimation(anim);
		}
	}

	/**
	 * The first switch chooses visibility and the second sets labels; ids not listed get Yes and
	 * No with the register button hidden.
	 */
	public void updateButtons() {
		switch (actionId) {
		case 2:
		case 3:
		case 7:
		case 9:
		case 10:
		case 13:
		case 16:
			but_yes.setVisibleState(true);
			but_no.setVisibleState(false);
			but_reg.setVisibleState(false);
			break;
		case 5:
		case 20:
			but_yes.setVisibleState(true);
			but_no.setVisibleState(true);
			but_reg.setVisibleState(true);
			break;
		default:
			but_yes.setVisibleState(true);
			but_no.setVisibleState(true);
			but_reg.setVisibleState(false);
			break;
		}
		switch (actionId) {
		case 2:
			but_no.setText(MenuMaster.getText("BtnCancel"));
			but_yes.setText(MenuMaster.getText("BtnSave"));
			break;
		case 3:
		case 4:
		case 8:
		case 21:
		case 22:
			but_no.setText(MenuMaster.getText("BtnCancel"));
			but_yes.setText(MenuMaster.getText("BtnOK"));
			break;
		case 5:
			// The second button reads Cancel before login and Logoff after.
			if (!MenuMaster.bswWeb.isLoggedIn())
				but_no.setText(MenuMaster.getText("BtnCancel"));
			else
				but_no.setText(MenuMaster.getText("BtnLogoff"));
			but_yes.setText(MenuMaster.getText("BtnLogin"));
			but_reg.setText(MenuMaster.getText("BtnRegister"));
			break;
		case 7:
		case 10:
		case 13:
		case 16:
			but_yes.setText(MenuMaster.getText("BtnOK"));
			break;
		case 11:
		case 12:
			but_no.setText(MenuMaster.getText("BtnOK"));
			but_yes.setText(MenuMaster.getText("BtnToGame"));
			break;
		case 20:
			but_no.setText(MenuMaster.getText("BtnCancel"));
			but_yes.setText(MenuMaster.getText("BtnRate"));
			but_reg.setText(MenuMaster.getText("BtnLater"));
			break;
		default:
			but_yes.setText(MenuMaster.getText("BtnYes"));
			but_no.setText(MenuMaster.getText("BtnNo"));
			break;
		}
	}

	/**
	 * The register button is always hidden here, and layout is rerun so the remaining buttons are
	 * centred.
	 */
	public void setButtonsVisible(boolean yes, boolean no) {
		but_yes.setVisibleState(yes);
		but_no.setVisibleState(no);
		but_reg.setVisibleState(false);
		layout();
	}

	/**
	 * Recenters the dialog on the screen; form dialogs 2, 5 and 22 put the button row lower (83%
	 * of height rather than 77%).
	 */
	@Override
	public void layout() {
		Dimension dim = MenuMaster.getScreenSize();
		setCenter(dim.width / 2, dim.height / 2);
		if (iView != null) {
			iView.setCenter(getWidth() / 2, getHeight() * 40 / 100);
			iView.setScale(getHeight() * 60. / 100 / iView.getHeight());
		}
		int y = (int) (getHeight() * (actionId == 2 || actionId == 5
				|| actionId == 22 ? 0.83 : 0.77));
		// With three buttons: register in the left fifth, no in the middle, yes at four fifths.
		// With two: no at one third, yes at two thirds.
		if (but_reg.isVisible()) {
			but_reg.setCenter(getWidth() / 5 * 1, y);
			but_yes.setCenter(getWidth() / 5 * 4, y);
			but_no.setCenter(getWidth() / 2, y);
		} else {
			if (but_yes.isVisible() && but_no.isVisible()) {
				but_yes.setCenter(getWidth() / 3 * 2, y);
				but_no.setCenter(getWidth() / 3, y);
			} else if (but_yes.isVisible())
				but_yes.setCenter(getWidth() / 2, y);
			else if (but_no.isVisible())
				but_no.setCenter(getWidth() / 2, y);
		}
		// The text box starts higher for dialog 2 (17%) and dialog 5 (11%) than for others
		// (21.6%), leaving room for the fields below.
		textRect.setBounds((int) (getWidth() * .155), (int) (getHeight() * (actionId == 2 ? 0.17 : (actionId == 5 ? 0.11 : 0.216))),
				(int) (getWidth() * .667), (int) (getHeight() * .571));
		super.layout();
	}

	@Override
	public void draw(final Object g) {
		super.draw(g);
		// Font sizes are in hundredths of the height; a height of 1020 gives a base of 10 and
		// dialog text of 80.
		final int fontSizeBase = getHeight() / 100;
		Nativ.setColor(g, 0xffffff);

		String s = text;
		if (s != null) {
			Nativ.drawString(g, "AlegreyaSans-ExtraBold", fontSizeBase * 8, s,
					textRect.x, textRect.y, textRect.width, textRect.height);
		}
		// Paints white rounded frames behind the native fields, which sit inside them (fields
		// start at 42% of width, frames at 40%), and draws each message just below its frame in a
		// wider area.
		if (actionId == 2 || actionId == 5) {
			int x = (int) (getWidth() * 0.4);
			int y = (int) (getHeight() * (actionId == 2 ? 0.4 : 0.2));
			int w = (int) (getWidth() * 0.4);
			int w2 = (int) (getWidth() * 0.55);
			int h = (int) (getHeight() * 0.08);
			int radius = h / 2;
			Nativ.setColor(g, 0xffffff);
			Nativ.fillRoundRect(g, x, y, w, h, radius);
			Nativ.setColor(g, 0x000000);
			Nativ.drawRoundRect(g, x, y, w, h, radius);
			if (errText[0] != null)
				BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular",
						fontSizeBase * 5, errText[0], x, y + h, w2, h,
						1, 0xE8BD6F, 0xA00000, 0x000000);
			if (actionId == 5) {
				y = (int) (getHeight() * 0.43);
				Nativ.setColor(g, 0xffffff);
				Nativ.fillRoundRect(g, x, y, w, h, radius);
				Nativ.setColor(g, 0x000000);
				Nativ.drawRoundRect(g, x, y, w, h, radius);
				if (errText[1] != null)
					BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular",
							fontSizeBase * 5, errText[1], x, y + h, w2, h,
							1, 0xE8BD6F, 0xA00000, 0x000000);
				y = (int) (getHeight() * 0.56);
				Nativ.setColor(g, 0xffffff);
				Nativ.fillRoundRect(g, x, y, w, h, radius);
				Nativ.setColor(g, 0x000000);
				Nativ.drawRoundRect(g, x, y, w, h, radius);
				if (errText[2] != null)
					BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular",
							fontSizeBase * 4, errText[2], x, y + h, w2, h,
							1, 0xE8BD6F, 0xA00000, 0x000000);
				// The online label sits 21% of the height above the password frame, at 35%,
				// between the name and nick frames.
				Nativ.setColor(g, 0xffffff);
				Nativ.drawString(g, "AlegreyaSans-ExtraBold",
						fontSizeBase * 7, MenuMaster
								.getText("Dialog_5_online"), x, (int) (y
								- getHeight() * 2 * 0.105), w2, h,
						0);
			}
		}
	}

	@Override
	public void setId(int id) {
		// Non-negative ids pack the action id in the low 16 bits and the sub id in the high 16;
		// 0x00030005 gives action 5 and sub 3. Negative ids are used whole with sub id 0.
		int aId, sId = 0;
		if (id < 0)
			aId = id;
		else {
			aId = id & 0xffff;
			sId = (id >> 16) & 0xffff;
		}
		if (iView != null)
			iView.removeView(null);

		// Id 22 adds its image and relays out even when the id has not changed.
		if (aId == 22) {
			iView = new ImageView("menu/info_alhambra.png");
			addView(iView);
			updateButtons();
			layout();
		}

		// The rest runs only on a change, so setting the same id again keeps what was typed.
		if (aId != actionId || sId != subId) {
			actionId = aId;
			subId = sId;
			// Ids of 1000 or more leave the text as it was.
			if (actionId < 0)
				setText(null);
			else if (actionId < 1000) {
				setText(MenuMaster.getText("Dialog_" + actionId));
				if (actionId == 2 || actionId == 5) {
					int x = (int) (getWidth() * .42);
					int y = (int) (getHeight() * (actionId == 2 ? .4 : .2));
					int w = (int) (getWidth() * .36);
					int h = (int) (getHeight() * (.08));

					// Built once and shared by dialogs 2 and 5; the nick and password slots stay
					// null until dialog 5 first opens.
					if (dialogViews == null) {
						dialogViews = new JavaView[] {
								new JavaView("TextField", new Rectangle(x, y, w, h)),
								new ImageButton("menu/btn_links.png", 10000, this),
								new ImageButton("menu/btn_rechts.png", 10001, this),
								null,
								null,
								new ImageView("Passfoto.png"),
								new ImageView("game/u0.png"),
								new ImageView("game/u1.png"),
								new ImageView("game/u2.png"),
								new ImageView("game/u3.png"),
								new ImageView("game/u4.png"),
								new ImageView("game/u5.png"),
								new ImageView("game/u6.png"),
								new ImageView("game/u7.png") };
					}
					MetroMUser u = OnlineWrapper.getActiveUser();
					// A bot counts as no user, so the fields start empty and the avatar follows
					// subId.
					if (u != null && u.bot >= 0)
						u = null;

					String txt = MenuMaster.getText("Dialog_5_name");
					Nativ.setTextViewProp(dialogViews[0].nativUIView, txt, u != null ? u.name : "", 0);
					// Return acts like yes, input is capped at 20 characters, and leaving the
					// field with fewer than 2 characters shows the name message while focusing
					// clears it.
					Nativ.setTextViewListener(dialogViews[0].nativUIView, new TextInputListener() {
							@Override
							public void shouldReturn(final Object textView) {
								action(0);
							}
							@Override
							public int getMaxLength(final Object textView) {
								return 20;
							}
							@Override
							public void changeEdit(final Object textView,
									final int hasFocus) {
								if (dialogViews[0].nativUIView != null) {
									String name = Nativ
											.getText(dialogViews[0].nativUIView).trim();
									if (name.length() >= 2 || hasFocus != 0)
										errText[0] = null;
									else
										errText[0] = Pkg.GAMES.format(MenuMaster.getText("Dialog_2_err"), 2).toString();
									repaint();
								}
							}
					});
					if (actionId == 5) {// online
						y = (int) (getHeight() * (0.43));
						// Created only once, so the nick and password are prefilled only the first
						// time dialog 5 opens.
						if (dialogViews[3] == null) {
							dialogViews[3] = new JavaView("TextField", new Rectangle(x, y, w, h));
							txt = MenuMaster.getText("Dialog_5_nick");
							Nativ.setTextViewProp(dialogViews[3].nativUIView, txt, u != null ? u.onlineName : "", 0);
							Nativ.setTextViewListener(dialogViews[3].nativUIView,
									new TextInputListener() {
										@Override
										public void shouldReturn(final Object textView) {
											action(0);
										}

										@Override
										public int getMaxLength(
												final Object textView) {
											return 20;
										}

										@Override
										public void changeEdit(
												final Object textView,
												final int hasFocus) {
											String nick = Nativ
													.getText(dialogViews[3].nativUIView).trim();
											if (nick.length() >= 3
													|| hasFocus != 0)
												errText[1] = null;
											else
												errText[1] = Pkg.GAMES.format(
														MenuMaster.getText("Dialog_2_err"), 3)
														.toString();
											repaint();
										}
									});
						}
						y = (int) (getHeight() * (0.56));
						if (dialogViews[4] == null) {
							dialogViews[4] = new JavaView("TextField", new Rectangle(x, y, w, h));
							txt = MenuMaster.getText("Dialog_5_pass");
							Nativ.setTextViewProp(dialogViews[4].nativUIView, txt,
									u != null ? u.onlinePwd : "", 1);
							Nativ.setTextViewListener(dialogViews[4].nativUIView,
									new TextInputListener() {
										@Override
										public void shouldReturn(final Object textView) {
											action(0);
										}
										@Override
										public int getMaxLength(final Object textView) {
											return 20;
										}
										@Override
										public void changeEdit(final Object textView,
												final int hasFocus) {
											if (dialogViews[4].nativUIView != null) {
												String password = Nativ
														.getText(dialogViews[4].nativUIView).trim();
												if (password.length() >= 3
														|| hasFocus != 0)
													errText[2] = null;
												else
													errText[2] = Pkg.GAMES
															.format(MenuMaster.getText("Dialog_2_err"), 3)
															.toString();
												repaint();
											}
										}
									});
						}
					}
					// Slots 1 to 4 are not positioned here; the photo frame (z 2) sits over the
					// avatars (z 1), which are scaled to one fifth of the width.
					for (int i = 1; i < dialogViews.length; i++) {
						if (dialogViews[i] == null)
							continue;
						switch (i) {
						case 1:
						case 2:
						case 3:
						case 4:
							break;
						case 5:// passfoto
							dialogViews[i].setCenter(getWidth() / 5,
									(int) (getHeight() * (0.43)));
							dialogViews[i].setZ(2);
							break;
						default:
							dialogViews[i].setCenter(getWidth() / 5,
									(int) (getHeight() * (0.43)));
							dialogViews[i]
									.setScale((double) this.getWidth() / 5
											/ dialogViews[i].getWidth());
							dialogViews[i].setZ(1);
						}
						// The arrows are scaled again below, so the 0.7 here lasts only for the
						// photo frame.
						if (!(i >= 3 && i <= 4) && i < 6)
							dialogViews[i].setScale(0.7);
						// Without a user, only the avatar at subId stays visible.
						if (u == null) {
							if (i > 5)
								dialogViews[i].setAlpha(subId == i - 6 ? 1f : 0);
						} else {
							if (i > 5) {
								String avImg = u.getAvatarImage();
								// subId is read from the avatar name between "_" and ".png", so
								// "Profilbild_4.png" gives 4; a missing or unparsable number
								// leaves 0.
								subId = 0;
								if (avImg != null) {
									int idxA = avImg.indexOf("_");
									int idxB = avImg.indexOf(".png");
									if (idxA >= 0 && idxB > idxA + 1)
										try {
											subId = Integer
													.parseInt(avImg.substring(idxA + 1, idxB));
										}
										catch (NumberFormatException n) {
											// egal
										}
								}
								if (subId + 6 != i)
									dialogViews[i].setAlpha(0f);
							}
						}
					}
					// links, rechts pfeile
					for (int i = 1; i <= 2; i++) {
						// Arrows are sized to a tenth of the height and set at 66% height, shifted
						// by half the width difference so they line up with the edges of an
						// avatar.
						dialogViews[i].setScale(getHeight() / 10. / dialogViews[1].getWidth());
						int d = (dialogViews[7].getScaledWidth() - dialogViews[i]
								.getScaledWidth()) / 2;
						dialogViews[i]
								.setCenter(
										getWidth()/5 + (i == 1 ? -d : d),
										(int) (getHeight() * (0.66)));
					}
				}
			}
			if (dialogViews != null) {
				for (int i = 0; i < dialogViews.length; i++) {
					if (dialogViews[i] != null)
						addView(dialogViews[i]);
				}
			}
			// Buttons are updated before layout because layout reads their visibility.
			updateButtons();
			layout();
		}
	}

	@Override
	public int getId() {
		return actionId;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
		repaint();
	}

	/**
	 * An image button with a label; fs caches the fitted font size, and -1 forces a refit on the
	 * next draw.
	 */
	public static class PlainButton extends ImageButton {
		public String text = "";
		int textY;
		int fs = -1;

		public PlainButton(final int action, final ActionReceiver actionHandler) {
			super("menu/dialog_btn.png", action, actionHandler);
		}

		public PlainButton(final String image, final int action, final ActionReceiver actionHandler) {
			super(image, action, actionHandler);
		}

		public void setText(final String text) {
			this.text = text;
			fs = -1;
			repaint();
		}

		@Override
		public void motionEvent(final GeneralMotionEvent event) {
			if(isEnabled()) {
				// The click sound plays only when the button is enabled, lastAction is 0 and sound
				// is on in the config; the event is passed on in every case.
				if (event.lastAction == 0) {
					if (Factory.getMConfig().isSound())
						MenuMaster.playSoundFX("sound/button.mp3");
				}
			}
			super.motionEvent(event);
		}

		@Override
		public void draw(final Object g) {
			super.draw(g);
			if (text != null && !text.isEmpty()) {
				// Starts at 60% of the button height and shrinks by one until the text fits 80% of
				// the width or reaches 1; the vertical offset depends on the platform.
				if (fs < 0) {
					fs = (int) (getHeight() * 0.6);
					int maxWidth = (int) (getWidth() * 0.8);
					while (Nativ.getStringWidth("HoboStd", fs, text) > maxWidth
							&& fs > 1)
						fs--;
					textY = (int) (getHeight() / 2 - (fs * (Nativ.getSystem().equals("Android") ? 0.7
							: (Nativ.getSystem().equals("iOS") ? 0.5 : 0.55))));
				}
				// The multiuser plain image gets three offset layers for an embossed look; other
				// images get a bordered string.
				if (img.getName().indexOf("menu/multiuser/btn_plain.png") > -1) {
					Nativ.setColor(g, 0xa45f45);
					Nativ.drawString(g, "HoboStd", fs, text, 1, textY - 1, getWidth(), getHeight(), 1);
					Nativ.setColor(g, 0x4f1600);
					Nativ.drawString(g, "HoboStd", fs, text, -1, textY + 1, getWidth(), getHeight(), 1);
					Nativ.setColor(g, 0x893718);
					Nativ.drawString(g, "HoboStd", fs, text, 0, textY, getWidth(), getHeight(), 1);
				} else {
					BaseBoard.drawBorderedString(g, "HoboStd", fs, text,
							0, textY, getWidth(), getHeight(),
							1, 0x555555, 0xe0e0e0);
				}
			}
		}
	}
}
