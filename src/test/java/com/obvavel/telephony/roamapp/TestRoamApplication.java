package com.obvavel.telephony.roamapp;

import android.support.v4.content.LocalBroadcastManager;

import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.ble.BLEClientManager;
import com.obvavel.telephony.roamapp.ble.BluetoothLeClient;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.util.TouchManager;

import java.lang.reflect.Field;

/**
 * The app as every test runs it. A phone starts the application once per process; the tests start
 * a new one for every test in the same process, so the singletons of the last one go first.
 */
public class TestRoamApplication extends RoamApplication {

    @Override
    public void onCreate() {
        if (boxStore != null) {
            boxStore.close();
        }
        drop(TouchManager.class, "instance");
        drop(BLEClientManager.class, "instance");
        drop(BluetoothLeClient.class, "instance");
        drop(LocalBroadcastManager.class, "mInstance");
        super.onCreate();
        // Dropped once the new store is open, so no thread of the last test gets the closed one.
        drop(CommunicationDao.class, "instance");
    }

    private static void drop(Class<?> type, String name) {
        try {
            Field instance = type.getDeclaredField(name);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
