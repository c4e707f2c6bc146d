package unnamed;

/**
 * Builds the digest provider of signers and verifiers, optionally pinned to a JCA provider.
 */
public class RequestContextBuilder {

    public String provider;

    public RequestContextBuilder setSubject(String provider) {
        this.provider = provider;
        return this;
    }

    public RequestContext build() {
        return new RequestContext(provider);
    }
}
