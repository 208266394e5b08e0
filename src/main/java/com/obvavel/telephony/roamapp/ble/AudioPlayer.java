/*
 * Runs a playback thread that takes response payloads from the BLE client manager's queue, decodes
 * three 11-byte speex frames from each, and writes the PCM samples to an AudioTrack. run() builds
 * the codec and track through initTrack, then polls until stopPlayback clears running, and finally
 * stops and releases the track and closes the codec. initTrack and writeSamples both lock on the
 * player, so a track swap and a write never overlap.
 */
package com.obvavel.telephony.roamapp.ble;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * This simply receive the response audio data and play out to speaker
 *
 */
public class AudioPlayer extends Thread {
    AudioTrack track;
    // True from the start, so a stop that comes before the thread runs is not undone by run().
    volatile boolean running = true;

    static public int initialized;
    int lowWater;
    int highWater;
    int errorCount;
    int lostFrames;
    int underruns;
    int samplesWritten;
    int bufferSize;
    int frameSize;
    int minDelay;
    static public int threshold;
    double energyThreshold;
    org.sipdroid.codecs.Codec codec;
    public static int rateFactor;
    public static int streamMode = AudioManager.MODE_IN_CALL;

    /**
     * In-call mode plays on the voice-call stream; any other mode plays on the music stream.
     */
    static int getStreamType() {
        return streamMode == AudioManager.MODE_IN_CALL ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    void initTrack() {
        synchronized (this) {

            codec = org.sipdroid.codecs.Codecs.getName("speex");
            codec.init();
            // Scales the sizes below by the sample rate in steps of 8000 Hz, e.g. 1 at 8000 Hz, 2
            // at 16000 Hz.
            rateFactor = codec.samp_rate() / 8000;
            bufferSize = AudioTrack.getMinBufferSize(codec.samp_rate(), AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Raises the platform minimum to at least 24576 bytes per rate step.
            if (bufferSize < 24576 * rateFactor)
                bufferSize = 24576 * rateFactor;
            AudioTrack oldTrack = track;
            // The track gets twice that buffer, e.g. 49152 bytes at rateFactor 1.
            track = new AudioTrack(getStreamType(), codec.samp_rate(),
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize * 2, AudioTrack.MODE_STREAM);
            // Quartered once the track exists, e.g. 24576 becomes 6144.
            bufferSize /= 4;
            frameSize = minDelay = 500 * rateFactor;
            threshold = 875 * rateFactor;
            // Integer division first: at rateFactor 1, 875 / 5 = 175 and 175 squared is 30625.
            energyThreshold = Math.pow(threshold / 5, 2);
            initialized = 1;
            highWater = lowWater = -8000 * rateFactor;
            errorCount = 0;
            samplesWritten = 0;
            underruns = 0;
            lostFrames = 0;
            // The old track is released only after the new one is built, still under the lock.
            if (oldTrack != null) {
                oldTrack.stop();
                oldTrack.release();
            }
        }
    }

    void writeSamples(short s[], int off,int len) {            
        synchronized (this) {
            // Adds the count that AudioTrack.write returns for this call.
            samplesWritten += track.write(s, off, len);                                
        }
    }
    
    public void stopPlayback() {
        running = false;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_AUDIO
        );
        initTrack();

        BLEClientManager.getInstance().clearResponses();

        byte[] payload = null;
        byte[] frame = new byte[11];
        int lenc;
        int num_recv = 0;
        short lin[] = new short[4096];
        int len;
        track.play();
        track.flush();
        System.gc();

        while (running) {

            payload = BLEClientManager.getInstance().pollResponse();
            // Missing or short payloads are skipped and the queue is polled again; only the first
            // 33 bytes of a payload are decoded.
            if (payload==null || payload.length < 3 * frame.length) continue;
            // each payload carries three 11-byte encoded frames
            for (int k=0; k < 3; k++) {
                System.arraycopy(payload, k*11, frame, 0, 11);
                lenc=frame.length;
                // decode fills lin and returns how many samples to write.
                len = codec.decode(frame, lin, lenc);
                writeSamples(lin, 0, len);
            }
            num_recv++;
            Log.i("audio", "recv frame="+num_recv + "inlen=" + payload.length);
        }
        // Reached only after stopPlayback ends the loop.
        track.stop();
        track.release();

        codec.close();

    }
};
