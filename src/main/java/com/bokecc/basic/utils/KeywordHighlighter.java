/*
 * Builds a copy of a text in which each case-insensitive, non-overlapping occurrence of a keyword
 * is coloured. The constructor only stores its inputs, and highlight() does the scan and stores
 * the spanned copy. getResult() stays null until highlight() has run on a non-empty text and
 * keyword.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;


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
        int keyLength = keyword.length();
        // The colour is looked up once, but each match gets a new span object because attaching
        // one span instance again would move it rather than add another.
        int color = context.getResources().getColor(colorResId);
        int from = 0;
        while (from + keyLength <= text.length()) {
            if (text.regionMatches(true, from, keyword, 0, keyLength)) {
                spannable.setSpan(new ForegroundColorSpan(color), from, from + keyLength,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Skipping the whole match keeps matches from overlapping: in "aaaa" the keyword
                // "aa" marks 0–2 and 2–4, while in "aaa" only 0–2.
                from += keyLength;
            } else {
                from++;
            }
        }
        result = spannable;
        return this;
    }

    public CharSequence getResult() {
        return result;
    }
}
