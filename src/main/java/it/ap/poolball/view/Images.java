/*
 * Loads bitmaps from classpath resources at fixed paths and caches each by path in a static map,
 * so repeated calls return the same object. Each load first tries the same path under /pro and
 * falls back to the plain path. When Stealth is enabled, target and grass images are replaced by
 * plain substitutes. Integer arguments for theme, target or number are spliced into the path to
 * pick one file of a set.
 */
package it.ap.poolball.view;

import it.ap.layer.platform.graphics.BitmapShaderFill;
import it.ap.layer.platform.graphics.PaintApplier;
import it.ap.layer.platform.graphics.image.BitmapImage;
import it.ap.poolball.options.Stealth;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Images {

    /**
     * Maps a path string to its BitmapImage; a path whose resource was not found is stored with a
     * null value.
     */
    private static HashMap cache = new HashMap();

    public static BitmapImage loadStone() {
        return loadCached("/stone.png");
    }

    /**
     * For example, number 3 reads /target/tgt3.png; with Stealth on, every number shares
     * /grey2.png.
     */
    public static BitmapImage loadTarget(final int number) {
        return Stealth.isEnabled() ?
            loadCached("/grey2.png") :
            loadCached("/target/tgt" + number + ".png");
    }

    /**
     * Target 1 picks the _r file and target 2 the _b file for the given theme. Any other target
     * returns null without touching the cache.
     */
    public static BitmapImage loadDragHandle(final int target,
            final int theme) {
        return target == 1 ?
                loadCached("/theme" + theme + "/can_drag_r.png") :
                target == 2 ?
                loadCached("/theme" + theme + "/can_drag_b.png") : null;
    }

    /**
     * Prefers the resource under /pro if present.
     */
    private static BitmapImage loadResource(final String path) {
        // Paths must begin with '/', so '/pro' + '/stone.png' becomes /pro/stone.png and both
        // lookups are absolute on the classpath. Null is returned when neither resource exists.
        // The stream is closed in finally, and close failures are ignored.
        BitmapImage image = null;
        InputStream is = null;
        try {
            is = Images.class.getResourceAsStream("/pro" + path);
            if (is == null) {
                is = Images.class.getResourceAsStream(path);
                if (is == null) {
                    return null;
                }
            }
            image = new BitmapImage(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
        return image;
    }

    public static BitmapImage loadArrowLeft(final boolean active) {
        return active ?
                loadCached("/buttons/arrowleft_on.png") :
                loadCached("/buttons/arrowleft.png");
    }

    /**
     * Builds a new BitmapShaderFill on each call; unlike images, fills are not cached.
     */
    public static PaintApplier createTilePaint(final BitmapImage image) {
        return new BitmapShaderFill(image);
    }

    public static BitmapImage loadGrass() {
        return Stealth.isEnabled() ?
            loadCached("/black.png") :
            loadCached("/grass/grass.png");
    }

    /**
     * t selects the file, e.g. 2 gives /grass/grass2.png; Stealth substitutes /grey.png for all of
     * them.
     */
    public static BitmapImage loadGrassTile(final int t) {
        return Stealth.isEnabled() ?
            loadCached("/grey.png") :
            loadCached("/grass/grass" + t + ".png");
    }

    /**
     * Theme 1 chooses by target (1 the _r file, 2 the _b file, anything else null). Theme 2
     * ignores target and returns scoreholder2, and other themes return null.
     */
    public static BitmapImage loadScoreHolder(final int target,
            final int theme) {
        return theme == 1 ?
                (target == 1 ? loadCached("/theme1/scoreholder_r.png") :
                target == 2 ?
                loadCached("/theme1/scoreholder_b.png") : null) :
                theme == 2 ? loadCached("/theme2/scoreholder2.png") : null;
    }

    /**
     * A null value counts as a miss, so a path whose resource is absent is looked up again on
     * every call and null is stored again.
     */
    private static BitmapImage loadCached(final String path) {
        BitmapImage img = null;
        if (cache.containsKey(path)) {
            img = (BitmapImage)cache.get(path);
        }
        if (img == null) {
            img = loadResource(path);
            cache.put(path, img);
        }
        return img;
    }

    public static BitmapImage loadArrowRight(final boolean active) {
        return active ?
                loadCached("/buttons/arrowright_on.png") :
                loadCached("/buttons/arrowright.png");
    }

    public static BitmapImage loadScrollUp() {
        return loadCached("/buttons/scrollup.png");
    }

    public static BitmapImage loadBallInfo(final int theme) {
        return loadCached("/theme" + theme + "/ballinfo.png");
    }

    public static BitmapImage loadCheck(final boolean active) {
        return active ?
                loadCached("/buttons/check_on.png") :
                loadCached("/buttons/check.png");
    }

    public static BitmapImage loadScrollDown() {
        return loadCached("/buttons/scrolldown.png");
    }

    public static BitmapImage loadBallInfoBar(final int theme) {
        return loadCached("/theme" + theme + "/ballinfo_bar.png");
    }

    public static BitmapImage loadUndo(final boolean active) {
        return active ?
                loadCached("/buttons/undo_on.png") :
                loadCached("/buttons/undo.png");
    }

    public static BitmapImage loadScrollLeft() {
        return loadCached("/buttons/scrollleft.png");
    }

    public static BitmapImage loadNext(final boolean active) {
        return active ?
                loadCached("/buttons/next_on.png") :
                loadCached("/buttons/next.png");
    }

    public static BitmapImage loadScrollRight() {
        return loadCached("/buttons/scrollright.png");
    }

    public static BitmapImage loadOk(final boolean active) {
        return active ?
                loadCached("/buttons/ok_on.png") :
                loadCached("/buttons/ok.png");
    }

    public static BitmapImage loadStripes() {
        return loadCached("/stripes.png");
    }

    public static BitmapImage loadApLogo() {
        return loadCached("/menu/ap_l.png");
    }

    public static BitmapImage loadPoolballLogo() {
        return loadCached("/menu/poolball_l.png");
    }

    public static BitmapImage loadPresbyLogo() {
        return loadCached("/menu/presby_l.png");
    }

    public static BitmapImage loadAp() {
        return loadCached("/menu/ap.png");
    }

    public static BitmapImage loadPoolball() {
        return loadCached("/menu/poolball.png");
    }

    public static BitmapImage loadPresby() {
        return loadCached("/menu/presby.png");
    }

    public static BitmapImage loadMenuBar() {
        return loadCached("/menu/bar.png");
    }

    public static BitmapImage loadRedNumber() {
        return loadCached("/theme1/rednumb.png");
    }

    public static BitmapImage loadBlueNumber() {
        return loadCached("/theme1/bluenumb.png");
    }

    public static BitmapImage loadScoreNumber() {
        return loadCached("/theme2/scorenumb.png");
    }

    public static BitmapImage loadSmallScoreNumber() {
        return loadCached("/theme2/scorenumb_sm.png");
    }

    public static BitmapImage loadScoreHolderLight() {
        return loadCached("/theme2/scoreholder2light.png");
    }

    public static BitmapImage loadScoreHolderTime() {
        return loadCached("/theme2/scoreholder2time.png");
    }

    public static BitmapImage loadHalf() {
        return loadCached("/half.png");
    }

    public static BitmapImage loadOver() {
        return loadCached("/over.png");
    }

    public static BitmapImage loadText() {
        return loadCached("/text.png");
    }

    /**
     * Returns a new eight-element array on each call, with frames 1 to 8 at indexes 0 to 7; the
     * images themselves come from the cache.
     */
    public static BitmapImage[] loadThinkFrames() {
        return new BitmapImage[] {
                loadCached("/think1.png"),
                loadCached("/think2.png"),
                loadCached("/think3.png"),
                loadCached("/think4.png"),
                loadCached("/think5.png"),
                loadCached("/think6.png"),
                loadCached("/think7.png"),
                loadCached("/think8.png")};
    }

    public static BitmapImage loadGoal() {
        return loadCached("/goal.png");
    }

}
