/*
 * Activity that shows one GameView as its whole content and passes the saving and restoring of
 * instance state to it.
 */
package it.ap.poolball.droid;

import android.app.Activity;
import android.os.Bundle;

import it.ap.poolball.log.ErrorLogger;

public class MainActivity extends Activity {
	private GameView gameView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The GameView constructor builds the controller and calls startGame, which has to happen
		// before setContentView below.
		gameView = new GameView(getApplicationContext(), this);
		gameView.setFocusable(true);
		gameView.setFocusableInTouchMode(true);
		setContentView(gameView);
		// Focus lets key events reach GameView.onKeyDown.
		gameView.requestFocus();
	}

	@Override
	public void onDestroy() {
		// Drops the activity set as logger context in GameController.startGame, and ends the
		// shown view (a match stops its engine).
		ErrorLogger.setContext(null);
		gameView.controller.getCurrentView().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after super, so the restored game view replaces the main menu the constructor
		// showed.
		gameView.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		gameView.saveState(outState);
	}
}
