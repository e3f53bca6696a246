/*
 * Writes the package info, init data and extras sent to the companion as JSON strings. Both model
 * writers share putModes, so the two modes always sit under the same keys. A missing locking mode
 * is written as 0. When a JSONException is thrown it is printed, and the keys put before it are
 * still returned.
 */
package com.sysabex.common.transactions;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.AppInfo;
import com.sysabex.common.models.InitData;
import com.sysabex.common.models.LibraryInfo;
import com.sysabex.common.models.PackageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes what is sent to the companion as JSON text.
 */
public class TransactionConverter {

	public static String toJson(PackageInfo info) {
		JSONObject json = new JSONObject();
		try {
			// The locking mode goes in as its numeric value and the activation mode as its enum
			// name; for example, ActivationMode.Widget becomes "Widget".
			putModes(json, info.getLockingMode() == null ? 0 : info.getLockingMode().value(),
					info.getActivationMode() == null ? null : info.getActivationMode().name());
			json.put("is_ignored", info.getIsIgnored());
			json.put("app_dir", info.getAppDir());
			json.put("offline_mode", info.getOfflineModeEnabled());
			AppInfo app = info.getAppInfo();
			// app_info and library_info are left out entirely when the model has none, rather than
			// written as null.
			if (app != null) {
				json.put("app_info", new JSONObject().put("package_name", app.getPackageName())
						.put("app_id", app.getAppId()).put("version_name", app.getVersionName())
						.put("version_code", app.getVersionCode()).put("api_key", app.getApiKey()));
			}
			LibraryInfo lib = info.getLibraryInfo();
			if (lib != null) {
				json.put("library_info", new JSONObject().put("version", lib.getVersion()).put("build", lib.getBuild())
						.put("api", lib.getApi()).put("type", lib.getType()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String toJson(InitData data) {
		JSONObject json = new JSONObject();
		try {
			putModes(json, data.getLockingMode() == null ? 0 : data.getLockingMode().value(),
					data.getActivationMode() == null ? null : data.getActivationMode().name());
			json.put("lib_version", data.getLibVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * The extras as one JSON object; null when there are none.
	 */
	public static String toJson(ExtraDataMap map) {
		if (map == null || map.getHashMap() == null)
			return null;
		return new JSONObject(map.getHashMap()).toString();
	}

	private static void putModes(JSONObject json, int lockingMode, String activationMode) throws JSONException {
		json.put("locking_mode", lockingMode);
		// JSONObject.put with a null value removes the key, so a missing activation mode leaves
		// activation_mode out of the JSON.
		json.put("activation_mode", activationMode);
	}
}
