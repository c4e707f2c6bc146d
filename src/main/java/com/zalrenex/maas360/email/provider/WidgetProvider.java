package com.zalrenex.maas360.email.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.activity.Welcome;

import unnamed.MailPreferences;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.Mailbox2;
import unnamed.SyncOptions;

/**
 * The mail widget: the inbox of the account chosen for it, with its unread count; a tap opens
 * the inbox. The widgets are drawn again on the app's refresh broadcast, and when the mailboxes
 * change (their unread counts follow the messages) once a widget was drawn.
 */
public class WidgetProvider extends AppWidgetProvider {

    public static final String TAG = "WidgetProvider";
    public static final String ACTION_REFRESH_WIDGETS = "com.zalrenex.maas360.widgets.ACTION_REFRESH_WIDGETS";

    /** Draws the widgets again when the mailboxes change; registered by the first update. */
    public static ContentObserver mailboxObserver;

    public static String getAccountKey(int appWidgetId) {
        return "widget_account_" + appWidgetId;
    }

    public static void setAccount(Context context, int appWidgetId, long accountId) {
        MailPreferences.getPreferences(context).edit().putLong(getAccountKey(appWidgetId), accountId).apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REFRESH_WIDGETS.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            update(context, manager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = MailPreferences.getPreferences(context).edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove(getAccountKey(appWidgetId));
        }
        editor.apply();
    }

    public static synchronized void observeMailboxes(Context context) {
        if (mailboxObserver == null) {
            final Context appContext = context.getApplicationContext();
            mailboxObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
                    for (int appWidgetId : manager.getAppWidgetIds(new ComponentName(appContext, WidgetProvider.class))) {
                        update(appContext, manager, appWidgetId);
                    }
                }
            };
            appContext.getContentResolver().registerContentObserver(Mailbox2.NOTIFIER_URI, true, mailboxObserver);
        }
    }

    public static void update(Context context, AppWidgetManager manager, int appWidgetId) {
        observeMailboxes(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.email_widget);
        long accountId = MailPreferences.getPreferences(context).getLong(getAccountKey(appWidgetId),
                EmailAccount.getDefaultAccountId(context));
        EmailAccount account = EmailAccount.getAccountById(context, accountId);
        if (account == null) {
            views.setTextViewText(R.id.widget_title, context.getString(R.string.widget_no_accounts));
            views.setTextViewText(R.id.widget_count, "");
        } else if (!SyncOptions.areWidgetsAllowed(context, account.id)) {
            views.setTextViewText(R.id.widget_title, context.getString(R.string.widgets_blocked));
            views.setTextViewText(R.id.widget_count, "");
        } else {
            Mailbox2 inbox = Mailbox2.findMailbox(context, account.id, 0);
            views.setTextViewText(R.id.widget_title, account.emailAddress);
            if (inbox == null) {
                views.setTextViewText(R.id.widget_count, context.getString(R.string.widget_no_mailboxes));
            } else {
                views.setTextViewText(R.id.widget_count,
                        inbox.unreadCount > 0 ? String.valueOf(inbox.unreadCount) : "");
                Intent open = Welcome.buildFolderIntent(context, account.id, inbox.id);
                views.setOnClickPendingIntent(R.id.widget_title, PendingIntent.getActivity(context,
                        appWidgetId, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        FileLogger.logDebug(TAG, "Updating widget " + appWidgetId);
        manager.updateAppWidget(appWidgetId, views);
    }
}
