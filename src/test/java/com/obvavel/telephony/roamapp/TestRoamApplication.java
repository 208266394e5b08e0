/*
 * Application used by every test: before RoamApplication starts it closes the previous store and
 * nulls static singletons by reflection, and after each test it waits for the app's threads and
 * HTTP calls to finish and closes leftover windows. drop is the one helper for nulling a static
 * field; onCreate and afterTest rely on it and on Start.settle. Robolectric calls the hooks
 * through TestLifecycleApplication.
 */
package com.obvavel.telephony.roamapp;

import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManagerGlobal;

import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.ble.BLEClientManager;
import com.obvavel.telephony.roamapp.ble.BluetoothLeClient;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.util.TouchManager;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as every test runs it. A phone starts the application once per process; the tests start
 * a new one for every test in the same process, so the singletons of the last one go first, and
 * what a test leaves running ends with it.
 */
public class TestRoamApplication extends RoamApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        // boxStore can still hold the previous test's store; it is closed before super.onCreate
        // opens a new one.
        if (boxStore != null) {
            boxStore.close();
        }
        drop(TouchManager.class, "instance");
        drop(BLEClientManager.class, "instance");
        drop(BluetoothLeClient.class, "instance");
        // The support library's broadcast manager keeps its singleton in mInstance; nulling it
        // makes a fresh one for this application.
        drop(LocalBroadcastManager.class, "mInstance");
        super.onCreate();
        // Dropped once the new store is open, so no thread of the last test gets the closed one.
        drop(CommunicationDao.class, "instance");
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The next test's set-up runs the main looper before its application is there, so nothing of
     * this test may post to it then: the app's threads and HTTP calls finish here, each polling
     * thread ends at its next round, as its manager is no longer the instance, and the windows
     * still open close.
     */
    @Override
    public void afterTest(Method method) {
        try {
            // The first drop makes the polling thread tied to the old manager end at its next
            // round, and settle waits for that.
            drop(TouchManager.class, "instance");
            Start.settle();
            // Repeats while settling let a screen create another TouchManager; each new one is
            // dropped and waited out in turn.
            while (drop(TouchManager.class, "instance") != null) { // a screen made a new one meanwhile
                Start.settle();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The true argument removes each root immediately, so no open window reaches the next
        // test.
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /** Sets the static field to null; returns what it held. */
    private static Object drop(Class<?> type, String name) {
        // getDeclaredField sees only fields declared on type itself, and the null receiver
        // requires a static field; any reflective failure becomes IllegalStateException.
        try {
            Field instance = type.getDeclaredField(name);
            instance.setAccessible(true);
            Object held = instance.get(null);
            instance.set(null, null);
            return held;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
