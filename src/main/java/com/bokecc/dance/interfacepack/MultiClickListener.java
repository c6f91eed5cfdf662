/*
 * Calls the callback when the last N clicks, N being the count given to the constructor, fall
 * within 1000 ms, keeping a sliding window of uptime stamps.
 */
package com.bokecc.dance.interfacepack;

import android.os.SystemClock;
import android.view.View;

public class MultiClickListener implements View.OnClickListener{
	
	long[] clickTimes;
	MultiClickCallback callback;
	
	public MultiClickListener(int clickTimes,MultiClickCallback callback){
		// The count must be at least 1; all stamps start at 0, so once uptime passes 1000 ms,
		// fewer than N clicks cannot fire.
		this.clickTimes = new long[clickTimes];
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		System.arraycopy(this.clickTimes, 1, this.clickTimes, 0, clickTimes.length-1);        //左移一位，最后一位记录当前开机时长；首尾间隔不超过1000毫秒即视为连续点击
        clickTimes[this.clickTimes.length-1] = SystemClock.uptimeMillis();
        // With N = 3, clicks at 0, 400 and 900 ms fire, because 900 − 0 ≤ 1000; a fourth click at
        // 1500 compares with 400 and does not fire.
        if(SystemClock.uptimeMillis()-this.clickTimes[0]<=1000){      
            if(callback != null)
            	callback.onMultiClick();
        }
	}
	
	public interface MultiClickCallback{
		public void onMultiClick();
	}

}
