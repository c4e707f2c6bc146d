package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Sends a contact as a vCard attachment: the card is written to the cache and handed to this
 * app's own compose screen through the file provider.
 */
public class ContactSender {
    public static final String TAG = "ContactSender";

    public static void send(BaseActivity2 activity, Uri contactUri, String vcard) {
        File file = new File(activity.getCacheDir(), "contact_" + contactUri.getLastPathSegment() + ".vcf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(vcard.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            FileLogger.logError(TAG, "Unable to write the vCard of " + contactUri + ": " + e);
            return;
        }
        Uri attachment = FileProvider.getUriForFile(activity, "com.zalrenex.maas360.android.pim.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/x-vcard");
        intent.putExtra(Intent.EXTRA_STREAM, attachment);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }
}
