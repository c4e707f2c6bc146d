package unnamed;

import androidx.core.util.Preconditions;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Helper for accessing features in {@link EditText}.
 */
public final class EmojiEditTextHelper {

    /**
     * Maximum emoji count allowed in the EditText.
     */
    public int maxEmojiCount = Integer.MAX_VALUE;

    /**
     * Flag to define which strategy to use to replace emojis.
     */
    public int emojiReplaceStrategy = 0;

    /**
     * Every public method delegates here; the constructor always installs an
     * EnabledHelperInternal.
     */
    public final HelperInternal helper;

    /**
     * @param editText The {@link EditText} instance this class is attached to.
     * @param isEnabled If EmojiCompat should be enabled by default.
     */
    public EmojiEditTextHelper(final EditText editText, boolean isEnabled) {
        // Checked before the helper is built, because EnabledHelperInternal registers a watcher
        // and an editable factory on the EditText as soon as it is constructed.
        Preconditions.checkNotNull(editText, "editText cannot be null");
        helper = new EnabledHelperInternal(editText, isEnabled);
    }

    /**
     * Wraps {@code keyListener} and returns an {@link EmojiKeyListener}.
     * <p>
     * Avoids multiple wrapping of {@code keyListener} and does not wrap a {@code null}
     * or a {@link NumberKeyListener}.
     * @param keyListener listener to check and wrap
     * @return the provided {@code keyListener} if it is not wrapped, an instance of
     * {@link EmojiKeyListener} otherwise
     */
    public KeyListener getKeyListener(final KeyListener keyListener) {
        return helper.getKeyListener(keyListener);
    }

    /**
     * @return {@code true} if emojis are to be processed, {@code false} otherwise
     */
    public boolean isEnabled() {
        return helper.isEnabled();
    }

    /**
     * Wraps provided {@code inputConnection} and returns an {@link InputConnection}.
     * <p>
     * Avoids multiple wrapping of {@code inputConnection}.
     * @param inputConnection inputConnection to wrap
     * @param outAttrs EditorInfo parameter used {@code inputConnection} construction
     * @return instance of {@link InputConnection}
     */
    public InputConnection onCreateInputConnection(
            final InputConnection inputConnection,
            final EditorInfo outAttrs) {
        // A null connection is returned as is and never reaches the helper, so an
        // EmojiInputConnection is never built around null.
        if (inputConnection == null) {
            return null;
        }
        return helper.onCreateInputConnection(inputConnection, outAttrs);
    }

    /**
     * If EmojiCompat should process Emojis and apply the spans.
     * @param enabled if emoji spans should be applied to the text of the EditText
     */
    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    /**
     * Base with no behaviour: every method throws a NullPointerException through throw null, so
     * only a subclass that overrides all four methods is usable.
     */
    public static class HelperInternal {

        public KeyListener getKeyListener(final KeyListener keyListener) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        public InputConnection onCreateInputConnection(
                final InputConnection inputConnection,
                final EditorInfo outAttrs) {
            throw null;
        }

        public void setEnabled(boolean enabled) {
            throw null;
        }
    }

    public static class EnabledHelperInternal extends HelperInternal {
        public final EditText editText;
        public final EmojiTextWatcher textWatcher;

        public EnabledHelperInternal(final EditText editText, boolean isEnabled) {
            this.editText = editText;
            // Construction has side effects on the EditText: a text watcher is added and the
            // editable factory replaced, so each new helper for the same EditText adds one more
            // watcher.
            textWatcher = new EmojiTextWatcher(editText, isEnabled);
            editText.addTextChangedListener(textWatcher);
            editText.setEditableFactory(SpannableEditableFactory.getInstance());
        }

        @Override
        public KeyListener getKeyListener(final KeyListener keyListener) {
            // Checked first so a listener that is already an EmojiKeyListener is never wrapped a
            // second time.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            } else if (keyListener == null) {
                return null;
            } else if (keyListener instanceof NumberKeyListener) {
                // A NumberKeyListener is returned without an EmojiKeyListener around it.
                return keyListener;
            } else {
                return new EmojiKeyListener(keyListener);
            }
        }

        @Override
        public boolean isEnabled() {
            // The enabled state is kept only by the text watcher; this helper holds no copy of it.
            return textWatcher.isEnabled();
        }

        @Override
        public InputConnection onCreateInputConnection(
                final InputConnection inputConnection,
                final EditorInfo outAttrs) {
            // Same guard as getKeyListener: an existing EmojiInputConnection is returned rather
            // than wrapped again.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            } else {
                return new EmojiInputConnection(editText, inputConnection, outAttrs);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            textWatcher.setEnabled(enabled);
        }
    }
}
