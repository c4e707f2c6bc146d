package unnamed;

/**
 * A certificate generation request: the entry to put the certificate in, the issuer and subject
 * DNs and the key algorithm.
 */
public interface EncodedValue extends ChainableProperty, Selectable
{
    String getTargetDn();

    void setTargetDn( String targetDn );

    String getIssuerDn();

    void setIssuerDn( String issuerDn );

    String getSubjectDn();

    void setSubjectDn( String subjectDn );

    String getKeyAlgorithm();

    void setKeyAlgorithm( String keyAlgorithm );
}
