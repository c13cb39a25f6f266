package com.wellebex.gmubase.utils;

import android.os.Bundle;

/**
 * The answer to a permission request: the result holds "permissions" and "grantResults".
 */
public interface PermissionCallBack {

	void onSucessed(Bundle result);

	void onFailed(Bundle result);
}
