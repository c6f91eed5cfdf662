/*
 * A TextWatcher that shows a toast after each edit leaving 12 or more characters, so typing a 13th
 * character toasts again; the text is left unchanged.
 */
package com.bokecc.dance.activity

import android.text.Editable
import android.text.TextWatcher
import com.bokecc.basic.utils.ToastUtils

class NickNameLimitWatcher : TextWatcher{

    override fun afterTextChanged(s: Editable) {
        if (s.length >= 12) {
            ToastUtils.getInstance().showToast("最多只能输入12个文字")
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
