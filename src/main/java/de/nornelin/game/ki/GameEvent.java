package de.nornelin.game.ki;

/** A queued AI event: the seat and the event type (0 move, 1 reset then move). */
public class GameEvent {
	public int pos;
	public int eventType;

	public GameEvent(int pos, int eventType) {
		this.pos = pos;
		this.eventType = eventType;
	}
}
