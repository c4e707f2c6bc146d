/*
 * Lets the user pick the mail account an app widget shows, then hands the result back to the
 * widget host. onCreate sets a cancelled result and then checks, in order, the configure action,
 * whether the sync policy allows widgets, and whether any accounts exist. With exactly one
 * account, that account is used at once. With more, a dialog lists their addresses.
 * finishWithAccount saves the chosen account for the widget id, redraws the widget and returns
 * RESULT_OK carrying that id.
 */
package com.zalrenex.maas360.email.widget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.provider.WidgetProvider;

import java.util.List;

import unnamed.BaseActivity;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.SyncOptions;

/**
 * Configuration activity of the mail widget: picks the account whose inbox the widget shows (at
 * once when there is only one).
 */
public class WidgetConfiguration extends BaseActivity {

    public static final String TAG = "WidgetConfiguration";
    /**
     * Stays invalid until read from the intent, which happens only after all the early exits;
     * finishWithAccount relies on it being set by then.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every early finish drops the widget; only a chosen account reports RESULT_OK
        setResult(RESULT_CANCELED);
        if (!AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent().getAction())) {
            finish();
            return;
        }
        if (!SyncOptions.areWidgetsAllowed(getApplicationContext())) {
            Toast.makeText(this, R.string.widgets_blocked, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        final List<EmailAccount> accounts = EmailAccount.getAllAccounts(this);
        if (accounts.isEmpty()) {
            FileLogger.logWarning(TAG, "Started WidgetConfiguration with no accounts");
            Toast.makeText(this, R.string.widget_no_accounts, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // This is read before either path can reach finishWithAccount, so both the single-account
        // path and the dialog path pass the real widget id.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        if (accounts.size() == 1) {
            finishWithAccount(accounts.get(0));
            return;
        }
        // The addresses keep the order of the accounts list, so the index the dialog returns picks
        // the matching account.
        String[] addresses = new String[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            addresses[i] = accounts.get(i).emailAddress;
        }
        new AlertDialog.Builder(this)
                .setItems(addresses, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithAccount(accounts.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancelled dialog finishes with the RESULT_CANCELED set at the start.
                        finish();
                    }
                })
                .show();
    }

    public final void finishWithAccount(EmailAccount account) {
        // The account is saved for this widget id before the widget is redrawn.
        WidgetProvider.setAccount(this, appWidgetId, account.id);
        WidgetProvider.update(this, AppWidgetManager.getInstance(this), appWidgetId);
        Intent result = new Intent();
        // The widget host expects the widget id back with RESULT_OK before it keeps the new
        // widget.
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }
}
