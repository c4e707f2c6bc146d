package unnamed;

import android.net.Uri;

/**
 * An attachment's content to fetch into its file: the URL (none when the content is written
 * already), the file name and the attachment's file URI.
 */
public class DownloadRequest {
    public final String url;
    public final String fileName;
    public final Uri attachmentUri;

    public DownloadRequest(String url, String fileName, Uri attachmentUri) {
        this.url = url;
        this.fileName = fileName;
        this.attachmentUri = attachmentUri;
    }
}
