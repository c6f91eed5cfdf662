/*
 * Shows a chat-style thread of feedback messages between the user and an official account, loaded
 * page by page through RpcClient2 and shown in a ListView by the inner FeedbackAdapter. Pulling
 * down the SwipeRefreshLayout fetches the next, older page and puts it in front, while a sent
 * reply is appended as a local Feedback to the same shared feedbacks list. The loading, hasMore
 * and pageIndex fields coordinate these requests so that only one page load runs at a time.
 * Picture entries open videos, profiles, tags or web pages, and a video is first fetched by
 * VideoInfoTask.
 */
package com.bokecc.dance.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.dialog.SelectorDialog;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse.RequestInfo;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.CircleTransform;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LinkUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.requests.TaskExecutor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixdatia.datasdk.model.Feedback;

import java.util.ArrayList;
import java.util.Collections;

public class IxdaTiaGuanfangActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Returned to the caller by finishWithResult together with position and page; the shown code
	 * never changes it from "0".
	 */
	private String result = "0";
	private String position;
	/**
	 * onCreate overwrites this with the launching Intent's "page" extra, which is null when the
	 * extra is absent, so the "1" default does not survive.
	 */
	private String page = "1";
	private ImageView backImage;
	private TextView backButton;
	private TextView finishButton;
	private TextView titleView;
	public AppCompatEditText edtReply;
	private TextView sendButton;
	private ListView listView;
	private View emptyView;
	private FeedbackAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
    private LinearLayout questionLayout;
	private LinearLayout feedButtonLayout;
	private LinearLayout feedLayout;
	private TextView feedView;
	/**
	 * Trimmed text stored by checkReplyContent. sendFeedback2 sends it, its success handler shows
	 * it as the new message, and finishWithResult returns it as "content".
	 */
	private String replyContent;
    /**
     * Backing list shared by FeedbackAdapter, loadFeedback and sendFeedback2. Each page is
     * reversed before insertion, later pages go in at index 0, and sent replies are appended, so
     * the newest local entries sit at the end.
     */
    private ArrayList<Feedback> feedbacks=new ArrayList<Feedback>();
	/**
	 * Next page to request. It starts at 1 and advances only after a page with items arrives.
	 */
	private int pageIndex=1;
	/**
	 * Cleared once an empty or short page arrives. After that onRefresh no longer requests
	 * anything.
	 */
	private boolean hasMore=true;
	/**
	 * True while a getFeedback request is in flight. Both startRefresh and loadFeedback check it,
	 * so a pull made during a load is ignored.
	 */
	private boolean loading=false;
    /**
     * Created in sendFeedback2's onStart and dismissed in its success and failure callbacks.
     */
    private Dialog progressDialog;
	/**
	 * Replaced on each video tap, and set back to null by the task itself when it finishes or is
	 * cancelled.
	 */
	private VideoInfoTask videoTask;//获取视频信息task
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tangdouguanfang);
		page=getIntent().getStringExtra("page");
		// Order matters: initViews must create listView, refreshLayout and the adapter before
		// initData logs the list's transcript mode and starts the first load that uses them.
		initTitleBar();
		initViews();
		initData();
	}

	/**
	 * The body is empty, so neither the superclass nor this activity writes anything into
	 * outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Shows the text back button instead of the image one and hides the finish button with
	 * INVISIBLE so it keeps its space. Back is routed to finishWithResult, the same path as the
	 * system back key.
	 */
	private void initTitleBar()
	{
		backButton=(TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		backImage=(ImageView)findViewById(com.evdaro.dance.R.id.ivback);
		titleView=(TextView) findViewById(com.ixdatia.libijk.R.id.title);
		finishButton=(TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
		titleView.setText("糖豆官方");
		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		finishButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Wires the list, refresh, input and shortcut views. It must run before any load, because
	 * loadFeedback's callbacks use refreshLayout, listView and adapter.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initViews() {
		feedView=(TextView)findViewById(R.id.tv_feed);
		feedLayout=(LinearLayout)findViewById(R.id.ll_feed);
		questionLayout=(LinearLayout)findViewById(R.id.ll_question_btn);
		feedButtonLayout=(LinearLayout)findViewById(R.id.ll_feed_btn);

        listView = (ListView)findViewById(R.id.listView);
		refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
	            android.R.color.holo_orange_light, android.R.color.holo_red_light);

		sendButton=(TextView)findViewById(R.id.tvSend);
		edtReply=(AppCompatEditText)findViewById(R.id.edtReply);

		//监听编辑框内容变化
		edtReply.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled for any non-empty text. Whitespace alone still enables it, and
				// checkReplyContent then rejects it after trimming.
				if(s.length()>0){
					sendButton.setBackgroundResource(R.drawable.send);
					sendButton.setEnabled(true);
				}else{
					sendButton.setBackgroundResource(R.drawable.send_disable);
					sendButton.setEnabled(false);
				}
			}
		});
		
		//发送评论监听
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetWorkHelper.isNetworkAvailable(getApplicationContext())){
					// The button is disabled before validation so a second tap cannot send twice.
					// It is re-enabled just below on invalid input, and by sendFeedback2's
					// onFailure when a send fails.
					sendButton.setEnabled(false);
					if(checkReplyContent()){
						sendFeedback2();
					}else{
						sendButton.setEnabled(true);
					}
				}else{
					// When offline, a tap only shows a notice dialog whose listener does nothing.
					// Nothing is queued for a later send.
					DialogUtils.createDialog(IxdaTiaGuanfangActivity.this, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}, null, "提示","请确认你的网络是否连接？", "知道了", "");
				}
			}
		});

		// Hides the shortcut panel and focuses the reply box with the soft keyboard, so the user
		// can type straight away.
		feedButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				( feedLayout).setVisibility(View.GONE);
				edtReply.requestFocus();
				ScreenUtils2.showSoftInput(IxdaTiaGuanfangActivity.this);
			}
		});

        questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openWebView(mActivity, "常见问题", ImageUrlUtils.getQuestionUrl(), "");
            }
        });
		
		// Any touch on the list hides the keyboard. Returning false lets the list still scroll and
		// handle clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ScreenUtils2.hideSoftInput(IxdaTiaGuanfangActivity.this);
				return false;
			}
		});

		adapter=new FeedbackAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		// ALWAYS_SCROLL keeps the list pinned to the bottom as items are added. loadFeedback and
		// sendFeedback2 switch it off for a second so they can position the list themselves.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		// Inflated with the list as parent but not attached, so its layout params fit the list. It
		// becomes the list's empty view only in showEmptyView.
		emptyView=getLayoutInflater().inflate(R.layout.empty_watchhistory_view, (ViewGroup)listView, false);
		ImageView ivphoto=(ImageView)emptyView.findViewById(R.id.ivphoto);
		try {
			ivphoto.setImageResource(R.drawable.kongbaiye);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The empty view is attached only after a one-second delay, so during that first second an
		// empty list shows nothing rather than the placeholder.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showEmptyView();
			}
		},1000);
	}
	
	/**
	 * As a side effect it stores the trimmed input in replyContent, even when that input is
	 * rejected. It returns false and shows a toast when only whitespace was typed.
	 */
	private boolean checkReplyContent(){
		boolean result=true;
		replyContent = edtReply.getText().toString().trim();
		if(TextUtils.isEmpty(replyContent)){
			ToastUtils.getInstance().showToast(getApplicationContext(), "请输入回复内容");
			result=false;
		}
		return result;
	}
    /**
     * After setEmptyView, the ListView itself swaps in the placeholder whenever the adapter count
     * is zero and hides it otherwise.
     */
    private void showEmptyView()
    {
    	listView.setEmptyView(emptyView);
    	TextView tvrotate=(TextView)emptyView.findViewById(R.id.tvrotate);
		tvrotate.setText("暂无消息");
    }
	/**
	 * A pull-down loads the next older page rather than reloading page 1, because pageIndex keeps
	 * its value. Once hasMore is false, the spinner is stopped and only a toast is shown.
	 */
	@Override
	public void onRefresh() {
		if(hasMore)
		{
			startRefresh();
		}else{
			refreshLayout.setRefreshing(false);
			ToastUtils.getInstance().showToast(getApplicationContext(),"已经没有消息了");
		}
	}

	/**
	 * Fetches page pageIndex and merges it into feedbacks. The argument to getFeedback is
	 * evaluated right here, while the pageIndex checks inside onSuccess read the field when the
	 * response arrives. Both callbacks clear loading first and stop the refresh spinner.
	 */
	private  void loadFeedback(){
		if(loading){
			refreshLayout.setRefreshing(false);
			return;
		}
		loading=true;
		RpcClient2.getInstance().request(IxdaTiaGuanfangActivity.this,RpcClient2.getApi().getFeedback(pageIndex),new RpcCallback<ArrayList<Feedback>>(){
			@Override
			public void onSuccess(ArrayList<Feedback> data, RequestInfo requestInfo) throws Exception {
				loading=false;
				refreshLayout.setRefreshing(false);
				if(data!=null&&data.size()>0){
					// Reversing puts the page into the list's top-to-bottom order before it is
					// merged.
					Collections.reverse(data);
					int selectIndex=0;
					// Page 1 replaces the list, and later pages are older messages inserted at the
					// front. Example: with 10 rows shown and a 20-item page arriving, the list
					// grows to 30 and selectIndex is 18. The view then lands two rows above the
					// first previously shown message instead of jumping to the top.
					if(pageIndex==1){
						feedbacks.clear();
						feedbacks.addAll(data);
						selectIndex=0;
					}else{
						selectIndex=data.size()-2;
						feedbacks.addAll(0,data);
					}
					// Transcript scrolling is turned off so that notifyDataSetChanged does not
					// jump to the bottom and override the setSelection below. It is turned back on
					// one second later.
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					adapter.notifyDataSetChanged();
					if(pageIndex==1){
						// On the first page, scroll to the last row, the newest message.
						listView.setSelection(listView.getAdapter().getCount()-1);
					}else {
						listView.setSelection(selectIndex);
					}
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if(listView!=null)
							listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						}
					}, 1000);

					// Advanced only inside this branch, after a page with items.
					pageIndex++;
					// A page shorter than the server's page size is taken as the last one. An
					// empty or null page leaves pageIndex unchanged but clears hasMore.
					if(data.size()<requestInfo.getPageSize()){
						hasMore=false;
					}
				}else{
					hasMore=false;
				}
			}

			// A failure leaves pageIndex and hasMore untouched and shows the server's message, so
			// pulling again retries the same page.
			@Override
			public void onFailure(String message, int errorCode) throws Exception {
				loading=false;
				refreshLayout.setRefreshing(false);
				ToastUtils.getInstance().showToast(IxdaTiaGuanfangActivity.this,message);
			}


		});		
	}

	/**
	 * pageIndex and hasMore are reset after startRefresh has already built its request. On first
	 * creation the request still uses page 1, because that is the field's initial value.
	 */
	private void initData(){
		Log.i(TAG, "refresh: "+listView.getTranscriptMode());
		startRefresh();
		pageIndex=1;
		hasMore=true;
	}
	/**
	 * Does nothing while a load is in flight. When offline, it stops the spinner and shows a
	 * failure toast after 500 ms instead of making a request.
	 */
	public void startRefresh(){
		if(!loading){
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				loadFeedback();
			}else{
				refreshLayout.setRefreshing(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ToastUtils.getInstance().showToast(getApplicationContext(),"网络连接失败!请检查网络是否打开");
					}
				}, 500);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	/**
	 * Both the title back button and the system back key end here, so the caller gets RESULT_OK
	 * with these four extras. content is whatever checkReplyContent last stored, or null if send
	 * was never tapped.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("result", result);
		intent.putExtra("page", page);
		intent.putExtra("content", replyContent);
		IxdaTiaGuanfangActivity.this.setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Single-entry menu for long-pressed messages. Index 0 in showselectorDialog's listener is the
	 * copy action.
	 */
	final String[] copyItems={"复制"};
	/**
	 * selectitem and flag are fresh one-element arrays handed to SelectorDialog and not read again
	 * here. Only index 0 has an action: it copies content to the clipboard and confirms with a
	 * toast.
	 */
	public void showselectorDialog(String[] items,final String content){
		int []selectitem=new int[1];
		Boolean[] flag=new Boolean[1];
		SelectorDialog dialog=new SelectorDialog(this,selectitem,items,flag);
		dialog.setOnItemClickListener(new DialogUtils.OnDialogItemClickListener() {
			
			@Override
			public void onItemClick(Dialog dialog, int index) {
				switch (index) {
				case 0:
					ScreenUtils2.copyToClipboard(getApplicationContext(), content);
					ToastUtils.getInstance().showToast(getApplicationContext(), "已复制");
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}
	/**
	 * Renders the shared feedbacks list in three row layouts: admin text on the left, other text
	 * on the right, and picture cards for every non-zero type.
	 */
	class FeedbackAdapter extends BaseAdapter{
		protected Context context;

		public FeedbackAdapter(Context context)
		{
			this.context=context;
		}
		/**
		 * getItemViewType returns only 0, 1 or 2, which stays below this count as ListView
		 * requires.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		private final int typeLeft=0;
		private final int typeRight=1;
		private final int typePic=2;
		private final int typeOther=3;
		/**
		 * type 0 is a text message. is_admin "1" puts it on the left, and any other value,
		 * including null or empty, puts it on the right. Every other type value becomes a picture
		 * row.
		 */
		@Override
		public int getItemViewType(int position) {
			Feedback feedback=feedbacks.get(position);
			int type=typeLeft;
			if(feedback.type==0){
				if(!TextUtils.isEmpty(feedback.is_admin)&&feedback.is_admin.equals("1")){
					type=typeLeft;
				}else{
					type=typeRight;
				}
			}else{
				type=typePic;
			}
			return type;
		}

		@Override
		public int getCount() {
			return feedbacks.size();
		}

		@Override
		public Object getItem(int position) {
			return feedbacks.get(position);
		}

		/**
		 * Ids are positions, so they shift whenever older pages are inserted at index 0.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Holds the left row's views, looked up once per inflated row, so getView avoids repeated
		 * findViewById calls.
		 */
		public class LeftViewHolder
		{
			public TextView contentView;
			public TextView timeView;
			public View lineView;
			public View topView;
			public View bottomLineView;
			public ImageView avatarView;
			public RelativeLayout layout;
			public LeftViewHolder(View v)
			{
				contentView=(TextView) v.findViewById(R.id.tvContent);
				timeView=(TextView) v.findViewById(R.id.tvtime);
				topView=v.findViewById(R.id.top);
				lineView=v.findViewById(R.id.line);
				bottomLineView=v.findViewById(R.id.line_bottom);
				avatarView=(ImageView) v.findViewById(com.evdaro.dance.R.id.avatar);
				layout=(RelativeLayout) v.findViewById(R.id.layout_fans);
			}
		}
		/**
		 * Uses the same view ids as LeftViewHolder, looked up in the right-hand layout.
		 */
		public class RightViewHolder
		{
			public TextView contentView;
			public TextView timeView;
			public View lineView;
			public View topView;
			public View bottomLineView;
			public ImageView avatarView;
			public RelativeLayout layout;
			public RightViewHolder(View v)
			{
				contentView=(TextView) v.findViewById(R.id.tvContent);
				timeView=(TextView) v.findViewById(R.id.tvtime);
				topView=v.findViewById(R.id.top);
				lineView=v.findViewById(R.id.line);
				bottomLineView=v.findViewById(R.id.line_bottom);
				avatarView=(ImageView) v.findViewById(com.evdaro.dance.R.id.avatar);
				layout=(RelativeLayout) v.findViewById(R.id.layout_fans);
			}
		}
		/**
		 * Picture-card views. The content and container ids differ from those of the text rows.
		 */
		public class PicViewHolder
		{
			public TextView contentView;
			public TextView timeView;
			public ImageView picView;
			public RelativeLayout layout;
			public PicViewHolder(View v)
			{
				contentView=(TextView) v.findViewById(R.id.tv_content);
				picView=(ImageView)v.findViewById(R.id.iv_pic);
				timeView=(TextView)v.findViewById(R.id.tvtime);
				layout=(RelativeLayout)v.findViewById(R.id.layout_tupian);
			}
		}
		/**
		 * ListView offers a recycled convertView only for the same view type, so the tag cast in
		 * the else branch matches the holder created for that type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LeftViewHolder viewHolder = null;
			RightViewHolder viewHolder2=null;
			PicViewHolder viewHolder3=null;

			final Feedback feedback=(Feedback)getItem(position);

			int type=getItemViewType(position);

			if (convertView == null) {
				switch (type) {
					case typeLeft:
						convertView = getLayoutInflater().inflate(R.layout.item_feedback_left, parent, false);
						viewHolder = new LeftViewHolder(convertView);
						convertView.setTag(viewHolder);
						break;
					case typeRight:
						convertView = getLayoutInflater().inflate(R.layout.item_feedback_right, parent, false);
						viewHolder2 = new RightViewHolder(convertView);
						convertView.setTag(viewHolder2);
						break;
					case typePic:
						convertView = getLayoutInflater().inflate(R.layout.item_feedback_tupian, parent, false);
						viewHolder3 = new PicViewHolder(convertView);
						convertView.setTag(viewHolder3);
						break;
					default:
						break;
				}
			} else {
				switch (type) {
					case typeLeft:
						viewHolder = (LeftViewHolder) convertView.getTag();
						break;
					case typeRight:
						viewHolder2 = (RightViewHolder) convertView.getTag();
						break;
					case typePic:
						viewHolder3 = (PicViewHolder) convertView.getTag();
						break;
					default:
						break;
				}
			}
			switch (type) {
				case typeLeft:
					if(!TextUtils.isEmpty(feedback.content)){
						// The content is parsed, given a link movement method and linkified so
						// that tapped URLs open in the in-app web view. A long press offers
						// copying the raw, unparsed content.
						viewHolder.contentView.setText(ImageUrlUtils.parseContent(feedback.content));

						viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
						LinkUtils.linkify(viewHolder.contentView, new LinkUtils.UrlClickListener()
						{
							@Override
							public void onUrlClick(final String url) {
								ActivityNavigator.openWebView(IxdaTiaGuanfangActivity.this, null, url, null);
							}
						});
						viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								showselectorDialog(copyItems, feedback.content);
								// Returning false leaves the long click unconsumed.
								return false;
							}
						});
					}else{
						// Rows are recycled, so empty fields are cleared explicitly to avoid
						// showing another message's text.
						viewHolder.contentView.setText("");
					}
					if (!TextUtils.isEmpty(feedback.time)){
						// Dashes in the formatted date become dots, and the separately formatted
						// time follows after a space.
						String date = TimeUtils2.formatDate(TimeUtils2.parseTime(feedback.time)).replace("-", ".");
						String time = TimeUtils2.formatTime(feedback.time);
						viewHolder.timeView.setText(date + " " + time);
					}else{
						viewHolder.timeView.setText("");
					}
					viewHolder.layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					// Only the first row shows the top view.
					if(position==0){
						viewHolder.topView.setVisibility(View.VISIBLE);
					}else{
						viewHolder.topView.setVisibility(View.GONE);
					}
					break;
				case typeRight:
					// The placeholder is set first so a recycled row does not keep a previous
					// image while Glide loads the current account avatar through CircleTransform.
					viewHolder2.avatarView.setImageResource(R.drawable.pic_small_ixdatia);
					Glide.with(getApplicationContext())
							.load(ImageUrlUtils.getImageUrl(AccountManager.getAvatar()))
							.placeholder(R.drawable.pic_small_ixdatia)
							.error(R.drawable.pic_small_ixdatia)
							.transform(new BitmapTransformation[]{new CircleTransform(getApplicationContext())})
							.into(viewHolder2.avatarView);
					if(!TextUtils.isEmpty(feedback.content)){
						viewHolder2.contentView.setText(ImageUrlUtils.parseContent(feedback.content));
						viewHolder2.contentView.setMovementMethod(LinkMovementMethod.getInstance());
						LinkUtils.linkify(viewHolder2.contentView, new LinkUtils.UrlClickListener()
						{
							@Override
							public void onUrlClick(final String url) {
								ActivityNavigator.openWebView(IxdaTiaGuanfangActivity.this, null, url, null);
							}
						});
						viewHolder2.contentView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								showselectorDialog(copyItems, feedback.content);
								return false;
							}
						});
					}else{
						viewHolder2.contentView.setText("");
					}
					if (!TextUtils.isEmpty(feedback.time)){
						String date = TimeUtils2.formatDate(TimeUtils2.parseTime(feedback.time)).replace("-", ".");
						String time = TimeUtils2.formatTime(feedback.time);
						viewHolder2.timeView.setText(date + " " + time);
					}else{
						viewHolder2.timeView.setText("");
					}

					viewHolder2.layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					if(position==0){
						viewHolder2.topView.setVisibility(View.VISIBLE);
					}else{
						viewHolder2.topView.setVisibility(View.GONE);
					}
					break;
				case typePic:
					// Cards without a title hide the content view entirely instead of showing
					// empty text.
					if(!TextUtils.isEmpty(feedback.title)){
						viewHolder3.contentView.setVisibility(View.VISIBLE);
						viewHolder3.contentView.setText(feedback.title);
					}else {
						viewHolder3.contentView.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(feedback.time)){
						String date = TimeUtils2.formatDate(TimeUtils2.parseTime(feedback.time)).replace("-", ".");
						String time = TimeUtils2.formatTime(feedback.time);
						viewHolder3.timeView.setText(date + " " + time);
					}
					// Clicks act only when a picture is present. Otherwise the default image is
					// set and the listener removed, so a recycled row cannot trigger another
					// item's action.
					if(!TextUtils.isEmpty(feedback.pic)){
						ImageLoader.loadImage(ImageUrlUtils.getImageUrl(feedback.pic), viewHolder3.picView,R.drawable.defaut_pic,R.drawable.defaut_pic);
						viewHolder3.layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// type picks the action: 1 fetches video val with VideoInfoTask
								// and then plays it, 2 opens a user profile or a tag, 3 opens val
								// as a shareable web page, and 4 opens a fixed web page titled
								// with home_tangdoutuan.
								if(feedback.type==1){
									if(NetWorkHelper.isNetworkAvailable(getApplicationContext())){
										if(!TextUtils.isEmpty(feedback.val)){
											videoTask=new VideoInfoTask(feedback.val);
											TaskExecutor.execute(videoTask,"");
										}
									} else {
										ToastUtils.getInstance().showToast(getApplicationContext(), "请检查网络是否连接好");
									}
								}else if(feedback.type==2){
									// A non-zero userid opens that profile. If userid is zero,
									// stype "2" still leads to openUserProfileFrom, and anything
									// else opens val as a tag with the title.
									if (feedback.userid != 0) {
										ActivityNavigator.openUserProfileFrom(IxdaTiaGuanfangActivity.this, feedback.userid+"", 11);
									} else if(!TextUtils.isEmpty(feedback.stype) && feedback.stype.equals("2")){
										ActivityNavigator.openUserProfileFrom(IxdaTiaGuanfangActivity.this, feedback.userid+"", 11);
									} else {
										IntentUtils.openTag(IxdaTiaGuanfangActivity.this, "1", feedback.title, feedback.val, null, null , true,"", 4);
									}
								}else if(feedback.type==3) {
									if (!TextUtils.isEmpty(feedback.val)) {
											String url = feedback.val;
											// The common request params are joined with & when val
											// already has a query string, and with ? otherwise.
											// Example: a val ending in ?id=5 gets &params
											// appended, while a val with no ? gets ?params.
											if (url.contains("?")) {
												url += "&" + RequestParams.getCommonParams();
											} else {
												url += "?" + RequestParams.getCommonParams();
											}
											IntentUtils.openShareWebPage(IxdaTiaGuanfangActivity.this, feedback.title, url, ImageUrlUtils.getImageUrl(feedback.pic), feedback.is_share);
									}
								}else if(feedback.type==4){//商城跳转
									ActivityNavigator.openWebView(
											IxdaTiaGuanfangActivity.this,
											getString(R.string.home_tangdoutuan),
											"http://shop.example/shop/index.php?"
													+ RequestParams
													.getCommonParams(),"");
								}
							}
						});
					}else{
						viewHolder3.picView.setImageResource(R.drawable.defaut_pic);
						viewHolder3.layout.setOnClickListener(null);
					}
					break;
				default:
					break;
			}

			return convertView;
		}
	}

	//获取视频信息
	public class VideoInfoTask extends AsyncTask<String,Void,Videoinfo>
	{
		/**
		 * Fetches the Videoinfo for videoId off the main thread; any params given to execute are
		 * ignored. error is written in doInBackground and read in showResult, which runs on the
		 * main thread after the background work completes.
		 */
		private Exception error=null;
		private String videoId;
		public VideoInfoTask(String videoId)
		{
			this.videoId=videoId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Clears videoTask, then starts playback when no exception was caught. Otherwise it shows
		 * a toast built by ScreenUtils2.getErrorMessage from the exception and getinfo_failed.
		 */
		protected void showResult(Videoinfo result)
		{
			super.onPostExecute(result);
			videoTask=null;
			if(error==null){
				IntentUtils.startVideoPlay(IxdaTiaGuanfangActivity.this, result, "糖豆官方", "图片", "", "");
			}else {
				ToastUtils.getInstance().showToast(getApplicationContext(),ScreenUtils2.getErrorMessage(getApplicationContext(), error, R.string.getinfo_failed));
			}
		}
		protected void clearTask(Videoinfo result)
		{
			videoTask=null;
		}

		@Override
		protected void onPostExecute(Videoinfo result) {
			showResult(result);
		}

		/**
		 * Cancellation only drops the task reference, and nothing is played.
		 */
		@Override
		protected void onCancelled(Videoinfo result) {
			clearTask(result);
		}

		@Override
		protected Videoinfo doInBackground(String... params) {
			// Exceptions are kept in error instead of being thrown, so showResult can report them
			// on the main thread. In that case the method returns null.
			Videoinfo videoinfo=null;
			try {
				videoinfo=RpcClient.getInstance(getApplicationContext()).getVideoInfo(videoId);
			} catch (Exception e) {
				e.printStackTrace();
				error=e;
			}
			return videoinfo;
		}
	}

    /**
     * Posts replyContent, with onStart showing a progress dialog. On success, a local Feedback
     * with is_admin "0" and the current time is appended, so the message appears at once without
     * reloading the list.
     */
    private void sendFeedback2() {
        RpcClient2.getInstance().request(IxdaTiaGuanfangActivity.this, RpcClient2.getApi().sendFeedback(replyContent),new RpcCallback<Object>(){

            @Override
            public void onFailure(String message, int errorCode) throws Exception {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                sendButton.setEnabled(true);
                ToastUtils.getInstance().showToast(getApplicationContext(), message);
            }

            @Override
            public void onStart() throws Exception {
                super.onStart();
                // Any dialog left over from an earlier send is dismissed before a new one replaces
                // the field.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(IxdaTiaGuanfangActivity.this, "正在提交...", "请稍候");
                progressDialog.show();
            }

            @Override
            public void onSuccess(Object result, RequestInfo requestinfo) throws Exception {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }

                // The stored comment draft is cleared only after the server has accepted the
                // message.
                PrefUtils.clearCommentDraft();
                ToastUtils.getInstance().showToast(getApplicationContext(), "留言成功");
                Feedback feedback=new Feedback();
                feedback.is_admin="0";
                feedback.time= TimeUtils2.getCurrentTime();
                feedback.content=replyContent;
                feedbacks.add(feedback);
                // As in loadFeedback, transcript scrolling is paused while the list jumps to the
                // new last row, then restored after one second.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                adapter.notifyDataSetChanged();
                // 显示最新记录
                listView.setSelection(feedbacks.size()-1);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if(listView!=null) {
                            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        }
                    }
                }, 1000);
                // Clearing the input also runs afterTextChanged, which keeps the send button
                // disabled. A failed send instead re-enables it in onFailure.
                edtReply.setText("");
                ScreenUtils2.hideSoftInput(IxdaTiaGuanfangActivity.this);
            }

        });
    }

}
