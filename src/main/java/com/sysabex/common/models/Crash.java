/*
 * Describes one crash report: the stack trace, the app and user identifiers, the creation time, an
 * optional device snapshot and optional extra key/value data. serialize turns it into the JSON
 * sent as a report, and desiarialize rebuilds it from that JSON. The stack trace travels
 * Base64-encoded under "log". The device snapshot is nested under "device_env" through
 * DeviceEnvironment's own serialize and desiarialize.
 */
package com.sysabex.common.models;

import android.text.TextUtils;
import android.util.Base64;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.utils.IJsonSerializable;
import com.sysabex.common.utils.JSONSerializeHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Crash implements IJsonSerializable, Serializable {
    private String mExceptionMessage;
    private String mExceptionStackTrace;
    private String mLogCat;
    private DeviceEnvironment mState;
    private String mApiKey;
    private String mAccessToken;
    private String mAppId;
    private long mCreatedAt;
    /**
     * Boxed so a report can carry no requirement or user id; desiarialize stores whatever the
     * helper returns.
     */
    private Long mRid;
    private Long mUid;
    private ExtraDataMap mExtraDataMap;

    public static Crash getEmpty() {
        return new Crash();
    }

    /**
     * Sets only identifiers, time and extra data; message, stack trace, logcat and device state
     * stay null until their setters run.
     */
    public Crash(Long rid, Long uid, String apiKey, String appId, String accessToken, long time, ExtraDataMap extraDataMap) {
        this.mRid = rid;
        this.mUid = uid;
        this.mApiKey = apiKey;
        this.mAccessToken = accessToken;
        this.mAppId = appId;
        this.mCreatedAt = time;
        this.mExtraDataMap = extraDataMap;
    }

    public void setCurrentRequirementId(long rid) {
        this.mRid = rid;
    }

    public void setUserId(long uid) {
        this.mUid = uid;
    }

    public void setApiKey(String apiKey) {
        this.mApiKey = apiKey;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public void setAccessToken(String accesToken) {
        this.mAccessToken = accesToken;
    }

    public void setTime(long time) {
        this.mCreatedAt = time;
    }

    /**
     * Used by getEmpty and desiarialize; every field starts null or zero.
     */
    private Crash() {
    }

    public void setState(DeviceEnvironment state) {
        this.mState = state;
    }

    public DeviceEnvironment getState() {
        return this.mState;
    }

    public void setMessage(String message) {
        this.mExceptionMessage = message;
    }

    public void setStackTrace(String stackTrace) {
        this.mExceptionStackTrace = stackTrace;
    }

    public void setLogCat(String logCat) {
        this.mLogCat = logCat;
    }

    public String getExceptionMessage() {
        return mExceptionMessage;
    }

    public String getExceptionStackTrace() {
        return mExceptionStackTrace;
    }

    public Long getRid() {
        return this.mRid;
    }

    public Long getUid() {
        return this.mUid;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getTime() {
        return mCreatedAt;
    }

    public String getLogCat() {
        return mLogCat;
    }

    @Override
    public String toString() {
        // Only the stack trace becomes the report text; message and logcat are not included. A
        // missing trace gives "" so serialize can still encode it.
        String stacktrace = mExceptionStackTrace == null ? "" : mExceptionStackTrace;
        return stacktrace;
    }

    @Override
    public JSONObject serialize() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("access_token", mAccessToken);
        map.put("api_key", mApiKey);
        // Encodes the trace bytes in the platform default charset as Base64; desiarialize decodes
        // "log" back into the stack trace.
        map.put("log", Base64.encodeToString(this.toString().getBytes(), Base64.DEFAULT));
        map.put("uid", mUid);
        map.put("rid", mRid);
        map.put("app_id", mAppId);
        map.put("atime", mCreatedAt);
        // "extra" is written only when a map exists. Its string entries are copied into a nested
        // JSONObject.
        if (mExtraDataMap != null && mExtraDataMap.getHashMap() != null) {
            map.put("extra", new JSONObject(mExtraDataMap.getHashMap()));
        }

        JSONObject obj = JSONSerializeHelper.serialize(map);

        // The device snapshot is added after the helper builds the object. If that put fails, the
        // error is only printed and the report goes out without "device_env".
        try {
            if (mState != null) {
                obj.put("device_env", mState.serialize());
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return obj;
    }

    /**
     * Reads the fields in the order below. A JSONException stops reading but still returns the
     * crash with the fields read so far. Any other exception drops the result and returns null.
     */
    public static Crash desiarialize(JSONObject json) {
        Crash m = new Crash();

        try {
            m.mAccessToken = JSONSerializeHelper.getString(json, "access_token");
            m.mApiKey = JSONSerializeHelper.getString(json, "api_key");

            String log = JSONSerializeHelper.getString(json, "log");
            // A missing or empty "log" leaves the stack trace null, so toString gives "".
            if (!TextUtils.isEmpty(log)) {
                Base64.decode(log, Base64.DEFAULT);
                m.mExceptionStackTrace = new String(Base64.decode(log, Base64.DEFAULT));
            }

            m.mAppId = JSONSerializeHelper.getString(json, "app_id");
            m.mUid = JSONSerializeHelper.getLong(json, "uid");
            m.mRid = JSONSerializeHelper.getLong(json, "rid");
            m.mCreatedAt = JSONSerializeHelper.getLong(json, "atime");

            JSONObject objState = JSONSerializeHelper.getJSONObject(json, "device_env");
            // Without "device_env" the state stays null, and a later serialize omits it again.
            if (objState != null) {
                m.mState = DeviceEnvironment.desiarialize(objState);
            }

            JSONObject extraObject = JSONSerializeHelper.getJSONObject(json, "extra");
            ExtraDataMap extraDataMap;
            if (extraObject != null) {
                // Every value is read back with getString, which turns numbers and booleans into
                // their text, so the rebuilt map holds strings only.
                Iterator<?> keys = extraObject.keys();
                extraDataMap = new ExtraDataMap();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    extraDataMap.add(key, extraObject.getString(key));
                }
                // A missing "extra" leaves the map null, so serialize skips the key on a round
                // trip.
                m.mExtraDataMap = extraDataMap;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            return null;
        }

        return m;
    }

    public void setExtraDataMap(ExtraDataMap extraDataMap) {
        mExtraDataMap = extraDataMap;
    }
}
