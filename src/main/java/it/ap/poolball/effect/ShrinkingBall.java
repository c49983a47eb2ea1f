/*
 * An effect that draws a ball whose radius shrinks by ten percent on every update. The constructor
 * copies the position, radius, paint kind and colors from a BallSprite. After that, update only
 * changes the radius, and getBounds and draw convert the world values to screen coordinates each
 * frame. The effect runs while the radius stays above zero.
 */
package it.ap.poolball.effect;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.geom.Shape;
import it.ap.layer.platform.graphics.geom.OvalShape;
import it.ap.physics.MathUtil;
import it.ap.poolball.view.Metrics;
import it.ap.poolball.sprite.BallSprite;

/**
 * Draws a ball that shrinks until it disappears.
 */
public final class ShrinkingBall implements Effect {
    
    //================================================================================
    //  Instance data
    //================================================================================
    
    private double x, y;
    private double radius;
    private int paintKind, colorA, colorB;
    
    
    //================================================================================
    //  Constructors
    //================================================================================
    
    public ShrinkingBall(BallSprite ball) {
        // These values are copied once, so later changes to the ball's fields do not affect the
        // effect.
        x = ball.worldX;
        y = ball.worldY;
        radius = ball.radius;
        paintKind = ball.paintKind;
        colorA = ball.colorA;
        colorB = ball.colorB;
    }
    
    
    //================================================================================
    //  Methods
    //================================================================================
    
    @Override
    public final Shape getBounds(Metrics metrics) {
        // The top-left corner is the center minus the radius, converted to screen coordinates and
        // rounded. The diameter converted to pixels gives both sides, so the oval is a circle.
        double shapeX = Math.round(metrics.toScreenX(x - radius));
        double shapeY = Math.round(metrics.toScreenY(y - radius));
        double width = Math.round(metrics.toPixels(2 * radius));
        double height = width;
        
        return new OvalShape(shapeX, shapeY, width, height);
    }
    
    @Override
    public final void draw(Metrics metrics, CanvasPainter canvas) {
        if (isRunning()) {
            Shape bounds = getBounds(metrics);
            
            BallSprite.drawBall(
                    bounds, paintKind, colorA, colorB,
                    x, y, radius, metrics, canvas);
        }
    }

    /* @see it.ap.poolball.effect.Effect#isRunning() */
    @Override
    public final boolean isRunning() {
        // The effect ends only when clampNearZero returns zero or less.
        return radius > 0;
    }
    
    /* @see it.ap.poolball.effect.Effect#update(it.ap.poolball.view.Metrics) */
    @Override
    public final void update(Metrics metrics) {
        // Each update keeps 90 percent of the radius: 10 becomes 9, then 8.1, then 7.29.
        radius = MathUtil.clampNearZero(radius * 0.9);
    }
    
}
