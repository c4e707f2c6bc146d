/*
 * For each given address, in order, loads the contact in the background through
 * ContactPhotoLoader.loadContact and turns it into a ContactStatus, so the result has one entry
 * per address in the same order. An address whose lookup has no URI becomes an unknown entry with
 * presence hidden. A found address carries its photo, presence icon, lookup URI and whether it is
 * not a device contact. Presence stays hidden for every found address unless getPresence was set.
 */
package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundLoader;

/**
 * Looks up the people of a shown message (sender and recipients) among the contacts: photo,
 * presence and lookup URI of each address. Presence is only wanted for the sender.
 */
public class ContactStatusLoader extends BackgroundLoader<List<ContactStatusLoader.ContactStatus>> {

    public static class ContactStatus {
        /** An address that no contact has. */
        public static final ContactStatus NONE = new ContactStatus(null, null,
                android.R.drawable.presence_offline, null, false, true);

        public final String email;
        public final Bitmap photo;
        public final int presenceIcon;
        public final Uri lookupUri;
        public final boolean galContact;
        /**
         * True for unknown addresses, and for every found address when the loader was built
         * without getPresence.
         */
        public final boolean presenceHidden;

        public ContactStatus(String email, Bitmap photo, int presenceIcon, Uri lookupUri, boolean galContact,
                boolean presenceHidden) {
            this.email = email;
            this.photo = photo;
            this.presenceIcon = presenceIcon;
            this.lookupUri = lookupUri;
            this.galContact = galContact;
            this.presenceHidden = presenceHidden;
        }

        public String getEmail() {
            return email;
        }

        /** A contact of the account's organisation (synced from the server), not of the device. */
        public boolean isGalContact() {
            return galContact;
        }

        public boolean isPresenceHidden() {
            return presenceHidden;
        }
    }

    public final Context context;
    public final List<String> emails;
    public final boolean getPresence;
    public final String accountEmail;

    public ContactStatusLoader(Context context, ArrayList<String> emails, boolean getPresence, String accountEmail) {
        super(context);
        this.context = context;
        // A null list gives an empty result instead of failing in loadInBackground.
        this.emails = emails != null ? emails : new ArrayList<String>();
        this.getPresence = getPresence;
        this.accountEmail = accountEmail;
    }

    @Override
    public List<ContactStatus> loadInBackground() {
        List<ContactStatus> result = new ArrayList<ContactStatus>();
        for (String email : emails) {
            // The returned info is read without a null check; accountEmail is passed through
            // unchanged.
            ContactPhotoLoader.ContactInfo info = ContactPhotoLoader.loadContact(context, email, false, accountEmail);
            boolean found = info.lookupUri != null;
            if (!found) {
                // Unknown address: no photo or lookup URI and galContact false, but it keeps the
                // presence icon from the lookup, unlike NONE, which uses the offline icon.
                result.add(new ContactStatus(email, null, info.presenceIcon, null, false, true));
                continue;
            }
            result.add(new ContactStatus(email, info.photo, info.presenceIcon, info.lookupUri,
                    !info.isNativeContact(), !getPresence));
        }
        return result;
    }
}
