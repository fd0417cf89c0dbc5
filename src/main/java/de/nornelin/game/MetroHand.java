/*
 * Lays out and animates a player's four hand tiles inside a rectangle whose left and top are x and
 * y. playableHand is a bit mask with bit i set when slot i may be played; setAktKarte stores it
 * and dims the other slots, and setSelected checks it when a slot is tapped. getPos computes each
 * slot's grid center and, as a side effect, rewrites anz and zeilen, which layout and setSelected
 * read right afterwards to size the tiles. Selecting a slot also sets the board's client phase,
 * and deselecting clears any tile tentatively placed on the board.
 */
package de.nornelin.game;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.MetroMConfig;
import de.nornelin.nativ.Nativ;

public class MetroHand {

	int selected = -1;
	/**
	 * Bit i set means slot i is playable; 15 means all four are.
	 */
	int playableHand = 0;
	MetroTile[] hand = new MetroTile[4];
	private int width;
	private int height;
	/**
	 * Columns and rows of the slot grid; every getPos call overwrites them.
	 */
	int anz = 2;
	int zeilen = 2;
	int x; // position of leftside , will be
			// set by parent
	int y;
	/**
	 * With the value 2, getPos takes its three-slot branch because kartenAnz + 1 == 3.
	 */
	int kartenAnz = 2;

	public int getSelected() {
		return selected;
	}

	public void markCancel() {
		if (getSelected() > -1) {

			ImageView v = new ImageView(MetroBoard.imgs[88]);
			v.setIgnoreEvent(true);
			v.id = 21;
			hand[getSelected()].addView(v);
			v.setCenter(hand[getSelected()].getWidth() / 2, hand[getSelected()]
					.getHeight() / 2);
		}

	}
	public void setSelected(int s) {
		boolean wasSel;
		if (selected > -1) wasSel=true; else wasSel=false;
		// Tapping the slot that is already selected deselects it; a slot whose mask bit is clear,
		// or whose board hand entry is negative, also ends as -1.
		if(s==selected) s=-1;
		if ((playableHand >> s & 1) == 0)
			s = -1;
		if (s > -1 && MetroBoard.self.hand[s] > -1) {
			selected = s;
		} else {
			selected = -1;
		}
		// With no selection the phase is 1 when all four slots are playable (mask 15), otherwise
		// 4; a selection sets phase 2.
		if (selected == -1
				)
			MetroBoard.self.setClientPhase(playableHand != 15 ? 4 : 1);

		if (selected != -1)
			MetroBoard.self.setClientPhase(2);

		if (selected == -1) {
			// Removes the tentatively placed tile from the board grid and clears its
			// possible-place markers.
			if (MetroBoard.self.feldView.prePlaceX>-1){
				MetroBoard.self.feld[MetroBoard.self.feldView.prePlaceX][MetroBoard.self.feldView.prePlaceY]=-1;
			MetroBoard.self.feldView.prePlaceX=-1;
			MetroBoard.self.feldView.prePlaceY=-1;
			MetroBoard.self.feldView.allPossible.removeAllElements();
			MetroBoard.self.feldView.overlay.repaint();
			MetroBoard.self.feldView.repaint();
			}
			MetroBoard.self.feldView.clearPlaceable(true);
		}

		double sz = hand[0].getWidth();
		double szb = hand[0].getWidth() + hand[0].getWidth() / 20;

		for (int i = 0; i < 4; i++) {
			hand[i].clear();
			hand[i].setZ(1);
			hand[i].setAlpha(((playableHand >> i & 1) == 1) ? 1.0f : 0.5f);

			NativAnimation a = new NativAnimation(hand[i]);
			a.setDuration(4);
			a.setCenter(getPos(i));
			// Computed after getPos, which has just set anz and zeilen; delta is the grid cell
			// size minus a 10 pixel margin, and the scale is relative to slot 0's width.
			int delta=Math.min(getWidth()/anz, getLower()/zeilen)-10;
			a.setRotateScale(delta/sz, delta/sz,0);
			if (i==0 && wasSel)
				a.setProperty("redraw", 1);

			hand[i].addAnimation(a,!MetroMConfig.get().isAnimation());

		}
		if (selected > -1) {
			hand[s].setZ(3);
			NativAnimation a = new NativAnimation(hand[s]);
			a.setDuration(6);
			// The selected tile moves to the horizontal middle, getTop()/2 above the bottom edge,
			// and scales toward getTop().
			a.setCenter(x+getWidth()/2, y
					+ getHeight() - getTop() / 2);
					a.setRotateScale(getTop()/szb, getTop()/szb,0);
			a.setProperty("redraw", 1);
			hand[s].addAnimation(a,!MetroMConfig.get().isAnimation());
		}

	}

	public void setAktKarte(int card) {
		playableHand = card;
	
		
		
		for (int i = 0; i < 4; i++) {
			hand[i].clear();
			hand[i].setZ(1);

			hand[i].setAlpha(((card >> i & 1) == 1) ? 1.0f : 0.5f);
		}
	}

	public void layout() {
		double sz = hand[0].getWidth();
		for (int i = 0; i < 4; i++) {
			if (hand[i]!=null){
					hand[i].setCenter(getPos(i));
			int delta=Math.min(getWidth()/anz, getLower()/zeilen)-10;
					hand[i].setRotateScale(delta/sz, delta/sz,0);
					hand[i].id=i+10;}
				}
	
			
	}

	public int getLower() {
		return getHeight();
	}

	public int getTop() {
		return Math.min(Nativ.getScreenHeight()*3/4, getWidth());
	}

	public JvPoint getPos(int i) {
		anz = 4;
		zeilen = 1;
		// Example: width 600 and height 300 give 4 by 1 here, since 600 is not > 600; the
		// three-card branch then keeps 3 by 1, since 900 is not > 1200, and slot 3 is drawn on
		// slot 2's spot.
		if ((getHeight() * 2 > getWidth())) {
			zeilen = 2;
			anz = 2;
		}
		if ((kartenAnz + 1) == 3) {
			anz = 3;
			zeilen = 1;
			if ((getHeight() * 3 > getWidth() * 2)) {
				zeilen = 2;
				anz = 2;
			}
			if (i > 2)
				i = 2; // show last 3 cards
		}
		if ((kartenAnz + 1) == 2){
			zeilen = 1;
			anz = 2;
			if (i>1)
				i=1;
		}

		JvPoint point;
		if (zeilen == 2) {
			int delta=Math.min(getWidth()/anz, getLower()/zeilen);
			var totalW=delta*anz;
			// Centering uses the board's right panel width, not this hand's width; rows are
			// counted upward from the bottom edge.
			var offX=(MetroBoard.self.right.width-totalW)/2;
			point = new JvPoint(   x+offX
	  + (i % 2) * delta + delta / 2,  y+getHeight() - ((i /2) * delta  + delta / 2));
		} else {
			int delta=Math.min(getWidth()/anz, getLower());
			var totalW=delta*anz;
			var offX=(MetroBoard.self.right.width-totalW)/2;
			// Example: with delta 200, slot 1 lands at x + offX + 300 and y + height - 100.
			point = new JvPoint(x+offX+ delta * i  + delta / 2,  y+getHeight() - (  delta / 2));

		}
		return point;
	}

	/**
	 * rhand needs at least four entries; the first four fill the four slots. An empty slot 3 is
	 * still shown, with id 999.
	 */
	public void setHand(int[] rhand) {
		for (int i = 0; i < hand.length; i++) {
			hand[i].setId(rhand[i]);
			// Negative ids hide their slot.
			if (rhand[i]>-1) hand[i].setVisibleState(true);
			else 	hand[i].setVisibleState(false);
		}
		if (rhand[3]==-1) {
			hand[3].setId(999);
			hand[3].setVisibleState(true);
		}

	}

	public void draw(Object gr) {
		Nativ.setColor(gr, 0xffffff);
		Nativ.fillRect(gr, 0, 0, getWidth(), getHeight());

	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
