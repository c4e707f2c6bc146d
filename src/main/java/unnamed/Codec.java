package unnamed;

/**
 * The codec service of the LDAP client: what the encoders and decoders share.
 */
public interface Codec
{
    /**
     * @param attributeId an attribute description, e.g. "userCertificate;binary"
     * @return true when the values of that attribute are bytes, not strings
     */
    boolean isBinaryAttribute( String attributeId );
}
