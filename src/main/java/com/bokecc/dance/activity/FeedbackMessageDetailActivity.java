/*
 * Shows one feedback conversation with the user whose id arrives in the intent, and lets the
 * operator answer it or dismiss it. Message pages come from RpcClient2 into feedbackList, which
 * the inner adapter reads directly to draw each message as a left or right row. Pull-to-refresh
 * fetches the next page and puts it above the rows already shown. Sends go through sendReply, and
 * a finished send appends a local copy of the reply. The loading and sending flags allow one fetch
 * and one send at a time. On leaving, finishWithResult hands back the caller's position and page,
 * a sent flag and the last validated reply.
 */
package com.bokecc.dance.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.dialog.SelectorDialog;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Feedbackmessageinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈详情
 */
public class FeedbackMessageDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	public AppCompatEditText edtReply;
	private TextView sendButton;
	private View emptyView;
	private String uid;
	private String title;
	/**
	 * Stays "0" until a send call completes, whether it succeeds or fails, and then becomes "1".
	 * The caller reads it from the result intent.
	 */
	private String result = "0";
	/**
	 * Neither position nor page is used on this screen. Both are copied from the intent into the
	 * result unchanged.
	 */
	private String position;
	private String page = "1";

	/**
	 * Holds the messages in display order, top to bottom. Later pages are inserted at index 0, and
	 * local replies are appended at the end.
	 */
	private ArrayList<Feedbackmessageinfo> feedbackList = new ArrayList<Feedbackmessageinfo>();
	private FeedbackMessageAdapter adapter;
	/**
	 * The next page to request. It only advances after a response that contains at least one item.
	 */
	private int pageIndex = 1;
	/**
	 * Cleared once a page returns fewer items than the response's page size. After that, pulling
	 * down only shows a toast.
	 */
	private boolean hasMore = true;
	/**
	 * Set while a history request is in flight, so that startRefresh drops overlapping calls.
	 */
	private boolean loading = false;
	/**
	 * The trimmed text from the last validateReply call. It stays null if no reply was validated,
	 * and it is still put into the result intent.
	 */
	private String replyContent;
	private TextView backButton;
	private ImageView backImage;
	private TextView titleView;
	private TextView finishButton;

	/**
	 * Intent extras must be read before initViews, which uses title. The adapter must be set up in
	 * initListAndSend before loadInitialData starts a request whose callback calls
	 * notifyDataSetChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dance_feedback_detail);
		title = getIntent().getStringExtra("title");
		uid = getIntent().getStringExtra("uid");
		position = getIntent().getStringExtra("position");
		page = getIntent().getStringExtra("page");
		initViews();
		initListAndSend();
		loadInitialData();
	}

	private void initViews() {
		backButton = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		backImage = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
		titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
		finishButton=(TextView)findViewById(com.evdaro.dance.R.id.tvfinish);
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openUserProfileFrom(FeedbackMessageDetailActivity.this,uid,7);
			}
		});

		backButton.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		
		finishButton.setVisibility(View.VISIBLE);
		finishButton.setText("忽略");
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ignore button posts a reply with null content. When it succeeds, no row is
				// added, because content is empty, but result still becomes "1".
				if(!sending){
					sendReply(null,uid);
				}
			}
		});
		
	}

	@Override public void onSaveInstanceState(Bundle savedInstanceState) {
	}

    /**
     * Has a single entry, which matches case 0 (copy) in showselectorDialog.
     */
    final String[] menuItems = new String[]{"复制"};

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initListAndSend() {
		listView = (ListView) findViewById(R.id.listView);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		sendButton = (TextView) findViewById(R.id.tvSend);
		edtReply=(AppCompatEditText)findViewById(R.id.edtReply);

		edtReply.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Any non-empty text enables the send button, including text that is only spaces. That
			// case is turned away later by the trim in validateReply.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					sendButton.setBackgroundResource(R.drawable.send);
					sendButton.setEnabled(true);
				}else{
					sendButton.setBackgroundResource(R.drawable.send_disable);
					sendButton.setEnabled(false);
				}
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//发送按钮不可用 防止多次点击 发送多份消息
				if(!NetWorkHelper.isNetworkAvailable(getApplicationContext())){
					DialogUtils.createDialog(FeedbackMessageDetailActivity.this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					},null,"提示","请确认你的网络是否连接？","知道了","");
					return;
				}
				// Disabled before validation so that quick repeated taps cannot send the same
				// message twice. It is enabled again when validation fails or when the send
				// callback runs.
				sendButton.setEnabled(false);

				if(validateReply()){
				  sendReply(replyContent,uid);
				}else{
					sendButton.setEnabled(true);
				}
			}

		});
		adapter=new FeedbackMessageAdapter(getApplicationContext());
		listView.setAdapter(adapter);

		// Inflated against listView for its layout params but not attached. It becomes the list's
		// empty view in showEmptyView.
		emptyView=getLayoutInflater().inflate(R.layout.empty_watchhistory_view, listView, false);
		ImageView ivphoto =(ImageView)emptyView.findViewById(R.id.ivphoto);
		try {
			ivphoto.setImageResource(R.drawable.kongbaiye);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Attaching the empty view is delayed by 1000 ms, so the "no messages" placeholder does
		// not show during the first second, while the first page is still loading.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				showEmptyView();
			}
		}, 1000);

	}

	/**
	 * Stores the trimmed input in replyContent as a side effect. For example, "  hi " becomes "hi"
	 * and returns true, while "   " becomes "" and shows a toast and returns false.
	 */
	private boolean validateReply(){
		replyContent=edtReply.getText().toString().trim();
		if (android.text.TextUtils.isEmpty(replyContent)) {
			com.bokecc.basic.utils.ToastUtils.getInstance().showToast(getApplicationContext(), "请输入回复内容");
			return false;
		}
		return true;
	}

	private void showEmptyView(){
		listView.setEmptyView(emptyView);
		TextView tvrotate=(TextView)emptyView.findViewById(R.id.tvrotate);
		tvrotate.setText("暂无消息");
	}

	@Override
	public void onRefresh() {
		// Each pull-down asks for the next page, as long as the last response did not end the
		// paging.
		if(hasMore){
			startRefresh();
		}else{
			refreshLayout.setRefreshing(false);
			com.bokecc.basic.utils.ToastUtils.getInstance().showToast(getApplicationContext(),"已经没有消息了");
		}
	}

	/**
	 * startRefresh builds its request map from pageIndex straight away, so the reset that follows
	 * it only affects later calls. On a fresh activity both fields already hold these values.
	 */
	private void loadInitialData() {
		startRefresh();
		pageIndex=1;
		hasMore=true;
	}

	public void startRefresh() {
		if (loading) {
			return;
		}
		loading = true;
		final HashMap<String, Object> inputmap = new HashMap<String, Object>();
		inputmap.put("suid", uid);
		// The page number is captured here. The callbacks read pageIndex again when the response
		// arrives.
		inputmap.put("page", pageIndex);
		com.bokecc.basic.rpc.RpcClient2.getInstance().request(this, com.bokecc.basic.rpc.RpcClient2.getApi().getDanceFeedbackMessageinfo(inputmap), new com.bokecc.basic.rpc.RpcCallback<ArrayList<Feedbackmessageinfo>>() {

			@Override
			public void onSuccess(ArrayList<Feedbackmessageinfo> resultInfo, RpcResponse.RequestInfo info) throws Exception {
				loading = false;
				refreshLayout.setRefreshing(false);
				// A null or empty response leaves the list, pageIndex and hasMore as they were, so
				// the next pull asks for the same page again.
				if (resultInfo != null && resultInfo.size() > 0) {
					if (pageIndex == 1) {
						feedbackList.clear();
						feedbackList.addAll(resultInfo);
					} else {
						// Inserted at the front, so a later page appears above the rows already
						// loaded.
						feedbackList.addAll(0,resultInfo);
					}
					adapter.notifyDataSetChanged();
					if(pageIndex==1){
						// After the first page, the list scrolls to the last row.
						listView.setSelection(listView.getAdapter().getCount()-1);
					}
					pageIndex++;
					// For example, if the page size is 20 and 15 items arrive, hasMore becomes
					// false and later pulls only show the toast.
					if (resultInfo.size() < info.getPageSize()) {
						hasMore = false;
					}
				}
			}

			@Override
			public void onFailure(String errMsg, int errCode) throws Exception {
				loading = false;
				refreshLayout.setRefreshing(false);
				ToastUtils.getInstance().showToast(FeedbackMessageDetailActivity.this,errMsg);
			}
		});
	}


	/**
	 * Shared by the send button and the ignore button, so that only one send is in flight at a
	 * time.
	 */
	private boolean  sending=false;
	private void sendReply(final String content, final String uid) {
		if(sending) {
			// The click handler has already disabled the button, so it is enabled again here
			// before the duplicate call is dropped.
			sendButton.setEnabled(true);
			return;
		}
		sending=true;
		final HashMap<String,Object> input = new com.ixdatia.datasdk.utils.HashMapReplaceNull<String,Object>();
		input.put("suid", uid);
		// content is null when the call comes from the ignore button.
		input.put("content",content);
		com.bokecc.basic.rpc.RpcClient2.getInstance().request(this, com.bokecc.basic.rpc.RpcClient2.getApi().sendDanceFeedback(input), new com.bokecc.basic.rpc.RpcCallback<Object>() {
			@Override
			public void onSuccess(Object feedbackinfo, RpcResponse.RequestInfo info) throws Exception {
				sending=false;
				sendButton.setEnabled(true);
				result="1";
				// The local copy sets is_admin to "1", so the adapter draws it as a right row with
				// the current account's id and avatar.
				if(!TextUtils.isEmpty(content)){
					Feedbackmessageinfo entity=new Feedbackmessageinfo();
					entity.uid=AccountManager.getUserId();
					entity.content=content;
					entity.time= TimeUtils2.getCurrentTime();
					entity.is_admin="1";
					entity.avatar=AccountManager.getAvatar();
					feedbackList.add(entity);
					adapter.notifyDataSetChanged();
					// Clearing the text fires afterTextChanged, which disables the send button
					// again right after the line above enabled it.
					edtReply.setText("");
					edtReply.setHint("");
					edtReply.setTag(null);
				}

			}

			@Override
			public void onFailure(String errMsg, int errCode) throws Exception {
				sending=false;
				sendButton.setEnabled(true);
				result="1";
				ToastUtils.getInstance().showToast(FeedbackMessageDetailActivity.this,errMsg);
			}
		});

	}




	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	/**
	 * Always finishes with RESULT_OK, even when nothing was sent. The caller tells the two cases
	 * apart through result being "0" or "1".
	 */
	private void finishWithResult(){
		Intent it = new Intent();
		it.putExtra("position", position);
		it.putExtra("result", result);
		it.putExtra("page", page);
		it.putExtra("content", replyContent);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * index and isNeedGetValues are one-element holders passed to SelectorDialog and are not read
	 * here. Only item 0 is handled: it copies content to the clipboard and shows a toast.
	 */
	public void showselectorDialog(String[] items, final String content){
		final int[] index = new int[1];
		final Boolean [] isNeedGetValues=new Boolean [1];
		SelectorDialog selectorDialog=new SelectorDialog(this,index,items,isNeedGetValues);
		selectorDialog.setOnItemClickListener(new DialogUtils.OnDialogItemClickListener() {
			@Override
			public void onItemClick(Dialog dialog, int which) {
				switch(which){
					case 0:
						String msg="";
						ScreenUtils2.copyToClipboard(getApplicationContext(), content);
						msg="已复制";
						com.bokecc.basic.utils.ToastUtils.getInstance().showToast(getApplicationContext(), msg);
						break;
				}
			}
		});
		selectorDialog.show();

	}

	/**
	 * Reads the outer feedbackList directly and has no list of its own. Two view types let the
	 * ListView reuse left and right rows separately.
	 */
	class FeedbackMessageAdapter extends BaseAdapter {
		protected Context context;
		public FeedbackMessageAdapter(Context con) {
			context = con;
		}

		private final int TYPE_LEFT=0;
		private final int TYPE_RIGHT=1;
		private final int TYPE_COUNT=2;



		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// A row is of the right type only when is_admin is exactly "1". A null, empty or other
			// value gives a left row.
			Feedbackmessageinfo entity = feedbackList.get(position);
			int type=TYPE_LEFT;
			if(!TextUtils.isEmpty(entity.is_admin) && entity.is_admin.equals("1")) {
				type=TYPE_RIGHT;
			}
			return type;
		}

		@Override
		public int getCount() {
			return feedbackList.size();
		}

		@Override
		public Object getItem(int i) {
			return feedbackList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			LeftViewHolder leftHolder = null;
			RightViewHolder rightHolder = null;
			final Feedbackmessageinfo entity = (Feedbackmessageinfo) getItem(position);
			int viewType=getItemViewType(position);
			// Because getViewTypeCount returns 2, the ListView only passes in a recycled view of
			// the same type, so the holder cast from the tag matches viewType.
			if (convertView == null) {
				switch (viewType){
					case TYPE_LEFT:
						convertView = getLayoutInflater().inflate(R.layout.item_dancefeedbackinfo_left, viewGroup, false);
						leftHolder = new LeftViewHolder(convertView);
						convertView.setTag(leftHolder);
						break;
					case TYPE_RIGHT:
						convertView = getLayoutInflater().inflate(R.layout.item_dancefeedbackinfo_right, viewGroup, false);
						rightHolder = new RightViewHolder(convertView);
						convertView.setTag(rightHolder);
						break;
				}
			}else{
				switch (viewType){
					case TYPE_LEFT:
						leftHolder = (LeftViewHolder)convertView.getTag();
						break;
					case TYPE_RIGHT:
						rightHolder = (RightViewHolder)convertView.getTag();
						break;
				}
			}
			switch(viewType){
				case TYPE_LEFT:
					// The default image is set before any async load so that a recycled row does
					// not keep the previous row's avatar.
					leftHolder.avatarView.setImageResource(R.drawable.default_round_head);
					if(!TextUtils.isEmpty(entity.avatar)) {
						ImageLoader.loadImage(ImageUrlUtils.getImageUrl(entity.avatar), leftHolder.avatarView,R.drawable.default_round_head,R.drawable.default_round_head);
					}
					leftHolder.avatarView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping an avatar fetches info for this message's id and shows it in
							// a dialog, but only when the returned text is non-empty. A failure
							// shows the error as a toast.
							com.bokecc.basic.rpc.RpcClient2.getInstance().request(FeedbackMessageDetailActivity.this, com.bokecc.basic.rpc.RpcClient2.getApi().getChatUserinfo(entity.id), new RpcCallback<String>() {
								@Override
								public void onSuccess(String resultInfo, RpcResponse.RequestInfo info) throws Exception {
									if(!TextUtils.isEmpty(resultInfo)) {
										DialogUtils.createDialog(FeedbackMessageDetailActivity.this, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										},null,"",resultInfo,"","").setContentText(resultInfo);
									}
								}

								@Override
								public void onFailure(String errMsg, int errCode) throws Exception {
									ToastUtils.getInstance().showToast(errMsg);
								}
							});
						}
					});

					// Text and the long-press listener are only set when content is non-empty, so
					// a recycled row with empty content keeps whatever the earlier row had.
					if(!TextUtils.isEmpty(entity.content)) {
						leftHolder.contentView.setText(ImageUrlUtils.parseContent(entity.content));
						leftHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
							public boolean onLongClick(View v) {
								showselectorDialog(menuItems,entity.content);
								// Returning false leaves the long click unconsumed.
								return false;

							}

						});
					}
					if(!TextUtils.isEmpty(entity.time)) {
						// Dashes in the formatted date are replaced by dots, and then the
						// formatted time is appended after a space.
						String date = TimeUtils2.formatDate(TimeUtils2.parseTime(entity.time)).replace("-", ".");
						String time = TimeUtils2.formatTime(entity.time);
						leftHolder.timeView.setText(date + " " + time);
					}
					leftHolder.fansLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
					// The top line shows only on the first row. Both branches set visibility, so
					// recycled rows are reset.
					if(position==0){
						leftHolder.topLine.setVisibility(View.VISIBLE);
					}else{
						leftHolder.topLine.setVisibility(View.GONE);
					}
					break;
				case TYPE_RIGHT:
					// Right rows fall back to the launcher icon instead of the round default head.
					rightHolder.avatarView.setImageResource(R.drawable.ic_launcher);
					if(!TextUtils.isEmpty(entity.avatar)) {
						ImageLoader.loadImage(ImageUrlUtils.getImageUrl(entity.avatar), rightHolder.avatarView,R.drawable.ic_launcher,R.drawable.ic_launcher);
					}
					if(!TextUtils.isEmpty(entity.content)) {
						rightHolder.contentView.setText(ImageUrlUtils.parseContent(entity.content));
						rightHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
							public boolean onLongClick(View v) {
								showselectorDialog(menuItems,entity.content);
								return false;

							}

						});
					}
					if(!TextUtils.isEmpty(entity.time)) {
						String date = TimeUtils2.formatDate(TimeUtils2.parseTime(entity.time)).replace("-", ".");
						String time = TimeUtils2.formatTime(entity.time);
						rightHolder.timeView.setText(date + " " + time);
					}
					rightHolder.fansLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
					if(position==0){
						rightHolder.topLine.setVisibility(View.VISIBLE);
					}else{
						rightHolder.topLine.setVisibility(View.GONE);
					}
					break;
			}
			return convertView;
		}

		/**
		 * Caches the child views of a left row so that a reused row skips its findViewById
		 * lookups.
		 */
		public class LeftViewHolder {
			public TextView contentView;
			public TextView timeView;
			public View topLine;
			public View line;
			public View bottomLine;
			public ImageView avatarView;
			public RelativeLayout fansLayout;

			public LeftViewHolder(View convertView) {
				contentView = (TextView)convertView.findViewById(R.id.tvContent);
				timeView = (TextView)convertView.findViewById(R.id.tvtime);
				topLine =  convertView.findViewById(R.id.top);
				line =  convertView.findViewById(R.id.line);
				bottomLine =  convertView.findViewById(R.id.line_bottom);
				avatarView = (ImageView)convertView.findViewById(com.evdaro.dance.R.id.avatar);
				fansLayout =  (RelativeLayout)convertView.findViewById(R.id.layout_fans);
			}
		}
		/**
		 * Uses the same view ids as the left holder, looked up in the right row layout.
		 */
		public class RightViewHolder {
			public TextView contentView;
			public TextView timeView;
			public View topLine;
			public View line;
			public View bottomLine;
			public ImageView avatarView;
			public RelativeLayout fansLayout;

			public RightViewHolder(View convertView) {
				contentView = (TextView)convertView.findViewById(R.id.tvContent);
				timeView = (TextView)convertView.findViewById(R.id.tvtime);
				topLine =  convertView.findViewById(R.id.top);
				line =  convertView.findViewById(R.id.line);
				bottomLine =  convertView.findViewById(R.id.line_bottom);
				avatarView = (ImageView)convertView.findViewById(com.evdaro.dance.R.id.avatar);
				fansLayout =  (RelativeLayout)convertView.findViewById(R.id.layout_fans);
			}
		}
	}
}
