/*
 * Action that rejects an empty current TLV with a DecodeException and otherwise adds an AndFilter,
 * built from the TLV id, to the request's message.
 */
package unnamed;

/**
 * Initializes an AND filter on the current request.
 */
public class AndFilterInitializer extends ErrorHandlerBase<ModifyRequest<AttributeValue>>
{
	public static final Logger4 LOG = LoggerFactory2.getLogger(AndFilterInitializer.class);
	/**
	 * Read once at class load, so later changes to the log level are not picked up.
	 */
	public static final boolean LOG_ENABLED = LOG.isInfoEnabled();


	public AndFilterInitializer() {super("Initialize AND filter");}


	@Override
	public void action(ModifyRequest<AttributeValue> configChange) throws DecodeException
	{
		if ((configChange.getCurrentTlv()).getLength() == 0)
		{
			String emsg = ErrorMessages.getMessage(ErrorMessages.ERR_04006);
			LOG.debug(emsg);
			throw new DecodeException(emsg);
		}

		(configChange.getMessage()).addFilter(new AndFilter((configChange.getTlvId())));

		if (LOG_ENABLED) LOG.debug("Initialize AND filter");
	}

}
