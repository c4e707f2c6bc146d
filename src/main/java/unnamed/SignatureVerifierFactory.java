/*
 * Builds, for one public key, the parts a ProviderBundle needs to verify a signer. A resolver
 * turns digest and encryption algorithm identifiers into a JCA signature name such as
 * "SHA256WITHRSA", and a lookup turns that name back into an algorithm identifier. A repository
 * opens signature checks initialised with the key, and a resolver makes message digests. Both the
 * checks and the digests buffer everything written to their streams in memory and compute only
 * when verify or toBytes is called. The provider name set by withProvider goes to the digest
 * context and to every Signature lookup.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds signer verifiers for a signer's public key, optionally pinned to a JCA provider: the
 * signature checks and content digests that a signer information is verified with.
 */
public class SignatureVerifierFactory {

    /**
     * Signature names ("SHA256WITHRSA") and their algorithm identifiers.
     */
    public static final Map<String, ObjectIdentifier> SIGNATURES = new HashMap<>();

    static {
        // nameOf searches these values, so an identifier placed under two names resolves to
        // whichever comes first in HashMap order.
        SIGNATURES.put("SHA1WITHRSA", PkcsOids.pkcs1Arc5);
        SIGNATURES.put("SHA224WITHRSA", PkcsOids.pkcs1Arc14);
        SIGNATURES.put("SHA256WITHRSA", PkcsOids.pkcs1Arc11);
        SIGNATURES.put("SHA384WITHRSA", PkcsOids.pkcs1Arc12);
        SIGNATURES.put("SHA512WITHRSA", PkcsOids.pkcs1Arc13);
        SIGNATURES.put("SHA1WITHECDSA", OidAliases.sha1Alias);
        SIGNATURES.put("SHA224WITHECDSA", OidAliases.sha512Alias);
        SIGNATURES.put("SHA256WITHECDSA", OidAliases.sha224Alias);
        SIGNATURES.put("SHA384WITHECDSA", OidAliases.sha256Alias);
        SIGNATURES.put("SHA512WITHECDSA", OidAliases.sha384Alias);
    }

    /**
     * Null makes Signature.getInstance use the default provider search.
     */
    public String provider;

    /**
     * Returns this so it chains, as in new
     * SignatureVerifierFactory().withProvider(name).create(key).
     */
    public SignatureVerifierFactory withProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public ProviderBundle create(final PublicKey publicKey) {
        final RequestContext digests = new RequestContext(provider);
        NameResolver names = (digestAlgorithm, encryptionAlgorithm) -> {
            String digest;
            try {
                // Example: a digest name returned as "SHA-256" becomes "SHA256". If the name
                // lookup fails, the identifier's own id string is used instead.
                digest = RequestContext.digestName(digestAlgorithm.getName()).replace("-", "");
            } catch (OperatorException e) {
                digest = digestAlgorithm.getName().getId();
            }
            ObjectIdentifier encryption = encryptionAlgorithm.getName();
            // RSA is chosen for pkcs1Arc1 or for an identifier this table names with an RSA
            // suffix; every other encryption identifier yields ECDSA. So "SHA256" with an RSA key
            // identifier gives "SHA256WITHRSA".
            String key = encryption.equals(PkcsOids.pkcs1Arc1) || SIGNATURES.containsValue(encryption) && nameOf(encryption).endsWith("RSA")
                    ? "RSA" : "ECDSA";
            return digest + "WITH" + key;
        };
        NameLookup lookup = name -> {
            ObjectIdentifier id = SIGNATURES.get(name);
            // Names outside SIGNATURES give null, which openEntry rejects with a ResolveException.
            return id == null ? null : new ClientSession(id);
        };
        StoreRepository verifiers = new StoreRepository() {
            @Override
            public StoreEntry openEntry(ClientSession signatureAlgorithm) throws ResolveException {
                if (signatureAlgorithm == null) {
                    throw new ResolveException("unknown signature algorithm");
                }
                try {
                    String name = nameOf(signatureAlgorithm.getName());
                    // The key is bound here, so an unknown algorithm or unusable key fails in
                    // openEntry as a ResolveException rather than later in verify.
                    final Signature signature = provider == null ? Signature.getInstance(name) : Signature.getInstance(name, provider);
                    signature.initVerify(publicKey);
                    // All signed bytes are held in memory until verify, which feeds them to the
                    // Signature in one update.
                    final ByteArrayOutputStream signed = new ByteArrayOutputStream();
                    return new StoreEntry() {
                        @Override
                        public OutputStream getOutputStream() {
                            return signed;
                        }

                        @Override
                        public boolean verify(byte[] value) {
                            try {
                                signature.update(signed.toByteArray());
                                return signature.verify(value);
                            } catch (GeneralSecurityException e) {
                                // A signature that cannot be processed counts as a failed check,
                                // not an exception.
                                return false;
                            }
                        }
                    };
                } catch (GeneralSecurityException e) {
                    throw new ResolveException("unable to create verifier: " + e.getMessage(), e);
                }
            }

            @Override
            public X509CertificateHolder getProvider() {
                return null;
            }

            @Override
            public boolean isReady() {
                return false;
            }
        };
        Resolver2 digestCalculators = digestAlgorithm -> {
            final MessageDigest digest;
            try {
                // Comes from the RequestContext made once per create call, with the provider as it
                // was at that moment.
                digest = digests.get(digestAlgorithm);
            } catch (OperatorException e) {
                throw new ResolveException(e.getMessage(), e);
            }
            final ByteArrayOutputStream data = new ByteArrayOutputStream();
            return new StreamBundle() {
                @Override
                public byte[] toBytes() {
                    // MessageDigest.digest resets the digest and the buffer is kept, so repeated
                    // calls return the same bytes.
                    return digest.digest(data.toByteArray());
                }

                @Override
                public OutputStream getOutputStream() {
                    return data;
                }

                @Override
                public ClientSession getParameters() {
                    return digestAlgorithm;
                }
            };
        };
        return new ProviderBundle(names, lookup, verifiers, digestCalculators);
    }

    public static String nameOf(ObjectIdentifier signatureAlgorithm) {
        // Linear scan of the table: returns the first matching name in HashMap order, else the
        // identifier's id string.
        for (Map.Entry<String, ObjectIdentifier> entry : SIGNATURES.entrySet()) {
            if (entry.getValue().equals(signatureAlgorithm)) {
                return entry.getKey();
            }
        }
        return signatureAlgorithm.getId();
    }
}
