package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A message signed and encrypted with the generators the S/MIME helpers use, read back from its
 * wire form, decrypted with the recipient's key and its signature verified.
 */
public class SmimeMessageTest {

    static KeyPair keys;
    static X509Certificate certificate;
    static MailSession session = MailSession.getInstance(System.getProperties(), null);

    @BeforeClass
    public static void makeCertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        certificate = certificate(keys, "alice@example.com", new Date(now - 86400000L), new Date(now + 86400000L * 30));
    }

    /**
     * A self-signed certificate for the address, written with the library's own encoders.
     */
    static X509Certificate certificate(KeyPair keys, String email, Date from, Date to) throws Exception {
        ClientSession signatureAlgorithm = new ClientSession(PkcsOids.pkcs1Arc11, Defaults2.EMPTY);
        Name name = new Name("CN=Alice,E=" + email);
        ASN1EncodableVector validity = new ASN1EncodableVector();
        validity.add(new TimeValue(from));
        validity.add(new TimeValue(to));
        ASN1EncodableVector san = new ASN1EncodableVector();
        san.add(ExtensionOids.SUBJECT_ALT_NAME);
        san.add(new ByteArrayStream(new DerSequence(new TaggedObjectWrapper(false, 1, new AsciiString(email))).encode("DER")));
        ASN1EncodableVector tbs = new ASN1EncodableVector();
        tbs.add(new TaggedObjectWrapper(true, 0, new Asn1Integer(2)));
        tbs.add(new Asn1Integer(BigInteger.valueOf(System.nanoTime())));
        tbs.add(signatureAlgorithm);
        tbs.add(name);
        tbs.add(new DerSequence(validity));
        tbs.add(name);
        tbs.add(Asn1Object.fromByteArray(keys.getPublic().getEncoded()));
        tbs.add(new TaggedObjectWrapper(true, 3, new DerSequence(new DerSequence(san))));
        DerSequence tbsCertificate = new DerSequence(tbs);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(tbsCertificate.encode("DER"));
        ASN1EncodableVector cert = new ASN1EncodableVector();
        cert.add(tbsCertificate);
        cert.add(signatureAlgorithm);
        cert.add(new DerBitString(signature.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DerSequence(cert).encode("DER")));
    }

    /**
     * Signs then encrypts, as SmimeUtils.sign and SmimeUtils.encrypt do, and returns the message
     * as sent.
     */
    static byte[] signAndEncrypt(String text) throws Exception {
        CipherInput message = new CipherInput(session, new ByteArrayInputStream(("From: alice@example.com\r\n"
                + "Subject: Hello\r\nContent-Type: text/plain; charset=us-ascii\r\n\r\n" + text).getBytes(StandardCharsets.US_ASCII)));
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        CapabilityVector capabilities = new CapabilityVector();
        capabilities.addCapability(SmimeCapability.PREFERRED_CIPHER);
        capabilities.addCapability(SmimeCapability.KEY_SIZED_CIPHER, 128);
        attributes.add(new CapabilitiesAttribute(capabilities));
        attributes.add(new KeyPreferenceAttribute(new KeyIdentifierObject(new Name(certificate.getSubjectX500Principal().getName()),
                certificate.getSerialNumber())));
        SignedMessageGenerator signer = new SignedMessageGenerator(SignedMessageGenerator.DEFAULT_OPTIONS);
        signer.addSigner(new SignedRequestBuilder().withEncoder(new MultiValueTable(attributes)).sign("SHA256withRSA", keys.getPrivate(), certificate));
        signer.addCertificates(new CertificateList(Arrays.asList(certificate)));
        CipherInput signed = new CipherInput(session);
        signed.setMultipartContent(signer.generate(message));
        signed.addHeader("Subject", "Hello");
        signed.saveChanges();

        EnvelopedMessageGenerator encryptor = new EnvelopedMessageGenerator();
        encryptor.addRecipient(new RecipientInfoBuilder(certificate));
        CipherOutput encrypted = encryptor.generate(signed, new ContentEncryptorBuilder(CmsAlgorithms.CONTENT_CIPHER).build());
        CipherInput sent = new CipherInput(session);
        sent.setContent(encrypted.getContent(), encrypted.getContentType());
        sent.addHeader("Subject", "Hello");
        sent.saveChanges();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        sent.writeTo(wire);
        return wire.toByteArray();
    }

    /**
     * Decrypts as SmimeUtils.decrypt does: the recipient named by the certificate, the content
     * key recovered with its private key.
     */
    static CipherOutput decrypt(byte[] wire) throws Exception {
        CipherInput received = new CipherInput(session, new ByteArrayInputStream(wire));
        assertTrue(received.isMimeType("application/pkcs7-mime"));
        byte[] body = ((ContentStream) received.getContent()).readAllBytes();
        new EnvelopedDataParser(body);
        return SmimeBodyParts.toBodyPart(new EnvelopedData(body).getRecipients().getFirstMatch(new RecipientId(certificate))
                .getContent(new PrivateKeyRecipient(keys.getPrivate())));
    }

    static boolean verify(MimePart part) throws Exception {
        SignedMimeData data = new SignedMimeData(new RequestContextBuilder().build(), (MimeMultipart) part.getContent());
        boolean valid = false;
        for (SignerInformation signer : data.getSignerInfo().getSigners()) {
            X509CertificateHolder holder = (X509CertificateHolder) data.getCertificates().query(signer.getSignerId()).iterator().next();
            X509Certificate carried = new CertificateConverter().convert(holder);
            assertEquals(certificate, carried);
            valid = signer.verify(new SignatureVerifierFactory().create(carried.getPublicKey()));
        }
        return valid;
    }

    @Test
    public void signedAndEncryptedMessageIsDecryptedAndVerified() throws Exception {
        CipherOutput decrypted = decrypt(signAndEncrypt("Meet at noon.\r\nBring the report.\r\n"));

        assertTrue(decrypted.isMimeType("multipart/signed"));
        assertTrue(verify(decrypted));
        MimePart content = ((MimeMultipart) decrypted.getContent()).getBodyPart(0);
        assertEquals("Meet at noon.\r\nBring the report.\r\n", content.getContent());
    }

    @Test
    public void tamperedBodyFailsVerification() throws Exception {
        CipherOutput decrypted = decrypt(signAndEncrypt("Pay 100 to Bob.\r\n"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        decrypted.writeTo(bytes);
        String tampered = bytes.toString("ISO-8859-1").replace("Pay 100 to Bob.", "Pay 900 to Eve.");

        assertFalse(verify(SmimeBodyParts.toBodyPart(tampered.getBytes(StandardCharsets.ISO_8859_1))));
    }

    @Test
    public void messageForAnotherRecipientHasNoRecipientForThisCertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair bobKeys = generator.generateKeyPair();
        X509Certificate bob = certificate(bobKeys, "bob@example.com", new Date(System.currentTimeMillis() - 1000), new Date(System.currentTimeMillis() + 86400000L));
        CipherInput received = new CipherInput(session, new ByteArrayInputStream(signAndEncrypt("For Alice only.\r\n")));
        byte[] body = ((ContentStream) received.getContent()).readAllBytes();

        assertNull(new EnvelopedData(body).getRecipients().getFirstMatch(new RecipientId(bob)));
    }

    @Test(expected = HandshakeException.class)
    public void signedDataIsNotReadAsEnvelopedData() throws Exception {
        CipherOutput decrypted = decrypt(signAndEncrypt("Signed only.\r\n"));
        MimePart signature = ((MimeMultipart) decrypted.getContent()).getBodyPart(1);

        new EnvelopedDataParser(signature.getDecodedContent());
    }
}
