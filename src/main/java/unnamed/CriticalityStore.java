/*
 * Decoding step that reads the value of the current TLV as a boolean and stores it as the
 * criticality of the control being decoded. A value that cannot be decoded is logged with a hex
 * dump of its bytes and rethrown as DecodeException. After a successful decode, the request is
 * marked as allowed to end.
 */
package unnamed;

public class CriticalityStore extends ErrorHandlerBase<ModifyRequest<Record<? extends Settings>>>
{
	public static final Logger4 logger = LoggerFactory2.getLogger(CriticalityStore.class);

	/**
	 * Read once when the class loads, so later changes to the logger's level do not change this
	 * guard.
	 */
	public static final boolean debugEnabled = logger.isInfoEnabled();

	public CriticalityStore() {
		super("Store the control criticality");
	}

	@Override
	public void action(ModifyRequest<Record<? extends Settings>> request) throws DecodeException {
		Tlv tlv = request.getCurrentTlv();
		CriticalMessage oCriticalStore = request.getCurrentControl();
		
		AttributeValue2 av = tlv.getValue();

		try {
			oCriticalStore.setCritical(BooleanCodec.decodeBoolean(av));
		} catch (InvalidInputException decodeError) {
			logger.debug(ErrorMessages.getMessage(ErrorMessages.ERR_04100, new Object[] { ByteUtils2.dumpBytes(av.getData()),
					decodeError.getMessage() }));
			throw new DecodeException(decodeError.getMessage(), decodeError);
		}

		// Reached only when decoding succeeded, because the catch block above always throws.
		request.setEndAllowed(true);
		
		if( debugEnabled )
			logger.debug("Control criticality : "+oCriticalStore.isCritical());
	}
}
