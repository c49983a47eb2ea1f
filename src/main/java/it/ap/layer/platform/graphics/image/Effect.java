/*
 * Marker interface with no methods; NoEffect implements it.
 */
package it.ap.layer.platform.graphics.image;

public interface Effect {
}
