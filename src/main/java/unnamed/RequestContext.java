package unnamed;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides the message digests that signers and verifiers compute, by digest algorithm.
 */
public class RequestContext {

    public final String provider;

    public RequestContext(String provider) {
        this.provider = provider;
    }

    /**
     * The JCA name of a digest algorithm ("SHA-256"), from the digest identifiers OidMappings
     * knows.
     */
    public static String digestName(ObjectIdentifier digestAlgorithm) throws OperatorException {
        for (Iterator it = OidMappings.digestNameOids.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (digestAlgorithm.equals(entry.getValue())) {
                return (String) entry.getKey();
            }
        }
        throw new OperatorException("unknown digest algorithm " + digestAlgorithm.getId());
    }

    public MessageDigest get(ClientSession digestAlgorithm) throws OperatorException {
        try {
            String name = digestName(digestAlgorithm.getName());
            return provider == null ? MessageDigest.getInstance(name) : MessageDigest.getInstance(name, provider);
        } catch (GeneralSecurityException e) {
            throw new OperatorException("exception on setup: " + e.getMessage(), e);
        }
    }
}
