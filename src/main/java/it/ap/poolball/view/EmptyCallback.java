/*
 * Effect implementation that declares no members; Drawing keeps one shared instance.
 */
package it.ap.poolball.view;

import it.ap.layer.platform.graphics.image.Effect;

final class EmptyCallback implements Effect {
	
}
