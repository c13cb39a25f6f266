package com.taobao.weex.utils;

/**
 * Stand-in for Weex's WXUtils: reads an attribute value.
 */
public class WXUtils {

	public static String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}
}
