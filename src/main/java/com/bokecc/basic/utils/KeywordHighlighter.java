package com.bokecc.basic.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Colours every occurrence of a search keyword in a text (ignoring case).
 */
public class KeywordHighlighter {

    private final Context context;
    private final String text;
    private final String keyword;
    private final int colorResId;
    private CharSequence result;

    public KeywordHighlighter(Context context, String text, String keyword, int colorResId) {
        this.context = context;
        this.text = text;
        this.keyword = keyword;
        this.colorResId = colorResId;
    }

    /**
     * Marks the keyword; null when there is no text or no keyword to mark.
     */
    public KeywordHighlighter highlight() {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        int color = context.getResources().getColor(colorResId);
        int from = 0;
        int index;
        while ((index = lowerText.indexOf(lowerKey, from)) >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + lowerKey.length();
        }
        result = spannable;
        return this;
    }

    public CharSequence getResult() {
        return result;
    }
}
