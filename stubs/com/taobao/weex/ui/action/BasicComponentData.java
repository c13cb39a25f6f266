package com.taobao.weex.ui.action;

/**
 * Stand-in for Weex's BasicComponentData: the data a component is created with, here its ref.
 */
public class BasicComponentData {

	public final String mRef;

	public BasicComponentData(String ref) {
		mRef = ref;
	}
}
