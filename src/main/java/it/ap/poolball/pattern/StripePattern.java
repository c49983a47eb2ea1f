package it.ap.poolball.pattern;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import it.ap.layer.platform.graphics.ShapePaint;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.geom.Dimensions;
import it.ap.layer.platform.graphics.geom.FixedSize;

/**
 * Paint that fills shapes with stripes.
 */
public final class StripePattern extends ShapePaint {
    
    //================================================================================
    //  Instance data
    //================================================================================
    
    private Dimensions geometry;
    
    /** First of the two alternating stripe colors. */
    private SolidColor colorA;
    
    /** Second of the two alternating stripe colors. */
    private SolidColor colorB;
    
    /** Thickness of each stripe. */
    private double stripeWidth;
    
    /** Specifies whether the stripes are vertical. */
    private boolean vertical;
    
    
    //================================================================================
    //  Constructors
    //================================================================================
    
    /**
     * Initializes a new stripe pattern.
     * 
     * @param x           x-coordinate where the stripes start, used when vertical
     * @param y           y-coordinate where the stripes start, used when horizontal
     * @param thickness   thickness of each stripe, at least 1
     * @param vertical    specifies whether the stripes are drawn vertically
     * @param firstColor  first stripe color
     * @param secondColor second stripe color
     */
    public StripePattern(double x, double y, double thickness, boolean vertical, 
            SolidColor firstColor, SolidColor secondColor)
    {
        // FixedSize holds the stripes' origin coordinate here, not a size.
        geometry = new FixedSize(x, y);
        colorA = firstColor;
        colorB = secondColor;
        stripeWidth = thickness;
        
        // A thickness below 1 would keep the loops in drawShape from advancing, so they would
        // never end.
        if (stripeWidth < 1)
            stripeWidth = 1;
        
        this.vertical = vertical;
    }
    
    
    //================================================================================
    //  Methods
    //================================================================================
    
    /* @see it.ap.layer.platform.graphics.ShapePaint#drawShape(android.graphics.Canvas, android.graphics.Paint, int, int, int, int) */
    @Override
    public final void drawShape(Canvas canvas, Paint paint, 
            int x, int y, int width, int height) 
    {
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        
        // Draw vertical stripes.
        if (vertical) {
            // Two passes: forward from the origin to the far edge, then backward from one stripe
            // before the origin. The forward pass starts with colorA and the backward pass with
            // colorB, so the colors keep alternating across the origin.
            SolidColor currentBG = colorB;
            
            // px is an int, so each += truncates. A thickness of 2.5 advances 0, 2, 4, ...
            for (int px = (int) geometry.getWidth(); 
                    px <= x + width; px += stripeWidth) {
                if (currentBG == colorA)
                    currentBG = colorB;
                else
                    currentBG = colorA;
                
                paint.setColor(currentBG.getColor());
                
                int u = (int) (px + stripeWidth);
                // The last stripe is clipped to the shape's right edge.
                if (u > x + width)
                    u = x + width;
                
                canvas.drawRect(new Rect(px, y, u, y + height), paint);
            }
            
            currentBG = colorA;
            // Example with origin 30 and thickness 10: the forward pass draws 30-40 and 40-50, and
            // this pass draws 20-30, 10-20 and so on until a stripe ends left of x.
            for (int px = (int) (geometry.getWidth() - stripeWidth); 
                    px + stripeWidth >= x; px -= stripeWidth) {
                if (currentBG == colorA)
                    currentBG = colorB;
                else
                    currentBG = colorA;
                
                paint.setColor(currentBG.getColor());
                
                // Rounded up so the stripe meets the one drawn before it.
                int u = (int) Math.ceil(px + stripeWidth);
                int v = px;
                
                // Only the left edge is clipped here; the right edge stays at the stripe's end.
                if (v < x)
                    v = x;
                
                canvas.drawRect(new Rect(v, y, u, y + height), paint);
            }
        }
        else {
            SolidColor currentBG = colorB;
            
            // Same as the vertical case, with rows in place of columns.
            for (int py = (int) geometry.getHeight(); 
                    py <= y + height; py += stripeWidth) {
                if (currentBG == colorA)
                    currentBG = colorB;
                else
                    currentBG = colorA;
                
                paint.setColor(currentBG.getColor());
                
                int v = (int) (py + stripeWidth);
                // The last stripe is clipped to the shape's bottom edge.
                if (v > y + height)
                    v = y + height;
                
                canvas.drawRect(new Rect(x, py, x + width, v), paint);
            }
            
            currentBG = colorA;
            for (int py = (int) (geometry.getHeight() - stripeWidth); 
                    py + stripeWidth >= y; py -= stripeWidth) {
                
                if (currentBG == colorA)
                    currentBG = colorB;
                else
                    currentBG = colorA;
                
                paint.setColor(currentBG.getColor());
                
                int v = (int) Math.ceil(py + stripeWidth);
                int w = py;
                
                // Only the top edge is clipped here.
                if (w < y)
                    w = y;
                
                canvas.drawRect(new Rect(x, w, x + width, v), paint);
            }
        }
    }
    
}
