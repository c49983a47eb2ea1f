/*
 * Connects the activity and the surface view to one current BaseView, which gets every render and
 * input call. showView is the only place that swaps that view. The state bundle keeps the current
 * view as XML. The constructor shows the main menu at once. startGame then sets process-wide
 * properties, picks the audio engine and applies window settings. viewWidth and viewHeight hold
 * the last logical size seen by render. showView resets them, so the next frame reports a size
 * change to the new view.
 */
package it.ap.poolball.droid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.NoEffect;
import it.ap.physics.audio.EngineHolder;
import it.ap.physics.audio.NullAudio;
import it.ap.poolball.ViewFactory;
import it.ap.poolball.log.ErrorLogger;
import it.ap.poolball.view.BaseView;
import it.ap.poolball.menu.MainMenu;
import it.ap.poolball.sound.SoundEffects;

public final class GameController implements Table {
	private Activity activity;
	private GameView gameView;
	private NoEffect resources;
	@SuppressWarnings("unused")
	protected Exception lastError;
	protected BaseView currentView;
	/**
	 * Three states: -1 means never set, 1 on, 0 off, so the first setFullscreen call always
	 * applies flags whichever value it gets.
	 */
	private int fullscreen = -1;
	/**
	 * Volatile, so a write made on one thread is seen by render on another.
	 */
	private volatile int viewWidth;
	private volatile int viewHeight;

	public GameController(Activity activity, GameView gameView) {
		this.activity = activity;
		this.gameView = gameView;
		this.resources = new NoEffect();
		this.lastError = null;
		// -1 never equals a real logical size, so the first render calls onSizeChanged on the view.
		this.viewWidth = -1;
		this.viewHeight = -1;
		// currentView is still null here, so the dispose flag has nothing to act on for this first
		// view.
		this.showView(BaseView.instantiate(MainMenu.class.getName(), this, resources), true);
	}

	/**
	 * Tries the market: scheme first and falls back to the https page only when no activity
	 * handles it; returns false only when both launches throw ActivityNotFoundException.
	 */
	public final boolean openMarketPage(String packageid) {
		boolean rt = true;
		Intent intent;
		String uri;
		uri = "market://details?id=" + packageid;
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		try {
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException anfe) {
			uri = "https://market.android.com/details?id=" + packageid;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			try {
				activity.startActivity(intent);
			}
			catch (ActivityNotFoundException anfe2) {
				rt = false;
			}
		}
		return rt;
	}

	public final void saveState(Bundle outState) {
		// Relies on currentView being non-null, which the constructor guarantees.
		outState.putString("currentView", currentView.toXml());
	}

	public final void render(CanvasPainter canvas) {
		// Runs every frame; because the sizes start at -1 and showView resets the width, the first
		// frame after start or a view change always calls onSizeChanged.
		if ((viewWidth != gameView.getLogicalWidth()) || (viewHeight != gameView.getLogicalHeight())) {
			viewWidth = gameView.getLogicalWidth();
			viewHeight = gameView.getLogicalHeight();
			currentView.onSizeChanged();
		}
		currentView.render(canvas);
	}

	@Override
	public final void showView(BaseView newView, boolean dispose) {
		// Setting the same view again does nothing. Resetting viewWidth makes render call
		// onSizeChanged on the new view's first frame; the old view gets onHide, then onDestroy if
		// asked.
		if (newView != currentView) {
			viewWidth = -1;
			if (currentView != null) {
				currentView.onHide();
				if (dispose) {
					currentView.onDestroy();
				}
			}
			currentView = newView;
			currentView.onShow();
			currentView.requestRedraw(true);
		}
	}

	@Override
	public final BaseView getCurrentView() {
		return currentView;
	}

	public final void restoreState(Bundle savedInstanceState) {
		// Bundle.getString gives null for a missing key; when parseView yields null the current
		// view stays shown.
		BaseView other = BaseView.parseView(savedInstanceState.getString("currentView"), this, resources);
		if (other != null) {
			showView(other, true);
		}
	}

	@Override
	public final boolean setFullscreen(boolean on) {
		int val = on ? 1 : 0;
		// A repeat call with the same value changes nothing but still returns true.
		if (val != fullscreen) {
			int setBits = on ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
			int resetBits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// The mask is FLAG_FULLSCREEN, so only that bit changes: on sets it, off clears it.
			activity.getWindow().setFlags(setBits, resetBits);
			// The usable window area changes with the flag, so the view is told directly instead
			// of waiting for render to notice.
			currentView.onSizeChanged();
			fullscreen = val;
		}
		return true;
	}

	@Override
	public final int getWidth() {
		// Width reported to views is GameView's logical height, which is always the long side of
		// the screen.
		return gameView.getLogicalHeight();
	}

	@Override
	public final int getHeight() {
		return gameView.getLogicalWidth();
	}

	public final void startGame() {
		// MainActivity.onDestroy clears this context again.
		ErrorLogger.setContext(activity);
		ViewFactory.getData();
		// These are set to "1" just before being read, so both flags below come out true.
		System.setProperty("it.ap.poolball.fullscreen", "1");
		System.setProperty("it.ap.poolball.sound", "1");
		System.setProperty("it.ap.poolball.zoomtofit", "1");

		boolean fullscreen = "1".equals(System.getProperty("it.ap.poolball.fullscreen"));
		boolean soundLayer = "1".equals(System.getProperty("it.ap.poolball.sound"));

		// The chosen engine is installed globally through EngineHolder, not kept in this
		// controller.
		EngineHolder.setCurrent(soundLayer ? new SoundEffects() : new NullAudio());

		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Android requires requestWindowFeature before setContentView; startGame runs from the
		// GameView constructor inside MainActivity.onCreate, ahead of that call.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The field starts at -1, so this first call always sets the window flags and calls
		// onSizeChanged.
		setFullscreen(fullscreen);
	}

	@Override
	public final void quit() {
		activity.finish();
	}

	@Override
	public boolean isFullscreen() {
		// The unset state -1 reads as not fullscreen.
		return fullscreen == 1;
	}

}
