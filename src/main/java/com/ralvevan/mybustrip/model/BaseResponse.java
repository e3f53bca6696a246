package com.ralvevan.mybustrip.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of one web service call: the parsed items in the order the parser added them. The list
 * stays null while nothing was added, which callers read as "no results".
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<Serializable> list;

	/**
	 * The list is created on the first item, so a response with no items keeps getList returning
	 * null.
	 */
	public void addItem(Serializable item) {
		if (list == null)
			list = new ArrayList<>();
		list.add(item);
	}

	public List<Serializable> getList() {
		return list;
	}
}
