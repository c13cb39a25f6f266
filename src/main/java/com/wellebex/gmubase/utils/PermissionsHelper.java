package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {

	/**
	 * Asks for those of the permissions not yet granted and calls back, on a background thread,
	 * with the answer (at once when all are granted). May be called from any thread.
	 */
	public static void checkPermission(final Activity activity, String[] permissions, final PermissionCallBack callBack) {
		final List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			// Only the permissions not yet granted are asked for.
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			// Runs on the calling thread, with an empty bundle.
			callBack.onSucessed(new Bundle());
			return;
		}
		// Fragment transactions and the request must run on the UI thread.
		activity.runOnUiThread(() -> {
			RequestFragment fragment = new RequestFragment();
			fragment.mCallBack = callBack;
			// commitNow attaches the fragment at once; requestPermissions throws on a fragment
			// that is not attached.
			activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
			// The fixed request code is enough because each request has its own fragment.
			fragment.requestPermissions(missing.toArray(new String[0]), 1);
		});
	}

	/** Headless fragment that receives the answer to its request. */
	public static class RequestFragment extends Fragment {

		private PermissionCallBack mCallBack;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Allowing state loss, since the answer may arrive after the activity's state was
			// saved.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			// An empty result, as when the request is cancelled, counts as a failure.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			final Bundle result = new Bundle();
			result.putStringArray("permissions", permissions);
			result.putIntArray("grantResults", grantResults);
			final boolean sucessed = granted;
			// The callback runs off the UI thread, so it may block.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				if (sucessed) {
					mCallBack.onSucessed(result);
				} else {
					mCallBack.onFailed(result);
				}
			});
		}
	}
}
