/*
 * Listener for the start of a load and its progress in percent.
 */
package com.bokecc.dance.interfacepack;

public interface LoadCallback {
	
	public void onLoadStart();
	public void onLoadProgress(int percent);

}
