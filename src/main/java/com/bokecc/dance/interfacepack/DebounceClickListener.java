/*
 * Disables the clicked view and re-enables it 800 ms later through a runnable posted to that view,
 * so taps in between are not delivered.
 */
package com.bokecc.dance.interfacepack;

import android.view.View;

/**
 * 防抖动点击监听
 */
public class DebounceClickListener implements View.OnClickListener {

	@Override
	public void onClick(final View v) {
		// disable
		v.setEnabled(false);

		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				// enable
				v.setEnabled(true);
			}
		}, 800);
	}

}
