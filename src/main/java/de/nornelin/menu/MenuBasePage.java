/*
 * Hosts an array of submenus, shows at most one at a time, and slides between them. subPage holds
 * the shown index, or -1 when none is shown, and currentMenu holds the matching instance. The page
 * fades itself in and out when shown or hidden. Each tick it forwards to the open submenu and can
 * refresh the online player list. Its saved state is just the submenu index, stored as a string
 * and parsed back on restore.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.multiuser.OnlinePage;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

import java.io.Serializable;

public class MenuBasePage extends BackgroundView{
    /**
     * Index into menus, or -1 when no submenu is open.
     */
    public int subPage=-1;
    public Submenu[] menus;
    public Submenu currentMenu;
    public MenuBasePage(String name,int state){
        super(name,state);
    }
    @Override
    public void setLanguage(String lan){
        super.setLanguage(lan);
        if(menus!=null)
            for(int i=0;i<menus.length;i++)
                if(menus[i]!=null)
                    menus[i].languageChanged();
        // Language changes go to the submenus and to any direct menu components, followed by a
        // relayout.
        for(JavaView c:this.childs){
            if(c instanceof MenuBaseComponent){
                ((MenuBaseComponent) c).setLanguage(lan);
            }
        }
        layout();
    }
    public int getSubmenu(){
        return subPage;
    }
    /**
     * Selecting the index already shown does nothing. The outgoing menu slides off to the right,
     * taking 8 ticks when closing and 14 when switching. The incoming menu is laid out, moved off
     * screen, then animated back to its laid-out position after a delay of 12.
     */
    public void setSubmenu(int page){
        if(subPage!=page) {
            int oldPage = subPage;
            subPage=page;
            Dimension d = MenuMaster.getScreenSize();
            if (currentMenu != null) {
                JvPoint p = currentMenu.getPos();
                NativAnimation anim = new NativAnimation(currentMenu);
                // Example: a 1000-wide screen and a 400-wide menu at scale 0.5 give a centre x of
                // 1200, fully off screen.
                anim.setCenter((int)(d.width+currentMenu.getWidth()*currentMenu.getScaleX()), p.y);
                anim.setDuration(page == -1 ? 8 : 14);
                anim.setCurve(1);
                currentMenu.stop();
                currentMenu.addAnimation(anim);
                currentMenu = null;
            }
            if (page > -1) {
                // page must be a valid, non-null index into menus.
                currentMenu = menus[page];
                currentMenu.start(oldPage);
                // Scaling so the height is 95% of the screen and attaching happen only on the
                // first show; later shows reuse the attached menu.
                if (currentMenu.parentView == null) {
                    currentMenu.setScale((d.height * .95)/currentMenu.getHeight());
                    addView(currentMenu);
                }
                currentMenu.layout();
                // Read after layout(), so p is the slide-in target.
                JvPoint p = currentMenu.getPos();
                currentMenu.setCenter((int)(d.width+currentMenu.getWidth()*currentMenu.getScaleX()), p.y);

                NativAnimation anim = new NativAnimation(currentMenu);
                anim.setCenter(p);
                anim.setDuration(14);
                anim.setCurve(2);
                anim.setDelay(12);
                currentMenu.addAnimation(anim);


            }
        }
    }
    @Override
    public void start(int formerPage) {
        super.start(formerPage);
    }
    @Override
    public void stop(){
        super.stop();
        if(currentMenu!=null)
            currentMenu.stop();
    }
    @Override
    public void rundo(){
        super.rundo();
        if(currentMenu!=null)
            currentMenu.rundo();
        MUser u=OnlineWrapper.getActiveUser();
        if(u!=null) {
            // Refreshes only when the user has an async handle and either the game page is current
            // with server mode 5 or page 2 is current.
            if (u.getAsync() != null && ((MenuMaster.curPage == OnlineWrapper.getGamePageIndex() && MenuMaster.server.modus == 5) || MenuMaster.curPage==2))
                ((OnlinePage) MenuMaster.backGrounds[2]).players.refreshList();
        }
    }
    @Override
    public NativAnimation showPage(int oldPage){
        ((BaseJavaView)MenuMaster.baseJavaView).setLogoPrz(0);
        Dimension d=MenuMaster.getScreenSize();
        setCenter(d.width/2,d.height/2);
        setAlpha(0);
        setZ(1);
        setVisibleState(true);
        NativAnimation ret=new NativAnimation(this);
        ret.setAlpha(1);
        ret.setDuration(8);
        return ret;
    }
    @Override
    public NativAnimation hidePage(int showNewPage){
        // Drops to z 0 so the incoming page draws above while this one fades out over 8 ticks.
        setAlpha(.99f);
        setZ(0);
        NativAnimation ret=new NativAnimation(this);
        ret.setAlpha(0);
        ret.setDuration(8);
        return ret;
    }
    @Override
    public Serializable[] storeState(){
        // With no submenu open, falls back to the base state.
        return subPage>-1?new Serializable[]{String.valueOf(subPage)}:super.storeState();
    }
    @Override
    public void restoreState(Object[] obs){
        // A null or empty array leaves the page unchanged. Only the first element is used, and a
        // value that is not a number makes parseInt throw.
        if(obs!=null&&obs.length>0){
            setSubmenu(Integer.parseInt(String.valueOf(obs[0])));
        }
    }
    @Override
    public void draw(Object gr){
        super.draw(gr);
        // The fill is painted after the base drawing, so it covers the whole page's background.
        Nativ.setColor(gr,0,120);
        Nativ.fillRect(gr,0,0,getWidth(),getHeight());
    }
}
