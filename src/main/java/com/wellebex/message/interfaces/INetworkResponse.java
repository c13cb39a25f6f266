package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

/**
 * Hears the answer to a request, or its time-out.
 */
public interface INetworkResponse {
	/**
	 * Login reads msg only when errors is MSG_SUCCESS.
	 */
	void handleMessage(IH5Session.MessageErrors errors, HsCommMessage msg);
}
