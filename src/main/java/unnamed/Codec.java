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

    /**
     * @return a control of that OID, made by the factory registered for it, or one that keeps its
     * value opaque when no factory is
     */
    CriticalMessage newControl( String oid );
}
