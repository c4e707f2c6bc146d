/*
 * Shows a contacts results screen. It turns the launching intent into a request, then shows a
 * browse list and, in the two-pane layout, a detail pane fed by a loader fragment.
 * onActivityCreate picks the layout, resolves the intent and builds the views, then registers with
 * the shared account source. onStart applies the request on the first start, and onResume shows
 * the panes. List events reach ListCallbacks, loader results come back through
 * ContactLoaderCallbacks, and detail-pane actions come through DetailCallbacks. The started and
 * resultPending flags coordinate list reloads across stop/start cycles, new intents and edit
 * results.
 */
package com.zalrenex.maas360.android.control.contacts.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrenex.maas360.android.control.contacts.ui.ContactDataSource;
import com.zalrenex.maas360.android.control.contacts.ui.detail.ContactLoaderFragment;
import com.zalrenex.maas360.android.control.contacts.ui.list.DefaultContactBrowseListFragment;
import com.zalrenex.maas360.android.control.contacts.ui.widget.TransitionAnimationView;
import com.zalrenex.maas360.android.pim.R;

import java.util.ArrayList;

import unnamed.AccountState;
import unnamed.AccountSource;
import unnamed.ViewIds;
import unnamed.FileLogger;
import unnamed.BaseActivity;
import unnamed.ViewFinder;
import unnamed.ContactListListener;
import unnamed.SyncOptions;
import unnamed.PolicyKey;
import unnamed.ContactDeleteHelper;
import unnamed.Folder2;
import unnamed.FolderPickerFragment;
import unnamed.ContactsIntentResolver;
import unnamed.ContactsRequest;
import unnamed.AccountAuthStore;
import unnamed.AuthException2;

/**
 * Listens to the shared AccountSource so that filter changes made elsewhere are pushed into the
 * list through onSourceChanged.
 */
public class ContactResultsActivity extends BaseActivity implements AccountSource.ChangeListener {

    public static final String TAG = "ContactResultsActivity";

    public AccountSource contactsController;
    public ContactsIntentResolver requestFactory;
    public ContactsRequest request;
    public DefaultContactBrowseListFragment listFragment;
    public com.zalrenex.maas360.android.control.contacts.ui.detail.ContactDetailFragment detailFragment;
    public Toolbar toolbar;
    public String contactName;
    public String accountName;
    public com.zalrenex.maas360.android.control.contacts.ui.detail.ContactDetailManager detailController;
    public TransitionAnimationView detailTransitionView;
    public ContactLoaderFragment contactLoader;

    /**
     * Set once in onActivityCreate from ViewFinder.isTwoPane. The tablet-only fields (browseView,
     * detailTransitionView, contactLoader, detailController) are assigned only when it is true and
     * stay null otherwise.
     */
    public boolean isTabletLayout = false;

    /**
     * started guards the one-time applyRequest in onStart. resultPending is set when a reload has
     * already been arranged and is cleared in onStop.
     */
    public boolean started;
    public boolean resultPending;
    /**
     * True when the activity is recreated from a saved bundle. setupViews then reads the names
     * from that bundle, and the first onStart skips loading the list filter from the request.
     */
    public boolean restoredState;
    public View browseView;
    public final ContactLoaderCallbacks loaderCallbacks = new ContactLoaderCallbacks();
    /**
     * Bound to the looper of the thread that constructs the activity; showContact posts detail
     * updates through it.
     */
    public final Handler handler = new Handler();

    /**
     * Reapplies the source's current filter and the fixed list settings, then reloads. Selection
     * highlighting is enabled only in two-pane mode, and quick view only in single-pane mode.
     */
    public final void resetListState() {
        listFragment.onFilterChanged(contactsController.getState());
        listFragment.setDisplayMode(2);
        listFragment.setSelectionVisible(isTabletLayout);
        listFragment.setQuickViewEnabled(!isTabletLayout);
        listFragment.reload(0);
    }

    /**
     * If the request names a contact, it is preselected before the reload; in two-pane mode the
     * list is also asked to select it once loading finishes.
     */
    public final void showRequestedContact() {
        Uri uri = request.getContactUri();
        if (uri != null) {
            if (isTabletLayout) {
                listFragment.setSelectOnLoad(true);
            }
            listFragment.setSelectedContactUri(uri);
        }
        listFragment.onFilterChanged(contactsController.getState());
        listFragment.reload(0);
    }

    /**
     * With loadListFilter set, the new filter is pushed to the list and stored in the source, and
     * then the requested contact is shown. resetListState always runs last, so with the flag set
     * the list reloads twice, and the second reload uses the final settings.
     */
    public final void applyRequest(boolean loadListFilter) {
        if (loadListFilter) {
            AccountState newState = null;

            // Action code 140 keeps the existing filter. Any other action replaces it with one
            // built from the names taken from the intent or from saved state.
            if (request.getActionCode() != 140) {
                newState = new AccountState(-10,
                        null, accountName, contactName, null);
            } else {
                // processIntent sends code 140 to ContactDetailActivity outside two-pane mode, so
                // this branch runs with the two-pane views in place.
                Uri ouri = detailFragment.getContactUri();
                // is it the currently viewed detail fragment? kick off a transition
                if (null != ouri && !request.getContactUri().equals(ouri)) {
                    detailTransitionView.setMaskVisibility(true);
                }
            }

            if (newState != null) {
                listFragment.onFilterChanged(newState);
                contactsController.setState(newState, false);
            }
            showRequestedContact();
        }
        resetListState();
    }

    /**
     * Inflates the layout, sets the toolbar title, restores the matching names and wires the
     * fragments. The list and any attached detail fragment are hidden in one transaction and are
     * shown later by updatePanes in onResume.
     */
    public final void setupViews(Bundle saveInstance) {
        setContentView(R.layout.contact_results);

        toolbar = (Toolbar)findViewById(ViewIds.maas_common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Falls back to the stock results title when the branded title is null or the auth store
        // throws; the exception is only logged.
        String titleString = getResources().getString(R.string.results);
        try {
            String customBrandTitle = AccountAuthStore.getInstance(false).getPimAppConfig().getBrandedContactsTitle();
            if (customBrandTitle != null) {
                titleString = customBrandTitle;
            }
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, e);
        }

        getSupportActionBar().setTitle(titleString);

        contactName = getIntent().getStringExtra("CONTACT_NAME");
        accountName = getIntent().getStringExtra("ACCOUNT_NAME");

        // Saved values override the intent extras, so a recreated activity keeps the names it had
        // before recreation.
        if (restoredState) {
            contactName = saveInstance.getString("NAME_TO_MATCH");
            accountName = saveInstance.getString("ACCOUNT_NAME");
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        listFragment = (DefaultContactBrowseListFragment) fm.findFragmentById(ViewIds.all_fragment);
        listFragment.setListener(new ListCallbacks());
        transaction.hide(listFragment);

        if (isTabletLayout) {
            // Build the detail & loader fragments
            browseView = findChildView(ViewIds.browse_view);
            detailTransitionView = (TransitionAnimationView) findChildView(
                    ViewIds.contact_details_view);

            contactLoader = (ContactLoaderFragment)
                    findChildFragment(ViewIds.contact_detail_loader_fragment);
            contactLoader.setListener(loaderCallbacks);

            // The manager receives the saved bundle, which is null on first creation.
            // onSaveInstanceState later hands it the outgoing bundle through saveState.
            detailController = new com.zalrenex.maas360.android.control.contacts.ui.detail.ContactDetailManager(this, saveInstance, getSupportFragmentManager(),
                    detailTransitionView, findViewById(ViewIds.contact_detail_container),new
                    DetailCallbacks());

            // fragment might be added via the layout already; if it was,
            // onAttachFragment grabbed the reference
            if (detailFragment != null) {
                transaction.hide(detailFragment);
            }
        }

        // State loss is tolerated, and the pending transactions are executed right away so the
        // hides take effect before onStart calls applyRequest.
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Refreshes the detail pane in the two-pane layout.
     */
    public void refreshDetail() {
        if (isTabletLayout && detailController != null) {
            detailController.refresh();
        }
    }

    /**
     * Resolves the current intent into a request.
     *
     * @param forNewIntent whether this is called for a new intent
     * @return True if we should continue processing, False to abort
     */
    public final boolean processIntent(boolean forNewIntent) {
        // Each call replaces the request, so later code such as applyRequest and onActivityResult
        // works on the latest intent's request.
        request = requestFactory.resolve(getIntent());
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug(TAG,
                    this + " processIntent: forNewIntent=" + forNewIntent +
                    " intent=" + getIntent() + " request=" + request);
        }

        // An invalid request reports RESULT_CANCELED to the caller. Every false return leads both
        // callers to finish the activity.
        if (!request.isValid()) {
            setResult(RESULT_CANCELED);
            // Bail out early
            return false;
        }

        Intent redirect = request.getRedirectIntent();
        if (redirect != null) {
            startActivity(redirect);
            return false;
        }

        // In single-pane mode, action code 140 hands the contact URI to ContactDetailActivity and
        // ends this activity, since there is no detail pane here.
        if (request.getActionCode() == 140 && !isTabletLayout) {
            Intent phoneView = new Intent(this, ContactDetailActivity.class);
            phoneView.setAction(Intent.ACTION_VIEW);
            phoneView.setData(request.getContactUri());
            startActivity(phoneView);
            return false;
        }
        setTitle(request.getTitle());
        return true;
    }

    /**
     * contactLoader is assigned only in the two-pane layout, so this is reached from two-pane
     * paths.
     */
    public final void loadContact(Uri contactUri, Bundle omniJoinIds) {
        contactLoader.loadContact(contactUri, false, omniJoinIds);
    }

    public class ContactLoaderCallbacks implements ContactLoaderFragment.ContactActionListener {

        @Override
        public void deleteContact(Uri deleteUri, long contactId) {
            // Deletes by URI whenever one is given or when contactId equals -1; only a null URI
            // with any other id goes through deleteById.
            if(deleteUri != null || contactId == -1l) {
                ContactDeleteHelper.deleteByUri(ContactResultsActivity.this, deleteUri, false);
            } else {
                ContactDeleteHelper.deleteById(ContactResultsActivity.this, false, contactId);
            }

        }

        @Override
        public void editContact(Uri contactUri) {
                // The intent is restricted to this app's package, and the extra asks the editor to
                // finish after saving. Request code 3 routes the result to onActivityResult.
                Intent editIntent = new Intent(Intent.ACTION_EDIT, contactUri);
                editIntent.setPackage(getPackageName());
                editIntent.putExtra("finishActivityOnSaveCompleted", true);
                startActivityForResult(editIntent, 3);
        }

        @Override
        public void clearContact() {
        }

        @Override
        public void refresh() {
        }

        /**
         * Passes both raw contact ids and the account details to the folder picker dialog, which
         * is shown under the tag FolderPickerFragment.
         */
        @Override
        public void moveContact(long currentRawContactId, long newRawContactId, String accountType, String accountName, String folderOriginalServerId) {
            // The loader fragment hands the contact's folder id second, its account name third and the type fourth.
            FolderPickerFragment.newInstanceWithDetails(currentRawContactId, newRawContactId, null, accountType, accountName)
                    .show(getSupportFragmentManager(), "FolderPickerFragment");
        }

        @Override
        public void showContact(final ContactDataSource.ContactDetail contact) {
            // A null contact clears the pane immediately. A loaded contact is posted to the
            // handler and dropped if the activity is finishing by the time it runs.
            if (contact == null) {
                detailController.showEmpty();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()){
                            return;
                        }

                        detailController.showContact(contact);
                    }
                });
            }
        }

    }

    public final class ListCallbacks implements ContactListListener {

        @Override
        public void onListEmpty() {
        }

        @Override
        public void openSelected() {
            // Opens whatever the list currently has selected, through the two-pane loader.
            loadContact(listFragment.getSelectedContactUri(), null);
        }

        @Override
        public void openItem(Uri contactUri, Bundle omniJoinIds) {
            // omniJoinIds are used only in two-pane mode. In single-pane mode the contact opens
            // through a VIEW intent limited to this app's package.
            if (isTabletLayout) {
                loadContact(contactUri, omniJoinIds);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
                intent.setPackage(getApplicationContext().getPackageName());
                startActivity(intent);
            }

        }
    }

    /**
     * Both branches show the list. Two-pane mode also makes the browse and detail containers
     * visible and shows the detail fragment if one is attached.
     */
    public final void updatePanes() {

        if (!isTabletLayout) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            t.show(listFragment);
            if (!t.isEmpty()) {
                t.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        } else {
            browseView.setVisibility(View.VISIBLE);
            detailTransitionView.setVisibility(View.VISIBLE);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            t.show(listFragment);

            if (null != detailFragment) {
                t.show(detailFragment);
            }
            t.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    @Override
    public void onSourceChanged() {
        // Skips the update while the list fragment is absent or not added.
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.onFilterChanged(contactsController.getState());
        }
    }

    @Override
    public void onActivityCreate(Bundle saveInstance) {
        super.onActivityCreate(saveInstance);
        // Layout and request are resolved before setupViews. A rejected request finishes the
        // activity before the views or the source listener are set up, so contactsController can
        // still be null in onActivityDestroy.
        isTabletLayout = ViewFinder.isTwoPane(this);
        requestFactory = new ContactsIntentResolver(this);
        restoredState = saveInstance != null;
        if (!processIntent(false)) {
            finish();
            return;
        }
        setupViews(saveInstance);

        // Registered last, after the views exist; onActivityDestroy removes the listener.
        contactsController = AccountSource.getInstance(this);
        contactsController.validate(false);
        contactsController.addListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Request code 3 is the editor started by editContact. On success in two-pane mode, the
        // request switches to action code 140 and the saved contact's URI (result.getData()) is
        // preselected with select-on-load.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && isTabletLayout) {
                request.setActionCode(140);
                listFragment.setSelectOnLoad(true);
                listFragment.setSelectedContactUri(result.getData());
                resultPending = true;
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Captures the detail fragment when it attaches, including one declared in the layout, so
        // that setupViews and updatePanes can hide and show it.
        if (fragment instanceof com.zalrenex.maas360.android.control.contacts.ui.detail.ContactDetailFragment) {
            detailFragment = (com.zalrenex.maas360.android.control.contacts.ui.detail.ContactDetailFragment) fragment;

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes processIntent read the new intent instead of the original launch intent.
        setIntent(intent);
        if (!processIntent(true)) {
            finish();
            return;
        }

        contactsController.validate(false);
        // The list filter is rebuilt from the new request, while contactName and accountName keep
        // their earlier values.
        resultPending = true;
        applyRequest(true /* loadListFilter */);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button behaves like Back instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onResume() {
        super.onResume();
        // Runs on every resume and shows the panes that setupViews hid.
        updatePanes();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {
        super.onSaveInstanceState(saveInstance);
        // These keys match the ones setupViews reads when restoredState is true.
        saveInstance.putString("NAME_TO_MATCH", contactName);
        saveInstance.putString("ACCOUNT_NAME", accountName);

        if (detailController != null) {
            detailController.saveState(saveInstance);
        }
    }

    @Override
    public void onActivityDestroy() {
        if (contactsController != null) {
            contactsController.removeListener(this);
        }
        super.onActivityDestroy();
    }

    @Override
    public void onStart() {
        // The first start applies the request, skipping filter loading after a restore. Later
        // starts in two-pane mode push the list's current filter back into the source and
        // revalidate, unless a reload is already pending.
        if (!started) {
            started = true;
            applyRequest(!restoredState /* loadListFilter */);
        } else if (isTabletLayout) {
            if (!resultPending) {
                contactsController.setState(listFragment.getFilter(), true);
                contactsController.validate(true);
                resultPending = true;
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag lets the next two-pane onStart re-sync the filter.
        resultPending = false;
    }

    public class DetailCallbacks implements com.zalrenex.maas360.android.control.contacts.ui.detail.ContactDetailFragment.DetailListener {

        @Override
        public void onContactsUpdated(ArrayList<ContentValues> arrayContentValues, PolicyKey policyKey, Folder2 folder) {
        }

        @Override
        public void startIntent(Intent intent) {

            // A null intent is ignored, and an intent with no matching activity is logged instead
            // of propagating the exception.
            if (intent == null) {
                return;
            }

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                FileLogger.logError(TAG, "No activity found for intent: " + intent);
            }
        }
    }
}
