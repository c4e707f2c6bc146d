/*
 * Copies PIM data from an external content provider into this app's own storage: preferences,
 * database files, email attachment folders, encryption keys, a device id and per-user override
 * files. Each migrate method reads one provider path, either as a cursor or as a raw stream, and
 * writes it to a fixed location under the app's data directory. XML preference segments are staged
 * as a temporary file in shared_prefs and replayed into SharedPreferences through
 * importPreferencesFromXml. Attachment segments are staged as zip files and expanded with
 * unzipFile. Every method is static, and the only shared state is the public hostname override
 * file name, used by both the migrate and delete methods for that file.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Migrates PIM data served by the control app's first party data provider into this app.
 */
public class PimDataMigrator {
    /**
     * Log tag passed to every FileLogger call in this class.
     */
    public static final String TAG = "QZ";

    /**
     * Name of the hostname override file under getFilesDir(). It is public and non-final, so
     * deleteHostnameOverrideFile and migrateUserHostnameOverrides both follow any reassignment of
     * it.
     */
    public static String hostnameOverrideFileName = "secureMailUserHostnameOverrides.config";

    /**
     * Removes the hostname override file written by migrateUserHostnameOverrides. Returns true
     * when the file is absent or was deleted, and false only when File.delete reports failure, so
     * true means no override file remains.
     */
    public static boolean deleteHostnameOverrideFile(final Context context) {
        final File hostOverrideFile = new File(context.getFilesDir()+"/"+hostnameOverrideFileName);
        if (hostOverrideFile.exists()) {
            if (!hostOverrideFile.delete()) {
                FileLogger.logError(TAG, "delete host name override file failed");
                return false;
            } else {
                FileLogger.logInfo(TAG, "host name override file is successfully deleted");
            }
        }
        return true;
    }

    /**
     * Counterpart of deleteHostnameOverrideFile for the user certificate override file that
     * migrateUserCertOverrides writes. The path is built the same way, from getFilesDir() plus a
     * fixed name, and the same true/false rules apply.
     */
    public static boolean deleteUserCertOverrideFile(final Context context) {
        final File userCertOverrideFile = new File(context.getFilesDir()+"/secureMailUserCertOverrides.config");
        if(userCertOverrideFile.exists()) {
            if (!userCertOverrideFile.delete()) {
                FileLogger.logError(TAG, "delete user cert override file failed");
                return false;
            } else {
                FileLogger.logInfo(TAG, "user override file is successfully deleted");
            }
        }
        return true;
    }

    /**
     * Reads the sync lookback value as the string in column 0 of the first row of the provider's
     * syncLookback path. Returns null when the cursor is null or has no rows, or when any
     * exception is thrown while querying or reading, because the catch block discards it.
     */
    public static String getSyncLookback(Context context) {
        final Uri syncLookbackUri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/syncLookback");

        Cursor cursor = null;
        String data = null;
        try {
            final ContentResolver cr = context.getContentResolver();
            cursor = cr.query(syncLookbackUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                data = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            // Closes the cursor on every path, including after a swallowed exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Parses a SharedPreferences-style XML file with XmlPreferencesReader and writes each entry
     * into the named preferences with one synchronous commit. Existing keys that the file lacks
     * are left in place, since the editor is never cleared. Returns the commit result, or false
     * when the file cannot be opened or parsed; a missing file lands here too, because
     * FileNotFoundException is an IOException.
     */
    public static boolean importPreferencesFromXml(final Context context,
            final String destSharedPrefsName, final String sourceXmlFileFullPath) {
        BufferedInputStream bufferedInput = null;
        try {
            bufferedInput = new BufferedInputStream(new FileInputStream(sourceXmlFileFullPath),
                    16384);

            final Map<String, ?> map = XmlPreferencesReader.read(bufferedInput);

            final SharedPreferences sPrefs = context.getSharedPreferences(destSharedPrefsName,
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sPrefs.edit();

            for (final Map.Entry<String, ?> entry : map.entrySet()) {
                final Object value = entry.getValue();
                final String key = entry.getKey();

                // Matches values by runtime type. Entries of any other type, and null values, fail
                // every instanceof check and are skipped without error.
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof String) {
                    editor.putString(key, ((String) value));
                } else if (value instanceof Set<?>) {
                    // The set is cast unchecked to Set<String>, so its element type is not
                    // verified here.
                    editor.putStringSet(key, (Set<String>) value);
                }
            }
            // commit() writes synchronously and reports success, and that result becomes this
            // method's return value.
            return editor.commit();
        } catch (final XmlPullParserException ex) {
            return false;
        } catch (final IOException ex) {
            return false;
        } finally {
            // Runs on every exit path. bufferedInput is still null if the FileInputStream
            // constructor threw.
            IoUtils.closeInputStream(bufferedInput);
        }
    }

    /**
     * Streams the calendar preferences XML from the provider into a temporary file in
     * shared_prefs, then imports it into the calendar preferences file. Returns the import result.
     * If the provider path or the temp file cannot be opened, FileNotFoundException is caught and
     * the initial status of true is returned, so having nothing to migrate counts as success.
     */
    public static boolean migrateCalendarPreferences(Context context) {
        final Uri provderCalendarPrefsUri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/pim_calendar_preferences_segment");

        InputStream input = null;
        FileOutputStream output = null;
        String destFilePath = null;
        boolean status = true;

        try {
            final ContentResolver resolver = context.getContentResolver();
            input = resolver.openInputStream(provderCalendarPrefsUri);

            final File sharePrefsPath = new File(context.getApplicationInfo().dataDir,
                    "shared_prefs");
            // shared_prefs may not exist yet on a fresh install, and FileOutputStream does not
            // create missing parent directories.
            if (!sharePrefsPath.exists()) {
                sharePrefsPath.mkdirs();
            }

            // Copy the file to a temporary location
            destFilePath = sharePrefsPath.getAbsolutePath()
                    + "/com.zalrenex.maas360.temp_calendar_preferences.xml";
            output = new FileOutputStream(destFilePath);

            // Both streams are closed before the import so the temp file is fully written when
            // importPreferencesFromXml reopens it by path.
            IoUtils.copy(input, output);
            IoUtils.closeInputStream(input);
            IoUtils.closeOutputStream(output);

            // Copy from temp file to shared prefs
            status = importPreferencesFromXml(context,
                    "com.zalrenex.maas360.calendar_preferences", destFilePath);
            // The temp file is removed only after a successful import; when the import fails it
            // stays in shared_prefs and false is returned. A failed delete is only logged and does
            // not change the result.
            if (status) {
                final File f = new File(destFilePath);

                if (f.delete()) {
                    FileLogger.logDebug(TAG, "Pim temp calendar preferences file was deleted");
                } else {
                    FileLogger.logWarning(TAG,
                            "Could not delete pim temp calendar preferences file: " + destFilePath);
                }
            }

            return status;
        } catch (final FileNotFoundException e) {
            // We've caught an exception where the migration file wasn't found
            // there isn't anything to copy
        }

        // Reached only after FileNotFoundException. status is still true here because the import
        // never ran.
        return status;
    }

    /**
     * Reads one cursor row whose column 0 holds "sortOrder|displayOrder" and stores the two
     * integers in contacts_preferences. For example, "2|1" stores sort order 2 and display order
     * 1, while "-1|1" stores only the display order, since -1 marks a value the provider did not
     * find. Every failure, including the RuntimeExceptions below and NumberFormatException from
     * parseInt, reaches the catch block and is only logged, so commit is never reached on a bad
     * row.
     */
    @SuppressLint("CommitPrefEdits")
    public static void migrateContactsPreferences(Context context) {
        final String authority = "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider";
        final Uri contactsPrefsUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendPath("PIM_CONTACTS_PREFS_SEGMENT").build();
        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(contactsPrefsUri, null, null, null, null);
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    FileLogger.logError(TAG, "Cursor should have data");
                    throw new RuntimeException("Cursor is missing data");
                }
                final String data = cursor.getString(0);

                if (TextUtils.isEmpty(data)) {
                    FileLogger.logError(TAG, "Expected to get data");
                    throw new RuntimeException("Cursor is missing data");
                }

                // StringUtils.split treats adjacent separators as one and drops empty tokens, so
                // "|5" or "5|" yields a single value and fails the length check below.
                final String[] splitValues = StringUtils.split(data, "|");
                if (splitValues.length != 2) {
                    FileLogger.logError(TAG, "Expected to have two values");
                    throw new RuntimeException("Expected to have two values");
                }

                final int sortOrder = Integer.parseInt(splitValues[0]);
                final int displayOrder = Integer.parseInt(splitValues[1]);

                final SharedPreferences preferences = context.getSharedPreferences(
                        "contacts_preferences", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = preferences.edit();

                // We don't want to try and store the NOT_FOUND keys
                if (sortOrder != -1) {
                    editor.putInt("com.zalrenex.maas360.providers.contacts.SORT_ORDER", sortOrder);
                }

                if (displayOrder != -1) {
                    editor.putInt("com.zalrenex.maas360.providers.contacts.DISPLAY_ORDER",
                            displayOrder);
                }

                // commit() writes synchronously before the method returns; its boolean result is
                // not checked.
                editor.commit();
            } else {
                FileLogger.logInfo(TAG, "Received null cursor, nothing to migrate");
            }
        } catch (final Exception e) {
            FileLogger.logError(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies the email, contacts, profile and calendar database files, with their -shm and -wal
     * companions, and then the email attachment folders from the provider. The single cursor row
     * carries two pipe-separated lists: column 0 names database segments and column 1 names
     * attachment segments. Each database segment is streamed over the matching file in the
     * databases directory, and each attachment segment arrives as a zip that is staged and then
     * unpacked. A failure on any segment is logged and rethrown, which stops the migration there
     * and leaves already copied files in place.
     */
    public static void migrateEmailData(Context context) throws IOException {
        final String authority = "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider";
        final Uri contactsUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendPath(
                        "AVAILABLE_PIM_DATA_SEGMENT")
                .build();
        final ContentResolver cr = context.getContentResolver();
        final Cursor cursor = cr.query(contactsUri, null, null, null, null);

        // A null cursor means the provider gave no data, so the method returns without throwing.
        if (cursor == null) {
            FileLogger.logInfo(TAG, "Received null cursor, nothing to migrate");
            return;
        }

        try {
            // Only the first row is read. An empty cursor is logged and treated as nothing to
            // migrate.
            if (cursor.moveToFirst()) {
                final String availableSegments = cursor.getString(0);
                final String availablePimSegmentAttachments = cursor.getString(1);

                FileLogger.logInfo(
                                TAG,
                                "Available db segments: "
                                        + availableSegments
                                        + " available attachment segments:"
                                        + availablePimSegmentAttachments);

                if (!TextUtils.isEmpty(availableSegments)) {
                    final String[] splitLockSegments = StringUtils.split(
                            availableSegments,
                            "|");
                    InputStream input = null;
                    FileOutputStream output = null;

                    for (final String segment : splitLockSegments) {
                        try {
                            // The segment name is concatenated into the URI as is, unlike the
                            // attachment URIs below, which go through appendPath.
                            final Uri segmentUri = Uri.parse("content://"
                                    + authority + "/" + segment);
                            input = cr.openInputStream(segmentUri);
                            File output_dir = null;

                            // Each known segment name maps to one file under getDatabasePath. The
                            // email_db and email_db_shm checks stand alone before the else-if
                            // chain, and neither name matches any later test, so the path they set
                            // is kept.
                            if ("email_db".equals(segment)) {
                                output_dir = context.getDatabasePath("EmailProvider.db");
                            }
                            if ("email_db_shm".equals(segment)) {
                                output_dir = context.getDatabasePath("EmailProvider.db-shm");
                            }
                            if ("email_db_wal".equals(segment)) {
                                output_dir = context.getDatabasePath("EmailProvider.db-wal");
                            } else if ("email_body_db".equals(segment)) {
                                output_dir = context.getDatabasePath("EmailProviderBody.db");
                            } else if ("email_body_db_shm".equals(segment)) {
                                output_dir = context.getDatabasePath("EmailProviderBody.db-shm");
                            } else if ("email_body_db_wal".equals(segment)) {
                                output_dir = context.getDatabasePath("EmailProviderBody.db-wal");
                            } else if ("email_backup_db".equals(segment)) {
                                output_dir = context.getDatabasePath("EmailProviderBackup.db");
                            } else if ("email_backup_db_shm".equals(segment)) {
                                output_dir = context.getDatabasePath("EmailProviderBackup.db-shm");
                            } else if ("email_backup_db_wal".equals(segment)) {
                                output_dir = context.getDatabasePath("EmailProviderBackup.db-wal");
                            } else if ("contacts_db".equals(segment)) {
                                output_dir = context.getDatabasePath("contacts2.db");
                            } else if ("contacts_db_shm".equals(segment)) {
                                output_dir = context.getDatabasePath("contacts2.db-shm");
                            } else if ("contacts_db_wal".equals(segment)) {
                                output_dir = context.getDatabasePath("contacts2.db-wal");
                            } else if ("profile_db".equals(segment)) {
                                output_dir = context.getDatabasePath("profile.db");
                            } else if ("profile_db_shm".equals(segment)) {
                                output_dir = context.getDatabasePath("profile.db-shm");
                            } else if ("profile_db_wal".equals(segment)) {
                                output_dir = context.getDatabasePath("profile.db-wal");
                            } else if ("calendar_db".equals(segment)) {
                                output_dir = context.getDatabasePath("calendar.db");
                            } else if ("calendar_db_shm".equals(segment)) {
                                output_dir = context.getDatabasePath("calendar.db-shm");
                            } else if ("calendar_db_wal".equals(segment)) {
                                output_dir = context.getDatabasePath("calendar.db-wal");
                            }

                            // The databases directory may not exist yet, so it is created before
                            // the file is opened for writing.
                            output_dir.getParentFile().mkdirs();

                            FileLogger.logInfo(
                                            TAG,
                                            "Copying database:" + output_dir);
                            // FileOutputStream truncates any existing file, so the provider's copy
                            // replaces what was there.
                            output = new FileOutputStream(output_dir);
                            IoUtils.copy(input, output);
                            IoUtils.closeInputStream(input);
                            IoUtils.closeOutputStream(output);
                        } catch (Exception e) {
                            IoUtils.closeInputStream(input);
                            IoUtils.closeOutputStream(output);
                            FileLogger.logError(TAG, e, "Exception when copying " + segment);
                            throw e;
                        }
                    }
                } else {
                    FileLogger.logInfo(TAG, "No available db segments");
                }

                // Now handle the Email attachments
                final File previousAttachmentDirs = new File(context.getFilesDir(),
                        "temp_attachment_dirs");
                // The staging directory must exist before createNewFile below can create zip files
                // in it. mkdir returns false when the directory already exists, and that result is
                // ignored.
                previousAttachmentDirs.mkdir();
                try {
                    FileLogger.logInfo(
                                    TAG,
                                    "DB data copied successfully, will now copy attachments");
                    if (!TextUtils.isEmpty(availablePimSegmentAttachments)) {
                        final String[] splitAttachmentSegments = StringUtils
                                .split(availablePimSegmentAttachments,
                                        "|");
                        InputStream input = null;
                        for (final String segment : splitAttachmentSegments) {
                            final Uri attachmentUri = Uri
                                    .parse("content://"
                                            + authority
                                            + "/email_attachments")
                                    .buildUpon().appendPath(segment).build();
                            final File dbLocation = context.getDatabasePath("EmailProvider.db");
                            File expectedPathEmailDatabase = new File(
                                    dbLocation.getParentFile(), segment);
                            // Any existing folder for this segment is removed first so the unzip
                            // starts from empty. A failed delete is rethrown and aborts the rest
                            // of the migration.
                            if (expectedPathEmailDatabase.exists()) {
                                try {
                                    IoUtils.deleteFile(expectedPathEmailDatabase);
                                } catch (final IOException e) {
                                    FileLogger.logError(
                                            TAG,
                                            "Failed to delete attachment existing path:"
                                                    + expectedPathEmailDatabase);
                                    throw e;
                                }
                            }
                            File destTempDirectory = null;
                            FileOutputStream output = null;
                            try {
                                input = cr.openInputStream(attachmentUri);
                                // Ensures the databases directory exists before the segment folder
                                // is unzipped into it.
                                dbLocation.getParentFile().mkdirs();

                                destTempDirectory = new File(previousAttachmentDirs, segment
                                        + ".zip");
                                // createNewFile returns false when a zip of this name is already
                                // staged. That segment is then only logged and is not copied or
                                // unpacked.
                                if (destTempDirectory.createNewFile()) {
                                    FileLogger.logInfo(TAG, "Copying attachment start:" + segment);
                                    output = new FileOutputStream(destTempDirectory);
                                    IoUtils.copy(input, output);
                                    IoUtils.closeInputStream(input);
                                    IoUtils.closeOutputStream(output);
                                    FileLogger.logInfo(TAG, "Unzipping attachment to:" + expectedPathEmailDatabase);
                                    unzipFile(destTempDirectory, expectedPathEmailDatabase);

                                    // The zip is deleted here and again in finally. The second
                                    // call does nothing after a successful delete and covers the
                                    // paths that throw before reaching this line.
                                    destTempDirectory.delete();
                                }
                                else {
                                    FileLogger.logError(TAG, "Failed to create attachment temp path:"
                                            + destTempDirectory);
                                }
                            } catch (final Exception e) {
                                FileLogger.logError(TAG, e, "Exception when copying " + segment);
                                throw e;
                            } finally {
                                // Closing again here covers exceptions thrown before the explicit
                                // closes above are reached.
                                IoUtils.closeInputStream(input);
                                IoUtils.closeOutputStream(output);
                                if (destTempDirectory != null) {
                                    destTempDirectory.delete();
                                }

                            }
                        }
                    } else {
                        FileLogger.logInfo(TAG, "No available attachment segments");
                    }
                } finally {
                    try {
                        // The staging directory is removed on every exit, success or failure. A
                        // failed removal is only logged, so an exception already propagating from
                        // the try block is not replaced.
                        if (previousAttachmentDirs.exists())
                            IoUtils.deleteFile(previousAttachmentDirs);
                    } catch (final IOException e) {
                        FileLogger.logInfo(
                                        TAG,
                                        e, "Failed deleting directory:" + previousAttachmentDirs);

                    }
                }

            } else {
                FileLogger.logInfo(TAG, "Received empty cursor, nothing to migrate");
            }
        } finally {
            // Close the cursor

            cursor.close();
        }
    }

    /**
     * Copies the device id stream from the provider into files/deviceName, replacing any previous
     * content. When the provider cannot open the path, openInputStream throws
     * FileNotFoundException before the output file is opened, so no file is created or changed.
     */
    public static void migrateDeviceId(Context context) {
        final Uri deviceIdUri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/pim_device_id");
        InputStream input = null;
        FileOutputStream output = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            input = resolver.openInputStream(deviceIdUri);
            output = new FileOutputStream(context.getFilesDir() + "/deviceName");
            IoUtils.copy(input, output);
            IoUtils.closeInputStream(input);
            IoUtils.closeOutputStream(output);
        } catch (final FileNotFoundException e) {
            // We've caught an exception where the deviceID wasn't found, it is
            // alrady null
        }
    }
    /**
     * Uses the same staging flow as migrateCalendarPreferences, but for the AndroidMail.Main
     * preferences and with stricter results. A failed import, or any exception other than
     * FileNotFoundException, returns false; a missing provider path returns true. The temp file is
     * deleted only after a successful import and otherwise stays in shared_prefs.
     */
    public static boolean migrateEmailPreferences(Context context) {
        final Uri provderEmailPrefsUri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/pim_email_preferences_segment");

        InputStream input = null;
        FileOutputStream output = null;
        String destFilePath = null;
        boolean status = true;

        try {
            final ContentResolver resolver = context.getContentResolver();
            input = resolver.openInputStream(provderEmailPrefsUri);

            final File sharePrefsPath = new File(context.getApplicationInfo().dataDir,
                    "shared_prefs");
            if (!sharePrefsPath.exists()) {
                sharePrefsPath.mkdirs();
            }

            // Copy the file to a temporary location
            destFilePath = sharePrefsPath.getAbsolutePath() + "/temp_AndroidMail.Main.xml";
            output = new FileOutputStream(destFilePath);

            IoUtils.copy(input, output);
            IoUtils.closeInputStream(input);
            IoUtils.closeOutputStream(output);

            // Copy from temp file to shared prefs
            status = importPreferencesFromXml(context,
                    "AndroidMail.Main", destFilePath);
            if (status == false) {
                return false;
            }
        } catch (final FileNotFoundException e) {
            // We've caught an exception where the migration file wasn't found
            // there isn't anything to copy
            return status;
        } catch (final Exception e) {
            return false;
        }

        // Deletion is best effort. A failure is logged or swallowed, and the method still returns
        // the successful status.
        try {
            final File f = new File(destFilePath);
            if (f.delete()) {
                FileLogger.logDebug(TAG, "Pim email preferences file was deleted");
            } else {
                FileLogger.logWarning(TAG, "Could not delete pim email preferences file: " + destFilePath);
            }
        } catch (final Exception e) {
        }
        return status;
    }

    /**
     * Reads every EMAIL-scope key record from the provider and stores them in the application's
     * keystore holder in batches of up to 300. Requires the application context to be an
     * AppContext. A null cursor is a hard failure reported by RuntimeException rather than a
     * silent skip. Each row gives an id in column 0 and the CipherConfig arguments in columns 1 to
     * 4.
     */
    public static void migrateKeys(Context context) {
        final AppContext appContext = (AppContext) context.getApplicationContext();
        final Uri keysUri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/keystore/"
                + KeyScope.EMAIL.toString());

        final Cursor cursor = context.getContentResolver().query(keysUri, null, null, null, null);
        if (cursor == null) {
            throw new RuntimeException("Exception when migrating keystore");
        }

        try {
            List<CipherConfig> configs = new ArrayList<CipherConfig>();
            List<String> ids = new ArrayList<String>();
            // i counts the records in the current batch and resets to 0 after each flush.
            // recordsRead counts all records and is used only for the logged ranges.
            int i = 0;
            int recordsRead = 0;
            FileLogger.logInfo(TAG, "Starting keys migration for " + cursor.getCount()
                    + " keys");
            while (cursor.moveToNext()) {
                final String id = cursor.getString(0);
                final CipherConfig config =
                        new CipherConfig(cursor.getString(1), cursor.getInt(2), CipherConfig.CipherAlgorithm
                                .values()[cursor.getInt(3)], cursor.getString(4));
                ids.add(id);
                configs.add(config);
                i++;
                recordsRead++;
                // The keys are migrated in batches
                if (i >= 300) {
                    // With 650 rows, batches are flushed after rows 300 and 600 and logged as 0 to
                    // 300 and 300 to 600. The remaining 50 are stored after the loop.
                    FileLogger.logInfo(TAG, "Migrating batch of keys from "
                            + (recordsRead - 300) + " to " + recordsRead);
                    appContext.getKeystoreHolder().storeKeys(KeyScope.EMAIL, ids, configs);
                    configs = new ArrayList<CipherConfig>();
                    ids = new ArrayList<String>();
                    i = 0;
                }
            }

            // For 650 rows the remainder log reads 600 to 650, since 650 - 650 % 300 = 600. With
            // an exact multiple such as 600, the lists are empty here and no extra call is made.
            // With no rows, storeKeys is never called.
            if (!configs.isEmpty()) {
                // Process any stored keys here
                FileLogger.logInfo(TAG, "Migrating batch of remaining keys from "
                        + (recordsRead - recordsRead % 300) + " to "
                        + recordsRead);
                appContext.getKeystoreHolder().storeKeys(KeyScope.EMAIL, ids, configs);
            }

            FileLogger.logInfo(TAG, "Attachment keys migration is over");
        } finally {
            cursor.close();
        }
    }

    /**
     * Copies the user certificate override stream into the file that deleteUserCertOverrideFile
     * removes. When the provider cannot open the path, the exception is swallowed and no file is
     * written.
     */
    public static void migrateUserCertOverrides(Context context) {
        final Uri overrideUri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/pim_user_cert_override");
        InputStream input = null;
        FileOutputStream output = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            input = resolver.openInputStream(overrideUri);
            output = new FileOutputStream(context.getFilesDir() + "/secureMailUserCertOverrides.config");
            IoUtils.copy(input, output);
            IoUtils.closeInputStream(input);
            IoUtils.closeOutputStream(output);
        } catch (final FileNotFoundException e) {
            // user cert override is not found, it is alrady null
        }
    }
    /**
     * Works like migrateUserCertOverrides, but writes to the hostnameOverrideFileName file, the
     * same name deleteHostnameOverrideFile uses.
     */
    public static void migrateUserHostnameOverrides(Context context) {
        final Uri overrideUri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/pim_user_hostname_override");

        InputStream input = null;
        FileOutputStream output = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            input = resolver.openInputStream(overrideUri);
            output = new FileOutputStream(context.getFilesDir() + "/" + hostnameOverrideFileName);
            IoUtils.copy(input, output);
            IoUtils.closeInputStream(input);
            IoUtils.closeOutputStream(output);
        } catch (final FileNotFoundException e) {
            // User hostname override is null don't migrate
        }
    }

    /**
     * Expands every entry of a zip file under destFilePath, creating directories as needed and
     * overwriting files of the same name. Entries whose canonical path falls outside the
     * destination are logged and skipped, and the remaining entries are still written. Entries are
     * processed strictly in stream order, one getNextEntry call per loop pass.
     */
    public static void unzipFile(File zipFilePath, File destFilePath) throws IOException {
        final int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];
        int read;
        if (destFilePath.exists() == false) {
            destFilePath.mkdir();
        }

        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
            ZipEntry zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                String zipEntryName = zipEntry.getName();
                // Skip entries that would be written outside of the destination folder
                File newFile = new File(destFilePath, zipEntryName);
                String canonicalPath = newFile.getCanonicalPath();
                // The separator is appended so a sibling folder with a shared prefix does not
                // pass. With destination /d/x, entry "../x2/a" resolves to /d/x2/a, which starts
                // with /d/x but not with /d/x/.
                if (!canonicalPath.startsWith(destFilePath.getCanonicalPath() + File.separator)) {
                    FileLogger.logError(TAG, "cannot unzip file due to invalid folder traversal: " + zipEntryName +
                        " newFile.canonicalPath=" + canonicalPath + " outputFolder.canonicalPath=" + destFilePath.getCanonicalPath());
                    zipEntry = zis.getNextEntry();
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    newFile.mkdirs();
                    zipEntry = zis.getNextEntry();
                    continue;
                }
                FileLogger.logDebug(TAG, "file unzip : "+ newFile.getAbsoluteFile());
                // Creates the parent folders for each file, because a zip need not list a
                // directory entry before the files inside it.
                File checkDir = new File(newFile.getParent());
                checkDir.mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                try {
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that entry only. getNextEntry then advances to the next one.
                    while ((read = zis.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                } finally {
                    fileOutputStream.close();
                }
                zipEntry = zis.getNextEntry();
            }
            zis.closeEntry();
        } finally {
            // Closing the ZipInputStream also closes the FileInputStream it wraps, on success and
            // on failure.
            zis.close();
        }
    }
}
