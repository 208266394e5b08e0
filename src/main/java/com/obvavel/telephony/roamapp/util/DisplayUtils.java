/*
 * Converts dp to pixels and reports screen size and status bar height. The screen dimensions are
 * cached in static fields after the first lookup.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

	public static int dpToPx(Context context, float dp) {
		Resources resources = context.getResources();
		if (resources != null) {
			float scale = resources.getDisplayMetrics().density;
			// Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
			// density 2.75 gives 27.5 + 0.5 = 28.
			return (int) (dp * scale + 0.5F);
		}
		return 0;
	}

	/**
	 * Zero marks a size that has not been measured yet. Once set, later calls return the cached
	 * value even when the context or orientation differs.
	 */
	private static int screenWidth = 0, screenHeight = 0;

	public static int getScreenWidth(Context context) {
		if (screenWidth == 0) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			screenWidth = outMetrics.widthPixels;
		}
		return screenWidth;
	}


	public static int getScreenHeight(Context context) {
		if (screenHeight == 0) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			screenHeight = outMetrics.heightPixels;
		}
		return screenHeight;
	}

	public static int getStatusBarHeight(Context context) {
		// -1 is returned when the internal dimen class or its field cannot be read by reflection.
		int statusBarHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

}
