/*
 * Initial action for decoding a ModifyDN request. It creates the request message and passes the
 * context's message id to withFlags. It then stores the message in the context, wrapped together
 * with the codec service.
 */
package unnamed;

public class ModifyDnRequestHandler extends ErrorHandlerBase<ModifyRequest<DelegatingEncodable>> {
    public static final Logger4 LOG = LoggerFactory2.getLogger(ModifyDnRequestHandler.class);

    public ModifyDnRequestHandler() {
        super("Init ModifyDnRequest");
    }

    @Override
    public void action(ModifyRequest<DelegatingEncodable> context) {
        RenameRequest request = new ModifyDnMessageImpl();
        request.withFlags(context.getMessageId());
        context.setMessage(new DelegatingEncodable(context.getCodecService(), request));
        ModifyDnRequestHandler.LOG.debug("ModifyDn request");
    }
}
