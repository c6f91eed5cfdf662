/*
 * Plain holder for one playback url with its define and cdn_source values.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class PlayUrl implements Serializable {
	private static final long serialVersionUID = -1;
	public String define;
	public String url;
	public String cdn_source;

}
