package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

/**
 * Hears the session's events; msg is the login answer for SESSION_READY, else null.
 */
public interface IOnSessionEvent {
	/**
	 * session is the one raising the event, so one listener can serve several sessions.
	 */
	void onEvent(IH5Session.SessionEvents event, HsCommMessage msg, IH5Session session);
}
