/*
 * Holds an attachment's name and content string, both fixed at construction. Issue.serialize
 * writes them as "name" and "file".
 */
package com.sysabex.common.models;

import java.io.Serializable;

public class AttachmentPair implements Serializable {
	private String _name;
    private String _content;

    public AttachmentPair(String name, String content) {
        _name = name;
        _content = content;
    }

    public String getContent() {
        return _content;
    }

    public String getName() {
        return _name;
    }
}
