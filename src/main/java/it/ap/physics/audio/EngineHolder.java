/*
 * Holds one global NullAudio from class load; setCurrent releases the old instance before it
 * initializes the new one.
 */
package it.ap.physics.audio;

public final class EngineHolder {
	private static NullAudio current = null;
	static {
		setCurrent(new NullAudio());
	}
	
	public static NullAudio getCurrent() {
		return current;
	}

	public static void setCurrent(NullAudio newCurrent) {
		if(current != null) {
			current.release();
		}
		current = newCurrent;
		current.init();
	}
	
	
}
