package it.ap.poolball.log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends text entries to a log file on the external storage card.
 */
public final class LogWriter {
    
    //================================================================================
    //  Class data
    //================================================================================
    
    private static final SimpleDateFormat dateFormat = 
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    
    
    //================================================================================
    //  Class methods
    //================================================================================
    
    /**
     * Writes a new entry to the log file.  Has no effect if the external 
     * storage card cannot be written.
     *
     * @param  text  the message to log
     */
    public static synchronized void writeLog(String text) {
        PrintWriter stream = null;
        FileOutputStream out = null;
        
        // TextEntry appends the text unchanged.
        Loggable entry = new TextEntry(text);
        
        // getStorageDir uses the global context, so setContext must have been called first.
        if (ErrorLogger.getStorageDir() != null) {
            // Errors are ignored, so writeLog never reports whether the entry was saved.
            try {
                // Appended to PoolBall/log.txt, one dated line per call.
                out = ErrorLogger.openLogFile("log.txt");
                stream = new PrintWriter(out);
                stream.append(dateFormat.format(new Date()));
                stream.append(" ");
                entry.writeTo(stream);
                stream.append("\n");
            }
            catch (IOException ex) {
                // Do nothing
            }
            finally {
                // The writer is flushed and closed before the stream it wraps.
                if (stream != null) {
                    stream.flush();
                    stream.close();
                }
                
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException ex) {
                        // Do nothing
                    }
                }
            }
        }
    }
    
}
