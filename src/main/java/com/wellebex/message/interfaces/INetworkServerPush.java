package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;

/**
 * Hears what the server pushes.
 */
public interface INetworkServerPush {
	/**
	 * Registered through IH5Session.setPushCallback.
	 */
	void handleMessage(IH5Session.MessageErrors errors, HsCommMessage msg, IH5Session session);
}
