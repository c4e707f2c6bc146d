package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.provider.Browser;
import android.view.WindowManager;

import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.activity.ListContext;
import com.zalrenex.maas360.email.activity.MessageCompose;
import com.zalrenex.maas360.email.activity.setup.AccountSecurity;

/**
 * What the mail screens do around their windows and on behalf of their messages: the window flags
 * every mail screen sets up, moving and deleting messages off the UI thread, opening the settings,
 * the security screen or the calendar, and opening the links tapped in a message.
 */
public class WindowSetup {

    public static final String TAG = "WindowSetup";

    /** Debug setting: draw the mail screens without hardware acceleration. */
    public static final String PREF_INHIBIT_ACCELERATION = "inhibit_graphics_acceleration";

    /**
     * Hardware acceleration for the screen's window, unless the debug setting turns it off.
     */
    public static void apply(Activity activity) {
        if (MailPreferences.getPreferences(activity).getBoolean(PREF_INHIBIT_ACCELERATION, false)) {
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Moves the messages to the mailbox; the sync carries the move to the server.
     */
    public static void moveMessages(Context context, final long newMailboxId, final long[] messageIds) {
        final Context appContext = context.getApplicationContext();
        BackgroundExecutor.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("mailboxKey", newMailboxId);
                for (long messageId : messageIds) {
                    Account2.updateById(appContext, Account2.EmailMessage2.CONTENT_URI, messageId, cv);
                }
            }
        });
    }

    public static void deleteMessage(Context context, final long messageId) {
        final Context appContext = context.getApplicationContext();
        BackgroundExecutor.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Controller.getInstance(appContext).deleteMessage(messageId);
            }
        });
    }

    /**
     * A cancelled meeting was taken off the calendar; its notice goes the way of a deleted message.
     */
    public static void handleCancelledMeeting(Context context, long messageId) {
        deleteMessage(context, messageId);
    }

    /**
     * The messages of the moved conversations that stand in the list's mailbox follow them to the
     * new mailbox.
     */
    public static void completeMove(Activity activity, final long newMailboxId, final long mailboxId, long listId,
            final long[] conversationIds) {
        final Context appContext = activity.getApplicationContext();
        BackgroundExecutor.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("mailboxKey", newMailboxId);
                for (long conversationId : conversationIds) {
                    appContext.getContentResolver().update(Account2.EmailMessage2.CONTENT_URI, cv,
                            "conversationId=? AND mailboxKey=?",
                            new String[] {Long.toString(conversationId), Long.toString(mailboxId)});
                }
            }
        });
    }

    public static void openAccountSettings(Activity activity, long accountId) {
        Intent intent = new Intent(activity, com.zalrenex.maas360.email.activity.EmailSettingsActivity.class);
        intent.putExtra("KEY_ACCOUNT_ID", accountId);
        activity.startActivity(intent);
    }

    /**
     * An account on security hold goes to the security screen until its policy is applied.
     */
    public static void handleInvalidAccount(Activity activity, long accountId) {
        FileLogger.logWarning(TAG, "Account " + accountId + " is on security hold");
        activity.startActivity(AccountSecurity.createSecurityIntent(activity, accountId, false));
    }

    /**
     * Opens the calendar at the meeting's start.
     */
    public static void openMeeting(Activity activity, long startMillis, String title) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(activity.getPackageName());
        intent.addCategory("com.zalrenex.maas360.android.APP_CALENDAR_INTERNAL");
        intent.putExtra("beginTime", startMillis);
        intent.putExtra("EVENT_TITLE", title);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in opening calendar");
        }
    }

    /**
     * Opens a link tapped in the open message of the list.
     */
    public static boolean performSearch(Activity activity, String url, ListContext listContext, long messageId,
            boolean fromLink) {
        return search(activity, url, listContext != null ? listContext.accountId : -1L, messageId, fromLink);
    }

    /**
     * Opens a link tapped in a shown message: a mailto link starts a message from the account
     * (when there is one), a Google Drive link tapped in the body is downloaded into the app (its
     * menu opens it in the browser), any other link opens in the app that views it. The screen's
     * own startActivity applies the policy on opened links.
     *
     * @param fromLink whether the link was tapped in the body (rather than chosen from its menu)
     * @return whether the link was opened
     */
    public static boolean search(Activity activity, String url, long accountId, long messageId, boolean fromLink) {
        Uri uri = Uri.parse(url);
        FileLogger.logInfo(TAG, "Opening link of message " + messageId + (fromLink ? " from the body" : " from its menu"));
        Intent intent;
        if (fromLink && DriveUtils.isDriveUrl(url) && activity instanceof BaseActivity2) {
            DriveDownloadDialogFragment.openFileDownload((BaseActivity2) activity, url, messageId, accountId);
            return true;
        }
        if ("mailto".equalsIgnoreCase(uri.getScheme()) && accountId != -1L) {
            intent = new Intent(Intent.ACTION_SENDTO, uri, activity, MessageCompose.class);
            intent.putExtra("account_id", accountId);
            intent.putExtra("from_within_app", MessageCompose.FROM_WITHIN_APP_TOKEN);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            FileLogger.logError(TAG, e, "No app opens the link");
            return false;
        }
    }
}
