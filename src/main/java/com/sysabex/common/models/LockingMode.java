/*
 * Locking modes carried as integer codes 1 to 4; parse maps a code back to its constant.
 */
package com.sysabex.common.models;

public enum LockingMode {
	@Deprecated
	LockingModeDisableSysabexIfBuildNotExist(1),
	@Deprecated
	LockingModeLockAppIfBuildNotExist(2),
	DisableSysabex(3),
	LockApplication(4);
	
	private int mValue;
	
	LockingMode(int value) {
		mValue = value;
	}

	/**
	 * An unknown code falls back to DisableSysabex.
	 */
	public static LockingMode parse(int value) {
		LockingMode mode = LockingMode.DisableSysabex;
		// Checks every constant; the codes are distinct, so at most one matches. For example,
		// parse(2) gives LockingModeLockAppIfBuildNotExist.
		for(LockingMode m: LockingMode.values()){
			if(m.value() == value){
				mode = m;
			}
		}
		
		return mode;
	}
	
	public int value(){
		return mValue;
	}
}
