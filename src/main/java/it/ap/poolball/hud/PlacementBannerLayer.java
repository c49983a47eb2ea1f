package it.ap.poolball.hud;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.Figure;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.poolball.view.BaseView;
import it.ap.poolball.view.Drawing;
import it.ap.poolball.view.Images;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Layer to display the players' scores and the half
 * in a cached banner at the bottom of the screen.
 */
public final class PlacementBannerLayer extends PlayerRankLayer {
	/**
	 * The cached banner image.
	 */
	private BitmapImage banner;

	/**
	 * The badge of player 1.
	 */
	private BitmapImage leftBadge;

	/**
	 * The badge of player 2.
	 */
	private BitmapImage rightBadge;

    /**
     * Create a new banner layer for the players' scores and the half.
     *
     * @param dm The view the layer belongs to.
     */
	public PlacementBannerLayer(BaseView dm) {
		super(dm);
		banner = null;
		leftBadge = null;
		rightBadge = null;
	}

	/**
	 * Draw the banner again when the layer is dirty or no banner exists yet.
	 */
	private void buildBanner() {
		// The banner is a fresh bitmap on every dirty pass, while the badges are reused until
		// setPlayerData clears them.
		if (dirty || banner == null) {
			// Always uses kind 2 images; holder must not be null here, unlike in the base render.
			BitmapImage holder = Images.loadScoreHolder(activePlayer, 2);
			banner = new BitmapImage(holder.getWidth(), holder.getHeight(), 0);
			CanvasPainter ag = banner.createPainter();

			Drawing.drawImageAligned(ag, holder, 0, 0, 5);
			Drawing.drawNumberPadded(ag, player1Score, 2, 2, 1, 112, 34);
			Drawing.drawNumberPadded(ag, player2Score, 2, 2, 1, 0 + banner.getWidth() - 110, 34);

			BitmapImage target = Images.loadScoreHolderLight();
			// Placement values other than 1 and 2 get no light.
			if (half == 1) {
				Drawing.drawImageAligned(ag, target, 184, 19, 5);
			} else if (half == 2) {
				Drawing.drawImageAligned(ag, target, 212, 19, 5);
			}

			// Active player values other than 1 and 2 get no light.
			if (activePlayer == 1) {
				Drawing.drawImageAligned(ag, target, 156, 42, 5);
			} else if (activePlayer == 2) {
				Drawing.drawImageAligned(ag, target, 239, 42, 5);
			}

			// Badges are painted once and kept; setPlayerData nulls them so the next build paints
			// them from the new data.
			if (leftBadge == null) {
				leftBadge = new BitmapImage(20, 20, 0);
				CanvasPainter g = leftBadge.createPainter();
				if (scores != null) {
					// Reads columns 2 to 4 of the player's row, so each row needs at least five
					// entries.
					g.setPaintStyle(GameState.createBadgePaint(scores[0][2], scores[0][3], scores[0][4], 10, 10, 12));
				} else {
					// Without player data the badge is a plain fill.
					g.setPaintStyle(new SolidColor(0));
				}
				g.fillRect(20, 20);
			}

			if (rightBadge == null) {
				rightBadge = new BitmapImage(20, 20, 0);
				CanvasPainter g = rightBadge.createPainter();
				if (scores != null) {
					g.setPaintStyle(GameState.createBadgePaint(scores[1][2], scores[1][3], scores[1][4], 10, 10, 12));
				} else {
					g.setPaintStyle( new SolidColor(0));
				}
				g.fillRect(20, 20);
			}

			if (leftBadge != null) {
				Drawing.drawImageAligned(ag, leftBadge, 147, 4, 5);
			}

			if (rightBadge != null) {
				Drawing.drawImageAligned(ag, rightBadge, 234, 4, 5);
			}

			if (remainingMoves != null) {
				if (remainingMoves.length > 0) {
					Drawing.drawNumberPadded(ag, Math.abs(remainingMoves[0]), 2, 2, 2, 42, 41);
					if (remainingMoves[0] > 0) {
						Drawing.drawImageAligned(ag, target, 64, 38, 5);
					}
				}
				if (remainingMoves.length > 1) {
					Drawing.drawNumberPadded(ag, Math.abs(remainingMoves[1]), 2, 2, 2, 359, 41);
					if (remainingMoves[1] > 0) {
						Drawing.drawImageAligned(ag, target, 331, 38, 5);
					}
				}
			}

			// Time bar: each full group of 5 shots adds a full-width strip 4 pixels high
			// from y 31, and the remainder draws a 4-pixel-high piece below it. E.g. shot 12
			// gives a full strip 8 high, then a piece 8 wide at y 39.
			target = Images.loadScoreHolderTime();
			if (shot >= 5) {
				Drawing.drawImageClipped(ag, target, 191, 31, 0, target.getWidth(), (shot / 5)
						* 4);
			}
			Drawing.drawImageClipped(ag, target, 191, (shot / 5) * 4 + 31, 0, (shot % 5) * 4, 4);
		}
	}

	/**
	 * Get the kind of this layer.
	 *
	 * @return The kind of layer, used to pick its images.
	 */
	@Override
	public final int getKind() {
		return 2;
	}

	/**
	 * Draw the banner at the bottom of the screen.
	 *
	 * @param ag The graphics in which to draw.
	 * @param cache The array used to cache lists.
	 * @param create Set it to true to create cache entries.
	 */
	@Override
	protected final void render(CanvasPainter ag, ArrayList cache, boolean create) {
		buildBanner();
		if (banner == null) {
			return;
		}

		int x = (view.getWidth() - banner.getWidth()) / 2;
		int y = view.getHeight() - banner.getHeight();
		ag.drawBitmap(banner, x, y);
		if (create) {
			cache.add(new RectShape(x, y, banner.getWidth(), banner.getHeight()));
		}
	}

	/**
	 * Mark the layer for redrawing if an entry of the list overlaps the banner,
	 * and add the cached entries in that case.
	 *
	 * @param list The ArrayList to check and add entries into.
	 */
	@Override
	public final void collectEntries(ArrayList list) {
		// Built first so the banner size below reflects the current data.
		buildBanner();

		int x = (view.getWidth() - banner.getWidth()) / 2;
		int y = view.getHeight() - banner.getHeight();
		RectShape bannerShape = new RectShape(x, y, banner.getWidth(), banner.getHeight());
		Figure shape;
		for (Iterator it = list.iterator(); it.hasNext();) {
			shape = (Figure) it.next();
			// Unlike the base layer, this one only turns dirty when an entry overlaps the banner;
			// one hit is enough, so the loop stops.
			if (shape.intersects(bannerShape)) {
				dirty = true;
				break;
			}
		}
		// dirty may already be set by handleEvent or an earlier pass, in which case entries are
		// added without any overlap.
		if (dirty) {
			list.addAll(entries);
		}
	}

	/**
	 * Set the players data; the badges are drawn again.
	 *
	 * @param state Player data, one row for player 1 and one for player 2.
	 */
	@Override
	public final void setPlayerData(int[][] state) {
		// Cleared before storing the data so the next build paints the badges from it.
		leftBadge = null;
		rightBadge = null;
		dirty = true;
		super.setPlayerData(state);
	}

	/**
	 * The bounding height of this layer.
	 *
	 * @return The height in pixels.
	 */
	@Override
	public final int getHeight() {
		return 58;
	}

}
