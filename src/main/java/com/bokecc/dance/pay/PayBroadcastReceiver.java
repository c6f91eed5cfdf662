/*
 * Forwards two broadcast actions, "PAY_SUCCESS" and "PAY_FAILURE", to every listener in a static
 * list shared by all receiver instances. Code elsewhere adds listeners to that list and removes
 * them. Other actions are ignored.
 */
package com.bokecc.dance.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class PayBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = PayBroadcastReceiver.class.getSimpleName();
	/**
	 * Static and mutable, so it outlives any one receiver, and every registered listener is
	 * notified until it is removed from the list.
	 */
	public static ArrayList<PayResultListener> listeners = new ArrayList<>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			switch(intent.getAction()) {
			case "PAY_SUCCESS":
				Log.d(TAG, "pay success");
				// If one listener throws, the exception ends the loop, so listeners later in the
				// list are not called for that broadcast.
				try {
					for (int i = 0; i < listeners.size(); i++) {
						if (null != listeners) {
							listeners.get(i).onPaySuccess();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "PAY_FAILURE":
				Log.d(TAG, "pay failure");
				try {
					for (int i = 0; i < listeners.size(); i++) {
						if (null != listeners) {
							listeners.get(i).onPayFailure();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Callback invoked by the receiver in list order, once per matching broadcast.
	 */
	public interface PayResultListener {
		public void onPaySuccess();

		public void onPayFailure();
	}
}
