package it.ap.poolball.pattern;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import it.ap.layer.platform.graphics.ShapePaint;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.geom.Dimensions;
import it.ap.layer.platform.graphics.geom.FixedSize;

/**
 * Paint that fills shapes with a background color and a single band.
 */
public final class Marker extends ShapePaint {
    
    //================================================================================
    //  Instance data
    //================================================================================
    
    private Dimensions geometry;
    
    /** Color of the band. */
    private SolidColor colorA;
    
    /** Background color. */
    private SolidColor colorB;
    
    /** Thickness of the band. */
    private double size;
    
    /** Specifies whether the band is vertical. */
    private boolean vertical;
    
    
    //================================================================================
    //  Constructors
    //================================================================================
    
    /**
     * Initializes a new band pattern.
     * 
     * @param x          x-coordinate of the band's center, used when vertical
     * @param y          y-coordinate of the band's center, used when horizontal
     * @param thickness  thickness of the band
     * @param vertical   specifies whether the band is drawn vertically
     * @param bandColor  band color
     * @param background background color
     */
    public Marker(double x, double y, double thickness, boolean vertical, 
          SolidColor bandColor, SolidColor background) {
        
        // FixedSize holds the band's center coordinates here, not a size.
        geometry = new FixedSize(x, y);
        colorA = bandColor;
        colorB = background;
        
        size = thickness;
        this.vertical = vertical;
    }
    
    
    //================================================================================
    //  Methods
    //================================================================================
    
    /* @see it.ap.layer.platform.graphics.ShapePaint#drawShape(android.graphics.Canvas, android.graphics.Paint, int, int, int, int) */
    @Override
    public final void drawShape(Canvas canvas, Paint paint, 
            int x, int y, int width, int height) {
        
        // The shader is cleared so the plain colors set below take effect.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        
        // Draw background.
        paint.setColor(colorB.getColor());
        // The background fills the whole rectangle first, and the band is then painted over it.
        canvas.drawRect(new Rect(x, y, x + width, y + height), paint);
        
        // Draw object
        paint.setColor(colorA.getColor());
        
        double px, py, pw, ph;
        
        if (vertical) {
            py = y;
            ph = height;
            
            // Left edge is the center minus half the thickness, e.g. center 40 and size 5 give
            // 37.5.
            px = geometry.getWidth() - size / 2;
            pw = size;
            
            // A band starting left of the shape loses the overhang, and one starting right of it
            // has nothing left. If nothing is left, only the background is drawn.
            if (px < x) {
                pw -= x - px;
            
                if (pw <= 0)
                    return;
                
                px = x;
            }
            else if (px > x + width) {
                pw = x + width - px;
            
                if (pw <= 0)
                    return;
            }
        }
        else {
            px = x;
            pw = width;
            
            // Top edge is the center minus half the thickness, e.g. center 40 and size 5 give
            // 37.5.
            py = geometry.getHeight() - size / 2;
            ph = size;
            
            // A band starting above the shape loses the overhang, and one starting below it has
            // nothing left. If nothing is left, only the background is drawn.
            if (py < y) {
                ph -= y - py;
            
                if (ph <= 0)
                    return;
                
                py = y;
            }
            else if (py > y + height) {
                ph = y + height - py;
            
                if (ph <= 0)
                    return;
            }
        }
        
        // The casts truncate, so 37.5 to 42.5 becomes 37 to 42.
        canvas.drawRect(new Rect((int) px, (int) py, (int) (pw + px), (int) (ph + py)), paint);
    }
    
}
