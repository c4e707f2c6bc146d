/*
 * Holds one certificate's fingerprints, validity, subject and issuer details, trust flags and
 * revocation state. It moves them between a database Cursor, ContentValues, a Parcel and a live
 * X509Certificate. Building from a certificate derives every field from it and stamps the refresh
 * time, while building from a Cursor or Parcel restores stored fields only and leaves certificate
 * and key null. toContentValues drops the in-memory certificate and key, after which
 * getCertificate and getPrivateKey fetch them from ContextSingleton by fingerprint. Equality and
 * hashing depend only on the SHA-256 fingerprint.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoredCertificate implements Parcelable {
	/**
	 * Log tag used for the multiple-email warning and for encoding errors.
	 */
	public static final String TAG = "op";

	/**
	 * Stored by ordinal in both the database and parcels, so reordering or inserting constants
	 * changes what saved values mean.
	 */
	public enum RevocationState {
		REVOCATION_STATE_NOT_CHECKED,
		REVOCATION_STATE_OK,
		REVOCATION_STATE_REVOKED,
		REVOCATION_STATE_FAILED_CHECK;

		/**
		 * Returns all four states in declaration order, the same order as values().
		 */
		public static RevocationState[] allStates() {
			return new RevocationState[]{REVOCATION_STATE_NOT_CHECKED, REVOCATION_STATE_OK, REVOCATION_STATE_REVOKED,
					REVOCATION_STATE_FAILED_CHECK};
		}
	}

	public static final Uri CONTENT_URI = Uri.parse(Account2.BASE_URI + "/certificate");
	public static final Uri OTHER_CONTENT_URI = Uri.parse(Account2.PROVIDER_BASE_URI + "/certificate");

	/**
	 * The Cursor constructor reads columns by position in this order, so a query feeding it must
	 * use this projection unchanged.
	 */
	public static final String[] PROJECTION = {"_id", "sha1fingerprint", "sha256fingerprint", "sha256privateKeyFingerprint",
			"invalidBefore", "invalidAfter", "serialNumber", "subjectEmailAddress", "subjectCommonName",
			"subjectOrganization", "subjectOrganizationUnit", "issuerCommonName", "issuerOrganization",
			"issuerOrganizationUnit", "userTrusted", "adminTrusted", "revocationState", "lastRefreshTime"};

	/**
	 * Stays 0 until setDatabaseId is called; toContentValues does not write it.
	 */
	public long databaseId;
	public final String sha1Fingerprint;
	public final String sha256Fingerprint;
	public final String sha256PrivateKeyFingerprint;
	public final long invalidBeforeMillis;
	public final long invalidAfterMillis;
	public final String serialNumber;
	public final String subjectEmailAddress;
	public final String subjectCommonName;
	public final String subjectOrganization;
	public final String subjectOrganizationUnit;
	public final String issuerCommonName;
	public final String issuerOrganization;
	public final String issuerOrganizationUnit;
	public boolean userTrusted;
	public boolean adminTrusted;
	/**
	 * Default for certificates built from a Certificate; the Cursor and Parcel constructors
	 * overwrite it.
	 */
	public RevocationState revocationState = RevocationState.REVOCATION_STATE_NOT_CHECKED;
	public long lastRefreshTime;
	public PrivateKey privateKey;
	public X509Certificate certificate;

	public StoredCertificate(Cursor cursor) {
		int c = 0;

		// Each read advances c, so the field order here must match PROJECTION exactly;
		// lastRefreshTime is the last column.
		this.databaseId = cursor.getLong(c++);
		this.sha1Fingerprint = cursor.getString(c++);
		this.sha256Fingerprint = cursor.getString(c++);
		this.sha256PrivateKeyFingerprint = cursor.getString(c++);
		this.invalidBeforeMillis = cursor.getLong(c++);
		this.invalidAfterMillis = cursor.getLong(c++);
		this.serialNumber = cursor.getString(c++);
		this.subjectEmailAddress = cursor.getString(c++);
		this.subjectCommonName = cursor.getString(c++);
		this.subjectOrganization = cursor.getString(c++);
		this.subjectOrganizationUnit = cursor.getString(c++);
		this.issuerCommonName = cursor.getString(c++);
		this.issuerOrganization = cursor.getString(c++);
		this.issuerOrganizationUnit = cursor.getString(c++);
		// Only a stored value of 1 counts as true; 0 or any other integer is false.
		this.userTrusted = cursor.getInt(c++) == 1;
		this.adminTrusted = cursor.getInt(c++) == 1;
		// An ordinal outside 0..3 throws ArrayIndexOutOfBoundsException.
		this.revocationState = RevocationState.values()[cursor.getInt(c++)];
		this.lastRefreshTime = cursor.getLong(c);
	}

	public StoredCertificate(Certificate certificate) {
		this(null, certificate);
	}

	public StoredCertificate(PrivateKey privateKey, Certificate certificate) {
		// Throws ClassCastException if the certificate is not an X509Certificate.
		this.certificate = (X509Certificate) certificate;

		this.databaseId = 0;
		this.privateKey = privateKey;

		this.sha1Fingerprint = SmimeUtils.certificateFingerprint(this.certificate, "SHA1");
		this.sha256Fingerprint = SmimeUtils.certificateFingerprint(this.certificate, "SHA256");

		this.sha256PrivateKeyFingerprint = SmimeUtils.keyFingerprint(this.privateKey, "SHA256");

		// The serial becomes lowercase hex before colon formatting; serial 255 becomes "ff" first.
		this.serialNumber = SmimeUtils.toColonHex(this.certificate.getSerialNumber().toString(16));

		this.invalidBeforeMillis = this.certificate.getNotBefore().getTime();
		this.invalidAfterMillis = this.certificate.getNotAfter().getTime();

		Name subjectName = new Name(this.certificate.getSubjectX500Principal().getName());
		Name issuerName = new Name(this.certificate.getIssuerX500Principal().getName());

		this.subjectCommonName = getAttributeValue(subjectName, Attribute.COMMON_NAME);
		// Organization collects every O value, unlike the common name and unit, which keep one
		// value each.
		this.subjectOrganization = getAllAttributeValues(subjectName);
		this.subjectOrganizationUnit = getAttributeValue(subjectName, Attribute.ORGANIZATION_UNIT);

		Set<String> emailAddresses = CertValidity.getEmailAddresses(this.certificate);
		// Several addresses are joined with commas into one column and a warning is logged. No
		// addresses gives an empty string, so getEmailAddresses later returns an empty array.
		if (emailAddresses.size() > 0) {
			if (emailAddresses.size() > 1) {
				FileLogger.logWarning(TAG, "Warning: Multiple e-mails found in certificate: " + emailAddresses);
			}
			this.subjectEmailAddress = StringUtils.join(emailAddresses, ',');
		}
		else {
			this.subjectEmailAddress = "";
		}

		this.issuerCommonName = getAttributeValue(issuerName, Attribute.COMMON_NAME);
		this.issuerOrganization = getAllAttributeValues(issuerName);
		this.issuerOrganizationUnit = getAttributeValue(issuerName, Attribute.ORGANIZATION_UNIT);

		// Marks the time this object was built from the certificate.
		this.lastRefreshTime = System.currentTimeMillis();
	}

	/**
	 * Walks every matching RDN but keeps only the last one's first value; returns an empty string
	 * when none match.
	 */
	public final String getAttributeValue(Name name, ObjectIdentifier x500Principal) {
		RelativeName[] commonValues = name.getEntries(x500Principal);
		String value = "";
		for (RelativeName commonValue : commonValues) {
			value = DnValueUtils.valueToString(commonValue.getFirstEntry().getValue());
		}

		return value;
	}

	/**
	 * Appends each O value with a trailing comma, then strips the final comma: O=A and O=B give
	 * "A,B," and then "A,B". With no O entries the result is an empty string.
	 */
	public final String getAllAttributeValues(Name name) {
		RelativeName[] orgValues = name.getEntries(Attribute.ORGANIZATION);
		String value = "";
		for (RelativeName orgValue : orgValues) {
			value += DnValueUtils.valueToString(orgValue.getFirstEntry().getValue()) + ",";
		}

		return !TextUtils.isEmpty(value) ? value.substring(0, value.length() - 1) : value;
	}

	/**
	 * Uses the in-memory certificate when present; otherwise it looks the certificate up by
	 * SHA-256 fingerprint, as happens after toContentValues or after building from a Cursor or
	 * Parcel.
	 */
	public X509Certificate getCertificate() {
		return (certificate != null) ? certificate :
				ContextSingleton.getInstance(AppContext.getContext()).getCertificate(getFingerprint());
	}

	/**
	 * The query is lowercased while stored addresses are compared as stored; an empty or null
	 * query returns false.
	 */
	public boolean hasSubjectEmail(String email) {
		return !TextUtils.isEmpty(email) && new HashSet<>(Arrays.asList(getEmailAddresses())).contains(email.toLowerCase());
	}

	public boolean hasPrivateKeyFingerprint() {
		return !TextUtils.isEmpty(sha256PrivateKeyFingerprint);
	}

	public boolean isAdminTrusted() {
		return adminTrusted;
	}

	/**
	 * True when either the admin flag or the user flag is set.
	 */
	public boolean isTrusted() {
		return adminTrusted || userTrusted;
	}

	public boolean isUserTrusted() {
		return userTrusted;
	}

	public void setAdminTrusted(boolean adminTrusted) {
		this.adminTrusted = adminTrusted;
	}

	public void setDatabaseId(long id) {
		this.databaseId = id;
	}

	public void setLastRefreshTime(long time) {
		this.lastRefreshTime = time;
	}

	public void setRevocationState(RevocationState revocationState) {
		this.revocationState = revocationState;
	}

	public void setUserTrusted(boolean trusted) {
		userTrusted = trusted;
	}

	/**
	 * Writes every column except databaseId, which is not included.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("sha1fingerprint", sha1Fingerprint);
		cv.put("sha256fingerprint", sha256Fingerprint);
		cv.put("sha256privateKeyFingerprint", sha256PrivateKeyFingerprint);
		cv.put("invalidBefore", invalidBeforeMillis);
		cv.put("invalidAfter", invalidAfterMillis);
		cv.put("serialNumber", serialNumber);
		cv.put("subjectEmailAddress", subjectEmailAddress);
		cv.put("subjectCommonName", subjectCommonName);
		cv.put("subjectOrganization", subjectOrganization);
		cv.put("subjectOrganizationUnit", subjectOrganizationUnit);
		cv.put("issuerCommonName", issuerCommonName);
		cv.put("issuerOrganization", issuerOrganization);
		cv.put("issuerOrganizationUnit", issuerOrganizationUnit);

		// Encoding failures are logged and skipped, so the other columns are still returned
		// without the binary blobs.
		try {
			if (certificate != null) {
				cv.put("binaryCertificate", certificate.getEncoded());
			}

			if (privateKey != null) {
				cv.put("binaryPrivateKey", privateKey.getEncoded());
			}
		}
		catch (Exception ex) {
			FileLogger.logError(TAG, ex);
		}

		// Booleans go in as Boolean values, and revocationState as its ordinal, matching what the
		// Cursor constructor reads back.
		cv.put("userTrusted", userTrusted);
		cv.put("adminTrusted", adminTrusted);
		cv.put("revocationState", revocationState.ordinal());
		cv.put("lastRefreshTime", lastRefreshTime);

		// Unload certificate from memory. Will be re-loaded as needed
		this.certificate = null;
		this.privateKey = null;

		return cv;
	}

	public String getFingerprint() {
		return sha256Fingerprint;
	}

	/**
	 * Falls back to the other field when the preferred one is empty; either result may itself be
	 * empty.
	 */
	public String getDisplayName(boolean preferEmailAddress) {
		if (preferEmailAddress) {
			return !TextUtils.isEmpty(subjectEmailAddress) ? getEmailAddressesText() : subjectCommonName;
		}
		else {
			return !TextUtils.isEmpty(subjectCommonName) ? subjectCommonName : getEmailAddressesText();
		}
	}

	public String getEmailAddressesText() {
		String[] addresses = getEmailAddresses();

		if (addresses.length > 0) {
			// Joins with a comma and a space, so two stored entries A and B become "A, B".
			return StringUtils.join(addresses, ", ");
		}
		else {
			return "";
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;

		StoredCertificate other = (StoredCertificate) obj;
		if (getFingerprint() == null) {
			if (other.getFingerprint() != null) return false;
		}
		else if (!getFingerprint().equals(other.getFingerprint())) {
			return false;
		}

		return true;
	}

	public String[] getEmailAddresses() {
		// Splits on commas and drops empty tokens; an empty column yields an empty array.
		return StringUtils.split(subjectEmailAddress, ',');
	}

	public List<StoredCertificate> findSimilar() {
		// Returns the chain that ContextSingleton builds for this certificate.
		return ContextSingleton.getInstance(AppContext.getContext()).buildCertificateChain(this);
	}

	public String getFormattedInvalidAfter() {
		// Shows date and year only; getFormattedLastRefreshTime also adds the time of day.
		return DateUtils.formatDateTime(AppContext.getContext(), invalidAfterMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on the SHA-256 fingerprint, so objects that are equal hash alike.
		result = prime * result + ((getFingerprint() == null) ? 0 : getFingerprint().hashCode());
		return result;
	}

	public long getDatabaseId() {
		return databaseId;
	}

	public String getFormattedInvalidBefore() {
		return DateUtils.formatDateTime(AppContext.getContext(), invalidBeforeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	public String getIssuerCommonName() {
		return issuerCommonName;
	}

	public String getFormattedLastRefreshTime() {
		return DateUtils.formatDateTime(AppContext.getContext(), lastRefreshTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	public PrivateKey getPrivateKey() {
		// Reloads the key by its fingerprint only when one is recorded; otherwise returns null.
		return privateKey != null ? privateKey :
				hasPrivateKeyFingerprint() ? ContextSingleton.getInstance(AppContext.getContext()).getPrivateKey2(sha256PrivateKeyFingerprint) : null;
	}

	public RevocationState getRevocationState() {
		return revocationState;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("MaasCertificate [");
		builder.append("mId=");
		builder.append(databaseId);
		builder.append(", ");
		builder.append("mSHA1Fingerprint=");
		builder.append(sha1Fingerprint);
		builder.append(", ");
		builder.append("mSHA256Fingerprint=");
		builder.append(sha256Fingerprint);
		builder.append(", ");
		builder.append("mSHA256PrivateKeyFingerprint=");
		builder.append(sha256PrivateKeyFingerprint);
		builder.append(", ");
		builder.append("mInvalidBeforeMillis=");
		builder.append(invalidBeforeMillis);
		builder.append(", ");
		builder.append("mInvalidAfterMillis=");
		builder.append(invalidAfterMillis);
		builder.append(", ");
		builder.append("mSerialNumber=");
		builder.append(serialNumber);
		builder.append(", ");
		builder.append("mSubjectEmailAddress=");
		builder.append(subjectEmailAddress);
		builder.append(", ");
		builder.append("mSubjectCommonName=");
		builder.append(subjectCommonName);
		builder.append(", ");
		builder.append("mSubjectOrganization=");
		builder.append(subjectOrganization);
		builder.append(", ");
		builder.append("mSubjectOrganizationUnit=");
		builder.append(subjectOrganizationUnit);
		builder.append(", ");
		builder.append("mIssuerCommonName=");
		builder.append(issuerCommonName);
		builder.append(", ");
		builder.append("mIssuerOrganization=");
		builder.append(issuerOrganization);
		builder.append(", ");
		builder.append("mIssuerOrganizationUnit=");
		builder.append(issuerOrganizationUnit);
		builder.append(", ");
		builder.append("mUserTrusted=");
		builder.append(userTrusted);
		builder.append(", ");
		builder.append("mRevocationState=");
		builder.append(revocationState);
		builder.append(", ");
		builder.append("mLastRefreshTime=");
		builder.append(lastRefreshTime);
		builder.append("]");

		return builder.toString();
	}

	public String getSha1Fingerprint() {
		return sha1Fingerprint;
	}

	public String getSha256Fingerprint() {
		return sha256Fingerprint;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must mirror the Parcel constructor; here revocationState sits between
		// userTrusted and adminTrusted, unlike the Cursor column layout.
		dest.writeLong(databaseId);
		// writeValue is used for the strings so that null values survive the round trip.
		dest.writeValue(sha1Fingerprint);
		dest.writeValue(sha256Fingerprint);
		dest.writeValue(sha256PrivateKeyFingerprint);
		dest.writeLong(invalidBeforeMillis);
		dest.writeLong(invalidAfterMillis);
		dest.writeValue(serialNumber);
		dest.writeValue(subjectEmailAddress);
		dest.writeValue(subjectCommonName);
		dest.writeValue(subjectOrganization);
		dest.writeValue(subjectOrganizationUnit);
		dest.writeValue(issuerCommonName);
		dest.writeValue(issuerOrganization);
		dest.writeValue(issuerOrganizationUnit);
		dest.writeInt(userTrusted ? 1 : 0);
		dest.writeInt(revocationState.ordinal());
		dest.writeInt(adminTrusted ? 1 : 0);
		dest.writeLong(lastRefreshTime);
	}

	public String getSha256PrivateKeyFingerprint() {
		return sha256PrivateKeyFingerprint;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getSubjectCommonName() {
		return subjectCommonName;
	}

	/**
	 * Parcelable CREATOR
	 */
	public static final Parcelable.Creator<StoredCertificate> CREATOR = new Parcelable.Creator<StoredCertificate>() {
		@Override
		public StoredCertificate createFromParcel(Parcel in) {
			// Restores the object through the Parcel constructor below.
			return new StoredCertificate(in);
		}

		@Override
		public StoredCertificate[] newArray(int size) {
			return new StoredCertificate[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; certificate and privateKey stay
	 * null until fetched.
	 */
	public StoredCertificate(Parcel in) {
		databaseId = in.readLong();
		sha1Fingerprint = (String) in.readValue(String.class.getClassLoader());
		sha256Fingerprint = (String) in.readValue(String.class.getClassLoader());
		sha256PrivateKeyFingerprint = (String) in.readValue(String.class.getClassLoader());
		invalidBeforeMillis = in.readLong();
		invalidAfterMillis = in.readLong();
		serialNumber = (String) in.readValue(String.class.getClassLoader());
		subjectEmailAddress = (String) in.readValue(String.class.getClassLoader());
		subjectCommonName = (String) in.readValue(String.class.getClassLoader());
		subjectOrganization = (String) in.readValue(String.class.getClassLoader());
		subjectOrganizationUnit = (String) in.readValue(String.class.getClassLoader());
		issuerCommonName = (String) in.readValue(String.class.getClassLoader());
		issuerOrganization = (String) in.readValue(String.class.getClassLoader());
		issuerOrganizationUnit = (String) in.readValue(String.class.getClassLoader());
		userTrusted = in.readInt() == 1;
		// Same ordinal rule as the Cursor constructor: a value outside 0..3 throws.
		revocationState = RevocationState.values()[in.readInt()];
		adminTrusted = in.readInt() == 1;
		lastRefreshTime = in.readLong();
	}
}
