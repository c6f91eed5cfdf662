/*
 * Shows a four-option form for reporting a video and sends the chosen type to the server. onCreate
 * sets up the title bar, reads the video id from the intent and gives each option row a click
 * listener. Each listener clears every check icon, marks its own row and sets reportType to "1"
 * through "4". The send button calls submitReport, which sends "vid" and "type" with video/report
 * action fields. It uses the same service method as the comment report, closing on success and
 * showing the message on failure.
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

public class ReportVideoActivity extends BaseActivity {

    private String videoId;
    private TextView sendReportButton;
    private RelativeLayout option1Layout, option2Layout, option3Layout, option4Layout;
    private TextView option1Text, option2Text, option3Text, option4Text;
    private ImageView option1Icon, option2Icon, option3Icon, option4Icon;
    /**
     * Set to the tapped row's label by selectOption.
     */
    private String selectedReason = "";
    private TextView backButton;
    private ImageView backIcon;
    private TextView titleView;

    /**
     * Stays "0" until a row is tapped; rows one to four then set "1" to "4".
     */
    private String reportType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportvideo);

        initTitleBar();

        // Comes from a string extra. It is null if the launching intent did not supply it.
        videoId = getIntent().getStringExtra("EXTRA_VID");

        option1Layout = (RelativeLayout) findViewById(R.id.rl_report_1);
        option2Layout = (RelativeLayout) findViewById(R.id.rl_report_2);
        option3Layout = (RelativeLayout) findViewById(R.id.rl_report_3);
        option4Layout = (RelativeLayout) findViewById(R.id.rl_report_4);

        option1Text = (TextView) findViewById(R.id.tv_report_1);
        option2Text = (TextView) findViewById(R.id.tv_report_2);
        option3Text = (TextView) findViewById(R.id.tv_report_3);
        option4Text = (TextView) findViewById(R.id.tv_report_4);

        option1Icon = (ImageView) findViewById(R.id.iv_report_1);
        option2Icon = (ImageView) findViewById(R.id.iv_report_2);
        option3Icon = (ImageView) findViewById(R.id.iv_report_3);
        option4Icon = (ImageView) findViewById(R.id.iv_report_4);

        sendReportButton = (TextView) findViewById(R.id.tv_send_report);
        sendReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends at once with whatever reportType holds, including the "0" default if no
                // row was tapped.
                submitReport();
            }
        });

        option1Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing all icons first leaves only the tapped row drawn as selected.
                resetOptionIcons();
                selectOption(option1Icon, option1Text);
                reportType = "1";
            }
        });

        option2Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetOptionIcons();
                selectOption(option2Icon, option2Text);
                reportType = "2";
            }
        });

        option3Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetOptionIcons();
                selectOption(option3Icon, option3Text);
                reportType = "3";
            }
        });

        option4Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetOptionIcons();
                selectOption(option4Icon, option4Text);
                reportType = "4";
            }
        });
    }

    /**
     * Swaps the back icon for the text back control, which finishes the screen when tapped, and
     * sets the title text.
     */
    private void initTitleBar() {

        backButton = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        titleView.setText("举报视频");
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
     * Puts all four icons back to the unselected drawable before a new row is marked.
     */
    private void resetOptionIcons(){
        option1Icon.setImageResource(R.drawable.ic_report_nomal);
        option2Icon.setImageResource(R.drawable.ic_report_nomal);
        option3Icon.setImageResource(R.drawable.ic_report_nomal);
        option4Icon.setImageResource(R.drawable.ic_report_nomal);
    }

    /**
     * Marks one icon as selected and records its row's label; reportType is set by the caller.
     */
    private void selectOption(ImageView icon, TextView text){
        icon.setImageResource(R.drawable.ic_report_select);
        selectedReason = text.getText().toString();
    }
    /**
     * Unlike the comment report, this sends no "cid" field. It calls the same reportComment
     * service method, and the "mod" and "ac" values tell the server which action to take.
     */
    private void submitReport(){
        Map<String, Object> query = new HashMap<>();
        query.put("mod", "video");
        query.put("ac", "report");
        query.put("vid", videoId);
        query.put("type", reportType);

        RpcClient2.getInstance().sendRequest(this, RpcClient2.getApiService().reportComment(query), new RpcCallback<String>() {
            @Override
            public void onSuccess(String response, RpcResponse.RequestInfo info) throws Exception {
                // The screen closes only after a successful reply.
                ToastUtils.getInstance().showToast(mActivity, "举报成功");
                finish();
            }

            @Override
            public void onFailure(String errMsg, int code) throws Exception {
                // Failure keeps the form open and shows the callback's message.
                ToastUtils.getInstance().showToast(mActivity, errMsg);
            }
        });
    }
}
