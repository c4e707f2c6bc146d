package unnamed;

/**
 * The SDK has not been activated with the agent.
 */
public class MaaS360SDKNotActivatedException extends AuthException2 {

    public MaaS360SDKNotActivatedException() {
        super("MaaS360 SDK is not activated");
    }
}
