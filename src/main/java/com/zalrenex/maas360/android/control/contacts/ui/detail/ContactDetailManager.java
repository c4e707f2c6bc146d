package com.zalrenex.maas360.android.control.contacts.ui.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.android.control.contacts.ui.ContactDataSource;
import com.zalrenex.maas360.android.control.contacts.ui.widget.TransitionAnimationView;

/**
 * The detail pane of the two-pane contacts screen: puts the loaded contact into its
 * ContactDetailFragment (made in the container on first use) and lifts the transition mask.
 */
public class ContactDetailManager {
    public static final String TAG = "ContactDetailManager";

    public final Activity activity;
    public final FragmentManager fragmentManager;
    public final TransitionAnimationView transitionView;
    public final View container;
    public final ContactDetailFragment.DetailListener listener;
    public ContactDataSource.ContactDetail contact;

    public ContactDetailManager(Activity activity, Bundle savedState, FragmentManager fragmentManager,
            TransitionAnimationView transitionView, View container, ContactDetailFragment.DetailListener listener) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.transitionView = transitionView;
        this.container = container;
        this.listener = listener;
    }

    public final ContactDetailFragment getFragment() {
        ContactDetailFragment fragment = (ContactDetailFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ContactDetailFragment();
            fragmentManager.beginTransaction().add(container.getId(), fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.setListener(listener);
        return fragment;
    }

    public void showContact(ContactDataSource.ContactDetail contact) {
        this.contact = contact;
        getFragment().setContact(contact);
        transitionView.setMaskVisibility(false);
    }

    public void showEmpty() {
        showContact(null);
    }

    /**
     * Shows the current contact again (after the list or the contact changed).
     */
    public void refresh() {
        getFragment().setContact(contact);
    }

    /**
     * Keeps the shown contact's URI with the screen's state (the pane's fragment itself is kept by
     * the fragment manager under its tag).
     */
    public void saveState(Bundle outState) {
        outState.putString(TAG, contact == null ? null : String.valueOf(contact.lookupUri));
    }
}
