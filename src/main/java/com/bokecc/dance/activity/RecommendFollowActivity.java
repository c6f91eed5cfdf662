/*
 * Hosts the recommended-follow list by placing a RecommendFollowFragment in the layout's root
 * container, then records an analytics event for the page being opened.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;

import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.RecommendFollowFragment;

/**
 * 推荐关注页面
 * 
 */
public class RecommendFollowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recommend_follow);

		RecommendFollowFragment recommendFollowFragment = new RecommendFollowFragment();

		// commitAllowingStateLoss lets the transaction run even after state has been saved, at the
		// cost of losing it if the activity is restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ll_follow_root, recommendFollowFragment)
				.commitAllowingStateLoss();

		EventUtils.onEvent(this, "EVENT_ATTENTION_RECOMMEND");
		LogUtils.log(TAG,"StatUtils.EVENT_ATTENTION_RECOMMEND");
	}
}
