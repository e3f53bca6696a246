/*
 * Plain holder for initialization values: a library version string and the locking and activation
 * modes. Nothing is checked or defaulted, so each getter returns null until its setter runs.
 */
package com.sysabex.common.models;

public class InitData {

	private String mLibVersion;
	private LockingMode mLockingMode;
	private ActivationMode mActivationMode;

	public void setLibVersion(String libVersion) {
		this.mLibVersion = libVersion;
	}

	public String getLibVersion() {
		return mLibVersion;
	}

	public LockingMode getLockingMode() {
		return mLockingMode;
	}
	
	public void setLockingMode(LockingMode lockingMode){
		mLockingMode = lockingMode;
	}

	public ActivationMode getActivationMode() {
		return mActivationMode;
	}

	public void setActivationMode(ActivationMode activationMode) {
		this.mActivationMode = activationMode;
	}
}
