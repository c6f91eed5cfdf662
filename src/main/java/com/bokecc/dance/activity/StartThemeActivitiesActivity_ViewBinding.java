/*
 * Binds the view fields of StartThemeActivitiesActivity from a source view and routes clicks on
 * tv_back and tvfinish to the activity's onClick. The constructor must run before the activity
 * touches any bound field. unbind nulls every field and detaches both listeners. It throws if
 * called a second time.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evdaro.dance.R;

/**
 * StartThemeActivitiesActivity绑定
 */
public class StartThemeActivitiesActivity_ViewBinding<T extends StartThemeActivitiesActivity> implements Unbinder {
	/**
	 * Set to null by unbind; a null value here marks the binding as already cleared.
	 */
	protected T target;

	/**
	 * Kept only so that unbind can remove the click listeners it set.
	 */
	private View backClickView;
	private View finishClickView;

	public StartThemeActivitiesActivity_ViewBinding(final T target, View source) {
		this.target = target;
		View view;
		// findRequiredView throws if the id is absent from the source, and the quoted text names
		// the field and method in that error.
		view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onClick'");
		target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
		backClickView = view;
		// DebouncingOnClickListener collapses rapid repeat taps into one call of doClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		// findRequiredViewAsType combines the lookup and the typed cast in one step.
		target.title = Utils.findRequiredViewAsType(source, com.ixdatia.libijk.R.id.title, "field 'title'", TextView.class);
		view = Utils.findRequiredView(source, R.id.tvfinish, "field 'tvfinish' and method 'onClick'");
		target.tvfinish = Utils.castView(view, R.id.tvfinish, "field 'tvfinish'", TextView.class);
		finishClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.headerPublic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header_public, "field 'headerPublic'", RelativeLayout.class);
		target.etAt = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.et_at, "field 'etAt'", EditText.class);
		target.tvAtCancel = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_at_cancel, "field 'tvAtCancel'", TextView.class);
		target.llAt = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_at, "field 'llAt'", LinearLayout.class);
		target.ivAtEtsearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_at_etsearch, "field 'ivAtEtsearch'", ImageView.class);
		target.ivAtSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_at_search, "field 'ivAtSearch'", ImageView.class);
		target.rlAtSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_at_search, "field 'rlAtSearch'", RelativeLayout.class);
		target.rlSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_search, "field 'rlSearch'", RelativeLayout.class);
		// Bound as a plain View, so no cast is needed.
		target.vLine = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_line, "field 'vLine'");
		target.header = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header, "field 'header'", RelativeLayout.class);
		target.edtActivityName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edt_activity_name, "field 'edtActivityName'", EditText.class);
		target.edtActivityDes = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edt_activity_des, "field 'edtActivityDes'", EditText.class);
	}

	@Override
	public void unbind() {
		// Reading target into a local first, then the null check, makes a second unbind fail fast
		// instead of clearing fields twice.
		T target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.tvBack = null;
		target.title = null;
		target.tvfinish = null;
		target.headerPublic = null;
		target.etAt = null;
		target.tvAtCancel = null;
		target.llAt = null;
		target.ivAtEtsearch = null;
		target.ivAtSearch = null;
		target.rlAtSearch = null;
		target.rlSearch = null;
		target.vLine = null;
		target.header = null;
		target.edtActivityName = null;
		target.edtActivityDes = null;

		// Removing the listeners drops the views' references to target, so the activity is not
		// held through them.
		backClickView.setOnClickListener(null);
		backClickView = null;
		finishClickView.setOnClickListener(null);
		finishClickView = null;
		this.target = null;
	}
}
