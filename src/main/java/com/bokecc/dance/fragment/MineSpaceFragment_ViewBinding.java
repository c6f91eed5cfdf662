package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class MineSpaceFragment_ViewBinding<T extends MineSpaceFragment>implements Unbinder {
    protected T target;

    private View closeView;

    public MineSpaceFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mTvShareWeixin = Utils.findRequiredViewAsType(source, R.id.tvShareWeixin, "field 'mTvShareWeixin'", ImageView.class);
        target.mTvShareWeixinQuan = Utils.findRequiredViewAsType(source, R.id.tvShareWeixinQuan, "field 'mTvShareWeixinQuan'", ImageView.class);
        target.mTvShareqq = Utils.findRequiredViewAsType(source, R.id.tvShareqq, "field 'mTvShareqq'", ImageView.class);
        target.mTvQQZone = Utils.findRequiredViewAsType(source, R.id.tvQQZone, "field 'mTvQQZone'", ImageView.class);
        target.mTvShareDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'mTvShareDownload'", ImageView.class);
        target.mIvPicture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'mIvPicture'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.iv_share_close, "field 'mIvShareClose' and method 'onViewClicked'");
        target.mIvShareClose = Utils.castView(view, R.id.iv_share_close, "field 'mIvShareClose'", ImageView.class);
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.mShareToFriend = Utils.findRequiredView(source, R.id.shareToFriend, "field 'mShareToFriend'");

        target.mRlMedalHintContainer =  Utils.findRequiredViewAsType(source, R.id.rl_medal_hint_container, "field 'mRlMedalHintContainer'", RelativeLayout.class);
        target.mTvHintDispose = Utils.findRequiredViewAsType(source, R.id.tv_medal_hint_dispose, "field 'mTvHintDispose'", TextView.class);
        target.mMedalHintTip = Utils.findRequiredViewAsType(source, R.id.tv_medal_hint_tip, "field 'mMedalHintTip'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mTvShareWeixin = null;
        target.mTvShareWeixinQuan = null;
        target.mTvShareqq = null;
        target.mTvQQZone = null;
        target.mTvShareDownload = null;
        target.mIvPicture = null;
        target.mIvShareClose = null;
        target.mShareToFriend = null;

        target.mRlMedalHintContainer = null;
        target.mTvHintDispose = null;
        target.mMedalHintTip = null;

        closeView.setOnClickListener(null);
        closeView = null;

        this.target = null;
    }
}
