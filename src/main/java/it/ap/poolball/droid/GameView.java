/*
 * Surface view that hosts the game. It creates the GameController, runs a GameThread while the
 * surface exists, and turns keys and touches into calls on the controller's current view. When the
 * surface is taller than wide, drawing is rotated by 90 degrees. Touch points are mapped back
 * through the inverse rotation, so views always work in landscape logical coordinates.
 * GestureHandler and ZoomListener reach the view through the same controller field. Each input
 * handler logs any throwable through ErrorLogger and rethrows it, wrapping checked ones in
 * RuntimeException.
 */
package it.ap.poolball.droid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.poolball.log.ErrorLogger;
import it.ap.poolball.log.LogWriter;
import it.ap.poolball.view.BaseView;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Before layout both sizes are 0, so this starts false; surfaceChanged sets the real value.
	 */
	private boolean portrait;
	private GameThread gameThread;
	/**
	 * Both matrices are built lazily from the current width and cleared in surfaceChanged so they
	 * are rebuilt for a new size.
	 */
	private Matrix rotationMatrix = null;
	private Matrix inverseMatrix = null;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	/**
	 * Package-private so GestureHandler, ZoomListener and MainActivity can reach the current view.
	 */
	GameController controller;

	public GameView(Context context, Activity parent) {
		super(context);
		portrait = getWidth() < getHeight();

		// adding the callback (this) to the surface holder to intercept events
		getHolder().addCallback(this);

		// create the game controller object
		controller = new GameController(parent, this);
		// Must run here, before MainActivity calls setContentView, since startGame requests a
		// window feature.
		controller.startGame();

		setFocusable(true);

		gestureDetector = new GestureDetector(context, new GestureHandler(this));
		scaleDetector = new ScaleGestureDetector(context, new ZoomListener(this));
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Either way the painter gets the long side first: a 480x800 portrait canvas and an
		// 800x480 landscape one both give (800, 480).
		int physicalWidth = 0;
		int physicalHeight = 0;
		if (portrait) {
			canvas.concat(getRotationMatrix());
			physicalHeight = canvas.getHeight();
			physicalWidth = canvas.getWidth();
		}
		else {
			physicalWidth = canvas.getHeight();
			physicalHeight = canvas.getWidth();
		}
		CanvasPainter painter = new CanvasPainter(canvas, physicalHeight, physicalWidth);
		controller.render(painter);
	}

	/**
	 * Maps Android key codes to the game's key codes and returns -1, after logging, for any key
	 * not listed; digits, letters and space are packed through BaseView.packChar.
	 */
	private static int translateKeyCode(int keyCode, boolean shift) {
		int rt = -1;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			rt = 13; // menu key
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			rt = 14; // back key
		}
		else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			char c = (char) (keyCode - KeyEvent.KEYCODE_0 + '0');
			rt = BaseView.packChar(c);
		}
		else if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			// Shift picks the case: KEYCODE_A plus 2 gives 'c', or 'C' with shift held.
			char c = (char) ((shift ? 'A' : 'a') + (keyCode - KeyEvent.KEYCODE_A));
			rt = BaseView.packChar(c);
		}
		else if (KeyEvent.KEYCODE_SPACE == keyCode) {
			rt = BaseView.packChar(' ');
		}
		else if (keyCode == KeyEvent.KEYCODE_DEL) {
			rt = 12; // backspace
		}
		else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			rt = 5; // select
		}
		else {
			LogWriter.writeLog("Unknown keycode: " + keyCode);
		}
		return rt;
	}

	/**
	 * Rewrites the x,y pairs in out in place; in landscape it leaves them unchanged.
	 */
	void mapTouchPoints(float[] out) {
		if (portrait) {
			if (inverseMatrix == null) {
				inverseMatrix = new Matrix();
				getRotationMatrix().invert(inverseMatrix);
			}
			if (inverseMatrix != null) {
				inverseMatrix.mapPoints(out);
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves volume keys to the system.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		}
		try {
			// Unmapped keys still reach the view, as -1.
			controller.currentView.keyPressed(translateKeyCode(keyCode, event.isShiftPressed()));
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
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			// Volume keys are not filtered on release, so their key-up reaches keyReleased as -1.
			controller.currentView.keyReleased(translateKeyCode(keyCode, event.isShiftPressed()));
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
	public final boolean onTouchEvent(MotionEvent e) {
		try {
			// The scale detector sees every event, including multi-finger ones; the rest below
			// only handles single-pointer events.
			scaleDetector.onTouchEvent(e);
			boolean origin = e.getPointerCount() == 1;
			if (origin) {
				if (portrait) {
					// The event's own location is rewritten before the gesture detector sees it,
					// so GestureHandler gets logical coordinates too.
					float[] out = new float[] { e.getX(), e.getY() };
					mapTouchPoints(out);
					e.setLocation(out[0], out[1]);
				}
				gestureDetector.onTouchEvent(e);
				if (e.getAction() == MotionEvent.ACTION_UP) {
					controller.currentView.onRelease((int) e.getX(), (int) e.getY());
				}
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					controller.currentView.onPress((int) e.getX(), (int) e.getY());
				}
			}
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

	public final void saveState(Bundle outState) {
		try {
			controller.saveState(outState);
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

	public final void restoreState(Bundle savedInstanceState) {
		try {
			controller.restoreState(savedInstanceState);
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
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Both matrices depend on the view width, so they are dropped and rebuilt on next use.
		inverseMatrix = null;
		rotationMatrix = null;
		portrait = width < height;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made each time because a Java Thread that has finished cannot be started
		// again.
		gameThread = new GameThread(this, controller, holder, this);
		if (controller != null && controller.currentView != null) {
			// Forces the view to repaint the freshly created surface.
			controller.currentView.requestForceRedraw();
		}
		gameThread.setRunning(true);
		gameThread.start();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Blocks until the thread exits, retrying the join after each interrupt, so the thread is
		// no longer drawing when the surface is released.
		gameThread.setRunning(false);
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			}
			catch (InterruptedException e) {
			}
		}
	}

	private Matrix getRotationMatrix() {
		if (rotationMatrix == null) {
			rotationMatrix = new Matrix();
			// A point (x, y) becomes (W - y, x) for view width W: with W = 480, logical (800, 480)
			// lands at (0, 800), the bottom-left corner.
			rotationMatrix.postRotate(90, 0, 0);
			rotationMatrix.postTranslate(getWidth(), 0);
		}
		return rotationMatrix;
	}

	/**
	 * Always the long side: 480x800 portrait and 800x480 landscape both give 800.
	 */
	public final int getLogicalHeight() {
		if (portrait) {
			return getHeight();
		}
		else {
			return getWidth();
		}
	}

	/**
	 * Always the short side, the counterpart of getLogicalHeight.
	 */
	public final int getLogicalWidth() {
		if (portrait) {
			return getWidth();
		}
		else {
			return getHeight();
		}
	}

}
