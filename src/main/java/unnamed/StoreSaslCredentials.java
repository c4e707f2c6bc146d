/*
 * A decoder action that copies the value of the current TLV into the message being built, as its
 * server SASL credentials, and then allows decoding to end at this point.
 */
package unnamed;

/**
 * Stores the server SASL credentials value read from the current TLV.
 */

public class StoreSaslCredentials
    extends ErrorHandlerBase<ModifyRequest<ResponseSpec>> {

  public static final Logger4 LOG =
      LoggerFactory2.getLogger(StoreSaslCredentials.class);

  /**
   * Read once when the class loads, so a later change of log level does not switch this tracing on
   * or off.
   */
  public static final boolean TRACE_ENABLED = LOG.isTraceEnabled();


  public StoreSaslCredentials() {
    super("Store server sasl credentials value");
  }

  @Override
  public void action(ModifyRequest<ResponseSpec> modReq) {
    byte[] saslCredentialsValue;
    Tlv tlv = modReq.getCurrentTlv();
    // A zero-length TLV stores the shared empty array without reading the value.
    if (tlv.getLength() == 0) {
      saslCredentialsValue = ByteUtils2.EMPTY_BYTES;
    } else {
      saslCredentialsValue = tlv.getValue().getData();
    }

    ByteValued serverSaslCredentialsSpecificValue =
         (ByteValued) modReq.getMessage();
    serverSaslCredentialsSpecificValue.setData(saslCredentialsValue);
    modReq.setEndAllowed(true);

    if (TRACE_ENABLED) {
      LOG.traceValue("The SASL credentials value length is : {}",
          saslCredentialsValue.length);
    }


  }
}
