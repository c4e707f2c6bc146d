package unnamed;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns text into the HTML of message bodies and serves the message WebViews.
 */
public final class HtmlEscaper {
    public static final String TAG = "HtmlEscaper";

    /**
     * Attachments with these extensions are shown inside the body.
     */
    public static final Set<String> INLINE_IMAGE_EXTENSIONS =
            new HashSet<String>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));

    /**
     * Escapes the markup characters of plain text (&amp;, &lt;, &gt;, quotes) and keeps its line
     * breaks as &lt;br&gt;, so the text shows as it was typed.
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        return TextUtils.htmlEncode(text).replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
    }

    /**
     * Marks the quoted part of a reply or forward.
     */
    public static String wrapQuotedHtml(String html) {
        return "<blockquote class=\"quote\" style=\"margin:0 0 0 .8ex;border-left:1px #ccc solid;padding-left:1ex\">"
                + html + "</blockquote>";
    }

    /**
     * @return the raw resource's text (UTF-8), or "" when it cannot be read
     */
    public static String readRawResource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            FileLogger.logError(TAG, e, "Cannot read resource ", Integer.toString(resId));
            return "";
        }
    }

    /**
     * Serves content: URLs (the app's attachments and inline images) through the content
     * resolver, which the WebView cannot reach itself; other URLs load as usual (null).
     */
    public static WebResourceResponse interceptRequest(WebView view, String url) {
        if (url == null || !url.startsWith("content:")) {
            return null;
        }
        Uri uri = Uri.parse(url);
        ProviderInfo provider = uri.getAuthority() == null ? null
                : view.getContext().getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        if (provider == null || !view.getContext().getPackageName().equals(provider.packageName)) {
            return null;
        }
        try {
            InputStream in = view.getContext().getContentResolver().openInputStream(uri);
            return new WebResourceResponse(view.getContext().getContentResolver().getType(uri), null, in);
        } catch (FileNotFoundException e) {
            FileLogger.logWarning(TAG, "No content for " + url);
            return null;
        }
    }

    /**
     * Points the body's references to the attachment's Content-ID ("cid:...") at its content URI,
     * which the WebViews load through interceptRequest. With contentIds, the URI is recorded
     * against the Content-ID so replaceContentIds can turn it back when the body is saved.
     */
    public static String embedInlineImage(String html, Account2.CalendarAttachment attachment,
            HashMap<String, String> contentIds) {
        if (html == null || attachment.contentId == null || attachment.contentUri == null) {
            return html;
        }
        if (contentIds != null) {
            contentIds.put(attachment.contentUri, attachment.contentId);
        }
        return replaceReference(html, "cid:" + attachment.contentId, attachment.contentUri);
    }

    /**
     * Turns the inline images of an edited body back into Content-ID references: each key of
     * contentIds (what the editor shows) becomes "cid:" and its Content-ID.
     */
    public static String replaceContentIds(String html, HashMap<String, String> contentIds) {
        if (html == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : contentIds.entrySet()) {
            html = replaceReference(html, entry.getKey(), "cid:" + entry.getValue());
        }
        return html;
    }

    /**
     * Replaces whole references only (up to a quote, space, '>' or ')'), so one URI or id that
     * begins another is not taken for it.
     */
    public static String replaceReference(String html, String reference, String replacement) {
        return Pattern.compile(Pattern.quote(reference) + "(?=[\"'\\s>)]|$)").matcher(html)
                .replaceAll(Matcher.quoteReplacement(replacement));
    }

    /**
     * The body as it is sent: a whole HTML document that declares its UTF-8 text.
     */
    public static String prepareForSend(String html) {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>"
                + html + "</body></html>";
    }
}
