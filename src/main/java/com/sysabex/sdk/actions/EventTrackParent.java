/*
 * Describes the activity an action happened in, and converts it to a nested JSON object stored
 * under the "parent" key.
 */
package com.sysabex.sdk.actions;

import org.json.JSONObject;

public class EventTrackParent {
	public String Type;
	public String Title;
	public String Id;

	protected JSONObject serialize() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("type", Type);
			jsonObject.put("title", Title);
			jsonObject.put("id", Id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
