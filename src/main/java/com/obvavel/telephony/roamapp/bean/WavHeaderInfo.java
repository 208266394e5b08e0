/*
 * Reads the byte rate and data size from a WAVE buffer and turns them into a duration. parseHeader
 * walks the chunks after the 12-byte RIFF header. It takes the byte rate from "fmt " and the size
 * from "data", and stops at "data". Any header it cannot find leaves both values 0.
 */
package com.obvavel.telephony.roamapp.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The sound format and length read from the chunks at the start of a RIFF/WAVE file.
 */
public class WavHeaderInfo {

    private int byteRate;
    private long dataSize;

    /**
     * Reads the "fmt " and "data" chunks found in buf[offset, offset + len). A buffer that holds no
     * WAVE header (or a len of -1 from an empty file) gives a duration of 0.
     */
    public static WavHeaderInfo parseHeader(byte[] buf, int offset, int len) {
        WavHeaderInfo info = new WavHeaderInfo();
        // end is one past the last byte that may be read.
        int end = offset + len;
        // The first 12 bytes are "RIFF", a 4-byte size and "WAVE". A shorter buffer or a wrong tag
        // returns an empty info whose duration is 0.
        if (len < 12 || !"RIFF".equals(new String(buf, offset, 4)) || !"WAVE".equals(new String(buf, offset + 8, 4))) {
            return info;
        }
        ByteBuffer bytes = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
        int pos = offset + 12;
        // Each chunk header needs 8 bytes: a 4-byte id and a 4-byte size.
        while (pos + 8 <= end) {
            String id = new String(buf, pos, 4);
            // Sizes are little-endian, which is why the buffer's order was set above.
            int size = bytes.getInt(pos + 4);
            if (id.equals("fmt ") && pos + 20 <= end) {
                // The byte rate sits 8 bytes into the fmt body, at pos + 16. The pos + 20 check
                // makes sure those 4 bytes lie inside the range.
                info.byteRate = bytes.getInt(pos + 16);
            } else if (id.equals("data")) {
                // The mask reads the size as unsigned 32 bits, so a size above 2^31 does not turn
                // negative.
                info.dataSize = size & 0xFFFFFFFFL;
                break;
            }
            // Chunks are padded to an even size.
            pos += 8 + size + (size & 1);
        }
        return info;
    }

    /** Length of the sound in milliseconds. */
    public long getDuration() {
        // A zero byte rate returns 0 instead of dividing by zero. For example, dataSize 32000 with
        // byteRate 16000 gives 32000 * 1000 / 16000 = 2000 ms.
        return byteRate == 0 ? 0 : dataSize * 1000 / byteRate;
    }
}
