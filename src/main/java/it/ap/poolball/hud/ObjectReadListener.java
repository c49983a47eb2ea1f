package it.ap.poolball.hud;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A listener that reads an object from a stream and receives any read error.
 */
public interface ObjectReadListener {

	/**
	 * Reads the object.
	 *
	 * @param inStream The stream used to read the object.
	 * @throws IOException Raise an IOException if something went wrong reading the serialized object.
	 */
	public void onRead(ObjectInputStream inStream) throws IOException;

	/**
	 * Receives an error.
	 *
	 * @param exc The exception to handle.
	 */
	public void onError(IOException exc);
}
