/*
 * Abstract base for vertical list menus: subclasses supply labels through refreshItems, a
 * background bitmap through buildScreen and actions through activate. A ButtonLayout maps a touch
 * y value to a row index for presses, drags and taps, and maps a row index back to its top
 * position for drawing. The selection lives in selectedIndex, which touches, keys and refreshItems
 * write and draw reads. init and onSizeChanged both create the layout before calling refreshItems,
 * so the layout exists before any row lookup.
 */
package it.ap.poolball.menu;

import it.ap.layer.platform.graphics.CanvasPainter;
import it.ap.layer.platform.graphics.Figure;
import it.ap.layer.platform.graphics.SolidColor;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.layer.platform.graphics.geom.Region;
import it.ap.layer.platform.graphics.geom.RectShape;
import it.ap.poolball.view.BaseView;
import it.ap.poolball.view.Drawing;

import java.util.ArrayList;

/**
 * List menu over labels. A label starting with "_" is a highlighted header; such labels, along
 * with null and empty ones, can never be selected.
 */
public abstract class MenuScreen extends BaseView {
    
    @Override
    public void onSizeChanged() {
        // re-layout the menu and repaint everything
        boolean scopeLock = !isRenderThread();
        // Off the render thread the rebuild is wrapped in beginRender/endRender; on it, no scope
        // is taken. The finally releases the scope even when refreshItems throws.
        if (scopeLock) {
            beginRender();
        }
        try {
            this.layout = createLayout();
            refreshItems();
            // Dropping the cached background makes the subclasses' buildScreen create a new one at
            // the new size.
            cachedScreen = null;
            requestRedraw(true);
        } finally {
            if (scopeLock) {
                endRender();
            }
        }
    }

    /**
     * Background bitmap kept by the subclasses' buildScreen; null means it must be rebuilt.
     */
    protected BitmapImage cachedScreen = null;
    private ButtonLayout layout;
    protected String[] labels;
    /**
     * Text x position: 1 places labels at a quarter of the width, 2 at three quarters, and
     * anything else centres them (see draw).
     */
    protected int alignment = 0;
    /**
     * Index into labels of the highlighted row, or -1 for none; the subclasses' refreshItems reset
     * it to -1.
     */
    protected int selectedIndex = -1;

    @Override
    public final void onRelease(int x, int y) {
        // -1 is passed to layout.indexAt as the y value; whenever it maps to a negative or
        // unselectable row, the highlight is cleared.
        selectItem(-1);
    }
    
    protected ButtonLayout createLayout() {
        return new ButtonLayout();
    }
    
    /**
     * A full-width row 40 units tall, whose top comes from the layout for this index, the screen
     * height and the row count.
     */
    private Figure itemBounds(int index) {
        double topPos = layout.positionOf(index, getHeight(), labels.length);
        double width = getWidth();
        return new RectShape(0, topPos, width, 40);
    }
    
    /**
     * index receives a y coordinate from the touch handlers, and layout.indexAt turns it into a
     * row. A redraw is requested only when the row changes, and a negative or unselectable row
     * clears the selection, so dragging onto a header removes the highlight.
     */
    private void selectItem(int index) {
        int mapped = layout.indexAt(index, getHeight(), labels.length);
        if (mapped != selectedIndex) {
            if (mapped < 0 || !isSelectable(mapped)) {
                selectedIndex = -1;
            } else {
                selectedIndex = mapped;
            }
            requestRedraw(false);
        }
    }
    
    /**
     * The caller must pass 0 <= index < labels.length.
     */
    private boolean isSelectable(int index) {
        return labels[index] != null
                && labels[index].length() > 0
                && !labels[index].startsWith("_");
    }
    
    /**
     * Rows that map below 0 are ignored; any non-negative row, header rows included, is passed to
     * activate.
     */
    private void activateItem(int index) {
        int mapped = layout.indexAt(index, context.getHeight(), labels.length);
        if (mapped >= 0) {
            activate(mapped);
        }
    }
    
    protected abstract void activate(int index);
    
    public abstract void refreshItems();
    
    @Override
    public final void init() {
        this.layout = createLayout();
        refreshItems();
    }
    
    @Override
    public final void onTap(int x, int y) {
        // Tap and long press behave the same: the row under y is activated.
        activateItem(y);
    }
    
    @Override
    public final void onLongPress(int x, int y) {
        activateItem(y);
    }
    
    @Override
    public final void onPress(int x, int y) {
        selectItem(y);
    }
    
    @Override
    public final void onDragTo(int y) {
        selectItem(y);
    }
    
    /**
     * Code 5 passes selectedIndex even when it is -1. Codes 1 and 2 step up or down with
     * wraparound, e.g. with four items, up from 0 lands on 3. They skip unselectable items but try
     * at most labels.length times.
     */
    @Override
    public void keyPressed(int code) {
        switch (code) {
        case 5:
            activate(selectedIndex);
            break;
        case 1:
            // With no labels this loop does not run and selectedIndex keeps its old value. From -1
            // (no selection), code 1 first lands on the last row and code 2 on row 0.
            for (int i = 0; i < labels.length; i++) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = labels.length - 1;
                }
                if (isSelectable(selectedIndex)) {
                    break;
                }
            }
            requestRedraw(false);
            break;
        case 2:
            for (int i = 0; i < labels.length; i++) {
                selectedIndex++;
                if (selectedIndex >= labels.length) {
                    selectedIndex = 0;
                }
                if (isSelectable(selectedIndex)) {
                    break;
                }
            }
            requestRedraw(false);
            break;
        }
    }
    
    @Override
    public final void draw(CanvasPainter painter) {
        // Called every frame; the subclasses return their cached bitmap unless it was cleared or
        // the redraw is forced.
        BitmapImage image = buildScreen();
        painter.setAntiAlias(1);
        // A forced redraw paints the whole background. Otherwise only the rectangles of the rows
        // drawn last frame are repainted from it, which erases old highlights and text without
        // touching the rest of the screen.
        if (wasForced()) {
            painter.drawBitmap(image, 0, 0);
        } else {
            for (Figure area : (ArrayList<Figure>) items) {
                Region bounds = area.toRegion();
                painter.drawBitmapRegion(image, bounds.getLeft(), bounds.getTop(),
                        bounds.getRight(), bounds.getBottom(), bounds.getLeft(),
                        bounds.getTop(), bounds.getRight(), bounds.getBottom());
            }
        }
        
        // items is refilled below with this frame's row rectangles, and the next partial redraw
        // restores those.
        items.clear();
        if (this.selectedIndex >= 0) {
            // The highlight is filled before the text, so the labels drawn afterwards sit on top
            // of it.
            painter.setPaintStyle(new SolidColor(0x9a, 0x21, 0xff, 180));
            painter.fillShape(itemBounds(this.selectedIndex));
        }
        for (int i = 0; i < labels.length; i++) {
            Figure area = itemBounds(i);
            // Rows with null labels still record their area, so a later partial redraw clears them
            // too.
            items.add(area);
            String label = labels[i];
            if (label == null) {
                continue;
            }
            // A header label loses its leading underscore and gets its row filled with the header
            // colour behind the text.
            if (label.startsWith("_")) {
                label = label.substring(1);
                painter.setPaintStyle(new SolidColor(0xf3ff2c));
                painter.fillShape(area);
            }
            // x follows alignment: with width 800, 1 gives 200, 2 gives 600 and anything else 400.
            // y is the row top plus 14.
            Drawing.drawText(painter, label, alignment == 1 ? (getWidth() / 4)
                        : (alignment == 2 ? (getWidth() - getWidth() / 4) : (getWidth() / 2)),
                            layout.positionOf(i, getHeight(), labels.length) + 14, 13);
        }
    }
    
    public abstract BitmapImage buildScreen();
}
