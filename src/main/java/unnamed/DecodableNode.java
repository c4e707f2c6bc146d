package unnamed;

/**
 * An extended response: its name and its encoded value.
 */
public interface DecodableNode extends CodecBase
{
    String getResponseName();

    byte[] getResponseValue();
}
