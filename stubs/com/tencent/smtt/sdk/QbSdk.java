package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for Tencent X5 SDK's QbSdk (no registry serves it). There is no X5 core here: the
 * environment is ready at once and the system's views serve (TbsReaderView stand-in).
 */
public class QbSdk {

	private static boolean sCoreInited;

	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished(boolean isX5Core);
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		// Unlike the SDK, calls back at once, reporting no X5 core.
		sCoreInited = true;
		callback.onCoreInitFinished();
		callback.onViewInitFinished(false);
	}

	public static boolean isTbsCoreInited() {
		return sCoreInited;
	}
}
