package com.zalrenex.maas360.android.richtexteditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The editing surface of the rich text editor: a WebView showing the body in a contenteditable
 * block. The page reports every change of the content and of the caret back through a JavaScript
 * interface, so the HTML is always at hand without waiting for the page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class RichWebView extends WebView {

    /** Called on the UI thread when the content or the caret changes in the page. */
    public interface EditorListener {
        void onContentChanged(String html);

        void onCaretMoved(int y);
    }

    public static final String PAGE =
            "<html><head><meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'nonce-%1$s'\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"></head>"
            + "<body style=\"margin:0\"><div id=\"editor\" contenteditable=\"%2$s\" style=\"min-height:4em;outline:none\">%3$s</div>"
            + "<script nonce=\"%1$s\">var e=document.getElementById('editor');"
            + "function report(){editor.onContent(e.innerHTML);}"
            + "function caret(){var s=window.getSelection();if(s.rangeCount){var r=s.getRangeAt(0).getBoundingClientRect();editor.onCaret(Math.round(r.bottom));}}"
            + "e.addEventListener('input',function(){report();caret();});"
            + "document.addEventListener('selectionchange',caret);</script></body></html>";

    public final Handler handler = new Handler(Looper.getMainLooper());
    public String html = "";
    public boolean editable = true;
    public EditorListener listener;

    public RichWebView(Context context) {
        this(context, null);
    }

    public RichWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "editor");
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setEditorListener(EditorListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the body into the page; a body that may not be changed is shown without editing.
     */
    public void setHtml(String html, boolean editable) {
        this.html = html != null ? html : "";
        this.editable = editable;
        String nonce = UUID.randomUUID().toString().replace("-", "");
        loadDataWithBaseURL(null, String.format(PAGE, nonce, editable, this.html), "text/html", "UTF-8", null);
    }

    public String getHtml() {
        return html;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Puts the caret into the content, at its end.
     */
    public void focusEditor() {
        requestFocus();
        evaluateJavascript("e.focus();var s=window.getSelection();s.selectAllChildren(e);s.collapseToEnd();", null);
    }

    /**
     * Inserts an image at the caret; the source is the attachment key, which the sender replaces by
     * the content id of the attachment.
     */
    public void insertImage(String source, String alt) {
        String tag = "<img src=\"" + TextUtils.htmlEncode(source) + "\" alt=\"" + TextUtils.htmlEncode(alt) + "\">";
        evaluateJavascript("e.focus();document.execCommand('insertHTML',false," + JSONObject.quote(tag) + ");report();", null);
    }

    /** Applies a formatting command of the page (bold, italic, underline, lists ...) to the selection. */
    public void exec(String command) {
        evaluateJavascript("document.execCommand(" + JSONObject.quote(command) + ",false,null);report();", null);
    }

    public final class Bridge {
        @JavascriptInterface
        public void onContent(final String content) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    html = content;
                    if (listener != null) {
                        listener.onContentChanged(content);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onCaret(final int y) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // CSS pixels of the page to pixels of the view
                        listener.onCaretMoved(Math.round(y * getResources().getDisplayMetrics().density));
                    }
                }
            });
        }
    }
}
