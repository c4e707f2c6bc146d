/*
 * Hosts the mail UI. Static factories build launch intents whose extras name an account, mailbox,
 * conversation, message or search. callSuperOnCreate turns the incoming intent, or matching saved
 * state, into a ListContext for a one- or two-pane EmailUiController, and most lifecycle, menu and
 * fragment callbacks are then forwarded to that controller. Sync status from the shared Controller
 * arrives through ControllerStatusListener on the main thread and drives a single error banner,
 * whose pendingError and pendingAccountId decide what a tap on it opens. Contact photos requested
 * by MessageListItem listeners are loaded by address and scaled into an LRU cache sized in
 * kilobytes, and a contact-sync broadcast evicts the photos for the addresses it names. On
 * configuration changes the activity relaunches itself into the matching view, and launches made
 * through startActivity and startActivityForResult first pass through DeviceSecurityHandler, which
 * may drop them.
 */
package com.zalrenex.maas360.email.activity;

import androidx.appcompat.view.ActionMode;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.MainThreadListener;
import com.zalrenex.maas360.email.NotificationController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.BoolResourceIds;
import unnamed.PermissionScreen;
import unnamed.ItemUpdate;
import unnamed.SyncSettings;
import unnamed.DeviceSecurityHandler;
import unnamed.CodedException;
import unnamed.TransferPacket;
import unnamed.SyncErrorMessages;
import unnamed.NotificationChannels;
import unnamed.TargetRequests;
import unnamed.FragmentHost;
import unnamed.PermissionResultListener;
import unnamed.FileLogger;
import unnamed.NotificationPermissions;
import unnamed.SdkActivity;
import unnamed.ResourceIds3;
import unnamed.ErrorDialogs;
import unnamed.SyncOptions;
import unnamed.Checks2;
import unnamed.LocalBroadcast;
import unnamed.AppContext;
import unnamed.SearchQuery;
import unnamed.CollectionUtils;
import unnamed.ContactsContract2;
import com.zalrenex.maas360.email.activity.ListContext;
import androidx.appcompat.app.ActionBarDrawerToggle;
import unnamed.BackgroundExecutor;
import unnamed.MessageListItem;
import unnamed.PermissionStore;
import unnamed.BannerController;
import unnamed.EmailAccount;
import unnamed.ViewFinder;
import unnamed.MailPreferences;
import unnamed.AccountAuthStore;
import unnamed.GalService;
import unnamed.WindowSetup;
import androidx.core.content.ContextCompat;
import unnamed.BitmapUtils;
import unnamed.MailIntents;

/**
 * Main activity of the email application; hosts the one- or two-pane UI controller.
 */
public class EmailActivity extends SdkActivity
        implements View.OnClickListener, FragmentHost, MessageListFragment.ActionModeHost,
        TargetRequests.Callback {
    public static final String TAG = EmailActivity.class.getSimpleName();

    /**
     * Holds the background tasks tied to this activity; callSuperOnDestroy cancels all of them
     * with cancelAll.
     */
    public final BackgroundExecutor.Tracker mSubscriptions = new BackgroundExecutor.Tracker();

    /**
     * Cache of contact photo bitmaps, keyed by address.
     */
    public LruCache<String, Bitmap> bitmapCache;

    /**
     * Created and registered by registerContactSyncReceiver during onCreate and unregistered in
     * callSuperOnDestroy; it stays null if onCreate returns before that step.
     */
    public BroadcastReceiver contactSyncReceiver;

    /**
     * Both drawer fields are set only by setupDrawer, which onCreate skips for search and
     * search-result intents, so code outside setupDrawer checks them for null.
     */
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Shared Controller instance obtained in onCreate; controllerListener is the main-thread
     * wrapper registered with it there and removed again in callSuperOnDestroy.
     */
    public Controller controller;

    public Controller.Callback controllerListener;

    /**
     * Chosen by createUiController from ViewFinder.isTwoPane; the lifecycle, menu and fragment
     * callbacks check it for null before forwarding.
     */
    public EmailUiController uiController;

    /**
     * Listeners waiting for a contact photo, keyed by address.
     */
    public Map<String, List<MessageListItem>> pendingListenersByKey = new HashMap<>();

    /**
     * Set when the system-wide auto-sync setting is found off and its banner is shown. onClick and
     * showErrorDialog use it to offer turning sync back on, and that dialog's OK button clears it.
     */
    public boolean masterSyncOff = false;
    public TextView errorMessageView;
    /**
     * Created by setupErrorBanner around errorMessageView; callers record pendingError and
     * pendingAccountId only when show() returns true.
     */
    public BannerController bannerController;
    /**
     * Account whose error the banner currently reflects; handleSyncError clears the banner on a
     * later successful status only for this account, and resetPendingError sets it back to 0.
     */
    public long pendingAccountId;
    /**
     * Error behind the visible banner, or null. onClick chooses the dialog from its code, and
     * showUnstableNetworkBanner writes code 22 here.
     */
    public CodedException pendingError;

    /**
     * Written only through the synchronized setBusy.
     */
    public boolean busy = false;
    /**
     * Copy of the last applied configuration. onConfigurationChanged compares against it, and the
     * save and restore callbacks carry it over to the next instance.
     */
    public Configuration configuration;
    /**
     * Set through setTargetListener and handed to TargetRequests.handleResult in onActivityResult.
     */
    public TargetRequests.TargetListener driveSignInCallback;

    public DriveSignInReceiver driveSignInReceiver;
    /**
     * True once the controller state has been restored, either in callSuperOnCreate or in
     * onRestoreInstanceState, so the second of these does not restore it again;
     * onSaveInstanceState resets it.
     */
    public boolean restoredFromState = false;

    /**
     * Read from the launch intent; when true, Back opens the calendar entry point and finishes
     * instead of navigating inside mail.
     */
    public boolean backRedirectsToCalendar = false;

    public static float lastFontScale = -1;

    /**
     * A value of -1 means no account: the extra is then left out entirely rather than stored as
     * -1.
     */
    public static Intent createAutoSyncIntent(Activity caller, long selectedAccountId) {
        Intent newIntent = new Intent(caller, AutoSyncActivity.class);
        if (selectedAccountId != -1) {
            newIntent.putExtra(
                    "EXTRA_ACCOUNT_ID", selectedAccountId);
        }
        return newIntent;
    }

    /**
     * With accountId -1 none of the three extras is added, so the new-task intent carries no
     * account, keyguard or conversation data.
     */
    public static Intent createAccountIntent(
            Activity caller,
            long accountId,
            boolean fromKeyguard,
            boolean isConversation) {
        Intent i = MailIntents.createNewTaskIntent(caller, EmailActivity.class);
        if (accountId != -1) {
            i.putExtra("ACCOUNT_ID", accountId);
            i.putExtra("FROM_KEYGUARD", fromKeyguard);
            i.putExtra("IS_CONVERSATION", isConversation);
        }
        return i;
    }

    /**
     * Rejects -1 for the account or the mailbox with IllegalArgumentException; threadId and
     * messageId are passed through unchecked. handleLaunchIntent takes the conversation path
     * whenever EXTRA_CONVERSATION_ID is not -1.
     */
    public static Intent createConversationIntent(
            Activity caller,
            long deviceAccountId,
            long mailboxId,
            long threadId,
            long messageId,
            int numMessage,
            String messageSubject,
            boolean fromKeyguard,
            boolean fromNotification,
            boolean isConversation) {
        if (deviceAccountId == -1 || mailboxId == -1) {
            throw new IllegalArgumentException();
        }
        Intent i = MailIntents.createMainIntent(caller, EmailActivity.class);
        i.putExtra("ACCOUNT_ID", deviceAccountId);
        i.putExtra("MAILBOX_ID", mailboxId);
        i.putExtra("EXTRA_CONVERSATION_ID", threadId);
        i.putExtra("EXTRA_REP_MESSAGE_ID", messageId);
        i.putExtra("EXTRA_NUM_MESSAGE_ID", numMessage);
        i.putExtra("EXTRA_THREAD_TOPIC", messageSubject);
        i.putExtra("FROM_KEYGUARD", fromKeyguard);
        i.putExtra("FROM_NOTIFICATION", fromNotification);
        i.putExtra("IS_CONVERSATION", isConversation);
        return i;
    }

    /**
     * Carries no message or conversation extras, so handleLaunchIntent reads both as -1 and opens
     * the mailbox list with no message selected.
     */
    public static Intent createMailboxIntent(
            Activity caller,
            long accountId,
            long mailboxId,
            boolean fromKeyguard,
            boolean isConversation) {
        if (accountId == -1 || mailboxId == -1) {
            throw new IllegalArgumentException();
        }
        Intent i = MailIntents.createMainIntent(caller, EmailActivity.class);
        i.putExtra("ACCOUNT_ID", accountId);
        i.putExtra("MAILBOX_ID", mailboxId);
        i.putExtra("FROM_KEYGUARD", fromKeyguard);
        i.putExtra("IS_CONVERSATION", isConversation);
        return i;
    }

    /**
     * None of the three ids may be -1. messageId is written both as MESSAGE_ID and as
     * EXTRA_REP_MESSAGE_ID; if conversationId is not -1, handleLaunchIntent opens the conversation
     * and does not read MESSAGE_ID.
     */
    public static Intent createMessageIntent(
            Activity caller,
            long accountId,
            long mailboxId,
            long messageId,
            boolean fromKeyguard,
            boolean fromNotification,
            boolean isConversation,
            long conversationId,
            int numMessage,
            String messageSubject) {
        if (accountId == -1 || mailboxId == -1 || messageId == -1) {
            throw new IllegalArgumentException();
        }
        Intent i = MailIntents.createMainIntent(caller, EmailActivity.class);
        i.putExtra("ACCOUNT_ID", accountId);
        i.putExtra("MAILBOX_ID", mailboxId);
        i.putExtra("MESSAGE_ID", messageId);
        i.putExtra("FROM_KEYGUARD", fromKeyguard);
        i.putExtra("FROM_NOTIFICATION", fromNotification);
        i.putExtra("IS_CONVERSATION", isConversation);
        i.putExtra("EXTRA_CONVERSATION_ID", conversationId);
        i.putExtra("EXTRA_NUM_MESSAGE_ID", numMessage);
        i.putExtra("EXTRA_REP_MESSAGE_ID", messageId);
        i.putExtra("EXTRA_THREAD_TOPIC", messageSubject);
        return i;
    }

    /**
     * The ACTION_EMAIL_RESULT action marks a search-result launch. onCreate skips the drawer for
     * it, and openSearchResult rebuilds the same intent from the list context's SearchQuery after
     * a configuration change.
     */
    public static Intent createSearchResultIntent(
            Activity caller, SearchQuery searchQuery, long accountId) {
        Checks2.checkArgument(EmailAccount.isValidId(accountId), "Can only search in normal accounts");
        final Intent intent = new Intent(caller, EmailActivity.class);
        intent.setAction("ACTION_EMAIL_RESULT");
        intent.putExtra("MAILBOX_ID", searchQuery.mSearchFolderId);
        intent.putExtra("ACCOUNT_ID", accountId);
        intent.putExtra("MESSAGE_FROM", searchQuery.mFrom);
        intent.putExtra("MESSAGE_TO", searchQuery.mTo);
        intent.putExtra("MESSAGE_SUBJECT", searchQuery.mSubject);
        intent.putExtra("MESSAGE_UNREAD_STATUS", searchQuery.mIsUnread);
        intent.putExtra("MESSAGE_HIGH_PRIORITY", searchQuery.mIsHighPriority);
        intent.putExtra("MESSAGE_FLAGGED", searchQuery.mIsFlagged);
        intent.putExtra("WITH_ATTACHMENTS", searchQuery.mWithAttachments);
        intent.putExtra("START_TIME_MILLIS", searchQuery.mStartTimeMillis);
        intent.putExtra("END_TIME_MILLIS", searchQuery.mEndTimeMillis);
        intent.putExtra("MESSAGE_UNANSWERED_STATUS", searchQuery.mIsUnAnswered);
        return intent;
    }

    /**
     * ACTION_SEARCH launches also skip drawer setup; reopenSearchResult rebuilds this intent from
     * the stored ItemUpdate.
     */
    public static Intent createSearchIntent(
            Activity caller, long accountId, long parentMailboxId,
            String launchQuery, int columnToSearch) {
        Checks2.checkArgument(EmailAccount.isValidId(accountId), "Can only search in normal accounts");
        final Intent launchIntent = new Intent(caller, EmailActivity.class);
        launchIntent.putExtra("ACCOUNT_ID", accountId);
        launchIntent.putExtra("MAILBOX_ID", parentMailboxId);
        launchIntent.putExtra("QUERY_STRING", launchQuery);
        launchIntent.putExtra("COLUMN_TO_SEARCH", columnToSearch);
        launchIntent.setAction(Intent.ACTION_SEARCH);
        return launchIntent;
    }

    /**
     * Opens the permission flow on its rationale screen for READ_CONTACTS, with the app name
     * formatted into the message. The outcome is delivered to ContactsPermissionCallback, not to
     * an onRequestPermissionsResult override.
     */
    private void requestContactsPermission() {
        FileLogger.logInfo("Email", "READ_CONTACTS permission not available." +
                " Starting AppPermissionActivity");
        String ptitle = getString(R.string.write_contacts_permission_rationale_title);
        String shortApp = getString(R.string.pim_app_name);

        String pmessage = String.format(getString(
                        R.string.write_contacts_permission_rationale_msg, shortApp));
        TransferPacket pckt = new TransferPacket(
                PermissionScreen.SHOW_RATIONALE_SCREEN,
                3,
                PermissionStore.toList(
                        new String[]{Manifest.permission.READ_CONTACTS}),
                ptitle,
                pmessage,
                "", "");
        startActivity(
                PermissionStore.createRequestIntent(this, pckt,
                        new ContactsPermissionCallback()));
    }

    /**
     * Handles both outcomes of the contacts request, and both end by requesting notification
     * permission where it is required, so the two prompts appear one after the other.
     */
    public class ContactsPermissionCallback implements PermissionResultListener {
        @Override
        public void onPermissionGranted(Context context,
                TransferPacket packet) {
            FileLogger.logInfo("Email", "READ_CONTACTS permission granted");
            // On API 26 and above, write-contacts and accounts access are requested directly, with
            // no rationale screen, once read access has been granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                FileLogger.logInfo("Email", "WRITE_CONTACTS permission requested silently");
                PermissionStore.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS}, 3);
            }
            // Sync native contacts for all accounts in the background
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Waits two seconds before resyncing; an interruption of the sleep is only
                        // logged, and the resync still runs.
                        Thread.sleep(1000 * 2);
                    } catch (Exception e) {
                        FileLogger.logError("Email", e);
                    }
                    // Resyncs only accounts that have SyncOptions and whose policy flag and user
                    // flag both allow contact export; accounts with no options are skipped.
                    List<EmailAccount> accounts = EmailAccount.getAllAccounts(context);
                    for (EmailAccount account : accounts) {
                        SyncOptions syncOptions =
                                SyncOptions.forAccount(context, account.id);
                        if (syncOptions != null && !syncOptions.restrictContactExport &&
                                !syncOptions.restrictContactExportUserValue) {
                            FileLogger.logInfo("Email", "Syncing native contacts for account ",
                                    account.emailAddress);
                            unnamed.ContactsSyncHelper.INSTANCE.resyncContacts(context, account.emailAddress);
                        }
                    }
                    // The notification prompt is issued from this background thread after the
                    // resync loop ends.
                    if(NotificationPermissions.isRequired()) {
                        requestNotificationPermission(context);
                    }
                }
            }.start();
        }

        @Override
        public void onPermissionDenied(Context context,
                TransferPacket packet, boolean permanentlyDenied) {
            FileLogger.logWarning("Email", "READ_CONTACTS permission denied");
            // A denial does not stop the chain: the notification prompt still follows.
            if (NotificationPermissions.isRequired()) {
                requestNotificationPermission(context);
            }
        }
    }

    /**
     * Restarts as a fresh search over the stored search folder, clearing the activities above it
     * in the task. If the list context has no search info, the activity recreates itself in place
     * instead.
     */
    public final void reopenSearchResult() {
        ItemUpdate folder = uiController.listContext.getSearchInfo();
        if (folder != null) {
            Intent intent = createSearchIntent(
                    this,
                    uiController.listContext.accountId,
                    folder.mailboxId,
                    folder.query,
                    folder.columnKey);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
            return;
        } else {
            recreate();
        }
    }

    /**
     * Routes a launch. A conversation id other than -1 sets the list context and opens that
     * conversation with its representative message, count and topic; otherwise the list context is
     * applied with messageId, which is -1 for none. Example: an intent from createMailboxIntent
     * carries neither id, so it takes the second path with -1, which also reports the account as
     * opened to GalService.
     */
    public final void handleLaunchIntent(Intent activityIntent, ListContext listContext) {
        long messageId = activityIntent.getLongExtra("MESSAGE_ID", -1);
        long conversationId = activityIntent.getLongExtra("EXTRA_CONVERSATION_ID", -1);
        long repMessageId = activityIntent.getLongExtra("EXTRA_REP_MESSAGE_ID", -1);
        int numMessage = activityIntent.getIntExtra("EXTRA_NUM_MESSAGE_ID", 0);
        String messageSubject = activityIntent.getStringExtra("EXTRA_THREAD_TOPIC");
        if (conversationId != -1) {
            uiController.setListContext(listContext);
            uiController.onMessageUpdated(conversationId, repMessageId, numMessage, messageSubject);
        } else {
            if (messageId == -1) {
                GalService.onAccountOpened(this, listContext.accountId);
            }
            uiController.applyListContext(listContext, messageId);
            boolean fromNotification = activityIntent.getBooleanExtra("FROM_NOTIFICATION", false);
            // Only notification launches that take the message path update notification state for
            // the account and mailbox; conversation launches skip this step.
            if (fromNotification) {
                NotificationController.markMessageNotified(this,
                        listContext.accountId, listContext.mailboxId,
                        2);
            }
        }
    }

    /**
     * Keeps the first bitmap stored for each address. A key that is already cached is not
     * overwritten, so a newer photo lands only after the old entry is evicted or removed by the
     * contact-sync receiver. Null or empty keys are never cached.
     */
    public void cacheBitmap(String indexKey, Bitmap bitmap) {
        if (!TextUtils.isEmpty(indexKey) && getCachedBitmap(indexKey) == null) {
            bitmapCache.put(indexKey, bitmap);
        }
    }

    /**
     * Registers a listener to be notified once the contact photo for the given key is loaded.
     */
    public synchronized void addPendingListener(String key, MessageListItem listener) {
        // One key can collect several listeners, and the same listener can be added more than
        // once; refreshPendingListeners drains the whole map under this same lock and removes
        // duplicates.
        List<MessageListItem> mEntry = pendingListenersByKey.get(key);
        if (mEntry == null) {
            mEntry = new ArrayList<>();
            pendingListenersByKey.put(key, mEntry);
        }
        mEntry.add(listener);
    }

    /**
     * Checks through the application context. When the permission is already granted nothing is
     * requested, so the notification prompt chained in ContactsPermissionCallback is not reached
     * from here.
     */
    public final void checkContactsPermission() {
        Context context = AppContext.getContext();
        if (!PermissionStore.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            requestContactsPermission();
        } else {
            FileLogger.logInfo("Email", "READ_CONTACTS permission available");
        }
    }

    @TargetApi(33)
    public final void requestNotificationPermission(Context context) {
        // Shows the notification permission prompt only when that permission is not yet granted.
        if(!NotificationPermissions.isGranted()){
            CollectionUtils.requestNotificationPermission(this);
        }
    }

    public void refreshUi() {
        if (uiController != null) {
            uiController.refreshViews();
        }
    }

    public void closeDrawer() {
        // The isShown check stops closeDrawers from running on a drawer layout that is not on
        // screen.
        if (drawerLayout != null && drawerLayout.isShown()) {
            drawerLayout.closeDrawers();
        }
    }

    public final void clearErrorBanner() {
        bannerController.hide();
    }

    /**
     * Null or empty keys return null without touching the cache; a hit in LruCache also marks the
     * entry as most recently used.
     */
    public Bitmap getCachedBitmap(String indexKey) {
        if (!TextUtils.isEmpty(indexKey)) {
            return bitmapCache.get(indexKey);
        }
        return null;
    }

    /**
     * Used on configuration changes while the one-pane controller is active. Search results
     * relaunch from the saved SearchQuery, and searches restart through reopenSearchResult. A
     * plain mailbox relaunches with the current message, list folder, representative message,
     * count and topic, so the new instance reopens the same place.
     */
    public final void openDefaultView() {
        if (this.uiController.listContext.isSearchResult()) {
            openSearchResult();
        } else if(!this.uiController.listContext.isSearch()) {
                    Intent startIntent;
                    startIntent = createMailboxIntent(
                            this,
                            this.uiController.listContext.accountId,
                            this.uiController.listContext.getMailboxId(),
                            true,
                            MailPreferences.getInstance(this).isConversationMode());
                    startIntent.putExtra("MESSAGE_ID",
                            this.uiController.getCurrentMessageId());
                    // The list folder id travels as EXTRA_CONVERSATION_ID, so the relaunched
                    // instance takes the conversation path in handleLaunchIntent whenever that id
                    // is not -1.
                    startIntent.putExtra("EXTRA_CONVERSATION_ID",
                            this.uiController.getListFolderId());
                    startIntent.putExtra("EXTRA_REP_MESSAGE_ID",
                            this.uiController.listContext.repMessageId);
                    startIntent.putExtra("EXTRA_NUM_MESSAGE_ID",
                            this.uiController.listContext.numMessages);
                    startIntent.putExtra("EXTRA_THREAD_TOPIC",
                            this.uiController.listContext.threadTopic);
                    startActivity(startIntent);
        }
        else {
            reopenSearchResult();
        }
    }

    /**
     * Two-pane counterpart of openDefaultView. For a plain mailbox the first match wins, checked
     * in this order: pager fragment, folder fragment, then conversation or list fragment. With
     * none of them present, nothing is launched.
     */
    public final void openConfiguredView() {
        if (uiController.listContext.isSearchResult()) {
            openSearchResult();
        } else if (uiController.listContext.isSearch()) {
            reopenSearchResult();
        } else {
            if (uiController.hasPagerFragment()) {
                openMessageView();
            } else if (uiController.hasFolderFragment()) {
                openMessageListAndFinish();
            } else if (uiController.hasConversation() || uiController.hasListFragment()) {
                openMailboxView();
            }
        }
    }

    /**
     * Clears only the code 22 state written by showUnstableNetworkBanner; any other pending error
     * and its banner stay.
     */
    public final void resetPendingError() {
        if (pendingError != null && pendingError.getCode() == 22) {
            clearErrorBanner();
            pendingAccountId = 0;
            pendingError = null;
        }
    }

    /**
     * Must run before setContentView in onCreate, because the layout is chosen from this
     * controller's pane count.
     */
    public final void createUiController() {
        if (ViewFinder.isTwoPane(this)) {
            this.uiController = new TwoPaneUiController(this);
        } else {
            this.uiController = new OnePaneUiController(this);
        }
    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * Returns true unless the one-pane UI controller is in use.
     */
    public boolean isSinglePane() {
        return !(this.uiController instanceof OnePaneUiController);
    }

    /**
     * Sets the lock mode of the drawer.
     *
     * @param lockMode one of {@link DrawerLayout#LOCK_MODE_LOCKED_CLOSED},
     *                 {@link DrawerLayout#LOCK_MODE_LOCKED_OPEN},
     *                 {@link DrawerLayout#LOCK_MODE_UNLOCKED}
     */
    public void setDrawerLockMode(int lockMode) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(lockMode);
        }
    }

    /**
     * Opens FilterActivity for the current list's mailbox; the launch goes through the overridden
     * startActivity and its intent filter.
     */
    public void openFilters() {
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtra("EXTRA_MAILBOX_ID", this.uiController.listContext.getMailboxId());
        startActivity(intent);
    }

    public final void resetCaches() {
        MessageListItem.clearCache();
    }

    @Override
    public void setTargetListener(TargetRequests.TargetListener listener) {
        // The stored listener is used by onActivityResult through TargetRequests.handleResult.
        driveSignInCallback = listener;
    }

    /**
     * Forwards an installed fragment to the UI controller.
     */
    @Override
    public void installFragment(Fragment fragment) {
        // The fragment is forwarded first, and the auto-sync check below runs after every
        // installed fragment.
        FileLogger.logDebug("Email", this + " onInstallFragment fragment=" + fragment);
        if (uiController != null) {
            uiController.installFragment(fragment);
        }

        // Turned "Sync Automatically" off somewhere else in the system
        if (!SyncSettings.isSyncEnabled() && bannerController != null && uiController != null
                && bannerController.show(getString(R.string.master_sync_turned_off))) {
            // If show returns false, masterSyncOff stays false and onResume tries to show the
            // banner again.
            uiController.handleErrorBanner();
            masterSyncOff = true;
        }
    }

    @Override
    public void uninstallFragment(Fragment fragment) {
        FileLogger.logDebug("Email", this + " onUninstallFragment fragment=" + fragment);
        if (uiController != null) {
            uiController.uninstallFragment(fragment);
            // Views are refreshed after every removal so the panes reflect the fragments that
            // remain.
            uiController.refreshViews();
        }
    }

    public void onSearchColumnChanged(int column) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onSearchColumnUpdated: " + column);
        }
        if (uiController != null) {
            // The selected column is applied as the controller's sort order.
            uiController.setSortOrder(column);
        }
    }

    @Override
    public void startActionMode(ActionMode.Callback callback) {
        // Uses AppCompat's support action mode, matching the androidx ActionMode.Callback this
        // interface receives.
        this.startSupportActionMode(callback);
    }

    /**
     * Refresh cached contact information.
     */
    public void refreshPendingListeners(float iconSize) {
        // Snapshots and clears the pending map under the activity lock, then runs the contact
        // lookup outside it. addPendingListener is therefore not blocked during the load, and
        // listeners added meanwhile wait for the next call.
        Map<String, List<MessageListItem>> contacts = new HashMap<>();
        synchronized (this) {
            for (String key : pendingListenersByKey.keySet()) {
                List<MessageListItem> selected = pendingListenersByKey.get(key);
                contacts.put(key, selected);
            }
            pendingListenersByKey.clear();
        }
        Set<MessageListItem> toInvalidate = null;
        Collection<ContactPhotoLoader.ContactInfo> contactValues =
                ContactPhotoLoader.loadContacts(this, contacts.keySet(), false, null);
        for (ContactPhotoLoader.ContactInfo c : contactValues) {
            // Contacts without a photo are skipped, and every contact is skipped when iconSize
            // truncates to 0 or less. Their listeners were already removed from the map, so they
            // are not notified. Example: iconSize 48.7 scales each photo to 48 pixels.
            if (c.photo == null || (int) iconSize <= 0) {
                continue;
            }
            cacheBitmap(c.getEmailAddress(),
                    BitmapUtils.scale(c.photo, (int) iconSize));
            List<MessageListItem> listeners = contacts.get(c.getEmailAddress());
            if (listeners == null) {
                continue;
            }
            // The set is created lazily and removes duplicates, so an item registered under
            // several addresses is invalidated once. With no matches the method returns without
            // allocating it.
            if (toInvalidate == null) {
                toInvalidate = new HashSet<>();
            }
            toInvalidate.addAll(listeners);
        }
        if (toInvalidate == null) {
            return;
        }
        for (MessageListItem i : toInvalidate) {
            i.invalidate();
        }
    }

    @Override
    public List<String> getActionModeWhitelistedActions() {
        // Returns the localized labels of the allowed actions in a fixed order, as a new list on
        // each call.
        String delete = this.getString(R.string.delete_action);
        String move = this.getString(R.string.move_action);
        String read = this.getString(R.string.read_action);
        String unread = this.getString(R.string.unread_action);
        String setFollowUp = this.getString(R.string.set_follow_up_action);
        String removeFollowUp = this.getString(R.string.remove_follow_up_action);
        String findPrevious = this.getString(R.string.find_previous);
        String findNext = this.getString(R.string.find_next);
        String copy = this.getString(R.string.copy);
        String selectAll = this.getString(R.string.select_all);

        List<String> whitelistedActions = new ArrayList<>();

        whitelistedActions.add(delete);
        whitelistedActions.add(move);
        whitelistedActions.add(read);
        whitelistedActions.add(unread);
        whitelistedActions.add(setFollowUp);
        whitelistedActions.add(removeFollowUp);
        whitelistedActions.add(findPrevious);
        whitelistedActions.add(findNext);
        whitelistedActions.add(copy);
        whitelistedActions.add(selectAll);

        return whitelistedActions;
    }

    public void refreshFragments() {
        if (uiController != null) {
            uiController.refreshViews();
        }
    }

    /**
     * Shows the unstable network banner for the account if it is enabled, otherwise clears a
     * pending account status error.
     *
     * @return true if the banner was set, false otherwise
     */
    public boolean showBannerForAccount(EmailAccount account) {
        // A null account returns false and leaves the banner alone. When the unstable-network
        // banner is not enabled, code 22 state is cleared through resetPendingError and false is
        // returned; otherwise the result of showUnstableNetworkBanner is returned.
        if (account != null) {
            if (account.isUnstableNetworkCustomized(this)
                    && account.isUnstableNetworkBannerEnabled()) {
                return showUnstableNetworkBanner(account.id);
            } else {
                resetPendingError();
            }
        }
        return false;
    }

    public final void registerContactSyncReceiver() {
        // On each contact-sync broadcast, the cached photo of every listed address is removed so
        // the next lookup reloads it, and the list adapter is refreshed. A broadcast without the
        // address list changes nothing.
        IntentFilter filter = new IntentFilter("com.zalrenex.maas360.exchange.CONTACT_SYNC_DONE");
        contactSyncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<String> contactUpdatedAddresses = intent.getStringArrayListExtra("com.zalrenex.maas360.exchange.CONTACT_UPDATED_LIST");
                if (contactUpdatedAddresses != null) {
                    for (String contactUpdatedAddress : contactUpdatedAddresses) {
                        bitmapCache.remove(contactUpdatedAddress);
                        if (uiController.hasListFragment()) {
                            uiController.getListFragment().adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };
        // Registered through ContextCompat.registerReceiver with the flags passed here;
        // callSuperOnDestroy unregisters it.
        ContextCompat.registerReceiver(this, this.contactSyncReceiver, filter, 4);
    }

    /**
     * Processes status updates from the Controller.
     */
    public class ControllerStatusListener extends Controller.Callback {

        /**
         * Every status callback of this listener forwards here. An account id of -1, or an id that
         * no longer resolves to an account, ends processing before any banner change.
         */
        public final void handleSyncError(CodedException status, long accountId, int progress) {
            if (accountId == -1) {
                return;
            }
            EmailAccount sourceAccount = EmailAccount.getAccountById(EmailActivity.this, accountId);

            if (sourceAccount == null) {
                return;
            }

            boolean isCustomUnstableNetworkSet = sourceAccount.isUnstableNetworkCustomized(EmailActivity.this);

            boolean hasUnstableNetworkBanner = isCustomUnstableNetworkSet && sourceAccount.isUnstableNetworkBannerEnabled();

            // A null status means no error. The condition reduces to the unstable-network banner
            // not being enabled, and then, with progress above 0, the banner is cleared only if it
            // was raised for this same account.
            if (status == null) {
                if ((progress > 0) && (!isCustomUnstableNetworkSet || (isCustomUnstableNetworkSet &&
                        !hasUnstableNetworkBanner))) {
                    if (pendingAccountId == accountId) {
                        clearErrorBanner();
                    }
                }
                return;
            }

            // Codes 7, 4, 25 and 23 never change the banner.
            if (status.getCode() == 7 || status.getCode() == 4) {
                return;
            }

            if (status.getCode() == 25) {
                return;
            }

            boolean hideDisconnectBanner = false;

            // Code 21 matters only when the unstable-network banner is enabled. It is rewritten as
            // 22 and flagged, so that if that banner fails to show, no fallback message appears
            // either.
            if (status.getCode() == 21) {
                if (!isCustomUnstableNetworkSet || !hasUnstableNetworkBanner) {
                    return;
                }
                status = new CodedException(22);
                hideDisconnectBanner = true;
            }
            // With the banner enabled, code 1 is also rewritten as 22, but without the flag.
            if (status.getCode() == 1
                    && isCustomUnstableNetworkSet && hasUnstableNetworkBanner) {
                status = new CodedException(22);
            }
            // Example: code 1 with the banner enabled becomes 22; if showBannerForAccount then
            // returns false, the status goes back to 1 and the generic message below is shown. A
            // converted 21 in the same situation simply returns.
            if (status.getCode() == 22) {
                if (showBannerForAccount(sourceAccount)) {
                    return;
                }
                if (hideDisconnectBanner) {
                    return;
                }
                status = new CodedException(1);
            }
            if (status.getCode() == 23) {
                return;
            }

            // pendingError and pendingAccountId change only when the banner accepts the message,
            // so onClick sees the error that is actually on screen.
            String message = SyncErrorMessages.getMessage(EmailActivity.this, status);
            if (bannerController.show(message)) {
                pendingError = status;
                uiController.handleErrorBanner();
                pendingAccountId = accountId;
            }
        }

        @Override
        public void onMessageStatus(CodedException errorCode, long accountId, long mailboxId,
                               long messageId, int progress,
                               int numErrCode, String errorSubject, String errorMsg) {
            handleSyncError(errorCode, accountId, progress);
        }

        @Override
        public void onFolderListStatus(CodedException errorCode, long accountId, long mailboxId, int progress) {
            handleSyncError(errorCode, accountId, progress);
        }

        @Override
        public void onMailboxStatus(CodedException errorCode, long accountId, long mailboxId, int progress) {
            handleSyncError(errorCode, accountId, progress);
        }

        @Override
        public void onMessagesStatus(CodedException errorCode, long accountId, long mailboxId,
                                     int progress, int numErrorCode, ArrayList<Long> msgIds) {
            handleSyncError(errorCode, accountId, progress);
        }

        @Override
        public void onAccountStatus(CodedException errorCode, long accountId, int progress) {
            handleSyncError(errorCode, accountId, progress);
        }
    }

    /**
     * Only reloads the controller's list and logs; no sync is requested here.
     */
    public void requestSync() {
        if (uiController != null) {
            uiController.reloadList();
        }

        final String LOG_NAME = "Email";

        FileLogger.logDebug(LOG_NAME, "requestSync");
    }

    /**
     * Only shows the controller's refresh banner and logs.
     */
    public void restartLoader() {
        if (uiController != null) {
            uiController.showRefreshBanner();
        }

        final String LOG_NAME = "Email";

        FileLogger.logDebug(LOG_NAME, "restarting Loader");
    }

    /**
     * A non-null branded title from the PIM app config replaces the default app name, and any
     * exception while reading it keeps the default. The result is applied through the overridden
     * setTitle.
     */
    public void updateTitle() {
        String title = getResources().getString(R.string.email_app_name);
        try {
            AccountAuthStore accountAuth = AccountAuthStore.getInstance(false);
            String brandedTitle = accountAuth.getPimAppConfig().getBrandedEmailTitle();
            if (brandedTitle != null) {
                title = brandedTitle;
            }
        } catch (Exception e) {
            FileLogger.logError("Email", e, "Error getting brandable title");
        }
        this.setTitle(title);
    }

    public synchronized void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    /**
     * Order matters here. The search flags are read from the intent before super runs. The UI
     * controller is created before setContentView, because the layout comes from its pane count.
     * The error banner is set up before the Controller listener is registered, because status
     * callbacks use bannerController.
     */
    @Override
    public void callSuperOnCreate(Bundle savedInstanceState) {
        final String LOG_NAME = "Email";

        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug(LOG_NAME, this + " onCreate");
        }

        // Copied so that the stored value does not follow later changes to the live resource
        // configuration it is compared against.
        configuration = new Configuration(this.getResources().getConfiguration());

        FileLogger.logInfo(TAG, "doOnCreate configuration: " + configuration);

        // lastFontScale is static, so it carries over across activity instances. -1 means no
        // instance has been created yet. A different font scale on a later creation clears the
        // MessageListItem cache.
        float newFontScale = getResources().getConfiguration().fontScale;
        if (lastFontScale != -1 && lastFontScale != newFontScale) {
            resetCaches();
        }
        lastFontScale = newFontScale;

        final Intent intent = getIntent();
        final boolean isSearchIntent = Intent.ACTION_SEARCH.equals(intent.getAction());
        final boolean isSearchResultIntent =
                "ACTION_EMAIL_RESULT".equals(intent.getAction());

        super.callSuperOnCreate(savedInstanceState);

        WindowSetup.apply(this);

        boolean fromKeyguard = intent.getBooleanExtra(
                "FROM_KEYGUARD", false);
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug(LOG_NAME, "FLAG_DISMISS_KEYGUARD " + fromKeyguard);
        }
        // Keyguard dismissal is requested only for launches marked FROM_KEYGUARD;
        // onWindowFocusChanged removes the flag once the window has focus.
        if (fromKeyguard) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        createUiController();

        setContentView(uiController.getPaneCount());
        Toolbar toolbar = (Toolbar) findViewById(
                ResourceIds3.maas_common_toolbar);
        setSupportActionBar(toolbar);

        uiController.createActionController();
        uiController.handleViewReady();

        this.setupErrorBanner();

        // create the controllers for this UI
        this.controller = Controller.getInstance(this);
        // MainThreadListener with a Handler created on this main thread posts the status callbacks
        // there, so handleSyncError's banner work runs on the UI thread.
        this.controllerListener =
                new MainThreadListener<>(
                        new Handler(),
                        new ControllerStatusListener());
        this.controller.addResultCallback((MainThreadListener) controllerListener);

        boolean restored = false;
        // Saved state is applied only when its recorded pane mode matches the controller just
        // created. For example, state saved in one-pane mode is ignored by a two-pane controller,
        // and the activity is rebuilt from the intent instead.
        if (savedInstanceState != null) {
            boolean onePaneState = savedInstanceState.getBoolean(
                    "UIControllerBase.onePaneMode");
            if ((uiController instanceof OnePaneUiController && onePaneState)
                    || (uiController instanceof TwoPaneUiController && !onePaneState)) {
                uiController.restoreState(savedInstanceState);
                restored = true;
                restoredFromState = true;
            }
        }

        if (!restored) {
            try {
                ListContext initialList = ListContext.forIntent(this, intent);
                // With no list context, the welcome flow for a new account starts and the activity
                // finishes. An IllegalArgumentException from building or applying the context also
                // finishes it. Both paths return before the receivers, the bitmap cache and the
                // drawer are set up.
                if (initialList == null) {
                    Welcome.startNewAccount(this);
                    finish();
                    return;
                } else {
                    handleLaunchIntent(intent, initialList);
                }
            } catch (IllegalArgumentException e) {
                finish();
                return;
            }
        }
        uiController.handleActivityCreated();

        updateTitle();

        // Search and search-result launches get no drawer, so the drawer fields stay null.
        if (!isSearchIntent && !isSearchResultIntent) {
            setupDrawer(toolbar);
        }

        registerContactSyncReceiver();
        // Local bitmap cache
        createBitmapCache();
        // On first launch the flag is saved synchronously with commit, then the contacts
        // permission chain starts, which ends with the notification prompt. Later launches
        // suppress that prompt and create the notification channels directly.
        SharedPreferences settings = MailPreferences.getPreferences(this);
        boolean firstLaunch = settings.getBoolean("IS_FIRST_LAUNCH", true);
        if (firstLaunch) {
            NotificationPermissions.promptSuppressed = false;
            settings.edit().putBoolean("IS_FIRST_LAUNCH", false).commit();
            checkContactsPermission();
        } else {
            NotificationPermissions.promptSuppressed = true;
            NotificationChannels.createChannels(this);
        }
        backRedirectsToCalendar = getIntent().getBooleanExtra(
                "extra_back_redirects_to_calendar", false);
        // Drive sign-in results arrive as local broadcasts and are passed to handleDriveSignIn,
        // which retries until a message fragment is ready.
        driveSignInReceiver = new DriveSignInReceiver();
        LocalBroadcast.getInstance(this).registerReceiver(driveSignInReceiver,
                new IntentFilter("GOOGLE_DRIVE_SIGN_IN_ACTION"));
    }

    /**
     * Must run after setContentView, since it looks up the error view. The banner starts hidden,
     * and taps on it reach onClick.
     */
    public final void setupErrorBanner() {
        errorMessageView = (TextView) findViewById(ResourceIds3.error_message);
        errorMessageView.setOnClickListener(this);
        bannerController = new BannerController(this, errorMessageView);
        bannerController.hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TargetRequests gets the first chance at each result, with the stored Drive callback;
        // results it consumes do not reach the controller.
        if (TargetRequests.handleResult(
                requestCode, resultCode, data, driveSignInCallback)) {
            return;
        }
        if (uiController != null) {
            uiController.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onBackPressed");
        }
        // Back is handled in this order: an open drawer is closed; a calendar redirect opens the
        // calendar category in this package and finishes; otherwise the controller navigates up,
        // and the default Back runs only if the controller declines.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (backRedirectsToCalendar) {
            Intent i = new Intent();
            i.setPackage(getPackageName());
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory("com.zalrenex.maas360.android.APP_CALENDAR");
            startActivity(i);
            finish();
        } else if (uiController == null || !uiController.navigateUp(true)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds3.error_message) {
            // The banner is cleared on tap except for code 22, whose banner stays visible while
            // its dialog opens.
            if (pendingError == null
                    || (pendingError != null && pendingError.getCode() != 22)) {
                clearErrorBanner();
            }
            if (pendingError != null) {
                int errorCode = pendingError.getCode();

                switch (errorCode) {
                    // The listed codes open nothing; every other code, 22 included, goes to
                    // showErrorDialog.
                    case 2:
                    case 4:
                    case 7:
                    case 14:
                    case 15:
                    case 17:
                        //no action for this
                        break;
                    case 22:
                        showErrorDialog(errorCode);
                        break;
                    default:
                        showErrorDialog(errorCode);
                        break;
                }
            } else if (masterSyncOff) {
                // With no pending error, a master-sync banner opens the turn-on dialog. The -1 is
                // not read, because showErrorDialog checks masterSyncOff before the code.
                showErrorDialog(-1);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An equal configuration changes nothing. If the both-modes resource is true, the activity
        // relaunches through openDefaultView for one pane or openConfiguredView for two panes, so
        // the new instance picks its layout; otherwise it recreates itself.
        if (!newConfig.equals(configuration)) {
            FileLogger.logInfo(TAG,
                    "onConfigurationChanged mConfiguration: " + configuration);
            FileLogger.logInfo(TAG, "onConfigurationChanged newConfig: " + newConfig);
            configuration = new Configuration(newConfig);
            if (getResources().getBoolean(BoolResourceIds.is_both_mode_applicable) ) {
                if (uiController != null) {
                    if (uiController instanceof OnePaneUiController) {
                        openDefaultView();
                    } else if (uiController instanceof TwoPaneUiController) {
                        openConfiguredView();
                    }
                }
            } else {
                recreate();
            }
        } else {
            FileLogger.logInfo(TAG,
                    "onConfigurationChanged no need for recreation: configuration: "
                            + configuration);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (uiController != null) {
            return uiController.createOptionsMenu(getMenuInflater(), menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first; then Home in a search result acts as Back; then
        // the controller handles it.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == android.R.id.home &&
                uiController.listContext != null && uiController.listContext.isSearchResult()) {
            onBackPressed();
            return true;
        }

        if (uiController != null && uiController.onMenuItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onPause");
        }
        super.onPause();
        if (uiController != null) {
            uiController.handleActivityPause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (uiController != null) {
            return uiController.configureUpdateMenu(getMenuInflater(), menu);
        }
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        FileLogger.logDebug("Email", this + " onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);
        // callSuperOnCreate may already have restored the controller, and restoredFromState keeps
        // it from being restored twice. The configuration is then replaced by the saved one, so
        // the next onConfigurationChanged compares against the previous instance's configuration.
        if (uiController != null && !restoredFromState) {
            uiController.restoreState(savedInstanceState);
        }
        configuration = savedInstanceState.getParcelable("PreviousConfiguration");

        FileLogger.logInfo(TAG,
                "onRestoreInstanceState " + "configuration: " + configuration);
        restoredFromState = true;
    }

    @Override
    public void onResume() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onResume");
        }
        super.onResume();
        if (uiController == null) {
            return;
        }
        uiController.handleActivityResume();

        // When sync is enabled again the master-sync banner is hidden. When sync is off and no
        // banner has been shown yet, the banner is tried here; if show fails, the next resume
        // tries again.
        if (SyncSettings.isSyncEnabled()) {
            if (masterSyncOff) {
                clearErrorBanner();
            }
        } else if (!masterSyncOff) {
            // Turned "Sync Automatically" off somewhere else in the system
            if (bannerController.show(getString(R.string.master_sync_turned_off))) {
                masterSyncOff = true;
                uiController.handleErrorBanner();
            }
        }

        // Where notification permission is required, the channels are created on each resume once
        // it has been granted.
        if(NotificationPermissions.isRequired() && NotificationPermissions.isGranted()) {
            FileLogger.logDebug("Email", "Android 13 Notification permission available, Synchronise all Notification");
            NotificationChannels.createChannels(this);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        FileLogger.logDebug("Email", this + " onSaveInstanceState");
        // Stored before super runs, and read back in onRestoreInstanceState.
        outState.putParcelable("PreviousConfiguration", configuration);
        super.onSaveInstanceState(outState);
        if (uiController != null) {
            uiController.saveState(outState);
        }
        // Reset so that a later onRestoreInstanceState on this same instance applies the saved
        // state again.
        restoredFromState = false;
    }

    @Override
    public boolean onSearchRequested() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onSearchRequested");
        }
        if (uiController != null) {
            // The search key is handled by the controller's launchConversation, and the request is
            // always consumed.
            uiController.launchConversation();
        }
        return true;
    }

    @Override
    public void onStart() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onStart");
        }
        super.onStart();
        if (uiController != null) {
            uiController.handleActivityStart();
        }
    }

    @Override
    public void onStop() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onStop");
        }
        super.onStop();
        if (uiController != null) {
            uiController.handleActivityStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", "FLAG_DISMISS_KEYGUARD onWindowFocusChanged " + hasFocus);
        }
        // The flag set in onCreate therefore applies only until the window first gains focus.
        if (hasFocus) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    @Override
    public void callSuperOnDestroy() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " onDestroy");
        }
        // remove the listener
        if (controller != null) {
            // Removes the same MainThreadListener wrapper that onCreate registered.
            controller.removeResultCallback(controllerListener);
        }

        if (mSubscriptions != null) {
            mSubscriptions.cancelAll();
        }

        if (uiController != null) {
            uiController.handleActivityDestroy();
        }

        // Unregistering throws if onCreate returned before registerContactSyncReceiver ran, for
        // example on the welcome or invalid-intent paths, so the exception is logged and teardown
        // continues.
        try {
            unregisterReceiver(contactSyncReceiver);
        } catch (Exception ex) {
            FileLogger.logWarning(TAG, ex, "Exception while trying to unregister receiver");
        }

        LocalBroadcast.getInstance(this).unregisterReceiver(driveSignInReceiver);
        super.callSuperOnDestroy();
    }

    /**
     * Sets the new action bar title for this activity.
     *
     * @param label the new title
     * @param icon  the new icon; pass {@code null} for no icon
     */
    public void setActionBarTitle(final CharSequence label, final Drawable icon) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pads the label with two spaces when an icon is set. super.setTitle is called
                // directly because this class's setTitle calls back into this method, which would
                // loop. Posting through runOnUiThread lets other threads call it.
                CharSequence newLabel = (icon != null) ? "  " + label : label;
                EmailActivity.super.setTitle(newLabel);
                getSupportActionBar().setIcon(icon);
            }
        });
    }

    /**
     * Enables the drawer toggle indicator and unlocks the drawer.
     */
    public void enterSubScreenMode() {
        // Hiding the up arrow lets the drawer indicator show, and the toolbar listener from
        // setupDrawer then opens the drawer on tap.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(true);
        }

        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(0);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Disables the drawer toggle indicator and locks the drawer closed.
     */
    public void enterDrawerMode() {
        // With the indicator off, the same toolbar listener treats a tap as Back.
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }

        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(1);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Example: a 256 MB heap gives 262144 KB and an eighth of 32768 KB, which is capped at 4096
     * KB; a 16 MB heap gives 2048 KB. Because sizeOf counts whole kilobytes, a bitmap under 1 KB
     * counts as 0 and takes nothing from the budget.
     */
    public final void createBitmapCache() {
        // Maximum heap size in kilobytes
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use an eighth of the available memory, at most 4 MB.
        int cacheSize = memClass / 8;
        if (cacheSize > 1024 * 4) {
            cacheSize = 1024 * 4;
        }

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public void setTitle(CharSequence label) {
        setActionBarTitle(label, null);
    }

    @Override
    public void startActivity(Intent i) {
        // Every launch through this method is filtered first; a null result means nothing starts
        // and the caller gets no error.
        DeviceSecurityHandler deviceSecurityHandler = DeviceSecurityHandler.getInstance();
        Intent emailIntent = deviceSecurityHandler.filterIntent(this, i);
        if (emailIntent != null) {
            super.startActivity(emailIntent);
        }
    }

    @Override
    public void startActivityForResult(String who, Intent intent, int requestCode, Bundle options) {
        DeviceSecurityHandler deviceSecurityHandler = DeviceSecurityHandler.getInstance();
        // Same filtering for launches that expect a result; a null result again starts nothing.
        Intent emailIntent = deviceSecurityHandler.filterIntent(this, intent);
        if (emailIntent != null) {
            super.startActivityForResult(emailIntent, requestCode, options);
        }
    }


    public final void setupDrawer(Toolbar toolbar) {
        drawerLayout = (DrawerLayout) findViewById(ResourceIds3.drawer_layout);
        // The toggle links the drawer to the toolbar and animates the navigation icon as the
        // drawer opens and closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_navigation_drawer, R.string.close_navigation_drawer);

        // Workaround to make the hamburger icon act as the up navigation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerToggle.isDrawerIndicatorEnabled()) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    onBackPressed();
                }
            }
        });
        // syncState makes the indicator match the drawer's current state, and registering the
        // toggle as the drawer listener keeps it in step afterwards.
        drawerToggle.syncState();

        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Master-sync mode takes precedence over the code: it shows the turn-on warning with OK and
     * Cancel. Otherwise code 22 opens the account status dialog for pendingAccountId and returns
     * without showing this dialog, and any other code shows the connection-problem message with a
     * linked part.
     */
    public final void showErrorDialog(int code) {
        final AlertDialog errorDialog = new AlertDialog.Builder(this).create();
        final View layout = getLayoutInflater().inflate(
                R.layout.error_alert_dialog, null);
        TextView messgeTextView = (TextView) layout.findViewById(ResourceIds3.message);
        if (masterSyncOff) {
            errorDialog.setTitle(getResources().getString(R.string.confirm_title));
            messgeTextView.setText(getResources().getString(
                    R.string.master_sync_turn_on_warning_message));
        } else {
            if (code == 22) {
                ErrorDialogs.showAccountStatus(getSupportFragmentManager(), pendingAccountId);
                return;
            }
            errorDialog.setTitle(
                    getResources().getString(
                            R.string.connection_problem_error_dialog_title));
            String errorString = getString(R.string.error_dialog_message);
            // Example: in "Tap [here] now" the brackets sit at 4 and 9. Stripping them gives "Tap
            // here now", and the span from 4 to 8 covers "here", because the closing index shifts
            // left by one once the opening bracket is removed. The link opens authentication for
            // the current account and dismisses the dialog.
            int startIndex = errorString.indexOf("[");
            int endIndex = errorString.indexOf("]");
            errorString = errorString.replaceAll("[\\[|\\]]", "");
            messgeTextView.setText(errorString);
            if (startIndex != -1 && endIndex != -1) {
                messgeTextView.setMovementMethod(LinkMovementMethod.getInstance());
                Spannable spans = (Spannable) messgeTextView.getText();
                spans.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        startActivity(GalService.buildAuthIntent(
                                EmailActivity.this, uiController.listContext.accountId, false));
                        errorDialog.dismiss();
                    }

                }, startIndex, endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Not cancelable, so only the buttons close the dialog.
        errorDialog.setCancelable(false);
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK turns auto-sync on and clears the flag only in master-sync mode;
                        // otherwise it just dismisses.
                        if (masterSyncOff) {
                            // Turn Automatic Sync on.
                            ContentResolver
                                    .setMasterSyncAutomatically(true);
                            masterSyncOff = false;
                        }
                        dialog.dismiss();
                    }
                });

        // The Cancel button is added only in master-sync mode.
        if (masterSyncOff) {
            errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(
                            R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

        errorDialog.setView(layout);
        errorDialog.show();
    }

    /**
     * Uses the same bracket link scheme as showErrorDialog, and its link opens the network warning
     * for pendingAccountId. The code 22 state is recorded only if the banner accepted the message,
     * and that result is returned.
     */
    public final boolean showUnstableNetworkBanner(final long accountId) {
        String message = getString(R.string.unstable_network_banner_message) +
                " ";
        int startIndex = message.indexOf("[");
        int endIndex = message.indexOf("]");
        message = message.replaceAll("[\\[|\\]]", "");
        boolean set = bannerController.show(message);
        if (set) {
            if (startIndex != -1 && endIndex != -1) {
                bannerController.setMovementMethod(LinkMovementMethod
                        .getInstance());
                Spannable spans = (Spannable) bannerController.getText();
                spans.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // After the link is used, a later tap on the banner finds no
                                // pending error, so onClick just clears it.
                                pendingError = null;
                                ErrorDialogs.showNetworkWarning(getSupportFragmentManager(), pendingAccountId);
                            }
                        }, startIndex, endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Code 22 is what onClick, resetPendingError and showErrorDialog recognise as this
            // banner.
            pendingError = new CodedException(22);
            uiController.handleErrorBanner();
            pendingAccountId = accountId;
        }
        return set;
    }

    /**
     * Relaunches into the current conversation with the keyguard flag set and the notification
     * flag clear; createConversationIntent throws if the account or mailbox id is -1.
     */
    public final void openMessageListAndFinish() {
        Intent startIntent = createConversationIntent(this,
                uiController.listContext.accountId,
                uiController.listContext.getMailboxId(),
                uiController.listContext.conversationId,
                uiController.listContext.repMessageId,
                uiController.listContext.numMessages,
                uiController.listContext.threadTopic,
                true,
                false,
                MailPreferences.getInstance(this).isConversationMode());
        startActivity(startIntent);
    }

    /**
     * Without a SearchQuery nothing is launched and this activity stays open.
     */
    public final void openSearchResult() {
        SearchQuery searchQuery = uiController.listContext.getSearchQuery();
        if (searchQuery != null) {
            Intent startIntent = createSearchResultIntent(
                    this,
                    searchQuery,
                    uiController.listContext.accountId);
            startIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startIntent);
            this.finish();
        }
    }

    /**
     * createMailboxIntent throws IllegalArgumentException if the account or mailbox id is -1.
     */
    public final void openMailboxView() {
        long listMailboxId = uiController.listContext.getMailboxId();
        Intent startIntent = EmailActivity.createMailboxIntent(
                this,
                uiController.listContext.accountId,
                listMailboxId,
                true,
                MailPreferences.getInstance(this).isConversationMode());
        startActivity(startIntent);
    }

    /**
     * createMessageIntent throws if the current message id is -1, as it does for an account or
     * mailbox id of -1.
     */
    public final void openMessageView() {
        ListContext listContext = uiController.listContext;
        long accountId = uiController.listContext.accountId;
        long mailboxId = uiController.listContext.getMailboxId();
        long messageId = uiController.getCurrentMessageId();
        boolean isConversation = MailPreferences.getInstance(this).isConversationMode();
        Intent startIntent = EmailActivity.createMessageIntent(
                this,
                accountId,
                mailboxId,
                messageId,
                true,
                false,
                isConversation,
                listContext.conversationId,
                uiController.listContext.numMessages,
                listContext.threadTopic);
        startActivity(startIntent);
    }

    public class DriveSignInReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // Starts the retry chain at count 0.
            handleDriveSignIn(data, 0);
        }
    }

    public final void handleDriveSignIn(final Intent data, final int count) {
        FileLogger.logInfo(TAG, "on Google Drive sign-in, retry count: " + count);
        // The Drive result goes to the current message fragment only when the pager exists and
        // that fragment is added and has a message. Otherwise the call is retried every 500 ms:
        // calls with counts 1 to 4 follow the first, and a call at count 4 that still finds
        // nothing ready drops the result, about two seconds after the first attempt.
        if (uiController == null ||
                !uiController.hasPagerFragment() ||
                uiController.getPagerFragment().getCurrentMessageFragment() == null ||
                !uiController.getPagerFragment().getCurrentMessageFragment().isAdded() ||
                uiController.getPagerFragment().getCurrentMessageFragment().getMessage() == null) {
            if (count >= 4) {
                return;
            }
            FileLogger.logInfo(TAG, "Delaying on Google Drive sign-in call");
            Handler h = new Handler();
            h.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            handleDriveSignIn(data, count + 1);
                        }
                    }, 500);
            return;
        }
        uiController.getPagerFragment().getCurrentMessageFragment().
                onGoogleDriveAuthResult(data);
    }


}
