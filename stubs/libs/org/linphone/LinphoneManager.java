/* Stand-in for the unserved org.linphone library: the app-layer manager that owns the in-memory SIP core, hands
   message states on to the app's chat message listeners, keeps the call recordings and plays DTMF tones. */
package org.linphone;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneManager implements LinphoneCoreListener {
    private static LinphoneManager instance;
    private static final List<LinphoneChatMessage.LinphoneChatMessageListener> listeners = new CopyOnWriteArrayList<>();

    private final Context context;
    private final LinphoneCore lc = new LinphoneCore();
    private ToneGenerator toneGenerator;

    private LinphoneManager(Context context) {
        this.context = context.getApplicationContext();
        lc.addListener(this);
        updateNetworkReachability();
    }

    /** Starts a new core (the previous one, and the chat listeners added to it, are dropped). */
    public static synchronized LinphoneManager createAndStart(Context context) {
        if (instance != null) {
            instance.lc.destroy();
        }
        listeners.clear();
        instance = new LinphoneManager(context);
        return instance;
    }

    public static synchronized LinphoneManager getInstance() {
        return instance;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized LinphoneCore getLc() {
        return instance.lc;
    }

    public static void addListener(LinphoneChatMessage.LinphoneChatMessageListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(LinphoneChatMessage.LinphoneChatMessageListener listener) {
        listeners.remove(listener);
    }

    /** Folder of the call recordings, named <number>_<epoch ms>.wav. */
    public String getRecordingPath() {
        return new File(context.getFilesDir(), "recordings").getPath();
    }

    /** Local key tone, unless the system's "dial pad tones" setting is off. */
    public void playDtmf(ContentResolver r, char dtmf) {
        if (Settings.System.getInt(r, Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 0) {
            return;
        }
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
        }
        toneGenerator.startTone(dtmf == '*' ? ToneGenerator.TONE_DTMF_S
                : dtmf == '#' ? ToneGenerator.TONE_DTMF_P : dtmf - '0', 150);
    }

    public void updateNetworkReachability() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        lc.setNetworkReachable(info != null && info.isConnected());
    }

    @Override
    public void messageReceived(LinphoneCore lc, LinphoneChatMessage message) {
        // The app handles received messages with its own LinphoneCoreListener.
    }

    @Override
    public void messageStateChanged(LinphoneCore lc, LinphoneChatMessage message, LinphoneChatMessage.State state) {
        for (LinphoneChatMessage.LinphoneChatMessageListener l : listeners) {
            l.onLinphoneChatMessageStateChanged(message, state);
        }
    }

    /** Records each connected call: the path becomes the call's user data; the in-memory line carries no
     *  audio, so the file written at the end holds silence as long as the call (8 kHz 16-bit mono WAV). */
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        LinphoneCallLog log = call.getCallLog();
        if (state == LinphoneCall.State.Connected) {
            boolean outgoing = call.getDirection() == CallDirection.Outgoing;
            String number = log.getTo().getParam(outgoing ? "to" : "from");
            if (number == null) {
                number = (outgoing ? log.getTo() : log.getFrom()).getUserName();
            }
            call.setUserData(new File(getRecordingPath(), number + "_" + System.currentTimeMillis() + ".wav").getPath());
        } else if (state == LinphoneCall.State.CallEnd && call.getUserData() != null) {
            File file = new File(call.getUserData().toString());
            // A 10 s call gives 10 × 16000 = 160000 bytes of silence and a RIFF size field of
            // 160036.
            int size = log.getCallDuration() * 16000;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(header.array());
                out.write(new byte[size]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
