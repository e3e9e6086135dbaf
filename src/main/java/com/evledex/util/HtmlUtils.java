package com.evledex.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Cleans HTML text from the server before it is shown.
 */
public final class HtmlUtils {

    private static final Pattern SCRIPT_STYLE = Pattern.compile(
            "(<script[^>]*?>[\\s\\S]*?</script>)|(<style[^>]*?>[\\s\\S]*?</style>)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern LINE_BREAK = Pattern.compile(
            "<br\\s*/?>|</p>|</div>|</li>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]+>");
    private static final Pattern BLANK_LINES = Pattern.compile("\\n\\s*\\n+");

    /**
     * Removes every match of regex from input. An empty input gives "".
     *
     * @param ignoreCase match without regard to case
     */
    public static String filter(String regex, String input, boolean ignoreCase) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        Pattern pattern = ignoreCase ? Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
                : Pattern.compile(regex);
        return pattern.matcher(input).replaceAll("");
    }

    /**
     * Turns HTML into plain text: scripts and styles are dropped, line-ending tags become line
     * breaks, other tags are removed and the common entities are decoded.
     */
    public static String stripHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String text = SCRIPT_STYLE.matcher(html).replaceAll("");
        text = LINE_BREAK.matcher(text).replaceAll("\n");
        text = TAG.matcher(text).replaceAll("");
        text = text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
        text = BLANK_LINES.matcher(text).replaceAll("\n");
        return text.trim();
    }
}
