/*
 * Wires and unwires the views of a CHomeDanceAdapter title row. The constructor copies six views,
 * looked up by id in the row's inflated layout, into the holder's fields, and unbind clears them
 * and drops the holder reference. ButterKnife.bind in the holder's constructor creates this
 * binding, so the layout must contain every listed id.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class CHomeDanceAdapter$TitleViewHolder_ViewBinding<T extends CHomeDanceAdapter.TitleViewHolder> implements Unbinder {
    protected T target;

    public CHomeDanceAdapter$TitleViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup fails at bind time when its id is missing or the view has another type; the
        // quoted string names the field in that failure message.
        target.tvLoad = Utils.findRequiredViewAsType(source, R.id.tv_load, "field 'tvLoad'", TextView.class);
        target.rlLoad = Utils.findRequiredViewAsType(source, R.id.rl_load, "field 'rlLoad'", RelativeLayout.class);
        target.middleView = Utils.findRequiredView(source, R.id.middleView, "field 'middleView'");
        target.dailyTitle = Utils.findRequiredViewAsType(source, R.id.daily_title, "field 'dailyTitle'", TextView.class);
        target.tvMore = Utils.findRequiredViewAsType(source, R.id.tvMore, "field 'tvMore'", TextView.class);
        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvLoad = null;
        target.rlLoad = null;
        target.middleView = null;
        target.dailyTitle = null;
        target.tvMore = null;
        target.rlTitle = null;

        this.target = null;
    }
}
