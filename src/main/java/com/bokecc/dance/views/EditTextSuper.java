/*
 * An EditText that offers a back-key release made while the input method is open to a listener
 * before the keyboard sees it. If the listener returns true, the key stops there.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入框：在输入法打开时按返回键，先交给 OnBackButtonListener 处理（比如关闭所在页面）。
 */
public class EditTextSuper extends EditText {

    private OnBackButtonListener onBackButtonListener;

    public EditTextSuper(Context context) {
        super(context);
    }

    public EditTextSuper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextSuper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackButtonListener(OnBackButtonListener listener) {
        this.onBackButtonListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is intercepted and the key-down always goes to the default handling.
        // Without a listener, or when it returns false, the key-up goes there too.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackButtonListener != null && onBackButtonListener.onBackButton()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackButtonListener {
        /**
         * 返回 true 表示已处理，返回键不再交给输入法
         */
        boolean onBackButton();
    }
}
