/*
 * Runs the client side of a tile-laying board game on one full-screen view. It loads the images,
 * lays out a square board, a player panel, a hand strip, a drag handle and a pull-down menu
 * drawer, and turns taps into packed move messages for the server. Server messages arrive through
 * getNioData into dataBuffer, and rundo handles them one at a time. rundo waits while a scoring, a
 * flying tile or flying stars animate, or while a tutor help holds back a scoring. Each 700
 * message replaces the game state wholesale, and checkRepaints pushes it into the views. Tutor
 * help texts are timed per client phase through setClientPhase and helpDone.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.MultiSound;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.PinchView;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroMConfig;
import de.nornelin.menu.MetroMUser;
import de.nornelin.menu.ThreePatchButton;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;
import de.nornelin.server.Vect;

import java.util.Vector;

/** Hierdas brett, mit dem das Spiel gespielt wird.

Ein Grossteil der spiellogik passiert im Server

*/
public class MetroBoard extends BaseBoard {

	/**
	 * Filled by initPics in the order of imgNames, so each fixed index used below (imgs[0],
	 * imgs[73], imgs[85], imgs[86], imgs[91+pl]) points at a position in that list; inserting a
	 * name before one of them shifts what it draws.
	 */
	public static Image imgs [];
	/** GrafikNamen */
	public static String imgNames[] = {
		"map.png", "board.jpg", "user.png",
		"u0.png", "u1.png",
		"u2.png", "u3.png",
		"u4.png", "u5.png", "u6.png", "u7.png",
		"s1.png", "s2.png", "s3.png", "s4.png",
		"s5.png", "s6.png", "s7.png", "s8.png",
		"s9.png", "s10.png", "s11.png", "s12.png",
		"s13.png", "s14.png", "s15.png", "s16.png",
		"s17.png", "s18.png", "s19.png", "s20.png",
		"s21.png", 	 "s22.png", "s23.png", "s24.png", "possible.png",
		"board1.jpg", 	"lok0.png", "lok1.png", "lok3.png", "lok4.png", "lok5.png", "lok2.png",
        "lou0.png", "lou1.png", "lou3.png", "lou4.png", "lou5.png", "lou2.png", 		
        "puf0.png", "puf1.png", "puf3.png", "puf4.png", "puf5.png", "puf2.png", 		
        "puf10.png", "puf11.png", "puf13.png", "puf14.png", "puf15.png", "puf12.png", 		
        "puf20.png", "puf21.png", "puf23.png", "puf24.png", "puf25.png", "puf22.png", 		
        "puf30.png", "puf31.png", "puf33.png", "puf34.png", "puf35.png", "puf32.png",
        "score0.png","score1.png","score3.png","score4.png","score5.png","score2.png",
        "user0.png","user1.png","user3.png","user4.png","user5.png","user2.png",
        "border.png","sub.png","okay.png","cancel.png","help.png","again.png","back.png",
        "pl1.png","pl2.png","pl3.png",
		};
	
	/** die metrofarben zu den klickfarben
	 */
	public static int colIdx[] =  {4,1,2,3,0,5};
	public static int spCol[] =  {0xEFE112,0x3DB6DF,0x5BBA4E,0xC972AE,0x0,0xFFC334};

	/**
	 * kleine anim-klassen
	 * @param <T>
	 */
	interface Fin<T extends JavaView> {
		/**
		 * Called by Anim.animationFinished with the view that was animated, before the base class
		 * finishing step runs.
		 */
		public void ende(T t);
	}
	
	/**
	 * Set by the constructor to the board last built; the nested drag handle and rundo reach the
	 * board through it.
	 */
	static MetroBoard self;

	/** animationsdaten vom server */
	private int[] anim;
	/** hintergrundbild */
	Background bg;
	/** der spielfeldrand/buttons */
	MetroBorder border;
	/** der rechte bereich wo die handkarte etc ist */
	Rectangle right,brett;
	public boolean doRestore;
	/** anim-variablen fuers oeffnen */
	private int drawerDown ,drawerTarget ;
	/** das feld */
	MetroFeld feldView;
	/**
	 * Set true whenever a move is sent and overwritten by the server's answer in message 704;
	 * false there takes the previewed tile back.
	 */
	boolean gelegt;
	/** die ansicht fuer die metrostreifen */
	MetroHand handView;
	/** anzeige der help-texte */
	MetroHelp help;
	boolean isIllegalOk;
	int kartenStapel;
	public Vect last700;
	boolean laufendesSpiel;
	/**
	 * Holds the tile that startAnim sends flying; rundo removes it once both static finish flags
	 * are set.
	 */
	MetroTile mt;
	PinchView pinchView;
	MetroSchieber  schieber;
	private Data  saveDat;
	/** zum mehrfach Abspielen von sounds */
	private MultiSound sounds;
	/**
	 * Taken from the fourth entry of each scoring payload, next to the point, line and target
	 * arrays.
	 */
	long [][] trace;
	/**
	 * 0 turns help off, 1 turns it on; rundo shows a help only while it is above 0, and the 701
	 * handling holds scorings back only then.
	 */
	private int tutorMode;
	 

	////// spielerdaten////////////
	
	int  [] scores=new int[32];
	/** wie viele pkt jeder spieler hat */
	int  [] points=new int[6];
	
	
	/** punkte fuer diesen zug generell.  */
	int [] neuePunkte=new int[4];
	int [] linieFertig=new int[4];
	/** ziele aus rundlauf,metro */
	int [] ziel=new int[4];
	/** die handkarten */
	int [] hand=new int[4];
	 
	
	////// ende spielerdaten////////////
	
	////// spielfelddaten////////////
	/** feldvariable, enthaelt -1 oder die dort liegende karte */
	int  [] [] feld=new int[8][8];
	/** ob die metrolinie schon fertig */
	boolean [] fertig=new boolean[32];
	/** welcher mitspieler hat die metrolinie besetzt */
	int  [] metrobesitzer=new int [32];
	/**
	 * Replaced wholesale by each 700 message, so the initial {-1,-1} holds only until the first
	 * game state arrives.
	 */
	int [] letzte={-1,-1};
	/** ob dieser mitspieler ok gesagt hat */
	boolean [] ok=new boolean[6];
	
	////// spielerdaten////////////
	int anzahlHandkarten=3;
	int aktKarte=-1;
	/**
	 * Card the server says may be played; 8 marks a card from the stack, which switches the client
	 * phase to 6 in the 700 handling.
	 */
	int playableCard=0;
	/** flag ob ich gerade am zug bin */
	boolean iAmPlaying=false;
	/**
	 * Player count sent by the server; when it differs from spieler.length, checkRepaints rebuilds
	 * the player views.
	 */
	int anzMitSpieler=0;
	/**
	 * Set to the sender id of each processed message, then overwritten from the 700 payload; at -1
	 * no hand, illegal flag or scores are read from that payload.
	 */
	int iAmId=-1;
	int currentPlayer=-1;
	/**
	 * Current player before the latest update; checkRepaints compares it with currentPlayer so the
	 * marker moves once per change.
	 */
	int oldCP=-1;
	
	
////// spielerdaten////////////
	int phase=-1;
	/**
	 * Round 1 clears the finished-line markers on the board.
	 */
	int round=-1;
	/** flag ob spielerdaten noch gesehen wurden */
	boolean gesehen=false;
	/**
	 * Height of the top strip, one twentieth of the screen height; layout recomputes it, e.g. a
	 * 1080 px high screen gives 54.
	 */
	int top=Nativ.getScreenHeight()/20;

	/**
	 * Empty until the first 700 message; checkRepaints replaces it with anzMitSpieler new views.
	 */
	MetroSpieler spieler[]=new MetroSpieler[0];

	/**
	 * Marker placed at the lower left of the current player's view, a third of that view's scaled
	 * width off its center in each axis.
	 */
	ImageView curplView=new ImageView("menu/multiuser/Erweiterung_An_An.png");
	/**
	 * While true, a request for client phase 1 is turned into phase 0; helpDone with "endInit" or
	 * the start-tutor button clears it.
	 */
	public boolean firstCall=true;
	/** nur wegen screen orientation */
	int oldWidth=-1;
	/**
	 * Cell of the last previewed tile; message 704 uses it to empty that cell when the server
	 * rejects the placement.
	 */
	int lastPlaceX=-1, lastPlaceY=-1;
	/** zur erneuten initialisierung*/
	  boolean setBack=false;
	/** 1 = animation laeuft */
	int animation=0;
	 /** anzahl der gerade fliegenden wertungssterne */
	int flyingStars=0;
	/** ob Tile gerade fliegt */
	int flyingTile=0;
	/** blockiert die datenverarbeitung, solange eine tutor-hilfe offen ist */
	int tutorBlocker=0;
	int helpAm []={1,2,2,2,2,2,2,2,2,2};
	IntVector intoHelps=new IntVector();
	
	

	int currentAktion=-1;
	/**
	 * Index into phaseTime and phaseCount and the help id passed to help.setHelp; -1 means no
	 * client phase.
	 */
	private int clientPhase=-1;
	/**
	 * Time in ms after which rundo shows the help for clientPhase; -1 means no help is pending.
	 */
	long phaseChange=-1;
	
	/**
	 * Per-phase delay in ms before the help appears, taken from helpDone's list; -1 switches that
	 * help off until setTutorMode(1) zeroes the table.
	 */
	int [] phaseTime=new int[50];
	/**
	 * How often the help of each phase has been closed; helpDone uses it to pick the next delay.
	 */
	int []  phaseCount=new int[50];
	 
	/**
	 * Counts requests for client phase 1; from the fourth on, phase 6 is used instead.
	 */
	int nachziehHinweis=0;

	/**
	 * The passed bounds are ignored and the board covers the whole screen; initPics runs here
	 * because layout and the nested views need imgs and schieber.
	 */
	public MetroBoard(Rectangle bounds) {
	  
		super(new Rectangle(0,0,Nativ.getScreenWidth(),Nativ.getScreenHeight()));
		self=this;
		initPics();
		
		
	}
	
	/**
	 * Views made by stamp and congrats, kept so initBoard can remove them before the next game.
	 */
	Vector orden=new Vector<JavaView>();
	
	  public void setTop(int top) {
		this.top = top;
		layout();
	}

	/**
	 * Images load first because Background, MetroSchieber and MetroBorder size themselves from
	 * imgs; schieber must exist before layout, whose calcRight reads schieber.pos.
	 */
	public void initPics(){
		imgs = new Image[imgNames.length];
		 for (int i=0;i<imgNames.length;i++){
			  imgs[i]=MenuMaster.getImageLocal("game/"+imgNames[i]);
		  }
		// ihintergrund
		  addView(bg = new Background());
		  // The board view sits in a pinch view of screen-height square size, matching the square
		  // brett area from calcRight.
		  addView(pinchView = new PinchView(feldView=new MetroFeld(this),Nativ.getScreenHeight(),Nativ.getScreenHeight()));
		 
		  
		  handView = new MetroHand();
			for (int i=0;i<4;i++){
				// The four hand tiles are added to the board itself; handView keeps the references
				// in its hand array.
				addView(handView.hand[i] = new MetroTile(i,-1));
			}
		  
		 
		  
		  addView(schieber=new MetroSchieber());
		  addView(curplView);
		  curplView.setZ(2);
		 
		  
		  
		  sounds = new MultiSound(new String[] {"sound/crash.wav","sound/zug.wav","sound/bimmel.wav","sound/tooooot.wav","sound/star.wav","sound/place1.wav","sound/place2.wav","sound/gameend.wav"});
		  
		  help = new MetroHelp(this);
		help.setHelp(-1);
		  layout();
	}
	 
	
	
/**
 * Removes the end-of-game stamps and text in orden and resets current-player tracking, so
 * checkRepaints again animates the marker and clears the move hints for the first player of the
 * next game.
 */
public void initBoard(){
		nachziehHinweis = 0;
		for (int i=0;i<orden.size();i++){
			((JavaView)orden.elementAt(i)).removeView(null);
		}
		orden.clear();
		currentPlayer = -1;
		oldCP = -1;
		
	
	}
public void reload(){
}

	@Override
	public void construct(MSpiel theMetroGame) {
		layout();
		
	}
	
	public void start() {
	}
	
	/**
	 * berechnet position relativ in in container des spielerviews
	 * @param gAnz
	 * @return spalten, deltaX, deltaY, groesse, offsetX, offsetY
	 */
	public int[] getPlayerPos(int gAnz){
		// wenig spieler -> wenig zeilen -> max system
		
		calcRight();
		// spalten
		int ret[]=
			new int[3];
		// Computes the largest square slot for 1, 2 and 3 columns and picks the layout whose size
		// grows strictly with the column count. Example: right 300 by 600 and gAnz 4 give 150, 150
		// and 100, so one column wins with deltaY = max(600/5,150) = 150, deltaX 150 and the
		// result {1,150,150,150,150,75}.
		ret[0]=Math.min(right.width,right.height/gAnz);
		// With one player ret[1] and ret[2] stay 0, so only the single-column branch can be taken.
		if (gAnz>=2)
		ret[1]=Math.min(right.width/2,right.height/((gAnz-1)/2+1));// spalten * zeilen
		if (gAnz>=3)
		ret[2]=Math.min(right.width/3,right.height/((gAnz-1)/3+1));// spalten * zeilen
		
		// Three columns are used only when each extra column strictly enlarges the slot; ties fall
		// back to fewer columns.
		if (ret[2]>ret[1] && ret[1]>ret[0]){
			int deltaY=Math.max(right.height/(gAnz>3?3:2),ret[2]);
			int deltaX=Math.max(right.width/4,ret[2]);
			
			// The offsets center the grid of columns times deltaX and rows times deltaY in the
			// panel, then add half a slot to get from the slot's edge to its center.
			ret = new int[]{
					3, deltaX, deltaY,
					ret[2],							// groesster scalefaktor
					(right.width-deltaX*3)/2+deltaX/2,		// verschoben nach mitte
					(right.height-((gAnz-1)/3+1)*deltaY)/2+deltaY/2	}; // verschoben nach mitte
		}else {
			if (ret[1]>ret[0]){
				int deltaY=Math.max(right.height/
						(gAnz>2?(gAnz>4?4:3):2),
						ret[1]);
						
				int deltaX=Math.max(right.width/3,ret[1]);
				
				ret = new int[]{
						2, deltaX, deltaY,
						ret[1],							// groesster scalefaktor
						(right.width-deltaX*2)/2+deltaX/2,		// verschoben nach mitte
						(right.height-((gAnz-1)/2+1)*deltaY)/2+deltaY/2	};// verschoben nach mitte
			}else{
				int deltaY=Math.max(right.height/(gAnz+1)
						,ret[0]);
				int deltaX=Math.max(right.width/2,ret[0]);
				
				ret = new int[]{
						1, deltaX, deltaY,
						ret[0],							// groesster scalefaktor
						(right.width-deltaX*1)/2+deltaX/2,		// verschoben nach mitte
						(right.height-gAnz*deltaY)/2+deltaY/2	};// verschoben nach mitte
			}
		}
		
		return ret;
	}
	
	/**
	 * right is the player panel beside the square board. Its width is screen width minus screen
	 * height, and it spans from top down to one and a half strips above the drag handle. Example:
	 * 1920 by 1080 with the handle at 810 gives right = (1080, 54, 840, 729) when the panel is on
	 * the right; otherwise right.x is 0 and the board moves to x 840.
	 */
	public void calcRight(){
		// resetup
		
		
		right = new Rectangle(0, top, Nativ.getScreenWidth()-Nativ.getScreenHeight(), schieber.pos-top-top/2);
		brett = new Rectangle (0, 0,
				   Nativ.getScreenHeight() ,// jetzt quadartisch
				   Nativ.getScreenHeight());
		if (!MetroMConfig.get().isLeft()){
			// points is rechts
			
			right.x = Nativ.getScreenWidth()-right.width;
		}else{
			// points links
			brett.x=right.width;
		}
	}
	
	@Override
	public void layout() {
		super.layout();
		
		// Size-dependent setup runs only when the screen width changed, e.g. after a rotation.
		if (oldWidth != Nativ.getScreenWidth()){
			bg.scaleToWidth(Nativ.getScreenWidth());
			pinchView.setSize(Nativ.getScreenHeight(),Nativ.getScreenHeight());
			setFrame(0,0,Nativ.getScreenWidth(),Nativ.getScreenHeight());
			setCenter(Nativ.getScreenWidth()/2,Nativ.getScreenHeight()/2);
			oldWidth = Nativ.getScreenWidth();
		}
		
		// top is recomputed on every layout, so the drag handle and panel follow the screen
		// height.
		top=Nativ.getScreenHeight()/20;
		schieber.scaleToHeight(top);
		calcRight();
		
		// The drawer and its backdrop are removed and rebuilt on every layout, so their size
		// follows the current panel width.
		if (border != null){
			border.removeView(null);
			border.back.removeView(null);
			border=null;
		}
		if (border == null){
			border = new MetroBorder(400, 400);
border.pauseButton.setText(MenuMaster.getText("SpielPause"));			border.scaleToWidth(right.width);
			// The drawer starts closed, centered half a panel width above right.y.
			border.setCenter(right.x+right.width/2, -right.width/2+right.y);
			border.back.setCenter(right.x+right.width/2, -Nativ.getScreenHeight()/2);
			addView(border.back);
			addView(border);
		}
		border.layout();

		schieber.setCenter(right.x+right.width/2, schieber.pos);
		
		schieber.setZ(2);
		
		// handView fills the space below the panel: its height is the screen height minus panel
		// height, panel top and one strip.
		if (right != null){
			handView.x = right.x;
			handView.setWidth(right.width);
			handView.setHeight(Nativ.getScreenHeight() - right.height - right.y - top);
			handView.y = getHeight() - handView.getHeight();
			handView.layout();
		}
		
		bg.setCenter(getWidth()/2, getHeight()/2);
		 
		
		 
		int x1 = 0;
		 
		if (MetroMConfig.get().isLeft())
			x1 += right.width;
		
		// The board sits at the left edge, or right of the panel when the panel is configured to
		// the left.
		pinchView.setCenter( pinchView.getScaledWidth()/2+x1, getHeight()/2);
		
		if (anzMitSpieler > 0){
			int pos[] = getPlayerPos(anzMitSpieler);
			for (int sp = 0; sp < spieler.length; sp++) {
				if (spieler[sp] == null)
					continue;
				// Slot sp sits in column sp % columns and row sp / columns; e.g. with 2 columns
				// player 3 lands in column 1, row 1.
				spieler[sp].setCenter(
				right.x + pos[4] + sp % pos[0] * pos[1],
				right.y + pos[5] + sp / pos[0] * pos[2]
						);
				if (sp == currentPlayer){
					curplView.setScale(spieler[sp].getScaleX());
					curplView.setCenter(spieler[sp].getCenter().x-spieler[sp].getScaledWidth()*1/3, spieler[sp].getCenter().y+spieler[sp].getScaledWidth()*1/3);
				}
				spieler[sp].scaleToWidth(pos[3]);
			}
		}	
		
		
	}
	
	/**
	 * A first tap on a cell listed in feldView.v previews the selected hand card there, and a
	 * second tap on that cell sends it. Taps on other cells while a preview exists do nothing.
	 * Nothing happens without a selected hand card or outside the 8 by 8 board.
	 */
	public void clickFeld(int x, int y) {
		
		if (x >= 0 && x < 8 
				&& y >= 0 && y < 8
				&& handView.getSelected() > -1){
			boolean okay = false;
			for (int i=0;i< feldView.v.size();i++){
				if ( feldView.v.elementAt(i).y == y
				&&feldView.v.elementAt(i).x == x)
					okay = true;
			}
			
			// wenn noch keins ausgewaehlt ist
			if (feldView.prePlaceX == -1){
				if (okay){
				sounds.play(rnd(1)+5);
				lastPlaceX=x;
				lastPlaceY=y;
				// The card is written into the local board so the preview shows at once; a later
				// 700 message replaces the board, and a rejecting 704 clears the cell.
				feld[y][x] = hand[handView.getSelected()];
				feldView.prePlaceX=y;
				feldView.prePlaceY=x;
				feldView.clearPlaceable(false);
				handView.markCancel();
				feldView.calcAllThrough(x, y);
				feldView.overlay.repaint();
				feldView.repaint();
				// Moves the tutor help to client phase 3.
				setClientPhase(3);
			}
		}else{
			// zweiter klick auf das vorgemerkte feld legt die karte
			if (feldView.prePlaceX == y
				&&feldView.prePlaceY == x){
			
			sendMove(1,y, x, handView.getSelected());
			
			// Preview state is cleared locally right away; the card stays in the local board until
			// the server answers.
			feldView.prePlaceX=-1;
			feldView.prePlaceY=-1;
			feldView.allPossible.removeAllElements();
			feldView.clearPlaceable(true);
			feldView.overlay.repaint();
			handView.setSelected(-1);
			}

		}
		}
	}
	/**
	 * 
	 * @param x zeile
	 * @param y spalte
	 */
	public synchronized void sendMove(int act, int x, int y,int phase ){
		// Packs action, card and cell into one int: x in bits 0-2, y in bits 3-5, the card
		// (parameter phase) from bit 6 and act from bit 30, so x and y must be 0..7. Example: act
		// 1, x 2, y 5, card 3 gives 1073741824 + 192 + 40 + 2 = 1073742058.
		gelegt=true;
		Data dat = makeData(700);
		// aktion, karte, zeile und spalte in ein int gepackt
		dat.v.addElement(new Integer(act<<30|phase<<6|x|y<<3)  );
			 
	 
		MenuMaster.server.dataToGame(0,  700,dat);
		System.out.println("phase "+phase+"x= "+x+" y= "+y+"p= "+ phase);
		 
		 
	}
	/**
	 * Sends a bare phase value; phase 2 is sent at most once until the server delivers ok with
	 * this player's entry false in a 700 or 705 message.
	 */
	public synchronized void sendMove( int phase ){
		if (phase == 2){
			if (ok[iAmId])
				return;
		ok[iAmId]=true;
		}
		gelegt=true;
		Data dat = makeData(700);
		dat.v.addElement(new Integer(phase)  );
	 
		MenuMaster.server.dataToGame(iAmId,  700,dat);
		 
	}
	 /**
	  * Packs power from bit 28, the current server phase from bit 23 and action below that.
	  * Example: power 1, phase 2, action 5 gives 268435456 + 16777216 + 5 = 285212677.
	  */
	 public synchronized void sendAction(  int power ,int action){
			
			Data dat = makeData(700);
			dat.v.addElement(new Integer((power<<28)|phase<<23|action)  );
			MenuMaster.server.dataToGame(iAmId,  700,dat);
			 
		}
	 

	/**
	 * True only for a slot played on this device and not by the computer; rundo drops messages for
	 * any other slot.
	 */
	boolean isHumanPlayer(int who){

		ServerThread st = MenuMaster.server.getPlayerAtPos(who);

		return st!=null && st.isLocalPlayer() && !st.isKI();
	}

	/**
	 * setBack makes the next checkRepaints rebuild all player views.
	 */
	@Override
	public void setPosition(int player, int position) {
		 setBack = true;
		super.setPosition(player, position);
	}
	

	/**
	 * Called after each game state and after a rejected placement. It rebuilds the player views
	 * when needed, refreshes points, moves the marker and redraws the board from feld.
	 */
	public void checkRepaints(){
		if (setBack || anzMitSpieler != spieler.length) {
			if (setBack)
				setBack = false;

			MUser user[] = MenuData.spiel.getPlayer();
			for (int i = 0; i < spieler.length; i++)
				if (spieler[i] != null)
					spieler[i].destroy();

			// Views are created in player order, with their color from colIdx and their user from
			// the menu data; layout then gives them their slots.
			spieler = new MetroSpieler[anzMitSpieler];
			for (int i = 0; i < anzMitSpieler; i++){
				spieler[i] = new MetroSpieler(colIdx[i],spielerName[i], (MetroMUser) user[i]);
				addView(spieler[i]);
			}
			layout();
		}
		
		for (int i = 0; i < anzMitSpieler; i++) {
			spieler[i].setPunkte(points[i]);
	}
		// Runs once per change of the current player, because oldCP is updated at the end.
		if (spieler.length>0&&oldCP!=currentPlayer && currentPlayer > -1) {
			curplView.setScale(spieler[currentPlayer].getScaleX());
			NativAnimation a = new NativAnimation(curplView);
			a.setCenter(spieler[currentPlayer].getCenter().x-spieler[currentPlayer].getScaledWidth()*1/3, spieler[currentPlayer].getCenter().y+spieler[currentPlayer].getScaledWidth()*1/3);
			
			a.setDuration(6);
			a.setCurve(1);
			curplView.addAnimation(a);
			// When the first player of a game is set, leftover move hints are cleared.
			if (oldCP == -1 && currentPlayer != -1){
				feldView.allPossible.removeAllElements();
				feldView.overlay.repaint();
			}
			oldCP = currentPlayer;
		}
		
		
		feldView.setFeld();
	}

	/**
	 * Only queues the message with its sender id; all handling happens later in rundo. The mute
	 * flag is refreshed from the config on each message.
	 */
	@Override
	public void getNioData(int sId, int cmd, Data dat) {
		
		if (sounds != null)
			MultiSound.mute = !Factory.getMConfig().isSound();
		
		dat.who = sId;
		dataBuffer.add(dat);
	}
	int getClientPhase(){
		return clientPhase;
	}
	
	
	/**
	 * Switching on zeroes counts and delays, so every phase help shows again, 500 ms after its
	 * phase starts.
	 */
	public void setTutorMode(int tutorMode) {
		this.tutorMode = tutorMode;
		if (tutorMode == 1){
			for (int i=0;i<phaseCount.length;i++){
				phaseCount[i]=0;
				phaseTime[i]=0;
			}
		}
	}

	/**
	 * 
	 * @param clientPhase
	 * @return false, wenn keine hilfe zur phase gezeigt wird
	 */
	public boolean setClientPhase(int clientPhase) {
		// Phase 1 becomes 0 while firstCall holds. The first three requests for 1 keep it, and the
		// fourth and later give 6. A phase whose delay is -1 turns into -1. Returns false only
		// when the phase changed to -1; an unchanged phase returns true, which the 701 handling
		// also takes as a help being shown.
		if (clientPhase == 1&&firstCall)
			clientPhase = 0;
		if (clientPhase == 1)
			if(++nachziehHinweis>3)
				clientPhase=6;
		// Only a change restarts the help timer; the current help is hidden, and rundo shows the
		// new one phaseTime plus 500 ms later.
		if (this.clientPhase != clientPhase){
			if (clientPhase>-1 && phaseTime[clientPhase]==-1 )
				clientPhase=-1;
			if (clientPhase==-1){
				help.setHelp(-1);
					phaseChange = -1;
					this.clientPhase =clientPhase; 
					return false;
				}
			else{
				help.setHelp(-1);
				this.clientPhase =clientPhase;
				phaseChange = System.currentTimeMillis()+500+ phaseTime[clientPhase];
				return  true;
			}
			
			 
		}
		return true;
		
	}
	
	
	
	/**
	 * fol is a comma list: a keyword first, then delays in ms for the following showings. Example
	 * "continue,2000,5000": the first close sets the delay to 2000, the second to 5000, and the
	 * third to -1, which stops that help. "endInit" ends first-call mode and asks for phase 1;
	 * "continue" releases a held-back scoring.
	 */
	public void helpDone(int action,String fol){
		String fo[]=fol.split(",");
		phaseCount[action]++;
		if (phaseCount[action]<fo.length)
			phaseTime[action] =Integer.parseInt(	fo[phaseCount[action]] ) ;
		else
			phaseTime[action] =-1;
		if (fo[0].equalsIgnoreCase("endInit")){
				firstCall=false;
				setClientPhase(1);
		}
		if (fo[0].equalsIgnoreCase("continue")){
			releaseParkedScoring();
		}
		
		
		
	}
	
	/** Shows the scoring parked in saveDat, if any, and lets rundo handle messages again. */
	private void releaseParkedScoring(){
		// initWertung sets animation, so rundo still waits for the scoring animation after
		// tutorBlocker is cleared.
		if (saveDat!=null){
			initWertung(saveDat);
			saveDat=null;
		}
		tutorBlocker=0;
	}
	
	/**
	 * False while a scoring animation runs.
	 */
	public boolean mayAct(){
		return animation == 0;
	}
	
	@Override
	public void rundo() {

		// hilfe zeigen, sobald die wartezeit der phase abgelaufen ist
		if (phaseChange > -1 && tutorMode>0 && System.currentTimeMillis() > phaseChange){
				help.setHelp(clientPhase);
				phaseChange=-1;
		}
		
		if (!dataBuffer.isEmpty()) {
			 // Handles one message per call, and none while a scoring, a flying tile, flying stars
			 // or a held-back scoring is pending, so each state change shows after the previous
			 // animation.
			 if (animation == 0&&flyingStars == 0&&flyingTile==0&&tutorBlocker==0) {
				 pinchView.shrinkFull();
					Data dat = dataBuffer.remove(0);
					int id 	= dat.who;
					int typ = dat.typ;
					
						// Messages for other slots, and in modus 1 for any slot above 0, are
						// removed and dropped; the return also skips the tile cleanup and ticker
						// for this call.
						if (!isHumanPlayer(id)||MenuMaster.server.modus == 1 && id>0)
						{   
							return;
						}
						iAmId = id;
						dat.who = id;

						Nativ.d("Got data " + dat.typ + " for player " + dat.who);
						int c = 0;
						switch (typ) {
						// Sound numbers above 1000 are played with 1000 subtracted; smaller ones
						// are ignored.
						case 19: {
							// sound abspielen
							int nr = (Integer) dat.v.elementAt(c++);
							if (nr > 1000) {
								nr -= 1000;
								sounds.play(nr);
							}
						}break;
						// The fields must be read in exactly the order the server writes them;
						// hand, illegal flag and scores follow only when iAmId is not -1.
						case 700:
							// spielstand
							oldCP=currentPlayer;
							
							for (int j=0;j<6;j++)
								spielerName[j]=(String)dat.v.elementAt(c++);
							
							iAmId=(Integer)dat.v.elementAt(c++);
							currentPlayer= (Integer)dat.v.elementAt(c++);
							anzMitSpieler= (Integer)dat.v.elementAt(c++);
							round=(Integer)dat.v.elementAt(c++);

							phase = (Integer) dat.v.elementAt(c++);
							laufendesSpiel=(Boolean)dat.v.elementAt(c++);
							anzahlHandkarten=(Integer) dat.v.elementAt(c++);
							// The hand view is re-laid out only when the card count changed, which
							// also drops the selection.
							if (currentPlayer == iAmId && iAmId !=  -1) {
								iAmPlaying = true;
								int oldKartenAnz = handView.kartenAnz;
								handView.kartenAnz = anzahlHandkarten;
								if (oldKartenAnz != handView.kartenAnz){
									handView.setSelected(-1);
									handView.layout();
								}
							}else{
								setClientPhase(-1);
								iAmPlaying=false;
							}
							
							points=(int[]) dat.v.elementAt(c++);
							feld=(  int[][]) dat.v.elementAt(c++);
							fertig=(boolean[])dat.v.elementAt(c++);
							metrobesitzer=(int[]) dat.v.elementAt(c++);
							ok=(boolean[]) dat.v.elementAt(c++);
							kartenStapel=(Integer) dat.v.elementAt(c++);
							playableCard=(Integer) dat.v.elementAt(c++);
							letzte=(int[]) dat.v.elementAt(c++);
							
							if (iAmId>-1){
								hand=(int[]) dat.v.elementAt(c++);
								isIllegalOk=(Boolean)dat.v.elementAt(c++);
								scores=(int[]) dat.v.elementAt(c++);
								}
	
							
							// A pending preview is dropped because the new board replaces the
							// locally placed card.
							if (self.feldView.prePlaceX > -1){
								self.feldView.prePlaceX = -1;
								self.feldView.prePlaceY  = -1;
								self.feldView.allPossible.removeAllElements();
								self.feldView.overlay.repaint();
								self.feldView.repaint();
							}
							self.feldView.clearPlaceable(true);
							checkRepaints();

							handView.setHand(hand);
							if (iAmPlaying)
								handView.setAktKarte(playableCard);
							
								{
									// karte 8 kommt vom stapel
									boolean stapelCard = playableCard == 8 ? true:false;
									// Phase 6 when the playable card comes from the stack,
									// otherwise phase 1 before and phase 2 after a hand card is
									// selected.
									if (iAmPlaying && handView.selected == -1){
										setClientPhase(stapelCard ? 6:1);
									}if (iAmPlaying && handView.selected != -1){
										setClientPhase(stapelCard ? 6:2);
									}
							}if (!iAmPlaying ){
								setClientPhase(-1);
							}
							
							if (round == 1)
								feldView.clearFinished();
							
							break;
							
						case 701:
							// wertung
							if (tutorMode>0){
								int helpPh=-1;
								
								neuePunkte=(int[])dat.v.elementAt(c++);
								linieFertig=(int[])dat.v.elementAt(c++);
								ziel=(int[])dat.v.elementAt(c++);
								trace=(long[][])dat.v.elementAt(c++);
						
								for(int i=0;i<neuePunkte.length;i++){
									if(neuePunkte[i]!=0){
										
										if( ziel[i] >31)
											helpPh=5;										
										else  //anim (zielerreicht)
											helpPh=4;											
									}
								}
								if (helpPh>-1){
									
								// If the help is shown, rundo stops until helpDone with "continue"
								// or the stop-tutor button releases saveDat; initWertung reads the
								// payload from its start again.
								if( setClientPhase( helpPh)){
									// wertung erst nach der hilfe zeigen
									tutorBlocker=1;
									saveDat=dat;
									
								} else
									initWertung( dat);
								}
							} else
								initWertung( dat);
								
						
							break;
						
						case 704:
							 // Server answer to a placement; on rejection the previewed cell is
							 // emptied and the board redrawn.
							 gelegt = (Boolean) dat.v.elementAt(c++);
							if (lastPlaceX > -1&& ! gelegt){
								feld[lastPlaceY][lastPlaceX]=-1;
								checkRepaints();
							}
							break;
							
						case 705: {
							ok = (boolean[]) dat.v.elementAt(c++);

						}break;
						 
							
 
					// Final places are at payload index 2 and scores at index 3. Stamps are added
					// for places 1, 2 and 3, and later places appear later because stamp delays
					// them by place.
					case 706: 
							// spielende
								currentPlayer = -1;
								border.pauseButton.setText(MenuMaster.getText("SpielBeenden"));
								int places[] = (int[]) dat.v.elementAt(2);
								for (int i = 0; i < places.length; i++) {
									if (places[i] == 1) 
										
										stamp(i,1);
									
								}
								for (int i = 0; i < places.length; i++) {
									if (places[i] == 2) 
										
										stamp(i,2);
									
								}
								for (int i = 0; i < places.length; i++) {
									if (places[i] == 3) 
										
										stamp(i,3);
									
								}
								
								scores = (int[]) dat.v.elementAt(3);
								congrats(iAmId > -1 && places[iAmId] == 1);
							
								feldView.setFinished();
								
								Nativ.deleteFile("localGame");
								
								// Asks for the modal rating step when nextRate lies in the past; a
								// missing nextRate counts as 0 and thus as past.
								boolean mayRate=false;
								long next = Factory.getMConfig().optLong("nextRate", 0);
								if (System.currentTimeMillis() > next)
									mayRate=true;
								
								if (mayRate)
									MenuMaster.modalAfter = 20;
						break;
							 
							// Starts a flying tile from the payload.
							case 710:
								// fliegende karte
								anim = (int[]) dat.v.elementAt(c++);
										startAnim(anim);
							break;
						 
							 
						} 
						
						if (phase < 2)
							gesehen = false;
						
						// With phase -1 the hand shows fixed placeholder cards, the last one
						// depending on server modus 5.
						if (phase == -1){
							handView.kartenAnz=1;
											
							int[] rhand = new int[4] ;
											rhand[0]=997;
											rhand[1] = -1;
											rhand[2]=-1;
											rhand[3] = MenuMaster.server.modus == 5?-2:998;
											handView.setHand(rhand);
											handView.layout();
											handView.setSelected(-1);
										
									}
					}

		}
		
		// Both flags are static; the flying tile's finish sets tileMoveFinished, and the tile is
		// removed once boardPaintFinished is also set. Resetting both makes this run once per
		// tile.
		if (boardPaintFinished&&tileMoveFinished){
			boardPaintFinished=false;
			tileMoveFinished=false;
			  	mt.removeView(null);
		}
			
		
		ticker();
	}
	/**
	 * pl is the place 1..3 and picks imgs[91+pl]. The stamp starts invisible at four times the
	 * player's scale, then shrinks to that scale while turning and fading in. Its delay is 32, 48
	 * or 64 for places 1, 2 and 3.
	 */
	public void stamp(int sp,int pl){
		ImageView v = new ImageView(imgs[91+pl]);
		orden.add(v);
		v.setScale(spieler[sp].getScaleX()*4);
		 v.setCenter(spieler[sp].getCenter().x-spieler[sp].getScaledWidth()*1/3, spieler[sp].getCenter().y+spieler[sp].getScaledWidth()*1/3);
		v.setZ(9);
		v.setAlpha(0);
		addView(v);
		double wt = spieler[sp].getScaleX();
		NativAnimation o = new NativAnimation(v);
		o.setRotateScale(wt, wt, 20);
		o.setDuration(8);
		o.setCurve(1);
		
		o.setAlpha(1f);
		o.setDelay(16+pl*16);
		if (!MultiSound.mute)
			o.setProperty("stopSoundFx", "sound/"+"snap.wav");
		v.addAnimation(o );
		
	}

	/**
	 * 
	 * @param win true ? you won : you lost>
	 */
	public void congrats(boolean win){
		
		// The text starts invisible at three times its fitted scale (half the screen width) over
		// the board center, then zooms back while fading in.
		TextView v = new TextView(MenuMaster.getText(win?"Grats":"Ohno"),"HoboStd",32,1920 );
		v.setColor(0xffffff);
		orden.add(v);
		v.scaleToWidth(Nativ.getScreenWidth()/2);
		v.setCenter(feldView.getCenter());
		double si = v.getScaleX();
		v.setZ(300);
		v.setAlpha(0);
		v.setScale(3*si);
		addView(v);
		NativAnimation o = new NativAnimation(v);
		o.setRotateScale( si,
				 si, 
				-10);
		o.setDuration(16);
		o.setCurve(1);
		
		o.setAlpha(1f);
		o.setDelay(0);
		if (!MultiSound.mute)
			o.setProperty("stopSoundFx", "sound/"+"snap.wav");
		v.addAnimation(o );
	}

	private void initWertung(Data dat){
		int c=0;
		phase=2;
		if (dat!=null && dat.v!=null){
			neuePunkte=(int[])dat.v.elementAt(c++);
			linieFertig=(int[])dat.v.elementAt(c++);
			ziel=(int[])dat.v.elementAt(c++);
			trace=(long[][])dat.v.elementAt(c++);
			for (int i=0;i<neuePunkte.length;i++){
				if (neuePunkte[i]!=0){
					// typ der wertung im oberen byte, linie im unteren
					feldView.initShow((ziel[i]>31?2:1)<<8|linieFertig[i]);
					animation=1;
				}
			}
		}
	}
	
	/**
	 * Runs the Fin callback with the animated view when the animation ends, then the base finish.
	 */
	class Anim extends NativAnimation{
		 Fin fin=null;
		public Anim(JavaView v,Fin fin) {
			super(v);
			this.fin=fin;
		}

		@Override
		public void animationFinished() { 
			if (fin!=null)
			fin.ende(view);
		 	super.animationFinished();
		}
		
	}
	
	/**
	 * Only anim[0] == 1 is handled. A tile built from anim[2] starts at player anim[1], 10 px
	 * high, and flies to board cell anim[3], anim[4] in screen coordinates (brett origin plus
	 * feldView.getPos), growing to the board's scale. flyingTile 1 blocks rundo.
	 */
	public void startAnim(int[] anim){
		if (anim[0]== 1){
			
			flyingTile = 1;
			tileMoveFinished=false;
			mt = new MetroTile(1,anim[2]	);
			mt.flying = anim;
			mt.setCenter(spieler[anim[1]].getCenter());
			mt.setZ(100);
			mt.scaleToHeight(10);
			addView(mt);
			Anim at = new Anim(mt, new Fin<MetroTile>(){

				@Override
				public void ende(MetroTile v) {
					tileMoveFinished=true;
					boardPaintFinished=false;
					
				}
				
			} );
			at.setCenter(brett.x + feldView.getPos(anim[3], anim[4]).x, brett.y + feldView.getPos(anim[3], anim[4]).y);

			at.setCurve(2);
			at.setDuration(18);
			at.setRotateScale(
					feldView.getScaleX(),
					feldView.getScaleY(), 0);
			// The second argument is true when animations are switched off in the config.
			mt.addAnimation(at, MetroMConfig.get().isAnimation()?false:true);
			
		}
	}
	
	public void ticker(){
		feldView.ticker();
	}
	
	  
	
	/**
	 * Static flags shared by rundo and the tile's finish callback.
	 */
	public static boolean tileMoveFinished=false;
	public static boolean boardPaintFinished=false;
	
	   /**
	    * Star showing a score change, drawn in the player's color image.
	    */
	   class ScoreView extends ImageView{
		String punktStr = "1";
		int pAdd=-1,sp;
		
		public ScoreView(int sp,String sc) {
			super(imgs[colIdx[sp]+73]);
		punktStr=sc;
		}
		public ScoreView(int sp,int sc) {
			super(imgs[colIdx[sp]+73]);
		pAdd = sc;
		this.sp=sp;
		punktStr = "+"+sc;
		}
		
		/**
		 * Scales a value from a 200-unit grid to the star image width, e.g. width 100 gives co(80)
		 * = 40.
		 */
		public int co(int val){
			return MetroBoard.imgs[73].getImgWidth()*val/200;
		}
		
		@Override
		public void draw(Object g) {
			
			super.draw(g);
			Nativ.setColor(g,  0);
			Nativ. drawString(g,  "HoboStd",  co(80),
	                         punktStr, co(0)  , co(50) ,  co(200), co(150));
	            
		}

		@Override
		public void animationFinished(NativAnimation anim) {
			// Points are added to the display only when animations are on; the counter drops in
			// every case, so rundo resumes after the last star lands.
			super.animationFinished(anim);
			if (MetroMConfig.get().isAnimation()){
				points[sp]+=pAdd;
				spieler[sp].setPunkte(points[sp]);
				MetroBoard.this.sounds.play(4);
						}
			flyingStars--;	
		}
		
	}
	
	/**
	 * A zero score makes no star and leaves flyingStars unchanged. startScale makes the star 40 px
	 * wide. It then doubles in size, fades to 0.4 and flies to the player's slot center, using the
	 * same formula as layout, before it is destroyed.
	 */
	public void addWertungsStar(int x, int y, int sp,int score){
		if(score==0) return;
		ScoreView v = new ScoreView(sp,score);
		double startScale = 40d/v.getWidth();
		v.setScale(startScale);
		v.setCenter(x,y);
		addView(v);
		
		NativAnimation o = new NativAnimation(v);
		o.setDelay(10);
		int pos[] = getPlayerPos(anzMitSpieler);
		flyingStars ++;
		o.setCurve(2);
		o.setRotateScale(startScale*2, startScale*2, 0);
		o.setAlpha(.4f);
		o.setCenter(
				 right.x+pos[4]+sp%pos[0]*pos[1],
 				right.y+pos[5]+sp/pos[0]*pos[2]
		);
		
		o.setDestroyAfterAnim(true);
		v.addAnimation(o,MetroMConfig.get().isAnimation()?false:true);
	}
		
	/**
	 * Draws imgs[0] at its own origin; layout scales it to the screen width and centers it.
	 */
	class Background extends JavaView {

		public Background() {
			super(new Rectangle(0, 0, 
					imgs[0].getImgWidth(),imgs[0].getImgHeight()));
		 
		}

		@Override
		public void draw(Object g) {
			 Nativ.drawImage(g,imgs[0],0,0);
		 
		}

		 
	 
	}
	/**
	 * Half-transparent, full-height layer behind the drawer; a touch on it closes the drawer.
	 */
	class MetroBack extends JavaView{

		public MetroBack(int w){
			super(new Rectangle(0,0,w,Nativ.getScreenHeight()));
		}
		@Override
		public void motionEvent(GeneralMotionEvent event) {
			// druecken
			if (event.lastAction == 0){
				border.shrink();
			}
		}

		@Override
		public void draw(Object g) {
			Nativ.setColor(g, 0,128);
			Nativ.fillRect(g,0,0,getWidth(),getHeight());
			
		}
		
	}
	/**
	 * Drag handle between the player panel and the hand strip; pos is its center y, starting at
	 * three quarters of the screen height.
	 */
	class MetroSchieber extends JavaView {

	 
		boolean drag;
		int pos=Nativ.getScreenHeight()*3/4;

		public MetroSchieber( ){
			super(new Rectangle(0,0,imgs[85].getImgWidth(),imgs[85].getImgHeight()));
		}

		@Override
		public void draw(Object g) {
			Nativ.drawImage(g,imgs[85],0,0);
			
		}

		@Override
		public void motionEvent(GeneralMotionEvent event) {
			 
			// druecken
			if (event.lastAction == 0){
				drag = true;
			}
			
			// ziehen
			if (event.lastAction == 2){
				pos=event.lastScreenY;
				if (pos < Nativ.getScreenHeight()/4)
					pos=Nativ.getScreenHeight()/4;
				if (pos>Nativ.getScreenHeight()*4/5)
					pos=Nativ.getScreenHeight()*4/5;
				setCenter(getCenter().x,pos);
				self.layout();
			}
			// loslassen
			if (event.lastAction == 1){
				drag = false;
			}
			
		}
		
		
		
	}
	
	/**
	 * Pull-down menu drawer over the player panel with its backdrop back; offen tracks whether it
	 * is open.
	 */
	class MetroBorder extends JavaView {

boolean offen=false;
long clickTime=0;


ThreePatchButton pauseButton ;
ThreePatchButton restartButton ;
ThreePatchButton startTutorButton ;
ThreePatchButton stopTutorButton ;

	MetroBack back;
	
	public MetroBorder(int w,int h) {
		super(new Rectangle(0,0,imgs[86].getImgWidth(),imgs[86].getImgHeight()));
		pauseButton = new ThreePatchButton("menu/button", MenuMaster.getText("SpielPause"), -1, 1, new ActionReceiver() {
			@Override
			public void action(int action) {
				shrink();
					MenuMaster.addModalDialog(8);
			}
		});
		restartButton = new ThreePatchButton("menu/button", MenuMaster.getText("NeuStarten"), -1, 1, new ActionReceiver() {
			@Override
			public void action(int action) {
				shrink();
				MenuMaster.addModalDialog(21);
				 
			}
		});
		startTutorButton = new ThreePatchButton("menu/button", MenuMaster.getText("StartTutor"), -1, 1, new ActionReceiver() {
			@Override
			public void action(int action) {
	 			// clientPhase is set to -1 before the old phase is set again, so the change test
	 			// passes and the help timer starts for the current phase.
	 			setTutorMode(1);
				firstCall=false;
				int oC = clientPhase; 
				clientPhase = -1;
				setClientPhase( oC);
				shrink();
				startTutorButton.setVisibleState( tutorMode==0);
				stopTutorButton.setVisibleState(tutorMode==1);
			 
			}
		});
		stopTutorButton = new ThreePatchButton("menu/button", MenuMaster.getText("StopTutor"), -1, 1, new ActionReceiver() {
			@Override
			public void action(int action) {
	 			setTutorMode(0);
				// A scoring parked for a help that now never shows is released at once.
				releaseParkedScoring();
				shrink();
				startTutorButton.setVisibleState( tutorMode==0);
				stopTutorButton.setVisibleState(tutorMode==1);
			 
			}
		});
		// right must already be computed; layout calls calcRight before it creates the drawer.
		back=new MetroBack(right.width);
		back.setZ(10);
		setZ(11);
		// Menu label shown while the drawer is closed; it takes no events itself.
		menuButton = new ThreePatchButton("menu/button",MenuMaster.getText("BtnMenue"), 600, 1, null);
		
		addView(menuButton);
		
		addView(pauseButton);
		addView(restartButton);
		addView(startTutorButton);
		addView(stopTutorButton);
		startTutorButton.setVisibleState( tutorMode==0);
		stopTutorButton.setVisibleState(tutorMode==1);
		menuButton.setIgnoreEvent(true);
 	}

	/**
	 * Scales a value from a 400-unit grid to the drawer image width.
	 */
	public int co(int val){
		return MetroBoard.imgs[86].getImgWidth()*val/400;
	}
	ThreePatchButton menuButton;
	@Override
	public void layout() {
	 	
		// Divided by the drawer's scale so the button ends up top pixels high on screen.
		menuButton.scaleToHeight((int) (top/getScaleY()));
		menuButton.setCenter(getWidth()/2,getHeight()-menuButton.getScaledHeight()/2);
		
	
		// Buttons are stacked at co(200), co(270) and co(340), each raised by two thirds of the
		// pause button height.
		pauseButton.scaleToHeight(  co(50));
		pauseButton.setCenter(getWidth()/2,co(200)-  pauseButton.getScaledHeight()*2/3);
		 restartButton.scaleToHeight(  co(50));
		restartButton.setCenter(getWidth()/2,co(270)-  pauseButton.getScaledHeight()*2/3);		
		 startTutorButton.scaleToHeight(  co(50));
		startTutorButton.setCenter(getWidth()/2,co(340)-  pauseButton.getScaledHeight()*2/3);		
		 stopTutorButton.scaleToHeight(  co(50));
		// The two tutor buttons share one spot. Only the one matching tutorMode is visible.
		stopTutorButton.setCenter(getWidth()/2,co(340)-  pauseButton.getScaledHeight()*2/3);
		startTutorButton.setVisibleState(tutorMode==0);
		stopTutorButton.setVisibleState(tutorMode==1);
		 

		
	}
	
	@Override
	public void draw(Object g) {
		// The bottom strip where menuButton sits is left undrawn.
		Nativ.setClip(g,0,0,getWidth(),getHeight()-menuButton.getScaledHeight());
		Nativ.drawImage(g,imgs[86],0,0);
		Nativ.clearClip(g);
	}
	
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		 
		// druecken
		if (event.lastAction == 0){
			// drawerDown holds the finger's screen y.
			drawerDown = event.lastScreenY;
			clickTime = System.currentTimeMillis();
		}
		// ziehen
		if (event.lastAction == 2){
			drawerDown = event.lastScreenY;
			// Clamped so the drawer never moves below fully open.
			if (drawerDown + right.y > getScaledHeight()){
				drawerDown = getScaledHeight() - right.y ;
			}
			setCenter(getCenter().x, -getScaledHeight()/2+right.y+drawerDown  );
		}
		// loslassen oder abbrechen
		if (event.lastAction == 1
		||  event.lastAction == 3 ){
			// On release or cancel, a tap shorter than 400 ms toggles the drawer. Otherwise it
			// opens when pulled past a quarter of its height, e.g. 250 of 800, and closes when
			// not.
			if (System.currentTimeMillis() < clickTime+400){
				if (offen)
					shrink();
				else
					open();
			}else if (drawerDown > getScaledHeight()/4){
				open();
			}else{
				shrink();
			}
		}
		
	}

	/**
	 * Centers the drawer at half its scaled height so its top meets the screen top, and slides the
	 * backdrop down over the screen; restart is hidden in modus 5.
	 */
	public void open(){
		NativAnimation  a =  new NativAnimation(this);
		a.setCenter(a.getCenter().x,   getScaledHeight()/2);
		a.setDuration(4);
		a.setCurve(2);
		addAnimation(a);
		NativAnimation  ab =  new NativAnimation(back);
		ab.setCenter(a.getCenter().x,   Nativ.getScreenHeight()/2);
		ab.setDuration(4);
		ab.setCurve(2);
		back.addAnimation(ab);
		offen=true;
		menuButton.setVisibleState(false);
		restartButton.setVisibleState(MenuMaster.server.modus == 5?false:true);
		
	}
	/**
	 * Moves the drawer's bottom edge back to right.y and slides the backdrop above the screen.
	 */
	public void shrink(){
		NativAnimation  a =  new NativAnimation(this);
		a.setCenter(a.getCenter().x,  -getScaledHeight()/2+right.y);
		a.setDuration(4);
		a.setCurve(2);
		addAnimation(a);
		NativAnimation  ab =  new NativAnimation(back);
		ab.setCenter(a.getCenter().x,   -Nativ.getScreenHeight()/2);
		ab.setDuration(4);
		ab.setCurve(2);
		back.addAnimation(ab);
		offen=false;
		menuButton.setVisibleState(true);
	
	}
	}

}
