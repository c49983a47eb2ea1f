package it.ap.poolball.effect;

import it.ap.poolball.view.Metrics;
import it.ap.poolball.sprite.Renderable;

/**
 * Interface for objects that render a single animated frame.
 */
public interface Effect extends Renderable {
    
    /**
     * Reports whether the effect is currently running.
     * 
     * @return  <code>true</code> if the effect is being shown, 
     *          <code>false</code> if it has finished 
     */
    boolean isRunning();
    
    /**
     * Updates the state of the effect before a new frame is drawn.
     * 
     * @param  metrics  the current view metrics
     */
    void update(Metrics metrics);
}
