/*
 * Wraps another TransformationMethod so that the text it produces also goes through EmojiCompat
 * processing once emoji data is available. Focus changes are simply forwarded to the wrapped
 * method. Both paths accept a null wrapped method, and then the text only gets emoji processing.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * A TransformationMethod that creates spans suitable for rendering emoji glyphs.
 *
 */
public class EmojiTransformationMethod implements TransformationMethod {

    public final TransformationMethod wrapped;

    public EmojiTransformationMethod(TransformationMethod base) {
        this.wrapped = base;
    }

    public TransformationMethod getWrapped() {
        return wrapped;
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        // In the layout editor's preview, the text is returned unchanged, and both the wrapped
        // method and EmojiCompat are skipped.
        if (view.isInEditMode()) {
            return charSequence;
        }

        CharSequence result = charSequence;
        if (wrapped != null) {
            // The wrapped transformation runs first, so emoji spans are built over the text it
            // returns rather than the raw source.
            result = wrapped.getTransformation(result, view);
        }

        // 1 means the emoji data has been loaded successfully
        if (result != null && EmojiCompat.get().getLoadState() == 1) {
            result = EmojiCompat.get().process(result);
        }

        return result;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused,
                               int direction, Rect previouslyFocusedRect) {
        if (wrapped != null) {
            wrapped.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
