/*
 * Decodes the scope of a search request from the current TLV and stores it in the request's search
 * options. The value is parsed with bounds 0 and 2; a ParseException becomes a DecodeException
 * whose message contains the raw value. The debug switch then logs which scope was chosen.
 */
package unnamed;

public class SearchRequestScopeStore extends ErrorHandlerBase<ModifyRequest<AttributeValue>> {
    public static final Logger4 LOG = LoggerFactory2.getLogger(SearchRequestScopeStore.class);
    /**
     * Read once at class load, so later log level changes do not affect the debug switch below.
     */
    public static final boolean DEBUG_ENABLED = LOG.isInfoEnabled();

    public SearchRequestScopeStore() {
        super("Store SearchRequest scope");
    }

    @Override
    public void action(ModifyRequest<AttributeValue> modifyRequest) throws DecodeException {
        SearchOptions searchOptions = modifyRequest.getMessage().getDelegate();
        AttributeValue2 scopeAttributeValue = modifyRequest.getCurrentTlv().getValue();
        int scopeValue;
        try {
            scopeValue = DerefAliasParser.parse(scopeAttributeValue, 0, 2);
        } catch (ParseException pe) {
            String msg = ErrorMessages.getMessage(ErrorMessages.ERR_04101, scopeAttributeValue.toString());
            LOG.debug(msg);
            throw new DecodeException(msg, pe);
        }

        // The scope is set before any logging, so it is stored whether or not logging is on.
        searchOptions.setScope(RequestParams.scopeOf(scopeValue));
        if (DEBUG_ENABLED) {
            switch (scopeValue) {
                case 0:
                    LOG.debug("Searching within BASE_OBJECT scope ");
                    break;
                case 1:
                    LOG.debug("Searching within SINGLE_LEVEL scope ");
                    break;
                case 2:
                    LOG.debug("Searching within WHOLE_SUBTREE scope ");
                    break;
                default:
                    LOG.debug("Searching within UNKNOWN scope ");
            }
        }

    }
}
