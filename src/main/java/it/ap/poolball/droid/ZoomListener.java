/*
 * Turns pinch gestures into onPinch calls on the current view. The focus point is mapped through
 * GameView.mapTouchPoints, so portrait screens report logical coordinates. onScaleBegin returns
 * true so the detector goes on to deliver onScale.
 */
package it.ap.poolball.droid;

import android.view.ScaleGestureDetector;

import it.ap.poolball.log.ErrorLogger;

final class ZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
	private GameView gameView;

	ZoomListener(GameView view) {
		gameView = view;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		try {
			float[] out = new float[] { detector.getFocusX(), detector.getFocusY() };
			gameView.mapTouchPoints(out);
			// The scale factor is relative to the previous onScale call: above 1 when fingers
			// spread, below 1 when they close.
			gameView.controller.currentView.onPinch((int) out[0], (int) out[1], detector.getScaleFactor());
			return true;
		}
		catch (RuntimeException e) {
			ErrorLogger.logThrowable(e);
			throw e;
		}
		catch (Throwable e) {
			ErrorLogger.logThrowable(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
	}
}
