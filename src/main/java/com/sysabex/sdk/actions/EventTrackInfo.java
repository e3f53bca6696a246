/*
 * Holds the fields of one tracked action and turns them into a JSON string. Readers fill the
 * fields in initTrackInfo, and subclasses extend getJsonObject to add their own keys.
 */
package com.sysabex.sdk.actions;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTrackInfo {
	protected String Element;
	protected String Id;
	protected String Action;
	protected String Orientation;
	protected String Text;
	protected EventTrackParent Parent;
		
	protected JSONObject getJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// JSONObject.put with a null value stores no key, so a null action or element is simply
		// absent.
		jsonObject.put("action", Action);
		
		if (!TextUtils.isEmpty(Id)) {
			jsonObject.put("id", Id);
		}

		if (!TextUtils.isEmpty(Id)) {
			jsonObject.put("text", Text);
		}
		
		if (!TextUtils.isEmpty(Orientation)) {
			jsonObject.put("orientation", Orientation);
		}
		
		jsonObject.put("element", Element);

		if (Parent != null) {
			jsonObject.put("parent", Parent.serialize());
		}

		return jsonObject;
	}
	
	protected String serialize(){
		// If building the JSON fails, the empty string is returned, so trackAction still receives
		// a message.
		String result = "";

		try {
			result = getJsonObject().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


}
