package unnamed;

/**
 * Puts a new modify request, carrying the container's message id, into the container.
 */
public class ModifyRequestInitializer extends GrammarAction<MessageContainer<ModifyRequestDecorator>> {
    public ModifyRequestInitializer() {
        super("Init ModifyRequest");
    }

    @Override
    public void action(MessageContainer<ModifyRequestDecorator> container) {
        // The new request reuses the container's message id and is wrapped with the container's
        // codec service.
        ModifyRequest request = new ModifyRequestImpl();
        request.setMessageId(container.getMessageId());
        container.setMessage(new ModifyRequestDecorator(container.getCodecService(), request));
    }
}
