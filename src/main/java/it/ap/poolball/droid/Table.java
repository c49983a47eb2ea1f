package it.ap.poolball.droid;

import it.ap.poolball.view.BaseView;

/**
 * Contract for a playing table; implementations define what update's result signals.
 */
public interface Table {

  void setBall(BaseView ball, boolean activate);

  boolean applyChange(boolean force);

  BaseView getBall();

  int getWidth();

  int getHeight();

  void reset();

  boolean isFullscreen();

}
