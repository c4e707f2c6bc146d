package unnamed;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public class UriHelper {

    /**
     * The URI narrowed to the rows of one Exchange account, as the sync side writes them: the
     * contacts provider takes the account from these parameters and applies the changes as the
     * sync's own (no dirty marks, deletes for good).
     */
    public static Uri withAccount(Uri uri, String accountName) {
        return uri.buildUpon().appendQueryParameter("account_name", accountName)
                .appendQueryParameter("account_type", "com.zalrenex.maas360.exchange")
                .appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * The MIME type the content's provider reports, else the one its file extension stands for;
     * null when neither is known.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        return mimeType;
    }
}
