/*
 * Draws a shaded ball at a world position and keeps pre-rendered ball bitmaps in a static cache
 * shared by every instance. draw fetches or builds the bitmap for the ball's look and scale, blits
 * it at the current pixel box, then strokes an optional ring and highlight. Pixel coordinates are
 * recomputed from Metrics on each call into fields that the highlight stroke reads later in the
 * same draw. updateState reports whether a drawn property changed.
 */
package it.ap.poolball.sprite;

import java.util.HashMap;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.Figure;
import it.ap.layer.platform.graphics.RadialGradientFill;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.StrokeStyle;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.geom.FixedSize;
import it.ap.layer.platform.graphics.geom.OvalShape;
import it.ap.poolball.view.Metrics;
import it.ap.poolball.hud.GameState;

public final class BallSprite implements Renderable {
    /**
     * Shared by all instances and guarded by its own lock; entries stay until clearCache.
     */
    private static HashMap cache = new HashMap();
	public double worldX;
    public double worldY;
    public double radius;
    public int paintKind;
    public int colorA;
    public int colorB;
    public int radiusLevel;
    public int massLevel;
    public int speedLevel;
    private boolean changed;
    /**
     * 0 or less draws no highlight; 1 draws red; any other positive value draws cyan.
     */
    private int highlight;
    private boolean showRing;
    private double pixelX;
    private double pixelY;
    private double pixelSize;


    public BallSprite(double x, double y, double radius, int paintKind, int colorA, int colorB, int radiusLevel, int massLevel, int speedLevel) {
        this.worldX = x;
        this.worldY = y;
        this.radius = radius;
        this.paintKind = paintKind;
        this.colorA = colorA;
        this.colorB = colorB;
        this.radiusLevel = radiusLevel;
        this.massLevel = massLevel;
        this.speedLevel = speedLevel;
        this.changed = true;
        this.highlight = 0;
        this.showRing = false;
    }

    public static void clearCache() {
        synchronized(cache) {
            cache.clear();
        }

    }

	/**
	 * Paints in three passes on a shape already in pixel space: the badge paint fill, a radial
	 * shine centred a third of the radius up and left that reaches 1.5 radii, then an outline in a
	 * default SolidColor. shape must come from the same Metrics.
	 */
	public static void drawBall(Figure shape,
			int kind, int colorA, int colorB, double worldX,
			double worldY, double radius, Metrics metrics, CanvasPainter gc) {
		gc.setPaintStyle(GameState.createBadgePaint(kind, colorA, colorB,
				(int) metrics.toScreenX(worldX), (int) metrics.toScreenY(worldY),
				(int) metrics.toPixels(radius)));
		gc.fillShape(shape);
		gc.setPaintStyle(new RadialGradientFill(new FixedSize(metrics.toScreenX(worldX
				- radius / 3), metrics.toScreenY(worldY - radius / 3)),
				(float) metrics.toPixels(radius * 1.5),
				new float[] { 0f, 0.5f, 1f }, new SolidColor[] {
						new SolidColor(255, 255,
								255, 120), new SolidColor(255, 255, 255, 0),
						new SolidColor(0, 0, 0, 120) }));
		gc.fillShape(shape);
		gc.setPaintStyle(new SolidColor());
		gc.setStrokeStyle(new StrokeStyle(1, 1, 2));
		gc.strokeShape(shape);
	}

	private BitmapImage getCachedImage(Metrics metrics) {
		BitmapImage image = null;
		// Position is not in the key: one bitmap serves a ball of the same look, radius and
		// metrics anywhere on screen.
		String key = new StringBuilder(String.valueOf(this.paintKind))
				.append('@')
				.append(this.colorA)
				.append('@')
				.append(this.colorB)
				.append('@')
				.append(this.radius)
				.append('@')
				.append(metrics.hashCode())
				.toString();

		// Lookup and creation share one lock, so two threads cannot both build the same entry.
		synchronized(cache) {
			if(cache.containsKey(key)) {
				image = (BitmapImage)cache.get(key);
			}

			if(image == null) {
				Figure shape = this.computeBounds(metrics);
				// A 20-pixel margin on every side: a 30-pixel ball at pixel (100, 50) gets a 70 by
				// 70 image, and the translate moves its oval to (20, 20).
				image = new BitmapImage(shape.getWidth() + 40,
						shape.getHeight() + 40, 0);
				CanvasPainter gc = image.createPainter();
				gc.translate(20 - shape.getLeft(), 20 - shape.getTop());
				gc.setAntiAlias(1);
				drawBall(shape, this.paintKind, this.colorA, this.colorB,
						this.worldX, this.worldY, this.radius, metrics, gc);
				cache.put(key, image);
			}

			return image;
		}
	}

    private void updatePixelCoords(Metrics metrics)
    {
        // The box's top-left is the world point one radius up and left of the centre, and its side
        // is the diameter, all rounded to whole pixels.
        this.pixelX = Math.round(metrics.toScreenX(this.worldX - this.radius));
        this.pixelY = Math.round(metrics.toScreenY(this.worldY - this.radius));
        this.pixelSize = Math.round(metrics.toPixels(this.radius * 2D));
    }

    private Figure computeBounds(Metrics metrics) {
        updatePixelCoords(metrics);
        return new OvalShape(this.pixelX, this.pixelY, this.pixelSize, this.pixelSize);
    }

    @Override
    public final Figure getBounds(Metrics metrics) {
        updatePixelCoords(metrics);
        // With a ring or highlight the box grows 5 pixels on each side so it covers the strokes
        // drawn outside the ball.
        return !this.showRing && this.highlight <= 0?new OvalShape(this.pixelX, this.pixelY, this.pixelSize, this.pixelSize):new OvalShape(this.pixelX- 5, this.pixelY - 5 , this.pixelSize + 10, this.pixelSize + 10);
    }

    @Override
    public final void draw(Metrics metrics, CanvasPainter g) {
        BitmapImage bitmap = this.getCachedImage(metrics);
        // Also refreshes the pixel fields the highlight oval below uses; the bitmap is drawn 20
        // pixels up and left to undo the margin.
        Figure bounds = this.computeBounds(metrics);
        g.drawBitmap(bitmap, bounds.getLeft() - 20, bounds.getTop() - 20);
        // The ring needs showRing and all three levels non-negative.
        if(this.showRing && this.massLevel >= 0 && this.speedLevel >= 0 && this.radiusLevel >= 0) {
            g.setAntiAlias(1);
            g.setStrokeStyle(new StrokeStyle(2, 1, 2));
            g.setPaintStyle(new SolidColor(255, 255, 255, 160));
            g.strokeShape(bounds);
        }

        // The highlight oval sits 3 pixels outside the ball box.
        if(this.highlight > 0) {
            g.setAntiAlias(1);
            g.setStrokeStyle(new StrokeStyle(3, 1, 2));
            if(this.highlight == 1) {
                g.setPaintStyle(new SolidColor(255, 32, 32, 160));
            } else {
                g.setPaintStyle(new SolidColor(0, 200, 230, 190));
            }

            g.strokeShape(new OvalShape(this.pixelX - 3, this.pixelY - 3, this.pixelSize + 6,this.pixelSize + 6));
        }

        this.changed = false;
    }

    /**
     * Levels are not compared here. Returns true, and sets changed, only when a drawn property
     * differs.
     */
    public final boolean updateState(double x, double y, double radius, int paintKind, int colorA, int colorB) {
        if(this.worldX != x || this.worldY != y || this.radius != radius || this.paintKind != paintKind || this.colorB != colorB || this.colorA != colorA) {
            this.worldX = x;
            this.worldY = y;
            this.radius = radius;
            this.colorA = colorA;
            this.colorB = colorB;
            this.paintKind = paintKind;
            this.changed = true;
            return true;
        } else {
            this.changed = false;
            return false;
        }
    }

    /**
     * Takes effect on the next draw; getBounds widens as soon as either is set.
     */
    public final void setHighlight(int level, boolean showRing) {
        this.highlight = level;
        this.showRing = showRing;
    }
}
