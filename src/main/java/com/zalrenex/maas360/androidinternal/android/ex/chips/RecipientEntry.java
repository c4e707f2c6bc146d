package com.zalrenex.maas360.androidinternal.android.ex.chips;

import android.net.Uri;
import android.text.TextUtils;

/**
 * One recipient of a chips field: the name shown on the chip and the address it stands for.
 */
public class RecipientEntry {
    public final String displayName;
    public final String destination;
    public final Uri photoThumbnailUri;

    public RecipientEntry(String displayName, String destination, Uri photoThumbnailUri) {
        this.displayName = displayName;
        this.destination = destination;
        this.photoThumbnailUri = photoThumbnailUri;
    }

    /**
     * An entry for an address typed in the field, not picked from the suggestions.
     */
    public static RecipientEntry constructFakeEntry(String name, String address) {
        return new RecipientEntry(TextUtils.isEmpty(name) ? address : name, address, null);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDestination() {
        return destination;
    }

    public Uri getPhotoThumbnailUri() {
        return photoThumbnailUri;
    }

    @Override
    public String toString() {
        return displayName + " <" + destination + ">";
    }
}
