/*
 * Boots the app under Robolectric against local servers and drives it screen by screen for this
 * class and the other tests. startHosts replaces the servers and points AppConfig.BASE_URL and
 * CallerInfo.LOCATION_URL at them, launch and logIn start activities, and follow drains the queue
 * of started activities so callers always get the screen opened last. waitFor and settle pump the
 * main looper because HTTP replies arrive on other threads; settle also reads OkHttp's dispatcher
 * and the live threads so the app is quiet before a test ends. The static server fields are state
 * shared with every caller.
 */
package com.obvavel.telephony.roamapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.helper.CallerInfo;
import com.obvavel.telephony.roamapp.hosts.AppServer;
import com.obvavel.telephony.roamapp.hosts.ContactsProvider;
import com.obvavel.telephony.roamapp.hosts.PhoneAreaServer;
import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Starts the program on its host here, Robolectric: the stand-ins on 127.0.0.1, then the launcher,
 * following the screens it opens. Prints the visible texts of the screen it reaches and writes that
 * screen to target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Static so the other tests reach the running servers; startHosts replaces all three, stopping
     * the previous pair first.
     */
    public static AppServer server;
    public static PhoneAreaServer areaServer;
    public static ContactsProvider contacts;

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // writePng lays the screen out itself, so a screen never drawn can still be written; the
        // file lands relative to the working directory.
        writePng(screen, "start-screen.png");
        System.out.println("Written: target/start-screen.png");
    }

    /** Starts the stand-ins on 127.0.0.1 (the last test's go first) and points the app at them. */
    public static void startHosts() throws Exception {
        // server and areaServer are always assigned together, so checking one guards stopping
        // both, and the old pair is stopped before new ones start.
        if (server != null) {
            server.stop();
            areaServer.stop();
        }
        server = new AppServer();
        server.start();
        AppConfig.BASE_URL = server.url();
        areaServer = new PhoneAreaServer();
        areaServer.start();
        CallerInfo.LOCATION_URL = areaServer.url();
        // The provider is registered under the system contacts authority, so the app's contact
        // queries reach it; the returned instance lets tests add contacts.
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Starts the launcher (and the stand-ins, unless this test has them); returns the screen it leads to. */
    public static Activity launch() throws Exception {
        // Hosts are restarted when none exist or when AppConfig.BASE_URL no longer equals the
        // running server's url; otherwise the running ones are reused.
        if (server == null || !AppConfig.BASE_URL.equals(server.url())) {
            startHosts();
        }
        // setup() runs create, start and resume; follow then opens whatever the launcher started,
        // so the result may be the login screen or the tabs rather than LinphoneActivity.
        return follow(Robolectric.buildActivity(LinphoneActivity.class).setup().get());
    }

    /** Registers the user on the app server and logs in on the login screen; returns the tabs. */
    public static Activity logIn(String phone, String password) throws Exception {
        // Always fresh servers here, so the user added next is the only one the app server knows.
        startHosts();
        server.addUser(phone, password);
        Activity login = launch();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The login goes over HTTP; the wait ends once the reply has made the login screen start
        // another activity, which follow then opens.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return follow(login);
    }

    /** Runs the main looper until the condition holds: HTTP replies arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling plus a 10 ms sleep, so about five seconds of waiting beyond
        // the looper's own work.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and check after the loop, so a condition met by work posted on the final
        // round still passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Runs the main looper until the app rests: each thread it started has ended or sleeps (the
     * polling thread between its rounds), each HTTP call is answered, and what they posted to the
     * main looper has run.
     */
    public static void settle() throws InterruptedException {
        Dispatcher calls;
        try {
            // HttpApiClient's private static CLIENT is read by reflection to reach its dispatcher;
            // a renamed or missing field becomes IllegalStateException.
            Field client = HttpApiClient.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            calls = ((OkHttpClient) client.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Resting means no OkHttp call is running and appAtWork finds no busy thread.
        BooleanSupplier rests = () -> calls.runningCallsCount() == 0 && appAtWork() == null;
        AtomicBoolean rested = new AtomicBoolean();
        try {
            // Once the app has rested it is not asked again: a thread that ends later does not undo that.
            waitFor(() -> {
                // Checking before and after an idle ensures the idle itself started nothing: a
                // callback that launches a request or a thread makes the second check false and
                // the loop goes round again.
                if (!rested.get()) {
                    boolean before = rests.getAsBoolean();
                    shadowOf(Looper.getMainLooper()).idle();
                    rested.set(before && rests.getAsBoolean());
                }
                return rested.get();
            });
        } catch (AssertionError e) {
            // waitFor's timeout is replaced by a message naming the running call count and the
            // busy thread with its stack, if there is one.
            Thread thread = appAtWork();
            throw new AssertionError("the app does not rest: " + calls.runningCallsCount() + " HTTP calls, "
                    + (thread == null ? "no thread" : thread + " at " + Arrays.toString(thread.getStackTrace())));
        }
    }

    /**
     * A thread that runs the app's code and is not asleep; a thread that is only starting has no
     * stack yet, and one that has ended is not at work.
     */
    private static Thread appAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            Thread.State state = thread.getKey().getState();
            // This thread, daemon threads, sleeping (TIMED_WAITING) ones and ended ones are
            // skipped; a blocked or waiting thread still counts.
            if (thread.getKey() == Thread.currentThread() || thread.getKey().isDaemon()
                    || state == Thread.State.TIMED_WAITING || state == Thread.State.TERMINATED) {
                continue;
            }
            // Only the bottom two frames, where a thread's entry point sits, are examined: a stack
            // of length 10 checks indexes 8 and 9. An entry in the app's package but outside
            // .hosts marks the thread as the app's.
            for (int i = Math.max(0, stack.length - 2); i < stack.length; i++) {
                if (stack[i].getClassName().startsWith("com.obvavel.telephony.roamapp.") && !stack[i].getClassName().contains(".hosts.")) {
                    return thread.getKey();
                }
            }
            // An empty stack is a thread only starting, counted as at work so settle waits for it.
            if (stack.length == 0) {
                return thread.getKey();
            }
        }
        return null;
    }

    /** Runs the main looper and opens each screen that was started, as the system would. */
    public static Activity follow(Activity activity) throws Exception {
        // Idling first lets posted startActivity calls happen before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Started intents are built into activities in order, so A starting B starting C returns
        // C; if nothing was started, the argument comes back unchanged.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Collects non-empty TextView texts depth-first in child order; an invisible or gone view
     * drops its whole subtree, while views clipped or off-screen still count.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** Measures and lays out the screen at the display's size, as a frame would. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // EXACTLY specs force the decor view to the full display size, as a window would.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /** The bottom edge of a view on the laid-out screen. */
    public static int bottom(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window y plus height, so views in the same window compare by bottom edge.
        return at[1] + view.getHeight();
    }

    /**
     * Draws the laid-out decor view into an ARGB_8888 bitmap of the display size and writes it as
     * PNG, where the quality argument 100 has no effect.
     */
    public static void writePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
