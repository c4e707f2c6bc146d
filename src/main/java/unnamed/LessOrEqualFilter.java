/*
 * Handles a modify request by creating one Registration from the request's TLV id and the value 2.
 * It adds that Registration to the message's filters, also makes it the message's order filter,
 * and then optionally logs.
 */
package unnamed;

public class LessOrEqualFilter extends ErrorHandlerBase<ModifyRequest<AttributeValue>>
{
    public static final boolean debugEnabled;
    public static final Logger4 logger;
    
    static {
        // The logger and flag are fixed once at class load, so changing the log level later does
        // not change whether the message is logged.
        logger = LoggerFactory2.getLogger((Class)LessOrEqualFilter.class);
        debugEnabled = LessOrEqualFilter.logger.isInfoEnabled();
    }
    
    public LessOrEqualFilter() {
        super("Initialize Less Or Equal filter");
    }
    
    @Override
    public void action(final ModifyRequest<AttributeValue> modifyRequest) throws DecodeException {
        final AttributeValue attributeValue = modifyRequest.getMessage();
        final Registration registration = new Registration(modifyRequest.getTlvId(), 2);
        attributeValue.addFilter(registration);
        attributeValue.setOrderFilter(registration);
        if (LessOrEqualFilter.debugEnabled) {
            LessOrEqualFilter.logger.debug("Initialize Less Or Equal filter");
        }
    }
}
