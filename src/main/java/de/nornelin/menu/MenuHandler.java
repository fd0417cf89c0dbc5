/*
 * Reads the "menu_json" resource, joins it through MenuData.getJSON, and registers each entry of
 * "pages" by its "name". Page keeps an entry's JSON and builds a new MenuBasePage from it,
 * creating components from "subs" by class name just as MenuBaseComponent.create does.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuHandler {
    /**
     * Hashtable.put replaces an earlier page that has the same name; a page without a name is
     * stored under "".
     */
    Hashtable<String,Page> pages=new Hashtable<>();
    public MenuHandler(){
        Vector<String> lines= Nativ.readResourceFile("menu_json");
        // An empty resource leaves the table empty.
        if(!lines.isEmpty()){
            try{
                JSONObject main=new JSONObject(MenuData.getJSON(lines));
                main.optInt("version",0);
                JSONArray array=main.optJSONArray("pages");
                if(array!=null){
                    for(int i=0;i<array.length();i++){
                        // getJSONObject throws on a non-object entry. The outer catch then stops
                        // the loop, and only the pages already added are kept.
                        Page p=this.new Page(array.getJSONObject(i));
                        pages.put(p.name,p);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    class Page {
        JSONObject info;
        String name="";
        public Page(JSONObject info){
            name=info.optString("name","");
            this.info=info;
        }
        /**
         * Each call returns a fresh page with state 7. An element that fails is printed and
         * skipped.
         */
        public MenuBasePage createPage(){
            MenuBasePage page=new MenuBasePage(name,7);
            try{
                JSONArray array=info.optJSONArray("subs");
                if(array!=null){
                    for(int i=0;i<array.length();i++){
                        try {
                            Class clazz=Class.forName("de.nornelin.menu.elements."+array.optJSONObject(i).optString("type"));
                            Constructor con=clazz.getConstructor(JSONObject.class);
                            MenuBaseComponent c= (MenuBaseComponent) con.newInstance(array.optJSONObject(i));
                            c.create();
                            page.addView(c);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return page;
        }
    }
}
