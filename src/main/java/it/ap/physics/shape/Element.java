/*
 * A common base for shapes and bodies. It has no members.
 */
package it.ap.physics.shape;

public class Element {}
