/*
 * Pairs a URI with an optional label; the one-argument constructor leaves the label null.
 */
package unnamed;

import android.net.Uri;

public class LabeledUri {

    public final Uri uri;
    public final String label;

    public LabeledUri(Uri uri) {
        this(uri, null);
    }

    public LabeledUri(Uri uri, String label) {
        this.uri = uri;
        this.label = label;
    }

}
