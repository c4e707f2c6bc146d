/*
 * Lets the user pick a mailbox for a home-screen shortcut and removes such shortcuts again.
 * onCreate accepts only the create-shortcut action and only when widgets are allowed, and adds the
 * list fragment once. That fragment reports back through the callback methods: getSelectionState
 * enables accounts, onMailboxPicked builds the result, and onEmptyAccountsOrMailboxes aborts. The
 * static helpers rebuild the same forward intent and display name that creation used and send them
 * with the launcher's uninstall action, for one mailbox or for every mailbox of an account.
 * ShortcutListener turns the delete action into that removal.
 */
package com.zalrenex.maas360.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.zalrenex.maas360.android.pim.R;

import unnamed.DrawableIds2;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.Mailbox2;
import unnamed.MailboxDrawables;
import unnamed.BaseActivity;
import unnamed.CollectionUtils;
import unnamed.ResourceIds3;
import unnamed.SyncOptions;

/**
 * This activity is used to select a Mailbox to be used as an app launcher shortcut.
 * 
 * It simply collects the account and mailbox information, creates an intent and returns all this.
 *
 * Upon the user clicking the shortcut, the intent will be routed to "ShortcutPickerForwarder",
 * which will do the actual work of opening the appropriate mailbox.
 */
public class ShortcutPicker extends BaseActivity implements View.OnClickListener, ShortcutPickerHost.ShortcutPickerCallback {
    public static final String TAG = ShortcutPicker.class.getSimpleName();

    /**
     * Ignores a null intent or any other action. A missing id extra arrives as -1 and a missing
     * string extra as null, and both are passed on unchanged.
     */
    public static class ShortcutListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ShortcutPickerForwarder.ACTION_DELETE_SHORTCUT.equals(intent.getAction())) {
                removeShortcut(context,
                        intent.getLongExtra(ShortcutPickerForwarder.EXTRA_ACCOUNT_ID, -1),
                        intent.getStringExtra(ShortcutPickerForwarder.EXTRA_ACCOUNT_UUID),
                        intent.getLongExtra(ShortcutPickerForwarder.EXTRA_MAILBOX_ID, -1),
                        intent.getStringExtra(ShortcutPickerForwarder.EXTRA_SHORTCUT_NAME)
                        );
            }
        }
    }

    public static void removeShortcut(Context context, long accountId, String accountUuid, long mailboxId, String shortcutName) {
        // We must broadcast an uninstall intent to the launcher to get it to drop it.
        broadcastUninstallShortcut(context, accountId, accountUuid, mailboxId, shortcutName);
    }

    public static void broadcastUninstallShortcut(Context context, long accountId, String accountUuid, long mailboxId, String shortcutName) {
        // Built by the same factory that setShortcutResult uses, so the ids, uuid and name passed
        // here must equal the ones the shortcut was created with for the broadcast to describe
        // that shortcut.
        Intent eraseIntent = ShortcutPickerForwarder.createForwardIntent(context, accountId, accountUuid, mailboxId);
        
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, eraseIntent);
        broadcastIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        broadcastIntent.setAction(ShortcutPickerForwarder.ICON_DELETE_URI_ACTION);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Same as broadcastUninstallShortcut, but the shortcut points to the forwarder of the installed app.
     */
    public static void broadcastUninstallInstalledShortcut(Context context, long accountId, String accountUuid, long mailboxId, String shortcutName) {
        // Only the target of the shortcut intent differs from broadcastUninstallShortcut: it is
        // the forwarder class inside the package that AccountAuthStore reports, not this app's own
        // class.
        Intent eraseIntent = ShortcutPickerForwarder.createInstalledForwardIntent(context, accountId, accountUuid, mailboxId);
        
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, eraseIntent);
        broadcastIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        broadcastIntent.setAction(ShortcutPickerForwarder.ICON_DELETE_URI_ACTION);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Removes the launcher shortcuts of every mailbox of the given account.
     */
    public static void removeAccountShortcuts(Context context, EmailAccount account) {
        Cursor cursor = null;
        try {
            // Reads only the _id column of the account's mailboxes, with the id bound as a
            // selection argument. For example, account 7 gives selection accountKey=? with
            // argument "7".
            cursor = context.getContentResolver()
                    .query(Mailbox2.CONTENT_URI, new String[]{"_id"}, "accountKey=?",
                            new String[]{String.valueOf(account.id)}, null);
            // The query may return null, and an account may have no mailboxes; in both cases the
            // loop never runs and nothing is broadcast.
            while (cursor != null && cursor.moveToNext()) {
                long mailboxId = cursor.getLong(0);
                // Each mailbox is reloaded to get the same display name that onMailboxPicked gave
                // the shortcut. A row whose mailbox cannot be loaded is skipped, because its
                // shortcut name is unknown.
                Mailbox2 mailbox = Mailbox2.getMailboxById(context, mailboxId);
                if (mailbox != null) {
                    String shortcutName = MailboxDrawables.getInstance(context).getDisplayName(mailbox);
                    // The compatibility uuid is passed because setShortcutResult stored that uuid,
                    // not another identifier, in the shortcut.
                    broadcastUninstallShortcut(context, account.id, account.compatibilityUuid, mailboxId, shortcutName);
                }
            }
        } finally {
            // Runs even if a lookup or broadcast throws, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the launcher shortcuts of every mailbox of the given account, pointing to the installed app.
     */
    public static void removeInstalledAccountShortcuts(Context context, EmailAccount account) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(Mailbox2.CONTENT_URI, new String[]{"_id"}, "accountKey=?",
                            new String[]{String.valueOf(account.id)}, null);
            while (cursor != null && cursor.moveToNext()) {
                long mailboxId = cursor.getLong(0);
                Mailbox2 mailbox = Mailbox2.getMailboxById(context, mailboxId);
                if (mailbox != null) {
                    String shortcutName = MailboxDrawables.getInstance(context).getDisplayName(mailbox);
                    // Same walk as removeAccountShortcuts; only the target package of the rebuilt
                    // shortcut intent differs.
                    broadcastUninstallInstalledShortcut(context, account.id, account.compatibilityUuid, mailboxId, shortcutName);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the cancel button is handled, and it finishes without setting a result, so no
        // shortcut is created.
        if (v.getId() == ResourceIds3.cancel) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Do not start for anything other than shortcut creation
        if (!Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            finish();
            return;
        }
        // Checked after the action test and before any layout is set, so a blocked user sees only
        // the toast.
        if (!SyncOptions.areWidgetsAllowed(this)) {
            Toast.makeText(this, getString(R.string.widgets_blocked), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        setContentView(R.layout.account_shortcut_picker);
        findViewById(ResourceIds3.cancel).setOnClickListener(this);
        
        // After a configuration change the fragment manager restores the list fragment itself.
        // Adding one only when none exists avoids stacking a second list.
        if (getFragmentManager().findFragmentById(ResourceIds3.shortcut_list) == null) {
            ShortcutPickerHost.ShortcutListFragment list = new ShortcutPickerHost.ShortcutListFragment();
            getFragmentManager().beginTransaction().add(ResourceIds3.shortcut_list, list).commit();
        }
    }
    
    /**
     * Only stores the result. The caller must finish() afterwards so the launcher receives it.
     */
    public final void setShortcutResult(EmailAccount account, long mailboxId, String mailboxName) {
        
        // Prepare the shortcut intent (e.g. intent to be issued by the shortcut)
        Intent shortcutIntent = ShortcutPickerForwarder.createForwardIntent(this,
                account.id, account.compatibilityUuid, mailboxId);
        
        // Then, set up the container intent
        Intent intent = new Intent();
        // The shortcut intent is nested inside the result intent. The launcher fires it later, and
        // it reaches ShortcutPickerForwarder.
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mailboxName);
        
        // The icon is passed as a package and resource reference rather than a bitmap.
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, DrawableIds2.ic_container_fragment_email);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        setResult(RESULT_OK, intent);
    }
    
    @Override
    public void onEmptyAccountsOrMailboxes(boolean emptyAccounts, boolean emptyMailboxes) {
        FileLogger.logInfo(TAG, "Missing account or mailbox in the shortcut picker. Aborting.");
        // -1 means no message was chosen. Accounts take precedence: if both flags are true, only
        // the no-accounts toast is shown. If neither is true, no toast is shown, but the picker
        // still finishes.
        int errorStringId = -1;
        if (emptyAccounts) {
            errorStringId = R.string.widget_no_accounts;
        } else if (emptyMailboxes) {
            errorStringId = R.string.widget_no_mailboxes;
        }
        
        if (errorStringId > -1) {
            CollectionUtils.showToast(this, errorStringId);
        }
        
        finish();
    }

    @Override
    public void onPickerReset() {}

    @Override
    public Integer getSelectionState(EmailAccount account) {
        // Entries without a valid account id are shown but cannot be selected.
        if (!EmailAccount.isValidId(account.id)) {
            return ShortcutPickerHost.PickerState.DISABLED;
        } else {
            return ShortcutPickerHost.PickerState.ENABLED;
        }
    }

    @Override
    public void onMailboxPicked(EmailAccount account, long mailboxId) {
        String mailboxName;
        // A valid account takes its name from the mailbox's display name. Otherwise the account's
        // email address names the shortcut.
        if (EmailAccount.isValidId(account.id)) {
            // Normal mailbox;  pick name from the provider
            Mailbox2 mailbox = Mailbox2.getMailboxById(this, mailboxId);
            mailboxName = MailboxDrawables.getInstance(this).getDisplayName(mailbox);
        } else {
            // Special mailbox; use account name
            mailboxName = account.getEmailAddress();
        }
        // The result must be set before finish() so it is delivered to the launcher.
        setShortcutResult(account, mailboxId, mailboxName);
        finish();
    }
}
