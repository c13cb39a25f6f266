/*
 * Stores string settings in a private SharedPreferences file named "app_config", reached through
 * HybridCore's context, so HybridCore must exist before either method is called.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.os.Environment;

/**
 * App settings kept in the app's shared preferences, so they survive a restart.
 */
public class AppConfig {

	/**
	 * Evaluated once, when the class loads.
	 */
	public static final String QII_LOCAL_PATH = Environment.getExternalStorageDirectory() + "/qii/";

	private static final String PREFERENCES = "app_config";

	/**
	 * Returns null when the key has never been set.
	 */
	public static String getConfig(String key) {
		return HybridCore.getInstance().getContext()
				.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * apply() writes to disk in the background, but the in-memory preferences change at once, so a
	 * getConfig right after sees the new value.
	 */
	public static void setConfig(String key, String value) {
		HybridCore.getInstance().getContext()
				.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
