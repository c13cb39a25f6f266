/*
 * Creates each session with an id of the form session1, session2 and so on, and keeps it in a
 * static concurrent map until removeSession drops it.
 */
package com.wellebex.message.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the sessions and keeps them by id until they are destroyed.
 */
public class HsSessionManager {
	private static final Map<String, HsH5Session> SESSIONS = new ConcurrentHashMap<>();
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	public static HsH5Session createSession() {
		HsH5Session session = new HsH5Session();
		// The atomic counter means concurrent calls never share an id.
		session.setSessionId("session" + NEXT_ID.incrementAndGet());
		SESSIONS.put(session.getSessionId(), session);
		return session;
	}

	public static void removeSession(String sessionId) {
		// An unknown id is ignored.
		SESSIONS.remove(sessionId);
	}
}
