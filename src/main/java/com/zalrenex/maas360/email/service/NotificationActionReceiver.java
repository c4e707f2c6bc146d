/*
 * Handles the action buttons on email notifications, using the extras of the broadcast intent. It
 * first requires a message id and a notification id, where -1 means missing, and otherwise logs an
 * error and returns. It then loads the message and picks a branch by the action string: delete,
 * mark read, reply or reply-all, a meeting response, or resend of failed outbox messages. Every
 * branch except the unknown-action one dismisses the notification before acting.
 */
package com.zalrenex.maas360.email.service;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.email.activity.MessageCompose;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.Account2;
import unnamed.Account2.EmailMessage2;
import unnamed.BaseReceiver;
import unnamed.CollectionUtils;
import unnamed.FileLogger;
import unnamed.NotificationHelper2;
import unnamed.WindowSetup;

/*
 * Processes actions on the items on notification panel.
 */
public class NotificationActionReceiver extends BaseReceiver
{
    public static final String TAG = NotificationActionReceiver.class.getSimpleName();

    @Override
    public void handleReceive(final Context context, final Intent intent)
    {
        // May be null; a null action matches no branch and ends in the unknown-action log.
        final String action = intent.getStringExtra("NOTIFICATION_ACTION");
        final long messageId = intent.getLongExtra("MESSAGE_ID", -1);
        // -1 is the default returned when the extra is absent, so it marks a missing id. RESEND
        // also needs this extra, even though it acts on the whole outbox.
        if (messageId == -1)
        {
            FileLogger.logError(TAG, "Could not retrieve message id from broadcast intent");
            return;
        }
        final int notificationId = intent.getIntExtra("NOTIFICATION_ID", -1);
        if (notificationId == -1)
        {
            FileLogger.logError(TAG, "Could not retrieve notification id from broadcast intent");
            return;
        }

        FileLogger.logInfo(TAG, "User clicked notification "
                + action + " action for messageId=" + messageId + " notificationId=" + notificationId);
        // May be null if the message is gone; dismissNotification then cancels only the system
        // notification.
        final EmailMessage2 message = EmailMessage2.getMessageById(context, messageId);
        if ("DELETE".equals(action))
        {
            dismissNotification(context, notificationId, message);
            WindowSetup.deleteMessage(context, messageId);
        }
        else if ("MARK_READ".equals(action))
        {
            dismissNotification(context, notificationId, message);
            Controller.getInstance(context).setMessageRead(messageId, true);
        }
        else if ("REPLY".equals(action)
                || "REPLY_ALL".equals(action))
        {
            dismissNotification(context, notificationId, message);
            // Close the notification shade before opening the composer
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            {
                // From Android 12 the platform restricts this broadcast, so it is sent only on
                // earlier versions.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
            Intent i = new Intent(context, MessageCompose.class);
            i.putExtra("message_id", messageId);
            // Together with the REPLY or REPLY_ALL action, this tells MessageCompose which message
            // to answer and to mark it read on close.
            i.putExtra("mark_read_on_close", true);
            final String intentAction =
                    "REPLY".equals(action) ? "com.zalrenex.maas360.email.intent.action.REPLY"
                            : "com.zalrenex.maas360.email.intent.action.REPLY_ALL";
            i.setAction(intentAction);
            // Required because the activity is started from a receiver's context rather than from
            // an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        else if ("ACCEPT".equals(action))
        {
            dismissNotification(context, notificationId, message);
            // Sends response code 1 for ACCEPT; the MAYBE and DECLINE branches send 2 and 3 with
            // the same other arguments. The message is then refreshed and a matching toast is
            // shown.
            Controller.getInstance(context).sendMeetingResponse("", messageId, 1,
                    true, 0, 0);
            Controller.refreshMessage(context, messageId);
            CollectionUtils.showToast(context, R.string.message_view_invite_toast_yes);
        }
        else if ("MAYBE".equals(action))
        {
            dismissNotification(context, notificationId, message);
            Controller.getInstance(context).sendMeetingResponse("", messageId, 2,
                    true, 0, 0);
            Controller.refreshMessage(context, messageId);
            CollectionUtils.showToast(context, R.string.message_view_invite_toast_maybe);
        }
        else if ("DECLINE".equals(action))
        {
            dismissNotification(context, notificationId, message);
            Controller.getInstance(context).sendMeetingResponse("", messageId, 3,
                    true, 0, 0);
            Controller.refreshMessage(context, messageId);
            CollectionUtils.showToast(context, R.string.message_view_invite_toast_no);
        }
        else if ("RESEND".equals(action))
        {
            FileLogger.logInfo(TAG, "User requested resend from Resend notification button, of all Outbox failed messages.");
            // Checked only here, after the message and notification ids; a missing account id ends
            // the handling before anything is dismissed.
            long accountId = intent.getLongExtra("ACCOUNT_ID", -1);
            if (accountId == -1)
            {
                FileLogger.logError(TAG, "Could not retrieve account id from broadcast intent");
                return;
            }
            // Passing null skips the per-message clearing, so only the system notification with
            // this id is cancelled.
            dismissNotification(context, notificationId, null);
            final ContentValues cv = new ContentValues();
            // Both counters are reset to 0 on this message's row before resendOutbox is asked to
            // send the account's outbox again.
            cv.put("numUploadRetries", 0);
            cv.put("sendingState", 0);
            Account2.updateById(context, EmailMessage2.CONTENT_URI,
                    messageId,
                    cv);
            Controller.getInstance(context).resendOutbox(accountId);
            CollectionUtils.showToast(context, context.getString(R.string.resend_message));
        }
        else
        {
            FileLogger.logError(TAG, "Received unknown action. Doing nothing");
        }
    }

    /**
     * Always cancels the system notification tagged "EMAIL" with notificationId. Only when a
     * message is given does it also clear that message in NotificationController and mark its id
     * as notified with value 2.
     */
    public final void dismissNotification(final Context context, final int notificationId,
                                     final EmailMessage2 message) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationHelper2.cancel(notificationManager, "EMAIL", notificationId);
        if (message != null) {
            NotificationController.getInstance(context).clearMessageNotification(message.id);
            NotificationController.markMessagesNotified(context, new ArrayList<Long>(Arrays.asList(message.id)),
                    2);
        }
    }
}
