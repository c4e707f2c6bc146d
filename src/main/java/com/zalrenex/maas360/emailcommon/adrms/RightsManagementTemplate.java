/*
 * Holds one rights-protection template (its id, name, description, owner, expiry and a set of
 * permission flags) and moves it either as JSON through Gson or across processes as a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, with each
 * boolean sent as an int of 1 or 0. The CREATOR rebuilds single templates and arrays, and
 * RightsManagementInfo uses it through createTypedArray when it reads its template list.
 */
package com.zalrenex.maas360.emailcommon.adrms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A class containing information about one rights protection template.
 */
public class RightsManagementTemplate implements Parcelable {

    /**
     * A string format for no expiry date.
     */
    public static final String NO_DATE = "9999-12-30T23:59:59.999Z";
    /**
     * Template id for No restrictions.
     */
    public static final String NO_RESTRICTIONS_TEMPLATE_ID = "00000000-0000-0000-0000-000000000000";
    /**
     * Template id for RPMSG.
     */
    public static final String RPMSG_TEMPLATE_ID = "11111111-1111-1111-1111-111111111111";

    /**
     * The permission flags are only stored and carried; nothing in this class reads them to allow
     * or block an action.
     */
    public boolean mProgrammaticAccessAllowed;
    public boolean mPrintAllowed;
    public boolean mReplyAllowed;
    public boolean mReplyAllAllowed;
    public boolean mModifyRecipientsAllowed;
    public boolean mForwardAllowed;
    public boolean mEditAllowed;
    public boolean mExtractAllowed;
    public boolean mExportAllowed;
    public boolean mUserIsOwner;
    public long mExpiryDate;
    public String mOwner;
    public String mDescription;
    public String mName;
    /**
     * Starts as NO_RESTRICTIONS_TEMPLATE_ID. Gson builds objects through the no-argument
     * constructor, so a JSON document without an id keeps this value, while the Parcel constructor
     * replaces it with whatever string was written.
     */
    public String mId = NO_RESTRICTIONS_TEMPLATE_ID;

    public RightsManagementTemplate() {
    }

    /**
     * Null input gives null instead of an object; malformed JSON is not caught here, so the Gson
     * exception reaches the caller.
     */
    public static RightsManagementTemplate fromJson(String json) {
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, RightsManagementTemplate.class);
        }
        return null;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RightsManagementTemplate [mDescription=" + mDescription + ", mId=" + mId
                + ", mName=" + mName + ", mExpiryDate=" + mExpiryDate + ", mOwner=" + mOwner
                + ", mEditAllowed=" + mEditAllowed + ", mExportAllowed=" + mExportAllowed
                + ", mExtractAllowed=" + mExtractAllowed + ", mForwardAllowed=" + mForwardAllowed
                + ", mModifyRecipientsAllowed=" + mModifyRecipientsAllowed + ", mUserIsOwner="
                + mUserIsOwner + ", mPrintAllowed=" + mPrintAllowed
                + ", mProgrammaticAccessAllowed=" + mProgrammaticAccessAllowed
                + ", mReplyAllAllowed=" + mReplyAllAllowed + ", mReplyAllowed=" + mReplyAllowed
                + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format and must match the reads in the Parcel constructor
        // exactly, so a new field has to be added at the same position in both.
        dest.writeString(mDescription);
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeLong(mExpiryDate);
        dest.writeString(mOwner);
        // Each boolean becomes 1 for true and 0 for false, since the constructor treats only 1 as
        // true.
        dest.writeInt(mEditAllowed ? 1 : 0);
        dest.writeInt(mExportAllowed ? 1 : 0);
        dest.writeInt(mExtractAllowed ? 1 : 0);
        dest.writeInt(mForwardAllowed ? 1 : 0);
        dest.writeInt(mModifyRecipientsAllowed ? 1 : 0);
        dest.writeInt(mUserIsOwner ? 1 : 0);
        dest.writeInt(mPrintAllowed ? 1 : 0);
        dest.writeInt(mProgrammaticAccessAllowed ? 1 : 0);
        dest.writeInt(mReplyAllAllowed ? 1 : 0);
        dest.writeInt(mReplyAllowed ? 1 : 0);
    }

    public static final Parcelable.Creator<RightsManagementTemplate> CREATOR = 
            new Parcelable.Creator<RightsManagementTemplate>() {
                public RightsManagementTemplate createFromParcel(Parcel in) {
                    return new RightsManagementTemplate(in);
                }

                public RightsManagementTemplate[] newArray(int size) {
                    return new RightsManagementTemplate[size];
                }
            };

    /**
     * Reads back in the order writeToParcel wrote; reading one field out of place shifts every
     * later value into the wrong field.
     */
    public RightsManagementTemplate(Parcel in) {
        mDescription = in.readString();
        mId = in.readString();
        mName = in.readString();
        mExpiryDate = in.readLong();
        mOwner = in.readString();
        mEditAllowed = in.readInt() == 1;
        mExportAllowed = in.readInt() == 1;
        mExtractAllowed = in.readInt() == 1;
        mForwardAllowed = in.readInt() == 1;
        mModifyRecipientsAllowed = in.readInt() == 1;
        mUserIsOwner = in.readInt() == 1;
        mPrintAllowed = in.readInt() == 1;
        mProgrammaticAccessAllowed = in.readInt() == 1;
        mReplyAllAllowed = in.readInt() == 1;
        mReplyAllowed = in.readInt() == 1;
    }
}
