/*
 * Holds a message as two tag-to-bytes records and turns it into one byte array, the header record
 * followed by the body record, and back again. Header fields hold numbers as UTF-8 decimal text
 * that getInt parses back. Body fields are addressed by name, and the name is turned into a tag
 * through the biz map keyed by the header's biz id. The biz map passed in is stored by reference
 * and shared with the factory.
 */
package com.wellebex.message;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A message: a header record (biz, function, package type, session id, error) and a body record.
 * Header numbers are decimal text; body fields go by the names the template gives their tags.
 */
public class HsCommMessage {
	public static final int TAG_PACKAGE_TYPE = 1, TAG_BIZ_ID = 2, TAG_FUNC_ID = 3, TAG_SESSION_ID = 8,
			TAG_ERROR_NO = 19, TAG_ERROR_INFO = 20;

	/**
	 * Fields by tag; a null value removes the field.
	 */
	public static class Record {
		/**
		 * TreeMap keeps fields in ascending tag order, so write emits them in that order.
		 */
		private final Map<Integer, byte[]> mFields = new TreeMap<>();

		public void setFieldValue(int tag, byte[] value) {
			if (value == null) {
				mFields.remove(tag);
			} else {
				mFields.put(tag, value);
			}
		}

		public byte[] getFieldValue(int tag) {
			return mFields.get(tag);
		}

		private int size() {
			// Two bytes for the field count, plus 4 tag + 4 length + value per field; fields of 3
			// and 5 bytes give 2 + 11 + 13 = 26.
			int size = 2;
			for (byte[] value : mFields.values()) {
				size += 8 + value.length;
			}
			return size;
		}

		private void write(ByteBuffer buf) {
			// The layout is a short count, then tag, length and value for each field, big-endian
			// as ByteBuffer defaults.
			buf.putShort((short) mFields.size());
			mFields.forEach((tag, value) -> buf.putInt(tag).putInt(value.length).put(value));
		}

		private void read(ByteBuffer buf) {
			// Reads exactly as many fields as the count says, so the body record begins right
			// after the header's last field; an array that ends too early throws
			// BufferUnderflowException.
			for (int n = buf.getShort(); n > 0; n--) {
				int tag = buf.getInt();
				byte[] value = new byte[buf.getInt()];
				buf.get(value);
				mFields.put(tag, value);
			}
		}
	}

	private final Record mHeader = new Record();
	private final Record mBody = new Record();
	private final Map<Integer, Map<String, Integer>> mBizs;

	HsCommMessage(Map<Integer, Map<String, Integer>> bizs, int bizId, int funcId, int packageType) {
		mBizs = bizs;
		mHeader.setFieldValue(TAG_BIZ_ID, String.valueOf(bizId).getBytes(UTF_8));
		mHeader.setFieldValue(TAG_FUNC_ID, String.valueOf(funcId).getBytes(UTF_8));
		mHeader.setFieldValue(TAG_PACKAGE_TYPE, String.valueOf(packageType).getBytes(UTF_8));
	}

	static HsCommMessage parse(byte[] data, Map<Integer, Map<String, Integer>> bizs) {
		// The zero biz, function and package type stay only if the data lacks those tags; read
		// overwrites any tag the data carries.
		HsCommMessage msg = new HsCommMessage(bizs, 0, 0, 0);
		ByteBuffer buf = ByteBuffer.wrap(data);
		msg.mHeader.read(buf);
		msg.mBody.read(buf);
		return msg;
	}

	public Record getHeaderRecord() {
		return mHeader;
	}

	public int getFuncId() {
		return getInt(TAG_FUNC_ID);
	}

	public int getPackageType() {
		return getInt(TAG_PACKAGE_TYPE);
	}

	/**
	 * Integer.MIN_VALUE when the message carries no error.
	 */
	public int getErrorNo() {
		return getInt(TAG_ERROR_NO);
	}

	public String getErrorInfo() {
		return text(mHeader.getFieldValue(TAG_ERROR_INFO));
	}

	public void setString(String name, String value) {
		// A null value removes the field rather than storing empty bytes.
		mBody.setFieldValue(tag(name), value == null ? null : value.getBytes(UTF_8));
	}

	public String getString(String name) {
		return text(mBody.getFieldValue(tag(name)));
	}

	public byte[] serialize() {
		ByteBuffer buf = ByteBuffer.allocate(mHeader.size() + mBody.size());
		mHeader.write(buf);
		mBody.write(buf);
		return buf.array();
	}

	private int tag(String name) {
		// An unknown biz id or a name missing from that biz makes get return null, and unboxing it
		// throws NullPointerException.
		return mBizs.get(getInt(TAG_BIZ_ID)).get(name);
	}

	private int getInt(int tag) {
		String value = text(mHeader.getFieldValue(tag));
		// A missing field gives Integer.MIN_VALUE; text that is not a number throws
		// NumberFormatException.
		return value == null ? Integer.MIN_VALUE : Integer.parseInt(value);
	}

	private static String text(byte[] value) {
		return value == null ? null : new String(value, UTF_8);
	}
}
