package com.wellebex.message.net;

import com.wellebex.message.HsSdkMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The session's tracked requests.
 */
class HsSdkMessageQueue {
	private final HsH5SessionBase mSession;
	/**
	 * Guarded by this. Every access goes through a synchronized method or block.
	 */
	private final List<HsSdkMessage> mMessages = new ArrayList<>();

	HsSdkMessageQueue(HsH5SessionBase session) {
		mSession = session;
	}

	synchronized void addSdkMessage(HsSdkMessage msg) {
		mMessages.add(msg);
	}

	/**
	 * Takes out and returns the request with the answer's sequence number, or null.
	 */
	synchronized HsSdkMessage removeMessage(HsSdkMessage answer) {
		// Linear search. If sequence numbers repeat, the earliest request added wins.
		for (Iterator<HsSdkMessage> it = mMessages.iterator(); it.hasNext();) {
			HsSdkMessage msg = it.next();
			if (msg.getSequenceNo() == answer.getSequenceNo()) {
				it.remove();
				return msg;
			}
		}
		return null;
	}

	synchronized boolean isEmpty() {
		return mMessages.isEmpty();
	}

	synchronized void cleanSdkMessageInfo() {
		mMessages.clear();
	}

	/**
	 * Resends each request unanswered for its timeout; one sent maxSendTimes times times out.
	 */
	void checkMessageTimeout() {
		List<HsSdkMessage> timedOut = new ArrayList<>();
		synchronized (this) {
			long now = System.currentTimeMillis();
			for (Iterator<HsSdkMessage> it = mMessages.iterator(); it.hasNext();) {
				HsSdkMessage msg = it.next();
				// Milliseconds: a request sent at 1000 with timeout 3000 is untouched until 4000.
				if (now - msg.getSendTime() < msg.timeout) {
					continue;
				}
				if (msg.sendedTimes < msg.maxSendTimes) {
					mSession.reSendMessage(msg);
				} else {
					it.remove();
					timedOut.add(msg);
				}
			}
		}
		// Called outside the lock, so a slow handler does not hold up adding or answering
		// requests.
		for (HsSdkMessage msg : timedOut) {
			mSession.onMessageTimeout(msg);
		}
	}
}
