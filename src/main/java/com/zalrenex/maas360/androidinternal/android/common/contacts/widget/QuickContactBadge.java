package com.zalrenex.maas360.androidinternal.android.common.contacts.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalrenex.maas360.providers.contacts.ContactsProvider2;

import unnamed.ContactHelper;
import unnamed.ContactsContract2;
import unnamed.ContactsContract3;

/**
 * A person's picture that opens the person among the app's own contacts when touched: the contact
 * of its lookup URI, or the contact that has its email address; with no such contact, the new
 * contact screen filled with the address and the name.
 */
public class QuickContactBadge extends ImageView implements View.OnClickListener {
    public Uri contactUri;
    public String contactEmail;
    public String contactName;
    public String[] excludeMimes;

    public QuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void assignContactUri(Uri contactUri) {
        this.contactUri = contactUri;
        this.contactEmail = null;
    }

    /**
     * With lazyLookup the contact of the address is looked up when the badge is touched, else now.
     */
    public void assignContactFromEmail(String emailAddress, boolean lazyLookup) {
        contactEmail = emailAddress;
        contactUri = (lazyLookup || emailAddress == null) ? null : findContact(emailAddress);
    }

    /**
     * The name a new contact made from the badge's address gets.
     */
    public void setContactName(String name) {
        contactName = name;
    }

    /**
     * true leaves the email addresses out of the contact shown, the badge having come from one.
     */
    public void setExcludeMimes(boolean exclude) {
        excludeMimes = exclude ? new String[] {ContactsProvider2.MIMETYPE_EMAIL} : null;
    }

    public Uri findContact(String emailAddress) {
        return ContactsContract2.ContactDataContract.getContactLookupUri(getContext().getContentResolver(),
                Uri.withAppendedPath(ContactsContract3.EMAIL_LOOKUP_URI, Uri.encode(emailAddress)));
    }

    @Override
    public void onClick(View v) {
        Uri uri = contactUri;
        if (uri == null && contactEmail != null) {
            uri = findContact(contactEmail);
        }
        if (uri != null) {
            ContactsContract2.QuickContact.showQuickContact(getContext(), this, uri,
                    android.provider.ContactsContract.QuickContact.MODE_LARGE, excludeMimes);
        } else if (contactEmail != null) {
            ContactHelper.openNewContactEditor(contactName, null, null, null, contactEmail, null);
        }
    }
}
