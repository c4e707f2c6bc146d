package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.activity.ListContext;
import com.zalrenex.maas360.email.activity.setup.AccountSecurity;

/**
 * What the mail screens do around their windows and on behalf of their messages: the window flags
 * every mail screen sets up, moving and deleting messages off the UI thread, opening the settings,
 * the security screen or the calendar, and finding text in the shown message.
 */
public class WindowSetup {

    public static final String TAG = "WindowSetup";

    /** Debug setting: draw the mail screens without hardware acceleration. */
    public static final String PREF_INHIBIT_ACCELERATION = "inhibit_graphics_acceleration";

    /** The text last searched for in a message, so a repeated search goes on to the next match. */
    public static String lastSearch;

    /**
     * Hardware acceleration for the screen's window, unless the debug setting turns it off.
     */
    public static void apply(Activity activity) {
        if (AccountPreferences2.getPreferences(activity).getBoolean(PREF_INHIBIT_ACCELERATION, false)) {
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
     * Finds the text in the open message of the list, if one is shown.
     */
    public static boolean performSearch(Activity activity, String query, ListContext listContext, long messageId,
            boolean backward) {
        if (messageId == -1L) {
            return false;
        }
        return search(activity, query, -1, -1, backward);
    }

    /**
     * Finds the text in the message shown by the screen (the first web view of its content). The
     * first search for a text marks all matches; repeating it steps to the next (or, backward, the
     * previous) match. An empty text clears the matches.
     *
     * @param start the match to go to first, -1 for the first one
     * @param count the matches known so far, -1 when none are
     */
    public static boolean search(Activity activity, String text, int start, int count, boolean backward) {
        WebView webView = findWebView(activity.findViewById(android.R.id.content));
        if (webView == null) {
            return false;
        }
        if (text == null || text.isEmpty()) {
            webView.clearMatches();
            lastSearch = null;
            return false;
        }
        if (!text.equals(lastSearch) || start >= 0 || count >= 0) {
            lastSearch = text;
            webView.findAllAsync(text);
        } else {
            webView.findNext(!backward);
        }
        return true;
    }

    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return view.isShown() ? (WebView) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
