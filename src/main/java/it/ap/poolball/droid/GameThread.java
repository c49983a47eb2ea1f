/*
 * Runs the render loop on its own thread. Each pass updates the controller's current view and,
 * only when that view is dirty, draws it through the screen view onto a locked surface canvas. It
 * then waits on the frame limiter. The loop runs until setRunning(false) is called from another
 * thread or the controller stores an error.
 */
package it.ap.poolball.droid;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import it.ap.poolball.log.ErrorLogger;
import it.ap.poolball.view.FrameLimiter;

/**
 * manages the view update cycle
 * 
 */
final class GameThread extends Thread {
  private SurfaceHolder surfaceHolder;
  /**
   * Volatile so that a stop request made from another thread is seen by the loop.
   */
  private volatile boolean running = false;

  private GameView       gameView;
  private GameController controller;
  private GameView       screen;

  public GameThread(final GameView gameView,
                    final GameController controller,
                    final SurfaceHolder surfaceHolder,
                    final GameView screen) {
    this.gameView = gameView;
    this.controller = controller;
    this.surfaceHolder = surfaceHolder;
    this.screen = screen;

    this.surfaceHolder.setKeepScreenOn(true);
  }

  public final void setRunning(boolean runFlag) {
    running = runFlag;
  }

  @Override
  public final void run() {
    try {
      FrameLimiter frameLimiter = new FrameLimiter();
      frameLimiter.start();
      controller.currentView.requestRedraw(true);
      while (running) {
        controller.currentView.update();
        // only draw when the engine reports changes
        if (controller.currentView.isDirty()) {
          Canvas canvas = null;
          try {
            canvas = surfaceHolder.lockCanvas(null);
            synchronized (surfaceHolder) {
              controller.currentView.requestForceRedraw();
              screen.onDraw(canvas);
            }
          } finally {
            // lockCanvas can return null when no surface is available, so only a canvas that was
            // actually locked gets posted back.
            if (canvas != null) {
              surfaceHolder.unlockCanvasAndPost(canvas);
            }
          }
        }
        frameLimiter.waitForFrame();
        // An error stored by the controller is rethrown here, ending the loop; onDestroy then
        // never runs.
        if (controller.lastError != null) {
          throw new RuntimeException("Event handling error",
                                     controller.lastError);
        }
      }
      controller.currentView.onDestroy();
    } catch (RuntimeException e) {
      ErrorLogger.logThrowable(e);
      // Runtime exceptions are logged and rethrown unchanged, while other throwables are wrapped.
      throw e;
    } catch (Throwable e) {
      ErrorLogger.logThrowable(e);
      throw new RuntimeException(e);
    }
  }
}
