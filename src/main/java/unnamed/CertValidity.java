package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import unnamed.StoredCertificate.RevocationState;

/**
 * Static checks for X509 certificates: validity period, key usage, e-mail addresses, signer
 * verification and trust evaluation. Each check logs why it rejected a certificate and returns
 * false instead of throwing.
 */
public class CertValidity {

    public static final String LOG_TAG = "wo0";

    /**
     * Helper class used to return results from the leaf signer verification.
     * 
     * */
    public static class SignerCheckResult {
        /**
         * Null when no signer had a usable certificate; valid is then false.
         */
        public X509Certificate certificate;
        public boolean valid;

        public SignerCheckResult(X509Certificate certificate, boolean valid) {
            this.certificate = certificate;
            this.valid = valid;
        }
    }

    /**
     * Safely encapsulates a result from the leaf signer trust verification
     * 
     * */
    public static class TrustCheckResult implements Parcelable {

        public TrustCheckResult() {
        }

        public boolean trusted = false;
        /**
         * The defaults describe a failed check, so a result returned after an exception in
         * checkTrust reads as untrusted with a failed revocation check.
         */
        public RevocationState revocationState = RevocationState.REVOCATION_STATE_FAILED_CHECK;
        /**
         * Null until checkTrust reaches findSimilar; toString counts a null chain as size 0.
         */
        public List<StoredCertificate> trustChain;

        /**
         * Reads in the same order writeToParcel writes: trusted flag, revocation ordinal, chain.
         * The state travels as its ordinal, so both ends must share the same RevocationState
         * constant order.
         */
        public TrustCheckResult(Parcel in) {
            trusted = in.readInt() == 1;
            revocationState = RevocationState.values()[in.readInt()];
            trustChain = new ArrayList<StoredCertificate>();
            in.readList(trustChain, StoredCertificate.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor.
            dest.writeInt(trusted ? 1 : 0);
            dest.writeInt(revocationState.ordinal());
            dest.writeList(trustChain);
        }

        public static final Parcelable.Creator<TrustCheckResult> CREATOR = new Parcelable.Creator<TrustCheckResult>() {
            @Override
            public TrustCheckResult createFromParcel(Parcel source) {
                return new TrustCheckResult(source);
            }

            @Override
            public TrustCheckResult[] newArray(int size) {
                return new TrustCheckResult[size];
            }
        };

        @Override
        public String toString() {
            return "TrustCheckResult [mTrusted=" + trusted + ", mRevocationState=" + revocationState + ", mTrustChain size=" +
                    (trustChain == null ? 0 : trustChain.size()) + "]";
        }
    }

    /**
     * Determines whether the provided date falls within the Validity range for
     * the certificate. {@link CertificateExpiredException} and
     * {@link CertificateNotYetValidException} exceptions are logged as errors.
     * 
     * @param cert The certificate to validate
     * @param date The date to validate with
     * @return <code>true</code> in the event the date falls within the
     *         certificates validity range, or when no date is given.
     * */
    public static boolean isWithinValidity(X509Certificate cert, Date date) {
        try {
            // A null date skips the check, so the certificate counts as valid at any time.
            if (date != null)
                cert.checkValidity(date);
        } catch (CertificateExpiredException e) {
            FileLogger.logError(LOG_TAG, "The certificate has expired." );
            return false;
        } catch (CertificateNotYetValidException e) {
            FileLogger.logError(LOG_TAG, "The certificate is not yet valid.");
            return false;
        }
        return true;
    }

    /**
     * Retrieves all of the certificates e-mail addresses (part of the DN
     * &quot;emailAddress&quot; attribute, as well as the SAN &quot;rfc822Name&quot; attribute)
     * and validates that at least one is contained within the provided
     * addresses. A certificate without any e-mail address is never accepted.
     * When <tt>addresses</tt> is null, only the presence of an address is checked.
     * 
     * @param cert The certificate being checked
     * @param addresses The addresses to check
     * @return <code>true</code> when the match condition is satisfied
     * */
    public static boolean hasMatchingEmail(X509Certificate cert, String[] addresses) {
        try {
            Set<String> certAddresses = getEmailAddresses(cert);
            if (certAddresses.isEmpty()) {
                FileLogger.logError(LOG_TAG, "Certificate is invalid because the certificate has " +
                    "no email address.");

                return false;
            }

            if (addresses != null) {
                for (int i = 0; i < addresses.length; i++) {
                    // Only the given address is lower-cased here; getEmailAddresses already
                    // lower-cases its own, so the match ignores case. A null entry in addresses
                    // throws and is caught below, returning false.
                    if (certAddresses.contains(addresses[i].toLowerCase())) {
                        return true;
                    }
                }

                //Log a warning when the addresses do not match
                FileLogger.logError(LOG_TAG, "Certificate is invalid because certificate e-mails " +
                        certAddresses.toString() + " mismatch the provided addresses " +
                        Arrays.toString(addresses));

                return false;
            }
        } catch(Exception e) {
            // Any failure, including a parse error, rejects the certificate.
            FileLogger.logError(LOG_TAG, e, "Exception occurred checking certificate");

            return false;
        }

        // Reached only when addresses is null and the certificate has at least one address.
        return true;
    }

    /**
     * Checks whether the email protection usage is valid.
     * <p>
     * Extended key usage is not the same as the basic key usage. Extended
     * usages (or EKU) are only present if extended key usage is declared within
     * the certificate, whereas the basic usage is always present.
     * <p>
     * When no EKU is present, this method will return <code>true</code>. If it
     * is present, it will ensure that emailProtection or any extended key
     * usage is set. If neither of these conditions are valid, <code>false</code>
     * is returned.
     * 
     * @param cert The certificate being checked
     * @return <code>true</code> when either of the conditions outlined above are
     *         true, <code>false</code> when they are not.
     * */
    public static boolean hasEmailProtectionUsage(X509Certificate cert) {
        try {

            // getExtensionValue returns the extension value still wrapped in its DER OCTET STRING,
            // which is why decodeOctets is needed.
            byte[] ext_key = cert.getExtensionValue(ExtensionOids.EXTENDED_KEY_USAGE.getId());

            // If ExtendedKeyUsage is defined, we will only accept emailProtection.
            if (ext_key != null) {
                ExtendedKeyUsage extUsage = ExtendedKeyUsage.getInstance(decodeOctets(ext_key));
                if (!extUsage.hasKeyPurposeId(KeyPurposeId.ANY) &&
                        !extUsage.hasKeyPurposeId(KeyPurposeId.EMAIL_PROTECTION)) {
                    FileLogger.logError(LOG_TAG, "This certificate is not valid because the extended " +
                        "key usage is not 'any' or 'emailProtection'.");
                    return false;
                }
            }
        } catch(Exception e) {
            // An extension that cannot be parsed is treated as not permitting email protection.
            FileLogger.logError(LOG_TAG, e, "Exception occurred checking extended key values");
            return false;
        }

        return true;
    }

    /**
     * Returns the first signing time when one is present within the provided
     * signer attributes. Does not perform certificate verification.
     * 
     * @param signer The signer information being checked
     * @return The signing time when one exists, otherwise <code>null</code>.
     * */
    public static Date getSigningTime(SignerInformation signer) {
        MultiValueTable attrTable = signer.getSignedAttributes();

        if (attrTable != null) {
            Attribute signingTime = attrTable.getFirst(CmsAttributes.SIGNING_TIME);
            if (signingTime != null) {
                // Only the first value of the first signing-time attribute is used.
                return TimeValue.fromObject(signingTime.getValues().getObjectAt(0).getPrimitive()).getDate();
            }
        }
        return null;
    }

    /**
     * Returns a set containing all known certificate e-mail addresses.
     * <p>
     * The set will contain the first e-mail address from the <tt>emailAddress</tt> DN
     * attribute and all SAN (Subject Alternative Name)
     * &quot;rfc822Name&quot; values. The addresses are all stored in lower case.
     * 
     * @param cert The certificate being retrieved
     * @return A set of all e-mail addresses, or an empty set in the event no
     *         addresses are found.
     * */
    public static Set<String> getEmailAddresses(X509Certificate cert) {
        Set<String> retVal = new HashSet<String>();

        try {
            DistinguishedName dnName = NameParser.parse(cert);

            Vector<?> dnOids = dnName.getOids();
            Vector<?> dnValues = dnName.getValues();
            // Only the first emailAddress in the DN is taken; the break stops the scan there.
            for( int i=0; i<dnOids.size(); i++ ) {
                if( dnOids.get(i).equals(DistinguishedName.EMAIL_ADDRESS) ) {
                    retVal.add(((String)dnValues.get(i)).toLowerCase());
                    break;
                }
            }

            byte[] ext_key = cert.getExtensionValue(ExtensionOids.SUBJECT_ALT_NAME.getId());

            if (ext_key != null) {
                ASN1Sequence sanSeq = ASN1Sequence.getInstance(decodeOctets(ext_key));

                for (int i = 0; i < sanSeq.size(); i++) {
                    TaggedObject generalName = ((TaggedObject) sanSeq.getObjectAt(i));
                    // Tag 1 of a GeneralName is rfc822Name; other name forms such as DNS names are
                    // ignored.
                    if (generalName.getTagNo() == 1) {
                        retVal.add(AsciiString.getInstance(generalName, false).getString().toLowerCase());
                    }
                }
            }

        } catch(Exception e) {
            // Addresses collected before the failure are still returned, so a DN address survives
            // a SAN that cannot be parsed.
            FileLogger.logError(LOG_TAG, e);
        }

        return retVal;
    }

    /**
     * Decodes an octet string from an X509 certificate.
     * 
     * @param value The octet string to decode
     * @return The decoded object
     * @throws IOException When the objects could not be decoded.
     * */
    public static Asn1Object decodeOctets(byte[] value) throws IOException {
        // Two reads: the first unwraps the OCTET STRING, the second parses its contents. A value
        // that is not an OCTET STRING fails the cast with ClassCastException rather than
        // IOException.
        Asn1InputStream reader = new Asn1InputStream(value);
        IssuerSerialObject octet = (IssuerSerialObject)reader.readObject();
        reader.close();

        reader = new Asn1InputStream(octet.getOctets());
        Asn1Object obj = reader.readObject();

        reader.close();

        return obj;
    }

    /**
     * Performs a basic certificate verification, checking that the certificate
     * meets the expected standards for encryption. This includes:
     * <p>
     * <ul>
     * <li>Checking validity
     * <li>Checking the key usage
     * <li>Checking the email address and SAN values
     * </ul>
     * 
     * @param cert The certificate to check
     * @param date The effective date the certificate must be valid for.
     * @return <code>true</code> in the event that all of the conditions are met
     * */
    public static boolean isValidForEncryption(X509Certificate cert, Date date) {
        if(!isWithinValidity(cert, date))
            return false;

        // Key usage bits 2 and 3: keyEncipherment and dataEncipherment
        boolean[] usage = cert.getKeyUsage();

        // A null array means the certificate has no KeyUsage extension, which places no
        // restriction. Either bit alone is enough.
        if(usage != null && !usage[2] && !usage[3]) {
            FileLogger.logError(LOG_TAG, "Encryption is not permitted with this certificate because " +
                    "neither of the keyEncipherment and dataEncipherment key usage bits are set.");

            return false;
        }

        if(!hasEmailProtectionUsage(cert))
            return false;

        // Pass null, we don't want to check against any given email address for encryption
        if(!hasMatchingEmail(cert, null))
            return false;

        return true;
    }

    /**
     * Performs a basic certificate verification, checking that the certificate
     * meets the expected standards for signing. This includes:
     * <p>
     * <ul>
     * <li>Checking validity
     * <li>Checking the key usage
     * <li>Checking the email address and SAN values
     * </ul>
     * 
     * @param cert The certificate to check
     * @param addresses The addresses to check
     * @param date The effective date the certificate must be valid for.
     * @return <code>true</code> in the event that all of the conditions are met
     * */
    public static boolean isValidForSigning(X509Certificate cert, String[] addresses, Date date) {
        if (!isWithinValidity(cert, date))
            return false;

        // Key usage bits 0 and 1: digitalSignature and nonRepudiation
        boolean[] usage = cert.getKeyUsage();

        // A null array means no KeyUsage extension and no restriction; either bit alone is enough.
        if(usage != null && !usage[0] && !usage[1]) {
            FileLogger.logError(LOG_TAG, "Signing is not permitted with this certificate because " +
                "neither of the digitalSignature and nonRepudiation key usage bits are set.");
            return false;
        }

        if (!hasEmailProtectionUsage(cert))
            return false;

        // With null addresses only the presence of an address is required; pass addresses to
        // enforce a match.
        if (!hasMatchingEmail(cert, addresses))
            return false;

        return true;
    }

    /**
     * Updates the revocation state from the described errors or notifications.
     * Entries reporting that no valid CRL was found are removed from the lists.
     * 
     * @param errorLists The lists of messages to inspect
     * @param error The revocation state so far
     * @return The updated revocation state
     */
    public static RevocationState updateRevocationState(List<?>[] errorLists, RevocationState error) {
        // Entries are applied in order. REVOKED is sticky: a later notRevoked cannot undo it. A
        // list with neither key leaves the state unchanged. it.remove changes the caller's list,
        // so the lists must be modifiable.
        for (List<?> cktErrors : errorLists) {
            FileLogger.logInfo(LOG_TAG, cktErrors.toString());

            Iterator<?> it = cktErrors.iterator();
            while (it.hasNext()) {
                // Every element must be a LocalizedResource, or the cast throws.
                LocalizedResource cktError = ((LocalizedResource) it.next());

                FileLogger.logInfo(LOG_TAG, "    " + Arrays.toString(cktError.getArguments()));

                if (cktError.getKey().equals("CertPathReviewer.certRevoked")) {
                    error = RevocationState.REVOCATION_STATE_REVOKED;
                }
                if (cktError.getKey().equals("CertPathReviewer.noValidCrlFound")) {
                    it.remove();
                }
                if (cktError.getKey().equals("CertPathReviewer.notRevoked") && error != RevocationState.REVOCATION_STATE_REVOKED) {
                    error = RevocationState.REVOCATION_STATE_OK;
                }
            }
        }

        return error;
    }

    /**
     * Checks the certificate for any notes about the revocation state, and returns the result of
     * this check.
     *
     * @param notifications   The notifications returned from the certificate verification
     * @param errorLists      The errors returned from the certificate verification
     * @return The {@link RevocationState} of the certificate.
     */
    public static RevocationState determineRevocationState(List<?>[] errorLists, List<?>[] notifications) {
        // Starts at FAILED_CHECK, so if no message mentions revocation the result stays
        // FAILED_CHECK. Errors are processed before notifications, so a notRevoked notification
        // cannot clear a revoked error.
        RevocationState error = RevocationState.REVOCATION_STATE_FAILED_CHECK;

        // Check for revoked notifications
        FileLogger.logInfo(LOG_TAG, "Errors:");


        error = updateRevocationState(errorLists, error);

        FileLogger.logInfo(LOG_TAG, "Notifications:");

        error = updateRevocationState(notifications, error);

        return error;
    }

    /**
     * Checks the signer information for the signed document.
     *
     * @param signedDocument The document to get signature information for
     * @param certSource     The source for obtaining certificates
     * @param email          The email address being verified
     */
    public static SignerCheckResult verifySignerCertificate(SignedDocument signedDocument, CollectionSource<?> certSource,
                                                        String email) {

        Collection<SignerInformation> signers = signedDocument.getSigners();

        List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        List<X509Certificate> invalidCerts = new ArrayList<X509Certificate>();

        for (SignerInformation signer : signers) {
            // Signers without a matching certificate are skipped. If every signer is skipped, the
            // result has a null certificate and valid set to false.
            Collection<?> collection = certSource.query(signer.getSignerId());

            if (collection == null || collection.size() == 0) {
                FileLogger.logError(LOG_TAG, "No certificate for signer " + signer);
                continue;
            }

            for (final Object object : collection) {
                final X509Certificate cert;
                try {
                    // Outside Android the BC provider is requested explicitly.
                    cert = (Platform.isAndroid() ? new CertificateConverter() : new CertificateConverter().setProvider("BC")).convert((X509CertificateHolder) object);
                } catch (CertificateException e) {
                    FileLogger.logError(LOG_TAG, e, "Exception decoding certificate");
                    continue;
                }

                // Without a signing-time attribute the date is null and the validity period is not
                // checked.
                Date signingTime = getSigningTime(signer);

                // A null email always fails here: either the certificate has no address, or the
                // lower-casing throws and is caught.
                if (!isValidForSigning(cert, new String[]{email}, signingTime)) {
                    invalidCerts.add(cert);
                    continue;
                }

                try {
                    if (!signer.verify((Platform.isAndroid() ? new SignatureVerifierFactory() : new SignatureVerifierFactory().withProvider("BC")).create(cert.getPublicKey()))) {
                        FileLogger.logInfo(LOG_TAG, "Signature verification failed for signer " + signer);
                        invalidCerts.add(cert);
                        continue;
                    }
                } catch (Exception e) {
                    FileLogger.logInfo(LOG_TAG, e, "Signature verification failed for signer " + signer);
                    invalidCerts.add(cert);
                    continue;
                }

                certificates.add(cert);
            }
        }

        FileLogger.logInfo(LOG_TAG, "Valid certs: " + certificates.size() + ", invalid certs: " + invalidCerts.size());

        // One invalid certificate makes the whole result invalid, even if others passed. The first
        // invalid one is reported.
        if (invalidCerts.size() > 0) {
            return new SignerCheckResult(invalidCerts.get(0), false);
        } else if (certificates.size() > 0) {
            return new SignerCheckResult(certificates.get(0), true);
        }

        return new SignerCheckResult(null, false);
    }

    /**
     * Builds a trusted set of anchors to use for certificate verification.
     * <p>
     * The set will contain all of the default trusted roots from the OS, as
     * well as the passed in {@link StoredCertificate}s starting with the first
     * one that is trusted; every certificate after it is added as well.
     * 
     * @param certificates The certificates that should be added to the list of
     *            anchors
     * @return A set containing a list of trust anchors.
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * */
    public static Set<TrustAnchor> buildTrustAnchors(List<StoredCertificate> certificates) throws KeyStoreException,
            NoSuchAlgorithmException {
        Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted roots.
        tmf.init((KeyStore) null);

        // The first trust manager is cast to X509TrustManager; any other type there throws
        // ClassCastException.
        X509TrustManager tm = (X509TrustManager)tmf.getTrustManagers()[0];

        for(X509Certificate cert: tm.getAcceptedIssuers()) {
            trustAnchors.add(new TrustAnchor(cert, null));
        }

        boolean trustAll = false;

        // For stored certificates [untrusted, trusted, untrusted], only the second and third
        // become anchors.
        for(int i = 0; i < certificates.size(); i++) {
            // Only add the current certificate if it is trusted (or if a
            // trusted one was already added).
            if(trustAll || certificates.get(i).isTrusted()) {
                // Mark trustAll. Once we start adding certificates, we must
                // add all following certificates in order to prevent a gap in the
                // anchors.
                trustAll = true;
                trustAnchors.add(new TrustAnchor(certificates.get(i).getCertificate(), null));
            }
        }

        return trustAnchors;
    }

    /**
     * Verifies the provided certificate together with its similar stored
     * certificates, also comparing them against the devices trusted anchors.
     * 
     * @param storedCertificate The certificate to verify
     * @param requireTrusted <code>true</code> enables revocation checking
     *            during path validation
     * @return An object containing the trust result
     * */
    public static TrustCheckResult checkTrust(StoredCertificate storedCertificate, boolean requireTrusted) {
        TrustCheckResult result = new TrustCheckResult();

        try {
            // The chain is stored in the result before validation, so it is returned even if a
            // later step throws.
            List<StoredCertificate> trustChain = storedCertificate.findSimilar();

            result.trustChain = trustChain;

            Set<TrustAnchor> anchors = buildTrustAnchors(trustChain);

            List<X509Certificate> certificates = new ArrayList<X509Certificate>();

            boolean atLeastOneCertRevoked = false;
            boolean atLeastOneTrustedCert = false;

            for (StoredCertificate cert : trustChain) {
                certificates.add(cert.getCertificate());
                if (cert.isTrusted()) atLeastOneTrustedCert = true;
                if (cert.getRevocationState() == StoredCertificate.RevocationState.REVOCATION_STATE_REVOKED)
                    atLeastOneCertRevoked = true;
            }

            PKIXParameters parameters = new PKIXParameters(anchors);
            parameters.addCertStore(new CertStoreBuilder().addParams(new CertificateCollectionParams(certificates)).build());

            // requireTrusted only switches revocation checking; it does not make trust mandatory.
            parameters.setRevocationEnabled(requireTrusted);
            // Validation uses the current time, not a signing time.
            parameters.setDate(new Date());

            PathValidator pathValidator = new PathValidator();

            pathValidator.validate(CertPathFactory.buildPath(storedCertificate.getCertificate(), anchors, parameters.getCertStores()), parameters);

            List<?>[] errorLists = pathValidator.getErrors();
            List<?>[] notifications = pathValidator.getNotifications();

            // A stored REVOKED state overrides whatever the validator reports.
            if (atLeastOneCertRevoked) {
                result.revocationState = RevocationState.REVOCATION_STATE_REVOKED;
            } else {
                result.revocationState = determineRevocationState(errorLists, notifications);
            }

            // Any revoked entry forces untrusted. Otherwise one entry whose isTrusted is true is
            // enough, even when path validation fails.
            result.trusted = atLeastOneCertRevoked ? false : (atLeastOneTrustedCert || pathValidator.isTrustedChain());
        } catch (Exception e) {
            // The result keeps its untrusted, FAILED_CHECK defaults, possibly with trustChain
            // already set.
            FileLogger.logError(LOG_TAG, e);
        }

        return result;
    }
}
