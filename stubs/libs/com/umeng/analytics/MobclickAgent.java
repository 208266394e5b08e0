/* Stand-in for the unserved Umeng analytics library: nothing is reported. */
package com.umeng.analytics;

public class MobclickAgent {
    public static void onProfileSignOff() {
    }
}
