package unnamed;

/**
 * The response to a modify DN request.
 */
public interface EncodableMessage extends CodecBase
{
}
