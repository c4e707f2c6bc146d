package com.zalrenex.maas360.emailcommon.adrms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Arrays;

/**
 * Class for information necessary to use rights managed messages.
 */
public class RightsManagementInfo implements Parcelable {

    /**
     * The feature is supported.
     */
    public final static int STATUS_OK = 1;
    /**
     * The feature is Unsupported.
     */
    public final static int STATUS_UNSUPPORTED = 168;
    /**
     * The feature is temporarily failing or unavailable.
     */
    public final static int STATUS_TRANSIENT_FAILURE = 169;
    /**
     * The feature is permanently failing or unavailable.
     */
    public final static int STATUS_PERMANENT_FAILURE = 170;
    /**
     * Invalid template id.
     */
    public final static int STATUS_INVALID_TEMPLATE_ID = 171;
    /**
     * The requested operation is prohibited.
     */
    public final static int STATUS_OPERATION_PROHIBITED = 172;

    /**
     * See {@link #STATUS_OK}, {@link #STATUS_UNSUPPORTED}, {@link #STATUS_TRANSIENT_FAILURE},
     * {@link #STATUS_PERMANENT_FAILURE}, {@link #STATUS_INVALID_TEMPLATE_ID}, and
     * {@link #STATUS_OPERATION_PROHIBITED}
     */
    public int mStatus = STATUS_OK;
    /**
     * Timestamp of the last update.
     */
    public long mUpdateTime;
    /**
     * Available templates for enforced restrictions which you can select from.
     */
    public RightsManagementTemplate[] mTemplates;
    /**
     * uuid of the default template.
     */
    public String mDefaultTemplateId = "00000000-0000-0000-0000-000000000000";

    public RightsManagementInfo() {
    }

    /**
     * Returns null for null input. Gson builds the object through the no-argument constructor, so
     * fields missing from the JSON keep their initial values, such as mStatus of STATUS_OK.
     * Malformed JSON throws rather than returning null.
     */
    public static RightsManagementInfo fromJson(String json) {
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, RightsManagementInfo.class);
        }
        return null;
    }

    /**
     * Gson skips static fields, so the status constants and CREATOR are not part of the output.
     */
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
        return "RightsManagementInfo [mStatus=" + mStatus + ", mUpdateTime=" + mUpdateTime
                + ", mTemplates=" + Arrays.toString(mTemplates) + ", mDefaultTemplateId="
                + mDefaultTemplateId + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in RightsManagementInfo(Parcel), because the
        // parcel carries no field names.
        dest.writeInt(mStatus);
        dest.writeLong(mUpdateTime);
        // A null mTemplates is written as a null array and read back as null, not as an empty
        // array.
        dest.writeTypedArray(mTemplates, 0);
        dest.writeString(mDefaultTemplateId);
    }

    public static final Parcelable.Creator<RightsManagementInfo> CREATOR = 
            new Parcelable.Creator<RightsManagementInfo>() {
                public RightsManagementInfo createFromParcel(Parcel in) {
                    return new RightsManagementInfo(in);
                }

                public RightsManagementInfo[] newArray(int size) {
                    return new RightsManagementInfo[size];
                }
            };

    public RightsManagementInfo(Parcel in) {
        mStatus = in.readInt();
        mUpdateTime = in.readLong();
        mTemplates = in.createTypedArray(RightsManagementTemplate.CREATOR);
        mDefaultTemplateId = in.readString();
    }

}
