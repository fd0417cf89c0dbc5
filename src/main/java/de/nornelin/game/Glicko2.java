/*
 * Computes Glicko-2 ratings. The constructor converts traditional values to the internal scale,
 * update runs one rating period, and the getters convert back. rateGame compares every rated seat
 * with every other seat by place. All results are computed before any is written back, so each
 * player is rated against the opponents' ratings from before the game.
 */
package de.nornelin.game;

import de.nornelin.menu.MUser;
import de.nornelin.menu.MetroMUser;
import de.nornelin.server.ServerThread;

import java.util.Arrays;

/**
 * Glicko-2 rating of one player after a rating period (one game against several opponents).
 * Values go in and out on the traditional scale (1500 / 350 / 0.06 for a new player).
 */
public class Glicko2 {
	/**
	 * 173.7178 is the standard Glicko-2 factor, 400 / ln 10. TAU limits how fast volatility may
	 * change, and EPS is the convergence tolerance of the volatility search.
	 */
	static final double SCALE = 173.7178;
	static final double TAU = 0.5;
	static final double EPS = 0.000001;
	/**
	 * Internal scale: mu 0 corresponds to rating 1500, and phi 2.0148 to a deviation of 350.
	 */
	double mu, phi, sigma;

	public Glicko2(double rating, double deviation, double volatility) {
		mu = (rating - 1500) / SCALE;
		phi = deviation / SCALE;
		sigma = volatility;
	}

	static double g(double phi) {
		return 1 / Math.sqrt(1 + 3 * phi * phi / (Math.PI * Math.PI));
	}

	/** One rating period: opponents' ratings and deviations, and the scores (1, 0.5, 0) against them. */
	public void update(double[] rating, double[] deviation, double[] score) {
		// With no games in the period, only the deviation grows by the volatility; rating and
		// volatility stay unchanged.
		if (rating.length == 0) {
			phi = Math.sqrt(phi * phi + sigma * sigma);
			return;
		}
		double vInv = 0, sum = 0;
		for (int j = 0; j < rating.length; j++) {
			double gj = g(deviation[j] / SCALE);
			// Expected score against opponent j; equal ratings give e = 0.5.
			double e = 1 / (1 + Math.exp(-gj * (mu - (rating[j] - 1500) / SCALE)));
			vInv += gj * gj * e * (1 - e);
			sum += gj * (score[j] - e);
		}
		// v is the estimated variance from the games, and delta is the estimated rating
		// improvement.
		double v = 1 / vInv, delta = v * sum;
		double a = Math.log(sigma * sigma), pv = phi * phi + v;
		double A = a, B;
		// Brackets the root of f between A and B before the search. Otherwise B steps down from a
		// in multiples of TAU until f is no longer negative.
		if (delta * delta > pv)
			B = Math.log(delta * delta - pv);
		else {
			int k = 1;
			while (f(a - k * TAU, a, delta, pv) < 0)
				k++;
			B = a - k * TAU;
		}
		double fA = f(A, a, delta, pv), fB = f(B, a, delta, pv);
		// Illinois variant of regula falsi: when the sign does not change, fA is halved so the A
		// end keeps moving.
		while (Math.abs(B - A) > EPS) {
			double C = A + (A - B) * fA / (fB - fA), fC = f(C, a, delta, pv);
			if (fC * fB <= 0) {
				A = B;
				fA = fB;
			} else
				fA /= 2;
			B = C;
			fB = fC;
		}
		sigma = Math.exp(A / 2);
		double phiStar = Math.sqrt(phi * phi + sigma * sigma);
		phi = 1 / Math.sqrt(1 / (phiStar * phiStar) + 1 / v);
		// The new rating uses the new, already reduced deviation.
		mu += phi * phi * sum;
	}

	/**
	 * f has its root at the logarithm of the new squared volatility.
	 */
	static double f(double x, double a, double delta, double pv) {
		double ex = Math.exp(x), d = pv + ex;
		return ex * (delta * delta - pv - ex) / (2 * d * d) - (x - a) / (TAU * TAU);
	}

	public double getTradRating() {
		return mu * SCALE + 1500;
	}

	public double getTradDeviation() {
		return phi * SCALE;
	}

	public double getVolatility() {
		return sigma;
	}

	/** Rates each human seat against every other seat by place (lower place wins). */
	public static void rateGame(ServerThread[] spieler, int[] platz) {
		int n = platz.length;
		MetroMUser[] users = new MetroMUser[n];
		for (int i = 0; i < n; i++) {
			MUser u = spieler[i] != null ? MUser.getUser(spieler[i].name) : null;
			if (u instanceof MetroMUser)
				users[i] = (MetroMUser) u;
		}
		Glicko2[] res = new Glicko2[n];
		for (int i = 0; i < n; i++) {
			// Seats without a Metro user, or with bot >= 0, get no new rating. Bots still count as
			// opponents for the other seats.
			if (users[i] == null || users[i].bot >= 0)
				continue;
			int k = 0;
			// The arrays are sized for all other seats and cut down to the k opponents actually
			// found.
			double[] r = new double[n - 1], d = new double[n - 1], s = new double[n - 1];
			for (int j = 0; j < n; j++)
				if (j != i && users[j] != null) {
					r[k] = users[j].ratingGlicko;
					d[k] = users[j].ratingGlickoDev;
					// A lower place wins: place 1 against place 2 scores 1, equal places score
					// 0.5.
					s[k++] = platz[i] < platz[j] ? 1 : platz[i] == platz[j] ? 0.5 : 0;
				}
			res[i] = new Glicko2(users[i].ratingGlicko, users[i].ratingGlickoDev, users[i].ratingVolatility);
			res[i].update(Arrays.copyOf(r, k), Arrays.copyOf(d, k), Arrays.copyOf(s, k));
		}
		// The write-back runs in a separate pass, so no seat reads a rating already changed by
		// this game.
		for (int i = 0; i < n; i++)
			if (res[i] != null)
				users[i].updateGlicko(i, res[i]);
	}
}
