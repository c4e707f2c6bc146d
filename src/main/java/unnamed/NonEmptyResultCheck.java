/*
 * Rejects a modify request whose current TLV has length zero, logging the error message at debug
 * level and throwing DecodeException; otherwise the action does nothing.
 */
package unnamed;

/**
 * Checks that the record length of a request is not zero
 */
public class NonEmptyResultCheck extends ErrorHandlerBase<ModifyRequest<Record<? extends Settings>>> {

  public static final Logger4 LOG = LoggerFactory2.getLogger(NonEmptyResultCheck.class);

  public NonEmptyResultCheck() {
    super("Check that the length is not null");
  }

  @Override
  public void action(ModifyRequest<Record<? extends Settings>> request) throws DecodeException {
    if (request.getCurrentTlv().getLength() == 0) {
    	String errorMessage = ErrorMessages.getMessage(ErrorMessages.ERR_04096);
    	LOG.debug(errorMessage);
      throw new DecodeException(errorMessage);
    }
  }
}
