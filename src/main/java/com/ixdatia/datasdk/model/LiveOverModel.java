/*
 * Private-field model with getters and setters for a finished live session. uv is a string,
 * live_access and live_status are ints that stay 0 until set, and source stays null.
 */
package com.ixdatia.datasdk.model;

public class LiveOverModel {

	private String uv;
	private int live_access;
	private int live_status;
	private LiveSource source;
	
	
	public LiveSource getSource() {
		return source;
	}
	public void setSource(LiveSource source) {
		this.source = source;
	}
	public int getLive_access() {
		return live_access;
	}
	public void setLive_access(int live_access) {
		this.live_access = live_access;
	}
	public String getUv() {
		return uv;
	}
	public void setUv(String uv) {
		this.uv = uv;
	}
	public int getLive_status() {
		return live_status;
	}
	public void setLive_status(int live_status) {
		this.live_status = live_status;
	}
	
	
	
}
