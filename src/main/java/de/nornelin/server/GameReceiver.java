package de.nornelin.server;

/** Something that receives game data from a SpielInformer. */
public interface GameReceiver {
	public Data makeData(int typ, String client);

	public int getPlaying();

	public void sendDataObject(Data dat);
}
