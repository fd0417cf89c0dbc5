/*
 * Shows one achievement popup on top of the current page. The constructor sizes it to 2/5 of the
 * screen width and 1/7 of its height. display() places it near the top, attaches it to
 * MenuMaster.baseJavaView and queues a fade-in followed by a fade-out. When the fade-out ends, the
 * popup detaches itself and hands control back to MetroPadInformer. draw paints a dark rounded box
 * with the name above the level line.
 */
package de.nornelin.game;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

/**
 * Popup for a reached achievement level: fades in on top of the current page, stays about 3 s
 * (75 ticks), fades out, removes itself and lets MetroPadInformer show the next one.
 */
public class AchievementDisplayView extends JavaView {
	String name;
	int level;
	NativAnimation out;

	public AchievementDisplayView(MAchievement ach, int level) {
		super(new Rectangle(0, 0, Nativ.getScreenWidth() * 2 / 5, Nativ.getScreenHeight() / 7));
		name = ach != null ? ach.name : "";
		this.level = level;
		// Ignored by hit testing, so taps pass through the popup to the page below.
		setIgnoreEvent(true);
		// A high z sorts the popup after its lower-z siblings, so it is painted over them.
		setZ(1000);
	}

	public void display() {
		setCenter(Nativ.getScreenWidth() / 2, Nativ.getScreenHeight() / 8);
		setAlpha(0f);
		setVisibleState(true);
		MenuMaster.baseJavaView.addView(this);
		NativAnimation in = new NativAnimation(this);
		in.setAlpha(1f);
		in.setDuration(8);
		addAnimation(in);
		out = new NativAnimation(this);
		out.setAlpha(0f);
		// This delay only starts counting once the fade-in has finished, because tickAll steps
		// just the head of a view's queue; the popup therefore lasts 8 + 75 + 8 ticks.
		out.setDelay(75);
		out.setDuration(8);
		addAnimation(out);
	}

	@Override
	public void animationFinished(NativAnimation a) {
		super.animationFinished(a);
		// The fade-in also reaches this hook, so only the stored fade-out may detach the popup and
		// notify the informer.
		if (a != null && a == out) {
			out = null;
			removeView(null);
			MetroPadInformer.achievementDisplayDone(this);
		}
	}

	@Override
	public void draw(Object g) {
		int w = getWidth(), h = getHeight();
		Nativ.setColor(g, 0, 200);
		Nativ.fillRoundRect(g, 0, 0, w, h, h / 5);
		Nativ.setLineStyle(g, 0xE8BD6F, 4.0);
		Nativ.drawRoundRect(g, 2, 2, w - 4, h - 4, h / 5);
		// The name fills the band from h/10 to h/2, and the level line sits below it from 3h/5 to
		// 9h/10.
		BaseBoard.drawBorderedString(g, "HoboStd", h * 3 / 10, name, 0, h / 10, w, h * 2 / 5, 1, 0xE8BD6F, 0x000000);
		Nativ.setColor(g, 0xffffff);
		Nativ.drawString(g, "AlegreyaSans-ExtraBold", h / 4, MenuMaster.getText("Ach_Level") + " " + level, 0, h * 3 / 5, w, h * 3 / 10, 1);
	}
}
