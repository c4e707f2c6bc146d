/*
 * Stands in for the docs SDK's description of a rights-protected message file to open (not served anywhere): its file
 * name, type and where to read it.
 */
package unnamed;

import android.net.Uri;

public class RpmsgDetails {

    public final String fileName;
    public final String mimeType;
    public final Uri uri;

    public RpmsgDetails(String fileName, String mimeType, Uri uri) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.uri = uri;
    }
}
