package com.sysabex.common.utils;

import org.json.JSONObject;

/**
 * A model that writes itself as JSON for the companion.
 */
public interface IJsonSerializable {

	/**
	 * Returns a JSONObject rather than text, so the result can be nested inside another object
	 * before sending.
	 */
	JSONObject serialize();
}
