package com.taobao.weex;

import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Weex's WXSDKEngine: native components registered under a tag, and the host's way
 * to create the one of a tag for a page's instance.
 */
public class WXSDKEngine {

	private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();

	private static int sRef;

	public static void registerComponent(String type, Class<? extends WXComponent> clazz) {
		sComponents.put(type, clazz);
	}

	/** Creates the component registered under type, and its host view, for the instance. */
	public static WXComponent createComponent(String type, WXSDKInstance instance) throws Exception {
		WXComponent component = sComponents.get(type)
				.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
				.newInstance(instance, null, new BasicComponentData(String.valueOf(++sRef)));
		component.createView();
		return component;
	}
}
