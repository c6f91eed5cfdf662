/*
 * Edits one text value in one of three modes picked from the intent extras: a team name when a
 * TeamInfo extra is present, the user's signature when the signature flag is set, and otherwise
 * the account nickname. onCreate reads the extras before building the title bar and views, because
 * both of those steps branch on teamInfo and isSignatureMode. The Save button runs a validator,
 * which also copies the field's text into nickName or signature, and then sends one RPC. Its
 * success callback reads that stored value back, updates the saved account or returns it through
 * setResult, and closes the screen.
 */
package com.bokecc.dance.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.dialog.LoadingDialog
import com.bokecc.basic.rpc.RpcCallback
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.rpc.RpcResponse
import com.bokecc.basic.utils.AccountManager
import com.bokecc.basic.utils.ImageUrlUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.Account
import com.ixdatia.datasdk.model.TeamInfo
import java.util.Timer
import java.util.TimerTask

class EditNickNameActivity : BaseActivity() {
    /**
     * Assigned only by validateNickName; reading it before the first Save click throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nickName: String
    private var teamInfo: TeamInfo? = null
    /**
     * Assigned only by validateSignature and read back by the signature success callback.
     */
    private lateinit var signature: String//签名
    private var isSignatureMode: Boolean = false
    /**
     * Shared by both account requests, so at most one dialog is tracked at a time.
     */
    private var loadingDialog: LoadingDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_nick_name)
        loadIntentExtras()
        initTitleBar()
        initView()

    }

    private fun loadIntentExtras() {
        // The safe cast yields null when the extra is missing or of another type, which leaves the
        // screen in signature or nickname mode.
        teamInfo = intent.getSerializableExtra(PARAM_TEAMINFO) as? TeamInfo
        isSignatureMode = intent.getBooleanExtra(signatureKey, false)
    }

    private fun initTitleBar() {
        findViewById<ImageView>(R.id.ivfinish).visibility = View.GONE
        findViewById<ImageView>(R.id.ivback).visibility = View.GONE
        val tvTitle = findViewById<View>(com.ixdatia.libijk.R.id.title) as TextView
        tvTitle.text = "昵称"
        // The team title appears only when the team already has a name; otherwise the signature
        // flag decides. For example, a TeamInfo with an empty name plus the signature flag gives
        // "修改签名".
        if(null != teamInfo && !TextUtils.isEmpty(teamInfo!!.name)){
            tvTitle.text = "填写舞队名称"
        } else {
            if (isSignatureMode) {
                tvTitle.text = "修改签名"
            }
        }
        findViewById<TextView>(R.id.tvfinish).text = "保存"
        findViewById<TextView>(R.id.tvfinish).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvfinish).setCompoundDrawables(null, null, null, null)
        findViewById<TextView>(R.id.tvfinish).setTextColor(Color.parseColor("#3BA5F9"))
        tvTitle.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_back).setOnClickListener{
            finish()
        }
        findViewById<TextView>(R.id.tvfinish).setOnClickListener {
            // The signature flag is checked first, so in signature mode the nickname validator
            // never runs and nickName stays unassigned.
            when {
                isSignatureMode -> {
                    if (validateSignature()) {
                        requestChangeSignature(signature)
                    }
                }
                // validateNickName() also assigns nickName, which the team branch and
                // requestChangeNickname read. When it returns false (empty or unchanged), the screen
                // closes without saving; over 20 characters it stays open.
                validateNickName() ->
                    when{
                        null != teamInfo -> {
                            // Team names must also pass ImageUrlUtils.isValidName; a failure shows
                            // a toast and leaves the screen open.
                            if(!ImageUrlUtils.isValidName(nickName)) {
                                ToastUtils.getInstance().showToast(mActivity, "舞队名称仅支持中文、英文、数字、下划线，请重新输入")
                                return@setOnClickListener
                            }
                            val map = HashMap<String, Any?>()
                            map["name"] = nickName
                            // The double-bang throws if the team has no id.
                            map["teamid"] = teamInfo!!.teamid!!
                            RpcClient2.getInstance().request(mActivity, RpcClient2.getApi().saveTeamName(map),
                                object: RpcCallback<Any>(){
                                    override fun onSuccess(t: Any?, entryBody: RpcResponse.RequestInfo) {
                                        ToastUtils.getInstance().showToast("设置成功")
                                        val intent = Intent()
                                        intent.putExtra("teamname", nickName)
                                        // The caller reads the saved team name from the "teamname"
                                        // extra.
                                        setResult(Activity.RESULT_OK, intent)
                                        ScreenUtils2.hideSoftInput(mActivity, findViewById<EditText>(R.id.edtName))
                                        finish()
                                    }

                                    override fun onFailure(errMsg: String?, errCode: Int) {
                                        ToastUtils.getInstance().showToast(errMsg)
                                    }

                                })
                        }
                        else -> requestChangeNickname(nickName)
                    }
                else -> if (nickName.length <= 20) onBackPressed()
            }
        }
    }

    fun initView() {
        findViewById<EditText>(R.id.edtName).isFocusable = true
        findViewById<EditText>(R.id.edtName).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.edtName).requestFocus()
        // The keyboard request runs 500 ms later on the Timer's own thread rather than right after
        // requestFocus.
        Timer().schedule(object :TimerTask(){
            override fun run() {
                val imm = findViewById<EditText>(R.id.edtName).context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(findViewById(R.id.edtName), 0)
            }

        }, 500)

        // In team mode, prefill and the 12-character warning watcher are both attached only when
        // the team already has a name; field visibility is left as the layout sets it.
        if (null != teamInfo) {
            if (!TextUtils.isEmpty(teamInfo!!.name)) {
                findViewById<EditText>(R.id.edtName).setText(teamInfo!!.name)
                moveCursorToEnd(findViewById(R.id.edtName))
                findViewById<EditText>(R.id.edtName).addTextChangedListener(NickNameLimitWatcher())
            }
        } else if (isSignatureMode) {
            findViewById<EditText>(R.id.edtName).visibility = View.GONE
            findViewById<EditText>(R.id.edtsignnature).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvnum).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtsignnature).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // The counter shows how many of 300 characters remain; for example, 45 typed
                // characters display "255". The empty branch gives the same "300" that 300 - 0
                // would.
                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvnum).text = "" + (300 - s.length)
                    } else {
                        findViewById<TextView>(R.id.tvnum).text = "300"
                    }
                }
            })

            // This local shadows the signature field, so prefilling does not assign it; only
            // validateSignature does.
            val signature = AccountManager.getSignature()
            if (!TextUtils.isEmpty(signature)) {
                findViewById<EditText>(R.id.edtsignnature).setText(signature)
                moveCursorToEnd(findViewById(R.id.edtsignnature))
            }
        } else {
            findViewById<EditText>(R.id.edtName).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtsignnature).visibility = View.GONE
            findViewById<TextView>(R.id.tvnum).visibility = View.GONE
            // This local shadows the nickName field. Placeholder names are not prefilled, so such
            // users start with an empty box.
            val nickName = AccountManager.getName()
            if (!TextUtils.isEmpty(nickName) && !ImageUrlUtils.isPlaceholderName(nickName)) {
                findViewById<EditText>(R.id.edtName).setText(nickName)
                moveCursorToEnd(findViewById<EditText>(R.id.edtName))
            }
        }
    }

    /**
     * EditText光标定位到文字末尾
     */
    private fun moveCursorToEnd(v: EditText) {
        // An EditText's text is normally Editable and therefore Spannable, so the caret is placed
        // after the last character.
        val text = v.text
        if (text is Spannable) {
            val spanText = text as Spannable
            Selection.setSelection(spanText, text.length)
        }
    }

    /**
     * 检查昵称是否合法
     */
    private fun validateNickName(): Boolean {
        // This returns true only for a non-empty name of at most 20 characters that, outside team
        // mode, differs from the account's current nickname. Only the length failure shows a toast.
        var check = false
        nickName = findViewById<EditText>(R.id.edtName).text.toString()
        if (!TextUtils.isEmpty(nickName)) {
            if (nickName.length <= 20) {
                val currentNickName = AccountManager.getName()
                if (null != teamInfo || TextUtils.isEmpty(currentNickName) || currentNickName != nickName) {
                    check = true
                }
            } else {
                ToastUtils.getInstance().showToast(applicationContext, "请输入20个汉字以内的昵称")
            }
        }
        return check
    }

    /**
     * 检查签名
     */
    private fun validateSignature(): Boolean {
        // This returns false only when both strings are non-empty and equal. An empty new
        // signature passes, so clearing "hi" to "" returns true and sends "".
        signature = findViewById<EditText>(R.id.edtsignnature).text.toString()
        val currentSignature = AccountManager.getSignature()
        if (!TextUtils.isEmpty(signature) && !TextUtils.isEmpty(currentSignature)) {
            if (currentSignature == signature) {
                ToastUtils.getInstance().showToast(applicationContext, "请修改签名后提交")
                return false
            }
        }
        return true
    }

    //修改昵称
    private fun requestChangeNickname(nickName: String?) {
        // Empty names are skipped silently; on the Save path, validateNickName has already
        // rejected them.
        if (!TextUtils.isEmpty(nickName)) {
            RpcClient2.getInstance().request(this, RpcClient2.getApi().changeNickname(nickName),
                    object : RpcCallback<Account?>() {
                        override fun onStart() {
                            super.onStart()
                            showLoading()
                        }

                        override fun onSuccess(model: Account?, entryBody: RpcResponse.RequestInfo) {
                            hideLoading()
                            ToastUtils.getInstance().showToast(applicationContext, "设置昵称成功")
                            // The double-bang throws if no account is stored. The cached name
                            // comes from the nickName field, which holds the same value as the
                            // parameter.
                            val account = AccountManager.getAccount()!!
                            account.name = this@EditNickNameActivity.nickName
                            AccountManager.saveAccount(account)
                            val intent = Intent()
                            intent.putExtra("nickname",this@EditNickNameActivity.nickName)
                            setResult(Activity.RESULT_OK, intent)
                            ScreenUtils2.hideSoftInput(mActivity, findViewById<EditText>(R.id.edtName))
                            finish()
                        }

                        override fun onFailure(errMsg: String?, errCode: Int) {
                            hideLoading()
                            ToastUtils.getInstance().showToast(applicationContext, errMsg)
                        }
                    })
        }
    }

    //修改签名
    private fun requestChangeSignature(signature: String) {
        // There is no empty check here, and no result is set, so the caller sees the default
        // RESULT_CANCELED even after a successful save.
        RpcClient2.getInstance().request(this, RpcClient2.getApi().changeSignnature(signature),
                object : RpcCallback<Any>() {
                    override fun onSuccess(model: Any?, entryBody: RpcResponse.RequestInfo) {
                        hideLoading()
                        ToastUtils.getInstance().showToast(applicationContext, "设置签名成功")
                        val account = AccountManager.getAccount()!!
                        account.signature = this@EditNickNameActivity.signature
                        AccountManager.saveAccount(account)
                        finish()
                    }

                    override fun onFailure(errMsg: String?, errCode: Int) {
                        hideLoading()
                        ToastUtils.getInstance().showToast(applicationContext, errMsg)
                    }

                    override fun onStart() {
                        super.onStart()
                        showLoading()
                    }
                })
    }

    /**
     * Any earlier dialog is dismissed before a new one is created, so repeated starts do not stack
     * dialogs.
     */
    private fun showLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        loadingDialog = LoadingDialog.create(this)
        loadingDialog!!.setMessage(getString(R.string.loading))
        loadingDialog!!.show()
    }

    /**
     * The reference is kept after dismissal; the next showLoading dismisses it again before
     * replacing it.
     */
    private fun hideLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * The keyboard is also hidden when the activity is destroyed by any other route.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideKeyboardAndFinish()
    }

    /**
     * The keyboard is hidden while edtName is still attached, before the default back handling
     * runs.
     */
    override fun onBackPressed() {
        hideKeyboardAndFinish()
        super.onBackPressed()
    }

    private fun hideKeyboardAndFinish() {
        // edtName is passed in every mode, including signature mode where that field is hidden.
        ScreenUtils2.hideSoftInput(mActivity, findViewById<EditText>(R.id.edtName))
        finish()
    }

    companion object {
        const val PARAM_TEAMINFO = "teaminfo"
        /**
         * Although this is named like a string value, it is read with getBooleanExtra as the
         * signature-mode flag.
         */
        val signatureKey: String = "signnature"
    }
}
