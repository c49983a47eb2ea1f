/*
 * Client for a MediaScannerConnection that, once connected, scans the file at path and
 * disconnects. If lock is set, it wakes one thread waiting on lock. ErrorLogger fills these fields
 * before connecting.
 */
package it.ap.poolball.log;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener
    implements MediaScannerConnection.MediaScannerConnectionClient
{
    
    MediaScannerConnection scanner = null;
    String path = null;
    Object lock = null;
    
    @Override
    public final void onMediaScannerConnected() {
        if (scanner != null && path != null) {
            scanner.scanFile(path, null);
            scanner.disconnect();
        }
        
        if (lock != null)
            synchronized(lock) {
                lock.notify();
            }
    }
    
    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
