/*
 * Holds key-to-string entries in a HashMap. Each typed put stores the value as text after a
 * two-character type prefix, and each typed get checks that prefix through readPayload before
 * parsing. Byte arrays are kept as Base64 text. putString and getString work on the raw stored
 * string with no prefix.
 */
package it.ap.poolball.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/* Key/value store; typed values are kept as strings with a type prefix */
public final class PropertyStore {
	/**
	 * Example stored forms: putInt("n", 42) keeps "I@42", putBoolean("b", true) keeps "L@1".
	 */
	private static String BOOLEAN_PREFIX = "L@";
	private static String DOUBLE_PREFIX = "D@";
	private static String STRING_PREFIX = "S@";
	private static String BYTES_PREFIX = "B@";
	private static String INT_PREFIX = "I@";
	private Map entries = new HashMap();

	public PropertyStore() {
	}

	// Returns the stored value without its type prefix, failing if the key is missing or of another type
	private String readPayload(String key, String prefix) {
		String val = (String) entries.get(key);
		if (val == null)
			throw new RuntimeException("Key " + key + " not found");
		if (!val.startsWith(prefix)) {
			if (val.length() > prefix.length()) {
				val = val.substring(0, prefix.length());
			}
			throw new RuntimeException("Wrong type for key " + key + ": " + val + " (requested: " + prefix + ")");
		}
		return val.substring(prefix.length());
	}

	public final Set keys() {
		return entries.keySet();
	}

	public final void putBoolean(String key, boolean value) {
		String sval = value ? "1" : "0";
		entries.put(key, BOOLEAN_PREFIX + sval);
	}

	public final void putBytes(String key, byte[] value) {
		String string = Base64.encode(value);
		entries.put(key, BYTES_PREFIX + string);
	}

	public final void putDouble(String key, double value) {
		entries.put(key, DOUBLE_PREFIX + value);
	}

	public final void putInt(String key, int value) {
		entries.put(key, INT_PREFIX + value);
	}

	public final void putString(String key, String value) {
		// Stored with no prefix, so typed getters reject it unless the string itself starts with
		// one, such as "I@7", which getInt reads as 7.
		entries.put(key, value);
	}

	public final boolean getBoolean(String key) {
		String sval = readPayload(key, BOOLEAN_PREFIX);
		return "1".equals(sval);
	}

	public final byte[] getBytes(String key) {
		String buf = readPayload(key, BYTES_PREFIX);
		return Base64.decode(buf);
	}

	public final double getDouble(String key) {
		String sval = readPayload(key, DOUBLE_PREFIX);
		return Double.parseDouble(sval);
	}

	public final int getInt(String key) {
		String sval = readPayload(key, INT_PREFIX);
		// Integer.parseInt throws NumberFormatException if the text is not a valid int.
		return Integer.parseInt(sval);
	}

	public final String getString(String key) {
		// Missing keys give null, and typed entries come back with their prefix, such as "I@42".
		String sval = (String) entries.get(key);
		return sval;
	}

	public final int size() {
		return entries.size();
	}
}
