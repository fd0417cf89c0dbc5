package de.nornelin.game.ki;

import de.nornelin.game.MetroInformer;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.SpielInformer;

import java.util.Vector;

public class KiRunner implements Runnable {
	Vector<GameEvent> events = new Vector<GameEvent>();
	SpielInformer game=null;
	public static final long sleepTime=100;
	public static final long sleepTimeIdle=700;
	private boolean quit = false;
	private volatile Thread runThread = null;
	int slowDown = 0;
	
	/**
	 * If a thread is already running, only the game is swapped; no second thread is created.
	 */
	public    boolean start(SpielInformer inf) {		
		game = inf;
		quit = false;
		if (runThread == null) {
			quit = false;
			runThread = new Thread(this);
			runThread.start();
		}
		return true;
	}
	public    void stop() {
		// Clearing runThread lets a later start() create a fresh thread. The old one leaves its
		// loop on its next check, as it is no longer runThread.
		if (runThread != null) {
			quit = true;
			runThread=null;
			game=null;
			events.removeAllElements();
		}
	}

	public void pushEvent(int playing, int eventType) {
		events.addElement(new GameEvent(playing,eventType));

	}

	public void run() {
		// Handles queued events one at a time, oldest first, until stop() sets quit or this thread
		// is no longer runThread.
		while (!quit && runThread == Thread.currentThread()) {
			if (events.size()>0) 
			rundo();		
		}
	}
	public boolean done = true;
	public void rundo() {
				
				if (events.size()>0) {
					// done stays false while an event is being handled.
					done=false;
					try {
						
						// The event is removed only after it is handled, so events pushed
						// meanwhile stay queued behind it. An event whose handling throws is
						// removed as well, so the events behind it are handled.
						GameEvent e = events.elementAt(0);
						Nativ.d("KI start: "+e.pos);
						long t = System.currentTimeMillis();
						if (game instanceof MetroInformer) {
							MetroInformer agame = (MetroInformer) game;
							if (agame.isKI[e.pos]) {
								MetroKI ki = agame.kiPlayer[e.pos] ;
								if (ki.needsToAnswer()) {
									Nativ.d("KI doit: "+e.pos);
									
									ki.gameEventSingleThread(e.eventType, e.pos);
								}
							}	
						}
						// stop() may have emptied the queue while the event was running.
						if (events.size()>0)
							events.remove(0);
						else	
							System.out.println("leer in rundo");
						Nativ.d("KI stop: "+e.pos+ " in "+(System.currentTimeMillis()-t));		
					} catch (Exception ex) {
						ex.printStackTrace();
						if (events.size()>0)
							events.remove(0);
					}
					done=true;
				}
			
	}
	public void setGame(SpielInformer game) {
		this.game = game;
	}
	public int getSlowDown() {
		return slowDown;
	}
	public void setSlowDown(int slowDown) {
		this.slowDown = slowDown;
	}
	public int incSlowDown() {
		slowDown++;
		return slowDown;
	}
}
