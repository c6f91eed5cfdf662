/*
 * Shows a paged list of the user's messages of one kind, chosen by the "msgtype" extra: comments,
 * replies and @s (0), praised comments (1) or likes (2). In kind 0 the user can also reply inline.
 * A refresh and a scroll near the end both go through loadMessages, which fetches a page with
 * RpcClient2 into the shared messages list that MessageAdapter draws; the fields page, hasMore and
 * loading control the paging. Tapping a comment row opens the send bar and stores that row's index
 * as the send button's tag. Sending runs validateReply and then SendCommentTask, which marks that
 * row as replied. Users picked on the @ screen come back through onActivityResult into atUserMap,
 * which validateReply uses to rewrite names. Tapping a video thumbnail runs VideoInfoTask to fetch
 * the video and open a player.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.DateUtil;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.report.PageReport;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.interfacepack.listener.TextLinkClickListener;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.MentionEditText;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.MessageNormal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageTeamActivity extends BaseActivity implements
        AbsListView.OnScrollListener {

    /**
     * Backing list shared with the adapter, which keeps this same instance, so it is cleared and
     * appended in place and never replaced.
     */
    private ArrayList<MessageNormal> messages;
    private ListView listView;
    private MessageAdapter adapter;
    private TextView emptyText;
    private ImageView emptyImage;

    private View footerView;
    private TextView loadingText;
    private ProgressBar loadingProgress;
    private TextView sendButton, backText, titleText, finishText;
    public MentionEditText edtReply;
    private LinearLayout sendLayout, parentLayout;
    private String replyContent;
    private SendCommentTask commentTask;
    private ImageView backImage, finishImage, atButton;
    private VideoInfoTask videoInfoTask;

    private View emptyView;
    /**
     * 0 means comments/replies/@, 1 means praised comments and 2 means likes. It selects the
     * title, the empty-view text, the request's "ac" value and how rows are filled.
     */
    private int msgType = 0;

    private HashMap<String, String> atUserMap = new HashMap<String, String>();
    /**
     * Only written and logged by the layout listener; nothing branches on it.
     */
    private int lastHeightDiff = 0;
    /**
     * One third of the screen height; a bottom-edge jump larger than this counts as the keyboard
     * opening or closing. Example: a 1920 px screen gives 640.
     */
    private int keyboardThreshold = 0;
    /**
     * Time the keyboard was last seen opening; a close detected within 300 ms of it is ignored.
     */
    private long lastKeyboardShowTime;
    /**
     * Draft text and reply target saved before the @ picker opens, and restored in
     * onActivityResult.
     */
    private String savedText, replyTag;
    /**
     * True while a page request is in flight. It stops refresh and scroll loading from
     * overlapping.
     */
    private boolean loading = false;
    /**
     * Next page to request. It starts at 1, startRefresh resets it to 1, and it is incremented
     * only after a non-empty page arrives.
     */
    private int page = 1;
    /**
     * Cleared by an empty or short page, which stops scroll loading. startRefresh does not set it
     * back to true.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_team);

        // Read before the init calls, because each of them branches on msgType.
        msgType = getIntent().getIntExtra("msgtype", 0);
        initTitleBar();
        initReplyViews();
        initListView();
        handleNotificationIntent();
        startRefresh();
        // Set after the layout listener is registered. Layout callbacks only arrive after onCreate
        // returns, so the threshold is in place by then.
        keyboardThreshold = ScreenUtils.getScreenHeight(getApplicationContext()) / 3;
    }

    /**
     * Acts only when the activity was opened from a push: it runs the global push-click hook,
     * reports the click to the server and records a page report.
     */
    private void handleNotificationIntent() {
        boolean isnotification = getIntent().getBooleanExtra("notification",
                false);
        String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
        String job_id = getIntent().getStringExtra("job_id");

        if (isnotification) {
            // 点推送
            if (GlobalApplication.iPushClickOrDismiss != null) {
                GlobalApplication.iPushClickOrDismiss.onClick();
            }

            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("vid", "");
            hashMap.put("tag", "1");
            hashMap.put("type", type);
            hashMap.put("job_id", job_id);
            hashMap.put("time", TimeUtils2.getCurrentTime());
            // Passing a null callback means the response to this report is ignored.
            RpcClient2.getInstance().request(MessageTeamActivity.this, RpcClient2.getApi().addNotification(hashMap), null);

            String source = IntentUtils.getPageName(null, MessageTeamActivity.class
                    .getSimpleName());
            PageReport track = new PageReport(source, "推送页", "");
            track.report(this);

        }
    }

    private void initTitleBar() {
        backText = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        backImage = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        finishText = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
        finishImage = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);

        backText.setVisibility(View.VISIBLE);
        // Any msgType other than 0, 1 or 2 leaves the title text as the layout set it.
        if (msgType == 0) {
            titleText.setText("评论/回复/@");
        } else if (msgType == 1) {
            titleText.setText("评论被赞");
        } else if (msgType == 2) {
            titleText.setText("喜欢");
        }
        titleText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @SuppressLint("NewApi")
    private void initReplyViews() {
        atButton = (ImageView) findViewById(R.id.iv_comment_at);
        sendLayout = (LinearLayout) findViewById(R.id.layoutsend);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        // The send bar starts hidden; handleItemClick shows it when a comment row is tapped.
        sendLayout.setVisibility(View.GONE);
        // The reply widgets are looked up and wired only for msgType 0; in the other modes
        // sendButton and edtReply stay null.
        if (msgType == 0) {
            sendButton = (TextView) findViewById(R.id.tvSend);
            edtReply = (MentionEditText) findViewById(R.id.edtReply);
            // A mention is "@", then one or more non-space characters, ending at the first space,
            // so "@Amy hi" marks "@Amy ".
            edtReply.setPattern("@([^ ]{1,}?) ");
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the row index set by handleItemClick. A null tag means no row
                    // was chosen, so the click does nothing.
                    if (v.getTag() != null) {
                        // validateReply returns true for an empty or too-long reply, so only a
                        // false result goes on to send.
                        if (!validateReply()) {
                            int index = (Integer) v.getTag();
                            MessageNormal message = messages.get(index);
                            startSendComment(message, index);
                        }
                    }
                }
            });

            edtReply.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Send is only enabled while there is text to send
                    if (s.length() > 0) {
                        sendButton.setEnabled(true);
                        sendButton.setBackgroundResource(R.drawable.send);
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setBackgroundResource(R.drawable.send_disable);
                    }
                }
            });
            edtReply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A logged-out user is sent to login on tapping the box; the box itself stays
                    // editable.
                    if (!AccountManager.isLogin()) {
                        IntentUtils.startLogin((Context) MessageTeamActivity.this);
                    }
                }
            });

            // Detects the soft keyboard from changes to the parent layout's bottom edge, because
            // the activity gets no direct keyboard event.
            parentLayout
                    .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top,
                                                   int right, int bottom, int oldLeft, int oldTop,
                                                   int oldRight, int oldBottom) {
                            Rect r = new Rect();
                            Window window = getWindow();
                            if (window != null) {
                                window.getDecorView()
                                        .getWindowVisibleDisplayFrame(r);
                                // Part of the root view covered below the visible frame, which is
                                // roughly the keyboard height; it is only logged.
                                int heightDiff = window.getDecorView()
                                        .getRootView().getHeight() - r.bottom;
                                LogUtils.debug(
                                        "DanceInputTextDialog",
                                        " heightDifference : " + heightDiff
                                                + " mLastDiff : "
                                                + lastHeightDiff);
                                lastHeightDiff = heightDiff;

                                // A large jump of the bottom edge means the soft keyboard opened or closed
                                if (oldBottom != 0 && bottom != 0
                                        && oldBottom - bottom > keyboardThreshold) {
                                    LogUtils.debug("DanceInputTextDialog",
                                            " 监听到软键盘弹起...");
                                    lastKeyboardShowTime = System
                                            .currentTimeMillis();
                                } else if (oldBottom != 0 && bottom != 0
                                        && bottom - oldBottom > keyboardThreshold) {
                                    // A close within 300 ms of an opening is ignored, so a layout
                                    // swing right after the keyboard appears does not hide the
                                    // send bar.
                                    if (lastKeyboardShowTime > 0
                                            && (System.currentTimeMillis() - lastKeyboardShowTime) > 300) {
                                        LogUtils.debug("DanceInputTextDialog",
                                                "监听到软件盘关闭...");
                                        // Closing the keyboard hides the bar but keeps the hint
                                        // and the send button's tag.
                                        sendLayout.setVisibility(View.GONE);
                                    }
                                }
                                Log.d("key_height", "curr_diff =" + heightDiff
                                        + " last_diff =" + lastHeightDiff);
                            }
                        }
                    });
        }

        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft and tag are saved here because onActivityResult replaces the box text
                // with the picked names.
                savedText = edtReply.getText().toString();
                if (edtReply.getTag() != null) {
                    replyTag = edtReply.getTag().toString();
                }
                if (AccountManager.isLogin()) {
                    // The chosen users come back through onActivityResult.
                    IntentUtils.startAtUser((Object) mActivity, AccountManager.getUserId());
                } else {
                    ToastUtils.getInstance().showToast(mActivity, "请先登录");
                    IntentUtils.startLogin((Context) mActivity);
                }
            }

        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reloads on return only when the list is empty, for example after a failed or offline
        // first load; a non-empty list is not refreshed.
        if (messages != null && messages.size() == 0) {
            startRefresh();
        }
    }

    /**
     * Replaces the @names with their tagged form; returns true when the reply is empty or too long.
     */
    private boolean validateReply() {
        // The result also goes into the replyContent field, which startSendComment then sends.
        // Each match is replaced with String.replace, so every occurrence is rewritten: "@Amy hi"
        // with "@Amy" mapped to "@Amy(TD7)" becomes "@Amy(TD7) hi". The 600-character limit is
        // checked after this rewrite, so the added tags count toward it.
        replyContent = edtReply.getText().toString().trim();
        Iterator iter = atUserMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            System.out.println("key= " + entry.getKey() + " and value= "
                    + (String) entry.getValue());
            String atUser = (String) entry.getKey();
            if (replyContent.contains(atUser)) {
                replyContent = replyContent.replace(atUser,
                        (String) entry.getValue());
            }
        }
        LogUtils.debug(TAG, replyContent);
        if (TextUtils.isEmpty(replyContent)) {
            ToastUtils.getInstance().showToast(getApplicationContext(), "请输入回复内容");
            return true;
        } else if (replyContent.length() > 600) {
            ToastUtils.getInstance().showToast(getApplicationContext(), "字数不能超过600哦");
            return true;
        } else {
            return false;
        }
    }

    private void initListView() {

        messages = new ArrayList<MessageNormal>();

        listView = (ListView) findViewById(R.id.listView);
        initFooterView();
        // The footer is added before setAdapter, because on older platform versions addFooterView
        // after setAdapter throws.
        try {
            listView.addFooterView(footerView);
        } catch (Exception e) {

        }
        adapter = new MessageAdapter(messages, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // A touch-down on the list while the send bar is open clears the reply target and hides
        // the keyboard. The keyboard-close detection then hides the bar. Returning false lets the
        // list still scroll and receive clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && sendLayout.getVisibility() == View.VISIBLE) {
                    edtReply.setHint("");
                    sendButton.setTag(null);
                    replyTag = "";
                    ScreenUtils2.hideSoftInput(MessageTeamActivity.this);
                }
                return false;
            }
        });

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        // Inflated without a parent; initEmptyView attaches it to the list's parent.
        emptyView = getLayoutInflater().inflate(
                R.layout.empty_watchhistory_view, null, false);

        initEmptyView();
    }

    public void startRefresh() {
        // Skipped while a page request is running.
        if (loading)
            return;
        // Resetting to page 1 makes the next successful load replace the list instead of appending
        // to it.
        page = 1;
        if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {

            // An unknown msgType sends an empty "ac" value.
            String type = "";
            if (msgType == 0) {
                type = "comment";
            } else if (msgType == 1) {
                type = "praise";
            } else if (msgType == 2) {
                type = "goods";
            }
            loadMessages(type);

        } else {
            Handler handler = new Handler();
            // Offline, a toast and the empty view appear after a 500 ms delay; nothing is
            // requested.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(getApplicationContext(),
                            "网络连接失败!请检查网络是否打开");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }, 500);
        }

    }

    /**
     * The empty view's text and image start hidden. setEmptyView lets the list show or hide the
     * container, while loadMessages reveals the text and image only after an empty first page, so
     * no empty message appears during the first load.
     */
    private void initEmptyView() {
        emptyText = (TextView) emptyView.findViewById(R.id.tvrotate);
        emptyImage = (ImageView) emptyView.findViewById(R.id.ivphoto);
        if (msgType == 0) {
            emptyText.setText("暂时还没有评论/回复哦");
        } else if (msgType == 1) {
            emptyText.setText("还没有评论被赞哦");
        } else if (msgType == 2) {
            emptyText.setText("还没有收到喜欢哦");
        }
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        emptyView.setVisibility(View.GONE);
        listView.setEmptyView(emptyView);
    }

    /**
     * Fetches the current page for the given "ac" type. The callbacks update the shared list and
     * the paging fields, and return with loading cleared.
     */
    private void loadMessages(String type) {

        if (loading)
            return;

        // Set before the request so that calls made during it are rejected by the guard above.
        loading = true;

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("ac", type);
        hashMap.put("page", page);

        RpcClient2.getInstance().request(this, RpcClient2.getApi().getMyMessage(hashMap), new RpcCallback<ArrayList<MessageNormal>>() {

            @Override
            public void onSuccess(ArrayList<MessageNormal> data, RpcResponse.RequestInfo requestInfo) throws Exception {
                // Cleared first so the next scroll or refresh can load again.
                loading = false;
                if (data == null || data.size() == 0) {
                    // An empty first page means the user has no messages; an empty later page
                    // means the end was reached.
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        hasMore = false;
                        hideFooter();
                    }
                } else if (data != null && data.size() > 0) {
                    // Page 1 replaces the contents, as after a refresh; later pages append.
                    if (page == 1) {
                        messages.clear();
                        messages.addAll(data);
                    } else {
                        messages.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                    page++;
                    // A page shorter than the server's page size is the last one. Example: a page
                    // size of 20 and 12 items received sets hasMore to false.
                    if (data.size() < requestInfo.getPageSize()) {
                        hasMore = false;
                        hideFooter();
                    }
                } else {
                    if (page != 1) {
                        hasMore = false;
                        footerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String err, int code) throws Exception {
                // On failure page and hasMore stay as they were, so the next scroll near the end
                // requests the same page again.
                loading = false;
                hideFooter();
                ToastUtils.getInstance().showToast(MessageTeamActivity.this, err);
            }
        });
    }

    private void initFooterView() {
        footerView = getLayoutInflater().inflate(R.layout.com_loadmore, null);
        loadingText = (TextView) footerView.findViewById(R.id.tvLoadingMore);
        loadingProgress = (ProgressBar) footerView
                .findViewById(R.id.progressBar1);
        // Hidden until showFooter runs for a scroll load.
        footerView.setVisibility(View.GONE);
    }

    private void hideFooter() {
        footerView.setVisibility(View.GONE);
    }

    private void showFooter() {
        footerView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.loading_text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 230 is handled as the @ picker's result, a list of Members in the "atuser"
        // extra.
        if (requestCode == 230) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Members> list = (ArrayList<Members>) data
                        .getSerializableExtra("atuser");
                StringBuilder stringBuilder = new StringBuilder();
                // An empty list changes nothing and keeps savedText.
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Members members = list.get(i);
                        if (members.isAt) {
                            // Only members flagged isAt are added. Example: Amy (id 7, isAt) and
                            // Bob (not isAt) add the entry "@Amy" to "@Amy(TD7)" and put "@Amy "
                            // into the box.
                            atUserMap.put("@" + members.getName(), "@" + members.getName() + "(TD" + members.getId() + ")");
                            stringBuilder.append("@").append(members.getName()).append(" ");
                        }
                    }
                    edtReply.setAtUser(true);
                    // A saved draft comes first, followed by a space and then the names.
                    if (!TextUtils.isEmpty(savedText)) {
                        edtReply.setText(savedText + " " + stringBuilder.toString() + " ");
                    } else {
                        edtReply.setText(stringBuilder.toString() + " ");
                    }
                    // Restores the reply target that was saved before the picker opened.
                    if (!TextUtils.isEmpty(replyTag)) {
                        sendButton.setTag(replyTag);
                    }
                    // The cursor goes to the end, and focus and the keyboard are given back so the
                    // user can keep typing.
                    edtReply.setSelection(edtReply.getText().length());
                    edtReply.requestFocus();
                    edtReply.setFocusableInTouchMode(true);
                    edtReply.setFocusable(true);
                    ScreenUtils2.showSoftInput(mActivity);
                    savedText = "";
                }
            }
        }

    }

    private void startSendComment(MessageNormal message, int index) {
        // Only one send runs at a time; clicks while commentTask is set are dropped until the task
        // clears it. The text comes from replyContent as set by validateReply, and the target is
        // the message's cid.
        if (commentTask == null) {
            commentTask = new SendCommentTask(replyContent, message.cid, index);
            TaskExecutor.execute(commentTask, new String[]{""});
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when the last visible position is within two of the count, which
        // includes the footer. Example: 20 messages plus the footer give a count of 21, so loading
        // starts once position 19 is visible. This runs on every scroll-state change, and hasMore
        // and loading keep it from repeating.
        if (listView.getLastVisiblePosition() >= listView.getCount() - 2) {
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                if (hasMore && !loading) {
                    showFooter();
                    String type = "";
                    if (msgType == 0) {
                        type = "comment";
                    } else if (msgType == 1) {
                        type = "praise";
                    } else if (msgType == 2) {
                        type = "goods";
                    }
                    loadMessages(type);
                }
            } else {
                ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onBackPressed() {
        boolean isnotification = getIntent().getBooleanExtra("notification",
                false);
        // When opened from a push, the main screen is opened before this activity finishes.
        if (isnotification) {
            ActivityNavigator.openMainFromScheme(MessageTeamActivity.this, false);
        }
        finish();
    }

    /**
     * Draws rows from the activity's shared messages list. getItemId returns 0 for every row, so
     * row ids carry no meaning.
     */
    class MessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<MessageNormal> items;
        private Activity activity;

        public MessageAdapter(ArrayList<MessageNormal> items, Activity activity) {
            super();
            this.items = items;
            this.inflater = activity.getLayoutInflater();
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_message_team,
                        parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MessageNormal msg = (MessageNormal) getItem(position);
            if (msg != null) {
                if (!TextUtils.isEmpty(msg.name)) {
                    holder.nameText.setText(msg.name);
                } else {
                    holder.nameText.setText("");
                }

                // In modes 1 and 2 the description is a fixed phrase; in mode 0 it is filled from
                // the comment below.
                if (msgType == 1) {
                    holder.descText.setText("给你点赞");
                } else if (msgType == 2) {
                    holder.descText.setText("喜欢了你");
                }

                // This Comment only carries text into ImageUrlUtils.setCommentText; it is not sent
                // anywhere.
                Comment comment = new Comment();
                comment.content = msg.content;
                comment.rename = msg.rename;
                comment.recontent = msg.recontent;
                if (msgType == 0) {
                    if (!TextUtils.isEmpty(msg.content)) {
                        holder.descText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handleItemClick(msg, position);
                            }
                        });
                        // The first flag passed to setCommentText differs with whether the message
                        // has reply content.
                        if (!TextUtils.isEmpty(comment.recontent)) {
                            ImageUrlUtils.setCommentText(activity, comment, holder.descText,
                                    true, false, new TextLinkClickListener() {
                                        @Override
                                        public void onClick(View widget, String url) {
                                            ActivityNavigator.openUserProfileFrom(activity, url, 22);
                                        }
                                    });
                        } else {
                            ImageUrlUtils.setCommentText(activity, comment, holder.descText,
                                    false, false, new TextLinkClickListener() {
                                        @Override
                                        public void onClick(View widget, String url) {
                                            ActivityNavigator.openUserProfileFrom(activity, url, 22);
                                        }
                                    });
                        }
                    } else {
                        holder.descText.setText("");
                    }
                }

                if (!TextUtils.isEmpty(msg.time)) {
                    holder.timeText.setText(DateUtil.formatTime(msg.time));
                } else {
                    holder.timeText.setText("");
                }
                if (!TextUtils.isEmpty(msg.avatar)) {
                    ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(msg.avatar),
                            holder.avatar,
                            R.drawable.default_round_head,
                            R.drawable.default_round_head);
                } else {
                    holder.avatar.setImageResource(R.drawable.default_round_head);
                }
                if (!TextUtils.isEmpty(msg.video_pic)) {
                    ImageLoader.loadImage(ImageUrlUtils.getImageUrl(msg.video_pic),
                            holder.videoPic, R.drawable.default_pic_small,
                            R.drawable.default_pic_small);
                } else {
                    holder.videoPic.setImageResource(R.drawable.defaut_pic);
                }
                // The row's title is always made invisible and never filled.
                holder.titleText.setVisibility(View.INVISIBLE);
                // In mode 0 the reply line shows the message's reply content; in the other modes
                // it shows the message's own content through the same recontent slot.
                if (msgType == 0) {
                    holder.replyText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handleItemClick(msg, position);
                        }
                    });
                    if (!TextUtils.isEmpty(msg.recontent)) {
                        holder.replyText.setVisibility(View.VISIBLE);
                        comment.recontent = msg.recontent;
                        ImageUrlUtils.setCommentText(activity, comment,
                                holder.replyText, false, true,
                                new TextLinkClickListener() {
                                    @Override
                                    public void onClick(View widget, String url) {
                                        ActivityNavigator.openUserProfileFrom(activity, url, 22);
                                    }
                                });
                    } else {
                        holder.replyText.setVisibility(View.GONE);
                        holder.replyText.setText("");
                    }
                } else {
                    if (!TextUtils.isEmpty(msg.content)) {
                        holder.replyText.setVisibility(View.VISIBLE);
                        comment.recontent = msg.content;
                        ImageUrlUtils.setCommentText(activity, comment,
                                holder.replyText, false, true,
                                new TextLinkClickListener() {
                                    @Override
                                    public void onClick(View widget, String url) {
                                        ActivityNavigator.openUserProfileFrom(activity, url, 22);
                                    }
                                });
                    } else {
                        holder.replyText.setVisibility(View.GONE);
                        holder.replyText.setText("");
                    }
                }

                // replyed is 1 for messages already answered; SendCommentTask also sets it locally
                // after a successful reply.
                if (msg.replyed == 1) {
                    holder.replyFlag.setVisibility(View.VISIBLE);
                    holder.vLine.setVisibility(View.VISIBLE);
                } else {
                    holder.replyFlag.setVisibility(View.GONE);
                    holder.vLine.setVisibility(View.GONE);
                }

                holder.videoPic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (msg != null) {
                            if (NetWorkHelper.isNetworkAvailable((Context) MessageTeamActivity.this)) {
                                // A status of "5" shows the 视频已删除 toast instead of fetching.
                                if ("5".equals(msg.status)) {
                                    ToastUtils.getInstance().showToast(mActivity,
                                            "视频已删除");
                                } else {
                                    // Each tap starts a new task and overwrites the reference,
                                    // whether or not one is already running.
                                    videoInfoTask = new VideoInfoTask(msg.vid);
                                    TaskExecutor.execute(videoInfoTask, new String[]{""});
                                }
                            } else {
                                ToastUtils.getInstance().showToast(MessageTeamActivity.this,
                                        "请检查网络是否连接好");
                            }
                        }

                    }
                });

                holder.commentView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleItemClick(msg, position);
                    }
                });

                holder.avatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openUserProfileFrom(MessageTeamActivity.this,
                                msg.uid, -1);
                    }
                });

                holder.nameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openUserProfileFrom(MessageTeamActivity.this,
                                msg.uid, -1);
                    }
                });
            }

            return convertView;
        }

        /**
         * Toggles the send bar for mode-0 messages whose type is "comment". Opening it sets the
         * "回复 name" hint and stores the row index as the send button's tag, which the send click
         * reads; closing it clears both. A status of "5" only shows a toast.
         */
        private void handleItemClick(MessageNormal message, int index) {
            if ("5".equals(message.status)) {
                ToastUtils.getInstance().showToast(mActivity, "视频已删除");
            } else if (msgType == 0 && "comment".equals(message.type)) {
                if (sendLayout.getVisibility() == View.VISIBLE) {
                    sendLayout.setVisibility(View.GONE);
                    edtReply.setHint("");
                    sendButton.setTag(null);
                    replyTag = "";
                    ScreenUtils2.hideSoftInput(MessageTeamActivity.this);
                } else {
                    sendLayout.setVisibility(View.VISIBLE);
                    edtReply.setHint("回复 " + message.name);
                    sendButton.setTag(index);
                    edtReply.requestFocus();
                    ScreenUtils2.showSoftInput(MessageTeamActivity.this);
                }
            }
        }

        /**
         * Holds the row's views, looked up once when the row is inflated and then reused through
         * the row's tag.
         */
        public class ViewHolder {
            public TextView nameText;
            public TextView descText;
            public TextView timeText;
            public TextView replyText;
            public TextView replyFlag;
            public TextView titleText;
            public View divider;
            public View replyBottomLine;
            public ImageView avatar;
            public ImageView videoPic;
            public View vLine;
            public RelativeLayout commentView;

            public ViewHolder(View view) {
                nameText = (TextView) view
                        .findViewById(R.id.tvCommentName);
                descText = (TextView) view.findViewById(R.id.tvDesc);
                replyText = (TextView) view
                        .findViewById(R.id.tvReplayDesc);
                replyFlag = (TextView) view
                        .findViewById(R.id.tvReplayFlag);
                timeText = (TextView) view
                        .findViewById(R.id.tvTime);
                titleText = (TextView) view
                        .findViewById(R.id.tvtitle);
                divider = view.findViewById(R.id.line);
                vLine = view.findViewById(R.id.v_line);
                replyBottomLine = view
                        .findViewById(R.id.line_Replay_bottom);

                avatar = (ImageView) view.findViewById(com.evdaro.dance.R.id.avatar);
                videoPic = (ImageView) view
                        .findViewById(R.id.iv_video_pic);
                commentView = (RelativeLayout) view.findViewById(R.id.rela_CommentView);
            }
        }
    }

    /**
     * Fetches one video's details in the background with RpcClient and opens a player on the UI
     * thread. An exception is kept in the error field and checked in onPostExecute.
     */
    public class VideoInfoTask extends AsyncTask<String, Integer, Videoinfo> {

        private String vid;
        private Exception error = null;

        public VideoInfoTask(String vid) {
            super();
            this.vid = vid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Videoinfo doInBackground(String... params) {
            return fetchVideoInfo(params);
        }

        @Override
        protected void onPostExecute(Videoinfo result) {
            onVideoInfoLoaded(result);
        }

        @Override
        protected void onCancelled(Videoinfo result) {
            onVideoInfoCancelled(result);
        }

        protected void onVideoInfoLoaded(Videoinfo result) {
            super.onPostExecute(result);

            // Cleared first so that a later tap starts a fresh task.
            videoInfoTask = null;
            if (error == null) {
                // Type 3 opens the compact player with a height scaled to the screen width.
                // Example: a 1080 px screen and a 720x1280 video give 1080 / 720 * 1280 = 1920.
                if (result.item_type == 3) {
                    // Display height scaled to the screen width
                    float f = ScreenUtils.getScreenWidth(GlobalApplication.getAppContext())
                            * 1.0f / result.width * result.height;
                    IntentUtils.startTinyVideoPlay(MessageTeamActivity.this,
                            result, "", "", "", "", f);
                } else {
                    IntentUtils.startVideoPlay(MessageTeamActivity.this,
                            result, "", "", "", "");
                }
            } else {
                // The toast shows a message derived from the caught exception, with getinfo_failed
                // as the fallback resource.
                ToastUtils.getInstance().showToast(MessageTeamActivity.this,
                        ScreenUtils2.getErrorMessage(MessageTeamActivity.this, error, R.string.getinfo_failed));
            }

        }

        protected void onVideoInfoCancelled(Videoinfo result) {
            // On cancel only the reference is cleared; no screen opens.
            videoInfoTask = null;
        }

        protected Videoinfo fetchVideoInfo(String... params) {
            Videoinfo result = null;
            try {
                result = RpcClient.getInstance(MessageTeamActivity.this).getVideoInfo(vid);
            } catch (Exception e) {
                e.printStackTrace();
                // Kept for onPostExecute, which runs on the UI thread and shows the error there.
                error = e;
            }
            return result;
        }
    }

    /**
     * Posts one reply in the background. The text, target id and row index are fixed when the task
     * is built, so later edits to the box do not change what is sent.
     */
    public class SendCommentTask extends AsyncTask<String, Integer, Comment> {
        private String replyId;
        private String replyContent;
        private int replyIndex = -1;
        private Exception error = null;

        public SendCommentTask(String replyContent, String replyId, int index) {
            super();
            this.replyContent = replyContent;
            this.replyId = replyId;
            this.replyIndex = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Comment doInBackground(String... params) {
            return sendComment(params);
        }

        @Override
        protected void onPostExecute(Comment result) {
            onCommentSent(result);
        }

        @Override
        protected void onCancelled(Comment result) {
            onCommentCancelled(result);
        }

        protected void onCommentSent(Comment result) {
            super.onPostExecute(result);
            // Re-enabled and cleared whether the send succeeds or fails, so the user can send
            // again.
            sendButton.setEnabled(true);
            commentTask = null;
            if (error == null) {
                ToastUtils.getInstance().showToast(MessageTeamActivity.this,
                        "评论成功");
                PrefUtils.recordComment();
                // Marks the replied row so its flag shows on redraw; -1 is only the field's
                // starting value.
                if (replyIndex != -1) {
                    messages.get(replyIndex).replyed = 1;
                    adapter.notifyDataSetChanged();
                }

                // On success the box, hint, tag and keyboard are reset and the bar is hidden. On
                // failure they stay as they were, so the user can retry.
                edtReply.setText("");
                edtReply.setHint("");
                edtReply.setTag(null);
                replyTag = "";
                ScreenUtils2.hideSoftInput(MessageTeamActivity.this);
                sendLayout.setVisibility(View.GONE);

            } else {
                String message = ScreenUtils2.getErrorMessage(MessageTeamActivity.this, error, R.string.comment_failed);
                ToastUtils.getInstance().showToast(MessageTeamActivity.this, message);
            }

        }

        protected void onCommentCancelled(Comment result) {
            // A cancelled send frees the button and the task slot in the same way.
            sendButton.setEnabled(true);
            commentTask = null;
        }

        protected Comment sendComment(String... params) {
            Comment result = null;
            try {
                result = RpcClient.getInstance(MessageTeamActivity.this).replyComment(replyContent, replyId);
            } catch (Exception e) {
                e.printStackTrace();
                // Recorded for onCommentSent to choose between the success and error paths.
                error = e;
            }
            return result;
        }
    }
}
