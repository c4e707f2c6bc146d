/*
 * Wraps an editor's input connection so that deletes sent by an input method go to EmojiCompat
 * first, which can remove a whole emoji span instead of only part of it. The constructor passes
 * the editor info to the delegate once, at creation. Each delete override asks the delegate first
 * and calls the wrapped connection only when the delegate reports the delete as not handled. A
 * caller can pass its own delegate through the four-argument constructor.
 */
package unnamed;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiInputConnection extends InputConnectionWrapper {

    public final EmojiDelegate delegate;
    public final TextView textView;

    public EmojiInputConnection(final TextView textView,
                                final InputConnection inputConnection,
                                EditorInfo editorInfo) {
        this(textView, inputConnection, editorInfo, new EmojiDelegate());
    }

    public EmojiInputConnection(final TextView textView,
                                final InputConnection inputConnection,
                                EditorInfo editorInfo,
                                final EmojiDelegate delegate) {
        // Passing false makes the wrapper non-mutable, so setTarget cannot later swap the wrapped
        // connection.
        super(inputConnection, false);
        this.textView = textView;
        this.delegate = delegate;

        // The default delegate changes the editor info only when EmojiCompat is configured;
        // otherwise the info is left as it is.
        delegate.updateEditorInfo(editorInfo);
    }

    public final Editable getEditable() {
        return this.textView.getEditableText();
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        boolean result = delegate.handleDeleteSurrounding(this, getEditable(), beforeLength,
                afterLength, false);
        // Short-circuit: when the delegate returns true, the wrapped connection is never called
        // and true is returned.
        return result || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // The true flag tells the delegate that both lengths count code points rather than chars.
        boolean result = delegate.handleDeleteSurrounding(this, getEditable(), beforeLength,
                afterLength, true);
        return result || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    public static class EmojiDelegate {
        public void updateEditorInfo(final EditorInfo outAttrs) {
            if (EmojiCompat.isConfigured()) {
                EmojiCompat.get().updateEditorInfo(outAttrs);
            }
        }

        public boolean handleDeleteSurrounding(
                final InputConnection inputConnection,
                Editable editable,
                int beforeLength,
                int afterLength,
                boolean inCodePoints) {
            return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength,
                    afterLength, inCodePoints);
        }
    }
}
