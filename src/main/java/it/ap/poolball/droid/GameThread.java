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
  private volatile boolean running = false;

  private GameView       gameView;
  private GameController renderer;
  private GameView       screen;

  public GameThread(final GameView gameView,
                    final GameController renderer,
                    final SurfaceHolder surfaceHolder,
                    final GameView screen) {
    this.gameView = gameView;
    this.renderer = renderer;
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
      renderer.currentView.requestRedraw(true);
      while (running) {
        renderer.currentView.update();
        // only draw when the engine reports changes
        if (renderer.currentView.isDirty()) {
          Canvas canvas = null;
          try {
            // lockCanvas can return null when the surface is not ready, so unlocking is guarded,
            // and the finally block posts the canvas even if drawing throws.
            canvas = surfaceHolder.lockCanvas(null);
            synchronized (surfaceHolder) {
              renderer.currentView.requestForceRedraw();
              screen.onDraw(canvas);
            }
          } finally {
            if (canvas != null) {
              surfaceHolder.unlockCanvasAndPost(canvas);
            }
          }
        }
        frameLimiter.waitForFrame();
        // An error stored by the renderer is rethrown here, ending the loop; onDestroy then never
        // runs.
        if (renderer.lastError != null) {
          throw new RuntimeException("Event handling error",
                                     renderer.lastError);
        }
      }
      renderer.currentView.onDestroy();
    } catch (RuntimeException e) {
      ErrorLogger.logThrowable(e);
      throw e;
    } catch (Throwable e) {
      ErrorLogger.logThrowable(e);
      throw new RuntimeException(e);
    }
  }
}
