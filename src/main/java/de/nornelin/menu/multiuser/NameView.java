/*
 * Draws a name over a background image and forwards all touches to motionTarget. The font size
 * starts high and shrinks by 1 until the text fits: online, a bordered font from 80% of the height
 * fitting 90% of the width; otherwise, plain black text from 16.5% of the height fitting 60%, set
 * low in the view.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.nativ.Nativ;

public class NameView extends ImageView {

	String name;
	boolean onlinePage;
	JavaView motionTarget;
	public NameView(JavaView motionTarget, boolean onlinePage) {
		super(onlinePage?"menu/multiuser/bg_name.png":"menu/multiuser/bg_name_metro.png");
		this.onlinePage=onlinePage;
		this.motionTarget=motionTarget;
	}
	public void draw(Object g){
		super.draw(g);
		if(name!=null && !name.isEmpty()){
			if(onlinePage){
				int fs = (int)(getHeight()*0.8);
				// With height 50 the search starts at 40, stopping at 1 if even that is too wide.
				while(fs>1 && Nativ.getStringWidth("AlegreyaSans-ExtraBold", fs, name)>getWidth()*0.9){
					fs--;
				}
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", fs, name,	0, (int)((getHeight()*0.8-fs)/2), getWidth(), getHeight(), 1, 0x883719, 16777215);
			}else{
				int fs = (int)(getHeight()*0.165);
				while(fs>1 && Nativ.getStringWidth("HoboStd", fs, name)>getWidth()*0.6){
					fs--;
				}
				Nativ.setColor(g, 0);
				Nativ.drawString(g, "HoboStd", fs, name, 0, (int)(getHeight()*0.825-fs/2), getWidth(), getHeight());
			}
		}
	}
	public void motionEvent(GeneralMotionEvent me){
		motionTarget.motionEvent(me);
	}
	public void setName(String name){
		this.name=name;
		repaint();
	}

}
