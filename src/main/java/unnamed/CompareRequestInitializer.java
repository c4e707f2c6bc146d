/*
 * Builds the request's message during initialisation. A new contact builder receives the request's
 * message id through withFlags, and is then wrapped with the request's codec service into a
 * DerAttribute that is set on the request.
 */
package unnamed;

public class CompareRequestInitializer extends ErrorHandlerBase<ModifyRequest<DerAttribute>> {

    /** The LoggerFactory2 for this class */
    public static final Logger4 LOG = LoggerFactory2.getLogger( CompareRequestInitializer.class );

    public CompareRequestInitializer() {
        super("Compare Request initialization");
    }

    @Override
    public void action(ModifyRequest<DerAttribute> request) {
        ContactBuilder resultEntry = new DefaultContactBuilder();

        resultEntry.withFlags(request.getMessageId());

        request.setMessage(new DerAttribute(request.getCodecService(), resultEntry));

        LOG.debug("Compare Request");
    }
}
