package it.ap.poolball.model;

/**
 * Base64 encoding and decoding.
 */
public final class Base64 {
	/** Mapping table from 6-bit nibbles to Base64 characters. */
	private static final byte[] ENCODE_TABLE = { (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F',
			(byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
			(byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
			(byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g',
			(byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p',
			(byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y',
			(byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
			(byte) '8', (byte) '9', (byte) '+', (byte) '/' };

	/** Character that is not valid Base64. */
	private static final byte INV = -9;

	/** Whitespace character, skipped while decoding. */
	private static final byte WSP = -5;

	/** Padding character '='. */
	private static final byte PAD = -1;

	/** Mapping table from Base64 characters to 6-bit nibbles. */
	private static final byte[] DECODE_TABLE = { INV, INV, INV, INV, INV, INV, INV, INV, // 0 - 7
			INV, WSP, WSP, INV, INV, WSP, INV, INV, // 8 - 15
			INV, INV, INV, INV, INV, INV, INV, INV, // 16 - 23
			INV, INV, INV, INV, INV, INV, INV, INV, // 24 - 31
			WSP, INV, INV, INV, INV, INV, INV, INV, // 32 - 39
			INV, INV, INV, 0x3E, INV, INV, INV, 0x3F, // 40 - 47
			0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x3B, // 48 - 55
			0x3C, 0x3D, INV, INV, INV, PAD, INV, INV, // 56 - 63
			INV, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, // 64 - 71
			0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, // 72 - 79
			0x0F, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, // 80 - 87
			0x17, 0x18, 0x19, INV, INV, INV, INV, INV, // 88 - 95
			INV, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F, 0x20, // 96 - 103
			0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, // 104 - 111
			0x29, 0x2A, 0x2B, 0x2C, 0x2D, 0x2E, 0x2F, 0x30, // 112 - 119
			0x31, 0x32, 0x33, INV, INV, INV, INV, INV // 120 - 127
	};

	private Base64() {

	}

	/** Encoding of a string. */
	public static String encode(byte[] data) {
		// Output size bound: four characters per started triple plus one per 76 characters. E.g. 5
		// bytes give 6 + 4 + 0 = 10 slots for 8 characters.
		int l = data.length * 4 / 3;
		int m = data.length % 3 > 0 ? 4 : 0;
		byte[] buffer = new byte[l + m + l / 76];

		int bIdx = 0;
		int bpIdx = 0;
		int lineLen = 0;
		// The loop takes only full triples; a trailing 1 or 2 bytes are padded after it. Empty
		// input yields an empty string.
		int c = data.length - 2;

		while (bIdx < c) {
			encodeChunk(data, bIdx, 3, buffer, bpIdx);

			lineLen += 4;

			// After every 19 triples (76 characters) a newline is written past the chunk and the
			// output index moves one extra place.
			if (lineLen >= 76 /* line wrapping limit */) {
				buffer[bpIdx + 4] = (byte) '\n';
				++bpIdx;
				lineLen = 0;
			}
			bIdx += 3;
			bpIdx += 4;
		}

		if (bIdx < data.length) {
			encodeChunk(data, bIdx, data.length - bIdx, buffer, bpIdx);
			bpIdx += 4;
		}

		byte[] fin = new byte[bpIdx];
		System.arraycopy(buffer, 0, fin, 0, bpIdx);
		return new String(fin);
	}

	/** Decoding of a string; returns null on an invalid character. */
	public static byte[] decode(String encoded) {
		byte[] base64 = encoded.getBytes();
		byte[] result = new byte[(base64.length * 3) / 4 /* rough estimation, which may be off */];
		byte[] quadruplet = new byte[4];

		int q = 0;
		int r = 0;
		for (int pos = 0; pos < base64.length; pos++) {
			byte bt = (byte) (base64[pos] & 0x7f); // mask high bit
			byte cbt = DECODE_TABLE[bt];

			// INV (-9) is the only value below -5, so any such character aborts with null;
			// whitespace (-5) is skipped and '=' (-1) is kept.
			if (cbt >= -5) {
				if (cbt >= -1) {
					quadruplet[q++] = bt;
				}

				if (q > 3) {
					int numOctetsToEncode;
					int value;

					// Raw characters are kept and looked up again here; '=' in slot 2 means one
					// output byte, in slot 3 two, otherwise three.
					if (quadruplet[2] == '=') {
						value = ((DECODE_TABLE[quadruplet[0]] & 0xff) << 18)
								| ((DECODE_TABLE[quadruplet[1]] & 0xff) << 12);
						numOctetsToEncode = 1;
					}
					else if (quadruplet[3] == '=') {
						value = ((DECODE_TABLE[quadruplet[0]] & 0xff) << 18)
								| ((DECODE_TABLE[quadruplet[1]] & 0xff) << 12)
								| ((DECODE_TABLE[quadruplet[2]] & 0xff) << 6);
						numOctetsToEncode = 2;
					}
					else {
						value = ((DECODE_TABLE[quadruplet[0]] & 0xff) << 18)
								| ((DECODE_TABLE[quadruplet[1]] & 0xff) << 12)
								| ((DECODE_TABLE[quadruplet[2]] & 0xff) << 6)
								| (DECODE_TABLE[quadruplet[3]] & 0xff);
						numOctetsToEncode = 3;
					}

					result[r++] = (byte) (value >>> 16);

					if (numOctetsToEncode > 1) {
						result[r++] = (byte) (value >>> 8);
					}

					if (numOctetsToEncode > 2) {
						result[r++] = (byte) value;
					}

					// A padded quadruplet ends decoding; anything after it is ignored.
					if (bt == '=') {
						break;
					}

					q = 0;
				}
			}
			else {
				return null;
			}
		}

		byte[] theArray = new byte[r];
		System.arraycopy(result, 0, theArray, 0, r);
		return theArray;
	}

	/**
	 * Encodes a chunk of 1, 2 or 3 bytes as four Base64 characters.
	 * 
	 * @param chunk the byte array from which the bytes starting at index
	 *            <code>off</code> are encoded
	 * @param off the offset of the first chunk byte being encoded
	 * @param size the number of chunk bytes being encoded
	 */
	private static byte[] encodeChunk(byte[] chunk, int off, int size, byte[] b, int offset) {
		// Shifting left 24 first drops the sign extension of a negative byte, then >>> places it
		// unsigned; e.g. byte -1 becomes 0x00FF0000.
		int value = 0;
		// Create a big-endian three-byte integer formed by the three chunk
		// bytes
		value |= (size > 0) ? ((((int) chunk[off]) << 24) >>> 8) : 0;
		value |= (size > 1) ? ((((int) chunk[off + 1]) << 24) >>> 16) : 0;
		value |= (size > 2) ? ((((int) chunk[off + 2]) << 24) >>> 24) : 0;

		// Mask chunk's four 6-bit nibbles and use each as index in the
		// encoding table
		// Add padding if not all three input are available
		switch (size) {
		case 3:
			b[offset] = ENCODE_TABLE[(value >>> 18)];
			b[offset + 1] = ENCODE_TABLE[((value >>> 12) & 0x3F)];
			b[offset + 2] = ENCODE_TABLE[((value >>> 6) & 0x3F)];
			b[offset + 3] = ENCODE_TABLE[(value & 0x3F)];
			break;

		case 2:
			b[offset] = ENCODE_TABLE[(value >>> 18)];
			b[offset + 1] = ENCODE_TABLE[((value >>> 12) & 0x3F)];
			b[offset + 2] = ENCODE_TABLE[((value >>> 6) & 0x3F)];
			b[offset + 3] = (byte) '=';
			break;

		case 1:
			b[offset] = ENCODE_TABLE[(value >>> 18)];
			b[offset + 1] = ENCODE_TABLE[((value >>> 12) & 0x3F)];
			b[offset + 2] = (byte) '=';
			b[offset + 3] = (byte) '=';
			break;

		// Sizes other than 1 to 3 write nothing.
		default:
			break;
		}
		return b;
	}

}
