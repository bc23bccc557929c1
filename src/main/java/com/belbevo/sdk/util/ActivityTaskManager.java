/*
 * Keeps strong references to activities by name so another screen can finish them; putting the
 * same name again replaces the earlier entry. removeActivity finishes and forgets an entry, while
 * a name that is never removed stays referenced.
 */
package com.belbevo.sdk.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称记录打开的Activity，便于从别处关闭
 */
public class ActivityTaskManager {

	private static ActivityTaskManager instance;
	private final Map<String, Activity> activities = new HashMap<String, Activity>();

	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public void putActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	/** 关闭并移除该名称的Activity */
	public void removeActivity(String name) {
		Activity activity = activities.remove(name);
		if (activity != null) {
			activity.finish();
		}
	}
}
