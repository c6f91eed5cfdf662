/*
 * Collects a theme activity name and description, prefilling them from the sticky ActiveEvent when
 * its id matches the launching intent's "id" extra, and submits them with addPersonActive.
 * submitActive strips spaces and rejects empty fields. It enforces a daily cap through two
 * PrefUtils values: a window start time and a submit count. Inputs are disabled while the request
 * runs. On success, finishWithActive posts a sticky ActiveEvent, sets a result intent, advances
 * the counter and closes the screen.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.tinyvideo.model.ActiveEvent;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;

import java.text.ParseException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 发起主题活动
 */
public class StartThemeActivitiesActivity extends BaseActivity {
	/**
	 * Key of the serializable Active inside the Bundle that setResultData stores under the "data"
	 * extra.
	 */
	public static final String INTENT_ACTIVE = "active";

	@BindView(com.evdaro.dance.R.id.tv_back)
	TextView tvBack;
	@BindView(com.ixdatia.libijk.R.id.title)
	TextView title;
	@BindView(com.evdaro.dance.R.id.tvfinish)
	TextView tvfinish;
	@BindView(R.id.header_public)
	RelativeLayout headerPublic;
	@BindView(R.id.edt_activity_name)
	EditText edtActivityName;
	@BindView(R.id.edt_activity_des)
	EditText edtActivityDes;
	@BindView(R.id.et_at)
	EditText etAt;
	@BindView(R.id.tv_at_cancel)
	TextView tvAtCancel;
	@BindView(R.id.ll_at)
	LinearLayout llAt;
	@BindView(R.id.iv_at_etsearch)
	ImageView ivAtEtsearch;
	@BindView(R.id.iv_at_search)
	ImageView ivAtSearch;
	@BindView(R.id.rl_at_search)
	RelativeLayout rlAtSearch;
	@BindView(R.id.rl_search)
	RelativeLayout rlSearch;
	@BindView(R.id.v_line)
	View vLine;
	@BindView(R.id.header)
	RelativeLayout header;

	/**
	 * Written by submitActive and read again inside the network callback, so they still hold the
	 * exact values that were sent.
	 */
	private String activityName;
	private String activityDesc;
	/**
	 * Passed as the third argument of addPersonActive; it stays empty unless prefillFromActive
	 * found a sticky event with the same id.
	 */
	private String activeId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_theme_activities);
		ButterKnife.bind(this);
		initViews();
		prefillFromActive();
	}

	private void initViews() {
		tvBack.setVisibility(View.VISIBLE);
		tvfinish.setVisibility(View.VISIBLE);
		tvfinish.setText(R.string.done);
		title.setText(R.string.initiate_theme_activities);
		vLine.setVisibility(View.GONE);
		rlSearch.setVisibility(View.GONE);
		// editText setFilters
		edtActivityName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10), new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The whole inserted chunk is dropped if it holds a '#', so pasting "ab#c" inserts
				// nothing; returning null keeps the input unchanged. The length filter in the same
				// array still caps the name at 10 chars.
				if (source.toString().indexOf("#") >= 0) {
					return "";
				}
				return null;
			}
		} });
		// The description only has a length cap of 100 chars; '#' is allowed here.
		edtActivityDes.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
	}

	private void prefillFromActive() {
		activeId = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(activeId)) {
			ActiveEvent activeEvent = EventBus.getDefault().getStickyEvent(ActiveEvent.class);
			// A sticky event with a different id, or no event at all, clears activeId so the
			// submit does not carry an id the fields were not filled from.
			if (activeEvent != null && TextUtils.equals(activeId, activeEvent.getId())) {
				edtActivityName.setText(activeEvent.getName());
				edtActivityDes.setText(activeEvent.getDesc());
			} else {
				activeId = "";
			}
		}
	}

	@OnClick({ com.evdaro.dance.R.id.tv_back, com.evdaro.dance.R.id.tvfinish })
	public void onClick(View v) {
		switch (v.getId()) {
		case com.evdaro.dance.R.id.tv_back:
			finish();
			break;
		case com.evdaro.dance.R.id.tvfinish:
			submitActive();
			break;
		default:
			break;
		}
	}

	private void submitActive() {
		activityName = edtActivityName.getText().toString().trim();
		activityDesc = edtActivityDes.getText().toString().trim();
		// replaceAll removes every ASCII space, not only the ends, so "my dance" is sent as
		// "mydance"; tabs and other whitespace inside are kept.
		activityName = activityName.replaceAll(" ", "");
		activityDesc = activityDesc.replaceAll(" ", "");
		// The check runs after stripping, so a field of only spaces counts as empty.
		if (TextUtils.isEmpty(activityName) || TextUtils.isEmpty(activityDesc)) {
			ToastUtils.getInstance().showToast(this, R.string.input_cannot_empty);
		} else {
			boolean limit = false;
			try {
				Date activityEnableDate = null;
				// A stored time of 0 means no window is open; a positive value is the epoch millis
				// of the first successful submit, set in finishWithActive.
				if (PrefUtils.getActiveAddTime(this) > 0) {
					activityEnableDate = new Date(PrefUtils.getActiveAddTime(this));
				}
				// While TimeUtils2.daysBetween reports less than one day, the window stays active.
				// Otherwise the time and count are both zeroed and a new window starts. If
				// ParseException is thrown, limit stays false and nothing is reset.
				if (activityEnableDate != null && TimeUtils2.daysBetween(new Date(), activityEnableDate) < 1) {
					limit = true;
				} else {
					PrefUtils.setActiveAddTime(this, 0L);
					PrefUtils.setActiveAddCount(this, 0);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Example: after ten successful submits inside one window the count is 10, so the
			// eleventh attempt only shows this toast and sends nothing.
			if (limit && PrefUtils.getActiveAddCount(this) >= 10) {
				ToastUtils.getInstance().showToast(this, R.string.allow_add_active_times_a_day);
				return;
			}
			// Blocks repeat submits while the request is in flight; each callback path below turns
			// the inputs back on.
			setInputsEnabled(false);
			ApiClient.getInstance(RpcClient.getHost()).getBasicService().addPersonActive(activityName, activityDesc, activeId).enqueue(new ApiCallback<ActiveModel>() {
				@Override
				public void onSuccess(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> responses) {
					// tvfinish becomes null once the view binding is unbound, so this check skips
					// all UI work after that point.
					if (StartThemeActivitiesActivity.this.tvfinish != null) {
						if (responses != null) {
							ActiveModel activeModel = responses.getDatas();
							if (activeModel != null) {
								String id = activeModel.getId();
								// Only a non-null response with non-null datas finishes the
								// screen; any other success response just re-enables the inputs
								// without a message.
								finishWithActive(activityName, activityDesc, id);
							}
						}

						setInputsEnabled(true);
					}
				}

				@Override
				public void onErrorMessage(String msg) {
					super.onErrorMessage(msg);
					LogUtils.log(StartThemeActivitiesActivity.this.TAG, "onErrorMessage: "+msg);
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.getInstance().showToast(msg);
					}
					setInputsEnabled(true);
				}

				@Override
				public void onFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {
					if (StartThemeActivitiesActivity.this.tvfinish != null) {
						setInputsEnabled(true);
					}
				}
			});
		}
	}

	private void setInputsEnabled(boolean enabled) {
		tvfinish.setEnabled(enabled);
		edtActivityName.setEnabled(enabled);
		edtActivityDes.setEnabled(enabled);
	}

	private void finishWithActive(String name, String desc, String id) {
		// The event is sticky so that a later instance opened with this id can prefill from it in
		// prefillFromActive.
		EventBus.getDefault().postSticky(new ActiveEvent(id, name, desc));
		setResultData(name, id);
		// Only the first successful submit of a window sets the start time; later ones only raise
		// the count.
		if (PrefUtils.getActiveAddTime(this) == 0) {
			PrefUtils.setActiveAddTime(this, new Date().getTime());
		}
		PrefUtils.setActiveAddCount(this, PrefUtils.getActiveAddCount(this) + 1);
		finish();
	}

	private void setResultData(String activityName, String id) {
		Intent intent = new Intent();
		// The result carries only the name and the server id; the description is not included.
		com.bokecc.dance.models.ActiveModel.Active active = new com.bokecc.dance.models.ActiveModel.Active();
		active.name = activityName;
		active.id = id;
		Bundle bundle = new Bundle();
		bundle.putSerializable(INTENT_ACTIVE, active);
		intent.putExtra("data", bundle);
		setResult(RESULT_OK, intent);
	}
}
