/*
 * Hosts the single LocalA submenu and, on each start, decides the static startMode that
 * LocalA.layout() reads. Coming from any page but 2, it resets the server mode, shows dialog 14
 * when a saved "localGame" exists, and uses one button; returning from page 2, it offers
 * new/restore only if that save exists.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroBasePage;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class LocalPage extends MetroBasePage {

	public static int startMode=0;
	public static final int START_MODE_ONE_BUTTON =0;
	public static final int START_MODE_TWO_BUTTONS =1;

	public LocalPage(String bgImage, int menuAnz) {
		super(bgImage,menuAnz,0);
		menus = new Submenu[] {
				new LocalA(0)
		};
	}
	@Override
	public void start(int lastPage) {
		super.start(lastPage);
		// The previous submenu is torn down, and subPage is reset before setSubmenu(0) reselects
		// LocalA.
		if(currentMenu!=null){
			currentMenu.removeView(null);
			currentMenu.stop();
			currentMenu=null;
		}
		subPage=-1;
		setSubmenu(0);
		if(lastPage!=2){
			//Prüfe ob Gespeichertes Spiel vorliegt
			MenuMaster.server.setModus(0);
			if(Nativ.fileExists("localGame")){
				MenuMaster.addModalDialog(14);
			}
			startMode=START_MODE_ONE_BUTTON;
		}else{
			if(Nativ.fileExists("localGame")){
				startMode=START_MODE_TWO_BUTTONS;
			}else{
				startMode=START_MODE_ONE_BUTTON;
			}
		}
		layout();
	}
	public void helpDone(int id, String state){
		super.helpDone(id, state);
		if(subPage==0){ //LocalA
			((LocalA)menus[0]).helpDone(id,state);
		}
	}



}
