/*
 * Keeps the latest match values for a score layer and reports whether they changed; subclasses
 * draw those values and give their kind and height. setPlayerData receives the team colours, and
 * handleEvent is fed every table state, so a layer only needs a repaint when handleEvent returns
 * true.
 */
package it.ap.poolball.hud;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.image.Effect;
import it.ap.poolball.view.BaseView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the score layers: holds the match values that the layers draw.
 */
public abstract class BaseLayer {
	/** The view the layer belongs to; gives the screen size. */
	protected BaseView view;

	/** The player whose turn it is, 1 or 2. */
	protected int activePlayer;

	protected int player1Score;

	protected int player2Score;

	/** The half being played. */
	protected int half;

	/** The shot being played in the half. */
	protected int shot;

	/** Shots in a half. */
	protected int shotsPerHalf;

	/** Remaining moves per player, negative when they cannot be used now. */
	protected int[] remainingMoves;

	public BaseLayer(BaseView view) {
		this.view = view;
	}

	public abstract int getKind();

	public abstract void refresh(CanvasPainter ag, boolean create, boolean force, Effect zoom);

	public abstract void collectEntries(ArrayList list);

	public abstract void setPlayerData(int[][] state);

	public abstract int getHeight();

	/**
	 * Stores the values of a table state: the player, the two scores, the half, the shot, the
	 * shots per half and the remaining moves. The two flags are not shown by the layers.
	 *
	 * @return Whether any stored value changed.
	 */
	public boolean handleEvent(int player, boolean aiTurn, boolean formationPhase, int score1, int score2,
			int half, int shot, int shotsPerHalf, int[] remaining) {
		// Arrays.equals compares contents and treats two nulls as equal, so a new array holding
		// the same counts is not a change.
		boolean changed = activePlayer != player || player1Score != score1 || player2Score != score2
				|| this.half != half || this.shot != shot || this.shotsPerHalf != shotsPerHalf
				|| !Arrays.equals(remainingMoves, remaining);
		activePlayer = player;
		player1Score = score1;
		player2Score = score2;
		this.half = half;
		this.shot = shot;
		this.shotsPerHalf = shotsPerHalf;
		// The array is kept by reference.
		remainingMoves = remaining;
		return changed;
	}
}
