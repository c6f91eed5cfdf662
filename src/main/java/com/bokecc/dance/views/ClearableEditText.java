package com.bokecc.dance.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bokecc.dance.R;

/**
 * A compound input built from an inflated layout that holds an EditText and a clear button. The
 * wrapper forwards text, hint, icon and background calls to the inner field. The clear button
 * starts invisible, and nothing here shows it, so callers decide when it appears through
 * setClearButtonVisibility. Tapping the button empties the field first and then calls the optional
 * clear listener. Setting a click listener makes the field unfocusable, turning the whole view
 * into a tappable entry instead of an editable one.
 */
public class ClearableEditText extends RelativeLayout {
    private ImageView clearButton;
    private EditText editText;
    private Context context;
    private OnClickListener clearListener;

    public ClearableEditText(Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(attrs);
    }

    /**
     * 初始化
     */
    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views straight into this RelativeLayout, which is why
        // findViewById on this view finds them next.
        inflater.inflate(R.layout.view_edittext_oldclearable, this, true);

        // Both ids must exist in the inflated layout; the listener setup below depends on
        // clearButton being found.
        editText = (EditText) findViewById(R.id.edittext);
        clearButton = (ImageView) findViewById(R.id.button_clear);

        clearButton.setVisibility(View.INVISIBLE);

        // 设置清除按钮的监听器
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is cleared before clearListener runs, so the listener already sees an
                // empty field.
                editText.setText("");
                if (clearListener != null) {
                    clearListener.onClick(v);
                }
            }
        });
    }

    /**
     * 获取EditText的text
     */
    public Editable getText() {
        return editText.getText();
    }

    /**
     * 设置EditText的text
     */
    public void setText(String text) {
        editText.setText(text);
    }

    public void setClearButtonVisibility(int visibility) {
        clearButton.setVisibility(visibility);
    }

    public void sethint(String sethint) {
        editText.setHint(sethint);
    }

    /**
     * 获取EditText
     */
    public EditText getEditText() {
        return editText;
    }

    public void setSearchIcon(int res) {
        Drawable drawable = getContext().getResources().getDrawable(res);
        if (drawable != null) {
            // setCompoundDrawables uses the bounds as given, so they are set to the drawable's
            // intrinsic size first; otherwise the icon would not show at its natural size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Only a left drawable is set; any top, right or bottom compound drawable is cleared.
            editText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setSearchBg(int res) {
        editText.setBackgroundResource(res);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to the inner EditText, not to this layout. With focus turned off, a
        // tap acts like a button press rather than starting text entry.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setOnClickListener(l);
    }

    public void setOnClearListener(OnClickListener listener) {
        clearListener = listener;
    }
}
