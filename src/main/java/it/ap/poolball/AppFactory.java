/*
 * Contract that ViewFactory loads by class name to supply views and settings.
 */
package it.ap.poolball;

import it.ap.poolball.model.Settings;
import it.ap.poolball.view.BaseView;

public interface AppFactory {

	public BaseView createView();
	
	public Settings getData();
	
}
