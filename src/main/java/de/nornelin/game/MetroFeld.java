/*
 * Draws the 8x8 route-tile board with its 32 border stations and finds and animates the route that
 * runs from a station through the placed tiles. calc() fills wege with seven pixel points per tile
 * type and entry side. calcShow follows board.feld through ausgang and those points to build a
 * polyline. Queued stations in toShow are turned into that polyline one at a time by ticker() and
 * nextShow(), and the Overlay child draws it growing point by point. The class also marks the
 * cells where the selected hand tile may go, checks placement rules (legbar, adjazent, imFeld) and
 * turns taps into station previews or board.clickFeld calls.
 */
package de.nornelin.game;

import com.google.j2objc.annotations.Weak;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

/**
 * Sides are numbered 0 top, 1 right, 2 bottom, 3 left, matching dirs in calcShow.
 * ausgang[type][entry side] is the exit side; for example, type 1 entered from the top (0) leaves
 * on the right (1).
 */
public class MetroFeld extends JavaView {

	@Weak
	MetroBoard board;
	// 4 richtungen, welche Ausgang ist verbunden
	public static final int ausgang[][] = { 
			{ 0, 1, 2, 3 }, 	// o rechts
			{ 1, 2, 3, 0 },		//o->u, rechts->oben
			{ 3, 0, 1, 2 },		//o->l
			{ 2, 3, 0, 1 }, 	// o->r
			{ 0, 3, 2, 1 },	// 4 o-o
			{ 2, 1, 0, 3 },// 5 o=0
			{ 1, 0, 3, 2 },// 6 o=u
			{ 3, 2, 1, 0 },// 7 o=l
			{ 0, 3, 1, 2 },// 8 =
			{ 2, 0, 1, 3 },// 9 =
			{ 3, 0, 2, 1 },// 10 =
			{ 3, 1, 0, 2 },// 11 =
			{ 1, 0, 2, 3 },// 12 =
			{ 3, 1, 2, 0 },// 13 =
			{ 0, 1, 3, 2 },// 14 =
			{ 0, 2, 1, 3 },// 15 =
			{ 0, 2, 3, 1 },// 16 =
			{ 1, 2, 0, 3 },// 17 =
			{ 1, 3, 2, 0 },// 18 =
			{ 2, 1, 3, 0 },// 19 =
			{ 1, 3, 0, 2 },// 20 =
			{ 2, 3, 1, 0 },// 21 =
			{ 2, 0, 3, 1 },// 22 =
			{ 3, 2, 0, 1 },// 23 =
	};
	/**
	 * FIFO of packed station entries waiting to be animated; nextShow decodes them.
	 */
	IntVector toShow = new IntVector();
	/**
	 * Route polyline being animated, in 1920-wide design pixels; null when nothing plays.
	 */
	int show[][];
	/**
	 * showEnd is how many points of show the overlay draws, and ticker grows it by one per call;
	 * showSp is the owning player, showScore the value passed to each star.
	 */
	int showStart = 0, showEnd = 0, showColor = 0xffffff, showSp = 0, showScore = 0;
	/**
	 * Marker views currently added by createSelectable, in creation order.
	 */
	Vector<SelectView> v = new Vector<>();
	/**
	 * prePlaceX is compared with a marker's row and prePlaceY with its column; -1 matches no cell.
	 */
	public int prePlaceX = -1, prePlaceY = -1;
	/**
	 * [tile type][entry side][x0,y0 .. x6,y6]: seven points inside one 214-pixel cell, filled by
	 * calc().
	 */
	int wege[][][] = new int[24][4][14];
	Overlay overlay;
	/**
	 * Kept parallel to allColor: entry l of one is drawn in the colour at index l of the other.
	 */
	Vector<int[][]> allPossible = new Vector<>();
	IntVector allColor = new IntVector();

	public MetroFeld(MetroBoard b) {
		super(new Rectangle(0, 0, MetroBoard.imgs[1].getImgWidth(), MetroBoard.imgs[1].getImgHeight()));
		// Must run before any calcShow, which reads wege.
		calc();
		overlay = new Overlay(MetroBoard.imgs[1].getImgWidth(), MetroBoard.imgs[1].getImgHeight());
		addView(overlay);
		board = b;
	}

	public void calc() {
		// Each row holds seven template points for a path entering from the left side (3): row 0 a
		// U-turn, 1 and 2 the two bends, 3 straight across.
		int[][] rp = {
				{ 12, 135, 31, 136, 47, 125, 52, 110, 50, 89, 40, 77, 15, 75 },
				{ 19, 136, 47, 134, 74, 114, 96, 91, 116, 71, 135, 46, 137, 17 },
				{ 15, 136, 35, 136, 49, 145, 56, 154, 69, 166, 75, 181, 75, 200 },
				{ 11, 137, 36, 137, 64, 137, 104, 137, 137, 137, 169, 137, 194, 136 } };
		for (int t = 0; t < 24; t++) {
			for (int s = 0; s < 4; s++) {
				int dr = ausgang[t][s];
				int tp = 0;
				// The entry-to-exit relation picks the template. Type 1 entered at 0 exits at 1,
				// so (0+1)%4 == 1 gives tp 1. Type 0 exits where it entered, so tp stays 0.
				if (s == dr)
					tp = 0;
				if ((s + 2) % 4 == (dr + 0) % 4)
					tp = 3; // gerade
				if ((s + 1) % 4 == (dr + 0) % 4)
					tp = 1; // ecke, in,re
				if ((s + 3) % 4 == (dr + 0) % 4)
					tp = 2; // ecke, le,out

				for (int w = 0; w < 7; w++) {
					int sx = rp[tp][w * 2];
					int sy = rp[tp][w * 2 + 1];
					int x = sx, y = sy;
					// The template is rotated into the real entry side inside the 214 cell: side 1
					// by 180 degrees, sides 2 and 0 by quarter turns, and side 3 unchanged. The
					// straight template's first point (11,137) becomes (77,11) for side 0,
					// entering from the top.
					if (s == 1) {
						x = 214 - sx;
						y = 214 - sy;
					}
					if (s == 2) {
						x = sy;
						y = 214 - sx;
					}
					if (s == 0) {
						y = sx;
						x = 214 - sy;
					}
					wege[t][s][w * 2] = x;
					wege[t][s][w * 2 + 1] = y;
				}
			}
		}
	}

	@Override
	public void layout() {
		super.layout();
		overlay.setAlpha(0.7f);
		overlay.setCenter(getWidth() / 2, getHeight() / 2);
	}

	/**
	 * Identity mapping; route points stay in design pixels until co() scales them.
	 */
	public int coo(int c) {
		return (c);
	}

	public int co(int c) {
		// Scales a 1920-based design coordinate to the board image width; with a 960-wide image,
		// co(214) = 107.
		return (c * MetroBoard.imgs[1].getImgWidth() / 1920);
	}

	public int rco(int c) {
		// Inverse of co for touch positions; integer division truncates both ways, so the round
		// trip can be off by a pixel.
		return (c * 1920 / MetroBoard.imgs[1].getImgWidth());
	}

	/**
	 * Rebuilds allPossible and allColor with the route of every owned station that passes cell
	 * (wx, wy), coloured by the owner.
	 */
	public void calcAllThrough(int wx, int wy) {
		allColor.removeAllElements();
		allPossible.removeAllElements();
		// Station index to first cell and entry side: 0-7 run right to left along the top, 8-15
		// down the left, 16-23 left to right along the bottom, 24-31 up the right. For example,
		// pos 3 starts at column 4, row 0, entering from the top.
		for (int pos = 0; pos < 32; pos++) {
			if (board.metrobesitzer[pos] > -1) {
				int[][] tmp = null;
				if (pos < 8) {
					tmp = calcShow(7 - pos, 0, 0, wx, wy);
				} else if (pos < 16) {
					tmp = calcShow(0, pos - 8, 3, wx, wy);
				} else if (pos < 24) {
					tmp = calcShow(pos - 16, 7, 2, wx, wy);
				} else if (pos < 32) {
					tmp = calcShow(7, 7 - (pos - 24), 1, wx, wy);
				}
				if (tmp != null) {
					allPossible.add(tmp);
					allColor.addElement(MetroBoard.spCol[MetroBoard.colIdx[board.metrobesitzer[pos]]]);
				}
			}
		}
	}

	/**
	 * The target is each station's own first cell, which the walk marks at once, so every owned
	 * station whose first cell holds a tile gets its full route.
	 */
	public void calcAllFinished() {
		allColor.removeAllElements();
		allPossible.removeAllElements();
		for (int pos = 0; pos < 32; pos++) {
			if (board.metrobesitzer[pos] > -1) {
				int[][] tmp = null;
				if (pos < 8) {
					tmp = calcShow(7 - pos, 0, 0, 7 - pos, 0);
				} else if (pos < 16) {
					tmp = calcShow(0, pos - 8, 3, 0, pos - 8);
				} else if (pos < 24) {
					tmp = calcShow(pos - 16, 7, 2, pos - 16, 7);
				} else if (pos < 32) {
					tmp = calcShow(7, 7 - (pos - 24), 1, 7, 7 - (pos - 24));
				}
				if (tmp != null) {
					allPossible.add(tmp);
					allColor.addElement(MetroBoard.spCol[MetroBoard.colIdx[board.metrobesitzer[pos]]]);
				}
			}
		}
	}

	/**
	 * Walks from cell (tx, ty) entering at side eg, appending six points per tile, and returns
	 * null unless cell (withX, withY) was visited. board.feld is read as [row][column].
	 */
	public int[][] calcShow(int tx, int ty, int eg, int withX, int withY) {
		boolean durchFeld = false;
		int[][] dirs = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };
		int[][] showWay = new int[200][2];
		int oeg = eg;
		int c = 0;
		int f = 0;
		int typ;
		do {
			typ = board.feld[ty][tx];
			// Checked before the empty-cell break, so an empty target where the walk stops still
			// counts as reached.
			if (tx == withX && ty == withY) {
				durchFeld = true;
			}
			if (typ == -1)
				break;
			int ex = ausgang[typ][eg];
			int j = eg;
			// Top-left corner of the cell in design pixels; the board grid starts at (102, 104).
			int px = coo(tx * 214 + 102);
			int py = coo(ty * 214 + 104);
			// Point 0 of each tile path is skipped. 28 tiles at most times 6 points is 168, which
			// fits the 200 slots.
			for (int i = 1; i < 7; i++) {
				int lpx = px + wege[typ][j][i * 2];
				int lpy = py + wege[typ][j][i * 2 + 1];
				showWay[f][0] = lpx;
				showWay[f][1] = lpy;
				f++;
			}
			// Steps to the neighbour on the exit side and enters it from the opposite side; for
			// example, exit 1 gives column +1 and entry 3.
			tx += dirs[ex][0];
			ty += dirs[ex][1];
			eg = (ex + 2) % 4;
			c++;
		} while (tx >= 0 && tx < 8 && ty >= 0 && ty < 8 && typ != -1 && c < 28);
		int[][] ret;
		if (f == 0)
			ret = null;
		else {
			// Slot 0 is left free for a lead-in point, so the line starts outside the first tile.
			ret = new int[f + 1][2];
			for (int i = 0; i < ret.length - 1; i++) {
				ret[i + 1][0] = showWay[i][0];
				ret[i + 1][1] = showWay[i][1];
			}
			if (!durchFeld) {
				ret = null;
			} else {
				// The lead-in lies 50 design pixels beyond the first point, toward the entry side:
				// entering from the top (0) it sits 50 above it.
				ret[0][0] = ret[1][0] + dirs[oeg][0] * 50;
				ret[0][1] = ret[1][1] + dirs[oeg][1] * 50;
			}
		}
		return (ret);
	}

	/**
	 * Same walk as the five-argument version without the cell filter; used for the animated route.
	 */
	public int[][] calcShow(int tx, int ty, int eg) {
		int[][] dirs = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };
		int[][] showWay = new int[200][2];
		int oeg = eg;
		int c = 0;
		int f = 0;
		int typ;
		do {
			typ = board.feld[ty][tx];
			if (typ == -1)
				break;
			int ex = ausgang[typ][eg];
			int j = eg;
			int px = coo(tx * 214 + 102);
			int py = coo(ty * 214 + 104);
			for (int i = 1; i < 7; i++) {
				int lpx = px + wege[typ][j][i * 2];
				int lpy = py + wege[typ][j][i * 2 + 1];
				showWay[f][0] = lpx;
				showWay[f][1] = lpy;
				f++;
			}
			tx += dirs[ex][0];
			ty += dirs[ex][1];
			eg = (ex + 2) % 4;
			c++;
		} while (tx >= 0 && tx < 8 && ty >= 0 && ty < 8 && typ != -1 && c < 28);
		int[][] ret;
		if (f == 0)
			ret = null;
		else {
			ret = new int[f + 1][2];
			for (int i = 0; i < ret.length - 1; i++) {
				ret[i + 1][0] = showWay[i][0];
				ret[i + 1][1] = showWay[i][1];
			}
			ret[0][0] = ret[1][0] + dirs[oeg][0] * 50;
			ret[0][1] = ret[1][1] + dirs[oeg][1] * 50;
		}
		return (ret);
	}

	/**
	 * Called once per animation tick. It extends the current route by one point, and when the
	 * route is complete or absent it pulls the next queued station. With nothing left it resets
	 * board.animation to 0.
	 */
	public void ticker() {
		if (show != null) {
			if (showEnd <= show.length) {
				showEnd = Math.min(showEnd + 1, show.length);
				if (showEnd >= show.length) {
					nextShow();
				} else if (showEnd % 7 == 4) {
					JvPoint pp = getScreenTopLeft();
					board.addWertungsStar(pp.x + (int) (co(show[showEnd][0]) * getScaleX()),
							pp.y + (int) (co(show[showEnd][1]) * getScaleY()), showSp, showScore);
				}
				overlay.repaint();
			}
		} else {
			if (toShow.size() > 0) {
				nextShow();
			} else {
				board.animation = 0;
			}
		}
	}

	public void initShow(int tx, int ty, int eg, int pos, int score) {
		// The state changes only for a non-empty route from an owned station. Otherwise show keeps
		// its value, and the next tick moves on to the following queue entry.
		int[][] showTmp = calcShow(tx, ty, eg);
		if (showTmp != null) {
			showSp = board.metrobesitzer[pos];
			if (showSp > -1) {
				showScore = score;
				// Resetting showEnd restarts the growing line from its first point.
				showEnd = 0;
				showColor = MetroBoard.spCol[MetroBoard.colIdx[board.metrobesitzer[pos]]];
				show = showTmp;
			}
		}
	}

	public void initShow(int pos) {
		// Only queues the packed entry; ticker starts it once the current route has finished.
		toShow.addElement(pos);
	}

	public void nextShow() {
		if (toShow.size() == 0) {
			show = null;
			// Sends move 2 after the queue empties only while board.phase is 2.
			if (board.phase == 2) {
				board.sendMove(2);
			}
		} else {
			// low byte: position, bits 8-10: score
			int ppos = toShow.removeFirst();
			int pos = ppos & 255;
			// For example, 0x30A decodes to station 10 with score 3, starting at column 0, row 2,
			// from the left.
			int scor = (ppos >> 8) & 7;
			if (pos < 8) {
				initShow(7 - pos, 0, 0, pos, scor);
			} else if (pos < 16) {
				initShow(0, pos - 8, 3, pos, scor);
			} else if (pos < 24) {
				initShow(pos - 16, 7, 2, pos, scor);
			} else if (pos < 32) {
				initShow(7, 7 - (pos - 24), 1, pos, scor);
			}
		}
	}

	@Override
	public void draw(Object gr) {
		// Painting order: the background, then each placed tile as imgs[type + 11], then the
		// station markers.
		Nativ.drawImage(gr, MetroBoard.imgs[1], 0, 0);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// Here x is the row and y the column, so px comes from y.
				if (board.feld[x][y] > -1) {
					int typ = board.feld[x][y];
					int px = co(y * 214 + 102);
					int py = co(x * 214 + 104);
					Nativ.drawImage(gr, MetroBoard.imgs[typ + 11], px, py);
					// board.letzte holds the row and column of the highlighted tile, which gets a
					// translucent white square over its full cell.
					if (board.letzte[0] == x && board.letzte[1] == y) {
						Nativ.setColor(gr, 0xffffff, 64);
						Nativ.fillRect(gr, px, py, co(214), co(214));
					}
				}
			}
		}
		// Markers for each side use a base image index plus the owner's colour index: 43 or 37
		// while unfinished, and 55, 49, 67 or 61 once board.fertig is set.
		for (int i = 0; i < 8; i++) {
			if (!board.fertig[i + 0] && board.metrobesitzer[i + 0] > -1)
				Nativ.drawImage(gr, getColorImage(43, board.metrobesitzer[i + 0]), co((7 - i) * 214 + 144), co(0));
			if (!board.fertig[i + 8] && board.metrobesitzer[i + 8] > -1)
				Nativ.drawImage(gr, getColorImage(37, board.metrobesitzer[i + 8]), co(0), co(i * 214 + 214));
			if (!board.fertig[i + 16] && board.metrobesitzer[i + 16] > -1)
				Nativ.drawImage(gr, getColorImage(43, board.metrobesitzer[i + 16]), co(i * 214 + 216), co(1800));
			if (!board.fertig[i + 24] && board.metrobesitzer[i + 24] > -1)
				Nativ.drawImage(gr, getColorImage(37, board.metrobesitzer[i + 24]), co(1800), co((7 - i) * 214 + 144));
			// fertig
			if (board.fertig[i + 0] && board.metrobesitzer[i + 0] > -1)
				Nativ.drawImage(gr, getColorImage(55, board.metrobesitzer[i + 0]), co((7 - i) * 214 + 144), co(0));
			if (board.fertig[i + 8] && board.metrobesitzer[i + 8] > -1)
				Nativ.drawImage(gr, getColorImage(49, board.metrobesitzer[i + 8]), co(0), co(i * 214 + 214));
			if (board.fertig[i + 16] && board.metrobesitzer[i + 16] > -1)
				Nativ.drawImage(gr, getColorImage(67, board.metrobesitzer[i + 16]), co(i * 214 + 216), co(1800));
			if (board.fertig[i + 24] && board.metrobesitzer[i + 24] > -1)
				Nativ.drawImage(gr, getColorImage(61, board.metrobesitzer[i + 24]), co(1800), co((7 - i) * 214 + 144));
		}
		if (MetroBoard.tileMoveFinished) {
			// Sets the shared static flag only after a paint that follows tileMoveFinished.
			MetroBoard.boardPaintFinished = true;
		}
	}

	public Image getColorImage(int base, int besitzer) {
		// The base index selects the marker kind and colIdx maps the player to one of the
		// consecutive coloured variants.
		return (MetroBoard.imgs[base + MetroBoard.colIdx[besitzer]]);
	}

	public void createSelectable() {
		// c numbers the markers, giving ids 100, 101, ... in the order they are added.
		int c = 0;
		for (int x = 7; x >= 0; x--) {
			for (int y = 0; y < 8; y++) {
				// A cell gets a marker when a hand slot is selected and holds a tile, and that
				// tile is legal there, or board.isIllegalOk allows any adjacent free cell.
				if (board.handView.getSelected() > -1 && board.hand[board.handView.getSelected()] > -1
						&& (legbar(0, board.hand[board.handView.getSelected()], x, y) || board.isIllegalOk
								&& adjazent(0, board.hand[board.handView.getSelected()], x, y))) {
					// The loop's x is the row and y the column, while SelectView takes the column
					// first.
					v.add(new SelectView(y, x));
					addView(v.lastElement());
					// 107 is half a cell, so the marker is centred in the cell.
					v.lastElement().setCenter(co(y * 214 + 102 + 107), co(x * 214 + 104 + 107));
					v.lastElement().id = c++ + 100;
				}
			}
		}
	}

	public JvPoint getPos(int x, int y) {
		// Cell centre in this view's scaled local pixels, with x as row and y as column; no screen
		// offset is added.
		return new JvPoint((int) (co(y * 214 + 102 + 107) * getScaleX()),
				(int) (co(x * 214 + 104 + 107) * getScaleY()));
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		if (event.lastAction == 4) {
			// floorDiv gives -1 left of or above the grid, and 8 right of or below it.
			int x = Math.floorDiv(rco(event.lastX) - 102, 214);
			int y = Math.floorDiv(rco(event.lastY) - 104, 214);
			// Border clicks start a route preview with score 0, but only while no route is queued
			// or animating. The corners hold no station.
			if (toShow.size() == 0 && show == null) {
				if (x < 0 && y >= 0 && y < 8) {
					// Each border maps to the same station numbering as nextShow, e.g. the left
					// edge at row y is station y + 8.
					initShow(0, y, 3, y + 8, 0);
				}
				if (x > 7 && y >= 0 && y < 8) {
					initShow(7, y, 1, 7 - (y) + 24, 0);
				}
				if (y < 0 && x >= 0 && x < 8) {
					initShow(x, 0, 0, 7 - (x), 0);
				}
				if (y > 7 && x >= 0 && x < 8) {
					initShow(x, 7, 2, x + 16, 0);
				}
			}
			if (x >= 0 && x < 8 && y >= 0 && y < 8) {
				// Passes column first, then row, for taps inside the grid.
				board.clickFeld(x, y);
			}
		}
	}

	/**
	 * True if any of the three hand slots holds a tile that fits somewhere on the board.
	 */
	public boolean legbar(int spieler) {
		for (int p = 0; p < 3; p++) {
			if (board.hand[p] != -1) {
				if (legbar(spieler, board.hand[p]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Tries every row z and column s and stops at the first legal cell.
	 */
	public boolean legbar(int spieler, int p) {
		for (int z = 0; z < 8; z++) {
			for (int s = 0; s < 8; s++) {
				if (legbar(spieler, p, z, s))
					return true;
			}
		}
		return false;
	}

	public boolean legbar(int spieler, int p, int z, int s) {
		// The cell must pass adjazent. Along the outer rows and columns, a tile may not send a
		// path entering from the border back out through the border side of the same cell. In the
		// corners this also covers the two border sides joined to each other. The bottom-left
		// corner relaxes this by whether stations 15 and 16 have an owner.
		return (adjazent(spieler, p, z, s)
				&& ((!(z == 0 && s == 0 && (ausgang[p][0] == 3 || ausgang[p][3] == 0))
						&& !(z == 0 && s == 7 && (ausgang[p][0] == 1 || ausgang[p][1] == 0))
						&& !(z == 7 && s == 0
								&& ((board.metrobesitzer[16] != -1 && ausgang[p][2] == 3)
										|| (board.metrobesitzer[15] != -1 && ausgang[p][3] == 2)))
						&& !(z == 7 && s == 7 && (ausgang[p][2] == 1 || ausgang[p][1] == 2)) && !(z == 0 && ausgang[p][0] == 0)
						&& !(z == 7 && (!(s == 0 && board.metrobesitzer[16] == -1) && ausgang[p][2] == 2))
						&& !(s == 0 && (!(z == 7 && board.metrobesitzer[15] == -1) && ausgang[p][3] == 3))
						&& !(s == 7 && ausgang[p][1] == 1))));
	}

	// free field inside the board that touches the border or an occupied neighbour
	public boolean adjazent(int spieler, int p, int z, int s) {
		boolean result = false;
		if (imFeld(z, s)) {
			if (board.feld[z][s] == -1) {
				// The border tests come before each neighbour read, so feld[z - 1] and feld[z + 1]
				// are never indexed outside 0..7.
				if (z == 0 || board.feld[z - 1][s] != -1 || z == 7 || board.feld[z + 1][s] != -1 || s == 0
						|| board.feld[z][s - 1] != -1 || s == 7 || board.feld[z][s + 1] != -1) {
					result = true;
				}
			}
		}
		return result;
	}

	public boolean imFeld(int x, int y) {
		// Rejects cells outside 0..7 and the four centre cells (3,3), (3,4), (4,3) and (4,4).
		return (!(x == 3 && (y == 3 || y == 4)) && !(x == 4 && (y == 3 || y == 4)) && x >= 0 && x < 8 && y >= 0 && y < 8);
	}

	public void clearPlaceable(boolean all) {
		for (int i = 0; i < v.size(); i++) {
			SelectView k = v.elementAt(i);
			// With all false, the marker on the pre-placed cell stays and switches to its okay
			// image, and every other one is removed from the view. The vector keeps all of them.
			if (all || !(k.y == prePlaceX && k.x == prePlaceY)) {
				k.removeView(null);
			} else
				k.setOkay();
		}
		if (all) {
			v.removeAllElements();
		}
	}

	public void setPlaceable() {
		clearPlaceable(true);
		createSelectable();
	}

	public void setFeld() {
		repaint();
	}

	public void clearFinished() {
		overlay.clear();
	}

	public void setFinished() {
		// Clears the overlay's stars, then adds one star per station with a positive score. The
		// score's high bits pick the ScoreView kind and its low byte is shown as text.
		clearFinished();
		for (int i = 0; i < 32; i++) {
			if (board.scores[i] > 0) {
				final MetroBoard.ScoreView v = board.new ScoreView(board.scores[i] >> 8, "" + (board.scores[i] & 0xff));
				overlay.addStar(i, v);
			}
		}
		// Afterwards the overlay shows every owned station's complete route.
		calcAllFinished();
		overlay.repaint();
	}

	/**
	 * Transparent child on top of the board that draws the animated route, the collected routes
	 * and the score stars.
	 */
	class Overlay extends JavaView {

		/**
		 * Design width the overlay's own co() scales from, using the overlay's current width.
		 */
		int crw = 1920;

		public Overlay(int w, int h) {
			super(new Rectangle(0, 0, w, h));
			// Marked to ignore events, so taps reach MetroFeld.motionEvent.
			setIgnoreEvent(true);
		}

		public int co(int c) {
			return (getWidth() * c / crw);
		}

		public int coo(int c) {
			return (c);
		}

		@Override
		public void draw(final Object gr) {
			if (show != null) {
				int alpx = 0;
				int alpy = 0;
				int lpx = 0;
				int lpy = 0;
				for (int i = 0; i < showEnd; i++) {
					alpx = lpx;
					alpy = lpy;
					// Stops if show is cleared or shortened while the loop runs.
					if (show == null || i > show.length - 1)
						return;
					lpx = show[i][0];
					lpy = show[i][1];
					if (i > 0) {
						{
							// Each segment is drawn twice: 18 wide in black, then 12 wide in the
							// route colour, which leaves a dark outline.
							Nativ.setLineStyle(gr, 0x0, co(18));
							Nativ.drawLine(gr, co(alpx), co(alpy), co(lpx), co(lpy));
							Nativ.setLineStyle(gr, showColor, co(12));
							Nativ.drawLine(gr, co(alpx), co(alpy), co(lpx), co(lpy));
						}
					}
				}
			}
			if (allPossible.size() > 0) {
				int alpx = 0;
				int alpy = 0;
				int lpx = 0;
				int lpy = 0;
				// Every route restarts at (0,0), but segments are drawn only from point 1 on, so
				// no line joins two routes.
				for (int l = 0; l < allPossible.size(); l++) {
					int sh[][] = allPossible.elementAt(l);
					lpx = 0;
					lpy = 0;
					for (int i = 0; i < sh.length; i++) {
						alpx = lpx;
						alpy = lpy;
						lpx = sh[i][0];
						lpy = sh[i][1];
						if (i > 0) {
							{
								Nativ.setLineStyle(gr, 0x0, co(18));
								Nativ.drawLine(gr, co(alpx), co(alpy), co(lpx), co(lpy));
								Nativ.setLineStyle(gr, allColor.elementAt(l), co(12));
								Nativ.drawLine(gr, co(alpx), co(alpy), co(lpx), co(lpy));
							}
						}
					}
				}
			}
		}

		public void addStar(int p, MetroBoard.ScoreView v) {
			// Star width is 140 design pixels.
			v.scaleToWidth(co(140));
			JvPoint s = new JvPoint(0, 0);
			// Star positions sit next to each station's marker on its side. For p = 10, i is 2 and
			// the centre is (60, 662).
			int i = p % 8;
			if (p < 8) {
				s = new JvPoint((7 - i) * 214 + 144 + 35, 65);
			} else if (p < 16) {
				s = new JvPoint(60, i * 214 + 214 + 20);
			} else if (p < 24) {
				s = new JvPoint(i * 214 + 216 + 35, 1855);
			} else if (p < 32) {
				s = new JvPoint(1850, (7 - i) * 214 + 144 + 25);
			}
			v.setCenter(co(s.x), co(s.y));
			overlay.addView(v);
		}
	}

	class SelectView extends ImageView {
		/**
		 * x is the column and y the row of the marked cell.
		 */
		int x, y;
		int mode = 0;

		public SelectView(int x, int y) {
			super(MetroBoard.imgs[35]);
			this.x = x;
			this.y = y;
			setIgnoreEvent(true);
		}

		public void setOkay() {
			// Mode 1 swaps the highlight for imgs[87] and sets id to 20.
			mode = 1;
			id = 20;
			repaint();
		}

		@Override
		public void draw(final Object gr) {
			if (mode == 0) {
				super.draw(gr);
			}
			if (mode > 0) {
				Nativ.drawImage(gr, MetroBoard.imgs[86 + mode], 0, 0);
			}
		}
	}

}
