/*
 * Full-screen, undimmed comment-input dialog that opens the soft keyboard shortly after it is
 * built. It reports sends, @-mention triggers, layout changes and keyboard closing through a
 * single InputBoxListener. Views are bound with ButterKnife before setupListeners wires the text
 * watcher, the editor action, the layout listener and the click handlers. sendComment swaps
 * mention keys for their stored values before passing the text on and closing the dialog.
 */
package com.bokecc.dance.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.views.MentionEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DanceInputTextDialog extends Dialog {

    String TAG = DanceInputTextDialog.class.getSimpleName();
    @BindView(R.id.tvSend)
    TextView    tvSend;
    @BindView(R.id.edtReply)
    MentionEditText edtReply;
    @BindView(R.id.iv_comment_at)
    ImageView        mTvCommentAt;
    @BindView(R.id.layoutsend)
    LinearLayout     mLlSend;
    @BindView(R.id.rl_outside_view)
    View parent;
    private Context context;
    /**
     * Set on every layout change and reset to 0 by dismiss; it is only written to the logs.
     */
    private int lastKeyboardDiff=0;
    private InputBoxListener inputListener;
    /**
     * Time of the last detected keyboard opening, used to ignore a closing seen within 300 ms of
     * it.
     */
    private long lastKeyboardTime;
    /**
     * Replacement map applied in sendComment, where each key found in the comment is replaced by
     * its value. The map is set from showAtUser.
     */
    private HashMap<String, String> atUsers = new HashMap<>();
    /**
     * One-shot suppression flag: cleared when a mention is inserted and set back to true after the
     * next text change.
     */
    private boolean mentionEnabled = true;
    private int minHeight = 0;
    /**
     * Minimum change in the parent's bottom edge that counts as the keyboard opening or closing.
     */
    private int keyboardThreshold = 0;

    /**
     * ButterKnife.bind must run before setupListeners, because that method dereferences the bound
     * views.
     */
    public DanceInputTextDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.layout_dance_input_box);
        final Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // Match-parent size and zero dim make the dialog cover the screen without darkening what
        // lies behind it.
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        ButterKnife.bind(this);

        setupListeners();

        // A third of the screen height; for example, a 1920 px screen gives 640.
        keyboardThreshold = (ScreenUtils.getScreenHeight(this.context)) / 3;
    }

    public AppCompatEditText getEditText() {
        return edtReply;
    }

    public void setMentionEnabled(boolean mentionEnabled) {
        this.mentionEnabled = mentionEnabled;
    }

    private void setupListeners() {
        // The Timer fires on a background thread after 150 ms and cancels itself after one run. It
        // posts to the edit text so that focus and showSoftInput run on the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               timer.cancel();
                               edtReply.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       InputMethodManager inputManager = (InputMethodManager) DanceInputTextDialog.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                       if (null != inputManager) {
                                           edtReply.requestFocus();
                                           inputManager.showSoftInput(edtReply, 0);
                                       }
                                   }
                               });
                           }
                       },
                150);

        // Matches "@" followed by one or more non-space characters, as few as possible, and then a
        // space.
        edtReply.setPattern("@([^ ]{1,}?) ");
        edtReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the text is non-empty.
                if (s.length() > 0) {
                    tvSend.setEnabled(true);
                    tvSend.setBackgroundResource(R.drawable.send);
                } else {
                    tvSend.setEnabled(false);
                    tvSend.setBackgroundResource(R.drawable.send_disable);
                }

                int i = edtReply.getSelectionStart();
                String s2 = s.toString();

                // Checks the character just before the cursor. With the cursor at 0 it falls back
                // to checking whether the whole text ends with "@".
                if (i >= 1) {
                    char a = s2.charAt(i - 1);
                    if ((String.valueOf(a).equals("@") || String.valueOf(a).equals("@")) && mentionEnabled && null != inputListener) {
                        inputListener.onAtTriggered(true);
                    }
                } else {
                    if ((s.toString().endsWith("@") || s.toString().endsWith("@")) && mentionEnabled && null != inputListener) {
                        inputListener.onAtTriggered(true);
                    }
                }
                // Re-arms triggering so the suppression from onMentionInserted covers only this
                // one text change.
                mentionEnabled = true;
            }
        });

        edtReply.setOnMentionInputListener(new MentionEditText.OnMentionInputListener() {
            @Override
            public void onMentionStart() {

            }

            @Override
            public void onMentionInserted() {
                // Stops the "@" of a mention that was just inserted from firing onAtTriggered
                // again.
                mentionEnabled = false;
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the edit text a "-1" tag when none was set, then sends the trimmed text.
                if (edtReply.getTag() == null) {
                    edtReply.setTag("-1");
                }
                sendComment(edtReply.getText().toString()
                        .trim());
            }
        });
        edtReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A hardware Enter arrives as IME_NULL with a key event. The key-up is consumed
                // without action, and only the key-down is treated as DONE, so one press sends
                // once.
                if (actionId == EditorInfo.IME_NULL && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    actionId = EditorInfo.IME_ACTION_DONE;
                }
                switch (actionId) {
                    // SEND closes the dialog without sending; DONE and Enter send the text as
                    // typed, without trimming.
                    case EditorInfo.IME_ACTION_SEND:
                        dismiss();
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                        handled = true;
                        sendComment(edtReply.getText()
                                .toString());
                        break;
                }
                return handled;
            }
        });

        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // add support for window level callbacks
                if (DanceInputTextDialog.this.inputListener != null)
                    DanceInputTextDialog.this.inputListener.onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

                Rect r = new Rect();

                if (getWindow() != null) {
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int realHeight = getWindow().getDecorView().getRootView().getHeight();
                    // Height of the area hidden below the visible frame; for example, a root
                    // height of 1920 and r.bottom of 1200 give 720.
                    int heightDifference = realHeight - r.bottom;

                    LogUtils.debug(TAG, " heightDifference : " + heightDifference + " mLastDiff : " + lastKeyboardDiff);

                    lastKeyboardDiff = heightDifference;

                    // A bottom edge that shrinks by more than the threshold means the keyboard
                    // opened, for example from 1920 to 1100 with a threshold of 640. The zero
                    // checks skip the first layout pass, when there is no earlier size.
                    if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold)) {
                        LogUtils.debug(TAG, " 监听到软键盘弹起...");
                        lastKeyboardTime = System.currentTimeMillis();
                    } else if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold)) {
                        if (lastKeyboardTime > 0 && (System.currentTimeMillis() - lastKeyboardTime) > 300) {
                            LogUtils.debug(TAG, "监听到软件盘关闭...");
                            if (null != inputListener) {
                                inputListener.onKeyboardClosed(true);
                            }
                        }
                    }

                    Log.d("key_height", "curr_diff =" + heightDifference + " last_diff =" + lastKeyboardDiff);
                }
            }
        });

        // A tap outside the input area reports the keyboard as closed and hides it.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != inputListener) {
                    inputListener.onKeyboardClosed(true);
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                ScreenUtils2.hideSoftInput(context, parent);
            }
        });

        // Unlike typing "@", the @ button always triggers with show set to false and ignores
        // mentionEnabled.
        mTvCommentAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != inputListener) {
                    inputListener.onAtTriggered(false);
                }
            }
        });
    }

    /**
     * Requires inputListener to be set for non-empty text, since it is called without a null
     * check. Empty text only shows a toast.
     */
    private void sendComment(String comment) {
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.getInstance().showToast(context, "请输入评论内容");
        } else {
            // Each key found in the comment is replaced everywhere; for example, if "@a" maps to
            // "X", "hi @a" becomes "hi X".
            for (Map.Entry<String, String> entry : atUsers.entrySet()) {
                System.out.println("key= " + entry.getKey() + " and value= "
                        + entry.getValue());
                String key = entry.getKey();
                if (comment.contains(key)) {
                    comment = comment.replace(key, entry.getValue());
                }
            }
            LogUtils.debug(TAG, comment);
            inputListener.onSend(comment);
            // Clearing the text runs afterTextChanged, which disables the send button again before
            // the dialog is dismissed.
            edtReply.setText("");
            inputListener.onKeyboardClosed(true);
            ScreenUtils2.hideSoftInput(context, parent);
            dismiss();
        }
    }

    /**
     * Keeps the caller's map itself rather than a copy, pre-fills the name followed by a space,
     * and puts the cursor at the end.
     */
    public void showAtUser(String userName, HashMap<String, String> users) {
        this.atUsers = users;
        edtReply.setAtUser(true);
        edtReply.setText(userName + " ");
        edtReply.setSelection(edtReply.getText()
                .length());
    }

    public void setInputListener(InputBoxListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Resets the keyboard-height tracker so the next showing starts from 0.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        lastKeyboardDiff = 0;
    }

    /**
     * Every callback from the dialog goes through this one listener; setInputListener replaces any
     * earlier one.
     */
    public interface InputBoxListener {
        void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);

        void onSend(String text);

        void onKeyboardClosed(boolean closed);

        void onAtTriggered(boolean show);
    }
}
