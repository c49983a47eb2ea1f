package it.ap.poolball.hud;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * A listener that writes an object to a stream and receives any write error.
 */
public interface ObjectWriteListener {

	/**
	 * Writes the object.
	 *
	 * @param outStream The stream used to write the object.
	 * @throws IOException Raise an IOException if something went wrong writing the object.
	 */
	public void onWrite(ObjectOutputStream outStream) throws IOException;

	/**
	 * Receives an error.
	 *
	 * @param exc The exception to handle.
	 */
	public void onError(IOException exc);
}
