/*
 * Hosts MessageFragment in R.id.container. When launched with the "notification" extra set to
 * true, it first records the tap. That recording sets the push-service click flag, notifies the
 * application's push callback, sends an addNotification request and then a page report. A back
 * press after such a launch opens the main screen before the normal back handling runs.
 */
package com.bokecc.dance.activity

import android.os.Bundle
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ActivityNavigator
import com.bokecc.basic.utils.TimeUtils2
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.report.PageReport
import com.bokecc.dance.fragment.MessageFragment
import com.bokecc.dance.xmpush.UMPushIntentService
import java.net.URLEncoder

class MessageActivity : BaseActivity() {
    private var notification : Boolean = false
    private var jobId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        notification = intent.getBooleanExtra("notification", false)
        jobId = intent.getStringExtra("job_id")
        if (notification) {
            reportNotificationClick()
        }

        val messageFragment = MessageFragment.newInstance()
        // commitAllowingStateLoss does not throw if the state has already been saved.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, messageFragment)
                .commitAllowingStateLoss()
    }

    private fun reportNotificationClick() {
        UMPushIntentService.isFromNotificationClick = true
        GlobalApplication.iPushClickOrDismiss?.onClick()
        val type = intent.getStringExtra("EXTRA_WEBVIEW_TYPE")
        val variables = HashMap<String, Any>()
        variables["vid"] = ""
        variables["tag"] = "1"
        variables["type"] = type
        variables["time"] = URLEncoder.encode(TimeUtils2.getCurrentTime(), "UTF-8")
        // Concatenation turns a missing job id into the text "null".
        variables["job_id"] = jobId + ""
        // With a null callback, the response is ignored.
        RpcClient2.getInstance().request(this, RpcClient2.getApi().addNotification(variables), null)
        val trackType = IntentUtils.getPageName(null, MessageActivity::class.java.simpleName)
        PageReport(trackType, "消息页", "").report(this)
    }

    override fun onBackPressed() {
        if(notification) {
            ActivityNavigator.openMainFromScheme(this, false)
        }
        super.onBackPressed()
    }
}
