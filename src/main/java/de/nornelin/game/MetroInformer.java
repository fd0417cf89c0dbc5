/*
 * Runs one table of a tile-laying game on an 8x8 board whose four centre cells stay empty, with 32
 * lines starting around the edge, each owned by a seat or by none. Client actions arrive through
 * doAnswer at execAction, which draws a card with stapel or lays one with setzen. setzen follows
 * each affected line through the laid tiles, abrechnung scores lines that have left the playable
 * cells, and weiter refills the hand and passes the turn. Phase 0 awaits a move, 1 follows a draw,
 * 2 waits until every seat confirms a scoring, and -1 marks the end; every change is pushed to
 * receivers as numbered Data messages.
 */
package de.nornelin.game;

import de.nornelin.game.ki.KiRunner;
import de.nornelin.game.ki.MetroKI;
import de.nornelin.gen.IntVector;
import de.nornelin.server.Data;
import de.nornelin.server.GameReceiver;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;
import de.nornelin.server.SpielOption;

import java.io.Serializable;
import java.lang.reflect.Array;

public class MetroInformer extends SpielInformer implements Serializable
{
	static final int metroId=62;
	static final int rows=8;
	static final int cols=8;
	static final long serialVersionUID = 3828806897254462481L;
	/**
	 * Opposite side for each side index (0 with 2, 1 with 3); applied to a tile's exit side it
	 * gives the side the line enters the next cell from, which is also its direction of travel.
	 */
	public static final int[] inv={2,3,0,1};
	static final int[][][] bahnen=
	{
		{{0,3,5,10,14,19,22,24,27,30},
		 {1,6,8,11,13,18,21,26,28,31},
		 {2,4,7,9,12,17,20,23,25,29}},
		{{3,6,10,15,19,22,26,31},
		 {2,7,11,14,18,23,27,30},
		 {0,5,9,12,17,20,24,29},
		 {1,4,8,13,16,21,25,28}},
		{{0,4,9,13,21,27},
		 {5,11,17,22,26,31},
		 {2,6,14,18,24,28},
		 {1,8,12,20,25,29},
		 {3,7,10,19,23,30}},
		{{0,4,9,18,26},
		 {1,10,17,24,28},
		 {3,7,13,20,25},
		 {5,14,19,23,30},
		 {2,8,12,22,29},
		 {6,11,21,27,31}}
	};
	/**
	 * Tile types: row p maps the entry direction of a line to the side it leaves the tile by, and
	 * each row is a permutation of 0..3. For row 2, {3,0,1,2}, a line entering with direction 0
	 * leaves by side 3, and inv turns that into direction 1.
	 */
	public static final int[][] ausgang=
	{
		{0,1,2,3},//gerade
		{1,2,3,0},//gerade
		{3,0,1,2},//gerade
		{2,3,0,1},//gerade
		{0,3,2,1},
		{2,1,0,3},
		{1,0,3,2},
		{3,2,1,0},
		{0,3,1,2},
		{2,0,1,3},
		{3,0,2,1},
		{3,1,0,2},
		{1,0,2,3},
		{3,1,2,0},
		{0,1,3,2},
		{0,2,1,3},
		{0,2,3,1},
		{1,2,0,3},
		{1,3,2,0},
		{2,1,3,0},
		{1,3,0,2},
		{2,3,1,0},
		{2,0,3,1},
		{3,2,0,1}
	};
	/**
	 * Final head positions {x, y, direction} a finished line can have: rows 0 to 31 lie one step
	 * outside the four edges, rows 32 to 39 are centre cells entered from each side. abrechnung
	 * stores the matching row index in ziel.
	 */
	public static final int[][] ziele=
	{
		{-1,7,2},
		{-1,6,2},
		{-1,5,2},
		{-1,4,2},

		{-1,3,2},
		{-1,2,2},
		{-1,1,2},
		{-1,0,2},

		{0,-1,1},
		{1,-1,1},
		{2,-1,1},
		{3,-1,1},

		{4,-1,1},
		{5,-1,1},
		{6,-1,1},
		{7,-1,1},

		{8,0,0},
		{8,1,0},
		{8,2,0},
		{8,3,0},

		{8,4,0},
		{8,5,0},
		{8,6,0},
		{8,7,0},

		{7,8,3},
		{6,8,3},
		{5,8,3},
		{4,8,3},

		{3,8,3},
		{2,8,3},
		{1,8,3},
		{0,8,3},

		{3,4,0},
		{3,3,0},
		{4,3,2},
		{4,4,2},
		
		{3,3,3},
		{4,3,3},
		{4,4,1},
		{3,4,1}
	};
	/**
	 * The 60-card deck; each value is a row of ausgang, repeated once per copy of that tile, e.g.
	 * four copies each of tiles 3 and 20 to 23.
	 */
	public static final int[] karten=
	{
		0,0,
		1,1,
		2,2,
		3,3,3,3,
		4,4,
		5,5,
		6,6,6,
		7,7,7,
		8,8,
		9,9,
		10,10,
		11,11,
		12,12,
		13,13,
		14,14,
		15,15,
		16,16,
		17,17,
		18,18,
		19,19,
		20,20,20,20,
		21,21,21,21,
		22,22,22,22,
		23,23,23,23
	};

	/**
	 * Callback given one final score per seated player when spielEnde runs.
	 */
	public interface MetroInformerListener
	{
		public void spielEnde(int[] scored);
	}

	public MetroInformerListener listener=null;

	// Informationen über das Spiel
	int round=0;
	private int phase=0;
	/**
	 * Hand slot that holds a card drawn from the stack; it sits after the three regular slots of
	 * the four-slot hand.
	 */
	int anzKarten=3;
	int[] points=new int[6];
	/**
	 * Per-scoring slots filled by abrechnung in the order lines finish and sent by sendWertung:
	 * points, finished line index (linieFertig) and ziele row (ziel); initRound zeroes all three.
	 */
	int[] neuePunkte=new int[4];
	int[] ziel=new int[4];
	/**
	 * Owner seat of each of the 32 lines, -1 for none.
	 */
	int[] metrobesitzer;
	/**
	 * Per line: head x, head y, travel direction, and the number of tile steps taken so far, which
	 * is the line's base score.
	 */
	int[][] metropos;
	IntVector kartenStapel;
	/**
	 * Per-seat statistics updated by abrechnung: longest finished line, highest-scoring line, and
	 * opponent lines this seat closed after exactly two steps.
	 */
	int[] laengsteLinie;
	int[] wertvollsteLinie;
	int[] verbauteLinien;

	/**
	 * Per-seat confirmation of a phase 2 scoring; cleared by initRound.
	 */
	private boolean[] ok;
	/**
	 * Cards per seat and slot, -1 for empty; slots below anzahlHandkarten form the hand and slot
	 * anzKarten holds a drawn card.
	 */
	private int[][] hand;
	/**
	 * Tile type on each cell indexed [x][y], -1 for empty; centre cells are never written.
	 */
	public int[][] feld;
	boolean[] fertig;
	public boolean kiTest;
	int anzahlHandkarten;
	/**
	 * Hand slot played or drawn this turn, -1 before any action.
	 */
	int aktKarte;
	/**
	 * Bitmask of hand slots the player may play from; 15 allows all four, 8 only the drawn card.
	 */
	int playableCard;
	/**
	 * When set, a tile only has to pass adjazent, not the edge rules of legbar; set when no card
	 * can be placed legally.
	 */
	boolean illegalOk;
	int[] linieFertig;
	/**
	 * Per line, x and y of each visited cell packed at 3 bits per step into two longs; tracelength
	 * counts the steps.
	 */
	long[][] trace;
	int[] tracelength;
	/**
	 * Last cell laid as {x, y}, or -1 before any.
	 */
	int[] letzte;
	public int Stapelsize;
	long RunTime0;
	long RunTime1;
	public boolean hasKI=false;
	public boolean[] isKI;
	public MetroKI[] kiPlayer;
	public transient KiRunner kirun=null;
	int testAnz;
	String testLogFile;
	int[] testWins;
	/**
	 * Allocates the fixed-size state and registers option karten, whose first parameter initGame
	 * reads as the hand size.
	 */
	public MetroInformer()
	{
		int dimsHand[] = {6,4};
		hand = (int[][])Array.newInstance(Integer.TYPE, dimsHand);
		int dimsFeld[] = {8,8};
		feld = (int[][])Array.newInstance(Integer.TYPE, dimsFeld);
		fertig=new boolean[32];
		metrobesitzer=new int[32];
		int dimsMetropos[] = {32,4};
		metropos = (int[][])Array.newInstance(Integer.TYPE, dimsMetropos);
		kartenStapel=new IntVector(60);
		ok=new boolean[6];
		anzahlHandkarten=3;
		aktKarte=-1;
		playableCard=0;
		illegalOk=false;
		linieFertig=new int[4];
		int dimsTrace[] = {32,2};
		trace=(long[][])Array.newInstance(Long.TYPE, dimsTrace);
		tracelength=new int[32];
		letzte=new int[2];
		isKI=new boolean[6];
		kiPlayer=new MetroKI[6];
		testLogFile="";
		testWins=new int[6];
		SpielOption sp=new SpielOption("karten","anz","Setzt Anzahl der Handkarten");
		sp.defineParam("anz","3","1,2,3");
		addOption(sp);	
	}

	public boolean[] getFertig() {
		return fertig;
	}

	public int getKartenStapelSize() {
		return kartenStapel.size();
	}

	@Override
	public void construct(int nr)
	{
		super.construct(nr);
		for (int i=0;i<spieler.length;i++)
			spieler[i]=null;
		initGame();
	}
	@Override
	public int getEloModifier() {
		return 42;
	}
	@Override
	public int getSpielID()
	{
		return metroId;
	}
	@Override
	public String getSpielClient()
	{
		return "MetroBoard";
	}
	// get next player
	public int nexter(int nr)
	{
		// Wraps to seat 0 after the last seated player, e.g. with 3 players seat 2 is followed by
		// 0.
		int i=nr+1; return i==anzMitSpieler? 0:i;
	}
	// get previous player
	public int prev(int nr)
	{
		int i=nr-1; return i==-1?anzMitSpieler-1:i;
	}
	public int getAktKarte()
	{
		return aktKarte;
	}
	@Override
	public int getMinMaxPlayer()
	{
		return 131078;
	}
	@Override
	public void spielStart()
	{
		// initGame must run before los: it resets every line to head (-1,-1) without owner, which
		// los then overwrites with owners and start cells.
		initGame();
		setPhase(0);
		los();
		super.spielStart();
		sendComplete();
	}
	@Override
	public void reset()
	{
		initGame();
		currentPlayer=-1;
		super.reset();
	}
	@Override
	public void spielEnde()
	{
		currentPlayer=-1;
		setPhase(-1);
		int scored[]=new int[anzMitSpieler];
		int platz[]=new int[anzMitSpieler];
		int u,v;
		for (u=0; u < anzMitSpieler; u++)
		{
			scored[u] = points[u];
		}
		// A seat's place is 1 plus the number of seats with a strictly higher score, so ties share
		// a place; scores {10,7,10} give places {1,3,1}.
		for (u=0; u < anzMitSpieler; u++)
		{
			platz[u] = 1;
		}
		for (u=0; u < anzMitSpieler - 1; u++)
		{
			for (v=u + 1; v < anzMitSpieler; v++)
			{
				if (scored[u] < scored[v])
				{
					platz[u] += 1;
				}
				else if (scored[u] > scored[v])
				{
					platz[v] += 1;
				}

			}
		}
		super.spielEnde();
		if (listener!=null)
			listener.spielEnde(scored);
		sendEndwertung(scored, platz);
		checkAchievements(scored, platz);
	}

	// erzeugt Spiel-spezifische Achievements
	public void checkAchievements(int[] points,int[] platz)
	{
		
	}
	// Spiel-Start
	public void initGame()
	{
		SpielOption sp=getOption("karten");
		if (sp!=null && sp.name.equals("karten"))
		{
			// Anzahl der Handkarten
			int s=0;
			// A non-numeric parameter leaves s at 0, and values outside 1 to 3 keep the previous
			// hand size.
			try{s=Integer.parseInt(sp.param[0].trim());}
			catch (NumberFormatException e)	{}
			if (s>0 && s<=3)
				anzahlHandkarten=s;
		}
		letzte[0]=letzte[1]=-1;
		for (int i=0; i<6;i++)
		{
			points[i]=0;
			for (int j=0; j<4;j++)
				hand[i][j]=-1;
		}

		for (int j=0;j<8;j++)
			for (int k=0;k<8;k++)
				feld[j][k]=-1;
		for (int i=0;i<32;i++)
		{
			fertig[i]=false;
			metropos[i][2]=0;
			metropos[i][3]=0;
			metropos[i][1]=-1;
			metropos[i][0]=-1;
			metrobesitzer[i]=-1;
			trace[i][1]=trace[i][0]=0;
			tracelength[i]=0;
		}
		round=0;
		laengsteLinie=new int[6];
		wertvollsteLinie=new int[6];
		verbauteLinien=new int[6];
		initRound();
	}

	// austeilen und Startfeld besetzen
	public void los()
	{
		// A fresh deck is built from karten and shuffled for each game, then anzahlHandkarten
		// cards are dealt from its front to each seat.
		kartenStapel=new IntVector(karten,5);
		kartenStapel.mix(randGen);
		for (int j=0;j<anzMitSpieler;j++)
			for (int k=0;k<anzahlHandkarten;k++)
			{
				hand[j][k]=kartenStapel.removeFirst();
			}

		// With two or fewer players owners alternate by line index parity; otherwise bahnen
		// decides and unlisted lines stay at -1.
		if (anzMitSpieler<=2)
		{
			for (int i=0;i<32;i++)
				metrobesitzer[i]=i%2;
		}
		else
		{
			for (int j=0;j<bahnen[anzMitSpieler-3].length;j++)
				for (int k=0;k<bahnen[anzMitSpieler-3][j].length;k++)
					metrobesitzer[bahnen[anzMitSpieler-3][j][k]]=j;
		}
		currentPlayer=0;
		for (int i=0;i<8;i++)
		{
			metropos[i][0]=0;
			metropos[i][1]=7-i;
			metropos[i][2]=0;
		}
		for (int i=0;i<8;i++)
		{
			metropos[i+8][0]=i;
			metropos[i+8][1]=0;
			metropos[i+8][2]=3;
		}
		for (int i=0;i<8;i++)
		{
			metropos[i+16][0]=7;
			metropos[i+16][1]=i;
			metropos[i+16][2]=2;
		}
		for (int i=0;i<8;i++)
		{
			metropos[i+24][0]=7-i;
			metropos[i+24][1]=7;
			metropos[i+24][2]=1;
		}
		// Ownerless lines count as finished so they never move or score; each start cell becomes
		// step 0 of the trace, and setzen ORs that same cell in again for the first step.
		for (int i=0;i<32;i++)
		{
			if (metrobesitzer[i]==-1)
				fertig[i]=true;
			if (imFeld(metropos[i][0],metropos[i][1]))
			{
				trace[i][0]|=metropos[i][0];
				trace[i][1]|=metropos[i][1];				
			}
		}
	}

	// neue Runde starten
	public void initRound()
	{
		// Mask 15 enables all four slots until a draw narrows it.
		aktKarte=-1;
		playableCard=15;
		setPhase(0);
		round++;
		setIllegalOk(false);
		for (int i=0;i<4;i++)
		{
			neuePunkte[i]=0;
			linieFertig[i]=0;
			ziel[i]=0;
		}
		for (int i=0;i<6;i++)
			getOk()[i]=false;
	}

	// weiterspringen zum naechsten Spieler
	public void weiter()
	{
		boolean bugged=false;
		// Slot anzKarten (3) holds the card drawn from the stack. If it is still there, it moves
		// into the played regular slot or the first empty one, and slot 3 counts as the played one.
		if (hand[currentPlayer][anzKarten]!=-1)
		{
			for (int i=0;i<anzahlHandkarten;i++)
				if (hand[currentPlayer][i]==-1||i==aktKarte)
				{
					hand[currentPlayer][i]=hand[currentPlayer][anzKarten];			
					hand[currentPlayer][anzKarten]=-1;
					aktKarte=anzKarten;
					break;
				}
		}
		// Without a drawn card the played regular slot is refilled from the stack; if the drawn
		// card was moved (aktKarte is 3) or the stack is empty, the played slot is cleared
		// instead.
		if ((kartenStapel.size()>0)&&(aktKarte<anzKarten))
			hand[currentPlayer][aktKarte]=kartenStapel.removeFirst();
		else if (aktKarte>-1)
			hand[currentPlayer][aktKarte]=-1;
		else
			bugged=true;
		currentPlayer=nexter(currentPlayer);
		initRound();
		// initRound has just incremented round, which starts at 1, so 61 is reached after 60
		// turns.
		if (round==61)
		{
				sendSound("metroSound", 7);
				spielEnde();
				return;
		}
		boolean alleFertig=true;
		for (int i=0;i<32;i++)
			if (!fertig[i])
			{
				alleFertig=false;break;
			}
		if (alleFertig)
		{
			sendSound("metroSound", 7);
			spielEnde();
			return;			
		}
		if(bugged)
		{
			System.err.println("Bug");
		}
		// If the next seat has nothing placeable, a card is drawn for it automatically; with an
		// empty stack the edge rules are lifted so any adjacent cell is accepted.
		if (!legbar(currentPlayer))
		{
			if (kartenStapel.size()>0)
			{
				stapel();
				return;
			}
			else 
			{
				setIllegalOk(true);
			}
			
		}
	}

	// Position im Feld?
	public boolean imFeld(int x,int y)
	{
		// True for cells with both coordinates in 0..7 except the centre cells (3,3), (3,4), (4,3)
		// and (4,4).
		return !(((x==3) && ((y==3)||(y==4))) || ((x== 4) && ((y==3)||(y==4)))||x<0||x>=8||y<0||y>=8);
	}

	// Position im Zentrum?
	public boolean zentrum(int x,int y)
	{
		return (((x==3) && ((y==3)||(y==4))) || ((x== 4) && ((y==3)||(y==4))));
	}

	// Position leer?
	public boolean feldLeer(int x,int y)
	{
		return imFeld(x,y)&&(feld[x][y]==-1);	
	}

	// hat Spieler irgendeine Karte, die er auslegen kann?
	public boolean legbar(int spieler)
	{
		// Checks slots 0 to 2 only, so a drawn card in slot anzKarten is not considered here.
		for (int p=0;p<anzKarten;p++)
			if ((hand[spieler][p]!=-1)&&(legbar(spieler,hand[spieler][p])))
				return true;
		return false;
	}

	// hat Spieler mit Karte a irgendwo ein Feld zum Auslegen?
	public boolean legbar(int spieler,int p )
	{
		for (int z=0;z<8;z++)
			for (int s=0;s<8;s++)
				if (legbar(spieler,p,z,s)) return true;
		return false;
	}

	// kann Spieler die Karte a auf das Feld (z|s) setzen?
	public boolean legbar(int spieler,int p,int z,int s)
	{
		return (adjazent(spieler,p,z,s) && // adjazent?
				!((z==0)&&(s==0)&&((ausgang[p][0]==3)||(ausgang[p][3]==0))) && // linke obere Ecke ausgeschlossen?
				!((z==0)&&(s==7)&&((ausgang[p][0]==1)||(ausgang[p][1]==0))) && // linke untere Ecke ausgeschlossen?
				!((z==7)&&(s==0)&&((metrobesitzer[16]!=-1)&&(ausgang[p][2]==3)||(metrobesitzer[15]!=-1)&&(ausgang[p][3]==2))) && // rechte obere Ecke ausgeschlossen?
				!((z==7)&&(s==7)&&((ausgang[p][2]==1)||(ausgang[p][1]==2))) && // rechte untere Ecke ausgeschlossen?
				!((z==0)&&((ausgang[p][0]==0))) && // linke Seite ausgeschlossen?
				!((z==7)&&!(s==0&&(metrobesitzer[16]==-1))&&(ausgang[p][2]==2)) && // rechte Seite ausgeschlossen?
				!((s==0)&&!(z==7&&(metrobesitzer[15]==-1))&&(ausgang[p][3]==3)) && // obere Seite ausgeschlossen?
				!((s==7)&&(ausgang[p][1]==1))) // untere Seite ausgeschlossen?

		;
	}

	// steht das Feld (z|s) am Rand oder neben irgendeinem gesetzten Bahnfeld?
	public boolean adjazent(int spieler,int p,int z,int s)
	{
		// True only for an empty playable cell that lies on an outer edge or has a laid tile among
		// its four neighbours; centre cells count as empty neighbours because they are never
		// written.
		boolean result=false;
		if (imFeld(z,s)&&(feld[z][s]==-1))
		{
			if ((z!=0)&&(feld[z-1][s]==-1))
			{
				if ((z!=7)&&(feld[z+1][s]==-1))
				{
					if ((s!=0)&&(feld[z][s-1]==-1))
					{
						if ((s==7)||(feld[z][s+1]!=-1))
							result=true;
					}
					else
						result=true;
				}
				else
					result=true;
			}
			else
				result=true;
		}
		return result;
	}

	// Endabrechnung einer Runde
	public int abrechnung()
	{
		int c=0;
		setPhase(2);
		int sound=0;
		for (int i=0;i<32;i++)
		{
			// Handles only unfinished lines whose head has left the playable cells, by crossing an
			// edge or entering a centre cell.
			if (!(!imFeld(metropos[i][0],metropos[i][1])&&!fertig[i])) continue;
			int punkte;
			// The step count is the score, doubled when the line ends in the centre; 5 steps into
			// the centre give 10.
			if (zentrum(metropos[i][0],metropos[i][1]))
			{
				punkte=metropos[i][3]*2;
				sound=3;
			}
			else
			{
				punkte=metropos[i][3];
				if (sound<2) sound=2;
			}
			// c numbers the lines finished by this move in line index order and picks their slot;
			// neuePunkte was zeroed by initRound, so the owner gains exactly punkte.
			neuePunkte[c]+=punkte;
			points[metrobesitzer[i]]+=neuePunkte[c];
			// letzte Position ermitteln
			for (int j=0;j<40;j++)
				if ((ziele[j][0]==metropos[i][0])&&(ziele[j][1]==metropos[i][1])&&(ziele[j][2]==metropos[i][2]))
					ziel[c]=j;
			linieFertig[c++]=i;
			fertig[i]=true;
			// Credits the mover for a line of another owner that ended after exactly two steps.
			if ((currentPlayer!=metrobesitzer[i])&&(metropos[i][3]==2)) verbauteLinien[currentPlayer]++;
			if (laengsteLinie[metrobesitzer[i]]<metropos[i][3]) laengsteLinie[metrobesitzer[i]]=metropos[i][3];
			if (wertvollsteLinie[metrobesitzer[i]]<punkte) wertvollsteLinie[metrobesitzer[i]]=punkte;
		}
		// Sound 3 if any scored line reached the centre, 2 for edge endings only, 0 if none
		// scored.
		sendSound("metroSound", sound);
		return c;
	}
	/**
	 * Packs each scored line as points in the low byte with the owner seat shifted left by 8:
	 * owner 2 with 10 points gives 10 | 2<<8 = 522. Unscored lines stay 0.
	 */
	public int[] calcEndwertung()
	{
		int ret[]=new int[32];
		for (int i=0;i<32;i++)
		{
			int punkte;
			if ((!imFeld(metropos[i][0],metropos[i][1]))&&(fertig[i]))
			{
				if (zentrum(metropos[i][0],metropos[i][1]))
					punkte=metropos[i][3]*2;
				else
					punkte=metropos[i][3];
				ret[i]=punkte;
				ret[i]=ret[i]|(metrobesitzer[i]<<8);
			}
		}
		return ret;
	}

	// Spiel-Zug
	public int setzen(int sp,int p,int z,int s)
	{
		int lfertig=0;
		sendAnim(sp,new int[]{1,sp,p,z,s});
		feld[z][s]=p;
		letzte[0]=z;
		letzte[1]=s;
		// Only unfinished lines whose head waits on the laid cell move; the head steps through the
		// new tile, then keeps following laid tiles until it reaches an empty cell or leaves the
		// playable cells.
		for (int i=0;i<32;i++)
		{
			if ((metropos[i][0]==z)&&(metropos[i][1]==s)&&(!fertig[i]))
			{
				int dir=inv[ausgang[p][metropos[i][2]]];
				// The cell is packed before tracelength grows; with x 0 then 1 the x word becomes
				// 0 | 1<<3 = 8.
				trace[i][0]|=((long)z)<<(tracelength[i]*3);
				trace[i][1]|=((long)s)<<(tracelength[i]*3);
				metropos[i][3]++;
				tracelength[i]++;
				// Java's % keeps the sign, so direction dir moves as follows: 0 gives x+1, 1 gives
				// y-1, 2 gives x-1 and 3 gives y+1.
				metropos[i][0]+=(1-dir)%2;
				metropos[i][1]+=(dir-2)%2;
				metropos[i][2]=dir;
				for (int j=0;j<tracelength[i];j++)
				{
					
				}
				while (imFeld(metropos[i][0],metropos[i][1])&&(feld[metropos[i][0]][metropos[i][1]]>-1))
				{
					int nextDir=inv[ausgang[feld[metropos[i][0]][metropos[i][1]]][metropos[i][2]]];
					trace[i][0]|=((long)metropos[i][0])<<(tracelength[i]*3);
					trace[i][1]|=((long)metropos[i][1])<<(tracelength[i]*3);
					metropos[i][3]++;
					tracelength[i]++;
					metropos[i][0]+=(1-nextDir)%2;
					metropos[i][1]+=(nextDir-2)%2;
					metropos[i][2]=nextDir;
					for (int j=0;j<tracelength[i];j++)
					{
					}
				}
				for (int j=0;j<tracelength[i];j++)
				{
					
				}
				// The return value counts lines finished by this move; abrechnung scores them
				// afterwards.
				if (!imFeld(metropos[i][0],metropos[i][1]))
					lfertig++;
			}
		}
		return lfertig;
	}

	// Karte vom Stapel ziehen
	public boolean stapel()
	{
		// Puts the top card into slot anzKarten and allows only it (mask 8); if it fits nowhere,
		// the mask lists regular slots whose cards fit, and with none the edge rules are lifted.
		// Returns false on an empty stack without changing state.
		if (kartenStapel.size()>0)
		{
			hand[currentPlayer][anzKarten]=kartenStapel.removeFirst();
			aktKarte=anzKarten;
			playableCard=8;
			setPhase(1);
			if (!legbar(currentPlayer,hand[currentPlayer][anzKarten]))
			{
				playableCard=0;
				for (int i=0;i<anzahlHandkarten;i++)
					if (legbar(currentPlayer,hand[currentPlayer][i]))
						playableCard|=1<<i;
				if (playableCard==0)
					setIllegalOk(true);
			}
			return true;
		}
		else
			return false;
	}
	/**
	 * Message 700 carries one encoded action as its first element; kiebitz connections are
	 * ignored.
	 */
	public void doAnswer(int art, ServerThread pl, Data dat)
	{	
		System.err.println("Currently player.size: "+player.size());
		switch (art)
		{
			case 700: // Aktion
			{
				if (!pl.kiebitz)
					execAction(pl.getPlaying(),((Integer)dat.v.elementAt(0)).intValue());
				break;
			}
		}
	}
	private boolean handContainsCards(int[] cards)
	{
		for (int i = 0; i < cards.length; i++)
		{
			if(cards[i]>-1) return true;
		}
		return false;
	}
	// Spieler-Aktion ausfuehren
	public synchronized void execAction(int curPl,int actorg)
	{
		int z=0,s=0,p=0;
		boolean ok=false;
		// The arithmetic shift gives -1 for values from -2^30 to -1 (draw), -2 below (confirm) and
		// 1 for a move with x in bits 0-2, y in bits 3-5 and hand slot in bits 6-10;
		// (1<<30)|(2<<6)|(5<<3)|3 lays slot 2 at x 3, y 5.
		int act=actorg>>30;
		if ((act==1) && (actorg > -1)) 
		{
			z = actorg & 7; s = (actorg>> 3) & 7; p = actorg >> 6 & 31;
		}
		System.out.println("s  "+s+" z "+z+" p "+p+" act"+act+"actorg"+actorg+" illegalOk"+isIllegalOk());
		if (((getPhase()==0)||(getPhase()==1))&&(curPl==currentPlayer))
		{
			// Drawing is allowed only in phase 0; with an empty stack the player gets a negative
			// ok, and a seat with an empty hand passes the turn.
			if ((act==-1)&&(getPhase()==0))
			{
					if (stapel())
						sendBoard();
					else
					{
						sendSound("metroSound", 0);
						sendOk();
						if(!handContainsCards(hand[curPl]))
						{
							weiter();
						}
						sendBoard();
					}
					ok = true;
			}
			else
			if (act==1)
			{
						System.err.println("AktKarte: "+aktKarte);
						if (p == -1)
							System.out.println("bla falsch");
						// A slot holding a card may be played if nothing was drawn yet or the mask
						// allows it and legbar accepts the cell, or if illegal placement is
						// allowed and the cell is merely adjacent.
						if (p>=0&&p<hand[curPl].length&&hand[curPl][p]!=-1&&
							(((aktKarte==-1||(playableCard>>p&1)==1)&&legbar(curPl,hand[curPl][p],z,s))||(isIllegalOk()&&adjazent(curPl,hand[curPl][p],z,s))))
						{
							aktKarte=p;
							if (p==-1)
								System.out.println("what what");
							// If any line finished, the turn pauses in phase 2 for confirmations;
							// otherwise it passes at once.
							if (setzen(curPl,hand[curPl][p],z,s)!=0)
							{
								sendBoard();
								abrechnung();
								sendWertung();
							}
							else
							{
								sendSound("metroSound", 1);
								weiter();
							}
							sendBoard();
						}
						else
						{
							System.out.println("setzen err"+getPhase());
							System.out.println("nicht legbar");
							sendOk();
							sendSound("metroSound", 0);
						}
						ok = true;
					
			}
		}	
		// Confirmation is act -2 or the raw value 2; once every seated player confirmed, weiter
		// passes the turn and its initRound clears the flags.
		if (getPhase()== 2 &&((act==-2) || (actorg == 2))&&curPl > -1)
		{
			spieler[curPl].sendSound(2);
			getOk()[curPl] = true;
			boolean allDone = true;
			for (int j=0; j < anzMitSpieler; j++)
			{
				if (!getOk()[j])
				{
					allDone = false;
				}
			}
			if (allDone)
			{
				weiter();
				sendBoard();
			}
			sendOks();
			ok = true;
		}
		// Each AI seat that still owes a reaction gets an event queued.
		for (int i=0;i<anzMitSpieler;i++)
			if (hasKI&&kirun!=null&&isKI[i]&&kiPlayer[i].needsToAnswer())
				kirun.pushEvent(i, 0);
		// Unhandled and out-of-turn actions are answered with sendOk.
		if (ok == false)
		{
			sendOk();
		}
	}

	// Informationen an alle Spieler
	public void sendBoard()
	{
		// kiTest silences board and ok messages only; scoring, animation and final results are
		// still sent.
		if (kiTest) return;
		for (GameReceiver pl:getReceiverArray())
			sendBoard(pl);
	}

	// Informationen an Spieler st
	public void sendBoard(GameReceiver st)
	{
		Data dat=st.makeData(700, "MetroBoard");
		// Values are appended in a fixed order: six names with blanks for empty seats, the
		// viewer's seat, game state and shared arrays; hand, illegal flag and packed line scores
		// follow only for seated receivers.
		for (int j = 0; j < 6; j++)
	    {
	      if (spieler[j] != null)
	      {
	        dat.v.addElement(spieler[j].getPName());
	      }
	      else
	      {
	        dat.v.addElement(" ");
	      }
	    }
		dat.v.addElement(new Integer(st.getPlaying()));
		dat.v.addElement(new Integer(currentPlayer));
		dat.v.addElement(new Integer(anzMitSpieler));
		dat.v.addElement(new Integer(round));
		dat.v.addElement(new Integer(getPhase()));
		dat.v.addElement(new Boolean(laufendesSpiel));
		dat.v.addElement(new Integer(anzahlHandkarten));
		dat.v.addElement(points);
		dat.v.addElement(feld);
		dat.v.addElement(fertig);
		dat.v.addElement(metrobesitzer);
		dat.v.addElement(getOk());
		dat.v.addElement(new Integer(kartenStapel.size()));
		dat.v.addElement(new Integer(playableCard));
		dat.v.addElement(letzte);
		if (st.getPlaying()>-1)
		{
			dat.v.addElement(hand[st.getPlaying()]);
			dat.v.addElement(isIllegalOk());
			dat.v.addElement(calcEndwertung());
		}
		st.sendDataObject(dat);
	}

	// Informationen an Spieler st
	public void sendWertung(GameReceiver st)
	{
		// Sends the per-scoring slots from abrechnung together with all line traces.
		Data dat=st.makeData(701, "MetroBoard");
		dat.v.addElement(neuePunkte);
		dat.v.addElement(linieFertig);
		dat.v.addElement(ziel);
		dat.v.addElement(trace);
		st.sendDataObject(dat);
	}

	// Informationen an alle Spieler
	public void sendWertung()
	{
		for (GameReceiver pl:getReceiverArray())
			sendWertung(pl);
	}
	@Override
	public void sendAnim(GameReceiver st, int[] anim)
	{
		Data dat=st.makeData(710, "MetroBoard");
		dat.v.addElement(anim);
		st.sendDataObject(dat);	
	}
	@Override
	public void sendAnim(int[] anim)
	{
		for (GameReceiver pl:getReceiverArray())
			sendAnim(pl,anim);			
	}
	public void sendAnim(int notSp,int[] anim)
	{
		for (GameReceiver pl:getReceiverArray())
			if ((notSp>=0)&&(notSp<spieler.length)&&(spieler[notSp]!=pl))
			{
				sendAnim(pl,anim);			
				break;
			}
	}
	// Informationen an Spieler st
	public void sendEndwertung(GameReceiver st,int[]punkte,int[] platz)
	{
		Data dat=st.makeData(706, "MetroBoard");
		dat.v.addElement(st.getPlaying());
		dat.v.addElement(punkte);
		dat.v.addElement(platz);
		dat.v.addElement(calcEndwertung());
		st.sendDataObject(dat);
	}

	// Informationen an alle Spieler
	public void sendEndwertung(int[] punkte,int[] platz)
	{
		for (GameReceiver pl:getReceiverArray())
			sendEndwertung(pl,punkte,platz);
	}

	// Informationen an Spieler st
	public void sendOk(GameReceiver st)
	{
		if (kiTest) return;
		Data dat=st.makeData(704, "MetroBoard");
		dat.v.addElement(new Boolean(false));
		st.sendDataObject(dat);
	}

	// Informationen an alle Spieler
	public void sendOk()
	{
		if (kiTest) return;
		for (GameReceiver pl:getReceiverArray())
			sendOk(pl);
	}
	// Informationen an Spieler st
	public void sendOks(GameReceiver st)
	{
		if (kiTest) return;
		Data dat=st.makeData(705, "MetroBoard");
		dat.v.addElement(getOk());
		st.sendDataObject(dat);
	}
	// Informationen an alle Spieler
	public void sendOks()
	{
		if (kiTest) return;
		for (GameReceiver pl:getReceiverArray())
			sendOks(pl);
	}

	// Komplett-Update an alle Spieler
	public void sendComplete()
	{
		sendBoard();
		sendWertung();
	}

	// Komplett-Update an einen Spieler
	public void sendComplete(GameReceiver pl)
	{
		sendBoard(pl);
		sendWertung(pl);
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public boolean[] getOk() {
		return ok;
	}
	public void setOk(boolean[] ok) {
		this.ok = ok;
	}

	public int[][] getHand() {
		return hand;
	}

	public void setHand(int[][] hand) {
		this.hand = hand;
	}

	public boolean isIllegalOk() {
		return illegalOk;
	}

	public void setIllegalOk(boolean illegalOk) {
		this.illegalOk = illegalOk;
	}
	
	public int[][] getFeld() {
		return feld;
	}

	public int[] getPoints() {
		return points;
	}
	
	public int[] getMetrobesitzer() {
		return metrobesitzer;
	}

	public int[][] getMetropos() {
		return metropos;
	}

	public int[] getLinieFertig() {
		return linieFertig;
	}

	public long[][] getTrace() {
		return trace;
	}

	public int[] getTracelength() {
		return tracelength;
	}

	public int getAnzMitSpieler() {
		return anzMitSpieler;
	}

	public boolean isHasKI() {
		return hasKI;
	}
}
