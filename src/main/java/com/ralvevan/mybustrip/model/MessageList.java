package com.ralvevan.mybustrip.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Class is kept for compatibility with SoapObject
 *
 */
public class MessageList extends ArrayList<Message> {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 11111778746347717L;
	
	/**
	 * Default constructor
	 */
	public MessageList() {};
	
	/**
	 * Constructor which initialises MessageList
	 * 
	 * @param messagesSO must be not null
	 */
	public MessageList(SoapObject messagesSO) {
		if (messagesSO == null)
			return;
		if (messagesSO != null) {
			int propCount = messagesSO.getPropertyCount();
			for (int i = 0; i < propCount; i++) {
				Object tempObj = messagesSO.getProperty(i);
				// Non-object children are skipped, so the list size can be smaller than the
				// property count.
				if(tempObj!= null && tempObj.getClass().equals(SoapObject.class)){
					SoapObject messageSO = (SoapObject) messagesSO.getProperty(i);
					this.add(new Message(messageSO));
				}
			}
		}	
	}
	
	/**
	 * Checks if the list contains any system messages
	 * 
	 * @return true if contains system message, false otherwise
	 */
	public boolean hasSystemMessage() {
        for (Message message : this) {
            if(message.isSystemMessage){
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Gets first system message
	 * 
	 * @return first message which is flagged as system message, or blank string if no system messages found
	 */
	public String getFirstSystemMessage() {
        for (Message message : this) {
            if(message.isSystemMessage){
                return message.text;
            }
        }
        // An empty string rather than null is returned when no system message exists; a matching
        // message whose text is null still returns null.
        return "";
    }
	
}
