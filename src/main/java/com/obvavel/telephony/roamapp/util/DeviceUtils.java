/*
 * Reports whether Build.MANUFACTURER is non-empty and contains one fixed, case-sensitive brand
 * string.
 */
package com.obvavel.telephony.roamapp.util;

import android.os.Build;

public class DeviceUtils {

	public static boolean isHuawei() {
		String brand = Build.MANUFACTURER;
		return !StringUtil.isEmpty(brand) && brand.contains("HUAWEI");
	}
}
