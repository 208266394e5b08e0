/*
 * Stand-in for the unserved Speex codec (sipdroid codec API). No Speex is served, so this is a
 * small lossy codec of the same shape: 8000 Hz, 160-sample frames, 11 bytes a frame. A frame is
 * cut to 20 points (the mean of each 8 samples), stored as 4-bit steps of the frame's peak; the
 * peak takes one byte on a log scale. Decoding joins the points with straight lines.
 */
package org.sipdroid.codecs;

public class Codec {
    private static final int FRAME = 160;
    private static final int POINTS = 20;
    private static final int SPAN = FRAME / POINTS;
    private static final double LOG_MAX = Math.log(32768);

    private int last;

    /** Init: clears the decoder's state. */
    public void init() {
        last = 0;
    }

    /** Sample rate. */
    public int samp_rate() {
        return 8000;
    }

    /** Frame size in samples. */
    public int frame_size() {
        return FRAME;
    }

    /** Whether the codec can be used. */
    public boolean isValid() {
        return true;
    }

    /** Encodes one frame from lin[off..off+frames) (missing samples count as silence) into 11 bytes of enc. */
    public int encode(short[] lin, int off, byte[] enc, int frames) {
        int[] points = new int[POINTS];
        int peak = 0;
        for (int i = 0; i < POINTS; i++) {
            int sum = 0;
            for (int j = 0; j < SPAN && i * SPAN + j < frames; j++) {
                sum += lin[off + i * SPAN + j];
            }
            points[i] = sum / SPAN;
            peak = Math.max(peak, Math.abs(points[i]));
        }
        int code = (int) Math.round(Math.log1p(peak) * 255 / LOG_MAX);
        double step = peakOf(code) / 7;
        enc[0] = (byte) code;
        for (int i = 0; i < POINTS; i += 2) {
            int hi = (int) Math.round(points[i] / step) & 15;
            int lo = (int) Math.round(points[i + 1] / step) & 15;
            enc[1 + i / 2] = (byte) (hi << 4 | lo);
        }
        return 1 + POINTS / 2;
    }

    /** Decodes one 11-byte frame into 160 samples of lin. */
    public int decode(byte[] enc, short[] lin, int size) {
        double step = peakOf(enc[0] & 255) / 7;
        for (int i = 0; i < POINTS; i++) {
            int nibble = enc[1 + i / 2] >> (i % 2 == 0 ? 4 : 0) & 15;
            int value = (int) Math.round((nibble << 28 >> 28) * step);
            for (int j = 0; j < SPAN; j++) {
                lin[i * SPAN + j] = (short) (last + (value - last) * (j + 1) / SPAN);
            }
            last = value;
        }
        return FRAME;
    }

    public void close() {
    }

    private static double peakOf(int code) {
        return Math.expm1(code * LOG_MAX / 255);
    }
}
