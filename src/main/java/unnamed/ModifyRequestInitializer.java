package unnamed;

/**
 * Puts a new modify request, carrying the container's message id, into the container.
 */
public class ModifyRequestInitializer extends ErrorHandlerBase<ModifyRequest<ModifyRequestDecorator>> {
    public ModifyRequestInitializer() {
        super("Init ModifyRequest");
    }

    @Override
    public void action(ModifyRequest<ModifyRequestDecorator> container) {
        // The new request reuses the container's message id and is wrapped with the container's
        // codec service.
        ModifyRequestImpl request = new ModifyRequestImpl();
        request.withFlags(container.getMessageId());
        container.setMessage(new ModifyRequestDecorator(container.getCodecService(), request));
    }
}
