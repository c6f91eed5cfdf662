/*
 * Finds the two required TextViews by id in the given root view and assigns them to the activity's
 * fields; RegisterRecommendActivity triggers this through ButterKnife.bind in onCreate. unbind
 * clears both fields and the target, so calling unbind a second time throws IllegalStateException.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class RegisterRecommendActivity_ViewBinding<T extends RegisterRecommendActivity> implements Unbinder {
    protected T target;

    public RegisterRecommendActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.tv_follow_all = Utils.findRequiredViewAsType(source, R.id.tv_follow_all, "field 'tv_follow_all'", TextView.class);
        target.tv_exit = Utils.findRequiredViewAsType(source, R.id.tv_exit, "field 'tv_exit'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tv_follow_all = null;
        target.tv_exit = null;

        this.target = null;
    }
}
