/*
 * Shows a four-option form for reporting a comment and sends the chosen option to the server.
 * onCreate reads the comment and video ids from the launching intent and sets up the title bar. It
 * then gives each option row a click listener that clears all check icons, marks its own, copies
 * its label into selectedReason and sets reportType. The send button calls submitReport. On
 * success it shows a toast and closes the screen; on failure it shows the server message and
 * leaves the form open so the user can send again.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ReportCommentActivity extends BaseActivity {

    private TextView sendReportButton;
    private RelativeLayout reportOption1Layout, reportOption2Layout, reportOption3Layout, reportOption4Layout;
    private TextView reportOption1Text, reportOption2Text, reportOption3Text, reportOption4Text;
    private ImageView reportOption1Icon, reportOption2Icon, reportOption3Icon, reportOption4Icon;
    /**
     * Label of the last tapped option. It starts empty, so pressing send before any tap shows an
     * empty toast.
     */
    private String selectedReason = "";
    private TextView backButton;
    private ImageView backIcon;
    private TextView titleView;

    /**
     * Sent as the "type" field. Rows one to three set "1" to "3", and the fourth row sets "0", the
     * same as this default. Sending with no row tapped therefore sends the same type as the fourth
     * option.
     */
    private String reportType = "0";
    private String commentId = "0";
    private String videoId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportcomment);

        // Both ids come from string extras. If an extra is absent, getStringExtra returns null,
        // which replaces the "0" default.
        commentId = getIntent().getStringExtra("EXTRA_CID");
        videoId = getIntent().getStringExtra("EXTRA_VID");
        initTitleBar();

        reportOption1Layout = (RelativeLayout) findViewById(R.id.rl_report_1);
        reportOption2Layout = (RelativeLayout) findViewById(R.id.rl_report_2);
        reportOption3Layout = (RelativeLayout) findViewById(R.id.rl_report_3);
        reportOption4Layout = (RelativeLayout) findViewById(R.id.rl_report_4);

        reportOption1Text = (TextView) findViewById(R.id.tv_report_1);
        reportOption2Text = (TextView) findViewById(R.id.tv_report_2);
        reportOption3Text = (TextView) findViewById(R.id.tv_report_3);
        reportOption4Text = (TextView) findViewById(R.id.tv_report_4);

        reportOption1Icon = (ImageView) findViewById(R.id.iv_report_1);
        reportOption2Icon = (ImageView) findViewById(R.id.iv_report_2);
        reportOption3Icon = (ImageView) findViewById(R.id.iv_report_3);
        reportOption4Icon = (ImageView) findViewById(R.id.iv_report_4);

        sendReportButton = (TextView) findViewById(R.id.tv_send_report);
        sendReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast only shows the chosen label; the request below is sent right after
                // without waiting for it.
                ToastUtils.getInstance().showToast(ReportCommentActivity.this, selectedReason);
                submitReport();
            }
        });

        reportOption1Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing all icons before marking the tapped one keeps exactly one row shown as
                // selected. Without it, earlier picks would stay marked.
                resetOptionIcons();
                selectOption(reportOption1Icon, reportOption1Text);
                reportType = "1";
            }
        });

        reportOption2Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetOptionIcons();
                selectOption(reportOption2Icon, reportOption2Text);
                reportType = "2";
            }
        });

        reportOption3Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetOptionIcons();
                selectOption(reportOption3Icon, reportOption3Text);
                reportType = "3";
            }
        });

        reportOption4Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetOptionIcons();
                selectOption(reportOption4Icon, reportOption4Text);
                reportType = "0";
            }
        });
    }

    /**
     * Returns all four option icons to the unselected drawable. Every row click calls this first.
     */
    private void resetOptionIcons(){
        reportOption1Icon.setImageResource(R.drawable.ic_report_nomal);
        reportOption2Icon.setImageResource(R.drawable.ic_report_nomal);
        reportOption3Icon.setImageResource(R.drawable.ic_report_nomal);
        reportOption4Icon.setImageResource(R.drawable.ic_report_nomal);
    }

    /**
     * Marks the given icon as selected and stores the row's label text. Each caller sets
     * reportType itself afterwards.
     */
    private void selectOption(ImageView icon, TextView text){
        icon.setImageResource(R.drawable.ic_report_select);
        selectedReason = text.getText().toString();
    }

    /**
     * Looks up the title bar views through ids from other R classes. It shows the text back
     * control in place of the icon and makes it finish this screen.
     */
    private void initTitleBar() {

        backButton = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        titleView.setText("举报评论");
        backButton.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The "mod" and "ac" fields pick the server action, and "vid", "cid" and "type" carry the
     * report itself. The values are read at click time, so the last tapped row decides "type".
     */
    private void submitReport() {

        Map<String, Object> query = new HashMap<>();
        query.put("mod", "message");
        query.put("ac", "video_comment_report");
        query.put("vid", videoId);
        query.put("cid", commentId);
        query.put("type", reportType);

        RpcClient2.getInstance().sendRequest(this, RpcClient2.getApiService().reportComment(query), new RpcCallback<String>() {
            @Override
            public void onSuccess(String response, RpcResponse.RequestInfo info) throws Exception {
                // The screen closes only after a successful reply; mActivity is inherited from
                // BaseActivity.
                ToastUtils.getInstance().showToast(mActivity, "举报成功");
                finish();
            }

            @Override
            public void onFailure(String errMsg, int code) throws Exception {
                // On failure the activity stays open and shows the callback's message, so another
                // row can be picked and the report sent again.
                ToastUtils.getInstance().showToast(mActivity, errMsg);
            }
        });
    }
}
