/*
 * Turns a fully qualified view class name into a new BaseView and hands out one shared Settings
 * object. A static initializer tries to load and instantiate an AppFactory by class name. When
 * that works, createView and getData both delegate to it and the requested name is ignored.
 * Otherwise names are matched against a fixed set of built-in screens.
 */
package it.ap.poolball;

import it.ap.poolball.model.Settings;
import it.ap.poolball.view.BaseView;
import it.ap.poolball.hud.CommandSink;
import it.ap.poolball.hud.Scoreboard;
import it.ap.poolball.menu.CampaignMenu;
import it.ap.poolball.menu.MainMenu;
import it.ap.poolball.menu.OptionsMenu;
import it.ap.poolball.menu.PauseMenu;
import it.ap.poolball.menu.TeamMenu;
import it.ap.poolball.menu.UpgradeScreen;

public final class ViewFactory {

	/**
	 * Proxy verso la versione Pro. Se non trovato usa la versione
	 * freeware.
	 */
	private static AppFactory proFactory = null;
	static {
		// Any lookup, access, instantiation or cast failure leaves proFactory null, which selects
		// the built-in branches.
		try {
			Class proFac = Class.forName("it.ap.poolball.ProFactory");
			proFactory = (AppFactory)proFac.newInstance();
		} catch (IllegalAccessException ignore) {
		} catch (InstantiationException ignore) {
		} catch (ClassNotFoundException ignore) {
		} catch (ClassCastException ignore) {
		}
	}

	/**
	 * Names are compared with Class.getName(), the same form BaseView.toXml writes. An unmatched
	 * or null name throws RuntimeException.
	 */
	public static BaseView createView(String cl) {
		final BaseView view;
		if (proFactory != null) {
			view = proFactory.createView();
		} else if (MainMenu.class.getName().equals(cl)) {
			view = new MainMenu();
		} else if (UpgradeScreen.class.getName().equals(cl)) {
			view = new UpgradeScreen();
		} else if (TeamMenu.class.getName().equals(cl)) {
			view = new TeamMenu();
		} else if (CampaignMenu.class.getName().equals(cl)) {
			view = new UpgradeScreen();
		} else if (OptionsMenu.class.getName().equals(cl)) {
			view = new OptionsMenu();
		} else if (Scoreboard.class.getName().equals(cl)) {
			view = new Scoreboard();
		} else if (CommandSink.class.getName().equals(cl)) {
			view = new CommandSink();
		} else if (PauseMenu.class.getName().equals(cl)) {
			view = new PauseMenu();
		} else {
			throw new RuntimeException("Class not found: " + cl);
		}
		return view;
	}

	/**
	 * Created on the first getData call when there is no delegate, then reused.
	 */
	private static Settings data = null;

	public static Settings getData() {
		if (proFactory != null) {
			return proFactory.getData();
		}
		if (data == null) {
			data = new Settings();
		}
		return data;
	}

}
