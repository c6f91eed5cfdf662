/*
 * Joins a list of strings into one text, one string per line, for a TextView; a null or empty list
 * clears the text.
 */
package com.bokecc.basic.utils;

import android.widget.TextView;

import java.util.List;

/**
 * Fills text views from lists.
 */
public class TextViewUtils {

    /**
     * Shows the lines one below the other.
     */
    public static void setTextList(TextView textView, List<String> lines) {
        if (textView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (lines != null) {
            for (String line : lines) {
                // A separator goes before every line but the first, so ["a","b"] gives "a\nb" with
                // no trailing newline.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        textView.setText(sb.toString());
    }
}
