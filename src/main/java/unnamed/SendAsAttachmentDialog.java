/*
 * Exports an email to an .eml file and opens a compose screen with that file attached, showing
 * dialogs while the work runs. sendAsAttachment first asks for confirmation when some attachments
 * are not loaded; otherwise it goes straight to the loading dialog. Creating the loading dialog
 * starts an AttachmentLoadTask, which writes the cache file and builds a content URI for it. The
 * static pendingTask lets a recreated dialog reattach to the running task instead of starting
 * another. When the task finishes, it clears pendingTask, dismisses the dialog by tag and starts
 * compose.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.email.activity.MessageCompose;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

// This dialog will pop a separate loading dialog once continue is selected
public class SendAsAttachmentDialog extends DialogFragment {
    /**
     * Fragment tag used both to show the dialog and to find it again for dismissal; it also serves
     * as the log tag.
     */
    public static final String TAG = "uq0";
    /**
     * Background task that writes one message to an .eml cache file and then opens the compose
     * screen with that file attached.
     */
    public class AttachmentLoadTask extends AsyncTask<Void, Void, Uri> {
        public final String attachmentName;
        public final Context context;
        /**
         * Not final: attachActivity swaps in the current activity when a recreated dialog picks up
         * this task, so onPostExecute uses the live activity.
         */
        public BaseActivity2 activity;
        public final long messageId;
        public final long accountId;

        public AttachmentLoadTask(final BaseActivity2 activity, final Context context,
                                  final long messageId, final long accountId, final String name) {
            this.activity = activity;
            this.context = context;
            this.messageId = messageId;
            this.accountId = accountId;
            this.attachmentName = name;
        }

        @Override
        public Uri doInBackground(final Void... args) {
            FileLogger.logDebug(SendAsAttachmentDialog.getLogTag(), "Loading email for send as attachment");
            try {
                // This timestamp becomes the file name only when the sanitized name is empty; the
                // kk pattern gives hours 1 to 24.
                final String date = new SimpleDateFormat("yyyy-MM-dd-kk:mm:ss").format(new Date());
                final String sanitizedName = AttachmentUtils.sanitizeFileName(attachmentName);
                // If sanitizing leaves "Report", the file is "Report.eml"; an empty result gives
                // the timestamp plus ".eml". A file of the same name already in the cache is
                // overwritten.
                final String fileName = (!TextUtils.isEmpty(sanitizedName) ? sanitizedName : date) + ".eml";
                final File file = new File(context.getCacheDir(), fileName);
                final FileOutputStream emlOutputStream = new FileOutputStream(file);

                // The finally block closes the stream even when writing throws; that exception
                // then reaches the catch below, and the task yields null.
                try {
                    EmailWriter.writeTo(this.context, this.messageId, emlOutputStream, false, false, false, false, false);
                } finally {
                    emlOutputStream.close();
                }

                // The result is the attachment content URI with the file's absolute path added as
                // the filePath query parameter.
                final Uri.Builder builder = Account2.CalendarAttachment.CONTENT_URI.buildUpon();
                builder.appendQueryParameter("filePath", file.getAbsolutePath());
                return builder.build();
            } catch (final Exception e) {
                FileLogger.logError("Email", e, "Exception while creating email attachment");
            }
            return null;
        }

        @Override
        public void onPostExecute(final Uri uri) {
            // Cleared first so that the next send starts a new task rather than reattaching to
            // this finished one.
            SendAsAttachmentDialog.setPendingTask(null);


            // With no activity attached, nothing is dismissed and compose is not opened.
            if (this.activity != null) {
                // Looks the dialog up by tag in the current activity's fragment manager, because
                // the instance that started the task may have been recreated since.
                final DialogFragment dialog = (DialogFragment) this.activity
                        .getSupportFragmentManager().findFragmentByTag(SendAsAttachmentDialog.getLogTag());
                if (dialog != null) {
                    dialog.dismiss();
                }

                final Intent composeIntent = new Intent("android.intent.action.SEND");
                composeIntent.setComponent(new ComponentName(this.context,
                        "com.zalrenex.maas360.email.activity.MessageCompose"));
                composeIntent.putExtra("from_within_app", MessageCompose.FROM_WITHIN_APP_TOKEN);
                composeIntent.putExtra("extra_stream_from_within_app", uri);
                composeIntent.putExtra("account_id", this.accountId);
                this.activity.startActivity(composeIntent);
            }
        }

        public void attachActivity(final BaseActivity2 base) {
            this.activity = base;
        }
    }

    private static final String ARG_ATTACHMENT_NAME = "ARG_ATTACHMENT_NAME";
    private static final String ARG_UNLOADED_ATTACHMENTS = "ARG_UNLOADED_ATTACHMENTS";
    private static final String ARG_ACCOUNT_ID = "ARG_ACCOUNT_ID";
    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";
    private static final int TYPE_CONFIRM_DIALOG = 0;
    private static final int TYPE_LOADING_DIALOG = 1;
    // Holds the running task so a recreated dialog can reattach to it
    public static AttachmentLoadTask pendingTask;

    public static String getLogTag() {
        return TAG;
    }

    public static void setPendingTask(final AttachmentLoadTask task) {
        SendAsAttachmentDialog.pendingTask = task;
    }

    public static void startAttachmentLoading(final FragmentManager manager,
                                              final long messageId, final long accountId, final String name) {
        SendAsAttachmentDialog.showLoadingDialog(manager, messageId, accountId, name);
    }

    /**
     * Clears pendingTask so a leftover task is not reattached. It then asks for confirmation when
     * incompleteAttachments is above zero. For example, 3 unloaded attachments show the confirm
     * dialog with a count of 3, while 0 goes straight to loading.
     */
    public static void sendAsAttachment(final BaseActivity2 activity,
                                        final long messageId, final long accountId, final String name, final long incompleteAttachments) {
        if (activity == null) {
            FileLogger.logWarning(SendAsAttachmentDialog.TAG, "Send email as attachment called with null activity");
            return;
        }
        SendAsAttachmentDialog.pendingTask = null;
        if (incompleteAttachments > 0L) {
            SendAsAttachmentDialog.showConfirmDialog(activity.getSupportFragmentManager(),
                    messageId, accountId, name, (int) incompleteAttachments);
        } else {
            SendAsAttachmentDialog.showLoadingDialog(activity.getSupportFragmentManager(),
                    messageId, accountId, name);
        }
    }

    /**
     * Arguments are stored in a Bundle so they survive dialog recreation and are read back in
     * onCreateDialog.
     */
    public static void showConfirmDialog(final FragmentManager manager, final long messageId,
                                         final long accountId, final String name, final int incompleteAttachments) {
        final Bundle args = new Bundle();
        args.putInt(ARG_TYPE, TYPE_CONFIRM_DIALOG);
        args.putLong(ARG_MESSAGE_ID, messageId);
        args.putLong(ARG_ACCOUNT_ID, accountId);
        args.putString(ARG_ATTACHMENT_NAME, name);
        args.putInt(ARG_UNLOADED_ATTACHMENTS, incompleteAttachments);
        final SendAsAttachmentDialog dialog = new SendAsAttachmentDialog();
        dialog.setArguments(args);
        dialog.show(manager, SendAsAttachmentDialog.TAG);
    }

    /**
     * Like the confirm dialog but without the attachment count; creating this dialog is what
     * starts the task.
     */
    public static void showLoadingDialog(final FragmentManager manager,
                                         final long messageId, final long accountId, final String name) {
        final Bundle args = new Bundle();
        args.putInt(ARG_TYPE, TYPE_LOADING_DIALOG);
        args.putLong(ARG_MESSAGE_ID, messageId);
        args.putLong(ARG_ACCOUNT_ID, accountId);
        args.putString(ARG_ATTACHMENT_NAME, name);
        final SendAsAttachmentDialog dialog = new SendAsAttachmentDialog();
        dialog.setArguments(args);
        dialog.show(manager, SendAsAttachmentDialog.TAG);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final BaseActivity2 activity = (BaseActivity2) this.getActivity();
        if (activity == null) {
            return null;
        }

        FileLogger.logDebug(SendAsAttachmentDialog.TAG, "onCreateDialog for activity: ", activity.toString());
        final int type = this.getArguments().getInt(ARG_TYPE);
        final long messageId = this.getArguments().getLong(ARG_MESSAGE_ID);
        final long accountId = this.getArguments().getLong(ARG_ACCOUNT_ID);
        final String name = this.getArguments().getString(ARG_ATTACHMENT_NAME);
        final int attachments = this.getArguments().getInt(ARG_UNLOADED_ATTACHMENTS);
        switch (type) {
            case TYPE_CONFIRM_DIALOG: {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.send_as_attachment_dialog_title);
                // The count picks the plural form and also fills the message's placeholder.
                dialogBuilder.setMessage(this.getResources().getQuantityString(PluralIds2.send_as_attachment_dialog_message, attachments, attachments));
                // Continue shows a loading dialog, which starts the task; Cancel only closes this
                // dialog.
                dialogBuilder.setPositiveButton(R.string.continue_text, (dialogInterface, which) ->
                        SendAsAttachmentDialog.startAttachmentLoading(activity.getSupportFragmentManager(), messageId, accountId, name));
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                return dialogBuilder.create();
            }
            case TYPE_LOADING_DIALOG: {
                // A null pendingTask means no export is running, so a new task starts. Otherwise
                // this is a recreated dialog, and the running task must not be started a second
                // time.
                if (SendAsAttachmentDialog.pendingTask == null) {
                    SendAsAttachmentDialog.pendingTask = new AttachmentLoadTask(activity, activity.getApplicationContext(),
                            messageId, accountId, name);
                    SendAsAttachmentDialog.pendingTask.execute();
                } else {
                    // Reattach the running loading task to this activity.
                    SendAsAttachmentDialog.pendingTask.attachActivity(activity);
                }

                // Indeterminate because the export reports no progress; onPostExecute dismisses it
                // by tag.
                final ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setIndeterminate(true);
                dialog.setMessage(activity.getString(R.string.creating_email_attachment));
                return dialog;
            }
            default: {
                return null;
            }
        }
    }
}
