/*
 * Hooks driven by BaseAsyncTask: runTask runs off the main thread and the other two run on it.
 */
package com.bokecc.dance.interfacepack;

public interface TaskCallback {
	public Object runTask(String... params);
	public void onTaskResult(Object o);
	public void onTaskCancelled(Object o);
}
