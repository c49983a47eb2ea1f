/*
 * Holds one application Context, shared across the process and guarded by a lock, and writes error
 * logs with it. A Throwable is written to exc_log.txt inside a PoolBall directory on external
 * storage. If write permission is missing or that directory is unavailable, it goes instead to the
 * app-private file exc_log_sd.txt. After an external write, a MediaScanListener asks the media
 * scanner to index the file. openLogFile lets LogWriter append to files in the same directory.
 * setContext must run before getStorageDir, logThrowable or openHelp, because each of them calls
 * methods on the context.
 */
package it.ap.poolball.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Environment;

import it.ap.layer.webview.HelpOpener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorLogger {
    
    //================================================================================
    //  Class data
    //================================================================================
    
    private static final Object lock = new Object();
    /**
     * Every read and write of this field happens while holding lock.
     */
    private static Context context = null;
    
    
    //================================================================================
    //  Class methods
    //================================================================================
    
    public static Context getContext() {
        synchronized (lock) {
            return context;
        }
    }
    
    /**
     * The file is opened in append mode. Callers check getStorageDir first, as LogWriter does.
     */
    static FileOutputStream openLogFile(String fileName) 
            throws FileNotFoundException {
        
        return new FileOutputStream(
                new File(ErrorLogger.getLogDir(), fileName), true);
    }
    
    /**
     * Sets the global application context.
     * 
     * <p>In Android, the context is normally an 
     * {@link android.app.Application} object or a 
     * {@link android.app.Activity} object.</p>
     * 
     * @param  c  the application context
     */
    public static void setContext(Context c) {
        synchronized (lock) {
            context = c;
        }
    }
    
    /**
     * Saves a throwable object to an error log file.
     * <p>If the external storage card is writable, the file is saved to a 
     * <code>PoolBall</code> directory.</p>
     * @param  t  the throwable to log
     * @return  <code>true</code> if successful, <code>false</code> otherwise 
     */
    public static boolean logThrowable(Throwable t)
    {
        // A null directory here selects the private-file fallback below.
        File destFile = ErrorLogger.getLogDir();
        
        if (destFile != null)
            destFile = new File(destFile, "exc_log.txt");
        
        FileOutputStream out = null;
        PrintStream stream = null;
        
        try {
            // Neither branch appends, so each call replaces the previous log with only the latest
            // throwable.
            if (destFile != null)
                out = new FileOutputStream(destFile);
            else
                out = getContext().openFileOutput(
                        "exc_log_sd.txt", 0);
            
            stream = new PrintStream(out);
            
            stream.print(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(
                    new Date()));
            stream.print(" ");
            stream.print(t.getClass().getCanonicalName());
            stream.print(" ");
            stream.print(t.getMessage());
            stream.print("\n");
            t.printStackTrace(stream);
            stream.print("\n\n");
        }
        catch (FileNotFoundException ex) {
            // Only a failure to open the file reports false; PrintStream records write errors
            // internally instead of throwing them.
            return false;
        }
        finally {
            // out is also closed separately, for the case where the PrintStream was never created.
            if (stream != null)
                stream.close();
            
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException ex) {
                }
            }
        }
        
        // Let the media scanner index the new file on external storage.
        if (destFile != null) {
            MediaScanListener listener = new MediaScanListener();
            MediaScannerConnection connection = null;
            
            // Without a context, scanning is skipped, but the file has already been written, so
            // the result is still true.
            synchronized (lock) {
                if (context == null)
                    return true;
                
                connection = new MediaScannerConnection(context, listener);
            }
            
            // The fields are set before connect because the scan runs in onMediaScannerConnected.
            // With lock left null, nothing is notified.
            listener.scanner = connection;
            listener.path = destFile.getAbsolutePath();
            listener.lock = null;
            connection.connect();
        }
        
        return true;
    }
    
    /**
     * Finds the location where error log files are saved.
     * @return  <code>null</code> if the log files cannot be saved
     */
    public static File getStorageDir() {
        // A null context would fail here, so setContext must have been called first.
        Context context = ErrorLogger.getContext();
        PackageManager pm = context.getPackageManager();
        int accessMode = pm.checkPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE", 
                context.getPackageName());
        
        // The storage root is returned only if the write permission was granted and the directory
        // exists; otherwise logs cannot go to external storage.
        if (accessMode == PackageManager.PERMISSION_GRANTED) {
            File dir = Environment.getExternalStorageDirectory();
            
            if (dir != null && dir.exists())
                return dir; 
        }
        
        return null;
    }
    
    /**
     * Opens the help.
     */
    public static void openHelp() {
        // The help activity is started from whatever context was last stored.
        Context context = getContext();
        context.startActivity(new Intent(context, HelpOpener.class));
    }
    
    
    //================================================================================
    //  Private class methods
    //================================================================================
    
    private static File getLogDir() {
        // The mkdir result is ignored; the second isDirectory check turns any failure into a null
        // return.
        File storageDir = getStorageDir();
        
        if (storageDir != null) {
            storageDir = new File(storageDir, "PoolBall");
            
            if (!storageDir.isDirectory())
                storageDir.mkdir();
            
            if (storageDir.isDirectory())
                return storageDir;
       }
        
       return null;
    }
    
}
