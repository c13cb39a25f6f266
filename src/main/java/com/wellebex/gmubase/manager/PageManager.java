/*
 * Registered by HybridCore as activity lifecycle callbacks. It keeps each activity at most once in
 * a list, moving it to the end when it is created or resumed and dropping it when it is destroyed.
 * The last entry is therefore the most recently created or resumed activity still alive.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's open activities; the last one created or resumed is on top.
 */
public class PageManager implements Application.ActivityLifecycleCallbacks {

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public Activity getCurrentActivity() {
		// Returns null before any activity is created or after all are destroyed.
		return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Removing first keeps duplicates out; for example [A, B] becomes [B, A] when A resumes.
		mActivities.remove(activity);
		mActivities.add(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		onActivityCreated(activity, null);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Paused and stopped activities stay listed; only destruction removes one.
		mActivities.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
