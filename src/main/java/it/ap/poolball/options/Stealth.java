/*
 * Flag read from a system property; only the exact string "1" enables it, and unset means off.
 */
package it.ap.poolball.options;

public final class Stealth {
	public static boolean isEnabled() {
		return "1".equals(System.getProperty("it.ap.poolball.stealth"));
	}
}
