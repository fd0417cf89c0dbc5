/*
 * Adds game counters (games, wins, points) and Glicko-2 rating fields to the base user.
 * getAdditionalData writes them as one space-separated string, and fromAdditionalData reads them
 * back by position. The inc methods bump the counters, and updateGlicko replaces all three rating
 * values at once.
 */
package de.nornelin.menu;

import de.nornelin.game.Glicko2;
import de.nornelin.nativ.Nativ;

import java.io.Serializable;

public class MetroMUser extends MUser implements Serializable{
	private static final long serialVersionUID = 4792350093515388275L;
	static final String[] names = new String[]{
		"M\u00e4dchen",
		"Reisende",
		"Lady",
		"Schaffner",
		"Kontroleur",
		"Baron",
		"Lokf\u00fchrer"
		};
	public MetroMUser(){
		
	}
	
	public int kiLevel;
	/**
	 * Derived from bot rather than the kiLevel field: any negative bot gives 0, and bot 2 gives 3.
	 */
	public int getKiLevel() {
		return bot > -1 ? bot+1 : 0;
	}

	public void init(){
		
	}
	
	@Override
	protected String getAdditionalData(){
		return kiLevel+" "+ (avatarImage!=null?avatarImage:"")+" "+anzSpiele+" "+anzSiege+" "+anzPunkte
				+" "+ratingGlicko+" "+ratingGlickoDev+" "+ratingVolatility;
	}
	@Override
	protected void fromAdditionalData(int version, String[] data){
		// Only the tokens present are read, so shorter data leaves the later fields at their
		// defaults. For indexes 2 to 7, an unparsable token sets the field to 0 instead of
		// throwing.
		for(int i=0;i<data.length&&i<9;i++){
			String s = data[i];
			switch(i){
				case 0: kiLevel = Integer.parseInt(data[0]);
				case 1: avatarImage = s; break;
				case 2: try{
					anzSpiele = Nativ.toInt(s);
				}
					catch(NumberFormatException e){
						anzSpiele = 0;
					}
					; break;
				case 3: try{
					anzSiege = Nativ.toInt(s);}
					catch(NumberFormatException e){
						anzSiege = 0;
					}
					;break;
				case 4: try{
					anzPunkte = Nativ.toInt(s);
				}
					catch(NumberFormatException e){
						anzPunkte = 0;
					}
					; break;
				case 5: try{
					ratingGlicko = Nativ.toDouble(s);
				}
					catch(NumberFormatException e){
						ratingGlicko = 0;
					}
					; break;
				case 6: try{
					ratingGlickoDev = Nativ.toDouble(s);
				}
					catch(NumberFormatException e){
						ratingGlickoDev = 0;
					}
					; break;
				case 7: try{
					ratingVolatility = Nativ.toDouble(s);
				}
					catch(NumberFormatException e){
						ratingVolatility = 0;
					}
					; break;
			}
		}
	}


	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String avatarImage = "";
	int anzSpiele =0;
	int anzSiege =0;
	int anzPunkte =0;
	/**
	 * 1500, 350 and 0.06 are the usual Glicko-2 starting rating, deviation and volatility.
	 */
	public double ratingGlicko =1500;
	public double ratingGlickoDev =350;
	public double ratingVolatility = 0.06;
	
	public void incAnzSpiele() {
		anzSpiele++;
	}

	public void incAnzSiege() {
		anzSiege++;
	}

	public void incAnzPunkte(int punkte) {
		this.anzPunkte += punkte;
	}
	
	/**
	 * Copies rating and deviation from glicko2 on the traditional scale, plus its volatility,
	 * overwriting the previous values.
	 */
	public void updateGlicko(int index, Glicko2 glicko2){
		this.ratingGlicko = glicko2.getTradRating();
		this.ratingGlickoDev = glicko2.getTradDeviation();
		ratingVolatility = glicko2.getVolatility();
	}

	public String getAvatarImage() {
		return avatarImage;
	}

	public void setAvatarImage(String avatarImage) {
		this.avatarImage = avatarImage;
	}

	public int getAnzSpiele() {
		return anzSpiele;
	}

	public void setAnzSpiele(int anzSpiele) {
		this.anzSpiele = anzSpiele;
	}

	public int getAnzSiege() {
		return anzSiege;
	}

	public void setAnzSiege(int anzSiege) {
		this.anzSiege = anzSiege;
	}

	public int getAnzPunkte() {
		return anzPunkte;
	}

	public void setAnzPunkte(int anzPunkte) {
		this.anzPunkte = anzPunkte;
	}

	/**
	 * Conservative rank of rating minus two deviations, rounded by adding 0.5 before the int cast.
	 * A new user gets 1500 - 700 = 800.
	 */
	public int getRankingValue() {
		return (int) (ratingGlicko-2*ratingGlickoDev+0.5);
	}

	public double getRatingGlicko() {
		return ratingGlicko;
	}

	public void setRatingGlicko(double ratingGlicko) {
		this.ratingGlicko = ratingGlicko;
	}

	public double getRatingGlickoDev() {
		return ratingGlickoDev;
	}

	public void setRatingGlickoDev(double ratingGlickoDev) {
		this.ratingGlickoDev = ratingGlickoDev;
	}

	public double getRatingVolatility() {
		return ratingVolatility;
	}

	public void setRatingVolatility(double ratingVolatility) {
		this.ratingVolatility = ratingVolatility;
	}

	public String toString(){
		return name+" ("+bot+")";
	}
	
	@Override
	public String getScreenName() {
		return name;
	}
}
