/*
 * Singleton whose getNowTimer formats the current time as month/day
 * hours:minutes:seconds.milliseconds, building a new formatter on each call.
 */
package com.wellebex.message.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
	private static final LogUtils INSTANCE = new LogUtils();

	public static LogUtils getInstance() {
		return INSTANCE;
	}

	public String getNowTimer() {
		return new SimpleDateFormat("MM/dd HH:mm:ss.SSS").format(new Date());
	}
}
