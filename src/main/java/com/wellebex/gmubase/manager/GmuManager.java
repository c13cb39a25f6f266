package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Opens GMU pages by their url ("gmu://name") and reads GMU configs from the app's assets.
 */
public class GmuManager {

	public static final String KEY_INPUT_PARAM = "gmu_input_param";

	private static final String GMU_PATH = "gmu/";

	private static final GmuManager sInstance = new GmuManager();

	public static GmuManager getInstance() {
		return sInstance;
	}

	/**
	 * Starts the activity whose intent filter takes the url, with the input param and extras.
	 */
	public void openGmu(Context context, String url, JSONObject inputParam, Bundle extras) {
		// Without a context, the application context from HybridCore is used.
		if (context == null) {
			context = HybridCore.getInstance().getContext();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Limits resolving to this app's own activities.
		intent.setPackage(context.getPackageName());
		if (inputParam != null) {
			// The param travels as a JSON string; getGMUInputParam parses it back.
			intent.putExtra(KEY_INPUT_PARAM, inputParam.toString());
		}
		if (extras != null) {
			// The extras are put last, so an extra under KEY_INPUT_PARAM replaces the input param.
			intent.putExtras(extras);
		}
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an activity needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The config of the named GMU, read from gmuPath (assets "gmu/" when null) + name + ".json";
	 * null when there is none.
	 */
	public GmuConfig parseGmuConfig(String name, String gmuPath, Context context) {
		if (context == null) {
			context = HybridCore.getInstance().getContext();
		}
		// gmuPath must end with a separator. For example, name "demo" with a null path opens
		// "gmu/demo.json".
		try (InputStream in = context.getAssets().open((gmuPath == null ? GMU_PATH : gmuPath) + name + ".json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoded only once the whole file is read, so multi-byte characters are never split
			// across buffers.
			return new GmuConfig(new JSONObject(out.toString("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}
}
