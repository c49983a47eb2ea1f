/*
 * Picks the paint for a ball or score badge from a kind and two colours, building the pattern
 * around the given centre and radius.
 */
package it.ap.poolball.hud;

import it.ap.layer.platform.graphics.PaintApplier;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.poolball.pattern.Marker;
import it.ap.poolball.pattern.StripePattern;

/**
 * Paints of the balls and of the score badges.
 */
public final class GameState {

	/**
	 * The paint of a ball centred on (x, y) with radius r, in pixels: kind 0 is plain colorA,
	 * kind 1 a colorB band as wide as the radius across colorA, any other kind colorA and colorB
	 * stripes a quarter of the diameter thick.
	 */
	public static PaintApplier createBadgePaint(int kind, int colorA, int colorB, int x, int y, int r) {
		if (kind == 0) {
			return new SolidColor(colorA);
		} else if (kind == 1) {
			return new Marker(x, y, r, false, new SolidColor(colorB), new SolidColor(colorA));
		}
		// The stripes start at the ball's top edge, y - r; a radius of 10 gives stripes 5 pixels
		// thick.
		return new StripePattern(x, y - r, r / 2.0, false, new SolidColor(colorA), new SolidColor(colorB));
	}
}
