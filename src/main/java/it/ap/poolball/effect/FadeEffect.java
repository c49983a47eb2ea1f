package it.ap.poolball.effect;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.geom.Shape;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.image.ColorMatrixTint;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.poolball.view.Metrics;

/**
 * Draws an image fading in and out in the center of a canvas.
 */
public final class FadeEffect implements Effect {
    
    //================================================================================
    //  Instance data
    //================================================================================
    
    private BitmapImage sprite = null;
    /**
     * The image's size is read once here; the centering and bounds below use these stored values.
     */
    private int width = 0, height = 0;
    /**
     * Fade counter, not a direct opacity. Values from 100 to 200 draw fully opaque, 1 to 99 draw
     * partly transparent, and 0 or less draw nothing.
     */
    private int alpha = 0;
    private int fadeStep = 0;
    
    /** Specifies whether the effect has finished. */
    private boolean done = false;
    
    
    //================================================================================
    //  Constructors
    //================================================================================
    
    /**
     * Specifies the image to fade in and out.
     * 
     * @param  sprite  the image
     */
    public FadeEffect(BitmapImage sprite) {
        this.sprite = sprite;
        this.width = sprite.getWidth();
        this.height = sprite.getHeight();
        
        this.alpha = 0;
        this.fadeStep = 1;
    }
    
    
    //================================================================================
    //  Methods
    //================================================================================
    
    /**
     * Calculates the x-coordinate of the image in the canvas.
     * 
     * @param  metrics  the view metrics
     * @return  coordinate of the image's left edge
     */
    private int centerX(Metrics metrics) {
        // Integer division truncates, e.g. (101 - 50) / 2 = 25. An image wider than the view gets
        // a negative x.
        return (metrics.getWidth() - width) / 2;
    }
    
    /**
     * Calculates the y-coordinate of the image in the canvas.
     * 
     * @param  metrics  the view metrics
     * @return  coordinate of the image's top edge
     */
    private int centerY(Metrics metrics) {
        return (metrics.getHeight() - height) / 2;
    }
    
    /**
     * The bounds stay the same whether the image is visible or not.
     */
    @Override
    public final RectShape getBounds(Metrics metrics) {
        int x = centerX(metrics);
        int y = centerY(metrics);
        
        return new RectShape(x, y, width, height);
    }

    /* @see it.ap.poolball.sprite.Renderable#draw(it.ap.poolball.view.Metrics, it.ap.layer.platform.graphics.CanvasPainter) */
    @Override
    public final void draw(Metrics metrics, CanvasPainter canvas) {
        if (!done) {
            float alpha = 1.0f;
            
            // Capping at 1.0 makes the counter's range from 100 to 200 and back a hold at full
            // opacity.
            if (this.alpha < 100) {
                if (this.alpha > 0)
                    alpha = (float) this.alpha / 100.0f;
                else
                    return;
            }
            
            // Only the fourth channel is scaled, so the image's colors are unchanged.
            float scaleA[] = {1, 1, 1, alpha};
            float bias[] = {0, 0, 0, 0};
            
            canvas.drawWithFilter(
                    sprite, new ColorMatrixTint(scaleA, bias),
                    centerX(metrics), centerY(metrics)
                    );
        }
    }

    /* @see it.ap.poolball.effect.Effect#isRunning() */
    @Override
    public final boolean isRunning() {
        return !done;
    }
    
    /* @see it.ap.poolball.effect.Effect#update(it.ap.poolball.view.Metrics) */
    @Override
    public final void update(Metrics metrics) {
        // Rising by 1 per update, the counter peaks at 200 after 201 updates and then reverses. It
        // reaches -61 after 261 more updates, so the last 60 or so updates are an invisible pause.
        alpha += fadeStep;
        if (alpha > 200) {
            alpha = 200;
            fadeStep = -fadeStep;
        }
        if (alpha < -60)
            done = true;
    }
    
}
