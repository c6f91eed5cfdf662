/*
 * Shows the user's blacklist in a list with pull-to-refresh turned off, loaded once from the
 * server in onCreate. BlackListAdapter reads the shared blackList field directly, so any change to
 * that list followed by notifyDataSetChanged redraws the rows. Each row's remove button deletes
 * the entry on the server and, on success, drops matching ids from the local list. When opened
 * from a push notification, the activity reports the click and, on back, opens the main screen
 * before finishing.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.LevelView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.BlackList;
import com.bokecc.dance.report.PageReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackActivity extends BaseActivity {

	private TextView backView;
	private ImageView backImage;
	private TextView finishView;
	private ImageView finishImage;
	private TextView titleView;
	private PullToRefreshListView listView;
	private BlackListAdapter adapter;
	private View emptyView;
	/**
	 * Owned by the activity and read by the adapter on every getCount, getItem and getView call.
	 * It must be changed in place, not replaced, once the adapter exists.
	 */
	private List<BlackList> blackList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);

		initViews();
        initList();

		handleIntentExtras();

		loadBlackList();
	}

	/**
	 * Runs only when the "notification" extra is true. It notifies the push click listener if one
	 * is set, posts a notification record with tag "1" and the type and job id extras, and sends a
	 * page report.
	 */
	private void handleIntentExtras() {
		boolean notification = getIntent().getBooleanExtra("notification", false);
		String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
		String job_id = getIntent().getStringExtra("job_id");
		if (notification) {
			if (GlobalApplication.iPushClickOrDismiss != null) {
				GlobalApplication.iPushClickOrDismiss.onClick();
			}
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("vid", "");
			map.put("tag", "1");
			map.put("type", type);
			map.put("job_id", job_id);
			map.put("time", TimeUtils2.getCurrentTime());

			RpcClient2.getInstance().request(this, RpcClient2.getService().addNotification(map), null);

			new PageReport(IntentUtils.getPageName(null, BlackActivity.class.getSimpleName()),
					"推送页", "").report(this);
		}
	}

	private void initViews() {
		backView = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		backImage = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
		titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
		finishView = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
		finishImage = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);

		backView.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.GONE);
		finishView.setVisibility(View.INVISIBLE);

		titleView.setText("黑名单");
		titleView.setVisibility(View.VISIBLE);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		finishImage.setVisibility(View.GONE);
	}

	private void initList() {
        blackList = new ArrayList<>();
	    listView = (PullToRefreshListView) this.findViewById(R.id.listView);
		adapter = new BlackListAdapter();
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Shown by the list only while blackList is empty, including when the server returns
		// nothing.
		emptyView = getLayoutInflater().inflate(R.layout.empty_fans_view, listView, false);
		emptyView.setVisibility(View.GONE);
		listView.setEmptyView(emptyView);
	}

	@Override
	public void onBackPressed() {
        // A screen opened from a push may have no task behind it, so the main screen is opened
        // before finishing.
        if (getIntent().getBooleanExtra("notification", false)) {
            ActivityNavigator.openMainFromScheme(this, false);
        }

        finish();
	}

	private void loadBlackList() {
		RpcClient2.getInstance().request(this, RpcClient2.getService().getBlackList(), new RpcCallback<List<BlackList>>() {
			@Override
			public void onSuccess(List<BlackList> obj, RpcResponse.RequestInfo info) throws Exception {
				// Results are appended. A null or empty reply leaves the list unchanged and the
				// empty view visible.
				if (obj != null && obj.size() > 0) {
                    blackList.addAll(obj);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String msg, int errorCode) throws Exception {
				ToastUtils.getInstance().showToast(msg);
			}
		});
	}

	class BlackListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public BlackListAdapter() {
			super();
			inflater = LayoutInflater.from(BlackActivity.this);
		}

		@Override
		public int getCount() {
			return blackList.size();
		}

		@Override
		public Object getItem(int position) {
			return blackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, so every view is reset for each position: the
		 * name falls back to "", and the avatar is set to the default before any load.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BlackList black = blackList.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_black_list,
						null, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tvName);
			View topLine = convertView.findViewById(R.id.line);
			View bottomLine = convertView.findViewById(R.id.line_bottom);
			ImageView iv = (ImageView) convertView.findViewById(com.evdaro.dance.R.id.avatar);
			ImageView ivLevel = (ImageView) convertView.findViewById(R.id.ivlevel);

			RelativeLayout layoutFans = (RelativeLayout) convertView.findViewById(R.id.layout_fans);
			View viewLevel = convertView.findViewById(R.id.layout_small_level);

			LevelView levelView = new LevelView(mContext, viewLevel);
			String name = black.getName();
			String level = black.getLevel();
			String avatar = black.getAvatar();
			int level_teach = black.getLevel_teach();

			if (!TextUtils.isEmpty(name)) {
				tv.setText(name);
			} else {
				tv.setText("");
			}
			// A non-zero teach level shows a badge image for 1, 3, 4, 5 or 6. Any other non-zero
			// value, such as 2, hides both the badge and the level view. Zero shows LevelView with
			// the parsed level, or 0 if it is empty.
			if (level_teach != 0) {
				ivLevel.setVisibility(View.VISIBLE);
				viewLevel.setVisibility(View.GONE);

				if (level_teach == 1) {
					ivLevel.setImageResource(R.drawable.fensirenzheng);
				} else if (level_teach == 3) {
					ivLevel.setImageResource(R.drawable.xingdaren3);
				} else if (level_teach == 4) {
					ivLevel.setImageResource(R.drawable.xingdaren4);
				} else if (level_teach == 5) {
					ivLevel.setImageResource(R.drawable.xingdaren5);
				} else if (level_teach == 6) {
					ivLevel.setImageResource(R.drawable.xingdaren6);
				} else {
					ivLevel.setVisibility(View.GONE);
					viewLevel.setVisibility(View.GONE);
				}
			} else {
				ivLevel.setVisibility(View.GONE);
				viewLevel.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(level)) {
					levelView.setLevel(Integer.parseInt(level));
				} else {
					levelView.setLevel(0);
				}
			}

			iv.setImageResource(R.drawable.default_round_head);

			if (!TextUtils.isEmpty(avatar)) {
				ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(avatar), iv,
						R.drawable.default_round_head,
						R.drawable.default_round_head);
			}

			// The listener is bound again on each call, so a recycled row removes the item now at
			// this position, not the one it showed before.
			convertView.findViewById(R.id.ll_remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeBlack(black.getId());
				}
			});

			return convertView;
		}

	}

	/**
	 * The local list changes only after the server confirms the delete. The list is rebuilt
	 * without every entry whose id matches, then copied back into the same blackList object so the
	 * adapter keeps reading it.
	 */
	private void removeBlack(final String id) {
		RpcClient2.getInstance().request(this, RpcClient2.getService().delBlackList(id), new RpcCallback<Object>() {
			@Override
			public void onSuccess(Object obj, RpcResponse.RequestInfo info) throws Exception {
				ToastUtils.getInstance().showToast("移除黑名单成功", Toast.LENGTH_SHORT);
				List<BlackList> newList = new ArrayList<>();
				for (BlackList item : blackList) {
					if (!item.getId().equals(id)) {
						newList.add(item);
					}
				}
				blackList.clear();
				blackList.addAll(newList);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg, int errorCode) throws Exception {
				ToastUtils.getInstance().showToast(msg, Toast.LENGTH_SHORT);
			}
		});
	}
}
