/*
 * Sets up a new search at the portal from three inputs: the option sliders of an Extensions panel,
 * a player count that a button cycles, and an invited name that PlayersView writes into the public
 * invite field. The only row is the invitation text, so the list is empty until a name is set. A
 * successful createSearch switches the online page to submenu 3 with no search selected. stop
 * clears the invite, so each visit starts without one.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.menu.DialogView.PlainButton;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.Pkg;

/**
 * Online page submenu 2: offers a new game at the portal with the game options, the player count
 * and, after a tap in the players list, an invited player.
 */
public class OnlineC extends OnlineList {
	public String invite = "";
	int count = 2;
	Extensions ext;
	PlainButton players, create;

	public OnlineC(int id) {
		super(id, "BtnErweitert");
		// A null empty key makes OnlineList.draw show no placeholder text while nobody is invited.
		empty = null;
		ext = new Extensions(1);
		addView(ext);
		players = new PlainButton(BTN, 1, this);
		addView(players);
		create = new PlainButton(BTN, 2, this);
		addView(create);
	}

	@Override
	String[] rows() {
		return invite.isEmpty() ? new String[0]
				: new String[] { Pkg.GAMES.format(MenuMaster.getText("Online_Invite"), invite) };
	}

	@Override
	public void languageChanged() {
		ext.languageChanged();
		players.setText(Pkg.GAMES.format(MenuMaster.getText("Online_Count"), count));
		create.setText(MenuMaster.getText("Online_Create"));
		super.languageChanged();
	}

	@Override
	public void start(int lastPage) {
		super.start(lastPage);
		ext.load();
	}

	@Override
	public void stop() {
		invite = "";
		super.stop();
	}

	@Override
	public void layout() {
		super.layout();
		ext.setCenter(right() / 2, (int) (getHeight() * 0.4));
		players.setCenter(right() / 2, (int) (getHeight() * 0.6));
		create.setCenter(right() / 2, (int) (getHeight() * 0.84));
	}

	@Override
	public void action(int a) {
		// Keeps the low ten bits of the action code, the same mask OnlineList.action applies, so
		// button ids 0 to 2 compare directly.
		a &= 1023;
		if (a == 1) {
			// Cycles the count through 2 to 6: 5 becomes 6, and 6 wraps back to 2.
			count = count >= 6 ? 2 : count + 1;
			// Rewrites the button texts, so the count button shows the new value.
			languageChanged();
		} else if (a == 2) {
			String opt = "";
			// Only sliders with a mode other than 0 contribute, as "name:value" joined by commas.
			// A slider at value 2 gives "karten:3", because the value is sent one higher.
			for (int i = 0; i < OnlineWrapper.optNames.length; i++)
				if (ext.slider[i].mode != 0)
					opt += (opt.isEmpty() ? "" : ",") + OnlineWrapper.optNames[i] + ":" + (ext.slider[i].value + 1);
			// The switch happens only when createSearch reports success. The search list is then
			// shown with nothing selected.
			if (MenuMaster.bswWeb.createSearch(opt, count, invite)) {
				OnlinePage p = OnlineWrapper.getOnlinePage();
				((OnlineD) p.menus[3]).setShowElement(null);
				p.setSubmenu(3);
			}
		} else
			super.action(a);
	}
}
