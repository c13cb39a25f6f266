/*
 * Declares the session contract: status, message error, session error and event enums; the
 * lifecycle calls init, initiate, pause, resume and destroy; three sendMessage forms that differ
 * in user info, timeout and resend count; and the push handler.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

/**
 * A session with the quote server.
 */
public interface IH5Session {
	/**
	 * In HsH5Session, CONNECTED follows a successful connect and INITIATED follows a successful
	 * login answer.
	 */
	enum SessionStatus { NEW, CONNECTED, INITIATED, DESTROY }

	enum MessageErrors { MSG_SUCCESS, MSG_PARSE_FAIL, MSG_TIMEOUT }

	enum SessionErrors { SUCCESS, CONNECT_FAILED }

	enum SessionEvents { SESSION_READY, USER_KICK_OFF, CONNECTED_FAIL }

	void init();

	IH5SessionSettings getSessionSettings();

	void initiate(IOnSessionEvent resp);

	SessionErrors pause();

	SessionErrors resume();

	SessionErrors destroy();

	void sendMessage(HsCommMessage msg, INetworkResponse resp);

	void sendMessage(HsCommMessage msg, INetworkResponse resp, Object userinfo);

	/**
	 * In this form the caller sets the request's timeout and how many times it may be resent.
	 */
	void sendMessage(HsCommMessage msg, INetworkResponse handler, Object userinfo, int timeout, int resendTimes);

	SessionStatus getStatus();

	boolean setPushCallback(INetworkServerPush handler);
}
