package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Puts emoji spans on the text typed into the edit text while it is enabled, once EmojiCompat has
 * loaded its data; the cursor stays where it was.
 */
public final class EmojiTextWatcher implements TextWatcher {
    public final EditText editText;
    public boolean enabled;

    public EmojiTextWatcher(EditText editText, boolean enabled) {
        this.editText = editText;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            process(editText.getEditableText(), 0, editText.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        // Only an insertion can bring a new emoji; a deletion leaves the spans as they are.
        if (!editText.isInEditMode() && before <= after && s instanceof Spannable) {
            process((Spannable) s, start, start + after);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void process(Spannable text, int start, int end) {
        if (!enabled || text == null || !EmojiCompat.isConfigured()
                || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return;
        }
        int selectionStart = Selection.getSelectionStart(text);
        int selectionEnd = Selection.getSelectionEnd(text);
        EmojiCompat.get().process(text, start, end);
        if (selectionStart >= 0 && selectionEnd >= 0) {
            Selection.setSelection(text, selectionStart, selectionEnd);
        }
    }
}
