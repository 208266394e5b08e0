/*
 * Keeps one static list of activities in push order, the last entry being current and the first
 * the root. Callers push and remove entries; the finish methods only call finish, except
 * finishActivity, which also drops its entry.
 */
package com.obvavel.telephony.roamapp.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityStack,通用堆栈管理类
 */
public class ActivityStack {
	
	private static List<Activity> activities = new ArrayList<Activity>();
	
	public static void pushActivity(Activity activity) {
		// Skips duplicates, so pushing the same activity twice keeps its first position.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public static void finishAllButRoot() {
		// Starts at index 1 so the first-pushed activity survives; fewer than two entries means
		// nothing is finished.
		for (int i = 1; i < activities.size(); i++) {
			Activity activity = activities.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public static Activity currentActivity() {
		if (activities.size() > 0) {
			return activities.get(activities.size() - 1);
		}
		return null;
	}

	public static Activity previousActivity() {
		if (activities.size() > 1) {
			return activities.get(activities.size() - 2);
		}
		return null;
	}

	/**
	 * 结束指定类名的Activity
	 */
	public static void finishActivityOfClass(Class<?> cls) {
		Activity activity = null;
		// There is no break, so the last matching instance in push order wins; with no match
		// activity stays null and finishActivity ignores it.
		for (Activity act : activities) {
			if (act.getClass().equals(cls)) {
				activity = act;
			}
		}
		finishActivity(activity);
	}

	public static void finishActivity(Activity activity) {
		if (activity != null) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
			activity.finish();
		}
	}
	
}
