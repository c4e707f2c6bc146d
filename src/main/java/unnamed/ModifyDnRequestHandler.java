package unnamed;

public class ModifyDnRequestHandler extends ActionTask<RequestContext<DelegatingEncodable>> {
    public static final Logger3 LOG = LoggerFactory2.getLogger(ModifyDnRequestHandler.class);

    public ModifyDnRequestHandler() {
        super("Init ModifyDnRequest");
    }

    @Override
    public void execute(RequestContext<DelegatingEncodable> context) {
        // Starts an empty request that carries the context's message id, wraps it with the codec
        // service and stores it on the context.
        ModifyDnMessage request = new ModifyDnMessageImpl();
        request.setMessageId(context.getMessageId());
        context.setMessage(new DelegatingEncodable(context.getCodecService(), request));
        ModifyDnRequestHandler.LOG.debug("ModifyDn request");
    }
}
