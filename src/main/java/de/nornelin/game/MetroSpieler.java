/*
 * A player badge view that draws an avatar image, a frame image picked by col, the player's name
 * and the score. All positions are scaled from a 400-unit-wide layout to the width of image 2.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroMUser;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

public class MetroSpieler extends JavaView {
	
	String name = "Spieler";
	int punkte = 0;
	int col = 0;
	boolean active;
	int avatar = -1;
	Image onlineImage =null;

	
	public MetroSpieler(int col, String name, MetroMUser m) {
		// The view takes the size of frame image 79, which draw uses for col 0 at (0,0).
		super(new Rectangle(0, 0, MetroBoard.imgs[79].getImgWidth(), MetroBoard.imgs[79].getImgHeight()));
		// The avatar number is the text between the first '_' and the first '.' of avatarImage, so
		// "a_4.png" gives 4. This path is used only in server modus 0 with a nonempty name.
		if (MenuMaster.server.modus==0 && m.avatarImage.length()!=0)
			avatar = Integer.parseInt(m.avatarImage.substring(m.avatarImage.indexOf('_')+1,m.avatarImage.indexOf('.')));
		else {
			if (OnlineWrapper.getOnlinePage().playerImages.containsKey(name)) {
				onlineImage = OnlineWrapper.getOnlinePage().playerImages.get(name);
			}
			MetroMUser u = OnlineWrapper.getActiveUser();
			int av=-1;
			if (u!=null) {
				av= Integer.parseInt(u.avatarImage.substring(u.avatarImage.indexOf('_')+1,u.avatarImage.indexOf('.')));
				if (m==u)
					avatar =av;
			}
			// pick the col-th avatar, skipping the one of the active user
			if (avatar<0)
			for (int i=0;i<col+1;i++) {
				// For example, with col 1 and av 1, the first pass gives 0 and the second gives 1,
				// which equals av, so it becomes 2.
				avatar++;
				if (avatar==av)
					avatar++;
			}
		}
		this.name = name;
		this.col = col;
	}
	
	public void setPunkte(int p) {
		// The view repaints only when the score really changes.
		if (p!=punkte) {
			punkte=p;
			repaint();		
		}
	}

	public void setActive(boolean b) {
		active=b;
		repaint();		
	}
	
	public int co(int c) {
		// With image 2 at 200 pixels wide, co(57) = 200*57/400 = 28, because integer division
		// truncates 28.5.
		return (MetroBoard.imgs[2].getImgWidth())*c/400;
	}
	
	@Override
	public void draw(Object gr) {
		if (onlineImage!=null)
			{			}
		// Avatar images start at index 3, so avatar 0 draws imgs[3].
		Nativ.drawImage(gr, MetroBoard.imgs[avatar+3], co(57), co(29));
		Nativ.drawImage(gr, MetroBoard.imgs[col+79],0,0);
		Nativ.setColor(gr, 0);
		Nativ.drawString(gr, "HoboStd", co(48), name,0,co(306),getWidth(),co(80));
		Nativ.drawString(gr, "HoboStd", co(44), ""+punkte, co(290), co(37), co(95), co(50));
	}

}
