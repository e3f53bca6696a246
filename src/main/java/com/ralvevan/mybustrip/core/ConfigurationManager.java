/*
 * Wraps one private SharedPreferences file named "configuration" behind typed store and get
 * methods, and builds a per-day MD5 token from the date, a fixed key and the device's Android ID.
 * getInstance creates the single instance on its first call and saves that Context in a static
 * field. The static device-id and token methods read that field, so getInstance must run before
 * any of them.
 */
package com.ralvevan.mybustrip.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.ralvevan.mybustrip.utils.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class ConfigurationManager {

	private static SharedPreferences configPref = null; 
	private static Context mContext = null;
	private static ConfigurationManager manager=null;
	// Fallback device id used when no usable id is available
	private final static String UUID = "356107043057895";
	/**
	 * Public and mutable: each getDeviceIdV1 call overwrites it, so it holds the last id resolved,
	 * or the fallback before any call.
	 */
	public static String uuid = UUID;	
	private final static String MD5 = "YOUR_PRIVATE_KEY";
	
	/**
	 * Later calls ignore their context argument and return the first instance, which keeps the
	 * first Context.
	 */
	public static ConfigurationManager getInstance(Context context) {
		if(manager==null)
			manager= new ConfigurationManager(context);
		return manager;
	}
	
	private ConfigurationManager(Context context){
		// Mode 0 is MODE_PRIVATE, so only this app can read the file.
		configPref = context.getSharedPreferences("configuration", 0);
		mContext = context;
		
	}
 
	public void storeString(String key, String value ){
		
		// Each store opens its own Editor, and commit writes before returning, so the value is
		// readable at once; commit's boolean result is not checked.
		Editor editor = configPref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void storeInt(String key, int value ){
		Editor editor = configPref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void storeBoolean(String key, boolean value ){
		Editor editor = configPref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public void storeFloat(String key, float value ){
		Editor editor = configPref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	
	public String getString(String key, String defaultValue){
		return configPref.getString(key, defaultValue);
	}
	
	public int getInt(String key, int defaultValue){
		return configPref.getInt(key,defaultValue);
	}
	public boolean getBoolean(String key, boolean defaultValue){
		return configPref.getBoolean(key,defaultValue);
	}

	public float getFloat(String key, float defaultValue){
		return configPref.getFloat(key,defaultValue);
	}
	public void putBoolean(String key, boolean value){
		Editor edittor = configPref.edit();
		edittor.putBoolean(key, value);
		edittor.commit();
	}

	public void clear(){
		Editor edittor = configPref.edit();
		edittor.clear();
		edittor.commit();
	}
	public boolean contains(String key){
		return configPref.contains(key);
	}
	
	public static String getMD5Code(){
		// The date part changes the token once per local calendar day, and lowercasing the id
		// keeps its letter case out of the hash.
		String md5 = getFormattedDate() + MD5 + "a"+ getDeviceIdV1().toLowerCase();
		return getMd5Hash(md5);
	}
	public static String getFormattedDate(){
		return (String) DateFormat.format("yyyyMMdd", new Date());
	}
	
	public static String getDeviceId(){
		TelephonyManager manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The lookup order is telephony id, then Android ID, then the fixed fallback; an id of
		// fifteen zeros counts as unusable.
		String mDeviceId = manager.getDeviceId();
		if (mDeviceId == null)
		{
			mDeviceId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		if (mDeviceId == null || mDeviceId.equals("000000000000000"))
		{
			mDeviceId =UUID;
		}
		return mDeviceId;
	}

	public static String getDeviceIdV1(){
		// Unlike getDeviceId, this skips telephony, reads only the Android ID and also updates the
		// shared uuid field.
		uuid = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if (uuid == null || uuid.equals("000000000000000"))
		{
			uuid =UUID;
		}
		return uuid;
	}
	
	private static String getMd5Hash (String input){
		String MD5 = "MD5";
		try {
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();
         
			// Create Hex String
			BigInteger bigInt = new BigInteger(1,messageDigest);
			// Signum 1 makes the 16 digest bytes a non-negative number, but toString drops leading
			// zeros: a digest whose first byte is 0x0a gives 31 hex digits, so the loop prepends
			// one "0" to reach 32.
			String md5 = bigInt.toString(16);
			while(md5.length() < 32 )
			    md5 = "0" + md5;
			return md5;
		} catch (NoSuchAlgorithmException e) {
			// On failure the error is logged and the method returns null, so getMD5Code also
			// returns null.
			Log.e(MD5, e.getMessage());
		}
        return null;
    }

	public static String getUuid() {
		return uuid;
	}
	
}
