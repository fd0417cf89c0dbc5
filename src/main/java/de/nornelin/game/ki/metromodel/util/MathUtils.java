/*
 * Maps a value linearly from one interval onto another; main maps 150 from 100..200 onto 0..2π,
 * which gives π.
 */
package de.nornelin.game.ki.metromodel.util;

public final class MathUtils {
	private MathUtils() {}; // don't instantiate
	public static double mapInterval(double sourceStart,double sourceEnd, double targetStart, double targetEnd, double value) {
		// Equal source bounds divide by zero, giving an infinite or NaN result.
		return targetStart+(targetEnd-targetStart)*((value-sourceStart)/(sourceEnd-sourceStart));
	}
	public static void main(String[] args) {
		double s1=100.0;
		double s2=200.0;
		double t1=0.0;
		double t2=2*Math.PI;
		
		System.out.println(mapInterval(s1,s2,t1,t2,150.0));
	}
}
