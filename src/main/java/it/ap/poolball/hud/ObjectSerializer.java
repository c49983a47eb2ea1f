package it.ap.poolball.hud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Helper class to serialize an object into a byte array.
 */
public final class ObjectSerializer {

	/**
	 * Serialize an object into a byte array using Java serialization.
	 * 
	 * @param listener The listener that writes the object to the stream and receives any write error.
	 * @return The serialized bytes, or null if writing failed.
	 */
	public static byte[] serialize(ObjectWriteListener listener) {
		byte[] bArray = null;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream outStream = null;
		try {
			outStream = new ObjectOutputStream(byteStream);
			listener.onWrite(outStream);
			// Flush before reading the byte stream, because ObjectOutputStream buffers block data
			// and the array could miss the last bytes without it.
			outStream.flush();
			bArray = byteStream.toByteArray();
		} catch (IOException exc) {
			// bArray stays null here, so the caller gets null after onError has been told.
			listener.onError(exc);
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
			try {
				byteStream.close();
			} catch (IOException e) {
			}
		}
		return bArray;
	}

}
