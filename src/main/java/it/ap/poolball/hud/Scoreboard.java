/*
 * Runs the tutorial as a series of matches on one screen. Each lesson builds its own table, and a
 * goal in any lesson but the last ends the run once the banner has played, then starts the next
 * lesson. The current lesson's two text lines are drawn over the match, and the lesson index is
 * saved and restored with the match state.
 */
package it.ap.poolball.hud;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.physics.api.Document;
import it.ap.poolball.model.PropertyStore;
import it.ap.poolball.table.PoolTable;
import it.ap.poolball.table.SmallTable;
import it.ap.poolball.view.Drawing;

/**
 * The tutorial: lessons on the one-player practice table, each won by a goal, then a short match
 * against the computer.
 */
public class Scoreboard extends CommandSink {
	private static final String[][] LESSONS = {
		{ "Drag from your ball towards the pebble and let go:", "knock the pebble into the right goal." },
		{ "With a ball of yours in your zone, drag the pebble", "inside the zone to move it. Then score." },
		{ "A full team: the balls differ in size and speed.", "Score once more." },
		{ "Last lesson: a match against the computer.", "BACK pauses the game." },
	};

	private int lesson = 0;
	private boolean lessonWon;

	/**
	 * Lesson 0: one ball and the pebble; 1: the pebble in the own corner, moves allowed; 2: a full
	 * team, moves without limit; 3: the match on SmallTable.
	 */
	@Override
	protected Document createTable() {
		if (lesson == LESSONS.length - 1) {
			return new SmallTable();
		}
		// Lesson 0 passes 1, lesson 1 passes 3 and lesson 2 passes 2; the flag is true only for
		// lesson 2.
		PoolTable practice = new PoolTable(lesson == 0 ? 1 : lesson == 1 ? 3 : 2, lesson == 2);
		practice.waiting = true;
		practice.inHand = lesson > 0;
		return practice;
	}

	@Override
	protected void onGoal(int scorer) {
		super.onGoal(scorer);
		if (lesson < LESSONS.length - 1) {
			// In the last lesson a goal only shows the banner and the match carries on.
			lessonWon = true;
		}
	}

	/**
	 * After the goal banner, the next lesson starts.
	 */
	@Override
	public void update() {
		super.update();
		if (lessonWon && !effectsRunning) {
			lessonWon = false;
			// The old run stops before the lesson and table change; onSizeChanged then chooses the
			// score layer again, and a new engine starts on the new table.
			stopMatch();
			lesson++;
			table = createTable();
			onSizeChanged();
			startMatch();
		}
	}

	@Override
	public void draw(CanvasPainter painter) {
		super.draw(painter);
		// Both lines are centred, at y 8 and y 28.
		Drawing.drawText(painter, LESSONS[lesson][0], getWidth() / 2, 8, 13);
		Drawing.drawText(painter, LESSONS[lesson][1], getWidth() / 2, 28, 13);
	}

	@Override
	protected PropertyStore createExtras() {
		PropertyStore extras = super.createExtras();
		extras.putInt("lesson", lesson);
		return extras;
	}

	@Override
	protected void loadExtras(PropertyStore extras) {
		// Read before super.loadExtras restores the table and world.
		lesson = extras.getInt("lesson");
		super.loadExtras(extras);
	}
}
