/*
 * Binds GuideVideoActivity's two view fields. The constructor finds each required view by id under
 * the given root and casts it to the field's type. unbind nulls both fields and drops the target,
 * so a second unbind throws IllegalStateException.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.FullVideoView;

public class GuideVideoActivity_ViewBinding<T extends GuideVideoActivity> implements Unbinder {
    protected T target;

    public GuideVideoActivity_ViewBinding(T target, View view) {
        this.target = target;

        target.mTvToHome = Utils.findRequiredViewAsType(view, R.id.tv_to_index, "field 'mTvToHome'", TextView.class);
        target.mVideoView = Utils.findRequiredViewAsType(view, R.id.videoView, "field 'mVideoView'", FullVideoView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvToHome = null;
        target.mVideoView = null;
        this.target = null;
    }
}
