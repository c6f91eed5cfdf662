/*
 * Popup that takes text for either a new comment on a video or a reply to an existing comment,
 * chosen by the commentflag extra. The draft is saved to preferences as the text changes and is
 * restored when the popup opens. Pressing send disables the button, validates the text and starts
 * a ReplyTask, which makes the RPC call in the background and reports back through handleResult or
 * handleCancel. On success the popup hands a Comment or MessageNormal to the caller through
 * setResult, clears the draft and closes. On failure or cancel it re-enables send and clears
 * sendTask so the user can try again.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.views.EditTextSuper;
import com.ixdatia.datasdk.model.MessageNormal;

public class PopupActivity extends BaseActivity {
	private String videoId;
	private String userId;

	private String content;

	/**
	 * Id of the comment being replied to; doSend uses it only when commentFlag is false.
	 */
	private String commentId;
	// 评论还是回复的标识
	private boolean commentFlag = true;
	private String key;
	private EditTextSuper replyEdit;
	private TextView sendView;
	private String replyText;
	private ReplyTask sendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popupwidow);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		// 允许窗口与输入法交互
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 设置软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		videoId = getIntent().getStringExtra("vid");
		userId = getIntent().getStringExtra("uid");
		content = getIntent().getStringExtra("content");
		commentId = getIntent().getStringExtra("cid");
		key = getIntent().getStringExtra("key");
		// Defaults to false when the extra is absent, so such a launch sends a reply to cid rather
		// than a comment on vid.
		commentFlag = getIntent().getBooleanExtra("commentflag", false);
		setupViews();
		// Focus, together with SOFT_INPUT_STATE_ALWAYS_VISIBLE set above, brings up the keyboard
		// when the popup opens.
		replyEdit.requestFocus();
	}

	@SuppressLint("NewApi")
	private void setupViews() {
		findViewById(R.id.trasparentView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		sendView = (TextView) findViewById(R.id.tvSend);
		replyEdit = (EditTextSuper) findViewById(R.id.edtReply);

		sendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before validation so repeated taps cannot start more sends; it is
				// re-enabled here if validation fails, or by the task once it ends.
				sendView.setEnabled(false);
				if (validateReply()) {

					submitReply();
				} else {
					sendView.setEnabled(true);
				}
			}
		});
		replyEdit.setOnBackButtonListener(new EditTextSuper.OnBackButtonListener() {
			@Override
			public boolean onBackButton() {
				finish();
				return true;
			}
		});
		// Restores the last saved draft; the watcher below is added after setText, so restoring it
		// does not save it again.
		String text = PrefUtils.getCommentDraft(getApplicationContext());
		if (!TextUtils.isEmpty(text)) {
			replyEdit.setText(text);
		}
		replyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is not saved, so deleting everything leaves the previous non-empty
				// draft in preferences.
				if (s.length() > 0) {
					PrefUtils.saveCommentDraft(getApplicationContext(), s.toString());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private boolean validateReply() {
		boolean state = false;
		// Trimmed before the checks, so whitespace-only input counts as empty and the 600 limit
		// applies to the trimmed length; the trimmed text is also what gets sent.
		replyText = replyEdit.getText().toString().trim();
		if (TextUtils.isEmpty(replyText)) {
			ToastUtils.getInstance().showToast(getApplicationContext(), "请输入回复内容");
		} else if (replyText.length() > 600) {
			ToastUtils.getInstance().showToast(getApplicationContext(), "字数不能超过600哦");
		} else {
			state = true;
		}

		return state;
	}

	private void submitReply() {
		// sendTask guards against a second send: while it is non-null a tap starts nothing, and
		// handleResult or handleCancel set it back to null.
		if (sendTask == null) {
			sendTask = new ReplyTask(replyText, videoId, AccountManager.getUserId());
			// The single empty string reaches doSend but is not read; the RPC calls use only the
			// task and activity fields.
			TaskExecutor.execute(sendTask, new String[] { "" });
		}
	}

	public class ReplyTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Set by doSend on the background thread and read in handleResult afterwards; null means
		 * the RPC call returned without throwing.
		 */
		private Exception exception = null;
		private String replyText;
		private String videoId;
		private String userId;

		public ReplyTask(final String replyText, String videoId, String userId) {
			this.replyText = replyText;
			this.videoId = videoId;
			this.userId = userId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return doSend(params);
		}

		@Override
		protected void onCancelled(Boolean result) {
			handleCancel(result);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		protected void handleResult(Boolean result) {
			super.onPostExecute(result);

			// Success is judged by whether an exception was caught, not by the Boolean result.
			if (exception == null) {
				ToastUtils.getInstance().showToast(PopupActivity.this, "评论成功");
				Intent i;
				// commentFlag picks the result type: a Comment filled from the current account for
				// a video comment, or a MessageNormal holding only content and time for a reply.
				if (commentFlag) {
					Comment comment = new Comment();
					comment.avatar = AccountManager.getAvatar();
					comment.name = AccountManager.getName();
					comment.content = replyText;
					comment.time = TimeUtils2.getCurrentTime();
					comment.uid = AccountManager.getUserId();
					i = new Intent();
					i.putExtra("comment", comment);
					setResult(RESULT_OK, i);
				} else {
					MessageNormal message = new MessageNormal();
					message.content = replyText;
					message.time = TimeUtils2.getCurrentTime();
					i = new Intent();
					i.putExtra("reply", message);
					setResult(RESULT_OK, i);
				}
				// The draft is cleared only after a successful send, so a failed send keeps it for
				// the next attempt.
				PrefUtils.clearCommentDraft();
				sendView.setEnabled(true);
				sendTask = null;
				finish();
			} else {
				// Turns the caught exception into toast text, passing R.string.comment_failed
				// along with it.
				String str = ScreenUtils2.getErrorMessage(PopupActivity.this, exception,
						R.string.comment_failed);
				ToastUtils.getInstance().showToast(PopupActivity.this, str);
				sendView.setEnabled(true);
				sendTask = null;
			}
		}

		protected void handleCancel(Boolean result) {
			sendView.setEnabled(true);
			sendTask = null;
		}

		/**
		 * Runs on the background thread and makes one blocking RPC call: sendComment on videoId,
		 * or replyComment on commentId.
		 */
		protected Boolean doSend(String... strings) {
			Boolean result = false;
			try {
				// a comment on the video, or a reply to the comment cid
				if (commentFlag) {
					RpcClient.getInstance(PopupActivity.this).sendComment(videoId, replyText);
				} else {
					RpcClient.getInstance(PopupActivity.this).replyComment(replyText, commentId);
				}
				// Reached only if the RPC call returned normally; any exception leaves result
				// false and is kept for handleResult.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			return result;
		}

	}

}
