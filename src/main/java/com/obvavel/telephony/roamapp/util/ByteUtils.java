/*
 * Decodes 32-bit ints and 16-bit shorts from a byte array at a given offset; any byte order other
 * than BIG_ENDIAN is read as little-endian.
 */
package com.obvavel.telephony.roamapp.util;

import java.nio.ByteOrder;

public final class ByteUtils {

	public static int readInt(byte[] b, int offset, ByteOrder byteOrder) {
		if (byteOrder == ByteOrder.BIG_ENDIAN)
			return ((b[offset] & 0xFF) << 24)
					| ((b[(offset + 1)] & 0xFF) << 16)
					| ((b[(offset + 2)] & 0xFF) << 8)
					| ((b[(offset + 3)] & 0xFF) << 0);
		// e.g. bytes 01 02 03 04 give 0x04030201 here but 0x01020304 when read big-endian.
		return ((b[offset] & 0xFF) << 0) | ((b[(offset + 1)] & 0xFF) << 8)
				| ((b[(offset + 2)] & 0xFF) << 16)
				| ((b[(offset + 3)] & 0xFF) << 24);
	}

	public static short readShort(byte[] b, int offset,
			ByteOrder byteOrder) {
		if (byteOrder == ByteOrder.BIG_ENDIAN)
			return (short) ((b[offset] << 8) | (b[(1 + offset)] & 0xFF));
		return (short) ((b[(1 + offset)] << 8) | (b[offset] & 0xFF));
	}

}
