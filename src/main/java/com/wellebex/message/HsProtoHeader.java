package com.wellebex.message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A frame's header. Each new header takes the next sequence number; an answer carries back its
 * request's.
 */
public class HsProtoHeader {
	/**
	 * Shared by all headers, so numbers are unique within the process until the int wraps.
	 */
	private static final AtomicInteger NEXT_SEQUENCE_NO = new AtomicInteger();

	byte mProtoFlag;
	short mMessageAttr;
	int mMessageId;
	/**
	 * Every new header takes a number, even one built by read, whose number is then overwritten.
	 */
	int mSequenceNo = NEXT_SEQUENCE_NO.incrementAndGet();
	int mBodyLength;

	public void setProtoFlag(byte flag) {
		mProtoFlag = flag;
	}

	public void setBodyLength(int length) {
		mBodyLength = length;
	}

	public void setMessageAttr(short attr) {
		mMessageAttr = attr;
	}

	public void setMessageId(int id) {
		mMessageId = id;
	}

	public void setSequenceNo(int sequenceNo) {
		mSequenceNo = sequenceNo;
	}
}
