/*
 * Signals that cancel interrupted a search; search catches it and returns null.
 */
package it.ap.physics.search;

public final class SearchAbortedException extends Exception
{
}
