/*
 * Loads one contact in the background through loader id 1, records which menu actions that contact
 * allows, and hands user actions to a ContactActionListener. loadContact chooses between three
 * paths: a local placeholder for the "Recent" URI, clearing the contact for a null URI, or
 * restarting the loader for a real URI. If no activity was attached at that point,
 * onActivityCreated starts the loader later. The loader callbacks store the result in contact,
 * derive multipleSources from the match count and call updateMenu. updateMenu caches visibility
 * flags, which menuStateChanged compares against the live can* checks.
 */
package com.zalrenex.maas360.android.control.contacts.ui.detail;

import androidx.loader.app.LoaderManager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.android.control.contacts.ui.ContactDataSource;
import com.zalrenex.maas360.android.control.contacts.ui.ContactDataSource.ContactDetail;
import com.zalrenex.maas360.android.control.contacts.ui.activities.ContactDetailActivity;
import com.zalrenex.maas360.android.pim.R;

import java.util.ArrayList;

import unnamed.BaseActivity2;
import androidx.loader.content.Loader;
import unnamed.FileLogger;
import unnamed.Folder2;
import unnamed.MenuIds;
import unnamed.RecentsFragment;
import unnamed.ViewIds;
import unnamed.Analytics;
import unnamed.ContactSender;
import unnamed.ContactSources;

/**
 * This fragment loads the current contact, handles the menu actions on it and
 * presents the activity result when necessary.
 */
public class ContactLoaderFragment extends Fragment implements ContactDetailActivity.KeyEventHandler {

    /**
     * Receives the display and edit actions that this fragment does not perform itself;
     * setListener installs it.
     */
    public static interface ContactActionListener {
        public void clearContact();

        public void deleteContact(Uri contactUri, long id);

        public void editContact(Uri contactUri);

        public void moveContact(long raw_contact_id, long folder_id, String account, String acctType, String source_id);

        public void refresh();

        public void showContact(ContactDataSource.ContactDetail contact);
    }

    /**
     * {@link ContactDataSource} that also counts the number of matching contacts
     */
    public static class CountingContactLoader extends ContactDataSource {
        /**
         * Stays 0 when the base load returns null; onLoadFinished reads it after delivery, and a
         * value above 1 enables moving.
         */
        public int matchCount;

        public CountingContactLoader(Context context, Uri contactUri, boolean loadGroupMetaData,
                boolean loadInvitableAccountTypes, boolean loadExtendedFields, boolean postViewNotification) {
            super(context, contactUri, loadGroupMetaData, loadInvitableAccountTypes, loadExtendedFields, postViewNotification);
        }

        @Override
        public ContactDetail loadInBackground() {
            final ContactDetail result = super.loadInBackground();
            if (result != null) {
                matchCount = ContactSources.countMatches(getContext(), result.isEditable(),
                        result.getSourceId());
            }
            return result;
        }
    }

    public static final String TAG = "ContactLoaderFragment";
    public ContactActionListener listener;
    /**
     * False until a CountingContactLoader finishes with more than one match; canMove requires it.
     */
    public boolean multipleSources = false;
    public Context context;
    /**
     * String form of the custom ringtone URI, or null for the default; updateMenu overwrites it
     * from each loaded contact.
     */
    public String ringtone;
    public Uri contactUri;
    public ContactDetail contact;
    public MenuItem editItem;
    public MenuItem deleteItem;
    public MenuItem moveItem;

    public MenuItem sendItem;

    /**
     * Written only by updateMenu and compared by menuStateChanged to detect a stale menu.
     */
    public boolean editVisible = false;
    public boolean moveVisible = false;
    public boolean sendVisible = false;
    public boolean deleteVisible = false;

    public ContactLoaderFragment() {
    	// Required empty constructor
    }

    /**
     * Asks the listener to refresh
     */
    public void refreshListener() {
        if (listener != null) {
        	listener.refresh();
        }
    }

    /**
     * A null or system-default pick stores null, so choosing the default ringtone clears the
     * custom value. Only the field and an analytics event carrying contactUri and the ringtone are
     * updated here.
     */
    public final void setRingtone(Uri result) {
        if (result != null && !RingtoneManager.isDefault(result)) {
            ringtone = result.toString();
        } else {
            ringtone = null;
        }
        Bundle data = new Bundle();
        data.putParcelable("contactUri",
                this.contactUri);
        data.putString("customRingtone", ringtone);
        Analytics.logEvent("setRingtone", RecentsFragment.class.getSimpleName(),
                data);
    }

    /** Determines whether the contact represented by this fragment can be deleted */
    public boolean canDelete() {
        // Unlike canEdit, deletion depends on the sync flag of the folder rather than the hide
        // flag.
        return contact != null && !contact.isReadOnly() && contact.isWritable() && Folder2.canSyncFlag(contact.getFolderFlags());
    }

    /** Determines whether the contact represented by this fragment can be edited */
    public boolean canEdit() {
        return contact != null && !contact.isReadOnly() && contact.isWritable() && Folder2.canHideFlag(contact.getFolderFlags());
    }

    /**
     * Determines whether the contact represented by this fragment can be
     * (optionally) moved to a different source.
     */
    public boolean canMove() {
        // Same checks as canEdit plus multipleSources, so a movable contact is always editable.
        return multipleSources && contact != null && !contact.isReadOnly() && contact.isWritable() && Folder2.canHideFlag(contact.getFolderFlags());
    }

    /** Determines whether the contact represented by this fragment can be sent */
    public boolean canSend() {
        // Unlike the other checks this does not require isWritable, so a non-writable but
        // non-read-only contact can still be sent.
        return contact != null && !contact.isReadOnly() && Folder2.canUploadFlag(contact.getFolderFlags());
    }

    /**
     * This is used to detect if the cached visibility state is out of date with respect to the
     * current state.
     */
    public boolean menuStateChanged() {
        // True if any cached flag differs, for example after a load has replaced contact but
        // before updateMenu has run.
        return editVisible != canEdit() ||
                moveVisible != canMove() ||
                sendVisible != canSend() ||
                deleteVisible != canDelete();
    }

    /**
     * With requeryContact false, a repeated URI is ignored; with it true, the same URI is
     * reloaded, and clearing to null does not notify the listener.
     */
    public void loadContact(Uri contactUri, boolean requeryContact, Bundle params) {
        // if uri has been set to "recent" hard-code a fake contact if bundle is available
        if (contactUri != null && contactUri.toString().equals("Recent") && params != null) {
            // The placeholder is built only from these bundle values; no loader or provider query
            // is involved.
            long contactId = params.getLong("contact_id");
            String displayName = params.getString("display_name");
            String email = params.getString("email");

            // Uses the contact id and display name from params, with -1 and null for the fields a
            // real load would fill.
            ContactDetail contactDetail = new ContactDetail(null, null, null, 0L,
                    null, contactId, -1L, -1,
                    -1l, null, displayName, email, null,
                    false, false, null, false,
                    null, false);

            contactDetail.setSourceType(109);

            contactDetail.setPlaceholder(true);

            // Adds one raw-contact entity (_ID -1) holding a single email data row with the passed
            // email, so the detail view has something to display.
            final ArrayList<Entity> entities = contactDetail.getEntities();

            ContentValues values = new ContentValues();
            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.zalrenex.maas360.exchange");
            values.put(Contacts._ID, -1);

            Entity entity = new Entity(values);

            values = new ContentValues();
            values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.maas360.email_v2");
            values.put(Data._ID, 0);
            values.put(Email.DATA1, email);
            entity.addSubValue(null, values);

            entities.add(entity);
            this.contact = contactDetail;

            // Clearing the URI means a later call with a real URI fails the equality check below
            // and triggers a real load.
            this.contactUri = null;
            listener.showContact(contactDetail);
            updateMenu();
            return;
        }

        // Nothing loaded and nothing requested, so there is nothing to clear.
        if (contactUri == null && this.contactUri == null) {
            return;
        }

        // Skips restarting the loader for the URI already shown unless a requery is requested.
        if (contactUri != null && contactUri.equals(this.contactUri) && !requeryContact) {
            return;
        }

        this.contactUri = contactUri;
        // A null URI stops loader 1 so no stale result arrives, then clears the contact.
        if (contactUri == null) {
            getLoaderManager().destroyLoader(1);
            contact = null;
            if (listener != null && !requeryContact) {
                listener.showContact(contact);
            }
        } else {
            // Load contact details in the background
            if (getActivity() != null) {
                // When no activity is attached yet, only contactUri is stored; onActivityCreated
                // starts the loader from it later.
                final Bundle args = new Bundle();
                args.putParcelable("contactUri", this.contactUri);
                getLoaderManager().restartLoader(1, args, loaderCallbacks);
            }
        }
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    /**
     * Must run after contact or multipleSources changes; the cached flags and the visible items
     * are updated together here.
     */
    public void updateMenu() {
        editVisible = canEdit();
        moveVisible = canMove();
        sendVisible = canSend();
        deleteVisible = canDelete();
        if (contact != null) {
            ringtone = contact.getCustomRingtone();
        }

        if (editItem != null) {
            editItem.setVisible(editVisible);
        }
        if (deleteItem != null) {
            deleteItem.setVisible(deleteVisible);
            // Delete moves to the action bar only when it would be the sole action; otherwise it
            // sits in the overflow menu.
            if (!editVisible && !moveVisible && !sendVisible) {
                // No other options in the menu - promote delete to the action bar
                deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        if (moveItem != null) {
            moveItem.setVisible(moveVisible);
        }
        if (sendItem != null) {
            sendItem.setVisible(sendVisible);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader 1 and its result if one exists, instead of starting
        // a new query as restartLoader would.
        if (contactUri != null) {
            final Bundle args = new Bundle();
            args.putParcelable("contactUri", contactUri);
            getLoaderManager().initLoader(1, args, loaderCallbacks);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; request code 1 is treated as a ringtone-picker result.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1: {
                setRingtone((Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
                break;
            }
            default: {

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreateLoader, which builds the CountingContactLoader with it.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.view_contact, menu);
        // Any of these may be null if the inflated menu lacks the id, which is why updateMenu
        // null-checks each one.
        editItem = menu.findItem(ViewIds.menu_edit);
        deleteItem = menu.findItem(ViewIds.menu_delete);
        moveItem = menu.findItem(ViewIds.menu_move);
        sendItem = menu.findItem(ViewIds.menu_send);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, the options-menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.contact_detail_loader_fragment, container, false);
    }

    /**
     * Handles clicks on the menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Move and delete report the event as handled; edit and send fall through and return
        // false.
        final int itemId = item.getItemId();
        if (itemId == ViewIds.menu_edit) {
            if (listener != null) {
            	listener.editContact(contactUri);
            }
        }
        else if (itemId == ViewIds.menu_move) {
            if (listener != null) {
            	// Dereferences contact without a check; the item is shown only when canMove is
            	// true, which requires a non-null contact.
            	listener.moveContact(contact.getRawContactId(), contact.getFolderId(), contact.getAccountName(), contact.isEditable(), contact.getSourceId());
            }
            return true;
        }
        else if (itemId == ViewIds.menu_delete) {
            if (listener != null) {
            	listener.deleteContact(contactUri, contact.getId());
            }
            return true;
        } else if (itemId == ViewIds.menu_send) {
            // The send path casts the host activity to BaseActivity2.
            if (contact != null) {
                ContactSender.send((BaseActivity2) getActivity(),
                        contactUri,
                        contact.getSendData());
            }
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // We're going to rebuild the menus and actionbar shortcuts now.
        updateMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles delete key
     */
    @Override
    public boolean onDeleteKey(int keyCode) {
        // Other keys return false so that other handlers still see them; the delete key is
        // consumed even when canDelete refuses.
        if (keyCode != KeyEvent.KEYCODE_DEL) {
            return false;
        }

        if (listener != null && canDelete()) {
        	listener.deleteContact(contactUri, contact.getId());
        }
        return true;
    }

    /**
     * Loader callbacks to deal with {@link ContactDataSource} load results
     */
    public final LoaderManager.LoaderCallbacks<ContactDetail> loaderCallbacks = new LoaderManager.LoaderCallbacks<ContactDetail>() {
        @Override
        public void onLoadFinished(Loader<ContactDetail> contactLoader, ContactDetail data) {
            // A result for a URI other than the current one, for example after loadContact
            // switched contacts, is logged and dropped. With a null contactUri the result is
            // accepted.
            if (contactUri != null && !contactUri.equals(data.getRequestedUri())) {
                FileLogger.logError(TAG, "Different URI: requested=" + contactUri + "  actual=" + data);
                return;
            }

            // A load error is rethrown on the UI thread rather than shown as an empty contact.
            if (data.isError()) {
                throw new IllegalStateException("Failed to load contact", data.getException());
            }

            // Not-found leads to clearContact on the listener, while a successful load leads to
            // showContact.
            if (data.isNotFound()) {
                FileLogger.logInfo(TAG, "No contact found: " + ((ContactDataSource) contactLoader).getContactUri());
                contact = null;
            } else {
                contact = data;
            }

            if (listener != null) {
                if (contact == null) {
                    listener.clearContact();
                } else {
                    listener.showContact(contact);
                }
            }

            // Only the counting loader updates multipleSources; for other loaders the previous
            // value is kept.
            if (contactLoader instanceof CountingContactLoader) {
                multipleSources = ((CountingContactLoader) contactLoader).matchCount > 1;
            }

            updateMenu();
        }

        @Override
        public void onLoaderReset(Loader<ContactDetail> contactLoader) {
        }

        // args always carry "contactUri", set by loadContact or onActivityCreated; all four load
        // options are enabled.
        @Override
        public Loader<ContactDetail> onCreateLoader(int id, Bundle args) {
            Uri uri = (Uri) args.getParcelable("contactUri");
            return new CountingContactLoader(context, uri,
                    true,
                    true,
                    true,
                    true);
        }
    };
}
