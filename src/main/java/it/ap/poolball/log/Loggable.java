package it.ap.poolball.log;

import java.io.PrintWriter;

/**
 * Interface for objects that can be saved to log files.
 */
interface Loggable {
    
    /**
     * Writes the object to a stream.
     * @param  stream  destination stream
     */
    void writeTo(PrintWriter stream);
    
}
