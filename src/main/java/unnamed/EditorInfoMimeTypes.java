/*
 * Assigns the given array itself, not a copy, as the editor's content MIME types.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

public final class EditorInfoMimeTypes {
    public static void setMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
        editorInfo.contentMimeTypes = mimeTypes;
    }
}
