/*
 * Reads account, mailbox, message and account-uuid values from the launching intent, picks an
 * account, starts the next screen and finishes. callSuperOnCreate fills those fields and calls
 * ensureAccount. ensureAccount finishes when there are no accounts or the passcode screen is
 * shown. Otherwise it resolves the account id and either starts WaitingForSyncActivity or
 * continues to launchNextScreen, which picks an upgrade, email, draft or internal app intent.
 * onActivityResult continues the flow from the wait screen's result codes. The static builders
 * create intents that come back into this activity through a /view/mailbox content URI, and
 * receiver2 shows a sync status dialog between onStart and onStop.
 */
package com.zalrenex.maas360.email.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.exchange.ExchangeService;

import unnamed.LogTag;
import unnamed.FileLogger;
import unnamed.ResourceIds2;
import unnamed.SdkActivity;
import unnamed.LocalBroadcast;
import unnamed.ViewFinder;
import unnamed.ContactFolderManager;
import unnamed.LaunchState;
import unnamed.AppContext;
import unnamed.CollectionUtils;
import unnamed.PasscodeCallback;
import unnamed.Mailbox2;
import unnamed.Account2;
import unnamed.EmailAccount;
import unnamed.SyncStatusDialog;
import unnamed.MailPreferences;
import unnamed.PermissionRegistry;
import unnamed.ConfigChecker;
import unnamed.WindowSetup;
import unnamed.MailIntents;

public class Welcome extends SdkActivity {
    public static final String TAG = Welcome.class.getSimpleName();
    public long accountId;
    public long mailboxId;
    public long messageId;
    public boolean fromKeyguard;
    /**
     * Holds the value from MailIntents.getAccountUuid, which resolveAccountId uses as the account
     * uuid. It is set to null whenever the flow falls back to another account.
     */
    public String query;
    /**
     * Set in callSuperOnCreate when a conversation build is required. It sends launchNextScreen
     * straight to UpgradeToConversationActivity and skips the receiver in both onStart and onStop,
     * so registration and unregistration stay paired.
     */
    public boolean upgradeDetected;

    /**
     * Lookup order: a non-empty uuid wins, then the explicit accountId, then the last-used id, then
     * the default account. Returns -1 only when no default account exists either.
     */
    public static long resolveAccountId(Context context, long accountId, String accountUuid) {
        long idByCompatibilityUuid;
        // The uuid lookup result is not checked for existence the way the explicit and last-used
        // ids are; only the -1 check below applies to it.
        if (!TextUtils.isEmpty(accountUuid)) {
            idByCompatibilityUuid = EmailAccount.getIdByCompatibilityUuid(context, accountUuid);
        } else if (accountId != -1) {
            // This special id is accepted without checking that the account exists
            if (accountId != 1152921504606846976L && !EmailAccount.existsById(context, accountId)) {
                accountId = -1;
            }
            idByCompatibilityUuid = accountId;
        } else {
            long lastUsedId = MailPreferences.getInstance(context).getLastUsedAccountId();
            // A stale last-used id is cleared in preferences, so later launches skip it and go
            // straight to the default account.
            if (lastUsedId != -1 && !EmailAccount.existsById(context, lastUsedId)) {
                MailPreferences.getInstance(context).setLastUsedAccountId(-1);
                lastUsedId = -1;
            }
            idByCompatibilityUuid = lastUsedId != -1 ? lastUsedId : EmailAccount.getDefaultAccountId(context);
        }
        // Any path can reach -1 here. For example, an explicit id 42 with no matching account
        // becomes -1, shows the toast and then returns the default account id, or -1 if there is
        // none.
        if (idByCompatibilityUuid == -1) {
            CollectionUtils.showToast(context, R.string.toast_account_not_found);
            idByCompatibilityUuid = EmailAccount.getDefaultAccountId(context);
        }
        if (idByCompatibilityUuid != -1) {
            return idByCompatibilityUuid;
        }
        return -1;
    }

    public final void ensureAccount() {
        // With no accounts at all, the activity finishes without starting any screen.
        if (Account2.count(this, EmailAccount.ACCOUNT_URI) == 0) {
            FileLogger.logInfo("Email", "Finishing Welcome activity as no account found");
            finish();
        } else if (checkPasscodeLock()) {
            finish();
        } else {
            this.accountId = resolveAccountId(this, this.accountId, this.query);
            if (EmailAccount.isValidId(this.accountId)) {
                // A resolved account with no mailbox of type 0 takes one of two paths. If the
                // account is present and not on hold, it waits for sync and the flow resumes in
                // onActivityResult. If it is missing or on hold, the flow falls back to the
                // default account, stores it as last used, clears mailbox, message and uuid, and
                // opens at account level.
                if (Mailbox2.findMailboxIdOfType(this, this.accountId, 0) == -1) {
                    EmailAccount account = EmailAccount.getAccountById(this, this.accountId);
                    if (account == null || account.isOnHold()) {
                        long defaultAccountId = EmailAccount.getDefaultAccountId(this);
                        MailPreferences.getInstance(this).setLastUsedAccountId(defaultAccountId);
                        this.accountId = defaultAccountId;
                        this.mailboxId = -1;
                        this.messageId = -1;
                        this.query = null;
                    } else {
                        startWaitingForSync();
                        return;
                    }
                }
                launchNextScreen();
                return;
            }
            launchNextScreen();
        }
    }

    public final boolean checkPasscodeLock() {
        PermissionRegistry registry = PermissionRegistry.getInstance(this);
        PermissionRegistry.Request request = new PermissionRegistry.Request(new PasscodeCallback(), ResourceIds2.EmailTheme);
        request.setIntent(getIntent());
        // The boolean from showIfNeeded decides whether ensureAccount stops before resolving any
        // account.
        return registry.showIfNeeded(request, false);
    }

    public final boolean isAppCategory(String category) {
        return "com.zalrenex.maas360.android.APP_CONTACTS".equals(category) || "com.zalrenex.maas360.android.APP_NOTES".equals(category) || "com.zalrenex.maas360.android.APP_TASKS".equals(category) || "com.zalrenex.maas360.android.APP_CALENDAR".equals(category) || "com.zalrenex.maas360.android.APP_EMAIL".equals(category);
    }

    public final void launchNextScreen() {
        String category;
        Intent intent;
        // The upgrade screen takes precedence over all routing below, including the shortcut
        // cleanup and saving the configured email.
        if (this.upgradeDetected) {
            FileLogger.logInfo("Email", "Welcome: Email upgrade detected ");
            FileLogger.logUpgrade("Email", "Welcome: Email upgrade detected ");
            startActivity(new Intent(this, UpgradeToConversationActivity.class));
            finish();
            return;
        }
        boolean hasCategory;
        // The preference is checked twice: here to avoid starting a thread, and again on the
        // thread. The flag is set only after an account was found, so the cleanup is tried again
        // on the next launch when none was found.
        if (!MailPreferences.getPreferences(this).getBoolean("removedShortcuts", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!MailPreferences.getPreferences(Welcome.this).getBoolean("removedShortcuts", false)) {
                        EmailAccount account = EmailAccount.getAccountById(Welcome.this, Welcome.this.accountId);
                        if (account != null) {
                            FileLogger.logInfo(LogTag.of(Welcome.this), "removing 5.00 shortcuts for account:" + account.emailAddress);
                            ShortcutPicker.removeInstalledAccountShortcuts(Welcome.this, account);
                            MailPreferences.getPreferences(Welcome.this).edit().putBoolean("removedShortcuts", true).commit();
                        }
                    }
                }
            }).start();
        }
        // The account's address is saved as the configured email only when none is stored. If
        // accountId matches no account, this only logs.
        if (TextUtils.isEmpty(AppContext.getInstance().getConfiguredEmail())) {
            FileLogger.logInfo(LogTag.of(this), "Configured email is not present in prefs");
            EmailAccount account = EmailAccount.getAccountById(getApplicationContext(), this.accountId);
            if (account != null) {
                FileLogger.logInfo(LogTag.of(this), "Saving configured email address:" + account.emailAddress);
                AppContext.getInstance().setConfiguredEmail(account.emailAddress);
            } else {
                FileLogger.logError(LogTag.of(this), "Upgrade to 5.10 does not save email configuration in prefs, might see problems with self initiated wipes");
            }
        }
        if (getIntent().getCategories() == null || getIntent().getCategories().isEmpty()) {
            hasCategory = false;
        } else {
            hasCategory = true;
        }
        if (hasCategory) {
            // Only the first category returned by the set's iterator is used when the intent has
            // several.
            category = getIntent().getCategories().iterator().next();
        } else {
            category = null;
        }
        try {
            // Email routing applies with no category, a category outside the five app categories,
            // or the email category itself. Any other app category, such as APP_CONTACTS, becomes
            // a MAIN intent in this package with category APP_CONTACTS_INTERNAL.
            if (TextUtils.isEmpty(category) || !isAppCategory(category) || "com.zalrenex.maas360.android.APP_EMAIL".equals(category)) {
                if (this.messageId != -1) {
                    // Only a mailbox of type 3 with a messageId above -1 goes to the draft editor.
                    // Every other message id opens EmailActivity's message intent, which keeps the
                    // calendar-redirect extra from the launching intent.
                    if (Mailbox2.getMailboxType(this, this.mailboxId) != 3 || this.messageId <= -1) {
                        intent = EmailActivity.createMessageIntent(this, this.accountId, this.mailboxId, this.messageId, this.fromKeyguard, true, MailPreferences.getInstance(this).isConversationMode(), -1, 0, null);
                        intent.putExtra("extra_back_redirects_to_calendar", getIntent().getBooleanExtra("extra_back_redirects_to_calendar", false));
                    } else {
                        intent = MessageCompose.createEditDraftIntent(this, this.messageId);
                    }
                } else if (this.mailboxId != -1) {
                    intent = EmailActivity.createMailboxIntent(this, this.accountId, this.mailboxId, this.fromKeyguard, MailPreferences.getInstance(this).isConversationMode());
                } else {
                    intent = EmailActivity.createAccountIntent(this, this.accountId, this.fromKeyguard, MailPreferences.getInstance(this).isConversationMode());
                }
            } else {
                FileLogger.logDebug(LogTag.of(this), "Detected internal category to launch");
                intent = new Intent("android.intent.action.MAIN");
                intent.setPackage(getPackageName());
                intent.addCategory(category + "_INTERNAL");
                if ("com.zalrenex.maas360.android.APP_CONTACTS".equals(category)) {
                    // The contacts upgrade check runs only for a positive account id. When an
                    // upgrade is needed, the internal intent is replaced by an explicit one to
                    // UpgradeToContactsFoldersActivity carrying accountId.
                    if (this.accountId > 0) {
                        if (ContactFolderManager.isContactsUpgradeNeeded(this, this.accountId)) {
                            intent = new Intent();
                            intent.setClassName(this, "com.zalrenex.maas360.android.control.contacts.ui.UpgradeToContactsFoldersActivity");
                            intent.putExtra("accountId", this.accountId);
                        } else {
                            FileLogger.logDebug(LogTag.of(this), "No need for contacts upgrade");
                        }
                    } else {
                        FileLogger.logInfo(LogTag.of(this), "Account id not valid, cannot check contacts folder upgrade");
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException thrown while building any of the intents above ends the
            // activity without starting anything.
            FileLogger.logUpgrade("Email", "Cannot get open intent. Finishing.");
            finish();
            return;
        }
        // Goes through the startActivity override below, which adds the forward-result and
        // new-task flags.
        startActivity(intent);
        finish();
    }

    public final void startWaitingForSync() {
        FileLogger.logInfo("Email", "Starting Waiting for sync activity");
        Intent intent = new Intent(this, WaitingForSyncActivity.class);
        intent.putExtra("ACCOUNT_ID", this.accountId);
        // Request code 1 is the only one onActivityResult handles. This call uses
        // startActivityForResult, so it does not pass through the startActivity override.
        startActivityForResult(intent, 1);
    }

    @Override
    public void callSuperOnCreate(Bundle bundle) {
        super.callSuperOnCreate(bundle);
        FileLogger.logInfo(TAG, "On Create of WelcomeActivity");
        // upgradeDetected is set before ensureAccount runs, so launchNextScreen sees it on the
        // first pass.
        if (MailPreferences.getInstance(this).isConversationBuildRequired()) {
            this.upgradeDetected = true;
        }
        WindowSetup.apply(this);
        ConfigChecker.check(this);
        Intent intent = getIntent();
        // All routing fields are filled from the intent before ensureAccount, which reads them.
        this.accountId = MailIntents.getAccountId(intent);
        this.mailboxId = MailIntents.getMailboxId(intent);
        this.messageId = MailIntents.getMessageId(intent);
        this.fromKeyguard = intent.getBooleanExtra("FROM_KEYGUARD", false);
        this.query = MailIntents.getAccountUuid(intent);
        ViewFinder.setPaneMode(Welcome.getDebugPaneMode(intent));
        LaunchState.setActive(false);
        ensureAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            FileLogger.logInfo("Email", "Received result; " + resultCode);
            // RESULT_OK continues to the next screen, and 3 opens account settings for this
            // account. 2 clears every id so ensureAccount resolves again from the last-used or
            // default account. RESULT_CANCELED finishes, and any other code leaves the activity
            // open.
            if (resultCode == Activity.RESULT_OK) {
                launchNextScreen();
            } else if (resultCode == 3) {
                WindowSetup.openAccountSettings(this, this.accountId);
                finish();
            } else if (resultCode == 2) {
                this.accountId = -1;
                this.mailboxId = -1;
                this.messageId = -1;
                this.query = null;
                ensureAccount();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only when no upgrade is pending, matching the unregister condition in onStop.
        if (!this.upgradeDetected) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ExchangeService.ACTION_INTENT_EAS_SYNC_DISABLED");
            LocalBroadcast.getInstance(this).registerReceiver(this.receiver2, intentFilter);
            ExchangeService.forceStart("Force start on welcome activity");
        }
    }

    @Override
    public void onStop() {
        if (!this.upgradeDetected) {
            LocalBroadcast.getInstance(this).unregisterReceiver(this.receiver2);
        }
        super.onStop();
    }

    public static Intent buildAccountIntent(Context context, long accountId) {
        // All builders share the /view/mailbox path and differ only in which ids they append. The
        // URI targets this class, so the launch goes through the routing above again.
        Uri.Builder builder = MailIntents.contentUriBuilder("/view/mailbox");
        MailIntents.appendAccountId(builder, accountId);
        return MailIntents.createMainIntentForUri(context, Welcome.class, builder.build());
    }

    public static Intent buildEmailIntent(Context context, String accountUuid, long mailboxId) {
        Uri.Builder builder = MailIntents.contentUriBuilder("/view/mailbox");
        MailIntents.appendAccountUuid(builder, accountUuid);
        MailIntents.appendMailboxId(builder, mailboxId);
        return MailIntents.createMainIntentForUri(context, Welcome.class, builder.build());
    }

    public static Intent buildFolderIntent(Context context, long accountId, long mailboxId) {
        Uri.Builder builder = MailIntents.contentUriBuilder("/view/mailbox");
        MailIntents.appendAccountId(builder, accountId);
        MailIntents.appendMailboxId(builder, mailboxId);
        return MailIntents.createMainIntentForUri(context, Welcome.class, builder.build());
    }

    public static void start3(Activity activity, long accountId) {
        activity.startActivity(buildAccountIntent(activity, accountId));
    }

    public static void startNewAccount(Activity activity) {
        activity.startActivity(MailIntents.createNewTaskIntent(activity, Welcome.class));
    }

    public static Intent buildConversationIntent(Context context, long accountId, long mailboxId, long messageId) {
        Uri.Builder builder = MailIntents.contentUriBuilder("/view/mailbox");
        MailIntents.appendAccountId(builder, accountId);
        MailIntents.appendMailboxId(builder, mailboxId);
        MailIntents.appendMessageId(builder, messageId);
        return MailIntents.createMainIntentForUri(context, Welcome.class, builder.build());
    }

    public static Intent buildCalendarIntent(Context context, long accountId, long mailboxId, long messageId) {
        Intent intent = buildConversationIntent(context, accountId, mailboxId, messageId);
        intent.setFlags(268484608);
        // launchNextScreen copies this extra onto the message intent it builds.
        intent.putExtra("extra_back_redirects_to_calendar", true);
        return intent;
    }

    public static int getDebugPaneMode(Intent intent) {
        // Only the strings "1" and "2" in DEBUG_PANE_MODE map to modes 1 and 2. No extras, a
        // missing key or any other value gives 0.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String paneMode = extras.getString("DEBUG_PANE_MODE");
            if ("1".equals(paneMode)) {
                return 1;
            }
            if ("2".equals(paneMode)) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch made through startActivity(Intent) gets both flags, including each routed
        // screen and the upgrade screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    public final BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean masterSyncDisabled = intent.getBooleanExtra("ExchangeService.EXTRA_INTENT_MASTER_SYNC_DISABLED", false);
            boolean backgroundDataDisabled = intent.getBooleanExtra("ExchangeService.EXTRA_INTENT_BACKGROUND_DATA_DISABLED", false);
            // The dialog is shown, not cancelable, only when at least one of the two extras is
            // true. Any exception while showing it is logged instead of being thrown.
            if (masterSyncDisabled || backgroundDataDisabled) {
                try {
                    DialogFragment dialog = SyncStatusDialog.newInstance(masterSyncDisabled, backgroundDataDisabled);
                    dialog.setCancelable(false);
                    FragmentManager supportFragmentManager = Welcome.this.getSupportFragmentManager();
                    if (supportFragmentManager != null) {
                        dialog.show(supportFragmentManager, "EAS_SYNC_STATUS_DIALOG_TAG");
                    } else {
                        FileLogger.logError("Email", "fragment Manager is null so not showing error dialog");
                    }
                } catch (Exception e) {
                    FileLogger.logError("Email", e, "exception while showing sync error dialog fragment");
                }
            }
        }
    };
}
