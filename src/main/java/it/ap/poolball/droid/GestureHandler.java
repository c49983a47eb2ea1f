/*
 * Passes long presses, scrolls and single taps from GestureDetector to the controller's current
 * view. It reads the view through GameView on each event, so a screen change takes effect at once.
 * Points are already in logical coordinates, because GameView.onTouchEvent maps each event before
 * the detector sees it. Errors are logged and rethrown as in GameView.
 */
package it.ap.poolball.droid;

import android.view.GestureDetector;
import android.view.MotionEvent;

import it.ap.poolball.log.ErrorLogger;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
	private GameView gameView;

	GestureHandler(GameView view) {
		gameView = view;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		// A long press reaches the view as onLongPress.
		try {
			gameView.controller.currentView.onLongPress((int) e.getX(), (int) e.getY());
		}
		catch (RuntimeException ex) {
			ErrorLogger.logThrowable(ex);
			throw ex;
		}
		catch (Throwable ex) {
			ErrorLogger.logThrowable(ex);
			throw new RuntimeException(ex);
		}
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		try {
			boolean ret = false;
			// Moves under one pixel on both axes are ignored and return false: deltas (0.5, -0.8)
			// are dropped, while (1.0, 0.2) pass.
			if (!(Math.abs(distanceX) < 1.0f && Math.abs(distanceY) < 1.0f)) {
				// onDragTo gets the y of the latest event, then onDrag the scroll deltas.
				gameView.controller.currentView.onDragTo((int) e2.getY());
				gameView.controller.currentView.onDrag(distanceX, distanceY);
				ret = true;
			}
			return ret;
		}
		catch (RuntimeException ex) {
			ErrorLogger.logThrowable(ex);
			throw ex;
		}
		catch (Throwable ex) {
			ErrorLogger.logThrowable(ex);
			throw new RuntimeException(ex);
		}
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		try {
			// GestureDetector calls this only once it has ruled out a double tap, so it comes
			// later than onSingleTapUp.
			gameView.controller.currentView.onTap((int) e.getX(), (int) e.getY());
			return true;
		}
		catch (RuntimeException ex) {
			ErrorLogger.logThrowable(ex);
			throw ex;
		}
		catch (Throwable ex) {
			ErrorLogger.logThrowable(ex);
			throw new RuntimeException(ex);
		}
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		try {
			// GameView.onTouchEvent also sends each single-pointer ACTION_UP to onRelease, so a tap
			// reaches it twice.
			gameView.controller.currentView.onRelease((int) e.getX(), (int) e.getY());
			return true;
		}
		catch (RuntimeException ex) {
			ErrorLogger.logThrowable(ex);
			throw ex;
		}
		catch (Throwable ex) {
			ErrorLogger.logThrowable(ex);
			throw new RuntimeException(ex);
		}
	}
};
