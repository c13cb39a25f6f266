/*
 * Runs one daemon thread that takes messages off an unbounded queue and passes each one to the
 * callback on that thread, in arrival order. sendMessage only enqueues, so messages added before
 * start wait until the thread runs. stop interrupts the blocked take and ends the loop.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsSdkMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread that hands the messages sent to it, in order, to its callback.
 */
public class HsMessageThread {
	public interface Callback {
		boolean handleMessage(HsSdkMessage msg);
	}

	private final BlockingQueue<HsSdkMessage> mMessages = new LinkedBlockingQueue<>();
	private final Thread mThread;

	public HsMessageThread(String name, Callback callback) {
		mThread = new Thread(() -> {
			try {
				while (true) {
					callback.handleMessage(mMessages.take());
				}
			} catch (InterruptedException e) {
				// stopped
			}
		}, name);
		// Daemon, so this thread does not keep the JVM alive.
		mThread.setDaemon(true);
	}

	public void start() {
		mThread.start();
	}

	public void stop() {
		mThread.interrupt();
	}

	public void sendMessage(HsSdkMessage msg) {
		mMessages.add(msg);
	}
}
