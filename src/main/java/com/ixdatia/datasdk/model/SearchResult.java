/*
 * Serializable search record with public string fields and no parsing helper.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SearchResult implements Serializable {

	private static final long serialVersionUID = -1;
	
	public String keyword;
	public String type;
	public String uid;
	public String pic;
	/**
	 * Defaults to "0" whenever pid is not assigned.
	 */
	public String pid="0";

}
