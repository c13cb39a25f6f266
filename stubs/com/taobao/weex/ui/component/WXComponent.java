package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

/**
 * Stand-in for Weex's WXComponent: a native view placed in a Weex page. The host creates its view,
 * applies the page's attributes to it, and gets its events through the instance.
 */
public abstract class WXComponent {

	private final WXSDKInstance mInstance;

	private final BasicComponentData mData;

	private View mHost;

	public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
		mInstance = instance;
		mData = basicComponentData;
	}

	protected abstract View initComponentHostView(Context context);

	public void createView() {
		mHost = initComponentHostView(getContext());
	}

	public View getHostView() {
		return mHost;
	}

	/** Applies the page's attributes, each through setProperty. */
	public void updateProperties(Map<String, Object> props) {
		for (Map.Entry<String, Object> prop : props.entrySet()) {
			setProperty(prop.getKey(), prop.getValue());
		}
	}

	/** True when the key was taken; no key is at this level. */
	protected boolean setProperty(String key, Object param) {
		// Unlike Weex's WXComponent, which handles common keys here, this stub takes none.
		return false;
	}

	public Context getContext() {
		return mInstance.getContext();
	}

	public void fireEvent(String type, Map<String, Object> params) {
		mInstance.fireEvent(mData.mRef, type, params);
	}
}
