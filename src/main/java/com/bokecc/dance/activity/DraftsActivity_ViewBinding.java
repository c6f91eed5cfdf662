/*
 * Binds six DraftsActivity fields for the title bar and alert text to views found under a source
 * view, and clears them again. Each lookup uses findRequiredViewAsType, which fails with a message
 * naming the field when the id is absent or the view has another type.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evdaro.dance.R;

public class DraftsActivity_ViewBinding<T extends DraftsActivity> implements Unbinder {
    protected T target;

    public DraftsActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mTvFinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'mTvFinish'", TextView.class);
        target.mIvFinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mIvFinish'", ImageView.class);
        target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mIvBack'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, com.ixdatia.libijk.R.id.title, "field 'mTvTitle'", TextView.class);
        target.mTvAlert = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_alert, "field 'mTvAlert'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Nulls the same six fields and then the target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvFinish = null;
        target.mIvFinish = null;
        target.mTvBack = null;
        target.mIvBack = null;
        target.mTvTitle = null;
        target.mTvAlert = null;

        this.target = null;
    }
}
