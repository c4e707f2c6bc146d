/*
 * Hosts a ContactLoaderFragment that loads the contact named by the intent's data and reports back
 * through a ContactActionListener. When a contact arrives, a ContactDetailFragment is added on top
 * and given the contact. Delete, edit, move and refresh requests from the loader are carried out
 * here: delete removes the contact through the content resolver and closes, edit opens this app's
 * editor, and move shows a folder picker. Updates reported by the detail fragment and refresh both
 * reload the contact, and the delete key goes to the loader first.
 */
package com.zalrenex.maas360.android.control.contacts.ui.activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalrenex.maas360.android.control.contacts.ui.ContactDataSource;
import com.zalrenex.maas360.android.control.contacts.ui.detail.ContactDetailFragment;
import com.zalrenex.maas360.android.control.contacts.ui.detail.ContactDetailManager;
import com.zalrenex.maas360.android.control.contacts.ui.detail.ContactLoaderFragment;

import java.util.ArrayList;

import unnamed.BaseActivity2;
import unnamed.ContactsContract2;
import unnamed.Folder2;
import unnamed.FolderPickerFragment;
import unnamed.PolicyKey;

/**
 * Shows one contact (the VIEW intent's data) on a phone-sized screen, with the loader fragment
 * holding the contact and its menu.
 */
public class ContactDetailActivity extends BaseActivity2 {

    /** A fragment that handles the delete key for the shown contact. */
    public interface KeyEventHandler {
        boolean onDeleteKey(int keyCode);
    }

    public ContactLoaderFragment loaderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looking the fragment up by tag reuses the one the fragment manager restored after a
        // recreation, instead of stacking a second one. commitNow attaches a new one before the
        // listener is set and the load starts.
        loaderFragment = (ContactLoaderFragment) getSupportFragmentManager()
                .findFragmentByTag(ContactLoaderFragment.TAG);
        if (loaderFragment == null) {
            loaderFragment = new ContactLoaderFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, loaderFragment, ContactLoaderFragment.TAG).commitNow();
        }
        // The listener is set on every create, also for a restored fragment, so callbacks reach
        // this activity instance.
        loaderFragment.setListener(new ContactLoaderFragment.ContactActionListener() {
            @Override
            public void clearContact() {
                // The contact is gone (deleted here or by a sync): nothing is left to show.
                finish();
            }

            @Override
            public void deleteContact(Uri contactUri, long id) {
                // Without a URI, the contact's URI is built from its id: for example, id 42 gives
                // CONTENT_URI/42.
                Uri uri = contactUri != null ? contactUri : ContentUris.withAppendedId(ContactsContract2.CONTENT_URI, id);
                getContentResolver().delete(uri, null, null);
                finish();
            }

            @Override
            public void editContact(Uri contactUri) {
                Intent editIntent = new Intent(Intent.ACTION_EDIT, contactUri);
                // Setting the package keeps the edit intent inside this app.
                editIntent.setPackage(getPackageName());
                startActivity(editIntent);
            }

            @Override
            public void moveContact(long rawContactId, long folderId, String account, String acctType, String sourceId) {
                FolderPickerFragment.newInstanceWithDetails(rawContactId, folderId, null, account, acctType)
                        .show(getSupportFragmentManager(), "FolderPickerFragment");
            }

            @Override
            public void refresh() {
                // A refresh reloads the same contact with the flag true and no extras, whereas the
                // first load in onCreate passes the intent's extras.
                loaderFragment.loadContact(getIntent().getData(), true, null);
            }

            @Override
            public void showContact(ContactDataSource.ContactDetail contact) {
                if (contact != null) {
                    setTitle(contact.displayName);
                    showDetail(contact);
                }
            }
        });
        loaderFragment.loadContact(getIntent().getData(), false, getIntent().getExtras());
    }

    /**
     * Shows the contact's details over the loader's empty view.
     */
    public final void showDetail(ContactDataSource.ContactDetail contact) {
        ContactDetailFragment detail = (ContactDetailFragment) getSupportFragmentManager()
                .findFragmentByTag(ContactDetailManager.TAG);
        if (detail == null) {
            detail = new ContactDetailFragment();
            // commitNowAllowingStateLoss lets the fragment be added from a load callback that
            // arrives after the activity's state was saved, where commitNow would throw.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, detail, ContactDetailManager.TAG).commitNowAllowingStateLoss();
        }
        // The listener is replaced on each call so it points at this activity. A reported update
        // reloads the contact the same way refresh does.
        detail.setListener(new ContactDetailFragment.DetailListener() {
            @Override
            public void onContactsUpdated(ArrayList<ContentValues> values, PolicyKey account, Folder2 folder) {
                loaderFragment.loadContact(getIntent().getData(), true, null);
            }

            @Override
            public void startIntent(Intent intent) {
                startActivity(intent);
            }
        });
        detail.setContact(contact);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The loader fragment gets the key first. A key it handles is consumed, and any other key
        // goes to the default handling.
        if (loaderFragment != null && loaderFragment.onDeleteKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
