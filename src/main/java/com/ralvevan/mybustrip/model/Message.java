/*
 * Copies one message record out of a ksoap2 SoapObject into plain public fields, so it can be
 * serialized and held in a MessageList. Every property is optional and is handled the same way. A
 * SoapPrimitive is parsed from its text, and a Number, Boolean or String is taken as is. Anything
 * else leaves the field at its Java default of 0, false or null.
 */
package com.ralvevan.mybustrip.model;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Class is kept for compatibility with SoapObject
 *
 */
public class Message implements Serializable {
	
	/**
	 * long serialVersionUID
	 */
	private static final long serialVersionUID = -231490846333949391L;
	
	public int audioFlags;
	
	public int id;
	
	public boolean isSystemMessage;
	
	public int messageTarget;
	
	public int pipId;
	
	public int priority;
	
	public boolean shouldShowOnSummaryBoard;
	
	public String stopRef;
	
	public String text;
	
	public String validUntil;
	
	/**
	 * Default constructor
	 */
	public Message() {};
	
	/**
	 * Constructor which initialises Message
	 * 
	 * @param messageSO must be not null
	 */
	public Message(SoapObject messageSO) {
		//audioFlags
		if (messageSO.hasProperty("AudioFlags")) {
			// This constructor has no null check, so a null messageSO throws NullPointerException
			// on the first hasProperty call.
			Object tempObj = messageSO.getProperty("AudioFlags");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				// Integer.parseInt accepts only a plain signed decimal: text such as "3" gives 3,
				// while "3.0" or " 3" throws NumberFormatException, which is not caught. The same
				// holds for each integer property below.
				this.audioFlags = Integer.parseInt(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Number) {
				this.audioFlags = ((Number) tempObj).intValue();
			}
		}
		//id
		if (messageSO.hasProperty("Id")) {
			Object tempObj = messageSO.getProperty("Id");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.id = Integer.parseInt(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Number) {
				this.id = ((Number) tempObj).intValue();
			}
		}
		//isSystemMessage
		if (messageSO.hasProperty("IsSystemMessage")) {
			Object tempObj = messageSO.getProperty("IsSystemMessage");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				// Boolean.parseBoolean yields true only for the text true in any letter case. Any
				// other text, such as "1" or "yes", gives false rather than an error.
				// MessageList.hasSystemMessage and getFirstSystemMessage read this flag.
				this.isSystemMessage = Boolean.parseBoolean(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Boolean) {
				// The cast unboxes the Boolean, and the instanceof test has already ruled out
				// null.
				this.isSystemMessage = (boolean) tempObj;
			}
		}
		//messageTarget
		if (messageSO.hasProperty("MessageTarget")) {
			Object tempObj = messageSO.getProperty("MessageTarget");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.messageTarget = Integer.parseInt(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Number) {
				this.messageTarget = ((Number) tempObj).intValue();
			}
		}
		//pipId
		if (messageSO.hasProperty("PipId")) {
			Object tempObj = messageSO.getProperty("PipId");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.pipId = Integer.parseInt(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Number) {
				this.pipId = ((Number) tempObj).intValue();
			}
		}
		//priority
		if (messageSO.hasProperty("Priority")) {
			Object tempObj = messageSO.getProperty("Priority");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.priority = Integer.parseInt(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Number) {
				this.priority = ((Number) tempObj).intValue();
			}
		}
		//shouldShowOnSummaryBoard
		if (messageSO.hasProperty("ShouldShowOnSummaryBoard")) {
			Object tempObj = messageSO.getProperty("ShouldShowOnSummaryBoard");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.shouldShowOnSummaryBoard = Boolean.parseBoolean(((SoapPrimitive)tempObj).toString());
			} else if (tempObj != null && tempObj instanceof Boolean) {
				this.shouldShowOnSummaryBoard = (boolean) tempObj;
			}
		}
		//stopRef
		if (messageSO.hasProperty("StopRef")) {
			Object tempObj = messageSO.getProperty("StopRef");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.stopRef = ((SoapPrimitive)tempObj).toString();
			} else if (tempObj != null && tempObj instanceof String) {
				this.stopRef = (String) tempObj;
			}
		}
		//text
		if (messageSO.hasProperty("Text")) {
			// MessageList.getFirstSystemMessage returns this field for the first system message,
			// so it can return null when the Text property is missing.
			Object tempObj = messageSO.getProperty("Text");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				this.text = ((SoapPrimitive)tempObj).toString();
			} else if (tempObj != null && tempObj instanceof String) {
				this.text = (String) tempObj;
			}
		}
		//validUntil
		if (messageSO.hasProperty("ValidUntil")) {
			Object tempObj = messageSO.getProperty("ValidUntil");
			if (tempObj != null && tempObj.getClass().equals(SoapPrimitive.class)) {
				// The value is kept as the raw text the service sent, and no date parsing happens
				// here.
				this.validUntil = ((SoapPrimitive)tempObj).toString();
			} else if (tempObj != null && tempObj instanceof String) {
				this.validUntil = (String) tempObj;
			}
		}
	}
	
}
