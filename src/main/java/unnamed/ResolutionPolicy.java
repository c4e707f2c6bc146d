package unnamed;

/**
 * Decides whether a signer's certificate chain may be used for an action; a refusal is reported
 * by the policy.
 */
public abstract class ResolutionPolicy {

    public abstract void a(String fromAddress, String[] certChainEncoded, String[] action);
}
