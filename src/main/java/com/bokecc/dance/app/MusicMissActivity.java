/*
 * Form for reporting a missing piece of music, with name and author fields sent to the feedback
 * service. The intent extra "musicname" prefills the name, and "from" picks the mode; tiny mode
 * hides the author row and relabels the name field. Submitting validates the fields and requires a
 * logged-in account. A progress dialog shows while the request is in flight, and a toast reports
 * the outcome.
 */
package com.bokecc.dance.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Call;

public class MusicMissActivity extends BaseActivity {
    /**
     * Mode flags for the "from" extra: 0 requires both name and author, and 1 asks only for the
     * name.
     */
    public static int FLAG_FROM_SHOW = 0;
    public static int FLAG_FROM_TINY = 1;

    /**
     * Filled by ButterKnife.bind in onCreate; the header ids come from several R classes and must
     * match the layout.
     */
    @BindView(com.evdaro.dance.R.id.ivback)
    ImageView mIvback;
    @BindView(com.evdaro.dance.R.id.tv_back)
    TextView mTvBack;
    @BindView(com.ixdatia.libijk.R.id.title)
    TextView mTitle;
    @BindView(com.evdaro.dance.R.id.tvfinish)
    TextView mTvfinish;
    @BindView(com.evdaro.dance.R.id.ivfinish)
    ImageView mIvfinish;
    @BindView(R.id.header_public)
    LinearLayout mHeaderPublic;
    @BindView(R.id.header)
    RelativeLayout mHeader;
    @BindView(R.id.tv_music_name)
    TextView mTvMusicName;
    @BindView(R.id.edtMusicName)
    EditText mEdtMusicName;
    @BindView(R.id.ll_music_name)
    LinearLayout mLlMusicName;
    @BindView(R.id.line)
    View mLine;
    @BindView(R.id.edtMusicAuthor)
    EditText mEdtMusicAuthor;
    @BindView(R.id.ll_music_author)
    LinearLayout mLlMusicAuthor;
    @BindView(R.id.tvSubmit)
    TextView mTvSubmit;

    private String musicName;
    private String musicAuthor;
    private Dialog progressDialog;
    /**
     * Show mode applies when the intent carries no "from" extra.
     */
    private int fromType = FLAG_FROM_SHOW;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_miss);
        // Binding must come after setContentView so the views exist; every later step uses these
        // fields.
        ButterKnife.bind(this);
        musicName = getIntent().getStringExtra("musicname");
        // Validation compares against 0 and configureForm against 1, so another value such as 2
        // keeps the author row visible but makes it optional.
        fromType = getIntent().getIntExtra("from", FLAG_FROM_SHOW);
        initTitleBar();
        configureForm();
        setupSubmitListener();
        // A null or empty extra leaves the name field blank.
        if (!TextUtils.isEmpty(musicName)) {
            mEdtMusicName.setText(musicName);
        }
    }

    private void setupSubmitListener() {
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values are reread at click time, replacing the name taken from the intent.
                musicName = mEdtMusicName.getText().toString();
                musicAuthor = mEdtMusicAuthor.getText().toString();
                // Both missing-field checks show the same toast.
                if (TextUtils.isEmpty(musicName)) {
                    ToastUtils.getInstance().showToast(mActivity, "请输入反馈内容");
                    return;
                }
                // In tiny mode an empty author passes and is sent as an empty string.
                if (fromType == FLAG_FROM_SHOW) {
                    if (TextUtils.isEmpty(musicAuthor)) {
                        ToastUtils.getInstance().showToast(mActivity, "请输入反馈内容");
                        return;
                    }
                }

                ScreenUtils2.hideSoftInput(mActivity);
                if (AccountManager.isLogin()) {
                    // Any earlier dialog is dismissed before a new one is created, so repeated
                    // taps leave no dialog behind on screen.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog = ProgressDialog.show(mActivity, "正在提交...", "请稍候");
                    progressDialog.show();
                    // The request runs asynchronously; each callback dismisses the dialog before
                    // showing its toast.
                    ApiClient.getInstance(RpcClient.getContext()).getBasicService().sendFeedback(musicName, musicAuthor).enqueue(new ApiCallback<Object>() {

                        @Override
                        public void onSuccess(Call<BaseModel<Object>> call, BaseModel<Object> model) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // A reply with a code other than 0 only closes the dialog, with no
                            // toast.
                            if (model != null && model.getCode() == 0) {
                                ToastUtils.getInstance().showToast(MusicMissActivity.this.getApplicationContext(), "提交成功");
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseModel<Object>> call, Throwable throwable) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.getInstance().showToast(MusicMissActivity.this.getApplicationContext(), "提交失败！");
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            super.onFailure(errMsg);
                            ToastUtils.getInstance().showToast(MusicMissActivity.this.getApplicationContext(), "提交失败！");
                        }
                    });
                } else {
                    // No request is sent while logged out; after logging in the user must tap
                    // submit again.
                    ToastUtils.getInstance().showToast(mActivity, "请先登录");
                    IntentUtils.startLogin((Context) mActivity);
                }
            }
        });
    }

    /**
     * The text back view acts as the back button, and the image back view is hidden.
     */
    private void initTitleBar() {
        mTvBack.setText("");
        mTvBack.setVisibility(View.VISIBLE);
        mIvback.setVisibility(View.GONE);
        mTitle.setText("音乐缺失反馈");
        mTitle.setVisibility(View.VISIBLE);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void configureForm() {
        // Only tiny mode changes the layout; show mode keeps both rows.
        if (fromType == FLAG_FROM_TINY) {
            mLlMusicAuthor.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            mTvMusicName.setText("音乐名称");
        }
    }
}
