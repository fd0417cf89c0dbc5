/*
 * Text button drawn from three images (left cap, tiled middle, right cap) loaded as imageName plus
 * -01, -02 and -03.png. Its width is either given or computed as the HoboStd text width plus four
 * middle-tile widths, and its height is the cap height. A motion event with lastAction 0 plays a
 * click sound if sound is on and forwards this button's action id to its receiver.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class ThreePatchButton extends JavaView{
	/**
	 * Static, so all buttons share whichever images were loaded last; each constructor overwrites
	 * all three slots.
	 */
	static Image[] img = new Image[3];
	int textSize = 10;
	String text = " ";
	protected boolean enabled = true;
	
	public Dimension size = new Dimension();
	public int action;
	protected ActionReceiver receiver;
	public ThreePatchButton(String imageName, String text, int width, int action, 
			ActionReceiver receiver) {
		super(new Rectangle(0,0,50,50));
			img[0] = MenuMaster.getImageLocal(imageName+"-01.png");
			img[1] = MenuMaster.getImageLocal(imageName+"-02.png");		
			img[2] = MenuMaster.getImageLocal(imageName+"-03.png");
			// Text size is half the middle image height, rounded down.
			textSize = img[1].getImgHeight()*3/6;
			this.text = text;	
			int wi = width;
			// A width of -1 means the button is sized to fit its text.
			if(wi==-1){
				wi = Nativ.getStringWidth("HoboStd", textSize, text)+img[1].getImgWidth()*4;
				}
			// Only the right cap's load state is checked. If it failed, size becomes 50x50 and the
			// initial 50x50 frame stays.
			if(img[2].loadedSuccessfull){
				size.setSize(wi, img[0].getImgHeight());
				setFrame(0, 0, size.width, size.height);
			}
			else
				size.setSize(50, 50);
			this.action = action;
			this.receiver = receiver;

	}
	
	/**
	 * Every button gets the widest label's width so the columns line up. With a 10-pixel middle
	 * tile, texts of 120 and 180 pixels both give buttons 220 wide. img[1] is loaded first so
	 * labels can be measured before any button exists.
	 */
	public static ThreePatchButton[] createButtons(String[] texte, int baseAction, 
			ActionReceiver receiver){
		ThreePatchButton[] ret = new ThreePatchButton[texte.length];
		img[1] = MenuMaster.getImageLocal("menu/button-02.png");
		int textS = img[1].getImgHeight()*3/6;
		int maxWi = 0;
		for(int i=0;i<texte.length;i++){
			int wi = Nativ.getStringWidth("HoboStd", textS, texte[i])+img[1].getImgWidth()*4;
			if(wi>maxWi)
				maxWi = wi;
		}
		for(int i=0;i<texte.length;i++){
		ret[i] = new ThreePatchButton("menu/button", 
				texte[i],
				maxWi, baseAction+i, receiver);
		}
		return ret;
	}
	
	public void setText(String text){
		textSize = img[1].getImgHeight()*3/6;
		this.text = text;	
		int wi = -1;
			if(wi==-1){
				wi = Nativ.getStringWidth("HoboStd", textSize, text)+img[1].getImgWidth()*4;
				}
				if(img[2].loadedSuccessfull){
					size.setSize(wi, img[0].getImgHeight());
					// The center is saved and restored so that resizing keeps the button in place
					// instead of moving it to the origin.
					JvPoint c = getCenter();
					setFrame(0, 0, size.width, size.height);
					setCenter(c);
				}
				else
					size.setSize(50, 50);
				repaint();
	}
			
	public void draw(Object g){
		if(img[2].loadedSuccessfull){
			// Middle tiles run from the left cap's edge up to the right cap. The caps are drawn
			// afterwards, so they cover any tile overlap.
			for(int x=img[0].getImgWidth();
					x < getWidth()-img[2].getImgWidth();
					x+=img[1].getImgWidth()){
				Nativ.drawImage(g, img[1], x, 0);
			}
			Nativ.drawImage(g, img[0], 0, 0);
			Nativ.drawImage(g, img[2], getWidth()-img[2].getImgWidth(), 0);
			// White text fills the whole button box, shifted down by a sixth of the tile height.
			Nativ.setColor(g, 0xffffff);
			Nativ.drawString(g, "HoboStd", textSize, text, 0, img[1].getImgHeight()/6, 
					getWidth(), getHeight());
		}
		super.draw(g);
	}
	public void motionEvent(GeneralMotionEvent event) {
		if(enabled&&event.lastAction==0&&receiver!=null){
			if(Factory.getMConfig().isSound())
				MenuMaster.playSoundFX("sound/button.mp3");
			receiver.action(action);
		}
	}
	
	public void setEnabled(boolean enabled) {
		// Only a real change does anything. A visible button fades to full or half opacity over 5
		// steps, while a hidden one changes alpha at once.
		if(this.enabled != enabled){
			this.enabled = enabled;
			if(isVisible()){
				NativAnimation anim = new NativAnimation(this);
				anim.setType(1);
				anim.setDuration(5);
				anim.setAlpha(enabled?1f:0.5f);
				addAnimation(anim);
			}
			else{
				setAlpha(enabled?1f:0.5f);
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}			
	
	public ActionReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(ActionReceiver receiver) {
		this.receiver = receiver;
	}
}
