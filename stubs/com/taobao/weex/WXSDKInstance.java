package com.taobao.weex;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Weex's WXSDKInstance: one page's instance, holding the page's Context. The events
 * its components fire arrive in fireEvent, where the host (the page's script in Weex) sees them.
 */
public class WXSDKInstance {

	private final Context mContext;

	public WXSDKInstance(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/** The host overrides this to see the event type and data fired by the component ref. */
	public void fireEvent(String ref, String type, Map<String, Object> data) {
	}
}
