package com.sysabex.common.utils;

/**
 * Binder transaction codes of the calls to the companion's service.
 */
public enum TransactCode {
	PACKAGE_INFO_V2(1),
	SCREENSHOT_SAVED(2),
	CRASH_V2(3),
	TERMINATE(4),
	TAKE_SCREENSHOT(5),
	LOGS(6),
	INIT_CHANGED_V2(7),
	ISSUE_V2(8),
	OPEN_UT_PAGE(9),
	HIDE_UT_PAGE(10),
	SHOW_UT_BUTTON(11),
	HIDE_UT_BUTTON(12);

	/**
	 * The code sent is this value, not the ordinal; the ordinal of PACKAGE_INFO_V2 would be 0.
	 */
	private final int mValue;

	TransactCode(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
