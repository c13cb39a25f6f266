/*
 * Wraps one wire frame: a 15-byte header of flag, attribute, message id, sequence number and body
 * length, followed by the serialized message. read builds a frame from a stream and parses the
 * body with the factory's biz map, and serialize writes the frame back in the same field order.
 * The public fields carry the retry bookkeeping (callback, send count, limit, timeout) that
 * request tracking reads.
 */
package com.wellebex.message;

import com.wellebex.message.interfaces.INetworkResponse;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A frame: the header (flag, attribute, message id, sequence number, body length) and a message
 * body; a sent request also keeps what its tracking needs.
 */
public class HsSdkMessage {
	public static final byte SDK_MSG = 1;
	public static final byte SDK_SYN = 2;

	private final HSMessageFoctory mFactory;
	private HsProtoHeader mHeader;
	private HsCommMessage mMessage;
	private long mSendTime;

	public INetworkResponse callback;
	public Object extra;
	public int maxSendTimes;
	/** In milliseconds. */
	public int timeout;
	public int sendedTimes;

	public HsSdkMessage(HSMessageFoctory factory) {
		mFactory = factory;
	}

	/**
	 * Reads one whole frame.
	 */
	public static HsSdkMessage read(DataInputStream in, HSMessageFoctory factory) throws IOException {
		// A new header takes a fresh sequence number, which the stream's value then replaces.
		HsProtoHeader header = new HsProtoHeader();
		header.mProtoFlag = in.readByte();
		header.mMessageAttr = in.readShort();
		header.mMessageId = in.readInt();
		header.mSequenceNo = in.readInt();
		header.mBodyLength = in.readInt();
		// The length from the stream sizes the array; readFully blocks until all of it arrives or
		// throws EOFException.
		byte[] body = new byte[header.mBodyLength];
		in.readFully(body);
		HsSdkMessage msg = new HsSdkMessage(factory);
		msg.setHeader(header);
		msg.setMessage(body);
		return msg;
	}

	public void setHeader(HsProtoHeader header) {
		mHeader = header;
	}

	public void setMessage(byte[] data) {
		mMessage = HsCommMessage.parse(data, mFactory.mBizs);
	}

	public void setMessage(HsCommMessage message) {
		mMessage = message;
	}

	public HsCommMessage getCommMessage() {
		return mMessage;
	}

	public boolean isMessage() {
		return mHeader.mProtoFlag == SDK_MSG;
	}

	public boolean isSyn() {
		return mHeader.mProtoFlag == SDK_SYN;
	}

	public int getSequenceNo() {
		return mHeader.mSequenceNo;
	}

	public void setSendTime(long time) {
		mSendTime = time;
	}

	public long getSendTime() {
		return mSendTime;
	}

	public byte[] serialize() {
		byte[] body = mMessage.serialize();
		mHeader.setBodyLength(body.length);
		// 15 = 1 flag + 2 attribute + 4 id + 4 sequence + 4 length; the body length is stored
		// first so that the header matches the bytes sent.
		return ByteBuffer.allocate(15 + body.length).put(mHeader.mProtoFlag).putShort(mHeader.mMessageAttr)
				.putInt(mHeader.mMessageId).putInt(mHeader.mSequenceNo).putInt(body.length).put(body).array();
	}
}
