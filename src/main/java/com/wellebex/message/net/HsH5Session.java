/*
 * Connects to the address at the session's current index, then sends a login request carrying the
 * app credentials, client and OS type, and user name and password. A failed connect returns before
 * any login is sent. A successful answer stores the server's session id, moves the status to
 * INITIATED and tells the ready listener.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.interfaces.IOnSessionEvent;

/**
 * The session: connects to the settings' server and logs in. Made by HsSessionManager.
 */
public class HsH5Session extends HsH5SessionBase {
	HsH5Session() {
	}

	@Override
	public void initiate(IOnSessionEvent resp) {
		super.initiate(resp);
		mConnection = new NetworkConnection(mSettings.getNetworkAddr(mCurrentNetworkAddressIndex), this, mRecvCallback);
		if (!mConnection.connect()) {
			return;
		}
		// Past NEW, so the login request is tracked and its answer finds its callback.
		mStatus = SessionStatus.CONNECTED;
		// The login goes in biz 3, so each field name set below must be listed under biz 3 in the
		// template, or the tag lookup fails.
		HsCommMessage login = createMessage(3, H5SDK_MSG_LOGIN, H5SDK_MSG_PACKAGE_REQUEST);
		login.setString("app_key", mSettings.getAppKey());
		login.setString("app_secret", mSettings.getAppSecret());
		login.setString("app_version", mSettings.getAppVersion());
		login.setString("client_type", mSettings.getClientType());
		login.setString("os_type", mSettings.getOSType());
		login.setString("user_name", mSettings.getUserName());
		login.setString("password", mSettings.getUserPassword());
		// Only MSG_SUCCESS changes state; a time-out or parse failure leaves the status at
		// CONNECTED and tells no listener.
		sendMessage(login, (errors, msg) -> {
			if (errors == MessageErrors.MSG_SUCCESS) {
				// The session id comes from the answer's header record, not its body.
				mServerSessionId = msg.getHeaderRecord().getFieldValue(HsCommMessage.TAG_SESSION_ID);
				mStatus = SessionStatus.INITIATED;
				if (mSessionReadyListener != null) {
					mSessionReadyListener.onEvent(SessionEvents.SESSION_READY, msg, this);
				}
			}
		}, null, mSettings.getTimeout(), RESEND_TIMES);
	}
}
