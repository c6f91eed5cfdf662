/*
 * An input field that treats each match of a caller-supplied regex as an indivisible mention.
 * findMentions rescans the whole text on every call. onSelectionChanged uses it to push a bare
 * cursor out of a mention. Backspace from hardware keys, from IME key events and from
 * deleteSurroundingText all go through deleteMentionBeforeCursor, which removes a whole mention at
 * once. A text watcher added at construction reports a typed "@" and, after setAtUser(true),
 * treats the next text change as a program insertion. Without a pattern, cursor movement and
 * deletion behave normally.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支持 @提到 的输入框。setPattern 给出 “一个提到” 的正则（如 "@([^ ]{1,}?) "）：
 * 光标不能停在一个提到的中间，退格删除时整个提到一起删除。
 * 输入 “@” 时回调 onMentionStart；setAtUser(true) 之后的下一次文字变化视为插入了提到，回调 onMentionInserted。
 */
public class MentionEditText extends AppCompatEditText {

    private Pattern pattern;
    private boolean atUser;
    private OnMentionInputListener mentionInputListener;

    public MentionEditText(Context context) {
        super(context);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 在构造时加入，先于调用方加的监听收到变化
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag is consumed by exactly one change, and that change is not checked for
                // "@", so an inserted "@name " does not trigger onMentionStart.
                if (atUser) {
                    atUser = false;
                    if (mentionInputListener != null) {
                        mentionInputListener.onMentionInserted();
                    }
                } else if (count == 1 && before == 0 && start < s.length() && s.charAt(start) == '@') {
                    if (mentionInputListener != null) {
                        mentionInputListener.onMentionStart();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 设置识别一个提到的正则
     */
    public void setPattern(String regex) {
        pattern = TextUtils.isEmpty(regex) ? null : Pattern.compile(regex);
    }

    /**
     * 为 true 时，下一次文字变化是程序插入的提到
     */
    public void setAtUser(boolean atUser) {
        this.atUser = atUser;
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        this.mentionInputListener = listener;
    }

    /**
     * 当前文字中所有提到的 [起点, 终点)
     */
    private List<int[]> findMentions() {
        List<int[]> ranges = new ArrayList<>();
        if (pattern == null || getText() == null) {
            return ranges;
        }
        Matcher matcher = pattern.matcher(getText().toString());
        while (matcher.find()) {
            ranges.add(new int[]{matcher.start(), matcher.end()});
        }
        return ranges;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Selections that span characters are left alone; only a bare cursor is moved.
        if (pattern == null || selStart != selEnd) {
            return;
        }
        // 光标落在提到中间时移到它的末尾
        for (int[] range : findMentions()) {
            if (selStart > range[0] && selStart < range[1]) {
                // Example with pattern "@([^ ]{1,}?) " and text "hi @tom x": the mention covers
                // [3, 8), so a cursor at 5 jumps to 8. The nested selection change lands on 8,
                // which is not strictly inside the range, so it stops there.
                setSelection(range[1]);
                return;
            }
        }
    }

    /**
     * 光标紧跟在一个提到之后时退格：删除整个提到。返回是否处理了。
     */
    private boolean deleteMentionBeforeCursor() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start != end || start <= 0) {
            return false;
        }
        for (int[] range : findMentions()) {
            // A cursor inside a mention or at its end deletes from the mention start up to the
            // cursor. In "hi @tom x" with the cursor at 8, [3, 8) is removed and "hi x" remains.
            if (start > range[0] && start <= range[1]) {
                getText().delete(range[0], start);
                return true;
            }
        }
        return false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target == null) {
            return null;
        }
        // An input method may delete through key events or through deleteSurroundingText, so both
        // are checked before falling back to the wrapped connection.
        return new InputConnectionWrapper(target, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                        && deleteMentionBeforeCursor()) {
                    return true;
                }
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a single-character backward delete is redirected; larger or forward
                // deletions pass through unchanged.
                if (beforeLength == 1 && afterLength == 0 && deleteMentionBeforeCursor()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles delete keys delivered to the view directly rather than through the input
        // connection.
        if (keyCode == KeyEvent.KEYCODE_DEL && deleteMentionBeforeCursor()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 一项插入内容（用户、话题）转换成提交格式的方式
     */
    public interface FormatConverter {
        /**
         * 提交给服务器的富文本格式
         */
        CharSequence formatCharSequence();

        /**
         * 纯文本格式
         */
        CharSequence formatCharSequenceCustomer();
    }

    public interface OnMentionInputListener {
        /**
         * 用户输入了 “@”
         */
        void onMentionStart();

        /**
         * 程序插入了一个提到
         */
        void onMentionInserted();
    }
}
