/*
 * An effect that shows a colored band with an image sliding across it. It runs in three phases,
 * driven by update. First the band's alpha rises from 0 to 255. Then the image moves right by 10
 * per update, starting one image width left of the view. Once the image passes the right edge, the
 * alpha falls back to 0 and the effect finishes. Each call to draw rebuilds the band paint from
 * paintKind and the current alpha, fills the band, and draws the image at slideX. The caller must
 * call update between frames, and draw does nothing once the effect has finished.
 */
package it.ap.poolball.effect;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.LinearGradientFill;
import it.ap.layer.platform.graphics.PaintApplier;
import it.ap.layer.platform.graphics.geom.Shape;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.poolball.view.Drawing;
import it.ap.poolball.view.Images;
import it.ap.poolball.view.Metrics;
import it.ap.poolball.pattern.Marker;
import it.ap.poolball.pattern.StripePattern;

/**
 * Draws an image sliding across a colored band.
 */
public final class Highlight implements Effect {
    
    //================================================================================
    //  Instance data
    //================================================================================
    
    /** Image that slides across the band. */
    private BitmapImage sprite;
    
    /**
     * paintKind picks the band style, 0 to 7. colorA and colorB, with the alpha, are the two
     * band colors.
     */
    private int paintKind, colorA, colorB;
    /**
     * Opacity applied to both band colors, kept between 0 and 255 by update.
     */
    private int alpha;
    
    /**
     * Horizontal position passed to drawImageAligned; it starts at minus the image width and grows
     * by 10 per update once the fade-in is complete.
     */
    private int slideX;
    
    /**
     * Set when the fade-out brings alpha down to 0; after that, draw paints nothing.
     */
    private boolean finished;
    
    
    //================================================================================
    //  Constructors
    //================================================================================
    
    /**
     * Loads the image and sets the style and colors of the band.
     */
    public Highlight(int paintKind, int colorA, int colorB) {
        sprite = Images.loadGoal();
        
        this.paintKind = paintKind;
        this.colorA = colorA;
        this.colorB = colorB;
        
        this.alpha = 0;
        
        // Starting at minus the image width also acts as the marker that update uses to tell the
        // fade-in phase apart from the sliding phase.
        slideX = -sprite.getWidth();
        finished = false;
    }
    
    
    //================================================================================
    //  Methods
    //================================================================================
    
    @Override
    public final RectShape getBounds(Metrics metrics) {
        return new RectShape(
                0.0, 24.0, 
                metrics.getWidth(), sprite.getHeight());
    }
    
    @Override
    public final void draw(Metrics metrics, CanvasPainter canvas) {
        if (!finished) {
            // The band is 20 high, starts at y 30 and spans the full view width; it is rebuilt on
            // every draw, so it follows changes in view width.
            RectShape band = new RectShape(0.0, 30.0, metrics.getWidth(), 20.0);
            
            PaintApplier bg = null;
            
            // Both colors are recomputed each frame, so the band follows the alpha that update
            // changes.
            int bandA = Drawing.withAlpha(colorA, alpha);
            int bandB = Drawing.withAlpha(colorB, alpha);
            
            // Any paint kind other than 0 to 7 leaves bg null.
            switch (paintKind) {
                case 0:
                    bg = new SolidColor(bandA);
                    break;
                    
                case 1:
                    bg = new LinearGradientFill(
                        new SolidColor(bandA), 
                        new SolidColor(bandB));
                    
                    break;
                case 2:
                // Kinds 2 and 4 give the same horizontal stripes, 10 thick, starting at y 30,
                // which is the band's top.
                case 4:
                    bg = new StripePattern(0, 30, 10, false, 
                            new SolidColor(bandA), new SolidColor(bandB));
                    
                    break;
                    
                case 3:
                // Kinds 3 and 5 use the same stripes with a thickness of 5.
                case 5:
                    bg = new StripePattern(0, 30, 5, false, 
                            new SolidColor(bandA), new SolidColor(bandB));
                    
                    break;
                                
                case 6:
                case 7:
                    bg = new Marker(0, 40, 5, false, 
                            new SolidColor(bandA), new SolidColor(bandB));
                    break;
            }
            
            canvas.setPaintStyle(bg);
            canvas.fillShape(band);
            // The image is drawn after the band, so it appears on top of it.
            Drawing.drawImageAligned(canvas, sprite, slideX, 24, 5);
        }
    }

    /* @see it.ap.poolball.effect.Effect#isRunning() */
    @Override
    public final boolean isRunning() {
        return !finished;
    }
    
    /* @see it.ap.poolball.effect.Effect#update(it.ap.poolball.view.Metrics) */
    @Override
    public final void update(Metrics metrics) {
        if (slideX == -sprite.getWidth()) {
            // The first slide step happens in the else below and moves slideX off its start
            // value, so this branch is never entered again.
            if (alpha < 255) {
                // The fade-in from 0 takes 13 updates: 20 times 13 is 260, which is clamped to
                // 255. The following update makes the first slide step.
                alpha += 20;
                if (alpha > 255)
                    alpha = 255;
            }
            else
                slideX += 10;
        }
        else {
            slideX += 10;
            
            // Past the right edge, the image keeps moving while the band fades: from 255, 13
            // updates reach -5, which is clamped to 0 and ends the effect.
            if (slideX > metrics.getWidth()) {
                alpha -= 20;
                
                if (alpha <= 0) {
                    alpha = 0;
                    finished = true;
                }
            }
        }
    }
    
}
