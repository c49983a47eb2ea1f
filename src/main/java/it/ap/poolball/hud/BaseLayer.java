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
	protected int placement;

	/** The shot being played in the half. */
	protected int progress;

	/** Shots in a half. */
	protected int progressTotal;

	/** Remaining moves per player, negative when they cannot be used now. */
	protected int[] multipliers;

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
	public boolean handleEvent(int type, boolean repeated, boolean secondary, int x, int y, int button,
			int clicks, int extras, int[] optional) {
		boolean changed = activePlayer != type || player1Score != x || player2Score != y
				|| placement != button || progress != clicks || progressTotal != extras
				|| !Arrays.equals(multipliers, optional);
		activePlayer = type;
		player1Score = x;
		player2Score = y;
		placement = button;
		progress = clicks;
		progressTotal = extras;
		multipliers = optional;
		return changed;
	}
}
