/*
 * Holds the error code and answer message of a synchronous send; both stay null until set.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.interfaces.IH5Session.MessageErrors;

/**
 * The result of sendMessagesync.
 */
public class HsSyncMessage {
	private MessageErrors mErrors;
	private HsCommMessage mMessage;

	public MessageErrors getErrors() {
		return mErrors;
	}

	public void setErrors(MessageErrors errors) {
		mErrors = errors;
	}

	public HsCommMessage getMessage() {
		return mMessage;
	}

	public void setMessage(HsCommMessage message) {
		mMessage = message;
	}
}
