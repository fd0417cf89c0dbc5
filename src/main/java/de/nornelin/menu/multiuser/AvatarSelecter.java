/*
 * Seat tile of a game set-up with a fixed 180 by 210 size, stacking a name plate, an avatar image
 * and, for removable seats, a close mark. setUser and setState decide whether the seat counts as
 * taken; each change throws the avatar away and layout builds a new one, taking the portal picture
 * for online seats when available, else a bundled image. Taps and state changes go to one
 * ActionReceiver with the seat index in the bits from 10 upward.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroMUser;
import de.nornelin.nativ.Nativ;

/**
 * One seat: the user's avatar and name plate, or a faded placeholder when empty (state 0; 2 is
 * taken). A tap reports action(index<<10 | actId); a change of state that is not muted reports
 * action(index<<10 | 100+index). Removable seats show a close mark that empties them.
 */
public class AvatarSelecter extends JavaView {

	/**
	 * Fixed tile size; the name plate and avatar are scaled to fit it.
	 */
	static final int W = 180, H = 210;

	public int state, actId;
	int index;
	public MetroMUser user;
	public boolean mute;
	public JavaView avatar;
	ActionReceiver receiver;
	boolean online;
	NameView nameView;
	JavaView closer;

	public AvatarSelecter(int index, int state, MetroMUser user, boolean removable, boolean online) {
		super(new Rectangle(0, 0, W, H));
		this.index = index;
		this.state = state;
		this.user = user;
		this.online = online;
		nameView = new NameView(this, online);
		// Online seats keep the name plate in the bottom 22% (46 pixels); offline it is stretched
		// over the whole height.
		double nh = online ? H * 0.22 : H;
		// Scales the plate to the tile width and to height nh, guarding against a zero size.
		nameView.setRotateScale((double) W / Math.max(1, nameView.getWidth()), nh / Math.max(1, nameView.getHeight()), 0);
		nameView.setCenter(W / 2, (int) (H - nh / 2));
		addView(nameView);
		if (removable) {
			closer = new JavaView(new Rectangle(W - 44, 4, 40, 40)) {
				@Override
				public void draw(Object g) {
					Nativ.setColor(g, 0x893718);
					Nativ.fillRoundRect(g, 0, 0, 40, 40, 20);
					Nativ.setLineStyle(g, 0xffffff, 4);
					Nativ.drawLine(g, 12, 12, 28, 28);
					Nativ.drawLine(g, 28, 12, 12, 28);
				}

				@Override
				public void motionEvent(GeneralMotionEvent e) {
					// The close mark empties the seat through setState, which also reports the
					// change.
					if (e.lastAction == 4)
						AvatarSelecter.this.setState(0);
				}
			};
			// Above the avatar (z 1), so the close mark stays tappable.
			closer.setZ(2);
			addView(closer);
		}
		layout();
	}

	public void setActionReceiver(ActionReceiver receiver, int actId) {
		this.receiver = receiver;
		this.actId = actId;
	}

	public void setUser(MetroMUser u) {
		user = u;
		// When the state already matches, only the picture and name are rebuilt; otherwise
		// setState rebuilds and reports.
		if (state == (u != null ? 2 : 0))
			refresh();
		else
			setState(u != null ? 2 : 0);
	}

	public void setState(int s) {
		if (s == state)
			return;
		state = s;
		refresh();
		// Muted seats change silently. E.g. seat 3 reports 3 << 10 | 103 = 3175.
		if (!mute && receiver != null)
			receiver.action(index << 10 | (100 + index));
	}

	/**
	 * Drops the old avatar so layout builds one for the new user or state.
	 */
	void refresh() {
		if (avatar != null)
			avatar.removeView(null);
		avatar = null;
		layout();
	}

	boolean isEmpty() {
		// A seat counts as taken only in state 2 with a user set.
		return state != 2 || user == null;
	}

	static int avatarNr(MetroMUser u) {
		String s = u.avatarImage;
		try {
			// Takes the number between the first underscore and the first dot, e.g. "u_5.png"
			// gives 5; anything that fails, including no avatarImage, falls back to the bot level,
			// with humans (-1) mapped to 0, and % 8 keeps the result in 0..7.
			return Integer.parseInt(s.substring(s.indexOf('_') + 1, s.indexOf('.'))) % 8;
		} catch (RuntimeException e) {
			return Math.max(0, u.bot) % 8;
		}
	}

	@Override
	public void layout() {
		super.layout();
		// Nothing to place until the constructor has made the name plate.
		if (nameView == null)
			return;
		if (avatar == null) {
			Image im = null;
			// Online seats first try the picture the online page holds for the portal name.
			if (!isEmpty() && online && user.onlineName != null)
				im = OnlineWrapper.getOnlinePage().playerImages.get(user.onlineName);
			if (im == null)
				im = MenuMaster.getImageLocal(isEmpty() ? "game/user.png" : "game/u" + avatarNr(user) + ".png");
			avatar = new ImageView(im);
			avatar.setIgnoreEvent(true);
			avatar.setZ(1);
			// Empty seats show the placeholder faded.
			avatar.setAlpha(isEmpty() ? 0.4f : 1f);
			addView(avatar);
		}
		// Fits the avatar within 70% of the width and 70% (online) or 60% of the height, keeping
		// its proportions.
		avatar.setScale(Math.min(W * 0.7 / Math.max(1, avatar.getWidth()), H * (online ? 0.7 : 0.6) / Math.max(1, avatar.getHeight())));
		avatar.setCenter(W / 2, (int) (H * (online ? 0.4 : 0.38)));
		nameView.setName(isEmpty() ? "" : user.getScreenName());
		if (closer != null)
			closer.setVisibleState(!isEmpty());
	}

	@Override
	public void motionEvent(GeneralMotionEvent e) {
		// Reacts only to taps (action 4) and only once a receiver is set.
		if (e.lastAction != 4 || receiver == null)
			return;
		if (Factory.getMConfig().isSound())
			MenuMaster.playSoundFX("sound/button.mp3");
		receiver.action(index << 10 | actId);
	}
}
