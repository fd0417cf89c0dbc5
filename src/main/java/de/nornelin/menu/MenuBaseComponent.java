/*
 * Builds a menu element and its whole subtree from a JSON description, then places it inside its
 * parent by percentages. The constructor takes the unscaled size from "width"/"height". create()
 * builds each child from the "subs" array and adds it. layout() asks the parent for this element's
 * grid cell using this element's "index", shrinks that cell by the "left"/"top"/"right"/"bottom"
 * margins, and then applies the mode named in "fitWith".
 */
package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuBaseComponent extends JavaView{
    /**
     * Read again on every layout() call, so a change here takes effect at the next layout.
     */
    public JSONObject info;

    public MenuBaseComponent(JSONObject info){
        // Bounds start at 0,0 and default to 100x100; the scale modes in layout() divide by this
        // unscaled size.
        super(new Rectangle(0,0,info.optInt("width", 100),info.optInt("height", 100)));
        this.info=info;
    }
    @Override
    public void draw(Object gr){

    }
    public void create(){
        try {
            JSONArray array = info.optJSONArray("subs");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // "type" must name a class in de.nornelin.menu.elements that has a public
                        // constructor taking a JSONObject. A failing entry is printed and skipped,
                        // and the rest still load.
                        Class clazz = Class.forName("de.nornelin.menu.elements." + array.optJSONObject(i).optString("type"));
                        Constructor con = clazz.getConstructor(JSONObject.class);
                        MenuBaseComponent c = (MenuBaseComponent) con.newInstance(array.optJSONObject(i));
                        // The child builds its own subtree before it is attached, so the tree is
                        // built depth first.
                        c.create();
                        addView(c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void setLanguage(String lan){
    }
    /**
     * Returns the child's cell in percent of this element, from a "grid" of the form "WxH",
     * filling rows left to right. Example: grid "3x2" and index 4 give x=33*(4%3)=33,
     * y=50*(4/3)=50 and size 33x50. Because of integer division, three columns cover only 99. With
     * no grid, the cell is the whole area.
     */
    public Rectangle getRectFor(int index){
        Rectangle r;
        if(!info.optString("grid","").equals("")){
            String[] grid=info.optString("grid","1x1").split("x");
            int w= Integer.parseInt(grid[0]);
            int h= Integer.parseInt(grid[1]);
            r=new Rectangle(100/w*(index%w),100/h*(index/w),100/w,100/h);
        }else{
            r=new Rectangle(0,0,100,100);
        }
        return r;
    }
    @Override
    public void layout(){
        if(info.optString("size","").equals("fill")){
        }else if(info.optString("size","").equals("contain")){

        }
        Rectangle r=new Rectangle(0,0,100,100);
        // Only a parent of this type supplies a grid cell; any other parent gives the full
        // 0,0,100,100.
        if(parentView instanceof MenuBaseComponent){
             r=((MenuBaseComponent)parentView).getRectFor(info.optInt("index",0));
        }
        // Margins are percent of the cell, so the inner width is 100-left-right.
        Rectangle inner=new Rectangle(info.optInt("left",0),info.optInt("top",0),100-(info.optInt("right",0)+info.optInt("left",0)),100-(info.optInt("bottom",0)+info.optInt("top",0)));
        //layouting
        int w=parentView.getWidth()*r.width/100;
        int h=parentView.getHeight()*r.height/100;
        int x=parentView.getWidth()*r.x/100;
        int y=parentView.getHeight()*r.y/100;
        x+=(inner.x*w)/100;y+=(inner.y*h)/100;
        w=(inner.width*w)/100;h=(inner.height*h)/100;
        // Every mode except the default keeps the frame size and scales about the target centre.
        // "scale" stretches each axis separately, "scaleY" and "scaleX" use one ratio for both
        // axes, "contain" takes the smaller ratio and "fill" the larger. Any other value sets the
        // frame directly.
        if(info.optString("fitWith","resize").equals("scale")){
            this.setRotateScale((double)w/getWidth(),(double)h/getHeight(),0.0);
            int cx=x+w/2;
            int cy=y+h/2;
            setCenter(cx,cy);
        }else if(info.optString("fitWith","resize").equals("scaleY")){
            this.setRotateScale((double)h/getHeight(),(double)h/getHeight(),0.0);
            int cx=x+w/2;
            int cy=y+h/2;
            setCenter(cx,cy);
        }else if(info.optString("fitWith","resize").equals("scaleX")){
            this.setRotateScale((double)w/getWidth(),(double)w/getWidth(),0.0);
            int cx=x+w/2;
            int cy=y+h/2;
            setCenter(cx,cy);
        }else if(info.optString("fitWith","resize").equals("contain")){
            double sc = Math.min((double)w/getWidth(),(double)h/getHeight());
            this.setRotateScale(sc,sc,0.0);
            int cx=x+w/2;
            int cy=y+h/2;
            setCenter(cx,cy);
        }else if(info.optString("fitWith","resize").equals("fill")){
            double sc = Math.max((double)w/getWidth(),(double)h/getHeight());
            this.setRotateScale(sc,sc,0.0);
            int cx=x+w/2;
            int cy=y+h/2;
            setCenter(cx,cy);
        }else {
            setFrame(x, y, w, h);
        }
        super.layout();
    }
}
