/*
 * Reads network and SIM state through ConnectivityManager, TelephonyManager, SubscriptionManager
 * and Settings and reduces it to simple strings and counts. Where the public API has no per-slot
 * call, methods fall back to reflection through invokePhoneMethod and invokePhoneMethodWithArg,
 * which turn any lookup or invocation failure into SimQueryException; callers catch it and keep a
 * default such as 0, 1 or "000000". getNetworkType depends on is4G being tested before
 * isNetworkType3G. No state is kept between calls; each method fetches its system service afresh.
 */
package com.obvavel.telephony.roamapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obvavel.telephony.roamapp.R;

import java.lang.reflect.Method;

/**
 * Helper class for getting the current network state.
 *
 */
public class NetworkUtils {

    /**
     * @return If the current device one network active.
     */
    public static boolean isConnected(Context context) {
        // True only when an active network exists that both reports isConnected and is in the
        // CONNECTED state; a missing manager or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final android.net.NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    //判断网络类型: wifi, wap, 4G, 3G, 2G
    public static String getNetworkType(Context context) {
        // Stays "disconnect" when there is no manager, no active network, or the active one is not
        // connected.
        String netType = "disconnect";
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return netType;
            }
            if (info.isConnected()) {
                String strNet = info.getTypeName();
                if ("WIFI".equalsIgnoreCase(strNet)) {
                    netType = "wifi";
                } else if ("MOBILE".equalsIgnoreCase(strNet)) {
                    // A mobile link with a system default proxy host counts as "wap" before its
                    // generation is checked.
                    if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
                        netType = "wap";
                    } else {
                        // is4G must be checked first: isNetworkType3G also returns true for LTE,
                        // so with the order swapped an LTE link would be reported as "3G".
                        if (is4G(context)) {
                            netType = "4G";
                        } else if (isNetworkType3G(context)) {
                            netType = "3G";
                        } else {
                            netType = "2G";
                        }
                    }
                }else{
                    // Any connected type whose name is neither WIFI nor MOBILE gives "unknown".
                    netType = "unknown";
                }
            }
        }
        return netType;
    }

    public static int getSlot0SubscriptionId(Context context) {
        int subscriptionId = 0;
        // Below API 22 SubscriptionManager isn't used and 0 is returned; 0 also means slot 0 has
        // no active subscription, so callers can't tell the two cases apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionInfo subscriptionInfo = SubscriptionManager.from(context)
                    .getActiveSubscriptionInfoForSimSlotIndex(0);
            if (subscriptionInfo != null) {
                subscriptionId = subscriptionInfo.getSubscriptionId();
                subscriptionInfo.getDisplayName();
            }
        }
        return subscriptionId;
    }

    public static int getSlot1SubscriptionId(Context context) {
        // Same as getSlot0SubscriptionId but for slot index 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionInfo subscriptionInfo = SubscriptionManager.from(context)
                    .getActiveSubscriptionInfoForSimSlotIndex(1);
            if (subscriptionInfo != null) {
                return subscriptionInfo.getSubscriptionId();
            }
        }
        return 0;
    }

    public static String getSubscriberId(Context context) {
        // Reads the default subscription's id straight from TelephonyManager; the result may be
        // null or empty, which both callers in this class check for.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    /**
     * 获取SIM卡1(或双卡中插入的任一SIM卡)的SubscriberId
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberIdFallback(Context context) {
        // With no default id there is nothing to compare against, so the placeholder is returned
        // at once.
        if (TextUtils.isEmpty(getSubscriberId(context))) {
            return "000000";
        }
        String subscriberId;
        // Probes getSubscriberId(int) for indices 0 to 19 and returns the first non-empty id that
        // differs from the default one; e.g. if index 0 repeats the default and index 1 gives
        // another id, index 1's id is returned. Failed lookups are ignored and the next index is
        // tried.
        for (int i = 0; i < 20; i++) {
            subscriberId = null;
            try {
                subscriberId = invokePhoneMethodWithArg(context, "getSubscriberId", String.valueOf(i));
            } catch (SimQueryException ignored) {
            }
            if (!TextUtils.isEmpty(subscriberId) && !subscriberId.equals(getSubscriberId(context))) {
                return subscriberId;
            }
        }
        return "000000";
    }

    /**
     * 得到设备的SubscriberId
     *
     * @return String
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceSubscriberId(Context context) {
        // Each stage below runs only while subscriberId is still null or empty, so the first
        // source that answers wins; an exception from the public calls ends in "000000".
        try {
            TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String subscriberId = mTm.getSubscriberId();
            if (subscriberId == null || "".equals(subscriberId)) {
                // Falls back to the SIM operator code, so the reflective stages run only when this
                // is empty too.
                subscriberId = mTm.getSimOperator();
            }
            Method method;

            Class<?>[] classes = new Class[]{int.class};
            Integer obParameter = new Integer(0);
            if (subscriberId == null || "".equals(subscriberId)) {
                try {
                    // getDeclaredMethod sees only methods declared on the runtime TelephonyManager
                    // class itself, not inherited ones; if absent, the exception is ignored and
                    // the next stage runs.
                    method = mTm.getClass().getDeclaredMethod("getSubscriberIdGemini", classes);
                    method.setAccessible(true);
                    subscriberId = (String) method.invoke(mTm, obParameter);
                } catch (Exception e) {
                }
            }
            if (subscriberId == null || "".equals(subscriberId)) {

                try {
                    // Asks PhoneFactory for the telephony service name of phone 0 and reads the
                    // subscriber id from that manager; any failure, including a null manager, is
                    // swallowed.
                    Class<?> phoneFactory = Class.forName("com.android.internal.telephony.PhoneFactory");
                    Method getServiceName = phoneFactory.getMethod("getServiceName", String.class, int.class);
                    String telphonyService = (String) getServiceName.invoke(phoneFactory, Context.TELEPHONY_SERVICE, obParameter);
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(telphonyService);
                    subscriberId = tm.getSubscriberId();
                } catch (Exception e) {
                }
            }
            if (subscriberId == null || "".equals(subscriberId)) {
                try {
                    // Last resort is the SIM serial number, so the returned value is then a serial
                    // rather than a subscriber id.
                    method = mTm.getClass().getDeclaredMethod("getSimSerialNumber", classes);
                    method.setAccessible(true);
                    subscriberId = (String) method.invoke(mTm, obParameter);
                } catch (Exception e) {
                }
            }
            // A null result becomes "" and then the same "000000" placeholder the other failure
            // paths return.
            if (subscriberId == null) {
                subscriberId = "";
            }
            if ("".equals(subscriberId)) {
                subscriberId = "000000";
            }
            return subscriberId;
        } catch (Exception e) {
            return "000000";
        }
    }

    /**
     * 获取设备最多支持的SIM卡数量
     */
    public static int getSimCount(Context context) {
        // On API 22+ the device's maximum number of active subscriptions is returned; a null
        // manager or a thrown call drops to the reflective path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (subscriptionManager != null) {
                    return subscriptionManager.getActiveSubscriptionInfoCountMax();
                }
            } catch (Exception ignored) {
            }
        }

        // Stays 1 when getPhoneCount can't be found or invoked.
        int simCount = 1;
        try {
            simCount = Integer.parseInt(invokePhoneMethod(context, "getPhoneCount"));
        } catch (SimQueryException ignored) {
        }
        return simCount;
    }

    /**
     * 获取SIM状态
     */
    public static int getActiveSimCount(Context context) {
        // On API 22+ returns the number of currently active subscriptions; any exception,
        // including from a null manager, drops to the state-based count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                return subscriptionManager.getActiveSubscriptionInfoCount();
            } catch (Exception ignored) {
            }
        }

        // Counts at most two SIMs: the default one and, via getSimState(int) with index 1, a
        // second, each only in SIM_STATE_READY, giving 0, 1 or 2.
        int activeSimCount = 0;
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            activeSimCount++;
        }
        try {
            if (Integer.parseInt(invokePhoneMethodWithArg(context, "getSimState", "1")) == TelephonyManager.SIM_STATE_READY) {
                activeSimCount++;
            }
        } catch (SimQueryException ignored) {
        }
        return activeSimCount;
    }

    public static String getOperatorName(Context context, String operator) {
        String operatorName = "";
        if (operator != null) {
            // Matches by prefix, so longer codes are accepted; e.g. "46001x" picks the
            // china_unicom_u string, and a null or unmatched code gives "".
            if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007") || operator.startsWith("46020")) {
                operatorName = context.getResources().getString(R.string.china_mobile_m);
            } else if (operator.startsWith("46001") || operator.startsWith("46006") || operator.startsWith("46009")) {
                operatorName = context.getResources().getString(R.string.china_unicom_u);
            } else if (operator.startsWith("46003") || operator.startsWith("46005") || operator.startsWith("46011")) {
                operatorName = context.getResources().getString(R.string.china_telecom_t);
            }
        }
        return operatorName;
    }

    private static boolean isNetworkType3G(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        // Only the types listed as true count as 3G; unlisted types hit default and give false, so
        // getNetworkType reports them as "2G".
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            default:
                return false;
        }
    }

    private static boolean is4G(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        // Only NETWORK_TYPE_LTE counts as 4G.
        return (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE);
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Stays 0 when the setting is absent, so a missing value reads as off; only 1 means on.
        int state = 0;
        try {
            state = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return state == 1;
    }

    private static String invokePhoneMethod(Context context, String methodName) throws SimQueryException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Resolves the method on the runtime class of the TelephonyManager instance; getMethod
            // also finds public methods it inherits.
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getMethod(methodName);
            Object out = m.invoke(telephonyManager);
            // A null return passes through as null; other results become strings for callers to
            // parse.
            return out != null ? out.toString() : null;
        } catch (Exception e) {
            // Any failure, whether a missing method, access denial or an exception thrown inside
            // the target, becomes SimQueryException named after the method.
            throw new SimQueryException(methodName);
        }
    }

    private static String invokePhoneMethodWithArg(Context context, String methodName, String arg) throws SimQueryException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            // Only an overload with a single int parameter is looked up, so arg must parse as an
            // int; a non-numeric arg makes Integer.valueOf throw, which is wrapped like any other
            // failure.
            Method m = c.getMethod(methodName, new Class[]{Integer.TYPE});
            Object[] params = new Object[m.getParameterTypes().length];
            if (m.getParameterTypes()[0].getSimpleName().equals("int")) {
                params[0] = Integer.valueOf(arg);
            } else if (m.getParameterTypes()[0].getSimpleName().equals("long")) {
                params[0] = Long.valueOf(arg);
            } else {
                params[0] = arg;
            }
            Object out = m.invoke(telephonyManager, params);
            return out != null ? out.toString() : null;
        } catch (Exception e) {
            throw new SimQueryException(methodName);
        }
    }

    /**
     * Checked exception carrying only the failed method's name; each caller in this class catches
     * it and keeps its own default.
     */
    private static class SimQueryException extends Exception {
        SimQueryException(String message) {
            super(message);
        }
    }
}
