/*
 * A vertical layout that stacks a preview label, a hint and the RichWebView editor, and passes the
 * editor's callbacks on to the host. Each content change goes through onContentChanged, which
 * calls onUserActivity, refreshes the hint and tells the host; each caret move becomes a scroll
 * request. The formatting toolbar is a separate view attached by setRichTextActionsView, and its
 * buttons run editor commands by name. The toolbar is shown only while the body is editable. The
 * body and its editable flag are saved to a Bundle under two keys and restored by
 * restoreInstanceState.
 */
package com.zalrenex.maas360.android.richtexteditor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.R;

/**
 * The rich text body editor of the compose screen: the editing WebView with a formatting toolbar
 * (RichTextActions) and a label that marks a body shown for preview only.
 */
public class RichEditText extends LinearLayout implements RichWebView.EditorListener {

    /**
     * Told after each content change in the editor.
     */
    public interface ContentChangeListener {
        void onChanged();
    }

    /**
     * Told each time hideActionBar runs, whether or not a toolbar is attached.
     */
    public interface ToolbarListener {
        void onToolbarHidden();
    }

    public interface SelectionListener {
        /** @param yPosition the caret's bottom in pixels from the top of the editor */
        void scrollToCursor(int yPosition);
    }

    /**
     * Asked for an image when the toolbar's image button is tapped.
     */
    public interface ImagePickListener {
        void pickImage();
    }

    /**
     * Bundle keys for the saved body and its editable flag.
     */
    public static final String STATE_HTML = "RichEditText.html";
    public static final String STATE_EDITABLE = "RichEditText.editable";

    /**
     * Stays hidden until setHtml shows a read-only body while a preview text is set.
     */
    public final TextView previewLabel;
    /**
     * Shown only when the body is empty, the editor is editable and a hint text exists; see
     * updateHint.
     */
    public final TextView hintView;
    public final RichWebView editor;
    /**
     * Null until setRichTextActionsView is called; the other methods check for null, and
     * bindCommand is called only after it is set.
     */
    public RichTextActions actionsView;
    /**
     * There is one listener of each kind, and setting a new one replaces the old one.
     */
    public ContentChangeListener contentChangeListener;
    public ToolbarListener toolbarListener;
    public SelectionListener selectionListener;
    public ImagePickListener imagePickListener;

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are added as label, hint, editor, so they stack in that order from the top.
        setOrientation(VERTICAL);
        previewLabel = new TextView(context);
        previewLabel.setVisibility(View.GONE);
        addView(previewLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setVisibility(View.GONE);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editor = new RichWebView(context);
        // The editor reports content and caret changes back here through EditorListener.
        editor.setEditorListener(this);
        addView(editor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Any touch in the editor counts as user activity.
        editor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                onUserActivity();
                // Returning false leaves the touch to the WebView, so editing still works.
                return false;
            }
        });
    }

    public RichWebView getEditor() {
        return editor;
    }

    /**
     * Shows the body; a body that may not be edited is shown read-only under the preview label,
     * and the formatting toolbar is hidden for it.
     */
    public void setHtml(String html, boolean editable) {
        editor.setHtml(html, editable);
        // The label shows only for a read-only body with a non-empty preview text; setPreviewText
        // does not change visibility, so call it before setHtml.
        previewLabel.setVisibility(editable || TextUtils.isEmpty(previewLabel.getText()) ? View.GONE : View.VISIBLE);
        // This only hides the toolbar; making the body editable again does not bring it back,
        // which is left to showActionBar.
        if (!editable && actionsView != null) {
            actionsView.setVisibility(View.GONE);
        }
        // The hint depends on both the new body and the editable flag, so it is worked out again
        // once both are set.
        updateHint();
    }

    public String getHtml() {
        return editor.getHtml();
    }

    public void setPreviewText(String text) {
        previewLabel.setText(text);
    }

    public void setHint(String hint) {
        hintView.setText(hint);
        // Whether the hint shows also depends on its text, so it is worked out again at once.
        updateHint();
    }

    public final void updateHint() {
        // Example: an empty body in an editable editor with hint "Message" gives VISIBLE; any body
        // text, a read-only editor or an empty hint gives GONE.
        hintView.setVisibility(TextUtils.isEmpty(getHtml()) && editor.isEditable() && !TextUtils.isEmpty(hintView.getText())
                ? View.VISIBLE : View.GONE);
    }

    public void insertImage(String source, String alt) {
        editor.insertImage(source, alt);
    }

    /**
     * Wires the buttons of the formatting toolbar to the editor.
     */
    public void setRichTextActionsView(RichTextActions actions) {
        // Must be set before the bindCommand calls, which look buttons up in actionsView.
        this.actionsView = actions;
        // Each button passes its command name to editor.exec; a button that is missing from the
        // toolbar is skipped.
        bindCommand(R.id.action_bold, "bold");
        bindCommand(R.id.action_italic, "italic");
        bindCommand(R.id.action_underline, "underline");
        bindCommand(R.id.action_bullets, "insertUnorderedList");
        bindCommand(R.id.action_numbers, "insertOrderedList");
        View image = actions.findViewById(R.id.action_image);
        if (image != null) {
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserActivity();
                    if (imagePickListener != null) {
                        imagePickListener.pickImage();
                    }
                }
            });
        }
        View close = actions.findViewById(R.id.action_close);
        if (close != null) {
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close hides the toolbar and also tells the toolbar listener.
                    hideActionBar();
                }
            });
        }
    }

    public final void bindCommand(int id, final String command) {
        View button = actionsView.findViewById(id);
        if (button != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserActivity();
                    editor.exec(command);
                }
            });
        }
    }

    public void showActionBar() {
        // A read-only body never shows the toolbar.
        if (actionsView != null && editor.isEditable()) {
            actionsView.setVisibility(View.VISIBLE);
        }
    }

    public void hideActionBar() {
        if (actionsView != null) {
            actionsView.setVisibility(View.GONE);
        }
        // The listener is told even when no toolbar is attached.
        if (toolbarListener != null) {
            toolbarListener.onToolbarHidden();
        }
    }

    /**
     * Called for each user action in the editor; subclasses hook work that follows typing.
     */
    public void onUserActivity() {
    }

    @Override
    public void onContentChanged(String html) {
        // A content change counts as user activity; the hint is then refreshed because the body
        // may have become empty or non-empty.
        onUserActivity();
        updateHint();
        if (contentChangeListener != null) {
            contentChangeListener.onChanged();
        }
    }

    @Override
    public void onCaretMoved(int y) {
        if (selectionListener != null) {
            selectionListener.scrollToCursor(y);
        }
    }

    /**
     * The editable flag is saved so that a read-only body comes back read-only.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putString(STATE_HTML, getHtml());
        outState.putBoolean(STATE_EDITABLE, editor.isEditable());
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(STATE_HTML)) {
            // A missing editable flag means editable; without a saved body nothing changes.
            setHtml(savedInstanceState.getString(STATE_HTML), savedInstanceState.getBoolean(STATE_EDITABLE, true));
        }
    }

    public void addContentChangeListener(ContentChangeListener listener) {
        // Replaces any earlier listener instead of adding to a list.
        this.contentChangeListener = listener;
    }

    public void removeContentChangeListener() {
        this.contentChangeListener = null;
    }

    public void setToolbarListener(ToolbarListener listener) {
        this.toolbarListener = listener;
    }

    public void removeToolbarListener() {
        this.toolbarListener = null;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void removeSelectionListener() {
        this.selectionListener = null;
    }

    public void setImagePickListener(ImagePickListener listener) {
        this.imagePickListener = listener;
    }

    public void removeImagePickListener() {
        this.imagePickListener = null;
    }
}
