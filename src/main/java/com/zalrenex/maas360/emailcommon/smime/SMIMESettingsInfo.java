/*
 * Holds a user's S/MIME preferences (encrypt and sign by default, triple wrap, chosen certificate
 * keys) together with policy fields for forced signing and wrapping, customization, certificate
 * ids and source, trusted certificates and domains that require encryption. The object moves
 * either as JSON through Gson with fromJson and toJson, or as a Parcelable, where writeToParcel
 * and the Parcel constructor share one field order. isEncryptionRequired turns the comma-separated
 * domain patterns into regular expressions and checks recipient addresses against them.
 */
package com.zalrenex.maas360.emailcommon.smime;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import unnamed.FileLogger;

public class SMIMESettingsInfo implements Parcelable {
    
    private static final String TAG = SMIMESettingsInfo.class.getSimpleName();
    
    public boolean mEncryptByDefault = false;
    public boolean mSignByDefault = false;
    public boolean mTripleWrap = true;
    public String mEncryptCertificateKey;
    public String mSignCertificateKey;
    public boolean mPolicyEnabled;
    public boolean mPolicyAlwaysSign;
    public boolean mPolicyAlwaysTripleWrap;
    public boolean mPolicyAllowCustomization;
    public String mPolicySigningCertId;
    public String mPolicyEncryptionCertId;
    /**
     * This is the starting value, and lookup also falls back to it for unknown names read from a
     * Parcel.
     */
    public SmimeCertificateSource mPolicyCertificateSource = SmimeCertificateSource.CLOUD_EXTENDER;
    public String[] mPolicyTrustedCertificates;
    /**
     * An empty value means no domain forces encryption, so isEncryptionRequired returns false at
     * once.
     */
    public String mPolicyForceEncryptionOnDomains = "";

    public enum SmimeCertificateSource {
        CLOUD_EXTENDER, EMAIL;

        /**
         * This matches case-insensitively; null or unrecognized names such as "smtp" map to
         * CLOUD_EXTENDER instead of throwing the way valueOf would.
         */
        public static SmimeCertificateSource lookup(String name) {
            if ("CLOUD_EXTENDER".equalsIgnoreCase(name)) {
                return CLOUD_EXTENDER;
            } else if ("EMAIL".equalsIgnoreCase(name)) {
                return EMAIL;
            } else {
                return CLOUD_EXTENDER;
            }
        }
    }

    public static SMIMESettingsInfo fromJson(String contents) {
        // Null input gives null, and JSON keys that are missing keep the field defaults above,
        // because Gson creates the object through the no-argument constructor.
        if (contents != null)
            return new Gson().fromJson(contents, SMIMESettingsInfo.class);
        else
            return null;
    }
    
    /**
     * This returns true as soon as any address fully matches any pattern; an empty address list
     * gives false.
     */
    public boolean isEncryptionRequired(List<String> emailAddresses) {

        if (TextUtils.isEmpty(mPolicyForceEncryptionOnDomains)) {
            return false;
        } else {
            // Each comma-separated entry is trimmed and lowercased, then wrapped in \Q...\E so
            // that dots and other regex characters match literally.
            String[] parts = mPolicyForceEncryptionOnDomains.split(",");
            String[] regexes = new String[parts.length];
            for (int i = 0; i < parts.length; i++) {
                regexes[i] = "\\Q"+parts[i].trim().toLowerCase()+"\\E";
                regexes[i] = regexes[i].replace("*", "\\E.*\\Q");
            }
            for (String emailAddress : emailAddresses) {
                for (String regex : regexes) {
                    // String.matches requires the whole address to match, so an entry without a
                    // wildcard, such as "corp.com", matches only an address exactly equal to it.
                    if (emailAddress.toLowerCase().matches(regex)) {
                        FileLogger.logInfo(TAG, "Email address ", emailAddress, 
                                " matches policy domain ", regex, " so SMIME encryption is required");
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "SMIMESettingsInfo [mEncryptByDefault=" + mEncryptByDefault + ", mSignByDefault="
                + mSignByDefault + ", mTripleWrap=" + mTripleWrap + ", mEncryptCertificateKey="
                + mEncryptCertificateKey + ", mSignCertificateKey=" + mSignCertificateKey
                + ", mPolicyEnabled=" + mPolicyEnabled + ", mPolicyAlwaysSign="
                + mPolicyAlwaysSign + ", mPolicyForceEncryptionOnDomains="
                + mPolicyForceEncryptionOnDomains + ", mPolicyAlwaysTripleWrap="
                + mPolicyAlwaysTripleWrap + ", mPolicyAllowCustomization="
                + mPolicyAllowCustomization + ", mPolicySigningCertId=" + mPolicySigningCertId
                + ", mPolicyEncryptionCertId=" + mPolicyEncryptionCertId
                + ", mPolicyCertificateSource=" + mPolicyCertificateSource
                + ", mPolicyTrustedCertificates=" + Arrays.toString(mPolicyTrustedCertificates)
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format, and the Parcel constructor below must read the same
        // sequence.
        dest.writeInt(mEncryptByDefault ? 1 : 0);
        dest.writeInt(mSignByDefault ? 1 : 0);
        dest.writeInt(mTripleWrap ? 1 : 0);
        dest.writeString(mEncryptCertificateKey);
        dest.writeString(mSignCertificateKey);
        dest.writeInt(mPolicyEnabled ? 1 : 0);
        dest.writeInt(mPolicyAlwaysSign ? 1 : 0);
        dest.writeString(mPolicyForceEncryptionOnDomains);
        dest.writeInt(mPolicyAlwaysTripleWrap ? 1 : 0);
        dest.writeInt(mPolicyAllowCustomization ? 1 : 0);
        dest.writeString(mPolicySigningCertId);
        dest.writeString(mPolicyEncryptionCertId);
        // The enum travels as its name and is restored through lookup.
        dest.writeString(mPolicyCertificateSource.name());
        dest.writeStringArray(mPolicyTrustedCertificates);
    }

    public static final Parcelable.Creator<SMIMESettingsInfo> CREATOR =
            new Parcelable.Creator<SMIMESettingsInfo>() {
                public SMIMESettingsInfo createFromParcel(Parcel in) {
                    return new SMIMESettingsInfo(in);
                }

                public SMIMESettingsInfo[] newArray(int size) {
                    return new SMIMESettingsInfo[size];
                }
            };

    /**
     * Gson uses this constructor, and so do callers that fill the fields directly.
     */
    public SMIMESettingsInfo() {
        
    }

    public SMIMESettingsInfo(Parcel dest) {
        mEncryptByDefault = dest.readInt() == 1 ? true : false;
        mSignByDefault = dest.readInt() == 1 ? true : false;
        mTripleWrap = dest.readInt() == 1 ? true : false;
        mEncryptCertificateKey = dest.readString();
        mSignCertificateKey = dest.readString();
        mPolicyEnabled = dest.readInt() == 1 ? true : false;
        mPolicyAlwaysSign = dest.readInt() == 1 ? true : false;
        mPolicyForceEncryptionOnDomains = dest.readString();
        mPolicyAlwaysTripleWrap = dest.readInt() == 1 ? true : false;
        mPolicyAllowCustomization = dest.readInt() == 1 ? true : false;
        mPolicySigningCertId = dest.readString();
        mPolicyEncryptionCertId = dest.readString();
        // Unrecognized or null names fall back to CLOUD_EXTENDER instead of failing.
        mPolicyCertificateSource = SmimeCertificateSource.lookup(dest.readString());
        // createStringArray pairs with writeStringArray, and a null array is restored as null.
        mPolicyTrustedCertificates = dest.createStringArray();
    }
}
