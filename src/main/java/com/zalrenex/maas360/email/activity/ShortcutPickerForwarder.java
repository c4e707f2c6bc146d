/*
 * Serves as the target of mailbox shortcuts and builds the intents those shortcuts carry.
 * ShortcutPicker reuses these intents to match shortcuts for removal. On start it requires at
 * least one account and an intent. A special account id goes straight to a conversation view. Any
 * other shortcut must resolve its uuid to an existing account that widget policy allows and an
 * existing mailbox. Each failed check logs a warning, shows a toast and finishes; success starts
 * the prepared intent and finishes.
 */
package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrenex.maas360.android.pim.R;

import unnamed.AccountAuthStore;
import unnamed.AuthException2;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.Mailbox2;
import unnamed.SdkActivity;
import unnamed.SyncOptions;

/**
 * Forwards intents from mailbox launcher shortcuts to the appropriate mailbox, after checking
 * that the account and mailbox still exist and that widgets are allowed.
 */
public class ShortcutPickerForwarder extends SdkActivity {
    
    /**
     * The delete action that ShortcutPicker.ShortcutListener listens for.
     */
    public static final String ACTION_DELETE_SHORTCUT =
        "com.zalrenex.maas360.email.ACTION_DELETE_SHORTCUT";
    public static final String ICON_DELETE_URI_ACTION =
            "com.android.launcher.action.UNINSTALL_SHORTCUT";
    
    /**
     * These keys are stored inside shortcuts already on the home screen. Renaming them would make
     * callSuperOnCreate read -1 and null from those shortcuts.
     */
    public static final String EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID";
    public static final String EXTRA_MAILBOX_ID = "EXTRA_MAILBOX_ID";
    public static final String EXTRA_ACCOUNT_UUID = "EXTRA_ACCOUNT_UUID";
    public static final String EXTRA_SHORTCUT_NAME = "EXTRA_SHORTCUT_NAME";
    
    public static final String TAG = ShortcutPickerForwarder.class.getSimpleName();

    /**
     * An explicit ACTION_MAIN intent. NEW_TASK plus CLEAR_TASK make each shortcut launch start
     * from a fresh task rather than resume an old one.
     */
    public static Intent createForwardIntent(Context context, long accountId, String accountUuid, long mailboxId) {
        Intent intent = new Intent(context, ShortcutPickerForwarder.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_ACCOUNT_UUID, accountUuid);
        intent.putExtra(EXTRA_MAILBOX_ID, mailboxId);
        return intent;
    }

    public static Intent createInstalledForwardIntent(Context context, long accountId,
            String accountUuid, long mailboxId) {
        try {
            Intent intent = new Intent();
            String packageName = AccountAuthStore.getInstance(true).getPackageName();
            // The class is named by string so the target can live in the package returned above
            // rather than this app's package.
            intent.setClassName(packageName,
                    "com.zalrenex.maas360.email.activity.ShortcutPickerForwarder");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
            intent.putExtra(EXTRA_ACCOUNT_UUID, accountUuid);
            intent.putExtra(EXTRA_MAILBOX_ID, mailboxId);
            return intent;
        } catch (AuthException2 ae) {
            FileLogger.logError(TAG, ae, "failed receiving package name for installed maas app");
        }
        // Reached only when the package name lookup throws, so callers receive null.
        return null;
    }

    @Override
    public void callSuperOnCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);
        
        Cursor cursor = null;
        
        try {
            cursor = getContentResolver()
                    .query(EmailAccount.ACCOUNT_URI, new String[]{"_id"}, null, null, null);
            // Stops only when the query succeeds and returns zero rows; a null cursor falls
            // through to the checks below.
            if (cursor != null && cursor.getCount() == 0) {
                FileLogger.logWarning(TAG, "Started ShortcutPickerForwarder with no accounts");
                finishWithToast(getString(R.string.widget_no_accounts));
                return;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        Intent eraseIntent = getIntent();
        if (eraseIntent == null) {
            FileLogger.logWarning(TAG, "Started ShortcutPickerForwarder with no intent, aborting");
            finishWithToast(getString(R.string.invalid_mailbox_shortcut));
            return;
        }
        
        // Missing extras read as -1 for ids and null for the uuid.
        long accountId = eraseIntent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
        String accountUuid = eraseIntent.getStringExtra(EXTRA_ACCOUNT_UUID);
        long mailboxId = eraseIntent.getLongExtra(EXTRA_MAILBOX_ID, -1);
        
        Intent intent;
        // Special account id that is not backed by a single stored account
        if (accountId == 1152921504606846976L) {
            // This path skips every lookup below: no uuid, account, policy or mailbox checks. The
            // message id -1 passes no particular message.
            intent = Welcome.buildConversationIntent(this, accountId,
                    mailboxId, /* message id*/-1);
        } else {
            // The intent is built before validation and is started only if every check below
            // passes.
            intent = Welcome.buildEmailIntent(this,
                    accountUuid, mailboxId);
            
            // Find the account specified by the uuid, make sure it and the mailbox still exist
            // and that widgets are allowed for it
            if (accountUuid == null) {
                FileLogger.logWarning(TAG, "Started ShortcutPickerForwarder with no account uuid, aborting");
                finishWithToast(getString(R.string.invalid_mailbox_shortcut));
                return;
            }
            
            // The account is located by its uuid, not by the stored accountId extra. A result of
            // -1 means no account has that uuid.
            long accountIdByCompatibilityUuid = EmailAccount.getIdByCompatibilityUuid(this, accountUuid);
            if (accountIdByCompatibilityUuid == -1) {
                FileLogger.logWarning(TAG, "Could not find the requested account id from uuid, aborting");
                finishWithToast(getString(R.string.invalid_mailbox_shortcut));
                return;
            } 
            EmailAccount account = EmailAccount.getAccountById(this, accountIdByCompatibilityUuid);
            if (account == null) {
                FileLogger.logWarning(TAG, "Could not find the requested account from account id, aborting");
                finishWithToast(getString(R.string.invalid_mailbox_shortcut));
                return;
            }
            
            // Policy is checked against the account id resolved from the uuid.
            if(!SyncOptions.areWidgetsAllowed(this, accountIdByCompatibilityUuid)) {
                FileLogger.logWarning(TAG, "Widgets are blocked by policy, aborting");
                finishWithToast(getString(R.string.widgets_blocked));
                return;
            }
              
            // A shortcut without a mailbox extra carries -1 here and is rejected if no mailbox has
            // that id.
            Mailbox2 mailbox = Mailbox2.getMailboxById(this, mailboxId);
            if (mailbox == null) {
                FileLogger.logWarning(TAG, "The mailbox does not exist, aborting");
                finishWithToast(getString(R.string.invalid_mailbox_shortcut));
                return;
            }
        }
        
        // The forwarder finishes right after starting the target.
        startActivity(intent);
        finish();
    }

    /**
     * The toast is shown before finish(), so the message still appears after the activity closes.
     */
    public final void finishWithToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }
}
