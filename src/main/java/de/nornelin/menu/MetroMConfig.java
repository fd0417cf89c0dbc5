/*
 * Reads display and sound preferences from JSON settings, each option defaulting to true when its
 * key is absent. get() casts the shared factory config, so that config must be this type.
 */
package de.nornelin.menu;

import org.json.JSONException;

public class MetroMConfig extends MConfig{
	public static MetroMConfig get(){
		return (MetroMConfig) Factory.getMConfig();
	}
	
	public MetroMConfig() {
		super();
	}
	
    public MetroMConfig(String json) throws JSONException{
        super(json);
    }

    @Override
	public boolean isJSON() {
		return true;
	}
	/**
	 * Inverted flag: a missing rightHanded key means right-handed, so this returns false.
	 */
	public boolean isLeft(){
		return !optBoolean("rightHanded", true);
	}
	public boolean isMusic(){
		return optBoolean("backgroundMusic", true);
	}
	@Override
	public boolean isSound(){
		return optBoolean("sound", true);
	}
	public boolean isAnimation(){
		return optBoolean("animations", true);
	}
	public boolean isHelp(){
		return optBoolean("showHelp", true);
	}
	
}
