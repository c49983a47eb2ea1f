/*
 * Final subclass of ErrorLogger that adds no members of its own.
 */
package it.ap.poolball.model;

import it.ap.poolball.log.ErrorLogger;

public final class Settings extends ErrorLogger {
}
