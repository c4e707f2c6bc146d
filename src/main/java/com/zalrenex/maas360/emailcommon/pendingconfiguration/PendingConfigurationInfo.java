/*
 * Holds account setup details that are still waiting to be completed: server, user credentials,
 * certificate data, SSL and single sign-on settings, and a progress state. These details are
 * stored as a Gson JSON string in the pendingConfigurationInfo column of the account row with id
 * 1. getPendingConfigurationInfo reads that column and parses it with fromJson, and
 * setPendingConfigurationInfo serializes with toJson and writes the result back. The same object
 * can also be passed as a Parcelable, and then writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order.
 */
package com.zalrenex.maas360.emailcommon.pendingconfiguration;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import unnamed.Account2;
import unnamed.EmailAccount;

public class PendingConfigurationInfo implements Parcelable {
	/**
	 * These are the values for mState, and a new instance starts at STATE_CERT_PENDING.
	 */
	public static final int STATE_CERT_PENDING = 0;
	public static final int STATE_CERT_RECEIVED = 1;
	public static final int STATE_APPROVE_PENDING = 2;
	public String mServerAddress;
    public String mEmailAddress;
	public String mUserName;
	public String mDomain;
	public String mPassword;
	/**
	 * Field defaults such as this one survive JSON parsing when the key is absent, because Gson
	 * creates the object through the no-argument constructor before it fills in the fields it
	 * finds.
	 */
	public String mAuthType = "PASSWORD";
	public byte[] mCertData;
	public String mCertPassword;
	public String mCertAlias;
	public String mCertPasscode;
	public boolean mSsl;
	public int mState = STATE_CERT_PENDING;
	public boolean mUseAzureSSO;
	public String mAzureClientId;
	public String mAzureResourceEndpoint;
	
	
	public static PendingConfigurationInfo fromJson(String contents)
	{
		// A null string gives null rather than an exception, so callers have to null-check the
		// result.
		if(contents!=null)
			return new Gson().fromJson(contents, PendingConfigurationInfo.class);
		else
			return null;
	}

	public static PendingConfigurationInfo getPendingConfigurationInfo(Context context)
	{
		// This always reads the account with id 1; a missing account gives null, and so does a
		// null stored column.
		EmailAccount account = EmailAccount.getAccountById(context, 1L);
		return account != null ? fromJson(account.pendingConfigurationInfo) : null;		
	}	
	
	public static void setPendingConfigurationInfo(Context context, PendingConfigurationInfo configurationInfo)
	{
		// Passing null stores null in the column, which clears the pending configuration, so the
		// next get returns null.
		String json = configurationInfo != null ? configurationInfo.toJson() : null;
		ContentValues cv = new ContentValues();
		cv.put("pendingConfigurationInfo", json);
		Account2.updateById(context, EmailAccount.ACCOUNT_URI, 1L, cv);
	}
	public String toJson() {
		return new Gson().toJson(this);
	}
	@Override	
	public String toString() {
		// Passwords and the passcode print as asterisks, and certificate bytes print only as a
		// count, so a 2048-byte array shows as "<2048 base64 bytes>" and none of those values
		// appear in the string.
		return "PendingConfigurationInfo [" +
				"mServerAddress=" + mServerAddress +				
				", mEmailAddress=" + mEmailAddress +
				", mUserName=" + mUserName +
				", mDomain=" + mDomain +
				", mPassword=" + (mPassword == null ? "<null>" : "******") +
            ", mAuthType=" + mAuthType +
				", mCertData=" + (mCertData == null ? "<null>" : "<" + mCertData.length + " base64 bytes>") +
				", mCertPassword=" + (mCertPassword == null ? "<null>" : "******") +
				", mCertAlias=" + mCertAlias +
				", mSsl=" + mSsl +
				", mState=" + mState +
				", mUseAzureSSO=" + mUseAzureSSO +
				", mAzureClientId=" + mAzureClientId +
				", mAzureResourceEndpoint=" + mAzureResourceEndpoint +
				", mCertPasscode=" + (mCertPasscode == null ? "<null>" : "******") +
				"]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel format; the Parcel constructor reads fields in this exact
		// sequence, so adding or moving a field means changing both places.
		dest.writeValue(mServerAddress);		
		dest.writeValue(mEmailAddress);
		dest.writeValue(mUserName);
		dest.writeValue(mDomain);
		dest.writeValue(mPassword);
		dest.writeValue(mAuthType);
		dest.writeValue(mCertData);
		dest.writeValue(mCertPassword);
		dest.writeValue(mCertAlias);
		dest.writeValue(mCertPasscode);
		// Booleans are written as the ints 1 or 0.
		dest.writeInt(mSsl?1:0);
		dest.writeInt(mState);
		dest.writeInt(mUseAzureSSO?1:0);
		dest.writeString(mAzureClientId);
		dest.writeString(mAzureResourceEndpoint);
	}
	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<PendingConfigurationInfo> CREATOR
            = new Parcelable.Creator<PendingConfigurationInfo>() {
        public PendingConfigurationInfo createFromParcel(Parcel in) {
            return new PendingConfigurationInfo(in);
        }

        public PendingConfigurationInfo[] newArray(int size) {
            return new PendingConfigurationInfo[size];
        }
    };
	
	/**
	 * Gson needs this constructor, and so do callers that build a configuration field by field.
	 */
	public PendingConfigurationInfo() {
		
	}

    public PendingConfigurationInfo(Parcel dest) {
		mServerAddress = (String) dest.readValue(String.class.getClassLoader());
    	mEmailAddress = (String) dest.readValue(String.class.getClassLoader());
    	mUserName = (String) dest.readValue(String.class.getClassLoader());
    	mDomain = (String) dest.readValue(String.class.getClassLoader());
    	mPassword = (String) dest.readValue(String.class.getClassLoader());
    	mAuthType = (String) dest.readValue(String.class.getClassLoader());
    	mCertData = (byte[]) dest.readValue(byte[].class.getClassLoader());
    	mCertPassword = (String) dest.readValue(String.class.getClassLoader());
    	mCertAlias = (String) dest.readValue(String.class.getClassLoader());
    	mCertPasscode = (String) dest.readValue(String.class.getClassLoader());
    	// Any value other than 1 reads back as false.
    	mSsl = dest.readInt() == 1 ? true : false;
    	mState = dest.readInt();
    	mUseAzureSSO = dest.readInt() == 1 ? true : false;
    	mAzureClientId = dest.readString();
    	mAzureResourceEndpoint = dest.readString();
	}
}
