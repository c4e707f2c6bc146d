package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * This class fetches the policy encryption info and the policy files from the first party app data provider and stores
 * the policies as files.
 */
public class PolicyManager {

    public static final String           TAG = "kV";

    /*
     * This field indicates persona policy data is required, i.e. persona policy data will be stored to file only when
     * this is set to true.
     */
    public final boolean                 personaPolicyRequired;

    /*
     * This field indicates mdm policy data is required, i.e. mdm policy data will be stored to file only when this is
     * set to true.
     */
    public final boolean                 mdmPolicyRequired;

    /* this cipherConfig objects stores the persona encryption keys. */
    public static CipherConfig           personaPolicyInfo;

    /*
     * this field stores entitlements encryption keys.
     */
    public static CipherConfig           entitlementsInfo;

    /* this cipherconfig objects stores the mdm encryption keys. */
    public static CipherConfig           mdmPolicyInfo;

    /**
     * The two flags are fixed per instance and decide which policies refreshPolicy fetches keys
     * for and downloads; entitlements are written either way.
     */
    public PolicyManager(final boolean isPersonaRequired, final boolean isMDMRequired) {
        this.personaPolicyRequired = isPersonaRequired;
        this.mdmPolicyRequired = isMDMRequired;
    }

    public static CipherConfig getEntitlementsInfo() {
        return entitlementsInfo;
    }

    public static CipherConfig getMdmPolicyInfo() {
        return mdmPolicyInfo;
    }

    public static CipherConfig getPersonaPolicyInfo() {
        return personaPolicyInfo;
    }

    /*
     * This method fetches the encryption info of the required policies and compares the version of data stored in
     * Shared Preferences with the version received from the service. In case of version mismatch or a pending CBC
     * migration, it gets the policy file from the service. The entitlements are always written to file.
     */
    public final void refreshPolicy(final Context context, final String personaCRC, final String mdmPolicyHash,
            final String entitlements) {

        FileLogger.logInfo(TAG, "Refreshing policy data by getting data from MaaS");
        /* Log the versions of CRC received by receiver and CRC stored initially */

        final SharedPreferences sharedPreference = context.getSharedPreferences("APP_POLICY_SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        // Both values are null before the first successful download, so any received value then
        // counts as a change.
        final String oldPersonaCRC = sharedPreference.getString("persona_policy_CRC", null);
        final String oldMDMPolicyHash = sharedPreference.getString("mdm_policy_hash", null);
        FileLogger.logInfo(TAG, "Old persona CRC: ", oldPersonaCRC, ",New persona CRC: ", personaCRC);
        FileLogger.logInfo(TAG, "Old MDM Hash: ", oldMDMPolicyHash, ",New MDM Hash: ", mdmPolicyHash);
        FileLogger.logDebug(TAG, "Entitlements: ", entitlements);

        /* fetching persona policy encryption/mac keys */
        FileLogger.logInfo(TAG, "Persona policy required: " + personaPolicyRequired);
        if (personaPolicyRequired) {
            // Overwrites the static keys shared by all instances, with null when the provider
            // returns nothing usable; the CBC migration checks and writeEntitlements below read
            // this field, so the fetch must come first.
            personaPolicyInfo = fetchEncryptionInfo(context, "PERSONA_POLICY_ENCRYPTION_INFO_SEGMENT");
        }

        /* fetching mdm policy encryption/mac keys */
        FileLogger.logInfo(TAG, "MDM policy required: " + mdmPolicyRequired);
        if (mdmPolicyRequired) {
            mdmPolicyInfo = fetchEncryptionInfo(context, "MDM_POLICY_ENCRYPTION_INFO_SEGMENT");
        }

        final File policyDir = context.getFilesDir();
        final SharedPreferences.Editor editor = sharedPreference.edit();

        /*
         * Persona policy is marked for download if it is required and crcMismatches or has to be migrated
         */
        if (personaPolicyRequired) {
            // Read before downloading, because markMigrationComplete below sets the flag this
            // check depends on.
            final boolean needsToBeEncryptedUsingCbc = needsPersonaCbcMigration(context);
            // An empty or missing CRC always forces a download; an unchanged CRC downloads only
            // while the CBC migration is pending.
            if ((TextUtils.isEmpty(personaCRC) || !personaCRC.equals(oldPersonaCRC)) || needsToBeEncryptedUsingCbc) {
                final File personaFile = new File(policyDir, "//appPolicy//persona_policy.xml");
                // The new CRC and the migration flag are recorded only after a successful
                // download, so a failed download is retried on the next refresh.
                if (downloadPolicyFile(context, personaFile, "persona_policy")) {
                    editor.putString("persona_policy_CRC", personaCRC);
                    if (needsToBeEncryptedUsingCbc) {
                        // Committed at once through a separate editor; the later commit of this
                        // method's editor does not undo it.
                        markMigrationComplete(context, "CBC_ENCRYPTION_ENFORCED_KEY");
                    }
                }
            }
        }

        /* MDM is marked for download only when it is required */
        if (mdmPolicyRequired) {
            final boolean needsToBeEncryptedUsingCbc = needsMdmCbcMigration(context);
            // Same rule as for the persona policy: an empty hash, a changed hash or a pending
            // migration forces a download.
            if ((TextUtils.isEmpty(mdmPolicyHash) || !mdmPolicyHash.equals(oldMDMPolicyHash))
                    || needsToBeEncryptedUsingCbc) {
                final File mdmFile = new File(policyDir, "//appPolicy//mdm_policy.xml");
                if (downloadPolicyFile(context, mdmFile, "mdm_policy")) {
                    editor.putString("mdm_policy_hash", mdmPolicyHash);
                    if (needsToBeEncryptedUsingCbc) {
                        markMigrationComplete(context, "MDM_CBC_ENCRYPTION_ENFORCED_KEY");
                    }
                }
            }
        }
        // Writes all CRC and hash updates in one synchronous commit; when nothing was downloaded,
        // nothing was put and the stored values stay.
        editor.commit();

        /* writes the entitlements to their file */
        final File entitlementsFile = new File(policyDir, "//appPolicy//entitlements.txt");
        // Runs on every refresh, independent of the version checks, and encrypts with the persona
        // keys fetched above when they are present.
        writeEntitlements(entitlements, entitlementsFile);

        FileLogger.logInfo(TAG, "Policy data refreshed");
    }

    /*
     * This method queries the user profile segment of the provider with the keys
     * persona_policy_CRC,mdm_policy_hash,authEntitlements
     */
    public final Map<String, String> queryStartUpData(final Context context) {
        Cursor c = null;
        // Never returns null; a failed query leaves the map empty or partly filled, so callers get
        // null for absent keys.
        final Map<String, String> startUpData = new HashMap<String, String>();

        /* getting persona policy and MDM policy hash values from provider */
        final String[] columns = { "persona_policy_CRC", "mdm_policy_hash", "authEntitlements" };
        final Uri uri = Uri
                .parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/USER_PROFILE_DAO_SEGMENT");
        try {
            // The wanted keys are passed in the selectionArgs position, with no projection or
            // selection.
            c = context.getContentResolver().query(uri, null, null, columns, null);

            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    // Each row holds one key and its value; when a key repeats, the last row wins.
                    final String key = c.getString(c.getColumnIndex("START_UP_DATA_KEY"));
                    final String value = c.getString(c.getColumnIndex("START_UP_DATA_VALUE"));
                    startUpData.put(key, value);
                }
            }
        } catch (final Exception e) {
            FileLogger.logWarning(TAG, e.toString());
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return startUpData;
    }

    /* Fetches the encryption and mac keys from the DAO ContentProvider. */
    public final CipherConfig fetchEncryptionInfo(final Context context, final String dataSegment) {
        Cursor cursor = null;
        CipherConfig requiredPolicyInfo = null;

        final Uri policyEncryptionInfoUri = Uri
                .parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/"
                        + dataSegment);

        try {
            cursor = context.getContentResolver().query(policyEncryptionInfoUri, null, null, null, null);
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                final byte[] policyEncryptionInfo = cursor.getBlob(cursor.getColumnIndex("START_UP_DATA_VALUE"));

                // A null or empty blob leaves the result null, as does any exception, so callers
                // must handle a null CipherConfig.
                if (policyEncryptionInfo != null && policyEncryptionInfo.length > 0) {
                    requiredPolicyInfo = new CipherConfig(policyEncryptionInfo);
                    FileLogger.logInfo(TAG, "Encryption Info received from MaaS");
                } else {
                    FileLogger.logError(TAG, "Encryption Info not received from MaaS");
                }
            } else {
                FileLogger.logError(TAG, "Encryption Info cursor null");
            }

        } catch (final Exception e) {
            FileLogger.logWarning(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return requiredPolicyInfo;
    }

    /*
     * It gets data from service and stores it to the file passed in its arguments.
     */
    public final boolean downloadPolicyFile(final Context context, final File destinationDirectory,
            final String uriSegment) {
        FileLogger.logInfo(TAG, "Getting policy file from MaaS ", uriSegment);
        try {
            final Uri uri = Uri
                    .parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/"
                            + uriSegment);
            // Throws FileNotFoundException when no file can be opened; that case is logged as a
            // warning, other failures with their stack trace, and both return false.
            final ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            // AutoCloseInputStream closes the descriptor when the stream is closed.
            final InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);

            // Callers pass the target file path here.
            LegacyFiles.writeStreamToFile(inputStream, destinationDirectory);
        } catch (final Exception e) {
            if (e instanceof FileNotFoundException) {
                FileLogger.logWarning(TAG, e.toString());
            } else {
                FileLogger.logError(TAG, e);

            }
            return false;
        }
        // True only when the write finished without an exception.
        return true;
    }

    /*
     * It calls refreshPolicy with latest versions of crc.
     */
    public void refreshPolicies(final Context context) {

        final Map<String, String> startUpData = queryStartUpData(context);
        /* getting persona policy and MDM policy hash values from provider */
        final String persona_policy_CRC = startUpData.get("persona_policy_CRC");
        final String mdm_policy_hash = startUpData.get("mdm_policy_hash");
        final String authEntitlements = startUpData.get("authEntitlements");
        refreshPolicy(context, persona_policy_CRC, mdm_policy_hash, authEntitlements);

        // The provider may have changed the values while this refresh ran; if so, wait a second
        // and refresh once more with the new values. Only one retry is made.
        if (hasPolicyChanged(context, persona_policy_CRC, mdm_policy_hash)) {
            FileLogger.logWarning(TAG, "Querying data again");
            try {
                // An interrupt only cuts the wait short; the second refresh still runs.
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                FileLogger.logError(TAG, e);
            }
            final Map<String, String> updatedReceivedData = queryStartUpData(context);
            /* getting persona policy and MDM policy hash values from provider */
            refreshPolicy(context, updatedReceivedData.get("persona_policy_CRC"),
                    updatedReceivedData.get("mdm_policy_hash"), updatedReceivedData.get("authEntitlements"));
        }

    }

    public final boolean isKeyEnforced(final Context context, final String cbcEnforcementSharedPreferenceKey) {
        final SharedPreferences appPolicySharedPreferenceObject = context.getSharedPreferences(
                "APP_POLICY_SHARED_PREFERENCES", Context.MODE_PRIVATE);

        // A missing flag reads as false, so migration stays pending until markMigrationComplete
        // stores true.
        return appPolicySharedPreferenceObject.getBoolean(cbcEnforcementSharedPreferenceKey, false);

    }

    public final boolean needsMdmCbcMigration(final Context context) {
        // Migration applies only when keys were fetched; this class only ever stores true for the
        // flag, so once the migration is done it is not repeated.
        return mdmPolicyInfo != null && !isKeyEnforced(context, "MDM_CBC_ENCRYPTION_ENFORCED_KEY");
    }

    public final boolean needsPersonaCbcMigration(final Context context) {
        return personaPolicyInfo != null && !isKeyEnforced(context, "CBC_ENCRYPTION_ENFORCED_KEY");
    }

    public final void markMigrationComplete(final Context context, final String cbcEnforcementSharedPreferenceKey) {
        final SharedPreferences appPolicySharedPreferenceObject = context.getSharedPreferences(
                "APP_POLICY_SHARED_PREFERENCES", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = appPolicySharedPreferenceObject.edit();
        editor.putBoolean(cbcEnforcementSharedPreferenceKey, true);
        // Synchronous commit, so the flag is on disk before refreshPolicy continues.
        editor.commit();
        FileLogger.logInfo(TAG, "CBC Migration complete: ", cbcEnforcementSharedPreferenceKey);
    }

    /*
     * It queries the provider and compares its CRC/expected Hash values with the values passed in its arguments if no
     * mismatch is found then it returns false else it returns true.
     */
    public final boolean hasPolicyChanged(final Context context, final String persona_policy_CRC,
            final String mdm_policy_hash) {
        boolean result = false;
        final Map<String, String> startUpData = queryStartUpData(context);
        /* getting persona policy and MDM policy hash values from provider */
        final String received_persona_policy_CRC = startUpData.get("persona_policy_CRC");
        final String received_mdm_policy_hash = startUpData.get("mdm_policy_hash");

        // Both values must match to report no change; the entitlements are not compared.
        if (StringUtils.equalsNullable(received_persona_policy_CRC, persona_policy_CRC)
                && StringUtils.equalsNullable(received_mdm_policy_hash, mdm_policy_hash)) {
            result = false;
        } else {
            FileLogger.logWarning(TAG, "Different CRC found. Should fetch data again");
            result = true;
        }
        return result;
    }

    public final void writeEntitlements(final String entitlements, final File directory) {

        FileLogger.logInfo(TAG, "Writing entitlements to file");
        try {
            // Null or empty entitlements, or a null file, write nothing and leave any earlier file
            // in place.
            if (!TextUtils.isEmpty(entitlements) && directory != null) {
                if (personaPolicyInfo != null) {

                    // Entitlements reuse the persona key data, algorithm and IV with 0 as the
                    // second argument; this is the only place entitlementsInfo is set, so it keeps
                    // its old value when persona keys are absent.
                    entitlementsInfo = new CipherConfig(personaPolicyInfo.getData(), 0,
                            personaPolicyInfo.getAlgorithm(), personaPolicyInfo.getIv());

                    final OutputStreamBase outputStream = new OutputStreamBase(new FileOutputStream(directory),
                            entitlementsInfo);
                    try {
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        outputStream.write(entitlements.getBytes());
                    } finally {
                        outputStream.close();
                    }
                } else {
                    // Without persona keys, the entitlements are stored as plain bytes.
                    LegacyFiles.writeBytesToFile(directory, TextUtil.toBytes(entitlements));
                }

            }
        } catch (final Exception e) {
            FileLogger.logError(TAG, e);
        }
    }

}
