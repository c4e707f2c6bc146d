package unnamed;

/**
 * Parse states for a certificate generation request, where start() yields START_STATE and isEnd
 * holds only for END_STATE.
 */
public enum CertRequestState implements ParseState {
    END_STATE,
    START_STATE,
    CERT_GENERATION_REQUEST_SEQUENCE_STATE,
    TARGETDN_STATE,
    ISSUER_STATE,
    SUBJECT_STATE,
    KEY_ALGORITHM_STATE,
    LAST_CERT_GENERATION_STATE;

    private CertRequestState() {
    }

    @Override
    public boolean isEnd() {
        return this == END_STATE;
    }

    @Override
    public CertRequestState start() {
        return START_STATE;
    }
}
