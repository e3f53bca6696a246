/*
 * Groups what is kept per host package: the app directory, offline and ignored flags, attachment
 * paths, app and library info, the two modes and the issue being composed. Every field can be read
 * and replaced through its own getter and setter. isSamePackage compares two objects through the
 * package name of their app info.
 */
package com.sysabex.common.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-package settings. New objects take the shared AppInfo and LibraryInfo instances, the Widget
 * activation mode, the DisableSysabex locking mode and an empty issue.
 */
public class PackageInfo implements Serializable {

	/**
	 * Starts as "" rather than null.
	 */
	private String mAppDir = "";
	/**
	 * Offline mode starts enabled.
	 */
	private boolean mOfflineModeEnabled = true;

	private AppInfo mAppInfo;
	private LibraryInfo mLibInfo;

	private ActivationMode mActivationMode;
	private LockingMode mLockingMode;

	private Issue mCurrentIssue;
	/**
	 * Starts true, so a new package is ignored until setIsIgnored(false).
	 */
	private boolean mIsIgnored = true;
	private ArrayList<String> mAttachments = new ArrayList<String>();

	public PackageInfo() {
		mAppInfo = AppInfo.getInstance();
		mLibInfo = LibraryInfo.getInstance();
		mActivationMode = ActivationMode.Widget;
		mLockingMode = LockingMode.DisableSysabex;
		mCurrentIssue = new Issue();
	}

	public Issue getCurrentIssue() {
		return mCurrentIssue;
	}

	public void setCurrentIssue(Issue issue) {
		this.mCurrentIssue = issue;
	}

	public String getAppDir() {
		return mAppDir;
	}

	public void setAppDir(String appDir) {
		this.mAppDir = appDir;
	}

	public boolean getOfflineModeEnabled() {
		return mOfflineModeEnabled;
	}

	public void setOfflineModeEnabled(boolean offlineMode) {
		this.mOfflineModeEnabled = offlineMode;
	}

	/**
	 * Copies the given paths into this object's own list, so later changes to the argument do not
	 * show up here.
	 */
	public void setAttachments(List<String> attachments) {
		if (mAttachments == null) {
			mAttachments = new ArrayList<String>();
		}
		mAttachments.clear();
		mAttachments.addAll(attachments);
	}

	/**
	 * Returns the internal list itself, so changes made by the caller change this object.
	 */
	public ArrayList<String> getAttachments() {
		return mAttachments;
	}

	public boolean getIsIgnored() {
		return mIsIgnored;
	}

	public void setIsIgnored(boolean isIgnored) {
		this.mIsIgnored = isIgnored;
	}

	public AppInfo getAppInfo() {
		return mAppInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.mAppInfo = appInfo;
	}

	public LibraryInfo getLibraryInfo() {
		return mLibInfo;
	}

	public void setLibInfo(LibraryInfo libInfo) {
		this.mLibInfo = libInfo;
	}

	public ActivationMode getActivationMode() {
		return mActivationMode;
	}

	public void setActivationMode(ActivationMode activationMode) {
		this.mActivationMode = activationMode;
	}

	public LockingMode getLockingMode() {
		return mLockingMode;
	}

	public void setLockingMode(LockingMode lockingMode) {
		this.mLockingMode = lockingMode;
	}

	/**
	 * Matches only when both objects have app info, both version names are non-empty and the
	 * package names are equal. Objects built while the same AppInfo instance is current share it,
	 * and so match once it has a version name and package name.
	 */
	public boolean isSamePackage(PackageInfo pi) {
		if (pi == null) {
			return false;
		}
		return mAppInfo != null
				&& pi.mAppInfo != null
				&& !TextUtils.isEmpty(mAppInfo.getVersionName())
				&& !TextUtils.isEmpty(pi.mAppInfo.getVersionName())
				&& mAppInfo.getPackageName().equals(pi.mAppInfo.getPackageName());
	}
}
