package com.wellebex.gmubase.utils;

import android.os.Bundle;

/**
 * The answer to a permission request: the result holds the asked "permissions" and their
 * "grantResults" (empty when all were granted already).
 */
public interface PermissionCallBack {

	/**
	 * Runs on a background thread, or on the caller's thread when nothing had to be asked.
	 */
	void onSucessed(Bundle result);

	void onFailed(Bundle result);
}
