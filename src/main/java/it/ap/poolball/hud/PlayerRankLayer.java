package it.ap.poolball.hud;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.Figure;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.image.Effect;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.layer.platform.graphics.geom.Region;
import it.ap.poolball.view.BaseView;
import it.ap.poolball.view.Drawing;
import it.ap.poolball.view.Images;

import java.util.ArrayList;

/**
 * Layer to display the players' scores and the half.
 */
public class PlayerRankLayer extends BaseLayer {

	/**
	 * Whether the layer has to be drawn again on the next refresh.
	 */
	protected boolean dirty;

	/**
	 * The cached shapes of this layer
	 */
	protected ArrayList entries;

	/**
	 * Player data, one row for player 1 and one for player 2.
	 */
	protected int[][] scores;

	/**
	 * Create a new layer for the players' scores and the half.
	 *
	 * @param dm The view the layer belongs to.
	 */
	public PlayerRankLayer(BaseView dm) {
		super(dm);
		scores = null;
		entries = new ArrayList();
		dirty = true;
	}

	/**
	 * Get the kind of this layer.
	 *
	 * @return The kind of layer, used to pick its images.
	 */
	@Override
	public int getKind() {
		return 1;
	}

	/**
	 * Draw the players' scores and the half.
	 *
	 * @param ag The graphics in which to draw.
	 * @param cache The array used to cache lists.
	 * @param create Set it to true to create cache entries.
	 */
	protected void render(CanvasPainter ag, ArrayList cache, boolean create) {
		// If no holder image exists for this kind, nothing is drawn and no cache entries are
		// added.
		BitmapImage holder = Images.loadScoreHolder(activePlayer, getKind());
		if (holder == null) {
			return;
		}

		// Centres the holder horizontally and rests it on the bottom edge; e.g. view width 480 and
		// holder width 400 give x = 40.
		int x = (view.getWidth() - holder.getWidth()) / 2;
		int y = view.getHeight() - holder.getHeight();
		ag.drawBitmap(holder, x, y);
		if (create) {
			// The cached shape covers the whole holder, so collectEntries hands out the full
			// holder area.
			cache.add(new RectShape(x, y, holder.getWidth(), holder.getHeight()));
		}

		Figure tmp;
		Region rgn;
		Drawing.drawNumber(ag, player1Score, getKind(), 1, x + 70, y + 20);
		Drawing.drawNumber(ag, player2Score, getKind(), 2, x + holder.getWidth() - 70, y + 20);

		// Only halves 1 to 3 get their own suffix; any other value gets "th".
		StringBuilder msg = new StringBuilder(Integer.toString(half));
		if (half == 1) {
			msg.append("st  ");
		} else if (half == 2) {
			msg.append("nd  ");
		} else if (half == 3) {
			msg.append("rd  ");
		} else {
			msg.append("th  ");
		}
		// The text reads like "2nd  3/10".
		msg.append(shot).append("/").append(shotsPerHalf);
		Drawing.drawText(ag, msg.toString(), view.getWidth() / 2, view.getHeight() - 5, 14);

		if (remainingMoves != null) {
			if (remainingMoves.length > 0) {
				// Only the absolute value is shown; the sign only decides whether the highlight
				// box is drawn.
				tmp = Drawing.drawText(ag, Integer.toString(Math.abs(remainingMoves[0])) + "x", 28, view.getHeight() - 20, 11);
				rgn = tmp.getBounds();
				if (create) {
					cache.add(tmp);
				}
				tmp = Drawing.drawImageAligned(ag, Images.loadDragHandle(1, getKind()), 30, view.getHeight() - 20, 7);
				// rgn gathers the text and handle bounds so the highlight covers both.
				rgn.includeRegion(tmp.getBounds());
				if (create) {
					cache.add(tmp);
				}
				// A positive multiplier marks the entry with a fill and an outline over the grown
				// region.
				if (remainingMoves[0] > 0) {
					Drawing.inflateRect(rgn, 3);
					ag.setPaintStyle(new SolidColor(255, 255, 255, 60));
					ag.fillShape(rgn);
					ag.setPaintStyle(new SolidColor());
					ag.strokeShape(rgn);
					if (create) {
						cache.add(rgn);
					}
				}
			}
			// Mirrors the first entry, anchored to the right edge.
			if (remainingMoves.length > 1) {
				tmp = Drawing.drawText(ag, Integer.toString(Math.abs(remainingMoves[1])) + "x", view.getWidth() - 32, view.getHeight() - 20, 11);
				rgn = tmp.getBounds();
				if (create) {
					cache.add(tmp);
				}
				tmp = Drawing.drawImageAligned(ag, Images.loadDragHandle(2, getKind()), view.getWidth() - 30, view.getHeight() - 20, 7);
				rgn.includeRegion(tmp.getBounds());
				if (create) {
					cache.add(tmp);
				}
				if (remainingMoves[1] > 0) {
					Drawing.inflateRect(rgn, 3);
					ag.setPaintStyle(new SolidColor(255, 255, 255, 60));
					ag.fillShape(rgn);
					ag.setPaintStyle(new SolidColor());
					ag.strokeShape(rgn);
					if (create) {
						cache.add(rgn);
					}
				}
			}
		}

	}

	/**
	 * Refresh the layer on each display's frame.
	 *
	 * @param ag The graphics in which to draw.
	 * @param create Set it to true to create cache entries.
	 * @param force Set it to true to force drawing, regardless of the dirty flag.
	 * @param zoom Not used by this layer.
	 */
	@Override
	public final void refresh(CanvasPainter ag, boolean create, boolean force, Effect zoom) {
		if (create) {
			// Entries are rebuilt only when create is set; otherwise the previous list is kept,
			// even on frames that draw nothing.
			entries.clear();
		}
		if (dirty || force) {
			render(ag, entries, create);
		}
		// Cleared even when nothing was drawn, so the layer stays clean until collectEntries,
		// handleEvent or force asks for another pass.
		dirty = false;
	}

	/**
	 * Mark the layer for redrawing and add its cached entries.
	 *
	 * @param list The ArrayList to add entries into.
	 */
	@Override
	public void collectEntries(ArrayList list) {
		// Every collection marks the layer dirty, so it is redrawn on the next refresh whatever
		// the other entries are.
		dirty = true;
		list.addAll(entries);
	}

	/**
	 * Pass the event to the base layer and mark this layer for redrawing if that returned true.
	 *
	 * @return The result of the base layer.
	 */
	@Override
	public final boolean handleEvent(int player, boolean aiTurn, boolean formationPhase, int score1, int score2,
			int half, int shot, int shotsPerHalf, int[] remaining) {
		boolean flag = super.handleEvent(player, aiTurn, formationPhase, score1, score2, half, shot,
				shotsPerHalf, remaining);
		if (flag) {
			dirty = true;
		}
		return flag;
	}

	/**
	 * Set the players data.
	 *
	 * @param state Player data, one row for player 1 and one for player 2.
	 */
	@Override
	public void setPlayerData(int[][] state) {
		// The array is stored, not copied; later changes to it by the caller show up here.
		scores = state;
	}

	/**
	 * The bounding height of this layer.
	 *
	 * @return The height in pixels.
	 */
	@Override
	public int getHeight() {
		return 69;
	}

}
