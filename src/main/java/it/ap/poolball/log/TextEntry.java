/*
 * A log entry that writes its stored text to a stream unchanged.
 */
package it.ap.poolball.log;

import java.io.PrintWriter;

final class TextEntry implements Loggable {
    
    private final String text;
    
    TextEntry(String text) {
        this.text = text;
    }
    
    @Override
    public final void writeTo(PrintWriter stream) {
        stream.append(text);
    }
}
