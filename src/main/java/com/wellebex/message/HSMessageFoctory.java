package com.wellebex.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes messages from the protocol template's businesses.
 */
public class HSMessageFoctory {
	/**
	 * The template's businesses: biz id to its field names and their tags.
	 */
	protected Map<Integer, Map<String, Integer>> mBizs = new HashMap<>();

	/**
	 * Every message holds this same map, not a copy.
	 */
	public HsCommMessage createMessage(int bizId, int funcId, int packageType) {
		return new HsCommMessage(mBizs, bizId, funcId, packageType);
	}
}
