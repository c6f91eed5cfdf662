/*
 * Binds AdSplashFragment's three view fields to views found by id in the inflated layout, and
 * clears them on unbind. findRequiredViewAsType throws if a view is missing or has another type.
 * unbind works once; a second call throws IllegalStateException because target is already null.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class AdSplashFragment_ViewBinding<T extends AdSplashFragment> implements Unbinder {
    protected T target;

    public AdSplashFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mIvAd = Utils.findRequiredViewAsType(source, R.id.iv_ad, "field 'mIvAd'", ImageView.class);
        target.mTvToHome = Utils.findRequiredViewAsType(source, R.id.tv_to_index, "field 'mTvToHome'", TextView.class);
        target.mAdRoot = Utils.findRequiredViewAsType(source, R.id.ad_root, "field 'mAdRoot'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mIvAd = null;
        target.mTvToHome = null;
        target.mAdRoot = null;

        this.target = null;
    }
}
