/*
 * An Effect with no members, as the interface declares none.
 */
package it.ap.layer.platform.graphics;

import it.ap.layer.platform.graphics.image.Effect;

public final class NoEffect implements Effect {
}
