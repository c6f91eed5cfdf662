/*
 * Listener for the start and the finish of an operation.
 */
package com.bokecc.dance.interfacepack;

public interface StatusCallback {
	
	public void onStart();
	public void onFinish();

}
