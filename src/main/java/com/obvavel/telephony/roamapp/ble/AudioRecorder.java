/*
 * Captures microphone audio on its own thread, encodes it with the speex codec and sends packets
 * of three encoded frames to the current destination through the BLE client manager. run() sizes
 * the frame and the record buffer from the platform minimum, then reads one frame at a time,
 * encodes it and fills a 33-byte packet until stopRecording clears running. setDestination changes
 * the target and also flags the AudioRecord to be rebuilt before the next read. If a new
 * AudioRecord fails to initialize, the loop ends and the codec is still closed.
 */
package com.obvavel.telephony.roamapp.ble;

import android.media.AudioFormat;
import android.media.MediaRecorder.AudioSource;

public class AudioRecorder extends Thread {

    // True from the start, so a stop that comes before the thread runs is not undone by run().
    volatile boolean running = true;
    int frameCount;
    int frameSize;
    org.sipdroid.codecs.Codec codec;
    String destination;
    boolean reconfigure;  // recreate the recorder before the next read

    public void stopRecording() {
        running = false;
    }

    public void setDestination(String dest) {
        reconfigure = true;
        destination = dest;
    }

    @Override
    public void run() {
        int framesInPacket = 0;
        codec = org.sipdroid.codecs.Codecs.getName("speex");
        frameSize = codec.frame_size();

        // Frames per second, e.g. 8000 / 160 = 50, so ms is 20; the next lines raise it by half to
        // 75.
        frameCount = codec.samp_rate() / frameSize;
        int ms = 1000 / frameCount;
        double frameCountAec = frameCount * 1.5;
        frameCount = (int) frameCountAec;

        /* Find appropriate buffer size */
        int size = android.media.AudioRecord.getMinBufferSize(codec.samp_rate(),
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // A 640-byte minimum shrinks large frames and uses a 6144-byte record buffer.
        if (size == 640) {
            if (frameSize == 960) frameSize = 320;
            if (frameSize == 1024) frameSize = 160;
            size = 4 * 1536;
        } else if (size < 4096) {
            // Below 4096 bytes, a 1024-sample frame is halved only when the minimum is at most
            // 2048 bytes.
            if (size <= 2 * 1024 && frameSize == 1024) frameSize /= 2;
            size = 4 * 1536;
        } else if (size == 4096) {
            size *= 1; // Change this to modify latency
            if (frameSize == 960) frameSize = 320;
        } else {
            if (frameSize == 960) frameSize = 320;
            if (frameSize == 1024) frameSize = 160;
        }

        byte[] encoded = new byte[frameSize + 12];
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Holds frameCount + 2 frames of samples, though each read fills only the first frame.
        short[] lin = new short[frameSize * (frameCount + 2)];
        int len = 0, lenc = 0;
        android.media.AudioRecord record = null;

        codec.init();

        byte[] packet = new byte[33];

        while (running) {

            // Built on the first pass and again after setDestination, stopping and releasing the
            // previous recorder first.
            if (record == null || reconfigure) {
                if (record != null) {
                    record.stop();
                    record.release();
                }

                record = new android.media.AudioRecord(AudioSource.MIC,
                        codec.samp_rate(), AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size);
                // A recorder that did not initialize is released and ends recording.
                if (record.getState() != android.media.AudioRecord.STATE_INITIALIZED) {
                    record.release();
                    record = null;
                    break;
                }
                record.startRecording();
                reconfigure = false;
            }

            len = record.read(lin, 0, frameSize);

            if (len > 0 && codec.isValid()) {
                lenc = codec.encode(lin, 0, encoded, len);

                // Encoded frames shorter than 11 bytes are dropped and do not count toward the
                // packet.
                if (lenc < 11) continue;

                // With 11-byte frames the offsets are 0, 11 and 22, filling the 33-byte packet.
                System.arraycopy(encoded, 0, packet, framesInPacket * lenc, lenc);
                framesInPacket++;
                // send three encoded frames per packet
                if (framesInPacket%3==0) {
                    // The same packet array is refilled for the next three frames.
                    BLEClientManager.getInstance().sendBytes(destination, packet);
                    framesInPacket = 0;
                }
            }
        }

        if (record != null) {
            record.stop();
            record.release();
        }

        codec.close();
    }
};
