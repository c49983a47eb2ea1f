package it.ap.poolball.droid;

import it.ap.poolball.view.BaseView;

/**
 * What the views ask of the game: the shown view, the screen size, full screen and quitting.
 */
public interface Table {

  void showView(BaseView view, boolean dispose);

  boolean setFullscreen(boolean fullscreen);

  BaseView getCurrentView();

  int getWidth();

  int getHeight();

  void quit();

  boolean isFullscreen();

}
