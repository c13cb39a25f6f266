package com.wellebex.gmubase.manager;

import android.app.Application;
import android.content.Context;

/**
 * The app's core: holds the application context and the page manager that tracks the current
 * activity. Created once by the app start.
 */
public class HybridCore {

	private static HybridCore sInstance;

	private final Context mContext;

	private final PageManager mPageManager = new PageManager();

	public HybridCore(Application application) {
		mContext = application;
		// Registered here, so only activities created after this object are tracked.
		application.registerActivityLifecycleCallbacks(mPageManager);
		// The last instance built wins. Until one is built, getInstance returns null and callers
		// relying on it fail.
		sInstance = this;
	}

	public static HybridCore getInstance() {
		return sInstance;
	}

	public Context getContext() {
		return mContext;
	}

	public PageManager getPageManager() {
		return mPageManager;
	}
}
