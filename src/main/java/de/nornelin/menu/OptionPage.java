/*
 * Settings page that hosts a single Options submenu. start throws away any old submenu and builds
 * a fresh one, and stop tears it down. layout and rundo forward to the current submenu.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.ImageView;
import de.nornelin.menu.sub.Options;
import de.nornelin.menu.sub.Submenu;

public class OptionPage extends MetroBasePage implements ActionReceiver{
	ImageView boxBg;
	
	
	public OptionPage(String name, int page) {
		super(name, page, 0);
		menus = new Submenu[]{
				new Options(0),
		};
	}
	
	@Override
	public void setLanguage(String lang){
		super.setLanguage(lang);
	}
	
	public void layout(){
		doLayout();
		super.layout();
	}
	public void doLayout(){
		Dimension d = MenuMaster.getScreenSize();
		if(d.width<d.height){
			int temp = d.width;
			d.width = d.height;
			d.height = temp;
		}
		if(currentMenu!=null){
			currentMenu.layout();
		}
	}

	/**
	 * Action 0 is the only one handled, and it returns to the previous page.
	 */
	public void action(int action) {
		switch(action){
		case 0: MenuMaster.back(); break;
		}
	}
	
	public void start(int formerPage){
		super.start(formerPage);
		// Discards a submenu left from an earlier visit, so setSubmenu(0) starts from a fresh
		// state.
		if(currentMenu!=null){
			currentMenu.removeView(null);
			currentMenu.stop();
			currentMenu = null;
		}
		subPage = -1;
		setSubmenu(0);
		layout();
		repaint();
	}
	
	public void stop(){
		super.stop();
		if(currentMenu!=null){
			currentMenu.removeView(null);
			currentMenu.stop();
			currentMenu = null;
		}
	}	
	
	public void rundo(){
		super.rundo();
		if(currentMenu!=null){
			currentMenu.rundo();
		}
	}
}
