/*
 * Shows a submenu of on/off rows for boolean settings, with a back button below them. Each row is
 * an inner Option view with a label, help text and a checkbox image pair, created on the first
 * start and stacked in the middle of a cached background rectangle. Tapping a row packs its new
 * state and action id into one int for Options.action, which writes the setting to MetroMConfig.
 * Config-change callbacks then mirror or resync the rows. Stopping the menu after any change saves
 * the config and pushes an update to the web server.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MConfigChangedListener;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.MetroMConfig;
import de.nornelin.menu.ThreePatchButton;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.MetroBSWWeb;

import org.json.JSONException;

public class Options extends Submenu implements ActionReceiver, MConfigChangedListener{

  /**
   * Stays null until the first start(). The last entry must be the sound row, because action case
   * 0 and configChanged update options[options.length-1] for sound.
   */
  Option[] options;
  /**
   * Shared by all rows and set once by the first Option.setText to the larger screen side divided
   * by 20, for example 1920x1080 gives 96. layout() also uses it as the cap on the gap between
   * rows.
   */
  int fontSize=-1;
  ThreePatchButton zurueck;

  /**
   * Cleared by start() and set by any action or config change while the rows exist. stop() saves
   * only when it is set.
   */
  boolean changed;
  public Options(int id){
    super(id);
    MetroMConfig.get().addConfigChangedListener(this);
    zurueck=ThreePatchButton.createButtons(new String[]{MenuMaster.getText("Zurueck")}, 0, this)[0];

    addView(zurueck);
    layout();
  }

  public void languageChanged(){
    zurueck.setText(MenuMaster.getText("BtnZurueck"));
    if(options!=null){
      for(Option o: options){
        o.setText(o.text);
      }
    }
    super.languageChanged();
  }
  
  @Override
  public void action(int action){
    boolean yes=true,no=false;
    // upper bits carry the option state, lower 10 bits the action id
    int subAction=action>>10;
    action&=0x3ff;
    MetroMConfig config=MetroMConfig.get();
    // The back action (0) also sets this, so leaving through the back button always saves on
    // stop().
    changed=true;
    switch(action){

    case 0:
        if(MenuMaster.modalDialog!=null){
            // While a modal dialog is open, the sound row is resynced with the stored sound
            // setting before going back.
            options[options.length-1].setOn(config.isSound());
        }
      MenuMaster.back();
      break;
    case 10:
      config.set("rightHanded", subAction==1?yes:no);
      break;
    case 11:
      config.set("showHelp", subAction==1?yes:no);
      break;
    case 12:
      config.set("animations", subAction==1?yes:no);
      break;
    case 13:
      config.set("sound", subAction==1?yes:no);
      break;
    case 14:
      config.set("backgroundMusic", subAction==1?yes:no);
      if(subAction==1){
        MenuMaster.backgroundMusic.start();
      }else{
        MenuMaster.backgroundMusic.stop();
      }
      break;
    }
  }

  @Override
  public void layout(){
    super.layout();

    // The bottom fifth is the button band. The back button is scaled to 60% of that band and
    // centred so its lower edge sits on the bottom of the view.
    int bottomHeight=getHeight()/5;
    
    double buttonScale=bottomHeight*0.6/zurueck.getHeight();
    zurueck.setCenter(getWidth()/2, (int) (getHeight()-zurueck.getHeight()/2*buttonScale));
    zurueck.setScale(buttonScale);
    if(options!=null){

      Rectangle bg=getBgRect();
      int h=0,i;

      for(i=0;i<options.length;i++){
        h+=options[i].getHeight();
      }
      // Free height split into count+1 slots, capped at fontSize. For example, a background 700
      // high with rows totalling 500 and 5 rows gives 200/6=33.
      int gap=Math.min((bg.height-h)/(options.length+1), fontSize);

      // Centres the block of rows plus count-1 gaps. With the numbers above, (700-(4*33+500))/2 =
      // 34 below bg.y.
      int y=bg.y+(bg.height-(((options.length-1)*gap)+h))/2;
      int w=0;
      for(i=0;i<options.length;i++){
        if(options[i].getWidth()>w) w=options[i].getWidth();
      }
      // Half the widest row's width. Every row is then pushed to the right or left edge of that
      // shared column, following its handedness.
      w=w/2;
      int yOff;
      for(i=0;i<options.length;i++){
        yOff=options[i].getHeight()/2;
        y+=yOff;
        if(options[i].rightHanded){
          options[i].setCenter(bg.x+(bg.width/2)+w-options[i].getWidth()/2,y);
        }else{
          options[i].setCenter(bg.x+(bg.width/2)-w+options[i].getWidth()/2,y);
        }
        y+=gap+yOff;
      }
    }
  }

  @Override
  public void start(int page){
    if(options==null){
      MetroMConfig config=MetroMConfig.get();
      options=new Option[]{
        new Option("Rechtshaender", 10, this, config.optBoolean("rightHanded", true)),
        new Option("ZeigeHilfe", 11, this, config.optBoolean("showHelp", false)),
        new Option("Animationen", 12, this, config.optBoolean("animations", true)),
        new Option("Musik", 14, this, config.optBoolean("backgroundMusic", true)),
        new Option("Soundeffekte", 13, this, config.optBoolean("sound", true))
      };
      for(int i=0;i<options.length;i++){
        addView(options[i]);
      }
    }
    // languageChanged refreshes all labels on every start, and layout then places the rows with
    // their new sizes.
    changed=false;
    languageChanged();
    layout();
    super.start(page);
  }

  public void stop(){
    if(changed){
      MenuData.writeConfig();
      try {
        // A JSONException from the put is ignored, and the server update below still runs.
        Factory.getMConfig().put("modifiedSinceLastOnlineCompare", true);
      } catch (JSONException ex) {
      }
      ((MetroBSWWeb)MenuMaster.bswWeb).doConfigUpdate(true);
    }
    super.stop();
  }

  public void rundo(){

    super.rundo();
  }

  public JvPoint getPos(){
    Dimension d=MenuMaster.getScreenSize();
    return new JvPoint(d.width/2, d.height/2);
  }

  Rectangle bgRect;

  /**
   * Computed once and then cached. With a height of 1000 it starts at y=100 and is
   * 1000-(200+100)=700 high, ending at 800 and leaving the bottom 200 for the button band.
   */
  public Rectangle getBgRect(){
    if(bgRect==null){
      int bottomHeight=getHeight()/5;
      bottomHeight+=getHeight()*10/100;
      bgRect=new Rectangle(0,getHeight()*10/100,getWidth(),getHeight()-bottomHeight);
    }
    return bgRect;
  }

  public void draw(Object canvas){
    // Draws a half-transparent panel from 8% of the height downward, then a grey 8px outline inset
    // by 4px, with corner radius height/45.
    Nativ.setColor(canvas,0,128);
    int top=getHeight()*8/100;
    Nativ.fillRoundRect(canvas,0,top,getWidth(),getHeight()-top,getHeight()/45);
    Nativ.setLineStyle(canvas,0xc0c0c0, 8.0);
    Nativ.setColor(canvas,0xc0c0c0,128);
    Nativ.drawRoundRect(canvas,4,4+top,getWidth()-8,getHeight()-8-top,getHeight()/45);
  }


  public void configChanged(String name, Object oldValue, Object newValue){
    // Ignored until the rows exist. A handedness change mirrors every row, and a sound change
    // resyncs the last row's checkbox.
    if(options!=null){
      changed=true;
      if("rightHanded".equals(name)){
        for(Option o : options){
          o.rightHanded=(Boolean) newValue;
          o.layout();
        }
        
      }
      if("sound".equals(name)){
        options[options.length-1].setOn(MetroMConfig.get().isSound());
      }
      layout();
    }
  }

  class Option extends JavaView implements ActionReceiver{
    String text;
    TextView tv,tvHelp;
    /**
     * Read from config when the row is built and later overwritten by configChanged.
     */
    boolean rightHanded=MetroMConfig.get().optBoolean("rightHanded", true);
    int actionId;
    ActionReceiver listener;
    boolean on;
    ImageButton[] buts;
 
    public Option(String text, int actionId, ActionReceiver listener, boolean on){
      this.actionId=actionId;
      this.listener=listener;
      this.on=on;
      buts=new ImageButton[]{
        new ImageButton("menu/check_off.png", 0, this),
        new ImageButton("menu/check_on.png", 1, this)
      };
      addView(buts[0]);
      addView(buts[1]);
      // this.on is already set, so setText picks the right handedness label; setText also creates
      // tv, which setOn uses for that row.
      setText(text);
      setOn(on);
    }

    /**
     * text holds the key itself. The help key is the key plus "Hilfe", and when the handedness row
     * is off its label key gets "_left". The first call creates both TextViews; later calls only
     * update their text and width. Each frame is padded by fontSize/8 in height.
     */
    public void setText(String text){
      this.text=text;
      String helpText=MenuMaster.getText(text+"Hilfe");
      if(text!=null&&text.equals("Rechtshaender")){
        text+=on?"":"_left";
      }
      text=MenuMaster.getText(text);
      Dimension dim=MenuMaster.getScreenSize();
      if(fontSize<0){
        fontSize=Math.max(dim.height,dim.width)/ 20;
      }
      Rectangle bg=Options.this.getBgRect();
      int maxWidth=bg.width;

      if(tv==null){
        
        tv=new TextView(text, "HoboStd", fontSize, maxWidth);

        tv.setColor(0xf6eebd);
        tv.setFontBorderColor(0x000000);
        tv.setAlign(1);
        addView(tv);
        tvHelp=new TextView(helpText, "HoboStd", fontSize/2, maxWidth);

        tvHelp.setColor(0xf6eebd);
        tvHelp.setFontBorderColor(0x000000);
        tvHelp.setAlign(1);
        addView(tvHelp);
      }else{
        tv.maxWidth=maxWidth;
        tv.setText(text);
        tvHelp.maxWidth=maxWidth;
        tvHelp.setText(helpText);
      }
      
      tv.setFrame(0, 0, tv.getWidth(), tv.getHeight()+fontSize/8);
      tvHelp.setFrame(0, 0, tvHelp.getWidth(), tvHelp.getHeight()+fontSize/8);
      layout();
    }
    void setOn(boolean on){
      this.on=on;
      // the handedness option always shows the checked box and switches its label instead
      if(text!=null&&text.equals("Rechtshaender")){
        tv.setText(MenuMaster.getText(text+(on?"":"_left")));
        buts[0].setVisibleState(false);
        buts[1].setVisibleState(true);
      }else{
        buts[0].setVisibleState(!on);
        buts[1].setVisibleState(on);
      }
    }
    @Override
    public void layout(){
      super.layout();
      // Row height is label plus help. The checkboxes are scaled to 1.3 times the label height,
      // and bw reserves the scaled checkbox width plus 10%. Texts are centred in the rest of the
      // width, with the checkbox on the right edge or the left edge.
      int h=tv.getHeight()+tvHelp.getHeight();
      Rectangle bg=Options.this.getBgRect();
      for(ImageButton b: buts){
        b.setScale(tv.getHeight()*1.3/b.getHeight());
      }
      setFrame(0, 0, (int)(bg.width*0.9), h);
      int bw=(int) (buts[0].getWidth()*buts[0].getScaleX()*1.1);
      int w=getWidth()-bw;
      if(rightHanded){
        tv.setCenter(w/2,tv.getHeight()/2);
        tvHelp.setCenter(w/2,tv.getHeight()+tvHelp.getHeight()/2);
        for(ImageButton b: buts){
          b.setCenter(getWidth()-(int)(b.getWidth()*b.getScaleX()/2),h/2);
        }
      }else{
        tv.setCenter(w/2+bw,tv.getHeight()/2);
        tvHelp.setCenter(w/2+bw,tv.getHeight()+tvHelp.getHeight()/2);
        for(ImageButton b: buts){
          b.setCenter((int)(b.getWidth()*b.getScaleX()/2),h/2);
        }
      }
    } 

    public void action(int action){
      // The state is flipped first, so bit 10 of the value passed on carries the new state. For
      // example, turning sound on sends (1<<10)|13 = 1037.
      setOn(!on);
      listener.action((on?1:0)<<10|actionId);
    }

  }
}
