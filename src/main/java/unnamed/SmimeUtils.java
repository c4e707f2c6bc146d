/*
 * Builds and reads S/MIME mail. It signs and/or encrypts an outgoing message stream, decrypts
 * incoming enveloped data with the certificates stored for an account, and formats certificate and
 * key fingerprints as colon-separated hex. signAndEncryptTo resolves the signing key and the
 * recipient certificates first. It then parses the stream into a message and applies sign, encrypt
 * and an optional second sign, each step producing a new message that carries the headers in
 * COPIED_HEADERS. Both nested generators build their content parts through captureState.
 * initialize registers the mailcap handlers that these message parts are read and written with.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmimeUtils {
    /**
     * Log tag passed with every FileLogger call in this class.
     */
    public static final String TAG = "uo0";
    /**
     * One mail session built from the JVM system properties, shared by every message this class
     * parses or creates.
     */
    public static final MailSession systemProps = MailSession.getInstance(System.getProperties(), null);
    /**
     * Headers that copyHeaders carries from an input message onto each newly built signed or
     * encrypted message.
     */
    public static final String[] COPIED_HEADERS = {"Date", "Subject", "From", "To", "Cc", "Bcc", "Importance", "Reply-To"};

    /**
     * Enveloped-data generator whose content part comes from captureState instead of the inherited
     * behaviour.
     */
    public static class DefaultCmsBuilder extends EnvelopedMessageGenerator {
        @Override
        public CipherOutput makeContentPart(CipherInput cipherInput) {
            return SmimeUtils.toState(cipherInput);
        }
    }

    /**
     * Signed-data generator set up by the given options map, with content parts built the same way
     * as in DefaultCmsBuilder.
     */
    public static class DefaultCmsReader extends SignedMessageGenerator {
        public DefaultCmsReader(Map<?, ?> map) {
            super(map);
        }

        @Override
        public CipherOutput makeContentPart(CipherInput cipherInput) {
            return SmimeUtils.toState(cipherInput);
        }
    }

    /**
     * Copies a message's content, content type, data handler and remaining headers into a new body
     * part. Mail and I/O failures are wrapped in SmimeException, and the outer catch rethrows
     * whatever arrives without a throws clause on this method.
     */
    public static CipherOutput captureState(final CipherInput cipherInput) {
        try {
            final CipherOutput cipherOutput = new CipherOutput();
            try {
                // These two headers are removed from the input message itself, so the caller's
                // message loses them too, not just the copy.
                cipherInput.removeHeader("Message-Id");
                cipherInput.removeHeader("Mime-Version");
                cipherOutput.setContent(cipherInput.getContent(), cipherInput.getContentType());
                cipherOutput.setDataHandler(cipherInput.getDataHandler());
                final Enumeration allHeaders = cipherInput.getAllHeaders();
                while (allHeaders.hasMoreElements()) {
                    final MailHeader header = (MailHeader) allHeaders.nextElement();
                    cipherOutput.setHeader(header.getName(), header.getValue());
                }
                return cipherOutput;
            } catch (MailException ex) {
                throw new SmimeException("exception saving message state.", ex);
            } catch (IOException ex) {
                throw new SmimeException("exception getting message content.", ex);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The entry point the nested generators call; it delegates to captureState.
     */
    public static CipherOutput toState(final CipherInput cipherInput) {
        return captureState(cipherInput);
    }

    /**
     * Adds to the target each COPIED_HEADERS value that the source has. Headers the source lacks
     * are skipped and are not cleared on the target.
     */
    public static void copyHeaders(CipherInput source, CipherInput target) {
        for (String next : COPIED_HEADERS) {
            String value = source.getHeader(next, null);
            if (value != null) {
                target.addHeader(next, value);
            }
        }
    }

    /**
     * Formats bytes as uppercase hex pairs joined by colons. For example, {0x0A, (byte) 0xFF}
     * gives "0A:FF". Null or empty input gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        if (bytes != null) {
            if (bytes.length > 0) {
                for (byte b : bytes) {
                    // Masking with 0xff maps the signed byte into 0..255, so (byte) 0xFF becomes
                    // 255 and prints as "FF" instead of a negative value.
                    int i = b & 0xff;
                    // Values below 16 print as a single hex digit, so a leading zero keeps every
                    // pair two characters wide: 10 becomes "0A".
                    if (i < 16) {
                        stringBuffer.append("0");
                    }
                    stringBuffer.append(Integer.toHexString(i).toUpperCase());
                    stringBuffer.append(":");
                }
                // Removes the trailing colon left after the last pair. This is reached only when
                // at least one byte was appended.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Uppercases a hex string and puts a colon after every second character. For example, "0aff"
     * gives "0A:FF", an odd length such as "abc" gives "AB:C", and null gives an empty string.
     */
    public static String toColonHex(String hex) {
        StringBuffer stringBuffer = new StringBuffer();
        if (hex != null) {
            char[] charArray = hex.toUpperCase().toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                stringBuffer.append(charArray[i]);
                if (i % 2 == 1) {
                    stringBuffer.append(":");
                }
            }
            // Even-length input ends with a colon after its last pair, and that colon is removed
            // here; odd-length input ends with a lone character and needs no removal.
            if (stringBuffer.length() > 0 && stringBuffer.charAt(stringBuffer.length() - 1) == ':') {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Gathers the stored X.509 certificates of every address into one list and skips entries that
     * have no certificate. It throws IOException as soon as an address has no stored entries at
     * all, or when the combined list is still empty after an address's entries have been checked.
     */
    public static List<X509Certificate> findEncryptionCertificates(Context context, Set<String> addresses) throws IOException {
        List<X509Certificate> certificates = new ArrayList<>();
        for (String address : addresses) {
            List<StoredCertificate> entries = ContextSingleton.getInstance(context).findByEmail(address, 10);
            if (entries == null || entries.size() == 0) {
                throw new IOException("Cannot encrypt message because the target mail " + address + " does not have any certificates.");
            }
            for (StoredCertificate storedCertificate : entries) {
                X509Certificate certificate = storedCertificate.getCertificate();
                if (certificate != null) {
                    certificates.add(certificate);
                }
            }
            if (certificates.size() == 0) {
                throw new IOException("No encryption certificate was found to encrypt the message for address " + address);
            }
        }
        return certificates;
    }

    /**
     * Hashes data with the named MessageDigest algorithm, such as "SHA-256". An unknown algorithm
     * or any other failure is logged and returns null.
     */
    public static byte[] digest(String algorithm, byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
            return null;
        }
    }

    /**
     * Returns the colon-hex digest of the certificate's encoding, or null for a null certificate
     * or a failed encoding. When digest itself fails it returns null, and bytesToHex turns that
     * into an empty string rather than null.
     */
    public static String certificateFingerprint(Certificate certificate, String algorithm) {
        if (certificate == null) {
            return null;
        }
        try {
            return bytesToHex(digest(algorithm, certificate.getEncoded()));
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
            return null;
        }
    }

    /**
     * Works like certificateFingerprint, but over the private key's encoded form.
     */
    public static String keyFingerprint(PrivateKey privateKey, String algorithm) {
        if (privateKey == null) {
            return null;
        }
        try {
            return bytesToHex(digest(algorithm, privateKey.getEncoded()));
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
            return null;
        }
    }

    /**
     * Called once when the application starts: installs the MIME content handlers that signed
     * and encrypted messages are read and written with.
     */
    public static void initialize() {
        registerMimeHandlers();
    }

    /**
     * Adds mailcap entries that map text, multipart, message/rfc822 and the PKCS#7 signature and
     * mime types, in both their standard and x- forms, to content handler classes. It then
     * installs the factory again as the global instance. The cast throws ClassCastException if the
     * installed factory is of another type.
     */
    public static void registerMimeHandlers() {
        DefaultProviderFactory factory = (DefaultProviderFactory) ProviderFactory.getInstance();
        factory.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        factory.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        factory.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        factory.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        factory.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        factory.addMailcap("application/pkcs7-signature;; x-java-content-handler=MaaS360.org.bouncycastle.mail.smime.handlers.pkcs7_signature");
        factory.addMailcap("application/pkcs7-mime;; x-java-content-handler=MaaS360.org.bouncycastle.mail.smime.handlers.pkcs7_mime");
        factory.addMailcap("application/x-pkcs7-signature;; x-java-content-handler=MaaS360.org.bouncycastle.mail.smime.handlers.x_pkcs7_signature");
        factory.addMailcap("application/x-pkcs7-mime;; x-java-content-handler=MaaS360.org.bouncycastle.mail.smime.handlers.x_pkcs7_mime");
        factory.addMailcap("multipart/signed;; x-java-content-handler=MaaS360.org.bouncycastle.mail.smime.handlers.multipart_signed");
        ProviderFactory.setInstance(factory);
    }

    /**
     * Reads a MIME message from inputStream, applies the S/MIME steps requested by the message
     * flags, and writes the result to outputStream. Keys and certificates are resolved before the
     * stream is parsed, so a missing signing key or recipient certificate fails with IOException
     * before the input is read. Any later failure is logged and rethrown wrapped in IOException.
     */
    public static void signAndEncryptTo(Context context, EmailAccount emailAccount, Account2.EmailMessage2 email, InputStream inputStream, OutputStream outputStream) throws IOException {
        PrivateKey privateKey;
        X509Certificate[] chain;
        X509Certificate signingCertificate;
        SMIMESettingsInfo settings = SMIMESettingsInfo.fromJson(emailAccount.smimeSettings);
        ContactPair[] toContacts = ContactPair.parseList(email.toList);
        ContactPair[] ccContacts = ContactPair.parseList(email.ccList);
        ContactPair[] bccContacts = ContactPair.parseList(email.bccList);
        ContactPair[] fromContacts = ContactPair.parseList(email.fromList);
        if (email.smimeSigned) {
            // The signing entry is found by the fingerprint saved in the account settings. Its
            // similar entries supply the certificate chain that is attached to the signature.
            StoredCertificate signingEntry = ContextSingleton.getInstance(context).getEntryByFingerprint(settings.mSignCertificateKey);
            if (signingEntry != null) {
                List<StoredCertificate> similarEntries = signingEntry.findSimilar();
                X509Certificate[] similarCertificates = new X509Certificate[similarEntries.size()];
                for (int i = 0; i < similarEntries.size(); i++) {
                    similarCertificates[i] = similarEntries.get(i).getCertificate();
                }
                // An empty similar list stops signing even if the entry itself has a private key.
                if (similarCertificates.length != 0) {
                    X509Certificate certificate = signingEntry.getCertificate();
                    PrivateKey key = signingEntry.getPrivateKey();
                    if (key != null) {
                        chain = similarCertificates;
                        privateKey = key;
                        signingCertificate = certificate;
                    } else {
                        throw new IOException("Cannot sign message because no private key was found for the signing certificate");
                    }
                } else {
                    throw new IOException("No signing certificate was found to sign the message");
                }
            } else {
                throw new IOException("Cannot sign message because no signing certificate selected");
            }
        } else {
            // Unsigned messages leave these null. They are read only by sign(), which runs only
            // when smimeSigned is set.
            chain = null;
            privateKey = null;
            signingCertificate = null;
        }
        List<X509Certificate> recipientCertificates = new ArrayList<>();
        if (email.smimeEncrypted) {
            // From addresses are collected along with to, cc and bcc, so the sender's certificates
            // are also recipients. The set drops addresses that appear more than once.
            Set<String> addresses = new HashSet<>();
            for (ContactPair contact : toContacts) {
                addresses.add(contact.getAddress());
            }
            for (ContactPair contact : ccContacts) {
                addresses.add(contact.getAddress());
            }
            for (ContactPair contact : bccContacts) {
                addresses.add(contact.getAddress());
            }
            for (ContactPair contact : fromContacts) {
                addresses.add(contact.getAddress());
            }
            recipientCertificates.addAll(findEncryptionCertificates(context, addresses));
        }
        try {
            CipherInput cipherInput = new CipherInput(systemProps, inputStream);
            if (email.smimeSigned) {
                cipherInput = sign(cipherInput, signingCertificate, privateKey, settings, chain);
            }
            if (email.smimeEncrypted) {
                cipherInput = encrypt(cipherInput, recipientCertificates);
            }
            // Triple wrap: when both flags are set and either the user setting or the policy asks
            // for it, the encrypted message is signed again, giving sign, encrypt, sign.
            if (email.smimeEncrypted && email.smimeSigned && (settings.mTripleWrap || settings.mPolicyAlwaysTripleWrap)) {
                cipherInput = sign(cipherInput, signingCertificate, privateKey, settings, chain);
            }
            cipherInput.writeTo(outputStream);
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
            throw new IOException(e);
        }
    }

    /**
     * Wraps the message in a signed multipart signed with SHA256withRSA. Signed attributes list
     * the cipher capabilities and a key preference built from the certificate's subject name and
     * serial number, and the given certificates are attached. The result is a new message that
     * carries the copied headers.
     */
    public static CipherInput sign(CipherInput cipherInput, X509Certificate certificate, PrivateKey privateKey, SMIMESettingsInfo settings, Certificate[] certificates) throws CertificateEncodingException, MailException, SmimeException, OperatorException {
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        CapabilityVector capabilities = new CapabilityVector();
        capabilities.addCapability(SmimeCapability.PREFERRED_CIPHER);
        capabilities.addCapability(SmimeCapability.KEY_SIZED_CIPHER, 128);
        capabilities.addCapability(SmimeCapability.FALLBACK_CIPHER);
        attributes.add(new CapabilitiesAttribute(capabilities));
        attributes.add(new KeyPreferenceAttribute(new KeyIdentifierObject(new Name(certificate.getSubjectX500Principal().getName()), certificate.getSerialNumber())));
        SignedMessageGenerator defaultCmsReader = new DefaultCmsReader(SignedMessageGenerator.DEFAULT_OPTIONS);
        // When PlatformCheck says to use the default provider, no provider is named; otherwise
        // "BC" is passed. encrypt and decrypt make the same choice.
        defaultCmsReader.addSigner((PlatformCheck.useDefaultProvider() ? new SignedRequestBuilder() : new SignedRequestBuilder().withSubject("BC")).withEncoder(new MultiValueTable(attributes)).sign("SHA256withRSA", privateKey, certificate));
        defaultCmsReader.addCertificates(new CertificateList(Arrays.asList(certificates)));
        SignedMultipart signed = defaultCmsReader.generate(cipherInput);
        CipherInput newMessage = new CipherInput(systemProps);
        newMessage.setMultipartContent(signed);
        copyHeaders(cipherInput, newMessage);
        // saveChanges runs last, after the signed content and the copied headers are both in place
        // on the new message.
        newMessage.saveChanges();
        return newMessage;
    }

    /**
     * Encrypts the message for each certificate in the list with CmsAlgorithms.CONTENT_CIPHER. It
     * returns a new message whose content and content type come from the enveloped output, plus
     * the copied headers.
     */
    public static CipherInput encrypt(CipherInput cipherInput, List<X509Certificate> certificates) throws IOException, CertificateEncodingException, MailException, HandshakeException, SmimeException {
        EnvelopedMessageGenerator defaultCmsBuilder = new DefaultCmsBuilder();
        for (X509Certificate certificate : certificates) {
            defaultCmsBuilder.addRecipient(PlatformCheck.useDefaultProvider() ? new RecipientInfoBuilder(certificate) : new RecipientInfoBuilder(certificate).setProvider("BC"));
        }
        CipherOutput encrypted = defaultCmsBuilder.generate(cipherInput, (PlatformCheck.useDefaultProvider() ? new ContentEncryptorBuilder(CmsAlgorithms.CONTENT_CIPHER) : new ContentEncryptorBuilder(CmsAlgorithms.CONTENT_CIPHER).setProvider("BC")).build());
        CipherInput newMessage = new CipherInput(systemProps);
        newMessage.setContent(encrypted.getContent(), encrypted.getContentType());
        copyHeaders(cipherInput, newMessage);
        newMessage.saveChanges();
        return newMessage;
    }

    /**
     * Tries to decrypt enveloped data with the certificates stored for the account's address,
     * starting with the configured encryption certificate. The first certificate that yields
     * content wins; each failure is logged and the next candidate is tried. Returns null when no
     * certificate works or none is found.
     */
    public static CipherOutput decrypt(Context context, EmailAccount emailAccount, byte[] data) {
        SmimeCertificateStore store = ContextSingleton.getInstance(context);
        List<StoredCertificate> candidates = store.findByEmail(emailAccount.getEmailAddress(), 1);
        SMIMESettingsInfo settings = SMIMESettingsInfo.fromJson(emailAccount.smimeSettings);
        if (settings != null && !TextUtils.isEmpty(settings.mEncryptCertificateKey)) {
            StoredCertificate configured = store.getEntryByFingerprint(settings.mEncryptCertificateKey);
            // When the configured certificate exists and is not already listed, it is inserted at
            // index 0 so it is tried first. If it is already listed, it keeps its place.
            if (!(configured == null || candidates.contains(configured))) {
                candidates.add(0, configured);
            }
        }
        if (candidates != null && candidates.size() > 0) {
            for (StoredCertificate certificate : candidates) {
                try {
                    RecipientId recipientId = new RecipientId(certificate.getCertificate());
                    // The data is parsed again for each candidate, and the recipient matching this
                    // certificate is decrypted with its private key. Any exception in this chain
                    // sends control to the catch, which moves on to the next certificate.
                    CipherOutput part = SmimeBodyParts.toBodyPart(new EnvelopedData(data).getRecipients().getFirstMatch(recipientId).getContent(
                            PlatformCheck.useDefaultProvider() ? new PrivateKeyRecipient(certificate.getPrivateKey()) : new PrivateKeyRecipient(certificate.getPrivateKey()).setProvider("BC")));
                    FileLogger.logInfo(TAG, "Message decrypted with certificate ", certificate.getFingerprint());
                    return part;
                } catch (Exception e) {
                    FileLogger.logWarning(TAG, "Could not decrypt with certificate ", certificate.getFingerprint());
                }
            }
            FileLogger.logWarning(TAG, "Exhausted all possible decryption certificates for message.");
            return null;
        }
        FileLogger.logWarning(TAG, "Unable to find any decryption certificate for ", emailAccount.getEmailAddress());
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
