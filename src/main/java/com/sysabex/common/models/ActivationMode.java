package com.sysabex.common.models;

/**
 * How the companion's menu is opened for the host app; sent to it by name.
 */
public enum ActivationMode {
	/**
	 * Sent as its name, so renaming this constant changes the JSON.
	 */
	Widget
}
