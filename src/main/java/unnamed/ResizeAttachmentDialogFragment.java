package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.email.activity.MessageCompose;

import java.util.ArrayList;

/**
 * Asks how the images that are too large for the attachment limit are attached: made smaller down
 * to the limit, or as they are. The images wait in the compose screen's queue until then.
 */
public class ResizeAttachmentDialogFragment extends DialogFragment {

    public static final String TAG = "ResizeAttachmentDialogFragment";

    /**
     * @param inline whether the images go into the body (the threshold is then the inline one)
     * @param resizeThreshold the limit in KB
     */
    public static void showDialog(FragmentManager manager, ArrayList<Account2.CalendarAttachment> attachments,
            boolean inline, int resizeThreshold) {
        ResizeAttachmentDialogFragment dialog = new ResizeAttachmentDialogFragment();
        Bundle args = new Bundle();
        args.putInt("resizeThreshold", resizeThreshold);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.image_attachment_resize_threshold_settings_title)
                .setMessage(getString(R.string.image_attachment_resize_threshold_dialog_description,
                        String.valueOf(getArguments().getInt("resizeThreshold"))))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        attachQueued(getArguments().getInt("resizeThreshold"));
                    }
                })
                .setNeutralButton(R.string.image_attachment_resize_threshold_dialog_default,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // As they are: no limit makes them smaller
                                attachQueued(Integer.MAX_VALUE / 1024);
                            }
                        })
                .create();
    }

    /**
     * Imports the queued images with the given limit (in KB) and attaches them.
     */
    public final void attachQueued(int resizeThreshold) {
        MessageCompose compose = (MessageCompose) getActivity();
        ArrayList<Account2.CalendarAttachment> queued = compose.attachments2;
        if (queued == null) {
            return;
        }
        for (Account2.CalendarAttachment attachment : new ArrayList<Account2.CalendarAttachment>(queued)) {
            try {
                ParcelFileDescriptor descriptor = compose.getContentResolver()
                        .openFileDescriptor(Uri.parse(attachment.cachedFile), "r");
                String importedPath = AttachmentUtils.cacheAttachment(compose, attachment, descriptor, null, 2,
                        resizeThreshold);
                if (!TextUtils.isEmpty(importedPath)) {
                    attachment.setContentUri(Account2.CalendarAttachment.CONTENT_URI.buildUpon()
                            .appendQueryParameter("filePath", importedPath).build().toString());
                }
                compose.addAttachment(attachment);
            } catch (Exception e) {
                FileLogger.logError(TAG, e, "Exception when attaching a resized image");
                CollectionUtils.showToast(compose, R.string.error_adding_attachment);
            }
        }
        compose.clearAttachmentsToResize();
    }
}
