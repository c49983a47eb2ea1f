/*
 * Draws into an in-memory ARGB Bitmap and replays surface create, change and destroy to the
 * registered callbacks when called.
 */
package it.ap.poolball.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * Stand-in for the display surface under Robolectric, whose SurfaceView holder never reports a
 * surface and locks no canvas: this holder draws into a Bitmap and hands its callbacks the
 * surface's life (create, change, destroy) when the host says so.
 */
public final class BitmapSurfaceHolder implements SurfaceHolder {
    private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Makes a surface of the given size and tells the callbacks it was created and sized. */
    public void create(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.surfaceCreated(this);
            callback.surfaceChanged(this, 0, width, height);
        }
    }

    /** Tells the callbacks the surface is gone. */
    public void destroy() {
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.surfaceDestroyed(this);
        }
    }

    @Override
    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return new Canvas(bitmap);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public Surface getSurface() {
        // Unlike Android, which returns the holder's Surface, this returns null.
        return null;
    }
}
