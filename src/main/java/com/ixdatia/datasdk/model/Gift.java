/*
 * Serializable gift entry with string fields, plus plain nested holders for a list response.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Gift implements Serializable {

	private static final long serialVersionUID = -1;

	public String type;
	public String title;
	public String sign;
	public String img_small;
	public String img_big;

	/**
	 * List envelope whose sign is an int, while Gift.sign and Orders.sign are strings.
	 */
	public static class Datas {
		public int sign;
		public ArrayList<Gift> lists;
		public ArrayList<Orders> orders;
	}

	public static class Orders {
		public String sign;
	}
}
