/*
 * Empty abstract Serializable base type declaring no fields or methods.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

public abstract class ResponseBody implements Serializable {	
	private static final long serialVersionUID = 1L;	
}
