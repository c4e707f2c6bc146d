package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStore.PasswordProtection;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.KeyStore.TrustedCertificateEntry;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Stores S/MIME certificates and private keys, manages update notifications, caches for improved
 * performance and offers some utility methods. Uses the {@link StoredCertificate} database table
 * for persistence.
 */
public abstract class SmimeCertificateStore {

    public static final String TAG = "np";
    /**
     * Shared by all instances and keyed by SHA-256 fingerprint. LruCache counts entries by
     * default, so this holds at most 100 certificates.
     */
    public static final LruCache<String, X509Certificate> certCache =
        new LruCache<>(100);

    public Context context;
    public Handler mainHandler;
    public Set<EntryListener> listeners = new HashSet<>();

    /**
     * Listener interface to be notified of changes in the certificate store.
     */
    public interface EntryListener {

        /**
         * Called when a new certificate or key is added to the store. This method is called on the
         * main thread.
         *
         * @param entry added certificate or key.
         */
        void onEntryAdded(StoredCertificate entry);

        /**
         * Called when a certificate or key is deleted from the store. This method is called on the
         * main thread.
         *
         * @param entry deleted certificate or key.
         */
        void onEntryDeleted(StoredCertificate entry);

        /**
         * Called when a certificate or key is updated in the store. This method is called on the
         * main thread.
         *
         * @param oldEntry certificate or key before the update.
         * @param newEntry certificate or key after the update.
         */
        void onEntryUpdated(StoredCertificate oldEntry, StoredCertificate newEntry);
    }

    /**
     * Results of import operations, see {@link #importX509(InputStream, boolean)} and {@link
     * #importPkcs12(InputStream, String, boolean, String)}. Contains the imported (or already
     * existing) entries, and a status (null for success).
     */
    public static class ImportResult {

        /**
         * A status of null means success.
         */
        public final List<StoredCertificate> entries;
        public final ImportStatus status;

        /**
         * Wraps the single entry in a new mutable list. A null entry is still added as an element.
         */
        public ImportResult(StoredCertificate entry, ImportStatus status) {
            this.entries = new ArrayList<>();
            this.entries.add(entry);
            this.status = status;
        }

        /**
         * Stores the caller's list itself, not a copy.
         */
        public ImportResult(List<StoredCertificate> entries, ImportStatus status) {
            this.entries = entries;
            this.status = status;
        }
    }

    /**
     * Status of the import operation, see {@link ImportResult}.
     */
    public enum ImportStatus {

        /**
         * The import failed with an exception.
         */
        EXCEPTION,

        /**
         * The import failed because the certificate to import did not match an expected email.
         */
        EMAIL_MISMATCH,

        /**
         * The entry already existed in the database.
         */
        ALREADY_EXISTS
    }

    public SmimeCertificateStore(Context context) {
        this.context = context;
        // Bound to the main looper so listener callbacks run on the main thread whatever thread
        // changed the store.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void putPreferred(StoredCertificate entry,
        Map<String, StoredCertificate> entryMap) {

        // The first entry seen for a fingerprint is kept. It is replaced only when the newcomer
        // has a private key and the kept one does not, so between two keyed entries the first one
        // wins.
        StoredCertificate currentEntry = entryMap.get(entry.getFingerprint());
        if (currentEntry == null
            || (entry.hasPrivateKeyFingerprint() && !currentEntry.hasPrivateKeyFingerprint())) {

            entryMap.put(entry.getFingerprint(), entry);
        }
    }

    /**
     * Adds the entry to the {@link StoredCertificate} table (if it isn't already present). Notifies
     * {@link EntryListener}.
     *
     * @param entry certificate to store. Will be updated with the database ID (required for
     * subsequent update/delete calls).
     * @return true if the entry was added, and false if it already exists (as determined by its
     * fingerprint).
     */
    public synchronized boolean addEntry(StoredCertificate entry) {
        // The existence check and the insert run under the same instance lock, so two calls on
        // this store cannot both insert the same fingerprint.
        if (getEntryByFingerprint(entry.getFingerprint()) != null) {
            FileLogger.logInfo(TAG, "Not adding entry because it already exists: ",
                entry.getFingerprint());

            return false; // Entry with matching fingerprint already exists
        }

        Uri uri = context.getContentResolver().insert(StoredCertificate.CONTENT_URI,
            entry.toContentValues());

        // The generated row ID is written back to the caller's object; deleteEntry and updateEntry
        // address the row by it.
        entry.setDatabaseId(ContentUris.parseId(uri));

        notifyAdded(entry);
        FileLogger.logInfo(TAG, "Added entry ", entry.getFingerprint());

        return true;
    }

    /**
     * Adds an {@link EntryListener} to receive updates on the contents of the certificate store.
     */
    public synchronized void addListener(EntryListener listener) {
        listeners.add(listener);
    }

    /**
     * Deletes the entry from the {@link StoredCertificate} table. Notifies {@link EntryListener}.
     *
     * @param entry certificate to delete, requires the database ID to be set.
     */
    public synchronized boolean deleteEntry(StoredCertificate entry) {
        Uri uri = ContentUris.withAppendedId(StoredCertificate.CONTENT_URI, entry.getDatabaseId());
        int count = context.getContentResolver().delete(uri, null, null);
        // The ID is cleared before the count check, even on failure. Listeners get this same
        // object, so onEntryDeleted sees ID 0.
        entry.setDatabaseId(0);

        // Listeners hear about a delete only when exactly one row was removed.
        if (count != 1) {
            FileLogger.logInfo(TAG, "Incorrect delete count of" + count + " for entry: ",
                entry.getFingerprint());

            return false;
        } else {
            FileLogger.logInfo(TAG, "Deleted entry " + entry.getFingerprint());
            notifyDeleted(entry);

            return true;
        }
    }

    /**
     * Builds a certificate chain for the input certificate, by following the issuer until the
     * self-signed certificate root is found.
     *
     * @param current certificate to start with, and add to the result if not null.
     * @return a list of the certificates in the chain. Logs in case parent certificates cannot be
     * found.
     */
    public synchronized List<StoredCertificate> buildCertificateChain(StoredCertificate current) {
        List<StoredCertificate> certificates = new ArrayList<>();

        if (current != null) {
            boolean foundIssuer = true;
            // The table is read once, and the whole chain is searched in that snapshot.
            List<StoredCertificate> entries = getAllEntries();

            while (foundIssuer && current != null) {
                certificates.add(current);
                foundIssuer = false;

                for (StoredCertificate entry : entries) {
                    X509Certificate candidateCertificate = entry.getCertificate();

                    // A candidate must both name the current issuer as subject and verify the
                    // signature. A name match whose key fails to verify is skipped by the catch
                    // below.
                    if (current.getCertificate().getIssuerX500Principal().equals(
                        candidateCertificate.getSubjectX500Principal())) {

                        try {
                            current.getCertificate().verify(candidateCertificate.getPublicKey());
                            foundIssuer = true;

                            // A certificate that verifies against itself is a self-signed root.
                            // Setting current to null ends the loop once the root has been added.
                            if (!current.equals(entry)) {
                                FileLogger.logDebug(TAG, "Certificate ", current.getFingerprint(),
                                    " is signed by ", entry.getFingerprint());
                                current = entry;
                            } else {
                                FileLogger.logDebug(TAG, "Certificate ", current.getFingerprint(),
                                    " is self-signed");
                                current = null;
                            }

                            break;
                        } catch (Exception e) {
                            // Continue searching.
                        }
                    }
                }

                if (!foundIssuer) {
                    FileLogger.logDebug(TAG, "Cannot find signer for certificate ",
                        current.getFingerprint(), " in keystore");
                }
            }
        }

        return certificates;
    }

    /**
     * Returns the certificate matching the input SHA-256 fingerprint. Uses an LRU cache for
     * performance.
     *
     * @param fingerprint SHA-256 fingerprint.
     * @return certificate, or null if not found.
     */
    public X509Certificate getCertificate(String fingerprint) {
        // The lock is the static cache, so loads are serialized across all store instances.
        // Lookups that find nothing are not cached and query the database every time.
        synchronized (certCache) {
            X509Certificate cert = certCache.get(fingerprint);

            if (cert == null) {
                cert = loadCertificate(fingerprint);

                if (cert != null) {
                    certCache.put(fingerprint, cert);
                }
            }

            return cert;
        }
    }

    /**
     * Returns the certificate matching the input SHA-256 fingerprint, by querying the {@link
     * StoredCertificate} table for the blob value.
     *
     * @param fingerprint SHA-256 fingerprint.
     * @return certificate, or null if not found.
     */
    public final X509Certificate loadCertificate(String fingerprint) {
        Cursor c = null;

        try {
            X509Certificate certificate = null;

            c = context.getContentResolver().query(StoredCertificate.CONTENT_URI,
                new String[] { "binaryCertificate" }, "sha256fingerprint"
                    + "=?", new String[] { fingerprint }, null);

            // Only the first matching row is used. A null cursor or a parse failure is logged and
            // yields null.
            if (c.moveToNext()) {
                byte[] blob = c.getBlob(0);
                CertificateFactory certFactory;

                // The provider choice mirrors the import paths, so stored blobs are parsed by the
                // same factory type that produced them.
                if (PlatformCheck.useDefaultProvider()) {
                    certFactory = CertificateFactory.getInstance("X.509");
                } else {
                    certFactory = CertificateFactory.getInstance("X.509", "BC");
                }

                certificate = (X509Certificate) certFactory.generateCertificate(
                    new ByteArrayInputStream(blob));
            }

            return certificate;
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Returns all certificates and private keys from the {@link StoredCertificate} table.
     */
    public List<StoredCertificate> getAllEntries() {
        // A null selection returns every row, keys and certificates alike.
        return queryEntries(null, null, null);
    }

    /**
     * Returns certificates matching the input email address, and optionally: only those with a
     * private key, only those that are valid according to their validity attributes, only those
     * valid for signing, and only the newest certificate.
     *
     * @param email email address to match in the query. Uses the database LIKE query, and also
     * checks the actual values returned before returning the entries, as required by the SQL
     * "simple" LIKE query (e.g. for multiple underscores).
     * @param flags combination of bit flags: 1 keys only, 2 valid for encryption only, 4 valid for
     * signing only, 8 newest only.
     * @return a list of matching certificates.
     */
    public List<StoredCertificate> findByEmail(String email, int flags) {
        boolean keysOnly = (flags & 1) != 0;
        boolean validOnly = (flags & 2) != 0;
        boolean validForSigning = (flags & 4) != 0;
        boolean newestOnly = (flags & 8) != 0;
        // Flags combine as bits; for example 9 means keys only and newest only.
        String query = keysOnly
            ? "sha256privateKeyFingerprint" + " IS NOT NULL AND "
            : "";

        query += "subjectEmailAddress" + " LIKE ? ESCAPE '\\'";

        // Backslash and wildcard characters need to be escaped.
        String emailPattern = "%" + email.replace("\\", "\\\\").replace("%", "\\%").replace("_",
            "\\_") + "%";

        List<StoredCertificate> certificates = queryEntries(query, new String[] { emailPattern },
            "invalidAfter" + " DESC");

        // Remove certificates whose email addresses do not match the pattern and those failing
        // the validity checks.
        for (Iterator<StoredCertificate> iterator = certificates.iterator(); iterator.hasNext(); ) {
            StoredCertificate entry = iterator.next();

            // Every entry must really contain the email. With flag 2 it must be valid for
            // encryption now, and with flag 4 valid for signing this email now.
            if (!entry.hasSubjectEmail(email)
                || (validOnly
                && !CertValidity.isValidForEncryption(entry.getCertificate(), new Date()))
                || (validForSigning
                && !CertValidity.isValidForSigning(entry.getCertificate(),
                new String[] { email }, new Date()))) {

                iterator.remove();
            }
        }

        // Rows are ordered by invalidAfter descending, so index 0 is the certificate that stays
        // valid longest after filtering. If nothing matches, the empty list is returned as is.
        if (!newestOnly || certificates.size() <= 0) {
            return certificates;
        } else {
            return ListUtils.asList(new StoredCertificate[] { certificates.get(0) });
        }
    }

    /**
     * Returns certificate and/or private key entries matching the input query from the {@link
     * StoredCertificate} table.
     */
    public final List<StoredCertificate> queryEntries(String query, String[] queryArgs,
        String orderBy) {

        Cursor c = null;
        List<StoredCertificate> entries = new ArrayList<>();

        try {
            c = context.getContentResolver().query(StoredCertificate.CONTENT_URI,
                StoredCertificate.PROJECTION, query, queryArgs, orderBy);

            // A failure mid-read is logged and returns the rows read so far.
            while (c.moveToNext()) {
                StoredCertificate entry = new StoredCertificate(c);

                entries.add(entry);
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return entries;
    }

    /**
     * Returns entries of a KeyStore by converting them to a Map of StoredCertificate entries.
     * Entries with the same fingerprint are merged, preferring the one with a private key. Only the
     * first certificate of a private key's chain receives the private key.
     * <p/>
     * Note that the StoredCertificate entries may still have to be stored in the certificate store
     * by the caller - this method performs no database updates.
     *
     * @param keyStore a loaded keystore.
     * @param password the password to load private keys.
     * @return a map of {@link StoredCertificate} entries keyed by the entry fingerprint.
     */
    public final Map<String, StoredCertificate> loadKeyStoreEntries(KeyStore keyStore,
        String password) {

        Map<String, StoredCertificate> entries = new HashMap<>();

        try {
            Enumeration aliases = keyStore.aliases();
            // A null password throws here and is caught below, giving an empty map.
            PasswordProtection pp = new PasswordProtection(password.toCharArray());

            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                // Only key entries take the password. Trusted certificate entries are read with no
                // protection parameter.
                KeyStore.Entry entry = keyStore.getEntry(alias, keyStore.isKeyEntry(alias) ? pp
                    : null);

                if (entry != null) {
                    if (entry instanceof PrivateKeyEntry) {
                        PrivateKey privateKey = ((PrivateKeyEntry) entry).getPrivateKey();
                        Certificate[] certificates = ((PrivateKeyEntry) entry).getCertificateChain();

                        if (certificates != null && certificates.length > 0) {
                            for (Certificate certificate : certificates) {
                                StoredCertificate entryWithKey = new StoredCertificate(privateKey,
                                    certificate);
                                FileLogger.logInfo(TAG, "Loaded certificate entry with private key ",
                                    entryWithKey.getFingerprint());

                                putPreferred(entryWithKey, entries);
                                // Clearing the key after the first pass means only the first
                                // certificate of the chain gets the private key. The rest of the
                                // chain is stored as plain certificates, so a chain of three
                                // yields one keyed entry and two without keys.
                                privateKey = null;
                            }
                        }
                    } else if (entry instanceof TrustedCertificateEntry) {
                        StoredCertificate certEntry = new StoredCertificate(
                                ((TrustedCertificateEntry)entry).getTrustedCertificate());
                        FileLogger.logInfo(TAG, "Loaded certificate ", certEntry.getFingerprint());
                        putPreferred(certEntry, entries);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Unable to load keystore.");
        }

        return entries;
    }

    /**
     * Returns the certificate matching the input SHA-256 fingerprint from the {@link
     * StoredCertificate} table.
     *
     * @param fingerprint SHA-256 fingerprint.
     * @return certificate, or null if not found.
     */
    public StoredCertificate getEntryByFingerprint(String fingerprint) {
        // A null fingerprint short-circuits to null without a query.
        if (fingerprint == null) {
            return null;
        } else {
            return queryFirstEntry("sha256fingerprint" + "=?", new String[] {
                fingerprint }, null);
        }
    }

    /**
     * Returns the first certificate or private key entry matching the input query from the {@link
     * StoredCertificate} table.
     */
    public final StoredCertificate queryFirstEntry(String query, String[] queryArgs,
        String orderBy) {

        Cursor c = null;

        try {
            c = context.getContentResolver().query(StoredCertificate.CONTENT_URI,
                StoredCertificate.PROJECTION, query, queryArgs, orderBy);

            // Only the first row is returned; with orderBy null, which row comes first is up to
            // the provider.
            if (c.moveToNext()) {
                StoredCertificate entry = new StoredCertificate(c);

                return entry;
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Returns the private key matching the input SHA-256 fingerprint, see {@link
     * #loadPrivateKey(String)}. The key is not cached.
     */
    public PrivateKey getPrivateKey2(String fingerprint) {
        // Every call decodes the key from the database again.
        return loadPrivateKey(fingerprint);
    }

    /**
     * Returns the private key matching the input SHA-256 fingerprint, by querying the {@link
     * StoredCertificate} table for the blob value.
     *
     * @param fingerprint SHA-256 fingerprint.
     * @return private key, or null if not found.
     */
    public final PrivateKey loadPrivateKey(String fingerprint) {
        Cursor c = null;

        try {
            // Matches on the private key fingerprint column, not the certificate fingerprint.
            c = context.getContentResolver().query(StoredCertificate.CONTENT_URI,
                new String[] { "binaryPrivateKey" }, "sha256privateKeyFingerprint"
                    + "=?", new String[] { fingerprint }, null);

            if (c.moveToNext()) {
                byte[] encodedKey = c.getBlob(0);
                PrivateKey privateKey = null;
                PKCS8EncodedKeySpec pkcsSpec = new PKCS8EncodedKeySpec(encodedKey);
                // Keys are decoded as RSA. Any other key type throws and is logged, and null is
                // returned.
                KeyFactory kf = KeyFactory.getInstance("RSA");

                privateKey = kf.generatePrivate(pkcsSpec);

                return privateKey;
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Imports one or more S/MIME certificates and/or private keys from a PKCS#12 encoded input
     * stream. If an expected email address is given and any key store entry with a private key
     * does not contain it, nothing is imported and the status is EMAIL_MISMATCH.
     * <p/>
     * Note that certificates that were already imported without a private key will be deleted
     * and subsequently added again with the private key.
     *
     * @param inputStream input stream containing the key store.
     * @param password    password to decrypt the key store.
     * @param adminTrust  if true, entries will be marked as admin-trusted.
     * @param email       used to check that the imported key store entry matches the settings
     *                    account. Has no effect if null.
     * @return the imported entries or a detailed error status in case of failure (if password was
     * incorrect, PKCS12 is invalid or mismatches the expected email).
     */
    public synchronized ImportResult importPkcs12(InputStream inputStream, String password,
        boolean adminTrust, String email) {

        FileLogger.logInfo(TAG, "Starting import of PCKS12 keystore input stream");

        try {
            KeyStore newKeyStore;

            if (PlatformCheck.useDefaultProvider()) {
                newKeyStore = KeyStore.getInstance("PKCS12");
            } else {
                newKeyStore = KeyStore.getInstance("PKCS12", "BC");
            }

            newKeyStore.load(inputStream, password.toCharArray());
            inputStream.close();

            // Merge the key store entries by fingerprint, entries with a private key are
            // preferred.
            Map<String, StoredCertificate> newEntries = loadKeyStoreEntries(newKeyStore, password);
            List<StoredCertificate> entriesToImport = new ArrayList<>();
            Set<Entry<String, StoredCertificate>> newEntriesSet = newEntries.entrySet();
            boolean alreadyExists = false;

            // If any of the key store entries with a private key does not have the expected
            // email address, we will not import.
            if (!TextUtils.isEmpty(email)) {
                for (Entry<String, StoredCertificate> entry : newEntriesSet) {
                    StoredCertificate importedEntry = entry.getValue();
                    if (importedEntry.hasPrivateKeyFingerprint() && !importedEntry
                        .hasSubjectEmail(email)) {

                        FileLogger.logWarning(TAG,
                            "Certificate with private key cannot be added because certificate "
                                + "email(s) ", importedEntry.getEmailAddressesText(),
                            " do not contain expected email ", email);

                        // An empty list with a status means nothing was imported.
                        return new ImportResult(new ArrayList<StoredCertificate>(),
                            ImportStatus.EMAIL_MISMATCH);
                    }
                }
            }

            for (Entry<String, StoredCertificate> newTableEntry : newEntriesSet) {
                StoredCertificate importedEntry = newTableEntry.getValue();

                // Trust is set before any add, so it is persisted with the new row.
                importedEntry.setAdminTrusted(adminTrust);
                StoredCertificate existingEntry =
                    getEntryByFingerprint(importedEntry.getFingerprint());

                if (existingEntry == null) {
                    addEntry(importedEntry);
                    entriesToImport.add(importedEntry);
                } else if (!existingEntry.hasPrivateKeyFingerprint()
                    && importedEntry.hasPrivateKeyFingerprint()) {

                    // Replace the existing entry without private key by the imported one with
                    // private key.
                    deleteEntry(existingEntry);
                    addEntry(importedEntry);
                    entriesToImport.add(importedEntry);
                } else {
                    FileLogger.logInfo(TAG, "Entry already exists: ",
                        existingEntry.getFingerprint());

                    alreadyExists = true;

                    // An existing entry is only ever raised to admin-trusted here, never lowered.
                    if (adminTrust && !existingEntry.isAdminTrusted()) {
                        existingEntry.setAdminTrusted(true);
                        updateEntry(existingEntry);
                    }

                    // An existing entry is returned in place of the imported one, and the status
                    // becomes ALREADY_EXISTS if any entry already existed.
                    entriesToImport.add(existingEntry);
                }
            }

            return new ImportResult(entriesToImport, alreadyExists ? ImportStatus.ALREADY_EXISTS
                : null);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Unable to import from PCKS12 input stream");
            closeQuietly(inputStream);

            // Any failure, including a wrong password or bad data, gives an empty list with
            // EXCEPTION.
            return new ImportResult(new ArrayList<StoredCertificate>(), ImportStatus.EXCEPTION);
        }
    }

    /**
     * Imports an S/MIME certificate from an X.509 encoded input stream.
     *
     * @param inputStream inputStream containing the certificate.
     * @param adminTrust  if true, entries will be marked as admin-trusted.
     * @return the imported entry or a detailed error status in case of failure (if the certificate
     * is invalid).
     */
    public synchronized ImportResult importX509(InputStream inputStream, boolean adminTrust) {
        FileLogger.logInfo(TAG, "Starting import of X.509 input stream");

        try {
            CertificateFactory cf;

            if (PlatformCheck.useDefaultProvider()) {
                cf = CertificateFactory.getInstance("X.509");
            } else {
                cf = CertificateFactory.getInstance("X.509", "BC");
            }

            Certificate certificate = cf.generateCertificate(inputStream);

            inputStream.close();
            StoredCertificate entry = new StoredCertificate(certificate);
            entry.setAdminTrusted(adminTrust);
            StoredCertificate existingEntry = getEntryByFingerprint(entry.getFingerprint());

            // New entries are stored with the requested trust. Existing ones are only upgraded,
            // never downgraded.
            if (existingEntry == null) {
                addEntry(entry);

                return new ImportResult(entry, null);
            } else {
                if (adminTrust && !existingEntry.isAdminTrusted()) {
                    FileLogger.logInfo(TAG, "Updating existing entry ", entry.getFingerprint(),
                        " and setting to trusted");

                    existingEntry.setAdminTrusted(true);
                    updateEntry(existingEntry);
                } else {
                    FileLogger.logInfo(TAG, "Not importing entry because it already exists: " + entry
                        .getFingerprint());
                }

                // ALREADY_EXISTS is returned even when the existing entry was just upgraded to
                // admin-trusted.
                return new ImportResult(existingEntry, ImportStatus.ALREADY_EXISTS);
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Unable to import from X.509 inputStream");
            closeQuietly(inputStream);

            return new ImportResult(new ArrayList<StoredCertificate>(), ImportStatus.EXCEPTION);
        }
    }

    private static void closeQuietly(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        }
    }

    /**
     * Notifies all listeners that a new entry was added to the certificate store. The listeners
     * are called on the main thread.
     */
    public final synchronized void notifyAdded(final StoredCertificate entry) {
        // Each listener gets its own posted callback, and the entry is passed by reference.
        // Changes made to the object after posting are visible when the callback runs on the main
        // thread.
        for (final EntryListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEntryAdded(entry);
                }
            });
        }
    }

    /**
     * Notifies all listeners that an entry was deleted from the certificate store. The listeners
     * are called on the main thread.
     */
    public final synchronized void notifyDeleted(final StoredCertificate entry) {
        for (final EntryListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEntryDeleted(entry);
                }
            });
        }
    }

    /**
     * Notifies all listeners that an entry was updated in the certificate store. The listeners
     * are called on the main thread.
     */
    public final synchronized void notifyUpdated(final StoredCertificate oldEntry,
        final StoredCertificate newEntry) {

        for (final EntryListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEntryUpdated(oldEntry, newEntry);
                }
            });
        }
    }

    /**
     * Removes a listener that was previously added by {@link #addListener(EntryListener)}.
     */
    public synchronized void removeListener(EntryListener listener) {
        listeners.remove(listener);
    }

    /**
     * Updates the entry in the {@link StoredCertificate} table. Notifies {@link EntryListener}.
     *
     * @param entry certificate to update. Its database ID is set from the existing entry.
     * @return true if exactly one entry was updated, false otherwise (e.g. entry did not exist).
     */
    public synchronized boolean updateEntry(StoredCertificate entry) {
        StoredCertificate oldEntry = getEntryByFingerprint(entry.getFingerprint());

        if (oldEntry == null) {
            FileLogger.logInfo(TAG, "Not updating entry because it does not exist: ", entry
                .getFingerprint());

            return false;
        } else {
            // The ID is taken from the stored row, so the caller need not have set it. oldEntry is
            // a fresh read, giving listeners the before and after state.
            entry.setDatabaseId(oldEntry.getDatabaseId());

            Uri uri = ContentUris.withAppendedId(StoredCertificate.CONTENT_URI, entry
                .getDatabaseId());

            int count = context.getContentResolver().update(uri, entry.toContentValues(), null,
                null);

            // Listeners are notified only when exactly one row changed.
            if (count != 1) {
                FileLogger.logInfo(TAG, "Incorrect update count of" + count + " for entry: ", entry
                    .getFingerprint());
            } else {
                notifyUpdated(oldEntry, entry);
            }

            FileLogger.logInfo(TAG, "Updated entry " + entry.getFingerprint());
            return count == 1;
        }
    }
}
