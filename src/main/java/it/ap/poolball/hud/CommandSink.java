/*
 * Shows a running match and turns touch input into moves. Engine callbacks on the engine thread
 * only wrap their arguments in EngineCommands and append them to a locked queue. update, on the
 * drawing thread, drains that queue into the sprite maps and advances the effects, and draw then
 * paints everything through the ZoomController, together with the aim line, the formation buttons
 * and the score layer. Touch handlers convert pixels to table units and call the simulation
 * directly for shots, pebble moves and formation changes; the aim line goes back through the same
 * queue. startMatch and stopMatch bracket an engine run, and the extras save the table and world
 * so that a run can be resumed.
 */
package it.ap.poolball.hud;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.StrokeStyle;
import it.ap.layer.platform.graphics.geom.LineShape;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.physics.Engine;
import it.ap.physics.MathUtil;
import it.ap.physics.Vector2;
import it.ap.physics.World;
import it.ap.physics.WorldController;
import it.ap.physics.api.Document;
import it.ap.physics.api.Renderer;
import it.ap.physics.audio.EngineHolder;
import it.ap.poolball.command.AreaCommand;
import it.ap.poolball.command.BallCommand;
import it.ap.poolball.command.BallStateCommand;
import it.ap.poolball.command.DirectionCommand;
import it.ap.poolball.command.EngineCommand;
import it.ap.poolball.command.ErrorCommand;
import it.ap.poolball.command.LineCommand;
import it.ap.poolball.command.PointCommand;
import it.ap.poolball.command.StepCommand;
import it.ap.poolball.command.TableStateCommand;
import it.ap.poolball.command.ToggleCommand;
import it.ap.poolball.effect.Effect;
import it.ap.poolball.effect.FadeEffect;
import it.ap.poolball.effect.Highlight;
import it.ap.poolball.effect.ShrinkingBall;
import it.ap.poolball.menu.PauseMenu;
import it.ap.poolball.menu.TeamMenu;
import it.ap.poolball.model.PropertyStore;
import it.ap.poolball.sprite.BallSprite;
import it.ap.poolball.sprite.ImageSprite;
import it.ap.poolball.sprite.Renderable;
import it.ap.poolball.sprite.RoundedRectSprite;
import it.ap.poolball.table.PoolTable;
import it.ap.poolball.table.PoolTable2;
import it.ap.poolball.table.SmallTable;
import it.ap.poolball.view.BaseView;
import it.ap.poolball.view.Images;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * The match screen. The Engine calls the Renderer methods on its own thread; each call that
 * carries state is queued as its command and run on the drawing thread by update, which keeps
 * the sprites that draw paints.
 */
public class CommandSink extends BaseView implements Renderer, ButtonListener {
	/**
	 * The match table; loadExtras replaces it on restore, and subclasses replace it between runs.
	 */
	protected Document table;
	protected Engine engine;
	/** The world the engine starts from: a new one, or the one restored from the extras. */
	protected World world;
	/**
	 * False while startMatch sets up the engine, so getRunState reports waiting; volatile because
	 * the engine thread reads it.
	 */
	private volatile boolean loaded;
	private boolean started;
	/**
	 * Set only by onDestroy; volatile because the engine thread polls it through getRunState and
	 * isDirty.
	 */
	private volatile boolean stopped;

	/**
	 * The engine thread fills it and update drains it; every access locks the list itself.
	 */
	private final LinkedList<EngineCommand> queue = new LinkedList<EngineCommand>();
	protected final ZoomController zoom = new ZoomController(this);
	/**
	 * Pixel offset of the view over the zoomed table; pinch and free drags change it, and fit
	 * centres it.
	 */
	private double scrollX;
	private double scrollY;
	private double tableWidth;
	private double tableHeight;
	private BaseLayer scoreLayer;

	/**
	 * Keyed by body index; TreeMap iterates in key order, so ballAt tests index 0, the pebble,
	 * first, and sprites draw in index order.
	 */
	private final TreeMap<Integer, BallSprite> balls = new TreeMap<Integer, BallSprite>();
	private final TreeMap<Integer, BallSprite> discs = new TreeMap<Integer, BallSprite>();
	private final TreeMap<Integer, RoundedRectSprite> marks = new TreeMap<Integer, RoundedRectSprite>();
	private final TreeMap<Integer, ImageSprite> images = new TreeMap<Integer, ImageSprite>();
	/**
	 * Running animations; update removes each one once it stops running, and effectsRunning tells
	 * whether any remain.
	 */
	private final ArrayList<Effect> effects = new ArrayList<Effect>();
	protected volatile boolean effectsRunning;
	/**
	 * Set together with the final fade; update leaves for the caller once no effect is running.
	 */
	private boolean gameOver;

	// the last table state
	protected int player;
	private boolean aiTurn;
	private boolean formation;
	/**
	 * Goal counts per player from the last table state; null until the first state, so the first
	 * state never triggers a goal.
	 */
	private int[] hits;
	/**
	 * Written by setInputEnabled on the engine thread, by tableState and by the OK button; every
	 * touch path checks it.
	 */
	private volatile boolean enabled;
	/**
	 * Frame counter for the thinking animation; it only advances while the computer plays.
	 */
	private int thinkFrame;

	// the human's input
	private int aimBall = -1;
	private boolean movingPebble;
	private double fingerX;
	private double fingerY;
	/**
	 * The aim line that draw paints, as x1, y1, x2, y2, strength; null when nothing is aimed.
	 */
	private double[] aim;

	private DialogButton leftButton;
	private DialogButton okButton;
	private DialogButton rightButton;

	/**
	 * The match table, built from the choices of the TeamMenu that opened this screen.
	 */
	protected Document createTable() {
		// The cast requires this screen to have been opened from a TeamMenu.
		TeamMenu menu = (TeamMenu) caller;
		return new PoolTable2(menu.getP1(), menu.getP2(), menu.getT1(), menu.getT2());
	}

	@Override
	public void init() {
		table = createTable();
		// Each button has a single state, so handleTap always reports selector 0 and
		// onButtonPressed tells the buttons apart by identity.
		leftButton = new DialogButton(this, this, new BitmapImage[] { Images.loadArrowLeft(false) },
				new BitmapImage[] { Images.loadArrowLeft(true) }, 1, (byte) 0);
		okButton = new DialogButton(this, this, new BitmapImage[] { Images.loadOk(false) },
				new BitmapImage[] { Images.loadOk(true) }, 1, (byte) 0);
		rightButton = new DialogButton(this, this, new BitmapImage[] { Images.loadArrowRight(false) },
				new BitmapImage[] { Images.loadArrowRight(true) }, 1, (byte) 0);
	}

	/**
	 * Starts the engine on the table, from the restored world if there is one.
	 */
	protected final void startMatch() {
		// started keeps onShow from starting a second engine.
		started = true;
		loaded = false;
		engine = new Engine();
		// A restored world replaces the engine's own; the flag passed to update is true only when
		// no world was restored.
		if (world != null) {
			engine.setWorld(world);
		}
		engine.start(this);
		engine.update(table, world == null);
		// Dropping the world makes a later restart, as Scoreboard does between lessons, begin
		// fresh instead of reloading the old state.
		world = null;
		loaded = true;
	}

	/**
	 * Stops the engine and forgets the sprites of its match.
	 */
	protected final void stopMatch() {
		engine.stop();
		// While the engine winds down the queue is emptied every frame, so hasRoomFor stays true
		// and isDirty sees no pending commands that could hold it up.
		while (engine.isRunning()) {
			synchronized (queue) {
				queue.clear();
			}
			MathUtil.waitFrame();
		}
		// With the engine stopped, the last commands and all sprites are dropped inside the render
		// lock, so no draw ever sees a half-cleared match.
		beginRender();
		try {
			synchronized (queue) {
				queue.clear();
			}
			balls.clear();
			discs.clear();
			marks.clear();
			images.clear();
			effects.clear();
			hits = null;
			aimBall = -1;
			aim = null;
		} finally {
			endRender();
		}
	}

	@Override
	public void onShow() {
		if (!started) {
			startMatch();
		}
	}

	@Override
	public void onDestroy() {
		// From here getRunState returns 3; engine is still null if the match never started.
		stopped = true;
		if (engine != null) {
			engine.stop();
		}
	}

	/**
	 * Picks the score layer by screen size; the one in use stays while the size fits it.
	 */
	@Override
	public void onSizeChanged() {
		int w = getWidth();
		// Example: a width of 600 gives PlayerRankLayer, 800 or more the banner, under 480 the
		// compact layer. A new layer is built on every call but kept only when its class differs,
		// and only then does it receive the team colours.
		BaseLayer chosen = w >= 800 ? new PlacementBannerLayer(this)
				: w >= 480 ? new PlayerRankLayer(this) : new CompactRankLayer(this);
		if (scoreLayer == null || scoreLayer.getClass() != chosen.getClass()) {
			scoreLayer = chosen;
			scoreLayer.setPlayerData(new int[][] { table.getTeamColors(0), table.getTeamColors(1) });
		}
		requestRedraw(true);
	}

	// ---------------------------------------------------------------- Renderer (engine thread)

	private void enqueue(EngineCommand command) {
		// Locked because the engine thread appends while update polls on the drawing thread.
		synchronized (queue) {
			queue.add(command);
		}
	}

	@Override
	public void removeBody(int body) {
		enqueue(new ToggleCommand(body, true));
	}

	@Override
	public void clearBody(int body) {
		enqueue(new ToggleCommand(body, false));
	}

	@Override
	public void drawCircleMark(int id, double x, double y, double radius) {
		enqueue(new BallCommand(id, x, y, radius));
	}

	@Override
	public void drawRectMark(int id, double minX, double minY, double maxX, double maxY) {
		enqueue(new LineCommand(id, minX, minY, maxX, maxY));
	}

	@Override
	public void drawZone(int id, double minX, double minY, double maxX, double maxY, int zoneId) {
		enqueue(new DirectionCommand(1, id, minX, minY, maxX, maxY, zoneId));
	}

	@Override
	public void drawBarrier(int id, double minX, double minY, double maxX, double maxY) {
		enqueue(new DirectionCommand(2, id, minX, minY, maxX, maxY, 0));
	}

	@Override
	public void drawGoal(int id, double minX, double minY, double maxX, double maxY, int portalId) {
		enqueue(new DirectionCommand(0, id, minX, minY, maxX, maxY, portalId));
	}

	@Override
	public void drawBody(int body, double x, double y, double radius, int tier, int radiusLevel, int massLevel,
			int speedLevel) {
		enqueue(new BallStateCommand(body, x, y, radius, tier, radiusLevel, massLevel, speedLevel));
	}

	@Override
	public void drawTableState(int player, boolean aiTurn, boolean formationPhase, int[] hitCounts, int cycle,
			int step, int stepsPerLayer, int[] remaining) {
		enqueue(new TableStateCommand(player, aiTurn, formationPhase, hitCounts, cycle, step, stepsPerLayer,
				remaining));
	}

	@Override
	public void reportError(Throwable error) {
		enqueue(new ErrorCommand(error));
	}

	@Override
	public void setTableSize(double width, double height) {
		enqueue(new PointCommand(width, height));
	}

	@Override
	public void startCycle() {
		enqueue(new StepCommand(0));
	}

	@Override
	public void endGame() {
		enqueue(new StepCommand(1));
	}

	/**
	 * The body states of a frame are run as they come; nothing is held back.
	 */
	@Override
	public void endBodies() {
	}

	@Override
	public void setInputEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean hasRoomFor(int pending) {
		synchronized (queue) {
			// Example: with 3 commands queued, hasRoomFor(4) is true and hasRoomFor(3) is false.
			return queue.size() < pending;
		}
	}

	/**
	 * 1 while the match runs, 2 while it waits (not loaded yet, or another view is shown), 3 to
	 * stop.
	 */
	@Override
	public int getRunState() {
		if (stopped) {
			return 3;
		}
		return loaded && context.getCurrentView() == this ? 1 : 2;
	}

	/**
	 * Also true while commands or effects are pending, so the engine waits for them; never once
	 * the match is left.
	 */
	@Override
	public boolean isDirty() {
		if (stopped) {
			return false;
		}
		synchronized (queue) {
			if (!queue.isEmpty()) {
				return true;
			}
		}
		return effectsRunning || super.isDirty();
	}

	// ---------------------------------------------------------------- commands (drawing thread)

	public void tableSize(double width, double height) {
		// Kept for fit, which centres on these sizes, and passed to the zoom as its content size.
		tableWidth = width;
		tableHeight = height;
		zoom.setContentWidth(width);
		zoom.setContentHeight(height);
		fit();
	}

	/**
	 * Fits the table in the screen and centres it.
	 */
	private void fit() {
		// The zoom first fits the table with 10 pixel margins, and each scroll is then half the
		// overflow: a table 1000 pixels wide on an 800 pixel screen scrolls by 100, and a narrower
		// table gets a negative scroll that centres it.
		zoom.fitToContent(10, 10);
		scrollX = (zoom.toPixels(tableWidth) - getWidth()) / 2;
		scrollY = (zoom.toPixels(tableHeight) - getHeight()) / 2;
		requestRedraw(true);
	}

	public void rectMark(int id, double x1, double y1, double x2, double y2) {
		// Stored as origin plus width and height, taken from the two corners.
		marks.put(id, new RoundedRectSprite(x1, y1, x2 - x1, y2 - y1));
		requestRedraw(true);
	}

	public void circleMark(int id, double x, double y, double radius) {
		discs.put(id, new BallSprite(x, y, radius, 0, 0xe8e8e8, 0xe8e8e8, -1, -1, -1));
		requestRedraw(true);
	}

	/**
	 * mode 0 cushion (stone), 1 zone (grass tile of the zone's player), 2 goal (target).
	 */
	public void tableImage(int mode, int id, double x1, double y1, double x2, double y2, int kind) {
		// For a known id, only a change reported by updateState asks for a repaint, so unchanged
		// frames from the engine cost no redraw.
		ImageSprite sprite = images.get(id);
		if (sprite == null) {
			images.put(id, new ImageSprite(x1, y1, x2 - x1, y2 - y1, mode, kind, mode != 1));
			requestRedraw(true);
		} else if (sprite.updateState(x1, y1, x2 - x1, y2 - y1, mode, kind, mode != 1)) {
			requestRedraw(true);
		}
	}

	/**
	 * tier 0 is the pebble, tier t a ball of player t; the paint comes from the table.
	 */
	public void ballState(int i, double x, double y, double radius, int tier, int w, int h, int size) {
		// Only entries 2, 3 and 4 of the colour row reach the sprite.
		int[] row = tier == 0 ? table.getPebbleColors() : table.getTeamColors(tier - 1);
		BallSprite sprite = balls.get(i);
		if (sprite == null) {
			// w, h and size are given only when the sprite is built; later states update position,
			// radius and colours alone.
			balls.put(i, new BallSprite(x, y, radius, row[2], row[3], row[4], w, h, size));
			requestRedraw(true);
		} else if (sprite.updateState(x, y, radius, row[2], row[3], row[4])) {
			requestRedraw(true);
		}
	}

	public void pocket(int i) {
		// The removed sprite is handed to a ShrinkingBall effect, which update advances until it
		// stops running.
		BallSprite sprite = balls.remove(i);
		if (sprite != null) {
			effects.add(new ShrinkingBall(sprite));
		}
		requestRedraw(true);
	}

	public void unpocket(int i) {
		// No effect here: the sprite is simply gone.
		balls.remove(i);
		requestRedraw(true);
	}

	public void tableState(int layer, boolean aiTurn, boolean formation, int[] hits, int half, int shot,
			int shotsPerHalf, int[] remaining) {
		// A goal is any per-player count that rose since the last state; for example {1, 0}
		// followed by {2, 0} calls onGoal(1). Only the indices that both arrays have are compared.
		if (this.hits != null) {
			for (int i = 0; i < hits.length && i < this.hits.length; i++) {
				if (hits[i] > this.hits[i]) {
					onGoal(i + 1);
				}
			}
		}
		// Tested before player is overwritten below, so the sound marks a change of player.
		if (layer != player) {
			EngineHolder.getCurrent().playTurn();
		}
		// Refits the table when the computer's turn begins, but only when the system property
		// it.ap.poolball.zoomtofit is "1".
		if (aiTurn && !this.aiTurn && "1".equals(System.getProperty("it.ap.poolball.zoomtofit"))) {
			fit();
		}
		boolean changed = layer != player || aiTurn != this.aiTurn || formation != this.formation;
		player = layer;
		this.aiTurn = aiTurn;
		this.formation = formation;
		this.hits = hits;
		// Every table state re-enables input on a human turn, which also undoes the disabling done
		// by the OK button.
		enabled = !aiTurn;
		// hits must hold at least one entry; with a single entry, player 2 scores 0. The layer's
		// own change test can force a redraw even when player, turn and phase stay the same.
		if (scoreLayer != null && scoreLayer.handleEvent(layer, aiTurn, formation, hits[0],
				hits.length > 1 ? hits[1] : 0, half, shot, shotsPerHalf, remaining)) {
			changed = true;
		}
		if (changed) {
			requestRedraw(true);
		}
	}

	/**
	 * A goal for player scorer: the banner in the scorer's colours.
	 */
	protected void onGoal(int scorer) {
		int[] row = table.getTeamColors(scorer - 1);
		effects.add(new Highlight(row[2], row[3], row[4]));
	}

	/** Half time. */
	public void showHalfTime() {
		effects.add(new FadeEffect(Images.loadHalf()));
	}

	/** Game over: the fade, then back to the caller. */
	public void showGameOver() {
		effects.add(new FadeEffect(Images.loadOver()));
		gameOver = true;
	}

	/**
	 * The human's aim, in table units: from the ball at (x1, y1) to the finger at (x2, y2); a
	 * strength of 0 clears it.
	 */
	public void area(double x1, double y1, double x2, double y2, double strength) {
		aim = strength == 0 ? null : new double[] { x1, y1, x2, y2, strength };
		requestRedraw(true);
	}

	/**
	 * Runs the queued commands and the effects; called by the drawing thread every frame.
	 */
	@Override
	public void update() {
		// The render lock is taken here only when the caller is not already the render thread.
		boolean scopeLock = !isRenderThread();
		if (scopeLock) {
			beginRender();
		}
		try {
			while (true) {
				EngineCommand command;
				// Commands are polled one at a time, so the engine thread is not locked out while
				// a command runs.
				synchronized (queue) {
					command = queue.poll();
				}
				if (command == null) {
					break;
				}
				command.execute(this);
			}
			for (Iterator<Effect> it = effects.iterator(); it.hasNext();) {
				Effect effect = it.next();
				effect.update(zoom);
				if (!effect.isRunning()) {
					it.remove();
				}
				// A redraw is requested every frame while any effect exists, including the frame
				// in which one ends.
				requestRedraw(true);
			}
			// isDirty reads this on the engine thread, so the engine keeps waiting until the
			// animations end.
			effectsRunning = !effects.isEmpty();
			if (aiTurn) {
				thinkFrame++;
				// One redraw every 8 frames steps the animation, whose image draw picks as
				// thinkFrame / 8 modulo 8.
				if (thinkFrame % 8 == 0) {
					requestRedraw(true);
				}
			}
		} finally {
			if (scopeLock) {
				endRender();
			}
		}
		// Outside the lock: once the final fade is over and this screen is still shown, the flag
		// is cleared first, so the caller is shown only once.
		if (gameOver && !effectsRunning && context.getCurrentView() == this) {
			gameOver = false;
			context.showView(caller, true);
		}
	}

	// ---------------------------------------------------------------- drawing

	public final double getScrollX() {
		return scrollX;
	}

	public final double getScrollY() {
		return scrollY;
	}

	private void drawSprites(CanvasPainter painter, TreeMap<Integer, ? extends Renderable> sprites) {
		for (Renderable sprite : sprites.values()) {
			sprite.draw(zoom, painter);
		}
	}

	/**
	 * The match as it stands: grass, table, balls, effects and the score.
	 */
	public void drawBackground(CanvasPainter painter) {
		// The grass tiles cover the whole view before anything else is painted.
		painter.setPaintStyle(Images.createTilePaint(Images.loadGrass()));
		painter.fillShape(new RectShape(0, 0, getWidth(), getHeight()));
		// Paint order sets the stacking: table images, rectangle marks, circle marks, balls, then
		// effects, with the score layer on top.
		drawSprites(painter, images);
		drawSprites(painter, marks);
		drawSprites(painter, discs);
		drawSprites(painter, balls);
		for (Effect effect : effects) {
			effect.draw(zoom, painter);
		}
		if (scoreLayer != null) {
			scoreLayer.refresh(painter, false, true, null);
		}
	}

	@Override
	public void draw(CanvasPainter painter) {
		painter.setAntiAlias(1);
		drawBackground(painter);
		if (aim != null) {
			painter.setPaintStyle(new SolidColor(255, 255, 255, 200));
			painter.setStrokeStyle(new StrokeStyle(3, 0, 2));
			// The stored aim is in table units and is converted to screen pixels here.
			painter.strokeShape(new LineShape(zoom.toScreenX(aim[0]), zoom.toScreenY(aim[1]),
					zoom.toScreenX(aim[2]), zoom.toScreenY(aim[3])));
		}
		if (humanFormation()) {
			// The buttons sit 50 pixels above the score layer, centred on the middle and 70 pixels
			// apart; setPosition takes each button's centre.
			int y = getHeight() - (scoreLayer == null ? 0 : scoreLayer.getHeight()) - 50;
			leftButton.setPosition(getWidth() / 2 - 70, y);
			okButton.setPosition(getWidth() / 2, y);
			rightButton.setPosition(getWidth() / 2 + 70, y);
			leftButton.draw(painter, null, false);
			okButton.draw(painter, null, false);
			rightButton.draw(painter, null, false);
		}
		if (aiTurn) {
			// A 64-frame cycle of 8 images shown for 8 frames each, drawn 10 pixels in from the
			// top right corner.
			BitmapImage frame = Images.loadThinkFrames()[(thinkFrame / 8) % 8];
			painter.drawBitmap(frame, getWidth() - frame.getWidth() - 10, 10);
		}
	}

	// ---------------------------------------------------------------- the human's input (UI thread)

	private boolean humanFormation() {
		// The formation buttons respond only in the formation phase, on a human turn, while input
		// is enabled.
		return formation && !aiTurn && enabled;
	}

	private WorldController simulation() {
		return engine.getSimulation();
	}

	/**
	 * The sprite index under the pixel (x, y), or -1.
	 */
	private int ballAt(int x, int y) {
		// A pixel hits a ball when it lies within the ball's radius plus 0.5 table units of its
		// centre; where balls overlap, the lowest index wins.
		double ux = zoom.toUnitsX(x);
		double uy = zoom.toUnitsY(y);
		for (Integer i : balls.keySet()) {
			BallSprite ball = balls.get(i);
			double dx = ball.worldX - ux;
			double dy = ball.worldY - uy;
			if (dx * dx + dy * dy <= (ball.radius + 0.5) * (ball.radius + 0.5)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onPress(int x, int y) {
		// Each press starts a new gesture and clears any earlier aim or pebble move.
		beginRender();
		try {
			aimBall = -1;
			movingPebble = false;
			fingerX = x;
			fingerY = y;
			if (humanFormation()) {
				leftButton.onPress(x, y);
				okButton.onPress(x, y);
				rightButton.onPress(x, y);
			} else if (enabled && !aiTurn) {
				int i = ballAt(x, y);
				// Index 0 is the pebble; another ball is aimed only when the simulation reports it
				// caught.
				if (i == 0) {
					movingPebble = true;
				} else if (i > 0 && simulation().isBodyCaught(i)) {
					aimBall = i;
				}
			}
		} finally {
			endRender();
		}
	}

	@Override
	public void onDrag(float dx, float dy) {
		beginRender();
		try {
			// The finger position follows the drag by subtracting each delta, while a free drag
			// adds the same delta to the scroll.
			fingerX -= dx;
			fingerY -= dy;
			if (aimBall > 0) {
				BallSprite ball = balls.get(aimBall);
				if (ball != null) {
					double ux = zoom.toUnitsX(fingerX);
					double uy = zoom.toUnitsY(fingerY);
					// The aim goes through the queue so the drawing thread applies it in order
					// with the engine's states. The extra 0.001 keeps the strength above 0, which
					// area would read as clearing the aim.
					enqueue(new AreaCommand(ball.worldX, ball.worldY, ux, uy,
							shot(ball, ux, uy).getLength() + 0.001));
				}
			} else if (movingPebble) {
				BallSprite pebble = balls.get(0);
				if (pebble != null) {
					// The pebble's target line always has strength 1.
					enqueue(new AreaCommand(pebble.worldX, pebble.worldY, zoom.toUnitsX(fingerX),
							zoom.toUnitsY(fingerY), 1));
				}
			} else {
				scrollX += dx;
				scrollY += dy;
				requestRedraw(true);
			}
		} finally {
			endRender();
		}
	}

	/**
	 * The shot of a drag from the ball to (ux, uy): towards the finger, 0.3 of the distance.
	 */
	private static Vector2 shot(BallSprite ball, double ux, double uy) {
		return new Vector2(ux - ball.worldX, uy - ball.worldY).scaled(0.3);
	}

	/**
	 * Touch up: the shot or the pebble move is played.
	 */
	@Override
	public void onRelease(int x, int y) {
		beginRender();
		try {
			// All buttons are released on every touch up, whether they were pressed or not.
			leftButton.reset();
			okButton.reset();
			rightButton.reset();
			double ux = zoom.toUnitsX(x);
			double uy = zoom.toUnitsY(y);
			if (aimBall > 0) {
				BallSprite ball = balls.get(aimBall);
				Vector2 shot = ball == null ? null : shot(ball, ux, uy);
				// Shots of length 0.3 or less are dropped; with the 0.3 scale, the finger must end
				// more than one table unit from the ball.
				if (shot != null && shot.getLength() > 0.3) {
					simulation().applyImpulse(aimBall, shot, 0);
				}
			} else if (movingPebble && simulation().canPlace(0, ux, uy)) {
				simulation().moveBody(0, ux, uy);
			}
			aimBall = -1;
			movingPebble = false;
			// An all-zero AreaCommand has strength 0 and so clears the aim line.
			enqueue(new AreaCommand(0, 0, 0, 0, 0));
		} finally {
			endRender();
		}
	}

	@Override
	public void onTap(int x, int y) {
		if (humanFormation()) {
			// Short-circuit: the first button hit handles the tap, and the rest are not tested.
			if (!leftButton.handleTap(x, y) && !okButton.handleTap(x, y)) {
				rightButton.handleTap(x, y);
			}
		}
	}

	@Override
	public void onButtonPressed(DialogButton button, int selector) {
		if (button == okButton) {
			// OK ends the human's formation; input stays off until the next table state, and the
			// world ticks on.
			enabled = false;
			simulation().tickWorld();
		} else {
			// The arrows shift the current player's layer one step, -1 for left and +1 for right.
			simulation().shiftLayer(player, button == leftButton ? -1 : 1);
		}
		EngineHolder.getCurrent().playButton();
	}

	/**
	 * Pinch: zooms on the focus point.
	 */
	@Override
	public void onPinch(int x, int y, float value) {
		beginRender();
		try {
			double ds = zoom.applyZoom(value);
			// Keeps the table point under the focus fixed: with scroll 0, focus x 100 and ds 2,
			// the point at pixel 100 moves to 200, and the new scroll of 100 brings it back.
			scrollX = (scrollX + x) * ds - x;
			scrollY = (scrollY + y) * ds - y;
			requestRedraw(true);
		} finally {
			endRender();
		}
	}

	/**
	 * MENU or BACK pauses the match.
	 */
	@Override
	public void keyPressed(int code) {
		if (code == 13 || code == 14) {
			context.showView(BaseView.instantiate(PauseMenu.class.getName(), context, layer), false);
		}
	}

	// ---------------------------------------------------------------- save and restore

	@Override
	protected PropertyStore createExtras() {
		PropertyStore extras = super.createExtras();
		// A running simulation is snapshotted; without one, a restored world that has not started
		// yet is saved instead, and with neither nothing is written.
		final World state = engine != null && engine.getSimulation() != null ? engine.getSimulation().snapshot()
				: world;
		if (state != null) {
			extras.putBytes("match", ObjectSerializer.serialize(new ObjectWriteListener() {
				public void onWrite(ObjectOutputStream out) throws IOException {
					// The kind tag, the table and the world state are written in this order, which
					// loadExtras reads back.
					out.writeInt(table instanceof PoolTable ? 2 : table instanceof SmallTable ? 1 : 0);
					table.writeTo(out);
					state.writeState(out);
				}

				public void onError(IOException exc) {
					// Write errors are rethrown unchecked.
					throw new RuntimeException(exc);
				}
			}));
		}
		return extras;
	}

	@Override
	protected void loadExtras(PropertyStore extras) {
		// Without a saved match, the table from init stays and world stays null, so the engine
		// starts fresh.
		if (!extras.keys().contains("match")) {
			return;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(extras.getBytes("match")));
			int kind = in.readInt();
			// Tag 2 loads a PoolTable; tag 1 still passes the stream through readTable, and a new
			// SmallTable then takes its place.
			if (kind == 2) {
				table = PoolTable.load(in);
			} else {
				table = PoolTable2.readTable(in);
				if (kind == 1) {
					table = new SmallTable();
				}
			}
			world = new World();
			// Reading the world needs the table; startMatch later hands this world to the engine.
			world.readState(in, table);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
