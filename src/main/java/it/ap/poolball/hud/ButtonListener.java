/*
 * Callback for DialogButton taps; selector is the button's state before the tap.
 */
package it.ap.poolball.hud;

/**
 * Receives the presses of a DialogButton.
 */
public interface ButtonListener {
    public void onButtonPressed(DialogButton button, int selector);
}
