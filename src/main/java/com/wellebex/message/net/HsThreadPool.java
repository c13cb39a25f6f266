/*
 * Owns a cached thread pool of daemon threads, all named HsThreadPool, that grows on demand and
 * reuses idle threads; shutdownNow interrupts running tasks.
 */
package com.wellebex.message.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HsThreadPool {
	private final ExecutorService mPool = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "HsThreadPool");
		thread.setDaemon(true);
		return thread;
	});

	public ExecutorService getThreadPoolInstance() {
		return mPool;
	}

	public void shutdownNow() {
		mPool.shutdownNow();
	}
}
