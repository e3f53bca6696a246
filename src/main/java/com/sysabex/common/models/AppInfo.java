/*
 * Holds the host app's identity: package name, app id, version name and code, and API key. One
 * process-wide instance is used: getInstance creates an empty one on first use, and setInstance
 * swaps it out. Objects such as PackageInfo keep whichever instance was current when they were
 * built.
 */
package com.sysabex.common.models;

import java.io.Serializable;

public class AppInfo implements Serializable {

	/**
	 * Shared instance; null until getInstance or setInstance runs.
	 */
	private static AppInfo mInstance = null;

	private String mPackageName;
	private String mAppId;
	private String mVersionName;
	private String mVersionCode;
	private String mApiKey;
	
	private AppInfo(){}

	public static void setInstance(AppInfo instance){
		mInstance = instance;
	}
	
	public static AppInfo getInstance(){
		if(mInstance == null){
			mInstance = new AppInfo();
		}
		return mInstance;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		this.mAppId = appId;
	}

	public String getVersionName() {
		return mVersionName;
	}
	
	/**
	 * Joins version name and code with one space, so "1.2" and "34" give "1.2 34". An unset part
	 * appears as the text "null".
	 */
	public String getBuildNumber(){
		return mVersionName + " " + mVersionCode;
	}

	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}
	
	public String getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(String versionCode) {
		this.mVersionCode = versionCode;
	}

	public String getApiKey() {
		return mApiKey;
	}

	public void setApiKey(String apiKey) {
		this.mApiKey = apiKey;
	}

}
