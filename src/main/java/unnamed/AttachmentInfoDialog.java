/*
 * Shows a one-button alert whose title and message are looked up when the fragment is created and
 * kept in its arguments, so onCreateDialog can rebuild the same alert from the Bundle.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Tells why an attachment can't be shared (AttachmentInfo.infoType).
 */
public class AttachmentInfoDialog extends DialogFragment {

    public static AttachmentInfoDialog newInstance(Context context, int infoType) {
        AttachmentInfoDialog dialog = new AttachmentInfoDialog();
        Bundle args = new Bundle();
        args.putString("title", context.getString(R.string.attachment_info_title));
        args.putString("message", context.getString(R.string.attachment_info_policy));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The OK button has no listener; tapping it only dismisses the alert.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
