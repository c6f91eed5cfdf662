package com.bokecc.basic.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities used to manage the TextView and handle, for example, hyperlinks.
 */
public final class LinkUtils {
    /**
     * Group 1 captures the whole link: an http, https or ftp scheme, then "://" and the allowed
     * URL characters.
     */
    public static final Pattern URL_PATTERN = Pattern
            .compile("((https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))");

    /**
     * Replaces urls with anchors in the specified TextView control.
     *
     * @param view The TextView that will display the text with anchors from the urls.
     */
    public static void linkify(TextView view, UrlClickListener listener) {
        // A null pattern falls back to URL_PATTERN.
        linkify(view, listener, null);
    }

    /**
     * Replaces urls with anchors in the specified TextView control using the
     * given pattern.
     *
     * @param view    The TextView that will display the text with anchors from the urls.
     * @param pattern The regular expression of the link.
     */
    public static void linkify(TextView view, UrlClickListener listener, String pattern) {
        String address = view.getText().toString();

        // Empty text leaves the view untouched, and the listener is not stored.
        if (!TextUtils.isEmpty(address)) {
            Spannable linkedText = new SpannableString(address);

            Pattern p;

            if (TextUtils.isEmpty(pattern)) {
                p = URL_PATTERN;
            } else {
                // Compiled on every call; an invalid pattern throws PatternSyntaxException.
                p = Pattern.compile(pattern);
            }
            Matcher m = p.matcher(address);
            // Add links to all urls found
            while (m.find()) {
                    // Spans cover group 1, so a custom pattern needs at least one capture group or
                    // group(1) throws. Each span keeps the pattern for clickIfMatches.
                    SensibleUrlSpan span = new SensibleUrlSpan(m.group(1), p);
                    span.spanListener = listener;
                    linkedText.setSpan(span,
                            m.start(1), m.end(1),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkedText.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.blue)), m.start(1), m.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // SPANNABLE keeps the spans, so onTouchEvent receives a buffer it can query.
            view.setText(linkedText, TextView.BufferType.SPANNABLE);
            view.setMovementMethod(new TouchLinkMovementMethod());
            if (listener != null) {
                // Each span keeps its own listener. The static one is the last non-null listener
                // and serves spans created with a null listener.
                LinkUtils.listener = listener;
            }
        }
    }

    /**
     * Modified TextView touch handler.
     */
    static class TouchLinkMovementMethod extends LinkMovementMethod {
        private String pressedUrl;
        private boolean consumed;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            // Only ACTION_UP is checked for links; other actions go straight to super.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    consumed = false;
                    pressedUrl = null;
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Maps the touch point into layout coordinates by removing padding and adding
                    // scroll. For example, x=50, paddingLeft=10, scrollX=5 gives 45.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

                    ClickableSpan[] links = buffer.getSpans(off, off,
                            SensibleUrlSpan.class);
                    // Only the first span at this offset is used.
                    if (links.length != 0) {
                        SensibleUrlSpan linkSpan = (SensibleUrlSpan) links[0];
                        consumed = linkSpan.clickIfMatches(widget);
                        pressedUrl = linkSpan.getURL();
                        // A hit on a link never reaches super, so URLSpan's own onClick never
                        // runs.
                        return consumed;
                    }
            }
            // The result from super is discarded; this path always returns false.
            super.onTouchEvent(widget, buffer, event);
            return false;
        }
    }

    /**
     * Modified URLSpan class which serves the sole purpose of calling the
     * listener if the clicked url matches the defined pattern
     */
    static class SensibleUrlSpan extends URLSpan {
        private Pattern pattern;
        private UrlClickListener spanListener;

        public SensibleUrlSpan(String url, Pattern pattern) {
            super(url);
            this.pattern = pattern;
        }

        /**
         * Checks if the clicked URL matches the pattern regex and calls the
         * attached listener.
         *
         * @param view The clicked view.
         * @return True if the URL matches the pattern, false otherwise.
         */
        public boolean clickIfMatches(View view) {
            // matches() requires the whole URL to fit, which is stricter than the find() that
            // created the span.
            boolean matched = pattern.matcher(getURL()).matches();
            UrlClickListener target = spanListener != null ? spanListener : listener;
            if (matched && target != null) {
                target.onUrlClick(getURL());
            }
            return matched;
        }
    }

    public static interface UrlClickListener {
        public void onUrlClick(String url);
    }

    private static UrlClickListener listener;
}
