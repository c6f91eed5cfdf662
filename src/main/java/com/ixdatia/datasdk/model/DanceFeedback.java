/*
 * Serializable holder for two public string fields, with no parsing or behavior.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class DanceFeedback implements Serializable {

	private static final long serialVersionUID = -1;

	public String is_show;
	public String num;
}
