/*
 * Wraps a string-to-string HashMap of free-form key/value pairs. Crash sends it as a nested
 * "extra" JSON object and rebuilds it key by key through add.
 */
package com.sysabex.common.containers;

import java.io.Serializable;
import java.util.HashMap;

public class ExtraDataMap implements Serializable{
	
	private static final long serialVersionUID = 5028309426322758966L;
	
	private HashMap<String, String> mHashMap;
	
	public HashMap<String, String> getHashMap() {
		return mHashMap;
	}
	
	public ExtraDataMap(){
		mHashMap = new HashMap<String, String>();
	}
	public void add(String key, String value){
		mHashMap.put(key, value);
	}

	/**
	 * Replaces the map reference itself, so later add calls write into the map passed here.
	 */
	public void setHashMap(HashMap<String, String> hashMap) {
		this.mHashMap = hashMap;
	}

}
