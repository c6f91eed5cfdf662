/*
 * Builds a centered follow prompt entirely in code from the Videoinfo given to setCallback.
 * setCallback must run before the first show, because onCreate reads videoInfo once to fill in the
 * avatar and name. The follow button runs follow(), which checks for an author uid, a pending
 * request and login before it sends a single request through ApiManager. Success notifies the
 * caller and dismisses the dialog; failure re-enables the button. The checkbox is only read back
 * through isDontShowAgain, and storing that choice is left to the caller.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.CircleImageView;
import com.bumptech.glide.Glide;

/**
 * 看完一位作者的视频后提示关注 TA：显示作者头像和名字，“关注” 发出关注请求，右上角关闭。
 * 勾选 “不再提示” 后 isDontShowAgain 为 true，由调用方保存。
 * 关注成功后发出 com.bokecc.dance.profile.follow 广播（带 uid），并回调 Callback.onFollow。
 */
public class FollowDialog extends Dialog {

    /**
     * Context for every view, Glide load, toast, login screen and the follow broadcast.
     */
    private final Activity activity;
    private Callback callback;
    private Videoinfo videoInfo;
    private CheckBox dontShowBox;
    private TextView followButton;
    /**
     * True while a follow request is pending; follow() ignores taps until the request succeeds or
     * fails.
     */
    private boolean requesting;

    public FollowDialog(Activity activity) {
        super(activity, R.style.NewDialog);
        this.activity = activity;
        // Outside taps do not close the dialog. It ends through the close icon, a successful
        // follow, or a back press, and a back press skips Callback.onClose.
        setCanceledOnTouchOutside(false);
    }

    /**
     * @param videoInfo 正在看的视频，作者信息（uid、name、avatar）从这里取
     */
    public void setCallback(Callback callback, Videoinfo videoInfo) {
        // Call before the dialog is first shown; onCreate reads videoInfo only once, when it
        // builds the views.
        this.callback = callback;
        this.videoInfo = videoInfo;
    }

    public boolean isDontShowAgain() {
        // Returns false until onCreate has built the checkbox, so a dialog that was never shown
        // reports false.
        return dontShowBox != null && dontShowBox.isChecked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // The width is 290 dp in pixels, e.g. 580 px at density 2; the height wraps the built
            // content.
            window.setLayout(dp(290), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View buildContent() {
        FrameLayout root = new FrameLayout(activity);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        // White card with 8 dp corners. The FrameLayout root lets the close icon sit on top of the
        // content column.
        root.setBackgroundDrawable(background);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(dp(20), dp(24), dp(20), dp(16));
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        CircleImageView avatarView = new CircleImageView(activity);
        avatarView.setImageResource(R.drawable.default_round_head);
        content.addView(avatarView, new LinearLayout.LayoutParams(dp(64), dp(64)));
        // The default head stays when there is no avatar. Otherwise Glide loads the resolved image
        // url, with the same drawable as the placeholder.
        String avatar = videoInfo != null ? videoInfo.avatar : null;
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(activity).load(ImageUrlUtils.getImageUrl(avatar))
                    .placeholder(R.drawable.default_round_head).into(avatarView);
        }

        TextView nameView = new TextView(activity);
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setGravity(Gravity.CENTER);
        // A missing videoInfo or name shows an empty line instead of the text null.
        nameView.setText(videoInfo != null && !TextUtils.isEmpty(videoInfo.name) ? videoInfo.name : "");
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = dp(10);
        content.addView(nameView, nameParams);

        TextView tipView = new TextView(activity);
        tipView.setTextColor(Color.parseColor("#666666"));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipView.setGravity(Gravity.CENTER);
        tipView.setText("喜欢TA的舞蹈就关注TA吧，第一时间看到TA的新舞");
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = dp(8);
        content.addView(tipView, tipParams);

        followButton = new TextView(activity);
        followButton.setText("关注");
        followButton.setTextColor(Color.WHITE);
        followButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        followButton.setGravity(Gravity.CENTER);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(Color.parseColor("#FF5C3E"));
        buttonBackground.setCornerRadius(dp(20));
        followButton.setBackgroundDrawable(buttonBackground);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(40));
        buttonParams.topMargin = dp(18);
        content.addView(followButton, buttonParams);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });

        dontShowBox = new CheckBox(activity);
        dontShowBox.setText("不再提示");
        dontShowBox.setTextColor(Color.parseColor("#999999"));
        dontShowBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boxParams.topMargin = dp(8);
        content.addView(dontShowBox, boxParams);

        ImageView closeView = new ImageView(activity);
        closeView.setImageResource(R.drawable.btn_close);
        closeView.setPadding(dp(10), dp(10), dp(10), dp(10));
        // Added after the content so it is drawn above it in the top-right corner. The 10 dp
        // padding inside the 40 dp box leaves a 20 dp icon with a larger tap area.
        root.addView(closeView, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.TOP | Gravity.RIGHT));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClose runs before dismiss, and only for this icon.
                if (callback != null) {
                    callback.onClose();
                }
                dismiss();
            }
        });
        return root;
    }

    private void follow() {
        final String uid = videoInfo != null ? videoInfo.uid : null;
        // With no author uid, or with a request already in flight, the tap does nothing.
        if (TextUtils.isEmpty(uid) || requesting) {
            return;
        }
        // A logged-out user gets a toast and the login screen. The dialog stays open and no
        // request is sent.
        if (!AccountManager.isLogin()) {
            ToastUtils.getInstance().showToast(activity, "请先登录");
            IntentUtils.startLogin(activity);
            return;
        }
        requesting = true;
        // The flag and the disabled button together block repeat taps while the request runs.
        followButton.setEnabled(false);
        ApiManager.getInstance().request(ApiManager.getBasicService2().follow_user(uid, ""),
                new ResultListener<Object>() {
                    @Override
                    public void onSuccess(Object data, PageCallback.PageInfo pageInfo) {
                        // On success the button stays disabled; the dialog is dismissed instead.
                        requesting = false;
                        ToastUtils.getInstance().showToast(activity, "关注成功");
                        Intent intent = new Intent("com.bokecc.dance.profile.follow");
                        intent.putExtra("uid", uid);
                        activity.sendBroadcast(intent);
                        if (callback != null) {
                            callback.onFollow();
                        }
                        // isShowing skips dismiss if the dialog was already closed during the
                        // request. The toast, broadcast and onFollow still run in that case.
                        if (isShowing()) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // Failure enables the button again for another try. The server message is
                        // shown when present, otherwise a default text.
                        requesting = false;
                        if (followButton != null) {
                            followButton.setEnabled(true);
                        }
                        ToastUtils.getInstance().showToast(activity,
                                TextUtils.isEmpty(msg) ? "关注失败，请稍后再试" : msg);
                    }
                });
    }

    private int dp(float value) {
        // Converts dp to pixels with the activity's display metrics and truncates the result, e.g.
        // 20 dp at density 2.75 gives 55 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * Both methods are called before dismiss: onFollow after a successful request, onClose after
     * the close icon is tapped.
     */
    public interface Callback {
        /**
         * 关注成功
         */
        void onFollow();

        /**
         * 用户点了关闭
         */
        void onClose();
    }
}
