package com.wellebex.gmubase.manager;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * One GMU's config file: {"config": {...}, "style": {...}}.
 */
public class GmuConfig {

	private final JSONObject mConfig;

	private final JSONObject mStyle;

	public GmuConfig(JSONObject json) {
		// optJSONObject gives null when the key is missing or not an object, so both getters may
		// return null.
		mConfig = json.optJSONObject("config");
		mStyle = json.optJSONObject("style");
	}

	public JSONObject getConfig() {
		return mConfig;
	}

	public JSONObject getStyle() {
		return mStyle;
	}

	/**
	 * The colour that the style gives for key, or Integer.MIN_VALUE when it gives none.
	 */
	public static int getGmuStyleColorValue(JSONObject style, String key) {
		if (style == null || !style.has(key)) {
			// Integer.MIN_VALUE is what callers test for to tell that no colour was given.
			return Integer.MIN_VALUE;
		}
		try {
			return Color.parseColor(style.optString(key));
		} catch (IllegalArgumentException e) {
			return Integer.MIN_VALUE;
		}
	}
}
