/*
 * Snapshot of device conditions at report time: network, location, free RAM and storage, battery
 * level and external power. serialize writes it as a flat JSON object that Crash nests under
 * "device_env". desiarialize reads those keys back. Every field is a nullable wrapper or string,
 * so any of them may be absent.
 */
package com.sysabex.common.models;

import android.text.TextUtils;

import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEnvironment implements IJsonSerializable, Serializable {

	/**
	 * Null means the level is unknown; serialize then sends null instead of "N%".
	 */
	private Integer _batteryLevel;
	private String _network;
	private Long _freeRam;
	private Long _freeSpace;
	private String _externalPower;
	private String _location;

	public String getNetwork() {
		return _network;
	}

	public void setNetwork(String value) {
		_network = value;
	}

	public Long getFreeSpace() {
		return _freeSpace;
	}

	public void setFreeSpace(Long value) {
		_freeSpace = value;
	}

	public int getBatteryLevel() {
		return _batteryLevel;
	}

	public void setBatteryLevel(int value) {
		_batteryLevel = value;
	}

	public String getExternalPower() {
		return _externalPower;
	}

	public void setExternalPower(String value) {
		_externalPower = value;
	}

	public Long getFreeRam() {
		return _freeRam;
	}

	public void setFreeRam(Long value) {
		_freeRam = value;
	}

	public String getLocation() {
		return _location;

	}
	public void setLocation(String value) {
		_location = value;
	}

	@Override
	public JSONObject serialize() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("network", getNetwork());
		map.put("location", getLocation());
		map.put("free_ram", getFreeRam());
		map.put("free_space", getFreeSpace());
		// Sent as text with a percent sign, e.g. 57 becomes "57%"; desiarialize strips the sign
		// before parsing. An unknown level is sent as null.
		map.put("battery_level", _batteryLevel == null ? null : _batteryLevel + "%");
		map.put("external_power", getExternalPower());
		return JSONSerializeHelper.serialize(map);
	}

	/**
	 * The string and size fields are read first, so they survive even when the battery value is
	 * missing or malformed.
	 */
	public static DeviceEnvironment desiarialize(JSONObject json) {
		DeviceEnvironment m = new DeviceEnvironment();
		try {
			m._network = JSONSerializeHelper.getString(json, "network");
			m._location = JSONSerializeHelper.getString(json, "location");
			m._freeRam = JSONSerializeHelper.getLong(json, "free_ram");
			m._freeSpace = JSONSerializeHelper.getLong(json, "free_space");
			m._externalPower = JSONSerializeHelper.getString(json, "external_power");

			String battLevel = JSONSerializeHelper.getString(json, "battery_level");
			// A missing or empty battery value returns early and leaves the level null.
			if (TextUtils.isEmpty(battLevel)) {
				return m;
			}
			// Removes every "%" before parsing, so "57%" gives 57. Text such as "full" throws
			// NumberFormatException, which leaves the level null and keeps the other fields.
			m._batteryLevel = Integer.parseInt(battLevel.replace("%", ""));
		} catch (JSONException ex) {
			// A JSONException only prints the error, and the fields read before it are kept.
			ex.printStackTrace();
		} catch (NumberFormatException e){
			m._batteryLevel = null;
		}
		return m;
	}
}
