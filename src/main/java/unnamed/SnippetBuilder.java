package unnamed;

import android.text.Html;

/**
 * The short preview of a message body shown in the message list: the first 200 characters of its
 * text, white space collapsed; an HTML body is reduced to its text first.
 */
public class SnippetBuilder {
    public static final int MAX_LENGTH = 200;

    public static String fromPlainText(String text) {
        if (text == null) {
            return "";
        }
        String snippet = text.replaceAll("\\s+", " ").trim();
        return snippet.length() > MAX_LENGTH ? snippet.substring(0, MAX_LENGTH) : snippet;
    }

    public static String fromHtml(String html) {
        if (html == null) {
            return "";
        }
        String withoutStyle = html.replaceAll("(?is)<(style|script|head)[^>]*>.*?</\\1>", " ");
        return fromPlainText(Html.fromHtml(withoutStyle, Html.FROM_HTML_MODE_LEGACY).toString().replace('\uFFFC', ' '));
    }

    /**
     * The snippet of a body that may be HTML or plain text.
     */
    public static String build(String body) {
        if (body != null && body.matches("(?is).*<(html|body|div|p|br|span|table)\\b.*")) {
            return fromHtml(body);
        }
        return fromPlainText(body);
    }
}
