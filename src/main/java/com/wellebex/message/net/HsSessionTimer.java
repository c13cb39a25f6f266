/*
 * A static daemon Timer, started when the class is first loaded, calls every registered callback
 * each 500 ms, the first time after 500 ms.
 */
package com.wellebex.message.net;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One timer that ticks every registered session twice a second.
 */
public class HsSessionTimer {
	public interface ITimerCallback {
		void onTimer();
	}

	/**
	 * Copy-on-write lets callbacks register or remove themselves during a tick without disturbing
	 * the loop.
	 */
	private static final List<ITimerCallback> CALLBACKS = new CopyOnWriteArrayList<>();

	static {
		new Timer("HsSessionTimer", true).schedule(new TimerTask() {
			@Override
			public void run() {
				for (ITimerCallback callback : CALLBACKS) {
					try {
						callback.onTimer();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}, 500, 500);
	}

	public static void register(ITimerCallback callback) {
		CALLBACKS.add(callback);
	}

	public static void remove(ITimerCallback callback) {
		CALLBACKS.remove(callback);
	}
}
