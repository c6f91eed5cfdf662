package com.bokecc.basic.utils;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.interfacepack.listener.TextLinkClickListener;
import com.bokecc.dance.models.Comment;
import com.ixdatia.datasdk.app.Constants;

import java.util.regex.Pattern;

/**
 * Picture and share addresses, and the texts built from server values: counts, titles, names
 * and comment lines.
 */
public class ImageUrlUtils {

    /** Host of the pages a share links to. */
    private static final String SHARE_HOST = "https://share.dance.example/";

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern VALID_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
    private static final Pattern PLACEHOLDER_NAME = Pattern.compile("^用户\\d+$");

    /**
     * A full picture address: addresses with a scheme stay as they are, paths the server gives
     * ("upload/a.jpg", "//host/a.jpg") are completed against the server's base address.
     */
    public static String getImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")
                || url.startsWith("/storage") || url.startsWith("content://")) {
            return url;
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        String base = Constants.getBaseUrl();
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return (base.endsWith("/") || url.startsWith("/")) ? base + url : base + "/" + url;
    }

    /**
     * The picture in its original size: the thumbnail style ("!s640") is dropped.
     */
    public static String getOriginalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int mark = url.lastIndexOf('!');
        return getImageUrl(mark > 0 ? url.substring(0, mark) : url);
    }

    /**
     * The picture in a thumbnail style such as "!s640"; a picture that has a style keeps it.
     */
    public static String addImageSuffix(String url, String suffix) {
        if (TextUtils.isEmpty(url) || url.contains("!")) {
            return url;
        }
        return url + suffix;
    }

    /**
     * A count as shown on lists: up to 9999 as it is, then in 万 with one decimal ("1.2万").
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        double wan = count / 10000.0;
        String text = String.format(java.util.Locale.US, "%.1f", wan);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + "万";
    }

    public static String formatCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "0";
        }
        try {
            return formatCount(Long.parseLong(count.trim()));
        } catch (NumberFormatException e) {
            return count;
        }
    }

    /**
     * A title or name from the server for display: HTML entities decoded, line breaks and
     * surrounding blanks removed.
     */
    public static String formatTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        String text = Html.fromHtml(title).toString();
        return text.replaceAll("[\\r\\n]+", " ").trim();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * Names may hold Chinese characters, letters, digits and underscores only.
     */
    public static boolean isValidName(String name) {
        return name != null && VALID_NAME.matcher(name).matches();
    }

    /**
     * The name the server gives a new account ("用户" and digits).
     */
    public static boolean isPlaceholderName(String name) {
        return name != null && PLACEHOLDER_NAME.matcher(name).matches();
    }

    /**
     * Message text that may carry simple HTML (links, line breaks), ready for a TextView. A mention as the
     * reply input writes it, "@name(TD<id>)", shows as "@name", a link whose URL is the user's id.
     */
    public static CharSequence parseContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return Html.fromHtml(content.replace("\n", "<br/>").replaceAll("@([^@()\\s<>]+)\\(TD(\\d+)\\)", "<a href=\"$2\">@$1</a>"));
    }

    /**
     * Shows a comment line: its text ({@code useReplyContent}: the text replied to), led by
     * "回复@name：" when {@code showReplyTo}. The name and the text's links are tappable and
     * reported to the listener (the name with the user's id).
     */
    public static void setCommentText(Context context, final Comment comment, TextView textView,
            boolean showReplyTo, boolean useReplyContent, final TextLinkClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (showReplyTo && !TextUtils.isEmpty(comment.rename)) {
            builder.append("回复");
            int start = builder.length();
            builder.append("@").append(comment.rename);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget, comment.reuid);
                    }
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("：");
        }
        String text = useReplyContent ? comment.recontent : comment.content;
        CharSequence body = parseContent(text);
        int offset = builder.length();
        builder.append(body);
        if (body instanceof Spanned) {
            URLSpan[] links = ((Spanned) body).getSpans(0, body.length(), URLSpan.class);
            for (final URLSpan link : links) {
                int s = ((Spanned) body).getSpanStart(link) + offset;
                int e = ((Spanned) body).getSpanEnd(link) + offset;
                builder.removeSpan(link);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onClick(widget, link.getURL());
                        }
                    }
                }, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The share page of a video, carrying its title, site and the share's utm tags.
     */
    public static String buildShareUrl(String title, String vid, String siteId, String source, String medium) {
        String url = SHARE_HOST + "play/?siteid=" + siteId
                + "&title=" + Uri.encode(title == null ? "" : title);
        return StringUtils.appendShareParams(url, vid, source, medium);
    }

    public static String getVideoShareUrl(String vid) {
        return SHARE_HOST + "play/?vid=" + vid;
    }

    public static String getSpaceShareUrl(String uid) {
        return SHARE_HOST + "space/?uid=" + uid;
    }

    /**
     * The common questions page, served by the app's server.
     */
    public static String getQuestionUrl() {
        String base = Constants.getBaseUrl();
        return (base.endsWith("/") ? base : base + "/") + "h5/question.html";
    }
}
