/*
 * Converts dp to pixels by the screen density, adding 0.5 so truncation rounds: 13 dp at density
 * 1.5 is 19.5 + 0.5, giving 20.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;

public class GmuUtils {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
