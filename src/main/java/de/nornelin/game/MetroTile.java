/*
 * A single tile view whose look and touch behaviour depend on tileId. 999 is the draw pile showing
 * the remaining card count, 998 and 997 are the "again" and "back" buttons, and any other
 * non-negative id is a tile image. When a flying-tile animation ends, it writes the tile into the
 * board and refreshes it.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.GamePage;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

public class MetroTile extends JavaView {
	int tileId=-1;
	int nr=0;
	public int[] flying=null ;
	
	public MetroTile(int nr, int id) {
		super(new Rectangle(0,0,MetroBoard.imgs[35].getImgWidth(),MetroBoard.imgs[35].getImgHeight()));
		tileId=id;
		this.nr=nr;
	}

	int co(int c) {
		// Scales a 214-unit-wide layout to the width of image 35. With width 107, co(55) = 27.
		return (MetroBoard.imgs[35].getImgWidth())*c/214;
	}
	@Override
	public void draw(Object gr) {
		if (tileId==999) {
			Nativ.drawImage(gr, MetroBoard.imgs[35],0,0);
			Nativ.setColor(gr,0x8000);
			Nativ.drawString(gr, "HoboStd", co(55), ""+MetroBoard.self.kartenStapel,co(0),co(4),co(206),co(60),2);		
		} else 	if (tileId==998) {
				Nativ.drawImage(gr, MetroBoard.imgs[90],0,0);
			Nativ.setColor(gr,0x8000);
			Nativ.drawString(gr, "HoboStd", co(50), ""+MenuMaster.getText("BtnAgain") ,co(0),co(4),co(206),co(60),1);		
			} else 	if (tileId==997) {
				Nativ.drawImage(gr, MetroBoard.imgs[91],0,0);
				Nativ.setColor(gr,0x800000);
				Nativ.drawString(gr, "HoboStd", co(50), ""+MenuMaster.getText("BtnBack") ,co(0),co(4),co(206),co(60),1);		
			} else if (tileId>-1) {
			// Tile images start at index 11, so id 0 draws imgs[11].
			Nativ.drawImage(gr, MetroBoard.imgs[tileId+11],0,0);
		} 
	}
	public void motionEvent(GeneralMotionEvent event) {
		if (tileId==998) {
			// The restart runs in this order: set modus 0, show the game page, start the server
			// with MenuData.spiel, then start page 1.
			GamePage p = (GamePage)MenuMaster.backGrounds[1];
			MenuMaster.server.setModus(0);
			OnlineWrapper.showGamePage();
			MenuMaster.server.start(MenuData.spiel);
			p.start(1);
			}			
		if (tileId==997) {
			// Modus 5 returns to page 2, and every other modus returns to page 0.
			MenuMaster.setPage(MenuMaster.server.modus==5?2:0);
			}
		// The button cases above run regardless of turn. Play input needs the board to allow
		// acting with this client playing, and only lastAction 0 counts.
		if (MetroBoard.self.mayAct() && MetroBoard.self.iAmPlaying) {
			if (event.lastAction==0 ) {
				// The pile sends move -1, and any other tile selects hand slot nr.
				if (tileId==999)
					MetroBoard.self.sendMove(-1);
				else
					MetroBoard.self.handView.setSelected(nr);
			}
		}
	}
	public void animationFinished(NativAnimation animation) {
		super.animationFinished(animation);
		if (animation.getProperty("redraw")!=null) {
			MetroBoard.self.feldView.setPlaceable();
		}
		// Index 2 of flying holds the value written to the feld cell given by indices 3 and 4.
		// flyingTile is then reset to 0.
		if (flying!=null) {
			MetroBoard.self.feld[flying[3]][flying[4]]=flying[2];
			MetroBoard.self.feldView.setFeld();
			MetroBoard.self.flyingTile=0;
		}
	}
	public void setId(int i) {
		// The view repaints only when the id changes.
		if (i!=tileId) {
			tileId = i;
			repaint();
		}
	}
}
