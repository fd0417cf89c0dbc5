/*
 * Shows a tutorial panel for one help step at a time: a character image, a heading, an
 * illustration and body text, all read from texts keyed Tut_<id>_Place, _Mark, _Action, _Image,
 * _Head and _Text. setHelp switches steps, reports the finished step to the board or current menu
 * page, rebuilds the arrow pointers and positions the panel, and layout then fills it. A step
 * whose action text contains follow- gets a forward button and a full-screen blocker behind the
 * panel, and click moves to the step named after that prefix; other steps get a close button that
 * ends the tutorial.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroBasePage;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class MetroHelp extends JavaView{

	/**
	 * The panel starts 10 by 10 and gets its real frame in setHelp; the character image and both
	 * buttons are added to the parent rather than to the panel, so they are placed in parent
	 * coordinates.
	 */
	public MetroHelp(JavaView parent) {
		super(new Rectangle(0, 0, 10, 10));
		this.parent=parent;
		knilch = new ImageView("game/tutor.png");
		tv = new TextView(".", "HoboStd", getHeight() / 20,
				 Nativ.getScreenWidth() / 2);
		hv = new TextView(".", "HoboStd", getHeight() / 20,
				 getWidth());
		iv = new ImageView("menu/multiuser/bg_extensions.png");

		setZ(901);
		knilch.setZ(902);
		parent.addView(this);
		parent.addView(knilch);

		// Both buttons go to click, which picks between advancing and closing from the active
		// step's action text.
		fwd = new ImageButton("game/forward.png", 0, new ActionReceiver() {
			@Override
			public void action(int action) {
				click();
			}

		});
		close = new ImageButton("game/close.png", 0, new ActionReceiver() {
			@Override
			public void action(int action) {
				click();
			}

		});
		close.setZ(902);
		fwd.setZ(902);

		parent.addView(close);
		parent.addView(fwd);
		addView(tv);
		addView(iv);
		addView(hv);
		fwd.setVisibleState(false);
		close.setVisibleState(false);
		knilch.setVisibleState(false);
	
	}
	
	int active = -1;
	
	Vector<Pointer> points=new Vector<Pointer>();
	
	JavaView parent;

	ImageView knilch;
	TextView tv;
	TextView hv;
	ImageView iv;
	ImageButton fwd;
	ImageButton close;
	/**
	 * hi and pi are the panel height and top as percentages of the screen height, read from the
	 * Place text.
	 */
	int hi, pi;

	public void setPlaces() {
		for (Pointer p:points) p.layout();
		
	}
	public void setHelp(int id){
		// Leaving one step for a different id, including closing with -1, reports the old step
		// with its action text.
		if(active>-1 && active!=id){
			int oact=active;
			active=id;
			if (MenuMaster.curPage==1)
				MetroBoard.self.helpDone(oact,MenuMaster.getText("Tut_"+oact+"_Action"));
			else
			{JavaView p=MenuMaster.backGrounds[MenuMaster.curPage];
			if (p instanceof MetroBasePage){
				((MetroBasePage)p).helpDone(oact,MenuMaster.getText("Tut_"+oact+"_Action"));
			}}
			
			
		}
		active=id;
		for (Pointer pointer : points) {
			pointer.removeView(null);
		}
		points.clear();
		if (id==-1){
			knilch.setVisibleState(false);
			fwd.setVisibleState(false);
			close.setVisibleState(false);
			setVisibleState(false);
			if (blocker!=null){
				blocker.removeView(null);
			}
		}else{
			String[] pos;
		
		pos =MenuMaster.getText("Tut_"+active+"_Place").split(",");
		hi = Integer.parseInt(pos[0]);
		pi = Integer.parseInt(pos[1]);
		String[] marker =MenuMaster.getText("Tut_"+active+"_Mark").split(",");
		
		// A marker text that begins with its own lookup key adds no pointers; otherwise each
		// comma-separated entry is the id of a view to point at.
		if (!marker[0].startsWith("Tut_"+active+"_Mark"))
		for (int i=0;i<marker.length;i++){
		Pointer p=new Pointer(Integer.parseInt(marker[i]));
		points.add(p);
		
		parent.addView(p);
		p.layout();
		p.setZ(400);
		p.animate();
		}
		
		
		var kniW = knilch.getScaledWidth();
		var kniH = knilch.getScaledHeight();
			// Example: screen height 1000 and Place 30,60 put the panel top at 600 and its height
			// at 300, so the character is centered at y 900 minus a quarter of its height.
			setFrame(kniW * 60 / 100, Nativ.getScreenHeight() * pi / 100,
			 Nativ.getScreenWidth() - kniW * 3 / 4,
			 Nativ.getScreenHeight() * hi / 100);

			knilch.setCenter(kniW / 2, Nativ.getScreenHeight() * pi / 100
					+ Nativ.getScreenHeight() * hi / 100 - kniH / 4);
			layout();
		if (MenuMaster.getText("Tut_"+active+"_Action").indexOf("follow-")>-1){
		fwd.setCenter(Nativ.getScreenWidth() - kniW / 2, Nativ.getScreenHeight()
				* pi / 100 + Nativ.getScreenHeight() * hi / 100);
		fwd.setVisibleState(true);
		close.setVisibleState(false);
		
		// The blocker is created once and re-added for each follow step, at z 900, just below the
		// panel.
		if (blocker==null){
		blocker=new JavaView(new Rectangle(0,0,Nativ.getScreenWidth(),Nativ.getScreenHeight()));
		}
		blocker.setZ(900);
		parent.addView(blocker);
		blocker.setCenter(Nativ.getScreenWidth()/2, Nativ.getScreenHeight()/2);
		}
		else{
			if (blocker!=null){
				blocker.removeView(null);
			}
		close.setCenter(Nativ.getScreenWidth() - kniW / 2, Nativ.getScreenHeight()
				* pi / 100);
		fwd.setVisibleState(false);
		close.setVisibleState(true);
		}
		knilch.setVisibleState(true);
		setVisibleState(true);
		}
	}
	JavaView blocker;
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		if(event.lastAction==1){
	
		}
		
	}
	
	private void click(){
		// substring(7) skips the seven characters of follow-, so follow-12 leads to step 12; the
		// action text must start with that prefix.
		if(MenuMaster.getText("Tut_"+active+"_Action").indexOf("follow-")>-1)
			setHelp(Integer.parseInt(MenuMaster.getText("Tut_"+active+"_Action").substring(7)));
		else{
			setHelp(-1);
		}
		
	}

	private int border;
	Rectangle head;
	Rectangle left;
	Rectangle right;
	@Override
	public void layout() {
		if (active==-1) return;
		// Example: panel width 800 and screen height 900 give border 20 and a 60 pixel header; a
		// 300 pixel panel leaves 300 - 60 - 60 = 180 for the image and text row.
		border=getWidth()/40;
		var top=Nativ.getScreenHeight()/15;
		Image img;
		img=MenuMaster.getImageLocal(MenuMaster.getText("Tut_"+active+"_Image"));
		var bottomH=getHeight()-border*3-top;
		iv.setImage(img);
		iv.scaleToHeight(bottomH);
		var imgW=iv.getScaledWidth();
		
		head=new Rectangle(border,border,getWidth()-2*border,top);
		left=new Rectangle(border,border*2+top,border+imgW,bottomH);
		right=new Rectangle(left.x+left.width,border*2+top,getWidth()-2*border-left.width,bottomH);
		
		
		iv.setCenter(left.x+left.width/2, left.y+left.height/2);
		hv.setFullWidth(head.width,0.7);
		hv.setFontSize(top);
		hv.setText(MenuMaster.getText("Tut_"+active+"_Head"));
		hv.setCenter(head.x+head.width/2, head.y+head.height/2);
		
		
		tv.setFullWidth(right.width,0.7);
		tv.setMaxHeight(right.height);
		tv.setFontSize(60);
		tv.setText(MenuMaster.getText("Tut_"+active+"_Text"));
		tv.setCenter(right.x+right.width/2, right.y+right.height/2);
		
		
	}
	@Override
	public void draw(Object gr) {
		
		// Translucent white fill, then a dark outline inset by border/4 and border/4 thick.
		Nativ.setColor(gr, 0xffffff,160);
		Nativ.fillRoundRect(gr, 0,0, getWidth(), getHeight(),getWidth()/20);
		Nativ.setColor(gr, 0,160);
		Nativ.setLineStyle(gr, 0,border/4.0);
		 Nativ.drawRoundRect(gr, 0 + border/4,0+border/4, getWidth()-border/2, getHeight()-border/2,getWidth()/20);
		
		
	}
	
	
	public int getActive() {
		return active;
	}
	
	class Pointer extends JavaView{
		public Pointer(int forId) {
			super(new Rectangle(0, 0, MetroBoard.imgs[89].getImgWidth(),
					MetroBoard.imgs[89].getImgHeight()));
			setIgnoreEvent(true);
			ofId=forId;
		}
		int ofId;
		
		@Override
		public void layout() {
			// Looked up in the parent on each layout, so the pointer follows the marked view; if
			// the id is not found, the pointer keeps its old place.
			JavaView v=MetroHelp.this.parent.findById(ofId);
			if (v!=null){
				Transform t=v.getTransformForParent(MetroHelp.this.parent);
				
				setCenter(t.getX(), t.getY());
				
			}
		}
		int animStep=-1;
		
		// arrow direction depends on the screen quadrant of the pointer
		public int getRotation(){
			// Example: a pointer in the lower right gives 180 + 45 = 225, in the upper left 45,
			// and in the lower left -45.
			int rot= getX()>Nativ.getScreenWidth()/2?180:0;
			if (rot==0)
				rot+=getY()>Nativ.getScreenHeight()/2?-45:45;
			else
				rot+=getY()>Nativ.getScreenHeight()/2?45:-45;
			return rot;
		}
		@Override
		public void animationFinished(NativAnimation n) {
			// Each finished pulse queues the next, with scale 0.8 on even steps and 1.2 on odd
			// ones, so the loop runs until the pointer is detached and animStep resets to -1.
			if (parentView==null) animStep=-1;
			if (animStep>-1){
				if (n!=null){
					var rot=getRotation();
					NativAnimation pulse= new NativAnimation(this);
					pulse.setRotateScale((animStep%2==1?1.2:0.8),(animStep%2!=1?0.8:1.2), rot);
					pulse.setDuration(6);
					addAnimation(pulse);					
				}else{
					

					var rot=getRotation();
					NativAnimation pulse= new NativAnimation(this);
					pulse.setRotateScale((animStep%2==1?1.2:0.8),(animStep%2!=1?0.8:1.2), rot);
					pulse.setDuration(6);
					addAnimation(pulse);
				}
				animStep++;
			}
			super.animationFinished(n);
		}
		
		
		public void animate(){
			animStep=0;
			animationFinished(null);
		}

		@Override
		public void draw(Object g) {
			Nativ.drawImage(g, MetroBoard.imgs[89], 0, 0);
		}
		
	}
	
}
